/*
 * Tests the odometer-readings list and the screen that adds a reading. Rows are read only after a
 * forced layout, because a ListView creates no child views until it is laid out. The first test
 * lists two seeded readings and adds one through the date picker across a screen recreation. It
 * then reloads the list by pausing and resuming, and deletes the oldest reading. The second test
 * checks input refusals and how service errors are reported.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OdometerTest extends AppTestBase {

	/** The date and km of each row the screen shows. */
	private List<String> readings(ListView list) {
		// Without a layout the list has no children and the result would be empty.
		layOut(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_date)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.txt_odometer)).getText());
		return rows;
	}

	/** Long-presses a row and answers Yes to the delete question. */
	private void delete(ListView list, int row) {
		// Called only to lay the list out, so that getChildAt(row) returns a view.
		readings(list);
		list.getChildAt(row).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private ActivityController<ActivityAddOdometer> addScreen(VehicleMaintenance list) {
		list.findViewById(R.id.btnAdd).performClick();
		// Builds the add screen from the intent the add button started, so it receives whatever
		// extras the list passes.
		return Robolectric.buildActivity(ActivityAddOdometer.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	@Test
	public void listsAddsAndDeletesReadings() {
		login();
		ActivityController<VehicleMaintenance> controller = Robolectric.buildActivity(VehicleMaintenance.class).setup();
		final VehicleMaintenance screen = controller.get();
		waitFor(() -> readings(screen.listodometer).size() == 2);
		LocalDate today = LocalDate.now();
		// The seeded readings are dated 60 and 20 days before today and are listed oldest first.
		assertEquals("[" + today.minusDays(60) + " 44120, " + today.minusDays(20) + " 45010]",
				readings(screen.listodometer).toString());

		ActivityController<ActivityAddOdometer> addController = addScreen(screen);
		addController.get().findViewById(R.id.edittext_date).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		addController.recreate(); // the screen turns while the date picker is up
		final ActivityAddOdometer add = addController.get();
		// The picker is fetched after recreate, so the test checks that the dialog still showing
		// feeds the recreated screen's date field.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 2 is March and the new row shows the
		// fifth of March.
		picker.updateDate(2026, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) add.findViewById(R.id.edittext_kmstand)).setText("45500");
		add.findViewById(R.id.save_btn).performClick();
		waitFor(() -> add.isFinishing());

		// The list reloads on resume, which is how the new reading appears.
		controller.pause().resume();
		waitFor(() -> readings(screen.listodometer).size() == 3);
		assertEquals("2026-03-05 45500", readings(screen.listodometer).get(2));

		// Row 0 is the oldest reading, whose server id is 1, as checked after the delete.
		delete(screen.listodometer, 0);
		waitFor(() -> readings(screen.listodometer).size() == 2);
		assertEquals("[" + today.minusDays(20) + " 45010, 2026-03-05 45500]", readings(screen.listodometer).toString());
		assertEquals(2, server.maintenance.size());
		assertFalse(server.maintenance.stream().anyMatch(m -> m.id == 1));
	}

	@Test
	public void emptyKmIsRefusedAndServiceErrorsAreShown() {
		final ActivityAddOdometer add = Robolectric.setupActivity(ActivityAddOdometer.class);
		add.findViewById(R.id.save_btn).performClick();
		// The empty form is refused with a dialog titled Invalid Data before any request is made.
		assertEquals("Invalid Data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((EditText) add.findViewById(R.id.edittext_kmstand)).setText("45500");
		add.findViewById(R.id.save_btn).performClick(); // km but no date: refused, nothing sent
		assertEquals("Invalid Data", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((EditText) add.findViewById(R.id.edittext_date)).setText("2026-03-05");
		add.findViewById(R.id.save_btn).performClick(); // not logged in: the service answers 500
		waitFor(() -> "error".equals(latestToast()));
		assertFalse(add.isFinishing());
		// The two seeded entries are unchanged, so the failed save left nothing on the server.
		assertEquals(2, server.maintenance.size());

		login();
		final VehicleMaintenance screen = Robolectric.setupActivity(VehicleMaintenance.class);
		waitFor(() -> readings(screen.listodometer).size() == 2);
		// Dropping all sessions makes the delete fail on the server, and the list must keep both
		// rows.
		server.sessions.clear();
		delete(screen.listodometer, 0);
		waitFor(() -> app.getString(R.string.msg_error).equals(latestToast()));
		assertEquals(2, readings(screen.listodometer).size());
		assertEquals(2, server.maintenance.size());
	}
}

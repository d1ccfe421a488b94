/*
 * Drives the today and month route screens against the test server. Each test stores a user, opens
 * a screen and waits for its adapter, then compares the listed route ids with those the server
 * holds for person 3 from a start day on. approveAll ticks every row, presses approve and confirms
 * the dialog through RoutesTest.yes. It then waits for a new adapter and checks that the server
 * and the listed routes are approved. The month test also saves a manual route and expects it
 * listed after a pause and resume, and the last test checks that an empty field blocks saving.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ralnonia.bean.RouteDTO;
import com.ralnonia.stub.MileageServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RoutesTodayMonthTest extends AppTestBase {

	/** Ids of the person's routes starting from the given day up to today, in start order. */
	private List<Integer> serverRoutesFrom(LocalDate from) {
		List<MileageServer.Route> l = new ArrayList<MileageServer.Route>();
		// Start times are ISO text, so a start time such as the day followed by "T14:05:00" sorts
		// after the bare day text; routes of the day itself are therefore kept, and earlier ones
		// dropped.
		for (MileageServer.Route r : server.routes)
			if (r.personId == 3 && r.startTime.compareTo(from.toString()) >= 0)
				l.add(r);
		// Sorting by the same string order yields start order, which the adapter's groups are
		// expected to match.
		l.sort((a, b) -> a.startTime.compareTo(b.startTime));
		List<Integer> ids = new ArrayList<Integer>();
		for (MileageServer.Route r : l)
			ids.add(r.id);
		return ids;
	}

	private static List<Integer> listed(RouteAdapter a) {
		List<Integer> ids = new ArrayList<Integer>();
		// Group positions follow the list's display order, so this result compares directly with
		// serverRoutesFrom.
		for (int i = 0; i < a.getGroupCount(); i++)
			ids.add(((RouteDTO) a.getGroup(i))._id);
		return ids;
	}

	/** Ticks every row, approves them with the screen's button and waits for the refreshed list. */
	private void approveAll(Supplier<RouteAdapter> adapter, ExpandableListView list, View button) {
		// The adapter held before approval is kept so the wait below can tell when the screen has
		// swapped in a new one after reloading.
		RouteAdapter before = adapter.get();
		for (int i = 0; i < before.getGroupCount(); i++)
			before.getGroupView(i, false, null, list).findViewById(R.id.checkBox1).performClick();
		button.performClick();
		RoutesTest.yes();
		waitFor(() -> adapter.get() != before);
		for (int i = 0; i < adapter.get().getGroupCount(); i++) {
			int id = ((RouteDTO) adapter.get().getGroup(i))._id;
			// A listed id fails only if a server route with that id is unapproved; an id absent
			// from the server passes this loop.
			for (MileageServer.Route r : server.routes)
				assertTrue("route " + id, r.id != id || r.isApproved);
			assertTrue(((RouteDTO) adapter.get().getGroup(i)).isApproved);
		}
	}

	@Test
	public void todayListsTodaysRoutesAndApprovesThem() {
		storeUser();
		RoutesToday t = Robolectric.setupActivity(RoutesToday.class);
		waitFor(() -> t.adapter != null);
		List<Integer> expected = serverRoutesFrom(LocalDate.now());
		// Requiring route 3 to start today makes sure the list is non-empty before approving.
		assertTrue(expected.contains(3));
		assertEquals(expected, listed(t.adapter));
		approveAll(() -> t.adapter, t.list, t.btnApproveRoute);
	}

	@Test
	public void approveWithNoRoutesListedOnlyTellsSo() {
		storeUser();
		server.routes.clear();
		RoutesToday t = Robolectric.setupActivity(RoutesToday.class);
		waitFor(() -> t.adapter != null);
		// With the server's routes cleared nothing can be ticked, so the button only toasts the
		// no-selection message.
		t.btnApproveRoute.performClick();
		assertEquals(app.getString(R.string.msg_noRouteSelected), latestToast());
	}

	@Test
	public void monthListsRoutesApprovesThemAndAddsManualRoute() {
		storeUser();
		ActivityController<RoutesMonth> controller = Robolectric.buildActivity(RoutesMonth.class).setup();
		RoutesMonth m = controller.get();
		waitFor(() -> m.adapter != null);
		assertEquals(serverRoutesFrom(LocalDate.now().withDayOfMonth(1)), listed(m.adapter));
		// The server data must hold exactly three of the person's routes for this month.
		assertEquals(3, m.adapter.getGroupCount());
		m.btnApproveRoute.performClick(); // none ticked
		assertEquals(app.getString(R.string.msg_noRouteSelected), latestToast());
		approveAll(() -> m.adapter, m.list, m.btnApproveRoute);

		m.img_editroute.performClick();
		// The edit image starts RoutesManual; the started intent is reused to build that screen.
		RoutesManual manual = Robolectric.buildActivity(RoutesManual.class, shadowOf(app).getNextStartedActivity()).setup().get();
		int count = server.routes.size();
		String day = LocalDate.now().toString();
		// Values pair by index with the field ids on the next line.
		String[] values = { day, "14:05", "14:50", "Kajgade 1", "Torvet 2", "18.4" };
		int[] ids = { R.id.edt_date, R.id.edt_starttime, R.id.edt_endtime, R.id.edt_from, R.id.edt_to, R.id.edt_distance };
		for (int i = 0; i < ids.length; i++)
			((EditText) manual.findViewById(ids[i])).setText(values[i]);
		manual.findViewById(R.id.chk_private).performClick();
		manual.findViewById(R.id.btn_save).performClick();
		// The screen finishing marks the save as done; only after that are the server's routes
		// read.
		waitFor(() -> manual.isFinishing());
		assertEquals(count + 1, server.routes.size());
		// The new route is appended, so it sits at the index equal to the old size.
		MileageServer.Route r = server.routes.get(count);
		// Times typed as hours and minutes arrive joined to the date with zero seconds, and the
		// distance typed as "18.4" arrives as 18400.
		assertEquals(day + "T14:05:00", r.startTime);
		assertEquals(day + "T14:50:00", r.endTime);
		assertEquals("Kajgade 1", r.fromAddress);
		assertEquals("Torvet 2", r.toAddress);
		assertEquals(18400, r.distance);
		assertTrue(r.isPrivate);
		assertEquals(3, r.personId);

		controller.pause().resume(); // back on RoutesMonth the new route is listed
		waitFor(() -> listed(m.adapter).contains(r.id));
	}

	@Test
	public void manualRouteWithEmptyFieldShowsErrorAndSendsNothing() {
		storeUser();
		RoutesManual manual = Robolectric.setupActivity(RoutesManual.class);
		((EditText) manual.findViewById(R.id.edt_date)).setText(LocalDate.now().toString());
		((EditText) manual.findViewById(R.id.edt_starttime)).setText("09:00");
		int count = server.routes.size();
		manual.findViewById(R.id.btn_save).performClick();
		// Idling the main looper runs whatever the click posted, so an error, a send or a finish
		// would be visible to the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first empty field, the end time, gets the error; the from field stays without
		// one even though it is also empty.
		assertEquals("Please fill in this field", ((EditText) manual.findViewById(R.id.edt_endtime)).getError().toString());
		assertNull(((EditText) manual.findViewById(R.id.edt_from)).getError());
		assertFalse(manual.isFinishing());
		assertEquals(count, server.routes.size());
	}
}

/*
 * Tests the routes screen, an expandable list of the three stub routes. Each group row holds a
 * date, places, an approve checkbox and a private/business toggle, and each child row holds edit,
 * map, destination and approve controls. Rows are built straight from the adapter by route id.
 * Actions go to the stub server. The tests check the server's route fields, the reloaded adapter,
 * the edit dialog, the map screens, and the report PDF shared from the report icon.
 */
package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ralnonia.stub.MileageServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RoutesTest extends AppTestBase {

	private Routes open() {
		storeUser();
		Routes r = Robolectric.setupActivity(Routes.class);
		// Routes load asynchronously, and the adapter is set once they arrive.
		waitFor(() -> r.adapter != null);
		return r;
	}

	private int pos(int id) {
		// Maps a route id to its index in the static Routes.routes, which is used as the adapter's
		// group position; an unlisted id fails the test.
		for (int i = 0; i < Routes.routes.size(); i++)
			if (Routes.routes.get(i)._id == id)
				return i;
		throw new AssertionError("route " + id + " not listed");
	}

	private View group(Routes r, int id) {
		// Passing null as convertView builds a fresh view on each call, so a view fetched before a
		// reload is never reused.
		return r.adapter.getGroupView(pos(id), false, null, r.list);
	}

	private View child(Routes r, int id) {
		// Child 0 is the route's only detail row, so isLastChild is passed as true.
		return r.adapter.getChildView(pos(id), 0, true, null, r.list);
	}

	private MileageServer.Route route(int id) {
		for (MileageServer.Route x : server.routes)
			if (x.id == id)
				return x;
		// Returns null when the server holds no route with that id.
		return null;
	}

	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the Yes handler finishes before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsRoutesApprovesTickedTogglesPrivateAndApprovesOne() {
		Routes r = open();
		assertEquals(3, r.adapter.getGroupCount());
		View row = group(r, 1);
		// Two spaces separate the day from the start and end times.
		assertTrue(((TextView) row.findViewById(R.id.txtDate)).getText().toString().endsWith("-01  08:10-08:45"));
		assertEquals("Strandvejen 12 - Havnegade 3", ((TextView) row.findViewById(R.id.txtRoute)).getText().toString());

		group(r, 3).findViewById(R.id.checkBox1).performClick();
		// The adapter is replaced when the list reloads after approval, so comparing references
		// shows the reload happened.
		RouteAdapter before = r.adapter;
		r.btnApproveRoute.performClick();
		yes();
		waitFor(() -> r.adapter != before);
		assertTrue(route(3).isApproved);
		// Only the ticked route is approved, and route 2 stays unapproved.
		assertFalse(route(2).isApproved);
		assertTrue(((CompoundButton) child(r, 3).findViewById(R.id.toggleSelectionApprove)).isChecked());

		CompoundButton type = (CompoundButton) group(r, 2).findViewById(R.id.imgType);
		// An unchecked type toggle marks a private route, and clicking it makes the route
		// business.
		assertFalse(type.isChecked());
		type.performClick();
		waitFor(() -> !route(2).isPrivate);
		assertEquals(29.03, route(2).reimbursement, 0.001);

		child(r, 2).findViewById(R.id.toggleSelectionApprove).performClick();
		waitFor(() -> route(2).isApproved);
	}

	@Test
	public void editSavesPurposeProjectSubProjectAndDetails() {
		Routes r = open();
		child(r, 3).findViewById(R.id.btnEdit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSave) != null);
		Dialog d = ShadowDialog.getLatestDialog();
		Spinner purpose = (Spinner) d.findViewById(R.id.spinner_purpose);
		// The dialog opens with the route's stored purpose at position 1.
		assertEquals(1, purpose.getSelectedItemPosition());
		purpose.setSelection(0);
		ListView projects = (ListView) d.findViewById(R.id.list_purpose);
		assertEquals("HB-100 - Harbour Bridge Renovation", projects.getAdapter().getItem(0));
		projects.performItemClick(null, 0, 0);
		Spinner task = (Spinner) d.findViewById(R.id.spinner_task);
		// Picking a project loads its sub-projects asynchronously, and three entries are expected.
		waitFor(() -> task.getAdapter() != null && task.getAdapter().getCount() == 3);
		task.setSelection(2);
		((EditText) d.findViewById(R.id.edtProjectRef)).setText("PO-77");
		((EditText) d.findViewById(R.id.edtDetails)).setText("Bridge survey");
		((EditText) d.findViewById(R.id.edtProjectkm)).setText("12.5");
		RouteAdapter before = r.adapter;
		d.findViewById(R.id.btnSave).performClick();
		// Waits both for the reload and for the saved km, since either could come first.
		waitFor(() -> r.adapter != before && route(3).projectKm == 12.5);
		MileageServer.Route s = route(3);
		assertEquals("PO-77", s.projectRef);
		assertEquals("Bridge survey", s.projectDetails);
		assertEquals(1, s.purposeId);
		assertEquals(1, s.projectId);
		assertEquals(3, s.subProjectId);
		assertEquals(2, s.projectCostType);
		// The sub-project name arrives with the reloaded list, so it is awaited separately.
		waitFor(() -> "Inspection".equals(Routes.routes.get(pos(3)).subp_projectName));
		assertEquals("PO-77", ((TextView) child(r, 3).findViewById(R.id.txtRef2)).getText().toString());

		// saved again with no purposes listed: purpose and sub-project stay
		server.purposes.clear();
		child(r, 3).findViewById(R.id.btnEdit).performClick();
		// Waits for a new dialog rather than the one from the first edit.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().findViewById(R.id.btnSave) != null);
		Dialog d2 = ShadowDialog.getLatestDialog();
		((EditText) d2.findViewById(R.id.edtProjectkm)).setText("8");
		d2.findViewById(R.id.btnSave).performClick();
		waitFor(() -> route(3).projectKm == 8);
		// s is the same server route object, so its fields reflect the second save.
		assertEquals(1, s.purposeId);
		assertEquals(3, s.subProjectId);
	}

	@Test
	public void rowOpensRouteMapAndDestination() {
		Routes r = open();
		child(r, 1).findViewById(R.id.imgGlobe).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		RouteMapAPIv22 map = Robolectric.buildActivity(RouteMapAPIv22.class, i).setup().get();
		// The day may be any two digits, while month 01 and the times come from the stub route.
		assertTrue(((TextView) map.findViewById(R.id.txt_time)).getText().toString().matches("\\d\\d-01-08:10~\\d\\d-01-08:45"));
		assertEquals("Strandvejen 12 , 2900  Hellerup-Havnegade 3 , 1050  København K",
				((TextView) map.findViewById(R.id.txt_places)).getText().toString());
		assertEquals("7.4 km", ((TextView) map.findViewById(R.id.txt_distance)).getText().toString());
		// One marker sits at the route's start and one at its end.
		assertEquals(2, map.map.markers.size());
		assertLatLng(55.7312, 12.5785, map.map.markers.get(0).getPosition());
		assertLatLng(55.6786, 12.5911, map.map.markers.get(1).getPosition());

		child(r, 1).findViewById(R.id.imgbuild).performClick();
		places dest = Robolectric.buildActivity(places.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// The destination screen shows only the end point.
		assertEquals(1, dest.map.markers.size());
		assertLatLng(55.6786, 12.5911, dest.map.markers.get(0).getPosition());
	}

	static void assertLatLng(double lat, double lon, LatLng p) {
		// With a tolerance of 1e-9 degrees, the coordinates must come through unchanged.
		assertEquals(lat, p.latitude, 1e-9);
		assertEquals(lon, p.longitude, 1e-9);
	}

	/** The report icon builds the PDF of the stored report type and shares it to the bookkeeper. */
	@Test
	public void reportIconBuildsPdfOfStoredTypeAndSharesIt() throws Exception {
		Routes r = open();
		prefs().edit().putString("bookkeeper@ralnonia.example", "books@fjordside.example").commit();
		// No type other than Splitleasing is stored at this point, so the logbook is built, as it
		// is again later once the type is removed.
		r.img_report.performClick();
		yes();
		String text = ReportSendTest.pdfText(new File(Environment.getExternalStorageDirectory(), "RalnoNia/RalnoNia_mileage_logbook.pdf"));
		assertTrue(text, text.contains("Mileage logbook") && text.contains("7,40 Km") && !text.contains("7,60 Km"));
		assertTrue(text, text.contains("Total business distance: 39,90 km"));
		ReportSendTest.assertShared("books@fjordside.example", shadowOf(app).getNextStartedActivity());

		prefs().edit().putString("pref_reporttype", "Splitleasing").commit();
		r.img_report.performClick();
		yes();
		text = ReportSendTest.pdfText(new File(Environment.getExternalStorageDirectory(), "RalnoNia/RalnoNia_splitleasing_logbook.pdf"));
		// One private route out of three gives the 33.33 % private share.
		assertTrue(text, text.contains("Splitleasing") && text.contains("Private: 33.33 %") && text.contains("7,60 Km"));
		ReportSendTest.assertShared("books@fjordside.example", shadowOf(app).getNextStartedActivity());

		prefs().edit().remove("bookkeeper@ralnonia.example").commit();
		r.img_report.performClick();
		yes();
		// Without a bookkeeper address the share is refused with a toast and no activity is
		// started.
		assertEquals(app.getString(R.string.msg_bookkeeperemail), latestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		group(r, 3).findViewById(R.id.imgType).performClick(); // route 3 made private: the totals leave it out
		waitFor(() -> route(3).isPrivate);
		prefs().edit().remove("pref_reporttype").commit();
		r.img_report.performClick();
		yes();
		text = ReportSendTest.pdfText(new File(Environment.getExternalStorageDirectory(), "RalnoNia/RalnoNia_mileage_logbook.pdf"));
		// Making route 3 private drops the business total from 39,90 to 7,40 km, so route 3
		// counted 32,50 km, and 7,40 km at 3.82 gives 28.27 kr.
		assertTrue(text, text.contains("Total business distance: 7,40 km") && text.contains("Total reimbursement: 28.27 kr"));
	}
}

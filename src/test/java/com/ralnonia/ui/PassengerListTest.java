package com.ralnonia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PassengerListTest extends AppTestBase {

	/** The names on the rows of a list, laid out as the screen shows them. */
	private List<String> names(ListView list) {
		layOut(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txtName);
			names.add(name != null ? name.getText().toString()
					: ((TextView) list.getChildAt(i).findViewById(R.id.person_fname)).getText() + " "
							+ ((TextView) list.getChildAt(i).findViewById(R.id.person_lname)).getText());
		}
		return names;
	}

	private ToggleButton toggle(ListView list, String name) {
		return (ToggleButton) list.getChildAt(names(list).indexOf(name)).findViewById(R.id.toggle);
	}

	/** A fresh process: the lists the parsers fill start empty. */
	@Before
	public void forgetLists() {
		TripHome.arPassenger = null;
		TripHome.arActivePassenger = null;
		TripHome.arPersonGroupDTO = null;
	}

	private PassengerList open() {
		storeUser();
		TripHome home = Robolectric.setupActivity(TripHome.class);
		home.findViewById(R.id.btn_passanger_list).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		final PassengerList screen = Robolectric.buildActivity(PassengerList.class, intent).setup().get();
		waitFor(() -> names(screen.listPassenger).size() == 4 && screen.edtSearchGroup.getCount() == 3);
		return screen;
	}

	@Test
	public void listsFiltersSearchesTogglesAndAddsPassengers() {
		final PassengerList screen = open();
		ListView list = screen.listPassenger;
		assertEquals("[Mette Holm, Lars Berg, Jens Madsen, Sofie Dahl]", names(list).toString());
		assertTrue(toggle(list, "Lars Berg").isChecked());
		assertFalse(toggle(list, "Sofie Dahl").isChecked());

		screen.edtSearchGroup.setSelection(2);
		waitFor(() -> names(list).size() == 3);
		assertEquals("[Lars Berg, Jens Madsen, Sofie Dahl]", names(list).toString());

		((EditText) screen.findViewById(R.id.edtSearch)).setText("dahl");
		assertEquals("[Sofie Dahl]", names(list).toString());
		toggle(list, "Sofie Dahl").performClick();
		waitFor(() -> server.users.get(0).passengers.contains(4));
		assertEquals("[2, 4]", server.users.get(0).passengers.toString());
		screen.findViewById(R.id.btn_menu).performClick();
		assertEquals("[Sofie Dahl]", names(screen.selectedpassinger).toString());

		screen.findViewById(R.id.imgAddPass).performClick();
		AddPerson add = Robolectric.buildActivity(AddPerson.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		add.edtFirstName.setText("Ida");
		add.edtLastName.setText("Krog");
		add.btnSave.performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("Ida Krog", server.persons.get(4).firstName + " " + server.persons.get(4).lastName);
	}

	@Test
	public void panelShowsTickedPersonsAndTogglesReachTheService() {
		final PassengerList screen = open();
		ListView list = screen.listPassenger;
		View panel = screen.findViewById(R.id.sliding_popup), panelButton = screen.findViewById(R.id.btn_menu);
		assertEquals(View.GONE, panel.getVisibility());
		toggle(list, "Mette Holm").performClick();
		toggle(list, "Jens Madsen").performClick();
		toggle(list, "Lars Berg").performClick();
		waitFor(() -> server.users.get(0).passengers.toString().equals("[1, 3]"));
		panelButton.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		layOut(screen.findViewById(R.id.layout_passinger));
		assertTrue(panel.getTop() >= screen.findViewById(R.id.layout_passenger_search).getBottom());
		assertEquals("[Mette Holm, Jens Madsen]", names(screen.selectedpassinger).toString());
		panelButton.performClick();
		assertEquals(View.GONE, panel.getVisibility());

		toggle(list, "Mette Holm").performClick();
		waitFor(() -> server.users.get(0).passengers.toString().equals("[3]"));
		panelButton.performClick();
		assertEquals("[Jens Madsen]", names(screen.selectedpassinger).toString());

		server.sessions.clear();
		toggle(list, "Sofie Dahl").performClick();
		waitFor(() -> "error".equals(latestToast()));
		assertEquals("[3]", server.users.get(0).passengers.toString());
	}

	@Test
	public void addPersonRefusesEmptyNamesAndTellsWhenNotSaved() {
		AddPerson add = Robolectric.setupActivity(AddPerson.class);
		add.btnSave.performClick();
		assertEquals("Please enter the first name", add.edtFirstName.getError().toString());
		add.edtFirstName.setText("Ida");
		add.btnSave.performClick();
		assertEquals("Please enter the last name", add.edtLastName.getError().toString());
		add.edtLastName.setText("Krog");
		add.btnSave.performClick();
		waitFor(() -> "The person was not saved.".equals(latestToast()));
		assertFalse(add.isFinishing());
		assertEquals(4, server.persons.size());
	}
}

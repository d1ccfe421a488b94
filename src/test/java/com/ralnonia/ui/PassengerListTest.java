/*
 * Exercises the passenger picker reached from TripHome, and the add-person screen. The list screen
 * shows people in a ListView that is filtered by a group spinner or by a free-text search. Each
 * row has a toggle that adds the person to, or removes them from, the user's passengers on the
 * stub server, and a sliding panel lists the chosen passengers. The tests compare row names,
 * toggle states and the server's passenger and person lists, waiting on the asynchronous loads.
 */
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
import org.robolectric.android.controller.ActivityController;

public class PassengerListTest extends AppTestBase {

	/** The names on the rows of a list, laid out as the screen shows them. */
	private List<String> names(ListView list) {
		layOut(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.txtName);
			// Rows of the main list carry a single name view. A row without one is read as first
			// name plus last name, which is how the rows of the selected-passengers panel are
			// read.
			names.add(name != null ? name.getText().toString()
					: ((TextView) list.getChildAt(i).findViewById(R.id.person_fname)).getText() + " "
							+ ((TextView) list.getChildAt(i).findViewById(R.id.person_lname)).getText());
		}
		return names;
	}

	private ToggleButton toggle(ListView list, String name) {
		// Finds the row by the position of its name; names lays the list out first so the child
		// exists.
		return (ToggleButton) list.getChildAt(names(list).indexOf(name)).findViewById(R.id.toggle);
	}

	/** A fresh process: the lists the parsers fill start empty. */
	@Before
	public void forgetLists() {
		// These static lists survive between tests in one JVM, so they are set to null to make
		// each test load them again.
		TripHome.arPassenger = null;
		TripHome.arActivePassenger = null;
		TripHome.arPersonGroupDTO = null;
	}

	private ActivityController<PassengerList> controller;

	private PassengerList open() {
		storeUser();
		TripHome home = Robolectric.setupActivity(TripHome.class);
		home.findViewById(R.id.btn_passanger_list).performClick();
		// The intent comes from clicking the TripHome button, so PassengerList gets the same
		// extras it would get in the app.
		Intent intent = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(PassengerList.class, intent).setup();
		final PassengerList screen = controller.get();
		// Four people and three group entries are the stub's seed, and group entry 0 lists all
		// four, as the later selection of 0 shows.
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

		// Group entry 2 holds three of the four people.
		screen.edtSearchGroup.setSelection(2);
		waitFor(() -> names(list).size() == 3);
		assertEquals("[Lars Berg, Jens Madsen, Sofie Dahl]", names(list).toString());
		EditText search = (EditText) screen.findViewById(R.id.edtSearch);
		search.setText("holm"); // the search reads every person, not the group's
		assertEquals("[Mette Holm]", names(list).toString());
		// Removing group id 1 from every person makes entry 1 list nobody, which checks the empty
		// case.
		server.persons.forEach(p -> p.groupIds.remove((Integer) 1)); // the first group left empty
		screen.edtSearchGroup.setSelection(1);
		waitFor(() -> names(list).isEmpty());
		screen.edtSearchGroup.setSelection(0);
		waitFor(() -> names(list).size() == 4);

		search.setText("dahl");
		assertEquals("[Sofie Dahl]", names(list).toString());
		toggle(list, "Sofie Dahl").performClick();
		// The earlier passenger stays and person 4 is appended, giving [2, 4].
		waitFor(() -> server.users.get(0).passengers.contains(4));
		assertEquals("[2, 4]", server.users.get(0).passengers.toString());
		screen.edtSearchGroup.setSelection(2);
		waitFor(() -> names(list).size() == 3);
		// The toggle state follows the server's passenger list, so it survives a switch of group.
		assertTrue(toggle(list, "Sofie Dahl").isChecked());
		screen.findViewById(R.id.btn_menu).performClick();
		assertEquals("[Sofie Dahl]", names(screen.selectedpassinger).toString());
		layOut(screen.findViewById(R.id.layout_passinger));
		View panel = screen.findViewById(R.id.sliding_popup);
		// The panel must open below the search area, not over it.
		assertTrue(panel.getTop() >= screen.findViewById(R.id.layout_passenger_search).getBottom());

		screen.findViewById(R.id.imgAddPass).performClick();
		AddPerson add = Robolectric.buildActivity(AddPerson.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		add.edtFirstName.setText("Ida");
		add.edtLastName.setText("Krog");
		add.btnSave.performClick();
		waitFor(() -> add.isFinishing());
		// Index 4 is the fifth person, the one just added after the four seeded ones.
		assertEquals("Ida Krog", server.persons.get(4).firstName + " " + server.persons.get(4).lastName);
		// A full stop and restart reloads the list so that the new person appears.
		controller.pause().stop().restart().resume();
		waitFor(() -> names(list).contains("Ida Krog"));
	}

	@Test
	public void untickRemovesPassengerPanelHidesAndServiceErrorIsTold() {
		final PassengerList screen = open();
		ListView list = screen.listPassenger;
		toggle(list, "Lars Berg").performClick();
		waitFor(() -> server.users.get(0).passengers.isEmpty());
		// Forces the rows to redraw so the toggle reflects the removal.
		list.invalidateViews();
		assertFalse(toggle(list, "Lars Berg").isChecked());

		View panel = screen.findViewById(R.id.sliding_popup), panelButton = screen.findViewById(R.id.btn_menu);
		panelButton.performClick();
		// The second click hides the panel that the first click showed.
		panelButton.performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// With no session the add fails, so an "error" toast shows and the server's list must stay
		// empty.
		server.sessions.clear();
		toggle(list, "Sofie Dahl").performClick();
		waitFor(() -> "error".equals(latestToast()));
		assertTrue(server.users.get(0).passengers.isEmpty());
	}

	@Test
	public void addPersonRefusesEmptyNamesAndTellsWhenNotSaved() {
		// The screen is opened without a stored user, so the final save is rejected.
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

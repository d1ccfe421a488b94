/*
 * Supplies rows of first and last names for the selected-passenger popup. The count comes from the
 * list given to the constructor, but each row reads PassengerList.item_selectedpassinger;
 * PassengerList passes that same list, which keeps the two in step.
 */
package com.ralnonia.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnonia.bean.PassengerDTO;

import java.util.ArrayList;

public class PassingerSelectedAdapter extends BaseAdapter {
	
	
	Context context;
	ArrayList<PassengerDTO> selectedpassingers;
	
	public PassingerSelectedAdapter(Context context,ArrayList<PassengerDTO> selectedpassingers)
	{
		this.context = context;
		this.selectedpassingers = selectedpassingers;
		
	}
	
	@Override
	public int getCount() {
		return selectedpassingers.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the position rather than a PassengerDTO, so callers of getItem get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		{
			
			// A fresh row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.selectedperson_row, null);
			
			TextView fname = (TextView) row.findViewById(R.id.person_fname);
			TextView lname = (TextView) row.findViewById(R.id.person_lname);
			
			
			fname.setText(PassengerList.item_selectedpassinger.get(position).firstName);
			lname.setText(PassengerList.item_selectedpassinger.get(position).lastName);
			return row;
		}
	}

	

}

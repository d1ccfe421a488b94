/*
 * Stores the latest list selection as a one-based position in a static field that any code can
 * read.
 */
package com.ralnonia.util;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	public static int TaskType_pos = 1;

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Adding one makes the first item (pos 0) give 1, matching the starting default.
		TaskType_pos = pos+1;
		Log.i("POSITION",String.valueOf(pos));
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}

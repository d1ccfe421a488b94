/*
 * Recreates Routes.subprojects at ArrayOfSubProject and builds one SubProjectDTO per SubProject
 * from the buffered Id and Name.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.SubProjectDTO;
import com.ralnonia.ui.Routes;

/** GetSubProjects: fills Routes.subprojects. */
public class SubProjectParser extends ReplyHandler {
	private int id;
	private String name;

	public SubProjectParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfSubProject")) {
			Routes.subprojects = new ArrayList<SubProjectDTO>();
		} else if (name.equals("SubProject")) {
			// Reset per SubProject, so missing values give 0 or null rather than the previous
			// sub-project's.
			id = 0;
			this.name = null;
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			id = toInt(text);
		} else if (name.equals("Name")) {
			this.name = text;
		} else if (name.equals("SubProject")) {
			Routes.subprojects.add(new SubProjectDTO(id, this.name));
		}
	}
}

/*
 * Recreates Routes.projects at ArrayOfProject. Id, Name and ExtRef are buffered in fields and
 * become one immutable ProjectDTO when Project ends.
 */
package com.ralnonia.parser;

import java.util.ArrayList;

import android.content.Context;

import com.ralnonia.bean.ProjectDTO;
import com.ralnonia.ui.Routes;

/** GetDefaultProjects / FindProjects: fills Routes.projects. */
public class ProjectInfoParser extends ReplyHandler {
	private int id;
	private String name;
	private String extRef;

	public ProjectInfoParser(Context context) {
	}

	@Override
	void start(String name) {
		if (name.equals("ArrayOfProject")) {
			Routes.projects = new ArrayList<ProjectDTO>();
		} else if (name.equals("Project")) {
			// Cleared at each Project start, so a project lacking ExtRef gets null instead of the
			// previous project's value.
			id = 0;
			this.name = null;
			extRef = null;
		}
	}

	@Override
	void end(String name, String text) {
		if (name.equals("Id")) {
			id = toInt(text);
		} else if (name.equals("Name")) {
			this.name = text;
		} else if (name.equals("ExtRef")) {
			extRef = text;
		} else if (name.equals("Project")) {
			Routes.projects.add(new ProjectDTO(id, this.name, extRef));
		}
	}
}

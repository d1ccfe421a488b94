/*
 * Immutable project record that ProjectInfoParser builds when a Project element ends. Values
 * missing from the reply stay 0 or null.
 */
package com.ralnonia.bean;

/** A project of GetDefaultProjects / FindProjects. */
public class ProjectDTO {
	private final int _id;
	private final String name;
	private final String ext_ref;

	public ProjectDTO(int _id, String name, String ext_ref) {
		this._id = _id;
		this.name = name;
		this.ext_ref = ext_ref;
	}

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	public String getExt_ref() {
		return ext_ref;
	}
}

/*
 * Immutable sub-project id and name built by SubProjectParser. Missing values stay 0 or null.
 */
package com.ralnonia.bean;

/** A sub-project of GetSubProjects. */
public class SubProjectDTO {
	private final int _id;
	private final String name;

	public SubProjectDTO(int _id, String name) {
		this._id = _id;
		this.name = name;
	}

	public int get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}
}

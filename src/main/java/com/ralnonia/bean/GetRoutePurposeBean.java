/*
 * Immutable id and name pair. The id is boxed only on return and is set from an int, so it is
 * never null.
 */
package com.ralnonia.bean;

/** A route purpose of GetRoutePurposes. */
public class GetRoutePurposeBean {
	private final Integer id;
	private final String name;

	public GetRoutePurposeBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

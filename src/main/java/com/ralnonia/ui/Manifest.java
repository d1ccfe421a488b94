/*
 * Holds the package's maps-receive permission name as a string constant.
 */
package com.ralnonia.ui;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.ralnonia.ui.permission.MAPS_RECEIVE";
	}
}

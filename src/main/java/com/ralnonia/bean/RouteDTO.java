/*
 * Mutable route record that RouteInfoParser fills field by field from one Route element. Fields
 * absent from the reply keep Java defaults (0, false, null), except purposeId.
 */
package com.ralnonia.bean;

/** A route of GetPersonRoutes (RouteInfoParser fills it). */
public class RouteDTO {
	public int _id;
	/** metres */
	public int distance;
	public int project_Id;
	public int subp_Id;
	/** "yyyy-MM-dd'T'HH:mm:ss" */
	public String startTime;
	public String endTime;
	public String from_add;
	public String from_zip;
	public String from_city;
	public String to_add;
	public String to_zip;
	public String to_city;
	/** always a number, "0" when none */
	public String purposeId;
	public String projRef;
	public String ProjectDetails;
	public String projectName;
	public String projectExtRef;
	public String subp_projectName;
	public String odometer;
	public double from_lat;
	public double from_lon;
	public double to_lat;
	public double to_lon;
	/**
	 * The reimbursement as parsed. reimberce_rate is derived from it and from distance when the
	 * Route element ends.
	 */
	public double reimberce;
	public double reimberce_rate;
	public double projectKM;
	public boolean isPrivate;
	public boolean isApproved;
	/**
	 * Starts equal to isApproved.
	 */
	public boolean isSelected;
	public boolean toApprove;
	public boolean projectIsInternal;
}

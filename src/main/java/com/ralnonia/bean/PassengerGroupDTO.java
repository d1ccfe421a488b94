/*
 * A person group's id and name, filled by PassengerGroupDTOParser.
 */
package com.ralnonia.bean;

public class PassengerGroupDTO {
	public int id;
	public String name;
}

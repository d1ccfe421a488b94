/*
 * A passenger filled by PassengerInfoParser, which sets neither state nor isSelected.
 */
package com.ralnonia.bean;

public class PassengerDTO {
	public int Id;
	public int state;
	public String firstName;
	public String lastName;
	public boolean isSelected;
}

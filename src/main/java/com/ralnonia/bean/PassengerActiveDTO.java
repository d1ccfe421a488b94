/*
 * Holds only the id of one active passenger, filled by PassengerActiveInfoParser.
 */
package com.ralnonia.bean;

public class PassengerActiveDTO {
	public int Id;
}

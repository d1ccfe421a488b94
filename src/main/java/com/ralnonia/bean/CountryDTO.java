package com.ralnonia.bean;

/** A country of GetCountries (CountryParser fills it). */
public class CountryDTO {
	/**
	 * Combined into the list item as "code (name)", e.g. "DK (Denmark)".
	 */
	public String code;
	public String name;
}

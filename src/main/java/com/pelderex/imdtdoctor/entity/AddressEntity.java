/*
 * Holds a code and a name; toString returns the name, so adapters that print objects, such as
 * ArrayAdapter, show the name.
 */
package com.pelderex.imdtdoctor.entity;

/**
 * One row of the area table (province, city, district or street); pickers show it by its name.
 */
public class AddressEntity {

	private String code;
	private String name;

	public AddressEntity(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}

/*
 * A plain holder for a consult type's name, numeric code and py; SortAdapter groups rows by the
 * uppercased first character of py, so py must not be empty.
 */
package com.pelderex.imdtdoctor.entity;

public class ConsultTypeEntity {
	private String name;
	private int code;
	private String py;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}
}

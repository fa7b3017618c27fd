/*
 * Plain holder of a thread type's id and name; unlike LibSubject, it is not Serializable.
 */
package com.sdk.libproject.bean;

/**
 * A thread type of a forum: its typeid and typename.
 */
public class LibThemeType {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Mutable holder of one test case's id and name, filled through its setters. Both are null until
 * set.
 */
package com.test.xml;

/**
 * One &lt;LTCase&gt; entry of a test case list: its id and name.
 */
public class LTCase {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

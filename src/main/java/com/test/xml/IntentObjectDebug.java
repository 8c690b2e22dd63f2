/*
 * Carries a name and an age through an intent extra. Because it is Serializable, both fields are
 * written out and read back with the object.
 */
package com.test.xml;

import java.io.Serializable;

/**
 * A debug object handed to an activity as the "Object" extra of its intent.
 */
public class IntentObjectDebug implements Serializable {
	/**
	 * Fixed, so a copy serialized before a compatible change still reads afterwards.
	 */
	private static final long serialVersionUID = 1L;
	private final String name;
	private final int age;

	public IntentObjectDebug(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public int getAge() {
		return age;
	}
}

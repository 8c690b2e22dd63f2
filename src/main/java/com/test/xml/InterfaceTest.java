/*
 * Declares connect and disconnect callbacks, each taking one string argument.
 */
package com.test.xml;

public interface InterfaceTest {
	void connect(String time);
	void disconnect(String len);

}

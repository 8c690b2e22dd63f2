/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.test.andcomlib;

public class HttpDemo {
}

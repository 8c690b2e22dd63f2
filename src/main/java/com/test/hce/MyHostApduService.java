/*
 * Declares an empty public class with no fields or methods.
 */
package com.test.hce;

public class MyHostApduService {
}

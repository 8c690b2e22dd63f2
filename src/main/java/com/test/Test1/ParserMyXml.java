/*
 * Empty class with no fields or methods.
 */
package com.test.Test1;

public class ParserMyXml {
}

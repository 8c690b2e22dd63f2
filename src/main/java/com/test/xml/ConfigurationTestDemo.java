/*
 * Holds default test settings as public Object fields, so reflection can store any boxed value in
 * them.
 */
package com.test.xml;

public class ConfigurationTestDemo {

	public Object openTime =50;
	public Object exchangeDataTime =50;
	public Object exchangeDataLength =124;
	public Object exchangeDataTimeout =5000;
	public Object scanTime =2;
	public Object isDisBond =false;
	
	
}

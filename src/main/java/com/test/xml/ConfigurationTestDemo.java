package com.test.xml;

/**
 * Every field is typed Object, so the dialogs can store either a Boolean or an Integer into it.
 */
public class ConfigurationTestDemo {

	public Object openTime =(Object)50;
	public Object exchangeDataTime =(Object)50;
	public Object exchangeDataLength =(Object)124;
	public Object exchangeDataTimeout =(Object)5000;
	public Object scanTime =(Object)2;
	public Object isDisBond =(Object)false;
	
	
}

package com.test.CommLib;

/**
* Android lib Test  
*/
public class CommLib {
	/**
	 * Log tag for this class, kept distinct from the tags of the other classes.
	 */
	private static final String TAG = "test_tag_andcomlib_CommLib"; 
    
}

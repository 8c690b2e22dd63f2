/*
 * Callback through which the Camera view reports touches, passing Module.Touch and a
 * "[Touch-Position]:(x, y)" string.
 */
package com.test.camera;

public interface CameraTouchEvent 
{
	public enum Module{
		Inkey,
		Touch,
	}
	
	void runModuleStateHandler(Module src, String obj);
}

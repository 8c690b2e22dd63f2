/*
 * Presents this Robolectric device as one of the vendor's terminals with the companion service
 * installed: Build.MANUFACTURER reads "LANDI" (SystemLib.checkLandiDevice()) and the bind intent
 * that ServiceDo sends (action com.test.aidl.AndComLibAidl, package com.test.andcomlibservice)
 * connects to the AndComLibService stand-in. The app binds it itself (AndComLib.bindService, as
 * MainActivity does at start); onServiceConnected arrives when the main looper runs.
 */
package com.test.andcomlibservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public final class VendorTerminal {
	public static final String ACTION = "com.test.aidl.AndComLibAidl";
	public static final String PACKAGE = "com.test.andcomlibservice";

	private VendorTerminal() {
	}

	public static AndComLibService present(Application app) {
		ShadowBuild.setManufacturer("LANDI");
		AndComLibService service = Robolectric.setupService(AndComLibService.class);
		Intent bind = new Intent(ACTION).setPackage(PACKAGE);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(PACKAGE, AndComLibService.class.getName()), service.onBind(bind));
		return service;
	}
}

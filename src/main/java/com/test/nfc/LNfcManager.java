/*
 * Wraps the default NfcAdapter for a Context, reports whether one exists and is enabled, and turns
 * the adapter and NDEF push on or off by calling adapter methods looked up by name through
 * reflection.
 */
package com.test.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class LNfcManager {
	NfcAdapter nfcAdapter; //NFC 
	Context context; 
	
	public LNfcManager(Context context)
	{
		this.context = context;
		// getDefaultAdapter returns null on devices without NFC, which is the case isNfcExists
		// reports.
		nfcAdapter = android.nfc.NfcAdapter.getDefaultAdapter(context);
	}
	
	
	public boolean isEnable() 
	{
		return nfcAdapter.isEnabled() ? true : false; 
	}
	
	public NfcAdapter getNfcAdapter()
	{ 
		return nfcAdapter;
	} 
	
	
	public boolean isNfcExists()
	{ 
		return nfcAdapter != null ? true : false; 
	}
	
	
	public boolean enable()
	{ 
		Boolean isSuccess = false; 
		try { 
			// The method is looked up by name on the adapter's runtime class; any lookup or
			// invocation exception is printed and the result stays false.
			Method method = nfcAdapter.getClass().getMethod("enable"); 
			isSuccess = (Boolean) method.invoke(nfcAdapter); 
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		return isSuccess;
	}
	
	
	public boolean disable()
	{ 
		Boolean isSuccess = false; 
		try { 
			Method method = nfcAdapter.getClass().getMethod("disable"); 
			isSuccess = (Boolean) method.invoke(nfcAdapter); 
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		return isSuccess;
	}
	
	
	public boolean enableNdefPush() 
	{ 
		Boolean isSuccess = false; 
		try { 
			Method method = nfcAdapter.getClass().getMethod("enableNdefPush"); 
			isSuccess = (Boolean) method.invoke(nfcAdapter); 
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		return isSuccess;
	}
	
	
	public boolean disableNdefPush() 
	{ 
		Boolean isSuccess = false; 
		try { 
			Method method = nfcAdapter.getClass().getMethod("disableNdefPush"); 
			isSuccess = (Boolean) method.invoke(nfcAdapter); 
		} 
		catch (Exception e) { 
			e.printStackTrace(); 
		}
		
		return isSuccess;
	}

}

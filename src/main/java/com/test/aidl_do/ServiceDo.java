package com.test.aidl_do;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.test.config.AndComLib;
import com.test.poslog.Log;

/**
* ServiceConfig class call interface class
*/

public class ServiceDo {
	private static final String TAG = "test_tag_andcomlib_ServiceDo";
	/**
	 * Client-side interface version, logged by ServiceConnect beside the version string read from
	 * a file.
	 */
	public static final String AIDL_VERSION = "1.0.20221206.1";

	private static final int TIMEOUT = 30000;
	
	/**
	 * Single shared instance. The context passed on the first call is kept, and contexts from
	 * later calls are ignored.
	 */
	private static ServiceDo instance = null;
	ServiceConnect serviceConnect;
	Context context;
	
	private ServiceDo(Context context) {		
		this.context = context;
		// One ServiceConnect per instance, so bind and unbind always use the same connection
		// object, as Android requires.
		serviceConnect = new ServiceConnect(context);
	}

	/**
	 * get ServiceDo object
	 * 
	 * @param none
	 * @return :
	 *         
	 *         - ServiceDo instance object
	 *         - null
	 **/
	public static ServiceDo getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceDo(context);
		}
		return instance;
	}	

	/**
	 * Binding is asynchronous; comLibAidl becomes usable only after onServiceConnected.
	 * BIND_AUTO_CREATE starts the service if it is not running. A false return is only logged, not
	 * reported to the caller.
	 */
	public void bindService() {
		Log.i(TAG, "bindService...");
		Intent aidlIntent = new Intent();
		aidlIntent.setAction("com.test.aidl.AndComLibAidl");
		// Setting the package makes the intent explicit, which bindService requires on current
		// Android.
		aidlIntent.setPackage("com.test.andcomlibservice");
		boolean isService = context.bindService(aidlIntent, serviceConnect, Context.BIND_AUTO_CREATE);
		Log.i(TAG, "context.bindService return " + isService);
	}
	
	public void unBindService() {	
		if (serviceConnect != null) {
			Log.i(TAG, "unBindService...");
			// Unbinding a connection that is not currently bound throws IllegalArgumentException.
			context.unbindService(serviceConnect);
		}
	}
	
	/**
	 * Every wrapper below checks this before touching comLibAidl. It reads AndComLib's state
	 * rather than ServiceConfig's field.
	 */
	private boolean isAidlConnect() {
		return AndComLib.isServerConnect();
	}
	
    /**[Comments]: do reboot system command by aidl service interface.
    **
    **  > reboot system
    **
    **[Parameters]:None
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true 
    **- false
    **
    ** USAGE0:  call the reboot_aidl method
    **reboot_aidl();
    **
    **/
	public boolean reboot_aidl() {
		// Returns true once the remote call returns; whether the reboot actually happens is not
		// reported back. Only RemoteException is caught, so other runtime exceptions from the
		// proxy reach the caller.
		try {
			if (isAidlConnect() == false) {
				return false;
			}

			serviceConnect.comLibAidl.reboot();
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}



   /**[Comments]: set network setting program enable or disable,use aidl service interface
   **
   **[Parameters]:
   ** isEnable -
   **
   **[Return & Value]:boolean
   **[Return]:
   **- true 
   **- false
   **
   ** USAGE0:  call the setPppoeEnable_aidl method
   **setPppoeEnable_aidl(true);
   **
   **/
	public boolean setPppoeEnable_aidl(boolean isEnable) {
		// Pattern for the boolean wrappers: false when not connected or on RemoteException,
		// otherwise the service's own result. A caller cannot tell a disconnected service from a
		// refused request.
		boolean isPpposeEnable = false;
		try {
			if (isAidlConnect() == true) {
				isPpposeEnable = serviceConnect.comLibAidl.setPppoeEnable(isEnable); 				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			isPpposeEnable = false;
		}
		
		return isPpposeEnable;
		
	}
	
    /**[Comments]: 
    **        1.set eth up or down
	**        2. this function maybe block 
    **
    **  > None
    **
    **[Parameters]:
    **enable -  true : open;false : close
    **block - check ethernet is ready,true : check complete , false : check complete by setting broadcast
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the setEthEnable_aidl method
    **  setEthEnable_aidl(true,true);
    **
    **/

	public boolean setEthEnable_aidl(boolean enable,boolean block) {
		// With block true the remote call can wait until Ethernet is ready. Binder calls run on
		// the caller's thread, so calling from the UI thread stalls it for that time.
		boolean isEthEnable = false;
		try {
			if (isAidlConnect() == true) {
				isEthEnable = serviceConnect.comLibAidl.setEthEnable(enable,block); 				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			isEthEnable = false;
		}
		
		return isEthEnable;
		
	}
	
    /**[Comments]: 
    **        1.used ethernet to dhcp connect
    **
    **  > None
    **
    **[Parameters]:None
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the ethDhcpConnect_aidl method
    **  ethDhcpConnect_aidl();
    **
    **/
	public boolean ethDhcpConnect_aidl() {
		boolean isEthDhcpConnect = false;
		try {
			if (isAidlConnect() == true) {
				isEthDhcpConnect = serviceConnect.comLibAidl.ethDhcpConnect(); 				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			isEthDhcpConnect = false;
		}
		
		return isEthDhcpConnect;
		
	}
	
    /**[Comments]: 
    **        1.used ethernet to static ip connect
    **
    **  > None
    **
    **[Parameters]:
    ** ethStaticIp, ethMask, ethGateway, ethDns, ethDns1
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the ethStaticIpConnect_aidl method
    ** ethStaticIpConnect_aidl(ethStaticIp,ethMask,ethGateway,ethDns,ethDns1);
    **
    **/
	public boolean ethStaticIpConnect_aidl(String ethStaticIp,String ethMask,String ethGateway,String ethDns,String ethDns1) {
		boolean isEthStaticIpConnect = false;
		try {
			if (isAidlConnect() == true) {
				// The five strings are passed through unchanged. Format and null checks, if any,
				// are left to the service.
				isEthStaticIpConnect = serviceConnect.comLibAidl.ethStaticIpConnect(ethStaticIp,ethMask,ethGateway,ethDns,ethDns1); 				
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			isEthStaticIpConnect = false;
		}
		
		return isEthStaticIpConnect;
		
	}
	
    /**[Comments]: 
    **        1. enale GPS function 
    **
    **  > None
    **
    **[Parameters]:
    **isOpen - true : open , false : close
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the setGpsOpen_aidl method
    ** setGpsOpen_aidl(true);
    **
    **/
	public boolean setGpsOpen_aidl(boolean isOpen) {
		// true means only that the call went through without a RemoteException. The service's
		// outcome for the GPS setting is not checked.
		try {
			if (isAidlConnect() == false) {
				return false;
			}
			serviceConnect.comLibAidl.setGpsOpen(isOpen);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}
	
    /**[Comments]: 
    **        1. set pairing confirmation
    **
    **  > None
    **
    **[Parameters]:
    ** @param address  remoteDevice address
    ** @param confirm  whether to confirm
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the setPairingConfirmation_aidl method
    ** setPairingConfirmation_aidl(address,true);
    **
    **/
	public boolean setPairingConfirmation_aidl(String address, boolean confirm) {
		// Same as setGpsOpen_aidl: true only means the remote call returned, not that pairing was
		// confirmed.
		try {
			if (isAidlConnect() == false) {
				return false;
			}
			serviceConnect.comLibAidl.setPairingConfirmation(address,confirm);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}
	
    /**[Comments]: 
    **        1. remove network by netId
    **
    **  > None
    **
    **[Parameters]:
    ** @param netId
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the removeNetwork_aidl method
    ** removeNetwork_aidl(0);
    **
    **/
	public boolean removeNetwork_aidl(int netId) {
		// true only means the remote call returned. An unknown netId is not reported here.
		try {
			if (isAidlConnect() == false) {
				return false;
			}
			serviceConnect.comLibAidl.removeNetwork(netId);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
			return false;
		}
	}
	
    /**[Comments]: 
    **        1. set scanMode
    **
    **  > None
    **
    **[Parameters]:
    ** @param scanMode
    ** @param duration time seconds
    **
    **[Return & Value]:None
    **
    ** USAGE0:  call the setScanMode_aidl method
    ** setScanMode_aidl(scanMode,duration);
    **
    **/
	public void setScanMode_aidl(int scanMode,int duration) {

		// No result and no failure signal. When disconnected this is a silent no-op.
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setScanMode(scanMode, duration);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
    /**[Comments]: 
    **        1. to setpin parig
    **
    **  > None
    **
    **[Parameters]:
    **
    ** @param address  remoteDevice address
    ** @param pin  for this time PIN 
    **              
    **
    **[Return & Value]:boolean
    **[Return]:
    **- false : always
    **
    ** USAGE0:  call the setPin_aidl method
    **** .setPin_aidl(address, passwordByte);
    **
    **/
	public boolean setPin_aidl(String address, byte[] pin) {
		// Never contacts the service and always returns false, whatever the arguments.
		return false;
	}
	
    /**[Comments]: 
    **        1. cancel pairing UserInput
    **
    **  > None
    **
    **[Parameters]:
    **
    ** @param address  remoteDevice address
    **              
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the cancelPairingUserInput_aidl method
    **** cancelPairingUserInput_aidl(address);
    **
    **/
	public boolean cancelPairingUserInput_aidl(String address) {
		boolean isCancelPairingUserInput = false;
		try {
			if (isAidlConnect() == true) {
				isCancelPairingUserInput = serviceConnect.comLibAidl.cancelPairingUserInput(address);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			isCancelPairingUserInput = false;
		}
		return isCancelPairingUserInput;
	}
	
    /**[Comments]: 
    **        1. set apn
    **
    **  > None
    **
    **[Parameters]:
    **
    ** @param apn  apn id
    **              
    **
    **[Return & Value]:None
    **
    ** USAGE0:  call the setApn_aidl method
    **** setApn_aidl(apn);
    **
    **/
	public void setApn_aidl(String apn) {
		// Returns nothing either way. A disconnected service and a failed call both look like
		// success to the caller.
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setApn(apn); 
				return;
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			return ;
		}
	}

    /**[Comments]: 
    **        1. salientInstallApk
    **
    **  > None
    **
    **[Parameters]:
    **
    ** @param apk  the apk is need to install.
    **              
    **
    **[Return & Value]:boolean
    **[Return]:
    **- true : success
    **- false : fail
    **
    ** USAGE0:  call the salientInstallApk_aidl method
    **** .salientInstallApk_aidl(apk);
    **
    **/
	public boolean salientInstallApk_aidl(String apk) {
		// Installation result comes from the service. false also covers not-connected and
		// RemoteException.
		boolean isSalientInstall = false;
		try {
			if (isAidlConnect() == true) {
				isSalientInstall = serviceConnect.comLibAidl.salientInstallApk(apk);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			isSalientInstall = false;
		}
		return isSalientInstall;
	}
	
	
    /**[Comments]: 
    **        1. set Air Plan same ship
    **
    **  > None
    **
    **[Parameters]:
    **
    ** @param isOn  boolean  isOn  information
    **                      true : on（open）
    **                      false  : off（close）
    **              
    **
    **[Return & Value]:None
    **
    ** USAGE0:  call the setAirPhone_aidl method
    **** setAirPhone_aidl(isOn);
    **
    **/
	public void setAirPhone_aidl(boolean isOn) {
		try {
			if (isAidlConnect() == true) {
				// Silent no-op when disconnected; the caller gets no confirmation that the mode
				// changed.
				serviceConnect.comLibAidl.setAirPhone(isOn);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
	}
	
	
    /**[Comments]: 
    **        1. Start logcat
    **
    **  > None
    **
    **[Parameters]:None
     **				
    **
    **[Return & Value]:None
    **
    ** USAGE0:  call the startLogcat_aidl method
    **** startLogcat_aidl();
    **
    **/
    public void startLogcat_aidl() {
		try {
			if (isAidlConnect() == true) {
				// Silent no-op when disconnected, so stopLogcat_aidl may later have nothing to
				// stop.
				serviceConnect.comLibAidl.startLogcat();
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
	}
	
    /**[Comments]: 
    **        1. Stop Log cat recording
    **
    **  > None
    **
    **[Parameters]:None
     **				
    **
    **[Return & Value]:None
    **
    ** USAGE0:  call the stopLogcat_aidl method
    **** stopLogcat_aidl();
    **
    **/
    public void stopLogcat_aidl() {
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.stopLogcat();
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
	}

    /**[Comments]: 
    **        1. create folder
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param dirPath
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the mkDir_aidl method
    **** mkDir_aidl(String dirPath);
    **
    **/
    public boolean mkDir_aidl(String dirPath) {
    	boolean isMkdir = false;    	
		try {
			if (isAidlConnect() == true) {
				// The path goes to the service as given; false covers not-connected,
				// RemoteException and any refusal by the service.
				isMkdir = serviceConnect.comLibAidl.mkDir(dirPath);    
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			isMkdir = false;
			
		}
    	return isMkdir;
    }

    /**[Comments]: 
    **        1. delete folder
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param dirPath
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the rmDir_aidl method
    **** rmDir_aidl(String dirPath);
    **
    **/
    public boolean rmDir_aidl(String dirPath) {
    	boolean isRmdir = false;
		try {
			if (isAidlConnect() == true) {
				isRmdir = serviceConnect.comLibAidl.rmDir(dirPath);    
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			isRmdir = false;
			
		}
    	return isRmdir;
    }

    /**[Comments]: 
    **        1. create file
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param fileName
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the mkFile_aidl method
    **** mkFile_aidl(String fileName);
    **
    **/
    public boolean mkFile_aidl(String fileName) {
    	boolean isMkFile = false;
		try {
			if (isAidlConnect() == true) {
				isMkFile = serviceConnect.comLibAidl.mkFile(fileName);    
			} 
		} catch (RemoteException e) {
			isMkFile = false;
			e.printStackTrace();
			
		}
    	return isMkFile;
    }

    /**[Comments]: 
    **        1. delete file
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param fileName
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the rmFile_aidl method
    ** rmFile_aidl(String fileName);
    **
    **/
    public boolean rmFile_aidl(String fileName) {
    	boolean isRmFile = false;
		try {
			if (isAidlConnect() == true) {
				isRmFile = serviceConnect.comLibAidl.rmFile(fileName);    
			} 
		} catch (RemoteException e) {
			isRmFile = false;
			e.printStackTrace();
			
		}
    	return isRmFile;
    }
    
    /**[Comments]: 
    **        1. write file
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param fileName
     ** @Param msgBuf
     ** @Param isAppend
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the writeFile_aidl method
    **** writeFile_aidl(String fileName, byte[] msgBuf, boolean isAppend);
    **
    **/
    public boolean writeFile_aidl(String fileName, byte[] msgBuf, boolean isAppend) {
    	boolean isWriteFile = false;
		try {
			if (isAidlConnect() == true) {
				// isAppend is passed through. Whether the service creates a missing file is
				// decided on its side.
				isWriteFile = serviceConnect.comLibAidl.writeFile(fileName, msgBuf, isAppend);    
			} 
		} catch (RemoteException e) {
			isWriteFile = false;
			e.printStackTrace();
			
		}
    	return isWriteFile;
    }

    /**[Comments]: 
    **        1. read file
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param fileName
     ** @Param buffer
     ** @Param len
    **
    **[Return & Value]:int
    **- read length
    **- -1 - failed
    **
    ** USAGE0:  call the readFile_aidl method
    **** readFile_aidl(String fileName, byte[] buffer, int len);
    **
    **/
    public int readFile_aidl(String fileName, byte[] buffer, int len) {
    	// -1 covers both not-connected and RemoteException; any other value comes from the
    	// service. Whether buffer is filled on return depends on how the interface declares it.
    	int readLen = -1;
		try {
			if (isAidlConnect() == true) {
				readLen = serviceConnect.comLibAidl.readFile(fileName, buffer, len);    
			} 
		} catch (RemoteException e) {
			readLen = -1;
			e.printStackTrace();
			
		}
    	return readLen;
    }
    
    /**[Comments]: 
    **        1.crate file and compair file 
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param fileName
     ** @Param createFileNuber
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the fileTest_aidl method
    **** fileTest_aidl(String fileName, int createFileNuber);
    **
    **/
    public boolean fileTest_aidl(String fileName, int createFileNuber) {
    	boolean isFileTest = false;
		try {
			if (isAidlConnect() == true) {
				// createFileNuber is passed through unchanged, with no range check here.
				isFileTest = serviceConnect.comLibAidl.fileTest(fileName, createFileNuber);    
			} 
		} catch (RemoteException e) {
			isFileTest = false;
			e.printStackTrace();
			
		}
    	return isFileTest;
    }

    /**[Comments]: 
    **        1.File CMP size
    **
    **  > None
    **
    **[Parameters]:
     **				
    ** @Param createFileNuber
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the uDiskFileTest7X_aidl method
    ** uDiskFileTest7X_aidl(int createFileNuber);
    **
    **/
    public boolean uDiskFileTest7X_aidl(int createFileNuber) {
    	boolean isFileTest = false;
		try {
			if (isAidlConnect() == true) {
				isFileTest = serviceConnect.comLibAidl.uDiskFileTest7X(createFileNuber); 
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			isFileTest = false;
			
		}
    	return isFileTest;
    }
    
    /**[Comments]: 
    **        1.music play 
    **
    **  > None
    **
    **[Parameters]:
     **				
    ** @Param url
     ** @Param loop
     ** 1 single play
     ** -1  
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the startAudioPlay_aidl method
    **** startAudioPlay_aidl(String url, int loop);
    **
    **/
    public boolean startAudioPlay_aidl(String url, int loop) {
    	boolean isStartAudio = false;
		try {
			if (isAidlConnect() == true) {
				// Per the loop notes above, 1 plays once; other values, including -1, go to the
				// service unchanged.
				isStartAudio = serviceConnect.comLibAidl.startAudioPlay(url, loop);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			isStartAudio = false;
			
		}
    	return isStartAudio;
    }
    
    /**[Comments]: 
    **        1. music stop
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param type
      ** -1
      ** 1
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the stopAudioPlay_aidl method
    ** stopAudioPlay_aidl(type);
    **
    **/
    public boolean stopAudioPlay_aidl(int type) {
    	boolean isStopAudio = false;
		try {
			if (isAidlConnect() == true) {
				isStopAudio= serviceConnect.comLibAidl.stopAudioPlay(type);
			} 
		} catch (RemoteException e) {
			isStopAudio = false;
			e.printStackTrace();
			
		}
    	return isStopAudio;
    }

    /**[Comments]: 
    **        1. Turn mobile data on or off
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param bEnable
      ** @Param block
    **
    **[Return & Value]:boolean
    **- true - successful
    **- false - failed
    **
    ** USAGE0:  call the setMobileDataEnabled_aidl method
    ** setMobileDataEnabled_aidl(bEnable,block);
    **
    **/
    public boolean setMobileDataEnabled_aidl(boolean bEnable,boolean block) {
    	boolean isSetMobiledata = false;
    	try {
			if (isAidlConnect() == true) {
				// block has the same meaning as in setEthEnable_aidl: with true the call may wait
				// on the caller's thread.
				isSetMobiledata= serviceConnect.comLibAidl.setMobileDataEnabled(bEnable,block);
			} 
		} catch (RemoteException e) {
			isSetMobiledata = false;
			e.printStackTrace();
			
		}
    	return isSetMobiledata;
    }

    /**[Comments]: 
    **        1. execute command
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param cmd
    **
    **[Return & Value]:
    ** cmd is execute
    ** USAGE0:  call the execVoid_aidl method
    ** execVoid_aidl(call);
    **
    **/
    public void execVoid_aidl(final String cmd) {
    	try {
			if (isAidlConnect() == true) {
					// No result is returned. A disconnected service means the command silently
					// never runs.
					serviceConnect.comLibAidl.execVoid(cmd);
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
    }
    
    /**[Comments]: 
    **        1. execute command
    **
    **  > None
    **
    **[Parameters]:
     **				
     ** @Param cmd
    **
    **[Return & Value]:
    ** cmd is execute result
    ** USAGE0:  call the execString_aidl method
    ** execString_aidl(call);
    **
    **/
    public String execString_aidl(final String cmd) {
		// Empty string when not connected, "error" on RemoteException, so the two can be told
		// apart. A command whose real output is "error" or empty looks the same as those cases.
		String result = "";
		try {
			if (isAidlConnect() == true) {
				result = serviceConnect.comLibAidl.execString(cmd);   
			} 
		} catch (RemoteException e) {
			result = "error";
			e.printStackTrace();
			
		}
		return result;
    }

    public int setRetOutputs(int ucModuleId, int ucApiId, String pvOutputBuf) {
    	// -1 when not connected or on RemoteException; other values come from the service.
    	int setRetOutputs = -1;
    	try {
			if (isAidlConnect() == true) {
				setRetOutputs = serviceConnect.comLibAidl.setRetOutputs(ucModuleId,ucApiId,pvOutputBuf);   
			} 
		} catch (RemoteException e) {
			setRetOutputs = -1;
			e.printStackTrace();
			
		}
    	return setRetOutputs;
    }
    public String getInputs(int ucModuleId, int ucApiId) {
    	// null when not connected or on RemoteException, so callers must check before using the
    	// string.
    	String getInputsRet = null;
		try {
			if (isAidlConnect() == true) {
				getInputsRet=serviceConnect.comLibAidl.getInputs(ucModuleId,ucApiId);   
			} 
		} catch (RemoteException e) {
			getInputsRet = null;
			e.printStackTrace();
			
		}
    	
    	return getInputsRet;
    }
    
    public int initEnv() {
    	// -1 when not connected or on RemoteException, same as loadSo and unloadSo.
    	int init = -1;
		try {
			if (isAidlConnect() == true) {
				init = serviceConnect.comLibAidl.initEnv();   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			init = -1;
			
		}
    	
    	return init;
    }
    
    public void setNativeSoEnv(int modeID){
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setNativeSoEnv(modeID);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public void setDebug(int debugMode){
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setDebug(debugMode);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public int loadSo(String libName){
    	int loadSoRet = -1;

		try {
			if (isAidlConnect() == true) {
				loadSoRet = serviceConnect.comLibAidl.loadSo(libName);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			loadSoRet = -1;
			
		}
    	
    	return loadSoRet;
    }
    
    public int unloadSo(String libName) {
    	int isUnloadSo = -1;
		try {
			if (isAidlConnect() == true) {
				isUnloadSo= serviceConnect.comLibAidl.unloadSo(libName);   
			} 
		} catch (RemoteException e) {
			isUnloadSo = -1;
			e.printStackTrace();
			
		}
    	
    	return isUnloadSo;
    }

    public void destoryEnv(){ 
    	
    	try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.destoryEnv();   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			
		}
    }
    
    public int setExpectData(int ucModuleId, int ucApiId, String pvOutputBuf, String pvInputBuf) {
    	// -1 when not connected or on RemoteException; other values come from the service.
    	int setExpectData = -1;

		try {
			if (isAidlConnect() == true) {
				setExpectData = serviceConnect.comLibAidl.setExpectData(ucModuleId,ucApiId,pvOutputBuf,pvInputBuf);   
			} 
		} catch (RemoteException e) {
			setExpectData = -1;
			e.printStackTrace();
			
		}
    	
    	return setExpectData;
    	
    }
    
    public String checkData() {
    	// null when not connected or on RemoteException, as with getInputs.
    	String checkData=null;

		try {
			if (isAidlConnect() == true) {
				checkData=serviceConnect.comLibAidl.checkData();   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
			checkData = null;
			
		}
    	return checkData;
    }

    /**
     * Both values are passed through unchanged, with no range check here.
     */
    public void setRTCAlarm_aidl(int sleepSec, int wakeSec){

    	try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setRTCAlarm(sleepSec, wakeSec);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public void setWakeAlarm_aidl(int triggerValue) {
		
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setWakeAlarm(triggerValue);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * goToSleep and wakeUp report nothing back; when disconnected they are silent no-ops.
     */
    public void goToSleep_aidl(){

		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.goToSleep();   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public void wakeUp_aidl(){      
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.wakeUp();   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
    
    public boolean getAppRuningStatus_aidl(String AppPackageName){
    	boolean isGetAppRuningStatus = false;
		try {
			if (isAidlConnect() == true) {
				isGetAppRuningStatus = serviceConnect.comLibAidl.GetAppRuningStatus(AppPackageName);   
			} 
		} catch (RemoteException e) {
			isGetAppRuningStatus = false;
			e.printStackTrace();
		}
		return isGetAppRuningStatus;
    	
    }
    
    public boolean setDefaultSimCard_aidl(int slotId){
    	boolean issetDefaultSim = false;
		try {
			if (isAidlConnect() == true) {
				issetDefaultSim = serviceConnect.comLibAidl.setDefaultSimCard(slotId);   
			} 
		} catch (RemoteException e) {
			issetDefaultSim = false;
			e.printStackTrace();
		}        
        return issetDefaultSim;
    }
    
    public int getDefaultDataSubId_aidl(){
    	// 0 is returned both when not connected and on RemoteException, so it cannot be told apart
    	// from a real id of 0.
    	int subId = 0;
		try {
			if (isAidlConnect() == true) {
				subId = serviceConnect.comLibAidl.getDefaultDataSubId();   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		} 	
    	
    	return subId;
    }
    
    public void setSrcOffTimeout_aidl(int time){
    	try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setSrcOffTimeout(time);;   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		}  

    }
    
    public boolean isAppRunning_aidl(String AppPackageName){
    	
    	boolean isAppRunning = false;
		try {
			if (isAidlConnect() == true) {
				isAppRunning = serviceConnect.comLibAidl.isAppRunning(AppPackageName);   
			} 
		} catch (RemoteException e) {
			isAppRunning = false;
			e.printStackTrace();
		}      

		return isAppRunning;
    }
    
    public boolean isProcessRunning_aidl(int Pid){
    	
    	boolean isProcessRunning = false;
    	try {
			if (isAidlConnect() == true) {
				isProcessRunning = serviceConnect.comLibAidl.isProcessRunning(Pid);   
			} 
		} catch (RemoteException e) {
			isProcessRunning = false;
			e.printStackTrace();
		}  
		return isProcessRunning;
    }
    
    public int getPackageUid_aidl(String AppPackageName) {
    	
    	// 0 is also the fallback, and uid 0 is the root uid, so 0 here cannot be taken as a real
    	// result.
    	int Uid = 0;

		try {
			if (isAidlConnect() == true) {
				Uid  = serviceConnect.comLibAidl.getPackageUid(AppPackageName);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
    	
    	return Uid;
	}
    
    public void setDefaultApp_aidl(String AppPackageName,String AppActivityName) {
    	
		try {
			if (isAidlConnect() == true) {
				serviceConnect.comLibAidl.setDefaultApp(AppPackageName,AppActivityName);   
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		} 

    }
    
    /**
     * Unlike execVoid_aidl, this reports the service's boolean result. false also covers
     * not-connected and RemoteException.
     */
    public boolean execVoidExt_aidl(final String cmd) {
    	boolean isExecute = false;
    	try {
			if (isAidlConnect() == true) {
				isExecute = serviceConnect.comLibAidl.execVoidExt(cmd);   
			} 
		} catch (RemoteException e) {
			isExecute = false;
			e.printStackTrace();
		} 
       
    	return isExecute;
    }
    
    public int getAndComlibServicePid_aidl() {
    	// 0 is the fallback for not-connected and RemoteException. No real process uses pid 0, so
    	// 0 means no answer.
    	int ServicePid = 0;

		try {
			if (isAidlConnect() == true) {
				ServicePid = serviceConnect.comLibAidl.getAndComlibServicePid();  
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
    	
    	return ServicePid;
    }
    
    public int getProcessPid_aidl(String pkgName) {
    	
    	// 0 is the fallback for not-connected and RemoteException, as in
    	// getAndComlibServicePid_aidl.
    	int Pid = 0;
		try {
			if (isAidlConnect() == true) {
				Pid = serviceConnect.comLibAidl.getProcessPid(pkgName);  
			} 
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		
    	return Pid;
    }
    
    public boolean isSetDefaultSimCardEnd_aidl() {
        
        // false is the fallback, so a disconnected service reads the same as "not finished yet".
        boolean isSetDefaultSimCardEnd = false;
		try {
			if (isAidlConnect() == true) {
				isSetDefaultSimCardEnd = serviceConnect.comLibAidl.isSetDefaultSimCardEnd();  
			} 
		} catch (RemoteException e) {
			isSetDefaultSimCardEnd = false;
			e.printStackTrace();
		} 

    	return isSetDefaultSimCardEnd;
        
    }


	
}

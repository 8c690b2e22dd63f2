package com.test.aidl;
interface AndComLibAidl {
 void reboot(); boolean setPppoeEnable(boolean isEnable);
 boolean setEthEnable(boolean enable, boolean block); boolean ethDhcpConnect();
 boolean ethStaticIpConnect(String ip, String mask, String gateway, String dns, String dns1);
 void setGpsOpen(boolean isOpen); void setPairingConfirmation(String address, boolean confirm);
 void removeNetwork(int netId); void setScanMode(int scanMode, int duration);
 boolean cancelPairingUserInput(String address); void setApn(String apn);
 boolean salientInstallApk(String apk); void setAirPhone(boolean isOn);
 void startLogcat(); void stopLogcat();
 boolean mkDir(String dirPath); boolean rmDir(String dirPath);
 boolean mkFile(String fileName); boolean rmFile(String fileName);
 boolean writeFile(String fileName, in byte[] msgBuf, boolean isAppend);
 int readFile(String fileName, out byte[] buffer, int len);
 boolean fileTest(String path, int length); boolean uDiskFileTest7X(int length);
 boolean startAudioPlay(String url, int loop); boolean stopAudioPlay(int type);
 boolean setMobileDataEnabled(boolean enable, boolean block);
 void execVoid(String cmd); String execString(String cmd); boolean execVoidExt(String cmd);
 int setRetOutputs(int moduleId, int apiId, String outputJson);
 String getInputs(int moduleId, int apiId); int initEnv(); void setNativeSoEnv(int modeId);
 void setDebug(int debugMode); int loadSo(String libName); int unloadSo(String libName);
 void destoryEnv(); int setExpectData(int moduleId, int apiId, String outputJson, String inputJson);
 String checkData(); void setRTCAlarm(int sleepSec, int wakeSec); void setWakeAlarm(int wakeSec);
 void goToSleep(); void wakeUp(); boolean GetAppRuningStatus(String pkg);
 boolean setDefaultSimCard(int slotId); int getDefaultDataSubId(); void setSrcOffTimeout(int time);
 boolean isAppRunning(String pkg); boolean isProcessRunning(int pid); int getPackageUid(String pkg);
 void setDefaultApp(String pkg, String activity); int getAndComlibServicePid(); int getProcessPid(String pkg);
 boolean isSetDefaultSimCardEnd();
}

/*
 * Saves test-case results to a per-case text file under the log path, with one line for each outer
 * map entry. For example, {"run1": {"pass":"3","fail":"0"}} is written as "$run1$pass:3 ^!^ fail:0
 * ^!^ \r\n".
 */
package com.test.poslog;

import com.test.file.FileCfg;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class OutputRet {
	
	public static final String RESULT_SPLIT = " ^!^ ";
	private final static String TAG = "test_tag_andcomlib_OutputRet";
	static FileCfg fileCfg = new FileCfg();
	/**
	 * The application 测试输出结果 中断测试时调用此方法保存当前测试情况
	 * 
	 * @param caseName
	 *            the name of test case
	 * @param map
	 *            the result data
	 * @return true success,otherwise fail.
	 * */
	public static boolean writeOutputResult(String caseName,LinkedHashMap<String,LinkedHashMap<String,String>> map,boolean isAppend){

		if(map == null){
			return false;
		}
		boolean isTrue = false;
		String testFileName = getTestFileName(caseName);
		// When isAppend is false, an existing file is deleted first, so only this call's results
		// remain.
		createOutputResultFile(testFileName,!isAppend);
		for( Object object : map.entrySet()  ){
			Map.Entry entry = (Map.Entry)object;
			String name = entry.getKey()+"";
			Log.i(TAG,"name:"+name);
			String caseInfo = "$"+name+"$";
			LinkedHashMap<String,String> results = (LinkedHashMap<String, String>) entry.getValue();
			for( Object o1 : results.entrySet()  ){
				Map.Entry entry1 = (Map.Entry)o1;
				caseInfo += entry1.getKey();
				caseInfo += ":";
				caseInfo += entry1.getValue();
				caseInfo += RESULT_SPLIT;
				Log.i(TAG,"key:"+entry1.getKey()+";value:"+entry1.getValue());
			}
			caseInfo += "\r\n";
			Log.i(TAG,"caseInfo:"+caseInfo);
			// Only the last write's result is returned; an empty map returns false.
			isTrue = fileCfg.writeFile(testFileName, caseInfo, true);
		}
		return isTrue;
	}

	
	private static boolean createOutputResultFile(String fileName,boolean isDelete){
		if(fileCfg.isExists(fileName) && isDelete){
			fileCfg.rmFile(fileName);
		}
		return fileCfg.mkFile(fileName);
	}
	
	/**
	 * The path is read at call time, e.g. case "boot" gives LOG_FILE_PATH + separator +
	 * "case_boot_result_log.txt".
	 */
	private static String getTestFileName(String caseName){
		return LoggerConfig.getTestLogPath() + File.separator + "case_" + caseName + "_result_log.txt";
	}
	
}

/*
 * Presents a list of six test actions and, on a tap, runs the matching AutoTest call, reporting
 * the outcome through a ShowLogHandler into the on-screen LogView. onCreate builds the AutoTest
 * instance before initView and setListen, so the click handler always finds it. initView must run
 * before setListen because the listener is attached to the ListView that initView looks up.
 */
package com.test.andcomlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.autoteststandar.AutoTest;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.util.ArrayList;
import java.util.List;

public class AutoTestActivity extends AndComLibBaseActivity {
	private static final String TAG = "test_tag_UposTestLibTest";
	ListView listView;
	ShowLogHandler logHandler;
	LogView logView;
	
	AutoTest autoTest;
	
	/**
	 * These three strings are passed together, in this order, as the three arguments of
	 * writeMagCardNum when AutoMagcard is tapped; each one ends with a carriage return and line
	 * feed.
	 */
	private static final String TR_1 = "0123456789^0123456789^0123456789^0123456789^ABCDEFGHIJKLMNOPQRSTUVWXYZ^0123D\r\n";
	private static final String TR_2 = "6201234567890123=16371234567890123456\r\n";
	private static final String TR_3 = "6201234567890123=10123000000000000000456789=0123456789=0123456789=0123456789=0123456789=0123456789=01230\r\n";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_layout);
		autoTest = new AutoTest();
		
		initView();
		setListen();
	}

	private void initView(){
		listView = (ListView) findViewById(R.id.lv_test_castList);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1,
				getDataCase()));
		
		logView = (LogView) findViewById(R.id.lv_test_showMessage);
		logHandler = new ShowLogHandler(logView);
	}
	
	/**
	 * The labels double as dispatch keys: onItemClick compares the tapped row's text against these
	 * exact strings, so renaming one here without changing the matching equals check leaves that
	 * row doing nothing.
	 */
	private List<String> getDataCase(){
		List<String> data = new ArrayList<String>();
		data.add("Ic In");
		data.add("In Out");
		data.add("Rf In");
		data.add("Rf Out");
		data.add("AutoMagcard");
		data.add("CheckEnv");
		return data;
	}

	private void setListen(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			Intent intent = new Intent();
			Class<?> testClass;
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The row text is read back from the clicked view, which works because
            	// simple_expandable_list_item_1 rows are TextViews; a row layout with another root
            	// view would make this cast fail.
            	String name = (String) ((TextView)view).getText();
            	testClass = null;
            	boolean isTrue = false;
            	if(name.equals("Ic In")){
            		isTrue = autoTest.setIcCardIn(true);
            		showMessage("setIcCardIn ret:"+isTrue);
            	}
            	if(name.equals("In Out")){
            		isTrue = autoTest.setIcCardIn(false);
            		showMessage("setIcCardOut ret:"+isTrue);
            	}
            	if(name.equals("Rf In")){
            		isTrue = autoTest.setRfCardIn(true);
            		showMessage("setRfCardIn ret:"+isTrue);
            	}
            	if(name.equals("Rf Out")){
            		isTrue = autoTest.setRfCardIn(false);
            		showMessage("setRfCardIn ret:"+isTrue);
            	}
            	if(name.equals("AutoMagcard")){
            		autoTest.writeMagCardNum(TR_1, TR_2, TR_3);
            		showMessage("AutoMagcard");
            	}
            	if(name.equals("CheckEnv")){
            		autoTest.initAutoTest();
            		showMessage("CheckEnv");
            	}
            	if (testClass != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(AutoTestActivity.this, testClass);
					AutoTestActivity.this.startActivity(intent);
				}
            }
        });
	}
	
	/**
	 * Every result line from the list goes through here to the log handler, with false as its
	 * second argument.
	 */
	public void showMessage(String msg){
		logHandler.showMessage(msg, false);
	}
}

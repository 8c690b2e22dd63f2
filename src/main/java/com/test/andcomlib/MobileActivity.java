/*
 * Presents a menu of mobile-network test actions and writes each result into an on-screen log
 * view. onCreate builds the Mobile helper and registers its phone-state listener before the list
 * and its click listener are set up. Clicks are dispatched by the text of the tapped row, so the
 * labels returned by getData must match the strings compared in the listener. Enabling and
 * disabling mobile data run on new threads, and every result reaches the log through showMessage
 * and the ShowLogHandler that wraps the log view.
 */
package com.test.andcomlib;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.communication.Mobile;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.util.ArrayList;
import java.util.List;

public class MobileActivity extends AndComLibBaseActivity{
	private static final String TAG = "test_tag_MobileActivity";

	Mobile mobile;
	ShowLogHandler showHandler;
	ListView lv_MobileTestMenu;
	LogView logView_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_layout);
		mobile = new Mobile(MobileActivity.this);
		mobile.registerPhoneStateListener();
		
		initView();
		setListen();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		lv_MobileTestMenu = (ListView)findViewById(R.id.lv_MobileTestMenu);
		// The built-in simple_expandable_list_item_1 row layout is a single TextView, which is
		// what lets the click listener cast each row view to TextView.
		lv_MobileTestMenu.setAdapter( new ArrayAdapter<String>(	
				this,
				android.R.layout.simple_expandable_list_item_1, 
				getData()));
		
		logView_show = (LogView)findViewById(R.id.logview_mobile_showMessage);
		// showHandler has to exist before the first click, because showMessage calls it without a
		// null check.
		showHandler = new ShowLogHandler(logView_show);
	}
	
	private List<String> getData() {
		List<String> data = new ArrayList<String>();
		data.add("getSimType");
		data.add("mobile enable");
		data.add("mobile disable");
		data.add("mobile lev");
		return data;
	}
	
	private void setListen() {
		lv_MobileTestMenu.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The label is read back from the tapped row instead of being looked up by
				// position, so renaming an entry in getData also means renaming its comparison
				// below.
				String name = (String)((TextView)view).getText();
				if(name.equals("getSimType")) {
					MobileActivity.this.showMessage(
							"getSimType:" + mobile.getSimType()
							);
				}
				if(name.equals("mobile enable")) {
					(new Thread(){
						public void run() {
							super.run();
							MobileActivity.this.showMessage(
									"setMobileDataEnabled true,please wait a moment..."
									);
							MobileActivity.this.showMessage(
									"setMobileDataEnabled:" + mobile.setMobileDataEnabled(true)
									);
						}
					}).start();
					
				}
				if(name.equals("mobile disable")) {
					(new Thread(){
						public void run() {
							super.run();
							MobileActivity.this.showMessage(
									"setMobileDataEnabled false,please wait a moment..."
									);
							MobileActivity.this.showMessage(
									"setMobileDataEnabled:" + mobile.setMobileDataEnabled(false)
									);
						}
					}).start();
				}
				if(name.equals("mobile lev")) {
					MobileActivity.this.showMessage(
							"getSignalLev:" + mobile.getSignalLev()
							);
				}

			}

		});

	
	}
	
	/**
	 * Every menu result passes through here, always with false as the handler's second argument.
	 */
	public void showMessage(String strMsg){
		showHandler.showMessage(strMsg, false);
	}
	
	
}

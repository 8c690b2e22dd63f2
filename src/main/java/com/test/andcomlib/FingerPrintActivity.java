/*
 * Offers a list of fingerprint actions. A tap matches the row text against the names from
 * getDataCase and calls the matching FingerPrint method, reporting each result through showMessage
 * to the log and the on-screen LogView. fingerPrint is created after the listener is attached,
 * which works because taps cannot arrive until onCreate returns. The last row starts a background
 * thread that keeps reading the status until the activity is destroyed.
 */
package com.test.andcomlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.fingerprint.FingerPrint;
import com.test.poslog.Log;
import com.test.sleeper.Sleeper;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.util.ArrayList;
import java.util.List;

public class FingerPrintActivity extends AndComLibBaseActivity {
	private static final String TAG = "test_tag_UposTestLibTest";
	
	ListView listView;
	FingerPrint fingerPrint;
	
	LogView logView;
	ShowLogHandler logHandler;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        
        initView();
        setListen();
        
        fingerPrint = new FingerPrint(this);
    }
	
	private void initView(){
        listView = (ListView)findViewById(R.id.lv_test_castList);
        listView.setAdapter(new ArrayAdapter<String>(FingerPrintActivity.this,android.R.layout.simple_expandable_list_item_1,getDataCase()));
        
        logView = (LogView) findViewById(R.id.lv_test_showMessage);
		// logHandler writes into logView, so logView must be looked up first.
		logHandler = new ShowLogHandler(logView);
	}
	
	private List<String> getDataCase(){
        List<String> data = new ArrayList<String>();
        data.add("GetStatus");
        data.add("StartFingerPrint");
        data.add("CancelFingerPrint");
        data.add("loop get status");
        
        return data;
    }

	private void setListen(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			Intent intent = new Intent();

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are matched by their text, so each string here must equal one in
				// getDataCase exactly; a mismatch runs no action.
				String name = (String)((TextView)view).getText();
				Class testClass = null;

				if(name.equals("GetStatus")){
					int status = fingerPrint.getFingerPrintStatus();
					showMessage("GetStatus:" + status);
				}
				if(name.equals("StartFingerPrint")){
					boolean isTrue = fingerPrint.startFingerPrint();
					showMessage("StartFingerPrint:" + isTrue);
				}
				if(name.equals("CancelFingerPrint")){
					fingerPrint.cancelFingerPrint();
					showMessage("CancelFingerPrint");
				}
				// Polls once per second until the screen is destroyed; every click adds another
				// polling thread.
				if(name.equals("loop get status")){
					new Thread(){
						@Override
						public void run(){
							super.run();
							// isDestroyed is checked once per pass, so the thread stops within
							// about one sleep interval after the screen closes.
							while(!isDestroyed()){
								int status = fingerPrint.getFingerPrintStatus();
								showMessage("GetStatus:" + status);
								Sleeper.sleep(1000);
							}
						}
					}.start();
				}
			}
			
		});

	}
	
	/**
	 * Called both from the main thread and from polling threads; every message goes to the log
	 * first, then to logHandler with false as the second argument.
	 */
	public void showMessage(String msg){
		Log.i(TAG, msg);
		logHandler.showMessage(msg, false);
	}
}

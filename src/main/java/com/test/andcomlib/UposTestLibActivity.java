/*
 * Shows a fixed list of test-case names and, when a row is tapped, calls the matching UposTestLib
 * method and writes a short result line to the on-screen log. onCreate builds the list and the log
 * handler before it attaches the click listener, so the listener can rely on both. Most cases pass
 * the module id and API id held in the fields below. "loadSo" and "unloadSo" pass the name
 * "Magcard" instead.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;
import com.test.upostestlib.UposTestLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UposTestLibActivity extends Activity {
    private final static String TAG = "test_tag_UposTestLibTest";
    UposTestLib uposTestLib = new UposTestLib();
    /**
     * Module id passed together with API_MAGCARD_OpenDev to setExpectData and getInputs.
     */
    int MODEL_ID_MAGCARD = 0xa0;
    int API_MAGCARD_OpenDev = 1;
    ListView listView;
    ShowLogHandler logHandler;
    LogView logView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        // Must run before setListen, which dereferences the listView assigned here.
        initView();

        setListen();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_test_castList);
        // Rows show the getDataCase strings in order. The click handler matches the tapped row's
        // text against these same literals, so renaming an entry here also needs the matching
        // branch changed.
        listView.setAdapter(new ArrayAdapter<String>(UposTestLibActivity.this, android.R.layout.simple_expandable_list_item_1, getDataCase()));
        //显示框
        logView = (LogView) findViewById(R.id.lv_test_showMessage);
        // showMessage depends on this handler, so no message can be shown before initView has run.
        logHandler = new ShowLogHandler(logView);
    }

    private List<String> getDataCase() {
        List<String> data = new ArrayList<String>();

        data.add("setOutput");
        data.add("getInput");
        data.add("initEnv");
        data.add("setEnv");
        data.add("setDebugEnv");
        data.add("loadSo");
        data.add("unloadSo");

        return data;
    }

    private void setListen() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // These fields belong to the listener object, so one Intent is reused across all
            // clicks.
            Intent intent = new Intent();
            Class<?> testClass;

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the simple_expandable_list_item_1 row layout is a
                // TextView.
                String name = (String) ((TextView) view).getText();

                // Reset on every click. None of the branches below assign it, so for every listed
                // case the launch block at the end is skipped.
                testClass = null;

                int iRet = 0;
                boolean isTrue = false;
                String debug = "";


                // The same object is later passed as both JSON arguments of setExpectData. A
                // JSONException from put is only printed and the object is still used.
                JSONObject jsonObject=new JSONObject();
                try{
                    jsonObject.put("ucRet",0);
                    jsonObject.put("Debug","test");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                debug = jsonObject.toString();

                if(name.equals("setOutput")){
                    debug = "{\"ucRet\":0x00}";
                    iRet = uposTestLib.setExpectData(MODEL_ID_MAGCARD, API_MAGCARD_OpenDev, jsonObject, jsonObject);
                    // The library's integer return is shown unchanged, for example "setOutput:0".
                    showMessage("setOutput:" + iRet);
                }

                if(name.equals("getInput")){
                    uposTestLib.getInputs(MODEL_ID_MAGCARD, API_MAGCARD_OpenDev);
                    showMessage("getInput");
                }


                if(name.equals("initEnv")){
                    iRet  = uposTestLib.initEnv();
                    showMessage("initEnv:" + iRet);
                }

                if(name.equals("setEnv")){
                    uposTestLib.setNativeSoEnv(1);
                    showMessage("setEnv");
                }

                if(name.equals("setDebugEnv")){
                    uposTestLib.setDebug(1);
                    showMessage("setDebugEnv");
                }

                if(name.equals("loadSo")){
                    uposTestLib.loadSo("Magcard");
                    showMessage("loadSo:");
                }


                if(name.equals("unloadSo")){
                    uposTestLib.unloadSo("Magcard");
                    showMessage("unloadSo");
                }
                // FLAG_ACTIVITY_NEW_TASK starts the target activity in a new task.
                if (testClass != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClass(UposTestLibActivity.this, testClass);
                    UposTestLibActivity.this.startActivity(intent);
                }
            }
        });
    }

    public void showMessage(String msg) {
        //log显示框显示信息
        logHandler.showMessage(msg,false);
    }
}

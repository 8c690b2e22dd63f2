/*
 * Runs a test screen that lists face-detection cases above a log view and creates the AEYE_Face
 * helper when the activity starts. initView builds the list and log handler, then setListen
 * attaches the click handler, which reads the tapped row's label and records the time of the tap.
 */
package com.test.andcomlib;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.face.AEYE_Face;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.util.ArrayList;
import java.util.List;

public class FaceTestActivity extends AndComLibBaseActivity {
    private static final String TAG = "test_tag_UposTestLibTest";
    ListView listView;
    ShowLogHandler logHandler;
    LogView logView;

    AEYE_Face face;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        initView();
        setListen();
        // Created after the listener is attached; clicks only arrive after onCreate returns, so a
        // click sees face already set.
        face = new AEYE_Face(this);

    }
    private void initView() {
        listView = (ListView) findViewById(R.id.lv_test_castList);
        // Row text comes from getDataCase, and the click handler reads it back as the case name.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,getDataCase()));
        logView = (LogView) findViewById(R.id.lv_test_showMessage);
        logHandler = new ShowLogHandler(logView);
    }

    /**
     * List order is display order; each label must match the string tested in setListen exactly.
     */
    private List<String> getDataCase()
    {
        List<String> data = new ArrayList<String>();
        data.add("FaceDetect");
        data.add("coexist result");
        return data;
    }
    private void setListen()
    {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is a TextView from simple_expandable_list_item_1, so its text is the
                // label.
                String name = (String) ((TextView)view).getText();
                long startMilliTime = System.currentTimeMillis();
                if(name.equals("FaceDetect")){
                }
            }
        });
    }
}

/*
 * Lists six audio test cases and, on a tap, starts or stops playback of one MP3 on a channel
 * chosen by the case label. getDataCase supplies the labels to the list adapter, and the item
 * listener compares the tapped row's text against those same strings, so the two must stay
 * identical. The codec object is built after the listener is set; this works because it is only
 * read when a row is tapped.
 */
package com.test.andcomlib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.test.media.TAudioCodec;
import com.test.testframe.AndComLibBaseActivity;
import com.test.testframe.LogView;
import com.test.testframe.ShowLogHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TAudioCodesActivity extends AndComLibBaseActivity {

    private static final String TAG = "test_tag_UposTestLibTest";
    ListView listView;
    TAudioCodec tAudioCodec;
    /**
     * 自定义log工具
     */
    ShowLogHandler logHandler;
    /**
     * 自定义log view
     */
    LogView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        initView();
        setListen();
        tAudioCodec = new TAudioCodec();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.lv_test_castList);
        // simple_expandable_list_item_1 rows are TextViews, which is what lets the listener cast
        // the clicked view and read its label.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, getDataCase()));

        logView = (LogView) findViewById(R.id.lv_test_showMessage);
        logHandler = new ShowLogHandler(logView);
    }

    private List<String> getDataCase() {
        List<String> data = new ArrayList<String>();
        data.add("nomal play");
        data.add("nomal stop");
        data.add("left play");
        data.add("left stop");
        data.add("right play");
        data.add("right stop");
        return data;
    }

    private void setListen() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            Class testClass;
            Intent intent = new Intent();

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String name = (String) ((TextView) view).getText();
                testClass = null;
                // The file path is the external storage root plus double.mp3, for example
                // /storage/emulated/0/double.mp3, and it is rebuilt on every tap.
                String url = Environment.getExternalStorageDirectory().getPath() + (File.separator + "double.mp3");
                if (name.equals("nomal play")) {
                    // The second argument picks the channel: the labels map nomal to 0, left to 1
                    // and right to 2, and each stop call passes the same number as its matching
                    // play.
                    tAudioCodec.startAudioPlay(url, 0);
                }
                if (name.equals("nomal stop")) {
                    tAudioCodec.stopAudioPlay(0);
                }
                if (name.equals("left play")) {
                    tAudioCodec.startAudioPlay(url, 1);
                }
                if (name.equals("left stop")) {
                    tAudioCodec.stopAudioPlay(1);
                }
                if (name.equals("right play")) {
                    tAudioCodec.startAudioPlay(url, 2);
                }
                if (name.equals("right stop")) {
                    tAudioCodec.stopAudioPlay(2);
                }
            }
        });
    }
}

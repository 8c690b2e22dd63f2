/*
 * Lets the user write a key-value pair to TestPreference and read a value back by key, with this
 * activity as the single click listener for both buttons. onClick switches on the view id: set
 * rejects an empty key or value with a toast, and get shows the stored text.
 */
package com.test.andcomlib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.test.file.TestPreference;

/**
 * 测试 SharePreference 的读写.
 *
 */
public class TestPreferenceActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "TestPreferenceActivity";
    private TestPreference tpf;
    private String key ;
    private String value ;
    private Button btn_setPf;
    private Button btn_getPf;
    private EditText edt_key;
    private EditText edt_value;
    private TextView tv_result;
    private Context mContext ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpf_layout);
        mContext = this ;
        tpf= new TestPreference(mContext);
        btn_setPf = (Button) findViewById(R.id.btn_setPf);
        btn_setPf.setOnClickListener(this);
        btn_getPf = (Button) findViewById(R.id.btn_getPf);
        btn_getPf.setOnClickListener(this);
        tv_result = (TextView) findViewById(R.id.tv_result);
        edt_key = (EditText) findViewById(R.id.edt_key);
        edt_value = (EditText) findViewById(R.id.edt_value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_setPf :
                key = edt_key.getText().toString();
                // The key is checked first, so an empty key gets its own toast and the value field
                // is never read.
                if (key.isEmpty()) {
                    toast("key 内容为空...");
                    return;
                }
                value = edt_value.getText().toString();
                if (value.isEmpty()) {
                    toast("value 内容为空...");
                    return;
                }
                tpf.putString(key,value);
                break;
            case R.id.btn_getPf :
                key = edt_key.getText().toString();
                // Unlike set, get does not check for an empty key; a key with no stored value
                // shows the default, an empty string, in the result view.
                String result = tpf.getString(key,"");
                tv_result.setText(result);
                break;
            default:
                break;
        }
    }

    private void toast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }
}

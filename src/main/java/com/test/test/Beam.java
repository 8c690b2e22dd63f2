/*
 * Reports NFC status and any NDEF message delivered to the screen. onCreate builds the LNfcManager
 * once. Each onResume rebuilds the text from the manager's state and the current intent, so a
 * later NFC intent shows once onNewIntent has stored it.
 */
package com.test.test;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.TextView;

import com.test.andcomlib.R;
import com.test.nfc.LNfcManager;
import com.test.poslog.Log;

/**
 * NFC screen: shows whether NFC is present and on (switching it on when off), and the NDEF
 * message of the NFC intent it was started or resumed with.
 */
public class Beam extends Activity {
	private static final String TAG = "test_tag_andcomlib_Beam";

	TextView promt;
	LNfcManager nfcManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_test_layout);
		promt = (TextView) findViewById(R.id.promt);
		nfcManager = new LNfcManager(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String text = getNfcState();
		Intent intent = getIntent();
		// Only an NDEF_DISCOVERED intent adds a message line. A launcher start shows the state
		// alone.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// Only the first record of the first message is read. Its raw payload bytes are
			// decoded with the default charset.
			NdefMessage msg = (NdefMessage) rawMsgs[0];
			text += "\nNDEF:" + new String(msg.getRecords()[0].getPayload());
		}
		Log.i(TAG, text);
		promt.setText(text);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume follows and reads this intent.
		setIntent(intent);
	}

	private String getNfcState() {
		if (!nfcManager.isNfcExists()) {
			return "NFC不存在";
		}
		if (nfcManager.isEnable()) {
			return "NFC已打开";
		}
		// Asks the manager to switch NFC on and appends the value enable returns.
		return "NFC未打开，打开NFC:" + nfcManager.enable();
	}
}

/*
 * Lets the user pick a classic Bluetooth device and returns it to the calling Activity. Bonded
 * devices are listed at start, a scan button toggles discovery, and a broadcast receiver adds each
 * newly found device once, keyed by MAC. Both lists show rows as address#name. A click splits the
 * row, cancels discovery and opens a PIN dialog prefilled from preferences. Confirming the dialog
 * sets RESULT_OK with address, name and PIN extras and finishes; any other exit keeps the
 * RESULT_CANCELED set in onCreate.
 */
package com.test.andcomlib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.test.file.TestPreference;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** 
 * 功能描述: 扫描 
 *  
 */
public class BluetoothScanConfig extends Activity {
    private static final String TAG = "test_tag_AndTest_BluetoothConfig";

    /**
     * Gates the debug log in doDiscovery.
     */
    private static final boolean D = true;
    /**
     * Extra keys under which the chosen device is returned; the caller must read the result Intent
     * with these same keys.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_PIN = "device_pin";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;
    /**
     * MAC addresses already shown in the new-devices list during the current discovery; cleared
     * when a new discovery starts.
     */
    List<String> list = new ArrayList<String>();
    String defaultPin;
    TestPreference testPreference;
    BluetoothDevice btDevice;
    Button scanButton;

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_list);

        testPreference = new TestPreference(getApplicationContext());
        initView();
        setListener();
        // Set up front so that leaving by back, or by any path other than the PIN dialog's OK,
        // reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initView() {
        scanButton = (Button) findViewById(R.id.button_scan);
        ArrayAdapter<String> mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this,
                R.layout.bluetooth_device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.bluetooth_device_name);
        // Find and set up the ListView for paired devices
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(mPairedDevicesArrayAdapter);
        // mDeviceClickListener and mReceiver are field initializers, so they already exist when
        // onCreate calls initView.
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered twice with different filters; the single
        // unregisterReceiver in onDestroy removes both registrations.
        this.registerReceiver(mReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, filter);

        // Get the local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices != null && pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // Same address#name form that the click handler splits on '#'; a device without a
                // name shows as "null" here.
                mPairedDevicesArrayAdapter
                        .add(device.getAddress() + "#" + device.getName());
            }
        } else {
            // Placeholder row with no '#', which the click handler ignores.
            String noDevices = getResources().getText(R.string.none_paired).toString();
            mPairedDevicesArrayAdapter.add(noDevices);
        }
    }

    private void setListener() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Discovery starts only while the adapter is on; otherwise a toast asks the user
                // to turn Bluetooth on first.
                if (mBtAdapter.isEnabled()) {
                    doDiscovery();
                } else {
                    Toast.makeText(BluetoothScanConfig.this, "请先打开蓝牙", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
            // Discovery runs on the whole adapter, so it would keep going after this screen is
            // gone unless cancelled here.
            mBtAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(mReceiver);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private void doDiscovery() {
        if (D)
            Log.d(TAG, "doDiscovery()");

        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);

        // Turn on sub-title for new devices
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            // Pressing the button during discovery stops it. The finished broadcast that follows
            // resets the title and button text in mReceiver.
            mBtAdapter.cancelDiscovery();
            scanButton.setText("开始扫描");
        } else {
            // Clearing the MAC list together with the adapter lets devices from an earlier scan be
            // added again.
            list.clear();
            mNewDevicesArrayAdapter.clear();
            // Request discover from BluetoothAdapter
            mBtAdapter.startDiscovery();
            scanButton.setText("结束扫描");
        }
    }

    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {

        @TargetApi(Build.VERSION_CODES.ECLAIR)
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Cancel discovery because it's costly and we're about to connect
            mBtAdapter.cancelDiscovery();
            // Item text is "address#name"
            String info = ((TextView) v).getText().toString();
            Log.i(TAG, "info:" + info);
            // Example: "AA:BB:CC:DD:EE:FF#Printer" splits into address and name. A placeholder row
            // yields one part and is skipped. If a name itself contains '#', only the text before
            // it becomes the name.
            String[] data = info.split("#");
            // Placeholder rows such as "none paired" carry no device
            if (data.length < 2) {
                return;
            }
            final String address = data[0];
            Log.i(TAG, "address:" + address);
            String name = data[1];
            Log.i(TAG, "name:" + name + " # address:" + address);
            pinDialog(v, address, name);

        }
    };

    private void pinDialog(View v, final String address, final String name) {
        final EditText et = new EditText(this);
        // The PIN shown in the dialog comes from preference key PIN, or 0000 when none is stored.
        defaultPin = testPreference.getString("PIN", "0000");
        et.setText(defaultPin);
        new AlertDialog.Builder(this).setTitle("pin")
                .setMessage("pin code")
                .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                .setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        String pin = et.getText().toString();
                        // Stored only in the field; the caller receives the PIN through
                        // EXTRA_DEVICE_PIN.
                        defaultPin = pin;
                        // Create the result Intent and include the MAC address
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                        intent.putExtra(EXTRA_DEVICE_NAME, name);
                        intent.putExtra(EXTRA_DEVICE_PIN, pin);
                        // Set result and finish this Activity
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }).show();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // ACTION_FOUND can arrive more than once for the same device, so addAdapter
                // filters out repeats.
                addAdapter(device);
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                scanButton.setText(R.string.button_scan);
                // Also runs after a cancelled scan. An empty list then gets a none_found
                // placeholder, which the next scan clears.
                if (mNewDevicesArrayAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found).toString();
                    mNewDevicesArrayAdapter.add(noDevices);
                }
                Toast.makeText(BluetoothScanConfig.this, "结束扫描", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 添加蓝牙设备
     */
    private void addAdapter(BluetoothDevice device) {
        String mac = device.getAddress();
        // The first sighting of a MAC adds a row; later sightings in the same scan only log.
        if (!list.contains(mac)) {
            list.add(mac);
            mNewDevicesArrayAdapter.add(device.getAddress() + "#" + device.getName());
            Log.i(TAG, "######add device:" + mac);
        } else {
            Log.i(TAG, "######refound device:" + mac);
        }
    }

}

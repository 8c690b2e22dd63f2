/*
 * Parses the config into one CoexistTest per channel. coexistTest then runs each one on its own
 * thread and waits for all of them, so the caller is blocked for the whole test. status and
 * channels are volatile and replaced rather than changed in place. That lets another thread poll
 * getCoexistTestStatus and getCoexistTestOutput during the run and see the counts each CoexistTest
 * updates. A parse error in any channel rejects the whole config before any thread starts.
 */
package com.test.communication;

import android.content.Context;

import com.test.poslog.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Coexistence test: the channels that a JSON config names run TCP echo rounds at the same time,
 * and each keeps its own result. The config:
 * <pre>
 * {"channels":[
 *   {"type":"wifi",   "ip":"127.0.0.1", "port":5000, "rounds":10, "timeout":5000},
 *   {"type":"mobile", "ip":"127.0.0.1", "port":5000, "rounds":10}]}
 * </pre>
 * type is wifi, mobile or eth; rounds defaults to 1 and timeout (ms) to 5000. The output holds
 * one entry a channel, named by its type: {"wifi":{"open":true,"pass":10,"fail":0},...}.
 */
public class Coexist {
    private static final String TAG = "test_tag_andcomlib_Coexist";
    public static final int STATUS_CONFIG_ERROR = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISH = 2;

    Wifi wifi;
    Mobile mobile;
    Eth eth;
    /**
     * Goes IDLE to RUNNING to FINISH on a good config, or straight to CONFIG_ERROR on a bad one.
     */
    private volatile int status = STATUS_IDLE;
    private volatile List<CoexistTest> channels = new ArrayList<CoexistTest>();

    public Coexist(Context context) {
        wifi = new Wifi(context);
        mobile = new Mobile(context);
        eth = new Eth(context);
    }

    /**
     * Runs the test that json describes and returns when every channel has finished.
     */
    public synchronized void coexistTest(String json) {
        // Built apart from channels and published only after every entry has parsed, so a reader
        // never sees half a config.
        List<CoexistTest> tests = new ArrayList<CoexistTest>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("channels");
            for (int i = 0; i < array.length(); i++) {
                JSONObject channel = array.getJSONObject(i);
                String type = channel.getString("type");
                CoexistTest.ChannelSwitch channelSwitch = getChannelSwitch(type);
                // An unknown type becomes a JSONException, so the same catch rejects the whole
                // config.
                if (channelSwitch == null) {
                    throw new JSONException("unknown type " + type);
                }
                // type, ip and port are required, since getString and getInt throw when a key is
                // missing. rounds and timeout fall back to 1 and 5000.
                tests.add(new CoexistTest(type, channel.getString("ip"), channel.getInt("port"),
                        channel.optInt("rounds", 1), channel.optInt("timeout", 5000), channelSwitch));
            }
        } catch (Exception e) {
            Log.i(TAG, "coexist config error:" + e);
            channels = new ArrayList<CoexistTest>();
            status = STATUS_CONFIG_ERROR;
            return;
        }

        channels = tests;
        status = STATUS_RUNNING;
        List<Thread> threads = new ArrayList<Thread>();
        for (CoexistTest test : tests) {
            // Every test starts before any join, so the channels really run at the same time.
            Thread thread = new Thread(test, "coexist_" + test.type);
            threads.add(thread);
            thread.start();
        }
        for (Thread thread : threads) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        status = STATUS_FINISH;
        Log.i(TAG, "coexist test finish:" + getCoexistTestOutput());
    }

    private CoexistTest.ChannelSwitch getChannelSwitch(String type) {
        // The match is exact and case-sensitive, so a type such as "WiFi" gets null and fails the
        // config. Each switch is bound to the shared Wifi, Mobile or Eth helper.
        if (type.equals("wifi")) {
            return new CoexistTest.ChannelSwitch() {
                public boolean open() {
                    return wifi.setWifiEnable(true);
                }
            };
        }
        if (type.equals("mobile")) {
            return new CoexistTest.ChannelSwitch() {
                public boolean open() {
                    return mobile.setMobileDataEnabled(true);
                }
            };
        }
        if (type.equals("eth")) {
            return new CoexistTest.ChannelSwitch() {
                public boolean open() {
                    return eth.setEthEnable(true);
                }
            };
        }
        return null;
    }

    /**
     * @return STATUS_IDLE, STATUS_RUNNING, STATUS_FINISH or STATUS_CONFIG_ERROR
     */
    public int getCoexistTestStatus() {
        return status;
    }

    /**
     * @return the results so far, one entry a channel; empty before a test or after a bad config
     */
    public JSONObject getCoexistTestOutput() {
        JSONObject output = new JSONObject();
        // channels is read once for the loop. Because it is replaced whole, the loop sees one
        // consistent list, while the counts inside it may still move.
        for (CoexistTest test : channels) {
            try {
                // The key is the type, so two channels of the same type leave one entry: the later
                // one in the list.
                output.put(test.type, test.result());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return output;
    }
}

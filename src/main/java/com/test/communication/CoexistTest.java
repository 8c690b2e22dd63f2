/*
 * Runs once on its own thread. It opens the channel through its ChannelSwitch, then makes rounds
 * echo exchanges, each on a fresh Tcp connection, and adds each outcome to pass or fail. The
 * volatile fields let Coexist read progress through result from another thread while run is still
 * going. ReadFile is a standalone helper that returns a whole file as text.
 */
package com.test.communication;

import com.test.poslog.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * One channel of a coexistence test: opens its channel, then runs TCP echo rounds against its
 * peer through Tcp and counts the rounds that pass and fail. Coexist runs one of these per
 * channel, all at the same time.
 */
public class CoexistTest implements Runnable {
    private static final String TAG = "test_tag_andcomlib_CoexistTest";

    final String type;
    final String ip;
    final int port;
    final int rounds;
    final int timeout;
    final ChannelSwitch channelSwitch;
    /**
     * A Boolean rather than a boolean, so null can mean the switch has not run yet.
     */
    volatile Boolean isOpen = null;
    /**
     * Only the run thread writes the counters, so the unsynchronised ++ loses no counts. volatile
     * only makes the new values visible to readers.
     */
    volatile int pass = 0;
    volatile int fail = 0;

    /** Turns the channel on; false when it cannot be opened. */
    interface ChannelSwitch {
        boolean open();
    }

    CoexistTest(String type, String ip, int port, int rounds, int timeout, ChannelSwitch channelSwitch) {
        this.type = type;
        this.ip = ip;
        this.port = port;
        this.rounds = rounds;
        this.timeout = timeout;
        this.channelSwitch = channelSwitch;
    }

    @Override
    public void run() {
        isOpen = channelSwitch.open();
        Log.i(TAG, type + " open:" + isOpen);
        for (int i = 0; i < rounds; i++) {
            // When the channel failed to open, every round still counts as a fail without
            // connecting, so rounds 10 gives pass 0 and fail 10.
            if (isOpen && echoRound(i)) {
                pass++;
            } else {
                fail++;
            }
        }
        Log.i(TAG, type + " pass:" + pass + " fail:" + fail);
    }

    /** Sends one line to the peer and expects the same bytes back. */
    private boolean echoRound(int round) {
        Tcp tcp = new Tcp();
        Socket socket = tcp.connectSocket(ip, port, timeout);
        if (socket == null)
            return false;
        // The payload differs per channel and round, for example "wifi round 3", so an echo from
        // another exchange would not match.
        byte[] data = (type + " round " + round).getBytes();
        byte[] buf = new byte[data.length];
        // Short-circuits: a failed send skips the read, and a short or timed-out read skips the
        // compare. The socket is closed in every case.
        boolean isTrue = tcp.sendMsg(socket, data)
                && tcp.receiveMsg(socket, buf, data.length, timeout) == data.length
                && Arrays.equals(data, buf);
        tcp.closeSocket(socket);
        return isTrue;
    }

    /** {"open":true,"pass":3,"fail":0}; open is left out until the channel has been tried. */
    JSONObject result() throws JSONException {
        JSONObject result = new JSONObject();
        if (isOpen != null)
            result.put("open", isOpen.booleanValue());
        result.put("pass", pass);
        result.put("fail", fail);
        return result;
    }

    /**
     * @return the whole file as UTF-8 text, or null when it cannot be read
     */
    public static String ReadFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads until end of file. The 1024-byte buffer only limits each chunk, not the file
            // size.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.i(TAG, "ReadFile " + path + " failed:" + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

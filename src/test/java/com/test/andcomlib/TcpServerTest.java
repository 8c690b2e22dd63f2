/*
 * Starts the TcpServer activity's server from its button and talks to it through a real loopback
 * socket. It checks that received bytes are echoed unchanged, that their length is logged, and
 * that destroying the activity closes the client's connection. connect retries because the server
 * comes up asynchronously, and readAll gathers the echo without knowing its length. External
 * storage is marked mounted before setup.
 */
package com.test.andcomlib;

import static com.test.andcomlib.NetScreens.text;
import static com.test.andcomlib.NetScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.test.testframe.LogView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TcpServerTest {

    /** Connects to the server on 127.0.0.1:5000, retrying while it starts (at most 5 s). */
    private static Socket connect() throws Exception {
        // Makes 51 attempts (i from 0 to 50) with 100 ms between them. Each failed socket is
        // closed before the next try, and the last failure is rethrown.
        for (int i = 0; ; i++) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", 5000), 1000);
                return socket;
            } catch (Exception e) {
                socket.close();
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Everything that comes until the peer is quiet for 500 ms, closes, or 5 s pass. */
    private static byte[] readAll(Socket socket) throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        InputStream in = socket.getInputStream();
        // A 500 ms silence raises SocketTimeoutException, which is the normal way out of the loop
        // below.
        socket.setSoTimeout(500);
        byte[] buf = new byte[4096];
        long end = System.currentTimeMillis() + 5000;
        try {
            // The 5 s deadline is checked before each read; a read of -1 (closed) also ends the
            // loop.
            for (int n; System.currentTimeMillis() < end && (n = in.read(buf)) > 0; ) {
                got.write(buf, 0, n);
            }
        } catch (SocketTimeoutException e) {
            // quiet
        }
        return got.toByteArray();
    }

    @Test
    public void echoesExactlyTheBytesReceivedAndStopsOnDestroy() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<TcpServer> controller = Robolectric.buildActivity(TcpServer.class).setup();
        TcpServer activity = controller.get();
        LogView log = activity.findViewById(R.id.logview_ssp_showMessage);
        activity.findViewById(R.id.btn_tcp_server_Server).performClick();

        try (Socket socket = connect()) {
            socket.getOutputStream().write("hello".getBytes());
            assertArrayEquals("hello".getBytes(), readAll(socket));
            assertTrue(waitFor(5000, () -> text(log).contains("收到长度为 5 数据")));

            // After destroy the client must see end of stream (-1) within 5 s rather than a read
            // timeout.
            controller.destroy();
            socket.setSoTimeout(5000);
            assertEquals(-1, socket.getInputStream().read());
        }
    }

    @Test
    public void destroyWithoutStartingTheServer() {
        // Destroying the activity must not fail when the server was never started.
        Robolectric.buildActivity(TcpServer.class).setup().destroy();
    }
}

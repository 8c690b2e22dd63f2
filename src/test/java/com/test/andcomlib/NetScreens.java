/*
 * Helpers shared by the network screen tests. clickRow finds and taps a list row, text idles the
 * main looper and reads a LogView, waitFor polls a condition against a time limit, and EchoPeer
 * serves TCP echoes on loopback. Both text and waitFor idle the main looper first, so work the
 * screens post has run before each read.
 */
package com.test.andcomlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.test.testframe.LogView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Test helpers for the network screens: list rows, the log view, bounded waits, an echo peer. */
public final class NetScreens {
    private NetScreens() {
    }

    /** Clicks the first row of the list whose text is label, as a user's tap does. */
    static void clickRow(ListView listView, String label) {
        // Rows are compared to label with equals. getView with a null convertView builds a fresh
        // view, so rows off screen can be clicked. Unlike DeviceScreensTest.clickRow this does not
        // idle the looper, so callers read results through text or waitFor.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (label.equals(listView.getAdapter().getItem(i))) {
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
                return;
            }
        }
        // No matching row fails the calling test.
        throw new AssertionError("no row " + label);
    }

    public static String text(LogView logView) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) logView.getChildAt(0)).getText().toString();
    }

    /** Idles the main looper until condition holds, at most ms milliseconds. */
    public static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        // The condition is always checked at least once, after an idle, even when ms is 0. A
        // timeout returns false for the caller to assert, and an exception from the condition
        // propagates.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** A TCP echo peer on 127.0.0.1 that counts the bytes it has echoed; close() ends it. */
    static final class EchoPeer implements AutoCloseable {
        final ServerSocket server;
        final java.util.concurrent.atomic.AtomicInteger echoed = new java.util.concurrent.atomic.AtomicInteger();

        EchoPeer(int port) throws Exception {
            server = new ServerSocket();
            // Reuse is set before bind so port 5000 can be bound again while an earlier connection
            // on it is still closing.
            server.setReuseAddress(true);
            server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            Thread thread = new Thread(() -> {
                // The accept loop ends only once close() has closed the server socket. Each
                // accepted client is echoed on its own daemon thread, so one slow client does not
                // hold up the others.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        Thread client = new Thread(() -> echo(socket));
                        client.setDaemon(true);
                        client.start();
                    } catch (Exception e) {
                        // closed by close()
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        private void echo(Socket socket) {
            try (Socket s = socket) {
                // A read that waits more than 5 seconds throws, which ends this client.
                s.setSoTimeout(5000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] buf = new byte[1024];
                // Echoes until the client closes its side, when read returns -1; with a 1024-byte
                // buffer read never returns 0. echoed grows only after the bytes are written back.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    echoed.addAndGet(n);
                }
            } catch (Exception e) {
                // a client that timed out or went away
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the server stops new clients; clients already connected end on their own
            // when they close or time out.
            server.close();
        }
    }
}

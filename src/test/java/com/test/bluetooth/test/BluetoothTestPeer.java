package com.test.bluetooth.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Test helpers: the remote end of a ShadowBluetoothSocket, and bounded waits that idle the main
 * looper.
 */
public final class BluetoothTestPeer {

    private BluetoothTestPeer() {
    }

    /**
     * Starts the remote device: once the app's socket appears, reads len bytes the app sent and
     * writes them back, each XOR flip (0: a true echo).
     */
    public static Thread echo(Supplier<BluetoothSocket> socket, int len, int flip) {
        Thread thread = new Thread(() -> {
            try {
                long end = System.currentTimeMillis() + 15000;
                BluetoothSocket s;
                while ((s = socket.get()) == null || !s.isConnected()) {
                    if (System.currentTimeMillis() > end) {
                        return;
                    }
                    Thread.sleep(10);
                }
                byte[] buf = readFully(shadowOf(s).getOutputStreamSink(), len, end);
                for (int i = 0; i < buf.length; i++) {
                    buf[i] ^= flip;
                }
                OutputStream out = shadowOf(s).getInputStreamFeeder();
                out.write(buf);
                out.flush();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        return thread;
    }

    /** Reads len bytes without blocking past the deadline. */
    public static byte[] readFully(InputStream in, int len, long end) throws Exception {
        byte[] buf = new byte[len];
        int n = 0;
        while (n < len && System.currentTimeMillis() < end) {
            int available = in.available();
            if (available > 0) {
                n += in.read(buf, n, Math.min(available, len - n));
            } else {
                Thread.sleep(10);
            }
        }
        assertTrue("peer got " + n + " of " + len + " bytes", n == len);
        return buf;
    }

    /** Idles the main looper until the condition holds, for at most ms real milliseconds. */
    public static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Keeps running step (e.g. sending the broadcast a worker waits for) until the condition
     * holds, so it does not matter whether the worker was already waiting.
     */
    public static void repeatUntil(String what, long ms, Runnable step, BooleanSupplier condition) {
        waitFor(what, ms, () -> {
            if (condition.getAsBoolean()) {
                return true;
            }
            step.run();
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }
}

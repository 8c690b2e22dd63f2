/*
 * Plays the board side of the power-off exchange on a loopback socket to test
 * PowerOff.doPowerOffInMs. A helper thread accepts one connection, sends a request frame, records
 * the frame the client sends back and answers it. The tests check the frame sent for a 1000 ms
 * delay, and check for false when the request is not recognised or no server listens.
 */
package com.test.poweroff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.test.typetrans.TypeTrans;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The board side of the power-off exchange, on a loopback socket. */
@RunWith(RobolectricTestRunner.class)
public class PowerOffTest {
    /**
     * These are the request the board sends first and the reply it gives to the client's frame, as
     * hex.
     */
    static final String REQUEST = "02000250015103";
    static final String RESPONSE = "02000250025203";

    /** Sends the request, reads the client's frame into got, then sends the response. */
    static Thread board(ServerSocket server, String request, AtomicReference<String> got) {
        // Any socket error is stored in got, so a failure shows up in the frame assertion.
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                // The 5 s timeout keeps the reads from blocking for ever if the client goes quiet.
                s.setSoTimeout(5000);
                s.getOutputStream().write(TypeTrans.hexString2ByteArray(request));
                InputStream in = s.getInputStream();
                byte[] buf = new byte[64];
                int n = in.read(buf);
                // The response is sent only if the client sent something, so a client that sends
                // nothing leaves got null.
                if (n > 0) {
                    got.set(TypeTrans.byte2HexString(Arrays.copyOf(buf, n)));
                    s.getOutputStream().write(TypeTrans.hexString2ByteArray(RESPONSE));
                }
                // This second read holds the socket open until the client closes it or the timeout
                // ends it.
                in.read(buf);
            } catch (Exception e) {
                got.set(e.toString());
            }
        });
        t.start();
        return t;
    }

    @Test
    public void sendsTheDelayFrameAndSucceedsOnTheAcknowledge() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AtomicReference<String> got = new AtomicReference<>();
            Thread t = board(server, REQUEST, got);
            // 1000 ms is 000003E8. The LRC is 0x41 ^ 0x00 ^ 0x00 ^ 0x03 ^ 0xE8 = 0xAA, which
            // leaves out the length bytes.
            assertTrue(new PowerOff().doPowerOffInMs("127.0.0.1", server.getLocalPort(), 1000));
            t.join(5000);
            // STX, length 5, 0x41, delay 1000 big-endian, LRC, ETX
            assertEquals("020005410000" + "03E8AA03", got.get());
        }
    }

    @Test
    public void failsOnAnotherRequestOrNoPeer() throws Exception {
        int port;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            AtomicReference<String> got = new AtomicReference<>();
            // Given this other request, the client sends no frame, so got stays null.
            Thread t = board(server, "02000250035303", got);
            assertFalse(new PowerOff().doPowerOffInMs("127.0.0.1", server.getLocalPort(), 1000));
            t.join(5000);
            assertNull(got.get());
            port = server.getLocalPort();
        }
        // The server is closed at this point, so connecting to the same port fails.
        assertFalse(new PowerOff().doPowerOffInMs("127.0.0.1", port, 1000));
    }
}

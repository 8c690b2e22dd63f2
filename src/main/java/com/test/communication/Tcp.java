/*
 * Wraps java.net sockets and keeps no state of its own, so one instance can serve any number of
 * sockets; each call takes the socket it works on. There are two receives. One waits for a fixed
 * length with a timeout through Tcpdo; the other returns at once with what has already arrived. On
 * the server side it binds, accepts and closes a ServerSocket. Closing that socket from another
 * thread is what ends a blocked accept.
 */
package com.test.communication;

import com.test.poslog.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP client and server calls on plain sockets. Failures are logged and reported by the return
 * value (null, false or -1); the close calls accept null.
 */
public class Tcp {

    private static final String TAG = "test_tag_andcomlib_Tcp";
    /** How long the non-blocking receive looks for data before it reports 0. */
    private static final int POLL_MS = 10;

    public Tcp() {
    }

    /**
     * @return the connected socket, or null when the connect fails or times out
     */
    public Socket connectSocket(String ip, int port, int timeout) {
        Log.i(TAG, "connectSocket " + ip + ":" + port + " timeout:" + timeout);
        // Created unconnected so the connect can take a timeout. A failed connect still closes the
        // socket so it is not left open.
        Socket socket = new Socket();
        try {
            // timeout is in milliseconds; 0 waits without limit.
            socket.connect(new InetSocketAddress(ip, port), timeout);
            return socket;
        } catch (Exception e) {
            Log.i(TAG, "connect failed:" + e);
            closeSocket(socket);
            return null;
        }
    }

    public boolean sendMsg(Socket socket, byte[] data) {
        try {
            // Writes the whole array in one call. A socket closed by either side shows up as an
            // exception and a false return.
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            Log.i(TAG, "sendMsg len:" + data.length);
            return true;
        } catch (Exception e) {
            Log.i(TAG, "sendMsg failed:" + e);
            return false;
        }
    }

    /**
     * Waits up to timeout ms for len bytes (Tcpdo.TcpRecv).
     *
     * @return the bytes received, which is below len on timeout, or -1 on error
     */
    public int receiveMsg(Socket socket, byte[] buf, int len, int timeout) {
        try {
            // A new Tcpdo per call. Its argument order differs, with len and timeout before buf,
            // and any exception it throws becomes -1.
            return new Tcpdo().TcpRecv(socket, len, timeout, buf);
        } catch (Exception e) {
            Log.i(TAG, "receiveMsg failed:" + e);
            return -1;
        }
    }

    /**
     * Takes what has arrived, without waiting for more.
     *
     * @return the count received, 0 when nothing has come, -1 on error or when the peer has closed
     */
    public int receiveMsg(Socket socket, byte[] buf) {
        if (socket == null) {
            return -1;
        }
        try {
            InputStream in = socket.getInputStream();
            // available() counts bytes already buffered. When there are some, at most buf.length
            // are taken: 3000 ready with a 1024 buffer returns 1024 and leaves the rest for the
            // next call.
            int available = in.available();
            if (available > 0) {
                return in.read(buf, 0, Math.min(available, buf.length));
            }
            // available() cannot tell an idle peer from a closed one: a short read can.
            int oldTimeout = socket.getSoTimeout();
            // The short timeout lets read tell the cases apart. End of stream returns -1, a
            // timeout means an idle peer and gives 0, and data arriving within the window is
            // returned.
            socket.setSoTimeout(POLL_MS);
            try {
                return in.read(buf);
            } catch (SocketTimeoutException e) {
                return 0;
            } finally {
                // The old timeout is restored even when the read exits by exception, so later
                // blocking reads keep their own limit.
                socket.setSoTimeout(oldTimeout);
            }
        } catch (IOException e) {
            Log.i(TAG, "receiveMsg failed:" + e);
            return -1;
        }
    }

    public void closeSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.i(TAG, "closeSocket failed:" + e);
        }
    }

    /**
     * @return a server socket listening on port, or null when it cannot be bound
     */
    public ServerSocket createServerSocket(int port) {
        try {
            ServerSocket server = new ServerSocket(port);
            Log.i(TAG, "server listening on " + port);
            return server;
        } catch (IOException e) {
            Log.i(TAG, "createServerSocket " + port + " failed:" + e);
            return null;
        }
    }

    /**
     * Blocks until a client connects.
     *
     * @return the client socket, or null once the server socket is closed
     */
    public Socket serverSocketAccept(ServerSocket server) {
        if (server == null) {
            return null;
        }
        try {
            // Closing server from another thread makes accept throw, and that is how a loop
            // waiting here is stopped.
            return server.accept();
        } catch (IOException e) {
            Log.i(TAG, "accept ended:" + e);
            return null;
        }
    }

    public void serverSocketClose(ServerSocket server) {
        if (server == null) {
            return;
        }
        try {
            server.close();
        } catch (IOException e) {
            Log.i(TAG, "serverSocketClose failed:" + e);
        }
    }
}

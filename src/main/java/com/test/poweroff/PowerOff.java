/*
 * Runs a short request/response exchange over TCP to set a power-off delay in milliseconds.
 * doPowerOffInMs opens a SocketClient and waits for a message starting with a fixed hex prefix. It
 * answers with a frame carrying the delay and a one-byte XOR check, then waits for a reply with a
 * second fixed prefix. SocketClient holds the socket and its streams; connect must succeed before
 * receicer and send do any I/O, and disconnect closes them after the loop whatever its outcome.
 */
package com.test.poweroff;

import com.test.pinpadutils.Util;
import com.test.poslog.Log;
import com.test.typetrans.TypeTrans;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PowerOff {
    private static final String TAG = "test_tag_andcomlib_PowerOff";

    public boolean doPowerOffInMs(String ip, int port, int delayMs) {
        boolean bRet = false;

        Log.i(TAG, "doPowerOffInMs(IP:" + ip + ",PORT:" + port + ",DELAY:" + delayMs + ")...");

        // 1.build tcp/ip connection
        SocketClient socketClient = new SocketClient(ip, port);
        bRet = socketClient.connect();
        // The loop ends with false when a request is missing or lacks the expected prefix,
        // including a read that timed out. It ends with true once the expected response arrives.
        // Any other response, or a failed send, goes back to wait for a new request.
        while (bRet) {
            // 10.recv board0 reboot request
            String recvReq = socketClient.receicer();
            Log.i(TAG, "recvReq:" + recvReq);
            if ((recvReq == null) || //trim string after "02000250015103"
                    !recvReq.startsWith("02000250015103")) {
                bRet = false;
                break;
            }

            // 12.send board0 soft off timer(ms) if recvReq is board0 soft off request
            byte[] delayByte = Util.intToBytes(delayMs);
            // The check byte XORs the four delay bytes with 0x41; for delay bytes 00 00 03 E8 this
            // is 03^E8 = EB, then EB^41 = AA.
            byte delayLrc = (byte) (delayByte[0] ^ delayByte[1] ^ delayByte[2] ^ delayByte[3] ^ 0x41);
            byte[] delayLRC = new byte[1];
            delayLRC[0] = delayLrc;

            String delayString = Util.getHexString(delayByte);
            String lrcString = Util.getHexString(delayLRC);

            String sendMsg = "02000541" + delayString + lrcString + "03";
            Log.i(TAG, "sendMsg:" + sendMsg);
            boolean bSend = socketClient.send(sendMsg);
            if (!bSend) {
                continue;
            }

            // 13.recv board0 rsp of board0 soft off
            String recvRsp = socketClient.receicer();
            Log.i(TAG, "recvRsp:" + recvRsp);
            if ((recvRsp != null) &&//trim string after "02000250025203"
                    recvRsp.startsWith("02000250025203")) {
                bRet = true;
                break;
            }
        }
        socketClient.disconnect();

        if (bRet) {
            Log.i(TAG, "doPowerOffInMs()...success");
        } else {
            Log.i(TAG, "doPowerOffInMs()...error");
        }

        return bRet;
    }

    class SocketClient {

        int port;
        String ip;
        Socket socket = null;
        InputStream in;
        OutputStream out;

        public SocketClient(String ip, int port) {
            this.ip = ip;
            this.port = port;
        }

        public boolean connect() {
            boolean bRet = true;

            try {
                socket = new Socket(ip, port);
                // Reads block for at most 10 seconds; a timeout surfaces as an exception inside
                // receicer, which then returns null.
                socket.setSoTimeout(10000);// 10s
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (Exception e) {
                e.printStackTrace();
                bRet = false;
            }

            return bRet;
        }

        /**
         * 关闭OutputStream、InputStream及关闭socket
         */
        public void disconnect() {
            try {
                if (socket != null) {
                    in.close();
                    out.close();
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * 客户端接收服务器端响应
         */
        public String receicer() {
            String response = null;
            // At most 20 bytes are read per call and the whole buffer is hex-encoded, so callers
            // match replies only by their prefix.
            byte data[] = new byte[20];
            try {
                if (socket != null) {
                    int iLen = in.read(data, 0, data.length);
                    if((iLen != -1) && (iLen != 0)) {
                            response = Util.getHexString(data);
                    }
                } else {
                    Log.i(TAG, "socket = null !!!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * 向服务器发送信息
         */
        public boolean send(String msg) {
            boolean bRet = true;
            // Returns false when there is no socket or when the hex conversion or the write
            // throws.
            try {
                if (socket != null) {
                    out.write(TypeTrans.hexString2ByteArray(msg));
                    out.flush();
                } else {
                    Log.i(TAG, "socket = null !!!");
                    bRet = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRet = false;
            }

            return bRet;
        }
    }
}

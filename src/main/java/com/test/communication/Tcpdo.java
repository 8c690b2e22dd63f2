/*
 * Runs TCP echo-style tests and a reusable socket session. Tcpcommu opens its own socket, sends a
 * byte pattern, reads the reply with TcpRecv within 5000 ms and checks it with cmpdata. TcpInit,
 * TcpSend and TcpRecvData share the gsocket field, so TcpInit must succeed before the other two
 * are used. The isTcpDo field is a shared status flag written by cmpdata, Tcpcommu and TcpSend.
 */
package com.test.communication;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Tcpdo {
	
	String TAG = "test_tag_andcomlib_TcpDo";
	/**
	 * Tcpcommu resets this to true at its start, and any failing step clears it; TcpSend sets it
	 * on every call.
	 */
	boolean isTcpDo;
	/**
	 * Replaced by each TcpInit call and used by TcpSend and TcpRecvData.
	 */
	Socket gsocket;
	
	/**
	 * Compares only the first iDataLen bytes, so both arrays must hold at least that many; an
	 * iDataLen of 0 returns true.
	 */
	public boolean cmpdata(byte[] s1,byte[] s2, int iDataLen) {
		
		for (int i=0; i<iDataLen; i++)
		{
			if (s1[i] != s2[i])
			{
				Log.i(TAG, "接收数据比较不一致!!");
				isTcpDo = false;
				return false;
			}			
		}
		
		Log.i(TAG, "接收数据比较正确!!");
		return true;		
		
	}
		

	
    /**
     * Returns true only if the connect, send, exact-length receive and comparison all succeed;
     * after a connect, later errors clear the flag but the remaining steps still run.
     */
    public Boolean Tcpcommu(String ip, int port, int iDataLen){
    	
    	Socket socket = null;
		isTcpDo = true;
    	try { 
    		socket=new Socket(ip,port);  		
        } catch (IOException e) {
        	isTcpDo = false;
        	Log.i(TAG,"Socket Failed!" + e.getMessage());
            e.printStackTrace();
            try {
                if (socket != null) socket.close();
            } catch (IOException e1) {
            	isTcpDo = false;
                e1.printStackTrace();
            }
        }
    	
    	// A failed connect leaves socket null, so the method must stop before calling
    	// getOutputStream.
    	if (!isTcpDo)
    	{
    		Log.i(TAG, "socket err exit");
    		return false;
    	}
    	
    	Log.i(TAG, "发送数据");
    	
		String sData = "1234567890123456789011223344556677889900";
		// The array is one byte longer than iDataLen, and that last zero byte is sent too; k%0xff
		// wraps the pattern, e.g. k=254 gives 254, k=255 gives 0, k=300 gives 45.
		byte[] gsendData = new byte[iDataLen+1];
    	for(int k=0; k<iDataLen; k++) {
    		gsendData[k] = (byte) (k%0xff);
    	}
		
    	Log.i(TAG, "SENDLEN="+gsendData.length);
			try {      		      		
					OutputStream out = socket.getOutputStream();
					out.write(gsendData);
					Log.i(TAG, "sendData"+gsendData);
								  
			} catch (IOException e) {
				isTcpDo = false;
				e.printStackTrace();
				Log.i(TAG, "SENDerr" + e.toString());
			}
			
			Log.i(TAG, "接收数据");
			
			// Only the first iDataLen bytes get filled and compared; the extra byte only appears
			// in the logged string, which is decoded with the default charset.
			byte[] recBT = new byte[iDataLen + 1];
			int iRet = 0;
			try {
				iRet = TcpRecv(socket, iDataLen, 5000, recBT);
			} catch (InterruptedException e) {
				isTcpDo = false;
				e.printStackTrace();
				Log.i(TAG, "TcpRev err:" + e.getMessage());
				
			} catch (IOException e) {
				isTcpDo = false;
				e.printStackTrace();
			}
			// A timeout, or an exception that leaves iRet at 0, marks failure here, but the socket
			// is still closed and the comparison still runs.
			if (iRet != iDataLen)
			{
				isTcpDo = false;
				Log.i(TAG, "收字节数据2Err!!+"+iRet);
			}
			
			String s = new String(recBT);
			Log.i(TAG, "REV:"+s);
			
			try {
				if (socket != null) socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.i(TAG,"socket Close Err:" + e.getMessage());
			}
			
			if (!cmpdata(recBT, gsendData, iDataLen))
				isTcpDo = false;
			return isTcpDo;
    } 
    
    
    
    /**
     * Polls every 10 ms using available(), so it never blocks on an empty stream, until len bytes
     * are gathered or Timeout ms pass; it returns the byte count placed in bData, which must hold
     * at least len bytes.
     */
    public int TcpRecv(Socket s, final int len, final int Timeout, byte[] bData) throws InterruptedException, IOException
    {
    	int offset = 0;
    	long start = System.currentTimeMillis();
    	Log.i(TAG,"TcpRecvstart=" +start);
    	InputStream in;
    	in = s.getInputStream();	

    	while(true)
    	{
    		Thread.sleep(10);
    		if (offset >= len)
    		{
    			Log.i(TAG,"这里已经收到预期数据长度len="+len+"+offset="+offset+"");
    			break;
    		}
    		
    		long end = System.currentTimeMillis();
    		// The timeout is only checked between polls, so the real wait can exceed Timeout by
    		// one sleep plus one read.
    		if (end - start > Timeout)
    		{    			
    			Log.i(TAG,"接收超时end=" +end+"+start=" +start);
    			break;
    		}
    		
    		int iLen = in.available(); 
    		Log.i(TAG,"availabel="+iLen);
    		if (iLen < 1)
    		{
    			Log.i(TAG,"未收到数据" );
    			continue;
    		}
    		// When more than len bytes are waiting, one read fills bData from offset up to len, and
    		// what it read is counted.
    		if (iLen > len)   //收到的数据比预期超出
    		{
    			offset += in.read(bData, offset, len - offset);
    			Log.i(TAG,"TcpRecv数据" + bData);
    			Log.i(TAG,"TcpRecvlen=" +offset);
    			return offset;
    		}
    		else if (iLen <= len)
    		{
	    		 // Caps each chunk so offset never passes len, e.g. len 10, offset 6, 7 bytes
	    		 // waiting gives iRevLen 4.
	    		 int iRevLen = 0;
	    		 //收一点数据但是没到预期个数
	    		 if (offset+iLen <= len) iRevLen = iLen; 
	    		 else iRevLen = len-offset;
	    		 Log.i(TAG,"接收数据len="+iRevLen+"+exp="+len+"+offset="+offset+"");
	    		 byte[] recBT = new byte[iRevLen];
	    		 in.read(recBT);    		        		 
	    		 System.arraycopy(recBT, 0, bData, offset, recBT.length);
	    		 offset += iRevLen;
    		}
    	}
    	
    	Log.i(TAG,"收完数据="+offset+"+data="+bData);
    	
    	return offset;
    }
    
    /**
     * Uses the same polling as TcpRecv, but on gsocket with a 20 ms interval, and returns true
     * only when exactly len bytes were counted.
     */
    public boolean TcpRecvData(final int len, final int Timeout, byte[] bData) throws InterruptedException, IOException
    {
    	int offset = 0;
    	long start = System.currentTimeMillis();
    	Log.i(TAG,"TcpRecvDatastart=" +start);
    	InputStream in;
    	in = gsocket.getInputStream();	

    	while(true)
    	{
    		Thread.sleep(20);
    		if (offset >= len)
    		{
    			Log.i(TAG,"这里已经收到预期数据长度len="+len+"+offset="+offset+"");
    			break;
    		}
    		
    		long end = System.currentTimeMillis();
    		if (end - start > Timeout)
    		{
    			Log.i(TAG,"接收超时end=" +end+"+start=" +start);
    			break;
    		}
    		
    		int iLen = in.available(); 
    		Log.i(TAG,"availabel="+iLen);
    		if (iLen < 1)
    		{
    			Log.i(TAG,"未收到数据" );
    			continue;
    		}
    		// This branch reads into bData from index 0 and ends the loop without changing offset,
    		// leaving the result to the length check below.
    		if (iLen > len)   //收到的数据比预期超出
    		{
    			in.read(bData);
    			Log.i(TAG,"TcpRecv数据" + bData);
    			Log.i(TAG,"TcpRecvlen=" +len);
    			break;
    		}
    		else if (iLen <= len)
    		{
	    		 int iRevLen = 0;
	    		 //收一点数据但是没到预期个数
	    		 if (offset+iLen <= len) iRevLen = iLen; 
	    		 else iRevLen = len-offset;
	    		 Log.i(TAG,"接收数据len="+iRevLen+"+exp="+len+"+offset="+offset+"");
	    		 byte[] recBT = new byte[iRevLen];
	    		 in.read(recBT);    		        		 
	    		 System.arraycopy(recBT, 0, bData, offset, recBT.length);
	    		 offset += iRevLen;
    		}
    	}
    	
    	Log.i(TAG,"收完数据="+offset+"+data="+bData);
    	if (offset != len)
    	{
    		Log.i(TAG,"接收长度不对:" + offset + " 预期长度:" + len);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Closes any previous connection first; if the new connect throws, gsocket still refers to
     * that earlier, now closed socket.
     */
    public boolean TcpInit(String ip, int port)
    {
		boolean ret = true;
    	try { 			
    		if (null != gsocket) gsocket.close();
    		gsocket=new Socket(ip,port); 
        } catch (Exception e) {
        	ret = false;
            e.printStackTrace();
        	Log.i(TAG,"Socket Failed! " + e.getMessage());
        }
    	return ret;
    }
    
    /**
     * Any exception while writing, including one from gsocket being null, is caught and returns
     * false.
     */
    public boolean TcpSend(byte[] bData)
    {
    	Log.i(TAG, "TcpSend LEN="+bData.length);
    	try {      		      		
			OutputStream out = gsocket.getOutputStream();
			out.write(bData);
			isTcpDo = true;
			Log.i(TAG, "sendData"+bData);
		  
		} 
    	catch (Exception e) 
    	{
			isTcpDo = false;
			e.printStackTrace();
			Log.i(TAG, "SENDerr" + e.toString());
		}
		
    	return isTcpDo;
    }
}

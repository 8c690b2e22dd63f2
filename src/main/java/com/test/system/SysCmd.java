/*
 * Runs shell commands in three modes: fire-and-forget with output logged, start-only with a
 * success flag, and run-to-completion returning the output text. Each public entry checks
 * AndComLib.isSystemPermission(). With it, the command runs in this process through Runtime or
 * ProcessBuilder; otherwise it is passed to the AIDL helper from ServiceConfig.getServiceDo(). The
 * instance stores a context, but every method shown is static.
 */
package com.test.system;

import android.content.Context;

import com.test.aidl_do.ServiceConfig;
import com.test.config.AndComLib;
import com.test.poslog.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SysCmd {
	private static final String TAG = "test_tag_andcomlib_SysCmd";
	Context context;
	
	public SysCmd(Context context) {
		this.context = context;
	}
	
	public static void execVoid(String cmd) {
		Log.i(TAG, "execVoid("+ cmd +")...");
		if (AndComLib.isSystemPermission()) {
			execVoid_system(cmd);
		}else {
			ServiceConfig.getServiceDo().execVoid_aidl(cmd);
		}
	}
	
	private static void execVoid_system(final String cmd) {
		Process p;
		try {
			// The call returns as soon as the process starts. A separate thread logs its standard
			// output line by line, and nothing waits for the process to exit.
			p = Runtime.getRuntime().exec(cmd);
			new Thread(new Runnable() {
				public void run() {
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(
								p.getInputStream()));
						String line;
						while ((line = in.readLine()) != null) {
							Log.i(TAG, (line + "\r\n"));
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static boolean execVoidExt(String cmd) {
		Log.i(TAG, "execVoidExt("+ cmd +")...");
		boolean isTrue = true;
		if (AndComLib.isSystemPermission()) {
			isTrue = execVoidExt_system(cmd);
		}else {
			/**aidl**/
			isTrue = ServiceConfig.getServiceDo().execVoidExt_aidl(cmd);
		}
		return isTrue;
	}
	
	private static boolean execVoidExt_system(String cmd) {
		// true only means the process started; its exit code and output are never checked.
		boolean isTrue = true;
		try {
			/**执行命令，不读取输出*/
			 Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			isTrue = false;
			e.printStackTrace();
		}
		return isTrue;
	}
	
	public static String execString(String cmd) {
		Log.i(TAG, "execString("+ cmd +")...");
		String result = null;
		if (AndComLib.isSystemPermission()) {
			result = execString_system(cmd);
		}else {
			result = ServiceConfig.getServiceDo().execString_aidl(cmd);
		}
		return result;
	}
	
	private static String execString_system(String command) {
        command = command.trim();
        // Splitting on single spaces ignores quoting and turns runs of spaces into empty
        // arguments: "ls  -l" becomes ls, an empty string and -l.
        String []cmd = command.split(" ");
        for (int i = 0; i < cmd.length; i++) {
			Log.i(TAG,"cmd[" + i + "]:" + cmd[i]);
		}
        return exec(cmd);
    }
	
    private static String exec(String... command) {
        try {
            Process process = new ProcessBuilder()
                    .command(command)
                    .start();
            return getProcessResult(process);
        } catch (IOException e) {
            // On a start failure, the exception message is returned in place of the output, and
            // that message may be null.
            return e.getMessage();
        }
    }
    
    public static String getProcessResult(Process process) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int read;
        // Stdout is drained on its own thread while stderr is read here, so a full pipe never
        // blocks the command; the result still holds error text before normal output.
        final InputStream inIs = process.getInputStream();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread outReader = new Thread(new Runnable() {
            public void run() {
                try {
                    int b;
                    while ((b = inIs.read()) != -1) {
                        out.write(b);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        outReader.start();
        InputStream errIs = process.getErrorStream();
        while ((read = errIs.read()) != -1) {
            baos.write(read);
        }

        try {
            // join also makes the reader thread's writes to out visible here before they are
            // copied.
            outReader.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        baos.write(out.toByteArray());

        // Bytes are decoded with the platform default charset.
        String result = new String(baos.toByteArray());
        inIs.close();
        errIs.close();
        // Both streams have been read to their end by now, and destroy then releases the process.
        process.destroy();
        return result;
    }
}

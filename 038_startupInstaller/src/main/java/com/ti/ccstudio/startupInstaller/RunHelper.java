/*
 * Starts an external command and reports its exit code. On Windows the command is first wrapped as
 * "cmd.exe /c". When asked to wait, two threads drain the child's error and output streams so it
 * cannot stall on full pipes. The result is 0 when not waiting and -1 when anything throws.
 */
package com.ti.ccstudio.startupInstaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class RunHelper {
	private static String getOsName() {
        String OS = null;
        if(OS == null) { OS = System.getProperty("os.name"); }
        return OS;
}

private static boolean isWindows() {
	 return getOsName().startsWith("Windows");
}

/**
 * Reads and discards lines until end of stream; a read error sets this thread's interrupt flag.
 */
private static void readOffStream(final InputStream inputStream) {
    BufferedReader reader = new BufferedReader (new InputStreamReader(inputStream));

    try {
        String text = reader.readLine();
        while (text != null)  {
            text = reader.readLine();
        }
    }  catch (IOException e) {
        Thread.currentThread().interrupt();
    } finally {
    	try {
			reader.close();
		} catch (IOException e) {
		}
    }
}


static int runCmd(String[] cmds, boolean waitForProcessExit) {
	// Run a simple process. Do not wait for various i/o
	// with the process (like stdin, stdout) to end.
	Process process;
	// Stays 0 when the caller does not wait, since the process is never queried.
	int exitCode = 0;

	try {
		if ( isWindows()) {
			cmds = convertCmdToUACCmd(cmds);
		}
		Runtime runtime = Runtime.getRuntime();
		process = runtime.exec(cmds);

		if ( waitForProcessExit) {
			final Process process2 = process;

			Thread t1 = new Thread() {
				@Override
				public void run() {
					readOffStream(process2.getErrorStream());
				}
			};
			t1.start();
		
			Thread t2 = new Thread() {
				@Override
				public void run() {
					readOffStream(process2.getInputStream());
				}
			};
			t2.start();

			exitCode = process.waitFor();
			exitCode = process.exitValue();
		}
	} catch(IOException e) {
		exitCode = -1;
	} catch(Throwable t) {
		exitCode = -1;
	}
	return exitCode;
}

		
/**
 * Example: {"a.exe"} becomes {"cmd.exe","/c","a.exe"}; an array already starting with cmd.exe /c
 * (any case) is returned as is.
 */
private static String [] convertCmdToUACCmd(String [] cmds) {
	int i = 0;
	if( cmds.length >= 2 &&
			"cmd.exe".equalsIgnoreCase(cmds[0]) && 
			"/c".equalsIgnoreCase(cmds[1]))
		return cmds ;
	String [] result = new String[cmds.length+2];
	result[i++] = new String("cmd.exe");
	result[i++] = new String("/c");
	System.arraycopy(cmds, 0, result, 2, cmds.length);
	return result;
}

}

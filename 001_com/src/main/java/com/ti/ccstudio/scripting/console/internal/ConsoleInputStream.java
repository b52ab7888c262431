/*
 * Blocking input stream fed by appendToBuffer: each appended int is handed out by read in order,
 * and read waits until one is available.
 */
package com.ti.ccstudio.scripting.console.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class ConsoleInputStream extends InputStream {
	LinkedBlockingQueue<Integer> fBuffer = new LinkedBlockingQueue<Integer>();

	/**
	 * @throws IOException
	 * @see java.io.InputStream#read()
	 */
	public int read() throws IOException {
		try {
			return fBuffer.take().intValue();
		} catch (InterruptedException e) {
			// An interrupted wait becomes an IOException, which ends the blocked read.
			throw new IOException(e.getMessage());
		}
	}

	public void appendToBuffer(int b) {
		fBuffer.add(b);
	}
}

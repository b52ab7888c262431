/*
 * Output stream that passes each written byte as a char to a single ITextListener. write tags it
 * LOGMODE_NONE and writeAndLog tags it LOGMODE_OUTPUT. Without a listener, writes and flushes are
 * dropped.
 */
package com.ti.ccstudio.scripting.console.internal;

import java.io.IOException;
import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream {

	ITextListener fListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException {
		if (fListener != null) {
			// Each byte value is cast to one char on its own.
			fListener.putChar((char) b, ITextListener.LOGMODE_NONE);
		}
	}

	public void writeAndLog(int b) throws IOException {
		if (fListener != null) {
			fListener.putChar((char) b, ITextListener.LOGMODE_OUTPUT);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException {
		if (fListener != null) {
			fListener.flush();
		}
	}

	/**
	 * Replaces any earlier listener, since only one is held.
	 */
	public void addTextListener(ITextListener listener) {
		fListener = listener;
	}
}

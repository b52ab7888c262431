/*
 * Receiver for console output and commands: characters with a log mode, flush, command execution,
 * redraw control and the display size.
 */
package com.ti.ccstudio.scripting.console.internal;

public interface ITextListener {
	/**
	 * LOGMODE_NONE has every bit set (-1) and LOGMODE_ALL is 0. The input, output and error modes
	 * are the single bits 2, 4 and 8.
	 */
	public static final int LOGMODE_NONE = ~0;
	public static final int LOGMODE_ALL = 0;
	public static final int LOGMODE_INPUT = 1 << 1;
	public static final int LOGMODE_OUTPUT = 1 << 2;
	public static final int LOGMODE_ERROR = 1 << 3;

	public void putChar(char ch, int logMode);
	public void flush();
	public void executeCommand(String command);
	public void setRedraw(boolean redraw);
	public int getWidth();
	public int getHeight();
}

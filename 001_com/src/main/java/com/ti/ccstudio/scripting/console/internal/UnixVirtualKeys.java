/*
 * Translates an SWT navigation key code into a three-byte sequence appended to the console input
 * stream's buffer.
 */
package com.ti.ccstudio.scripting.console.internal;

import org.eclipse.swt.SWT;

public class UnixVirtualKeys extends VirtualKeys {

	public UnixVirtualKeys(ConsoleInputStream inputStream) {
		super(inputStream);
	}

	public void sendKey(int key) {
		// The two prefix bytes are appended for every key, so a key outside the switch leaves only
		// the prefix.
		fInputStream.appendToBuffer(27);
		fInputStream.appendToBuffer('[');

		// Each case adds one letter, e.g. ARROW_UP gives the prefix then 'A'.
		switch (key) {
		case SWT.ARROW_UP:
			fInputStream.appendToBuffer('A');
			break;
		case SWT.ARROW_DOWN:
			fInputStream.appendToBuffer('B');
			break;
		case SWT.ARROW_RIGHT:
			fInputStream.appendToBuffer('C');
			break;
		case SWT.ARROW_LEFT:
			fInputStream.appendToBuffer('D');
			break;
		case SWT.HOME:
			fInputStream.appendToBuffer('H');
			break;
		case SWT.END:
			fInputStream.appendToBuffer('F');
			break;
		}
	}
}

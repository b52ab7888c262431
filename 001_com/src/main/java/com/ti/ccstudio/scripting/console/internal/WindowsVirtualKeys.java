/*
 * Translates SWT navigation and editing key codes into two-byte sequences appended to the console
 * input stream: a fixed prefix byte, then a per-key code.
 */
package com.ti.ccstudio.scripting.console.internal;

import org.eclipse.swt.SWT;

public class WindowsVirtualKeys extends VirtualKeys {
	public WindowsVirtualKeys(ConsoleInputStream inputStream) {
		super(inputStream);
	}

	public void sendKey(int key) {
		// Appended before the switch, so an unlisted key leaves just this prefix byte in the
		// buffer.
		fInputStream.appendToBuffer(224);

		switch (key) {
		case SWT.ESC:
			// ESC is the only key whose second byte is zero rather than a letter.
			fInputStream.appendToBuffer(0);
			break;
		case SWT.PAGE_UP:
			fInputStream.appendToBuffer('I');
			break;
		case SWT.PAGE_DOWN:
			fInputStream.appendToBuffer('Q');
			break;
		case SWT.INSERT:
			fInputStream.appendToBuffer('R');
			break;
		case SWT.HOME:
			fInputStream.appendToBuffer('G');
			break;
		case SWT.END:
			fInputStream.appendToBuffer('O');
			break;
		case SWT.ARROW_UP:
			fInputStream.appendToBuffer('H');
			break;
		case SWT.ARROW_DOWN:
			fInputStream.appendToBuffer('P');
			break;
		case SWT.ARROW_RIGHT:
			fInputStream.appendToBuffer('M');
			break;
		case SWT.ARROW_LEFT:
			fInputStream.appendToBuffer('K');
			break;
		}
	}
}

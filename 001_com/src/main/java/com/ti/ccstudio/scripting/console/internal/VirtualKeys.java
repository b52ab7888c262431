/*
 * Base for platform key encoders that append a key's byte sequence to fInputStream.
 */
package com.ti.ccstudio.scripting.console.internal;

public abstract class VirtualKeys {
	protected ConsoleInputStream fInputStream;
	
	public VirtualKeys(ConsoleInputStream inputStream) {
		fInputStream = inputStream;
	}
	
	public abstract void sendKey(int key);
}

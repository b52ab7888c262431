package com.ti.ccstudio.debug.memoryserver.eventhandlers;

/**
 * The register that was written and its new value.
 */
public class RegisterUpdateArgs extends EventArgs {

	private final String registerName;
	private final long value;

	/**
	 * Both fields are final and fixed here; the value is the register's whole value as a long.
	 */
	public RegisterUpdateArgs(String registerName, long value) {
		this.registerName = registerName;
		this.value = value;
	}

	public String getRegisterName() {
		return registerName;
	}

	public long getValue() {
		return value;
	}
}

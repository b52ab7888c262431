package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option that is on or off.
 */
public class ConfigOption_Boolean extends ConfigOption {

	private boolean value;

	public ConfigOption_Boolean(String name, boolean value) {
		this(name, EnumConfigOptionType.BOOLEAN, value);
	}

	/**
	 * For subclasses that need an option type of their own with a boolean value.
	 */
	protected ConfigOption_Boolean(String name, EnumConfigOptionType type, boolean value) {
		super(name, type);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	/**
	 * Sets the option's value as the client chose it.
	 */
	public void setCurrentValue(boolean value) {
		// Goes through setValue so an override, as in ConfigOption_MemoryLevelEnable, also
		// applies.
		setValue(value);
	}
}

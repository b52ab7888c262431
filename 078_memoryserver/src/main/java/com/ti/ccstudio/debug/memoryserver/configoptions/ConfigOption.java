package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option of the memory server. The server may tag it with an object of its own (the
 * analyzer an option enables, for example).
 */
public class ConfigOption implements IConfigOption {

	private final String name;
	private final EnumConfigOptionType type;
	private IConfigOptionList nestedConfigOptionList;
	/**
	 * ConfigOption itself never reads this; ConfigOption_MemoryAnalysisEnable stores the analyzer
	 * here so a toggled option leads back to it.
	 */
	private Object memoryServerOwnedTagObject;
	/**
	 * New options start switched on.
	 */
	private boolean optionEnabled = true;

	public ConfigOption(String name, EnumConfigOptionType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public EnumConfigOptionType getConfigOptionType() {
		return type;
	}

	/**
	 * @return whether the option applies; the server offers its options switched on
	 */
	public boolean isOptionEnabled() {
		return optionEnabled;
	}

	public void setIsOptionEnabled(boolean enabled) {
		this.optionEnabled = enabled;
	}

	public boolean hasNestedConfigOptionList() {
		// A list that is set but empty counts as no nested list.
		return nestedConfigOptionList != null && nestedConfigOptionList.size() > 0;
	}

	public IConfigOptionList getNestedConfigOptionList() {
		return nestedConfigOptionList;
	}

	public void setNestedConfigOptionList(IConfigOptionList list) {
		this.nestedConfigOptionList = list;
	}

	public Object getMemoryServerOwnedTagObject() {
		return memoryServerOwnedTagObject;
	}

	public void setMemoryServerOwnedTagObject(Object tag) {
		this.memoryServerOwnedTagObject = tag;
	}

	/**
	 * Gives the option back when the client is done with it; options hold no resources.
	 */
	public void release() {
	}

	@Override
	public String toString() {
		// Pickers and lists show an option by its name.
		return name;
	}
}

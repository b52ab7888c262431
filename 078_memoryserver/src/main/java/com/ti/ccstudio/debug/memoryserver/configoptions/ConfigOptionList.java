/*
 * Holds options in the order added and returns itself as its own nested list, so a client walks it
 * the same way it walks any option's children.
 */
package com.ti.ccstudio.debug.memoryserver.configoptions;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An option that is a list of options.
 */
public class ConfigOptionList extends ConfigOption implements IConfigOptionList {

	private final ArrayList<IConfigOption> options = new ArrayList<IConfigOption>();

	public ConfigOptionList(String name) {
		super(name, EnumConfigOptionType.CONFIG_OPTION_LIST);
	}

	public void add(IConfigOption option) {
		options.add(option);
	}

	public int size() {
		return options.size();
	}

	public Iterator<IConfigOption> iterator() {
		// Iterates over a snapshot, so adding options during a walk neither breaks the walk nor
		// appears in it.
		return new ArrayList<IConfigOption>(options).iterator();
	}

	@Override
	public boolean hasNestedConfigOptionList() {
		return !options.isEmpty();
	}

	@Override
	public IConfigOptionList getNestedConfigOptionList() {
		return this;
	}
}

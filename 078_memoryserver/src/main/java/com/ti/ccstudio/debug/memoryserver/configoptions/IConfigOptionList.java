package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * An option that is a list of options.
 */
public interface IConfigOptionList extends IConfigOption, Iterable<IConfigOption> {

	/**
	 * Counts entries at this level only; a nested list counts as one entry.
	 */
	int size();
}

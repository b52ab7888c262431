package com.ti.ccstudio.debug.memoryserver.configoptions;

/**
 * A list option whose entries are shown by their names.
 */
public interface IConfigOption_ListOfStrings extends IConfigOptionList {

	/**
	 * @return the names of the list's entries, in order
	 */
	java.util.ArrayList<String> getListOfStrings();

	/**
	 * @return the index of the entry chosen, or -1
	 */
	int getCurrentIndex();

	/**
	 * Chooses an entry of the list.
	 *
	 * @param errorInfo receives, at index 0, why the index was not taken
	 * @return whether the index was taken
	 */
	boolean setCurrentIndex(int index, String[] errorInfo);
}

package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumSortOptions: Specifies the column name to sort an address region list.
 * 
 */
public enum EnumSortOptions {
	/**
	 * The caption is the visible column text. fromString matches it exactly and is case sensitive.
	 */
	NONE("None"), 
	PROCESS_ID("Process ID"),
	VIRTUAL_START_ADRS("Virtual Start Address"), 
	VIRTUAL_END_ADRS("Virtual End Address"), 
	PHYSICAL_START_ADRS("Physical Start Address"), 
	PHYSICAL_END_ADRS("Physical End Address"), 
	PAGE_SIZE("Page Size"), 
	DOMAIN_ID("Domain ID"), 
	ACCESS_PERMISSION("Access Permission"), 
	USER_PERMISSION("User Permission"), 
	SYSTEM_PERMISSION("System Permission"), 
	ATTRIBUTES("Attributes"), 
	TABLE_TYPE("Table Type"), 
	ENTRY_TYPE("Entry Type"),
	L1_TABLE_ADRS("L1 Table Address"),
	L2_TABLE_ADRS("L2 Table Address");

	private String caption;

	/**
	 * Constructor
	 * @param value : The string value associated with a given enum constant
	 */
	EnumSortOptions(String value){
		caption = value;
	}
	
	/**
	 * Method getString: 
	 * @return The string associated with the enum constant
	 */
	public String getString(){
		return caption;
	}
	
	/**
	 * Method fromString: Converts a string to an enum constant.
	 * @param inputValue: The input string to be converted.
	 * @return: The enum constant, if found.
	 */
	public static EnumSortOptions fromString(String inputValue){
		EnumSortOptions result = NONE;
		boolean found = false;

		for(EnumSortOptions value : EnumSortOptions.values()){
			// A null input never matches any caption, so it ends up in the exception below instead
			// of returning NONE.
			if (value.getString().equals(inputValue)){
				result = value;
				found = true;
				break;
			}
		}
		// An unknown caption throws an exception instead of returning NONE, so NONE is returned
		// only for the text "None".
		if (found == false){
			throw new IndexOutOfBoundsException("EnumSortOptions.fromString("+inputValue+"): Invalid String value for EnumSortOptions");
		}
		return result;
	}
}

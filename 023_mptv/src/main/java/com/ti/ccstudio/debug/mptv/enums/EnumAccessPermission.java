package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumAccessPermission: Permission to access a virtual 
 * address range.
 */
public enum EnumAccessPermission{
	/**
	 * Each constant carries its own integer code, which getInt returns.
	 */
	RESERVED				(0),
	NO_ACCESS				(1),
	READ_ONLY			(2),
	READ_WRITE			(3);
	
	/**
	 * Constructor.
	 * @param value : Initial value
	 */
	EnumAccessPermission(int value){
		accessPermission = value;
	}
	
	/**
	 * Method getInt
	 * @return: Returns the integer value of this enumeration
	 */
	public int getInt(){
		return accessPermission;
	}
	int accessPermission = 0;
}

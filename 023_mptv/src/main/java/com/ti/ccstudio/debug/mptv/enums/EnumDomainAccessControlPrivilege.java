package com.ti.ccstudio.debug.mptv.enums;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMmuDomainAccessPermission;

/**
 * enum EnumDomainAccessControlPrivilege: Level of access control privilege,
 * from the accessing client's view, for the domain to which an 
 * access request belongs.
 */
public enum EnumDomainAccessControlPrivilege{
	NO_ACCESS				(0),
	CLIENT					(1),
	RESERVED				(2),
	MANAGER					(3);
	
	/**
	 * Constructor.
	 * @param value : Initial value
	 */
	EnumDomainAccessControlPrivilege(int value){
		dacp = value;
	}
	
	/**
	 * Method getInt
	 * @return: Returns the integer value of this enumeration
	 */
	public int getInt(){
		return dacp;
	}
	int dacp = 0;

	
	
	/**
	 * fromInt: Converts an integer value to an EnumDomainAccessControlPrivilege.
	 * @param value: The integer value to be converted
	 * @return
	 * The EnumDomainAccessControlPrivilege
	 */
	public static EnumDomainAccessControlPrivilege fromInt(int value){
		// The starting value is never returned unchanged. An unknown integer always throws instead
		// of falling back to this value.
		EnumDomainAccessControlPrivilege result = NO_ACCESS;
		boolean found = false;

		for(EnumDomainAccessControlPrivilege dacpValue : EnumDomainAccessControlPrivilege.values()){
			if (dacpValue.getInt() == value){
				result = dacpValue;
				found = true;
				break;
			}
		}
		
		if (found == false){
			throw new IndexOutOfBoundsException("EnumDomainAccessControlPrivilege.fromInt("+Integer.toString(value)+"): Invalid integer value");
		}
		
		return result;
	}		
	
	/**
	 * Method fromEnumMmuDomainAccessPermission: Maps an 
	 * EnumMmuDomainAccessPermission to an 
	 * EnumDomainAccessControlPrivilege
	 * @param value 
	 */
	public static EnumDomainAccessControlPrivilege fromEnumMmuDomainAccessPermission(EnumMmuDomainAccessPermission value){
		EnumDomainAccessControlPrivilege result = EnumDomainAccessControlPrivilege.NO_ACCESS;
		
		// Any other permission value maps to RESERVED. A null value would throw a
		// NullPointerException from the switch.
		switch(value){
		case NO_ACCESS:
			result = NO_ACCESS;
			break;
		case USER_ACCESS:
			result = CLIENT;
			break;
		case SUPERVISOR_ACCESS:
			result = MANAGER;
			break;
		default:
			result = RESERVED;
			break;
		}

		return result;
	}
	
	
	/**
	 * Method getEnumMmuDomainAccessPermission: Maps this 
	 * EnumDomainAccessControlPrivilege to an 
	 * EnumMmuDomainAccessPermission; RESERVED maps to NO_ACCESS.
	 * @return 
	 */
	public EnumMmuDomainAccessPermission getEnumMmuDomainAccessPermission(){
		EnumMmuDomainAccessPermission result = EnumMmuDomainAccessPermission.NO_ACCESS;
		
		// Switching on fromInt(dacp) selects the same constant as this one. RESERVED falls through
		// to the default and keeps the initial NO_ACCESS, so that mapping is one way.
		switch(fromInt(dacp)){
		case NO_ACCESS:
			result = EnumMmuDomainAccessPermission.NO_ACCESS;
			break;
		case CLIENT:
			result = EnumMmuDomainAccessPermission.USER_ACCESS;
			break;
		case MANAGER:
			result = EnumMmuDomainAccessPermission.SUPERVISOR_ACCESS;
			break;
		default:
			break;
		}

		
		return result;
	}
	
	
}

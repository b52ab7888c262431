/*
 * Four grid controller initialization states, with ordinal values following declaration order.
 */
package com.ti.ccstudio.debug.mptv.enums;

public enum EnumGridControllerInitStates{

	NOT_INITIALIZED, 
	GRID_INITIALIZED, 
	CORE_LIST_INITIALIZED, 
	INITIALIZATION_COMPLETE
	
}

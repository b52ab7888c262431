/*
 * Stand-in for the debug server's IRegisterSearchResult (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface IRegisterSearchResult {
	IRegisterBitfield getBitfield();
	IRegisterGroup getGroup();
	IRegister getRegister();
	IRegisterSearchResult.ResultType getResultType();

	/** What a register search found. */
	enum ResultType {
		GROUP_TYPE, REGISTER_TYPE, BITFIELD_TYPE
	}
}

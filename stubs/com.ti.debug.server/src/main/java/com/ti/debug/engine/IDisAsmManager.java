/*
 * Stand-in for the debug server's IDisAsmManager (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEventListener;

public interface IDisAsmManager {
	void alignAddress(long address, IObjectEventListener<IDisAsmAlignResult> listener);
	void disassemble(long startAddress, long endAddress, boolean withSource, IObjectEventListener<IDisAsmResult> listener);
	boolean doesTargetSupportPatchAsm();
	long getMinOpcodeSize();
	boolean isAddressAtPC(long value);
	void patchAsm(long address, String instruction, IObjectEventListener<IDisAsmPatchResult> listener);
}

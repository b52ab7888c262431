/*
 * Stand-in for the debug server's IDspTask (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.datastream.IStreamFactory;

public interface IDspTask {
	boolean capableStateStorage();
	IDisAsmManager createDisAsmManager();
	IDspUser createDspUser();
	IBreakpointManager getBreakpointManager();
	IBreakpointModifier getBreakpointModifier();
	ICallStackRequestor getCallStackRequestor();
	IExpressionEvaluator getExpressionEvaluator();
	String getFullPathName();
	IGelMenu getGelMenu();
	/** @return the GEL files loaded on the CPU (GEL_LoadGel), in the order loaded */
	String[] getGelFiles();
	IGlobalBreakpoints getGlobalBreakpoints();
	IMemoryAccess getMemoryAccess();
	String getName();
	IOSAwareManager getOSAwareManager();
	IProcessorInfo getProcessorInfo();
	IProfileClockManager getProfileClockManager();
	IRegisterAccess getRegisterAccess();
	IRegisterServer getRegisterServer();
	IResetManager getResetManager();
	IStateStorageManager getStateStorageManager();
	IStreamFactory getStreamFactory();
	ISymbolManager getSymbolManager();
	ITargetConnection getTargetConnection();
	ITargetState getTargetState();
	String getTargetType();
	boolean isBigEndian(short page);
}

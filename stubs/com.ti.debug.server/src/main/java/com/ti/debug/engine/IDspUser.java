/*
 * Stand-in for the debug server's IDspUser (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.debug.engine.framework.IDisposable;

public interface IDspUser extends IDisposable {
	int addrSizeInBits(short page);
	int addressableDataSizeInBits(short page);
	boolean allowUserToPerform(AccessType accessType);
	void asmStepInto();
	void asmStepOver();
	ITransaction beginRefresh();
	boolean capableExecutionControl();
	boolean capableFreeRun();
	IDspRegister createDspRegister(int index);
	IDspValue createDspValue(IDspValue.Type type, long value);
	IDspValue createDspValue(int type, long value);
	void freeRun();
	boolean getAsmStepIntoAllowed();
	boolean getAsmStepOverAllowed();
	int getDspRegisterID(String name);
	boolean getStepIntoAllowed();
	boolean getStepOutAllowed();
	boolean getStepOverAllowed();
	ISymbolManager getSymbolManager();
	int getTargetFamilyID();
	int getTargetSubFamilyID();
	int getTargetType();
	void goMain(IStringEventListener listener);
	void halt();
	String nameOfMemoryPage(short page);
	short numberOfMemoryPages();
	ISimpleEvent onAllowedUserAccessesChanged();
	ISimpleEvent onDisconnected();
	ISimpleEvent onExecutionStatusChanged();
	IObjectEvent onFileLoaded();
	IBooleanEvent onGlobalBreakpointsChanged();
	IObjectEvent onHalt();
	ISimpleEvent onHeldInReset();
	ISimpleEvent onMemoryMapUpdate();
	IBooleanEvent onNewSymbols();
	ISimpleEvent onPowerStatusChanged();
	IObjectEvent onRefreshWithReason();
	ISimpleEvent onRunning();
	ISimpleEvent onSecureStatusChanged();
	IStringEvent onStdErr();
	IObjectEvent onStdIn();
	IStringEvent onStdOut();
	IRegisteredView registerViewForRefresh(String viewName);
	void restart();
	void run();
	void stepInto();
	void stepOut();
	void stepOver();
	int wordSizeInBits(short page);

	/** Kinds of target access a user may be allowed. */
	enum AccessType {
		ACCESS_TYPE_MEMORY_READ, ACCESS_TYPE_MEMORY_WRITE, ACCESS_TYPE_REGISTER_READ, ACCESS_TYPE_REGISTER_WRITE, ACCESS_TYPE_EXPRESSION_EVALUATION
	}
}

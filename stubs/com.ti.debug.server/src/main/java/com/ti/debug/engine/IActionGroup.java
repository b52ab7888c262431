/*
 * Stand-in for the debug server's IActionGroup (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import java.util.List;

public interface IActionGroup {
	void add(List<IDspTask> tasks);
	void add(IDspTask dspTask);
	void asmStepInto();
	void asmStepOver();
	boolean canAdd(List<IDspTask> tasks);
	boolean canEnableSyncMode();
	boolean canRemove(List<IDspTask> tasks);
	void cpuReset();
	void enableSyncMode(boolean enable);
	void halt();
	ISimpleEvent onSyncModeDisabled();
	void remove(List<IDspTask> tasks);
	void remove(IDspTask dspTask);
	void run();
	void stepInto();
	void stepOut();
	void stepOver();
	void targetConnect(IBooleanEventListener listener);
	void targetDisconnect(ISimpleEventListener listener);
}

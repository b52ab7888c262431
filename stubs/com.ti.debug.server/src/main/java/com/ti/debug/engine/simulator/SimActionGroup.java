/*
 * Part of the stand-in for the debug server (the native server is not shipped): a group of
 * debug tasks that run, halt, step, reset, connect and disconnect together.
 */
package com.ti.debug.engine.simulator;

import java.util.ArrayList;
import java.util.List;

import com.ti.debug.engine.IActionGroup;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.ISimpleEventListener;

final class SimActionGroup implements IActionGroup {

	private final SimApplication app;
	private final List<SimTarget> targets = new ArrayList<SimTarget>();
	private final Events.Simple onSyncModeDisabled = new Events.Simple();
	private boolean syncMode;

	SimActionGroup(SimApplication app) {
		this.app = app;
	}

	private synchronized List<SimTarget> members() {
		return new ArrayList<SimTarget>(targets);
	}

	public synchronized void add(IDspTask task) {
		targets.add(((SimTask) task).target);
	}

	public synchronized void add(List<IDspTask> tasks) {
		for (IDspTask t : tasks) {
			add(t);
		}
	}

	public synchronized void remove(IDspTask task) {
		targets.remove(((SimTask) task).target);
	}

	public synchronized void remove(List<IDspTask> tasks) {
		for (IDspTask t : tasks) {
			remove(t);
		}
	}

	public synchronized boolean canAdd(List<IDspTask> tasks) {
		for (IDspTask t : tasks) {
			if (targets.contains(((SimTask) t).target)) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean canRemove(List<IDspTask> tasks) {
		for (IDspTask t : tasks) {
			if (!targets.contains(((SimTask) t).target)) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean canEnableSyncMode() {
		return targets.size() > 1;
	}

	public void enableSyncMode(boolean enable) {
		boolean disabled;
		synchronized (this) {
			disabled = syncMode && !enable;
			syncMode = enable;
		}
		if (disabled) {
			app.post(() -> onSyncModeDisabled.fire());
		}
	}

	public ISimpleEvent onSyncModeDisabled() {
		return onSyncModeDisabled;
	}

	public void run() {
		for (SimTarget t : members()) {
			t.run();
		}
	}

	public void halt() {
		for (SimTarget t : members()) {
			t.halt();
		}
	}

	public void stepInto() {
		for (SimTarget t : members()) {
			t.step();
		}
	}

	/**
	 * Step over, step out and both assembly steps take the same single step as stepInto in this
	 * stub, whereas a real debugger's step over runs through called functions and its step out
	 * runs until the current function returns.
	 */
	public void stepOver() {
		stepInto();
	}

	public void stepOut() {
		stepInto();
	}

	public void asmStepInto() {
		stepInto();
	}

	public void asmStepOver() {
		stepInto();
	}

	public void cpuReset() {
		for (SimTarget t : members()) {
			t.moveTo(t.entryPoint, ITargetState.HaltReason.RESET);
		}
	}

	public void targetConnect(IBooleanEventListener listener) {
		for (SimTarget t : members()) {
			t.connect();
		}
		app.post(() -> listener.onEvent(true));
	}

	public void targetDisconnect(ISimpleEventListener listener) {
		for (SimTarget t : members()) {
			t.disconnect();
		}
		app.post(() -> listener.onEvent());
	}
}

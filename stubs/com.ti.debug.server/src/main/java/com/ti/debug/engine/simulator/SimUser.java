/*
 * Part of the stand-in for the debug server (the native server is not shipped): a user of a
 * debug task, through which the code runs, halts and steps the simulated CPU and hears its
 * events. Step into/over/out and their assembly forms all execute one instruction.
 */
package com.ti.debug.engine.simulator;

import com.ti.debug.engine.IDspRegister;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IRegisteredView;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.ITransaction;
import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.ISimpleEvent;
import com.ti.debug.engine.events.types.IStringEvent;
import com.ti.debug.engine.events.types.IStringEventListener;

/**
 * Passes each run, halt and step request straight to the task's simulated target, and hands out
 * that target's own event objects, so all users of one task share them. Events the simulator never
 * raises come from this user's own fields, which this class never fires.
 */
final class SimUser implements IDspUser {

	private final SimTask task;
	private final SimTarget target;
	private boolean disposed;
	// events the simulated CPU never raises: it has no console, power or memory-map changes
	private final Events.Simple quiet = new Events.Simple();
	private final Events.Bool quietBool = new Events.Bool();
	private final Events.Str stdOut = new Events.Str();
	private final Events.Str stdErr = new Events.Str();
	private final Events.Obj<Object> stdIn = new Events.Obj<Object>();

	SimUser(SimTask task) {
		this.task = task;
		this.target = task.target;
	}

	public void dispose() {
		disposed = true;
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void run() {
		target.run();
	}

	public void halt() {
		target.halt();
	}

	public void freeRun() {
		target.freeRun();
	}

	public void stepInto() {
		target.step();
	}

	/**
	 * Steps a single instruction, as every step method here does, whereas a debugger's step over
	 * runs through a called function and its step out runs on until the function returns.
	 */
	public void stepOver() {
		target.step();
	}

	public void stepOut() {
		target.step();
	}

	public void asmStepInto() {
		target.step();
	}

	public void asmStepOver() {
		target.step();
	}

	public void restart() {
		target.moveTo(target.entryPoint, ITargetState.HaltReason.RESET);
	}

	public void goMain(IStringEventListener listener) {
		SimSymbols.Symbol main = target.symbols.get("main");
		if (main == null) {
			target.app.post(() -> listener.onEvent("No symbol main is loaded."));
			return;
		}
		target.moveTo(main.address, ITargetState.HaltReason.UNKNOWN);
		target.app.post(() -> listener.onEvent(null));
	}

	public boolean capableExecutionControl() {
		return true;
	}

	public boolean capableFreeRun() {
		return true;
	}

	public boolean allowUserToPerform(AccessType accessType) {
		return target.isConnected();
	}

	private boolean halted() {
		synchronized (target) {
			return target.isConnected() && target.execution == ITargetState.ExecutionState.HALTED;
		}
	}

	public boolean getStepIntoAllowed() {
		return halted();
	}

	public boolean getStepOverAllowed() {
		return halted();
	}

	public boolean getStepOutAllowed() {
		return halted();
	}

	public boolean getAsmStepIntoAllowed() {
		return halted();
	}

	public boolean getAsmStepOverAllowed() {
		return halted();
	}

	public ITransaction beginRefresh() {
		return new ITransaction() {
			private boolean done;

			public void dispose() {
				done = true;
			}

			public boolean isDisposed() {
				return done;
			}
		};
	}

	public IDspValue createDspValue(IDspValue.Type type, long value) {
		return new SimValue(type, value);
	}

	public IDspValue createDspValue(int typeCode, long value) {
		return new SimValue(SimValue.typeOfCode(typeCode), value);
	}

	public int getDspRegisterID(String name) {
		int id = SimTarget.registerIndex(name);
		if (id < 0) {
			throw new com.ti.xpcom.XPCOMException("No register named " + name);
		}
		return id;
	}

	public IDspRegister createDspRegister(final int index) {
		return new IDspRegister() {
			public int getDspValue(IDspValue value, int unused) {
				((SimValue) value).assignLong(target.getRegister(index));
				return 0;
			}

			public int getID() {
				return index;
			}

			public void dispose() {
			}

			public boolean isDisposed() {
				return false;
			}
		};
	}

	public ISymbolManager getSymbolManager() {
		return task.getSymbolManager();
	}

	public int getTargetFamilyID() {
		return task.getFamilyID();
	}

	public int getTargetSubFamilyID() {
		return 0;
	}

	public int getTargetType() {
		return 0;
	}

	public int addrSizeInBits(short page) {
		return 32;
	}

	public int addressableDataSizeInBits(short page) {
		return 8;
	}

	public int wordSizeInBits(short page) {
		return 32;
	}

	public short numberOfMemoryPages() {
		return SimTarget.PAGES;
	}

	public String nameOfMemoryPage(short page) {
		return page == 0 ? "Program" : "Data";
	}

	public IRegisteredView registerViewForRefresh(String name) {
		return new IRegisteredView() {
			private boolean disposed;

			public IObjectEvent onRefreshWithReason() {
				return target.onRefreshWithReason;
			}

			public void dispose() {
				disposed = true;
			}

			public boolean isDisposed() {
				return disposed;
			}
		};
	}

	public ISimpleEvent onRunning() {
		return target.onRunning;
	}

	public IObjectEvent onHalt() {
		return target.onHalt;
	}

	public ISimpleEvent onExecutionStatusChanged() {
		return target.onExecutionStatusChanged;
	}

	public IObjectEvent onRefreshWithReason() {
		return target.onRefreshWithReason;
	}

	public ISimpleEvent onDisconnected() {
		return target.onDisconnected;
	}

	public IObjectEvent onFileLoaded() {
		return target.onFileLoaded;
	}

	public IBooleanEvent onNewSymbols() {
		return target.onNewSymbols;
	}

	public ISimpleEvent onSecureStatusChanged() {
		return target.onSecureStatusChanged;
	}

	public ISimpleEvent onAllowedUserAccessesChanged() {
		return target.onExecutionStatusChanged;
	}

	public IBooleanEvent onGlobalBreakpointsChanged() {
		return quietBool;
	}

	public ISimpleEvent onHeldInReset() {
		return quiet;
	}

	public ISimpleEvent onMemoryMapUpdate() {
		return quiet;
	}

	public ISimpleEvent onPowerStatusChanged() {
		return quiet;
	}

	public IStringEvent onStdErr() {
		return stdErr;
	}

	public IStringEvent onStdOut() {
		return stdOut;
	}

	public IObjectEvent onStdIn() {
		return stdIn;
	}
}

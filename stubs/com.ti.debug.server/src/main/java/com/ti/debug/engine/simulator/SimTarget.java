/*
 * Part of the stand-in for the debug server (the native server is not shipped): one simulated
 * CPU. Memory is byte-addressed per page and keeps what is written (unwritten bytes read 0);
 * registers hold 32-bit values; the program counter is register "PC". Running stops at the
 * first enabled breakpoint after the program counter, as if execution had reached it.
 */
package com.ti.debug.engine.simulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ITargetConnection.ConnectionStatus;
import com.ti.debug.engine.ITargetState.ExecutionState;
import com.ti.debug.engine.ITargetState.HaltReason;
import com.ti.debug.engine.events.data.IBreakpointHitData;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IRefreshEventData;

final class SimTarget {

	static final String[] REGISTER_NAMES = { "PC", "SP", "LR", "SR", "R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8",
			"R9", "R10", "R11", "R12", "R13", "R14", "R15" };
	static final int PC = 0;
	static final int SP = 1;
	/** Size of one simulated instruction in bytes; a step advances the program counter by it. */
	static final int INSTRUCTION_SIZE = 4;
	static final short PAGES = 2;

	final SimApplication app;
	final String name;
	final String isa;
	final String fullPath;

	private final List<TreeMap<Long, Byte>> memory = new ArrayList<TreeMap<Long, Byte>>();
	private final long[] registers = new long[REGISTER_NAMES.length];
	ConnectionStatus connection = ConnectionStatus.DISCONNECTED;
	ExecutionState execution = ExecutionState.HALTED;
	HaltReason haltReason = HaltReason.UNKNOWN;
	boolean secured;
	boolean skipBreakpoints;
	final List<SimBreakpoint> breakpoints = new ArrayList<SimBreakpoint>();
	/** The breakpoints lifted off the CPU when it was disconnected, to restore once it is connected again. */
	final List<SimBreakpoint> debugState = new ArrayList<SimBreakpoint>();
	final Map<String, SimSymbols.Symbol> symbols = new HashMap<String, SimSymbols.Symbol>();
	/** The functions of the loaded symbols' debugging information, with their parameters and locals. */
	final List<SimDwarf.Function> functions = new ArrayList<SimDwarf.Function>();
	/** The files connected to pins (by pin name) and to ports (by "address@page"). */
	final Map<String, String> pins = new TreeMap<String, String>();
	final Map<String, String> ports = new TreeMap<String, String>();
	String programFile;
	long entryPoint;
	/** Instructions stepped since the start, the profile clock's cycles. */
	volatile long steps;

	// events every user of this CPU hears
	final Events.Simple onConnected = new Events.Simple();
	final Events.Simple onDisconnected = new Events.Simple();
	final Events.Bool onDisconnecting = new Events.Bool();
	final Events.Simple onWaitingToConnect = new Events.Simple();
	final Events.Simple onRunning = new Events.Simple();
	final Events.Obj<IEventData<IDspValue>> onHalt = new Events.Obj<IEventData<IDspValue>>();
	final Events.Obj<IBreakpointHitData> onBreakpointHit = new Events.Obj<IBreakpointHitData>();
	final Events.Obj<IEventData<IBreakpoint>> onBreakpointAdded = new Events.Obj<IEventData<IBreakpoint>>();
	final Events.Obj<IEventData<IBreakpoint>> onBreakpointRemoved = new Events.Obj<IEventData<IBreakpoint>>();
	final Events.Obj<IEventData<IBreakpoint>> onBreakpointModified = new Events.Obj<IEventData<IBreakpoint>>();
	final Events.Simple onExecutionStatusChanged = new Events.Simple();
	final Events.Obj<IRefreshEventData> onRefreshWithReason = new Events.Obj<IRefreshEventData>();
	final Events.Bool onNewSymbols = new Events.Bool();
	final Events.Obj<Object> onFileLoaded = new Events.Obj<Object>();
	final Events.Simple onSecureStatusChanged = new Events.Simple();
	final Events.Simple onRemoveDebugState = new Events.Simple();
	final Events.Simple onRestoreDebugState = new Events.Simple();
	final Events.Bool onOSAwareDebugEnabled = new Events.Bool();
	final Events.Bool onOSAwareDebugEnabledFailed = new Events.Bool();

	SimTarget(SimApplication app, String name, String isa, String fullPath) {
		this.app = app;
		this.name = name;
		this.isa = isa;
		this.fullPath = fullPath;
		for (int i = 0; i < PAGES; i++) {
			memory.add(new TreeMap<Long, Byte>());
		}
	}

	synchronized int readByte(int page, long address) {
		Byte b = memory.get(page).get(address & 0xFFFFFFFFL);
		return b == null ? 0 : b & 0xFF;
	}

	synchronized void writeByte(int page, long address, int value) {
		memory.get(page).put(address & 0xFFFFFFFFL, (byte) value);
	}

	/** Reads a little-endian word of size bytes. */
	synchronized long read(int page, long address, int size) {
		long v = 0;
		for (int i = size - 1; i >= 0; i--) {
			v = (v << 8) | readByte(page, address + i);
		}
		return v;
	}

	synchronized void write(int page, long address, int size, long value) {
		for (int i = 0; i < size; i++) {
			writeByte(page, address + i, (int) (value >>> (8 * i)));
		}
	}

	synchronized long getRegister(int index) {
		return registers[index];
	}

	synchronized void setRegister(int index, long value) {
		registers[index] = value & 0xFFFFFFFFL;
	}

	static int registerIndex(String name) {
		for (int i = 0; i < REGISTER_NAMES.length; i++) {
			if (REGISTER_NAMES[i].equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	boolean isConnected() {
		return connection == ConnectionStatus.CONNECTED;
	}

	void checkConnected() {
		if (!isConnected()) {
			throw new com.ti.xpcom.XPCOMException("Target " + name + " is not connected.");
		}
	}

	void connect() {
		synchronized (this) {
			connection = ConnectionStatus.CONNECTED;
			execution = ExecutionState.HALTED;
		}
		app.post(() -> {
			onConnected.fire();
			onExecutionStatusChanged.fire();
			onRefreshWithReason.fire(new SimData.Refresh(IRefreshEventData.RefreshReason.TargetConnected));
		});
	}

	void disconnect() {
		synchronized (this) {
			if (!isConnected()) {
				return;
			}
			connection = ConnectionStatus.DISCONNECTING;
			debugState.clear();
			debugState.addAll(breakpoints);
			for (SimBreakpoint bp : breakpoints) {
				bp.added = false;
			}
			breakpoints.clear();
		}
		app.post(() -> {
			onDisconnecting.fire(true);
			synchronized (this) {
				connection = ConnectionStatus.DISCONNECTED;
			}
			onDisconnected.fire();
		});
	}

	synchronized boolean hasDebugStateToRestore() {
		return isConnected() && !debugState.isEmpty();
	}

	/** Puts the breakpoints of the debug state kept at the last disconnect back on the CPU. */
	void restoreDebugState() {
		checkConnected();
		final List<SimBreakpoint> restored;
		synchronized (this) {
			restored = new ArrayList<SimBreakpoint>(debugState);
			debugState.clear();
			for (SimBreakpoint bp : restored) {
				bp.added = true;
			}
			breakpoints.addAll(restored);
		}
		app.post(() -> {
			onRestoreDebugState.fire();
			for (SimBreakpoint bp : restored) {
				onBreakpointModified.fire(new SimData.EventData<IBreakpoint>(bp));
			}
		});
	}

	/** Starts execution; it halts at the next enabled breakpoint after the PC, if any. */
	void run() {
		checkConnected();
		final SimBreakpoint next;
		synchronized (this) {
			execution = ExecutionState.RUNNING;
			next = skipBreakpoints ? null : nextBreakpoint(getRegister(PC));
		}
		app.post(() -> {
			onRunning.fire();
			onExecutionStatusChanged.fire();
		});
		if (next != null) {
			app.post(() -> {
				synchronized (this) {
					if (execution != ExecutionState.RUNNING) {
						return;
					}
					setRegister(PC, next.address());
				}
				halted(HaltReason.BREAKPOINT, next);
			});
		}
	}

	void freeRun() {
		checkConnected();
		synchronized (this) {
			execution = ExecutionState.FREE_RUNNING;
		}
		app.post(() -> {
			onRunning.fire();
			onExecutionStatusChanged.fire();
		});
	}

	void halt() {
		checkConnected();
		synchronized (this) {
			if (execution == ExecutionState.HALTED) {
				return;
			}
		}
		app.post(() -> halted(HaltReason.USER_HALT, null));
	}

	/** Executes one instruction: the PC moves on by one instruction. */
	void step() {
		checkConnected();
		synchronized (this) {
			execution = ExecutionState.RUNNING;
			setRegister(PC, getRegister(PC) + INSTRUCTION_SIZE);
			steps++;
		}
		app.post(() -> {
			onRunning.fire();
			halted(HaltReason.STEP_COMPLETE, null);
		});
	}

	/** Moves the PC to an address and halts there (reset, restart, go to main). */
	void moveTo(long address, HaltReason reason) {
		checkConnected();
		synchronized (this) {
			setRegister(PC, address);
		}
		app.post(() -> halted(reason, null));
	}

	private void halted(HaltReason reason, SimBreakpoint hit) {
		synchronized (this) {
			execution = ExecutionState.HALTED;
			haltReason = reason;
		}
		onHalt.fire(new SimData.EventData<IDspValue>(new SimValue(IDspValue.Type.POINTER, getRegister(PC))));
		if (hit != null) {
			onBreakpointHit.fire(new SimData.BreakpointHit(hit));
		}
		onExecutionStatusChanged.fire();
		onRefreshWithReason.fire(new SimData.Refresh(IRefreshEventData.RefreshReason.TargetHalt));
	}

	/** The next enabled breakpoint after the PC that halts when passed (see its skip count), or null. */
	private SimBreakpoint nextBreakpoint(long pc) {
		TreeMap<Long, SimBreakpoint> ahead = new TreeMap<Long, SimBreakpoint>();
		for (SimBreakpoint bp : breakpoints) {
			if (bp.isEnabled() && bp.isAdded() && bp.hasAddress() && bp.address() > pc) {
				ahead.putIfAbsent(bp.address(), bp);
			}
		}
		for (SimBreakpoint bp : ahead.values()) {
			if (bp.haltsOnPass()) {
				return bp;
			}
		}
		return null;
	}
}

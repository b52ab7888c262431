/*
 * Part of the stand-in for the debug server (the native server is not shipped): a debug task,
 * i.e. one simulated CPU with its connection, state, memory, symbols, breakpoints, reset and
 * expression evaluator, registers, call stack, profile clock, data streams and the GEL menu of the
 * GEL files loaded on it. Managers the simulated CPU does not have (trace, disassembly) are absent
 * (null); its OS awareness manager reports no OS.
 */
package com.ti.debug.engine.simulator;

import com.ti.debug.engine.IAdvancedReset;
import com.ti.debug.engine.ICallStackRequestor;
import com.ti.debug.engine.IDisAsmManager;
import com.ti.debug.engine.IGelMenu;
import com.ti.debug.engine.IOSAwareManager;
import com.ti.debug.engine.IProfileClockManager;
import com.ti.debug.engine.IRegisterAccess;
import com.ti.debug.engine.IRegisterServer;
import com.ti.debug.engine.IStateStorageManager;
import com.ti.debug.engine.datastream.IStreamFactory;
import com.ti.debug.engine.IAdvancedResets;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IBreakpointModifier;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.IGlobalBreakpoints;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IProcessorInfo;
import com.ti.debug.engine.IResetManager;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITargetState;
import com.ti.debug.engine.events.types.IBooleanEvent;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.ISimpleEvent;

/**
 * Builds one debug task over a simulated CPU: the per-area helpers are made once in the
 * constructor and share the target, while the state, connection, reset, processor and
 * global-breakpoint views are new objects on each call that read the target or this task under a
 * lock. Where a real debug server asks the device, this class answers with fixed values:
 * little-endian on every page, powered, no state storage, a nonzero family ID only for an ISA name
 * starting with MSP430, and null for the disassembly and state storage managers.
 */
final class SimTask implements IDspTask {

	final SimTarget target;
	private final SimMemoryAccess memory;
	private final SimSymbols symbols;
	private final SimBreakpointManager breakpoints;
	private final SimEvaluator evaluator;
	private final SimRegisters registers;
	private final SimStreamFactory streams;
	private final SimProfileClock clock;
	private boolean globalBreakpoints = true;
	private boolean haltOnReset = true;

	SimTask(SimTarget target) {
		this.target = target;
		this.memory = new SimMemoryAccess(target);
		this.symbols = new SimSymbols(target);
		this.breakpoints = new SimBreakpointManager(target);
		this.evaluator = new SimEvaluator(target);
		this.registers = new SimRegisters(target);
		this.streams = new SimStreamFactory(target);
		this.clock = new SimProfileClock(target);
	}

	public IDspUser createDspUser() {
		return new SimUser(this);
	}

	public String getName() {
		return target.name;
	}

	public String getFullPathName() {
		return target.fullPath;
	}

	public String getTargetType() {
		return target.isa;
	}

	/** @return the CPU family's number: 430 (0x1AE) for an MSP430, else 0 */
	int getFamilyID() {
		return target.isa.toUpperCase().startsWith("MSP430") ? 0x01AE : 0;
	}

	public boolean isBigEndian(short page) {
		return false;
	}

	public IMemoryAccess getMemoryAccess() {
		return memory;
	}

	public ISymbolManager getSymbolManager() {
		return symbols;
	}

	public IBreakpointManager getBreakpointManager() {
		return breakpoints;
	}

	public IBreakpointModifier getBreakpointModifier() {
		return breakpoints;
	}

	public IExpressionEvaluator getExpressionEvaluator() {
		return evaluator;
	}

	public String[] getGelFiles() {
		return evaluator.gelFiles();
	}

	public boolean capableStateStorage() {
		return false;
	}

	public IProcessorInfo getProcessorInfo() {
		return new IProcessorInfo() {
			public int getProcessorID() {
				return 0;
			}

			public int getTargetFamilyID() {
				return getFamilyID();
			}

			public int getTargetRev() {
				return 0;
			}

			public int getTargetSubFamilyID() {
				return 0;
			}

			public int getTargetType() {
				return 0;
			}
		};
	}

	public IGlobalBreakpoints getGlobalBreakpoints() {
		return new IGlobalBreakpoints() {
			public boolean canModifyGlobalBreakpoints() {
				return true;
			}

			public void enable(boolean flag) {
				synchronized (SimTask.this) {
					globalBreakpoints = flag;
				}
			}

			public boolean isEnabled() {
				synchronized (SimTask.this) {
					return globalBreakpoints;
				}
			}
		};
	}

	public IResetManager getResetManager() {
		return new IResetManager() {
			public boolean capableHaltOnReset() {
				return true;
			}

			public boolean getResetMode() {
				synchronized (SimTask.this) {
					return haltOnReset;
				}
			}

			public void setResetMode(boolean flag) {
				synchronized (SimTask.this) {
					haltOnReset = flag;
				}
			}

			public IAdvancedResets getAdvancedResets() {
				final IAdvancedReset cpuReset = new IAdvancedReset() {
					public boolean allowed() {
						return target.isConnected();
					}

					public String getName() {
						return "CPU Reset";
					}

					public void issueReset() {
						target.moveTo(target.entryPoint, ITargetState.HaltReason.RESET);
					}
				};
				// resets every CPU of the configuration that is connected
				final IAdvancedReset systemReset = new IAdvancedReset() {
					public boolean allowed() {
						return target.isConnected();
					}

					public String getName() {
						return "System Reset";
					}

					public void issueReset() {
						for (SimTarget t : target.app.targets()) {
							if (t.isConnected()) {
								t.moveTo(t.entryPoint, ITargetState.HaltReason.RESET);
							}
						}
					}
				};
				return new IAdvancedResets() {
					public int getCount() {
						return 2;
					}

					public IAdvancedReset getDefaultReset() {
						return cpuReset;
					}

					public IAdvancedReset item(int index) {
						return index == 0 ? cpuReset : systemReset;
					}
				};
			}
		};
	}

	public ITargetState getTargetState() {
		return new ITargetState() {
			public ExecutionState getExecutionState() {
				synchronized (target) {
					return target.execution;
				}
			}

			public HaltReason getHaltReason() {
				synchronized (target) {
					return target.haltReason;
				}
			}

			public boolean haltInUserContext() {
				return true;
			}

			public boolean isPowered() {
				return true;
			}

			public boolean isSecured() {
				synchronized (target) {
					return target.secured;
				}
			}
		};
	}

	public ITargetConnection getTargetConnection() {
		return new ITargetConnection() {
			public boolean disconnectCapable() {
				return true;
			}

			public ConnectionStatus getConnectionStatus2() {
				synchronized (target) {
					return target.connection;
				}
			}

			public boolean hasDebugStateToRestore() {
				return target.hasDebugStateToRestore();
			}

			public ISimpleEvent onConnected() {
				return target.onConnected;
			}

			public ISimpleEvent onDisconnected() {
				return target.onDisconnected;
			}

			public IBooleanEvent onDisconnecting() {
				return target.onDisconnecting;
			}

			public ISimpleEvent onRemoveDebugState() {
				return target.onRemoveDebugState;
			}

			public ISimpleEvent onRestoreDebugState() {
				return target.onRestoreDebugState;
			}

			public ISimpleEvent onWaitingToConnect() {
				return target.onWaitingToConnect;
			}

			public void restoreDebugState() {
				target.restoreDebugState();
			}

			public void targetConnect(final IBooleanEventListener listener) {
				target.connect();
				target.app.post(() -> listener.onEvent(true));
			}
		};
	}

	// The simulated CPU has no disassembler or trace.

	public IDisAsmManager createDisAsmManager() {
		return null;
	}

	public ICallStackRequestor getCallStackRequestor() {
		return new SimStack(target);
	}

	/** The hotmenu items of the GEL files loaded on the CPU, as they are now. */
	public IGelMenu getGelMenu() {
		return new SimGel(evaluator.gelFiles());
	}

	/** The simulated CPU runs no operating system: task-level debugging stays off and can't be turned on. */
	public IOSAwareManager getOSAwareManager() {
		return new IOSAwareManager() {
			public boolean allowUserToModify() {
				return false;
			}

			public void disableTaskLevelDebug() {
				// never enabled
			}

			public void enableTaskLevelDebug(String osName) {
				target.app.post(() -> target.onOSAwareDebugEnabledFailed.fire(true));
			}

			public String getOSName() {
				return null;
			}

			public boolean isTaskLevelDebugEnabled() {
				return false;
			}

			public IBooleanEvent onOSAwareDebugEnabled() {
				return target.onOSAwareDebugEnabled;
			}

			public IBooleanEvent onOSAwareDebugEnabledFailed() {
				return target.onOSAwareDebugEnabledFailed;
			}
		};
	}

	public IProfileClockManager getProfileClockManager() {
		return clock;
	}

	public IRegisterAccess getRegisterAccess() {
		return registers;
	}

	public IRegisterServer getRegisterServer() {
		return registers;
	}

	public IStateStorageManager getStateStorageManager() {
		return null;
	}

	public IStreamFactory getStreamFactory() {
		return streams;
	}
}

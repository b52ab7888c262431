/*
 * Part of the stand-in for the debug server (the native server is not shipped): the call stack
 * of a simulated CPU. It has one frame, at the program counter, in the function whose symbol
 * is the nearest at or below the program counter (or, without symbols, a function named by
 * the address). Its parameters and locals are those of the function whose code range (from the
 * program's debugging information) holds the program counter; their values are read from the
 * registers and memory as they are. The simulator reads no line information, so no frame maps to
 * a source line.
 */
package com.ti.debug.engine.simulator;

import java.util.ArrayList;
import java.util.List;

import com.ti.debug.engine.ICallFrame;
import com.ti.debug.engine.ICallStack;
import com.ti.debug.engine.ICallStackRequestor;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILineInfo;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISourceFileName;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.data.ICallStackEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

final class SimStack implements ICallStackRequestor {

	private final SimTarget target;

	SimStack(SimTarget target) {
		this.target = target;
	}

	public com.ti.debug.engine.ICancelable requestCallStack(IObjectEventListener<ICallStackEventData> listener) {
		requestCallStack(1, listener);
		return new SimData.Done();
	}

	public void requestCallStack(int maxFrames, final IObjectEventListener<ICallStackEventData> listener) {
		target.checkConnected();
		final long pc = target.getRegister(SimTarget.PC);
		SimSymbols.Symbol function = null;
		List<SimDwarf.Local> locals = new ArrayList<SimDwarf.Local>();
		synchronized (target) {
			for (SimSymbols.Symbol s : target.symbols.values()) {
				if (s.function && s.address <= pc && (function == null || s.address > function.address)) {
					function = s;
				}
			}
			for (SimDwarf.Function f : target.functions) {
				if (f.start <= pc && pc < f.end) {
					locals = f.locals;
				}
			}
		}
		final Frame frame = new Frame(pc, function == null ? new SimValue(IDspValue.Type.POINTER, pc).toStringCStyleHex() : function.name,
				function == null ? pc : function.address, locals);
		final ICallStack stack = new ICallStack() {
			public ICallFrame getFrame(int index) {
				if (index != 0) {
					throw new IndexOutOfBoundsException("The simulated call stack has one frame.");
				}
				return frame;
			}

			public int getNumFrames() {
				return 1;
			}

			public String reasonUnwindHalted() {
				return "";
			}
		};
		target.app.post(() -> listener.onEvent(new ICallStackEventData() {
			public ICallStack getCallStack() {
				return stack;
			}

			public String getErrorMessage() {
				return null;
			}
		}));
	}

	/** The frame at the program counter. */
	final class Frame implements ICallFrame, IFunctionInfo {
		private final long pc;
		private final String name;
		private final long start;
		private final List<SimDwarf.Local> locals;

		Frame(long pc, String name, long start, List<SimDwarf.Local> locals) {
			this.pc = pc;
			this.name = name;
			this.start = start;
			this.locals = locals;
		}

		/** The place of the frame's parameter or local of that name (in the registers as they are now), or null. */
		SimSymbols.LValue local(String localName) {
			for (SimDwarf.Local l : locals) {
				if (l.name.equals(localName)) {
					if (l.inRegister) {
						return new SimSymbols.LValue(target, l.name, 0, SimTarget.registerIndex("R" + l.register), false);
					}
					long base = l.register < 0 ? 0 : target.getRegister(SimTarget.registerIndex("R" + l.register));
					return new SimSymbols.LValue(target, l.name, (base + l.offset) & 0xFFFFFFFFL, -1, false);
				}
			}
			return null;
		}

		public IFunctionInfo getFunctionInfo() {
			return this;
		}

		public IDspValue getPC() {
			return new SimValue(IDspValue.Type.POINTER, pc);
		}

		public String getName() {
			return name;
		}

		public String getSignature() {
			return name + "()";
		}

		public String getSymbolFileName() {
			synchronized (target) {
				return target.programFile == null ? "" : target.programFile;
			}
		}

		private IValue address(final long a) {
			return new SimSymbols.LValue(target, name, a, SimSymbols.LValue.CONSTANT, false);
		}

		public IValue getLogicalStartAddress() {
			return address(start);
		}

		public IValue getPhysicalStartAddress() {
			return address(start);
		}

		public IValue getPhysicalEndAddress() {
			return address(pc);
		}

		public ILineInfo getStaticLineInfo() {
			return new ILineInfo() {
				public long getBeginAddress(int index) {
					throw new IndexOutOfBoundsException("No line information.");
				}

				public ISourceFileName getFileFullName(int index) {
					throw new IndexOutOfBoundsException("No line information.");
				}

				public int getLineNum(int index) {
					throw new IndexOutOfBoundsException("No line information.");
				}

				public boolean lookupAddressByLine(int line, String file, int[] entry) {
					return false;
				}

				public boolean lookupAddressByLine(int line, int[] entry) {
					return false;
				}

				public boolean lookupLineByAddress(long address, int[] entry) {
					return false;
				}
			};
		}

		public ISourceFileName getFileFullName() {
			return null;
		}

		public int getNumCategories() {
			return 0;
		}

		public int getNumLocals() {
			return locals.size();
		}

		public int getNumLocals(IDspValue frameAddress) {
			return locals.size();
		}

		public ISymbolInfo getLocalInfo(int index) {
			final String localName = locals.get(index).name;
			return new ISymbolInfo() {
				public String getFileName() {
					return getSymbolFileName();
				}

				public ILValue getLValue() {
					return local(localName);
				}

				public String getName() {
					return localName;
				}

				public ISectionInfo getSection() {
					return null;
				}

				public void dispose() {
				}

				public boolean isDisposed() {
					return false;
				}
			};
		}

		public ISymbolInfo getLocalInfo(int index, IDspValue frameAddress) {
			return getLocalInfo(index);
		}

		public ISectionInfo getSection() {
			return null;
		}

		public void dispose() {
		}

		public boolean isDisposed() {
			return false;
		}
	}
}

/*
 * Part of the stand-in for the debug server (the native server is not shipped): symbols and
 * program loading of a simulated CPU. Program files are ELF files, read with the ELF reader of
 * the served CDT core: loading a program writes its allocated sections into page 0 and sets the
 * program counter to the entry point; loading symbols only reads the symbol table. The members of
 * struct variables, found in the file's DWARF information (SimDwarf), are symbols of their own
 * ("variable.member" at the variable's address plus the member's offset); its functions' code
 * ranges with their parameters and locals are kept for the call stack.
 */
package com.ti.debug.engine.simulator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.utils.elf.Elf;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IFileInfo;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISymbolInfoList;
import com.ti.debug.engine.ISymbolSearchResult;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.IType;
import com.ti.debug.engine.IValue;
import com.ti.debug.engine.events.types.IStringEventListener;

final class SimSymbols implements ISymbolManager, ISymbolPackage {

	private final SimTarget target;
	private final List<Symbol> ordered = new ArrayList<Symbol>();
	private boolean programLoaded;

	SimSymbols(SimTarget target) {
		this.target = target;
	}

	/** A symbol of the loaded program. */
	final class Symbol implements ISymbolInfo {
		final String name;
		final long address;
		final boolean function;

		Symbol(String name, long address, boolean function) {
			this.name = name;
			this.address = address;
			this.function = function;
		}

		public String getName() {
			return name;
		}

		public String getFileName() {
			return target.programFile;
		}

		public ILValue getLValue() {
			return new LValue(target, name, address, -1, function);
		}

		public com.ti.debug.engine.ISectionInfo getSection() {
			return null;
		}

		public void dispose() {
		}

		public boolean isDisposed() {
			return false;
		}
	}

	/**
	 * A place in the target (a memory address of page 1, or a register) and the 32-bit value
	 * there; register CONSTANT marks a plain value held in the address field.
	 */
	static final class LValue implements ILValue, ILocation, IValue, IType {
		private final SimTarget target;
		private final String name;
		private final long address;
		private final int register;
		private final boolean function;
		private boolean disposed;

		LValue(SimTarget target, String name, long address, int register, boolean function) {
			this.target = target;
			this.name = name;
			this.address = address;
			this.register = register;
			this.function = function;
		}

		static final int CONSTANT = -2;

		long read() {
			if (register == CONSTANT) {
				return address;
			}
			return register >= 0 ? target.getRegister(register) : target.read(1, address, 4);
		}

		void write(long value) {
			if (register == CONSTANT) {
				throw new IllegalArgumentException(name + " cannot be assigned.");
			}
			if (register >= 0) {
				target.setRegister(register, value);
			} else {
				target.write(1, address, 4, value);
			}
		}

		// ILValue
		public ILocation getLocation() {
			return register != -1 ? null : this;
		}

		/** The place's type: as this place's IType, but its text is the type's name, not the value. */
		public IType getType() {
			final LValue place = this;
			return new IType() {
				public com.ti.debug.engine.IArrayType getArrayType() {
					return place.getArrayType();
				}

				public com.ti.debug.engine.ICompoundType getCompoundType() {
					return place.getCompoundType();
				}

				public com.ti.debug.engine.IEnumType getEnumType() {
					return place.getEnumType();
				}

				public IType getFunctionType() {
					return place.getFunctionType();
				}

				public com.ti.debug.engine.IPointerType getPointerType() {
					return place.getPointerType();
				}

				public com.ti.debug.engine.IReferenceType getReferenceType() {
					return place.getReferenceType();
				}

				public String getString() {
					return place.getTypeString();
				}

				public String getTypeDefName() {
					return place.getTypeDefName();
				}

				public boolean isArray() {
					return place.isArray();
				}

				public boolean isCompound() {
					return place.isCompound();
				}

				public boolean isEnum() {
					return place.isEnum();
				}

				public boolean isFunction() {
					return place.isFunction();
				}

				public boolean isPointer() {
					return place.isPointer();
				}

				public boolean isReference() {
					return place.isReference();
				}
			};
		}

		public IValue getValue() {
			return this;
		}

		public boolean hasLocation() {
			return register == -1;
		}

		public boolean hasValue() {
			return !function;
		}

		// ILocation
		public IValue getAddress() {
			final SimValue a = new SimValue(IDspValue.Type.POINTER, address);
			return new IValue() {
				public IDspValue getDspValue() {
					return a;
				}

				public String getString() {
					return a.toStringCStyleHex();
				}

				public void dispose() {
				}

				public boolean isDisposed() {
					return false;
				}
			};
		}

		public String getAddressString() {
			return new SimValue(IDspValue.Type.POINTER, address).toStringCStyleHex();
		}

		public IRawMemoryRange getRawMemoryRange() {
			return new IRawMemoryRange() {
				public int getAddress() {
					return (int) address;
				}

				public int getAddressSize() {
					return 4;
				}

				public int getPage() {
					return 1;
				}

				public void dispose() {
				}

				public boolean isDisposed() {
					return false;
				}
			};
		}

		public boolean hasRawMemoryRange() {
			return register == -1;
		}

		// IValue
		public IDspValue getDspValue() {
			return new SimValue(function ? IDspValue.Type.POINTER : IDspValue.Type.INT, function ? address : read());
		}

		public String getString() {
			return function ? getAddressString() + " " + name : Long.toString(getDspValue().toLongLong());
		}

		// IType: symbols of the simulated target are 32-bit integers or functions
		String getTypeString() {
			return function ? "void (*)()" : "int";
		}

		public String getTypeDefName() {
			return getTypeString();
		}

		public boolean isFunction() {
			return function;
		}

		public boolean isArray() {
			return false;
		}

		public boolean isCompound() {
			return false;
		}

		public boolean isEnum() {
			return false;
		}

		public boolean isPointer() {
			return false;
		}

		public boolean isReference() {
			return false;
		}

		public com.ti.debug.engine.IArrayType getArrayType() {
			return null;
		}

		public com.ti.debug.engine.ICompoundType getCompoundType() {
			return null;
		}

		public com.ti.debug.engine.IEnumType getEnumType() {
			return null;
		}

		public IType getFunctionType() {
			return function ? this : null;
		}

		public com.ti.debug.engine.IPointerType getPointerType() {
			return null;
		}

		public com.ti.debug.engine.IReferenceType getReferenceType() {
			return null;
		}

		public void dispose() {
			disposed = true;
		}

		public boolean isDisposed() {
			return disposed;
		}
	}

	/** Reads the symbols (and, for a program, the loadable sections) of an ELF file. */
	private String read(String file, long codeOffset, long dataOffset, boolean program, boolean replace) {
		Elf elf = null;
		try {
			elf = new Elf(file);
			elf.loadSymbols();
			List<Symbol> read = new ArrayList<Symbol>();
			for (Elf.Symbol s : elf.getSymbols()) {
				String n = s.toString();
				int type = s.st_type();
				if (n == null || n.isEmpty() || (type != Elf.Symbol.STT_FUNC && type != Elf.Symbol.STT_OBJECT)) {
					continue;
				}
				boolean function = type == Elf.Symbol.STT_FUNC;
				long address = s.st_value.getValue().longValue() + (function ? codeOffset : dataOffset);
				read.add(new Symbol(n, address, function));
			}
			// the members of struct variables are places of their own, named "variable.member"
			Map<String, Map<String, Long>> structs;
			try {
				structs = SimDwarf.members(elf);
			} catch (IOException | RuntimeException e) {
				structs = new HashMap<String, Map<String, Long>>(); // no readable debugging information
			}
			List<SimDwarf.Function> functions;
			try {
				functions = SimDwarf.functions(elf, codeOffset, dataOffset);
			} catch (IOException | RuntimeException e) {
				functions = new ArrayList<SimDwarf.Function>();
			}
			List<Symbol> members = new ArrayList<Symbol>();
			for (Symbol v : read) {
				Map<String, Long> m = structs.get(v.name);
				if (m != null && !v.function) {
					for (Map.Entry<String, Long> e : m.entrySet()) {
						members.add(new Symbol(e.getKey(), v.address + e.getValue(), false));
					}
				}
			}
			if (program) {
				for (Elf.Section sec : elf.getSections()) {
					if (sec.sh_type == Elf.Section.SHT_PROGBITS && (sec.sh_flags & Elf.Section.SHF_ALLOC) != 0) {
						byte[] data = sec.loadSectionData();
						long base = sec.sh_addr.getValue().longValue() + codeOffset;
						for (int i = 0; i < data.length; i++) {
							target.writeByte(0, base + i, data[i]);
						}
					}
				}
				target.entryPoint = elf.getELFhdr().e_entry.getValue().longValue() + codeOffset;
			}
			synchronized (this) {
				if (replace) {
					ordered.clear();
					target.symbols.clear();
					target.functions.clear();
				}
				target.functions.addAll(functions);
				for (Symbol s : read) {
					ordered.add(s);
					target.symbols.put(s.name, s);
				}
				for (Symbol s : members) {
					target.symbols.put(s.name, s);
				}
				target.programFile = file;
				if (program) {
					programLoaded = true;
				}
			}
			return null;
		} catch (IOException e) {
			return "Cannot read " + file + ": " + e.getMessage();
		} finally {
			if (elf != null) {
				elf.dispose();
			}
		}
	}

	private void finish(final String error, final boolean program, final IStringEventListener listener) {
		if (error == null && program && target.isConnected()) {
			target.moveTo(target.entryPoint, com.ti.debug.engine.ITargetState.HaltReason.RESET);
		}
		target.app.post(() -> {
			if (error == null) {
				target.onNewSymbols.fire(true);
			}
			if (program) {
				target.onFileLoaded.fire(new SimData.FileLoaded(error == null ? 0 : 1));
			}
			listener.onEvent(error);
		});
	}

	public void requestProgramLoad(String file, IStringEventListener listener) {
		target.checkConnected();
		finish(read(file, 0, 0, true, true), true, listener);
	}

	public void requestFileLoad(String file, IStringEventListener listener) {
		requestProgramLoad(file, listener);
	}

	public void requestBinFileProgramLoad(String file, long address, IStringEventListener listener) {
		target.checkConnected();
		String error = null;
		try {
			byte[] data = Files.readAllBytes(Paths.get(file));
			for (int i = 0; i < data.length; i++) {
				target.writeByte(0, address + i, data[i]);
			}
		} catch (IOException e) {
			error = "Cannot read " + file + ": " + e.getMessage();
		}
		final String result = error;
		target.app.post(() -> listener.onEvent(result));
	}

	public void requestProgramVerify(String file, IStringEventListener listener) {
		String error = null;
		Elf elf = null;
		try {
			elf = new Elf(file);
			for (Elf.Section sec : elf.getSections()) {
				if (sec.sh_type == Elf.Section.SHT_PROGBITS && (sec.sh_flags & Elf.Section.SHF_ALLOC) != 0) {
					byte[] data = sec.loadSectionData();
					long base = sec.sh_addr.getValue().longValue();
					for (int i = 0; i < data.length && error == null; i++) {
						if (target.readByte(0, base + i) != (data[i] & 0xFF)) {
							error = "Verification failed at " + Long.toHexString(base + i);
						}
					}
				}
			}
		} catch (IOException e) {
			error = "Cannot read " + file + ": " + e.getMessage();
		} finally {
			if (elf != null) {
				elf.dispose();
			}
		}
		final String result = error;
		target.app.post(() -> listener.onEvent(result));
	}

	public void requestSymbolLoad(String file, IStringEventListener listener) {
		finish(read(file, 0, 0, false, true), false, listener);
	}

	public void requestSymbolLoadWithOffset(String file, long codeOffset, long dataOffset, IStringEventListener listener) {
		finish(read(file, codeOffset, dataOffset, false, true), false, listener);
	}

	public void requestSymbolAdd(String file, IStringEventListener listener) {
		finish(read(file, 0, 0, false, false), false, listener);
	}

	public void requestSymbolAddWithOffset(String file, long codeOffset, long dataOffset, IStringEventListener listener) {
		finish(read(file, codeOffset, dataOffset, false, false), false, listener);
	}

	public void requestSymbolRemove(String file, IStringEventListener listener) {
		requestSymbolUnload(listener);
	}

	public synchronized void requestSymbolUnload(IStringEventListener listener) {
		ordered.clear();
		target.symbols.clear();
		target.functions.clear();
		programLoaded = false;
		target.app.post(() -> {
			target.onNewSymbols.fire(false);
			listener.onEvent(null);
		});
	}

	public boolean capableProgramOrSymbolLoad() {
		return true;
	}

	public boolean isProgramLoadAllowed() {
		return target.isConnected();
	}

	public boolean isProgramVerifyAllowed() {
		return target.isConnected();
	}

	public synchronized boolean isProgramLoaded() {
		return programLoaded;
	}

	public ISymbolPackage getSymbolPackage() {
		return this;
	}

	// ISymbolPackage: the globals are the loaded symbols

	public synchronized int getNumGlobals() {
		return ordered.size();
	}

	public synchronized ISymbolInfo getGlobalInfo(int index) {
		return ordered.get(index);
	}

	public synchronized ISymbolInfo lookupGlobalName(String name) {
		return target.symbols.get(name);
	}

	public synchronized ILValue lookupLValue(String name) {
		Symbol s = target.symbols.get(name);
		return s == null ? null : s.getLValue();
	}

	/** The symbol at the highest address not above the given address. */
	public synchronized ISymbolInfo lookupSymbol(int address, int page, boolean flag) {
		Symbol best = null;
		long a = address & 0xFFFFFFFFL;
		for (Symbol s : ordered) {
			if (s.address <= a && (best == null || s.address > best.address)) {
				best = s;
			}
		}
		return best;
	}

	public synchronized int getNumSymbolFiles() {
		return target.programFile == null ? 0 : 1;
	}

	public synchronized String getSymbolFileName(int index) {
		return target.programFile;
	}

	public ISymbolPackage getSymbolFileSymbolPackage(int index) {
		return this;
	}

	public void dispose() {
	}

	public boolean isDisposed() {
		return false;
	}

	// The simulator reads no files, functions, labels, sections or types of the program.

	public IFileInfo getFileInfo(int index) {
		throw new IndexOutOfBoundsException("No source files are loaded.");
	}

	public IFunctionInfo getFunctionInfo(int index) {
		throw new IndexOutOfBoundsException("No function information is loaded.");
	}

	public ISymbolInfo getLabelInfo(int index) {
		throw new IndexOutOfBoundsException("No labels are loaded.");
	}

	public int getNumFiles() {
		return 0;
	}

	public int getNumFunctions() {
		return 0;
	}

	public int getNumLabels() {
		return 0;
	}

	public int getNumSections() {
		return 0;
	}

	public int getNumTypeDefs() {
		return 0;
	}

	public ISectionInfo getSectionInfo(int index) {
		throw new IndexOutOfBoundsException("No sections are loaded.");
	}

	public IType getTypeDef(int index) {
		throw new IndexOutOfBoundsException("No types are loaded.");
	}

	public IFileInfo lookupFileName(String fileName) {
		return null;
	}

	public IFunctionInfo lookupFunctionAddress(int address) {
		return null;
	}

	public ISymbolInfo lookupLabelName(String name) {
		return null;
	}

	public ISymbolInfoList lookupSymbols(int startAddress, int endAddress, int page) {
		return null;
	}

	/** Finds the loaded symbols whose names match the text (as a regular expression, a whole word or a part). */
	public synchronized List<ISymbolSearchResult> search(String text, boolean matchCase, boolean wholeWord, boolean regularExpression,
			ArrayList<ISymbolSearchResult.Type> types) {
		List<ISymbolSearchResult> out = new ArrayList<ISymbolSearchResult>();
		if (!types.contains(ISymbolSearchResult.Type.GLOBAL)) {
			return out;
		}
		java.util.regex.Pattern pattern = regularExpression
				? java.util.regex.Pattern.compile(text, matchCase ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE)
				: null;
		for (final Symbol sym : ordered) {
			String n = matchCase ? sym.name : sym.name.toLowerCase();
			String t = matchCase ? text : text.toLowerCase();
			boolean hit = pattern != null ? pattern.matcher(sym.name).matches() : wholeWord ? n.equals(t) : n.contains(t);
			if (hit) {
				out.add(new ISymbolSearchResult() {
					public ISymbolInfo getGlobal() {
						return sym;
					}
				});
			}
		}
		return out;
	}
}

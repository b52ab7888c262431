package com.ti.dvt.uia.dp;

import com.ti.uia.host.decoder.IExternalSymbolTable;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.cdt.utils.elf.Elf;

/**
 * An endpoint's symbols, read from its program file (ELF) when first asked: names of data and
 * functions at target addresses, symbol values, and the strings the program holds in its loaded
 * sections (for %s arguments). The IDE source reads the same program file the debugger loaded.
 */
public class SymbolTable implements IExternalSymbolTable {

	public enum SymbolSource {
		IDE, OFS
	}

	SymbolSource symbolSource = SymbolSource.OFS;
	String objFileName = null;
	String cpuName = null;

	boolean loaded = false;
	String[] names = new String[0];
	long[] values = new long[0];
	long[] sizes = new long[0];
	int[] types = new int[0];
	Elf.Section[] sections = new Elf.Section[0];
	byte[][] sectionData = new byte[0][];
	int isa = 0;

	public void setSymbolSource(SymbolSource symbolSource) {
		this.symbolSource = symbolSource;
	}

	public SymbolSource getSymbolSource() {
		return symbolSource;
	}

	public void setObjFileName(String objFileName) {
		this.objFileName = objFileName;
		// A new program file is read again on the next lookup.
		loaded = false;
	}

	public String getObjFileName() {
		return objFileName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}

	public String getCpuName() {
		return cpuName;
	}

	/**
	 * Reads the program file once; a missing or unreadable file leaves the table empty.
	 */
	synchronized void load() {
		if (loaded)
			return;
		// Set before reading, so a file that fails to read is not tried again on every lookup.
		loaded = true;
		// With no program file, the table stays empty.
		if (objFileName == null)
			return;
		try {
			Elf elf = new Elf(objFileName);
			try {
				elf.loadSymbols();
				// names are read from the file on demand, so they are taken while it is open
				Elf.Symbol[] symbols = elf.getSymbols();
				names = new String[symbols.length];
				values = new long[symbols.length];
				sizes = new long[symbols.length];
				types = new int[symbols.length];
				for (int i = 0; i < symbols.length; i++) {
					names[i] = symbols[i].toString();
					values[i] = symbols[i].st_value.getValue().longValue();
					sizes[i] = symbols[i].st_size;
					types[i] = symbols[i].st_type();
				}
				isa = elf.getELFhdr().e_machine;
				ArrayList<Elf.Section> loadable = new ArrayList<Elf.Section>();
				ArrayList<byte[]> data = new ArrayList<byte[]>();
				for (Elf.Section s : elf.getSections()) {
					// program data (SHT_PROGBITS) that occupies target memory (SHF_ALLOC)
					if (s.sh_type == Elf.Section.SHT_PROGBITS && (s.sh_flags & Elf.Section.SHF_ALLOC) != 0 && s.sh_size > 0) {
						loadable.add(s);
						data.add(s.loadSectionData());
					}
				}
				sections = loadable.toArray(new Elf.Section[0]);
				sectionData = data.toArray(new byte[0][]);
			} finally {
				// Runs whether or not the read succeeded, so the file is never left open.
				elf.dispose();
			}
		} catch (IOException e) {
			// Every lookup loops over names, so emptying it hides any arrays that were only partly
			// filled.
			names = new String[0];
		}
	}

	String[] lookup(long addr, boolean functions) {
		load();
		ArrayList<String> found = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			int type = types[i];
			boolean func = (type == Elf.Symbol.STT_FUNC);
			// Function lookups take only STT_FUNC symbols; data lookups take STT_OBJECT and
			// STT_NOTYPE. Other types never match.
			if (functions != func || (type != Elf.Symbol.STT_FUNC && type != Elf.Symbol.STT_OBJECT && type != Elf.Symbol.STT_NOTYPE))
				continue;
			// A zero-size symbol covers one byte: value 0x100 with size 0 matches 0x100 only. Size
			// 8 would match 0x100 through 0x107.
			long end = values[i] + Math.max(sizes[i], 1);
			if (addr >= values[i] && addr < end)
				found.add(names[i]);
		}
		// Returns null rather than an empty array when nothing covers the address.
		return found.isEmpty() ? null : found.toArray(new String[0]);
	}

	@Override
	public String getSymbolName(long addr) {
		String[] names = lookupDataSymbol(addr);
		// Takes the first match, in the file's symbol order.
		return names == null ? null : names[0];
	}

	@Override
	public String getFunctionName(long addr) {
		String[] names = lookupFuncName(addr);
		return names == null ? null : names[0];
	}

	/**
	 * @return the zero-terminated string at addr in the program's loaded sections, or null
	 */
	@Override
	public String getDataString(long addr) {
		load();
		for (int i = 0; i < sections.length; i++) {
			long start = sections[i].sh_addr.getValue().longValue();
			byte[] data = sectionData[i];
			if (addr >= start && addr < start + data.length) {
				int from = (int) (addr - start);
				int to = from;
				// Stops at a zero byte, or at the section end when no terminator follows.
				while (to < data.length && data[to] != 0)
					to++;
				// Bytes are decoded with the platform default charset.
				return new String(data, from, to - from);
			}
		}
		return null;
	}

	/**
	 * @return the symbol's value, or -1 if the program has no such symbol
	 */
	@Override
	public long getSymbolValue(String symName) {
		load();
		for (int i = 0; i < names.length; i++) {
			// Returns the first symbol with that name.
			if (names[i].equals(symName))
				return values[i];
		}
		return -1;
	}

	@Override
	public String[] lookupDataSymbol(long addr) {
		return lookup(addr, false);
	}

	@Override
	public String[] lookupFuncName(long addr) {
		return lookup(addr, true);
	}

	/**
	 * @return the program's machine (ELF e_machine), 0 if unknown
	 */
	@Override
	public int getISA() {
		load();
		return isa;
	}
}

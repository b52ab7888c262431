/*
 * The constructor reads everything at once. It keeps the allocated, non-empty sections, shifting
 * each by codeOffset when it is executable and by dataOffset otherwise, and loads their bytes. It
 * then keeps named function, object and untyped symbols, shifted the same way. The symbol list is
 * sorted by address after the reader is disposed, so index lookups go in address order, and
 * address lookups scan every symbol.
 */
package com.ti.dvt.symbolmanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.cdt.utils.elf.Elf;

/**
 * The symbols and sections of an ELF program file, read with the ELF reader of CDT core. The
 * file is closed once read. Line information is not read: functions have no source lines.
 */
class ElfSymbolFile implements ISymbolFile
{
	/** Section flag: holds instructions. */
	private static final long SHF_EXECINSTR = 0x4;
	/** Section flag: occupies memory at run time. */
	private static final long SHF_ALLOC = 0x2;

	static class Section
	{
		String name;
		long address;
		long length;
		boolean code;
		byte[] data;
	}

	private final String fileName;
	private final long codeOffset;
	private final long dataOffset;
	private final ArrayList<Symbol> symbols = new ArrayList<Symbol>();
	private final ArrayList<Section> sections = new ArrayList<Section>();

	ElfSymbolFile(String fileName, long codeOffset, long dataOffset) throws IOException
	{
		this.fileName = fileName;
		this.codeOffset = codeOffset;
		this.dataOffset = dataOffset;
		// Opening failures throw IOException to the caller; once opened, the finally block
		// disposes the reader even when a read fails.
		Elf elf = new Elf(fileName);
		try
		{
			for (Elf.Section s : elf.getSections())
			{
				// Sections without SHF_ALLOC, such as debug information, have no run-time address
				// and are skipped.
				if ((s.sh_flags & SHF_ALLOC) == 0 || s.sh_size == 0)
					continue;
				Section section = new Section();
				section.name = s.toString();
				section.code = (s.sh_flags & SHF_EXECINSTR) != 0;
				// For example, a code section at 0x1000 with codeOffset 0x8000 is recorded at
				// 0x9000.
				section.address = s.sh_addr.getValue().longValue() + (section.code ? codeOffset : dataOffset);
				section.length = s.sh_size;
				// NOBITS sections such as .bss take no space in the file, so their data stays null
				// while their length is kept.
				if (s.sh_type != 8 /* SHT_NOBITS */)
					section.data = s.loadSectionData();
				sections.add(section);
			}
			elf.loadSymbols();
			for (Elf.Symbol s : elf.getSymtabSymbols())
			{
				int type = s.st_type();
				boolean function = type == Elf.Symbol.STT_FUNC;
				if (!function && type != Elf.Symbol.STT_OBJECT && type != Elf.Symbol.STT_NOTYPE)
					continue;
				String name = s.toString();
				if (name == null || name.length() == 0)
					continue;
				// Only functions take the code offset; objects and untyped symbols take the data
				// offset.
				long address = s.st_value.getValue().longValue() + (function ? codeOffset : dataOffset);
				// Only STB_GLOBAL counts as global, so weak symbols are treated as local.
				symbols.add(new Symbol(name, address, s.st_size, function, s.st_bind() == Elf.Symbol.STB_GLOBAL));
			}
		}
		finally
		{
			elf.dispose();
		}
		// The sort is stable, so symbols at the same address keep their symbol-table order.
		symbols.sort(Comparator.comparingLong(Symbol::getAbsoluteValue));
	}

	public String getSymbolFileName()
	{
		return fileName;
	}

	public long getCodeOffset()
	{
		return codeOffset;
	}

	public long getDataOffset()
	{
		return dataOffset;
	}

	public int getNumberSymbols()
	{
		return symbols.size();
	}

	public ISymbol getSymbolByIndex(int index)
	{
		return index >= 0 && index < symbols.size() ? symbols.get(index) : null;
	}

	public ISymbol[] getSymbolByAddress(long address, boolean exact)
	{
		ArrayList<ISymbol> found = new ArrayList<ISymbol>();
		for (Symbol s : symbols)
		{
			// An exact lookup matches start addresses only; otherwise any symbol covering the
			// address is added, in address order.
			if (s.getAbsoluteValue() == address || (!exact && s.covers(address)))
				found.add(s);
		}
		return found.toArray(new ISymbol[0]);
	}

	/**
	 * Returns the live list, not a copy, so callers share the file's symbols.
	 */
	ArrayList<Symbol> getSymbols()
	{
		return symbols;
	}

	ArrayList<Section> getSections()
	{
		return sections;
	}

	@Override
	public String toString()
	{
		return fileName + Arrays.asList(codeOffset, dataOffset);
	}
}

/*
 * Collects the symbol files loaded together and answers address lookups across all of them:
 * symbols, functions, sections and string data. The constructor gathers every file's sections into
 * one list in file order, and the section lookups all search that list. Function lookups check
 * three places in turn: user-defined functions set from an XML element, then the files' function
 * symbols, and finally, when enabled, a symbol generated for the whole code section. Listener
 * registration is synchronized; the lookups are not.
 */
package com.ti.dvt.symbolmanager;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The symbols of the program files loaded together on one CPU.
 */
class SymbolPackage implements ISymbolPackage
{
	private final ElfSymbolFile[] files;
	/**
	 * Sections of all files, in file order. When sections overlap, the one from the earlier file
	 * wins.
	 */
	private final ArrayList<ElfSymbolFile.Section> sections = new ArrayList<ElfSymbolFile.Section>();
	private final ArrayList<ISymbolPackageEventListener> listeners = new ArrayList<ISymbolPackageEventListener>();
	private boolean genFunction;
	/**
	 * Functions from setFunctionsNode. They are checked before the files' symbols, so they take
	 * priority over them.
	 */
	private final ArrayList<Symbol> userFunctions = new ArrayList<Symbol>();

	SymbolPackage(ElfSymbolFile[] files)
	{
		this.files = files;
		for (ElfSymbolFile f : files)
			sections.addAll(f.getSections());
	}

	public ISymbolFile[] getSymbolFiles()
	{
		// Returns a copy, so callers cannot reorder or replace the package's own array.
		return files.clone();
	}

	public ISymbol[] getSymbolByAddress(long address, boolean exact)
	{
		ArrayList<ISymbol> found = new ArrayList<ISymbol>();
		for (ElfSymbolFile f : files)
			for (ISymbol s : f.getSymbolByAddress(address, exact))
				found.add(s);
		return found.toArray(new ISymbol[0]);
	}

	public ISymbol getBestSymbolByAddress(long address, boolean exact)
	{
		return getBestSymbolByAddress(address, exact, false);
	}

	/**
	 * Finds the nearest symbol at or below the address. For example, with symbols at 0x100 and
	 * 0x180, address 0x104 gives the one at 0x100, and exact=true gives null. When two symbols
	 * share an address, the first one seen is kept. With globalPriority, a global symbol replaces
	 * a non-global one at the same address.
	 */
	public ISymbol getBestSymbolByAddress(long address, boolean exact, boolean globalPriority)
	{
		Symbol best = null;
		for (ElfSymbolFile f : files)
		{
			for (Symbol s : f.getSymbols())
			{
				long a = s.getAbsoluteValue();
				if (a > address || (exact && a != address))
					continue;
				if (best == null || a > best.getAbsoluteValue()
						|| (a == best.getAbsoluteValue() && globalPriority && s.isGlobal() && !best.isGlobal()))
					best = s;
			}
		}
		return best;
	}

	public ISymbol getFunctionSymbolByAddress(long address, long loadAddress, boolean exact)
	{
		for (Symbol s : userFunctions)
			if (exact ? s.getAbsoluteValue() == address : s.covers(address))
				return s;
		for (ElfSymbolFile f : files)
			for (Symbol s : f.getSymbols())
				if (s.isFunction() && (exact ? s.getAbsoluteValue() == address : s.covers(address)))
					return s;
		// The generated symbol is named "$" plus the section name and spans the whole code
		// section. It is built anew on each call.
		if (genFunction && !exact)
		{
			ElfSymbolFile.Section section = findSection(address, true);
			if (section != null)
				return new Symbol("$" + section.name, section.address, section.length, true, false);
		}
		return null;
	}

	public int getNumSections()
	{
		return sections.size();
	}

	public boolean isCodeSection(int index)
	{
		return sections.get(index).code;
	}

	public long getSectionAddress(int index)
	{
		return sections.get(index).address;
	}

	public long getSectionLoadAddress(int index)
	{
		return sections.get(index).address;
	}

	public long getSectionLength(int index)
	{
		return sections.get(index).length;
	}

	public String getSectionNameByAddress(long address, boolean codeOnly)
	{
		ElfSymbolFile.Section s = findSection(address, codeOnly);
		return s == null ? null : s.name;
	}

	public String getSectionStringDataByAddress(long address)
	{
		ElfSymbolFile.Section s = findSection(address, false);
		if (s == null || s.data == null)
			return null;
		// findSection guarantees address >= s.address, so start is not negative. The string runs
		// up to the first 0 byte or the end of data, and is decoded with the platform default
		// charset.
		int start = (int) (address - s.address);
		int end = start;
		while (end < s.data.length && s.data[end] != 0)
			end++;
		return new String(s.data, start, end - start);
	}

	private ElfSymbolFile.Section findSection(long address, boolean codeOnly)
	{
		for (ElfSymbolFile.Section s : sections)
			if ((!codeOnly || s.code) && address >= s.address && address < s.address + s.length)
				return s;
		return null;
	}

	public void setGenFunction(boolean generate)
	{
		genFunction = generate;
	}

	/**
	 * Reads the child elements "function" with the attributes name, start and end (exclusive).
	 */
	public void setFunctionsNode(Element functions)
	{
		// Cleared first, so passing null removes any earlier user functions.
		userFunctions.clear();
		if (functions == null)
			return;
		for (Node n = functions.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals("function"))
			{
				Element e = (Element) n;
				long start = Long.decode(e.getAttribute("start"));
				// Long.decode accepts decimal, "0x"/"#" hex and leading-0 octal. The end is
				// exclusive: start 0x1000 and end 0x1040 give a length of 0x40.
				long end = Long.decode(e.getAttribute("end"));
				userFunctions.add(new Symbol(e.getAttribute("name"), start, end - start, true, true));
			}
		}
	}

	public synchronized void addEventListener(ISymbolPackageEventListener listener)
	{
		// A listener that is already registered is not added a second time.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeEventListener(ISymbolPackageEventListener listener)
	{
		listeners.remove(listener);
	}
}

/*
 * A single manager caches packages, in insertion order, under a key made from the file names and
 * offsets. When no names are given, getSymbolPackage takes the files loaded on the CPU. It reuses
 * a cached package when the key matches. Otherwise it reads each file, skipping any that fail, and
 * caches the new package. The shown code never removes a package, and every method that touches
 * the cache is synchronized on the manager.
 */
package com.ti.dvt.symbolmanager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDESymbolFile;

/**
 * Opens ELF program files and shares one symbol package for each set of files and offsets.
 */
public class SymbolManager implements ISymbolManager
{
	private static SymbolManager instance;

	private final LinkedHashMap<String, SymbolPackage> packages = new LinkedHashMap<String, SymbolPackage>();

	public static synchronized ISymbolManager get()
	{
		if (instance == null)
			instance = new SymbolManager();
		return instance;
	}

	/**
	 * Finds a source file: as given when it exists, else by its name (then by its path below
	 * each folder) in the search paths. The paths found are added to fullPaths.
	 */
	public static void resolvePathName(String fileName, ArrayList<String> fullPaths, String[] searchPaths)
	{
		if (fileName == null)
			return;
		File f = new File(fileName);
		// A name that already points to a file is added as is and the search paths are not
		// searched.
		if (f.isFile())
		{
			fullPaths.add(f.getAbsolutePath());
			return;
		}
		if (searchPaths == null)
			return;
		// Separators are normalized and leading ones stripped, so "/src/a.c" is looked up as
		// "src/a.c" under each folder.
		String relative = fileName.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		while (relative.startsWith(File.separator))
			relative = relative.substring(1);
		for (String dir : searchPaths)
		{
			File byName = new File(dir, f.getName());
			File byPath = new File(dir, relative);
			// Each folder adds at most one path, preferring the full relative path to the bare
			// name. For "src/a.c" with folders /x and /y, /x/src/a.c wins over /x/a.c, and a match
			// in /y is appended too.
			if (byPath.isFile())
				fullPaths.add(byPath.getAbsolutePath());
			else if (byName.isFile())
				fullPaths.add(byName.getAbsolutePath());
		}
	}

	public ISymbolPackage getSymbolPackage(String[] fileNames, IDECPU cpu)
	{
		return getSymbolPackage(fileNames, null, null, cpu);
	}

	public synchronized ISymbolPackage getSymbolPackage(String[] fileNames, long[] codeOffsets, long[] dataOffsets, IDECPU cpu)
	{
		// The CPU's list is used only when fileNames is null; an empty array returns null without
		// asking the CPU.
		if (fileNames == null && cpu != null)
		{
			IDESymbolFile[] loaded = cpu.getSymbolFileList();
			if (loaded != null)
			{
				fileNames = new String[loaded.length];
				codeOffsets = new long[loaded.length];
				dataOffsets = new long[loaded.length];
				for (int i = 0; i < loaded.length; i++)
				{
					fileNames[i] = loaded[i].getFileName();
					codeOffsets[i] = loaded[i].getCodeOffset();
					dataOffsets[i] = loaded[i].getDataOffset();
				}
			}
		}
		if (fileNames == null || fileNames.length == 0)
			return null;
		// Arrays.toString gives "null" for a null array, so null offsets and explicit zero offsets
		// make different keys and separate packages, even though both read files at offset 0.
		String key = Arrays.toString(fileNames) + Arrays.toString(codeOffsets) + Arrays.toString(dataOffsets);
		SymbolPackage pkg = packages.get(key);
		if (pkg != null)
			return pkg;
		ArrayList<ElfSymbolFile> files = new ArrayList<ElfSymbolFile>();
		for (int i = 0; i < fileNames.length; i++)
		{
			// Missing or short offset arrays default the offset to 0.
			long code = codeOffsets != null && i < codeOffsets.length ? codeOffsets[i] : 0;
			long data = dataOffsets != null && i < dataOffsets.length ? dataOffsets[i] : 0;
			try
			{
				files.add(new ElfSymbolFile(fileNames[i], code, data));
			}
			catch (Exception e)
			{
				// a file that cannot be read has no symbols
			}
		}
		// A call in which no file could be read caches nothing, so a later call with the same key
		// tries again.
		if (files.isEmpty())
			return null;
		pkg = new SymbolPackage(files.toArray(new ElfSymbolFile[0]));
		// The key covers every requested name, even files that could not be read and are not in
		// the package.
		packages.put(key, pkg);
		return pkg;
	}

	public synchronized ISymbolFile[] getSymbolFiles()
	{
		ArrayList<ISymbolFile> all = new ArrayList<ISymbolFile>();
		for (SymbolPackage p : packages.values())
			all.addAll(Arrays.asList(p.getSymbolFiles()));
		return all.toArray(new ISymbolFile[0]);
	}

	public synchronized ISymbolPackage[] getSymbolPackages()
	{
		return packages.values().toArray(new ISymbolPackage[0]);
	}
}

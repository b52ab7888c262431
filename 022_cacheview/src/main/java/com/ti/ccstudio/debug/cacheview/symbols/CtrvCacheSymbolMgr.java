/*
 * Builds and caches a list of the target program's global and function symbols from the debug
 * engine, then matches those symbols to cache lines by address range. getSymbols fills the list
 * only while it is empty, adding globals and then functions before sorting once, and clearSymbols
 * empties it so the next getSymbols reloads. getSymbolsForCacheLines, getSymbolsForCacheLine and
 * getSymbolStringForCacheLine then walk the shared list, either attaching display handlers from a
 * recycling factory to cache line handlers or building a text summary for one line. Engine handles
 * such as symbol infos, locations and values are disposed in finally blocks once their numbers
 * have been copied out.
 */
package com.ti.ccstudio.debug.cacheview.symbols;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolType;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlrList;
import com.ti.ccstudio.debug.cacheview.models.CtrvDspTaskItem;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.util.RecyclingFactory;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IFunctionInfo;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.ISectionInfo;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolManager;
import com.ti.debug.engine.ISymbolPackage;
import com.ti.debug.engine.IValue;

import java.util.ArrayList;

public class CtrvCacheSymbolMgr
{

	//************************************************************************************************************

	public CtrvCacheSymbolMgr(CtrvDspTaskItem dspTaskItem)
	{
		// Kept so later calls can reach the memory server's target handler, both for the DSP user
		// that supplies symbols and for the running state that stops a scan early.
		this.dspTaskItem = dspTaskItem;
		symbolDisplayHdlrCreator = new CtrvSymbolDisplayHdlrCreator();
		// Display handlers come from this recycling factory, which is built around the creator,
		// rather than being constructed directly; getSymbolStringForCacheLine hands its handler
		// back with release().
		symbolDisplayHdlrFactory = new RecyclingFactory("SymbolDisplayHdlr Factory", symbolDisplayHdlrCreator);
		listOfSymbols = new CtrvListOfSymbols();
	}

	private CtrvDspTaskItem dspTaskItem = null;
	private CtrvSymbolDisplayHdlrCreator symbolDisplayHdlrCreator = null;
	private RecyclingFactory symbolDisplayHdlrFactory = null;

	//************************************************************************************************************

	public CtrvListOfSymbols getListOfSymbols()
	{
		return listOfSymbols;
	}

	/**
	 * Handed out by getListOfSymbols; iterating it moves the list's single internal cursor, so
	 * loops over it should not be nested.
	 */
	private CtrvListOfSymbols listOfSymbols = null;

	//************************************************************************************************************

	public boolean isFilterOutNameMangledSymbols()
	{
		return isFilterOutNameMangledSymbols;
	}

	/**
	 * Only affects symbols added afterwards; entries already in the list are not refiltered, so
	 * clearSymbols followed by getSymbols is needed to apply a change.
	 */
	public void setIsFilterOutNameMangledSymbols(boolean value)
	{
		isFilterOutNameMangledSymbols = value;
	}

	/**
	 * When set, only global symbols shorter than two characters or with '$'
	 * as their second character are kept.
	 */
	private boolean isFilterOutNameMangledSymbols = false;

	//************************************************************************************************************

	public EnumSymbolSortOptions sortBy()
	{
		return listOfSymbols.sortBy();
	}

	/**
	 * Setting the option also re-sorts the symbols already stored, so no separate sort() call is
	 * needed.
	 */
	public void setSortBy(EnumSymbolSortOptions value)
	{
		listOfSymbols.setSortBy(value);
	}

	//************************************************************************************************************

	//************************************************************************************************************

	private void addGlobalSymbol(ISymbolInfo symbolInfo, boolean isData, boolean isCode)
	{

		// The engine handles declared here are disposed in the finally block even if a call throws
		// partway, which is why they start as null and are assigned step by step.
		IValue ccsValue_Adrs = null;
		IDspValue dspValue_Adrs = null;
		ILocation location = null;
		IRawMemoryRange rawMemoryRange = null;

		long sectionLoadAdrs = 0;
		long sectionRunAdrs = 0;
		long symbolAdrs = 0;
		long symbolEndAdrs = 0;
		long runOffset = 0;

		ILValue lValue = null;
		ISectionInfo sectionInfo = null;
		try
		{
			lValue = symbolInfo.getLValue();

			String symbolName = symbolInfo.getName();
			if (sectionInfo != null)
			{
				sectionRunAdrs = sectionInfo.getRunLocation();
				sectionLoadAdrs = sectionInfo.getLoadLocation();
				runOffset = sectionLoadAdrs - sectionRunAdrs;
				isData = sectionInfo.isData();
				isCode = sectionInfo.isCode();
			}

			// pull the address information from the symbol's location
			if (lValue.hasLocation())
			{
				location = lValue.getLocation(); // new Location
				ccsValue_Adrs = location.getAddress();
				dspValue_Adrs = ccsValue_Adrs.getDspValue(); // new DspValue

				// When the lvalue has no location, start and end both stay 0 and the symbol is
				// still added with that range.
				symbolAdrs = dspValue_Adrs.toLong();
				if (location.hasRawMemoryRange())
				{
					rawMemoryRange = location.getRawMemoryRange();
					// The end is inclusive: a range of 4 address units starting at 0x1000 ends at
					// 0x1003, and without a raw range the symbol covers only its start address.
					symbolEndAdrs = symbolAdrs + rawMemoryRange.getAddressSize() - 1;
				}
				else
					symbolEndAdrs = symbolAdrs;
			}

			// with filtering on, only names shorter than two characters or
			// with '$' as the second character are added
			if (!isFilterOutNameMangledSymbols || symbolName.length() < 2 || symbolName.charAt(1) == '$')
				listOfSymbols.add(new CtrvSymbolInfo(symbolName, isData, isCode, symbolAdrs, symbolEndAdrs, runOffset,
						EnumSymbolType.Global, sortBy()));
		}
		finally
		{
			// Each handle is disposed only if it was created and is not already disposed, so a
			// failure at any step still releases the handles obtained before it.
			if (lValue != null && !lValue.isDisposed())
				lValue.dispose();
			if (sectionInfo != null && !sectionInfo.isDisposed())
				sectionInfo.dispose();
			if (ccsValue_Adrs != null && !ccsValue_Adrs.isDisposed())
				ccsValue_Adrs.dispose();
			if (dspValue_Adrs != null && !dspValue_Adrs.isDisposed())
				dspValue_Adrs.dispose();
			if (location != null && !location.isDisposed())
				location.dispose();
			if (rawMemoryRange != null && !rawMemoryRange.isDisposed())
				rawMemoryRange.dispose();
		}
	}

	/**
	 * Adds a function as a code-only symbol whose range starts at its logical address and spans
	 * its physical size, with the run offset taken from its section when it has one.
	 */
	private void addFunctionSymbol(IFunctionInfo functionInfo)
	{
		IValue ccsValue_Adrs = null;
		IValue ccsPhysStartAdrs = null;
		IValue ccsPhysEndAdrs = null;
		IDspValue dspValue_Adrs = null;
		ISectionInfo sectionInfo = null;

		long sectionLoadAdrs = 0;
		long sectionRunAdrs = 0;
		long runOffset = 0;
		long symbolAdrs = 0;
		long symbolPhysStartAdrs = 0;
		long symbolPhysEndAdrs = 0;
		long symbolEndAdrs = 0;
		try
		{
			String symbolName = functionInfo.getName();
			sectionInfo = functionInfo.getSection();
			if (sectionInfo != null)
			{
				sectionRunAdrs = sectionInfo.getRunLocation();
				sectionLoadAdrs = sectionInfo.getLoadLocation();
				// The run offset is load minus run address; for example, load 0x8000 and run
				// 0x1000 give 0x7000. It stays 0 when the function has no section.
				runOffset = sectionLoadAdrs - sectionRunAdrs;
			}

			ccsValue_Adrs = functionInfo.getLogicalStartAddress();
			dspValue_Adrs = ccsValue_Adrs.getDspValue();
			symbolAdrs = dspValue_Adrs.toLong();
			// Each DspValue is disposed right after its number is read so the variable can be
			// reused for the next address; the finally block only catches one left undisposed by a
			// failure.
			dspValue_Adrs.dispose();

			ccsPhysStartAdrs = functionInfo.getPhysicalStartAddress();
			dspValue_Adrs = ccsPhysStartAdrs.getDspValue();
			symbolPhysStartAdrs = dspValue_Adrs.toLong();
			dspValue_Adrs.dispose();

			ccsPhysEndAdrs = functionInfo.getPhysicalEndAddress();
			dspValue_Adrs = ccsPhysEndAdrs.getDspValue();
			symbolPhysEndAdrs = dspValue_Adrs.toLong();
			dspValue_Adrs.dispose();

			// the end address is the logical start plus the physical size
			symbolEndAdrs = symbolAdrs + (symbolPhysEndAdrs - symbolPhysStartAdrs);

			// Example: logical start 0x2000 with physical range 0x9000 to 0x9040 gives an end of
			// 0x2040.
			listOfSymbols.add(new CtrvSymbolInfo(symbolName, false, true, symbolAdrs, symbolEndAdrs, runOffset,
					EnumSymbolType.Function, sortBy()));
		}
		finally
		{
			if (ccsValue_Adrs != null && !ccsValue_Adrs.isDisposed())
				ccsValue_Adrs.dispose();
			ccsValue_Adrs = null;
			if (ccsPhysStartAdrs != null && !ccsPhysStartAdrs.isDisposed())
				ccsPhysStartAdrs.dispose();
			ccsPhysStartAdrs = null;
			if (ccsPhysEndAdrs != null && !ccsPhysEndAdrs.isDisposed())
				ccsPhysEndAdrs.dispose();
			ccsPhysEndAdrs = null;
			if (dspValue_Adrs != null && !dspValue_Adrs.isDisposed())
				dspValue_Adrs.dispose();
			dspValue_Adrs = null;
			if (sectionInfo != null && !sectionInfo.isDisposed())
				sectionInfo.dispose();
			sectionInfo = null;
		}
	}

	//************************************************************************************************************

	/**
	 * to start the list of symbols over in case the ELF file is recompiled and
	 * reloaded
	 */
	public void clearSymbols()
	{
		listOfSymbols.clear();
	}

	//************************************************************************************************************

	public void getSymbols()
	{
		// Loads only when the list is empty, so repeated calls do nothing until clearSymbols runs;
		// an exception is logged rather than thrown, and whatever was added before it stays in the
		// list.
		IDspUser refDspUser = null;
		ISymbolManager symbolMgr = null;
		ISymbolPackage symbolPkg = null;

		try
		{
			// make sure the list is empty or we will keep adding to the list
			if (listOfSymbols.size() == 0)
			{
				// The DSP user comes from the task's memory server target handler; only the symbol
				// manager and package derived from it are disposed at the end.
				refDspUser = dspTaskItem.getMemoryServer().targetHdlr.getDspUser();
				symbolMgr = refDspUser.getSymbolManager();
				symbolPkg = symbolMgr.getSymbolPackage();
				int numGlobalSymbols = symbolPkg.getNumGlobals();
				int numFunctions = symbolPkg.getNumFunctions();
				IDspValue dspValue = null;

				// Globals are passed to addGlobalSymbol with the data flag set and the code flag
				// clear.
				boolean isData = true;
				boolean isCode = false;
				try
				{
					dspValue = refDspUser.createDspValue(EnumDspValueType.DSP_LONG.getInt(), -1);

					for (int i = 0; i < numGlobalSymbols; i++)
					{
						ISymbolInfo symbolInfo = null;
						try
						{
							// The symbol info is disposed after addGlobalSymbol has copied its
							// name and addresses into a CtrvSymbolInfo.
							symbolInfo = symbolPkg.getGlobalInfo(i);
							addGlobalSymbol(symbolInfo, isData, isCode);
						}
						finally
						{
							if (symbolInfo != null && !symbolInfo.isDisposed())
								symbolInfo.dispose();
						}
					}
					isData = false;
					isCode = true;
					for (int i = 0; i < numFunctions; i++)
					{
						IFunctionInfo functionInfo = null;
						try
						{
							functionInfo = symbolPkg.getFunctionInfo(i);
							// Null function entries are skipped, but the loop still runs to
							// numFunctions.
							if (functionInfo != null)
								addFunctionSymbol(functionInfo);
						}
						finally
						{
							if (functionInfo != null && !functionInfo.isDisposed())
								functionInfo.dispose();

						}
					}

					// Sorting once after both loops orders globals and functions together by the
					// current sort option.
					listOfSymbols.sort();
				}
				finally
				{
					// dispose of the entities when finished
					if (dspValue != null && !dspValue.isDisposed())
						dspValue.dispose();

				}
			}
		}
		catch (Exception ex)
		{
			String msg = "Exception while loading symbols";
			CtrvTrace.logException(msg, "CtrvCacheSymbolMgr.GetSymbols", ex, null);
		}
		finally
		{
			if (symbolMgr != null && !symbolMgr.isDisposed())
				symbolMgr.dispose();
			if (symbolPkg != null && !symbolPkg.isDisposed())
				symbolPkg.dispose();
		}
	}

	//************************************************************************************************************

	/**
	 * this routine assumes the caller has sorted the list of cache lines by the
	 * LineStartAdrs field
	 * 
	 * @param listOfCacheLineHdlrs
	 * @return
	 */
	public int getSymbolsForCacheLines(boolean usePreviousLineAdrs, CtrvCacheLineHdlrList listOfCacheLineHdlrs)
	{
		// The return value counts symbols that landed in at least one cache line, not handlers
		// attached; a symbol spanning three lines counts once.
		CtrvSymbolDisplayHdlr symbolDisplayHdlr = null;
		int numSymbolsDisplayed = 0;
		long hdlrStartAdrs = 0;
		ArrayList<CtrvCacheLineHdlr> listOfCacheLinesThisSymbolIsIn = new ArrayList<CtrvCacheLineHdlr>();

		// Every line's symbols are cleared first so handlers from an earlier pass do not pile up.
		for (CtrvCacheLineHdlr hdlr : listOfCacheLineHdlrs)
			hdlr.clearSymbols(usePreviousLineAdrs);

		for (CtrvSymbolInfo symbol : getListOfSymbols())
		{
			// The scan stops as soon as the target is running and returns the count reached so
			// far.
			if (dspTaskItem.getMemoryServer().targetHdlr.isRunning())
				break;

			listOfCacheLinesThisSymbolIsIn.clear();

			if (symbol.getName().length() > 0)
			{

				// collect the cache lines that the symbol's address range
				// falls into
				listOfCacheLineHdlrs.getListOfCacheLinesForAdrsRange(listOfCacheLinesThisSymbolIsIn,
						symbol.getStartAdrs(), (symbol.getEndAdrs()), symbol.isData(), symbol.isCode(),
						usePreviousLineAdrs);

				// now add symbol info to the cache lines in the list
				if (listOfCacheLinesThisSymbolIsIn.size() > 0)
				{
					for (CtrvCacheLineHdlr hdlr : listOfCacheLinesThisSymbolIsIn)
					{
						// Each matching line gets its own handler from the factory, configured
						// with that line's start address, or its previous-line address, and the
						// memory type's line size.
						symbolDisplayHdlr = (CtrvSymbolDisplayHdlr) symbolDisplayHdlrFactory.createInstance();
						hdlrStartAdrs = hdlr.getAdrs();
						if (usePreviousLineAdrs)
							hdlrStartAdrs = hdlr.getPreviousLineAdrs();
						symbolDisplayHdlr.config(hdlrStartAdrs, hdlr.getMemType().getCacheLineSize(), symbol);
						hdlr.addSymbol(symbolDisplayHdlr, usePreviousLineAdrs, true);
					}
					numSymbolsDisplayed++;
				}
			}
		}

		return numSymbolsDisplayed;
	}

	/**
	 * Tests every symbol against one line through isSymbolInCacheLine and attaches a handler for
	 * each match; unlike the list version, it does not skip empty names or stop when the target
	 * runs.
	 */
	public int getSymbolsForCacheLine(boolean usePreviousLineAdrs, CtrvCacheLineHdlr hdlr)
	{
		CtrvSymbolDisplayHdlr symbolDisplayHdlr = null;
		int numSymbolsDisplayed = 0;
		long hdlrStartAdrs = 0;

		hdlr.clearSymbols(true);

		for (CtrvSymbolInfo symbol : getListOfSymbols())
		{
			if (isSymbolInCacheLine(hdlr, symbol.getStartAdrs(), symbol.getEndAdrs(), symbol.isData(), symbol.isCode(),
					usePreviousLineAdrs))
			{
				symbolDisplayHdlr = (CtrvSymbolDisplayHdlr) symbolDisplayHdlrFactory.createInstance();
				hdlrStartAdrs = hdlr.getAdrs();
				if (usePreviousLineAdrs)
					hdlrStartAdrs = hdlr.getPreviousLineAdrs();
				symbolDisplayHdlr.config(hdlrStartAdrs, hdlr.getMemType().getCacheLineSize(), symbol);
				hdlr.addSymbol(symbolDisplayHdlr, usePreviousLineAdrs, true);
				numSymbolsDisplayed++;
			}
		}

		return numSymbolsDisplayed;
	}

	public boolean isSymbolInCacheLine(CtrvCacheLineHdlr hdlr, long symbolStartAdrs, long symbolEndAdrs,
			boolean symbolIsData, boolean symbolIsCode, boolean usePreviousLineAdrs)
	{

		boolean result = false;

		long adrs;
		if (usePreviousLineAdrs)
			adrs = hdlr.getPreviousLineAdrs();
		else
			adrs = hdlr.getAdrs();

		// Overlap uses an inclusive symbol end and an exclusive line end: for a 64-byte line at
		// 0x1000, a symbol from 0x0FF0 to 0x1000 overlaps, while one starting at 0x1040 does not.
		if (symbolEndAdrs < adrs || symbolStartAdrs >= (adrs + hdlr.getMemType().getCacheLineSize()))
		{
			// the symbol's address range does not overlap this cache line
		}
		else if (hdlr.getMemType().isDataMemory() == symbolIsData
				|| hdlr.getMemType().isProgramMemory() == symbolIsCode)
		{
			// An overlapping symbol is accepted when the line's data-memory flag equals the
			// symbol's data flag or its program-memory flag equals the symbol's code flag.
			result = true;
		}

		return result;
	}

	/**
	 * 
	 * @param hdlr
	 * @param getSymbolsForPreviousLineAdrs
	 * @return
	 */
	public String getSymbolStringForCacheLine(CtrvCacheLineHdlr hdlr, boolean getSymbolsForPreviousLineAdrs)
	{

		// Builds a comma-separated list of display strings, one per symbol that overlaps the line,
		// and returns an empty string when none do.
		String result = "";

		long cacheLineSize = hdlr.getMemType().getCacheLineSize();
		long cacheLineStartAdrs = hdlr.getAdrs();
		if (getSymbolsForPreviousLineAdrs)
			cacheLineStartAdrs = hdlr.getPreviousLineAdrs();
		// The line end is inclusive: a start of 0x2000 with a size of 64 gives 0x203F.
		long cacheLineEndAdrs = cacheLineStartAdrs + cacheLineSize - 1;

		int lineCtr = 0;
		long adrs = 0;
		boolean foundSymbolForCacheLine = false;
		// One handler is reconfigured for every match and released once after the loop.
		CtrvSymbolDisplayHdlr symbolDisplayHdlr = (CtrvSymbolDisplayHdlr) symbolDisplayHdlrFactory.createInstance();

		for (CtrvSymbolInfo symbol : getListOfSymbols())
		{

			foundSymbolForCacheLine = false;
			// The walk starts at the address returned for the symbol's start and advances one line
			// size per step, and lineCtr counts the steps taken before an overlap; config receives
			// that count.
			adrs = hdlr.getMemType().getStartAddressOfLineContainingAdrs(symbol.getStartAdrs());
			lineCtr = 0;
			// step through the symbol one cache line at a time, from the line holding its start,
			// and check whether any step overlaps this cache line
			while (!foundSymbolForCacheLine && adrs <= symbol.getEndAdrs())
			{
				if (adrs <= cacheLineEndAdrs
						&& Math.min(adrs + cacheLineSize - 1, symbol.getEndAdrs()) >= cacheLineStartAdrs)
				{
					symbolDisplayHdlr.config(cacheLineStartAdrs, cacheLineEndAdrs, symbol, lineCtr);
					if (result.length() > 0)
						result += ", ";
					result += symbolDisplayHdlr.getStrDisplay();
					// Stopping at the first overlapping step keeps each symbol to at most one
					// entry in the string.
					foundSymbolForCacheLine = true;
				}
				adrs = adrs + cacheLineSize;
				lineCtr++;
			}
		}

		// release the symbol display handler back to the factory
		symbolDisplayHdlr.release();

		return result;
	}
}

/*
 * Ordered collection of cache-line hdlrs owned by one CtrvCoreHdlr, used to look up lines by
 * address, previous address, grid row or address range, and to walk the displayable lines. It
 * keeps running valid and dirty counts: add and removeAndRelease adjust them, and clear zeroes
 * them. It pushes its sort option into every hdlr so that Collections.sort orders them
 * consistently. It also carries its own cursor, currentIndex, for the
 * next/hasNext/getCurrent/remove walk. Hdlrs are released back only by removeAndRelease and clear,
 * not by the plain remove methods.
 */
package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.cacheview.CtrvTrace;
import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CtrvCacheLineHdlrList implements Iterable<CtrvCacheLineHdlr>
{
	public CtrvCacheLineHdlrList(CtrvDspTaskItem dspTaskItem,
			CtrvCoreHdlr owner)
	{
		list = new ArrayList<CtrvCacheLineHdlr>();
		coreHdlrThatOwnsThisList = owner;
	}

    private ArrayList<CtrvCacheLineHdlr> list = null;

    public CtrvCoreHdlr getCoreHdlrThatOwnsThisList()
    {
		return coreHdlrThatOwnsThisList;
	}

	private CtrvCoreHdlr coreHdlrThatOwnsThisList = null;

	public CtrvCacheLineHdlr get(int itemIndex)
    {
    	if ((itemIndex > list.size()) || (itemIndex < 0))
    	{
    		throw new IndexOutOfBoundsException();
    	}

    	return list.get(itemIndex);
    }

    public int size()
    {
    	return list.size();
    }

    public EnumSortOptions sortBy()
    {
    	return sortBy;
    }

    public void setSortBy(EnumSortOptions value)
    {
    	// Nothing happens when the option is unchanged, so repeated calls with the same value do
    	// not re-sort.
    	if (sortBy != value)
    	{
    		sortBy = value;

    		// Refresh the sortBy value in the items
	    	for (CtrvCacheLineHdlr hdlr : list)
	    	{
	    		hdlr.setSortBy(value);
	    	}

			// Sort
			sort();
    	}
    }

    /**
     * Lines are ordered by line address until setSortBy picks another option.
     */
    private EnumSortOptions sortBy = EnumSortOptions.LINE_ADDRESS;

    public int getFirstGridRowNumberInList()
    {
    	return firstGridRowNumberInList;
    }

    public void setFirstGridRowNumberInList(int value)
    {
    	firstGridRowNumberInList = value;
    }

    /**
     * Grid row of this list's first line in the view; clear sets it back to 0.
     */
    private int firstGridRowNumberInList = 0;

    public int getNumValidCacheLines()
    {
		return numValidCacheLines;
	}

	public void setNumValidCacheLines(int value)
	{
		numValidCacheLines = value;
	}

    /**
     * This count and the dirty count are kept by add, removeAndRelease and clear, or overwritten
     * by their setters; they are never recomputed from the list.
     */
    private int numValidCacheLines = 0;

    public int getNumDirtyCacheLines()
    {
		return numDirtyCacheLines;
	}


	public void setNumDirtyCacheLines(int value)
	{
		numDirtyCacheLines = value;
	}

	private int numDirtyCacheLines = 0;


	/**
	 * Counted by scanning every hdlr on each call, unlike the stored valid and dirty counts.
	 */
	public int getNumDisplayableCacheLines()
	{
		int numDisplayableCacheLines = 0;

		for (CtrvCacheLineHdlr hdlr : list)
		{
			if (hdlr.isDisplayable()) numDisplayableCacheLines++;
		}

		return numDisplayableCacheLines;
	}

	/**
	 * Appends without sorting. The new hdlr takes the list's sort option so a later sort()
	 * compares it on the same key, and its dirty and valid flags at this moment feed the counts.
	 */
	public void add(CtrvCacheLineHdlr newHdlr)
    {
    	// Make sure sorting is enabled on the newly added items
    	if (newHdlr.sortBy() != sortBy())
    	{
    		newHdlr.setSortBy(sortBy());
    	}

    	list.add(newHdlr);

    	if (newHdlr.isDirty()) numDirtyCacheLines++;
    	if (newHdlr.isValid()) numValidCacheLines++;
    }

    /**
     * A linear scan returns the first hdlr whose range [address, address + line size) holds adrs,
     * whether valid or not. For example, a line at 0x2000 with 32-byte lines covers 0x2000 to
     * 0x201F, so 0x2020 misses it. Returns null when nothing matches.
     */
    public CtrvCacheLineHdlr getCacheLineHdlrForAdrs(long adrs)
    {
    	CtrvCacheLineHdlr result = null;

    	for (CtrvCacheLineHdlr hdlr : list)
    	{
    		if (adrs >= hdlr.getAdrs() && adrs < (hdlr.getAdrs() + hdlr.getMemType().getCacheLineSize()))
    		{
	    		result = hdlr;
	    		break;
	    	}
    	}

    	return result;
    }

	/**
	 * Applies the same range test to each hdlr's previous line address, skipping hdlrs whose
	 * previous state is not valid.
	 */
	public CtrvCacheLineHdlr getCtrvCacheLineHdlrForPreviousLineAdrs(
			long previousLineAdrs)
	{
		CtrvCacheLineHdlr result = null;

    	for (CtrvCacheLineHdlr hdlr : list)
    	{
    		if (hdlr.getPreviousIsValid() == true)
    		{
    			long lineAddress = hdlr.getPreviousLineAdrs();

    			if (previousLineAdrs >= lineAddress
    					&& previousLineAdrs < (lineAddress + hdlr.getMemType().getCacheLineSize()))
    			{
    	    		result = hdlr;
    	    		break;
    	    	}
    		}
    	}

    	return result;
	}

    /**
     * Works like the one-argument form, but only valid hdlrs can match, and their memory type's
     * level name must be == to memType's level name.
     */
    public CtrvCacheLineHdlr getCacheLineHdlrForAdrs(long adrs,
			MemoryTypeDescriptor memType)
    {
    	CtrvCacheLineHdlr result = null;

    	for (CtrvCacheLineHdlr hdlr : list)
    	{
	    	if (hdlr.isValid() == true &&
	    			(adrs >= hdlr.getAdrs() && adrs < (hdlr.getAdrs() + hdlr.getMemType().getCacheLineSize())
	    			&& hdlr.getMemType().getLevelName() == memType.getLevelName()))
	    	{
	    		result = hdlr;
	    		break;
	    	}
    	}

    	return result;
    }

	/**
	 * Applies the range test to the previous line address, limited to hdlrs that are currently
	 * valid and whose level name is == to memType's.
	 */
	public CtrvCacheLineHdlr getCacheLineHdlrForPreviousLineAdrs(
			long previousLineAdrs, MemoryTypeDescriptor memType)
	{
		CtrvCacheLineHdlr result = null;

    	for (CtrvCacheLineHdlr hdlr : list)
    	{
    		if (hdlr.isValid() == true &&
    				previousLineAdrs >= hdlr.getPreviousLineAdrs()
    				&& previousLineAdrs < (hdlr.getPreviousLineAdrs() + hdlr.getMemType().getCacheLineSize())
    				&& hdlr.getMemType().getLevelName() == memType.getLevelName())
    		{
    			result = hdlr;
    			break;
    		}
    	}

    	return result;
	}

	/**
	 * indexOf[0] ends at the matched hdlr's list index, or at size() with a null result when no
	 * hdlr has that grid row.
	 */
	public CtrvCacheLineHdlr getCacheLineHdlrForRowNumber(int rowNumber,
			int[] indexOf)
    {
    	CtrvCacheLineHdlr result = null;

    	// Very simple and lame method to find the row index
    	indexOf[0] = 0;
    	for (CtrvCacheLineHdlr hdlr : list)
    	{
	    	if (rowNumber == hdlr.getGridRowNumber())
	    	{
	    		result = hdlr;
	    		break;
	    	}
	    	else
	    	{
	    		indexOf[0]++;
	    	}
    	}

    	return result;
    }

	/**
	 * Appends every overlapping hdlr to listOfCacheLines, without clearing it first, and returns
	 * how many were added. endAdrs is inclusive: a 64-byte line at 0x1000 is picked for startAdrs
	 * 0x1030 and endAdrs 0x2000, because 0x2000 >= 0x1000 and 0x1030 < 0x1040.
	 */
	public int getListOfCacheLinesForAdrsRange(
					ArrayList<CtrvCacheLineHdlr> listOfCacheLines,
					long startAdrs, long endAdrs,
					boolean isData, boolean isCode,
					boolean usePreviousLineAdrs)
    {
    	int index = 0;
    	int numFound = 0;
    	long adrs = 0;

    	for (index = 0; index < list.size(); index++)
    	{
    		CtrvCacheLineHdlr hdlr = list.get(index);

    		if (usePreviousLineAdrs == true)
    		{
    			adrs = hdlr.getPreviousLineAdrs();
    		}
    		else
    		{
    			adrs = hdlr.getAdrs();
    		}

    		try
    		{
	    		// The memory-kind test passes if either flag agrees, so with isData true and
	    		// isCode false a line qualifies when it is data memory or when it is not program
	    		// memory. The null check runs before getCacheLineSize is called.
	    		if (endAdrs >= adrs
	    				&& hdlr.getMemType() != null
	    				&& startAdrs < (adrs + hdlr.getMemType().getCacheLineSize())
	    				&& (hdlr.getMemType().isDataMemory() == isData
	    						|| hdlr.getMemType().isProgramMemory() == isCode))
	    		{
	    			numFound++;
	    			listOfCacheLines.add(hdlr);
	    		}
    		}
    		catch (Exception ex)
    		{
    			// A hdlr that throws is logged when error tracing is on and is skipped; the scan
    			// carries on with the next index.
    			if (CtrvTrace.IsTraceErrorsEnabled)
    			{
    				CtrvTrace.logException("startAdrs=0x"
    								+ Long.toHexString(startAdrs) + ", endAdrs=0x"
    								+ Long.toHexString(endAdrs) + ", index="
    								+ Integer.toString(index),
    								"CtrvCacheLineHdlrList.getListOfCacheLinesForAdrsRange",
    								ex, null);
    			}
    		}
    	}

    	return numFound;
    }

    /**
     * Gets the next displayable hdlr
     *
     * @param searchFromIndex index to start the search from
     * @param indexOf receives the index of the found hdlr, or -1 if none
     * @return the found hdlr, or null if none
     */
    public CtrvCacheLineHdlr getNextDisplayableCacheLineHdlr(int searchFromIndex,
    		int [] indexOf)
    {
    	CtrvCacheLineHdlr hdlr = null;
    	boolean found = false;

    	indexOf[0] = searchFromIndex;

    	for (int index = searchFromIndex; index < list.size(); index++)
    	{
    		hdlr = list.get(index);
    		if (hdlr.isDisplayable())
    		{
    			found = true;
    			indexOf[0] = index;
    			break;
    		}
    	}

    	if (!found)
    	{
    		// We hit the end of list or invalid search index
    		indexOf[0] = -1;
    		hdlr = null;
    	}

    	return hdlr;
    }

	/**
	 * The counts are adjusted from the hdlr's flags before release() is called.
	 */
	public void removeAndRelease(CtrvCacheLineHdlr hdlr)
	{
		list.remove(hdlr);
		if (hdlr.isValid()) numValidCacheLines--;
		if (hdlr.isDirty()) numDirtyCacheLines--;
		hdlr.release();
	}

    /**
     * Releases every hdlr, then empties the list and zeroes both counts and the first grid row;
     * currentIndex is not touched.
     */
    public void clear()
    {
    	for (int i = 0; i < list.size(); i++)
    	{
    		CtrvCacheLineHdlr hdlr = list.get(i);
    		hdlr.release();
    	}

    	list.clear();
    	numDirtyCacheLines = 0;
    	numValidCacheLines = 0;
    	setFirstGridRowNumberInList(0);
    }

    /**
     * Ordering comes from CtrvCacheLineHdlr's own compareTo; setSortBy and add keep each hdlr's
     * sort option equal to the list's first.
     */
    public void sort()
    {
    	if (list.size() > 0)
    	{
    		Collections.sort(list);
    	}
    }

    /**
     * Cursor for next, hasNext, getCurrent and remove; -1 means before the first item, so the
     * first next() returns index 0.
     */
    private int currentIndex = -1;

	public void reset()
	{
		currentIndex = -1;
	}

    public CtrvCacheLineHdlr getCurrent()
    {
		CtrvCacheLineHdlr result = null;

		if (currentIndex >= 0 && list.size() > currentIndex)
		{
			result = list.get(currentIndex);
		}

		return result;
	}

	/**
	 * At the end of the list it returns null and leaves the cursor on the last item.
	 */
	public CtrvCacheLineHdlr next()
	{
		CtrvCacheLineHdlr result = null;

		if (currentIndex + 1 < list.size())
		{
			currentIndex++;
			result = list.get(currentIndex);
		}

		return result;
	}

	public boolean hasNext()
	{
		boolean result = false;

		if (currentIndex + 1 < list.size())
		{
			result = true;
		}

		return result;
	}

	/**
	 * Removes the item at the cursor and steps the cursor back one, so next() returns the item that
	 * followed. The counts are not updated and the hdlr is not released. Throws when there is no
	 * current item.
	 */
	public void remove()
	{
		if (currentIndex >= 0 && currentIndex < list.size())
		{
			list.remove(currentIndex);
			currentIndex--;
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Removes by position without moving the cursor, changing the counts or releasing the hdlr.
	 */
	public void remove(int index)
	{
		if (index >= 0 && index < list.size())
		{
			list.remove(index);
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException();
		}
	}

    /**
     * Resets the cursor as a side effect, so a for-each loop over this list restarts any next()
     * walk. The returned iterator is the ArrayList's own and does not use currentIndex.
     */
    @Override
    public Iterator<CtrvCacheLineHdlr> iterator()
    {
    	reset();
    	return list.iterator();
    }

    /**
     * Returns a new Object[] holding the hdlrs in list order.
     */
    public Object[] toArray()
    {
    	return list.toArray();
    }
}

/*
 * Holds symbol entries in an ArrayList, keeps every entry's sort option in step with the list's
 * own option, and acts as its own iterator. add tags each new entry with the current option,
 * setSortBy retags and re-sorts the stored ones, and sort orders them by CtrvSymbolInfo's natural
 * ordering. iterator() resets the index and returns this same object, so one cursor is shared by
 * every loop over the list, and a loop started inside another restarts the outer one.
 */
package com.ti.ccstudio.debug.cacheview.symbols;

import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolSortOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class CtrvListOfSymbols implements Iterable<CtrvSymbolInfo>, Iterator<CtrvSymbolInfo>
{
	public CtrvListOfSymbols()
	{
		list = new ArrayList<CtrvSymbolInfo>();
	}

	private ArrayList<CtrvSymbolInfo> list = null;

	//************************************************************************************************************

	/**
	 * Get a reference as determined by the index
	 * 
	 * @param itemIndex
	 * @return
	 */
	public CtrvSymbolInfo get(int itemIndex)
	{
		// Any index outside 0 to size-1 raises IndexOutOfBoundsException instead of reaching the
		// ArrayList.
		if (itemIndex < list.size() && itemIndex >= 0)
			return list.get(itemIndex);
		throw new IndexOutOfBoundsException();
	}

	public int size()
	{
		return list.size();
	}

	//************************************************************************************************************

	public EnumSymbolSortOptions sortBy()
	{
		return sortBy;
	}

	public void setSortBy(EnumSymbolSortOptions value)
	{
		sortBy = value;
		// The stored symbols take on the new sort option before sorting, as add() does for new ones.
		for (CtrvSymbolInfo symbol : list)
			symbol.setSortBy(value);
		Collections.sort(list);
	}

	private EnumSymbolSortOptions sortBy = EnumSymbolSortOptions.SORT_BY_ADDRESS;

	//************************************************************************************************************

	public void add(CtrvSymbolInfo symbol)
	{
		// Entries take the list's option so that all of them compare by the same key when sorted.
		if (symbol.sortBy() != sortBy())
			symbol.setSortBy(sortBy());
		list.add(symbol);
	}

	/**
	 * 
	 * @param startAdrs
	 * @param endAdrs
	 * @param useOnlyStartAdrsForSymbol
	 * @param listOfSymbolsAtAdrs
	 * @return
	 */
	public int getSymbolsForAdrsRange(long startAdrs, long endAdrs, boolean useOnlyStartAdrsForSymbol,
			ArrayList<CtrvSymbolInfo> listOfSymbolsAtAdrs)
	{
		int result = 0;
		// The output list is cleared and then refilled. With useOnlyStartAdrsForSymbol, a symbol
		// matches when its start lies within startAdrs to endAdrs; otherwise it matches when its
		// inclusive range overlaps them. For example, the range 0x100 to 0x1FF matches a symbol at
		// 0x80 to 0x120 only in the second mode.
		listOfSymbolsAtAdrs.clear();
		for (CtrvSymbolInfo symbol : list)
		{
			if (useOnlyStartAdrsForSymbol)
			{
				if (endAdrs >= symbol.getStartAdrs() && startAdrs <= symbol.getStartAdrs())
					listOfSymbolsAtAdrs.add(symbol);
			}
			else
			{
				if ((endAdrs >= symbol.getStartAdrs() && startAdrs <= symbol.getEndAdrs()))
				{
					listOfSymbolsAtAdrs.add(symbol);
				}
			}
		}
		return result;
	}

	//************************************************************************************************************

	public void clear()
	{
		list.clear();
	}

	//************************************************************************************************************

	/**
	 * Sorts the symbols by their natural ordering.
	 */
	public void sort()
	{
		Collections.sort(list);
	}

	//************************************************************************************************************

	private int currentIndex = -1;

	public void reset()
	{
		// -1 places the cursor before the first element, so moveNext or next must advance it
		// before getCurrent reads an entry.
		currentIndex = -1;
	}

	public CtrvSymbolInfo getCurrent()
	{
		CtrvSymbolInfo result = null;
		if (list.size() > currentIndex)
			result = list.get(currentIndex);
		return result;
	}

	public boolean moveNext()
	{
		boolean result = false;
		if (currentIndex + 1 < list.size())
		{
			currentIndex++;
			result = true;
		}
		return result;
	}

	//************************************************************************************************************

	@Override
	public Iterator<CtrvSymbolInfo> iterator()
	{
		reset();
		return this;
	}

	@Override
	public boolean hasNext()
	{
		boolean result = false;
		// True while at least one element follows the cursor: with 3 entries and the index at 1,
		// index 2 remains.
		if (currentIndex < list.size() - 1)
			result = true;
		return result;
	}

	@Override
	public CtrvSymbolInfo next()
	{
		CtrvSymbolInfo result = null;
		// Returns null instead of throwing when no element remains.
		if (hasNext())
		{
			currentIndex++;
			result = getCurrent();
		}
		return result;
	}

	@Override
	public void remove()
	{
		// Removes the element last returned by next; if next has not been called since reset, the
		// index is -1 and this throws.
		if (currentIndex < 0 || currentIndex >= list.size())
			throw new IndexOutOfBoundsException();
		list.remove(currentIndex);
		// The index is moved back so that next() returns the element that shifted into the
		// removed slot.
		currentIndex--;
	}

}

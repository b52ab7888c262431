package com.ti.uia.transport.jtag.symbols;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Maintain a list of JTSymbolInfo objects.
 */
public class JTListOfSymbols implements Iterable<JTSymbolInfo>, Iterator<JTSymbolInfo>
{
    /**
     * Initializes a new instance.
     */
    public JTListOfSymbols()
    {
        list = new ArrayList<JTSymbolInfo>();
    }
    
    private ArrayList<JTSymbolInfo> list = null;
    
    /**
     * Fetches a symbol object reference for the specified index. 
     * @param itemIndex zero-based index in the list of symbols of the desired symbol.
     * @return JTSymbolInfo object reference.
     */
    public JTSymbolInfo get(int itemIndex)
    {
        if ((itemIndex < list.size()) && itemIndex >= 0) {
            return list.get(itemIndex);
        } else
            throw new IndexOutOfBoundsException();
    }
    
    /**
     * Fetches the number of items in the list.
     */
    public int size()
    {
        return list.size();
    }
    
    /**
     * Add a symbol to the list.
     * @param symbol JTSymbolInfo object.
     */
    public void add(JTSymbolInfo symbol)
    {
        list.add(symbol);
    }
    
    /**
     * Gets symbol objects under the given range of addresses.
     * @param startAdrs starting address of the given range.
     * @param endAdrs upper bound of the given range.
     * @param useOnlyStartAdrsForSymbol use only the start address for a symbol?
     * Use true for breakpoint symbols. Use false for monitor symbols.
     * @param listOfSymbolsAtAdrs reference to ArrayList object, which will
     * receive the symbols.
     */
    public int getSymbolsForAdrsRange(long startAdrs, long endAdrs, boolean useOnlyStartAdrsForSymbol, ArrayList<JTSymbolInfo> listOfSymbolsAtAdrs)
    {
        int result = 0;
        
        // The output list is emptied first, so it only ever holds matches from this call.
        listOfSymbolsAtAdrs.clear();
        // Symbols are matched in list order. An empty list leaves the output list empty.
        for (JTSymbolInfo symbol : list) {
            if (useOnlyStartAdrsForSymbol) {
                // Both bounds are inclusive. For example, with range [0x100, 0x1FF] a symbol
                // starting at 0x1FF matches, but one starting at 0x200 does not.
                if ((endAdrs >= symbol.getStartAdrs()) && (startAdrs <= symbol.getStartAdrs())) {
                    listOfSymbolsAtAdrs.add(symbol);
                }
            } else {
                // The match is an overlap test on inclusive ranges. A symbol spanning 0x0F0..0x100
                // overlaps the range [0x100, 0x1FF] and is returned.
                if ((endAdrs >= symbol.getStartAdrs()) && (startAdrs <= symbol.getEndAdrs())) {
                    listOfSymbolsAtAdrs.add(symbol);
                }
            }
        }
        // The result is never changed, so this always returns 0. Callers get the matches from the
        // output list.
        return result;
    }
    
    /**
     * Removes all symbols from the list.
     */
    public void clear()
    {
        list.clear();
    }
    
    // enumeration 
    private int currentIndex = -1;
    
    /**
     * Resets the enumerator.
     */
    public void reset()
    {
        currentIndex = -1;
    }
    
    /**
     * Gets the current object in the enumerator.
     */
    public JTSymbolInfo getCurrent()
    {
        JTSymbolInfo result = null;
        
        // This only checks the upper bound. Called before moveNext or next, currentIndex is -1 and
        // list.get throws IndexOutOfBoundsException.
        if (list.size() > currentIndex) {
            result = list.get(currentIndex);
        }
        return result;
    }
    
    /**
     * Moves the enumerator to the next entry.
     */
    public boolean moveNext()
    {
        boolean result = false;
        
        if ((currentIndex + 1) < list.size()) {
            currentIndex++;
            result = true;
        }
        return result;
    }

    /**
     * The list is its own iterator, so every call rewinds the shared cursor. Two loops over the
     * same list at once interfere with each other.
     */
    @Override
    public Iterator<JTSymbolInfo> iterator()
    {
        reset();
        return this;
    }

    @Override
    public boolean hasNext()
    {
        boolean result = false;
        if (currentIndex < (list.size() - 1)) {
            result = true;
        }
        return result;
    }
    
    @Override
    public JTSymbolInfo next()
    {
        JTSymbolInfo result = null;
        // Past the end this returns null and does not throw NoSuchElementException.
        if (hasNext()) {
            currentIndex++;
            result = getCurrent();
        }
        return result;
    }

    @Override
    public void remove()
    {
        if (currentIndex >= 0 && currentIndex < list.size()) {
            list.remove(currentIndex);
            // Items after the removed one shift down by one, so the cursor steps back one place
            // and the next call to next returns the item that moved into the removed slot.
            currentIndex--;
            if (currentIndex >= list.size()) {
                // we remove the last item. Move the enumerator back one step
                currentIndex  = list.size() - 1;
            }
        } else
            throw new IndexOutOfBoundsException();
    }
}

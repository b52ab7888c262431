package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.cacheview.enums.EnumSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvSymbolDisplayHdlr;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvSymbolInfo;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.memoryserver.enums.EnumCacheLineDescriptorChanges;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.target.CacheLineDescriptor;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The cache line model class.
 */
public class CtrvCacheLineHdlr 
	implements Comparable<CtrvCacheLineHdlr>, IFactoryCreatedObject
{	
	private long summaryLength      			  = 0;
	private boolean isTIStyleHexFormatEnabled     = true;
	private boolean isDisplayable     			  = false;
	private int gridRowNumber                     = 0;
	private MemoryTypeDescriptor memType          = null;
    private EnumSet<EnumCacheLineDescriptorChanges> cacheLineChanges = null;

	private CtrvCoreHdlr coreHdlr           = null;
	private long adrs                       = 0;
	private long previousLineAdrs           = 0;
	private long setId                      = 0;
	private boolean isDirty            		= false; 
	private boolean isValid                 = false;
    private short lruWay;
    private short lruValue;
	private int wayNumber                    = -1;
	private boolean isCacheDifferentThanMappedMemory  = false;
	private ArrayList<CtrvSymbolDisplayHdlr> listOfSymbols      = null;
	private ArrayList<CtrvSymbolDisplayHdlr> listOfPreviousSymbols = null;
	private EnumSortOptions sortBy            = EnumSortOptions.LINE_ADDRESS;

	// The fields below are required to support Factory Object Recycling
	private EnumFactoryObjectStates factoryObjState    =  EnumFactoryObjectStates.CREATED;
	private String factoryObjectId                     = "";	
    private IRecyclingFactory factoryObj               = null;
	private boolean disposed                           = false;
	private boolean isSortDescending                   = false;
	
	private boolean isASummary                         = false;
	private int numCacheLinesInSummary                 = 0;
	
	/**
	 * ctor
	 */
	public CtrvCacheLineHdlr(long id)
	{
		super();
		factoryObjectId  = Long.toString(id);
		listOfSymbols    = new ArrayList<CtrvSymbolDisplayHdlr>();
		listOfPreviousSymbols = new ArrayList<CtrvSymbolDisplayHdlr>();
	}
	
    /**
     * Return true if cached addresses are to be displayed using the TI style
     * hex for
     * e.g. [2000h to 2100h] or false for [0x2000 to 0x2100h]
     * 
     * @return whether we are displaying cache line address etc using ti style hex
     */
    public boolean isTIStyleHexFormatEnabled()
    {
        return isTIStyleHexFormatEnabled;
    }
    
    /**
     * Set to true if cache line addresses etc are to be displayed using ti style hex for
     * e.g. [2000h to 2100h] or false for [0x2000 to 0x2100h]
     * 
     * @param value
     */
    public void setIsTIStyleHexFormatEnabled(boolean value)
    {
        isTIStyleHexFormatEnabled = value;
    }
	
    /** 
     * @return true if cache line is to be displayed
     */
    public boolean isDisplayable()
    {
        return isDisplayable;
    }
    
    /**
     * Set to true if the cache line info is to be displayed 
     * @param value
     */
    public void setIsDisplayable(boolean value)
    {
        isDisplayable = value;
    }
    
    /**
     * @return row number of this cache line in the grid table
     */
    public int getGridRowNumber()
    {
        return gridRowNumber;
    }
    
    /**
     * @param value - set row number of this cache line in the grid table
     */
    public void setGridRowNumber(int value)
    {
        gridRowNumber = value;
    }
    
	
	/**
	 * 
	 * @return the memory type descriptor of the memory that this cache line
	 * is a part of
	 */
	public MemoryTypeDescriptor getMemType()
	{
		return memType;
	}
	
	/**
	 * 
	 * @return the changes in this cache line since the last refresh
	 */
    public EnumSet<EnumCacheLineDescriptorChanges> getCacheLineChanges()
	{
		return cacheLineChanges;
	}
	
    /**
     * 
     * @param value - the changes in this cache line since the last refresh
     */
    public void setCacheLineChanges(EnumSet<EnumCacheLineDescriptorChanges> value)
    {
        cacheLineChanges = value;
    }
    
    /**
     * 
     * @return the core id string of the owning core, or "[0]" if there is no core handler
     */
    public String getStrCoreId()
    {
        String result = "[0]";
        if (coreHdlr != null)
        {
            result = coreHdlr.getStrCoreId();
        }
        return result;
    }
      
	/**
	 * 
	 * @return the handler of the core to which this cache line belongs
	 */
	public CtrvCoreHdlr getCoreHdlr()
	{
		return coreHdlr;
	}

	/**
	 * 
	 * @return the address of this cache line
	 */
	public long getAdrs()
	{
		long result = adrs;
		if(!isValid())
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * 
	 * @return the end address of this cache line
	 */
	public long getEndAdrs()
	{
		long result = getAdrs();
		if (isValid())
		{
		    // Example: a line at 0x2000 with a 64 MAU line size ends at 0x2000 + 64 - 1 = 0x203F,
		    // which is inclusive.
		    result += getLengthInMAUs() - 1;
		}
		return result;
	}
	
	/**
	 * 
	 * @return The length of this line in MAUs
	 */
	public long getLengthInMAUs()
	{
	    // cache line size is provided in MAUs
		long result = 0;
		if (memType != null)
		{
		    result =  memType.getCacheLineSize();
		}
		// A summary's length overrides the line size, because the summary covers several
		// contiguous lines.
		if (isASummary)
		{
		    result = summaryLength;
		}
		return result;
	}
	
	/**
	 * 
	 * @return the start address of the previous line (only valid when 
	 * 	the previous line address is available)
	 */
	public long getPreviousLineAdrs()
	{
		long result = previousLineAdrs;
		if (!getPreviousIsValid())
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * 
	 * @return the end address of the previous line (only valid when 
	 * 	the previous line address is available)
	 */
	public long getPreviousLineEndAdrs()
	{
		long result = getPreviousLineAdrs();
		if (getPreviousIsValid())
		{
		    // Uses memType without a null check, which depends on a previous valid state existing
		    // only when memType is set.
		    result += (memType.getCacheLineSize() - 1);
		}
		return result;
	}

	/**
	 * 
	 * @return the set Id of this cache line
	 */
	public long getSetId()
	{
		return setId;
	}

	/**
	 * 
	 * @return true if this line is dirty
	 */
	public boolean isDirty()
	{
		return isDirty;
	}

	/**
	 * 
	 * @return true if this is a valid cached line
	 */
	public boolean isValid()
	{
		boolean result = isValid;
		if (isValid)
		{
			// A line that is marked valid still reads as invalid once its cache is disabled, so
			// every caller of isValid() follows the current cache enable state.
			if (getMemType() != null)
			{
				// check that the cache is still enabled
				result = getMemType().isCacheEnabled();
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @return true if the previous line is a valid cached line
	 */
	public boolean getPreviousIsValid()
	{
		boolean result = isValid();
		// Throws if no change set has been assigned yet, because cacheLineChanges starts as null
		// and is only set by config or setCacheLineChanges.
		if(getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.VALID_BIT))
		{
			// this line is valid or invalid, so the previous is the invert of this one
			result = !isValid();
		}
		return result;
	}
	
    /**
     * 
     * @return the way with the LRU (least recently used => next to
     *           replace) counter
     */
    public short getLruWay()
    {
        return lruWay;
    }
    
    /**
     * 
     * @return the value of the LRU counter for this cache set/line
     */
    public short getLruValue()
    {
        return lruValue;
    }
	
	/**
	 * 
	 * @return the way number of this cache line, or -1 if the cache has no ways
	 */
	public int getWayNumber()
	{
		return wayNumber;
	}
	
	/**
	 * @return true if the cache contents are compared with the corresponding mapped memory and there is
	 * a difference.
	 */
	public boolean isCacheDifferentThanMappedMemory()
	{
		return isCacheDifferentThanMappedMemory;
	}
	
	/**
	 * Use to construct string for the property "cached content differs from memory - Y/N"
	 * for the hover text on memory difference status line
	 * @param value
	 */
	public void setIsCacheDifferentThanMappedMemory(boolean value)
	{
		isCacheDifferentThanMappedMemory = value;
	}
	
	/**
	 * cached content differs from mapped memory or
	 * Cached content the same as mapped memory
	 * @return
	 */
	public String getStrMemoryDifferencesTestResult()
	{
		String result = "";
		if (isCacheDifferentThanMappedMemory)
		{
			result = "Cached content differs from mapped memory";
		}
		else
		{
			result = "Cached content the same as mapped memory";
		}
		return result;
	}
	
	/**
	 * 
	 * @return String containing the known symbols in the range of this cache lines address
	 */
	public String getStrSymbols(String symbolSeparator)
	{
		String result = "";
		if (isASummary)
		{
		    if (listOfSymbols.size() > 0)
		    {
		        result = "...";
		    }
		}
		else
		{
		    result = getSymbolStringForList(listOfSymbols, 0, symbolSeparator);
		}
		return result;
	}
	
	public String getStrPreviousSymbols(String symbolSeparator)
	{
	    int maxNumSymbols = 0;
	    if (isASummary)
	    {
	        // restrict the list length as the symbol names may be very long
	        maxNumSymbols = 3;
	    }
		return getSymbolStringForList(listOfPreviousSymbols, maxNumSymbols, symbolSeparator);
	}
	
	/**
	 * 
	 * @return the list of symbols matching this cache lines address
	 */
	public ArrayList<CtrvSymbolDisplayHdlr> getListOfSymbols()
	{
		return listOfSymbols;
	}
	
	/**
	 * 
	 * @return the list of symbols matching this cache lines previous address
	 */
	public ArrayList<CtrvSymbolDisplayHdlr> getListOfPreviousSymbols()
	{
		return listOfPreviousSymbols;
	}
	
	/**
	 * 
	 * @return enum with sorting options
	 */
	public EnumSortOptions sortBy()
	{
		return sortBy;
	}
	
	public void setSortBy(EnumSortOptions value)
	{
		sortBy = value;
	}
	
	/**
	 * Returns the factory object id and current status.
	 */
	@Override
	public String toString()
	{
		String result = "Id " + this.getFactoryObjectId() + 
				        ": status = " + getFactoryObjectStatus().toString();
		return result;
	}
	
    /*********************************************************************************************
     * Configures this handler by:
     * * extracting the address, set, way, valid, dirty and LRU information from cacheLine
     * * clearing any symbols left over from a previous configuration
     */
	public void config(CtrvCoreHdlr coreHdlr, CacheLineDescriptor cacheLine, MemoryTypeDescriptor memType, EnumSortOptions sortBy, boolean isDisplayable)
	{
		this.coreHdlr = coreHdlr;
		this.sortBy = sortBy;
		this.isDisplayable = isDisplayable;
		
		// Casts to long, so the address is read as a plain long before it is stored.
		adrs = (long)cacheLine.getLineAdrs();
		setId = (long)cacheLine.getCacheSetId();
		previousLineAdrs = (long)cacheLine.getPreviousLineAdrs();
		isCacheDifferentThanMappedMemory = false;
		 
		// remove any old symbols as a new configuration should not have leftovers...
		for (CtrvSymbolDisplayHdlr symbolHdlr : getListOfSymbols())
		{
		    symbolHdlr.release();
		}
		getListOfSymbols().clear(); 
		// Previous symbols are cleared without being released, unlike the current symbols above.
		getListOfPreviousSymbols().clear();
		
		if (cacheLine.getValidBit().byteValue() != 0)
		{
			isValid = true;
		}
		else
		{
			isValid = false;
		}
		
		this.memType = memType;
		
		// get way number
		if (memType != null &&
				memType.getCacheTagRamHandler() != null &&
				memType.getCacheTagRamHandler().getNumWaysInCache() > 0)
		{
			// this cache has ways
			wayNumber = (int)cacheLine.getWayNumber();
		}
		else
		{
			wayNumber = -1;
		}
		
		// Determine if the dirty bit is accessible: 
		if (memType != null &&
				memType.getCacheTagRamHandler() != null &&
				memType.getCacheTagRamHandler().isCacheDirtyBitAccessible())
		{
			// dirty bit is accessible - see what it reports
			if (cacheLine.getDirtyBit().byteValue() != 0)
			{
				isDirty = true;
			}
			else
			{
				isDirty = false;
			}
		}
		else
		{
			// leave handlers dirty bit set to false
			isDirty = false;
		}
		
		// Determine if LRU is supported:
        if (memType != null &&
            memType.getCacheTagRamHandler() != null &&
            memType.getCacheTagRamHandler().isLruSupported())
        {
            // lru is supported so take the corresponding info:
            lruWay = cacheLine.getLruWay();
            lruValue = cacheLine.getLruValue().byteValue();
        }
        else
        {
            // leave LRU information as invalid
            lruWay = -1;
            lruValue = -1;
        }
		
		setFactoryObjectState(EnumFactoryObjectStates.CONFIGURED);
		// The change set is taken from the descriptor; getPreviousIsValid and the change-log
		// methods require it to be non-null.
		setCacheLineChanges(cacheLine.getChanges());
	}
	
	/*********************************************************************************************
	 * Configures this handler with information from another cache line handler
	 * If required, also copies symbol information from the other cache line 
	 */
	public void config(CtrvCacheLineHdlr lineToCopyFrom, boolean isSymbolCopyingRequired, boolean isPreviousSymbolCopyingRequired)
	{
		// copy the cache line info from the other handler
		coreHdlr = lineToCopyFrom.getCoreHdlr();
		sortBy = lineToCopyFrom.sortBy();
		isDisplayable = lineToCopyFrom.isDisplayable();
		
		// Copies through getters, so an invalid source gives adrs 0 and isValid reflects whether
		// the source cache was enabled at copy time.
		adrs = lineToCopyFrom.getAdrs();
		setId = lineToCopyFrom.getSetId();
		previousLineAdrs = lineToCopyFrom.getPreviousLineAdrs();
		isValid = lineToCopyFrom.isValid();
		memType = lineToCopyFrom.getMemType();
		wayNumber = lineToCopyFrom.getWayNumber();
		isDirty = lineToCopyFrom.isDirty(); 
		lruWay = lineToCopyFrom.getLruWay();
		lruValue = lineToCopyFrom.getLruValue();
        setCacheLineChanges(lineToCopyFrom.getCacheLineChanges());
        // A copy is never a summary length; isASummary itself is left unchanged here.
        summaryLength = 0;

		isCacheDifferentThanMappedMemory = lineToCopyFrom.isCacheDifferentThanMappedMemory();

        // remove symbol handlers for the symbols attached to the old cache line object
        for (CtrvSymbolDisplayHdlr symbolHdlr : getListOfSymbols())
        {
        	symbolHdlr.release();
        }
		getListOfSymbols().clear();
			
        for (CtrvSymbolDisplayHdlr prevSymbolHdlr : getListOfPreviousSymbols())
        {
            prevSymbolHdlr.release();
        }
        getListOfPreviousSymbols().clear();
			
		// copy symbols over if necessary
		CtrvSymbolDisplayHdlr newSymbolHdlr = null;
		if (isSymbolCopyingRequired)
		{
			// copy any symbols from the other cache line handler
			for (int index = 0; index < lineToCopyFrom.getListOfSymbols().size(); index++)
			{
			    CtrvSymbolDisplayHdlr symbolHdlr = lineToCopyFrom.getListOfSymbols().get(index);
			    if (symbolHdlr != null)
			    {
			    	// take a symbol from the factory
			    	newSymbolHdlr = (CtrvSymbolDisplayHdlr)coreHdlr.getSymbolDisplayHdlrFactory().createInstance();
			    	newSymbolHdlr.config(adrs, getLengthInMAUs(), symbolHdlr.getSymbolInfo());
			        getListOfSymbols().add(newSymbolHdlr);
			    }
			}
		}
	    if (isPreviousSymbolCopyingRequired)
	    {
	        // copy any previous symbols from the other cache line handler
	        for (int index = 0; index < lineToCopyFrom.getListOfPreviousSymbols().size(); index++)
	        {
	        	CtrvSymbolDisplayHdlr prevSymbolHdlr = lineToCopyFrom.getListOfPreviousSymbols().get(index);
			    if (prevSymbolHdlr != null)
			    {
			    	// take a symbol from the factory
			    	newSymbolHdlr = (CtrvSymbolDisplayHdlr)coreHdlr.getSymbolDisplayHdlrFactory().createInstance();
			    	// Previous symbols are configured with the source's previous address and the
			    	// plain line size, not this line's summary length.
			    	newSymbolHdlr.config(lineToCopyFrom.getPreviousLineAdrs(), getMemType().getCacheLineSize(), prevSymbolHdlr.getSymbolInfo());
	                listOfPreviousSymbols.add(newSymbolHdlr);
			    }
	        }
	    }
		setFactoryObjectState(EnumFactoryObjectStates.CONFIGURED);
	}
	
	/*********************************************************************************************
     * Adds a symbol to this cache line handler if it is not already known:
     * If the symbol has a display string and is not yet in the relevant list (previous or current)
     *     1. if the input handler is not owned by this cache line handler, takes a symbol
     *        display handler instance from the factory and configures it with the input symbol info,
     *        otherwise uses the input handler itself
     *     2. adds the handler to the relevant list
     *     3. returns true
     * else
     *	    1. releases the input handler if it is owned by this cache line handler
     *	    2. returns false
     * @return true if the symbol was in fact added to the cache line handler
     */
    public boolean addSymbol(CtrvSymbolDisplayHdlr symbolHdlr, boolean isSymbolForPreviousCacheLineAdrs, boolean isSymbolDisplayHdlrOwnedByCacheLineHdlr)
    {
        boolean result = false;
        // A null handler or one with an empty display string is ignored; in that case even an
        // owned handler is not released.
        if(symbolHdlr != null && symbolHdlr.getStrDisplay().length() > 0)
        {
            if (!isSymbolForPreviousCacheLineAdrs)
            {
                // Duplicates are found by identity of the symbol info, so two distinct info
                // objects for the same symbol are both added.
                if (!isSymbolInListOfSymbols(symbolHdlr.getSymbolInfo(), getListOfSymbols()))
                {
                    CtrvSymbolDisplayHdlr newSymbolHdlr;
                    if (!isSymbolDisplayHdlrOwnedByCacheLineHdlr)
                    {
                        // take a symbol from the factory
                        newSymbolHdlr = (CtrvSymbolDisplayHdlr)coreHdlr.getSymbolDisplayHdlrFactory().createInstance();
                        newSymbolHdlr.config(adrs, getLengthInMAUs(), symbolHdlr.getSymbolInfo());
                        getListOfSymbols().add(newSymbolHdlr);
                    } else
                    {
                        getListOfSymbols().add(symbolHdlr);
                    }
                    result = true;
                }
            } 
            else
            {
                // handling previous cache lines
                if (!isSymbolInListOfSymbols(symbolHdlr.getSymbolInfo(), getListOfPreviousSymbols()))
                {
                    CtrvSymbolDisplayHdlr newSymbolHdlr;
                    if (!isSymbolDisplayHdlrOwnedByCacheLineHdlr)
                    {
                        // take a symbol from the factory
                        newSymbolHdlr = (CtrvSymbolDisplayHdlr)coreHdlr.getSymbolDisplayHdlrFactory().createInstance();
                        // Previous-address symbols are configured with the current adrs, not
                        // previousLineAdrs.
                        newSymbolHdlr.config(adrs, getLengthInMAUs(), symbolHdlr.getSymbolInfo());
                        listOfPreviousSymbols.add(newSymbolHdlr);
                    } else
                    {
                        listOfPreviousSymbols.add(symbolHdlr);
                    }
                    result = true;
                }
            }
            // An owned handler that was rejected as a duplicate must be released here, otherwise
            // it would never go back to its factory.
            if(!result && isSymbolDisplayHdlrOwnedByCacheLineHdlr)
            {
                // release the input symbol handler as it is not used
                symbolHdlr.release();
            }
        }
        return result;
    }
    
	/*********************************************************************************************
	 * 
	 * @param symbolInfo
	 * @param listOfSymbols
	 * @return true if a handler in the list refers to the same symbol info instance
	 */
	private boolean isSymbolInListOfSymbols(CtrvSymbolInfo symbolInfo, ArrayList<CtrvSymbolDisplayHdlr> listOfSymbols)
	{
		boolean result = false;
		for (CtrvSymbolDisplayHdlr symbolDisplayHdlr : listOfSymbols)
		{
			// Reference equality, not equals(), is the test for duplicates.
			if(symbolDisplayHdlr.getSymbolInfo() == symbolInfo)
			{
				result = true;
				break;
			}
		}
		return result;
	}
		
	/**
	 * Returns a string of symbols extracted from the passed in list of symbol display handlers.
	 * @param list the list that is the source of symbols for the returned string
	 * @param maxNumSymbols use 0 to indicate no limit
	 * @return string constructed from the symbols in the input list
	 */
	public String getSymbolStringForList(ArrayList<CtrvSymbolDisplayHdlr> list, int maxNumSymbols, String symbolSeparator)
	{
		String strSymbols = "";
		int numSymbols = 0;
		for (CtrvSymbolDisplayHdlr symbol : list)
		{
			// Null entries are skipped and do not count toward maxNumSymbols.
			if(symbol == null)
			{
				// skip null entries in the list
				continue;
			}
			// add the symbol to the string
			if (symbol.getStrDisplay().length() > 0)
			{
				if (strSymbols.length() > 0)
				{
					strSymbols += symbolSeparator;
				}
				strSymbols += symbol.getStrDisplay();
				numSymbols++;
			}
			// A zero limit means no limit; once the limit is reached, "..." is appended only if
			// something was written, then the loop stops.
			if (maxNumSymbols != 0)
			{
			    if (numSymbols >= maxNumSymbols)
			    {
	                // restrict the property field length as the symbol names may be very long
	                if (strSymbols.length() > 0)
	                {
	                    strSymbols += "...";
	                }
	                break;
			    }
			}
		}
		return strSymbols;
	}
	
	/**
	 * Releases and clears either the current or the previous symbols
	 * @param clearPreviousSymbols true to clear the previous symbols, false for the current ones
	 */
	public void clearSymbols(boolean clearPreviousSymbols)
	{
	    if(!clearPreviousSymbols)
	    {
	        for (CtrvSymbolDisplayHdlr symbolHdlr : listOfSymbols)
	        {
	        	symbolHdlr.release();
	        }
	        listOfSymbols.clear();
	    }
	    else
	    {
            for (CtrvSymbolDisplayHdlr symbolHdlr : listOfPreviousSymbols)
            {
                symbolHdlr.release();
            }
            listOfPreviousSymbols.clear();
	    }
	}
	
	/**
	 * Returns the memory level
	 * 
	 * @return the memory level index or NONE if not defined
	 */
	public EnumMemoryLevelIndex getMemoryLevelIndex()
	{
	    EnumMemoryLevelIndex result = EnumMemoryLevelIndex.NONE;
	    if (memType != null)
	    {
	        result = memType.getMemoryLevelIndex();
	    }
	    return result;
	}
	
    /*********************************************************************************************
     * The following functions are applied to the table value cells 
     * Centralized text generation for column values and their tooltips
     */
    
    /**
     * set 
     * @return string representation of the set ID or blank if not set
     */
    public String getDisplayText_SetId()
    {
        String result = " ";
        // A summary that spans several sets has setId -1, and that is shown as "..." instead of a
        // number.
        if (setId >= 0)
        {
            result = Long.toString(setId);
        }
        else if(isASummary)
        {
        	result = "...";
        }
        return result;
    }
    public String getTooltipText_SetId()
    {
        String result = " ";
        if (setId >= 0)
        {
            result = "Set ID = " + Long.toString(setId);
        }
        else if(isASummary)
        {
        	result = "Multiple sets used. (Double-click to view cache line details).";
        }
        return result;
    }
    
    /**
     * Way number
     */
    public String getDisplayText_WayNum() 
    {
        String result = " ";
        if (getMemType() != null &&
            getMemType().getCacheTagRamHandler() != null &&
            getMemType().getCacheTagRamHandler().getNumWaysInCache() > 0)
        {
        	// Way -1 inside a cache that has ways means a summary that mixes ways; for a
        	// non-summary line a blank is shown instead.
        	if(wayNumber < 0)
        	{
                if(isASummary)
                {
            	    result = "...";
                }
        	}
            else
            {
                // this cache is n-way set associative
                result = Integer.toString(wayNumber);
            }
        } 
        return result;
    }
    public String getTooltipText_WayNum() 
    {
        String result = "";
        if (getMemType() != null &&
            getMemType().getCacheTagRamHandler() != null &&
            getMemType().getCacheTagRamHandler().getNumWaysInCache() > 0)
        {
            if(wayNumber < 0)
            {
                if(isASummary  && isASummary)
                {
                    result = "Multiple ways used. (Use the Cache Line Details display mode to view)";
                }
            }
            else
            {
                // this cache is n-way set associative
                result = "Way number = " + Integer.toString(wayNumber);
            }
        } 
        return result;
    }
	
	/**
	 * Core Id
	 */
	public String getDisplayText_CoreId() 
	{
		return getStrCoreId();
	}

	/**
	 * Cache name
	 */
	public String getDisplayText_CacheName()
	{
	    String result = "";
	    if(memType != null)
	    {
	        result = memType.getName();
	    }
	    return result;
	}
	public String getTooltipText_CacheName()
	{
	    String result = "";
	    if(memType != null)
	    {
	        result = memType.getLevelName() + " cache";
	    }
	    return result;
	}
	
	/**
	 * Current line start address 
	 */
    public String getDisplayText_LineAdrs()
	{
		String result = "not valid ";
		// Tests the raw isValid field, so a line in a disabled cache still shows its address here,
		// although isValid() reports it as invalid.
		if (isValid)
		{
			result = CtrvUtils.get0x8HexString(adrs);
		}
		return result;
	}
	
	/**
	 * Current line end address
	 */
	public String getDisplayText_LineEndAdrs()
	{
		String result = "not valid ";
		if (isValid)
		{
			result = CtrvUtils.get0x8HexString(getEndAdrs());
		}
		return result;
	}
	
	/**
	 * Previous line start address 
	 */
    public String getDisplayText_PreviousLineAdrs()
	{
		String result = "not valid ";
		if (getPreviousIsValid())
		{
			result = CtrvUtils.get0x8HexString(getPreviousLineAdrs());
		}
		return result;
	}
	
	/**
     * Previous line end address
     */
	public String getDisplayText_PreviousLineEndAdrs()
	{
		String result = "not valid ";
		if (getPreviousIsValid())
		{
			result = CtrvUtils.get0x8HexString(getPreviousLineEndAdrs());
		}
		return result;
	}
	
	/**
	 * Current line symbols
	 */
    public String getDisplayText_Symbols() 
	{
		String result = " ";
		if (isValid())
		{
		    result = getStrSymbols(", ");
		}
		return result;
	}
	public String getTooltipText_Symbols() 
	{
		String result = " ";
		if (isValid())
		{
		    result = getStrSymbols(",\n ");
		}
		return result;
	}
	
	/**
	 * Previous line symbols
	 */
    public String getDisplayText_PreviousSymbols() 
	{
		String result = " ";
		if (getPreviousIsValid())
		{
		    result = getStrPreviousSymbols(", ");
		}
		return result;
	}
	public String getTooltipText_PreviousSymbols() 
	{
		String result = " ";
		if (getPreviousIsValid())
		{
		    result = getStrPreviousSymbols(",\n ");
		}
		return result;
	}

	/**
	 * @return "V" for valid cache line or "-" if not valid
	 */
	public String getDisplayText_IsValid()
	{
		String result = "-";
		if (isValid)
		{
			result = "V";
		}
		return result;
	} 
	public String getTooltipText_IsValid()
	{
		String result = "-";
		if (isValid)
		{
			result = "Valid cache line";
		}
        else
        {
            result = "Invalid cache line";
        }
		return result;
	}
	
	
    /**
     * @return "D" for a dirty cache line or "-" if not dirty
	 * return " " if the cache does not provide dirty bit information
     */
    public String getDisplayText_IsDirty()
    {
    	String result = " ";
    	if (memType != null &&
    			memType.getCacheTagRamHandler() != null &&
    			memType.getCacheTagRamHandler().isCacheDirtyBitAccessible())
    	{
    		result = "-";
    		if(isValid)
    		{
        		if (isDirty)
        		{
        			result = "D";
        		}
    		}
    	} 
    	return result;
    }  
    public String getTooltipText_IsDirty()
    {
    	String result = "";
    	if (memType != null &&
    			memType.getCacheTagRamHandler() != null &&
    			memType.getCacheTagRamHandler().isCacheDirtyBitAccessible())
    	{
    		result = "";
    		if(isValid)
    		{
        		if (isDirty)
        		{
        			result = "Dirty cache line";
        		}
    		}
    	} 
    	return result;
    }  
    
    /**
     * @return "-" if no LRU or "L" for the LRU way 
     */
    public String getDisplayText_LruWay()
    {
        String result = " ";
        if (isValid)
        {
            if (memType != null &&
                memType.getCacheTagRamHandler() != null &&
                memType.getCacheTagRamHandler().isLruSupported())
            {
                result = "-";
                // "L" marks this row only when its own way is the reported least recently used way
                // of its set.
                if (lruWay >= 0 && wayNumber == lruWay)
                {
                    result = "L";
                }
            } 
        } 
        return result;
    }  
    public String getTooltipText_LruWay()
    {
        String result = " ";
        if (isValid)
        {
            if (memType != null &&
                memType.getCacheTagRamHandler() != null &&
                memType.getCacheTagRamHandler().isLruSupported())
            {
                result = "";
                if (lruWay >= 0 && wayNumber == lruWay)
                {
                    result = "Way number " + Integer.toString(wayNumber) +
                    		 " is the Least Recently Used Way";
                }
            } 
        } 
        return result;
    }  
    
	public boolean isAdrsInCacheLine(long adrs)
	{
	    boolean result = false;
	    // An invalid line has start and end 0, so address 0 falls in range, but the result is
	    // still false through isValid().
	    if (adrs >= getAdrs() && adrs <= getEndAdrs()) 
	    {
	        // adrs is contained within this cache line 
	        // cache line is a valid cache line
	        result = isValid();
	    }
	    return result;
	}
 
    /**
     * @return " " if the cache is the same as mapped memory or
     *         "Cached content differs from mapped memory"
     */
    public String getDisplayText_MemoryDifferencesTestResult()
    {
        String result = " ";        
        if (isCacheDifferentThanMappedMemory)
        {
            result = getStrMemoryDifferencesTestResult();
        }
        return result;
    }
	
    /**
     * @return a string used to format the string displayed in the
     *         change log. It includes per column "*" if the column has changed
     *         since the last refresh
     */
    public String getChangeLogString()
    {
        String strResult = "";
        String memoryDifferences = "";

        // see what this cache line indicates 
        String strValidChanged = ": ";
        String strDirtyChanged = ": ";
        String strLruWayChanged = ": ";
        String strLineAdrsChanged = ": ";
        if (getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.VALID_BIT))
        {
            // If the valid bit changed, then there is a change
            strValidChanged = "* ";
        }
        if (getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.DIRTY_BIT))
        {
            // If the dirty bit changed, then there is a change
            strDirtyChanged = "* ";
        }
        if (getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.LRU_WAY))
        {
            // If the lru way changed, then there is a change
            strLruWayChanged = "* ";
        }
        if (getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.LINE_ADRS))
        {
            // If the line address changed, then there is a change
            strLineAdrsChanged = "* ";
        }
        String strPreviousLineAdrs = ", PrevLineAdrs: " + getDisplayText_PreviousLineAdrs();
        String strPreviousSymbols = ", PreviousSymbols: " + getDisplayText_PreviousSymbols();
         
        strResult += 
        	"Core " + getDisplayText_CoreId() + ", " + 
            getDisplayText_CacheName() + ", " + 
            "Set " + CtrvUtils.get04DecimalString(setId) + ", " +
            "Way " + getDisplayText_WayNum() + ", " +
            "Valid" + strValidChanged + getDisplayText_IsValid() + ", " +
            "Dirty" + strDirtyChanged + getDisplayText_IsDirty() + ", " +
            "LRUway" + strLruWayChanged + getDisplayText_LruWay() + ", " +
            "LineAdrs" + strLineAdrsChanged + getDisplayText_LineAdrs() + 
            ", Symbols: " + getDisplayText_Symbols()  + strPreviousLineAdrs + strPreviousSymbols;
        
        // coreHdlr must be set, which config ensures and reset undoes, so this method must not be
        // called on a released handler.
        boolean showMemoryDifferences = coreHdlr.getProperties().showOnlyMemoryDifferences();
        if (showMemoryDifferences)
        {
            memoryDifferences = " CacheDiffersFromMappedMemory: " +
            		Boolean.toString(isCacheDifferentThanMappedMemory) +
                    "\" ";
            strResult += memoryDifferences; 
        }
        return strResult;
    }
    
    /**
     * @return a string used to format the string display in the
     *         xml attribute string. It includes the memory differences
     *         column but will not show changes for the other columns.
     */
    public String getXmlAttributeString()
    {
        String xmlResult = "";
        String memoryDifferences = "";
         
        xmlResult = 
            "<CacheLine Cache=\"" + getDisplayText_CacheName() + "\" " + 
            "Set=\"" + getDisplayText_SetId() + "\" " +
            "Way=\"" + getDisplayText_WayNum() + "\" " +
            "Valid=\"" + getDisplayText_IsValid() + "\" " +
            "Dirty=\"" + getDisplayText_IsDirty() + "\" " +
            "LRUway=\"" + getDisplayText_LruWay() + "\" " +
            "LineAdrs=\"" + getDisplayText_LineAdrs() + "\" " + 
            "LineEndAdrs=\"" + getDisplayText_LineEndAdrs() + "\" " + 
            "Symbols=\"" + getDisplayText_Symbols() + "\"";

        if(!getCacheLineChanges().isEmpty())
        {
        	xmlResult += " Changes=\"" + getCacheLineChanges().toString() + "\"";
            // Previous address and symbols are written only when the address changed, or when the
            // valid bit flipped from valid to invalid.
            if (getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.LINE_ADRS) ||
                (getCacheLineChanges().contains(EnumCacheLineDescriptorChanges.VALID_BIT) && getPreviousIsValid()))
            {
                // The cache line has been invalidated or the line address has changed
                xmlResult += " PrevLineAdrs=\"" + getDisplayText_PreviousLineAdrs() + "\"" + 
                             " PreviousSymbols=\"" + getDisplayText_PreviousSymbols() + "\"";
            }
        }
        
        boolean showMemoryDifferences = coreHdlr.getProperties().showOnlyMemoryDifferences();
        if (showMemoryDifferences)
        {
            memoryDifferences = " CacheDiffersFromMappedMemory = \"" + 
        		Boolean.toString(isCacheDifferentThanMappedMemory) +
                "\" ";
            xmlResult += memoryDifferences;
        }
        xmlResult += " />";
         
        return xmlResult;
    }
    
    /**
     * Compares 2 long values
     * @param value1
     * @param value2
     * @return 1 if value1 > value2
     * 		  -1 if value1 < value2
     * 		   0 if value1 == value2
     */
    private int compareLong(long value1, long value2)
    {
    	int result = 0;
    	if(value1 > value2)
    	{
    		result = 1;
    	}
    	else if(value1 < value2)
    	{
    		result = -1;
    	}
    	return result;
    }
        
    /**
     * Compares 2 boolean values
     * @param value1
     * @param value2
     * @return 1 if value1 = true and value2 = false
     * 		  -1 if value1 = false and value2 = true
     * 		   0 otherwise 
     */
    private int compareBoolean(boolean value1, boolean value2)
    {
    	int result = 0;
    	if(value1 && !value2)
    	{
    		result = 1;
    	}
    	else if(!value1 && value2)
    	{
    		result = -1;
    	}
    	return result;
    }
    
    /**
     * Compares 2 cache line handlers according to the current sort option and sort direction.
     * @param cacheLine
     * @return a negative value if this line goes before the one passed in,
     * 		   a positive value if this line goes after the one passed in,
     * 		   0 if the lines are equal for the current sort option
     */
	@Override
	public int compareTo(CtrvCacheLineHdlr cacheLine)
	{
		int result = 0;
		
		int compareToLineAdrsResult = 0;
		int compareToCoreIdResult = 0;
		int compareToSetIdResult = 0;
		int compareToWayNumberResult = 0;
		int compareToCacheTypeResult = 0;
		int compareToSymbolResult = 0;
		int compareToValidAndPreviousValidResult = 0;
		
		// We now need to do a comparison for the valid and  
		//           previous valid binary and previous address fields next to this line
		//           The reason we do the previous compare is so that when the cache lines 
		//           are re-arranged on the screen, they will show invalid, new line, invalid
		//           next to each other, rather than being ordered by way
        if ( isValid() && cacheLine.isValid())
        {
        	// both lines are valid => equal
        	compareToValidAndPreviousValidResult = 0;
        }
        else if (isValid() && !cacheLine.isValid())
        {
        	// This line is valid and cacheLine is invalid => this line goes first
        	compareToValidAndPreviousValidResult = -1;
        }
        else if (!isValid() && cacheLine.isValid())
        {
        	// This line is invalid and cacheLine is valid => cacheLine goes first
        	compareToValidAndPreviousValidResult = 1;
        }
        else if (getPreviousIsValid() && cacheLine.getPreviousIsValid())
        {
        	// both lines are invalid then compare the previous line address to see if they should correlate lines next to each other:
	        compareToValidAndPreviousValidResult = compareLong(getPreviousLineAdrs(), cacheLine.getPreviousLineAdrs());
        }
        else if (getPreviousIsValid() && !cacheLine.getPreviousIsValid())
        {
        	// This line was invalid with a valid previous line address and input line is invalid with no previous line address =>
        	//		this line goes first
        	compareToValidAndPreviousValidResult = -1;
        }
        else if (!getPreviousIsValid() && cacheLine.getPreviousIsValid())
        {
        	// This line was invalid with no valid previous line address and input line is invalid with a previous line address =>
        	//		the input line goes first
        	compareToValidAndPreviousValidResult = 1;
        }
        
		compareToCoreIdResult = this.getStrCoreId().compareTo(cacheLine.getStrCoreId());
		// Uses getAdrs() for both lines, so any invalid line compares as address 0.
		compareToLineAdrsResult = compareLong(this.getAdrs(), cacheLine.getAdrs());
		compareToSetIdResult = compareLong(this.setId, cacheLine.getSetId());
		compareToWayNumberResult = compareLong(this.getWayNumber(), cacheLine.getWayNumber());
		if(this.getMemType() != null && cacheLine.getMemType() != null)
		{
			compareToCacheTypeResult = compareLong(this.memType.getId(), cacheLine.getMemType().getId());
		}
		
		// Finds out if either instance has symbols in which it can use the symbol display handler 
		//     to sort by name or address.
		CtrvSymbolDisplayHdlr thisLinesFirstSymbol = null;
		// Only the first symbol of each list takes part in the comparison; a line with symbols
		// sorts before a line without any.
		if(this.listOfSymbols.size() > 0)
		{
			// this line has symbols
			thisLinesFirstSymbol = this.listOfSymbols.get(0);
			CtrvSymbolDisplayHdlr otherLinesFirstSymbol = null;
			if(cacheLine.getListOfSymbols().size() > 0)
			{
				// both have symbols - see which one should go first
				otherLinesFirstSymbol = cacheLine.getListOfSymbols().get(0);
				// set the sort by options according to how the cache line table is sorted
				if (this.sortBy() == EnumSortOptions.SYMBOL_NAME)
				{
					// Sets the sort option on both symbol handlers before comparing them, so the
					// symbol comparison follows the current table sort column.
					thisLinesFirstSymbol.setSortBy(EnumSymbolSortOptions.SORT_BY_NAME);
					otherLinesFirstSymbol.setSortBy(EnumSymbolSortOptions.SORT_BY_NAME);
				}
				else
				{
					thisLinesFirstSymbol.setSortBy(EnumSymbolSortOptions.SORT_BY_ADDRESS);
					otherLinesFirstSymbol.setSortBy(EnumSymbolSortOptions.SORT_BY_ADDRESS);
				}
				compareToSymbolResult = thisLinesFirstSymbol.compareTo(otherLinesFirstSymbol);  
			}
			else
			{
				// this line comes before the given line as the given line has no symbols  
				compareToSymbolResult = -1;
			}
		}
		else if(cacheLine.getListOfSymbols().size() > 0)
		{
			// this line has no symbol but the input line does, so the input line goes first
			compareToSymbolResult = 1;
		}
		
		// Default sorting is by Line Adrs:
		switch(this.sortBy())
		{
		case CORE_ID:
			result = compareToCoreIdResult;
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
			if(result == 0)
			{
				result = compareToValidAndPreviousValidResult;
			}
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case CACHE_NAME:
			result = compareToCacheTypeResult;
			if(result == 0)
			{
				result = compareToCoreIdResult;
			}
			if(result == 0)
			{
				result = compareToValidAndPreviousValidResult;
			}
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case SET_NUMBER:
			result = compareToCoreIdResult;
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
			if(result == 0)
			{
				result = compareToValidAndPreviousValidResult;
			}
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case WAY_NUMBER:
			result = compareToCoreIdResult;
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
			if(result == 0)
			{
				result = compareToValidAndPreviousValidResult;
			}
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case IS_VALID:
			result = compareToValidAndPreviousValidResult;
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
			if(result == 0)
			{
				result = compareToCoreIdResult;
			}
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case IS_DIRTY:
			// Negated so that dirty lines sort ahead of clean ones when the order is ascending.
			result = (-1 * compareBoolean(this.isDirty(), cacheLine.isDirty()));
			if(result == 0)
			{
				result = compareToValidAndPreviousValidResult;
			}
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
			if(result == 0)
			{
				result = compareToCoreIdResult;
			}
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case LRU_WAY:
			result = 0;
			// Checks the other line's memory type and tag RAM handler before use.
			boolean otherLruSupported = cacheLine.getMemType() != null &&
					cacheLine.getMemType().getCacheTagRamHandler() != null &&
					cacheLine.getMemType().getCacheTagRamHandler().isLruSupported();
			if(this.getMemType() != null)
			{
				if(memType.getCacheTagRamHandler() != null)
				{
					if(this.getMemType().getCacheTagRamHandler().isLruSupported())
					{
						if(otherLruSupported)
						{
							// both support lru
							result = (-1 * this.getDisplayText_LruWay().compareTo(cacheLine.getDisplayText_LruWay()));
						}
						else
						{
							// this line has lru but the other one does not
							result = -1;
						}
					}
					else if(otherLruSupported)
					{
						// the other line supports lru but this one does not
						result = 1;
					}
				}
			}
			if(result == 0)
			{
				result = compareToCoreIdResult;
			}
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
			if(result == 0)
			{
				result = compareToValidAndPreviousValidResult;
			}
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case LINE_ADDRESS:
		case LINE_END_ADDRESS:
			// LINE_END_ADDRESS uses the same ordering as LINE_ADDRESS because the end address is
			// always the start plus a fixed length.
			result = compareToValidAndPreviousValidResult;
			if(result == 0)
			{
				result = compareToLineAdrsResult;
			}
			if(result == 0)
			{
				result = compareToCoreIdResult;
			}
			if(result == 0)
			{
				result = compareToCacheTypeResult;
			}
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToSymbolResult;
	        }
			break;
		case SYMBOL_NAME:
	        result = compareToSymbolResult;
	        if(result == 0)
	        {
	        	result = compareToCoreIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToCacheTypeResult;
	        }
            if(result == 0)
            {
            	result = compareToValidAndPreviousValidResult;
            }
            if(result == 0)
            {
            	result = compareToLineAdrsResult;
            }
	        if(result == 0)
	        {
	        	result = compareToSetIdResult;
	        }
	        if(result == 0)
	        {
	        	result = compareToWayNumberResult;
	        }
			break;
		default:
			break;
		}
		
		// now account for the sort direction:
		if(this.isSortDescending)
		{
			result = result * (-1);
		}
		
		return result;
	}
	
	/************************************************************************************************************************
	 * Cleanup all fields in preparation for a return to the Factory
	 ***********************************************************************************************************************/
	public synchronized void reset() 
	{
		// Don't erase the id, or EnumFactoryObjectStates, or factory   
	
	    coreHdlr = null;
	    // lruWay and isDirty are not reset, and neither are isValid, previousLineAdrs or the
	    // change set; config overwrites them on the next use.
	    isDisplayable = false;
	    memType = null;
	    setId = 0;
	    wayNumber = -1;
	    lruValue = -1;
	    isASummary = false;
	    summaryLength = 0;
	    adrs = 0;
	    
	    isCacheDifferentThanMappedMemory = false;
	    
	    // remove any symbol handlers
        for (CtrvSymbolDisplayHdlr symbolHdlr : getListOfSymbols())
        {
            symbolHdlr.release();
        }
        getListOfSymbols().clear();
        
        for (CtrvSymbolDisplayHdlr symbolHdlr : getListOfPreviousSymbols())
        {
            symbolHdlr.release();
        }
        getListOfPreviousSymbols().clear();
	}

	/************************************************************************************************************************* 
	 * Returns this object to the factory, leaving the Cache Line Handler ready for re-use
	 ***********************************************************************************************************************/
	@Override
	public synchronized void release() 
	{
		// Reset happens before the handler goes back to the factory, so pooled symbol handlers are
		// released first.
		reset();
		setFactoryObjectState(EnumFactoryObjectStates.RELEASED);
		if (factoryObj != null)
		{
			factoryObj.onRelease(this);
		}
	}
		
	/************************************************************************************************************************* 
	 * Returns the current object status
	 ***********************************************************************************************************************/
	@Override
	public String getFactoryObjectStatus() 
	{
		return factoryObjState.toString();
	}

	/************************************************************************************************************************* 
	 * Sets the object to the new status
	 ***********************************************************************************************************************/
	@Override
	public void setFactoryObjectState(EnumFactoryObjectStates value) 
	{
		factoryObjState = value;
	}

	/************************************************************************************************************************* 
	 * Gets the object id
	 ***********************************************************************************************************************/
	@Override
	public String getFactoryObjectId() 
	{
		return this.factoryObjectId;
	}

	/************************************************************************************************************************* 
	 * Sets the object id
	 ***********************************************************************************************************************/
	@Override
	public void setFactoryObjectId(String value) 
	{
		factoryObjectId = value;
	}
	
	/************************************************************************************************************************* 
	 * Returns the Recycling Factory that this object belongs to
	 ***********************************************************************************************************************/
	@Override
	public IRecyclingFactory getFactory() 
	{
		return factoryObj;
	}

	/************************************************************************************************************************* 
	 * Sets the object's Recycling Factory
	 ***********************************************************************************************************************/
	@Override
	public void setFactory(IRecyclingFactory value) 
	{
		factoryObj = value;
	}
	
	/************************************************************************************************************************* 
	 * Returns true if this object has been disposed.
	 ***********************************************************************************************************************/
	@Override
	public boolean isDisposed() 
	{
		return disposed;
	}


	/************************************************************************************************************************* 
	 * Disposes this object. Nothing needs to be disposed for a cache line handler.
	 ***********************************************************************************************************************/
	@Override
	public void dispose(IRecyclingFactory object) 
	{
		// no-op
	}
	
	/************************************************************************************************************************* 
	 * Configures whether this cache line handler is descending or not upon sort
	 ***********************************************************************************************************************/
	public void setIsSortDescending(boolean value)
	{
		this.isSortDescending = value;
	}
	
	/************************************************************************************************************************* 
	 * @return true is this cache line handler is in descending order upon sort
	 ***********************************************************************************************************************/
	public boolean isSortDescending()
	{
		return this.isSortDescending;
	}
	
	public void setIsASummary(boolean isASummary) 
	{
	    this.isASummary = isASummary;
	    // Starting a summary needs memType; without it the summary begins with length 0 and a
	    // count of 0.
	    if (isASummary && memType != null)
	    {
	        // The summary starts as this one line, for example one 64 MAU line, and grows with
	        // each contribution added.
	        this.summaryLength = memType.getCacheLineSize(); 
	        this.numCacheLinesInSummary = 1;
	    } 
	    else
	    {
	        summaryLength = 0;
	        numCacheLinesInSummary = 0;
	    }
	}
	public boolean isASummary()
	{
	    return this.isASummary;
	}
	
	public int getNumCacheLinesInSummary()
	{
	    return numCacheLinesInSummary; 
	}
		
	public void addContributionsFrom(CtrvCacheLineHdlr hdlr)
	{
	    numCacheLinesInSummary += 1;
	    // Example: a 64 MAU summary plus a 64 MAU line gives a summaryLength of 128 and a count of
	    // 2.
	    summaryLength += hdlr.getLengthInMAUs();
	    
	    // raise the 'not same' flag if it were ever 'not same'
	    if (hdlr.getLruWay() != this.getLruWay() ) lruWay = -1;
	    if (hdlr.getLruValue() != this.getLruValue() ) lruValue = -1;
	    if (hdlr.isDirty() != this.isDirty() ) isDirty = true;
	    if (hdlr.isCacheDifferentThanMappedMemory() != this.isCacheDifferentThanMappedMemory() ) 
	        isCacheDifferentThanMappedMemory = true;
	    
	    // Previous line addresses are not shown for summaries.
	    
	    if (hdlr.getWayNumber() != wayNumber) wayNumber = -1;
	    if (this.setId != hdlr.getSetId()) setId = -1;
	    
	    // Handlers for symbols to be shown in a Cache Line Handler must be 'owned' by that handler.
	    // So we clone the input hdlr's symbols, creating new handler instances.
	    for(int index = 0; index < hdlr.getListOfSymbols().size(); index++)
	    {
	        CtrvSymbolDisplayHdlr symbolHdlr = hdlr.getListOfSymbols().get(index);
	        if(symbolHdlr != null && symbolHdlr.getStrDisplay().length() > 0)
	        { 
	            CtrvSymbolDisplayHdlr newSymbolHdlr = (CtrvSymbolDisplayHdlr)coreHdlr.getSymbolDisplayHdlrFactory().createInstance();
	            // Cloned symbols are configured with the summary's start address and its current
	            // grown length.
	            newSymbolHdlr.config(adrs, getLengthInMAUs(), symbolHdlr.getSymbolInfo());
	            getListOfSymbols().add(newSymbolHdlr);
	        }
	    } 
	    // Summaries do not track a previous line address, so -1 is stored.
	    previousLineAdrs = -1;
	}
	
	/**
	 * @param summaryHdlr 
	 * @return true if this cache line (or summary) is a continuation of the other cache line summary (ie: 
	 * 		is immediately after the end of the other cache line)
	 */
	public boolean isContinuationOf(CtrvCacheLineHdlr summaryHdlr)
	{
		boolean result = false;
		// Invalid lines continue any invalid summary at the same memory level; valid lines must
		// start exactly one MAU after the summary's inclusive end.
		if(isValid == summaryHdlr.isValid() &&
		   (getMemoryLevelIndex() == summaryHdlr.getMemoryLevelIndex()) &&
		   (!this.isValid || 
			(this.getAdrs() == summaryHdlr.getEndAdrs() + 1)
		   )
		  )
		{
			result = true;
		}
		return result;
	}

	
}

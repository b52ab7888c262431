package com.ti.ccstudio.debug.cacheview.symbols;

import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolType;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.utils.UInt32;

import java.util.ArrayList;

/**
 *	<b>Brief:</b> 
 *	This is the class that will define everything associated with a symbol (it's information). 
 *	This object will be involved in sort operations and is classified as being a "COMPARABLE" object.
 */
public class CtrvSymbolInfo implements Comparable<CtrvSymbolInfo>
{
	
	/**
	 * ************************************************************************
	 *
	 * This constructor will create an instance of this object.
	 * 
	 * @param _name is the name of this symbol. 
	 * @param _isData is the boolean flag which identifies whether or not this symbol contains data.
	 * @param _isCode is the boolean flag which identifies whether or not this symbol contains code.
	 * @param _startAdrs is the starting address of a specified symbol in a target device's memory.
	 * @param _endAdrs is the ending address of a specified symbol in a target device's memory.
	 * @param _runOffset is the offset that this symbol will be located while running on the target.
	 * @param _symbolType is the enumeration that identifies what type of symbol this is.
	 * @param _sortBy is the enumeration that identifies how these symbols will be sorted.
	 *
	 * ************************************************************************
	 */ 
	public CtrvSymbolInfo(
			// Parameters
	    	String _name, 
			boolean _isData,
			boolean _isCode,
			long _startAdrs,
			long _endAdrs,
			long _runOffset,
			EnumSymbolType _symbolType,
			EnumSymbolSortOptions _sortBy
		)
	{
		name = _name;
		isData = _isData;
		isCode = _isCode;
		// Addresses and the offset go through the setters, so they are stored in UInt32 form
		// exactly as later setter calls would store them.
		setStartAdrs(_startAdrs);
		setEndAdrs(_endAdrs);
		setRunOffset(_runOffset);
		
		// If end address is less than the start address, set it to start address.
		if (getEndAdrs() < getStartAdrs())
		{
			setEndAdrs(getStartAdrs());
		}
		symbolType = _symbolType;
		sortBy = _sortBy;

		// Every symbol gets its own empty list. The getter returns this list itself, so callers
		// fill it in place.
		listOfCacheLinesThisSymbolResidesIn = new ArrayList<CtrvCacheLineHdlr>();
	}

	
	/**
	 * ************************************************************************
	 *
	 * This method will get the name associated with a symbol.
	 *
	 * ************************************************************************
	 */ 
	public String getName()
	{
		return name;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the name associated with a symbol.
	 *
	 * ************************************************************************
	 */ 
	public void setName(String value)
	{
		name = value;
	}
	

	/**
	 * ************************************************************************
	 *
	 * This method will get the starting address of a symbol.
	 *
	 * ************************************************************************
	 */ 
	public long getStartAdrs()
	{
		return startAdrs;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the starting address of a symbol.
	 *
	 * ************************************************************************
	 */ 
	public void setStartAdrs(long value)
	{
		UInt32 u32 = new UInt32(value);
		startAdrs = u32.getValue();
	}
	

	/**
	 * ************************************************************************
	 *
	 * This method will get the ending address of a symbol.
	 *
	 * ************************************************************************
	 */ 
	public long getEndAdrs()
	{
		return endAdrs;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the ending address of a symbol.
	 *
	 * ************************************************************************
	 */ 
	public void setEndAdrs(long value)
	{
		UInt32 u32 = new UInt32(value);
		endAdrs = u32.getValue();
	}
	

	/**
	 * ************************************************************************
	 *
	 * This method will get the offset that is added to the symbol address to get the actual run-time address.
	 *
	 * ************************************************************************
	 */ 
	public long getRunOffset()
	{
		return runOffset;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the offset that is added to the symbol address to get the actual run-time address.
	 *
	 * ************************************************************************
	 */ 
	public void setRunOffset(long value)
	{
		UInt32 u32 = new UInt32(value);
		runOffset = u32.getValue();
	}
	

	/**
	 * ************************************************************************
	 *
	 * This method identifies whether or not this symbol resides in data space.
	 *
	 * ************************************************************************
	 */ 
	public boolean isData()
	{
		return isData;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the boolean value that identifies whether or not this symbol resides in data space.
	 *
	 * ************************************************************************
	 */ 
	public void setIsData(boolean value)
	{
		isData = value;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method identifies whether or not this symbol resides in code (program) space.
	 *
	 * ************************************************************************
	 */ 
	public boolean isCode()
	{
		return isCode;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the boolean value that identifies whether or not this symbol resides in code (program) space.
	 *
	 * ************************************************************************
	 */ 
	public void setIsCode(boolean value)
	{
		isCode = value;
	}

	
	/**
	 * ************************************************************************
	 *
	 * This method will get the type of symbol associated with this object.
	 *
	 * ************************************************************************
	 */ 
	public EnumSymbolType getSymbolType()
	{
		return symbolType;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will set the type of symbol associated with this object.
	 *
	 * ************************************************************************
	 */ 
	public void setSymbolType(EnumSymbolType value)
	{
		symbolType = value;
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will get a list of cache lines that this symbol resides in.
	 *
	 * ************************************************************************
	 */ 
	public ArrayList<CtrvCacheLineHdlr> getListOfCacheLinesThisSymbolResidesIn()
	{
		return listOfCacheLinesThisSymbolResidesIn;
	}
	

	/**
	 * ************************************************************************
	 *
	 * This method will return an enumeration describing how to sort information.
	 *
	 * ************************************************************************
	 */ 
	public EnumSymbolSortOptions sortBy() 
	{
		return sortBy;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will set the sorting options associated with a symbol.
	 *
	 * ************************************************************************
	 */ 
	public void setSortBy(EnumSymbolSortOptions value) 
	{
		sortBy = value;
	}

	
	/**
	 * ************************************************************************
	 *
	 * This method will get the length of the a symbol object in MAU's.  It is
	 * the difference in the ending and starting addresses of a symbol plus one.
	 *
	 * ************************************************************************
	 */ 
	public long getLengthInMAUs()
	{
		// The end address is inclusive, so one is added. A symbol from 0x1000 to 0x100F gives 15 +
		// 1 = 16 MAUs. A later setEndAdrs below the start address is not clamped the way the
		// constructor clamps it.
		long result = endAdrs - (startAdrs) + 1;
		
		return result;
	}

	
	/**
	 * ************************************************************************
	 *
	 * This method will compare this symbol object to another symbol object.
	 * 
	 * @param symbolInfo is the object that this symbol object will be compared to.
	 * 
	 * return 1 if this object is greater, -1 if this object is less than, and 0 if they are the same.
	 *
	 * ************************************************************************
	 */ 
	@Override
	public int compareTo(CtrvSymbolInfo symbolInfo) 
	{
		int result = 0;
		
		// The order depends on this object's own sortBy and not on the argument's. Two symbols
		// with different options can therefore disagree about their order. Any option other than
		// the two listed cases leaves the result at 0.
		switch (sortBy)
		{
		case SORT_BY_ADDRESS:
			// Returning -1 or 1 directly avoids the overflow that subtracting two longs and
			// casting the result to int could cause.
			if (this.startAdrs > symbolInfo.getStartAdrs())
			{
				result = 1;
			}
			else if (this.startAdrs < symbolInfo.getStartAdrs())
			{
				result = -1;
			}
			
			if (result == 0)
	    	{
				// Symbols at the same start address are ordered by name, using case-sensitive
				// String order.
				result = name.compareTo(symbolInfo.getName());
	    	} 
		
			break;
		case SORT_BY_NAME:
			// Unlike the handler's ordering, this name comparison is case-sensitive and does not
			// move blank names. An empty name sorts before every other name.
			result = name.compareTo(symbolInfo.getName());
			
			if (result == 0)
	    	{
	    		// Equal names fall back to the start address, so identically named symbols keep
	    		// address order.
	    		if (this.startAdrs > symbolInfo.getStartAdrs())
				{
					result = 1;
				}
				else if (this.startAdrs < symbolInfo.getStartAdrs())
				{
					result = -1;
				}
	    	} 
		
			break;
		}
	
		return result;
	}


	/**
	 * Name associated with this symbol.
	 */ 
	private String name = "";
	
	
	/**
	 * Address associated with the starting address of this symbol.
	 */ 
	private long startAdrs = 0;

	
	/**
	 * Address associated with the ending address of this symbol.
	 */ 
	private long endAdrs = 0;


	/**
	 * Address associated with the running address of this symbol.
	 */ 
	private long runOffset = 0;
	
	
	/**
	 * This is the boolean which identifies that this
	 * symbol is represented within data space.
	 */ 
	private boolean isData = false;
	
	
	/**
	 * This is the boolean which identifies that this
	 * symbol is represented within code space.
	 */ 
	private boolean isCode = false;
	
	
	/**
	 * Type of symbol associated with this symbol. 
	 */ 
	private EnumSymbolType symbolType = EnumSymbolType.Global;
	
	
	/**
	 * This is a list of cache line objects in which this symbol resides.
	 */ 
	private ArrayList<CtrvCacheLineHdlr> listOfCacheLinesThisSymbolResidesIn = null;
	
	
	/**
	 * This holds the enumeration which indicates how information associated with
	 * this symbol should be sorted.
	 */ 
	private EnumSymbolSortOptions sortBy = EnumSymbolSortOptions.SORT_BY_ADDRESS;

}

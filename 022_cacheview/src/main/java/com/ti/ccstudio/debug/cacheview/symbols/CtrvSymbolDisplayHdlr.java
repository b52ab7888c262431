package com.ti.ccstudio.debug.cacheview.symbols;

import com.ti.ccstudio.debug.cacheview.enums.EnumSymbolSortOptions;
import com.ti.ccstudio.debug.cacheview.utils.CtrvUtils;
import com.ti.ccstudio.debug.memoryserver.enums.EnumFactoryObjectStates;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IRecyclingFactory;

/**
 * 
 * This class is used to manage or handle some information associated with each symbol entry defined in a 
 * target's memory map symbol list.  Specifically, each object of this class will hold some useful 
 * information about a symbol entry that can be used when determining what should be displayed.  
 * The symbol information instance is assigned within the object and objects of
 * this class will use the included symbol information to help with queries regarding 
 * what should be displayed.
 *
 * ************************************************************************
 */
public class CtrvSymbolDisplayHdlr implements Comparable<CtrvSymbolDisplayHdlr>, IFactoryCreatedObject
{
	
	/**
	 * ************************************************************************
	 *
	 * This constructor will initialize this object.
	 *
	 * ************************************************************************
	 */ 
	public CtrvSymbolDisplayHdlr(long _id)
	{
		id = _id;
		// A new handler starts in CREATED and only moves to CONFIGURED once one of the config
		// methods has run.
		setFactoryObjectState(EnumFactoryObjectStates.CREATED);
	}


	/**
	 * ************************************************************************
	 *
	 * This method will return information associated with a symbol.  This information
	 * may include a wide variety of information the was retrieved from one of the 
	 * enumerated objects in a target's symbol list.
	 *
	 * ************************************************************************
	 */ 
	public CtrvSymbolInfo getSymbolInfo() 
	{
		return symbolInfo;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will set information associated with a symbol.
	 *
	 * ************************************************************************
	 */ 
	public void setSymbolInfo(CtrvSymbolInfo value) 
	{
		symbolInfo = value;
	}
	private CtrvSymbolInfo symbolInfo = null;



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
	private EnumSymbolSortOptions sortBy = EnumSymbolSortOptions.SORT_BY_ADDRESS;


	/**
	 * ************************************************************************
	 *
	 * This method returns the string that describes whether or not a given cache
	 * line contains a symbol's starting address.
	 *
	 * ************************************************************************
	 */ 
	public String getStrDisplay() 
	{
		return strDisplay;
	}
	private String strDisplay = "";
	

	/**
	 * ************************************************************************
	 *
	 * This method will determine if a symbol's starting and ending addresses will reside in a 
	 * given cache line.  If so, it will report true.  If it is not there, it will
	 * report false.  
	 *
	 * ************************************************************************
	 */ 
	public boolean isEntirelyInThisCacheLine()
	{
		boolean result = false;
		
		// Both ends must fall inside the inclusive range [cacheLineStartAdrs, cacheLineEndAdrs]. A
		// symbol that starts and ends in different lines reports false here, even though each end
		// is true in its own line.
		if (isStartAdrsInThisCacheLine() == true && isEndAdrsInThisCacheLine() == true)
		{
			result = true;
		}
		
		return result;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will determine if a symbol's starting address will reside in a 
	 * given cache line.  If so, it will report true.  If it is not there, it will
	 * report false.  
	 *
	 * ************************************************************************
	 */ 
	public boolean isStartAdrsInThisCacheLine()
	{
		boolean result = false;
		
		// Without symbol information there is nothing to place, so the answer is false rather than
		// a null dereference.
		if (getSymbolInfo() != null)
		{
			// Both line bounds are inclusive. For a line 256..287, a symbol starting at 256 or at
			// 287 counts as starting in this line.
			if (getCacheLineStartAdrs() <= getSymbolInfo().getStartAdrs() && getCacheLineEndAdrs() >= getSymbolInfo().getStartAdrs())
			{
				result = true;
			}
		}
		
		return result;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will determine if a symbol's ending address will reside in a 
	 * given cache line.  If so, it will report true.  If it is not there, it will
	 * report false.  
	 *
	 * ************************************************************************
	 */ 
	public boolean isEndAdrsInThisCacheLine()
	{
		boolean result = false;
		
		if (getSymbolInfo() != null)
		{
			// This uses the same inclusive test as the start address, but on the symbol's end
			// address.
			if (getCacheLineStartAdrs() <= getSymbolInfo().getEndAdrs() && getCacheLineEndAdrs() >= getSymbolInfo().getEndAdrs())
			{
				result = true;
			}
		}
			
		
		return result;
	}

	
	/**
	 * ************************************************************************
	 *
	 * This method will get the row number (relative to a symbol's starting address) of a cache line.  
	 *
	 * ************************************************************************
	 */ 
	public int getCacheLineNumber() 
	{
		return cacheLineNumber;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will set the row number (relative to a symbol's starting address) of a cache line.  
	 *
	 * ************************************************************************
	 */ 
	public void setCacheLineNumber(int value) 
	{
		cacheLineNumber = value;
	}
	private int cacheLineNumber = 0;



	/**
	 * ************************************************************************
	 *
	 * This method can get the starting address of a cache line associated with this
	 * display helper object.
	 *
	 * ************************************************************************
	 */ 
	public long getCacheLineStartAdrs() 
	{
		return cacheLineStartAdrs;
	}


	/**
	 * ************************************************************************
	 *
	 * This method can set the starting address of a cache line associated with this
	 * display helper object.
	 *
	 * ************************************************************************
	 */ 
	public void setCacheLineStartAdrs(long value) 
	{
		cacheLineStartAdrs = value;
	}
	private long cacheLineStartAdrs = 0;


	/**
	 * ************************************************************************
	 *
	 * This method can get the ending address of a cache line associated with this
	 * display helper object.
	 *
	 * ************************************************************************
	 */ 
	public long getCacheLineEndAdrs() 
	{
		return cacheLineEndAdrs;
	}


	/**
	 * ************************************************************************
	 *
	 * This method can set the ending address of a cache line associated with this
	 * display helper object.
	 *
	 * ************************************************************************
	 */ 
	public void setCacheLineEndAdrs(long value) 
	{
		cacheLineEndAdrs = value;
	}
	private long cacheLineEndAdrs = 0;


	/**
	 * ************************************************************************
	 *
	 * This method will configure a symbol display handler.  
	 * 
	 * 1. Along with this information, a line number is required.
	 * 2. The string display is created within the array element.
	 * 3. This minimizes the amount of work required for each query.
	 * 
	 *
	 * ************************************************************************
	 */ 
	public void config(
			long cacheLineStartAdrs,
			long cacheLineEndAdrs,
			CtrvSymbolInfo symbolInfo, 
			int lineNumber)
	{
		// Save the symbol information and set the line number.
		this.cacheLineStartAdrs = cacheLineStartAdrs;
		// This overload takes the line number as given and does not derive it from the addresses.
		// The caller must keep it consistent with the start and end values.
		this.cacheLineEndAdrs = cacheLineEndAdrs;
		setSymbolInfo(symbolInfo);
		this.cacheLineNumber = lineNumber;
		
		// The display string reads the line bounds, the symbol and cacheLineNumber. It therefore
		// has to be built after all four are stored, or it would describe the previous
		// configuration.
		createDisplayString();
		
		setFactoryObjectState(EnumFactoryObjectStates.CONFIGURED);

	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will configure a symbol display handler.  
	 * 
	 * 1. Its line number is determined by cache line size and starting address.
	 * 2. The string display is created within the array element.
	 * 3. This minimizes the amount of work required for each query.
	 * 
	 *
	 * ************************************************************************
	 */ 
	public void config(
			long cacheLineStartAdrs, 
			long cacheLineLength, 
			CtrvSymbolInfo symbolInfo)
	{
		long lineCntForLine;
		long lineCntForSymbol;

		// Set the initial values.
		strDisplay = "";
		// The old symbol and text are cleared first. A call with a null symbol then leaves the
		// handler empty and not marked CONFIGURED, instead of showing stale data from a recycled
		// object.
		this.symbolInfo = null;
		
		this.cacheLineStartAdrs = cacheLineStartAdrs;
		// The end address is inclusive. A start of 256 with a length of 32 gives an end of 287. A
		// length of 0 gives start - 1, so no address can fall inside the line.
		cacheLineEndAdrs = cacheLineStartAdrs+cacheLineLength-1;
		
		// Make sure a valid symbole information pointer was passed in.
		if (symbolInfo != null)
		{
			// Compute the relative line count from the base of the memory.
			lineCntForLine = 0;
			// Dividing by a length of zero is skipped, which leaves the line count at 0.
			if (cacheLineLength > 0)
			{
				// This is the index of the line counted from address 0 in whole line lengths. For
				// example, 320 / 32 = 10.
				lineCntForLine = cacheLineStartAdrs / cacheLineLength;
			}
			
			// The default equals the line count, so with a zero length the resulting line number
			// is 0.
			lineCntForSymbol = lineCntForLine;
			
			// Set the symbol information.
			setSymbolInfo(symbolInfo);
			
			// Compute the relative line count from the base of the symbol.
			if (cacheLineLength > 0)
			{
				// The symbol's line index uses the same scale. For a start of 272 and a length of
				// 32, 272 / 32 = 8. The line at 320 is then 10 - 8 = 2 lines past the symbol's
				// first line, and the line at 256 is line 0.
				lineCntForSymbol = symbolInfo.getStartAdrs() / cacheLineLength;
			}
			
			// Set this line to be zero (base) when it is greater than the symbol.
			cacheLineNumber = (int)(lineCntForLine - lineCntForSymbol);
			
			// Now, create the display string.
			createDisplayString();
			
			// Now you can display this line.  
			setFactoryObjectState(EnumFactoryObjectStates.CONFIGURED);
		}
		

	}

	
	/**
	 * ************************************************************************
	 *
	 * This method will create the string which will be used to describe the symbol.  
	 *
	 * ************************************************************************
	 */ 
	public void createDisplayString()
	{
		// The string is rebuilt from scratch each time, so calling this again after a change never
		// appends to old text.
		strDisplay = "";
		if (symbolInfo != null)
		{
			strDisplay = symbolInfo.getName();
			
			// The line holding the symbol's start shows the name with its start address, for
			// example "name (0x...)". Every other line shows its offset in lines from the symbol's
			// first line.
			if (isStartAdrsInThisCacheLine() == true)
			{
				// Show the name and the address.
				strDisplay += " (" + CtrvUtils.get0x8HexString(symbolInfo.getStartAdrs()) +  ")";
			}
			else
			{
				// The text reads like "name (+ 2 Lines" and is closed further down. It is not
				// closed here because an end address may still be added.
				strDisplay += " (+ " + Long.toString(cacheLineNumber) +  " Line";
				
				// The plural "s" is added only for counts above 1.
				if (cacheLineNumber > 1)
				{
					strDisplay += "s";
				}
				
				// The end address is added only on the line that holds the symbol's end. This
				// branch is reached only when that line does not also hold the start.
				if (isEndAdrsInThisCacheLine() == true)
				{
					strDisplay += ", End: " + CtrvUtils.get0x8HexString(symbolInfo.getEndAdrs());
				}

				strDisplay += ")";
			}
		}
	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will compare this symbol object to another symbol object.
	 * 
	 * @param otherSymbol is the object that this symbol object will be compared to.
	 * 
	 * return 1 if this object is greater, -1 if this object is less than, and 0 if they are the same.
	 *
	 * ************************************************************************
	 */ 
	@Override
	public int compareTo( 
			CtrvSymbolDisplayHdlr otherSymbol) 
	{
		// A null argument leaves the result at 0, so it compares as equal.
		int result = 0;
		
		if (otherSymbol != null)
		{					
			// First sort by name.
			if ((sortBy == EnumSymbolSortOptions.SORT_BY_NAME))
			{
				// Blank names are compared as "z".
				String strNonBlankSymbols = "z";
				String strCompareToNonBlankSymbols = "z";
				
				if (getSymbolInfo() != null && getSymbolInfo().getName().length() != 0)
				{
					// Lowercasing makes the name order case-insensitive here.
					// CtrvSymbolInfo.compareTo compares names with case.
					strNonBlankSymbols = getSymbolInfo().getName().toLowerCase();
				}
				
				if (otherSymbol.getSymbolInfo() != null && otherSymbol.getSymbolInfo().getName().length() != 0)
				{
					strCompareToNonBlankSymbols = otherSymbol.getSymbolInfo().getName().toLowerCase();
				}

				
				result = strNonBlankSymbols.compareTo(strCompareToNonBlankSymbols);
			}
			
			// If names are the same, or if the user wanted to sort by address.
			if ((sortBy == EnumSymbolSortOptions.SORT_BY_ADDRESS) || (result == 0))
			{
				// Now check the addresses.
				if (getSymbolInfo() != null && otherSymbol.getSymbolInfo() != null)
				{
					// The comparison returns -1 or 1 explicitly instead of subtracting the two
					// longs, so the sign cannot be wrong due to int truncation.
					if (getSymbolInfo().getStartAdrs() < otherSymbol.getSymbolInfo().getStartAdrs())
					{
						result = -1;
					}
					
					if (getSymbolInfo().getStartAdrs() > otherSymbol.getSymbolInfo().getStartAdrs())
					{
						result = 1;
					}
				}
			}
		}
		
		return result;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will return the ID of this object.
	 *
	 * ************************************************************************
	 */ 
	public long getId() 
	{
		return id;
	}


	/**
	 * ************************************************************************
	 *
	 * This method will set the ID of this object.
	 *
	 * ************************************************************************
	 */ 
	public void setId(long value) 
	{
		id = value;
	}
	/**
	 * The value -1 marks a handler that has not been given an id. The constructor always
	 * overwrites it.
	 */
	private long id = -1;


	
	
	
	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.
	 *
	 * ************************************************************************
	 */ 
	public void reset()
	{
		// Reset everything.
		setFactoryObjectState(EnumFactoryObjectStates.RELEASED);
		// Only the sort option, the symbol and the text are cleared. The id, line bounds, line
		// number, factory and factory id keep their values until the next config.
		sortBy = EnumSymbolSortOptions.SORT_BY_ADDRESS;
		symbolInfo = null;
		strDisplay = "";

	}

	
	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It does
	 * nothing for this object.
     * 
	 * @param factory is an object's factory.  
	 *
	 * ************************************************************************
	 */ 
	public void dispose(IRecyclingFactory factory)
	{
	}

	
	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.
	 * This method will reset the state of an object.
	 *
	 * ************************************************************************
	 */ 
	public void release()
	{
		// The object is cleared before it goes back to the factory, so a handler reused from the
		// factory carries no old symbol or text.
		reset();
		
		// A handler created without a factory is only cleared and not handed back.
		if (factoryObj != null)
		{
			// Give the object back to the factory.
			factoryObj.onRelease(this);
		}
	}
	

	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It will
	 * return the current state of an object.
	 *
	 * ************************************************************************
	 */ 
	public String getFactoryObjectStatus() 
	{
		return factoryObjState.toString();
	}
	

	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface. It will set
	 * the current state of an object.
	 *
	 * ************************************************************************
	 */ 
	public void setFactoryObjectState(EnumFactoryObjectStates value) 
	{
		factoryObjState = value;
	}
	private EnumFactoryObjectStates factoryObjState = EnumFactoryObjectStates.CREATED;


	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It will
	 * return the identifier associated with this object.
	 *
	 * ************************************************************************
	 */ 
	public String getFactoryObjectId() 
	{
		return factoryObjectId;
	}
	

	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It will
	 * set the the identifier associated with a given object.
	 *
	 * ************************************************************************
	 */ 
	public void setFactoryObjectId(String value) 
	{
		factoryObjectId = value;
	}
	private String factoryObjectId = "";
	

	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It will
	 * return the factory associated with a given object.
	 *
	 * ************************************************************************
	 */ 
	public IRecyclingFactory getFactory() 
	{
		return factoryObj;
	}
	

	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It will
	 * set the factory associated with this object.
	 *
	 * ************************************************************************
	 */ 
	public void setFactory(IRecyclingFactory value) 
	{
		factoryObj = value;
	}
	private IRecyclingFactory factoryObj = null;
	

	/**
	 * ************************************************************************
	 * This method is part of the IFactoryCreatedObject interface.  It will
	 * return whether or not this is an object that has been disposed.
	 *
	 * ************************************************************************
	 */ 
	public boolean isDisposed() 
	{
		return disposed;
	}
	private boolean disposed = false;
	


}

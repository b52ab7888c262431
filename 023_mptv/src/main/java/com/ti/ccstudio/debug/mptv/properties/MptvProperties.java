package com.ti.ccstudio.debug.mptv.properties;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.ccstudio.debug.mptv.model.MptvDspTaskItem;
import com.ti.ccstudio.debug.mptv.model.MptvMmuHdlr;
import com.ti.debug.engine.framework.IDisposable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered collection of the view's user-configurable properties; it is also its own cursor-style
 * iterator over the same list.
 */
public class MptvProperties implements IDisposable, Iterable<IUserConfigurableProperty>, Iterator<IUserConfigurableProperty>
{
	//
	// Constructor
	//
	public MptvProperties(final MptvDspTaskItem hostDspTaskItem)
	{
		listOfProperties = new ArrayList<IUserConfigurableProperty>();

		// The test-data property is created but never added to the list, so iteration and XML
		// handling never see it.
		isUseTestDataEnabledObj = new MptvProperty_UseTestData();
		// clientConfigOptions is still null here, because field initializers run before this body
		// and nothing in the constructor assigns it.
		minAdrsToDisplayObj = new MptvProperty_MinAdrsToDisplay(hostDspTaskItem,clientConfigOptions);
		minAdrsToDisplayObj.setValue(minAdrsToDisplayObj.getMinAdrsInDevice(hostDspTaskItem));
		listOfProperties.add(minAdrsToDisplayObj);

		// The max property is built with the min property so the two can be checked against each
		// other; min must therefore exist first.
		maxAdrsToDisplayObj = new MptvProperty_MaxAdrsToDisplay(hostDspTaskItem, clientConfigOptions, minAdrsToDisplayObj );
		maxAdrsToDisplayObj.setValue(maxAdrsToDisplayObj.getMaxAdrsInDevice(hostDspTaskItem));
		listOfProperties.add(maxAdrsToDisplayObj);

		// The min and max address properties reference each other.
		minAdrsToDisplayObj.setMaxAdrsObj( maxAdrsToDisplayObj);

		logicalStartAdrsObj = new MptvProperty_VirtualStartAdrs(hostDspTaskItem,clientConfigOptions,minAdrsToDisplayObj,maxAdrsToDisplayObj);
		// The start address begins at the device's lowest address, matching the initial minimum.
		logicalStartAdrsObj.setValue(minAdrsToDisplayObj.getMinAdrsInDevice(hostDspTaskItem));
		listOfProperties.add(logicalStartAdrsObj);

		isAutoUpdate = new MptvProperty_AutoUpdate();
		listOfProperties.add(isAutoUpdate);

		isShowOnlyMasterPageTableEnabledObj = new MptvProperty_ShowOnlyMasterPageTable();
		listOfProperties.add(isShowOnlyMasterPageTableEnabledObj);

		isShowPageFaultEntriesEnabledObj = new MptvProperty_ShowPageFaultEntries();
		listOfProperties.add(isShowPageFaultEntriesEnabledObj);

		sortByObj = new MptvProperty_SortBy();
		listOfProperties.add(sortByObj);
	}

	//
	// init() - Initialize the MptvProperty_X variables.
	//
	public void init( MptvMmuHdlr mmuHdlr)
	{
		// Called after construction; MMU-dependent properties need the handler, so they are
		// appended after the constructor's entries and list order reflects that.
		isMmuEnabledObj = new MptvProperty_MmuEnable(mmuHdlr);
		listOfProperties.add(isMmuEnabledObj);

		// Not all targets suport ROM Mode and/or System Mode.
		isRomModeEnabledObj = new MptvProperty_RomModeEnable(mmuHdlr);
		// Unsupported modes stay unlisted, but the field is still set, so the accessors remain
		// usable.
		if( isRomModeEnabledObj.isPropertySupportedOnThisTarget())	listOfProperties.add(isRomModeEnabledObj);

		isSystemModeEnabledObj = new MptvProperty_SystemModeEnable(mmuHdlr);
		if( isSystemModeEnabledObj.isPropertySupportedOnThisTarget())	listOfProperties.add(isSystemModeEnabledObj);

		flushInstructionTlbsObj = new MptvProperty_FlushInstructionTlbs(mmuHdlr);
		listOfProperties.add(flushInstructionTlbsObj);

		flushDataTlbsObj = new MptvProperty_FlushDataTlbs(mmuHdlr);
		listOfProperties.add(flushDataTlbsObj);

		flushAllTlbsObj = new MptvProperty_FlushAllTlbs(mmuHdlr);
		listOfProperties.add(flushAllTlbsObj);
	}

	//
	// getListOfProperties()
	//
	public ArrayList<IUserConfigurableProperty> getListOfProperties()
	{
		// Returns the live list, so callers' changes affect this object and its iteration.
		return listOfProperties;
	}
	private ArrayList<IUserConfigurableProperty> listOfProperties = null;

	//
	// updateProperties()
	//
	public void updateProperties( ClientConfigOptions clientConfigOptions )
	{
	}
	//
	// getClientConfigOptions()
	//
	public ClientConfigOptions getClientConfigOptions()
	{
		return clientConfigOptions;
	}
	private ClientConfigOptions clientConfigOptions = null;

	//
	// isShowOnlyMasterPageTableEnabled()
	//
	public boolean isShowOnlyMasterPageTableEnabled()
	{
		// Accessors here assume the backing property exists; MMU-related ones are null until
		// init() has run.
		return isShowOnlyMasterPageTableEnabledObj.getValue();
	}
	// setIsShowOnlyMasterPageTableEnabled()
	public void setIsShowOnlyMasterPageTableEnabled(boolean value)
	{
		isShowOnlyMasterPageTableEnabledObj.setValue(value);
	}
	public MptvProperty_ShowOnlyMasterPageTable isShowOnlyMasterPageTableEnabledObj = null;

	//
	// isAutoUpdate()
	//
	public boolean isAutoUpdate()
	{
		return isAutoUpdate.getValue();
	}
	// setIsAutoUpdate()
	public void setIsAutoUpdate(boolean value)
	{
		isAutoUpdate.setValue(value);
	}
	public MptvProperty_AutoUpdate isAutoUpdate = null;

	//
	// isUseTestDataEnabled()
	//
	public boolean isUseTestDataEnabled()
	{
		return isUseTestDataEnabledObj.getValue();
	}
	// setIsUseTestDataEnabled()
	public void setIsUseTestDataEnabled(boolean value)
	{
		isUseTestDataEnabledObj.setValue(value);
	}
	public MptvProperty_UseTestData isUseTestDataEnabledObj = null;

	//
	// isShowPageFaultEntriesEnabled()
	//
	public boolean isShowPageFaultEntriesEnabled()
	{
		return isShowPageFaultEntriesEnabledObj.getValue();
	}
	// setIsShowPageFaultEntriesEnabled()
	public void setIsShowPageFaultEntriesEnabled(boolean value)
	{
		isShowPageFaultEntriesEnabledObj.setValue(value);
	}
	public MptvProperty_ShowPageFaultEntries isShowPageFaultEntriesEnabledObj = null;

	//
	// getMinAdrsToDisplay()
	//
	public long getMinAdrsToDisplay()
	{
		return( minAdrsToDisplayObj.getValue() );
	}
	// setMinAdrsToDisplay()
	public void setMinAdrsToDisplay(long value)
	{
		minAdrsToDisplayObj.setValue( value );
	}
	public MptvProperty_MinAdrsToDisplay getMinAdrsToDisplayObj()
	{
		return minAdrsToDisplayObj;
	}
	public MptvProperty_MinAdrsToDisplay minAdrsToDisplayObj = null;

	//
	// getMaxAdrsToDisplay()
	//
	public long getMaxAdrsToDisplay()
	{
		return( maxAdrsToDisplayObj.getValue() );
	}
	// setMaxAdrsToDisplay()
	public void setMaxAdrsToDisplay(long value)
	{
		maxAdrsToDisplayObj.setValue( value );
	}
	public MptvProperty_MaxAdrsToDisplay getMaxAdrsToDisplayObj()
	{
		return maxAdrsToDisplayObj;
	}
	public MptvProperty_MaxAdrsToDisplay maxAdrsToDisplayObj = null;

	//
	// getLogicalStartAdrs()
	//
	public long getLogicalStartAdrs()
	{
		return( logicalStartAdrsObj.getValue() );
	}
	// setLogicalStartAdrs()
	public void setLogicalStartAdrs(long value)
	{
		logicalStartAdrsObj.setValue( value );
	}
	public MptvProperty_VirtualStartAdrs getVirtualStartAdrsObj()
	{
		return logicalStartAdrsObj;
	}
	public MptvProperty_VirtualStartAdrs logicalStartAdrsObj = null;

	//
	// getSortBy()
	//
	public EnumSortOptions getSortBy()
	{
		return( sortByObj.getValue());
	}
	// setSortBy()
	public void setSortBy(EnumSortOptions value)
	{
		sortByObj.setValue( value );
	}
	public MptvProperty_SortBy getSortByObj()
	{
		return sortByObj;
	}
	public MptvProperty_SortBy sortByObj = null;

	//
	// isMmuEnabled()
	//
	public boolean isMmuEnabled()
	{
		// Null until init() has run.
		return( isMmuEnabledObj.getValue() );
	}
	// setIsMmuEnabled()
	public void setIsMmuEnabled(boolean value)
	{
		isMmuEnabledObj.setValue( value );
	}
	public MptvProperty_MmuEnable isMmuEnabledObj = null;

	//
	// isSystemModeEnabled()
	//
	public boolean isSystemModeEnabled()
	{
		return( isSystemModeEnabledObj.getValue() );
	}
	// setIsSystemModeEnabled()
	public void setIsSystemModeEnabled(boolean value)
	{
		isSystemModeEnabledObj.setValue( value );
	}
	public MptvProperty_SystemModeEnable isSystemModeEnabledObj = null;

	//
	// isRomModeEnabled()
	//
	public boolean isRomModeEnabled()
	{
		return( isRomModeEnabledObj.getValue() );
	}
	// setIsRomModeEnabled()
	public void setIsRomModeEnabled(boolean value)
	{
		isRomModeEnabledObj.setValue( value );
	}
	public MptvProperty_RomModeEnable isRomModeEnabledObj = null;


	//
	// flushInstructionTlb()
	//
	public void flushInstructionTlb()
	{
		// All we simply need do is set the Property value to "true".
		// The property's setter performs the actual flush.
		flushInstructionTlbsObj.setValue(true);
	}
	public MptvProperty_FlushInstructionTlbs flushInstructionTlbsObj = null;

	//
	// flushDataTlb()
	//
	public void flushDataTlb()
	{
		// All we simply need do is set the Property value to "true".
		// The property's setter performs the actual flush.
		flushDataTlbsObj.setValue(true);
	}
	public MptvProperty_FlushDataTlbs flushDataTlbsObj = null;

	//
	// flushAllTlbs()
	//
	public void flushAllTlbs()
	{
		// All we simply need do is set the Property value to "true".
		// The property's setter performs the actual flush.
		flushAllTlbsObj.setValue(true);
	}
	public MptvProperty_FlushAllTlbs flushAllTlbsObj = null;

public void acquire()
{
}
	//
	// Implement the IDisposable Interface.
	//
	@Override
	public boolean isDisposed()
	{
		return disposed;
	}
	private volatile boolean disposed = false;

	@Override
	public synchronized void dispose() 
	{
	}

	//
	// Reset Iterator
	//
	private int currentIndex = -1;
	/**
	 * -1 means "before the first element", so the first next() returns index 0.
	 */
	public void reset()
	{
		currentIndex = -1;
	}

	//
	// Get the current IUserConfigurableProperty object.
	//
	public IUserConfigurableProperty getCurrent()
	{
		// Returns null if there is no current element, including before the first next() and after
		// the last element is removed.
		IUserConfigurableProperty result = null;
		if( currentIndex >= 0 )
		{
			if( listOfProperties.size() > currentIndex )result = listOfProperties.get(currentIndex);
		}
		return result;
	}

	//
	// Implement the Iterator Interface.
	//
	@Override
	public IUserConfigurableProperty next()
	{
		// Assume failure.
		IUserConfigurableProperty result = null;
		// Returns null at the end instead of throwing NoSuchElementException, so callers must
		// check hasNext() or test for null.
		if(currentIndex + 1 < listOfProperties.size() )
		{
			// Advance the index.
			currentIndex++;
			result = listOfProperties.get(currentIndex);
		}
		return result;
	}
	@Override
	public boolean hasNext()
	{
		// Assume failure.
		boolean result = false;
		if(currentIndex + 1 < listOfProperties.size() )result = true;
		return result;
	}
	@Override
	public void remove()
	{
		// Removes the current element; the index then steps back to its predecessor, which may be
		// -1, so the following next() returns the successor.
		if(currentIndex >= 0 && currentIndex < listOfProperties.size() )
		{
			// Note - After the item is removed, step the index back so next() returns the successor.
			remove(currentIndex);
			currentIndex--;
		}
		else
		{
			// Thrown when no element is current, for example before the first next().
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	//
	// Remove a property with a specific index
	//
	public void remove(int index)
	{
		// Indexes outside 0..size-1 throw instead of being ignored.
		if(index >= 0 && index < listOfProperties.size() )
		{
			// Remove the Property.
			listOfProperties.remove(index);
		}
		else
		{
			throw new ArrayIndexOutOfBoundsException();
		}
	}
	//
	// Clear - Remove all property objects
	//
	public void clear()
	{
		// Removing index 0 each time empties the list; the properties themselves are not disposed.
		while (listOfProperties.size() > 0)
		{
			remove(0);
		}
	}

	//
	// Return the Iterator Interface for the class.
	//
	@Override
	public Iterator<IUserConfigurableProperty> iterator()
	{
		// Resets only this object's own cursor; the returned iterator is the list's own and shares
		// none of that state.
		reset();
	    return listOfProperties.iterator();
	}

}

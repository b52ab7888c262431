/*
 * Holds the settings and fetched contents of one memory view: address range, page, display type
 * and format, sliding-window and column layout, and per-address maps of memory items and change
 * flags. Callers fill the public fields directly, check isValid before reading, and then look up
 * addresses with getData and getChangeFlag.
 */
package com.ti.ccstudio.debug.core.model;

import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * Stores all the parameters and data for a Memory View.
 */
public class MemoryData
{
    public MemoryData()
    {
        
    }

    /**
     * Returns null when data is null, so no copy exists without contents. The data and changeFlags
     * maps are copied shallowly, so the item objects inside them are shared. memoryInfo, msg and
     * additionalInfo are left null in the copy.
     */
    @Override
    public MemoryData clone()
    {
        MemoryData temp=null;
        if(data==null)
            return null;
        temp = new MemoryData();
        temp.page = page;
        temp.dataType = this.dataType;
        temp.formatStyle = this.formatStyle;
        temp.floatingPointQ = this.floatingPointQ;
        temp.start = this.start;
        temp.end = this.end;
        temp.dataIncr = this.dataIncr;
        temp.slidingWindowStart=this.slidingWindowStart;
        temp.slidingWindowWidth=this.slidingWindowWidth;
        temp.addressesPerColumn=this.addressesPerColumn;
        temp.slidingWindowEnabled=this.slidingWindowEnabled;
        temp.columnCount=this.columnCount;
        if(this.data!=null)
            temp.data=(HashMap)this.data.clone();
        if(this.changeFlags!=null)
            temp.changeFlags=(HashMap) this.changeFlags.clone();

        return temp;
        
    }

    /// <summary>Returns true if this MemoryData item contains valid data</summary>
    public boolean isValid()
    {            
        // Only the range ends and the data map are checked; an empty map still counts as valid,
        // and changeFlags may be null.
        if (start != null && end!=null && data != null)
            return true;
        return false;
    }

    /// <summary>Given an address, return the IMemoryItem</summary>
    public IMemoryItem getData(BigInteger address)
    {
        // Null when there is no data map or no entry for the address; BigInteger keys match by
        // value.
        IMemoryItem rval = null;
        if(data!=null)
        {
            rval = data.get(address);
        }
        return rval;
    }

    /// <summary>Given an address, return a bool indicating whether the address changed</summary>
    public boolean getChangeFlag(BigInteger address)
    {
        // Defaults to false when there is no flag map or no entry for the address.
        boolean rval = false;
        
        if(changeFlags!=null && changeFlags.containsKey(address))
        {
            rval = changeFlags.get(address);
        }
        return rval;
    }

    public short page = 0;
    public short floatingPointQ = 0;
    public BigInteger start;
    public BigInteger end;
    public int slidingWindowStart;
    public int slidingWindowWidth;
    public int addressesPerColumn;
    public int columnCount;
 
    public boolean slidingWindowEnabled=false;

    public int dataIncr;

    public EnumDspValueType dataType = null;
    public EnumStringFormatStyle formatStyle = null;
    public ListOfMemoryInfoItems memoryInfo;
    /**
     * Memory items keyed by their address.
     */
    public HashMap<BigInteger, IMemoryItem> data;
    /**
     * Keyed by address; a true value marks an address whose value changed.
     */
    public HashMap<BigInteger, Boolean> changeFlags;
    public String msg; //This is used for 'No Memory Found Here' style msgs
    public String additionalInfo;
   
	
}

package com.ti.uia.transport.jtag.symbols;

import com.ti.debug.engine.IBreakpoint;
import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.enums.EnumSymbolType;

/**
 * Record symbol information.
 */
public class JTSymbolInfo implements IDisposable
{
    /**
     * Initializes a new instance.
     * @param name symbol name.
     * @param startAdrs symbol start address.
     * @param endAdrs symbol upper bound address.
     * @param runOffset run offset.
     * @param symbolType symbol type.
     */
    public JTSymbolInfo(String name, long startAdrs, long endAdrs, long runOffset, EnumSymbolType symbolType)
    {
        this.name = name;
        setStartAdrs(startAdrs);
        setEndAdrs(endAdrs);
        setRunOffset(runOffset);
        // The clamp runs after both setters, so it compares the 32-bit values. An inverted range
        // becomes a one-MAU symbol.
        if (getEndAdrs() < getStartAdrs()) {
            // invalid endAdrs value, set it equal to startAdrs
            setEndAdrs(getStartAdrs());
        }
        this.symbolType = symbolType;
    }
    
    /**
     * Initializes a new instance by reading symbol information.
     * @param symbolName symbol name.
     * @param symbolMgr symbol manager interface object.
     * @param symbolType symbol type.
     */
    public JTSymbolInfo(String symbolName, JTSymbolMgr symbolMgr, EnumSymbolType symbolType)
    {
        name = symbolName;
        this.symbolType = symbolType;
        // If the lookup finds no global symbol, the address is 0. The end is set equal to the
        // start, so the symbol is one MAU long.
        setStartAdrs(symbolMgr.getSymbolAdrs(name));
        setEndAdrs(startAdrs);
        setRunOffset(0L);
    }
    
    /**
     * Symbol name.
     */
    public String getName()
    {
        return name;
    }
    
    public void setName(String value)
    {
        name = value;
    }
    
    private String name = "";
    
    /**
     * Symbol start address.
     */
    public long getStartAdrs()
    {
        return startAdrs;
    }
    
    /**
     * Symbol start address.
     */
    public void setStartAdrs(long value)
    {
        // Addresses are kept as unsigned 32-bit values. A negative value keeps its low 32 bits,
        // and a larger positive value is clamped to 0xFFFFFFFF.
        UInt32 u32 = new UInt32(value);
        startAdrs = u32.getValue();
    }
    
    private long startAdrs = 0L;
    
    /**
     * Symbol upper bound address.
     */
    public long getEndAdrs()
    {
        return endAdrs;
    }
    
    /**
     * Symbol end address.
     */
    public void setEndAdrs(long value)
    {
        UInt32 u32 = new UInt32(value);
        endAdrs = u32.getValue();
    }
    
    private long endAdrs = 0L;
    
    /**
     * Symbol run offset relative to base load address.
     */
    public long getRunOffset()
    {
        return runOffset;
    }
    
    /**
     * Symbol run offset.
     */
    public void setRunOffset(long value)
    {
        UInt32 u32 = new UInt32(value);
        runOffset = u32.getValue();
    }
    
    private long runOffset = 0L;
    
    /**
     * Does this symbol refer to Data address?
     */
    public boolean isData()
    {
        return isData;
    }
    
    /**
     * Is this symbol data symbol. 
     */
    public void setIsData(boolean value)
    {
        isData = value;
    }
    
    private boolean isData = false;
    
    /**
     * Does this symbol refer to Code address?
     */
    public boolean isCode()
    {
        return isCode;
    }
    
    /**
     * Is this a code symbol. 
     */
    public void setIsCode(boolean value)
    {
        isCode = value;
    }
    
    private boolean isCode = false;
    
    /**
     * Symbol type.
     */
    public EnumSymbolType getSymbolType()
    {
        return symbolType;
    }
    
    /**
     * Sets symbol type.
     */
    public void setSymbolType(EnumSymbolType value)
    {
        symbolType = value;
    }
    
    private EnumSymbolType symbolType = EnumSymbolType.Global;
    
    /**
     * Provide symbol length in minimum-addressable-units. 
     */
    public long getLengthInMAUs()
    {
        // Both bounds are inclusive. For example, 0x1000..0x1003 gives 4. A single-address symbol
        // gives 1.
        return endAdrs - startAdrs + 1;
    }
    
    /**
     * Breakpoint object mapped to this symbol.
     * @return IBreakpoint object, or null if this symbol is not associated with a breakpoint.
     */
    public IBreakpoint getBreakpoint()
    {
        return bp;
    }
    
    /**
     * Assigns a breakpoint object to this symbol.
     */
    public void setBreakpoint(IBreakpoint value)
    {
        bp = value;
    }
    
    private IBreakpoint bp = null;  // breakpoint associated with this symbol
    
    /**
     * Is this object Disposed?
     */
    @Override
    public boolean isDisposed()
    {
        return this.isDisposed;
    }
    
    private boolean isDisposed = false;
    
    /**
     * Releases the breakpoint reference and marks this object as disposed.
     */
    @Override
    public synchronized void dispose()
    {
        if (!isDisposed) {
            bp = null;
            isDisposed = true;
        }
    }
}

package com.ti.uia.host.decoder;

import com.ti.uia.host.core.Endpoint;

/**
 * Lookup manager with built-in caches for symbols, functions and target strings, plus tables
 * filled from the log stream.
 */
public class DefaultLookupManager extends LookupManager 
{
	public static String TABLE_STATIC_SYMBOL = "symbol";
	public static String TABLE_STATIC_FUNCTION = "function";
	public static String TABLE_STATIC_TARGET_STRING = "targetString";
	public static String TABLE_RUNTIME_STRING = "runtimeString";
	public static String TABLE_RUNTIME_REF = "runtimeRef";
	public static String TABLE_KERNELUSER = "user";

	/* Parent Endpoint supplies the word size used for handle masking */ 
	Endpoint parentEndpoint;
	IExternalSymbolTable symTable;

	public DefaultLookupManager()
	{
		super("UIA_Default");
	}

	/**
	 * Runs from the superclass constructor, so the built-in tables exist right after construction.
	 */
	@Override
	public void reset()
	{
		super.reset();

		/*
		 * Each name in line below must have a corresponding LookupTable in the
		 * LookupManager.
		 */
		addBuiltIn();
	}

	protected void addBuiltIn() {
		this.createTable(TABLE_STATIC_SYMBOL);
		this.createTable(TABLE_STATIC_FUNCTION);
		this.createTable(TABLE_STATIC_TARGET_STRING);
		this.createTable(TABLE_RUNTIME_STRING);
		this.createTable(TABLE_RUNTIME_REF);
	}
	
	String getBestSymbol(String[] syms) {
		String sym = null;
		if (syms != null && syms.length > 0) {
			sym = syms[0];
		}
		return sym;
	}

	public String lookupSymbolName(long pc)
	{
		// Addresses are masked to the target word size first, so the same address with different
		// upper bits hits one cache entry.
		pc = maskHandle(pc);
		String symName = this.lookup(TABLE_STATIC_SYMBOL, pc);
		if (symName != null)
			return symName;
		String[] syms = null;
		if (symTable != null)
		{
			syms = symTable.lookupDataSymbol(pc);
		}
		symName = getBestSymbol(syms);
		// Caches misses as null too, but a null value is re-looked up each time because lookup
		// cannot tell it from absence.
		this.put(TABLE_STATIC_SYMBOL, pc, symName);
		return symName;
	}
	
	
	String getBestFuncSymbol(String[] syms) {
		String sym = null;
		if (syms != null && syms.length > 0) {
			sym = syms[0];
		}
		return sym;
	}

	public String lookupFunctionName(long pc)
	{
		pc = maskHandle(pc);
		String func = this.lookup(TABLE_STATIC_FUNCTION, pc);
		if (func != null)
			return func;
		String[] funcSym = null;
		if (symTable != null)
		{
			funcSym = symTable.lookupFuncName(pc);
		}
		func = getBestFuncSymbol(funcSym);
		this.put(TABLE_STATIC_FUNCTION, pc, func);
		return func;
	}
	
	public String lookupTargetString(long addr)
	{
		addr = maskHandle(addr);
		String str = this.lookup(TABLE_STATIC_TARGET_STRING, addr);
		if (str != null)
			return str;
		if (symTable != null)
		{
			str = symTable.getDataString(addr);
		}
		this.put(TABLE_STATIC_TARGET_STRING, addr, str);
		return str;
	}
	
	/**
	 * Fallback order: string seen in the stream, then static target string, then the handle in
	 * hex, so the result is never null.
	 */
	public String lookupTargetStringEx(long handle)
	{
		// mask the handle to the correct size (for C represents, 
		// it usually means word size)
		handle = maskHandle(handle);
		// check if we have seen the same message string in the log stream
		String str = this.lookup(TABLE_RUNTIME_STRING, handle);
		if (str == null)
		{
			// if we cannot find the message in the log stream, we will 
			// lookup the static string 
			str = lookupTargetString(handle);
		}
		if (str == null)
		{
			// if we cannot find in either static string lookup or stream 
			// string lookup, use the plain handle( in hex)
			str = Long.toHexString(handle);
		}
		return str;
	}
	

	void resetRuntimeTables() {
		lookupTables.get(TABLE_RUNTIME_STRING).clear();
		lookupTables.get(TABLE_RUNTIME_REF).clear();
	}

	/**
	 * Uses the platform default charset.
	 */
	String bytesToString(byte [] bytes) {
		return new String(bytes);
	}

	public String addStringLookup(long addr, long handle, byte [] bytes) {
		String str = bytesToString(bytes).trim();
		this.put(TABLE_RUNTIME_STRING, handle, str);
		return str;
	}

	public String lookupRuntimeString(long handle)
	{
		return this.lookup(TABLE_RUNTIME_STRING, handle);
	}
	
	public String addRefLookup(long addr, byte [] bytes) {
		String str = bytesToString(bytes).trim(); 
		this.put(TABLE_RUNTIME_REF, addr, str);
		return str;
	}
	
	public String lookupRefString(long handle)
	{
		return this.lookup(TABLE_RUNTIME_REF, handle);
	}

    public Endpoint getParentEndpoint()
    {
        return parentEndpoint;
    }
    
    /**
     * Handle size is in bits; no endpoint means handles are not masked.
     */
    public void setParentEndpoint(Endpoint parentEndpoint)
    {
        this.parentEndpoint = parentEndpoint;
        if( parentEndpoint == null )
        	this.defaultHandleSize = 0;
        else
        	this.defaultHandleSize = parentEndpoint.getMetaModel().getWordSizeInBits();
    }

    public IExternalSymbolTable getSymTable()
    {
        return symTable;
    }
    
    public void setSymTable(IExternalSymbolTable symTable)
    {
        this.symTable = symTable;
    }
    
}

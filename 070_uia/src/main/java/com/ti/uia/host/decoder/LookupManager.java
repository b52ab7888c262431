package com.ti.uia.host.decoder;

import java.util.HashMap;

/** Helper class used for 'key to value' lookup.
 * <p>
 *   It contains named lookup tables and manages their creation,
 *   removal and clearing.
 * @see java.util.HashMap
 */
public class LookupManager {
    String name;
    public HashMap<String, LookupTable> lookupTables = new HashMap<String, LookupTable>();
    public int defaultHandleSize = 0;
    protected LookupTable cacheTaskNameTable = new LookupTable("task");

    /**
     * reset() is virtual and runs here before subclass fields are initialised.
     */
    public LookupManager(String name)
    {
        this.name = name;
        reset();
    }
    

    /**
     * Clear all the tables.
     */
    public void reset()
    {
        for (LookupTable table : lookupTables.values())
        {
            table.clear();
        }
        
        // Removes the tables themselves, so lookup and put return null until tables are recreated.
        lookupTables.clear();
    }
    
    
    /** Add a new lookup table, or clear the existing one with that name.
     * 
     * @param name Name of new lookup table
     * @return The newly added lookup table.
     */
	public LookupTable createTable(String name)
	{
		LookupTable table = lookupTables.get(name);
		if ( table != null )
		{
			table.clear();
		}
		else
		{
			table = new LookupTable(name);
			lookupTables.put(name, table);
		}
		return table;
	}
	
    public void removeTable(String name)
    {
        lookupTables.remove(name);
    }
	
    public LookupTable getTable(String name)
    {
        return lookupTables.get(name);
    }

	public String lookup(String tableName, long key)
	{
		LookupTable table = lookupTables.get(tableName);

		if(table == null) {
			return null;
		}

		return table.get(key);
	}

	
	/**
	 * Puts into a missing table are silently dropped and return null.
	 */
	public String put(String tableName, long key, String value)
	{
		LookupTable table = lookupTables.get(tableName);

		if (table == null)
			return null;
		return table.put(key, value);
	}
	

	/**
	 * 
	 * @param handle unmasked handle
	 * @param handleSize if the handler size <= 0, no masked will be applied, 
	 * @return the handle masked to the lowest handleSize bits
	 */
	public long maskHandle(long handle, int handleSize)
	{
		if (handleSize <= 0)
			return handle;
		
		long mask;
		// Math.pow cannot represent masks at 63 bits or more exactly, so those are special-cased;
		// e.g. 32 bits gives 0xffffffff.
		if (handleSize >= 64)
			mask = 0xffffffffffffffffL;
		else if (handleSize == 63)
			mask = Long.MAX_VALUE;
		else
			mask = (long) (Math.pow(2, handleSize) -1);
		return handle & mask;
	}
	
	
	public long maskHandle(long handle)
	{
		return this.maskHandle(handle, defaultHandleSize);
	}
	
    
	/** Look up table
	 * This is a helper class used with the look up manager. It's the
	 * actual look up table.
	 *
	 */
    public class LookupTable 
    {
        String name;
        public HashMap<Long, String> lookupTable = new HashMap<Long, String> ();
        
        public LookupTable(String name)
        {
            this.name = name;
        }
        
        public void clear()
        {
            lookupTable.clear();
        }
        
        public String get(long key)
        {
            return lookupTable.get(new Long(key));
        }
        
        public String put(long key, String value)
        {
            return lookupTable.put(key, value);
        }
    }
}

package com.ti.ccstudio.debug.internal;

import java.util.ArrayList;

/**
 * This class keeps track of the most recently loaded programs and symbol files.
 */
public class MRUProgramsList 
{
    public static class SerializedData
    {
    	public String path;
    	boolean isSymbol;
    	boolean isAdded;  /* Indicates if symbol file is added or loaded. */
    	String codeOffset;
    	String dataOffset;
    	
    	public SerializedData(String filePath,boolean isTheFileSymbol,boolean isSymbolAdded,String CodeOffset,String DataOffset)
    	{
    		path = filePath;
    		isSymbol = isTheFileSymbol;
    		isAdded=isSymbolAdded;
    		codeOffset = CodeOffset;
    		dataOffset = DataOffset;
    	}
    	
    	public SerializedData(String filePath)
    	{
    		this(filePath,false,false,"0","0");
    	}

        public SerializedData(String sFilePath, boolean symbol,
                boolean symbolAdded, long codeOffset, long dataOffset) 
        {
            this(sFilePath, symbol, symbolAdded,
                    new Long(codeOffset).toString(),
                    new Long(dataOffset).toString());
        }

    	@Override
    	public String toString()
    	{
    		// A non-symbol entry serializes as its bare path; symbol entries become tag(code,data)
    		// path=path, e.g. "#ADD_SYM#(0x100,0) path=a.out".
    		String serialzedString=path;
    		if(isSymbol)
    		{
    			String tag = "#SYM_#";
    			if (isAdded)
    			{
    			    tag = "#ADD_SYM#";
    			}
    			serialzedString = tag +"(" + codeOffset + "," + dataOffset + ")" + " path=" + path;
    		}
    		return serialzedString;
    	}
    	
    	/**
    	 * In a case of adding a new MRU enty, if the new one is a symbol
    	 * and its already exist in the serialized list.
    	 * The old entry will be removed and new one added. Then the code and data offsets
    	 * of the old entry are needed in order to allow use of previously entered values.
    	 * 
    	 * @param theOldEntry - old MRU entry in serialized list 
    	 */
    	public void moveOffsetsIfEqual(SerializedData theOldEntry)
    	{
    	    // Compares parsed values, so "0x10" and "16" count as equal; the old strings are then
    	    // kept to preserve how the user typed them.
    	    if(theOldEntry.getCodeOffset() == getCodeOffset() 
    	            && theOldEntry.getDataOffset() == getDataOffset())
    	    {
    	        codeOffset = theOldEntry.codeOffset;
    	        dataOffset = theOldEntry.dataOffset;
    	    }
    	}
    	
    	public long getCodeOffset()
    	{
    	    return parseLong(codeOffset);
    	}

    	public long getDataOffset()
    	{
    	    return parseLong(dataOffset);
    	}
        public String getPath()
        {
            return path;
        }
        public boolean isSymbol()
        {
            return isSymbol;
        }
        public boolean isAdded()
        {
            return isAdded;
        }
        /**
         * Accepts only a lowercase "0x" hex prefix or decimal; any unparsable or null string
         * yields 0 rather than an exception.
         */
        private long parseLong(String strNum)
        {
            try
            {
                if(strNum.startsWith("0x"))
                {
                    return Long.parseLong(strNum.substring(2),16);
                }
                else 
                {
                    return Long.parseLong(strNum);
                }
            }
            catch(Exception ex)
            {
                return 0;
            }
        }
    }

    public static final String symTag = "#SYM_#";
    public static final String symTagAdd = "#ADD_SYM#";
    /**
     * Enforced only when adding to the top; addBottom can grow the list past it.
     */
    static int maxMRUEnties = 10;

    /**
     * Lazily created singleton; synchronized so two threads cannot create separate lists.
     */
    public static synchronized MRUProgramsList instance() 
    {
        if (s_instance == null) 
        {
            s_instance = new MRUProgramsList();
        }
        return s_instance;
    }
 
    public void addTop(SerializedData entry) 
    {
    	add(entry,true);
    }

    public void addBottom(SerializedData entry) 
    {
    	add(entry,false);
    }
    /**
     * Entries match on path, symbol flag and added flag, so a path may appear once as program and
     * once as symbol.
     */
    private void add(SerializedData entry,boolean addToTop) 
    {
        /* Remove the empty element if necessary */
        if ((mruOutFiles.size()>0) && (mruOutFiles.get(0).path.trim().length() == 0))
        {
                mruOutFiles.remove(0);
        }

    	int listIndex = 0;
    	for(; listIndex < mruOutFiles.size(); listIndex++)
    	{
    		SerializedData listEntry = mruOutFiles.get(listIndex);
    		if(listEntry.path.equals(entry.path) 
    				&& listEntry.isSymbol == entry.isSymbol
    				&& listEntry.isAdded == entry.isAdded)
    		{
                entry.moveOffsetsIfEqual(listEntry);
    		    // addBottom keeps the existing entry in place and does not insert a duplicate.
    		    if(!addToTop)
    		    {
                    return;
    		    }
    			mruOutFiles.remove(listIndex);
    			break;
    		}
    	}

    	if(entry.getPath().trim().length() > 0)
    	{
        	if(addToTop)
        	{
        		mruOutFiles.add(0, entry);
        	}
        	else
        	{
        		mruOutFiles.add(entry);
        	}
    	}
    	else
    	{
    		// Only add if it is the first entry in the list.
        	if(mruOutFiles.size()==0)
        	{
        		mruOutFiles.add(entry);
        	}
    	}
    	   
    	if(addToTop)
    	{
            // Remove files dated out.
            while (mruOutFiles.size() > this.getMaxEntries()) 
            {
                mruOutFiles.remove(mruOutFiles.size() - 1);
            }
    	}
    }

    public int getMaxEntries() 
    {
        return maxMRUEnties;
    }

    public boolean hasEntries() 
    {
        // A list whose first entry is the blank placeholder counts as empty.
        if(mruOutFiles.size()>0 && mruOutFiles.get(0).path.trim().length()>0)
            return true;

        return false;
    }

    /**
     * Returns the associated loaded file record for the specified path.
     * 
     * @param outfile Output file name to be used for search.
     * 
     * @return The object that contains the information about the specified file
     *     or null if there is none.
     */
    public SerializedData get(String outfile) 
    {
        // Matches on path only, returning the first hit even if a program and a symbol entry share
        // the path.
        for(int listIndex = 0; listIndex < mruOutFiles.size(); listIndex++)
        {
            SerializedData entry = mruOutFiles.get(listIndex);
            if (entry.path.equals(outfile)) 
            {
                return entry;
            }
        }
        return null;
    }      	

    private static MRUProgramsList s_instance;
    
    public ArrayList<SerializedData> mruOutFiles = new ArrayList<SerializedData>();
}

/*
 * Groups incoming records by the values of one or more key fields and keeps one merged record per
 * distinct key, in a list sorted by key. The first record seen for a key is cloned and stored.
 * Later records with the same key update the stored copy through calculate, which takes the
 * latest, largest or smallest value for the columns named in the matching property.
 * configure(IChannelDescriptor) turns each comma-separated field-name property into column indexes
 * and must run before input arrives. On a discontinuity every stored record is sent to the outputs
 * in key order, then the discontinuity itself; reset empties the store.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;

/**
 * 
 * Key Field:  field which will be used to uniquely identify the data in stats ArrayList
 * Select from First Field: append to output covlumn all the unique values by the value of first record in specified group
 * Select from Last Field:  append to output covlumn all the unique values by the value of last record in specified group
 * Select from Largest Field:  append to output covlumn all the unique values by the largest value in specified group field
 * Select from Smallest Field:  append to output covlumn all the unique values by the smallest value in specified group field
 *
 */


public class MultipleKeyAnalyser extends DataProcessor
        implements IDataProcessor, IDataProcessor.IInput
{
    /**
     * Each of these comma-separated lists of input field names is resolved into the int[] column
     * indexes below when configure runs.
     */
    protected  String keyFieldNames = null;
    protected String selectLastFieldNames = null;
    protected String selectFirstFieldNames = null;
    protected String selectLargestFieldNames = null;
    protected  String selectSmallestFieldNames = null;

    protected int[] colKeys;
    protected int[] selectLastColKeys;
    protected int[] selectFirstColKeys;
    protected int[] selectLargestColKeys;
    protected int[] selectSmallestColKeys;

    /**
     * Holds one cloned IDataField[] per distinct key, kept sorted ascending by the string from
     * getUniqueKey so that processInput can binary search it.
     */
    protected ArrayList<Object> stats = new ArrayList<Object>();

    protected IChannelDescriptor inputFormat;

    public MultipleKeyAnalyser (  )
    {
        keyFieldNames = null;
    }

    public String getKeyFieldNames()
    {
        return keyFieldNames;
    }

    public void setKeyFieldNames(  String names )
    {
        // Names are compared by reference, here and in the setters below, so an equal string held
        // in another object still fires the change event and reconfigures. With no model attached,
        // only the field changes.
        if ( keyFieldNames != names)
        {
            String oldKeyField = keyFieldNames;
            keyFieldNames = names;
            if ( model != null ){
                model.firePropertyChangeEvent( this, "keyFields",
                        oldKeyField, keyFieldNames );
                model.configureProcessor( this );
            }
        }
    }

    public String getSelectLastFieldNames()
    {
        return selectLastFieldNames;
    }

    public void setSelectLastFieldNames(  String names )
    {
        if ( selectLastFieldNames != names)
        {
            String oldKeyField = selectLastFieldNames;
            selectLastFieldNames = names;
            if ( model != null ){
                model.firePropertyChangeEvent( this, "selectLastFieldNames",
                        oldKeyField, selectLastFieldNames );
                model.configureProcessor( this );
            }
        }
    }

    public String getSelectFirstFieldNames()
    {
        return selectFirstFieldNames;
    }

    public void setSelectFirstFieldNames(  String names )
    {
        if ( selectFirstFieldNames != names)
        {
            String oldKeyField = selectFirstFieldNames;
            selectFirstFieldNames = names;
            if ( model != null ){
                model.firePropertyChangeEvent( this, "selectFirstFieldNames",
                        oldKeyField, selectFirstFieldNames );
                model.configureProcessor( this );
            }
        }
    }

    public String getSelectLargestFieldNames()
    {
        return selectLargestFieldNames;
    }

    public void setSelectLargestFieldNames(  String names )
    {
        if ( selectLargestFieldNames != names)
        {
            String oldKeyField = selectLargestFieldNames;
            selectLargestFieldNames = names;
            if ( model != null ){
                model.firePropertyChangeEvent( this, "selectLargestFieldNames",
                        oldKeyField, selectLargestFieldNames );
                model.configureProcessor( this );
            }
        }
    }

    public String getSelectSmallestFieldNames()
    {
        return selectSmallestFieldNames;
    }

    public void setSelectSmallestFieldNames(  String names )
    {
        if ( selectSmallestFieldNames != names)
        {
            String oldKeyField = selectSmallestFieldNames;
            selectSmallestFieldNames = names;
            if ( model != null ){
                model.firePropertyChangeEvent( this, "selectSmallestFieldNames",
                        oldKeyField, selectSmallestFieldNames );
                model.configureProcessor( this );
            }
        }
    }

    /**
     *  
     *  Name is used as the name of the column to use for the display of the analyzed data.
     */
    public void setName( String newName )
    {
        String name = getName();
        // Only a new name triggers work. The input format is wrapped in a ChannelDescriptor
        // carrying the new name, each existing output is switched to it, and then the model
        // reconfigures.
        if (name==null || newName.compareTo( name ) != 0)
        {  			
            super.setName( newName );
            inputFormat = new ChannelDescriptor( newName, inputFormat );
            int i = outputs.size();
            while(i-->0)    
                if (outputs.get( i ) != null)
                    outputs.get( i ).setFormat( inputFormat );

            if (model != null)
            {
                model.configureProcessor( this );
            }
        }
    }

    public int getNumInputs()
    {
        return 1;
    }

    public IInput getInput( int index )
    {
        // The analyser is its own single input; any other index yields null.
        return index==0 ? (IInput)this : null;
    }

    public void setNumOutputs( int nOutputs )
    {
        super.setNumOutputs( nOutputs );
        int i=getNumOutputs();
        while (i-->0)
        {
            // Only outputs that don't yet have a format receive the current input format; outputs
            // that already have one are left as they are.
            if (((Output)getOutput( i )).getFormat() == null)
                ((Output)getOutput( i )).setFormat( inputFormat );
        }
    }

    public void reset()
    {
        if ( stats == null ) return;
        // Drops all accumulated groups, so the next record starts a new set.
        stats.clear();
    }

    public void configure( DataModel dm ) throws DataModel.ConfigurationException
    {
        super.configure( dm );
    }

    protected int [] configureKeys(String fieldName) throws DataModel.ConfigurationException
    {
        int[] columnKeys = new int[0];
        // A null or empty list gives an empty array, meaning no columns for that rule.
        if ( fieldName == null || fieldName.length() == 0 ) return columnKeys;
        // Names are split on commas without trimming, so "a, b" looks up " b" with its leading
        // space.
        String [] names = fieldName.split(",");

        columnKeys = new int[names.length];

        for ( int i=0; i<names.length; i++)
        {
            String name = names[i];
            try
            {
                columnKeys[i] = inputFormat.findField( name );
            }
            catch ( NoSuchFieldException e )
            {
                // A name missing from the input format aborts configuration with an exception that
                // names the field and points at this processor.
                DataModel.ConfigurationException c =
                        new DataModel.ConfigurationException(
                                "Can't find the input field "+name);
                c.setDataProcessor( this );
                throw c;
            }
        }
        return columnKeys;
    }

    public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
    {
        // The arrays are cleared first, so if a lookup throws, the arrays not yet resolved stay
        // null.
        colKeys = null;
        selectFirstColKeys = null;
        selectLargestColKeys = null;
        selectLastColKeys = null;
        selectSmallestColKeys = null;
        inputFormat = fmt;

        // If no key fields are named, colKeys is empty and every record gets the same key, so all
        // input merges into one group.
        colKeys = configureKeys(keyFieldNames);
        selectFirstColKeys = configureKeys(selectFirstFieldNames);
        selectLargestColKeys = configureKeys(selectLargestFieldNames);
        selectLastColKeys = configureKeys(selectLastFieldNames);
        selectSmallestColKeys = configureKeys(selectSmallestFieldNames);
        // Outputs receive the input format unchanged, since stored records keep the input's
        // layout.
        configureOuput(fmt);
    }
    protected void configureOuput(IChannelDescriptor fmt){

        int i=getNumOutputs();
        while(i-->0){
            if (outputs.get( i ) != null)
                outputs.get( i ).setFormat( fmt );
        }
    }

    /**
     * Processes the incoming data.
     */
    public void processInput( IDataField[] d )
    {
        boolean found =false;
        // A null key, which occurs before configuration or for a record shorter than the key list,
        // skips the search. start then stays 0, and the record is inserted as a new group at the
        // front.
        String recievedkey = getUniqueKey(d);

        int start = 0;
        int end = stats.size()-1;

        // Binary search over the stats list, which is kept sorted by the unique key;
        // without a key no search is done.
        while (end >=start && recievedkey != null) 
        {
            int i = (start+end)/2;
            String storedkey = getUniqueKey((IDataField[]) stats.get(i));
            int result = recievedkey.compareTo(storedkey);
            if (result <0 ) 
            {
                end = i-1;
            }
            else if (result >0 )
            {
                start=i+1;
            }
            else
            {
                found=true;
                IDataField[] dataStored = (IDataField[]) stats.get(i);
                calculate(dataStored,d);
                break;
            }
        }
        if (found==false)
        {
            IDataField[] dataStored = new IDataField[d.length];
            for(int j=0;j<d.length;j++)
            {
                dataStored[j] = (IDataField)d[j].clone();
            }
            // start is the insertion point that keeps stats sorted. With stored keys a and c, key
            // b ends the search with start 1 and is inserted between them.
            stats.add(start,dataStored);
        }
    }
    // Builds the record's key by joining its escaped key fields with a separator.
    private String getUniqueKey(IDataField[] data)
    {
        if (colKeys == null || data==null ||
                data.length < colKeys.length)
            return null;

        StringBuffer retVal = new StringBuffer();

        for (int i=0;i<colKeys.length;i++)
        {
            if (i > 0)
                retVal.append('\0');
            // Doubling \1 and turning \0 into \1\2 keeps the \0 separator unique, so two different
            // sets of field values can't join into the same key.
            retVal.append(data[colKeys[i]].toString().replace("\1", "\1\1").replace("\0", "\1\2"));
        }
        return retVal.toString();
    }
    /**
     * Reports whether a column is one of the key columns. calculate never changes key columns,
     * since they define the group.
     */
    private boolean checkForUniqueKey(int key)
    {
        if (colKeys == null)
            return false;

        for (int i=0;i<colKeys.length;i++)
        {
            if (key == colKeys[i])
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Merges a new record into the stored record for the same key. Columns not named by the last,
     * largest or smallest rules keep the value from the group's first record. Replacements are
     * clones, so later changes to the input record don't reach the stored one.
     */
    protected  void calculate(IDataField[] storedValue, IDataField[] newValue)
    {
        for(int i=0;i<selectFirstColKeys.length;i++)  
        {
            if(checkForUniqueKey(selectFirstColKeys[i]) )
            {
                continue;
            }
        }

        for(int i=0;i<selectLastColKeys.length;i++)
        {
            if(!checkForUniqueKey(selectLastColKeys[i]))
            {
                int key = selectLastColKeys[i];
                // Stores a clone of the incoming field, not a reference.
                storedValue[key]=(IDataField)newValue[key].clone();

            }
        }

        for(int i=0; i<selectLargestColKeys.length; i++)
        {
            if(!checkForUniqueKey(selectLargestColKeys[i]))
            {
                int key = selectLargestColKeys[i];
                // Ties keep the stored value; with stored 7 and new 9, the 9 replaces it.
                if(storedValue[key].compareTo(newValue[key])<0)
                {
                    storedValue[key] = (IDataField)newValue[key].clone();
                }
            }
        }
        for(int i=0; i<selectSmallestColKeys.length; i++)
        {
            if(!checkForUniqueKey(selectSmallestColKeys[i]))
            {
                int key = selectSmallestColKeys[i];
                // Replaced only when the new value is strictly smaller than the stored one.
                if(storedValue[key].compareTo(newValue[key])>0)
                {
                    storedValue[key] = (IDataField)newValue[key].clone();
                }
            }
        }
    }

    /**
     * Returns itself as the processor behind its single input.
     */
    public IDataProcessor getDataProcessor(){
        return this;
    }

    public void processDiscontinuity(String msg)
    {
        // Every stored group goes to every output in key order, then the discontinuity follows.
        // stats isn't cleared here, so a later discontinuity sends the same groups again along
        // with any new ones.
        if (stats != null)
        {
            int count=stats.size();
            for ( int j=0;j<count;j++ )
            {
                int i=getNumOutputs();
                while (i-->0)
                {
                    if (outputs.get( i ) != null)
                        outputs.get( i ).sendInput((IDataField[])stats.get( j ));
                }
            }
        }
        int i=getNumOutputs();
        while (i-->0)
        {
            if (outputs.get( i ) != null)
                outputs.get( i ).sendDiscontinuity( msg );
        }
    }

    public void processMetadata(IMetadata metadata)
    {
        // Metadata passes through to the outputs unchanged.
        this.sendMetadata(metadata);
    }

    public void configureRecordStorageBlock(RecordBlock recordStorageBlock)
    {
    }
}

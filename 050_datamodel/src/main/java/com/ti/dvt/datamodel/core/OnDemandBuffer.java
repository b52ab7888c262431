/*
 * Extends UnlimitedBuffer with a second, reverse store, so records can be added before the
 * existing ones as well as after them. In prepend mode, input goes to the reverse store; otherwise
 * the parent appends it, and count is the sum of both. A virtual index places the reverse store's
 * records, newest first, ahead of the forward records. findOffset subtracts the reverse count, and
 * a negative result is flipped into a reverse-store index. The reverse store keeps its records in
 * a file or in a MemoryBuffer, chosen by the file-buffer setting each time configure runs.
 */
package com.ti.dvt.datamodel.core;

public class OnDemandBuffer extends UnlimitedBuffer
{

    interface IReverseBuffer
    {
        void configure ( IChannelDescriptor format );
        void clear();
        int count();
        void processInput( IDataField[] data );
        Object getReferenceToRecord( int iRecord );
        IDataField getField( int iRecord, int iField );
    }

    class FileReversedBuffer implements IReverseBuffer
    {
        FileBuffer buffer = null;

        private void create()
        {
            buffer = new FileBuffer();
            // The reverse file is named after the forward buffer's file plus a suffix, so the two
            // files sit side by side.
            buffer.setFileName( getFileName()+"_Previous" );
            buffer.createRandomAccessFile();
            buffer.Initialize();
        }

        public void configure ( IChannelDescriptor format )
        {
            if ( buffer == null )
            {
                create();
            }
            buffer.configure( format );
        }

        public void clear()
        {
            // Only a buffer that holds records is re-created.
            if ( this.count() > 0 )
            {
                // The file is re-created and then reconfigured with the outer buffer's current
                // format, fmt, not with the format last passed to configure.
                buffer.createRandomAccessFile();
                buffer.Initialize();
                buffer.configure( fmt );
            }
        }

        public int count()
        {
            if ( buffer == null ) 
                return 0;
            return buffer.getNumOfRecordsProcessed();
        }

        public void processInput( IDataField[] data )
        {
            if ( buffer == null ) return;
            buffer.processInput( data, 0 );
        }

        public Object getReferenceToRecord( int iRecord )
        {
            if ( buffer == null ) return null;
            if ( iRecord >= count() ) return null;
            return buffer.getReferenceToRecord( iRecord, iRecord );
        }

        public IDataField getField( int iRecord, int iField )
        {
            IDataField[] fields =
                    (IDataField[])buffer.getReferenceToRecord( iRecord, iRecord );
            return fields[iField];
        }
    }

    class MemoryReversedBuffer implements IReverseBuffer
    {
        MemoryBuffer buffer = null;

        public void configure ( IChannelDescriptor format )
        {
            if ( buffer == null )
            {
                buffer = new MemoryBuffer();
            }
            buffer.configure( format );
        }

        public void clear()
        {
            buffer.clear();
        }

        public int count()
        {
            if ( buffer == null ) 
                return 0;
            return buffer.size();
        }

        public Object getReferenceToRecord( int iRecord )
        {
            if ( buffer == null ) return null;
            if ( iRecord >= count() ) return null;
            return buffer.get( iRecord );
        }

        public void processInput( IDataField[] data )
        {
            if ( buffer == null ) return;
            buffer.add( data );
        }

        public IDataField getField( int iRecord, int iField )
        {
            // Returns the MemoryBuffer's shared prototype field, which the next read of that field
            // overwrites.
            return (IDataField)buffer.get( iRecord, iField );
        }
    }

    IReverseBuffer reverseBuffer = null;
    public void configure ( IChannelDescriptor format ) throws DataModel.ConfigurationException
    {
        super.configure(format);

        // Each configure builds a new reverse store, so records prepended earlier aren't carried
        // into it.
        if ( getUseFileBuffers() == true )
        {
            reverseBuffer = new FileReversedBuffer();
        }
        else
        {
            reverseBuffer = new MemoryReversedBuffer();
        }
        reverseBuffer.configure( format );
    }

    public void clear()
    {
        if ( reverseBuffer != null )
            reverseBuffer.clear();
        super.clear();
    }

    public int count()
    {
        int nprev = 0;      // num of records in the reverse buffer
        int nnext = 0;      // num of records in the forward buffer
        if ( reverseBuffer != null )
            nprev = reverseBuffer.count();
        nnext = super.count();
        return (nprev+nnext);
    }

    public synchronized void processInput( IDataField[] data )
    {
        // A prepended record appears at virtual index 0, so the update event reports 0; an
        // appended record reports the last index.
        if ( bPrepend==true )
        {
            reverseBuffer.processInput( data );
            fireUpdateEvent( data, 0, 2 );
        }
        else
        {
            super.processInput( data, true );
            fireUpdateEvent( data, count()-1, 2 );
        }
    }

    /* Given index into the generic "virtual" buffer,
     * find the correct offset either into the forward or reverse buffer.
     */
    private int findOffset( int index )
    {
        return index - reverseBuffer.count();
    }

    public synchronized Object getReferenceToRecord( int iRecord )
    {
        int offset = iRecord;
        // While getField is running, the index is taken as already relative to the forward buffer
        // and isn't translated a second time.
        if ( thisGettingField == false )
            offset = findOffset( iRecord );
        if ( offset >= 0 )
        {
            return super.getReferenceToRecord( offset );
        }
        // Maps a negative offset to a reverse-store index. With three prepended records, virtual
        // index 0 gives offset -3 and reverse index 2, the newest, while virtual index 3 gives
        // forward index 0.
        offset = -offset-1;
        return reverseBuffer.getReferenceToRecord( offset );
    }

    private boolean thisGettingField = false;
    public synchronized IDataField getField( int iRecord, int iField )
    {
        // The flag is set for the whole lookup and cleared before each return.
        thisGettingField = true;
        int offset = findOffset( iRecord );
        IDataField ret = null;
        if ( offset >= 0 )
        {
            ret = super.getField( offset, iField );
            thisGettingField = false;
            return ret;
        }
        offset= -offset-1;
        ret = reverseBuffer.getField( offset, iField );
        thisGettingField = false;
        return ret;
    }

    /**
     * Reads a field straight from a record reference such as getReferenceToRecord returns.
     */
    public IDataField getField( Object ref, int iField )
    {
        IDataField[] rec = (IDataField [])ref;
        return rec[iField];
    }

    /**
     * The flag changes before reconfiguring, so the reverse buffer is built from the new setting.
     */
    public void setUseFileBuffers( boolean b )
    {
        if ( b == getUseFileBuffers() ) return;

        try {
            super.setUseFileBuffers( b );
            // Without a format, nothing is rebuilt, and the new setting takes effect at the next
            // configure.
            if ( fmt != null )
            {
                configure( fmt );
            }
        }
        catch(DataModel.ConfigurationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * False by default, so records are appended until setPrependMode(true) is called.
     */
    private boolean bPrepend;
    public void setPrependMode( boolean b)
    {
        bPrepend = b;
    }
}

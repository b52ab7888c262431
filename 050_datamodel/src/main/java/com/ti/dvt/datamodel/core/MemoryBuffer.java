/*
 * Stores records of data fields in serialized form inside a growing list of heap byte buffers, and
 * reads them back by record index. configure must run first: it builds one reusable prototype
 * field per column from the channel format, and both get methods decode into these. add writes a
 * record's fields one after another into the current write buffer and appends a RecordPos that
 * records the buffer index, the start offset and each field's size. Every read seeks from that
 * entry. clear drops all records and buffers.
 */
package com.ti.dvt.datamodel.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class MemoryBuffer 
{
    private int fieldCount;
    /**
     * Holds one prototype instance per field, filled in place on every read, so a value returned
     * by get(int,int) is overwritten by the next read of that field.
     */
    private IDataField[] readRecord;
    private ArrayList<RecordPos> indx;

    class RecordPos
    {	
        int bufferIndex;
        int offset;
        /**
         * Holds each field's storage size rather than a running offset; get(int,int) sums these
         * sizes to find where a field starts.
         */
        short[] fieldsOffsets;
        public RecordPos( int fieldCount) {
            fieldsOffsets= new short[fieldCount];
        }
    }

    private int mem1K = 1024;
    private int mem1M = 1024;
    /**
     * 1024 * 1024 + 4 = 1048580 bytes per buffer. A record starts a new buffer when fewer bytes
     * than its total size remain in the current one.
     */
    private int bufSZ = (mem1K*mem1M)+4;

    ArrayList<ByteBuffer> byteBufferList;

    ByteBuffer writeByteBuffer=null;

    private int blockSize = 1000;

    private IDataField[][] firstBlock;
    private IDataField[][] currentBlock;

    private static final Runtime s_runtime = Runtime.getRuntime();

    private IDataField[] currentRecord;

    private static void _runGC()
    {
        long usedMem1 = usedMemory();
        long usedMem2 = Long.MAX_VALUE;
        for(int i = 0; (usedMem1 < usedMem2) && (i < 5); ++i) 
        {
            s_runtime.runFinalization();
            s_runtime.gc();
            Thread.yield();

            usedMem2 = usedMem1;
            usedMem1 = usedMemory();
        }
    }

    private static long usedMemory()
    {
        return s_runtime.totalMemory() - s_runtime.freeMemory();
    }


    public MemoryBuffer ( )
    {
        indx = new ArrayList<RecordPos>();
        currentBlock = new IDataField[blockSize][];
        for(int i=0;i<blockSize;i++)
            currentBlock[i]=null;

        firstBlock = new IDataField[blockSize][];
        for(int i=0;i<blockSize;i++)
            firstBlock[i]=null;

        byteBufferList = new ArrayList<ByteBuffer>();

        bufferPosition=0;
    }

    public void configure(IChannelDescriptor format )
    {
        fieldCount = format.fieldCount();
        readRecord = new IDataField[fieldCount];

        Class<?> type = IDataField.class;

        int i = fieldCount;
        while(i-->0) 
        {
            try 
            {
                // Instantiates the class named by the format's field type through its no-argument
                // constructor. If that fails, the stack trace is printed and the slot stays null,
                // so later reads of that field throw a NullPointerException.
                String typeAsString = format.fieldType(i).getName();
                type = Class.forName( typeAsString );
                readRecord[i] =  (IDataField)type.newInstance();

            } 
            catch ( ClassNotFoundException e ) 
            {
                e.printStackTrace();
            } 
            catch ( InstantiationException e ) 
            {
                e.printStackTrace();
            } 
            catch ( IllegalAccessException e ) 
            {
                e.printStackTrace();
            }
        }
        currentRecord = new IDataField[fieldCount];
    }

    public void clear()
    {
        indx = new ArrayList<RecordPos>();
        currentBlock = new IDataField[blockSize][];
        for(int i=0;i<blockSize;i++)
            currentBlock[i]=null;

        firstBlock = new IDataField[blockSize][];
        for(int i=0;i<blockSize;i++)
            firstBlock[i]=null;

        byteBufferList = new ArrayList<ByteBuffer>();

        bufferPosition=0;

        // Resetting and dropping the old write buffer means the next add allocates a fresh one,
        // since the buffer list is empty again.
        if(writeByteBuffer!=null)
        {
            writeByteBuffer.clear();
            writeByteBuffer=null;
        }
    }

    /*******
     * Returns the number of records in the list.
     * @return the number of records in the list
     */
    public int size()
    {
        return indx.size();
    }

    public synchronized ByteBuffer getRecordAsByteBuffer(int r)
    {
        RecordPos rp = indx.get( r );
        ByteBuffer bb=byteBufferList.get(rp.bufferIndex);
        // rewind resets the position to 0 before seeking to the record start. The caller gets the
        // shared read buffer itself, so the next read moves its position.
        bb.rewind();
        bb.position(rp.offset);
        return bb;
    }

    public synchronized Object get(int r, int f)
    {
        int sz=0;
        RecordPos rp = indx.get( r );
        ByteBuffer bb=byteBufferList.get(rp.bufferIndex);
        bb.rewind();

        // Skips the sizes of the fields before f. With sizes 4, 8 and 2, field 2 starts 12 bytes
        // after the record offset.
        for(int i=0;i<f;i++)
            sz+=rp.fieldsOffsets[i];

        bb.position(rp.offset+sz);

        readRecord[f].readExternal(bb);
        return readRecord[f];
    }

    public synchronized Object get( int r )
    {
        RecordPos rp = indx.get( r );
        ByteBuffer bb=byteBufferList.get(rp.bufferIndex);
        bb.rewind();
        bb.position(rp.offset);
        int n_rec;

        // The returned array is slot r modulo 1000 of currentBlock, so records 5 and 1005 share
        // one array and reading one replaces the other's values. Fields are cloned out of the
        // prototypes so the array doesn't alias them.
        if(r<blockSize)
            n_rec=r;
        else
            n_rec=(r%blockSize);

        if(currentBlock[n_rec]==null)
            currentBlock[n_rec]=new IDataField[readRecord.length];

        for(int i=0;i<readRecord.length;i++)
        {
            readRecord[i].readExternal(bb);
            currentBlock[n_rec][i]=(IDataField)readRecord[i].clone();   
        }
        return currentBlock[n_rec];
    }

    private int bufferPosition;

    public boolean add ( IDataField[] data )
    {
        int dataSz=0;

        RecordPos rp=new RecordPos(fieldCount);

        for (int i=0;i<fieldCount;i++)
        {
            int sz=data[i].getStorageSize();
            dataSz+=sz;
            rp.fieldsOffsets[i]=(short)sz;
        }

        // The remaining-space check only runs once a buffer exists, because writeByteBuffer is
        // null until the first add.
        if(byteBufferList.size()==0||writeByteBuffer.remaining()<dataSz)
        {
            writeByteBuffer=ByteBuffer.allocate(bufSZ);
            writeByteBuffer.order(ByteOrder.nativeOrder());
            // Reads go through a duplicate that shares content with the write buffer but keeps its
            // own position, so seeking for a read never moves where the next record is written.
            ByteBuffer readByteBuffer = writeByteBuffer.duplicate();
            readByteBuffer.order(ByteOrder.nativeOrder());
            byteBufferList.add(readByteBuffer);

        }
        int rec=indx.size();
        rp.bufferIndex=byteBufferList.size()-1;
        // The offset is taken before writing, so it marks the first byte of this record.
        rp.offset=writeByteBuffer.position(); 

        if(rec<blockSize)
        {
            if(firstBlock[rec]==null)
                firstBlock[rec]=new IDataField[data.length];
            for(int r=0;r<data.length;r++)
                firstBlock[rec][r]=(IDataField)data[r].clone();
        }

        for(int i=0;i<fieldCount;i++)
        {
            // Fields are written in column order, which matches the summed sizes that get(int,int)
            // uses to seek.
            data[i].writeExternal(writeByteBuffer);
        }

        indx.add(rp);

        return true;
    }



    public Object getCurrenRecord()
    {
        return currentRecord;
    }



}

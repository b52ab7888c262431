/*
 * Wraps one fixed window of target memory so it can be read repeatedly. The constructor turns the
 * start address into a far-pointer value, opens a memory object of lengthInMAUs units on the given
 * page, and picks an element type from the bytes per unit. update then reads the whole window
 * through that object. dispose drops every reference, so later updates return null.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspValue;

/**
	Description: Maintains a buffer of target memory
 */
class JTBufferChunkObject
{
	private IDspValue dspValue_bufferStartAdrs; 
    public  IDspMemory  dspMemoryObject = null; 
    private IDspValue   typeOfMemoryValue = null; 
    public  int         lengthInMAUs  = 0;  // length of the buffer in System addressable units 
    public  int         lengthInBytes = 0;  // length of the buffer in bytes
	public  long        startAdrs     = 0;  // start address of the buffer in DSP Address Format
    public  long[][]    values        = null;

                            
    // Constructor
    public JTBufferChunkObject(JTDspTaskItem dspTaskItem, long startAdrs,
                               int lengthInMAUs, short memoryPage, short numBytesPerMAU)
    {
        this.startAdrs = startAdrs;             
        this.lengthInMAUs  = lengthInMAUs;            
        // Byte length is derived once at construction; for example, 256 MAUs of 2 bytes each give
        // 512 bytes. It is not re-read from the memory object.
        this.lengthInBytes = lengthInMAUs * numBytesPerMAU;            
		dspValue_bufferStartAdrs = 
            dspTaskItem.getDspTask().getMemoryAccess().createDspValue(IDspValue.Type.FARPOINTER, startAdrs);
		dspMemoryObject = dspTaskItem.getDspTask().getMemoryAccess()
                                     .createDspMemory(dspValue_bufferStartAdrs, lengthInMAUs, memoryPage);
		// A single row sized to the window, handed to getValues on each update.
		values = new long[1][lengthInMAUs];
		
        // Data type of Memory value
        if (numBytesPerMAU == 1) {
            typeOfMemoryValue = dspTaskItem.getDspTask().getMemoryAccess()
                                           .createDspValue (IDspValue.Type.DATA8, 0);
        }
        else {
            typeOfMemoryValue = dspTaskItem.getDspTask().getMemoryAccess()
                                           .createDspValue (IDspValue.Type.DATA16, 0);
        }                                    
    }

    // Methods
	public int[] update() {        
        // Callers must handle null, which is returned once dispose has run.
        if (disposed) return null;
        else          return dspMemoryObject.getValues(
                                 typeOfMemoryValue, 0, values);
	}
    
    
    // Properties
    private boolean disposed = false;
    //--------------------------------------------------------------------------------------------
    /** Method: isDisposed
        Description: Read the isDisposed Property
         */
    public boolean isDisposed() { return disposed; }
    


    
    //--------------------------------------------------------------------------------------------
    /** Method: dispose
        Description: dispose this object
         */
    public void dispose() {
        // The flag makes repeat calls do nothing.
        if (!disposed) {
            disposed = true;
            dspValue_bufferStartAdrs = null; 
            dspMemoryObject   = null; 
            typeOfMemoryValue = null; 
            values = null;
        }
    }

}

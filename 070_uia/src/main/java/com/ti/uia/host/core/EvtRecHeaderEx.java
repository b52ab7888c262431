package com.ti.uia.host.core;

public class EvtRecHeaderEx extends EvtRecHeader
{	
	static final int PROCESS_ID_MASK = 0xFFFFFFFF;
	int processID = 0;	
	
	public EvtRecHeaderEx()
	{
		super(); 
		// This overrides the type 10 set by the super constructor; raw is then reallocated to 20
		// bytes for the extra process id word.
		hdrType = HDR_TYPE_EVENT_REC_PID; // event record header type with process id
		raw = new byte[20];		
	}
	
/**
* read the byte array into a structured object
*
* @param data the byte array to parse
* @param offset offset into the array
* @throws AbstractMessage.IllegalMessageException on error
*/

	@Override
	public void read(byte[] data, int offset) throws AbstractMessage.IllegalMessageException
	{
        super.read(data, offset);
	}	
	
   @Override
	public void unpack()
	{
    	super.unpack();
		// The process id is the fifth word, at byte offset 16, after the base header.
		int i1 = (int)dec.decodeBytes(raw, 16, 4, false);
		processID = readVal(i1, PROCESS_ID_MASK);
	}
	

   @Override
	public void pack()
	{
    	super.pack();
		
		int i1 = maskInt(processID, PROCESS_ID_MASK);
		
		enc.encodeBytes(raw, 16, i1, 4);
	}

	/**** get/set Accessor methods ****/ 
    
	public int getProcessID() { return this.processID; }
	public void setProcessID(int i) { this.processID = i; }

    @Override
	public int getPayloadSize() { return eventLength - 20; }
}

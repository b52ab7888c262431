package com.ti.dvt.datamodel.streamingchannel;

/**
 * IDataStreamInput.java
 * 
 * A generic data streaming input which accepts an IDataPacket so that any type
 * of data packet can be sent at.
 *
 */
public interface IDataStreamInput 
{
	///////////////////////////////////////////////////////////////////////
	/**
	 * Processes the data.
	 * This is implemented by the processor that wants data for it to do 
	 * something.
	 * @param dataPacket the data packet to process
	 * @return void
	 */
	///////////////////////////////////////////////////////////////////////
	public void processStreamData(IDataPacket dataPacket);
}

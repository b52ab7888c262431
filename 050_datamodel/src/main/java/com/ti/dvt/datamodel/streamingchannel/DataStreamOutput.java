package com.ti.dvt.datamodel.streamingchannel;

/**
 * DataStreamOutput.java
 * 
 * A data streaming output stream that connects to an IDataStreamInput or
 * child or subtype of IDataStreamInput.
 * 
 * To attach an IDataStreamInput to this output the user needs to call connectTo(input).
 *
 */
public class DataStreamOutput 
{
	/**
	 * Only one destination at a time; a later connectTo replaces the earlier one.
	 */
	private IDataStreamInput destinationInput;
	
	public DataStreamOutput()
	{
		
	}
	
	
	///////////////////////////////////////////////////////////////////////
	/**
	 * Connect the DataStreamOutput to an IDataStreamInput.  This is the
	 * IDataStreamInput that gets the sendData() of this DataStreamOutput.
	 * @return void
	 */
	///////////////////////////////////////////////////////////////////////
	public void connectTo(IDataStreamInput destinationInput)
	{
		// Passing null disconnects, after which sendData drops packets silently.
		this.destinationInput = destinationInput;
	}
	
	
	///////////////////////////////////////////////////////////////////////
	/**
	 * Sends data to the destinationInput, if one is connected.
	 * @return void
	 */
	///////////////////////////////////////////////////////////////////////
	public void sendData(IDataPacket dataPacket)
	{
		// With nothing connected the packet is discarded, not queued.
		if (null != destinationInput)
		{
			destinationInput.processStreamData(dataPacket);
		}
	}
	
	
	///////////////////////////////////////////////////////////////////////
	/**
	 * Checks whether there is the receiver for the output.
	 * @return the flag for connection	
	 */
	///////////////////////////////////////////////////////////////////////
	public boolean isConnected()
	{
		if (null != destinationInput)
		{
			return true;
		}
		return false;
	}
}

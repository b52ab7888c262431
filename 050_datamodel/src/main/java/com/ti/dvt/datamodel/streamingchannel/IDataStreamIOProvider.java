package com.ti.dvt.datamodel.streamingchannel;

/**
 * IDataStreamIOProvider.java
 * 
 * Provides the data streaming inputs and outputs of a data processor,
 * looked up by name.
 * 
 * getDataStreamInput() -  
 *    String inputName - the name of the requested input.
 *       
 * getDataStreamOutput() -  
 *    String outputName - the name of the requested output.
 *       
 * getProviderName() - this is needed to handle the DataStreamIOProviderRegistry
 *
 */
public interface IDataStreamIOProvider 
{
	/**
	 * Name used with DataStreamIOProviderRegistry.getProviderByName to find this provider.
	 */
	public static final String UIA_DATASTREAM_IO_PROVIDER = "UiaDataStreamIOProvider";

	public IDataStreamInput getDataStreamInput(String inputName);
	
	public DataStreamOutput getDataStreamOutput(String outputName);
	
	/**
	 * Must be non-null, since the registry calls equals on it during lookups.
	 */
	public String getProviderName();
}

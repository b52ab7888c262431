package com.ti.dvt.datamodel.core;

import org.w3c.dom.Element;

/**
 * Maps an input record to an output record and may filter it out.
 */
public interface IFieldOperator
{
	/**
	 * The input and output formats are fixed here, before processInput is called.
	 */
	void configure(IChannelDescriptor inputFormat, DataModel dm, IChannelDescriptor outputFormat) throws DataModel.ConfigurationException;
	
	/**
	 * @param input
	 * @param output
	 * @return true iff the data input is filtered from the stream
	 */
	boolean processInput(IDataField[] input, IDataField[] output);

	void readFromXML(Element xml);

	void setDp(IDataProcessor dp);

	void reset();

}

package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * A pipeline stage with numbered inputs and outputs that records, discontinuities and metadata
 * pass through.
 */
public interface IDataProcessor
{
	interface IInput
	{
		// core entry point
		void processInput(IDataField[] data);
		/**
		 * Receives a block of records where processInput receives just one.
		 */
		void processInputBlock(RecordBlock data);
		
		IDataProcessor getDataProcessor();
		
		/**
		 * Lets the input set up a record block it will later receive.
		 */
		void configureRecordStorageBlock(RecordBlock block);

		/**
		 * Marks a break in the stream; a stage that holds data may send it downstream here before
		 * passing the break on.
		 */
		void processDiscontinuity(String discontinuity);

		void processMetadata(IMetadata metadata);

		/**
		 * configure this Input to handle a format of data
		 * 
		 * @param format
		 * @throws DataModel.ConfigurationException
		 */
		void configure(IChannelDescriptor format) throws DataModel.ConfigurationException;

	}

	interface IOutput
	{
		/**
		 * connect a Processor to another Processor (input)
		 * 
		 * @param newConnection
		 *            [in] connection to connect/attach
		 */
		void connect(IInput newConnection);

		// access the connected Processor
		IInput getInput();

		/**
		 * query the format downstream of the Processor
		 * 
		 * @return the format of data flowing from the DataProcessor
		 */
		IChannelDescriptor getFormat();

		/**
		 * complete the building of the output connection
		 * 
		 * @return true iff the configuration succeeded
		 */
		boolean configureConnection() throws DataModel.ConfigurationException;
	}

	// named resolution functions are optional however important for interface
	// clarity

	public interface ILookupOutput
	{
		/**
		 * convert output named connection to architectural index
		 * 
		 * @param name
		 *            [in] named connection
		 * @return the cardinal output index
		 */
		int getOutputByName(String name);

		/**
		 * convert output index to named connection
		 * 
		 * @param index
		 *            [in] output index {0, numOutputs-1]
		 * @return the name of output connection
		 */
		String getNameOfOutput(int index);
	}

	/**
	 * Lets inputs be addressed by name instead of index.
	 */
	public interface ILookupInput
	{

		/**
		 * convert input named connection to architectural index
		 * 
		 * @param name
		 *            [in] named connection
		 * @return the cardinal input index
		 */
		int getInputByName(String name);

		/**
		 * convert input index to named connection
		 * 
		 * @param index
		 *            [in] input index {0, numInputs-1]
		 * @return the name of input connection
		 */
		String getNameOfInput(int index);
	}

	// output accessors

	int getNumOutputs();

	/**
	 * Output numbers run from 0 to getNumOutputs minus 1.
	 */
	IOutput getOutput(int outputNum);

	// input accessors

	int getNumInputs();

	/**
	 * Input numbers run from 0 to getNumInputs minus 1.
	 */
	IInput getInput(int inputNum);

	// configure / destroy
	/**
	 * 
	 * @param dm
	 * @throws DataModel.ConfigurationException
	 */
	void configure(DataModel dm) throws DataModel.ConfigurationException;

	/**
	 * Drops held state so processing can start over.
	 */
	void reset();

	String getName();
	
	void setName(String newName);
}

package com.ti.dvt.rta.interfaces;

import java.io.IOException;

/**
 *  Interface for data collection operations.
 */
public interface IDataCollector {

	/**
	 * Read data from target.
	 * 
	 * @param pktBuf - Buffer to place data.
	 * @return - Number of bytes read.
	 * @throws IOException
	 */
	public int read (byte[] pktBuf, int offset, int size) throws IOException;

	/**
	 * Get the number of bytes available to be read.
	 * 
	 * @return int
	 * @throws IOException
	 */
	public int available() throws IOException;

	/**
	 * Stop the data collection
	 * @throws Exception
	 */
	public void stop() throws Exception;
	
	/**
	 * Close the data collector.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;
	
	/**
	 * Initialize the data collector.
	 * @throws Exception
	 */
	public void initialize() throws Exception;

	/**
	 * Clean up after ourselves.
	 * @throws Exception
	 */
	public void terminate() throws Exception;
}

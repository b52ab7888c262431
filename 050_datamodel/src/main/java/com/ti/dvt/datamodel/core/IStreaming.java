/*
 * Settings for streaming data to and from files, with file-only output, a restart from the
 * beginning, a sample-limited run and a progress query.
 */
package com.ti.dvt.datamodel.core;

public interface IStreaming
{

	String getStreamToFile();

	void setStreamToFile(String outFile);

	boolean getStreamToFileOnly();

	void setStreamToFileOnly(boolean streamToFileOnly);

	String getStreamFromFile();

	void setStreamFromFile(String input);

	void restartFromBegining();

	void runAndStopAfter(int numberOfSamples);
	
	/**
	 * 
	 * @return percentage from [0 to 100]
	 */
	int queryProgress();
}

/*
 * Writes incoming data records as separator-delimited text lines to a file whose path
 * SolutionManager resolves against the model. configure(format) closes any open streams, keeps the
 * format, resets the row counter and writes a header line; the file is opened lazily by
 * printWriter() without append, so each reconfigure starts the file over. setFileName and
 * setSeparator lock the model, reconfigure and unlock, so the header is rewritten with the new
 * settings. setFlow closes the streams when flow stops and reopens them in append mode when it
 * resumes. writeBlock separately dumps a primitive array to its own file as raw bytes.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.datamodel.util.CSVUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;

public class CSVFileWriter extends Sink implements IFlowControl{

	/**
	 * @see #setFileName
	 * @see #getFileName
	 * @see #resetFileName
	 */
	public void setFileName(String sName) {
		// The model lock is held across both configure calls so the file is reopened and the
		// header rewritten without records arriving in between.
		lock();
		fileName = sName;
		try{
			// Reconfigures against the model first; on failure the name is cleared, so
			// configure(fmt) below writes nothing because printWriter() returns null.
			configure(model);
		}catch(DataModel.ConfigurationException e){
			Logger.error("Configuration Exception when trying to set the channelDescriptorFileName", e); //$NON-NLS-1$
			fileName = null;
		}
		configure(fmt);
		unlock();
	}
	public String getFileName() { return fileName; }
	public static Object getFileNameInfo() {
		return new PropertyInfo(1);
	}
	public void resetFileName() { setFileName(null); }
	private String fileName = null;
	
	public void setSeparator(char c) {
		// Returns early on an unchanged separator so the output file is not truncated and its
		// header rewritten for no reason.
		if (separator == c) return;
		lock();
		separator = c;
		try{
			configure(model);
		}catch(DataModel.ConfigurationException e){
			Logger.error("Configuration Exception when trying to set the channelDescriptorFileName", e); //$NON-NLS-1$
			fileName = null;
		}
		configure(fmt);
		unlock();
	}
	/**
	 * @see #setSeparator
	 * @see #getSeparator
	 */
	public char getSeparator() { return separator; }
	private char separator = CSVUtil.getSeparator();
	
	/**
	 * @see #setSaveChannelInfo
	 * @see #getSaveChannelInfo
	 */
	public boolean getSaveChannelInfo() { return saveChannelInfo; }
	public void setSaveChannelInfo(boolean b) { saveChannelInfo = b; }
	private boolean saveChannelInfo = false;
	// helpers
		private void lock(){
			if(model != null) {
				model.lock();
			}
		}
		
		private void unlock(){
			if(model != null) {
				model.unLock();
			}
		}
	
	@Deprecated
	private static void writeFormat(
		PrintWriter fileWriter, IChannelDescriptor format, char separator, boolean saveChannelInfo)
		throws IOException
	{
		// Each name is followed by the separator, including the last, so fields a and b with ','
		// give "a,b,\n"; with saveChannelInfo they give "a:<type class name>,b:<type class
		// name>,".
		if(fileWriter == null) return;
		if(format == null) return;
		int nFields = format.fieldCount();
		for (int i=0; i<nFields; i++) {
			fileWriter.write(format.fieldName(i));
			if(saveChannelInfo){ //TODO - save the units as well
				fileWriter.write(':');
				fileWriter.write(format.fieldType(i).getName());
			}
			fileWriter.write(String.valueOf(separator));
		}		
		fileWriter.write('\n');	
		fileWriter.flush();
	}
	
	@Deprecated
	private static void writeFields(
		 PrintWriter fileWriter, IDataField[] fields, char separator, String filename, int row)
		 throws IOException 
		{
		if(fileWriter == null) return;
		for (int i=0; i<fields.length; i++) {
			// A null field is written as "-"; every value is followed by the separator and no
			// newline is written here, since processInput adds it.
			fileWriter.write(CSVUtil.escape((fields[i] != null ? fields[i].toString():"-"), separator));
			fileWriter.write(String.valueOf(separator));
		}
		fileWriter.flush();
	}
	
	static void writeBlock(String filename, Object data) {
		// Array.get boxes primitive elements, so a short[] gives Short.class and selects the
		// matching branch; element types without a branch leave an empty file. ByteBuffer writes
		// big-endian by default, so short 1 becomes bytes 00 01.
		if(data != null && data.getClass().isArray()){
			int nSample = Array.getLength(data);
			// An empty array returns before the file is created, so no zero-length file appears.
			if (nSample == 0) return;
			Class klass = Array.get(data, 0).getClass();
			byte[] dataInBytes = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filename);
				if (klass.equals(Byte.class)) {
					byte[] array = (byte[])data;
					fos.write(array);
				}else if (klass.equals(Short.class)) {
					short[] array = (short[])data;
					ByteBuffer buffy = ByteBuffer.allocate(array.length*2);
					for(int i=0; i<array.length; i++)
						buffy.putShort(array[i]);
					dataInBytes = buffy.array();									
					fos.write(dataInBytes);
				} else if (klass.equals(Integer.class)) {
					int[] array = (int[])data;
					ByteBuffer buffy = ByteBuffer.allocate(array.length*4);
					for(int i=0; i<array.length; i++)
						buffy.putInt(array[i]);
					dataInBytes = buffy.array();
					fos.write(dataInBytes);
				} else if (klass.equals(Long.class)) {
					long[] array = (long[])data;
					ByteBuffer buffy = ByteBuffer.allocate(array.length*8);
					for(int i=0; i<array.length; i++)
						buffy.putLong(array[i]);
					dataInBytes = buffy.array();
					fos.write(dataInBytes);
				} else {
					Logger.warn("missing byte conversion implementation for " + klass.getName()); //$NON-NLS-1$
				}
				fos.close();
			} catch (FileNotFoundException e) {
				Logger.error("Cannot find the file to write the block to", e); //$NON-NLS-1$
			} catch (IOException e) {
				Logger.error("IOException while writing the block", e); //$NON-NLS-1$
			}
		}
	}
	
	@Override
	public void processInput(IDataField[] data) {
		try {
			// With no file name, printWriter() returns null and nothing is written, but count
			// still advances.
			writeFields(printWriter(), data, getSeparator(), fileName, count);
			PrintWriter writer = printWriter();
			if(writer != null) writer.write("\n"); // add a newline //$NON-NLS-1$
			count ++;
		} catch (IOException e) {
			Logger.error("cannot write the fields to file", e); //$NON-NLS-1$
		}	
	}
	int count = 0;
	
	//TODO - current problem here is that we cannot tell if the file is overwritten if reconfigured.
	@Deprecated
	private PrintWriter printWriter() throws IOException {
		// Null tells callers to skip writing; the stream is opened on first use without append,
		// which truncates any existing file.
		if(fileName == null) return null;
		if(fileOutputStream == null){
			fileOutputStream = new FileOutputStream(SolutionManager.getDefault().findAbsoluteFileName(fileName, model));
		}
		if(printWriter == null){
			printWriter = new PrintWriter(fileOutputStream);
		}
		return printWriter; 
	}
	
	private PrintWriter printWriter = null;
	FileOutputStream fileOutputStream = null;
	/**
	 * Ignored discontinuities
	 */
	@Override
	public void processDiscontinuity(String message) {}
	IChannelDescriptor fmt;
	
	@Override
	public void configure(IChannelDescriptor format) {
		// Closing first nulls both streams, so the header write below reopens and truncates the
		// file.
		closeOutputStreams();
		// A null format leaves the file closed and keeps the previous fmt.
		if(format == null) return; //stop if there is no format
		fmt = format; //hang on to the format
		//write the header
		count = 0; //reset the line counter
		try{
			writeFormat(printWriter(), fmt, getSeparator(), getSaveChannelInfo());
		}catch(IOException e){
			Logger.error("IOException when trying to writer the header", e);
		}
	}
	
	@Override
	public void onDetached() {
		closeOutputStreams();
	}
	
	private void closeOutputStreams() {
		try{
			if(printWriter != null){
				printWriter.close();
				printWriter = null;
			}
			if(fileOutputStream != null){
				fileOutputStream.close();
				fileOutputStream = null;
			}
		}catch(IOException e){
			Logger.error("IOException while trying to close file writer", e);
		}
	}
	

		@Override
		public void reset() {
			// Reapplies the last format, which starts the file over with a fresh header and row
			// count.
			configure(fmt);			
		}	
	
	private boolean on;
	@Override
	public boolean getFlow() {
		return on;
	}
	@Override
	public synchronized void setFlow(boolean on) {
		this.on = on;
		//we have to do something here to close the streams here
		try{
			if(on){
				if(fileOutputStream != null){
					fileOutputStream = new FileOutputStream(SolutionManager.getDefault().findAbsoluteFileName(fileName, model), true);
					printWriter = new PrintWriter(fileOutputStream);
				}
				
			}else{
				if(printWriter != null)printWriter.close();
				if(fileOutputStream != null)fileOutputStream.close();
			}
		}catch (IOException e){
			Logger.error("IOException for " + SolutionManager.getDefault().findAbsoluteFileName(fileName, model), e); //$NON-NLS-1$
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Does nothing
	 */
	@Override
	public void runAndStopAfter(int sampleCount) {
	}
	
	
}

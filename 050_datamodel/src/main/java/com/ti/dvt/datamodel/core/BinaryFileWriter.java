/*
 * Writes the records reaching this sink into a file with Java object serialization: the channel
 * descriptor first, then one cloned field array per record. The output streams are opened lazily
 * on the first write and closed whenever the file name, format or session changes, so a later
 * write starts a new stream on the resolved file name. Two static snapshot methods write a whole
 * buffer or list in the same layout without touching any instance state.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BinaryFileWriter extends Sink {
	IChannelDescriptor fmt;
	private String fileName;
	int count = 0;

	public void setFileName(String fileName) {

		try {
			this.lock();

			// Closing first makes the next write open the newly named file instead of continuing
			// the old one.
			closeOutputStreams();
		
			String oldValue = this.fileName;
			String newValue = fileName;
			String propName = "fileName";
			this.fileName = fileName;

			if (model != null)
				model.firePropertyChangeEvent(this, propName, oldValue, newValue);
			
		} finally {
			this.unlock();
		}

	}
	
	public String getFileName() {
		return fileName;
	}

	public static Object getFileNameInfo() {
		return new PropertyInfo(1);
	}

	public void resetFileName() {
		setFileName(null);
	}

	private void lock() {
		if (model != null)
			model.lock();
	}

	private void unlock() {
		if (model != null)
			model.unLock();
	}


	public static void snapshot(String filename, IBuffer buffer)
			throws IOException {

		FileOutputStream fos = new FileOutputStream(SolutionManager.getDefault()
				.findAbsoluteFileName(filename));

		ObjectOutputStream oos = new ObjectOutputStream(fos);

		// Layout: the descriptor object, then one record per object, the same order that configure
		// and processInput produce.
		oos.writeObject(buffer.getFormat());

		try {
			IDataField[] record = buffer.getFormat().createRecord();

			for (int i = 0; i < buffer.count(); i++) {
				buffer.getRecord(i, record);
				oos.writeObject(record);
				oos.reset(); // the record is reused, so it must not be written as a back reference
			}
		} catch (IllegalAccessException iae) {
			Logger.error(
					"IllegaleAccessException when trying to serilaize the records",
					iae, BinaryFileWriter.class.getName());
		} catch (InstantiationException ie) {
			Logger.error(
					"InstantiationException when trying to serilaize the records",
					ie, BinaryFileWriter.class.getName());

		}

		oos.flush();
		oos.close();
		fos.close();
	}

	public static void snapshot(String filename, IChannelDescriptor fmt,
			ArrayList<?> records) throws IOException {

		FileOutputStream fos = new FileOutputStream(SolutionManager.getDefault()
				.findAbsoluteFileName(filename));

		ObjectOutputStream oos = new ObjectOutputStream(fos);

		oos.writeObject(fmt);

		for (int i = 0; i < records.size(); i++) {
			oos.writeObject(records.get(i));
		}

		oos.close();
		fos.close();
	}

	

	public void processInput(IDataField[] data) {
		// Each field is cloned into a fresh array sized by the format, so each write hands the
		// stream a new array rather than the caller's; data must hold at least fieldCount entries.
		IDataField[] d = new IDataField[fmt.fieldCount()];

		for (int f = fmt.fieldCount(); f-- > 0;)
			d[f] = (IDataField) data[f].clone();

		writeToFile(d);

		count++;
	}

	private void writeToFile(Object obj) {
		try {

			// write data; no stream means no file name or the file could not be opened
			ObjectOutputStream stream = objectOutputStream();
			if (stream == null)
				return;

			stream.writeObject(obj);
			stream.flush();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private FileOutputStream fileOutputStream = null;
	private ObjectOutputStream objectOutputStream = null;

	/**
	 * Returns null, after logging, when no file name is set or the file cannot be opened, and the
	 * caller then drops the write. A new FileOutputStream replaces any existing content of the
	 * file.
	 */
	private ObjectOutputStream objectOutputStream() {

		if (fileName == null) {

			Logger.warn("FileName for BinaryFileWriter is not specified!", null,
					getName());

			return null;
		}

		if (objectOutputStream == null) {
			if (fileOutputStream == null) {
				try {

					fileOutputStream = new FileOutputStream(
							SolutionManager.getDefault().findAbsoluteFileName(fileName));

				} catch (FileNotFoundException e) {

					Logger.error("FileNotFoundException for " + fileName, e,
							getName());

					return null;
				}
			}
			try {
				objectOutputStream = new ObjectOutputStream(fileOutputStream);
			} catch (IOException e) {
				Logger.error("IOException for " + fileName, e, getName());

				return null;
			}
		}

		return objectOutputStream;
	}

	public void processDiscontinuity(String msg) {

		if (msg.equalsIgnoreCase("start")) {
			// reset reruns configure with the current format, which closes the streams and starts
			// the file over with the descriptor.
			reset();
		} else if (msg.equalsIgnoreCase("End of Data")) {
			closeOutputStreams();
		}

	}

	public void configure(IChannelDescriptor fmt) {
		closeOutputStreams();

		this.fmt = fmt;
		// The descriptor is the first object written to each new stream; with no file name set
		// this write is skipped.
		writeToFile(this.fmt);
	}

	@Override
	public void onDetached() {
		closeOutputStreams();
	}

	private void closeOutputStreams() {
		try {
			if (objectOutputStream != null) {
				objectOutputStream.close();
				objectOutputStream = null;
			}

			if (fileOutputStream != null) {
				fileOutputStream.close();
				fileOutputStream = null;
			}

		} catch (IOException e) {
			Logger.error(
					"IOException while closing ObjectOutputStream and output file",
					e, getName());
		}
	}

	public void reset() {
		this.configure(this.fmt);
		count = 0;
	}

}

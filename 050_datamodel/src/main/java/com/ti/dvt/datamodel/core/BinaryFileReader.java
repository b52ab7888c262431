/*
 * Plays back a file of Java-serialized objects as a data source. A reader thread opens the file
 * lazily and reads one object at a time through a class filter. A channel descriptor becomes the
 * output's format, and an array of data fields goes to the connected input. Progress compares a
 * running byte count, got by re-serializing each data object, with the file's length. The thread
 * and the outer class share the file and object streams; setting a file name, resetting, detaching
 * or finishing closes them, so the next read reopens the file from its start.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BinaryFileReader extends AbstractDataSource {
	/**
	 * Admits only what BinaryFileWriter writes: channel descriptors with their fields, field
	 * infos and display formats, and records of data fields (arrays included), with the JDK types
	 * these are made of.
	 */
	private static final ObjectInputFilter PARTS = ObjectInputFilter.Config.createFilter(
			"com.ti.dvt.datamodel.core.Numeric;com.ti.dvt.datamodel.core.ChannelDescriptor$Field;"
			+ "com.ti.dvt.datamodel.core.IChannelDescriptor$DisplayFormat;com.ti.dvt.datamodel.core.CSVFileReader$FieldInfo;"
			+ "java.lang.String;java.lang.Number;java.lang.Enum;java.lang.Object;java.util.ArrayList;java.util.HashMap;"
			+ "java.util.Map$Entry;java.util.regex.Pattern;!*");
	/**
	 * Strips every array level to reach the element class, so a single field or descriptor and
	 * arrays of them pass alike. Any such implementation is allowed, and every other class goes to
	 * the pattern list, whose trailing !* rejects whatever is unlisted. A rejection reaches run as
	 * an IOException and stops the read.
	 */
	private static final ObjectInputFilter FILTER = info -> {
		Class<?> c = info.serialClass();
		while (c != null && c.isArray())
			c = c.getComponentType();
		return c != null && (IDataField.class.isAssignableFrom(c) || IChannelDescriptor.class.isAssignableFrom(c))
				? ObjectInputFilter.Status.ALLOWED : PARTS.checkInput(info);
	};

	IChannelDescriptor fmt;
	private String fileName;
	int totalReadCount = 0;

	public BinaryFileReader() {
		super();

		outputs.add(new Output());
		addMode(new ModeInfo("file", new FileReaderThread()));

		// default
		mode = "file";
	}

	@Override
	public DataSourceThread createThread(ModeInfo mode) {
		return new FileReaderThread();
	}

	public class FileReaderThread extends DataSourceThread {
		/**
		 * Bytes consumed so far and the file's length in bytes, both fed to the progress bar.
		 */
		int worked = 0;
		int total = 0;

		public FileReaderThread() {
			super("Binary File Reader");
		}

		public void run() {
			super.run();

			reset();

			DataProcessor.Output output = (DataProcessor.Output) getOutput(0);

			// The loop ends when stopped, at end of file, on an I/O error or when no stream can be
			// opened; a ClassNotFoundException is only logged, and the next object is read.
			while (!stopped && output != null) {
				if (reset)
					reset();

				// check pause
				if (pause)
					pause();

				try {
					if (objectInputStream() == null)
						break;

					Object obj = objectInputStream().readObject();

					if (obj instanceof IChannelDescriptor) {
						// will cause output format to update
						((Output) getOutput(0))
								.setFormat((IChannelDescriptor) obj);
						
						// The continue skips the progress update, since a descriptor adds nothing
						// to worked.
						model.configureProcessor(BinaryFileReader.this);
						continue;
					} else {
						try {
							lock();
							
							DataProcessor.Output o = (DataProcessor.Output) getOutput(0);

							// Objects that are not field arrays are not forwarded, yet they still
							// count as a sample and as progress.
							if (o.getInput() != null  && obj instanceof IDataField[])
								o.getInput().processInput((IDataField[]) obj);
						} finally{
							unlock();
						}

						newSample();

						// Measures the object by serializing it again into memory. This count
						// includes a fresh stream header each time, so worked only approximates
						// the file bytes consumed.
						worked += findObjectSize(obj);
						totalReadCount++;
					}

				} catch (EOFException eof) {
					break;
				} catch (IOException e) {
					Logger.error("IOException while reading binary file "
							+ fileName, e, BinaryFileReader.this.getName());
					break;
				} catch (ClassNotFoundException e) {
					Logger.error("ClassNotFoundException while reading binary file "
							+ fileName, e, BinaryFileReader.this.getName());
				}

				updateProgress(worked, total);

			}

			// Downstream is told the data has ended before done closes the streams.
			sendEndOfData();

			done();
		}

		private int findObjectSize(Object obj) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos;

				oos = new ObjectOutputStream(baos);

				oos.writeObject(obj);

				int sz = baos.size();

				oos.close();
				baos.close();

				return sz;
			} catch (IOException e) {
				Logger.warn(
						"IOException while finding object size that was read from file "
								+ fileName, e, BinaryFileReader.this.getName());
			}

			return 0;
		}

		public void done() {
			super.done();
			closeInputStreams();
		}

		public void reset() {
			super.reset();

			// Closing the streams makes the next read reopen the file at its start.
			closeInputStreams();
			worked = 0;
			total = 0;

			if (fileName != null && fileName.length() > 0) {
				String absPath = SolutionManager.getDefault()
						.findAbsoluteFileName(fileName);

				// The file's length in bytes, cast to int, becomes the progress total.
				total = (int) new File(absPath).length();

			}

			// reset the progressBar
			updateProgress(worked, total);

		}

		private ObjectInputStream objectInputStream() throws IOException {
			if (fileName == null)
				return null;
			// Opened on first use; null when no name is set or the file cannot be opened, which
			// ends the run loop.
			if (objectInputStream == null) {
				if (fileInputStream() == null)
					return null;

				objectInputStream = new ObjectInputStream(fileInputStream());
				objectInputStream.setObjectInputFilter(FILTER);
				// The count restarts with each newly opened stream.
				totalReadCount = 0;
			}

			return objectInputStream;
		}

		private FileInputStream fileInputStream() {
			if (getFileName() == null)
				return null;

			if (fileInputStream != null)
				return fileInputStream;

			String fileWithPath = SolutionManager.getDefault()
					.findAbsoluteFileName(getFileName());

			try {
				fileInputStream = new FileInputStream(fileWithPath);

				return fileInputStream;

			} catch (FileNotFoundException e) {
				Logger.error("File Not found: " + fileWithPath, e);
			}

			return null;
		}

	}

	public void setFileName(String fileName) {

		try {
			this.lock();

			// Closing the streams here makes the reader thread open the new file on its next read.
			closeInputStreams();

			String oldValue = this.fileName;
			String newValue = fileName;
			String propName = "fileName";
			this.fileName = fileName;
			firePropertyChangeEvent(propName, oldValue, newValue);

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
		String oldValue = this.fileName;
		setFileName(null);
		firePropertyChangeEvent("fileName", oldValue, null);
	}

	private FileInputStream fileInputStream = null;
	private ObjectInputStream objectInputStream = null;

	@Override
	public void onDetached() {
		super.onDetached();
		// Detaching releases the open file.
		closeInputStreams();
	}

	/**
	 * Closes the object stream before the file stream and nulls each one, so the lazy openers
	 * create fresh ones; an I/O error is only logged.
	 */
	private void closeInputStreams() {
		try {
			if (objectInputStream != null) {
				objectInputStream.close();
				objectInputStream = null;
			}

			if (fileInputStream != null) {
				fileInputStream.close();
				fileInputStream = null;
			}

		} catch (IOException e) {
			Logger.error("IOException while trying to close input streams", e,
					getName());
		}
	}

	@Override
	public void reset() {
		super.reset();
		totalReadCount = 0;
	}

}

package com.ti.dvt.uia.datamanagement;

import com.ti.uia.host.core.InputStream;
import com.ti.uia.host.core.OutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Wraps one DeepFIFO and hands it out through a write port and a read port according to Mode.
 */
public class UIABuffer 
{
	public static enum Mode
	{
		Stream, WriteOnly, ReadOnly;
	};

	protected ReadPort readPort = null;
	protected WritePort writePort = null;
	protected DeepFIFO buffer = null;
	String name;
	String tempRoot = null;
	protected int inputCacheBlockSize = 1<<20;
	/**
	 * Becomes the DeepFIFO read window size (rdCacheSize); inputCacheBlockSize becomes the write
	 * ping-pong block.
	 */
	protected int outputCacheBlockSize = 32<<10;
	/**
	 * Each temporary sub-file is rolled over at 256 MiB.
	 */
	protected int tempFileSize = 256 << 20;
	protected Mode mode = Mode.Stream;
	protected String rootFile = null;
	protected String sourceLogger;
    public Properties customProperties = new Properties();
	
	public static UIABuffer createReadOnlyBuffer(String name, String rootFile)
	{
		UIABuffer newBuffer = new UIABuffer();
		newBuffer.rootFile = rootFile;
		newBuffer.init(name, Mode.ReadOnly);
		return newBuffer;
	}

	public static UIABuffer createWriteOnlyBuffer(String name, String rootDir)
	{
		UIABuffer newBuffer = new UIABuffer();
		newBuffer.setTempRoot(rootDir);
		newBuffer.init(name, Mode.WriteOnly);
		return newBuffer;
	}

	/** Factory method to create a FIFO buffer.
	 * @param name 		Name of this deep fifo.
	 * @param rootDir	Location to save temporary files.
	 * @return {@link com.ti.dvt.uia.datamanagement.UIABuffer} object.
	 */
	public static UIABuffer createFIFO(String name, String rootDir)
	{
		UIABuffer newBuffer = new UIABuffer();
		newBuffer.setTempRoot(rootDir);
		newBuffer.init(name, Mode.Stream);
		return newBuffer;
	}

	/** Close the buffer. Once closed, no read or write operations can be executed on the buffer.
	 * @param discard True will clean up temporary files, if any.
	 * @throws IOException
	 */
	public void close(boolean discard) throws IOException
	{
		// Saved files are never deleted when closing a loaded buffer.
		if (mode == Mode.ReadOnly)
			discard = false;
		buffer.close(discard);
		// The write port is stopped after the buffer is closed, so later writes are silently
		// dropped. Reads through the read port would hit a null buffer.
		if (writePort != null)
			writePort.stop();
		buffer = null;
	}

	/** Get a read-port stream to read data from the buffer.
	 * @return {@link ReadPort} data stream.
	 */
	public ReadPort getReadPort()
	{
		return readPort;
	}

	/** Get a write-port stream to write data into the buffer.
	 * @return {@link WritePort} data stream.
	 */
	public WritePort getWritePort()
	{
		return writePort;
	}

	/**
	 * Sizes and tempRoot must be set before this call; they are only read here. In ReadOnly mode
	 * rootFile must be set first.
	 */
	public void init(String name, Mode mode)
	{
		this.name = name;
		this.mode = mode;
		if (mode == Mode.ReadOnly)
		{
			try
			{
				loadBufferFrom(rootFile);
			}
			catch (FileNotFoundException e)
			{
				// A load failure leaves buffer null and neither port created. A null from
				// loadFrom, by contrast, is not checked and fails at ioMode.
				buffer = null;
				return;
			}
		}
		else
		{
			buffer = new DeepFIFO(name, inputCacheBlockSize, outputCacheBlockSize, tempFileSize, tempRoot);
		}
		if (mode == Mode.Stream)
			buffer.ioMode = DeepFIFO.IOMode.Stream;
		else if (mode == Mode.ReadOnly)
			buffer.ioMode = DeepFIFO.IOMode.ReadOnly;
		else if (mode == Mode.WriteOnly)
			buffer.ioMode = DeepFIFO.IOMode.WriteOnly;
		buffer.init();
		// Ports follow the mode: Stream gets both, WriteOnly only a write port, ReadOnly only a
		// read port.
		if (mode != Mode.ReadOnly)
			writePort = new WritePort();
		if (mode != Mode.WriteOnly)
			readPort = new ReadPort();

	}
	
	/** Save the buffer back to disk as a series of binary files.
	 * @param dir	Directory to save the binary files and corresponding metadata.
	 * @throws FileNotFoundException
	 */
	public void saveBufferTo(String dir) throws FileNotFoundException
	{
		// Unflushed cache data is not saved; call flush on the write port first.
		DeepFIFO.saveTo(buffer, dir);
	}

	/** Load buffer into online memory.
	 * @param rootFile  The metadata file created using {@link #saveBufferTo(String)}, describing the series of binary files to load.
	 * @throws FileNotFoundException
	 */
	public void loadBufferFrom(String rootFile) throws FileNotFoundException
	{
		buffer = DeepFIFO.loadFrom(rootFile);
	}

	/** {@link OutputStream} derivative to write data into the buffer linearly.
	 */
	public class WritePort extends OutputStream
	{
		boolean active = true;

		public void close()
		{
		}

		public void flush()
		{
			try
			{
				buffer.flushWriteCache();
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}

		public void write(int b) throws IOException
		{
			if (!active)
				return;
			buffer.write(b);
		}

		public void write(byte[] b) throws IOException
		{
			if (!active)
				return;
			buffer.write(b);
		}

		public void write(byte[] b, int offset, int length) throws IOException
		{
			if (!active)
				return;
			buffer.write(b, offset, length);
		}
		
		/** Re-activate a disabled write-port stream.
		 */
		public void start()
		{
			active = true;
		}
		
		/** Disable a write-port stream from writing.
		 */
		public void stop()
		{
			active = false;
		}
	}

	/** {@link InputStream} derivative to read data from the buffer linearly.
	 */
	public class ReadPort extends InputStream
	{
		@Override
		public long bytesAvailable() throws IOException
		{
			return buffer.available();
		}

		@Override
		public void close() throws IOException
		{
		}

		@Override
		public int read(byte[] b, int offset, int length) throws IOException
		{
			return buffer.read(b, offset, length);
		}

		@Override
		public int read() throws IOException
		{
			return buffer.read();
		}

		@Override
		public void reset() throws IOException
		{
		}
		
		/** Reset the read position to an absolute offset in the entire data.
		 * @param pos
		 */
		public void resetReadPosition(long pos)
		{
			buffer.resetReadPosition(pos);
		}

		@Override
		public int peek(byte[] b, int offset, int length) throws IOException
		{
			long pos = buffer.getReceived() - buffer.available();
			int n = buffer.read(b, offset, length);
			buffer.resetReadPosition(pos);
			return n;
		}

		@Override
		public long skip(long n) throws IOException
		{
			byte[] scratch = new byte[(int) Math.min(Math.max(n, 0), 32 << 10)];
			long skipped = 0;
			while (skipped < n)
			{
				int r = buffer.read(scratch, 0, (int) Math.min(scratch.length, n - skipped));
				if (r <= 0)
					break;
				skipped += r;
			}
			return skipped;
		}
	}

	public String getTempRoot()
	{
		return tempRoot;
	}

	public void setTempRoot(String tempRoot)
	{
		this.tempRoot = tempRoot;
	}

	public int getInputCacheBlockSize()
	{
		return inputCacheBlockSize;
	}

	public void setInputCacheBlockSize(int inputCacheBlockSize)
	{
		this.inputCacheBlockSize = inputCacheBlockSize;
	}

	public int getOutputCacheBlockSize()
	{
		return outputCacheBlockSize;
	}

	public void setOutputCacheBlockSize(int outputCacheBlockSize)
	{
		this.outputCacheBlockSize = outputCacheBlockSize;
	}

	public int getTempFileSize()
	{
		return tempFileSize;
	}

	public void setTempFileSize(int tempFileSize)
	{
		this.tempFileSize = tempFileSize;
	}

	public Mode getMode()
	{
		return mode;
	}

	public void setMode(Mode mode)
	{
		this.mode = mode;
	}

	public String getSourceLogger()
	{
		return sourceLogger;
	}

	public void setSourceLogger(String sourceLogger)
	{
		this.sourceLogger = sourceLogger;
	}

	/**Create a directory that includes all the listed subdirectories within.
	 * @param root	Parent directory
	 * @param subdirs List of sub-directories
	 * @return	Path to created directory. <code>null</code> if failed.
	 */
	public static String createDir(String root, String[] subdirs)
	{
		List<String> _subdirs = Arrays.asList(subdirs);
		return createDir(root, _subdirs);
	}

	/**Create a folder containing all the listed folders within.
	 * @param root parent directory
	 * @param subdirs List of directories
	 * @return Path to created folder. <code>null</code> if failed.
	 */
	public static String createDir(String root, List<String> subdirs)
	{
		// The array copy is not used; the loop below walks the list.
		String[] _subdirs = new String[subdirs.size()];
		_subdirs = subdirs.toArray(_subdirs);
		String path = root;
		File file = new File(path);
		// mkdir creates one level, so root's parent must already exist; each subdir nests inside
		// the one before it.
		if (!file.exists())
		{
			if (!file.mkdir())
				return null;
		}
		for (String subdir : subdirs)
		{
			path += File.separator + subdir;
			file = new File(path);
			if (!file.exists())
				if (!file.mkdir())
					return null;
		}
		return path;
	}
	
	/** Returns the count of bytes available for read in the buffer. 0 if there is no buffer.
	 * @return bytes available or 0.
	 */
	public long getAvailable()
	{
		long available = 0;
		if (buffer != null)
			available = buffer.available();
		return available;
	}
	
	
	/** Returns the total count of bytes written into the buffer. 0 if there is no buffer.
	 * @return total bytes received or 0.
	 */
	public long getReceived()
	{
		long received = 0;
		if (buffer != null)
			received = buffer.getReceived();
		return received;
	}}

/*
 * Buffers an unbounded byte stream first in memory and then in a chain of temporary files, and
 * reads it back by memory-mapping slices of those files. Bytes flow from write() into a pair of
 * equal in-memory blocks; each full block is appended to the current file through
 * FileBuffer.write. read() takes bytes only from the files, flushing the partly filled block first
 * when enough bytes are pending. The counters received and rdPos are stream offsets over
 * everything written, and FileBuffer keeps matching wrPos and rdPos in the same offset space. init
 * must run before write, read or close, and saveTo and loadFrom persist the file chain through a
 * metadata file and rebuild it read-only.
 */
package com.ti.dvt.uia.datamanagement;

import com.ti.dvt.uia.utils.MultipleBinaryDataFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeepFIFO
{
	public static enum StorageMode
	{
		Bin, File, BinFile;
	}

	public static enum IOMode
	{
		Stream, WriteOnly, ReadOnly;
	}

	public static final int Unlimited = -1;
	public static final int Zero = 0;
	/**
	 * write refuses new data once received reaches this value, but the check runs before storing,
	 * so with a limit of 100 and 90 received, a 50-byte write is still accepted and received
	 * becomes 140.
	 */
	protected long maxBufferSize = Long.MAX_VALUE;
	IOMode ioMode = IOMode.Stream;
	private WriteMemoryCache wrCache;
	private FileBuffer fileBuff;
	/**
	 * Stream offset of the next byte to read; read and resetReadPosition keep it equal to
	 * fileBuff.rdPos.
	 */
	private long rdPos;
	/**
	 * Total bytes accepted by write, including bytes still held in the memory blocks.
	 */
	private long received;
	private String name;
	private int wrCacheSize;
	private int rdCacheSize;
	private int fileBuffSize;
	private String buffRootPath;
	public static final int DefaultCacheSize = 1 << 20;

	/***
	 * Create a deep fifo with default settings.
	 * @param name
	 */
	public DeepFIFO(String name)
	{
		wrCache = null;
		fileBuff = null;
		rdPos = 0;
		received = 0;
		this.name = "DvtBuffer";
		this.wrCacheSize = DefaultCacheSize;
		this.rdCacheSize = DefaultCacheSize;
		// Per-file capacity; at this value a new temporary file starts only when a write would not
		// fit below 2^31-1 bytes.
		this.fileBuffSize = Integer.MAX_VALUE;
		// An empty root path leaves FileBuffer with a null directory, so File.createTempFile uses
		// the system temporary directory.
		this.buffRootPath = "";
		setName(name);
	}

	/***
	 * Create a deep fifo with default settings and root location for temporary storage.
	 * @param name
	 * @param buffRootPath
	 */
	public DeepFIFO(String name, String buffRootPath)
	{
		this(name);
		setBuffRootPath(buffRootPath);
	}

	/***
	 * Create a deep fifo with customized parameters.
	 * @param name
	 * @param wrCacheSize
	 * @param rdCacheSize
	 * @param fileBuffSize
	 * @param buffRootPath
	 */
	public DeepFIFO(String name, int wrCacheSize, int rdCacheSize, int fileBuffSize, String buffRootPath)
	{
		// Fields not set here keep Java defaults: no cache or file buffer, counters at zero.
		setName(name);
		setWrCacheSize(wrCacheSize);
		setRdCacheSize(rdCacheSize);
		setFileBuffSize(fileBuffSize);
		setBuffRootPath(buffRootPath);
	}

	/**
	 * In ReadOnly mode nothing is created here: loadFrom builds fileBuff before calling init, and
	 * wrCache stays null, so flushWriteCache does nothing.
	 */
	public void init()
	{
		if (ioMode != IOMode.ReadOnly)
		{
			wrCache = new WriteMemoryCache(wrCacheSize);
			fileBuff = new FileBuffer(buffRootPath, fileBuffSize);
		}
	}

	/**
	 * With discard set, the temporary files are deleted after they are closed.
	 */
	public void close(boolean discard) throws IOException
	{
		// The cache is flushed first so that bytes still held in memory land in the last file
		// before the files are closed; the files are closed even when that flush fails.
		try
		{
			flushWriteCache();
		}
		finally
		{
			fileBuff.close(discard);
		}
	}

	/**
	 * Only the active block is written out; the other block is always emptied when it is swapped
	 * out.
	 */
	public synchronized void flushWriteCache() throws IOException
	{
		if (wrCache != null)
			wrCache.flushToFile();
	}

	/**
	 * Returns whether at least size unread bytes sit in the files. With 40 bytes unread in files
	 * and 500 in memory, a request for 100 sees 540 pending, flushes, and finds 540 in files. With
	 * 40 in files and 20 in memory, 60 is below 100, so nothing is flushed and a read gets only
	 * the 40.
	 */
	boolean checkReadable(int size) throws IOException
	{
		long inFile = availableInFile();
		if (inFile >= size)
			return true;
		long remaining = received - rdPos;
		// When at least size bytes are pending, the cache is flushed before checking again.
		if (remaining >= size)
			flushWriteCache();
		inFile = availableInFile();
		if (inFile >= size)
			return true;
		else
			return false;
	}

	/**
	 * Counts bytes still in memory as well, so it can exceed what one read returns.
	 */
	public long available()
	{
		return received - rdPos;
	}

	/**
	 * Clamps to the range 0 to received, so -5 becomes 0. Dropping the mapped window forces the
	 * next read to map again at the new offset.
	 */
	public void resetReadPosition(long pos)
	{
		if (pos > received)
			pos = received;
		if (pos < 0)
			pos = 0;
		rdPos = pos;
		fileBuff.resetReadPosition(pos);
	}

	public long availableInFile()
	{
		return fileBuff.wrPos - fileBuff.rdPos;
	}

	/**
	 * One scratch byte shared by both read() and write(int).
	 */
	private byte[] singleByte = new byte[1];

	public int read() throws IOException
	{
		read(singleByte);
		// The byte is returned sign-extended, so 0xFF comes back as -1.
		return singleByte[0];
	}

	public int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	/**
	 * Returns 0, not -1, when no bytes are readable from the files.
	 */
	public int read(byte[] b, int offset, int length) throws IOException
	{
		if (ioMode == IOMode.WriteOnly)
			throw new IOException();
		checkReadable(length);
		int rdLen = 0;
		// Both values are stream offsets, because the first file starts at offset 0.
		if (rdPos < fileBuff.wrPos)
			rdLen = fileBuff.read(b, offset, length);
		rdPos += rdLen;
		return rdLen;
	}

	public int write(int b) throws IOException
	{
		singleByte[0] = (byte) b;
		return write(singleByte);
	}

	public int write(byte[] b) throws IOException
	{
		return write(b, 0, b.length);
	}

	public int write(byte[] b, int offset, int length) throws IOException
	{
		if (ioMode == IOMode.ReadOnly)
			throw new IOException();
		if (received >= maxBufferSize)
			return 0;
		int written = wrCache.write(b, offset, length);
		assert written == length;
		received += written;
		return written;
	}

	/**
	 * Two equal blocks take turns being filled. When the active one fills, the blocks swap and the
	 * full block is written to the files at once, so the inactive block is empty after every swap.
	 * A capacity of 0 leaves every block null, and a negative capacity uses DefaultCacheSize.
	 */
	class WriteMemoryCache
	{
		private ByteBuffer cachePing = null;
		private ByteBuffer cachePong = null;
		private ByteBuffer cache = null;
		Lock lock = new ReentrantLock();

		public WriteMemoryCache(int capacity)
		{
			cache = null;
			if (capacity < 0)
				capacity = DefaultCacheSize;
			if (capacity == 0)
				return;
			cachePing = ByteBuffer.allocate(capacity);
			cachePong = ByteBuffer.allocate(capacity);
			cache = cachePing;
			clear();
		}

		/**
		 * The active reference moves to the other block before the full one is written out; the
		 * transfer then clears the written block for reuse.
		 */
		private void togglePingPong() throws IOException
		{
			assert cache.remaining() == 0;
			if (cache == cachePing)
			{
				cache = cachePong;
				transferBlockToFile(cachePing);
			}
			else
			{
				cache = cachePing;
				transferBlockToFile(cachePong);
			}
		}

		ByteBuffer getNonWritingBuffer()
		{
			if (cache == cachePing)
				return cachePong;
			else
				return cachePing;
		}

		public boolean hasBlockFilled()
		{
			return getNonWritingBuffer().remaining() == 0;
		}

		protected void clear()
		{
			cache.clear();
		}

		public int getWrPosition()
		{
			return cache.position();
		}

		/**
		 * Because the inactive block is empty after each swap, this is the active block's free
		 * room plus one full capacity. With 1 MiB blocks and 300 KiB used, that is 724 KiB plus 1
		 * MiB.
		 */
		public int getWrRemaining()
		{
			return cache.remaining() + getNonWritingBuffer().remaining();
		}

		/**
		 * With 1024-byte blocks, 1000 bytes used and the inactive block empty, the room is 24 plus
		 * 1024, which is 1048. A 10-byte write fits directly. A 500-byte write fills 24, swaps so
		 * the 1024 bytes go to the files, and puts 476 in the new block. A 2000-byte write fills
		 * 24, swaps, and sends the other 1976 straight to the files. Each path writes the full
		 * block before any overflow, so byte order is kept.
		 */
		public synchronized int write(byte[] b, int offset, int length) throws IOException
		{
			lock.lock();
			try
			{
				int written = 0;
				int toMemory = 0;
				// A block left full by an earlier write is swapped out first, so the sizes below
				// are measured against free space.
				if (cache.remaining() == 0)
					togglePingPong(); // Ping-pong
				if (length > getWrRemaining())
				{
					toMemory = cache.remaining();
					if (toMemory > 0)
						cache.put(b, offset, toMemory); // write remaining
					togglePingPong(); // Toggle - WR memory will have the remaining. 0bytes
					int toFile = length - toMemory;
					written = fileBuff.write(b, offset + toMemory, toFile);
					assert written == toFile;
					return length;
				}
				int remaining = cache.remaining();
				if (length > remaining)
				{
					toMemory = Math.min(length, remaining);
					cache.put(b, offset, toMemory); // Fill to capacity
					written = toMemory;
					togglePingPong(); // Toggle - WR memory will have more capacity now
					cache.put(b, offset + written, length - written); // write remaining
					return length;
				}
				cache.put(b, offset, length);
			}
			finally
			{
				lock.unlock();
			}
			return length;
		}

		public int write(byte[] b) throws IOException
		{
			return write(b, 0, b.length);
		}

		protected byte[] getArray()
		{
			return cache.array();
		}

		/**
		 * Writes bytes 0 up to the block's position and then clears it. The lock is reentrant, so
		 * calling this while write already holds it works.
		 */
		private synchronized int transferBlockToFile(ByteBuffer block) throws IOException
		{
			int transferred = 0;
			lock.lock();
			try
			{
				int blockSize = block.position();
				transferred = fileBuff.write(block.array(), 0, blockSize);
				block.clear();
				assert transferred == blockSize;
			}
			finally
			{
				lock.unlock();
			}
			return transferred;
		}

		void flushToFile() throws IOException
		{
			transferBlockToFile(cache);
		}
	}

	public long getMaxBufferSize()
	{
		return maxBufferSize;
	}

	public void setMaxBufferSize(long maxBufferSize)
	{
		this.maxBufferSize = maxBufferSize;
	}

	/**
	 * A chain of temporary files, each holding a contiguous range of stream offsets from its
	 * startIndex; only the last file receives writes. wrPos is the total written and rdPos is the
	 * next offset to read.
	 */
	class FileBuffer
	{
		long wrPos = 0;
		long rdPos = 0;
		int fileCapacity = Integer.MAX_VALUE;
		String rootPath = null;
		File rootDir = null;
		/**
		 * Single read window, set to null by close so later reads throw.
		 */
		MappedBlock rdCache = new MappedBlock();

		/**
		 * A read-only mapping of up to rdCacheSize bytes of one file. offset and size are relative
		 * to that file, and the mapping's position tracks the read point.
		 */
		class MappedBlock
		{
			SubFile sf = null;
			MappedByteBuffer cache = null;
			Long offset = 0L;
			int size = 0;

			void reset()
			{
				sf = null;
				cache = null;
			}

			/**
			 * Returns how many of len bytes starting at offset lie in the window, or 0 if offset
			 * is outside. For a window at 100 of size 50: (120, 10) gives 10, (120, 40) gives 30,
			 * and (150, 5) gives 0.
			 */
			int isInRange(long offset, int len)
			{
				if (sf == null || cache == null || size == 0)
					return 0;
				if (offset < this.offset || offset >= (this.offset + size))
					return 0;
				if ((offset + len) < (this.offset + size))
					return len;
				return (int) ((this.offset + size) - offset);
			}

			int isInRange(SubFile sf, long offset, int len)
			{
				if (this.sf == null || cache == null || size == 0)
					return 0;
				if (this.sf != sf)
					return 0;
				return isInRange(offset, len);
			}

			/**
			 * Maps from offset to the file's recorded length, capped at rdCacheSize; len is not
			 * used. For a 3 MiB file, offset 2.5 MiB and a 1 MiB cache, 0.5 MiB is mapped. A
			 * closed descriptor raises a RuntimeException.
			 */
			int remap(SubFile sf, long offset, int len) throws IOException
			{
				this.sf = sf;
				long maxLen = sf.length - offset;
				this.offset = offset;
				this.size = (int) Math.min(maxLen, DeepFIFO.this.rdCacheSize);
				if (sf.raf.getFD().valid())
					try
					{
						cache = sf.raf.getChannel().map(FileChannel.MapMode.READ_ONLY, this.offset, this.size);
						cache.load();
					}
					catch (IOException e)
					{
						throw e;
					}
				else
				{
					throw new RuntimeException("Accessing invalid file buffer.");
				}
				return size;
			}

			int read(byte[] b)
			{
				return read(b, 0, b.length);
			}

			/**
			 * The read point is the window offset plus the buffer position, and the count is
			 * clipped at the end of the window.
			 */
			int read(byte[] b, int offset, int length)
			{
				int l = isInRange(this.offset + cache.position(), length);
				cache.get(b, offset, l);
				return l;
			}
		}

		ArrayList<SubFile> subFiles = new ArrayList<SubFile>();
		SubFile currentFile = null;

		/**
		 * A capacity of 0 returns early, keeping the Integer.MAX_VALUE capacity and a null
		 * directory.
		 */
		public FileBuffer(String rootPath, int fileCapacity)
		{
			if (fileCapacity == 0)
				return;
			if (fileCapacity < 0)
				fileCapacity = Integer.MAX_VALUE;
			this.fileCapacity = fileCapacity;
			setRootPath(rootPath); // null if "" is passed.
		}

		private void setRootPath(String path)
		{
			rootPath = path;
			rootDir = null;
			if (path == null || path.length() <= 0)
				rootDir = null;
			else
				rootDir = new File(rootPath);

		}

		public void resetReadPosition(long pos)
		{
			rdPos = pos;
			rdCache.reset();
		}

		/**
		 * Errors on one file are swallowed so the rest are still closed; deleteOnExit backs up a
		 * delete that fails now.
		 */
		public void close(boolean discard)
		{
			rdCache = null;
			for (SubFile sf : subFiles)
				try
				{
					if (sf.raf.getFD().valid())
					{
						sf.raf.getChannel().close();
						sf.raf.getFD().sync();
						sf.raf.close();
					}
				}
				catch (Exception e)
				{
				}
			if (discard)
				for (SubFile sf : subFiles)
					if (sf.tempFile != null)
					{
						sf.tempFile.delete();
						sf.tempFile.deleteOnExit();
					}
		}

		public int write(byte[] b) throws IOException
		{
			return write(b, 0, b.length);
		}

		/**
		 * A write is never split across files. With a 256 MiB capacity and 255 MiB used, a 2 MiB
		 * write opens a new file starting at wrPos. A single write larger than the capacity still
		 * goes whole into a fresh file.
		 */
		public int write(byte[] b, int offset, int length) throws IOException
		{
			if (subFiles.size() == 0)
				nextFile();
			else
			//check if file has reached its capacity
			if (length > (fileCapacity - currentFile.raf.length()))
				nextFile();
			//File has space.
			currentFile.raf.write(b, offset, length);
			currentFile.length += length;
			wrPos += length;
			return length;
		}

		/**
		 * SubFile.close only fixes the recorded length; its file handle stays open so reads can
		 * still map it.
		 */
		private void nextFile() throws IOException
		{
			if (currentFile != null)
				currentFile.close();
			currentFile = createNewTempFile(wrPos);
		}

		public int read(byte[] b) throws IOException
		{
			return read(b, 0, b.length);
		}

		/**
		 * Loops across window and file boundaries until length is met or nothing more can be
		 * mapped.
		 */
		public int read(byte[] b, int offset, int length) throws IOException
		{
			if (rdCache == null)
				throw new IOException("Cannot read from closed file.");
			int total = 0;
			// Loops until length is satisfied or no more bytes can be mapped from the files.
			while (length > 0)
			{
				int mapped = setupRdCache(rdPos, length);
				if (mapped <= 0)
					break;
				int read = rdCache.read(b, offset, Math.min(length, mapped));
				rdPos += read;
				total += read;
				length -= read;
				offset += read;
			}
			return total;
		}

		/**
		 * Reuses the window's file when startIndex falls inside it, and otherwise searches the
		 * files in order. It returns 0 when no file holds the offset, for example when startIndex
		 * equals wrPos.
		 */
		private int setupRdCache(long startIndex, int len) throws IOException
		{
			SubFile currFile = null;
			if (rdCache.sf == null || !rdCache.sf.isWithin(startIndex))
			{
				for (SubFile sf : subFiles)
					if (sf.isWithin(startIndex))
					{
						currFile = sf;
						break;
					}
			}
			else
				currFile = rdCache.sf;
			if (currFile == null)
				return 0;
			return mapFileChannel(currFile, startIndex - currFile.startIndex, len);
		}

		private int mapFileChannel(SubFile sf, long offset, int len) throws IOException
		{
			int mapped = rdCache.isInRange(sf, offset, len);
			if (mapped == 0)
			{
				mapped = rdCache.remap(sf, offset, len);
			}
			return mapped;
		}

		/**
		 * Covers stream offsets from startIndex up to, but not including, startIndex plus length.
		 */
		class SubFile
		{
			String name = null;
			long startIndex = 0;
			long length = 0;
			protected RandomAccessFile raf = null;
			protected File tempFile = null;

			public SubFile(String name, long startIndex, File tempFile) throws FileNotFoundException
			{
				this.name = name;
				this.startIndex = startIndex;
				this.tempFile = tempFile;
				raf = new RandomAccessFile(tempFile, "rw");
			}

			/**
			 * The length is reset to the file's size on disk, and it stays 0 if that size cannot
			 * be read.
			 */
			public void close()
			{
				setLength(0);
				try
				{
					setLength(raf.length());
				}
				catch (IOException e)
				{
				}
			}

			private void setLength(long length)
			{
				this.length = length;
			}

			/**
			 * For startIndex 1000 and length 500, the offsets 1000 through 1499 are inside.
			 */
			boolean isWithin(long index)
			{
				if (index < startIndex || index >= startIndex + length)
					return false;
				else
					return true;
			}
		}

		/**
		 * The prefix always has at least the three characters createTempFile requires, since it
		 * holds two underscores and a digit.
		 */
		private SubFile createNewTempFile(long startIndex) throws IOException
		{
			File temp = File.createTempFile(name + "_" + Long.toString(startIndex) + "_", ".dat", rootDir);
			if (ioMode != IOMode.ReadOnly)
				temp.deleteOnExit();

			SubFile sf = new SubFile(temp.getName(), startIndex, temp);
			subFiles.add(sf);
			return sf;
		}
	}

	private void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public int getRdCacheSize()
	{
		return rdCacheSize;
	}

	public void setRdCacheSize(int cacheSize)
	{
		this.rdCacheSize = cacheSize;
	}

	public int getWrCacheSize()
	{
		return wrCacheSize;
	}

	public void setWrCacheSize(int cacheSize)
	{
		this.wrCacheSize = cacheSize;
	}

	public int getFileBuffSize()
	{
		return fileBuffSize;
	}

	public void setFileBuffSize(int fileBuffSize)
	{
		this.fileBuffSize = fileBuffSize;
	}

	public String getBuffRootPath()
	{
		return buffRootPath;
	}

	public void setBuffRootPath(String buffRootPath)
	{
		this.buffRootPath = buffRootPath;
	}

	public static int getDefaultCacheSize()
	{
		return DefaultCacheSize;
	}

	public FileBuffer getFileBuff()
	{
		return fileBuff;
	}

	public long getReceived()
	{
		return received;
	}

	/***
	 * Save the DeepFIFO object back to disk as a series of files. This function directly calls {@link com.ti.dvt.uia.utils.MultipleBinaryDataFile#saveTo} method to serve its purpose.
	 * @param sbuff - Buffer object
	 * @param dirPath - Path to directory
	 * @throws FileNotFoundException
	 */
	public static void saveTo(DeepFIFO sbuff, String dirPath) throws FileNotFoundException
	{
		// Create directory if it does not exist.
		File dir = new File(dirPath);
		// A path that exists as a regular file makes mkdir fail, and only the last directory level
		// is created.
		if (!dir.isDirectory())
		{
			if (!dir.mkdir())
			{
				throw new FileNotFoundException();
			}
		}

		MultipleBinaryDataFile.MetaDataFile meta = new MultipleBinaryDataFile.MetaDataFile();
		meta.setName(sbuff.name);
		ArrayList<MultipleBinaryDataFile.BinaryDataFile> tempFiles = meta.getDataFiles();
		// Only each file's absolute path, start offset and length go into the metadata. Bytes
		// still in the memory blocks are not in any file unless flushWriteCache ran first.
		for (FileBuffer.SubFile sf : sbuff.fileBuff.subFiles)
		{
			MultipleBinaryDataFile.BinaryDataFile newBinHdr = new MultipleBinaryDataFile.BinaryDataFile();
			newBinHdr.setFilename(sf.tempFile.getAbsolutePath());
			newBinHdr.setAddress(sf.startIndex);
			newBinHdr.setLength(sf.length);
			tempFiles.add(newBinHdr);
		}
		MultipleBinaryDataFile.saveTo(meta, dirPath);
	}

	/***
	 * Create a DeepFIFO object from a list of binary files saved using {@link #saveTo(DeepFIFO, String)} method. The DeepFIFO object will be in read-only mode.
	 * @param rootFile - The file containing location of all the binary files saved.
	 * @return The DeepFIFO object back in memory.
	 * @throws FileNotFoundException
	 */
	public static DeepFIFO loadFrom(String rootFile) throws FileNotFoundException
	{
		MultipleBinaryDataFile.MetaDataFile meta = MultipleBinaryDataFile.loadFrom(rootFile);
		// A null metadata result gives a null buffer.
		if (meta == null)
			return null;

		// A bare file name in rootFile resolves against the working directory.
		String rootDir = rootFile.lastIndexOf(File.separator) < 0 ? "." : rootFile.substring(0, rootFile.lastIndexOf(File.separator));
		DeepFIFO newBuff = new DeepFIFO(meta.getName());
		// ioMode is set to ReadOnly before init, so init keeps this FileBuffer instead of
		// replacing it.
		newBuff.fileBuff = newBuff.new FileBuffer(rootDir, newBuff.fileBuffSize);
		newBuff.ioMode = IOMode.ReadOnly;
		newBuff.init();

		newBuff.name = meta.getName();

		ArrayList<MultipleBinaryDataFile.BinaryDataFile> tempFiles = meta.getDataFiles();
		for (MultipleBinaryDataFile.BinaryDataFile bdf : tempFiles)
		{
			String name = bdf.getFilename();
			String absoluteFile = rootDir + File.separator + bdf.getFilename();
			long addr = bdf.getAddress();
			long len = bdf.getLength();
			File tempFile = new File(absoluteFile);
			// Each file is opened in read-write mode, which creates it empty if it is absent.
			FileBuffer.SubFile sf = newBuff.fileBuff.new SubFile(name, addr, tempFile);
			// The length comes from the metadata, not from the file on disk.
			sf.setLength(len);
			newBuff.fileBuff.subFiles.add(sf);
			// Summing the lengths assumes the listed files are contiguous and in order.
			newBuff.fileBuff.wrPos += len;
		}
		// received equals the total length and rdPos is 0, so everything loaded is available to
		// read.
		newBuff.received = newBuff.fileBuff.wrPos;

		return newBuff;
	}
}

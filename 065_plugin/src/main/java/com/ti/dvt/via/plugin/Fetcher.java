package com.ti.dvt.via.plugin;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.IProgressFeedback;
import com.ti.dvt.ui.views.core.ICIProvider;
import com.ti.dvt.ui.views.core.IImageBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Requests fetch of memory content and reads file contents into memory buffer.
 */
public class Fetcher {
	/**
	 * Memory or file buffer, accessed as little-endian 32-bit ints by int index.
	 */
	public static class ImageBuffer implements IImageBuffer {
		private ByteBuffer buffer;

		public ImageBuffer(int sizeInBytes) {
			// A direct, little-endian buffer; ints are read and written at byte offset index*4.
			buffer = ByteBuffer.allocateDirect(sizeInBytes);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}

		@Override
		public int getInt(int index) {
			return buffer.getInt(index*4);
		}

		@Override
		public void putInt(int index, int value) {
			buffer.putInt(index*4, value);
		}

		@Override
		public int getSizeInInts() {
			// Trailing bytes beyond a multiple of 4 cannot be reached by int index.
			return buffer.capacity()/4;
		}
	}
	
	/**
	 * Represents a memory fetch request or reading bits from file.  It
	 * specifies bits per data point, total data points, start
	 * address/offset, etc.
	 */
	public static class Request {
		String page;
		String address;
		String filename = null;
		int skipImageBytes;
		int rwAsBits;
		ImageBuffer buf;
		int bufSize;
		int requestBytes;
		String reqTaskName; // e.g "Reading: PROG"

		public Request(String pg, String addr, int rwBits, int reqBytes) {
			page = pg;
			address = addr;
			rwAsBits = rwBits;
			requestBytes = reqBytes;
			// bufSize is the number of data words, rounded up. For example, 10 bytes at 16 bits
			// gives 5, and 10 bytes at 32 bits gives 3.
			bufSize = bufferSize(requestBytes, rwAsBits);
		}

		public Request(String filename, int skipImageBytes, int rwBits, int reqBytes) {
			this.filename = filename;
			this.skipImageBytes = skipImageBytes;
			rwAsBits = rwBits;
			requestBytes = reqBytes;
			bufSize = bufferSize(requestBytes, rwAsBits);
		}

		boolean createBuffer() {
			try {
				// Each data word takes one 4-byte int whatever its width. Throwable is caught so
				// an OutOfMemoryError reports false.
				buf = new ImageBuffer(bufSize*4);
				return true;
			} catch (Throwable e) {
				return false;
			}
		}
	}

	ArrayList<Request> requests;	// list of requests
	boolean locked = false;
	final int fileChunk = 1024*1024;		// 1M chunk
	String lastErrorMessage = "An error occurred.";

	/** Adds a memory fetch request. A request is not added if Fetcher is running. */
	public void addRequest(Request req) {
		// locked is set while runRequests runs; null requests are ignored.
		if (locked || req == null) return;
		if (requests == null) requests = new ArrayList<Request>();
		requests.add(req);
	}

	/** Adds memory fetch requests. Requests are not added if Fetcher is running. */
	public void addRequest(ArrayList<Request> reqs) {
		if (locked || reqs == null || reqs.size() == 0) return;
		if (requests == null) requests = new ArrayList<Request>();
		requests.addAll(reqs);
	}

	/** Clears memory fetch requests. Requests are not cleared if Fetcher is running. */
	public void clearRequests() {
		if (locked) return;
		if (requests != null) requests.clear();
	}

	/**
	 * Returns estimated workload for all queued requests.
	 * @return amount of workload (not to be confused with amount of time)
	 */
	public int estimateWorkLoad() {
		if (requests == null) return 0;

		int load = 0;
		int readLimit = getReadLimit();
		for (int i = 0; i < requests.size(); i++) {
			Fetcher.Request req = requests.get(i);
			if (req != null) {
				if (readMemViaFile(req))
					load += (req.bufSize + fileChunk)/fileChunk; // one unit per file chunk
				else
					load += bufferCount(req.bufSize, readLimit);
			}
		}
		return load;
	}

	/**
	 * Fetches requested data from memory or file and puts it into memory buffer.
	 * @return true if (1) fetch completes without error or (2) fetch is canceled.
	 * @throws DeviceConnException if a request for reading memory via JTAG was made and target is not connected.
	 */
	public boolean runRequests(DS ds, IProgressFeedback progress) throws ICIProvider.RefreshException {
		// An empty queue (never created) counts as failure.
		if (requests == null) return false;

		locked = true;
		boolean succeed = true;
		for (int i = 0; i < requests.size(); i++) {
			Fetcher.Request req = requests.get(i);
			if (req != null) {
				if (progress != null && req.reqTaskName != null)
					progress.subTask(req.reqTaskName);

				// create buffer
				if (!req.createBuffer()) {
					lastErrorMessage = "Error: Insufficient memory for displaying the image. Try setting -Xmx in <installDir>\\ccsv4\\eclipse\\eclipse.ini to a larger value, e.g. -Xmx=1024M.";
					locked = false;
					return false;
				}

				// fetch or read file
				if (req.filename != null) {			// file
					succeed = fetchFromFile(req.filename, req.skipImageBytes, req.rwAsBits, req.buf, req.requestBytes, progress);
				} else if (ds == null || !ds.connectDevice()) {
					locked = false;
					throw new ICIProvider.DeviceConnException();
				} else {							// memory via JTAG
					if (readMemViaFile(req))
						succeed = fetchMemory2(ds, req.address, req.page, req.rwAsBits, req.buf, req.requestBytes, progress);
					else
						succeed = fetchMemory(ds, req.address, req.page, req.rwAsBits, req.buf, progress);
				}

				// Requests stop at the first failure, so the result reflects the last request run.
				if (!succeed) break;
			}
		}
		locked = false;
		return succeed;
	}

	/** Query if memory should be fetched via file method.
	 * @return true if via file method, otherwise false for via memory read.
	 */
	boolean readMemViaFile(Request req) {
		IDE ide = IDEAdapterManager.getCurrentIDE();
		// CCStudio 4.x reads target memory directly; every other IDE saves memory to a file and
		// reads that file.
		if (ide.getIDEType().startsWith("CCStudio") && ide.getIDEVersion().startsWith("4.")) {
			return false;
		}

		return true;
	}

	static int getReadLimit() {
		return Activator.getDefault().getPreferenceStore().getInt("readLimit");
	}

	/**
	 * Computes size of buffer size in data words given data bytes and data bits.
	 */
	static int bufferSize(int bytes, int rwAsBits) {
		// Ceiling division of bytes by word bytes. rwAsBits below 8 makes the divisor 0.
		return bytes/(rwAsBits/8) + (bytes%(rwAsBits/8)==0 ? 0 : 1);
	}

	/** Computes buffer count. */
	static int bufferCount(int bufsz, int readLimit) {
		// Ceiling division. For example, 2500 ints with limit 1000 gives 3 reads.
		return bufsz/readLimit + (bufsz%readLimit==0 ? 0 : 1);
	}

	/**
	 * Computes word count in wordInBytes of fetched data.
	 * @param bytes number of bytes.
	 * @param wordInBytes word size in bytes.
	 * @return number of words.
	 */
	static int wordCount(int bytes, int wordInBytes) {
		// A zero word size yields 0 words rather than dividing by zero.
		if (wordInBytes == 0) return 0;
		return bytes/wordInBytes + (bytes%wordInBytes==0 ? 0 : 1);
	}

	/** Given bits-per-data, gets read/write type for target IDE. */
	static int rwType(int rwAsBits) throws IllegalArgumentException {
		if (rwAsBits == 8)
			return 0;			// 1B read versus 'char'
		else if (rwAsBits == 16)
			return 1;			// 2B read versus 'short'
		else if (rwAsBits == 32)
			return 2;			// 4B read versus 'long'
		throw new IllegalArgumentException("Read as type not supported");
	}

	/**
	 * Fetches a buffer of data from memory via a TI connection.
	 *
	 * @param ds interface to Developer Studio.
	 * @param address an address/symbol.
	 * @param page a memory page.
	 * @param readAsBits bits used for data sampling.
	 * @param buffer image buffer.
	 * @param progress progress meter.
	 * @return true if successful or canceled; otherwise false if the address cannot be evaluated or a memory read fails.
	 */
	boolean fetchMemory(DS ds, String address, String page, int readAsBits, ImageBuffer buffer, IProgressFeedback progress) {
		boolean succeed = true;
		int bufferSize = buffer.getSizeInInts();
		int readLimit = getReadLimit();
		int addrSize = ds.getAddrSize();

		// get addrMultiple for read
		int addrMultiple = readAsBits/8;		// address unit size is byte
		// addrMultiple is the number of address units each data word spans. For example, 32-bit
		// data with 2-byte address units gives 4/2 = 2.
		if (addrMultiple >= addrSize) {
			addrMultiple = addrMultiple/addrSize;
		}

		// start read
		int bufCount = bufferCount(bufferSize, readLimit);
		int bufPos = 0;
		int[] sbuf = null;
		long addr = 0;
		try {
			addr = ds.evalAddr(address);
		} catch (Exception e) {
			lastErrorMessage = "Error: " + e.getMessage();
			return false;
		}
		short pageIndex = ds.getMemoryPageIndex(page);
		for (int i = 0; i < bufCount; i++) {
			// Cancel breaks out with succeed still true, so a canceled fetch reports success.
			if (!progress.canContinue(1)) {
				break;
			}

			int sz = readLimit;
			if (i == bufCount-1)
				sz = (bufferSize%readLimit == 0 ? readLimit : bufferSize%readLimit);
			if (sbuf == null || sbuf.length != sz)
				sbuf= new int[sz];

			try {
				int rc = ds.readMemory(addr, pageIndex, rwType(readAsBits), sbuf);
				if (rc != 0) {
					succeed = false;
					break;
				}
				for (int k = 0; k < sbuf.length; k++)
					buffer.putInt(bufPos+k, sbuf[k]);
				bufPos += sbuf.length;
				// The address advances in address units, not bytes.
				addr += sbuf.length*addrMultiple;
			} catch (Exception e) {
				succeed = false;
				break;
			}
		}

		return succeed;
	}

	/**
	 * Fetches image data from file into memory.
	 */
	boolean fetchFromFile(String filename, int skipImageBytes, int readAsBits, ImageBuffer buffer, int reqBytes, IProgressFeedback progress) {
		// read from file and load data into buffer
		FileReader f = new FileReader();
		f.setProcessChunk(fileChunk);						// read 1M at a time
		int read = f.read(filename, skipImageBytes, readAsBits, buffer, progress);
		// -1 means the file was not found. Any count other than the buffer's int size is treated
		// as short data.
		if (read == -1) {
			lastErrorMessage = "File not found: " + filename;
			return false;
		} else if (buffer.getSizeInInts() != read) {
			lastErrorMessage = "Insufficient data in file: " + filename;
			return false;
		}
		return true;
	}

	/**
	 * Fetches a buffer of data from memory.
	 *
	 * @param ds interface to Developer Studio.
	 * @param address an address/symbol.
	 * @param page a memory page.
	 * @param readAsBits bits used for data sampling.
	 * @param buffer image buffer.
	 * @param reqBytes requested number of bytes.
	 * @param progress progress meter.
	 * @return true if successful; otherwise false if saving memory to file or reading the file fails.
	 */
	boolean fetchMemory2(DS ds, String address, String page, int readAsBits, ImageBuffer buffer, int reqBytes, IProgressFeedback progress) {
		// invoke GEL_MemorySave() to save image
		boolean succeed = true;
		File file = null;
		try {
			// save memory into file
			String path = Activator.getDefault().getPreferenceStore().getString("cacheDir");
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
			if (ds.debug && address.startsWith("file://"))
				path = address.substring(7);
			else {
				// Memory is saved to a temporary file under cacheDir, which is removed in finally
				// or on exit if delete fails.
				file = File.createTempFile("via", ".out", dir);
				path = file.getAbsolutePath();

				succeed = writeFile(ds, address, ds.getMemoryPageIndex(page), reqBytes, path);
			}

			if (succeed) {
				// read from file and load data into buffer
				FileReader f = new FileReader();
				f.setProcessChunk(fileChunk);				// read 1M at a time
				int read = f.read(path, 0, readAsBits, buffer, progress);
				if (buffer.getSizeInInts() != read)
					succeed = false;

				printout(ds, buffer, 16, 0, "");
			}
		} catch (IOException e) {
			succeed = false;
		} finally {
			// done with the file
			if (file != null) {
				if (!file.delete() && file.exists())
					file.deleteOnExit();
			}
		}

		return succeed;
	}


	/**
	 * Invokes GEL_MemorySave.
	 * @param address start address to dump
	 * @param reqBytes requested number of points * pointSize
	 * @param file filename to write to
	 * @return true if file is written; else false
	 */
	boolean writeFile(DS ds, String address, short page, int reqBytes, String file) {
		boolean succeed = true;

		// sanity check
		if ("".equals(address) || reqBytes == 0) {
			lastErrorMessage = "";
			return false;
		}

		try {
			// evaluate memory save expression
			String s = file.replaceAll("\\\\", "\\\\\\\\");
			// GEL_MemorySave takes a count of target words. For example, 10 bytes with 4-byte
			// words gives 3.
			int reqWords = wordCount(reqBytes, ds.getWordSize(page));
			String expr = "GEL_MemorySave("+address+","+page+","+reqWords+",\""+s+"\",5,0)";
			succeed = ds.evalExpr(expr);
		} catch (Exception e) {
			succeed = false;
			lastErrorMessage = "GEL_MemorySave failed: " + e.getMessage();
		}
	
		return succeed;
	}


	/*
	 * Prints the first ints of a buffer in hex. For debugging only.
	 */
	static void printout(DS ds, ImageBuffer buf, int limit, int rc, String s) {
		if (!ds.debug) return;
		System.out.println(s+"   block start");
		if (rc != 0) {
			System.out.println("bad read memory");
			return;
		}

		String fmt = FmtUtil.HEX+" %#010X";
		for (int i=0; i < buf.getSizeInInts() && i < limit; i++) {
			try {
				System.out.print(FmtUtil.format(buf.getInt(i), fmt));
			} catch (UnitConversion.ConversionException e) {
				System.out.print(e.value);
			}
			System.out.print(' ');
			// A line break is printed after every 8 values.
			if ((i+1)%8 == 0 && i != 0) {
				System.out.println();
			}
		}
		System.out.println();
	}

	/**
	 * @return most recent error message.
	 */
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

}

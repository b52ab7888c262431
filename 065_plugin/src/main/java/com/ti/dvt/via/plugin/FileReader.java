package com.ti.dvt.via.plugin;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ui.views.IProgressFeedback;
import com.ti.dvt.via.imvr.internal.AbstractPropIOAction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a file's bytes and packs them, most significant byte last in the file order reversed, into
 * ints of an image buffer.
 */
public class FileReader {
	public static final int COFF_OFFSET = 70;
	int processChunkSize; 
	/**
	 * Sizes that are not a multiple of 1024 are ignored, leaving the previous chunk size in place;
	 * zero is accepted and turns chunking off.
	 */
	void setProcessChunk(int size) {
		if (size % 1024 != 0)
			return;
		processChunkSize = size;
	}
	int getProcessChunk() {
		return processChunkSize;
	}
	/**
	 * Returns -1 only when the file is found nowhere; on an I/O error it returns the count read so
	 * far.
	 */
	int read(String filename, int skipImageBytes, int readAsBits,
			Fetcher.ImageBuffer intBuffer, IProgressFeedback progress) {
		int readCount = 0; // Number of integers read
		File file = new File(filename);
		// The name is tried as given, then under the active solution path, then under the last
		// used property path.
		if (!file.exists()) {
			String filename1 = SolutionManager.getDefault().getActiveSoltionPath()
					+ System.getProperty("file.separator") + filename;
			file = new File(filename1);
			if(!file.exists()) {
				String filename2 = AbstractPropIOAction.lastPath+ System.getProperty("file.separator") + filename;
				file = new File(filename2);
				if(!file.exists()){
					return -1;

				}
			}			
		}
		try {
			FileInputStream fs = new FileInputStream(file);
			BufferedInputStream bs = new BufferedInputStream(fs);
			// The whole file is read in one call sized by available(), so read may be less than
			// the file length.
			int len = bs.available();
			byte[] byteBuffer = new byte[len];
			int read = bs.read(byteBuffer);
			// Skip the header bytes
			int ofs = skipImageBytes;
			// Files ending in .out get COFF_OFFSET extra header bytes skipped on top of
			// skipImageBytes.
			if (filename.endsWith(".out"))
				ofs += COFF_OFFSET;
			// Parse the word
			int chunkSize = getProcessChunk(); // In bytes
			if (chunkSize > 0 && progress != null) {
				// Rounds up: 2500 bytes with chunk 1024 gives 3 chunks of 1024, 1024 and 452.
				int chunkCount = read / chunkSize
						+ (read % chunkSize == 0 ? 0 : 1);
				int sz;
				// The loop stops early if the progress callback refuses to continue; readCount
				// then holds only the chunks done.
				for (int i = 0; i < chunkCount && progress.canContinue(1); i++) {
					sz = chunkSize;
					if (i == (chunkCount - 1))
						sz = (read % chunkSize == 0) ? chunkSize : (read % chunkSize);
					// Each chunk is counted from the shifted ofs, so the last chunk can run past
					// read; put stops at the array end.
					readCount += put(byteBuffer, ofs, sz, readAsBits, intBuffer,
							readCount);
					ofs += sz;
				}
			} else {
				readCount = put(byteBuffer, ofs, read - ofs, readAsBits,
						intBuffer, 0);
			}
			bs.close();
		} catch (FileNotFoundException e) {
			Logger.error("File not found: " + filename, e);
		} catch (IOException e) {
			Logger.error("File I/O error: " + filename, e);
		}
		return readCount;
	}

	/**
	 * put data from a byte array at random position 
	 * @param src  source buffer from which we read
	 * @param srcOffset offset in the buffer
	 * @param srcLen  length to read
	 * @param readAsBits  word size
	 * @param dest  destination buffer
	 * @param destOffset  dest offset
	 * @return number of ints written
	 */
	int put(byte[] src, int srcOffset, int srcLen, int readAsBits,
			Fetcher.ImageBuffer dest, int destOffset) {
		int wrote = 0; // # of ints successfully copied to byteBuffer
		int b = srcOffset; // pointer to current position in byteBuffer. 
                           // When reading multi-bytes (e.g. 32 bits), b will be 
                           // incremented accordingly (4 times in that case).
		int bytes = readAsBits/8; // # of bytes from file to read in one go
		int j;
		// Stops when the destination is full or srcLen bytes are consumed.
		for (int i = destOffset; i < dest.getSizeInInts() && b - srcOffset < srcLen; ++i) {
			if(b + (bytes - 1) >= src.length)
				break;
			// Get integer and shift by 8 bits so that it's ready for the next read
			for (j = bytes;  --j >= 0;  ) {
				dest.putInt(i, (dest.getInt(i) << 8) | (src[j + b] & 0x00FF));				
			}
			b += bytes;
			++wrote;
		}
		return wrote;
	}
}

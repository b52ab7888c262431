/*
 * Part of the stand-in for the debug server (the native server is not shipped): the data streams
 * of a simulated CPU. A JTAG stream reads a circular buffer in target memory: the unread bytes lie
 * from the address held in the read pointer up to the address held in the write pointer (32-bit
 * words of the buffer's page), wrapping at the end of the buffer. A read waits until the buffer
 * holds data. The JTAG stream stores the advanced read pointer in target memory; the stop-mode
 * stream keeps it to itself and leaves the target's read pointer alone.
 */
package com.ti.debug.engine.simulator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.datastream.BaseTargetDataStructure;
import com.ti.debug.engine.datastream.IStreamFactory;
import com.ti.debug.engine.datastream.StreamConfiguration;

final class SimStreamFactory implements IStreamFactory {

	/** How long a waiting read sleeps before it looks at the pointers again, in ms. */
	private static final long POLL_MILLIS = 10;

	private final SimTarget target;

	/**
	 * Where the program updates its streams (probe points). The simulated CPU runs no code, so
	 * these are only kept.
	 */
	private final List<IDspValue> updateLocations = new ArrayList<IDspValue>();

	SimStreamFactory(SimTarget target) {
		this.target = target;
	}

	public InputStream getJTAGInputStream(BaseTargetDataStructure structure, StreamConfiguration configuration) {
		return new BufferStream(structure, true);
	}

	public InputStream getStopModeJTAGInputStream(BaseTargetDataStructure structure, StreamConfiguration configuration) {
		return new BufferStream(structure, false);
	}

	public void setJTAGStreamUpdateLocations(ArrayList<IDspValue> locations) {
		synchronized (updateLocations) {
			updateLocations.clear();
			updateLocations.addAll(locations);
		}
	}

	/** A stream over one circular buffer in target memory. */
	private final class BufferStream extends InputStream {
		private final int page;
		private final long readPointerAddress;
		private final long writePointerAddress;
		private final long start;
		private final long length;
		private final boolean movesTargetReadPointer;
		/** The read pointer of a stop-mode stream. */
		private long readPointer;
		private volatile boolean closed;

		BufferStream(BaseTargetDataStructure s, boolean movesTargetReadPointer) {
			page = s.getPage();
			readPointerAddress = s.getReadPointer().toLongLong();
			writePointerAddress = s.getWritePointer().toLongLong();
			start = s.getBufferStart().toLongLong();
			length = s.getLength();
			this.movesTargetReadPointer = movesTargetReadPointer;
			readPointer = target.read(page, readPointerAddress, 4);
		}

		private long readPointer() {
			return movesTargetReadPointer ? target.read(page, readPointerAddress, 4) : readPointer;
		}

		@Override
		public int available() throws IOException {
			if (closed || !target.isConnected()) {
				throw new IOException("The stream is closed or the target is not connected.");
			}
			long read = readPointer() - start;
			long write = target.read(page, writePointerAddress, 4) - start;
			if (length <= 0 || read < 0 || read >= length || write < 0 || write > length) {
				return 0;
			}
			return (int) ((write - read + length) % length);
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			int n;
			while ((n = available()) == 0) {
				try {
					Thread.sleep(POLL_MILLIS);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("The stream read was interrupted.");
				}
			}
			n = Math.min(n, len);
			long read = readPointer() - start;
			for (int i = 0; i < n; i++) {
				b[off + i] = (byte) target.readByte(page, start + (read + i) % length);
			}
			long next = start + (read + n) % length;
			if (movesTargetReadPointer) {
				target.write(page, readPointerAddress, 4, next);
			} else {
				readPointer = next;
			}
			return n;
		}

		@Override
		public void close() {
			closed = true;
		}
	}
}

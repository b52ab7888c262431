/*
 * Moves blocks of bytes from a TCP server, or from a file recorded earlier, into a data model
 * output with one channel, each block going out as one record in a single UByteArray field. The
 * capture thread connects on first use and reads either fixed-size packets or variable-size
 * packets framed by a 4-byte word-count header. It can append each block to an output file in the
 * same framing and passes it to the connected input while holding the lock. The file thread
 * replays such a file and reports progress in bytes. The host, port and output-file setters raise
 * flags that the capture thread checks at the top of each pass, so the next pass reopens the
 * socket or file.
 */
package com.ti.dvt.socketlogs;

import com.ti.dvt.datamodel.core.AbstractDataSource;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class TCPIPDataSource extends AbstractDataSource {
	static public final String BLOCK = "Block";
	
	/**
	 * Set in the constructor to the position of the BLOCK field in the channel descriptor, which
	 * is 0 because it is the only field; both threads use it to find the payload in the record.
	 */
	static public int BLOCK_INDEX;

	public static final String TCPIP_CATEGORY = "TCPIP Settings";
	public String host;
	public int port;
	public static final String FILEMODE_SETTINGS = "Files";

	public String inputFileName;
	public String outputFileName;
	private IChannelDescriptor channelDescriptor;

	/**
	 * refresh rate in milliseconds
	 */
	public int refreshRate = 0;
	/**
	 * Zero selects variable-size packets framed by a header; a positive value is the exact payload
	 * byte count for each packet in both capture and file modes.
	 */
	private int packetSize = 0;
	/**
	 * Built once by record() and reused for every sample, so each processInput call receives the
	 * same array with a new payload in it.
	 */
	IDataField[] record;

	public TCPIPDataSource() {
		host = "localhost";
		port = 1200;
		DataProcessor.Output output;
		{
			output = new DataProcessor.Output();
			channelDescriptor = new ChannelDescriptor("TCPIPChannel");
			int i = 0;
			channelDescriptor.addField(BLOCK, UByteArray.class);
			// The post-increment stores the index the field was added at, 0 here, before i
			// advances.
			BLOCK_INDEX = i++;
			output.setFormat(channelDescriptor);
			outputs.add(output);
		}
		// A mode is registered for each reading strategy, and createThread picks between them by
		// the mode name.
		addMode(new ModeInfo("capture", new TCPIPThread("TCPIP Capture")));
		addMode(new ModeInfo("file", new FileReaderThread("TCPIP File Reader")));
	}

	public int getNumOutputs() {
		return outputs.size();
	}

	@Override
	public IDataProcessor.IOutput getOutput(int i) {
		return (IDataProcessor.IOutput) outputs.get(i);
	}

	/**
	 * Lazily creates the record the first time; later calls return the cached array, so the
	 * channel descriptor must not change after the first sample.
	 */
	private IDataField[] record() throws IllegalAccessException,
			InstantiationException {
		if (record != null)
			return record;
		record = channelDescriptor.createRecord();
		return record;
	}

	/**
	 * Any name other than "capture" falls through to the file reader.
	 */
	public DataSourceThread createThread(ModeInfo info) {
		if (info.getName().equals("capture"))
			return new TCPIPThread("TCPIP Capture");
		else
			return new FileReaderThread("TCPIP File Reader");
	}

	public class TCPIPThread extends DataSourceThread {
		/**
		 * Both flags are set by the outer setters from another thread and only read and cleared at
		 * the top of run's loop, so a change takes effect on the next pass.
		 */
		boolean socketChanged = false;
		boolean outputFileChanged = false;

		public TCPIPThread() {
			super();
		}

		public TCPIPThread(String name) {
			super(name);
		}

		InputStream socketInputStream;
		Socket socket;

		@Override
		public void run() {
			super.run();
			updateProgress(0, 0);
			int bytesRead;
			// Four-byte scratch buffer for decoding the packet header in the configured byte
			// order; it is rewound after each use so the next put starts at position 0.
			ByteBuffer buffer = ByteBuffer.allocateDirect(4);
			buffer.order(getByteOrder());
			while (!stopped) {
				if (reset) {
					reset();
				}

				if (pause) {
					pause();
				}

				// Closing here leaves the cached stream null, so socketInputStream() below
				// reconnects using the current host and port.
				if (socketChanged) {
					closeSocket();
					socketChanged = false;
				}
				if (outputFileChanged) {
					closeOutputFileStream();
					outputFileChanged = false;
				}
				// create the socket connection
				if (socketInputStream() == null) {
					// XXX: need a way to inform the user
					break;
				}
				// Any break inside this try leaves the outer while, so EOF ends the thread through
				// sendEndOfData and done.
				try {
					byte[] data;
					int packetSize = getPacketSize();
					int eofReached = 0;
					int totalReadSoFar = 0;
					// With the header the size is read fresh for each packet; the local shadows
					// the field so a header value never changes the configured packet size.
					if (packetSize == 0) {
						// read the first 4 bytes with size of the rest of the
						// packet
						data = new byte[4];
						// if there are 4 bytes available
						if (socketInputStream().available() < 4) {
							// we don't have 4 bytes available, check by every
							// 10ms to see if anything is available
							try {
								synchronized (this) {
									wait(10);
								}
							} catch (InterruptedException e) {
								// wait was interrupted, log and continue
								Logger.error("while waiting for stop!", e);
								e.printStackTrace();
							}
							continue;
						}
						// Four bytes are known to be buffered, so this read is expected to return
						// all of them; a shorter read is treated as a broken stream.
						bytesRead = socketInputStream().read(data);
						if (bytesRead == -1) {
							// valid end of stream
							eofReached = 1;
							break;
						} else if (bytesRead < 4) {
							Logger.error("Unexpected EOF");
							eofReached = 1;
							break;
						}
						buffer.put(data);
						buffer.rewind();
						packetSize = buffer.getInt();
						// The header counts 32-bit words including itself. For example, header
						// bytes 00 00 00 05 read big-endian give 5, and (5 - 1) * 4 = 16 payload
						// bytes. A header of 0 yields -4, which falls into the
						// read-what-is-available case below.
						packetSize = (packetSize - 1) * 4;
						buffer.rewind();
					}
					// Reached only from a header of 0 in variable mode, or from a negative
					// configured packet size.
					if (packetSize < 0) {
						// read all available bytes, but max of 32KBytes, rest
						// can be read in the next pass
						packetSize = socketInputStream().available();
						packetSize = Math.min(packetSize, 32 * 1024);
						if (packetSize <= 0) {
							// we don't have anything available, check by every
							// 10ms to see if anything is available
							try {
								synchronized (this) {
									wait(10);
								}
							} catch (InterruptedException e) {
								// wait was interrupted, log and continue
								Logger.error("while waiting for stop!", e,
										getName());
							}
							continue;
						}
					}
					// the buffer grows with the bytes actually received
					data = new byte[Math.min(packetSize, BufferSize)];
					// block until we read the desired bytes
					int bytesReadSoFar = 0;

					// Counts consecutive 10 ms polls that found no data; it is reset as soon as
					// bytes arrive.
					int numZeroesSeen = 0;
					while (totalReadSoFar < packetSize) {
						// Reads only what is already buffered, so the read below does not block,
						// and never past the end of the current packet.
						int bytesToRead = Math.min(socketInputStream().available(), packetSize - totalReadSoFar); 
						if (bytesToRead == 0) {
							// there is no data yet, wait up to 10ms for some
							if (stopped) {
								break;
							}
							try {
								// A one-byte blocking read with a 10 ms timeout waits for data
								// without busy looping. mark and reset push the byte back so it is
								// counted by available() on the next pass. This relies on the
								// BufferedInputStream created in socketInputStream() supporting
								// mark.
								socket.setSoTimeout(10);
								socketInputStream().mark(1);
								if (socketInputStream().read() == -1) {
									Logger.error("Unexpected EOF");
									eofReached = 1;
									break;
								}
								socketInputStream().reset();
							} catch (SocketTimeoutException e) {
								numZeroesSeen++;
							} finally {
								// Restores fully blocking reads whether the probe read returned,
								// hit the timeout or threw.
								socket.setSoTimeout(0);
							}
							continue;
						}
						// Grows the buffer only when packetSize is larger than BufferSize. It at
						// least doubles but never exceeds packetSize, so a packet of 3 *
						// BufferSize grows to 2 * BufferSize and then to 3 * BufferSize.
						if (bytesReadSoFar + bytesToRead > data.length) {
							data = Arrays.copyOf(data, Math.min(packetSize,
									Math.max(data.length * 2, bytesReadSoFar
											+ bytesToRead)));
						}
						bytesRead = socketInputStream().read(data,
								bytesReadSoFar, bytesToRead);
						if (bytesRead == -1) {
							Logger.error("Unexpected EOF");
							eofReached = 1;
							break;
						}

						bytesReadSoFar += bytesRead;
						totalReadSoFar += bytesRead;
						if (numZeroesSeen > 0)
							numZeroesSeen = 0;
					}
					// A partial packet, cut short by stop or EOF, is still published after being
					// trimmed to the bytes actually received.
					if (bytesReadSoFar > 0) {
						if (bytesReadSoFar < data.length) {
							// copy the data which is read into a new array
							byte[] bigData = data;
							data = new byte[bytesReadSoFar];
							System.arraycopy(bigData, 0, data, 0, bytesReadSoFar);
						}
						((UByteArray) record()[BLOCK_INDEX])
								.setUByteArray(data);
						// Writes to the output file first, before the record is handed downstream.
						write(record);
						// post the record to the output for further processing
						try {
							// The lock keeps the downstream input from being swapped or detached
							// while the record is processed.
							lock();
							if (getOutput(0).getInput() != null) {
								getOutput(0).getInput().processInput(record);
							}
						} finally {
							unlock();
						}
						newSample();
					}
					if (eofReached == 1) {
						break;
					} else {
						// A positive refresh rate puts at least that many milliseconds between
						// packets; 0 reads the next packet at once.
						if (refreshRate > 0) {
							try {
								synchronized (this) {
									wait(refreshRate);
								}
							} catch (InterruptedException e) {
								// wait was interrupted, log and continue
								Logger.error("while waiting for stop!", e,
										getName());
							}
						}
					}
				} catch (IOException e) {
					Logger.error("IOException while reading from socket", e,
							getName());
					// Dropping the socket makes the next pass reconnect. If that reconnect fails,
					// socketInputStream() returns null and the loop ends.
					closeSocket();
					continue;
				} catch (IllegalAccessException e) {
					Logger.error("IllegalAccessException", e, getName());
					continue;
				} catch (InstantiationException e) {
					Logger.error("InstantiationException", e, getName());
					continue;
				}
			}
			// Downstream consumers are told the stream ended before the socket is released in
			// done().
			sendEndOfData();
			done();
		}

		@Override
		public void done() {
			super.done();
			closeSocket();
		}

		@Override
		public void reset() {
			super.reset();
			// The existing output file is backed up before the socket is closed, so a restarted
			// capture starts with a fresh file.
			backupOldFile(getOutputFileName());
			closeSocket();
		}

		/**
		 * Closes the stream before the socket and nulls each one, so a later socketInputStream()
		 * call opens a new connection.
		 */
		public void closeSocket() {
			if (socketInputStream == null && socket == null)
				return;
			try {
				if (socketInputStream != null) {
					socketInputStream.close();
					socketInputStream = null;
				}
				if (socket != null) {
					socket.close();
					socket = null;
				}
				return;
			} catch (IOException e) {
				Logger.error("Problems while closing the socket", e, getName());
			}
		}

		/**
		 * Appends the record to the output file, or does nothing when getFileOutputStream returns
		 * null.
		 */
		private void write(IDataField[] record) throws IOException {
			FileOutputStream out = getFileOutputStream(getOutputFileName());
			if (out == null) {
				return;
			}
			byte[] byteArr = (byte[]) ((UByteArray) record[BLOCK_INDEX]).getStorage();
			// In variable-size mode the header is rebuilt with the inverse of the parsing formula,
			// so the file can be replayed by FileReaderThread. For example, 16 bytes give 16 / 4 +
			// 1 = 5.
			if (getPacketSize() == 0) {
				ByteBuffer buffer = ByteBuffer.allocateDirect(4);
				buffer.order(getByteOrder());
				// The absolute put leaves the position at 0, so the four relative gets emit the
				// header bytes in the configured order.
				buffer.putInt(0, (byteArr.length /4 + 1));
				buffer.rewind();
				out.write(buffer.get());
				out.write(buffer.get());
				out.write(buffer.get());
				out.write(buffer.get());
			}

			out.write(byteArr);
		}

		/**
		 * Opens the socket connection to the configured host and port.
		 * 
		 * @return <code>BufferedInputStream</code> or <code>null</code> in case
		 *         of an exception.
		 */
		private InputStream socketInputStream() {
			InputStream stream = null;
			if (socketInputStream != null)
				return socketInputStream;
				// Host resolution and connect both block without a timeout, and either failure is
				// logged and reported as a null return.
				try {
					InetAddress address = InetAddress.getByName(getHost());
					InetSocketAddress socketAddress = new InetSocketAddress(
							address, getPort());
					socket = new Socket();
					// For fixed-size packets the receive buffer is sized to one packet; in
					// variable mode the platform default is kept.
					if (getPacketSize() > 0)
						socket.setReceiveBufferSize(getPacketSize());
					socket.connect(socketAddress);
					stream = new BufferedInputStream(socket.getInputStream(),
							BufferSize);
					socketInputStream = stream;
					return stream;
				} catch (UnknownHostException e) {
					Logger.error("UnknownHostException", e);
				} catch (IOException e) {
					Logger.error("IOException while creating a socket", e);
				}
			return null;
		}
	}

	/**
	 * Caps the initial packet allocation in the capture loop and sets the BufferedInputStream size
	 * for the socket.
	 */
	private static int BufferSize = 0x400800;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		String oldHost = this.host;
		this.host = host;
		DataSourceThread dst = getModeByName("capture").getThread();
		// The flag is raised only when the capture thread exists and the host really changed; it
		// has no effect on the file reader.
		if (!oldHost.equals(host) && dst != null) {
			((TCPIPThread) dst).socketChanged = true;
		}
	}

	public PropertyInfo getHostInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(TCPIP_CATEGORY);
		return info;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		int oldPort = this.port;
		this.port = port;
		DataSourceThread dst = getModeByName("capture").getThread();
		if (oldPort != port && dst != null) {
			((TCPIPThread) dst).socketChanged = true;
		}
	}

	public PropertyInfo getPortInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(TCPIP_CATEGORY);
		return info;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public void setInputFileName(String fileName) {
		try {
			this.lock();
			// The source is reset under the lock before the name changes, so processing does not
			// overlap the switch to the new input file.
			this.reset();
			this.inputFileName = fileName;
		} finally {
			this.unlock();
		}
	}

	public void resetInputFileName() {
		this.inputFileName = null;
	}

	public PropertyInfo getInputFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);
		info.setCategory(FILEMODE_SETTINGS);
		return info;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String fileName) {
		String oldFileName = this.outputFileName;
		this.outputFileName = fileName;
		DataSourceThread dst = getModeByName("capture").getThread();
		// The first assignment from null raises no flag, because no file stream has been opened
		// for the old name yet.
		if (oldFileName != null && !oldFileName.equals(this.outputFileName)
				&& dst != null) {
			((TCPIPThread) dst).outputFileChanged = true;
		}
	}

	public PropertyInfo getOutputFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);
		info.setCategory(FILEMODE_SETTINGS);
		return info;
	}

	public void resetOutputFileName() {
		this.outputFileName = null;
	}

	/**
	 * @return the refreshRate
	 */
	public int getRefreshRate() {
		return refreshRate;
	}

	/**
	 * @param refreshRate
	 *            the refreshRate to set
	 */
	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public PropertyInfo getRefreshRateInfo() {
		PropertyInfo info = new PropertyInfo();
		info
				.setDescription("minimum wait time (in ms) between two consecutive runs in the capture mode thread");
		return info;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public PropertyInfo getPacketSizeInfo() {
		PropertyInfo info = new PropertyInfo();
		info
				.setDescription("zero: variable size data packets, non-zero: fixed size data packets in number of bytes");
		return info;
	}

	@Override
	public void onDetached() {
		super.onDetached();
	}

	public class FileReaderThread extends DataSourceThread {
		int worked = 0;
		int total = 0;

		public FileReaderThread() {
			super();
		}

		public FileReaderThread(String name) {
			super(name);
		}

		private FileInputStream fileInputStream;

		@Override
		public void run() {
			super.run();
			// The reset runs before the first read, which computes total from the input file's
			// length so that progress starts at 0 of the file size.
			reset();
			while (true && !stopped) {
				if (reset) {
					reset();
				}
				if (pause) {
					pause();
				}
				// if the input file cannot be opened, end this thread.
				if (fileInputStream() == null) {
					// XXX: need a way to inform the user
					break;
				}
				try {
					int packetSize = getPacketSize();
					byte[] data;
					int bytesRead;
					if (packetSize == 0) {
						ByteBuffer buffer = ByteBuffer.allocateDirect(4);
						buffer.order(getByteOrder());
						// read the first 4 bytes with size of the rest of the
						// packet
						data = new byte[4];
						bytesRead = fileInputStream().read(data);
						if (bytesRead == -1) {
							// valid end of stream
							break;
						} else if (bytesRead < 4) {
							Logger.error("Unexpected EOF");
							break;
						}
						buffer.put(data);
						buffer.rewind();
						packetSize = buffer.getInt();
						packetSize = (packetSize - 1) * 4;
					}
					// Reached from a header of 0 or a negative configured size; it takes at most
					// 32 KB of the remaining file bytes.
					if (packetSize < 0) {
						// read all available bytes, but max of 32KBytes, rest
						// can be read in the next pass
						packetSize = fileInputStream().available();
						packetSize = Math.min(packetSize, 32 * 1024);
					}
					// A packet longer than the bytes left in the file is treated as a truncated
					// recording and ends playback.
					if (packetSize > fileInputStream().available()) {
						Logger.error("Unexpected EOF");
						break;
					}
					data = new byte[packetSize];
					bytesRead = fileInputStream().read(data);
					// The whole packet must arrive in one read, or playback stops.
					if (bytesRead == -1 || bytesRead < data.length) {
						Logger.error("Unexpected EOF");
						break;
					}
					((UByteArray) record()[BLOCK_INDEX]).setUByteArray(data);
					try {
						lock();
						if (getOutput(0).getInput() != null) {
							getOutput(0).getInput().processInput(record);
						}
					} finally {
						unlock();
					}
					newSample();
					// Progress counts the header even in fixed-size mode, where no header was
					// read.
					worked += packetSize + 4; // include the 4 bytes from the
					// head
				} catch (IOException e) {
					Logger.error("IOException while reading input file", e,
							getName());
				} catch (IllegalAccessException e) {
					Logger.error("IllegalAccessException", e, getName());
				} catch (InstantiationException e) {
					Logger.error("InstantiationException", e, getName());
				}
				// Progress is reported after every pass, including passes that ended in a logged
				// exception; the loop then keeps going.
				updateProgress(worked, total);
			}
			sendEndOfData();
			done();
		}

		@Override
		public void done() {
			super.done();
			closeFile();
		}

		@Override
		public void reset() {
			super.reset();
			closeFile();
			worked = 0;
			total = 0;
			if (inputFileName != null && inputFileName.length() > 0) {
				// The file length is cast to int, so total is only exact for files smaller than 2
				// GB.
				total = (int) (new File(DataModel.getAbsolutePath(
						inputFileName, model)).length());
			}
			updateProgress(worked, total);
		}

		private void closeFile() {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
					fileInputStream = null;
				}
			} catch (IOException e) {
				Logger.error("Problem closing input file", e, getName());
			}
		}

		/**
		 * Returns the cached stream, or opens the input file resolved against the model's path. A
		 * null name or a missing file gives null, and that ends the run loop.
		 */
		private FileInputStream fileInputStream() {
			String fileName = getInputFileName();
			if (fileName == null) {
				return null;
			}
			if (fileInputStream != null)
				return fileInputStream;
			try {
				fileInputStream = new FileInputStream(DataModel
						.getAbsolutePath(inputFileName, model));
				return fileInputStream;
			} catch (FileNotFoundException e) {
				Logger.error("File Not found", e, getName());
				return null;
			}
		}
	}

	// flag to determine the byte order on createing / parsing the data packet
	// header
	public static final boolean REVERSE_BYTE_ORDER = false;
	/**
	 * False means header integers use the machine's native order; true swaps it through
	 * getByteOrder.
	 */
	private boolean reverseByteOrder = REVERSE_BYTE_ORDER;

	public void setReverseByteOrder(boolean reverseByteOrder) {
		this.reverseByteOrder = reverseByteOrder;
	}

	public boolean isReverseByteOrder() {
		return reverseByteOrder;
	}

	public PropertyInfo getReverseByteOrderInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(TCPIP_CATEGORY);
		info.setDescription("The native byte order is "
				+ ByteOrder.nativeOrder()
				+ ". If TCPIP server is sending bytes in a different order than this, you'd need to enable this flag.");
		return info;
	}

	public void resetReverseByteOrder() {
		this.reverseByteOrder = REVERSE_BYTE_ORDER;
	}

	/**
	 * Applies to the 4-byte packet headers in both reading and writing. With the flag set on a
	 * little-endian machine it returns BIG_ENDIAN, and with the flag clear it returns the native
	 * order unchanged.
	 */
	private ByteOrder getByteOrder() {
		ByteOrder nativeOrder = ByteOrder.nativeOrder();
		if (isReverseByteOrder()) {
			if (nativeOrder.equals(ByteOrder.LITTLE_ENDIAN)) {
				return ByteOrder.BIG_ENDIAN;
			} else if (nativeOrder.equals(ByteOrder.BIG_ENDIAN)) {
				return ByteOrder.LITTLE_ENDIAN;
			}
		}
		return nativeOrder;
	}
}

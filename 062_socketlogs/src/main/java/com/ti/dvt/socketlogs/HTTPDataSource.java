/*
 * Reads binary data blocks from an HTTP server or a local file and feeds each block, as a
 * one-field record, into the single output of this data source. Each of three modes has a worker
 * thread: capture reads one packet (or, in unsized mode, every chunk until the stream ends) from
 * the start URL, stream keeps reading packets until stopped, and file replays packets from the
 * input file. Framing follows packetSize: zero means each packet starts with a 4-byte word count
 * decoded by packetSizeFromHeader, a positive value is a fixed byte count, and a negative value
 * takes whatever bytes arrive. The two HTTP threads also copy each block to the optional output
 * file. Property setters reach running threads through flag fields.
 */
package com.ti.dvt.socketlogs;

import com.ti.dvt.datamodel.core.AbstractDataSource;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Holds the settings that all three threads read; the threads are inner classes, so they use
 * startUrl, refreshRate, packetSize and the file names of the enclosing instance directly.
 */
public class HTTPDataSource extends AbstractDataSource {

	/**
	 * Size in bytes (512 KiB) of the buffer wrapped around the HTTP input stream in both HTTP
	 * threads.
	 */
	public static int BufferSize = 1024 * 512;

	/**
	 * Largest chunk, 32 KiB, read at once when packetSize is negative; in file mode it also caps
	 * each unsized block.
	 */
	public static int MaxBlockSize = 1024 * 32;

	public static final String BLOCK = "Block";

	/**
	 * Position of the Block field in the record; static, so all instances share it, and set to 0
	 * by the constructor because Block is the only field added.
	 */
	public static int BLOCK_INDEX;

	public static final String CHANNEL_NAME = "HTTPChannel";

	private IChannelDescriptor channelDescriptor;

	public static final String HTTP_CATEGORY = "HTTP Settings";

	/**
	 * URL both HTTP threads request to open their data stream; changing it through setStartUrl
	 * flags the running thread.
	 */
	public String startUrl = "http://localhost/start.cgi";

	/**
	 * Optional URL that stop() requests to tell the server to end; null or empty skips the
	 * request.
	 */
	public String stopUrl = "";

	public static final String FILEMODE_CATEGORY = "Files";

	public String inputFileName;

	public String outputFileName;

	/**
	 * Milliseconds the stream thread waits after each emitted block; zero or less means no wait.
	 */
	public int refreshRate = 0;

	/**
	 * Framing mode: 0 reads a 4-byte word-count header before each packet, a positive value is a
	 * fixed packet length in bytes, a negative value takes whatever bytes are available.
	 */
	private int packetSize = 0;

	/**
	 * Builds a channel with the single Block field, sets it as the format of the one output that
	 * every thread feeds through getOutput(0), and registers the three modes with a thread each.
	 */
	public HTTPDataSource() {
		DataProcessor.Output output = new DataProcessor.Output();

		int idx = 0;
		channelDescriptor = new ChannelDescriptor(CHANNEL_NAME);

		channelDescriptor.addField(BLOCK, UByteArray.class);
		BLOCK_INDEX = idx++;

		output.setFormat(channelDescriptor);
		outputs.add(output);

		super.addMode(new ModeInfo("capture", new HTTPCaptureThread(
				"HTTP Capture")));

		super.addMode(new ModeInfo("stream", new HTTPStreamThread(
				"HTTP Stream")));

		super.addMode(new ModeInfo("file", new FileReaderThread(
				"HTTP File Reader")));
	}

	IDataField record[];

	/**
	 * Creates the record on the first call and caches it, so every sample reuses the same array
	 * and only the Block field's contents change; the threads then pass the field record directly,
	 * relying on this call having filled it.
	 */
	private IDataField[] record() throws IllegalAccessException,
			InstantiationException {
		if (record != null)
			return record;

		record = channelDescriptor.createRecord();

		return record;
	}

	/**
	 * Creates a fresh thread for the mode's name; any name other than capture or stream gets a
	 * file reader.
	 */
	@Override
	public DataSourceThread createThread(ModeInfo info) {
		if (info.getName().equals("capture")) {
			return new HTTPCaptureThread("HTTP Capture");
		} else if (info.getName().equals("stream")) {
			return new HTTPStreamThread("HTTP Stream");
		} else if (info.getName().equals("file")) {
			return new FileReaderThread("HTTP File Reader");
		} else {
			return new FileReaderThread("HTTP File Reader");
		}
	}

	public String getStartUrl() {
		return startUrl;
	}

	/**
	 * Flags the running thread of the current capture or stream mode only when the URL really
	 * changed; the stream thread then closes its connection at the top of its next pass and
	 * reopens it from the new URL. In file mode only the field changes.
	 */
	public void setStartUrl(String startUrl) {
		String oldStartUrl = this.startUrl;
		this.startUrl = startUrl;

		if (mode.equals("capture")) {
			ModeInfo info = getModeByName("capture");

			DataSourceThread thread = info.getThread();

			if (!oldStartUrl.equals(startUrl) && thread != null) {
				((HTTPCaptureThread) thread).urlChanged = true;
			}
		} else if (mode.equals("stream")) {
			ModeInfo info = getModeByName("stream");

			DataSourceThread thread = info.getThread();

			if (!oldStartUrl.equals(startUrl) && thread != null) {
				((HTTPStreamThread) thread).urlChanged = true;
			}
		}
	}

	public static PropertyInfo getStartUrlInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(HTTP_CATEGORY);

		return info;
	}

	public String getStopUrl() {
		return stopUrl;
	}

	public void setStopUrl(String stopUrl) {
		this.stopUrl = stopUrl;
	}

	public PropertyInfo getStopUrlInfo() {
		PropertyInfo info = new PropertyInfo();
		info.setCategory(HTTP_CATEGORY);

		return info;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	/**
	 * Resets the source and swaps the file name while holding the source lock; unlock runs in
	 * finally, so a failing reset cannot leave the lock held.
	 */
	public void setInputFileName(String inputFileName) {
		try {
			lock();

			reset();

			this.inputFileName = inputFileName;

		} finally {
			unlock();
		}
	}

	public void resetInputFileName() {
		inputFileName = null;
	}

	public static PropertyInfo getInputFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);

		info.setCategory(FILEMODE_CATEGORY);

		return info;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	/**
	 * Flags both HTTP threads when a name that was already set changes; setting a name for the
	 * first time (old value null) raises no flag. The stream thread checks its flag on each pass
	 * and closes the current output stream, so the next write goes to the new file.
	 */
	public void setOutputFileName(String outputFileName) {
		String oldValue = this.outputFileName;
		this.outputFileName = outputFileName;

		ModeInfo streamModeInfo = getModeByName("stream");
		DataSourceThread streamThread = streamModeInfo.getThread();

		if ((oldValue != null) && (!oldValue.equals(this.outputFileName))
				&& (streamThread != null)) {
			((HTTPStreamThread) streamThread).outputFileChanged = true;
		}

		ModeInfo captureModeInfo = getModeByName("capture");
		DataSourceThread captureThread = captureModeInfo.getThread();

		if ((oldValue != null) && (!oldValue.equals(this.outputFileName))
				&& (captureThread != null)) {
			((HTTPCaptureThread) captureThread).outputFileChanged = true;
		}
	}

	public void resetOutputFileName() {
		outputFileName = null;
	}

	public static PropertyInfo getOutputFileNameInfo() {
		PropertyInfo info = new PropertyInfo(1);

		info.setCategory(FILEMODE_CATEGORY);

		return info;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	public static PropertyInfo getRefreshRateInfo() {
		PropertyInfo info = new PropertyInfo();

		info.setDescription("minimum wait time (in ms) between two consecutive runs in the capture mode thread");

		return info;
	}

	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}

	public int getPacketSize() {
		return packetSize;
	}

	public static PropertyInfo getPacketSizeInfo() {
		PropertyInfo info = new PropertyInfo();

		info.setDescription("zero: variable size data packets with size embdeded in input packet, >0: fixed size data packets in number of bytes, <0 :no packet size");

		return info;
	}

	/**
	 * Sends the stop URL before stopping only when the mode is not file, a stop URL is set, and
	 * the current thread exists and has not already stopped; in every other case it just stops.
	 */
	@Override
	protected void stop() {
		if (getMode().equals("file") || getStopUrl() == null
				|| getStopUrl().length() <= 0) {
			super.stop();

			return;
		}

		if (getCurrentModeInfo().getThread() == null
				|| getCurrentModeInfo().getThread().stopped) {

			super.stop();

			return;
		}

		try {
			Logger.log("sending " + getStopUrl(), getName());
			URL stopUrl = new URL(getStopUrl());
			URLConnection connection = stopUrl.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			// Getting and closing the input stream sends the request and discards any response
			// body.
			connection.getInputStream().close();

			// The cast requires an http or https stop URL; a code other than 200 is only logged,
			// and stopping goes on.
			int responseCode = ((HttpURLConnection) connection)
					.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK) {
				Logger.error("HTTP Response Code: " + responseCode + " for "
						+ getStopUrl(), getName());
			}
		} catch (MalformedURLException e) {
			Logger.error("Stop URL '" + getStopUrl() + "' is malformed", e,
					getName());
		} catch (IOException e) {
			Logger.error("IO Exception on Stop URL '" + getStopUrl() + "'", e,
					getName());
		}
		// the capture or stream ends at stop, after the server was told to stop
		super.stop();
	}

	/**
	 * Returns the modes list itself, so callers see and change the registered modes.
	 */
	public ArrayList<ModeInfo> getModes() {
		return modes;
	}

	/**
	 * Converts a header word count to a payload byte count, in long arithmetic so large counts
	 * cannot wrap. Example: 5 words gives (5 - 1) * 4 = 16 bytes and 1 word gives 0; 0, any
	 * negative count, or a count whose byte size exceeds Integer.MAX_VALUE gives -1.
	 */
	private static int packetSizeFromHeader(int words) {
		long size = ((long) words - 1) * 4;

		if (size < 0 || size > Integer.MAX_VALUE) {
			return -1;
		}

		return (int) size;
	}

	/**
	 * Runs one capture: opens the start URL, emits one packet or, when packetSize is negative,
	 * every chunk until the stream ends, then signals end of data.
	 */
	public class HTTPCaptureThread extends DataSourceThread {

		public HTTPCaptureThread() {
			super();
		}

		public HTTPCaptureThread(String name) {
			super(name);
		}

		boolean urlChanged = false;

		boolean outputFileChanged = false;

		@Override
		public void run() {
			super.run();

			updateProgress(0, 0);

			// Header bytes are decoded little-endian; the buffer is rewound after put and after
			// getInt so its position is back at zero.
			ByteBuffer packetSizeBuffer = ByteBuffer.allocateDirect(4);
			packetSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);

			byte block[] = null;

			byte byteBuffer[] = new byte[MaxBlockSize];

			// The first call opens the connection; a failed open returns null, so the thread
			// signals end of data without reading anything.
			if (urlInputStream() == null) {
				Logger.log("input stream null");
				sendEndOfData();
				done();
				return;
			}

			try {
				// Read once at the start, so a packetSize change during a capture only affects the
				// next run.
				int packetSize = getPacketSize();
				int worked = 0;
				int total = 0;

				if (packetSize >= 0) {
					if (packetSize == 0) {
						byte[] sizeBytes = new byte[4];

						// Polls every 10 ms until the whole header is buffered, so the read below
						// normally gets all four bytes; a stop request while waiting ends the
						// capture.
						while (urlInputStream().available() < 4) {
							if (stopped) {
								sendEndOfData();
								done();
								return;
							}
							try {
								synchronized (this) {
									wait(10);
								}
							} catch (InterruptedException e) {
								Logger.error("while waiting for stop!", e);
								e.printStackTrace();
							}
						}

						int bytesRead = urlInputStream().read(sizeBytes);
						if (bytesRead == -1) {
							done();
							return;
						}

						if (bytesRead < 4) {
							Logger.error("Unexpected EOF");
							done();
							return;
						}

						packetSizeBuffer.put(sizeBytes);
						packetSizeBuffer.rewind();

						// Example: header bytes 05 00 00 00 read little-endian give 5 words, so
						// the packet is (5 - 1) * 4 = 16 bytes.
						packetSize = packetSizeFromHeader(packetSizeBuffer.getInt());

						packetSizeBuffer.rewind();

						if (packetSize < 0) {
							Logger.error("Invalid packet size");
							done();
							return;
						}
					}

					int outputIndex = 0;
					boolean eof = false;
					int counter = 0;

					// A one-word header gives a 0-byte packet, which skips the loop, so no sample
					// is emitted.
					byte[] byteBuffer2 = new byte[packetSize];

					while (outputIndex < packetSize) {
						// Reads only what available() reports, capped at the bytes still missing,
						// so the read does not block; with nothing buffered it waits 10 ms, and
						// leaves the loop if stopped.
						int wanted = packetSize - outputIndex;

						int available = urlInputStream().available();
						int toBeRead = Math.min(available, wanted);

						if (toBeRead == 0) {
							if (stopped)
								break;
							try {
								synchronized (this) {
									wait(10);
								}
							} catch (InterruptedException e) {
								Logger.error("while waiting for stop!", e);
								e.printStackTrace();
							}

							continue;
						}

						int bytesRead = urlInputStream().read(byteBuffer2,
								outputIndex, toBeRead);

						if (-1 == bytesRead) {
							eof = true;

							Logger.error("Unexpected EOF");
							break;
						}

						outputIndex += bytesRead;

						if (byteBuffer2 == null) {
							Logger.error("unexpected null", getName());
							break;
						}

						// Once the packet is complete it goes into the record, is copied to the
						// output file, is handed to the downstream input under the source lock,
						// and is counted as a sample.
						if (outputIndex == packetSize) {
							UByteArray ubarray = ((UByteArray) record()[BLOCK_INDEX]);
							ubarray.setUByteArray(byteBuffer2);

							write(record);

							try {
								lock();

								if (getOutput(0).getInput() != null) {
									getOutput(0).getInput().processInput(record);
								}
							} finally {
								unlock();
							}

							newSample();
						}

						// Progress counts the bytes of this packet against its size.
						counter += bytesRead;
						updateProgress(counter, packetSize);

						if (eof) {
							sendEndOfData();
							done();
							return;
						}
					}
				} else if (packetSize < 0) {

					// Unsized mode: each read of up to MaxBlockSize bytes becomes its own sample,
					// copied into an array of exactly that length; the loop ends at end of stream
					// or on a zero-byte read.
					InputStream stream = new BufferedInputStream(
							urlInputStream());

					int counter = 0;

					while (true) {
						int count = stream.read(byteBuffer);

						if (-1 == count || 0 == count)
							break;

						byte[] block2 = new byte[count];

						System.arraycopy(byteBuffer, 0, block2, 0, count);

						counter += count;

						updateProgress(counter, packetSize);

						((UByteArray) record()[BLOCK_INDEX]).setUByteArray(block2);

						write(record);

						try {
							lock();

							if (getOutput(0).getInput() != null) {
								getOutput(0).getInput().processInput(record);
							}
						} finally {
							unlock();
						}

						newSample();
					}
				}
			} catch (IOException e) {
				Logger.error(
						"IOException while reading from URL Connection", e,
						getName());
			} catch (IllegalAccessException e) {
				Logger.error(
						"IllegalAccessException while reading from URL Connection",
						e, getName());
			} catch (InstantiationException e) {
				Logger.error(
						"InstantiationException while reading from URL Connection",
						e, getName());
			}

			// Reached after normal completion and after any logged exception.
			sendEndOfData();
			done();
		}

		URLConnection urlConnection;

		/**
		 * Stops the threads and closes the input stream when the capture finishes.
		 */
		@Override
		public void done() {
			super.done();

			stopThreads();

			closeConnection();
		}

		/**
		 * Backs up the existing output file, drops the connection so the next run reopens the
		 * start URL, and clears progress.
		 */
		@Override
		public void reset() {
			super.reset();

			backupOldFile(getOutputFileName());

			closeConnection();

			updateProgress(0, 0);
		}

		/**
		 * Closes and forgets the input stream so that urlInputStream() opens a new connection on
		 * its next call; close errors are only logged.
		 */
		public void closeConnection() {
			if (urlInputStream == null && urlConnection == null) {
				return;
			}

			try {

				if (urlInputStream != null) {
					urlInputStream.close();

					urlInputStream = null;
				}
			} catch (IOException e) {
				Logger.error("IOException while closing the URL Connection", e,
						getName());
			}
		}

		InputStream urlInputStream;

		/**
		 * Appends the block to the output file when one is open. In header mode it first writes a
		 * word count in native byte order, computed as length / 4 + 1, so 16 bytes give 5 words,
		 * which packetSizeFromHeader turns back into 16.
		 */
		private void write(IDataField[] record) throws IOException {
			FileOutputStream outputStream = getFileOutputStream(getOutputFileName());

			if (outputStream == null) {
				return;
			}

			UByteArray ubarray = (UByteArray) record[BLOCK_INDEX];
			byte[] storage = (byte[]) ubarray.getStorage();
			int storageLength = storage.length;

			if (getPacketSize() == 0) {
				ByteBuffer packetSize = ByteBuffer.allocateDirect(4);
				packetSize.order(ByteOrder.nativeOrder());
				int packetSizeValue = (storageLength / 4) + 1;

				packetSize.putInt(0, packetSizeValue);
				packetSize.rewind();

				// The four single-byte gets emit the header in the buffer's byte order.
				outputStream.write(packetSize.get());
				outputStream.write(packetSize.get());
				outputStream.write(packetSize.get());
				outputStream.write(packetSize.get());
			}

			outputStream.write(storage);
		}

		/**
		 * Opens the start URL once and caches the buffered stream; later calls return the cached
		 * stream until closeConnection clears it.
		 */
		private InputStream urlInputStream() {
			if (urlInputStream != null) {
				return urlInputStream;
			}

			try {
				URL startUrl = new URL(HTTPDataSource.this.getStartUrl());

				urlConnection = startUrl.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setAllowUserInteraction(false);

				// getInputStream sends the request; a response other than 200 is logged, but the
				// stream is still returned. Any exception makes the method return null.
				urlInputStream = new BufferedInputStream(
						urlConnection.getInputStream(), BufferSize);

				int responseCode = ((HttpURLConnection) urlConnection)
						.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK) {
					Logger.error("HTTP Response Code: " + responseCode + " for "
							+ HTTPDataSource.this.getStartUrl(),
							HTTPDataSource.this.getName());
				}

				return urlInputStream;
			} catch (MalformedURLException e) {
				Logger.error("Start URL '" + HTTPDataSource.this.getStartUrl()
						+ "' is malformed", e, HTTPDataSource.this.getName());
			} catch (IOException e) {
				Logger.error("IO Exception on start URL '"
						+ HTTPDataSource.this.getStartUrl() + "'", e,
						getName());
			}

			return null;
		}
	}

	/**
	 * Reads packets from the start URL in a loop until stopped, end of stream or an IO error,
	 * handling reset, pause, URL change and output file change between packets.
	 */
	public class HTTPStreamThread extends DataSourceThread {

		public HTTPStreamThread() {
			super();
		}

		public HTTPStreamThread(String name) {
			super(name);
		}

		boolean urlChanged = false;

		boolean outputFileChanged = false;

		@Override
		public void run() {
			super.run();

			updateProgress(0, 0);

			ByteBuffer packetSizeBuffer = ByteBuffer.allocateDirect(4);
			packetSizeBuffer.order(ByteOrder.LITTLE_ENDIAN);

			int bytesRead = 0;
			byte[] sizeBytes = null;
			boolean eof = false;

			byte[] byteBuffer2 = null;
			int packetSize;

			byte byteBuffer[] = new byte[MaxBlockSize];

			// Each pass first applies pending reset, pause, URL change and output file change
			// requests, so they take effect only between packets.
			streaming: while (!stopped) {
				if (reset) {
					reset();
				}

				if (pause) {
					pause();
				}

				// Closing here makes urlInputStream() below reconnect with the current start URL.
				if (urlChanged) {

					closeConnection();

					urlChanged = false;
				}

				if (outputFileChanged) {
					closeOutputFileStream();

					outputFileChanged = false;
				}

				if (urlInputStream() == null) {
					Logger.log("input stream null");
					break;
				}

				try {
					// Re-read on every pass, so a packetSize change applies from the next packet.
					packetSize = getPacketSize();
					int wanted = 0, toBeRead = 0, available = 0;
					eof = false;
					if (packetSize >= 0) {
						if (packetSize == 0) {
							wanted = 4;
							sizeBytes = new byte[4];

							// If the header is not yet fully buffered it waits 10 ms and restarts
							// the pass, so the request flags above are still checked while idle.
							if (urlInputStream().available() < wanted) {
								try {
									synchronized (this) {
										wait(10);
									}
								} catch (InterruptedException e) {
									Logger.error("while waiting for stop!", e);
									e.printStackTrace();
								}

								continue;
							}

							int readByteCount = urlInputStream().read(
									sizeBytes);

							if (-1 == readByteCount) {
								break;
							}

							if (readByteCount < 4) {
								Logger.error("Unexpected EOF");
								break;
							}

							packetSizeBuffer.put(sizeBytes);
							packetSizeBuffer.rewind();

							packetSize = packetSizeFromHeader(packetSizeBuffer.getInt());
							packetSizeBuffer.rewind();

							if (packetSize < 0) {
								Logger.error("Invalid packet size");
								break;
							}
						}

						bytesRead = 0;

						byteBuffer2 = new byte[packetSize];

						// Fills the packet from what is buffered; a stop request while nothing is
						// available leaves the whole streaming loop without emitting the partial
						// packet.
						while (bytesRead < packetSize) {
							wanted = packetSize - bytesRead;

							available = urlInputStream().available();
							toBeRead = Math.min(available, wanted);

							if (toBeRead == 0) {
								if (stopped)
									break streaming;
								try {
									synchronized (this) {
										wait(10);
									}
								} catch (InterruptedException e) {
									Logger.error("while waiting for stop!", e);
									e.printStackTrace();
								}

								continue;
							}

							int byteCount = urlInputStream().read(byteBuffer2,
									bytesRead, toBeRead);

							// End of stream in the middle of a packet still emits the array at
							// full packet length, holding the bytes read so far, and then ends the
							// loop.
							if (-1 == byteCount) {
								eof = true;

								Logger.error("Unexpected EOF");
								break;
							}

							bytesRead += byteCount;
						}

					}

					if (packetSize < 0) {
						// Unsized mode: end of stream stops the threads and ends the loop, a
						// zero-byte read waits 10 ms, and otherwise the chunk is copied into an
						// array of exactly its length.
						InputStream stream = new BufferedInputStream(
								urlInputStream());

						int byteCount = stream.read(byteBuffer);

						if (byteCount == -1) {

							stopThreads();
							break;
						}

						if (0 == byteCount) {
							try {
								synchronized (this) {
									wait(10);
								}
							} catch (InterruptedException e) {
								Logger.error("while waiting for stop!", e);
							}

							continue;
						}

						byteBuffer2 = new byte[byteCount];

						System.arraycopy(byteBuffer, 0, byteBuffer2, 0,
								byteCount);
					}

					if (byteBuffer2 == null) {
						Logger.error("unexpected null", getName());
						stopThreads();
						break;
					}

					((UByteArray) record()[BLOCK_INDEX]).setUByteArray(byteBuffer2);

					// Each block is written to the output file first, then passed downstream under
					// the source lock.
					write(record);

					try {
						lock();

						if (getOutput(0).getInput() != null) {
							getOutput(0).getInput().processInput(record);
						}
					} finally {
						unlock();
					}

					newSample();

					if (eof) {
						break;
					}

					// refreshRate throttles the loop after each emitted block.
					if (refreshRate > 0) {
						try {
							synchronized (this) {
								wait(refreshRate);
							}
						} catch (InterruptedException e) {
							Logger.error("while waiting for stop!", e, getName());
							e.printStackTrace();
						}
					}
				} catch (IOException e) {
					// An IO error ends streaming; reflection errors from record() are logged, and
					// the loop continues.
					Logger.error(
							"IOException while reading from URL Connection", e,
							getName());
					break;
				} catch (IllegalAccessException e) {
					Logger.error(
							"IllegalAccessException while reading from URL Connection",
							e, getName());
				} catch (InstantiationException e) {
					Logger.error(
							"InstantiationException while reading from URL Connection",
							e, getName());
				}
			}

			Logger.log("Streaming ended.", getName());

			sendEndOfData();

			done();
		}

		URLConnection urlConnection;

		/**
		 * Closes the input stream once streaming has ended.
		 */
		@Override
		public void done() {
			super.done();

			closeConnection();
		}

		/**
		 * Backs up the existing output file and drops the connection so the next pass reconnects.
		 */
		@Override
		public void reset() {
			super.reset();

			backupOldFile(getOutputFileName());

			closeConnection();
		}

		public void closeConnection() {
			if (urlInputStream == null && urlConnection == null) {
				return;
			}

			try {

				if (urlInputStream != null) {
					urlInputStream.close();

					urlInputStream = null;
				}
			} catch (IOException e) {
				Logger.error("IOException while closing the URL Connection", e,
						getName());
			}
		}

		InputStream urlInputStream;

		private void write(IDataField[] record) throws IOException {
			FileOutputStream outputStream = getFileOutputStream(getOutputFileName());

			if (outputStream == null) {
				return;
			}

			UByteArray ubarray = (UByteArray) record[BLOCK_INDEX];
			byte[] storage = (byte[]) ubarray.getStorage();
			int storageLength = storage.length;

			if (getPacketSize() == 0) {
				ByteBuffer packetSize = ByteBuffer.allocateDirect(4);
				packetSize.order(ByteOrder.nativeOrder());
				int packetSizeValue = (storageLength / 4) + 1;

				packetSize.putInt(0, packetSizeValue);
				packetSize.rewind();

				outputStream.write(packetSize.get());
				outputStream.write(packetSize.get());
				outputStream.write(packetSize.get());
				outputStream.write(packetSize.get());
			}

			outputStream.write(storage);
		}

		/**
		 * Unlike the capture thread, reads from URL.openStream rather than from the configured
		 * urlConnection, and checks no response code; the result is cached until closeConnection
		 * clears it, and any failure returns null.
		 */
		private InputStream urlInputStream() {
			if (urlInputStream != null) {
				return urlInputStream;
			}

			try {
				URL startUrl = new URL(HTTPDataSource.this.getStartUrl());

				urlConnection = startUrl.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setAllowUserInteraction(false);

				urlInputStream = new BufferedInputStream(startUrl.openStream(),
						BufferSize);

				return urlInputStream;
			} catch (MalformedURLException e) {
				Logger.error("Start URL '" + HTTPDataSource.this.getStartUrl()
						+ "' is malformed", e, HTTPDataSource.this.getName());
			} catch (IOException e) {
				Logger.error("IO Exception on start URL '"
						+ HTTPDataSource.this.getStartUrl() + "'", e,
						getName());
			}

			return null;
		}
	}

	/**
	 * Replays packets from the input file with the same framing rules, without writing any output
	 * file.
	 */
	public class FileReaderThread extends DataSourceThread {

		public FileReaderThread() {
			super();
		}

		public FileReaderThread(String name) {
			super(name);
		}

		/**
		 * Bytes delivered so far and the file length in bytes; both feed the progress display and
		 * are cleared by reset().
		 */
		int worked = 0;

		int total = 0;

		@Override
		public void run() {
			super.run();

			// Closes any previous file and measures the current one for progress before the first
			// read.
			reset();

			while (!stopped) {
				if (reset) {
					reset();
				}

				if (pause) {
					pause();
				}

				// A missing input file name, or a file that cannot be opened, ends the thread.
				if (fileInputStream() == null) {
					break;
				}

				try {
					int packetSize = getPacketSize();

					if (packetSize == 0) {
						// the header holds the packet length in 32-bit words, header included
						ByteBuffer packetSizeBuffer = ByteBuffer
								.allocateDirect(4);
						// Native byte order, the same order the HTTP threads use when writing
						// headers.
						packetSizeBuffer.order(ByteOrder.nativeOrder());

						byte[] sizeBytes = new byte[4];

						int readByteCount = fileInputStream().read(sizeBytes);

						if (-1 == readByteCount) {
							break;
						}

						if (readByteCount < 4) {
							Logger.error("Unexpected EOF");
							break;
						}

						packetSizeBuffer.put(sizeBytes);
						packetSizeBuffer.rewind();

						packetSize = packetSizeFromHeader(packetSizeBuffer.getInt());

						if (packetSize < 0) {
							Logger.error("Invalid packet size");
							break;
						}
					}

					// Unsized mode takes the buffered remainder of the file, at most 32 KiB; once
					// nothing remains this gives 0, and the loop ends below.
					if (packetSize < 0) {
						packetSize = Math.min(fileInputStream().available(),
								MaxBlockSize);
					}

					// A zero size, from an empty remainder or a one-word header, ends the replay.
					if (packetSize == 0) {
						break;
					}

					// A packet longer than what remains means a truncated file, so reading stops
					// instead of emitting a short block.
					if (packetSize > fileInputStream().available()) {
						// failed to read the whole data.
						Logger.error("Unexpected EOF");
						break;
					}

					byte[] byteBuffer = new byte[packetSize];

					int byteCount = fileInputStream().read(byteBuffer);

					if (-1 == byteCount || byteCount < byteBuffer.length) {
						// failed to read the whole data.
						Logger.error("Unexpected EOF");
						break;
					}

					((UByteArray) record()[BLOCK_INDEX]).setUByteArray(byteBuffer);

					// The block goes straight downstream under the source lock, with no file copy.
					try {
						lock();

						if (getOutput(0).getInput() != null) {
							getOutput(0).getInput().processInput(record);
						}
					} finally {
						unlock();
					}

					newSample();

					worked += packetSize;
				} catch (IOException e) {
					// Exceptions are logged, and the loop moves on to the next packet.
					Logger.error("IOException while reading from input file", e,
							getName());
				} catch (IllegalAccessException e) {
					Logger.error(
							"IllegalAccessException while reading from input file",
							e, getName());
				} catch (InstantiationException e) {
					Logger.error(
							"InstantiationException while reading from input file",
							e, getName());
				}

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

		/**
		 * Closes the current file and sets total to the length in bytes of the input file,
		 * resolved through DataModel.getAbsolutePath against the model; with no name the total
		 * stays 0.
		 */
		@Override
		public void reset() {
			super.reset();

			closeFile();

			worked = 0;
			total = 0;

			if ((inputFileName != null) && (inputFileName.length() > 0)) {
				File file = new File(DataModel.getAbsolutePath(inputFileName, model));

				total = (int) file.length();
			}

			updateProgress(worked, total);

		}

		/**
		 * Closing and nulling the stream makes fileInputStream() reopen the file from its start on
		 * the next call.
		 */
		private void closeFile() {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();

					fileInputStream = null;
				}
			} catch (IOException e) {
				Logger.error("IOException while closing the file input stream",
						e, getName());
			}
		}

		private FileInputStream fileInputStream;

		/**
		 * Opens the input file once and caches it; a null name returns null without trying, and a
		 * file that is not found is logged and returns null.
		 */
		private FileInputStream fileInputStream() {
			if (getInputFileName() == null) {
				return null;
			}

			if (fileInputStream != null) {
				return fileInputStream;
			}

			try {
				fileInputStream = new FileInputStream(DataModel.getAbsolutePath(
						inputFileName, model));

				return fileInputStream;
			} catch (FileNotFoundException e) {
				Logger.error("File Not found", e);
			}

			return null;
		}
	}

}

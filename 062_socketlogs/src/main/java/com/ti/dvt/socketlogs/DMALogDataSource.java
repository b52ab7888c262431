/*
 * Turns a stream of channel-tagged log packets, read from a socket or a file, into two data-model
 * outputs: a timed event log and a data log. The outer processor holds the settings and creates,
 * starts, pauses and ends a worker thread chosen by protocol. DmaLogThread reads a 12-byte header
 * and then that packet's 4-byte words, and splits them into records for one of nine channels. Each
 * channel feeds an MLRecord, and MLRecords feed one of two top-level mergers. When a top-level
 * merger has output, it is pushed to output 0 or 1 while the model is locked.
 */
package com.ti.dvt.socketlogs;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.RecordMerger;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.ITrigger;
import com.ti.dvt.datamodel.core.TriggerAction;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Exposes Start/Stop trigger actions and on/off flow control, and ends the worker thread when
 * detached from the model.
 */
public class DMALogDataSource extends DataProcessor implements
												  ITrigger.IActionProvider, IFlowControl.ISource, DataModel.IDetachEvent {

	private String svrName = null;

	/**
	 * Default port used when setSvrPort is never called; only read when a new thread is opened in
	 * createSource.
	 */
	private int svrPort = 32896;

	private SocketSourceThread srcThread = null;

	private boolean	bigEndian = false;

	private long	waitTime = 1000;

	/**
	 * Copied into each newly created thread; a count given to runAndStopAfter goes to the live
	 * thread and does not change this field.
	 */
	private int		samplesPerRun = 0;

	public  String	outputFileName = null;

	public  String	inputFileName = null;

	/**
	 * Holds one of the IOMODE_* display strings; getOpMode matches it by exact string compare, and
	 * any other text is treated as plain socket mode.
	 */
	private String	ioMode = IOMODE_SOCKET;

	private String	protocol = PROTOCOL_DMALOG;

	private long	total = 0;

	private IProgress.ISource progressMonitor;

	boolean flow;

	private ArrayList<ITrigger.IAction> actions = null;

	private boolean outputsAdded = false;

	private static final String IOMODE_SOCKET	= "Socket";
	private static final String IOMODE_SOCKET_SV	= "Socket and Save";
	private static final String IOMODE_FILE_IN	= "File";

	private static final String PROTOCOL_DMALOG	= "DMA Log";
	private static final String PROTOCOL_RTDX	= "RTDX";

	public static void main(String[] args) {
	}

	/**
	 * @return the svrName
	 */
	public String getSvrName() {
		return svrName;
	}

	/**
	 * @param svrName the svrName to set
	 */
	public void setSvrName(String svrName) {
		// Ending the running thread here means the next start() finds no live thread and opens a
		// new connection with the new address.
		this.svrName = svrName;
		terminateSource();
	}

	/**
	 * @return the svrPort
	 */
	public int getSvrPort() {
		return svrPort;
	}

	/**
	 * @param svrPort the svrPort to set
	 */
	public void setSvrPort(int svrPort) {
		this.svrPort = svrPort;
		terminateSource();
	}

	/**
	 * @return the waitTime
	 */
	public long getWaitTime() {
		return waitTime;
	}

	/**
	 * @param waitTime the waitTime to set
	 */
	public void setWaitTime(long waitTime) {
		this.waitTime = waitTime;
	}

	/**
	 * @return the inputFileName
	 */
	public String getInputFileName() {
		return inputFileName;
	}

	/**
	 * @param inputFileName the inputFileName to set
	 */
	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	/**
	 * @return the outputFileName
	 */
	public String getOutputFileName() {
		return outputFileName;
	}

	/**
	 * @param outputFileName the outputFileName to set
	 */
	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	/**
	 * @return the ioMode
	 */
	public String getIoMode() {
		return ioMode;
	}

	/**
	 * @param ioMode the ioMode to set
	 */
	public void setIoMode(String ioMode) {
		this.ioMode = ioMode;
	}

	public static Object getIoModeInfo() {
		return new PropertyInfo(new String[] {IOMODE_SOCKET,
											  IOMODE_SOCKET_SV,
											  IOMODE_FILE_IN});
	}

	/**
	 * @return the protocol
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @param protocol the protocol to set
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public static Object getProtocolInfo() {
		return new PropertyInfo(new String[] {PROTOCOL_DMALOG,
											  PROTOCOL_RTDX});
	}

	// ITrigger.IActionProvider implemetation
	public ArrayList<ITrigger.IAction> getActions() {
		// Built on first call and cached, so every caller gets the same list holding one Start and
		// one Stop action bound to this source.
		if (actions != null) return actions;

		actions = new ArrayList<ITrigger.IAction>();
		actions.add(new TriggerAction.Start(this));
		actions.add(new TriggerAction.Stop(this));
		return actions;
	}

	// IProgress.ISource implementation
	public void setProgress(IProgress.ISource progress) {
		progressMonitor = progress;
	}

	public IProgress.ISource getProgress() {
		return progressMonitor;
	}

	public static Object getProgressInfo() {
		return new PropertyInfo(7);
	}

	// IFlowControl.ISource implemenatation
	public boolean getFlow() {
		return flow;
	}

	public void setFlow(boolean flow) {
		// The stored flag only records the request; start() or stop() acts on the worker thread
		// right away.
		this.flow = flow;
		if (this.flow)
			start();
		else
			stop();
	}

	public void runAndStopAfter(int n) {
		// srcThread must already exist, since it is used before start(). If that thread has died,
		// start() replaces it with a new one that gets samplesPerRun, not n.
		srcThread.setSamplesPerRun(n);
		start();
	}

	// IDataProcessor implementation
	public int getNumInputs() {
		return 0;
	}

	public IDataProcessor.IInput getInput(int i) {
		return null;
	}

	public void reset() {
		terminateSource();
	}

	// IDetachEvent implementation
	public void onDetached() {
		// Ends the worker before the base class handles detachment, so the thread is not left
		// pushing records to a detached model.
		terminateSource();
		super.onDetached();
	}

	// others
	private void start() {
		// A missing or finished thread is replaced by a new one. A live thread is kept and
		// resumed, so settings changed since it was created do not reach it until it ends.
		if (srcThread == null || !srcThread.isAlive()) {
			srcThread = null;
			createSource();
			if (srcThread == null) {
				Logger.error("Cannot create source thread");
				return;
			}
			srcThread.start();
		}
		else {
			// A thread blocked in a wait has its sample count reset before goOn(), so a paused run
			// restarts its count.
			if (  srcThread.getState() == Thread.State.WAITING // Wake up to change run mode
				 ||
				  srcThread.getState() == Thread.State.TIMED_WAITING
			   )
				srcThread.resetSampleCount();
			srcThread.goOn();
		}
		// Reached for both a new and a resumed thread; when creation fails the method has already
		// returned.
		srcThread.startSending();
	}

	private void stop() {
		if (srcThread != null)
			srcThread.stopSending();
	}

	private void createSource() {
		// Validation failure and an unknown protocol string both leave srcThread null, and start()
		// reports that as a failed thread.
		if (!isOpModeValid()) return;

		if (protocol.compareTo(PROTOCOL_DMALOG) == 0) {
			srcThread = new DmaLogThread(getName());
		}
		else if (protocol.compareTo(PROTOCOL_RTDX) == 0) {
			srcThread = new RtdxLogThread(getName());
		}
		else {
			return;
		}
		// All settings are pushed before open(), because the thread reads them from its own
		// copies, not from this object.
		srcThread.setSamplesPerRun(samplesPerRun);
		srcThread.setOpMode(getOpMode());
		srcThread.setDataWaitTime(waitTime);
		srcThread.setInFileName(SolutionManager.getDefault().
								findAbsoluteFileName(inputFileName));
		srcThread.setOutFileName(SolutionManager.getDefault().
								findAbsoluteFileName(outputFileName));
		try {
			srcThread.open(svrName, svrPort);
		} catch (IOException e) {
			Logger.error("Cannot create SocketSource");
			srcThread = null;
		}
	}

	private void terminateSource() {
		// A thread that has already finished is left in place; start() will still replace it,
		// because it checks isAlive().
		if (srcThread != null && srcThread.isAlive()) {
			srcThread.close();
			srcThread = null;
		}
	}

	private SocketSourceThread.OpMode getOpMode() {
		// Example: "Socket and Save" gives SOCKET_WR, "File" gives FILE, and "Socket" or any
		// unknown text gives SOCKET.
		if (ioMode.compareTo(IOMODE_SOCKET_SV) == 0)
			return SocketSourceThread.OpMode.SOCKET_WR;
		if (ioMode.compareTo(IOMODE_FILE_IN) == 0)
			return SocketSourceThread.OpMode.FILE;
		return SocketSourceThread.OpMode.SOCKET;
	}

	private boolean isOpModeValid() {
		// Saving needs a non-empty output file name and file input needs a non-empty input file
		// name; plain socket mode needs neither.
		SocketSourceThread.OpMode opmode = getOpMode();
		if (opmode == SocketSourceThread.OpMode.SOCKET_WR) {
			if (   (outputFileName == null)
					||
					(outputFileName.length() == 0) )
			{
				Logger.error("Output file not specifed.");
				return false;
			}
		}
		else if (opmode == SocketSourceThread.OpMode.FILE) {
			if (   (inputFileName == null)
					||
					(inputFileName.length() == 0) )
			{
				Logger.error("Input file not specifed.");
				return false;
			}
		}
		else if (opmode == SocketSourceThread.OpMode.SOCKET) {
			return true;
		}
		else {
			Logger.error("Unknown OpMode.");
			return false;
		}
		return true;
	}

	private void lock() {
		// lock, unlock and reconfigure do nothing while no model is attached.
		if (model != null)
			model.lock();
	}

	private void unlock() {
		if (model != null)
			model.unLock();
	}

	private void reconfigure() {
		if (model != null)
			model.configureProcessor(this);
	}

	/**
	 * Owns the merge graph for one run. The graph is rebuilt in run() through startService and
	 * torn down in endService after the loop exits.
	 */
	public class DmaLogThread extends SocketSourceThread
							  implements RecordMerger.IOutputEventListener {

		/**
		 * Set to STARTED once the 0xFFFF start message has been sent, so the loop sends it only
		 * while IDLE.
		 */
		private TRANSAC svrState = TRANSAC.IDLE;

		/**
		 * Kept across loop passes: once a header is valid, later passes skip re-reading it and
		 * wait until the whole body is available.
		 */
		LogHeader currentPacket = new LogHeader();

		ArrayList<MLField>		channels = new ArrayList<MLField>();

		MLRecStream  			masterDataMerger;

		MLSequencer				masterTimedMerger = null;

		static final String		TIME_STR = "Time";

		public DmaLogThread(String name) {
			super(name);
			setupOutputChannels();
		}

		private MLField findChannel(int chan) {
			// Linear search in insertion order; the first channel whose id equals chan wins, so
			// any added channel with the same id is never matched.
			for(MLField l : channels) {
				if (l.isChannelMatch(chan))
					return l;
			}
			return null;
		}

		private void readHeader() {
			currentPacket.readFromSocket(socket);
		}

		/**
		 * Two placeholder outputs are created once at indices 0 and 1; reformatOutput later
		 * replaces their formats using the same indices.
		 */
		private void setupOutputChannels() {
			// The flag is on the outer instance, so threads created again by later starts reuse
			// outputs 0 and 1 instead of inserting more.
			if (DMALogDataSource.this.outputsAdded) return;
			DMALogDataSource.this.outputsAdded = true;

			ChannelDescriptor cd = new ChannelDescriptor("TimedLog");
			cd.addField(TIME_STR, ULong.class);
			cd.addField("Event", ULong.class);
			DataProcessor.Output out = new DataProcessor.Output();
			out.setFormat(cd);
			DMALogDataSource.this.outputs.add(0, out);

			cd = new ChannelDescriptor("UserLog");
			cd.addField("Source", ULong.class);
			cd.addField("Data", ULong.class);
			out = new DataProcessor.Output();
			out.setFormat(cd);
			DMALogDataSource.this.outputs.add(1, out);
		}

		private void reformatOutput() {

			// masterTimedMerger and masterDataMerger are built in runtimeConfig, which must run
			// first; the formats come from their output channels.
			DMALogDataSource.this.outputs.get(0).setFormat(masterTimedMerger.getOutChannel().getDescriptor());
			DMALogDataSource.this.outputs.get(1).setFormat(masterDataMerger.getOutChannel().getDescriptor());
			// Reconfiguring under the model lock lets downstream processors see both new formats
			// together.
			DMALogDataSource.this.lock();
			DMALogDataSource.this.reconfigure();
			DMALogDataSource.this.unlock();
		}

		private void runtimeConfig() {
			// Rebuilds the nine channels Ch0 to Ch8 on each service start; clearing first also
			// drops any extra channels added for unknown ids during the last run.
			ArrayList<MLRecord>		merger = new ArrayList<MLRecord>();

			channels.clear();
			ArrayList<String>	mfn = new ArrayList<String>();
			// mfn and dfn are single shared lists, so every timer channel has the one field Time
			// and every other channel has the one field Arg0.
			mfn.add(TIME_STR); // For Ch 0, 3 and 5
			ArrayList<String>	dfn = new ArrayList<String>();
			dfn.add("Arg0");
			for (int i = 0; i < 9; i++) {
				MLField f;
				// Channels 0, 3 and 5 are timers; all the others are data channels.
				if (i == 0 || i == 3 || i == 5) {
					f = new MLField(i, "Ch" + i, mfn);
					f.setType(LOGTYPE.TIMER);
				}
				else {
					f = new MLField(i, "Ch" + i, dfn);
					f.setType(LOGTYPE.DATA);
				}
				channels.add(f);
			}

		    // Each record groups a timer or data channel with the data channels that follow it:
		    // {0,1,2}, {3}, {4}, {5,6} and {7,8}. Adding a field connects that field to the record
		    // at its list index.
		    MLRecord r0 = new MLRecord(channels.get(0).name);
		    r0.add(channels.get(0));
		    r0.add(channels.get(1));
		    r0.add(channels.get(2));
		    r0.setup();
		    merger.add(r0);

		    MLRecord r1 = new MLRecord(channels.get(3).name);
		    r1.add(channels.get(3));
		    r1.setup();
		    merger.add(r1);

		    MLRecord r2 = new MLRecord(channels.get(4).name);
		    r2.add(channels.get(4));
		    r2.setup();
		    merger.add(r2);

		    MLRecord r3 = new MLRecord(channels.get(5).name);
		    r3.add(channels.get(5));
		    r3.add(channels.get(6));
		    r3.setup();
		    merger.add(r3);

		    MLRecord r4 = new MLRecord(channels.get(7).name);
		    r4.add(channels.get(7));
		    r4.add(channels.get(8));
		    r4.setup();
		    merger.add(r4);

		    // First level, merge timed data
		    masterTimedMerger = new MLSequencer("EventLog");
		    // Only the records led by a timer channel (Ch0, Ch3, Ch5) go to the timed sequencer,
		    // as its inputs 0 to 2.
		    masterTimedMerger.add(merger.get(0));
		    masterTimedMerger.add(merger.get(1));
		    masterTimedMerger.add(merger.get(3));
		    masterTimedMerger.setup();
		    masterTimedMerger.addOutputEventListener(this);

		    // Second layer merge data
		    masterDataMerger = new MLRecStream("DataLog");
		    // The records led by a data channel (Ch4, Ch7) become inputs 0 and 1 of the data
		    // stream merger.
		    masterDataMerger.add(merger.get(2));
		    masterDataMerger.add(merger.get(4));
		    masterDataMerger.setup();
		    masterDataMerger.addOutputEventListener(this);
		}

		private boolean startService() {
			runtimeConfig();
			reformatOutput();
			return true;
		}

		private boolean endService() {
			// Detaches the mergers from their MLRecords and from this listener before closing the
			// socket. The header is reset so that a stale size is not reused.
			masterTimedMerger.shutdown();
			masterDataMerger.shutdown();
			masterTimedMerger.removeOutputEventListener(this);
			masterDataMerger.removeOutputEventListener(this);
			if (socket != null) {
				socket.close();
				currentPacket.reset();
			}
			return true;
		}

		private void startTransaction() {
			// Sends the 0xFFFF value through socket.sendMsg and marks the transaction as started.
			socket.sendMsg(0xFFFF);
			svrState = TRANSAC.STARTED;
		}

		private void endTransaction() {
			svrState = TRANSAC.IDLE;
		}

		private boolean isTransactionDone() {
			return false;
		}

		private boolean isServiceDone() {
			return false;
		}

		public void run() {
			// With no opened socket the thread marks itself stopped and exits without building the
			// merge graph.
			if (socket == null) {
				stopped = true;
				return;
			}

			if (!startService()) {
				stopped = true;
				return;
			}

			while(!stopped) {
				if (svrState == TRANSAC.IDLE) {
					startTransaction();
				}

				// A header is read only when none is pending. If fewer than 12 bytes are available
				// it stays invalid, and the loop waits and tries again.
				if (!currentPacket.isValid()) {
					// read header
					readHeader();
					if (!currentPacket.isValid()) {
						idleForNewData();
						continue;
					}
				}
				if (isServiceDone()) {
					stopped = true;
					continue;
				}

				// read one packet
				MLField channel = null;
				// Data for an unknown channel id is still read, so the stream stays aligned. The
				// new channel is connected to nothing, so processChannel drops its records.
				channel = findChannel(currentPacket.chan);
				if (channel == null) {
					Logger.error("Undefined input channel of DMALog");
					channel = new MLField(currentPacket.chan, 1);
					channel.setType(LOGTYPE.DATA);
					channel.connectTo(null, 0);
					channels.add(channel);
				}

				int numAvail;
				try {
					numAvail = socket.available();
				} catch (IOException e1) {
					stopped = true;
					break;
				}
				// Body bytes are not read until the header's full size is available. Example: size
				// word 3 gives 12 bytes, so the loop waits while fewer than 12 bytes are buffered.
				if (numAvail < currentPacket.size) {
					// Wait for data
					idleForNewData();
					continue;
				}

				int prev = currentPacket.size;
				int bytesRead = channel.readFromSocket(currentPacket.size, socket);
				// readFromSocket returns whole records times record size, so a size that is not a
				// multiple of the record size stops the thread with an exception.
				if (bytesRead != prev) {
					stopped = true;
					throw new RuntimeException();
				}
				// Resetting only after the body is read makes the next pass read a fresh header.
				currentPacket.reset();

				// pass the packet's records to the channel's merger
				int n = channel.getNumRecords();
				// Records are taken in arrival order, and each is sent to the merger input the
				// channel is connected to.
				for(int i = 0; i < n; i++) {
					processChannel(channel, channel.removeRecord());
				}
				if (isTransactionDone()) {
					endTransaction();
					idleForNewData();
					continue;
				}
				// n is the number of records in this packet. idle(-1) is called when the sample
				// budget runs out or when sending is stopped.
				if (isSamplePerRunExpired(n)) {
					idle(-1);
				}
				if (stopSending) {
					idle(-1);
					// Fall through
				}
			}
			endService();
		}

		private void processChannel(MLField channel, IDataRecord rec) {
			// Copies the field array into a new Record before handing it to the channel's MLRecord
			// at the channel's input index.
			if (channel.connectedTo == null) return;

			Record r = new Record();
			r.setFields(rec.getFields());
			channel.connectedTo.processInput(channel.connectedToChan, r);
		}

		// RecordMerger.IOutputEventListener implementation
		public void onOutputReady(RecordMerger rec) {
			if (rec == masterTimedMerger) {
				// Each top-level merger output goes to the input connected to the matching output,
				// under the model lock. Output with no connected input is dropped.
				IDataProcessor.IInput in = DMALogDataSource.this.outputs.get(0).getInput();
				if (in != null) {
					DMALogDataSource.this.lock();
					in.processInput(rec.getOutputRecord().getFields());
					DMALogDataSource.this.unlock();
				}
			}
			else if (rec == masterDataMerger) {
				IDataProcessor.IInput in = DMALogDataSource.this.outputs.get(1).getInput();
				if (in != null) {
					DMALogDataSource.this.lock();
					in.processInput(rec.getOutputRecord().getFields());
					DMALogDataSource.this.unlock();
				}
			}
			else {
				// Any other merger reaching this listener is taken to be an MLRecord and forwarded
				// to the merger it is connected to.
				MLRecord mlr = (MLRecord)rec;
				if (mlr.connectedTo != null) {
					mlr.connectedTo.processInput(mlr.connectedToChan, mlr.getOutputRecord());
				}
			}
		}

		// classes

		public class FourBytesLog implements IDataRecord {

			/**
			 * One sample made of n 32-bit words; defVal is the value that reset() copies into
			 * every field.
			 */
			ULong[] fields = null;
			ULong	defVal = new ULong();

			public FourBytesLog(int n) {
				this.fields = new ULong[n];
				for (int i = 0; i < n; ++i)
					fields[i] = new ULong();
			}
			@Override
			public void reset() {
				for (int i = 0; i < fields.length; ++i)
					fields[i].copy(defVal);
			}
			@Override
			public int structSize() {
				// Example: a record with one field is 4 bytes, and one with two fields is 8 bytes.
				return fields.length * 4;
			}

			public boolean isValid() {
				return true;
			}

			@Override
			public void readFromSocket(SocketIOStream sock) {
				reset();
				try {
					// When too few bytes are buffered the record keeps the values set by reset().
					// run() checks availability first so that this does not happen in the packet
					// loop.
					if (sock.available() < structSize()) return;
					for(int i = 0; i < fields.length; ++i)
						fields[i].setInt(sock.readInt(DMALogDataSource.this.bigEndian));
				} catch (IOException e) {
					reset();
				}
			}

			@Override
			public IDataField[] getFields() {
				return fields;
			}
		}

		public class LogHeader implements IHeaderRecord {
			/**
			 * The 12-byte packet header holds three 32-bit words: channel, type and size. All
			 * three are -1 when no header is pending.
			 */
			int		chan = -1;
			int		type = -1;
			int		size = -1;

			@Override
			public void reset() {
				size = -1;
				type = -1;
				chan = -1;
			}

			@Override
			public int structSize() {
				return 12;
			}

			@Override
			public boolean isValid() {
				// Only size is checked for validity; chan and type are set in the same read, so
				// all three change together.
				if (size == -1) return false;
				return true;
			}

			@Override
			public void readFromSocket(SocketIOStream sock) {
				reset();
				try {
					if (sock.available() < structSize())
						return; // Let caller poll in the event background thread
								// triggers stop

					chan = sock.readInt(DMALogDataSource.this.bigEndian);
					type = sock.readInt(DMALogDataSource.this.bigEndian);
					size = sock.readInt(DMALogDataSource.this.bigEndian);
					// The size arrives as a count of 32-bit words and is kept in bytes; example: 5
					// words becomes 20.
					size *= 4;
				}
				catch (IOException e) {
					reset();
				}
			}
		}

	/**
	 * Describes one input channel by id and field names, and queues the records read from each
	 * packet until run() drains them.
	 */
	public class FixedFieldsLogChannel {
		public String		name;
		int		chanID;
		private ChannelDescriptor cd = null;
		private ArrayList<IDataRecord>	records = new ArrayList<IDataRecord>();
		private FourBytesLog	sampleRec;
		ArrayList<String>	fieldNames;

		public FixedFieldsLogChannel(int	id, int fieldCount) {
			this.chanID = id;
			name = "Ch"+id;
			fieldNames = new ArrayList<String>();
			for(int i = 0; i < fieldCount; ++i)
				fieldNames.add("Arg" + i);
		    this.sampleRec = new FourBytesLog(fieldCount);
		    createChannelDescriptor();
		}

		public FixedFieldsLogChannel(int 	id,
									 String name,
									 ArrayList<String> fieldNames) {
			this.chanID = id;
			// A null or empty name falls back to "Ch" plus the id; example: id 4 gives "Ch4".
			if (	 (name == null)
					 ||
					 (name.length() == 0) )
				this.name = "Ch"+id;
			else
				this.name = name;
			this.fieldNames = fieldNames;
		    this.sampleRec = new FourBytesLog(fieldNames.size());
		    createChannelDescriptor();
		}

		private void createChannelDescriptor() {
			// Each field name becomes a ULong field, in list order.
			cd = new ChannelDescriptor(name);
			for(int i = 0; i < fieldNames.size(); ++i)
				cd.addField(fieldNames.get(i), ULong.class);
		}

		public ChannelDescriptor getChannelDescriptor() {
			return cd;
		}

		public boolean isChannelMatch(int chan) {
			if (this.chanID == chan) return true;
			return false;
		}

		public int getNumRecords() {
			return records.size();
		}

		public int addRecord(IDataRecord rec) {
			records.add(rec);
			return records.size();
		}

		public IDataRecord peekRecord() {
			if (records.size() < 1) return null;
			return records.get(0);
		}

		public IDataRecord removeRecord() {
			if (records.size() < 1) return null;
			// Records are removed from the front, so they come out in the order they were read.
			return records.remove(0);
		}

		public int readFromSocket(int byteCount,
								   SocketIOStream sock) {
			// Example: one field gives a unit of 4; a byteCount of 12 reads 3 records and returns
			// 12. A byteCount of 14 logs an error, reads 3 records and returns 12, which run()
			// treats as a mismatch.
			int unit = sampleRec.structSize();
			int n = byteCount / unit;
			if (byteCount % unit != 0)
				Logger.error("Invalid packet size.", new RuntimeException());

			int	an = fieldNames.size();
			for(int i = 0; i < n; i++) {
				FourBytesLog l = new FourBytesLog(an);
				l.readFromSocket(sock);
				addRecord(l);
			}
			return n * unit;
		}
	}

		/**
		 * Adds a log type and a link to the MLRecord input this channel feeds. connectTo(null, 0)
		 * leaves the channel unconnected.
		 */
		public class MLField extends FixedFieldsLogChannel {
			public MLField(int id, int fieldCount) {
				super(id, fieldCount);
			}

			public MLField(int 	id,
					 	   String name,
					 	   ArrayList<String> fieldNames)
			{
				super(id, name, fieldNames);
			}

			LOGTYPE			type = LOGTYPE.DATA;
			public void setType(LOGTYPE type) {
				this.type = type;
			}

			MLRecord		connectedTo = null;
			int				connectedToChan;

			public void connectTo(MLRecord merger, int chan) {
				connectedTo = merger;
				connectedToChan = chan;
			}

			// Call only after all fields are collected
			public ChannelDescriptor getChannelDescriptor(
															boolean hasTimer)
			{
				ChannelDescriptor cd = super.getChannelDescriptor();
				// Without hasTimer the plain channel descriptor is returned. With it, a timer
				// channel gets its field 0 moved to the front followed by an Event field, and a
				// data channel gets a Source field added before its fields.
				if (!hasTimer) return cd;

				if (type == LOGTYPE.TIMER) {
					ToTimeEventLog	c = new ToTimeEventLog("", 0);
					return c.init(cd, 0);
				}
				else {
					ToSourceLog	c = new ToSourceLog("", 0);
					return c.init(cd);
				}
			}
		}

		/**
		 * Merges the data-led MLRecords in PushEveryRecord mode. Each input's output record is
		 * forwarded back into this merger at that input's index.
		 */
		public class MLRecStream extends RecordMerger
							  implements RecordMerger.IOutputEventListener
		{
			ArrayList<MLRecord>	inputs = new ArrayList<MLRecord>();

			public MLRecStream(String name) {
				super(name);
				super.setHistoryMode(RecordMerger.HistoryMode.SetDefault);
				super.setOpMode(RecordMerger.OutputMode.PushEveryRecord);
			}

			public void add(MLRecord input) {
				inputs.add(input);
				// The input's index in this merger is its position at add time; setup() must run
				// after all adds, because it builds descriptors in that order.
				input.connectTo(this, inputs.size()-1);
				input.addOutputEventListener(this);
			}

			public void setup() {
				ArrayList<IChannelDescriptor>	descriptors
					= new ArrayList<IChannelDescriptor>();
				for(MLRecord i : inputs)
					descriptors.add(i.getOutChannel().getDescriptor());
				super.setupByDescriptor(descriptors, null);
			}

			// RecordMerger.IOutputEventListener implemetnation
			@Override
			public void onOutputReady(RecordMerger r) {
				// Every source this listener is registered on comes through add(), so the cast
				// holds for those sources.
				MLRecord rec = (MLRecord)r;
				if (rec.connectedTo != null)
					rec.connectedTo.processInput(rec.connectedToChan,
							 rec.getOutputRecord());
			}

			public void shutdown() {
				for(MLRecord i : inputs)
					i.removeOutputEventListener(this);
			}

		} // class MLRecStream extends RecordMerger

		/**
		 * Merges one leading channel with the channels that follow it in MergeAll mode, using Time
		 * as the single shared field.
		 */
		public class MLRecord extends RecordMerger {
			ArrayList<MLField>	inputs = new ArrayList<MLField>();
			public MLRecord(String name) {
				super(name);
				super.setHistoryMode(RecordMerger.HistoryMode.SetDefault);
				super.setOpMode(RecordMerger.OutputMode.MergeAll);
			}
			RecordMerger	connectedTo = null;
			int				connectedToChan;

			public void connectTo(RecordMerger merger, int chan) {
				connectedTo = merger;
				connectedToChan = chan;
			}

			public void add(MLField input) {
				inputs.add(input);
				input.connectTo(this, inputs.size()-1);
			}

			public void setup() {
				ArrayList<IChannelDescriptor>	descriptors
					= new ArrayList<IChannelDescriptor>();
				// Only the first input has descriptors.size() == 0, so only the leading channel's
				// descriptor is converted. Example: Ch0's [Time] becomes [Time, Event] and Ch4's
				// [Arg0] becomes [Source, Arg0], while Ch1 and Ch2 keep [Arg0].
				for(MLField i : inputs)
					descriptors.add(i.getChannelDescriptor(
								descriptors.size() == 0));
				ArrayList<String> oneFields = new ArrayList<String>();
				oneFields.add(DmaLogThread.TIME_STR);
				super.setupByDescriptor(descriptors, oneFields);
			}

			public boolean isTimer() {
				// Decided by the first added field, so calling this before any add() fails on an
				// empty list.
				if (inputs.get(0).type == LOGTYPE.TIMER)
					return true;
				return false;
			}

		} // class MLRecord extends RecordMerger

		/**
		 * Merges the timer-led MLRecords in SingleSmallest mode, with Time as the shared field.
		 * Inputs are registered like MLRecStream's, by add order.
		 */
		public class MLSequencer extends RecordMerger
									implements RecordMerger.IOutputEventListener
		{
			ArrayList<MLRecord>	inputs = new ArrayList<MLRecord>();

			public MLSequencer(String name) {
				super(name);
				super.setHistoryMode(RecordMerger.HistoryMode.SetDefault);
				super.setOpMode(RecordMerger.OutputMode.SingleSmallest);
			}

			public void add(MLRecord input) {
				inputs.add(input);
				input.connectTo(this, inputs.size()-1);
				input.addOutputEventListener(this);
			}

			public void setup() {
				ArrayList<String> oneFields = new ArrayList<String>();
				oneFields.add(DmaLogThread.TIME_STR);
				ArrayList<IChannelDescriptor>	descriptors
					= new ArrayList<IChannelDescriptor>();
				for(MLRecord i : inputs)
					descriptors.add(i.getOutChannel().getDescriptor());
				super.setupByDescriptor(descriptors, oneFields);
			}

			// RecordMerger.IOutputEventListener implemetnation
			@Override
			public void onOutputReady(RecordMerger r) {
				MLRecord rec = (MLRecord)r;
				if (rec.connectedTo != null)
					rec.connectedTo.processInput(rec.connectedToChan,
							 rec.getOutputRecord());
			}

			public void shutdown() {
				for(MLRecord i : inputs)
					i.removeOutputEventListener(this);
			}

		} // class MLSequencer extends RecordMerger

	} // class DmaLogThread extends SocketSourceThread

	/**
	 * Selected by the RTDX protocol. It adds only a constructor to SocketSourceThread.
	 */
	public class RtdxLogThread extends SocketSourceThread {

		public RtdxLogThread(String name) {
			super(name);
		}

	}

	/*
	 * Log data types
	 */
	public enum LOGTYPE       { TIMER, COUNTER, DATA }
	/**
	 * Tracks whether the start message for the current transaction has been sent.
	 */
	public enum TRANSAC		  { IDLE, STARTED }
	public enum TIMER_SUBTYPE { START, END }

	/**
	 * Builds a descriptor and a reusable output record that put the time field first, then an
	 * Event field holding eventID, then the other input fields.
	 */
	public class ToTimeEventLog  {
		protected String	eventName = null;
		protected int		eventID = 0;
		protected int		timeIndex = -1;

		ChannelDescriptor	cd = null;
		IDataField[]		outRec = null;

		public ToTimeEventLog(String name, int id) {
			this.eventName = name;
			this.eventID = id;
		}

		public ChannelDescriptor init(ChannelDescriptor inCd, int timeIndex) {
			// timeIndex must name an existing input field. On a bad index this throws, while a
			// failure to create the record returns null instead.
			if (timeIndex < 0 || timeIndex >= inCd.fieldCount())
				throw new RuntimeException();
			this.timeIndex = timeIndex;

			cd = new com.ti.dvt.datamodel.core.ChannelDescriptor(inCd.name());
			cd.addField(inCd.fieldName(timeIndex), inCd.fieldType(timeIndex));
			cd.addField("Event", ULong.class);
			for(int j = 0; j < inCd.fieldCount(); ++j) {
				if (   (j == timeIndex) ) continue;
				cd.addField(inCd.fieldName(j), inCd.fieldType(j));
			}
			try {
				// The output record is created once and reused. Event is field 1 and is set here,
				// so convert() never writes it.
				outRec = cd.createRecord();
				((ULong)outRec[1]).setInt(eventID);
			}
			catch(Exception e) {
				cd = null;
				outRec = null;
			}
			return cd;
		}

		public IDataField[] convert(IDataField[] inRec) {
			// Field 0: time
			outRec[0].copy(inRec[timeIndex]);

			// Field 1 reserved for event ID
			// Field 2.. remaining fields
			// The output has one field more than the input (the event ID)
			int writePointer = 2;
			for(int j = 0;
					j < cd.fieldCount() - 1;
					++j,	++writePointer)
			{
				if (j == timeIndex) writePointer--;
				else outRec[writePointer].copy(inRec[j]);
			}

			return outRec;
		}
	}

	/**
	 * Builds a descriptor that adds a Source field holding srcID before all input fields, with a
	 * reusable record whose field 0 is set once.
	 */
	public class ToSourceLog {
		protected String	srcName = null;
		protected int		srcID = 0;

		ChannelDescriptor	cd = null;
		IDataField[]		outRec = null;

		public ToSourceLog(String name, int id) {
			this.srcName = name;
			this.srcID = id;
		}

		public ChannelDescriptor init(ChannelDescriptor inCd) {

			cd = new com.ti.dvt.datamodel.core.ChannelDescriptor(inCd.name());
			// Example: an input of [Arg0] gives [Source, Arg0]. A failure to create the record
			// makes init return null.
			cd.addField("Source", ULong.class);
			for(int j = 0; j < inCd.fieldCount(); ++j) {
				cd.addField(inCd.fieldName(j), inCd.fieldType(j));
			}
			try {
				outRec = cd.createRecord();
				((ULong)outRec[0]).setInt(srcID);
			}
			catch(Exception e) {
				cd = null;
				outRec = null;
			}
			return cd;
		}

	}

} // class DMALogDataSource extends DataProcessor

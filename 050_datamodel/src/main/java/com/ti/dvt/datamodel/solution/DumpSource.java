package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.ITrigger;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.TriggerAction;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Simulated source with no inputs that feeds four outputs: combined, Log, Trace and MemoryDump; a
 * Timer drives sendData every 100 ms while flowing.
 */
public class DumpSource extends DataProcessor implements IFlowControl.ISource, ITrigger.IActionProvider{

	// Field names
	private static final String SEQUENCEID = "SeqID";
	private static final String TIMESTAMP = "Time";
	private static final String DATA = "Data";

	private static final String LOGDATA = "LogData";
	private static final String SIZE = "Size";

	private static final String ADDRESS = "Address";
	private static final String ERROR = "Error";
	private static final String RW = "RW";
	private static final String INITIATOR = "Initiator";
	private static final String WIND = "Window";
	private static final String WT = "Tracer";
	private static final String SOURCE = "Source";
	private static final String SECURITY = "Security";
	private static final String ENDIAN = "Endian";

	// Channel subscription names

	private static final String chanAll = "All";
	private static final String chanLog = "Log";
	private static final String chanTrace = "Trace";
	private static final String chanDump = "MemoryDump";


	// Scalar values

	private static final String srcARM = "ARM"; 
	private static final String srcDSP = "DSP"; 
	private static final String srcDMA = "DMA"; 

	private static final String rwRead = "Read"; 
	private static final String rwWrite = "Write"; 
	private static final String msgStart = "Start"; 
	private static final String msgStop = "Stop"; 

	private static final int idARM = 1;
	private static final int idDSP = 2;
	private static final int idDMA = 3;


	// Combined channel format: the fields of the Log, Trace and MemoryDump
	// channels, with each shared field name appearing only once

                 //  Field name   Interpretation
	private static final int idxAllSeq = 0;  //  SeqID        Sequence ID
	private static final int idxAllTime = 1;  //  Time         System time
	private static final int idxAllErr = 2;  //  Error        Error code
	private static final int idxAllSrc = 3;  //  Source       Log source (ARM, DSP, ...)
	private static final int idxAllAddr = 4;  //  Address      Log or Trace address
	private static final int idxAllLogData = 5;  //  LogData      Log data value
	private static final int idxAllRW = 6;  //  RW           Read or Write
	private static final int idxAllTraceData = 7;  //  Data         Value read or written
	private static final int idxAllInit = 8;  //  Initiator    Host that initiated the transfer
	private static final int idxAllWind = 9;  //  Window       Window number
	private static final int idxAllWT = 10; //  Tracer       Tracer number
	private static final int idxAllSecur = 11; //  Security
	private static final int idxAllEndian = 12; //  Endian       Endian-ness of the host
	private static final int idxAllSize = 13; //  Size         Size of the memory dump

	// Log-specific format description

	private static final int idxLogSeq = 0;    //  Sequence ID
	private static final int idxLogTime = 1;    //  System time
	private static final int idxLogErr = 2;    //  Error code
	private static final int idxLogSrc = 3;    //  Log source (ARM, DSP, ...)
	private static final int idxLogAddr = 4;    //  Log address
	private static final int idxLogData = 5;    //  Log data value

	// Trace-specific format description

	private static final int idxTraceSeq =  0;  //  Sequence ID
	private static final int idxTraceTime = 1;  //  System time
	private static final int idxTraceErr =  2;  //  Error code
	private static final int idxTraceRW =   3;  //  Read or Write
	private static final int idxTraceAddr = 4;  //  Trace address
	private static final int idxTraceData = 5;  //  Value read or written
	private static final int idxTraceInit = 6;  //  Host that initiated the transfer
	private static final int idxTraceWind = 7;  //  Window number
	private static final int idxTraceWT =   8; //  Tracer number
	private static final int idxTraceSecur =9; //  Security
	private static final int idxTraceEndian=10; //  Endian-ness of the host

	// MemoryDump channel format description

	private static final int idxDumpSeq =   0;  //  Sequence ID
	private static final int idxDumpErr =   1;  //  Error code
	private static final int idxDumpSize =  2;  //  Size of the dump
	private static final int idxDumpData =  3;  //  Data of the dump

	/**
	 * Output indices; setAllChannels adds outputs in this order, so each constant must equal the
	 * position of its channel in outputs.
	 */
	private static final int ALL = 0;
	private static final int LOG = 1;
	private static final int TRACE = 2;
	private static final int MEMORYDUMP = 3;

	// Data bins to be sent out
	
	private IDataField[] dataAll;
	private IDataField[] dataLog;
	private IDataField[] dataTrace;
	private IDataField[] dataMemDump;

	// internal state
	private long seqno = 0;
	private int sampleCount = 0;

	private Random rand = new Random();
	private int yAmp = 50;
	private int xMode = 0;
	private int yMode = 1;
	private int samplesPerRun = 0;
	private int blockSize = 1;

	UByteArray dumpDataArray = new UByteArray();
	boolean flow;


	public DumpSource() {
		setAllChannels();
	}
	
	private void setAllChannels() {
		// create the ChannelDescriptors and channel records
		ChannelDescriptor chDesc = null;
		Output output = new Output();
		
		chDesc = makeCombinedChannel();
		if (chDesc != null) {
			output.setFormat(chDesc);
			// If a channel's record cannot be created its output is skipped, which shifts later
			// indices and breaks the ALL/LOG/TRACE/MEMORYDUMP mapping.
			outputs.add(ALL, output);
		}
		
		output = new Output();
		chDesc = makeLogChannel();
		if (chDesc != null) {
			output.setFormat(chDesc);
			outputs.add(LOG, output);
		}
		
		output = new Output();
		chDesc = makeTraceChannel();
		if (chDesc != null) {
			output.setFormat(chDesc);
			outputs.add(TRACE, output);
		}
		
		output = new Output();
		chDesc = makeMemDumpChannel();
		if (chDesc != null) {
			output.setFormat(chDesc);
			outputs.add(MEMORYDUMP, output);
		}

	}

	/**
	 * Field order here must match the idxAll* constants, since records are read by position.
	 */
	private ChannelDescriptor makeCombinedChannel() {
		ChannelDescriptor chDesc = new ChannelDescriptor(chanAll);
		chDesc.addField(SEQUENCEID, ULong.class);
		chDesc.addField(TIMESTAMP, ULong.class);
		chDesc.addField(ERROR, UByte.class);
		chDesc.addField(SOURCE, Label.class);
		chDesc.addField(ADDRESS, UInteger.class);
		chDesc.addField(LOGDATA, UInteger.class);
		chDesc.addField(RW, Label.class);
		chDesc.addField(DATA, ULong.class);
		chDesc.addField(INITIATOR, Label.class);
		chDesc.addField(WIND, UByte.class);
		chDesc.addField(WT, UByte.class);
		chDesc.addField(SECURITY, BooleanFlag.class);
		chDesc.addField(ENDIAN, BooleanFlag.class);
		chDesc.addField(SIZE, UShort.class);

		try {
			dataAll = chDesc.createRecord();
			return chDesc;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Field order must match the idxLog* constants.
	 */
	private ChannelDescriptor makeLogChannel() {
		ChannelDescriptor chDesc = new ChannelDescriptor(chanLog);
		chDesc.addField(SEQUENCEID, ULong.class);
		chDesc.addField(TIMESTAMP, ULong.class);
		chDesc.addField(ERROR, UByte.class);
		chDesc.addField(SOURCE, Label.class);
		chDesc.addField(ADDRESS, UInteger.class);
		chDesc.addField(LOGDATA, UInteger.class);
		
		try {
			dataLog = chDesc.createRecord();
			return chDesc;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Field order must match the idxTrace* constants.
	 */
	private ChannelDescriptor makeTraceChannel() {
		ChannelDescriptor chDesc = new ChannelDescriptor(chanTrace);
		chDesc.addField(SEQUENCEID, ULong.class);
		chDesc.addField(TIMESTAMP, ULong.class);
		chDesc.addField(ERROR, UByte.class);
		chDesc.addField(RW, Label.class);
		chDesc.addField(ADDRESS, UInteger.class);
		chDesc.addField(DATA, ULong.class);
		chDesc.addField(INITIATOR, Label.class);
		chDesc.addField(WIND, UByte.class);
		chDesc.addField(WT, UByte.class);
		chDesc.addField(SECURITY, BooleanFlag.class);
		chDesc.addField(ENDIAN, BooleanFlag.class);
		
		try {
			dataTrace = chDesc.createRecord();
			return chDesc;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Field order must match the idxDump* constants.
	 */
	private ChannelDescriptor makeMemDumpChannel() {
		ChannelDescriptor chDesc = new ChannelDescriptor(chanDump);
		chDesc.addField(SEQUENCEID, ULong.class);
		chDesc.addField(ERROR, UByte.class);
		chDesc.addField(SIZE, UShort.class);
		chDesc.addField(DATA, UByteArray.class);
		
		try {
			dataMemDump = chDesc.createRecord();
			return chDesc;
		} catch (Exception e) {
			return null;
		}
	}

	////////////////////////////////////////////////////
	///////////// IDataProcessor, IFlowControl //////////
	////////////////////////////////////////////////////


	public int getNumInputs() {
		return 0;
	}

	public IDataProcessor.IInput getInput(int nInput) {
		return null;
	}

	public boolean getFlow() {
		return flow;
	}

	public void setFlow( boolean flow ) {
		this.flow = flow;
		if( flow )
			start();
		else
			stop();
	}

	/**
	 * Ignored while already flowing; otherwise runs until nSamples samples have been sent, then
	 * sendData turns flow off. nSamples of 0 or less means run without limit.
	 */
	public void runAndStopAfter( int nSamples ){
		if( flow == true )
			return;
		this.samplesPerRun = nSamples;
		start();
	}

	// End of IDataProcessor

	private long lsin( long x, long amp ){
		// Sine of x degrees shifted up by amp, so the result lies in 0..2*amp; e.g. x=90, amp=50
		// gives 100, x=270 gives 0.
		return (long)(( Math.sin(x * PI / 180) * amp ) + amp );
	}

	/**
	 * Clears every combined field so values from the previous record type never leak into the next
	 * one, since the same dataAll array is reused for Log, Trace and MemoryDump.
	 */
	private void emptyCombinedRecord() {
		((ULong)dataAll[idxAllSeq]).setUninitialized();
		((ULong)dataAll[idxAllTime]).setUninitialized();
		((UByte)dataAll[idxAllErr]).setUninitialized();
		((UInteger)dataAll[idxAllAddr]).setUninitialized();
		((Label)dataAll[idxAllSrc]).setText("");
		((UInteger)dataAll[idxAllLogData]).setUninitialized();
		((Label)dataAll[idxAllRW]).setText("");
		((ULong)dataAll[idxAllTraceData]).setUninitialized();
		((Label)dataAll[idxAllInit]).setText("");
		((UByte)dataAll[idxAllWind]).setUninitialized();
		((UByte)dataAll[idxAllWT]).setUninitialized();
		((BooleanFlag)dataAll[idxAllSecur]).setUninitialized();
		((BooleanFlag)dataAll[idxAllEndian]).setUninitialized();
		((UShort)dataAll[idxAllSize]).setUninitialized();		
	}
	  
	static final double PI = 3.1415926;

	// Simulated Log data stream
	// We generate a mixed stream of ARM Log data (addresses 0-3)
	// and DSP Log data (addresses 256-259)
	private void sendLog( int channel ){
		long x = 0;
		long y = 0;
		long time = 0;
		byte err = 0;
		int logAddr = 0;
		String src = srcARM;
		int logData = 0;
		
		x = seqno;
		time = seqno * 2;

		// Address is a proxy for source here:
		// ARM records use addresses 0-3, DSP records the same range offset by 0x100.

		logAddr = (int)( x & 3 );  // range: 0-3

		// yMode 0 produces uniform noise in 0..yAmp-1 and requires yAmp > 0, since Random.nextInt
		// throws otherwise.
		if (yMode == 0) {
			y = rand.nextInt( yAmp );
			long l = rand.nextInt( yAmp );
			src = srcARM;
		} else if (yMode == 1 || yMode == 2) {
			switch (channel) {
			case 0:
			default:
				y = lsin( x, yAmp );
				src = srcARM;
				break;
			case 1:
				logAddr += 0x100;
				// DSP amplitude itself varies with x: half of a 0..2*yAmp sine, so values stay
				// within 0..2*yAmp.
				y = lsin( x*2, lsin( x, yAmp )/2 );
				src = srcDSP;
				break;
			}
		}

		// Cleared before filling so the combined record carries only Log fields.
		emptyCombinedRecord();
		
		((ULong)dataLog[idxLogSeq]).setLong(x);
		((ULong)dataLog[idxLogTime]).setLong(time);
		((UByte)dataLog[idxLogErr]).setByte(err);
		((UInteger)dataLog[idxLogAddr]).setInteger(logAddr);
		((Label)dataLog[idxLogSrc]).setText(src);

		logData = (int)y;
		((UInteger)dataLog[idxLogData]).setInteger(logData);

		// Combined
		((ULong)dataAll[idxAllSeq]).setLong(x);
		((ULong)dataAll[idxAllTime]).setLong(time);
		((UByte)dataAll[idxAllErr]).setByte(err);
		((UInteger)dataAll[idxAllAddr]).setInteger(logAddr);
		((Label)dataAll[idxAllSrc]).setText(src);
		((UInteger)dataAll[idxAllLogData]).setInteger(logData);

		// Both records are delivered under one model lock so consumers see the combined and Log
		// records together.
		model.lock();

		// Send the combined data
		IDataProcessor.IInput in = getOutput(ALL).getInput();
		if ( in != null )
			in.processInput(dataAll);

		// Send the Log data
		in = getOutput(LOG).getInput();
		if ( in != null )
			in.processInput(dataLog);

		model.unLock();

	}

	// Simulated Trace data
	// ARM issues a Trace record at sequence numbers 180 and 359 of every 360,
	// DSP at 100 and 169 of every 180
	private void sendTrace( int channel ){
		int traceAddr = 0;
		long traceData = 0;
		String rw = null;
		String src = null;
		long time = 0;
		boolean bigEndian = false;

		long x = 0;
		x = seqno;
		time = seqno*2;

		// Cleared even when the method returns early below; the combined record is only sent when
		// a Trace record is produced.
		emptyCombinedRecord();

		switch ( yMode ) {
		case 0:
			// Noise
			return;
		case 1:
			// Single host
		case 2:
			// Dual host simulation
		default:
			break;
		}

		if ( yMode == 1 || yMode == 2 ) {
			switch ( channel ) {
			case 0:
			default:
				// With seqno counting up by one, ARM reads at 180 and writes at 359 each 360
				// steps; in time mode (xMode 1) these residues are rarely hit.
				long armStep = seqno % 360;
				bigEndian = false;
				src = srcARM;
				if ( armStep == 180)
					rw = rwRead;
				else if ( armStep == 359)
					rw = rwWrite;
				else return;
				break;
			case 1:
				long dspStep = seqno % 180;
				bigEndian = true;
				src = srcDSP;
				if ( dspStep == 100 )
					rw = rwRead;
				else if ( dspStep == 169)
					rw = rwWrite;
				else return;
				break;
			}
		}


		// Trace address packs the tracer number (below 4) into bits 16 and up
		// and the window number (below 16) into the low bits

		int wt  = rand.nextInt( 4 );
		int wind = rand.nextInt( 16 );

		// e.g. wt=2, wind=5 gives 0x20005.
		traceAddr = (wt<<16) | wind;
		traceData = rand.nextInt( 256 );

		// Trace channel
		((ULong)dataTrace[idxTraceSeq]).setLong(x);
		((ULong)dataTrace[idxTraceTime]).setLong(time);
		((UInteger)dataTrace[idxTraceAddr]).setInteger(traceAddr);
		((ULong)dataTrace[idxTraceData]).setLong(traceData);
		((Label)dataTrace[idxTraceInit]).setText(src);
		((Label)dataTrace[idxTraceRW]).setText(rw);
		((UByte)dataTrace[idxTraceWind]).setByte((byte)wind);
		((UByte)dataTrace[idxTraceWT]).setByte((byte)wt);
		((BooleanFlag)dataTrace[idxTraceEndian]).setFlag(bigEndian);


		// Combined channel
		((ULong)dataAll[idxAllSeq]).setLong(x);
		((ULong)dataAll[idxAllTime]).setLong(time);
		((UInteger)dataAll[idxAllAddr]).setInteger(traceAddr);
		((ULong)dataAll[idxAllTraceData]).setLong(traceData);
		((Label)dataAll[idxAllInit]).setText(src);
		((Label)dataAll[idxAllRW]).setText(rw);
		((UByte)dataAll[idxAllWind]).setByte((byte)wind);
		((UByte)dataAll[idxAllWT]).setByte((byte)wt);
		((BooleanFlag)dataAll[idxAllEndian]).setFlag(bigEndian);

		model.lock();

		// Send the combined data
		IDataProcessor.IInput in = getOutput(ALL).getInput();
		if ( in != null )
			in.processInput(dataAll);
		in = getOutput(TRACE).getInput();
		if ( in != null )
			in.processInput(dataTrace);
		model.unLock();

	}

	// Simulated MemoryDump: one record every 200 sequence numbers,
	// carrying the low 4 bytes of the sequence number, least significant first.

	private void sendMemDump(){

		long tempv = seqno;
		long x = seqno;
		byte[] dumpDataBytes = new byte[4];
		
		// Only sequence numbers divisible by 200 produce a dump, including 0 after reset when
		// seqno counts from the timer.
		if ( seqno % 200 != 0 )
			return;

			for ( int i=0; i < 4; i++ ) {
				// Least significant byte first: seqno 0x1234 gives bytes 34 12 00 00.
				dumpDataBytes[i] = (byte)(tempv & 0xff);
				tempv >>=8;
			}

		emptyCombinedRecord();

		((ULong)dataAll[idxAllSeq]).setLong(x);
		((UByte)dataAll[idxAllErr]).setByte((byte)0);
		((UShort)dataAll[idxAllSize]).setShort((short)4);
		
		((ULong)dataMemDump[idxDumpSeq]).setLong(x);
		((UByte)dataMemDump[idxDumpErr]).setByte((byte)0);
		((UShort)dataMemDump[idxDumpSize]).setShort((short)4);
		((UByteArray)dataMemDump[idxDumpData]).setUByteArray(dumpDataBytes);
		
		model.lock();

		// Send the combined data
		IDataProcessor.IInput in = getOutput(ALL).getInput();
		if ( in != null )
			in.processInput(dataAll);

		// Send non-combined MemDump data
		in = getOutput(MEMORYDUMP).getInput();
		if ( in != null )
			in.processInput(dataMemDump);
		model.unLock();
	}

	// This is the main workhorse method that gets called on the Timer interval
	// to produce data records
	private boolean busy = false;

	/**
	 * Runs on the Timer thread; busy skips a tick whose predecessor is still running. Each call
	 * emits blockSize samples, or fewer if the run limit is reached.
	 */
	public void sendData(){
		if ( busy == true )
			return;
		busy = true;
		int tempBlockSize = blockSize;
		while ( tempBlockSize > 0 ) {

			if ( xMode == 0 ) {
				seqno++;
			} else if ( xMode == 1 ) {
				// In time mode seqno holds wall-clock milliseconds, so the modulo-based Trace and
				// MemoryDump schedules depend on clock timing.
				seqno = System.currentTimeMillis();
			}
			
			sendLog(0);
			sendTrace(0);
			sendMemDump();
			
			if ( yMode == 2 ) {
				// Dual Host simulation: another set of Log+Trace
				// from DSP host
				sendLog(1);
				sendTrace(1);
			}
			
			// Done with one data point in this round
			// See if we are through with this "run"
			++sampleCount;
			--tempBlockSize;
			// setFlow(false) cancels the Timer from inside its own task, which stops further ticks
			// without interrupting this one.
			if(samplesPerRun > 0 && sampleCount >= samplesPerRun){
				setFlow(false);
				sampleCount = 0;
				break;
			}
		}
		busy = false;
	}

	private boolean isRunning = false;
	
	private Timer timer;
	
	/**
	 * Sends a Start discontinuity on Log, Trace and MemoryDump, but not the combined output,
	 * before the first data tick, which the Timer schedules 100 ms later.
	 */
	private void start(){
		if(isRunning){
			return;
		}
		isRunning = true;
		
		model.lock();
		IDataProcessor.IInput in = getOutput(LOG).getInput();
		if(in != null) {
	        in.processDiscontinuity(msgStart);
		}
			
		in = getOutput(TRACE).getInput();
		if( in != null )
			in.processDiscontinuity(msgStart);

		in = getOutput(MEMORYDUMP).getInput();
		if( in != null )
			in.processDiscontinuity(msgStart);
		model.unLock();
		
		
		TimerTask task = new TimerTask(){
			public void run() {
				sendData();
			}
		};
		timer = new Timer();
		// A fresh Timer per start, because a cancelled Timer cannot be rescheduled.
		timer.schedule(task, 100,100);
	}

	/**
	 * Resets sampleCount so the next runAndStopAfter counts from zero, then sends Stop on the same
	 * three outputs as start.
	 */
	private void stop(){
		if(!isRunning){
			return;
		}
		isRunning = false;
		sampleCount = 0;
		timer.cancel();
		timer = null;
		
		model.lock();
		IDataProcessor.IInput in = getOutput(LOG).getInput();
		if(in != null) {
			in.processDiscontinuity(msgStop);
		}
		
		in = getOutput(TRACE).getInput();
		if(in != null) {
			in.processDiscontinuity(msgStop);
		}
		
		in = getOutput(MEMORYDUMP).getInput();
		if(in != null) {
			in.processDiscontinuity(msgStop);
		}
		model.unLock();
	}

	/**
	 * Restarts the sequence only; it has no effect on wall-clock mode, where each sample
	 * overwrites seqno.
	 */
	public void reset(){
		seqno = 0;
	}

	// Getters and setters
	public int getXMode(){
		return xMode;
	}
	public void setXMode( int mode ){
			xMode = mode;
	}

	public int getYMode(){
		return yMode;
	}
	public void setYMode( int mode ){
			yMode = mode;
	}

	public int getYAmp(){
		return yAmp;
	}
	public void setYAmp( int amp ){
		yAmp = amp;
	}

	public int getSamplesPerRun(){
		return samplesPerRun;
	}

	public void setSamplesPerRun( int cyclesPerRun ){
		this.samplesPerRun = cyclesPerRun;
	}
	public int getBlockSize(){
		return blockSize;
	}

	public void setBlockSize( int blockSize ){
		this.blockSize = blockSize;
	}
	
	private ArrayList<ITrigger.IAction> actions = null;
	/**
	 * Created lazily once and then the same list is returned on every call.
	 */
	public ArrayList<ITrigger.IAction> getActions() {
		if(actions != null) {
			return actions;
		}

		actions = new ArrayList<ITrigger.IAction>();
		actions.add(new TriggerAction.Start(this));
		actions.add(new TriggerAction.Stop(this));
		return actions;
	}

	
	private long total = 0; 
	private IProgress.ISource progressMonitor;

	public synchronized void setProgress(IProgress.ISource prog) {
		this.progressMonitor = prog;		
	}
	public IProgress.ISource getProgress() {
		return progressMonitor;
	}
	
	public static Object getProgressInfo(){
		return new PropertyInfo(7);
	}
}

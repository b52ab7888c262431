package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.events.internal.IMemoryRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;

import java.io.IOException;
import java.util.EventObject;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Reads the partially written packet of a run-mode logger from target memory while the target is halted.
 * Call update() to start a read.
 */
public class JTLoggerRunModeHdlr implements IStopModeBufferOwner
							   , IMemoryRefreshRequiredEventHandler
							   , IClientRefreshRequiredEventHandler
{
	
	// The jtagTransport instance. 
	private JTAGTransport jtagTransport;
	
	@Override
	public	JTAGTransport 		getJTAGTransport() 	{ return jtagTransport; }
	
	/**
	 * Get IDspTask from the dspTaskItem object.
	 * 
	 * @return IDspTask instance
	 */
	protected IDspTask getDspTask()
	{
		IDspTask result = null;
		
		if (dspTaskItem != null)
		{
			result = dspTaskItem.getDspTask();
		}
		
		return result;
	}
	
	/**
	 * Take unsigned 32 bit integer value from a DSP value.
	 * 
	 * @param dspValue The IDspValue object has unsigned 32-bit value.
	 * @return The 32-bit unsigned number.
	 */
	private long getTargetUInt32(final IDspValue dspValue)
	{
		// mask the signed long bits.
		final long result = 0xFFFFFFFFL & dspValue.toLongLong();
		
		return result;
	}
	
	// The address of the logger's write pointer.
	private long loggerWritePointerAdrs = 0x0;
	private long loggerWritePointer = 0x0;
	/**
	 * Current value of the logger's write pointer.
	 */
	@Override
	public long getWritePointer()
	{
		return loggerWritePointer;
	}
	
	// The address of the logger's partial packet write pointer.
	private long loggerPartialPacketPointerAdrs = 0x0;

	private long loggerPartialPacketPointer = 0x0;
	/**
	 * Current value of the logger's partial packet write pointer.
	 */
	public long getPartialPacketPointer()
	{
		return loggerPartialPacketPointer;
	}
	
	// The address of the pointer to the packet start, and the packet start address.
	private long loggerPacketStartPointerAdrs = 0x0;
	private long loggerPacketStartAdrs = 0x0;
	/**
	 * The start address of the logger buffer.
	 */
	@Override
	public long getBufferStartAddress()
	{
		return loggerPacketStartAdrs;
	}
	
	// The first word of packet header (with length) of UIA packet (if valid).
	private	long 				firstWordOfPacket = 0x0;
	// The sequence number of the first event in the packet.
	private long				firstEventSeqNum = 0x0;
	private long				previousFirstEventSeqNum = 0x0;
	@Override
	public	long				getFirstEventSequenceNumber() { return firstEventSeqNum; }
	
	// This event packet header has state that app queries however it needs.
	private JTEventPacketHeader pktHeader = null;
	//
	// Packet sequence number, initially 1.
	@Override
	public int getPacketSequenceNumber() { return packetSeqNum; }
	private int 				packetSeqNum = 1;
	
	@Override
	public TargetType.Endianess getEndianness() { return endianness; }
	
	// The endianness of the target, taken from the dsp task.
	TargetType.Endianess endianness = TargetType.Endianess.LITTLE;
	
	// Manages decoding of bytes in byte array from target to target int types. 
	private TargetDecoder targetDecoder;
	@Override
	public TargetDecoder getTargetDecoder() { return targetDecoder; }
	
	// Manages encoding of target values into byte arrays for target;
	private TargetEncoder targetEncoder;
	@Override
	public TargetEncoder getTargetEncoder() { return targetEncoder; }

	private 	JTBufferReaderThread 	bufferReaderThread 		= null;
	private 	short 					numBitsPerMAU 			= 8;
	private 	short 					numBytesPerMAU 			= 1;
	@Override
	public long getBufferLengthInBytes() { return bufferLengthInBytes; }
	
	// Number of bytes in the buffer.
	private int bufferLengthInBytes = 100;
	
	// The packet from target will be read into this byte array.
	// Sized to the region between the write pointer and the partial packet pointer.
	@Override
	public byte[] getByteArrayFromTarget() { return byteArrayFromTarget; }	
	private 	byte[]					byteArrayFromTarget 	= null;	
	
	@Override
	public int getTargetEndpointId() { return targetEndpointId; }
	private 	int 					targetEndpointId = 0;
	private 	short 					memoryPage;
	
	@Override
	public JTQueueDescriptor getQueueDescriptor() { return qd; }
	private JTQueueDescriptor qd;
	
	private String loggerName;
	private  JTBufferChunkObject[] bufferChunks = null;
	// Maximum number of MAUs read per buffer chunk.
	static final int MAX_BUFFER_CHUNK_SIZE = 0x2000;
	
	private Object                  refreshToken;
	
	// Constructor
	public JTLoggerRunModeHdlr(JTQueueDescriptor qd			
							 , String loggerName
							 , JTAGTransport jtagTransport
							 , JTDspTaskItem dspTaskItem 
							 )
	{
		this.qd = qd;
		this.jtagTransport = jtagTransport;
		this.loggerName    = loggerName;
		this.dspTaskItem   = dspTaskItem;
		// Set the endianness.
		if (dspTaskItem.getDspTask().isBigEndian((short)0))
			endianness = TargetType.Endianess.BIG;
		
		// targetEndpointId
		if (jtagTransport != null && jtagTransport.getEndpoint() != null)
			targetEndpointId = jtagTransport.getEndpoint().getDestID();
		else
			targetEndpointId = dspTaskItem.getEndpointNumber();
		
		// The listener added below is removed again in dispose().
		memoryServer = this.dspTaskItem.getMemoryServer();
		
		// for refresh requests from target
		memoryServer.onMemoryRefreshRequiredEvent.addListener(this);

		//
		// memoryPage
		memoryPage = memoryServer.targetHdlr.getDspUser().numberOfMemoryPages() == 1 ? (short)0 : (short)1 ;
		
		numBytesPerMAU  = memoryServer.targetHdlr.info.getNumBytesPerMauInMemoryPage(memoryPage);
		// The bits per MAU are derived from the bytes per MAU. For example, 2 bytes gives 16 bits.
		// The decoder and encoder below depend on this value.
		numBitsPerMAU   = (short) (numBytesPerMAU * 8);

		// Manages decoding of bytes in byte array from target.
		targetDecoder = new TargetDecoder(endianness, numBitsPerMAU);
		
		// Manages encoding of target values into byte arrays for target;
		targetEncoder = new TargetEncoder(endianness, numBitsPerMAU);

		// get the write, and partial packet pointer addresses, and packet start pointer address.
		loggerWritePointerAdrs           = qd.writePtrAdrs;
		loggerPartialPacketPointerAdrs   = qd.partialPacketWritePtrAdrs;
		loggerPacketStartPointerAdrs     = qd.queuePtrStartAdrs;
		// Get the startAddr field.
		// If 0x0, read it through the packet start pointer.
		if (qd.queueStartAdrs != 0x0)
			loggerPacketStartAdrs = qd.queueStartAdrs;
		else
		{
			// When the descriptor has no start address, it is read by dereferencing the packet
			// start pointer. If that evaluation fails, the start address stays 0x0.
			String str = "*(0x"+Long.toHexString(loggerPacketStartPointerAdrs)+")";
			EvalResult evalResult = eval(str);
			if (evalResult.ok)
			{
				loggerPacketStartAdrs   = getTargetUInt32(evalResult.dspValue);
			}
		}
		
		// The constructor starts a read right away, which only happens if the target is halted.
		update();
	}
	
	/**
	 * Create the byteArrayFromTarget array and the bufferChunks that will hide the details of this over-large array.
	 * @param startAdrs    Target address of first MAU to read.
	 * @param endAdrsPlus1 Target address of (last MAU to read + 1)
	 * 
	 * @return Did all work for bufferChunkObjects and byteArrayFromTarget succeed.
	 */
	private boolean createByteArray(long startAdrs, long endAdrsPlus1)	
	{
		
		boolean result = true;
		
		try
		{
			// The length is the address difference between the end (exclusive) and the start.
			bufferLengthInBytes = (int)(endAdrsPlus1 - startAdrs);
			byteArrayFromTarget = new byte[bufferLengthInBytes * numBytesPerMAU];

			// The whole buffer's MAUs may need to broken up into chunks for reading all target memory values during reading .
			int numBufferChunks = 1;
			long numMAUsLeft    = bufferLengthInBytes;
			// The read is split into chunks of at most MAX_BUFFER_CHUNK_SIZE MAUs, and numMAUsLeft
			// ends as the size of the last chunk. For example, 0x5000 gives three chunks of
			// 0x2000, 0x2000 and 0x1000. Exactly 0x4000 gives two full chunks. Zero gives one
			// chunk of size 0.
			while (numMAUsLeft > MAX_BUFFER_CHUNK_SIZE)
			{
				numBufferChunks++;
				numMAUsLeft -= MAX_BUFFER_CHUNK_SIZE;
			}

			// Chunks from an earlier read are disposed before they are replaced.
			if (bufferChunks != null)
			{
				for (int i = 0; i < bufferChunks.length; i++)
				{
					if (!bufferChunks[i].isDisposed())
						bufferChunks[i].dispose();
				}
			}
			bufferChunks = new JTBufferChunkObject[numBufferChunks];

			long adrs        = startAdrs;
			int chunkSize    = MAX_BUFFER_CHUNK_SIZE;
			for (int i = 0; i < numBufferChunks; i++)
			{
				// Only the last chunk takes the remainder; all others use the maximum size.
				if (i == numBufferChunks - 1)
					chunkSize = (int)numMAUsLeft;
				bufferChunks[i] = new JTBufferChunkObject(dspTaskItem, adrs, chunkSize, memoryPage, numBytesPerMAU);
				adrs += chunkSize;
			}
		}
		catch (Exception ex)
		{
			String msg = ex.getMessage();
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Start a buffer read on a new refresh if the target is halted.
	 */
	public void update()
	{
		boolean isReadBufferOnHaltEnabled = true;
		
		// Reads are started only while the target is halted.
		if (isReadBufferOnHaltEnabled && !dspTaskItem.isRunning())
		{
			// The refresh token from the memory server is handed to the reader thread together
			// with this handler.
			refreshToken = memoryServer.beginRefresh(this);
			bufferReaderThread = new JTBufferReaderThread(this, dspTaskItem, refreshToken);
		}
	}
	
	//
	// Read the logger buffer into byteArrayFromTarget
	@Override
	public boolean readBuffer()	throws IOException
	{
		boolean retVal = false;
		
		//Read the logger's header to get pointers and buffer location.
		if (dspTaskItem != null && !dspTaskItem.isDisposed())
		{
			// Get the current write pointer.
			String str = "*(0x"+Long.toHexString(loggerWritePointerAdrs)+")";
			EvalResult evalResult = eval(str);
			if (evalResult.ok)
			{
				loggerWritePointer   = getTargetUInt32(evalResult.dspValue);

				// Get the current partial packet pointer.
				str = "*(0x"+Long.toHexString(loggerPartialPacketPointerAdrs)+")";
				evalResult = eval(str);
				if (evalResult.ok)
				{
					loggerPartialPacketPointer = getTargetUInt32(evalResult.dspValue);

					retVal = true;
				}
			}
		}
		
		// Only proceed further if all values now known.
		boolean readRange = retVal && loggerWritePointer < loggerPartialPacketPointer;
		if (readRange)
		{
			retVal = createByteArray(loggerWritePointer, loggerPartialPacketPointer);
		}
		else
		{
			retVal = false;
		}

		
		if (readRange && retVal)
		{	
			//
			// Read the buffer from target memory onto byte array chunks.
			//
			class MemoryReadCallback implements IObjectEventListener<IMemoryAccessEventData>
			{
				// True if received event.
				private boolean 	gotEvent = false;
				
				// The message from the evaluation, if not ok.
				public EvalResult	result;
				
				// Constructor.
				MemoryReadCallback()
				{
					result = new EvalResult();
				}
				
				// IDspEngine callback method.
				@Override
				public synchronized void onEvent(IMemoryAccessEventData eventData)
				{
					result.ok = eventData.wasRequestAborted() == false;
					gotEvent = true;
					if (result.ok == false)
					{
						if (JTTrace.IsTraceErrorsEnabled)
						{
							JTTrace.logError("Buffer memory read failed. Request was aborted", "JTLoggerRunModeHdlr.EvaluationCallback", null);
						}
					}
					
					// Signal that we got value (or error).
					notify();
				}
				
				// Get the result variable.
				public synchronized EvalResult getResult()
				{
					// The wait only happens if the event has not arrived yet. This keeps an early
					// notify() from leaving the caller blocked.
					if (gotEvent == false)
					{
						// Wait for IDspEngine callback to set returnVariable.
						try	{ wait(); }	catch (InterruptedException e)
						{ 
							if (JTTrace.IsTraceErrorsEnabled)
							{
								JTTrace.logException(e.getMessage(), "JTLoggerRunModeHdlr.getResult", e, null);
							}
						}
					}
					// The flag is cleared because the same callback is reused for every chunk.
					// Each chunk read must wait for its own event.
					gotEvent = false;
					return result;
				}
			}
			MemoryReadCallback callback = new MemoryReadCallback();
			
			// Read the buffer chunks from target memory.
			if (dspTaskItem != null && !dspTaskItem.isDisposed() && bufferChunks != null)
			{
				final int numChunks = bufferChunks.length;
				
				int offset = 0;
				int[] errors = null;
				
				// Read each buffer chunk
				try
				{
					for (int n = 0; n < numChunks; ++n)
					{
						// This is checked before every chunk, so dispose() running on another
						// thread stops the loop between reads.
						if (isDisposed() || bufferChunks == null || dspTaskItem.isDisposed())
						{
							retVal = false;
							break;
						}
						
						if (n == 1)
						{
							retVal = true;
						}
						// Chunks are read one at a time. Each request blocks on the shared
						// callback until the engine reports completion or abort.
						getDspTask().getMemoryAccess().requestMemoryRead(bufferChunks[n].dspMemoryObject, callback);
						EvalResult result = callback.getResult();
						if (result.ok == false)
						{
							retVal = false;
							break;
						}
						else
							errors = bufferChunks[n].update();
						//
						if (retVal && (errors == null || errors.length != 0))
						{
							String errorMsg = bufferChunks[n].dspMemoryObject.getErrorString(errors[0], false);
							if (JTTrace.IsTraceErrorsEnabled)
						    { 
								JTTrace.logError("Buffer memory read failed: errorMsg="+errorMsg, "JTLoggerRunModeHdlr.EvaluationCallback", null); 
						    }
							retVal = false;
							throw new IOException(errorMsg);
						}
						
						// Now do something with the values.
						final int numBytesPerMAU = numBitsPerMAU / 8;
						// The offset counts MAUs from earlier chunks, so it is scaled to bytes
						// here. For example, a second chunk after 0x2000 two-byte MAUs starts at
						// byte 0x4000.
						final int offsetFromStartInBytes = offset * numBytesPerMAU;;
						long value;
						final int numMAUsInChunk = bufferChunks[n].lengthInMAUs;
						int indexInBytes = 0, byteCtr = 0;
						boolean bigEndianByteOrder = false;
						for (int i = 0; i < numMAUsInChunk; i++)
						{
							value = bufferChunks[n].values[0][i];
							// Multi-byte MAUs are split low byte first into consecutive array
							// slots. For example, a two-byte MAU holding 0x1234 stores 0x34 and
							// then 0x12.
							if (numBytesPerMAU != 1)
							{
								indexInBytes = offsetFromStartInBytes + (i*numBytesPerMAU);
								if (bigEndianByteOrder == true)
									indexInBytes = indexInBytes + numBytesPerMAU -1;
								for (byteCtr = 0; byteCtr < numBytesPerMAU; ++byteCtr)
								{
									if (bigEndianByteOrder == false)
										byteArrayFromTarget[indexInBytes++] = (byte)(0x000000ff & value);
									else
										byteArrayFromTarget[indexInBytes--] = (byte)(0x000000ff & value);
									value >>= 8;
								}
							}
							else
							{
								byteArrayFromTarget[offsetFromStartInBytes + i] = (byte)(0x000000ff & value);
							}
						}
						
						// The offset advances by the MAUs actually in this chunk, so the shorter
						// last chunk is handled too.
						offset += bufferChunks[n].lengthInMAUs;
					}
				}
				catch (Exception e)
				{
					retVal = false;
				} // of try/catch inner block
			} // of if
			else
			{
				retVal = false;
			}
		}
		
		if (retVal)
		{
			// The packet header is decoded from offset 0 of the bytes just read.
			pktHeader = new JTEventPacketHeader(this.dspTaskItem, this.qd, getTargetEndpointId(), 0);
			// byteArrayFromTarget starts with the UIA packet header.
			try
			{
				pktHeader.read(byteArrayFromTarget, 0);
				// These should be in header.
				packetSeqNum           = pktHeader.getPacketSeqNum();
				// The previous first-event sequence number is kept before it is overwritten by the
				// new header value.
				previousFirstEventSeqNum = firstEventSeqNum;
				firstEventSeqNum       = pktHeader.getFirstEventSeqNum();
				firstWordOfPacket      = pktHeader.getFirstWordOfHeader();			}
			catch (UIAPacket.IllegalPacketException e)
			{
				e.printStackTrace();
			}
		}
		
		return retVal;
	}  // of readBuffer()
	

	/**
	 * Return the 64-bit signed long address of the end + 1 of the packet.
	 * 
	 * @return 64-bit address of the end of the current buffer + 1.
	 */
	private long getEndOfPacketAdrsPlus1()
	{		
		// Address of end of packet + 1
		long length = 0;
		long result = 0;
		
		// Fetch the first longword of the packet (which contains a longword length)
		String str = "*(0x"+Long.toHexString(loggerPacketStartAdrs)+")";
		EvalResult evalResult = eval(str);
		if (evalResult.ok)
		{
			// The length is held in the low 27 bits of the first header word.
			firstWordOfPacket   = getTargetUInt32(evalResult.dspValue);
			// Only the low 27 bits of the first header word hold the length. For example,
			// 0x08000040 gives a length of 0x40 (64).
			length = firstWordOfPacket & 0x7FFFFFF;
			
			// The end address is clamped to no lower than the write pointer and no higher than the
			// packet start plus bufferLengthInBytes.
			result = loggerPacketStartAdrs + length;
			// Not before the write pointer.
			if (result < loggerWritePointer)
				result = loggerWritePointer;
			// Is length beyond end of logger buffer?
			if (result > loggerPacketStartAdrs + bufferLengthInBytes)
				result = loggerPacketStartAdrs + bufferLengthInBytes;
		}		
		
		return result;
	}
	
	
	@Override
	public boolean readInstanceState() {
		
		if ((isDisposed == false) && (qd != null && qd.isDisposed() == false))
		{
			// The logger's write pointer may have changed when the dsp halted.
			String str = "*(0x"+Long.toHexString(loggerWritePointerAdrs)+")";
			EvalResult evalResult = eval(str);
			if (evalResult.ok == true)
				loggerWritePointer = getTargetUInt32(evalResult.dspValue);
			
			// This is called for its side effect of refreshing firstWordOfPacket; the returned
			// address is not used.
			getEndOfPacketAdrsPlus1();
		}
		return true;
	}
	
	/**
	 * Get a String representation of this handler.
	 * 
	 * @return A unique name for this handler, based in the name property of the dsp task item object (typically dsp name).
	 */
	@Override
	public String getName()
	{
		// The name combines the dsp task item name with the logger name, so each logger on a task
		// gets its own name.
		return dspTaskItem.getName()+"_LoggerRunMode_"+loggerName;
	}
	
	/**
	 * Return whether this object has been disposed.
	 * @return true if disposed, else false.
	 */
	@Override
	public boolean isDisposed() { return isDisposed; }
	private volatile boolean isDisposed = false;
	
	/**
	 * Dispose of the JTLoggerRunModeHdlr instance.
	 */
	public synchronized void dispose()
	{
		if (!isDisposed)
		{
			// The flag is set first so that the chunk loop in readBuffer() and the scheduled job
			// both see the disposal as early as possible.
			isDisposed = true;
			
			// nullify pointers so no reading of the buffer will happen.
			loggerPacketStartPointerAdrs = 0x0;		
			loggerPacketStartAdrs        = 0x0;
			
			if (bufferChunks != null)
			{			
				for (int i = 0; i < bufferChunks.length; i++)
				{
					if (bufferChunks[i].isDisposed() == false)
						bufferChunks[i].dispose();
				}
			}
			// Chunks are disposed before the array is cleared, so readBuffer() stops at its null
			// check.
			bufferChunks = null;
			
			JTTrace.logInfo("Disposing JTLoggerRunModeHdlr", "JTLoggerRunModeHdlr.dispose()", null);
			
			if (memoryServer != null && !memoryServer.isDisposed())
				memoryServer.onMemoryRefreshRequiredEvent.removeListener(this);
			memoryServer = null;
			
			if (bufferReaderThread != null)
			{
				if (!bufferReaderThread.isDisposed() && !bufferReaderThread.isCanceled())
					bufferReaderThread.cancel();
				bufferReaderThread = null;			
			}
			
			if (readPartiallyWrittenPacketJob != null)
			{
				// Setting the canceled flag also cancels the pending partial packet job.
				setIsJobCanceled(true);
				readPartiallyWrittenPacketJob = null;
			}
		}
	}
	
	private JTDspTaskItem dspTaskItem;

	@Override
	public int getTargetEventPktHdrLength() {return JTEventPacketHeader.length(); }

	@Override
	public boolean isLoggerMin() { return false; }
	

	// todo: make this be Immutable:
	class EvalResult
	{
		public IDspValue dspValue = null;
		public String    errorMsg = "";
		public boolean   ok       = false;
	}

	public EvalResult eval(String expression)
	{
		class EvaluationCallback implements IObjectEventListener<IExpressionEvaluationData>
		{
			// True if got event from IDspEngine service.
			private boolean 	gotEvent = false;
			
			// The expression to evaluate
			public  String 		expression = "";
			
			// The result of the evaluation, including the message from the evaluation, if not ok.
			public EvalResult	result;
			
			// Constructor.
			EvaluationCallback()
			{
				result = new EvalResult();
			}
			
			// IDspEngine callback method.
			@Override
			public synchronized void onEvent(IExpressionEvaluationData data)
			{
				result.dspValue = data.getTargetData();
				result.errorMsg = data.getErrorMessage();
				// The evaluation counts as successful when the error message is null or empty. Any
				// non-empty message marks the result as failed, even if target data was returned.
				result.ok		= (result.errorMsg == null) || (result.errorMsg.length() == 0);
				if (JTTrace.IsTraceErrorsEnabled)
					if (result.ok == false)
						JTTrace.logError("Evaluation failed. errorMsg = "+result.errorMsg,"JTLoggerRunModeHdlr.EvaluationCallback", null);
				
				// Tell getResult() that we have value (or error) 
				gotEvent = true;
				// Signal that we got value (or error).
				notify();
			}
			
			// Return the result variable.
			public synchronized EvalResult getResult()
			{
				// The gotEvent flag guards the wait, so a callback that fires before getResult()
				// is called is not lost.
				if (gotEvent == false)
				{
					// Wait for IDspEngine callback to set returnVariable.
					try	{ wait(); }	catch (InterruptedException e) { }
				}
				// The flag is cleared so that a later wait blocks until the next event.
				gotEvent = false;
				return result;
			}
		}
		EvaluationCallback callback = new EvaluationCallback();
		
		// Request the evaluation from the target.
		if (dspTaskItem != null && !dspTaskItem.isDisposed() && dspTaskItem.getMemoryServer() != null)
		{
			// Cast pointer expressions to (long *) when a pointer occupies two MAUs on page 0.
			short requestedMemoryPage = 0; // This is always page 0.
			if (dspTaskItem.getMemoryServer().getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, requestedMemoryPage) == 2)
			{
				if (expression.startsWith("*("))
				{
					// When a pointer occupies two MAUs on page 0, the dereference is cast to (long
					// *) so the full 32-bit value is read. For example, "*(0x1000)" becomes
					// "*((long *)0x1000)". Only expressions that begin with "*(" are rewritten,
					// and only the first occurrence.
					expression = expression.replaceFirst("\\*\\(", "\\*\\(\\(long \\*\\)");
				}
			}
			
			callback.expression = expression;
			getDspTask().getExpressionEvaluator().requestEvaluation(expression, callback);
			return callback.getResult();
		}
		return callback.result;
	}
	
	/**
	 * Schedule a delayed read of the partially written packet, as on a memory refresh event.
	 */
	public synchronized void startReading()
	{
		// Null arguments are passed because the handler does not use the event or its arguments.
		handleMemoryRefreshRequiredEvent(null, null);
	}

	// Job that reads a partially written packet after a delay.
	private Job readPartiallyWrittenPacketJob = null;
	
	/**
	 * @return true if the partial packet read job was canceled.
	 */
	public 	 boolean isJobCanceled() { return isJobCanceled; }
	private  boolean isJobCanceled = false;
	
	/**
	 * Set whether the job was canceled. Setting true also cancels a pending partial packet read job.
	 * 
	 * @param value The value to set the isJobCanceled field to.
	 */
	public void setIsJobCanceled(boolean value)
	{
		isJobCanceled = value;
		
		// Only a true value cancels the job; false just clears the flag.
		if (value == true && readPartiallyWrittenPacketJob != null)
			readPartiallyWrittenPacketJob.cancel();
	}

	// Delay in milliseconds before reading a partially written packet.
	private static final int LOGGER_RUN_UPDATE_DELAY_MS = 4000;
	public void handleMemoryRefreshRequiredEvent(EventObject eventObject, RefreshRequiredEventArgs refreshArgs) {
		//
		// When the target is halted, schedule a delayed read of the partially written packet.
		//
		if (!dspTaskItem.isRunning())
		{
			final IStatus status = Status.OK_STATUS;
			
			// The canceled flag is reset before a new job is scheduled, because the job checks it
			// when it runs.
			setIsJobCanceled(false);

			//
			// Only schedule the read while neither this handler nor the dsp task item is disposed.
			//
			if (!isDisposed() && !dspTaskItem.isDisposed())
			{
				//
				// Replace any previous job, and wait before reading so the target can finish writing.
				//
				if (readPartiallyWrittenPacketJob != null)
					readPartiallyWrittenPacketJob.done(Status.OK_STATUS);
				
				readPartiallyWrittenPacketJob = null;
			
				//
				// Create anonymous Job to run the read.
				//
				readPartiallyWrittenPacketJob = new Job("Reading JTAGRunMode partial UIA packet") {
					/**
					 * The protected run method of JTLoggerRunModeHdlr job.
					 */
					protected IStatus run(IProgressMonitor monitor) {

		    			final IStatus result = Status.OK_STATUS;
		    			
		    			//
		    			// If not cancelled and not disposed, update partial packet.
		    			//
		    			if (!isDisposed()              && 
							!dspTaskItem.isDisposed()      &&
							!isJobCanceled())                  
						{
							// update() checks again that the target is halted before starting a
							// read, so a resume during the delay starts nothing.
							update();
						}

						return result;
					}            
				};

				// Don't show it in progress indicator though!
				readPartiallyWrittenPacketJob.setUser(false);
				// The read waits LOGGER_RUN_UPDATE_DELAY_MS (4000 ms) after the refresh event
				// before it runs.
				final int delay = LOGGER_RUN_UPDATE_DELAY_MS;
				readPartiallyWrittenPacketJob.schedule(delay);
			}
			else
			{
				//
				// Cancel this system job.
				//
				setIsJobCanceled(true);
				IStatus canceledStatus = Status.OK_STATUS;
			}
		}
		else
		{
			// While the target is running, any pending read job is canceled instead of scheduled.
			setIsJobCanceled(true);
		}
	}

	/**
	 * Don't care about these events.
	 */
	public void handleClientRefreshRequiredEvent(EventObject eventObject, RefreshRequiredEventArgs refreshArgs){}

	/**
	 * Does nothing.
	 */
	public void startTransfer()
	{
	}

	/**
	 * Does nothing.
	 */
	public void stopTransfer()
	{
	}
	

	//
	// Handler for memoryServer callbacks about memory refresh request from target.
	//
	MemoryServer        memoryServer;

}

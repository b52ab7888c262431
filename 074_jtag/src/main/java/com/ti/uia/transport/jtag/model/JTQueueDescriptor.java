/*
 * Mirrors one queue descriptor that lives in target memory and turns it into a readable host-side
 * stream. setDescriptorAdrs works out where each descriptor field sits from a base address and the
 * target's word and MAU size. setupQDStreams then reads those fields through blocking debugger
 * expression evaluations and, depending on the queue type, builds a stop-mode handler, a run-mode
 * handler with a stream, or a plain or stop-mode JTAG input stream. startReading and
 * memory-refresh events start a JTStreamReaderThread, which calls readFirstByte and then
 * readNumBytes to fill byteArray, prepend an event packet header and sanity-check the UIA events.
 * dispose releases the listener, the reader, the stream and the handlers.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTargetType;
import com.ti.ccstudio.debug.memoryserver.events.internal.IMemoryRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.datastream.BaseTargetDataStructure;
import com.ti.debug.engine.datastream.IStreamFactory;
import com.ti.debug.engine.datastream.StreamConfiguration;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.IUIATransportMonitorItem;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumQueuePriority;
import com.ti.uia.transport.jtag.enums.EnumQueueType;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;

/**
 * Registers itself as a memory-refresh listener in the constructor, and sorts against other
 * monitor items through compareTo using its own sortBy and isSortDescending settings.
 */
public class JTQueueDescriptor implements IUIATransportMonitorItem, IMemoryRefreshRequiredEventHandler, IClientRefreshRequiredEventHandler
{
	/**
	 * getEventSizeAndValidate lowers this cap further to queueLengthInMAUs when the queue is
	 * smaller than 256 MAUs.
	 */
	int MAXEVENTSIZE = 256;	// any event larger than this is assumed to be corrupt
	private boolean isRealTimeModeSupported = false;
	private boolean areProbePointAddressesSet = false;
	private JTAGTransport jtagTransport;
	private TargetDecoder targetDecoder;
	private long instanceId = 0;
	private int sequenceNumber = 1;
	private EnumQueuePriority queuePriority = EnumQueuePriority.STANDARD;
	/**
	 * These address fields are filled by setDescriptorAdrs and stay zero until then;
	 * getPartialPacketWritePtr and readNumBytes skip their target reads while the address they
	 * need is still zero.
	 */
	public long writePtrAdrs = 0, readPtrAdrs = 0, structSizeAdrs = 0;			// Memory addresses
	public long queuePtrStartAdrs = 0, queueStartAdrs = 0, queueTypeAdrs = 0;	// Memory addresses
	/**
	 * queueLengthInMAUs is not an address: setupQDStreams reads it from the target, and it serves
	 * as the ring size for the stream and as an upper bound when events are validated.
	 */
	public long queueLengthAdrs = 0, queueLengthInMAUs = 0, instanceIdAdrs = 0, loggerModuleIdAdrs = 0;
	/**
	 * After setupQDStreams runs, nextDescriptorAdrs no longer holds the address of the field but
	 * the value read from it, the address of the next descriptor.
	 */
	public long nextDescriptorAdrs = 0, queuePriorityAdrs = 0;     // Memory addresses of QueueDescriptor field
	public long numDroppedPtrAdrs = 0, partialPacketWritePtrAdrs = 0; // Memory addresses of QueueDescriptor field
	public long loggerModuleId = 0;
	public String dspTaskName = "unknown";
	/**
	 * Field positions counted in target words; only the non-16-bit layout uses them, multiplied by
	 * numMAUsPerWord, e.g. writePtrWordOffset 4 with 4 MAUs per word puts the write pointer at
	 * base + 16. The setters below must run before setDescriptorAdrs and setupQDStreams to take
	 * effect.
	 */
	private int structSizeWordOffset = 0, nextDescriptorWordOffset = 1, queueTypeWordOffset = 2, readPtrWordOffset = 3, writePtrWordOffset = 4;
	private int queueStartWordOffset = 5, queueSizeWordOffset = 6, instanceIdWordOffset = 7, loggerModuleIdWordOffset = 8, queuePriorityWordOffset = 9;
	private int numDroppedPtrWordOffset = 10, partialPacketWritePtrWordOffset = 11;
	private long descriptorAdrs = 0;
	private EnumQueueType queueType = EnumQueueType.NONE;
	private boolean isSimulator = false;
	private long numDroppedPtr = 0;		// Memory address of first field that stores the # dropped
	private long numDropped = 0;		// values stored at the numDroppedPtr memory address
	private JTDspTaskItem dspTaskItem = null;
	/**
	 * The default of 36 MAUs (nine 4-MAU words) is replaced by the structure-size field that
	 * setupQDStreams reads from the target.
	 */
	private int numMAUsInDescriptor = 9 * 4;
	MemoryServer memoryServer = null;
	/**
	 * Set by setupQDStreams for every queue type except stop-mode event packets; readFirstByte and
	 * readNumBytes read from it.
	 */
	private InputStream inputStream = null;
	/**
	 * Created by startReading or handleMemoryRefreshRequiredEvent, and replaced once it is
	 * disposed or canceled.
	 */
	private JTStreamReaderThread streamReaderThread = null;

	// EventPacket variables
	public JTEventPacketHeader eventPktHdr = null;
	/**
	 * Set in the constructor from the target's pointer size; 2 selects the 16-bit layouts.
	 * getEventSizeAndValidate forces it to 4 for a moment and then restores it.
	 */
	int numMAUsPerWord = 4;
	/**
	 * Bits per MAU, from the constructor; with numMAUsPerWord == 2 it chooses between the 8-bit
	 * and the 16-bit MAU layouts, and it is handed to the TargetDecoder.
	 */
	int numBitsPerMAU = 8;
	/**
	 * At most one of these handlers is created, chosen by queue type in setupQDStreams.
	 */
	private JTLoggerStopModeHdlr loggerStopModeHdlr;
	private JTLoggerRunModeHdlr loggerRunModeHdlr;

	/**
	 * isReadingStarted makes startReading act only once and gates
	 * handleMemoryRefreshRequiredEvent; isValid is set only when setupQDStreams finishes without
	 * an exception.
	 */
	private boolean isReadingStarted = false, isValid = false;
	/**
	 * Layout: JTEventPacketHeader.length() bytes of header space, then the first byte from
	 * readFirstByte, then the rest from readNumBytes; run-mode event packet queues start at index
	 * 0 with no header space. readNumBytes grows the array in 1 KB steps.
	 */
	public byte[] byteArray = new byte[1000];
	private int numBytesRead = 0, lastDisplayedNumBytesRead = 0;
	/**
	 * Duplicate-detection state kept by getEventSizeAndValidate for the first event of the
	 * previous record; -1 cannot equal any 16-bit sequence number, so the first record never
	 * counts as a duplicate.
	 */
	private int lastReadSequenceNumber = -1;
	private int lastReadEventLength = 0;
	private int lastReadEventRecordPayloadLength = 0;
	private boolean isBigEndian = false;
	/**
	 * Refreshed only by readNumBytes for queues that report dropped counts; getReadPtr returns it.
	 */
	private long lastReadPtr = 0;
	private LoggerDescriptor loggerDescriptor = null;
	private int numBytesDiscardedByHost = 0;
	private Object refreshToken = null;
	private EnumSortOptions sortBy = IUIATransportMonitorItem.defaultSortOption;
	private boolean isSortDescending = false;
	/**
	 * volatile so that isDisposed(), which takes no lock, sees the flag set inside the
	 * synchronized dispose.
	 */
	private volatile boolean isDisposed = false;

	/**
	 * Example: a value that toLongLong returns as -1 comes back as 4294967295 (0xFFFFFFFF).
	 */
	private long getTargetUInt32(IDspValue dspValue)
	{
		// Keep only the low 32 bits, treated as an unsigned value
		return 0xFFFFFFFFL & dspValue.toLongLong();
	}

	/**
	 * Package-private; the constructor already copies this flag from the transport, so this setter
	 * overrides that value.
	 */
	void setIsRealTimeModeSupported(boolean value)
	{
		isRealTimeModeSupported = value;
	}

	public boolean isRealTimeModeSupported()
	{
		return isRealTimeModeSupported;
	}
	
	public boolean areProbePointAddressesSet()
	{
		return(areProbePointAddressesSet);
	}
	
	public void setAreProbePointAddressesSet(boolean value)
	{
		areProbePointAddressesSet = value;
	}

	public JTAGTransport getJTAGTransport()
	{
		return jtagTransport;
	}

	public long getInstanceId()
	{
		return instanceId;
	}

	/**
	 * Follows transport, debug context and task item, and returns false when any link in that
	 * chain is null.
	 */
	public boolean isTargetRunning()
	{
		boolean result = false;
		if (jtagTransport != null && jtagTransport.debugCtx != null && jtagTransport.debugCtx.getDspTaskItem() != null)
		{
			result = jtagTransport.debugCtx.getDspTaskItem().isRunning();
		}
		return result;
	}

	public EnumQueuePriority getQueuePriority()
	{
		return queuePriority;
	}

	/**
	 * Each word-offset setter only changes the non-16-bit layout, and only on the next call to
	 * setDescriptorAdrs and setupQDStreams.
	 */
	public void setStructSizeWordOffset(int value)
	{
		structSizeWordOffset = value;
	}

	public void setNextDescriptorWordOffset(int value)
	{
		nextDescriptorWordOffset = value;
	}

	public void setQueueTypeWordOffset(int value)
	{
		queueTypeWordOffset = value;
	}

	public void setReadPtrWordOffset(int value)
	{
		readPtrWordOffset = value;
	}

	public void setWritePtrWordOffset(int value)
	{
		writePtrWordOffset = value;
	}

	public void setQueueStartWordOffset(int value)
	{
		queueStartWordOffset = value;
	}

	public void setQueueSizeWordOffset(int value)
	{
		queueSizeWordOffset = value;
	}

	public void setInstanceIdWordOffset(int value)
	{
		instanceIdWordOffset = value;
	}

	public void setOwnerModuleIdWordOffset(int value)
	{
		loggerModuleIdWordOffset = value;
	}

	public void setQueuePriorityWordOffset(int value)
	{
		queuePriorityWordOffset = value;
	}

	public void setNumDroppedPtrWordOffset(int value)
	{
		numDroppedPtrWordOffset = value;
	}

	public void setPartialPacketWritePtrWordOffset(int value)
	{
		partialPacketWritePtrWordOffset = value;
	}

	/**
	 * Three layouts are handled. 16-bit targets use fixed offsets, in bytes for 8-bit MAUs or in
	 * 16-bit MAUs otherwise; every other target uses wordOffset × numMAUsPerWord. In that last
	 * branch nextDescriptorAdrs and queueTypeAdrs are not assigned, so setupQDStreams computes
	 * those two addresses inline.
	 */
	public void setDescriptorAdrs(long value)
	{
		if (numMAUsPerWord == 2 )           // 16-bit DSPs
		{
			if(numBitsPerMAU == 8)          // 16-bit DSP with 8-bit MAUs
			{
				// The 32-bit mask keeps a sign-extended address positive; for example a value of
				// -4 becomes 0xFFFFFFFC.
				descriptorAdrs = 0xFFFFFFFFL & value;
				// The gaps between these byte offsets give pointer fields 4 bytes (next, read,
				// write, queue start, numDropped) and the other fields 2 bytes each.
				structSizeAdrs = descriptorAdrs + 0;
				nextDescriptorAdrs = descriptorAdrs + 2;
				queueTypeAdrs = descriptorAdrs + 6;
				readPtrAdrs = descriptorAdrs + 8;
				writePtrAdrs = descriptorAdrs + 12;
				queuePtrStartAdrs = descriptorAdrs + 16;
				queueLengthAdrs = descriptorAdrs + 20;
				instanceIdAdrs = descriptorAdrs + 22;
				loggerModuleIdAdrs = descriptorAdrs + 24;
				queuePriorityAdrs = descriptorAdrs + 26;
				numDroppedPtrAdrs = descriptorAdrs + 28;
				partialPacketWritePtrAdrs = descriptorAdrs + 32;
			}
			else                  // 16-bit DSP with 16-bit MAUs
			{
				descriptorAdrs = 0xFFFFFFFFL & value;
				// With 16-bit MAUs most fields take 2 MAUs, while instanceId (+14) and
				// loggerModuleId (+15) take one MAU each.
				structSizeAdrs = descriptorAdrs + 0;    // Offset in MAUs
				nextDescriptorAdrs = descriptorAdrs + 2;
				queueTypeAdrs = descriptorAdrs + 4;
				readPtrAdrs = descriptorAdrs + 6;
				writePtrAdrs = descriptorAdrs + 8;
				queuePtrStartAdrs = descriptorAdrs + 10;
				queueLengthAdrs = descriptorAdrs + 12;
				instanceIdAdrs = descriptorAdrs + 14;
				loggerModuleIdAdrs = descriptorAdrs + 15;
				queuePriorityAdrs = descriptorAdrs + 16;
				numDroppedPtrAdrs = descriptorAdrs + 18;
				partialPacketWritePtrAdrs = descriptorAdrs + 20;
			}
		}
		else
		{
			descriptorAdrs = 0xFFFFFFFFL & value;
			// Example: with 4 MAUs per word and readPtrWordOffset 3, readPtrAdrs = base + 12.
			writePtrAdrs = descriptorAdrs + numMAUsPerWord * writePtrWordOffset;
			readPtrAdrs = descriptorAdrs + numMAUsPerWord * readPtrWordOffset;
			structSizeAdrs = descriptorAdrs + numMAUsPerWord * structSizeWordOffset;
			queuePtrStartAdrs = descriptorAdrs + numMAUsPerWord * queueStartWordOffset;
			queueLengthAdrs = descriptorAdrs + numMAUsPerWord * queueSizeWordOffset;
			instanceIdAdrs = descriptorAdrs + numMAUsPerWord * instanceIdWordOffset;
			loggerModuleIdAdrs = descriptorAdrs + numMAUsPerWord * loggerModuleIdWordOffset;
			queuePriorityAdrs = descriptorAdrs + numMAUsPerWord * queuePriorityWordOffset;
			numDroppedPtrAdrs = descriptorAdrs + numMAUsPerWord * numDroppedPtrWordOffset;
			partialPacketWritePtrAdrs = descriptorAdrs + numMAUsPerWord * partialPacketWritePtrWordOffset;
		}
	}

	public long getDescriptorAdrs()
	{
		return descriptorAdrs;
	}

	public EnumQueueType getQueueType()
	{
		return queueType;
	}

	public boolean isSimulator()
	{
		return isSimulator;
	}

	/**
	 * Returns false when there is no transport; otherwise the transport's setting decides.
	 */
	public boolean isLoggerRdPtrUpdatedByHost()
	{
		boolean result = false;
		if (jtagTransport != null)
		{
			result = jtagTransport.isLoggerRdPtrUpdatedByHost();
		}
		return result;
	}

	/**
	 * Only the five listed host-bound types count as host-owned; every other type, EVENTOVERFLOW
	 * and NONE included, counts as target-owned. setupQDStreams and startReading use this to
	 * choose the stream kind and whether to start a reader thread.
	 */
	public boolean isQueueRdPtrOwnedByTarget()
	{
		boolean result;

		switch (queueType)
		{
		// Queue types whose read pointer is owned by the host
		case CMDTOHOST:
		case EVENTTOHOST:
		case DATATOHOST:
		case EVENTPACKET_RUNMODE_TOHOST:
		case EVENTPACKET_STOPMODE_TOHOST:
			result = false;
			break;

		default:
			result = true;
			break;
		}
		return result;
	}

	public long getNumDroppedPtr()
	{
		return numDroppedPtr;
	}

	public long getNumDropped()
	{
		return numDropped;
	}
	
	/**
	 * Returns 0 unless the queue is an event-packet type and the field address is known. The
	 * expression evaluated is the bare address with no dereference, masked to unsigned 32 bits,
	 * and the evaluation blocks like every eval call.
	 */
	public long getPartialPacketWritePtr()
	{
		long result = 0;
		if((queueType == EnumQueueType.EVENTPACKET_STOPMODE_TOHOST ||
		    queueType == EnumQueueType.EVENTPACKET_RUNMODE_TOHOST    ) && partialPacketWritePtrAdrs != 0)
		{
			result = getTargetUInt32(eval(Long.toString(partialPacketWritePtrAdrs)).dspValue);
		}
		return result;
	}

	public JTDspTaskItem getDspTaskItem()
	{
		return dspTaskItem;
	}
	
	/**
	 * Same value as getNumMAUsInDescriptor.
	 */
	public int numMAUsInDescriptor() { return numMAUsInDescriptor; }

	public void setNumMAUsInDescriptor(int value)
	{
		numMAUsInDescriptor = value;
	}

	public int getNumMAUsInDescriptor()
	{
		return this.numMAUsInDescriptor;
	}

	public InputStream getInputStream()
	{
		return inputStream;
	}

	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}

	/**
	 * True only while a reader thread exists that is neither disposed nor canceled.
	 */
	public boolean isReadingInputStream()
	{
		boolean result = false;

		if(streamReaderThread!=null && !streamReaderThread.isDisposed() && !streamReaderThread.isCanceled())
		{
			result =true;
		}
		return result;
	}

	public JTLoggerRunModeHdlr getLoggerRunModeHdlr()
	{
		return loggerRunModeHdlr;
	}

	/**
	 * Returns null without a task item; eval then reports failure instead of contacting the
	 * debugger.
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

	/**** Constructor
	     *
	     * @param jtagTransport
	     * @param dspTaskItem
	     * @param memoryServer
	     * @param descriptorAdrs
	     * @throws IOException
	     */
	public JTQueueDescriptor(JTAGTransport jtagTransport, JTDspTaskItem dspTaskItem, MemoryServer memoryServer, long descriptorAdrs) throws IOException
	{
		// This placeholder is what the exception message below uses when getName itself fails.
		dspTaskName = "unknown target"; // Used in error messages in case we don't make it past our error checks

		// With a task item present, a null memory server is rejected here with an IOException,
		// before any state is stored.
		if (memoryServer == null && dspTaskItem != null)
		{
			try
			{
				dspTaskName = dspTaskItem.getName();
			}
			catch (Exception ex)
			{
				JTTrace.logException("Exception when calling dspTaskItem.getName().  Descriptor address = 0x" + Long.toHexString(this.descriptorAdrs),
						"JTQueueDescriptor constructor", ex, null);
			}
			throw new IOException("JTAG transport Queue creation for " + dspTaskName + " failed: MemoryServer == null");
		}

		this.jtagTransport = jtagTransport;
		if (jtagTransport != null)
		{
			this.isRealTimeModeSupported = jtagTransport.isRealTimeModeSupported();
		}
		this.dspTaskItem = dspTaskItem;
		if (dspTaskItem != null)
		{
			dspTaskName = dspTaskItem.getName();
		}

		// The base is masked here but the field addresses are not computed yet; setupQDStreams
		// does that through setDescriptorAdrs.
		this.descriptorAdrs = (descriptorAdrs & 0xFFFFFFFFL);
		this.memoryServer = memoryServer;
		isSimulator = false;
		numBitsPerMAU = 8;
		isSimulator = (this.memoryServer.targetHdlr.info.getTargetTypeId() == EnumTargetType.SIMULATOR);
		short dataPage;
		// Single-page targets keep data in page 0 and multi-page targets in page 1; setupQDStreams
		// picks its stream page with the same rule.
		if (this.memoryServer.targetHdlr.getDspUser().numberOfMemoryPages() == 1)
		{
			dataPage = (short) 0;
		}
		else
		{
			dataPage = (short) 1;
		}

		// The size of a DSP pointer in MAUs becomes the word size; 2 switches every later step to
		// the 16-bit layouts.
		numMAUsPerWord = memoryServer.getNumMAUsPerMemoryItem(EnumDspValueType.DSP_POINTER, dataPage);

		// Example: 2 bytes per MAU gives 16 bits per MAU, which selects the 16-bit-MAU layout in
		// setDescriptorAdrs.
		numBitsPerMAU = this.memoryServer.targetHdlr.info.getNumBytesPerMauInMemoryPage(dataPage) * 8;

		// Refresh events then arrive at handleMemoryRefreshRequiredEvent; dispose removes this
		// listener.
		this.memoryServer.onMemoryRefreshRequiredEvent.addListener(this);
		
		isBigEndian = false;
		    
		TargetType.Endianess endianness = TargetType.Endianess.LITTLE;
		
		// Endianness is taken from page 0 even on multi-page targets, and it sets how
		// targetDecoder assembles the event words.
		if (this.dspTaskItem.getDspTask().isBigEndian((short) 0))
		{
			isBigEndian = true;
			endianness = TargetType.Endianess.BIG;
		}
		
		targetDecoder = new TargetDecoder(endianness, numBitsPerMAU);

		JTTrace.logInfo("new JTQueueDescriptor at address 0x" + Long.toHexString(this.descriptorAdrs) + " for " + dspTaskItem.getName() +
							" IsBigEndian = " + Boolean.toString(isBigEndian), "JTQueueDescriptor constructor", null);
	}

	/***
	     * Calls eval() for each field in the queue descriptor and populates a bunch of class instance
	     * variables with the results.  It then create a new JTEventPacketHeader instance if we don't
	     * have one yet.  It then opens the inputStream on the queue and populates a global variable.
	     *
	     * @param descriptorBaseAdrs
	     * @throws IOException
	     */
	void setupQDStreams(long descriptorBaseAdrs) throws IOException
	{
		// Closing the previous stream first keeps a repeated setup from leaving the old stream
		// open; the reference itself is replaced further down.
		if(inputStream != null) inputStream.close();

		// When the task's symbols are not loaded the method does nothing, so isValid and any
		// earlier stream stay as they were.
		if (dspTaskItem.areSymbolsLoaded())
		{
			boolean blockUntilAccessesAllowed = true;

			try
			{
				// Every read below depends on the addresses computed here, so this call has to
				// come first.
				setDescriptorAdrs(descriptorBaseAdrs);
				IStreamFactory factory = memoryServer.targetHdlr.getDspTask().getStreamFactory();
				short page;
				if (memoryServer.targetHdlr.getDspUser().numberOfMemoryPages() == 1)
				{
					page = (short) 0;
				}
				else
				{
					page = (short) 1;
				}

				EvalResult evalResult=null;
				if (numMAUsPerWord == 2)        // 16-bit DSPs
				{
					if (numBitsPerMAU == 8)     // MAU bit size is 8
					{
						// evalLong casts the dereference to a long pointer, e.g. "*(4096)" becomes
						// "*((long *)4096)", so the whole 4-byte pointer field is read.
						evalResult = evalLong("*(" + queuePtrStartAdrs + ")");
						if (evalResult.ok)
						{
							queueStartAdrs = getTargetUInt32(evalResult.dspValue);
						}

						evalResult = eval("*(" + queueLengthAdrs + ")");
						if (evalResult.ok)
						{
							queueLengthInMAUs = evalResult.dspValue.toLong();
						}

						// These 2-byte fields are read with the plain, uncast dereference.
						setNumMAUsInDescriptor(eval("*(" + structSizeAdrs + ")").dspValue.toLong());
						this.queueType = EnumQueueType.fromInt(eval("*(" + queueTypeAdrs + ")").dspValue.toLong());
						queuePriority = EnumQueuePriority.fromInt(eval("*(" + queuePriorityAdrs + ")").dspValue.toLong());
						
						// This overwrites the field's address with the pointer stored in it, i.e.
						// the next descriptor's address.
						nextDescriptorAdrs = getTargetUInt32(evalLong("*(" + nextDescriptorAdrs + ")").dspValue);
						instanceId = eval("*(" + instanceIdAdrs + ")").dspValue.toLong();
 						loggerModuleId = eval("*(" + loggerModuleIdAdrs + ")").dspValue.toLong();
						numDroppedPtr = getTargetUInt32(evalLong("*(" + numDroppedPtrAdrs + ")").dspValue);
						// A zero pointer means the target keeps no drop counter, so the count is
						// reset instead of being read.
						if (numDroppedPtr != 0)
						{
							numDropped = evalLong("*(" + numDroppedPtr + ")").dspValue.toLong();
						}
						else
							numDropped = 0;
					}
					else                        // MAU bit size is 16
					{
						evalResult = evalLong("*(" + queuePtrStartAdrs + ")");

						if (evalResult.ok)
						{
							queueStartAdrs = getTargetUInt32(evalResult.dspValue);
						}

						evalResult = evalLong("*(" + queueLengthAdrs + ")");
						if (evalResult.ok)
						{
							queueLengthInMAUs = evalResult.dspValue.toLong();
						}

						setNumMAUsInDescriptor(eval("*(" + structSizeAdrs + ")").dspValue.toLong());
						this.queueType = EnumQueueType.fromInt(eval("*(" + queueTypeAdrs + ")").dspValue.toLong());
						queuePriority = EnumQueuePriority.fromInt(eval("*(" + queuePriorityAdrs + ")").dspValue.toLong());
						
						nextDescriptorAdrs = getTargetUInt32(evalLong("*(" + nextDescriptorAdrs + ")").dspValue);
						// +14 and +15 match instanceIdAdrs and loggerModuleIdAdrs for this layout.
						instanceId = eval("*(" + (getDescriptorAdrs() + 14) + ")").dspValue.toLong();
						loggerModuleId = eval("*(" + (getDescriptorAdrs() + 15) + ")").dspValue.toLong();
						numDroppedPtr = getTargetUInt32(evalLong("*(" + numDroppedPtrAdrs + ")").dspValue);
						if (numDroppedPtr != 0)
						{
							numDropped = evalLong("*(" + numDroppedPtr + ")").dspValue.toLong();
						}
						else
							numDropped = 0;
					}
				}
				else
				{
					evalResult = eval("*(" + queuePtrStartAdrs + ")");
					if (evalResult.ok)
					{
						queueStartAdrs = getTargetUInt32(evalResult.dspValue);
					}

					evalResult = eval("*(" + queueLengthAdrs + ")");
					if (evalResult.ok)
					{
						queueLengthInMAUs = evalResult.dspValue.toLong();
					}

					setNumMAUsInDescriptor(eval("*(" + structSizeAdrs + ")").dspValue.toLong());
					// This layout gets no queueTypeAdrs from setDescriptorAdrs, so the address is
					// computed here from the word offset.
					this.queueType = EnumQueueType.fromInt(eval("*(" + (getDescriptorAdrs() + numMAUsPerWord * queueTypeWordOffset)
									+ ")").dspValue.toLong());
					queuePriority = EnumQueuePriority.fromInt(eval("*(" + this.queuePriorityAdrs + ")").dspValue.toLong());
					
					nextDescriptorAdrs = getTargetUInt32(eval("*(" + (getDescriptorAdrs() + numMAUsPerWord * nextDescriptorWordOffset)+
                                    ")").dspValue);
					instanceId = eval("*(" + (getDescriptorAdrs() + numMAUsPerWord * instanceIdWordOffset) + ")").dspValue.toLong();
					loggerModuleId = eval("*(" + (getDescriptorAdrs() + numMAUsPerWord * loggerModuleIdWordOffset) + ")").dspValue.toLong();
					numDroppedPtr = getTargetUInt32(eval("*(" + numDroppedPtrAdrs + ")").dspValue);

					if (numDroppedPtr != 0)
					{
						numDropped = eval("*(" + numDroppedPtr + ")").dspValue.toLong();
					}
					else
						numDropped = 0;
				}

				// The header is made once per descriptor; a later setupQDStreams keeps it and its
				// sequence number. The endpoint ID comes from the transport's endpoint when there
				// is one, otherwise from the task item.
				if (eventPktHdr == null)
				{
					int endptID = 0;
					if (jtagTransport != null && jtagTransport.getEndpoint() != null)
					{
						endptID = jtagTransport.getEndpoint().getDestID();
					}
					else
					{
						endptID = dspTaskItem.getEndpointNumber();
					}
					eventPktHdr =
						new JTEventPacketHeader(dspTaskItem, this, endptID, sequenceNumber++);
				}

				// The read and write pointer arguments evaluate to the field addresses themselves
				// (no dereference), so the stream can follow and update them; the queue start is
				// dereferenced to get the buffer address, and the length is given in MAUs.
				BaseTargetDataStructure inputTargetDataStructure;
				if (numMAUsPerWord == 2)
				{
					inputTargetDataStructure = new BaseTargetDataStructure(page, eval(Long.toString(readPtrAdrs)).dspValue, eval(Long.toString(
										writePtrAdrs)).dspValue,
									evalLong("*(" + queuePtrStartAdrs + ")").dspValue, queueLengthInMAUs, IDspValue.Type.INT, 0, true);
				}
				else
				{
					inputTargetDataStructure = new BaseTargetDataStructure(page, eval(Long.toString(readPtrAdrs)).dspValue, eval(Long.toString(
										writePtrAdrs)).dspValue,
									eval("*(" + queuePtrStartAdrs + ")").dspValue, queueLengthInMAUs, IDspValue.Type.INT, 0, true);
				}

				// Stop-mode event packet queues get only a handler and no input stream.
				// Host-owned, non-overflow queues whose logger read pointer the host updates get a
				// live JTAG stream, plus a run-mode handler for run-mode packets. Everything else
				// gets a stop-mode stream.
				if (queueType == EnumQueueType.EVENTPACKET_STOPMODE_TOHOST)
				{
					JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + "] new JTLoggerStopModeHdlr (blockUntilAccessesAllowed = " + Boolean.toString(blockUntilAccessesAllowed)+ "  for " + dspTaskItem.getName(), "JTQueueDescriptor.setupQDStreams", null);
					loggerStopModeHdlr = new JTLoggerStopModeHdlr(this, getLoggerName(), getJTAGTransport(), dspTaskItem);
				}
				else
				{
					StreamConfiguration configuration = new StreamConfiguration(blockUntilAccessesAllowed, true, (short) queuePriority.getInt());
					if (queueType != EnumQueueType.EVENTOVERFLOW && !isQueueRdPtrOwnedByTarget() && isLoggerRdPtrUpdatedByHost())
					{
						if (queueType == EnumQueueType.EVENTPACKET_RUNMODE_TOHOST)
						{
							JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + "] new JTLoggerRunModeHdlr (blockUntilAccessesAllowed = " + Boolean.toString(blockUntilAccessesAllowed)+ "  for " + dspTaskItem.getName(), "JTQueueDescriptor.setupQDStreams", null);
							loggerRunModeHdlr = new JTLoggerRunModeHdlr(this, getLoggerName(), getJTAGTransport(), dspTaskItem);
							setInputStream(factory.getJTAGInputStream(inputTargetDataStructure, configuration));
						}
						else
						{
							JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + "] setJTAGInputStream (blockUntilAccessesAllowed = " + Boolean.toString(blockUntilAccessesAllowed)+ "  for " + dspTaskItem.getName(), "JTQueueDescriptor.setupQDStreams", null);
							setInputStream(factory.getJTAGInputStream(inputTargetDataStructure, configuration));
						}
					}
					else
					{
						JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + "] setStopModeJTAGInputStream (blockUntilAccessesAllowed = " + Boolean.toString(blockUntilAccessesAllowed) + ", isQueueRdPtrOwnedByTarget = " + Boolean.toString(isQueueRdPtrOwnedByTarget()) + ") for " + dspTaskItem.getName(), "JTQueueDescriptor.setupQDStreams", null);
						setInputStream(factory.getStopModeJTAGInputStream(inputTargetDataStructure, configuration));
					}
				}
				// Reached only if no evaluation or stream creation threw; any exception skips this
				// and disposes the descriptor.
				isValid = true;
			}
			catch (Exception ex)
			{
				String taskName = "unknown";
				if (dspTaskItem != null) taskName = dspTaskItem.getName();
				JTTrace.logException(" exception:" + ex.getMessage() + " for dspTask " + taskName, "JTQueueDescirptor.setupQDStreams", ex, null);
				// dispose nulls memoryServer and unregisters the listener, so the descriptor
				// cannot be set up again after this.
				dispose();
			}
		}
	}

	/**
	 * Unlike dispose, this keeps the stream reference, the listener and the handlers. Clearing
	 * isReadingStarted lets a later startReading begin again.
	 */
	void closeQDStreams() throws IOException
	{
		if(inputStream != null) inputStream.close();
		isValid = false;
		isReadingStarted = false;
		JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + "] closing InputStream.", "JTQueueDescriptor.closeQDStreams", null);
	}

	/**
	 * Flags that we want to start reading this queue.
	 * The caller should be calling readByte or readNumBytes after this method.
	 *
	 */
	public synchronized void startReading()
	{
		// Stop-mode event packet queues have no reader thread; every call just asks their handler
		// to update.
		if(loggerStopModeHdlr==null)
		{
			if(!isReadingStarted)
			{
				isReadingStarted = true;
				JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + ", isOwnedByTarget=" + Boolean.toString(isQueueRdPtrOwnedByTarget()) + "] startReading set to True", "JTQueueDescriptor.startReading", null);

				// Without real-time support or probe points, reading is driven by the refresh
				// handler, which only starts a one-shot read while the target is halted.
				if (isRealTimeModeSupported() || areProbePointAddressesSet)
				{
					// A disposed thread is canceled and dropped so that the check below creates a
					// fresh one.
					if(streamReaderThread!=null && streamReaderThread.isDisposed())
					{
						streamReaderThread.cancel();
						streamReaderThread = null;
					}

					// Reader threads are started only for host-owned queues other than overflow
					// and stop-mode packets; target-owned queues are left to refresh events.
					if ((streamReaderThread == null || streamReaderThread.isCanceled()) &&
									queueType != EnumQueueType.EVENTOVERFLOW &&
									queueType != EnumQueueType.EVENTPACKET_STOPMODE_TOHOST &&
									!isQueueRdPtrOwnedByTarget())
					{
						JTTrace.logInfo("creating new streamReaderThread", "JTQueueDescriptor.startReading", null);
						boolean isOneShotMode = false;
						streamReaderThread = new JTStreamReaderThread(dspTaskItem, this, isOneShotMode, null);
					}
				}
				else
				{
					handleMemoryRefreshRequiredEvent(null, null);
				}
			}
		}
		else
		{
			loggerStopModeHdlr.update();
		}
	}

	/**
	 * Does nothing when no reader thread exists.
	 */
	public void startTransfer()
	{
		if(streamReaderThread != null )
		{
			streamReaderThread.startTransfer();
		}
	}

	public void stopTransfer()
	{
		if(streamReaderThread != null )
		{
			streamReaderThread.stopTransfer();
		}
	}

	/**
	 * The disposed thread stays referenced; startReading and handleMemoryRefreshRequiredEvent
	 * replace it because it reports itself disposed.
	 */
	public void stopReading()
	{
		if(streamReaderThread!=null && !streamReaderThread.isDisposed())
		{
			streamReaderThread.cancel();
			streamReaderThread.dispose();
		}
		isReadingStarted = false;
		JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + ", isOwnedByTarget=" + Boolean.toString(isQueueRdPtrOwnedByTarget()) + "] startReading set to FALSE", "JTQueueDescriptor.stopReading", null);
	}

	/**
	 * Evaluates the passed-in string for a LONG data type.
	 * A leading "*(" in the expression is turned into "*((long *)".
	 * @param expression
	 * @return
	 */
	private EvalResult evalLong(String expression)
	{
		return eval(expression, true);
	}

	/**
	 * Just calls the overloaded version of this method
	 *
	 * @param expression
	 * @return
	 */
	private EvalResult eval(String expression)
	{
		return eval(expression, false);
	}

	/**
	 * If isLong is true and the expression starts with "*(", the dereference
	 * is changed to "*((long *)".  The expression is then evaluated with the
	 * ExpressionEvaluator and the call blocks until the result arrives.
	 *
	 * @return
	 */
	private EvalResult eval(String expression, final boolean isLong)
	{
		// The debugger answers asynchronously through the listener below, and this method blocks
		// the calling thread until the answer arrives.
		if (getDspTask() != null )
		{
			// This is the method that will be called when an evaluation succeeds or fails
			class EvaluationCallback implements IObjectEventListener<IExpressionEvaluationData>
			{
				private boolean gotEvent = false;
				private IDspValue value = null;
				public String expression = "";
				public EvalResult result = null;

				EvaluationCallback()
				{
					// Starting with a non-null EvalResult (ok false, dspValue null) means an
					// interrupted wait still returns an object, one that reads as failed.
					result = new EvalResult(); // Note: we don't want to ever pass back a null value
				}

				@Override
				public synchronized void onEvent(IExpressionEvaluationData data)
				{
					result.dspValue = data.getTargetData();
					result.errorMsg = data.getErrorMessage();
					// ok is true when the error message is null or empty.
					result.ok = result.errorMsg == null || result.errorMsg.length() == 0;
					gotEvent = true;
					// Wakes the thread waiting in getResult; both methods lock the same callback
					// object.
					notify();
				}

				public synchronized EvalResult getResult()
				{
					// If the event arrived before this call, gotEvent is already true and there is
					// no wait.
					if (!gotEvent)
					{
						try
						{
							wait();
						}
						catch (InterruptedException ex)
						{
							// no need to show a message to the user or write a message out to the log file
							;
						}
					}
					// Reset so that a second getResult on the same callback would wait again.
					gotEvent = false;
					return result;
				}
			}

			if(isLong && expression.startsWith("*("))
			{
				// Only the first "*(" is rewritten, e.g. "*(4096)" becomes "*((long *)4096)";
				// expressions without that prefix pass through unchanged.
				expression = expression.replaceFirst("\\*\\(", "\\*\\(\\(long \\*\\)");
			}
			EvaluationCallback callback = new EvaluationCallback();
			callback.expression = expression;
			getDspTask().getExpressionEvaluator().requestEvaluation(expression, callback);
			return callback.getResult();
		}
		else
		{
			// Callers that ignore ok receive a null dspValue here.
			EvalResult result = new EvalResult();
			result.ok = false;
			result.errorMsg = "dspTask == null";
			return result;
		}
	}

	/**
	 * Boolean flag, set when reading the QueueDescriptor from the target, that
	 * indicates whether the QD contains valid stream parameters.
	 * @return
	 */
	public boolean isValid()
	{
		// Invalidate once the task item or its memory server has gone away
		if(isValid && (dspTaskItem == null || dspTaskItem.isDisposed() || dspTaskItem.getMemoryServer() == null || dspTaskItem.getMemoryServer().isDisposed())
		  )
		{
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Sets the valid flag; clearing it cancels the stream reader and closes the input stream.
	 * @param value
	 */
	public void setIsValid(boolean value)
	{
		// The reference is kept after closing; a later setupQDStreams closes it again and replaces
		// it.
		isValid = value;
		if (!value)
		{
			if (streamReaderThread != null) streamReaderThread.cancel();
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// Don't worry about any error when closing the inputStream
				}
			}
		}
	}

	/**
	 * Reads one byte into byteArray (after the space reserved for the event packet
	 * header, except for run-mode event packet queues) and returns the number of
	 * bytes still available, or -1 if the byte could not be read.
	 */
	public int readFirstByte() throws IOException
	{
		// The result is the available() count after the read, 0 if available() cannot be queried,
		// or -1 when the read was not attempted or threw.
		int numUnread = 0;
		boolean ok = false;
		int offset = 0;         // the offset to the first element to be stored at
		
		// Header space is left in front so writeHeader can fill it later; run-mode packet queues
		// store the raw bytes from index 0.
		if (queueType != EnumQueueType.EVENTPACKET_RUNMODE_TOHOST)
		{
			offset = JTEventPacketHeader.length();
		}

		try
		{
			if (isSafeToReadStream())
			{
				// The value read() returns is not checked; ok only means no exception was thrown.
				inputStream.read(byteArray, offset, 1);
				ok = true;
			}
		}
		catch (Exception ex)
		{
			String taskName = "unknown";
			if (dspTaskItem != null) taskName = dspTaskItem.getName();
			JTTrace.logException("Exception when calling this.inputStream.read.  Descriptor address = 0x" + Long.toHexString(descriptorAdrs) + " [" + taskName + "]", "JTQueueDescriptor.readFirstByte()", ex, null);
		}

		if (ok)
		{
			try
			{
				// The state is checked a second time because the target can disconnect or start
				// running between the two calls.
				if (isSafeToReadStream())
				{
					numUnread = inputStream.available();
					// Counts the single byte only when available() was also queried.
					numBytesRead++;
				}
			}
			catch (Exception ex)
			{
				String taskName = "unknown";
				if (dspTaskItem != null) taskName = dspTaskItem.getName();
				JTTrace.logException("Exception when calling this.inputStream.available.  Descriptor address = 0x" + Long.toHexString(descriptorAdrs) + " [" + taskName + "]", "JTQueueDescriptor.readFirstByte()", ex, null);
			}
		}
		else
		{
			numUnread = -1;
		}
		return(numUnread);
	}
	
	/**
	 * Needs an open stream and a live, connected target, plus either a halted target or real-time
	 * mode enabled or supported, or probe points set.
	 */
	private boolean isSafeToReadStream()
	{
		boolean result = false;
		if (inputStream != null &&
		    memoryServer != null &&		(!memoryServer.isDisposed()) &&
		    !memoryServer.targetHdlr.isDisconnected() &&
		    (memoryServer.targetHdlr.isRealTimeModeEnabled() || !memoryServer.targetHdlr.isRunning() || isRealTimeModeSupported || areProbePointAddressesSet()) )
		{
			result = true;
		}
		if (JTTrace.IsTraceInfoEnabled)
		{
			if (!result) JTTrace.logInfo("[" + getLoggerName() + ", " + queueType.getString() + ", isOwnedByTarget=" + Boolean.toString(isQueueRdPtrOwnedByTarget()) + "]: isSafeToReadStream = " + Boolean.toString(result), "JTQueueDescriptor.isSafeToReadStream", null);
		}
		return result;
	}
	
	public int getNumBytesRead()
	{
		return numBytesRead;
	}

	public int getLastDisplayedNumBytesRead()
	{
		return lastDisplayedNumBytesRead;
	}

	public void setLastDisplayedNumBytesRead(int value)
	{
		lastDisplayedNumBytesRead = value;
	}

	public void setIsBigEndian(boolean value)
	{
		this.isBigEndian = value;
	}

	public boolean isBigEndian()
	{
		return this.isBigEndian;
	}

	public int readNumBytes(int numBytesToRead) throws IOException, JTEventPacketHeaderException
	{
		int numRead = 0;

		if (queueType != EnumQueueType.EVENTPACKET_RUNMODE_TOHOST)
		{
			int offset = JTEventPacketHeader.length();
			// Adding 1024 and then clearing the low 10 bits rounds down to a multiple of 1024 that
			// still exceeds the bytes needed (header + first byte + payload).
			int neededSize = (numBytesToRead + offset + 1 + 1024) & ~0x3FF;	// round to a multiple of 1K

			if (neededSize > byteArray.length)
			{
				// Keeps the byte readFirstByte already stored, which would otherwise be lost when
				// the array is reallocated.
				byte firstByte = byteArray[JTEventPacketHeader.length()];
				byteArray = new byte[neededSize];
				byteArray[JTEventPacketHeader.length()] = firstByte;
			}

			// The payload goes right after the first byte, so the record runs from offset up to
			// offset + numRead.
			numRead = inputStream.read(byteArray, offset + 1, numBytesToRead);		// inputStream is a byte-oriented stream

			numBytesRead += numRead;

			// The record length given to the header includes the first byte, hence numRead + 1.
			eventPktHdr.writeHeader(byteArray, numRead + 1);

			// For overflow and stop-mode packet queues, the read pointer and drop count are
			// sampled from the target after every record.
			if (isNumDroppedSupported())
			{
				if (readPtrAdrs != 0)
				{
					EvalResult evalResult;
					if (numMAUsPerWord == 2)
					{
						evalResult = evalLong("*(" + readPtrAdrs + ")");
					}
					else
					{
						evalResult = eval("*" + readPtrAdrs);
					}

					if (evalResult.ok)
					{
						lastReadPtr = getTargetUInt32(evalResult.dspValue);
					}
				}
				if (numDroppedPtr != 0)
				{
					EvalResult evalResult;
					if (numMAUsPerWord == 2)
					{
						evalResult = evalLong("*(" + numDroppedPtr + ")");
					}
					else
					{
						evalResult = eval("*(" + numDroppedPtr + ")");
					}

					if (evalResult.ok)
					{
						numDropped = evalResult.dspValue.toLong();
					}
				}
			}

			// An invalid record returns -1 even though its bytes were already added to
			// numBytesRead.
			boolean isDataValid = isRecordValid(offset, numRead + 1);
			if (!isDataValid)
			{
				numRead = -1;
			}

			if (JTTrace.IsTraceVerboseEnabled)
			{
				JTTrace.logVerbose("[" + getLoggerName() + ", " + queueType.getString() +
								", isOwnedByTarget=" + Boolean.toString(isQueueRdPtrOwnedByTarget()) + "]: readNumBytes = " + Integer.toString(
										numRead),
								"JTQueueDescriptor.readNumBytes", null);
			}
		}
		else
		{
			// Example: 3000 bytes to read gives (3001 + 1024) & ~0x3FF = 3072, which holds index 0
			// plus 3000 bytes.
			int neededSize = (numBytesToRead + 1 + 1024) & ~0x3FF;	// round to a multiple of 1K

			if (neededSize > byteArray.length)
			{
				byte firstByte = byteArray[0];
				byteArray = new byte[neededSize];
				byteArray[0] = firstByte;
			}

			numRead = inputStream.read(byteArray, 1, numBytesToRead);		// inputStream is a byte-oriented stream

			numBytesRead += numRead;
		}
		return(numRead);
	}

	/**
	 * Checks the validity of the UIA event headers in the record just read.
	 *
	 * @param offset - the first byte to check in byteArray
	 * @param numRead - the number of bytes we read from the pipe and store starting at 'offset'
	 */
	public boolean isRecordValid(int offset, int numRead)
	{
		boolean result = true;

		// A record exactly as long as the whole queue is rejected for these queue types before any
		// event is decoded.
		if ((queueType == EnumQueueType.EVENTOVERFLOW || queueType == EnumQueueType.EVENTPACKET_STOPMODE_TOHOST) &&
						numRead == queueLengthInMAUs)
		{
			result = false;
			JTTrace.logInfo(getLoggerName() + ": BAD UIA EVENT PACKET DISCARDED! numRead=" + Long.toString(
							numRead) + " == queueLength",
							"JTQueueDescriptor.isRecordValid", null);
		}

		if (result)
		{
			int numEventsToCheck = 4;
			int eventOffset = offset;
			int eventPktHdrLength = JTEventPacketHeader.length();
			long eventSize = 0;
			boolean isFirstEventInRecord = true;

			// Checks up to four events. The offset minus the header length is the position within
			// the payload, e.g. with numRead 40 and two 16-MAU events the third check starts at
			// payload position 32.
			while (numEventsToCheck-- > 0 && (eventOffset - eventPktHdrLength) < numRead)
			{
				eventSize = getEventSizeAndValidate(eventOffset, isFirstEventInRecord, numRead);
				if (eventSize <= 0)
				{
					result = false;
					break;
				}
				// The event length is added directly to the byte offset into byteArray.
				eventOffset += eventSize;
				isFirstEventInRecord = false;
			}
		}
		return (result);
	}

	/**
	 * Decodes the event header at 'offset' and returns the event length, or -1
	 * if the event is invalid or a duplicate.
	 * @param offset
	 * @param isFirstEventInRecord
	 * @param numRead
	 * @return
	 */
	public long getEventSizeAndValidate(int offset, boolean isFirstEventInRecord, int numRead)
	{
		long result = -1;

		int eventPktHdrLength = JTEventPacketHeader.length();

		int originalNumMAUsPerWord = numMAUsPerWord;
		// Event words are decoded as 4-MAU words whatever the target's pointer size; both exits
		// restore the original value.
		numMAUsPerWord = 4;    // event records are decoded as 32-bit words

		// The first two words must fit inside the record, otherwise -1 is returned and the
		// duplicate state stays unchanged.
		if ((offset - eventPktHdrLength + 2 * numMAUsPerWord) <= numRead)  // can we read eventHeader and type?
		{
			long data1 = targetDecoder.decodeBytes(byteArray, (offset), numMAUsPerWord, false);
			// Example: data1 0x08100005 gives type 1 (bits 27-31), length 16 (bits 16-26) and
			// sequence number 5 (bits 0-15).
			long eventLength = (data1 >> 16) & 0x07FF;        // get the 11-bits of eventSize
			long eventSeqNum = data1 & 0x0FFFF;               // get the 16-bit UIA sequence number
			long eventCode = 0;
			long tstamp1 = 0, tstamp2 = 0;
			int numTstampWords = 0;
			int eventType = (int) ((data1 >> 27) & 0x01F);    // get the 5-bits of eventtype

			switch (eventType)
			{
				// Types 0 and 2 keep the event code in the second word; types 1 and 3 carry two
				// timestamp words first and the code in the fourth, read only when four words fit.
				// Other types leave the code at 0, which only affects the log text.
				case 0:
				case 2:
					eventCode = targetDecoder.decodeBytes(byteArray, (offset + numMAUsPerWord), numMAUsPerWord, false);
					break;

				case 1:
				case 3:
					if ((offset - eventPktHdrLength + 4 * numMAUsPerWord) < numRead)
					{
						tstamp1 = targetDecoder.decodeBytes(byteArray, (offset + numMAUsPerWord), numMAUsPerWord, false);
						tstamp2 = targetDecoder.decodeBytes(byteArray, (offset + 2 * numMAUsPerWord), numMAUsPerWord, false);
						eventCode = targetDecoder.decodeBytes(byteArray, (offset + 3 * numMAUsPerWord), numMAUsPerWord, false);
						numTstampWords = 2;
					}
					break;
			}

			boolean discardDuplicate = false;
			long maxEventLength = MAXEVENTSIZE;
			// maxEventLength = min(256, queueLengthInMAUs); e.g. a 128-MAU queue caps events at
			// 128.
			if (maxEventLength > queueLengthInMAUs) maxEventLength = queueLengthInMAUs;
			// Only the first event of an overflow or stop-mode record can count as a duplicate:
			// its sequence number, length and record payload length must all equal the previous
			// record's. The state is updated for every first event, duplicate or not.
			if (isFirstEventInRecord)
			{
				if ((eventLength <= maxEventLength) && (
						eventSeqNum == lastReadSequenceNumber) && (
						queueType == EnumQueueType.EVENTOVERFLOW || queueType ==
								EnumQueueType.EVENTPACKET_STOPMODE_TOHOST) &&
								eventLength == lastReadEventLength &&
								numRead == lastReadEventRecordPayloadLength)
				{
					discardDuplicate = true; // only discard if it's in the conditions stated above
				}
				lastReadSequenceNumber = (int) eventSeqNum;
				lastReadEventLength = (int) eventLength;
				lastReadEventRecordPayloadLength = numRead;
			}

			numMAUsPerWord = originalNumMAUsPerWord;

			result = eventLength;
			// Besides the rejection cases this block also runs just to log the first event when
			// verbose tracing is on; in that case result stays eventLength.
			if (discardDuplicate || eventLength > maxEventLength || eventLength == 0 || eventLength >= queueLengthInMAUs ||
					eventType > 4 || data1 == 0 ||
					(isFirstEventInRecord && JTTrace.IsTraceVerboseEnabled))
			{
				String firstEvent = "0x" + Long.toHexString(data1);
				String strTimestamps = "";
				if (numTstampWords > 0) strTimestamps = " 0x" + Long.toHexString(tstamp1) + " 0x" + Long.toHexString(tstamp2);
				firstEvent = firstEvent + strTimestamps + " 0x" + Long.toHexString(eventCode);
				String strEventType = Long.toString(eventType);
				String strEventLength = Long.toString(eventLength);
				String strEventSeqNum = Long.toString(eventSeqNum);

				// These checks repeat the rejection tests: a well-formed event is failed only if
				// it is a duplicate, while a malformed one is always failed.
				if ((eventLength <= maxEventLength) && (eventLength != 0) && (
						eventLength < queueLengthInMAUs) && (eventType <= 4) &&
								(data1 != 0))
				{
					if (discardDuplicate)
					{
						JTTrace.logWarning(getLoggerName() + ": DUPLICATE UIA EVENT PACKET FROM OVERFLOW BUFFER DISCARDED! - numRead=" + Long.toString(
										numRead) + " #" + strEventSeqNum + ": eventType=" +
										strEventType + ", length=" +
										strEventLength + "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(queueLengthInMAUs),
										"JTQueueDescriptor.getEventSizeAndValidate", null);
						result = -1;
					}
					else if (isFirstEventInRecord && JTTrace.IsTraceVerboseEnabled)
					{
						JTTrace.logVerbose(getLoggerName() + ": UIA Event Packet - numRead=" + Long.toString(numRead) +
										" #" + strEventSeqNum + ": eventType=" +
										strEventType + ", length=" +
										strEventLength + "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(queueLengthInMAUs),
										"JTQueueDescriptor.getEventSizeAndValidate", null);
					}
				}
				else
				{
					JTTrace.logError(getLoggerName() + ": BAD UIA EVENT PACKET DISCARDED! - numRead=" + Long.toString(numRead) +
									" #" + strEventSeqNum + ": eventType=" +
									strEventType + ", length=" +
									strEventLength + "[" + firstEvent + "], queueLengthInMAUs = " + Long.toString(queueLengthInMAUs),
									"JTQueueDescriptor.getEventSizeAndValidate", null);
					result = -1;
				}
			}
		}
		numMAUsPerWord = originalNumMAUsPerWord;
		return (result);
	}

	/**
	 * Updated only in readNumBytes for overflow and stop-mode packet queues, and 0 until the first
	 * such read.
	 */
	public long getReadPtr()
	{
		return lastReadPtr;
	}

	public void setLoggerDescriptor(LoggerDescriptor value)
	{
		loggerDescriptor = value;
		// Passes the endpoint ID to a header that already exists; a header created later by
		// setupQDStreams takes its ID from the transport or task item instead.
		if (eventPktHdr != null && value != null)
		{
			eventPktHdr.setTargetEndpointID(value.targetEndpointID);
		}
	}

	public LoggerDescriptor getLoggerDescriptor()
	{
		return loggerDescriptor;
	}

	public String getLoggerName()
	{
		// Without a logger descriptor the name is built from instanceId, e.g. "logger#3".
		String result = "";

		if (loggerDescriptor != null)
		{
			result = loggerDescriptor.instanceName;
		}
		else
		{
			result = "logger#" + Long.toString(instanceId);
		}
		return result;
	}

	public void addToNumBytesDiscardedByHost(int numBytes)
	{
		this.numBytesDiscardedByHost += numBytes;
	}

	public int getNumBytesDiscardedByHost()
	{
		return this.numBytesDiscardedByHost;
	}

	/**
	 * If reading has started and no stream reader is active, creates a new stream reader thread.
	 * Without real-time mode or probe points this only happens while the target is halted,
	 * as a one-shot refresh.
	 *
	 */
	public void handleMemoryRefreshRequiredEvent(EventObject arg0, RefreshRequiredEventArgs arg1)
	{
		// Also called directly by startReading with null arguments; nothing happens until reading
		// has started or while a live reader exists.
		if(isReadingStarted)
		{
			boolean isOneShotMode = false;

			if(streamReaderThread == null || streamReaderThread.isDisposed() || streamReaderThread.isCanceled())
			{
				// Make sure any stream readers are dead
				if(streamReaderThread !=null && !streamReaderThread.isDisposed())
				{
					streamReaderThread.cancel();
					streamReaderThread.dispose();
				}

				Object qdRefreshToken = null;
				// Without real-time mode or probe points, a halted target gets a one-shot reader
				// inside a memory-server refresh; a running target gets no reader.
				if (!isRealTimeModeSupported && !areProbePointAddressesSet)
				{
					// NOTE: we call endRefresh in our "streamReaderDone" method.
					if (!memoryServer.targetHdlr.isRunning())
					{
						qdRefreshToken = memoryServer.beginRefresh(this);
						isOneShotMode = true;
						streamReaderThread = new JTStreamReaderThread(dspTaskItem, this, isOneShotMode, qdRefreshToken);
					}
				}
				else // real-time mode enabled or we're using probePoints
				{
					streamReaderThread = new JTStreamReaderThread(dspTaskItem, this, isOneShotMode, qdRefreshToken);
				}
			}
		}
	}

	/**
	 * Ends the memory-server refresh with the stored refreshToken field.
	 */
	public void streamReaderDone()
	{
		memoryServer.endRefresh(this, refreshToken);
	}
	
	/**
	 * Client refresh events are ignored; only memory refresh events drive reading.
	 */
	public void handleClientRefreshRequiredEvent(EventObject arg0, RefreshRequiredEventArgs arg1)
	{
	}

	@Override
	public boolean isNumDroppedSupported()
	{
		boolean result = false;

		switch(queueType)
		{
		// Exactly these two types have their drop counter refreshed by readNumBytes.
		case EVENTOVERFLOW: // Queue types that have corresponding QueueType_numDropped
		case EVENTPACKET_STOPMODE_TOHOST:
			result = true;
			break;

		default:
			break;
		}

		return result;
	}

	@Override
	public void setSortBy(EnumSortOptions value)
	{
		sortBy = value;
	}

	@Override
	public EnumSortOptions sortBy()
	{
		return sortBy;
	}

	@Override
	public int compareTo(IUIATransportMonitorItem item)
	{
		int result = 0;
		// The item must be a JTQueueDescriptor or the cast throws; the sort key and direction
		// always come from this object, not from the argument.
		JTQueueDescriptor qd = (JTQueueDescriptor)item;

		switch(sortBy)
		{
		case CORE_ID:
			result = this.getDspTask().getName().compareTo(qd.getDspTask().getName());
			break;
		case QUEUE_NAME:
			result = this.getLoggerName().compareTo(qd.getLoggerName());
			break;
		case QUEUE_ID:
			// Numeric keys yield only -1, 0 or 1; equal values leave result at 0.
			if (this.getInstanceId() > qd.getInstanceId())
			{
				result = 1;
			}
			else if (this.getInstanceId() < qd.getInstanceId())
			{
				result = -1;
			}
			break;
		case QUEUE_PRIORITY:
			if (this.getQueuePriority().getInt() > qd.getQueuePriority().getInt())
			{
				result = 1;
			}
			else if (this.getQueuePriority().getInt() < qd.getQueuePriority().getInt())
			{
				result = -1;
			}
			break;
		case BYTE_COUNT:
			if (this.numBytesRead > qd.numBytesRead)
			{
				result = 1;
			}
			else if (this.numBytesRead < qd.numBytesRead)
			{
				result = -1;
			}
			break;
		case QUEUE_TYPE:
			if (this.getQueueType().getInt() > qd.getQueueType().getInt())
			{
				result = 1;
			}
			else if (this.getQueueType().getInt() < qd.getQueueType().getInt())
			{
				result = -1;
			}
			break;
		case NUM_DROPPED:
			if (this.numDropped > qd.numDropped)
			{
				result = 1;
			}
			else if (this.numDropped < qd.numDropped)
			{
				result = -1;
			}
			break;
		case QUEUE_DESC_ADRS:
			if (this.getDescriptorAdrs() > qd.getDescriptorAdrs())
			{
				result = 1;
			}
			else if (this.getDescriptorAdrs() < qd.getDescriptorAdrs())
			{
				result = -1;
			}
			break;
		case MODULE_NAME:
			// Items without a logger descriptor compare as an empty module name, so they come
			// first in ascending order.
			String thisModuleName = "";
			String thatModuleName = "";
			if (this.loggerDescriptor != null) thisModuleName = this.loggerDescriptor.moduleName;
			if (qd.loggerDescriptor != null) thatModuleName = qd.loggerDescriptor.moduleName;
			result = thisModuleName.compareTo(thatModuleName);
			break;
		}
		// Descending order just negates the ascending result.
		if (isSortDescending) result *= -1;

		return result;
	}

	@Override
	public boolean isSortDescending()
	{
		return isSortDescending;
	}

	@Override
	public void setIsSortDescending(boolean value)
	{
		isSortDescending = value;
	}

	public boolean isDisposed() { return this.isDisposed; }

	public synchronized void dispose()
	{
		// The flag makes repeat calls do nothing; synchronized keeps this from overlapping
		// startReading.
		if (!this.isDisposed)
		{
			JTTrace.logInfo("Disposing queue at address 0x" + Long.toHexString(this.descriptorAdrs) +
								" [" + this.dspTaskName + "]", "JTQueueDescriptor.dispose()", null);
	
			if(streamReaderThread != null && !streamReaderThread.isDisposed() && !streamReaderThread.isCanceled())
			{
				streamReaderThread.cancel();
			}
	
			streamReaderThread = null;
	
			// The listener is removed only while the memory server is still alive.
			if(memoryServer != null && !memoryServer.isDisposed())
			{
				memoryServer.onMemoryRefreshRequiredEvent.removeListener(this);
			}
	
			// With memoryServer null, later refresh handling or streamReaderDone would find no
			// server.
			memoryServer = null;
			isReadingStarted = false;
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
					JTTrace.logInfo("Called inputStream.close() for stream at address 0x" + Long.toHexString(
									this.descriptorAdrs) + " [" + this.dspTaskName + "]",
									"JTQueueDescriptor.dispose()", null);
				}
				catch (Exception e)
				{
					JTTrace.logException("Exception when calling inputStream.close().  Descriptor address = 0x" +
									Long.toHexString(
													this.descriptorAdrs) + " [" + this.dspTaskName + "]",
									"JTQueueDescriptor.dispose()", e, null);
				}
	
				inputStream = null;
				isValid = false;
			}
			else if (loggerStopModeHdlr != null)
			{
				loggerStopModeHdlr.dispose();
				loggerStopModeHdlr = null;
			}
			else
			{
				JTTrace.logInfo("inputStream already null for address 0x" + Long.toHexString(
								this.descriptorAdrs) + " [" + this.dspTaskName + "]", "JTQueueDescriptor.dispose()", null);
			}
	
			if (loggerRunModeHdlr != null)
			{
				loggerRunModeHdlr.dispose();
				loggerRunModeHdlr = null;
			}
	
			isDisposed = true;
			// The suffix marks the descriptor as disposed in any later log message that uses the
			// name.
			this.dspTaskName += "(qd disposed)";
		}
	}

	/**
	 * This is the object type returned by the eval method
	 */
	class EvalResult
	{
		/**
		 * The defaults (ok false, dspValue null) are what a caller sees when no answer or no task
		 * was available.
		 */
		public IDspValue dspValue = null;
		public String errorMsg = "";
		public boolean ok = false;
	}
}

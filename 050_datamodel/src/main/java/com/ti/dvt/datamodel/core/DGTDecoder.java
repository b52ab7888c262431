/*
 * Decodes a stream of little-endian byte-array packets that describe logging sources, and turns
 * them into typed records on seventeen output channels. processInput handles three kinds of
 * packet. An info packet gives how many data packets follow. A header packet registers one source
 * in transport_data: its name, id, group and correlation links, type and entry size. Any other
 * packet is the data packet that fills the words of the source named by the latest header, so
 * headers and data packets must alternate. Once the announced number of data packets has arrived,
 * formChannels follows the links from each main source and calls the sendChannel methods, which
 * number records per symbol and channel through updateSeqID and send them while holding the model
 * lock.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * DGT decoder decodes the incoming byte array packets and sends them out as
 * channel records.
 */
public class DGTDecoder extends Decoder {

	/**
	 * Descriptor handed to configure(IChannelDescriptor); it is stored here before the model-level
	 * configure runs.
	 */
	private IChannelDescriptor fmt;
	private static final String SEQUENCE_ID_FIELD = "SeqId";
	private static final String TIME_SYMBOL_FIELD = "TimeLogName";
	private static final String MISC_SYMBOL_FIELD = "LogName";
	private static final String TIMESTAMP_FIELD = "Time";
	private static final String STARTTIME_FIELD = "StartTime";
	private static final String ENDTIME_FIELD = "EndTime";
	private static final String DURATION_FIELD = "Duration";
	private static final String STATE_FIELD = "State";
	private static final String COUNT_FIELD = "Count";
	private static final String STARTCOUNT_FIELD = "StartCount";
	private static final String ENDCOUNT_FIELD = "EndCount";
	private static final String COUNTDIFF_FIELD = "Diff";
	private static final String DATA_FIELD = "Data";
	private static final String P_ADDRESS_FIELD = "Paddress";
	private static final String D_ADDRESS_FIELD = "Daddress";
	private static final String SIZE_FIELD = "Size(Words)";
	/**
	 * VARIABLE_FIELD and DATA_FIELD hold the same text "Data", so findField with either name
	 * resolves to the same array field of a record.
	 */
	private static final String VARIABLE_FIELD = "Data";
	private static final String EVTQ_FIELD = "EVTQ";

	private final int LOG_SOURCE_MASK = 0x80;
	private final int SOURCE_ID_MASK = 0x7f;
	private final int DMA_LOG_SOURCE_VALUE = 0x00;
	private final int CPU_LOG_SOURCE_VALUE = 0x80;

	/**
	 * Type bits come from the low 12 bits of a header's type word. sendChannelSingle and
	 * sendChannelTimeXPair test them as masks in a fixed priority order, while processInput and
	 * formChannels compare the whole type with == against a single bit.
	 */
	private final int TIME_STAMP_LOG = 0x00000800;
	private final int START_TIME_LOG = 0x00000400;
	private final int END_TIME_LOG = 0x00000200;
	private final int COUNTER_LOG = 0x00000100;
	private final int START_COUNTER_LOG = 0x00000080;
	private final int END_COUNTER_LOG = 0x00000040;
	private final int DATA_LOG = 0x00000020;
	private final int PA_LOG = 0x00000010;
	private final int DA_LOG = 0x00000008;
	private final int VARIABLE_LOG = 0x00000004;

	/**
	 * Compared with the first little-endian word of each packet. Only INFO and HEADER are tested;
	 * any other first word sends the packet down the data-packet path.
	 */
	private final int INFO_PACKET_SIGNATURE = 0xffffffff;
	private final int HEADER_PACKET_SIGNATURE = 0x11000000;
	private final int DATA_PACKET_SIGNATURE = 0x0000ABCD;

	/**
	 * Each value is the position of the channel's Output in outputs. The constructor adds them in
	 * exactly this ascending order, and getOutput and outputs.get rely on that.
	 */
	private final int STATE_CHANNEL = 0;
	private final int TIMESTAMP_CHANNEL = 1;
	private final int COUNT_CHANNEL = 2;
	private final int DATA_CHANNEL = 3;
	private final int PA_CHANNEL = 4;
	private final int DA_CHANNEL = 5;
	private final int VARIABLE_CHANNEL = 6;
	private final int EVTQ_CHANNEL = 7;
	private final int STARTEND_TIME_PAIR_CHANNEL = 8;
	private final int TIME_COUNT_PAIR_CHANNEL = 9;
	private final int TIME_DATA_PAIR_CHANNEL = 10;
	private final int TIME_PA_PAIR_CHANNEL = 11;
	private final int TIME_DA_PAIR_CHANNEL = 12;
	private final int TIME_VARIABLE_PAIR_CHANNEL = 13;
	private final int TIME_EVTQ_PAIR_CHANNEL = 14;
	private final int COUNT_COUNT_PAIR_CHANNEL = 15;
	private final int START_COUNT_END_COUNT_QUAD_CHANNEL = 16;

	/**
	 * Twenty rows leave room for the seventeen channels. 256 source slots cover every value of the
	 * 8-bit source id, and formChannels treats id 255 as "no link".
	 */
	private final int MAX_CHANNELS = 20;
	private final int MAX_SOURCES = 256;

	// Sequence id keeps a running number per symbol and channel.
	private int[][] symbol_seq_id = new int[MAX_CHANNELS][MAX_SOURCES];
	/**
	 * For each channel, the symbol names seen so far; only the first no_of_symbols[channel] slots
	 * are filled, and symbol_seq_id holds the counter at the same index.
	 */
	private String[][] symbol_key = new String[MAX_CHANNELS][MAX_SOURCES];
	private int[] no_of_symbols = new int[MAX_CHANNELS];
	/**
	 * Number of data packets announced by the last info packet; processInput compares it with
	 * data_packets_received to know when a batch is complete.
	 */
	private int packets_sent;
	private int info_markers;
	/**
	 * Id of the source whose header came last, or -1 once its data packet has been stored or
	 * rejected; the data-packet path writes only into this source.
	 */
	private int source_being_received;
	/**
	 * Counts data packets of the current batch and also serves as the next free arrival index in
	 * liveSourceTable; it returns to 0 after formChannels runs.
	 */
	private int data_packets_received;
	/**
	 * Source ids in the order their headers arrived; index i here lines up with sourceMain[i].
	 */
	private int[] liveSourceTable = new int[MAX_SOURCES];
	/**
	 * Per arrival index, 1 while the source is still a main source and 0 once another source links
	 * to it; only formChannels sets and reads it.
	 */
	private char[] sourceMain = new char[MAX_SOURCES];

	/**
	 * Holds everything a header says about one source, plus the 32-bit words of its data packet.
	 */
	public class TrasportData {
		private String name;
		private int source_id;
		private int grouped_to_id;
		private int correlated_to_id;

		private int type;
		/**
		 * Top byte of the type word, shifted right with sign extension by the >> in processInput.
		 */
		private int buffer_method;
		/**
		 * For variable logs this is the payload length in words; for every other type it is the
		 * number of fixed-size entries, each size/4 words long.
		 */
		private int entries;
		/**
		 * Bytes per entry, taken from bits 16 to 23 of the header's size word; the senders assert
		 * it is 4 for single-word channels.
		 */
		private int size;
		private int chained;

		/**
		 * Flat payload storage; fitsDataPacket refuses any data packet that would need more than
		 * these 65536 words.
		 */
		private int[] data_packet = new int[65536];

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getSourceId() {
			return source_id;
		}

		public void setSourceId(int id) {
			source_id = id;
		}

		public int getGroupedToId() {
			return grouped_to_id;
		}

		public void setGroupedToId(int id) {
			grouped_to_id = id;
		}

		public int getCorrelatedToId() {
			return correlated_to_id;
		}

		public void setCorrelatedToId(int id) {
			correlated_to_id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getBufferMethod() {
			return buffer_method;
		}

		public void setBufferMethod(int buffer_method) {
			this.buffer_method = buffer_method;
		}

		public int getEntries() {
			return entries;
		}

		public void setEntries(int entries) {
			this.entries = entries;
		}

		public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}

		public int getChained() {
			return chained;

		}

		public void setChained(int chained) {
			this.chained = chained;
		}

		public int getData(int index) {
			return data_packet[index];
		}

		/**
		 * Fixed-size entries are stored flat, so word j of entry i sits at index i * (size / 4) +
		 * j.
		 */
		public void setData(int data, int index) {
			data_packet[index] = data;
		}

	}

	// Maximum no of sources supported is 256
	TrasportData[] transport_data = new TrasportData[MAX_SOURCES];

	/**
	 * Builds one ChannelDescriptor and Output per channel and registers it at its channel index.
	 * The order of addField calls sets a record's layout, but every sender finds fields by name
	 * through findField, so layouts can differ between channels. The array clearing repeats what
	 * reset does.
	 */
	public DGTDecoder() {

		for (int i = 0; i < MAX_CHANNELS; i++) {
			for (int j = 0; j < MAX_SOURCES; j++) {
				symbol_seq_id[i][j] = 0;
			}
			no_of_symbols[i] = 0;
		}
		data_packets_received = 0;

		ChannelDescriptor stateChannelDescriptor = new ChannelDescriptor(
				"State Channel");
		stateChannelDescriptor.addField(TIME_SYMBOL_FIELD, Label.class);
		stateChannelDescriptor.addField(TIMESTAMP_FIELD, UInteger.class);
		stateChannelDescriptor.addField(STATE_FIELD, Label.class);
		Output stateChannelLogOutput = new Output();
		stateChannelLogOutput.setFormat(stateChannelDescriptor);
		// outputs.add with an index inserts into a list; the channels are added in ascending order
		// so that each one ends up at its own constant.
		outputs.add(STATE_CHANNEL, stateChannelLogOutput);

		ChannelDescriptor timestampChannelDescriptor = new ChannelDescriptor(
				"Time Stamp Channel");
		timestampChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		timestampChannelDescriptor.addField(TIME_SYMBOL_FIELD, Label.class);
		timestampChannelDescriptor.addField(TIMESTAMP_FIELD, UInteger.class);
		Output timestampChannelLogOutput = new Output();
		timestampChannelLogOutput.setFormat(timestampChannelDescriptor);
		outputs.add(TIMESTAMP_CHANNEL, timestampChannelLogOutput);

		ChannelDescriptor countChannelDescriptor = new ChannelDescriptor(
				"Count Channel");
		countChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		countChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		countChannelDescriptor.addField(COUNT_FIELD, UInteger.class);
		Output countChannelLogOutput = new Output();
		countChannelLogOutput.setFormat(countChannelDescriptor);
		outputs.add(COUNT_CHANNEL, countChannelLogOutput);

		ChannelDescriptor dataChannelDescriptor = new ChannelDescriptor(
				"Data Channel");
		dataChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		dataChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		dataChannelDescriptor.addField(DATA_FIELD, UIntegerArray.class);
		Output dataChannelLogOutput = new Output();
		dataChannelLogOutput.setFormat(dataChannelDescriptor);
		outputs.add(DATA_CHANNEL, dataChannelLogOutput);

		ChannelDescriptor paChannelDescriptor = new ChannelDescriptor(
				"Program address Channel");
		paChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		paChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		paChannelDescriptor.addField(P_ADDRESS_FIELD, UInteger.class);
		Output paChannelLogOutput = new Output();
		paChannelLogOutput.setFormat(paChannelDescriptor);
		outputs.add(PA_CHANNEL, paChannelLogOutput);

		ChannelDescriptor daChannelDescriptor = new ChannelDescriptor(
				"Data address Channel");
		daChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		daChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		daChannelDescriptor.addField(D_ADDRESS_FIELD, UInteger.class);
		Output daChannelLogOutput = new Output();
		daChannelLogOutput.setFormat(daChannelDescriptor);
		outputs.add(DA_CHANNEL, daChannelLogOutput);

		ChannelDescriptor variableChannelDescriptor = new ChannelDescriptor(
				"Variable Channel");
		// Variable records carry the record length in words in SIZE_FIELD beside the word array,
		// because each record has its own length.
		variableChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		variableChannelDescriptor.addField(SIZE_FIELD, UInteger.class);
		variableChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		variableChannelDescriptor.addField(DATA_FIELD, UIntegerArray.class);
		Output variableChannelLogOutput = new Output();
		variableChannelLogOutput.setFormat(variableChannelDescriptor);
		outputs.add(VARIABLE_CHANNEL, variableChannelLogOutput);

		ChannelDescriptor evtqChannelDescriptor = new ChannelDescriptor(
				"EDMAv3 EVTQ Channel");
		evtqChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		evtqChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		evtqChannelDescriptor.addField(EVTQ_FIELD, UInteger.class);
		Output evtqChannelLogOutput = new Output();
		evtqChannelLogOutput.setFormat(evtqChannelDescriptor);
		outputs.add(EVTQ_CHANNEL, evtqChannelLogOutput);

		ChannelDescriptor startendPairChannelDescriptor = new ChannelDescriptor(
				"Start/End Time Channel");
		startendPairChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		startendPairChannelDescriptor
				.addField(TIME_SYMBOL_FIELD, Label.class);
		startendPairChannelDescriptor
				.addField(STARTTIME_FIELD, UInteger.class);
		startendPairChannelDescriptor
				.addField(ENDTIME_FIELD, UInteger.class);
		startendPairChannelDescriptor.addField(DURATION_FIELD,
				UInteger.class);
		Output startendPairChannelLogOutput = new Output();
		startendPairChannelLogOutput
				.setFormat(startendPairChannelDescriptor);
		outputs.add(STARTEND_TIME_PAIR_CHANNEL, startendPairChannelLogOutput);

		ChannelDescriptor timecountPairChannelDescriptor = new ChannelDescriptor(
				"Time/Count Channel");
		timecountPairChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		timecountPairChannelDescriptor.addField(TIME_SYMBOL_FIELD,
				Label.class);
		timecountPairChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		timecountPairChannelDescriptor
				.addField(TIMESTAMP_FIELD, UInteger.class);
		timecountPairChannelDescriptor.addField(COUNT_FIELD, UInteger.class);
		Output timecountPairChannelLogOutput = new Output();
		timecountPairChannelLogOutput.setFormat(timecountPairChannelDescriptor);
		outputs.add(TIME_COUNT_PAIR_CHANNEL, timecountPairChannelLogOutput);

		ChannelDescriptor timedataPairChannelDescriptor = new ChannelDescriptor(
				"Time/Data Channel");
		timedataPairChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		timedataPairChannelDescriptor.addField(TIME_SYMBOL_FIELD,
				Label.class);
		timedataPairChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		timedataPairChannelDescriptor
				.addField(TIMESTAMP_FIELD, UInteger.class);
		timedataPairChannelDescriptor.addField(DATA_FIELD,
				UIntegerArray.class);
		Output timedataPairChannelLogOutput = new Output();
		timedataPairChannelLogOutput.setFormat(timedataPairChannelDescriptor);
		outputs.add(TIME_DATA_PAIR_CHANNEL, timedataPairChannelLogOutput);

		ChannelDescriptor timePAPairChannelDescriptor = new ChannelDescriptor(
				"Time/PA Channel");
		timePAPairChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		timePAPairChannelDescriptor.addField(TIME_SYMBOL_FIELD,
				Label.class);
		timePAPairChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		timePAPairChannelDescriptor
				.addField(TIMESTAMP_FIELD, UInteger.class);
		timePAPairChannelDescriptor.addField(P_ADDRESS_FIELD,
				UInteger.class);
		Output timePAPairChannelLogOutput = new Output();
		timePAPairChannelLogOutput.setFormat(timePAPairChannelDescriptor);
		outputs.add(TIME_PA_PAIR_CHANNEL, timePAPairChannelLogOutput);

		ChannelDescriptor timeDAPairChannelDescriptor = new ChannelDescriptor(
				"Time/DA Channel");
		timeDAPairChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		timeDAPairChannelDescriptor.addField(TIME_SYMBOL_FIELD,
				Label.class);
		timeDAPairChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		timeDAPairChannelDescriptor
				.addField(TIMESTAMP_FIELD, UInteger.class);
		timeDAPairChannelDescriptor.addField(D_ADDRESS_FIELD,
				UInteger.class);
		Output timeDAPairChannelLogOutput = new Output();
		timeDAPairChannelLogOutput.setFormat(timeDAPairChannelDescriptor);
		outputs.add(TIME_DA_PAIR_CHANNEL, timeDAPairChannelLogOutput);

		ChannelDescriptor timeVariablePairChannelDescriptor = new ChannelDescriptor(
				"Time/Variable Channel");
		timeVariablePairChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		timeVariablePairChannelDescriptor.addField(TIME_SYMBOL_FIELD,
				Label.class);
		timeVariablePairChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		timeVariablePairChannelDescriptor.addField(TIMESTAMP_FIELD,
				UInteger.class);
		timeVariablePairChannelDescriptor.addField(SIZE_FIELD,
				UInteger.class);
		// Because VARIABLE_FIELD equals DATA_FIELD, the sender fills this field with
		// findField(DATA_FIELD).
		timeVariablePairChannelDescriptor.addField(VARIABLE_FIELD,
				UIntegerArray.class);
		Output timeVariablePairChannelLogOutput = new Output();
		timeVariablePairChannelLogOutput
				.setFormat(timeVariablePairChannelDescriptor);
		outputs.add(TIME_VARIABLE_PAIR_CHANNEL, timeVariablePairChannelLogOutput);

		ChannelDescriptor timeEVTQPairChannelDescriptor = new ChannelDescriptor(
				"Time/EVTQ Channel");
		timeEVTQPairChannelDescriptor
				.addField(SEQUENCE_ID_FIELD, UInteger.class);
		timeEVTQPairChannelDescriptor
				.addField(TIME_SYMBOL_FIELD, Label.class);
		timeEVTQPairChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		timeEVTQPairChannelDescriptor.addField(TIMESTAMP_FIELD,
				UInteger.class);
		timeEVTQPairChannelDescriptor.addField(EVTQ_FIELD, UInteger.class);
		Output timeEVTQPairChannelLogOutput = new Output();
		timeEVTQPairChannelLogOutput.setFormat(timeEVTQPairChannelDescriptor);
		outputs.add(TIME_EVTQ_PAIR_CHANNEL, timeEVTQPairChannelLogOutput);

		ChannelDescriptor countPairChannelDescriptor = new ChannelDescriptor(
				"Count/Count Channel");
		countPairChannelDescriptor
				.addField(SEQUENCE_ID_FIELD, UInteger.class);
		countPairChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		countPairChannelDescriptor.addField(STARTCOUNT_FIELD,
				UInteger.class);
		countPairChannelDescriptor.addField(ENDCOUNT_FIELD, UInteger.class);
		countPairChannelDescriptor.addField(COUNTDIFF_FIELD, UInteger.class);
		Output countPairChannelLogOutput = new Output();
		countPairChannelLogOutput.setFormat(countPairChannelDescriptor);
		outputs.add(COUNT_COUNT_PAIR_CHANNEL, countPairChannelLogOutput);

		ChannelDescriptor startendwithcountQuadChannelDescriptor = new ChannelDescriptor(
				"Start&Count/End&Count Channel");
		startendwithcountQuadChannelDescriptor.addField(SEQUENCE_ID_FIELD,
				UInteger.class);
		startendwithcountQuadChannelDescriptor.addField(TIME_SYMBOL_FIELD,
				Label.class);
		startendwithcountQuadChannelDescriptor.addField(MISC_SYMBOL_FIELD,
				Label.class);
		startendwithcountQuadChannelDescriptor.addField(STARTTIME_FIELD,
				UInteger.class);
		startendwithcountQuadChannelDescriptor.addField(STARTCOUNT_FIELD,
				UInteger.class);
		startendwithcountQuadChannelDescriptor.addField(ENDTIME_FIELD,
				UInteger.class);
		startendwithcountQuadChannelDescriptor.addField(ENDCOUNT_FIELD,
				UInteger.class);
		startendwithcountQuadChannelDescriptor.addField(DURATION_FIELD,
				UInteger.class);
		startendwithcountQuadChannelDescriptor.addField(COUNTDIFF_FIELD,
				UInteger.class);
		Output startendwithcountQuadChannelLogOutput = new Output();
		startendwithcountQuadChannelLogOutput
				.setFormat(startendwithcountQuadChannelDescriptor);
		outputs.add(START_COUNT_END_COUNT_QUAD_CHANNEL, startendwithcountQuadChannelLogOutput);
	}

	/**
	 * Hands the request to the base class's createOutput.
	 */
	public IDataProcessor.IOutput addOutput() {
		return createOutput();
	}

	/**
	 * Finds the output connected to the given input's data processor and passes it to
	 * destroyOutput.
	 */
	public void removeOutput(IDataProcessor.IInput input) {
		destroyOutput(findOutput(input.getDataProcessor()));
	}

	// Sends a START and an END state record for each start/end time entry.
	public void sendChannelState(int start_source, int end_source) {

		// For each entry d of start_source, emits a START record with the start source's word d
		// and then an END record with the end source's word d. Both records are labelled with the
		// start source's name, so state records come in START, END pairs in entry order. The state
		// channel has no sequence-id field. The end source must hold at least as many entries as
		// the start source. The same two record arrays are refilled on every iteration.
		try {
			IDataField[] startStateLogRecord = null;
			IDataField[] endStateLogRecord = null;

			// If createRecord throws, the stack trace is printed and the record stays null, so the
			// first field assignment in the loop throws a NullPointerException, which this method
			// does not catch.
			try {
				startStateLogRecord = getOutput(STATE_CHANNEL).getFormat()
						.createRecord();
				endStateLogRecord = getOutput(STATE_CHANNEL).getFormat()
						.createRecord();

			} catch (IllegalAccessException e1) {

				e1.printStackTrace();
			} catch (InstantiationException e1) {

				e1.printStackTrace();
			}
			// Both descriptors are the state channel's format, so field positions are the same in
			// the start and end records.
			IChannelDescriptor startStateDescriptor = getOutput(STATE_CHANNEL)
					.getFormat();
			IChannelDescriptor endStateDescriptor = getOutput(STATE_CHANNEL)
					.getFormat();

			int data;
			int d;
			String symbolName = transport_data[start_source].getName();

			// The assert runs only when assertions are enabled; a size of 4 means one word per
			// entry, which makes data_packet[d] entry d.
			assert (transport_data[start_source].size == 4);

			for (d = 0; d < transport_data[start_source].entries; d++) {
				data = transport_data[start_source].data_packet[d];
				((Label) startStateLogRecord[startStateDescriptor
						.findField(TIME_SYMBOL_FIELD)]).setText(symbolName);
				((UInteger) startStateLogRecord[startStateDescriptor
						.findField(TIMESTAMP_FIELD)]).setInteger(data);
				((Label) startStateLogRecord[startStateDescriptor
						.findField(STATE_FIELD)]).setText("START");

				data = transport_data[end_source].data_packet[d];
				((Label) endStateLogRecord[endStateDescriptor
						.findField(TIME_SYMBOL_FIELD)]).setText(symbolName);
				((UInteger) endStateLogRecord[endStateDescriptor
						.findField(TIMESTAMP_FIELD)]).setInteger(data);
				((Label) endStateLogRecord[endStateDescriptor
						.findField(STATE_FIELD)]).setText("END");

				// The lock is taken separately for each send, and the finally block releases it
				// even when sendInput throws.
				try {
					model.lock();
					outputs.get(STATE_CHANNEL)
							.sendInput(startStateLogRecord);
					outputs.get(STATE_CHANNEL)
							.sendInput(endStateLogRecord);
				} finally {
					model.unLock();
				}
			}
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Pairs word d of start_source with word d of end_source as start time, end time and their
	 * difference. For example, start 1000 and end 1250 give a Duration of 250. The subtraction is
	 * plain int arithmetic, so an end value below the start gives a negative int. Sequence ids are
	 * keyed on the start source's name.
	 */
	public void sendChannelStartEndTime(int start_source, int end_source) {

		try {
			IDataField[] logRecord = null;

			try {
				logRecord = getOutput(STARTEND_TIME_PAIR_CHANNEL).getFormat()
						.createRecord();
			} catch (IllegalAccessException e1) {

				e1.printStackTrace();
			} catch (InstantiationException e1) {

				e1.printStackTrace();
			}
			IChannelDescriptor descriptor = getOutput(STARTEND_TIME_PAIR_CHANNEL)
					.getFormat();

			int start_time;
			int end_time;
			int d;
			String symbolName = transport_data[start_source].getName();

			// The asserts state the precondition: both sources hold single-word entries and the
			// same entry count.
			assert (transport_data[start_source].size == 4);
			assert (transport_data[end_source].size == transport_data[start_source].size);
			assert (transport_data[start_source].entries == transport_data[end_source].entries);
			// One record object is reused; every field is overwritten before each send.
			for (d = 0; d < transport_data[start_source].entries; d++) {
				start_time = transport_data[start_source].data_packet[d];
				end_time = transport_data[end_source].data_packet[d];

				((UInteger) logRecord[descriptor.findField(SEQUENCE_ID_FIELD)])
						.setInteger(updateSeqID(symbolName,
								STARTEND_TIME_PAIR_CHANNEL));
				((Label) logRecord[descriptor.findField(TIME_SYMBOL_FIELD)])
						.setText(symbolName);
				((UInteger) logRecord[descriptor.findField(STARTTIME_FIELD)])
						.setInteger(start_time);
				((UInteger) logRecord[descriptor.findField(ENDTIME_FIELD)])
						.setInteger(end_time);
				((UInteger) logRecord[descriptor.findField(DURATION_FIELD)])
						.setInteger(end_time - start_time);
				try {
					model.lock();
					outputs.get(STARTEND_TIME_PAIR_CHANNEL)
							.sendInput(logRecord);
				} finally {
					model.unLock();
				}
			}
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Combines two start/end sources for time and two for count into one record per entry: both
	 * times, both counts, Duration = end time - start time and Diff = end count - start count. The
	 * time source names the record and keys its sequence id; the start counter source supplies the
	 * second label.
	 */
	public void sendChannelQuad(int start_time_source, int end_time_source,
			int start_counter_source, int end_counter_source) {

		try {
			IDataField[] logRecord = null;

			try {
				logRecord = getOutput(START_COUNT_END_COUNT_QUAD_CHANNEL)
						.getFormat().createRecord();
			} catch (IllegalAccessException e1) {

				e1.printStackTrace();
			} catch (InstantiationException e1) {

				e1.printStackTrace();
			}
			IChannelDescriptor descriptor = getOutput(
					START_COUNT_END_COUNT_QUAD_CHANNEL).getFormat();

			int start_time;
			int end_time;
			int start_count;
			int end_count;
			int d;

			String timeSymbolName = transport_data[start_time_source].getName();
			String countSymbolName = transport_data[start_counter_source]
					.getName();

			// All four sources must hold single-word entries, and all must have the same entry
			// count as the start-time source, because the loop indexes each of them with the same
			// d.
			assert (transport_data[start_time_source].size == 4);
			assert (transport_data[end_time_source].size == transport_data[start_time_source].size);
			assert (transport_data[start_counter_source].size == 4);
			assert (transport_data[end_counter_source].size == transport_data[start_counter_source].size);
			assert (transport_data[start_time_source].entries == transport_data[end_time_source].entries);
			assert (transport_data[start_counter_source].entries == transport_data[end_counter_source].entries);
			assert (transport_data[start_time_source].entries == transport_data[start_counter_source].entries);

			// For example, times 100 and 160 with counts 7 and 19 give Duration 60 and Diff 12.
			for (d = 0; d < transport_data[start_time_source].entries; d++) {
				start_time = transport_data[start_time_source].data_packet[d];
				end_time = transport_data[end_time_source].data_packet[d];
				start_count = transport_data[start_counter_source].data_packet[d];
				end_count = transport_data[end_counter_source].data_packet[d];

				((UInteger) logRecord[descriptor.findField(SEQUENCE_ID_FIELD)])
						.setInteger(updateSeqID(timeSymbolName,
								START_COUNT_END_COUNT_QUAD_CHANNEL));
				((Label) logRecord[descriptor.findField(TIME_SYMBOL_FIELD)])
						.setText(timeSymbolName);
				((Label) logRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
						.setText(countSymbolName);
				((UInteger) logRecord[descriptor.findField(STARTTIME_FIELD)])
						.setInteger(start_time);
				((UInteger) logRecord[descriptor.findField(STARTCOUNT_FIELD)])
						.setInteger(start_count);
				((UInteger) logRecord[descriptor.findField(ENDTIME_FIELD)])
						.setInteger(end_time);
				((UInteger) logRecord[descriptor.findField(ENDCOUNT_FIELD)])
						.setInteger(end_count);
				((UInteger) logRecord[descriptor.findField(DURATION_FIELD)])
						.setInteger(end_time - start_time);
				((UInteger) logRecord[descriptor.findField(COUNTDIFF_FIELD)])
						.setInteger(end_count - start_count);
				try {
					model.lock();
					outputs.get(START_COUNT_END_COUNT_QUAD_CHANNEL)
							.sendInput(logRecord);
				} finally {
					model.unLock();
				}
			}
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sends one Count/Count record per entry: start count, end count and Diff = end - start,
	 * labelled and numbered by the start source's name.
	 */
	public void sendChannelStartEndCounter(int start_source, int end_source) {

		try {
			IDataField[] logRecord = null;

			try {
				logRecord = getOutput(COUNT_COUNT_PAIR_CHANNEL).getFormat()
						.createRecord();
			} catch (IllegalAccessException e1) {

				e1.printStackTrace();
			} catch (InstantiationException e1) {

				e1.printStackTrace();
			}
			IChannelDescriptor descriptor = getOutput(COUNT_COUNT_PAIR_CHANNEL)
					.getFormat();

			int start_count;
			int end_count;
			int d;
			String symbolName = transport_data[start_source].getName();

			assert (transport_data[start_source].size == 4);
			assert (transport_data[end_source].size == transport_data[start_source].size);
			assert (transport_data[start_source].entries == transport_data[end_source].entries);

			for (d = 0; d < transport_data[start_source].entries; d++) {
				start_count = transport_data[start_source].data_packet[d];
				end_count = transport_data[end_source].data_packet[d];

				((UInteger) logRecord[descriptor.findField(SEQUENCE_ID_FIELD)])
						.setInteger(updateSeqID(symbolName,
								COUNT_COUNT_PAIR_CHANNEL));
				((Label) logRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
						.setText(symbolName);
				((UInteger) logRecord[descriptor.findField(STARTCOUNT_FIELD)])
						.setInteger(start_count);
				((UInteger) logRecord[descriptor.findField(ENDCOUNT_FIELD)])
						.setInteger(end_count);
				((UInteger) logRecord[descriptor.findField(COUNTDIFF_FIELD)])
						.setInteger(end_count - start_count);
				try {
					model.lock();
					outputs.get(COUNT_COUNT_PAIR_CHANNEL)
							.sendInput(logRecord);
				} finally {
					model.unLock();
				}
			}
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}

	// This method can be called to send the single channel data.
	public void sendChannelSingle(int source) {

		// Chooses one channel from the source's type bits in fixed priority, timestamp first and
		// variable last, so a type with several bits set goes to the first match. A type with none
		// of these bits leaves channel at -1.
		int channel = -1;
		if ((transport_data[source].getType() & TIME_STAMP_LOG) != 0) {
			channel = TIMESTAMP_CHANNEL;
		} else if ((transport_data[source].getType() & COUNTER_LOG) != 0) {
			channel = COUNT_CHANNEL;
		} else if ((transport_data[source].getType() & DATA_LOG) != 0) {
			channel = DATA_CHANNEL;
		} else if ((transport_data[source].getType() & PA_LOG) != 0) {
			channel = PA_CHANNEL;
		} else if ((transport_data[source].getType() & DA_LOG) != 0) {
			channel = DA_CHANNEL;
		} else if ((transport_data[source].getType() & VARIABLE_LOG) != 0) {
			channel = VARIABLE_CHANNEL;
		}

		assert (channel != -1);

		try {
			IDataField[] LogRecord = null;

			try {
				LogRecord = getOutput(channel).getFormat().createRecord();
			} catch (IllegalAccessException e1) {

				e1.printStackTrace();
			} catch (InstantiationException e1) {

				e1.printStackTrace();
			}
			IChannelDescriptor descriptor = getOutput(channel).getFormat();

			int data;
			int i;
			int d;
			String symbolName = transport_data[source].getName();

			// Variable payloads are a run of length-prefixed records. For entries = 6 and words
			// [2,a,b,1,c,0], the loop emits [a,b] at index 0, then [c] at index 3, then an empty
			// record at index 5, and stops at index 6.
			if (channel == VARIABLE_CHANNEL) {
				int buffer_size = transport_data[source].entries;
				int index = 0;
				int record_size;
				while (buffer_size > index) {

					record_size = transport_data[source].data_packet[index];
					// A negative length, or one that would read past the stored words, ends
					// decoding; records already sent stay sent.
					if (record_size < 0 || record_size > buffer_size - index - 1) {
						break;
					}

					int[] integerArray = new int[record_size];
					for (i = 0; i < record_size; i++) {
						integerArray[i] = transport_data[source].data_packet[index
								+ 1 + i];
					}
					index += record_size + 1;
					((UInteger) LogRecord[descriptor
							.findField(SEQUENCE_ID_FIELD)])
							.setInteger(updateSeqID(symbolName, channel));
					((UInteger) LogRecord[descriptor.findField(SIZE_FIELD)])
							.setInteger(record_size);
					((Label) LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
							.setText(symbolName);
					((UIntegerArray) LogRecord[descriptor.findField(DATA_FIELD)])
							.setUIntegerArray(integerArray);

					try {
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					} finally {
						model.unLock();
					}
				}
				// Equality holds only when the record lengths tile the payload exactly; after an
				// early break, index is below buffer_size.
				assert (buffer_size == index);
			} else if (channel == DATA_CHANNEL) {

				// Each entry is size/4 words. With size 8, entry i covers words 2i and 2i+1; a
				// size that is not a multiple of 4 drops the trailing bytes.
				for (i = 0; i < transport_data[source].entries; i++) {

					int record_size = transport_data[source].size / 4;

					int[] integerArray = new int[record_size];
					for (d = 0; d < record_size; d++) {
						integerArray[d] = transport_data[source].data_packet[i
								* record_size + d];
					}
					((UInteger) LogRecord[descriptor
							.findField(SEQUENCE_ID_FIELD)])
							.setInteger(updateSeqID(symbolName, channel));
					((Label) LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
							.setText(symbolName);
					((UIntegerArray) LogRecord[descriptor.findField(DATA_FIELD)])
							.setUIntegerArray(integerArray);
					try {
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					} finally {
						model.unLock();
					}
				}
			} else {
				// The remaining channels carry one word per entry; the switch picks which field
				// receives it.
				assert (transport_data[source].size == 4);
				for (d = 0; d < transport_data[source].entries; d++) {
					data = transport_data[source].data_packet[d];

					((UInteger) LogRecord[descriptor
							.findField(SEQUENCE_ID_FIELD)])
							.setInteger(updateSeqID(symbolName, channel));
					// Data and variable channels were handled in the branches above, so the
					// default case leaves the record with only its sequence id set.
					switch (channel) {
					case TIMESTAMP_CHANNEL:
						((Label) LogRecord[descriptor
								.findField(TIME_SYMBOL_FIELD)])
								.setText(symbolName);
						((UInteger) LogRecord[descriptor
								.findField(TIMESTAMP_FIELD)]).setInteger(data);
						break;

					case COUNT_CHANNEL:
						((Label) LogRecord[descriptor
								.findField(MISC_SYMBOL_FIELD)])
								.setText(symbolName);
						((UInteger) LogRecord[descriptor
								.findField(COUNT_FIELD)]).setInteger(data);
						break;

					case PA_CHANNEL:
						((Label) LogRecord[descriptor
								.findField(MISC_SYMBOL_FIELD)])
								.setText(symbolName);
						((UInteger) LogRecord[descriptor
								.findField(P_ADDRESS_FIELD)]).setInteger(data);
						break;

					case DA_CHANNEL:
						((Label) LogRecord[descriptor
								.findField(MISC_SYMBOL_FIELD)])
								.setText(symbolName);
						((UInteger) LogRecord[descriptor
								.findField(D_ADDRESS_FIELD)]).setInteger(data);
						break;

					default:
						break;
					}
					try {
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					} finally {
						model.unLock();
					}

				}
			}
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Pairs entry-wise data from data_source with timestamps from time_source. The channel is
	 * chosen from the data source's type bits in priority order. Sequence ids are keyed on the
	 * time source's name, so several data sources paired with one time source share a counter on
	 * each channel.
	 */
	public void sendChannelTimeXPair(int time_source, int data_source) {

		int channel = -1;
		if ((transport_data[data_source].getType() & COUNTER_LOG) != 0) {
			channel = TIME_COUNT_PAIR_CHANNEL;
		} else if ((transport_data[data_source].getType() & DATA_LOG) != 0) {
			channel = TIME_DATA_PAIR_CHANNEL;
		} else if ((transport_data[data_source].getType() & PA_LOG) != 0) {
			channel = TIME_PA_PAIR_CHANNEL;
		} else if ((transport_data[data_source].getType() & DA_LOG) != 0) {
			channel = TIME_DA_PAIR_CHANNEL;
		} else if ((transport_data[data_source].getType() & VARIABLE_LOG) != 0) {
			channel = TIME_VARIABLE_PAIR_CHANNEL;
		}

		assert (channel != -1);

		try {
			IDataField[] LogRecord = null;

			try {
				LogRecord = getOutput(channel).getFormat().createRecord();
			} catch (IllegalAccessException e1) {

				e1.printStackTrace();
			} catch (InstantiationException e1) {

				e1.printStackTrace();
			}
			IChannelDescriptor descriptor = getOutput(channel).getFormat();

			int time;
			int data;
			int i;
			int d;
			String timeSymbolName = transport_data[time_source].getName();
			String dataSymbolName = transport_data[data_source].getName();

			// Each length-prefixed record from the data source takes the next time word; count
			// moves by one per record, not per word, so the time source needs at least as many
			// entries as there are records.
			if (channel == TIME_VARIABLE_PAIR_CHANNEL) {
				int buffer_size = transport_data[data_source].entries;
				int count = 0;
				// Each record is given its own array of exactly record_size words.
				int[] integerArray = new int[buffer_size];
				int index = 0;
				int record_size;
				while (buffer_size > index) {

					// The time word is read before the record length is checked, so a record that
					// stops decoding still consumes a time index.
					time = transport_data[time_source].data_packet[count];
					count++;
					record_size = transport_data[data_source].data_packet[index];
					// Same length check as the variable path of sendChannelSingle: a negative or
					// overlong length stops the loop.
					if (record_size < 0 || record_size > buffer_size - index - 1) {
						break;
					}
					integerArray = new int[record_size];
					for (i = 0; i < record_size; i++) {
						integerArray[i] = transport_data[data_source].data_packet[index
								+ 1 + i];
					}
					index += record_size + 1;
					((UInteger) LogRecord[descriptor
							.findField(SEQUENCE_ID_FIELD)])
							.setInteger(updateSeqID(timeSymbolName, channel));
					((Label) LogRecord[descriptor.findField(TIME_SYMBOL_FIELD)])
							.setText(timeSymbolName);
					((Label) LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
							.setText(dataSymbolName);
					((UInteger) LogRecord[descriptor
							.findField(TIMESTAMP_FIELD)]).setInteger(time);
					((UInteger) LogRecord[descriptor.findField(SIZE_FIELD)])
							.setInteger(record_size);
					((UIntegerArray) LogRecord[descriptor.findField(DATA_FIELD)])
							.setUIntegerArray(integerArray);
					try {
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					} finally {
						model.unLock();
					}
				}
				assert (buffer_size == index);
			} else if (channel == TIME_DATA_PAIR_CHANNEL) {
				// The loop runs over the data source's entries and takes time entry i for entry i,
				// so the time source needs at least that many words.
				for (i = 0; i < transport_data[data_source].entries; i++) {

					time = transport_data[time_source].data_packet[i];

					int record_size = transport_data[data_source].size / 4;

					int[] integerArray = new int[record_size];
					for (d = 0; d < record_size; d++) {
						integerArray[d] = transport_data[data_source].data_packet[i
								* record_size + d];
					}
					((UInteger) LogRecord[descriptor
							.findField(SEQUENCE_ID_FIELD)])
							.setInteger(updateSeqID(timeSymbolName, channel));
					((Label) LogRecord[descriptor.findField(TIME_SYMBOL_FIELD)])
							.setText(timeSymbolName);
					((Label) LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
							.setText(dataSymbolName);
					((UInteger) LogRecord[descriptor
							.findField(TIMESTAMP_FIELD)]).setInteger(time);
					((UIntegerArray) LogRecord[descriptor.findField(DATA_FIELD)])
							.setUIntegerArray(integerArray);
					try {
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					} finally {
						model.unLock();
					}

				}
			} else {
				// Single-word entries on both sides; the loop runs over the time source's entries
				// and reads the data source at the same index.
				assert (transport_data[data_source].size == 4);
				assert (transport_data[time_source].size == 4);
				for (d = 0; d < transport_data[time_source].entries; d++) {

					time = transport_data[time_source].data_packet[d];
					data = transport_data[data_source].data_packet[d];

					((UInteger) LogRecord[descriptor
							.findField(SEQUENCE_ID_FIELD)])
							.setInteger(updateSeqID(timeSymbolName, channel));
					((Label) LogRecord[descriptor.findField(TIME_SYMBOL_FIELD)])
							.setText(timeSymbolName);
					((Label) LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)])
							.setText(dataSymbolName);
					((UInteger) LogRecord[descriptor
							.findField(TIMESTAMP_FIELD)]).setInteger(time);

					switch (channel) {
					case TIME_COUNT_PAIR_CHANNEL:
						((UInteger) LogRecord[descriptor
								.findField(COUNT_FIELD)]).setInteger(data);
						break;

					case TIME_PA_PAIR_CHANNEL:
						((UInteger) LogRecord[descriptor
								.findField(P_ADDRESS_FIELD)]).setInteger(data);
						break;

					case TIME_DA_PAIR_CHANNEL:
						((UInteger) LogRecord[descriptor
								.findField(D_ADDRESS_FIELD)]).setInteger(data);
						break;

					case TIME_EVTQ_PAIR_CHANNEL:
						((UInteger) LogRecord[descriptor
								.findField(EVTQ_FIELD)]).setInteger(data);
						break;

					default:
						break;
					}
					try {
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					} finally {
						model.unLock();
					}

				}
			}
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}

	// Finds the main sources (those not grouped or correlated to another
	// source) and sends each of them, together with its grouped and
	// correlated sources, to the matching channels.
	public void formChannels() {

		int i;
		int j;
		int source_id;
		int grouped_to_id;
		int correlated_to_id;

		// Only the first data_packets_received arrival slots are reset and later read, so flags
		// left from a larger earlier batch do not matter.
		for (i = 0; i < data_packets_received; i++) {
			sourceMain[i] = 1;
		}

		// Any source that another source in this batch is grouped to or correlated to stops being
		// a main source. Link targets missing from liveSourceTable are not found, and no flag is
		// cleared for them.
		for (i = 0; i < data_packets_received; i++) {
			grouped_to_id = transport_data[liveSourceTable[i]].getGroupedToId();
			// The 8-bit id 255 means "no link".
			if (grouped_to_id != 255) {
				for (j = 0; j < data_packets_received; j++) {
					if (liveSourceTable[j] == grouped_to_id) {
						sourceMain[j] = 0;
						break;
					}
				}
			}

			correlated_to_id = transport_data[liveSourceTable[i]]
					.getCorrelatedToId();
			if (correlated_to_id != 255) {
				for (j = 0; j < data_packets_received; j++) {
					if (liveSourceTable[j] == correlated_to_id) {
						sourceMain[j] = 0;
						break;
					}
				}
			}
		}

		// Group the correlated packets and send them to the write function
		for (i = 0; i < data_packets_received; i++) {
			if (sourceMain[i] == 1) {
				source_id = liveSourceTable[i];
				grouped_to_id = transport_data[source_id].getGroupedToId();
				correlated_to_id = transport_data[source_id]
						.getCorrelatedToId();

				// transport_data keeps entries from earlier batches, so the null test passes for
				// any id that has ever had a header.
				if (correlated_to_id != 255
						&& transport_data[correlated_to_id] != null) {

					// Row 0 holds the main source followed by its group chain, and row 1 holds the
					// correlated source followed by that source's group chain. Ten slots per row
					// cap the chain walk, so a looped chain also ends.
					int[][] oprSources = new int[2][10];
					int startGroupIndex = 0;
					int endGroupIndex = 0;
					int correlated_no = 0;
					oprSources[0][startGroupIndex] = source_id;
					oprSources[1][endGroupIndex] = correlated_to_id;
					startGroupIndex++;
					endGroupIndex++;
					// Counts the main source plus each member of its group chain that has a
					// correlation link; entries at positions below correlated_no are paired with
					// the same position in row 1.
					correlated_no++;
					grouped_to_id = transport_data[source_id].getGroupedToId();
					while (grouped_to_id != 255
							&& transport_data[grouped_to_id] != null
							&& startGroupIndex < oprSources[0].length) {
						oprSources[0][startGroupIndex] = grouped_to_id;
						if (transport_data[grouped_to_id].getCorrelatedToId() != 255) {
							correlated_no++;
						}
						startGroupIndex++;
						grouped_to_id = transport_data[grouped_to_id]
								.getGroupedToId();
					}
					grouped_to_id = transport_data[correlated_to_id]
							.getGroupedToId();
					while (grouped_to_id != 255
							&& transport_data[grouped_to_id] != null
							&& endGroupIndex < oprSources[1].length) {
						oprSources[1][endGroupIndex] = grouped_to_id;
						endGroupIndex++;
						grouped_to_id = transport_data[grouped_to_id]
								.getGroupedToId();
					}
					// The cap keeps pairing within row 1. For example, A correlated to B and
					// grouped to C, with C correlated to D and B grouped to D, gives rows [A,C]
					// and [B,D] and correlated_no 2. That results in one state pair, one start/end
					// record and one quad for (A,B,C,D).
					correlated_no = Math.min(correlated_no, endGroupIndex);

					// Compares the whole type with ==, so a start-time source with any other type
					// bit also set takes the counter branch below.
					if (transport_data[oprSources[0][0]].getType() == START_TIME_LOG) {
						sendChannelState(oprSources[0][0], oprSources[1][0]);
						sendChannelStartEndTime(oprSources[0][0],
								oprSources[1][0]);// Start with the pair of
													// start time and end time
						for (int c = 1; c < correlated_no; c++) {
							// Position 0 holds the time pair, so each further correlated position
							// becomes a quad of start/end time with start/end count.
							sendChannelQuad(oprSources[0][0],
									oprSources[1][0], oprSources[0][c],
									oprSources[1][c]);
						}
						// Uncorrelated members of the start chain are paired with the start times,
						// and uncorrelated members of the end chain with the end times.
						for (int c = correlated_no; c < startGroupIndex; c++) {
							sendChannelTimeXPair(oprSources[0][0],
									oprSources[0][c]);
						}
						for (int c = correlated_no; c < endGroupIndex; c++) {
							sendChannelTimeXPair(oprSources[1][0],
									oprSources[1][c]);// Paired data grouped
														// to the end source
						}

					}

					else {
						// Each correlated position becomes a start/end counter pair; the rest of
						// both rows go out on their own channels.
						for (int c = 0; c < correlated_no; c++) {
							sendChannelStartEndCounter(oprSources[0][c],
									oprSources[1][c]);
						}
						for (int c = correlated_no; c < startGroupIndex; c++) {
							sendChannelSingle(oprSources[0][c]);
						}
						for (int c = correlated_no; c < endGroupIndex; c++) {
							sendChannelSingle(oprSources[1][c]);
						}

					}

				} else { // Either independent packet or grouped packet

					// Without a correlation link, a grouped source takes one of the two branches
					// below, and a lone source goes straight to sendChannelSingle.
					if (grouped_to_id != 255) // means has group
					{
						// A timestamp source is not sent on its own here; each source in its group
						// chain is sent as a Time/X pair against it.
						if (transport_data[source_id].getType() == TIME_STAMP_LOG) {

							// hops stops the walk after MAX_SOURCES links, so a chain that loops
							// back still ends.
							int hops = 0;
							while (grouped_to_id != 255
									&& transport_data[grouped_to_id] != null
									&& hops++ < MAX_SOURCES) {
								sendChannelTimeXPair(source_id, grouped_to_id);
								grouped_to_id = transport_data[grouped_to_id]
										.getGroupedToId();
							}
						} else {
							// Any other grouped main source goes out on its own channel, followed
							// by each source in its chain.
							sendChannelSingle(source_id);
							int hops = 0;
							while (grouped_to_id != 255
									&& transport_data[grouped_to_id] != null
									&& hops++ < MAX_SOURCES) {
								// The main source is sent once above; each grouped source is
								// sent here.
								sendChannelSingle(grouped_to_id);// Sends the data
																// as per
																// channel
																// category, not
																// correlated or
																// paired
								grouped_to_id = transport_data[grouped_to_id]
										.getGroupedToId();
							}
						}
					} else {
						sendChannelSingle(source_id);
					}
				}
			}
		}

	}

	/**
	 * Handles one packet per call from the UByteArray in field 0; each branch reads the words of
	 * its packet layout in order. A packet shorter than four bytes makes the first getInt throw
	 * BufferUnderflowException.
	 */
	@Override
	public void processInput(IDataField[] data) {
		UByteArray uByteArray = (UByteArray) data[0];

		byte[] byteDataArray = (byte[]) uByteArray.getStorage();

		// The bytes are copied into a new buffer and read as little-endian 32-bit words; rewind
		// puts the position back to 0 after the put.
		ByteBuffer sampleBuf = ByteBuffer.allocate(byteDataArray.length);
		sampleBuf.put(byteDataArray);
		sampleBuf.rewind();
		sampleBuf.order(ByteOrder.LITTLE_ENDIAN);

		int length = byteDataArray.length;
		int i = 0;

		int signature = sampleBuf.getInt();

		// Info packet carries the number of data packets that follow.
		if (signature == INFO_PACKET_SIGNATURE) {
			// A new info packet is expected only between batches, when the count has gone back to
			// 0.
			assert (data_packets_received == 0);

			packets_sent = sampleBuf.getInt();

		} else if (signature == HEADER_PACKET_SIGNATURE) {

			int w;

			// The name fills three words of at most four characters each, low byte first, and
			// stops at the first zero byte. For example, words holding "Trac", "k1\0\0" and a
			// third word give "Track1".
			String name = "";
			char letter = 0;
			int temp = sampleBuf.getInt();
			for (w = 0; w < 2; w++) {
				for (i = 0; i < 4; i++) {
					letter = (char) ((temp >> (i * 8)) & 0xFF);
					if (letter == '\0')
						break;
					name += letter;
				}
				if (letter == '\0')
					break;
				temp = sampleBuf.getInt();
			}
			if (letter != '\0') {
				for (i = 0; i < 4; i++) {
					letter = (char) ((temp >> (i * 8)) & 0xFF);
					if (letter == '\0')
						break;
					name += letter;
				}
			}
			// Reads whatever name words the parsing loop did not, so on every path exactly three
			// name words are consumed and the next read starts at the field after the name.
			for (i = 2; i > w; i--) {
				temp = sampleBuf.getInt();

			}

			// A second signature word follows the name; it is read to advance the buffer and is
			// not compared.
			signature = sampleBuf.getInt();

			// The low byte is the source id, bits 8 to 15 the grouped-to id and bits 16 to 23 the
			// correlated-to id. For example, 0x00FF0203 gives source 3, grouped to 2 and
			// correlated to 255 (none).
			int word = sampleBuf.getInt();
			source_being_received = word & 0xFF;
			// The arrival index must fit liveSourceTable; otherwise the header is dropped and the
			// data packet that follows is ignored.
			if (data_packets_received < 0
					|| data_packets_received >= liveSourceTable.length) {
				source_being_received = -1;
				return;
			}
			liveSourceTable[data_packets_received] = source_being_received;
			// A fresh object replaces any earlier entry for the same id, so a repeated id in one
			// batch keeps only the last header's data.
			transport_data[source_being_received] = new TrasportData();
			transport_data[source_being_received].setName(name);
			transport_data[source_being_received]
					.setSourceId(source_being_received);
			transport_data[source_being_received]
					.setGroupedToId((word & 0xff00) >> 8);
			transport_data[source_being_received]
					.setCorrelatedToId((word & 0xff0000) >> 16);

			word = sampleBuf.getInt();
			// Only the low 12 bits form the type; the top byte is the buffer method.
			transport_data[source_being_received].setType(word & 0xFFF);
			transport_data[source_being_received]
					.setBufferMethod((word & 0xFF000000) >> 24);

			// Bits 16 to 23 give the bytes per entry and the top byte gives the chained value.
			word = sampleBuf.getInt();
			transport_data[source_being_received]
					.setSize((word & 0xff0000) >> 16);
			transport_data[source_being_received]
					.setChained((word & 0xFF000000) >> 24);

		} else {
			// A data packet with no pending header, or one whose header was dropped, is skipped
			// and does not count toward the batch.
			assert (source_being_received != -1);
			if (source_being_received < 0
					|| transport_data[source_being_received] == null) {
				return;
			}
			// The second word of a data packet is the payload length in bytes.
			int word = sampleBuf.getInt();

			// Variable logs store raw words; the record boundaries are recovered later from the
			// length prefixes.
			if (transport_data[source_being_received].getType() == VARIABLE_LOG) {
				if (!fitsDataPacket(transport_data[source_being_received],
						sampleBuf, word / 4)) {
					source_being_received = -1;
					return;
				}
				// For example, a length of 24 bytes stores 6 words.
				transport_data[source_being_received].setEntries(word / 4);

				for (i = 0; i < transport_data[source_being_received]
						.getEntries(); i++) {
					word = sampleBuf.getInt();
					transport_data[source_being_received].setData(word, i);
				}
			} else {
				// A zero or negative entry size would break the division below, so the packet is
				// dropped.
				if (transport_data[source_being_received].getSize() <= 0) {
					source_being_received = -1;
					return;
				}
				// Entries = bytes / size, masked to 16 bits; for example, 40 bytes at size 8 gives
				// 5 entries of 2 words each.
				transport_data[source_being_received]
						.setEntries((word / transport_data[source_being_received]
								.getSize()) & 0xffff);
				int j;
				int size_in_words = transport_data[source_being_received]
						.getSize() / 4;
				// The word count is computed as a long so a large entry count times words per
				// entry cannot overflow before the check.
				if (!fitsDataPacket(transport_data[source_being_received],
						sampleBuf,
						(long) transport_data[source_being_received]
								.getEntries() * size_in_words)) {
					source_being_received = -1;
					return;
				}
				for (i = 0; i < transport_data[source_being_received]
						.getEntries(); i++) {
					for (j = 0; j < size_in_words; j++) {
						transport_data[source_being_received].setData(
								sampleBuf.getInt(), i * size_in_words + j);
					}
				}
			}
			// Only stored packets count, and source_being_received is cleared so that a further
			// data packet without a new header is ignored.
			data_packets_received++;
			source_being_received = -1;
			// Now form the channel and place the data in it
			if (data_packets_received == packets_sent) {
				// A completed batch is turned into records, and the arrival count restarts for the
				// next info packet.
				formChannels();
				data_packets_received = 0;
			}
		}
	}

	/**
	 * Accepts a word count only if it is non-negative, fits the payload array and is no more than
	 * the whole words left in the buffer. For example, 40 remaining bytes allow at most 10 words.
	 */
	private boolean fitsDataPacket(TrasportData td, ByteBuffer buf, long words) {
		return words >= 0 && words <= td.data_packet.length
				&& words <= buf.remaining() / 4;
	}

	@Override
	public void processDiscontinuity(String msg) {
		// Passes the message to each non-null output, from the last index down to the first.
		int i = getNumOutputs();

		while (i-- > 0) {
			if (outputs.get(i) != null)
				outputs.get(i).sendDiscontinuity(msg);
		}

	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		// Stores the descriptor, then continues with the configure overload that takes the model.
		this.fmt = fmt;
		configure(model);
	}

	/**
	 * Each symbol has a sequence id per channel that numbers the records sent
	 * for that symbol.
	 * 
	 * @param key
	 *            - Key is the name of the symbol for which the sequence Id has
	 *            to be fetched/updated.
	 * @param channel
	 *            - Channel is the channel associated with that symbol.
	 * */
	public int updateSeqID(String key, int channel) {
		// Finds key with a linear search among the channel's known symbols. The first call for a
		// key stores it and returns 0; each later call returns the previous value plus one. So
		// calls for "A","A","B","A" on one channel return 0, 1, 0, 2.
		int i = 0;
		while (i < no_of_symbols[channel]) {
			if (symbol_key[channel][i].equals(key)) {
				break;
			} else {
				i++;
			}
		}
		// The search reached the end, so the key is new and takes the next free slot; each channel
		// has room for MAX_SOURCES distinct keys.
		if (i == no_of_symbols[channel]) {
			symbol_key[channel][i] = key;
			symbol_seq_id[channel][i] = 0;
			no_of_symbols[channel]++;
		} else {
			symbol_seq_id[channel][i]++;
		}

		return symbol_seq_id[channel][i];

	}

	@Override
	public void reset() {
		// Clears sequence counters, known symbols and the arrival count; packets_sent,
		// transport_data and the other tables keep their values.
		for (int i = 0; i < MAX_CHANNELS; i++) {
			for (int j = 0; j < MAX_SOURCES; j++) {
				symbol_seq_id[i][j] = 0;
			}
			no_of_symbols[i] = 0;
		}
		data_packets_received = 0;
	}

	/**
	 * Extracts the symbol/track name from the RTSC style name for the given
	 * address
	 * 
	 * @param address
	 *            [IN] Address of the symbol/track
	 * */
	private String getSymbolName(int address) {
		// Looks up the symbol at the address and trims its name. It needs at least four
		// underscores in the name, since fewer make lastIndexOf return -1 and substring throw.
		String parsedName;
		// Parses the RTSC style symbol name based on the underscore separator
		// Ex: S1_B1_R_TRACK__TrackName_T (or) S1_B1_R_PROBE__TrackName_T
		// (or) S1_B1_R_TRACKBUF__TrackName_T
		ISymbolManager symMgr = SymbolManager.get();
		if (symMgr != null) {
			ISymbolFile[] symfilelist = symMgr.getSymbolFiles();
			ISymbolPackage[] sympkglist = symMgr.getSymbolPackages();
			// Only the first package and the first symbol file are consulted, and the first symbol
			// found is used.
			ISymbolPackage pkg = sympkglist[0];
			ISymbol[] sym_list = pkg.getSymbolByAddress(address, true);
			ISymbolFile elf_file = symfilelist[0];

			// The file lookup replaces the package lookup's result, so the name comes from the
			// first symbol file.
			sym_list = elf_file.getSymbolByAddress(address, true);
			String symbolName = sym_list[0].getSymbolName();
			int unscoreIdx = symbolName.lastIndexOf("_");
			int lastIdx = unscoreIdx;
			int count = 0;
			parsedName = "";
			// Three steps back from the last underscore cut the name there. For
			// "S1_B1_R_TRACK__TrackName_T" this leaves "S1_B1_R", and the text after its first
			// underscore, "B1_R", is returned.
			while (count < 3) {
				lastIdx = symbolName.lastIndexOf("_", lastIdx - 1);
				parsedName = symbolName.substring(0, lastIdx);
				count++;
			}
			// Check for the first underscore
			int idx = parsedName.indexOf("_");
			// Return the substring after the first underscore
			return parsedName.substring(idx + 1, parsedName.length());
		} else {
			// Without a symbol manager the name is the empty string.
			return "";
		}
	}

}

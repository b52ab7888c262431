/*
 * Decodes a stream of little-endian word packets from a target into log records on four typed
 * output channels. processInput handles three kinds of packet. An info packet gives the number of
 * data packets in a frame, a header packet describes one source (its name, the ids it is grouped
 * and correlated to, type flags and entry size), and a data packet carries the payload of the
 * source whose header came just before it. Headers and payloads are stored per source id in
 * transport_data. Once the announced number of data packets has arrived, formChannels follows the
 * grouping and correlation links and passes each source, alone or paired with a timestamp source,
 * to sendChannelSingle or sendChannelTimeXPair. Those methods split the payload into records,
 * number them per log name through updateSeqID and send each one under the model lock.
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
 * State carries over between processInput calls, so a frame's info, header and data packets must
 * arrive in that order; reset clears the sequence numbering and the frame counter but keeps the
 * stored source data and packets_sent.
 */
public
class DGT2BIOSLogDecoder extends Decoder
{
	// oDGT fields
	private IChannelDescriptor fmt;

// Data channel specific Datatypes
	
	// Format Field
	private static final String SEQUENCE_ID_FIELD  = "SeqId";
	
	// Symbol Field
	private static final String TIME_SYMBOL_FIELD  = "TimeLogName";
	/**
	 * Label that carries the data source's name in every channel format.
	 */
	private static final String MISC_SYMBOL_FIELD  = "LogName";

	// Timestamp
	private static final String TIMESTAMP_FIELD = "Time";
	private static final String STARTTIME_FIELD = "StartTime";
	private static final String ENDTIME_FIELD   = "EndTime";
	private static final String DURATION_FIELD  = "Duration";
	private static final String STATE_FIELD     = "State";

	// Counter
	private static final String COUNT_FIELD 		= "Count";
	private static final String STARTCOUNT_FIELD 	= "StartCount";
	private static final String ENDCOUNT_FIELD   	= "EndCount";
	private static final String COUNTDIFF_FIELD  	= "Diff";

	// DATA
	private static final String DATA_FIELD      = "Data";
	private static final String P_ADDRESS_FIELD = "Paddress";
	private static final String D_ADDRESS_FIELD = "Daddress";

	// Variable
	private static final String SIZE_FIELD 		   = "Size(Words)";
	private static final String VARIABLE_FIELD  = "Data";
	
	// EVTQ
	private static final String EVTQ_FIELD  = "EVTQ";

// Header Field Masks:

	private final int LOG_SOURCE_MASK = 0x80;    // Mask for the DMA Packet
	private final int SOURCE_ID_MASK = 0x7F;     // Source ID Mask

	private final int DMA_LOG_SOURCE_VALUE = 0x00;
	private final int CPU_LOG_SOURCE_VALUE = 0x80;

	/**
	 * Type flag bits. A header keeps only the low 12 bits of its type word, so these fit; channel
	 * selection tests them with &, while processInput and formChannels compare a whole type with
	 * == against VARIABLE_LOG or TIME_STAMP_LOG.
	 */
	private final int TIME_STAMP_LOG    = 0x800;
	private final int START_TIME_LOG    = 0x400;
	private final int END_TIME_LOG      = 0x200;
	private final int COUNTER_LOG       = 0x100;
	private final int START_COUNTER_LOG = 0x080;
	private final int END_COUNTER_LOG   = 0x040;
	private final int DATA_LOG          = 0x020;
	private final int PA_LOG            = 0x010;
	private final int DA_LOG            = 0x008;
	private final int VARIABLE_LOG      = 0x004;

// Packet signatures:

	private final int INFO_PACKET_SIGNATURE = 0xFFFFFFFF;
	
	/**
	 * A first word equal to neither this nor INFO_PACKET_SIGNATURE makes processInput treat the
	 * packet as data.
	 */
	private final int HEADER_PACKET_SIGNATURE = 0x11000000;
	
	private final int DATA_PACKET_SIGNATURE = 0x0000ABCD;

// Channel mapping for the ChannelDescriptors

	private final int BIOSLOGFMT_CHANNEL = 0;
	
	/**
	 * Channel constants serve both as output indices and as the first index into the sequence
	 * tables; index 0 comes from setNumOutputs and gets no records from this class.
	 */
	private final int DATA_CHANNEL = 1;
	private final int VARIABLE_CHANNEL = 2;
	
	private final int TIME_DATA_PAIR_CHANNEL = 3;
	private final int TIME_VARIABLE_PAIR_CHANNEL = 4;

	/**
	 * Sizes the per-channel sequence tables; it must stay above the highest channel index.
	 */
	private final int MAX_CHANNELS = 5;

// To be used for sequence ID mapping to various source log names	

	private final int MAX_SOURCES = 256;	// Maximum number of sources supported
	/**
	 * For each channel, updateSeqID keeps up to MAX_SOURCES distinct log names in symbol_key, with
	 * the last number given to each name at the same index in symbol_seq_id.
	 */
	private int[][] symbol_seq_id = new int[MAX_CHANNELS][MAX_SOURCES]; // Array for symbol sequence id
	private String[][] symbol_key = new String[MAX_CHANNELS][MAX_SOURCES]; // Array for symbol names 
	/**
	 * Count of filled slots per channel; slots from this count upward are treated as empty even
	 * when they still hold old names.
	 */
	private int[] no_of_symbols = new int[MAX_CHANNELS]; // Number of symbols as keys in the array


// To keep track of packet information received from oDGT

	private int packets_sent;
	private int info_markers;
	/**
	 * Set by a header packet to the source id that the next data packet fills, and set to -1 once
	 * that data packet is stored.
	 */
	private int source_being_received;
	/**
	 * Counts data packets in the current frame; it also indexes liveSourceTable, so each header
	 * reuses the slot its own data packet will later count.
	 */
	private int data_packets_received;

// To keep track of sources and their information
    
	private int[] liveSourceTable = new int[MAX_SOURCES];
	/**
	 * Parallel to liveSourceTable: 1 marks a source that starts a chain, 0 one reached through
	 * another source's grouped or correlated link.
	 */
	private char[] sourceMain = new char[MAX_SOURCES];
	
// A class to store the various Info and data packets endtries

	public class TrasportData 
	{
		/**
		 * Holds one source's decoded header fields together with its payload words.
		 */
		private String name;
		private int source_id;
		private int grouped_to_id;
		private int correlated_to_id;
		private int type;
		private int buffer_method;
		private int entries;
		private int size;
		private int chained;
		/**
		 * Payload words for one source, with room for 65536 ints; larger payloads overflow the
		 * array.
		 */
		private int[] data_packet=new int[65536];
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getSourceId(){
			return source_id;
		}
		public void setSourceId(int id){
			this.source_id = id;
		}
		public int getGroupedToId() {
			return grouped_to_id;
		}
		public void setGroupedToId(int id) {
			this.grouped_to_id = id;
		}
		public int getCorrelatedToId() {
			return correlated_to_id;
		}
		public void setCorrelatedToId(int id) {
			this.correlated_to_id = id;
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
		public int getData(int index){
			return data_packet[index];
		}
		public void setData(int data,int index){
			this.data_packet[index] = data;
		}
		
	}
    
    /**
     * Indexed by source id, which is masked to 0..255. A header replaces any earlier entry for the
     * same id.
     */
    TrasportData[] transport_data = new TrasportData[MAX_SOURCES];
    
// Public Constructor for the class

	public DGT2BIOSLogDecoder()
	{
		// Zeroes the sequence tables and frame counter as reset does, then builds the formats of
		// the four record channels.
		int i;
		int j;

  // Initialize the local sequence ID array to 0 at construction time
	 
		for (i = 0; i < MAX_CHANNELS; i++){
			for (j = 0; j < MAX_SOURCES; j++){
				symbol_seq_id[i][j] = 0;
			}
			no_of_symbols[i] = 0;
		}

  // Initialize packets receieved to zero
	 
		data_packets_received = 0;
		
		// Creates output 0; the four adds below then put each channel at the index its constant
		// names.
		setNumOutputs(BIOSLOGFMT_CHANNEL + 1);// Index 0
		
   // BIOSLogData Channel Specification
		ChannelDescriptor dataChannelDescriptor =
			new ChannelDescriptor("Data Channel");

		// SeqId Descriptor
		dataChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		
		// Log name
		dataChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		
		// Data
		dataChannelDescriptor.addField(DATA_FIELD, UIntegerArray.class);
		
		DataProcessor.Output dataChannelLogOutput = new DataProcessor.Output();
		dataChannelLogOutput.setFormat(dataChannelDescriptor);

		outputs.add(DATA_CHANNEL, dataChannelLogOutput);// Index 1
		
   // BIOSLogData Channel Specification
		ChannelDescriptor variableChannelDescriptor =
			new ChannelDescriptor("Variable Channel");

		// SeqId Descriptor
		variableChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		
		// Variable Length Information
		variableChannelDescriptor.addField(SIZE_FIELD, UInteger.class);
		
		// Log name
		variableChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		
		// Data
		variableChannelDescriptor.addField(DATA_FIELD, UIntegerArray.class);
		
		DataProcessor.Output variableChannelLogOutput = new DataProcessor.Output();
		variableChannelLogOutput.setFormat(variableChannelDescriptor);

		outputs.add(VARIABLE_CHANNEL, variableChannelLogOutput);// Index 2
		
   // BIOSLogData Channel Specification
		ChannelDescriptor timedataPairChannelDescriptor =
			new ChannelDescriptor("Time/Data Channel");

		// SeqId Descriptor
		timedataPairChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		
		// Time information
		timedataPairChannelDescriptor.addField(TIME_SYMBOL_FIELD, Label.class);
		timedataPairChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		timedataPairChannelDescriptor.addField(TIMESTAMP_FIELD, UInteger.class);
		
		// Data
		timedataPairChannelDescriptor.addField(DATA_FIELD, UIntegerArray.class);
		
		DataProcessor.Output timedataPairChannelLogOutput = new DataProcessor.Output();
		timedataPairChannelLogOutput.setFormat(timedataPairChannelDescriptor);
		
		outputs.add(TIME_DATA_PAIR_CHANNEL, timedataPairChannelLogOutput);// Index 3
		
   // BIOSLogData Channel Specification
		ChannelDescriptor timeVariablePairChannelDescriptor =
			new ChannelDescriptor("Time/Variable Channel");

		// SeqId Descriptor
		timeVariablePairChannelDescriptor.addField(SEQUENCE_ID_FIELD, UInteger.class);
		
		// Time information
		timeVariablePairChannelDescriptor.addField(TIME_SYMBOL_FIELD, Label.class);
		timeVariablePairChannelDescriptor.addField(MISC_SYMBOL_FIELD, Label.class);
		timeVariablePairChannelDescriptor.addField(TIMESTAMP_FIELD, UInteger.class);

		// Variable Length Information
		timeVariablePairChannelDescriptor.addField(SIZE_FIELD, UInteger.class);
		
		// Data
		timeVariablePairChannelDescriptor.addField(DATA_FIELD, UIntegerArray.class);
		
		DataProcessor.Output timeVariablePairChannelLogOutput = new DataProcessor.Output();
		timeVariablePairChannelLogOutput.setFormat(timeVariablePairChannelDescriptor);
		
		outputs.add(TIME_VARIABLE_PAIR_CHANNEL, timeVariablePairChannelLogOutput);// Index 4
		
	}

	/**
	 * Thin wrapper that lets callers attach another output through the base class.
	 */
	public IDataProcessor.IOutput addOutput()
	{
		return createOutput();
	}

	/**
	 * Removes the output that feeds the data processor owning the given input.
	 */
	public void removeOutput(IDataProcessor.IInput input)
	{
		destroyOutput(findOutput(input.getDataProcessor()));
	}

	/**
	 * Sends one source's payload as records on DATA_CHANNEL or VARIABLE_CHANNEL.
	 * transport_data[source] must already hold a header and its data.
	 */
	public void sendChannelSingle(int source)
	{
		int channel = -1;
		
		// DATA_LOG takes priority when both flags are set.
		if ((transport_data[source].getType() & DATA_LOG) != 0){
			channel = DATA_CHANNEL;
		}
		else if ((transport_data[source].getType() & VARIABLE_LOG) != 0){
			channel = VARIABLE_CHANNEL;
		}
		
		// A timestamp or counter source has no channel of its own
		if (channel == -1)
			return;
		
		int i;
		
		try
		{
			IDataField[] LogRecord = null;
            try {
                // If creation fails, only the stack trace is printed and LogRecord stays null.
                LogRecord = getOutput(channel).getFormat().createRecord();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            IChannelDescriptor descriptor = getOutput(channel).getFormat();
			
			// Now take a look a single piece of data
			
			String symbolName  = transport_data[source].getName();
			
			// Check for a variable length source
			
			if (channel == VARIABLE_CHANNEL){
				// A variable payload is a run of [length, words...] records and entries counts all
				// of its words. For example, entries 5 with data [2,a,b,1,c] yields [a,b], ends
				// with index at 3, then yields [c] and stops at index 5.
				int buffer_size = transport_data[source].entries;
				int[] integerArray;
				int index = 0;
				int record_size;
				
				while(buffer_size > index){
					record_size = transport_data[source].data_packet[index];
					
					integerArray = new int[record_size];
					for (i = 0; i < record_size; i++){
						integerArray[i]=transport_data[source].data_packet[index + 1 + i];
					}
					
					index = index + (1 + record_size);
					
					// SeqId
					((UInteger)LogRecord[descriptor.findField(SEQUENCE_ID_FIELD)]).setInteger(updateSeqID(symbolName, channel));
				
					// Variable Size
					((UInteger)LogRecord[descriptor.findField(SIZE_FIELD)]).setInteger(record_size);

					// Log name
					((Label)LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)]).setText(symbolName);
					
					// Data
					((UIntegerArray)LogRecord[descriptor.findField(DATA_FIELD)]).setUIntegerArray(integerArray);
	
					// Send the record
					try
					{
						// The same LogRecord array is refilled for each entry, so each send must
						// finish before the next entry overwrites it.
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					}
					finally
					{
						model.unLock();
					}
				}
				assert(buffer_size == index);
				return;
			}
			
			// This loop to be repeated for number of entries
			if (channel == DATA_CHANNEL){for (i = 0; i < transport_data[source].entries; i++)
			{
				int[] integerArray;
				int j;
				// size is in bytes, so an 8-byte entry gives record_size 2, and entry 3 reads
				// words 6 and 7.
				int record_size = transport_data[source].size/4;
				
				integerArray = new int[record_size];
				for (j = 0; j < record_size; j++){
					integerArray[j]=transport_data[source].data_packet[i*record_size + j];
				}
				
				// SeqId
				((UInteger)LogRecord[descriptor.findField(SEQUENCE_ID_FIELD)]).setInteger(updateSeqID(symbolName, channel));
			
				// Log name
				((Label)LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)]).setText(symbolName);
				
				// Data
				((UIntegerArray)LogRecord[descriptor.findField(DATA_FIELD)]).setUIntegerArray(integerArray);

				// Send the record
				try
				{
					model.lock();
					outputs.get(channel).sendInput(LogRecord);
				}
				finally
				{
					model.unLock();
				}
			}}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends one record per data entry, each paired with the matching word from a timestamp source.
	 * Sequence numbers are counted under the time source's name, and the time source must hold at
	 * least as many words as there are records.
	 */
	public void sendChannelTimeXPair(int time_source, int data_source)
	{
		int channel = -1;
		
		if ((transport_data[data_source].getType() & DATA_LOG) != 0){
			channel = TIME_DATA_PAIR_CHANNEL;
		}
		else if ((transport_data[data_source].getType() & VARIABLE_LOG) != 0){
			channel = TIME_VARIABLE_PAIR_CHANNEL;
		}
		
		// A timestamp or counter source has no channel of its own
		if (channel == -1)
			return;
		
		int i;
		
		try
		{
			IDataField[] LogRecord = null;
            try {
                LogRecord = getOutput(channel).getFormat().createRecord();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }

            IChannelDescriptor descriptor = getOutput(channel).getFormat();
			
			// Now take a look at the time/data pair
			
			String timeSymbolName  = transport_data[time_source].getName();
			String dataSymbolName  = transport_data[data_source].getName();
			
			// For variable length channels decode like this
			if (channel == TIME_VARIABLE_PAIR_CHANNEL) {
				int buffer_size = transport_data[data_source].entries;
				int[] integerArray;
				int index = 0, time_index = 0;
				int record_size, time;
				
				while(buffer_size > index){
					
					// Decode Time
					time = transport_data[time_source].data_packet[time_index];
					time_index++;
					
					// Decode Data
					record_size = transport_data[data_source].data_packet[index];
					
					integerArray = new int[record_size];
					for (i = 0; i < record_size; i++){
						integerArray[i]=transport_data[data_source].data_packet[index + 1 + i];
					}
					
					index = index + (1 + record_size);
					
					// SeqId
					((UInteger)LogRecord[descriptor.findField(SEQUENCE_ID_FIELD)]).setInteger(updateSeqID(timeSymbolName, channel));

					// Symbol Information for Time channel
					((Label)LogRecord[descriptor.findField(TIME_SYMBOL_FIELD)]).setText(timeSymbolName);
					((Label)LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)]).setText(dataSymbolName);
					
					// Time
					((UInteger)LogRecord[descriptor.findField(TIMESTAMP_FIELD)]).setInteger(time);
					
					// Variable Size
					((UInteger)LogRecord[descriptor.findField(SIZE_FIELD)]).setInteger(record_size);
					
					
					// Data
					((UIntegerArray)LogRecord[descriptor.findField(DATA_FIELD)]).setUIntegerArray(integerArray);
	
					// Send the record
					try
					{
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					}
					finally
					{
						model.unLock();
					}
				}
				assert(buffer_size == index);
				return;
			}
			
			// This loop to be repeated for number of entries
			if (channel == TIME_DATA_PAIR_CHANNEL) {
				for (i = 0; i < transport_data[data_source].entries; i++) {
					int time, j;
					int record_size;
					int[] integerArray;
					
					// The i-th timestamp word goes with the i-th fixed-size entry.
					time = transport_data[time_source].data_packet[i];

					record_size = transport_data[data_source].size/4;
					integerArray = new int[record_size];
					
					for (j = 0; j < record_size; j++){
						integerArray[j]=transport_data[data_source].data_packet[i*record_size + j];
					}
					
					// SeqId
					((UInteger)LogRecord[descriptor.findField(SEQUENCE_ID_FIELD)]).setInteger(updateSeqID(timeSymbolName, channel));

					// Symbol Information for Time channel
					((Label)LogRecord[descriptor.findField(TIME_SYMBOL_FIELD)]).setText(timeSymbolName);
					((Label)LogRecord[descriptor.findField(MISC_SYMBOL_FIELD)]).setText(dataSymbolName);
					
					// Time
					((UInteger)LogRecord[descriptor.findField(TIMESTAMP_FIELD)]).setInteger(time);

					// Data
					((UIntegerArray)LogRecord[descriptor.findField(DATA_FIELD)]).setUIntegerArray(integerArray);

					// Send the record
					try
					{
						model.lock();
						outputs.get(channel).sendInput(LogRecord);
					}
					finally
					{
						model.unLock();
					}
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Runs once per complete frame. It marks the sources that other sources link to as non-main,
	 * then for each main source it follows the grouped chains and sends either time/data pairs or
	 * single records. Every id reached through a link must have had a header, because its
	 * TrasportData is read; 0xFF means no link.
	 */
	public void formChannels()
	{
	    int i;
	
	    // Assuming no correlated/grouped sources
	    for (i = 0; i < data_packets_received; i++)
	    {
	    	// sourceMain is a char array, so 1 and 0 here are used as numbers.
	    	sourceMain[i] = 1;
	    }
	    
	    // Find Main sources from correlated/grouped sources
	    
	    for (i = 0; i < data_packets_received; i++)
	    {   
	    	int source_id = liveSourceTable[i];
	    	int grouped_to_id = (transport_data[source_id]).getGroupedToId();
	    	
	    	if ( grouped_to_id != 0xFF)
	    	{
	    		int j;
	    		for(j = 0; j < data_packets_received; j++){
	    			if(liveSourceTable[j] == grouped_to_id){
	    				sourceMain[j] = 0;
	    				break;
	    			}
	    		}
	    	}
	    	
	    	int correlated_to_id = (transport_data[source_id]).getCorrelatedToId();
	    	
	    	if ( correlated_to_id != 0xFF)
	    	{
	    		int j;
	    		for(j = 0; j < data_packets_received; j++){
	    			if(liveSourceTable[j] == correlated_to_id){
	    				sourceMain[j] = 0;
	    				break;
	    			}
	    		}
	    	}
	    }
	    
	    for (i = 0; i < data_packets_received; i++)
	    {
	    	// Right start with grouped/correlated sources as arrays
	    	
	    	if ( sourceMain[i] == 1)
	    	{
		    	int source_id = liveSourceTable[i];
		    	int grouped_to_id = (transport_data[source_id]).getGroupedToId();
		    	int correlated_to_id = (transport_data[source_id]).getCorrelatedToId();
		    	
		    	if (correlated_to_id != 0xFF)
		    	{
		    		int c, correlated_no = 0;
		    		
		    		// Main correlated source
		    		int[][] oprSources = new int[2][10];
		    		
		    		int startGroupIndex=0;
		    		int endGroupIndex=0;

		    		oprSources[0][startGroupIndex] = source_id;
		    		oprSources[1][endGroupIndex] = correlated_to_id;
		    		
		    		startGroupIndex++;
		    		endGroupIndex++;
		    		
		    		// Starts at 1 for the main source and adds one for each grouped member that
		    		// has its own correlation. Positions below this count are not sent by the
		    		// loops below.
		    		correlated_no++;
		    		
		    		while(grouped_to_id != 0xFF){
		    			oprSources[0][startGroupIndex] = grouped_to_id;
		    			
				    	if ((transport_data[grouped_to_id]).getCorrelatedToId() != 0xFF){
				    		correlated_no++;
				    	}
				    	startGroupIndex++;
				    	
				    	grouped_to_id = (transport_data[grouped_to_id]).getGroupedToId();
			    	}
		    		
		    		grouped_to_id = (transport_data[correlated_to_id]).getGroupedToId();
		    		
		    		while(grouped_to_id != 0xFF){
		    			oprSources[1][endGroupIndex] = grouped_to_id;
		    			endGroupIndex++;
		    			grouped_to_id = (transport_data[grouped_to_id]).getGroupedToId();
			    	}
		    		
		    		// Send time + data keeping the first source as main source and rest as correlated/groups source
		    		
		    		if ((transport_data[oprSources[0][0]]).getType() == TIME_STAMP_LOG)
		    		{
		    			for (c = 1; c < correlated_no; c++)
		    			{
		    			}
		    			for (c = correlated_no; c < startGroupIndex; c++)
		    			{
		    				sendChannelTimeXPair(oprSources[0][0], oprSources[0][c]);
		    			}
		    			for (c = correlated_no; c < endGroupIndex; c++)
		    			{
		    				sendChannelTimeXPair(oprSources[1][0], oprSources[1][c]);
		    			}
		    		}
		    		else
		    		{
		    			for (c = 0; c < correlated_no; c++)
		    			{
		    			}
		    			for (c = correlated_no; c < startGroupIndex; c++)
		    			{
		    				sendChannelSingle(oprSources[0][c]);
		    			}
		    			for (c = correlated_no; c < endGroupIndex; c++)
		    			{
		    				sendChannelSingle(oprSources[1][c]);
		    			}
		    		}
		    	}
		    	else
		    	{
		    		// A timestamp main source pairs its time words with each grouped member;
		    		// otherwise each source in the chain is sent alone, the main source included.
		    		if (grouped_to_id != 0xFF)
		    		{
			    		// No correlated source behaviour
			    		if ((transport_data[source_id]).getType() == TIME_STAMP_LOG){
			    			while(grouped_to_id != 0xFF){
						    	sendChannelTimeXPair(source_id, grouped_to_id);
						    	grouped_to_id = (transport_data[grouped_to_id]).getGroupedToId();
					    	}
			    		}else{
			    			sendChannelSingle(source_id);
			    			while (grouped_to_id != 0xFF){
			    				sendChannelSingle(grouped_to_id);
			    				grouped_to_id = (transport_data[grouped_to_id]).getGroupedToId();
			    			}
			    		}
		    		}
		    		else
		    		{
		    			// neither correlated nor grouped source
		    			sendChannelSingle(source_id);
		    		}
	    		}
	    	}
	    }
	}

	@Override
	public void processInput(IDataField[] data)
	{
		// The first field must be a UByteArray whose storage is a byte[].
		UByteArray uByteArray = (UByteArray) data[0];

		byte[] byteDataArray = ((byte[])uByteArray.getStorage());

		ByteBuffer sampleBuf = ByteBuffer.allocate(byteDataArray.length);
		sampleBuf.put(byteDataArray);
		// rewind moves the position back to the start after put; little-endian order makes each
		// getInt put byte 0 in the low bits.
		sampleBuf.rewind();
		sampleBuf.order(ByteOrder.LITTLE_ENDIAN);
       
		int packet_length = byteDataArray.length;
       
		// Get the marker
       
		int word = sampleBuf.getInt();
       
		// The second word is the number of data packets in the frame, which is compared with
		// data_packets_received to decide when to call formChannels.
		if (word == INFO_PACKET_SIGNATURE)
		{
			// Information about number of source packets
		   assert(data_packets_received == 0);
		   packets_sent = sampleBuf.getInt();
		   
		   
		   return;
		}
		
		if (word == HEADER_PACKET_SIGNATURE)
		{
	       int i;
		   int source_id, grouped_to_id, correlated_to_id;
		   int type;
		   int buffer_method;
		   int size;
		   int chained;
		   
		   char digit = 0;
		   int temp;
		   String name = "";
		   
		   // The name occupies 4 words (16 bytes) and ends at the first zero byte
		   
		   temp = sampleBuf.getInt();
		   
		   // The name takes up 4 words and each word is read low byte first, so a word holding
		   // 'L','O','G',0 gives "LOG". The loop exits with i set to the word index where the zero
		   // byte was found, or 3 if none was found.
		   for (i = 0; i < 3; i++) {
			   
			   // Always assume data is in words, 32 bIt, Important
			   
			   int j;
			   
			   for (j = 0; j < 4; j++){
			       digit = (char)((temp >> (8*j)) & 0xFF);
			       if (digit == 0){
			    	   break;
			       }
				   name = name+digit;
			   }
			   if (digit == 0){
			       break;
			   }
			   temp = sampleBuf.getInt();
		   }
		   
		   // Last name word
		   if (digit != 0){
			   int j;
			   
			   for (j = 0; j < 4; j++){
			       digit = (char)((temp >> (8*j)) & 0xFF);
			       if (digit == 0){
			    	   break;
			       }
				   name = name+digit;
			   }
		   }
		   
		   // Skip the unused name words
		   
		   for (int k = 3; k > i; k--){
			   sampleBuf.getInt();
		   }
		   
		   // Source, Grouped To, Correlated To
		   
		   word = sampleBuf.getInt();
		   source_being_received = word & 0x000000FF;
		   source_id = word & 0x000000FF;
		   
		   liveSourceTable[data_packets_received] = source_being_received;
		   
			transport_data[source_being_received] = new TrasportData();
			
			transport_data[source_being_received].setName(name);
			transport_data[source_id].setSourceId(source_id);
			grouped_to_id = (word & 0x0000FF00) >> 8;
			transport_data[source_id].setGroupedToId(grouped_to_id);
			correlated_to_id = (word & 0x00FF0000) >> 16;
			transport_data[source_id].setCorrelatedToId(correlated_to_id);
		   
		   // Type, Rethreshhold, Buffermethod
		   
		    word = sampleBuf.getInt();
			
			// The mask's complement is 0xFFF, so the type keeps bits 0 to 11.
			type = word & ~0x0FFFFF000;
			transport_data[source_id].setType(type);
			
			// Keeps the upper 16 bits and shifts them down, with the sign extended by >>.
			buffer_method = (word & ~0x0000FFFF) >> 16;
			transport_data[source_id].setBufferMethod(buffer_method);
			
			// Size and Chained
			
			word = sampleBuf.getInt();
			
			// Entry size in bytes is taken from bits 16 to 23.
			size = (word & 0x00FF0000) >> 16;
			transport_data[source_id].setSize(size);
			
			chained = (word & ~0x00FFFFFF) >> 24;
			
			transport_data[source_id].setChained(chained);
			
			return;
		}
       
		// This is basically data that needs to be plotted or measured
		assert(source_being_received != -1);
       	
		// The second word of a data packet is the payload length in bytes.
		word=sampleBuf.getInt(); // Size
		
		// A variable source stores every payload word, since record boundaries are decoded later
		// from the length prefixes.
		if (transport_data[source_being_received].getType() == VARIABLE_LOG ){
			int size_info = 4;
			int temp;
			int k;
			temp = word/size_info;
			transport_data[source_being_received].setEntries(temp);

	        for(k=0; k < transport_data[source_being_received].getEntries(); k++){
               word=sampleBuf.getInt();
               transport_data[source_being_received].setData(word,k);
	        }
		}
		else {
			int size_info;
			int k,l;
			int size_in_words;
			
	        // Entry count is bytes divided by entry size, kept to 16 bits. For example, 32 bytes
	        // with size 8 gives 4 entries of 2 words, so 8 words are read. A header size of 0
	        // makes this division throw ArithmeticException.
	        transport_data[source_being_received].setEntries(((word/transport_data[source_being_received].getSize())&0xFFFF));
	        size_info=transport_data[source_being_received].getSize();
	        size_in_words = size_info / 4;
	        
	        for(k=0; k < transport_data[source_being_received].getEntries(); k++){
	            for (l = 0; l < size_in_words; l++){
	               word=sampleBuf.getInt();
	               transport_data[source_being_received].setData(word,(k*size_in_words+l));
	            }
	        }
		}
       
		data_packets_received++;
       	source_being_received = -1;
       	
		// The frame is complete once the count announced by the info packet is reached; the
		// counter goes back to zero for the next frame.
		if (data_packets_received == packets_sent)
		{
			formChannels();
			//send the data in corresponding channels
			data_packets_received = 0;
		}
		return; 
	}

	@Override
	public void processDiscontinuity(String msg)
	{
		// Passes the discontinuity to every non-null output, from the last index down to 0.
		int i = getNumOutputs();
		while (i-- > 0)
		{
			if(outputs.get(i) != null)
			{
				outputs.get(i).sendDiscontinuity(msg);
			}
		}
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
	{
		// Keeps the incoming format and then configures against the model through the inherited
		// overload.
		this.fmt = fmt;
		configure(model);
	} 

	/**
	 * Returns the next sequence number for key on the given channel: 0 the first time a name is
	 * seen, then 1, 2 and so on. For example, keys A, A, B give 0, 1, 0. Each channel holds at
	 * most MAX_SOURCES names.
	 */
	public int updateSeqID(String key, int channel){
		int i;
		
		for (i = 0; i < no_of_symbols[channel]; i++){
			if (symbol_key[channel][i].equals(key)){
				break;
			}
		}
		
		if (i == no_of_symbols[channel]){
			symbol_key[channel][i]=key;
			symbol_seq_id[channel][i]=0;
			no_of_symbols[channel]++;
		}
		else{
			symbol_seq_id[channel][i]++;
		}
		
		return(symbol_seq_id[channel][i]);
	}
	
	@Override
	public void reset()
	{
		// The stored keys are not cleared because no_of_symbols going to 0 makes updateSeqID
		// overwrite them.
		int i,j;
		
		for (i = 0; i < MAX_CHANNELS; i++){
			for (j = 0; j < MAX_SOURCES; j++){
				symbol_seq_id[i][j] = 0;
			}
			no_of_symbols[i] = 0;
		}
		
		data_packets_received = 0;
	}
	private String getSymbolName(int address)
	{
		// With no symbol manager, an empty name is returned.
		ISymbolManager manager = SymbolManager.get();
		if (manager == null) {
			return "";
		}

		ISymbolFile[] file = manager.getSymbolFiles();

		ISymbolPackage[] pkg = manager.getSymbolPackages();

		pkg[0].getSymbolByAddress(address, true);

		int len = file.length;
		// Uses the first symbol file and the first symbol it finds at the address.
		ISymbol[] sym = file[0].getSymbolByAddress(address, true);

		String symbol_name = sym[0].getSymbolName();

		// Keeps the text before the fourth underscore from the end, then drops everything up to
		// and including the first underscore. For example, "_pre_NAME_a_b_c_d" is cut to
		// "_pre_NAME" and then to "pre_NAME". A name with fewer than four underscores makes
		// substring throw.
		int temp = symbol_name.lastIndexOf("_");
		int temp1 = temp;
		String used_name = "";
		
		int i;
		// Cut the name before the third underscore from the end
		for ( i = 0; i < 3; i++){
			temp1 = symbol_name.lastIndexOf("_", temp1 - 1);
			used_name = symbol_name.substring(0, temp1);
		}
		
		// Drop everything up to the first underscore
		int symbol_name_index = used_name.indexOf("_");
		used_name = used_name.substring(symbol_name_index+1,used_name.length());

		return used_name;
	}
}

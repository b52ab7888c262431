/*
 * Turns two text-coded event logs, one from the GPP side on input 0 and one from the DSP side on
 * input 1, into typed stream, node and mailbox event records, plus lookup tables that link the
 * handles on both sides. Each input port reads a three-letter code from ARG0, fills one of the
 * shared output records and passes it to dataReady. dataReady either sends the record straight to
 * an output or, when timeCorrelated is set, feeds it to a per-category RecordMerger on channel 0
 * or 1. Merger results come back through onOutputReady, go to the matching output and are fed on
 * into a fourth merger that yields the combined BridgeEvents output. The DSP input starts blocked
 * and queues its records until the GPP input has passed 20 records since its last GNC code, so the
 * GPP side fills the lookup tables first.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.RecordMerger;
import com.ti.dvt.datamodel.analysis.correlation.UnlimitedQueue;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;

/**
 * Implements the merger listener so merged records return through onOutputReady; the listener is
 * registered only in configure(DataModel).
 */
public class BiosBridgeLogReader extends DataProcessor 
implements RecordMerger.IOutputEventListener
{

	/**
	 * Ordinals are used as EventID values and as indexes into EventNames, so the constant order
	 * must stay in step with that array. UNKNOWN, ordinal 0, is reported when a handler does not
	 * recognise the third letter of a code.
	 */
	public static enum Events {
		UNKNOWN,
		GNC,
		GNP,
		GNG,
		GSC,
		GSI,
		GSR,
		GMW,
		GMR,
		DNC,
		DNP,
		DNG,
		DSC,
		DSI,
		DSR,
		DMW,
		DMR
	};
	
	public static enum Processor {
		GPP,
		DSP
	};
	
	/**
	 * Display text for each Events ordinal; entry n must name the constant with ordinal n, e.g.
	 * EventNames[Events.GSR.ordinal()] is "GSR".
	 */
	static final String[] EventNames = new String[] {
		"UNKNOWN",
		"GNC",
		"GNP",
		"GNG",
		"GSC",
		"GSI",
		"GSR",
		"GMW",
		"GMR",
		"DNC",
		"DNP",
		"DNG",
		"DSC",
		"DSI",
		"DSR",
		"DMW",
		"DMR"
	};
	
	/**
	 * Output port indexes. They must match the order of the createOutput calls in the constructor
	 * and the positions in OutputNames. The first three are also the channel numbers on which
	 * onOutputReady feeds the combined merger.
	 */
	static final int IDX_Stream = 0;
	static final int IDX_Node = 1;
	static final int IDX_Mailbox = 2;
	static final int IDX_StreamLkup = 3;
	static final int IDX_NodeLkup = 4;
	static final int IDX_BuffAddrLkup = 5;
	static final int IDX_All = 6;
	
	/**
	 * Indexed by the IDX_ output constants; the mergers and the lookup formats take their names
	 * from this array too.
	 */
	static final String[] OutputNames = new String[] {
		"StreamEvents",
		"NodeEvents",
		"MailboxEvents",
		"StreamTable",
		"NodeTable",
		"BuffAddrTable",
		"BridgeEvents"
	};

	/**
	 * Input indexes as returned by getInput and passed to processDiscontinuitySys.
	 */
	static final int INPORT_GPP = 0;
	static final int INPORT_DSP = 1;
	
	/**
	 * Field positions in a GPP input record: time first, then a processor field, then six
	 * arguments, with ARG0 carrying the three-letter event code. configure rejects any format that
	 * does not have exactly 8 fields.
	 */
	static final int IDX_GIN_TIME = 0;
	static final int IDX_GIN_PROC = 1;
	static final int IDX_GIN_ARG0 = 2;
	static final int IDX_GIN_ARG1 = 3;
	static final int IDX_GIN_ARG2 = 4;
	static final int IDX_GIN_ARG3 = 5;
	static final int IDX_GIN_ARG4 = 6;
	static final int IDX_GIN_ARG5 = 7;
	
	/**
	 * Field positions in a DSP input record: a sequence field comes first and time second, so the
	 * DSP handlers read time from index 1, unlike the GPP layout.
	 */
	static final int IDX_DIN_SEQ = 0;
	static final int IDX_DIN_TIME = 1;
	static final int IDX_DIN_ARG0 = 2;
	static final int IDX_DIN_ARG1 = 3;
	static final int IDX_DIN_ARG2 = 4;
	static final int IDX_DIN_ARG3 = 5;
	static final int IDX_DIN_ARG4 = 6;
	static final int IDX_DIN_ARG5 = 7;
	
	/**
	 * Sets up the four mergers before creating the outputs; each merger uses every field name of
	 * its record format as a reference field.
	 */
	public BiosBridgeLogReader() {
		ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
		ArrayList<String> refFields = new ArrayList<String>();
		RecordMerger merger = null;
		ChannelDescriptor fmt = null;

		// Modes must be set before setupByDescriptor runs in the loop below.
		setMergersMode();

		// Pass i picks one merger. The stream, node and mailbox mergers get two identical input
		// formats, one per source channel (0 for GPP, 1 for DSP). The combined merger gets three,
		// one for each of the channels 0 to 2 that onOutputReady uses.
		for (int i = 0; i < 4; i++) {
			formats.clear();
			refFields.clear();

			if (i == 0) {
				merger = mergerStreamEvent;
				fmt = outputRecStreamEvent.getFormat(); 
				formats.add(fmt);
				formats.add(fmt);
			}
			else if (i == 1) {
				merger = mergerNodeEvent;
				fmt = outputRecNodeEvent.getFormat(); 
				formats.add(fmt);
				formats.add(fmt);
			}
			else if (i == 2) {
				merger = mergerMailboxEvent;
				fmt = outputRecMailboxEvent.getFormat(); 
				formats.add(fmt);
				formats.add(fmt);
			}
			else if (i == 3) {
				merger = mergerAllEvent;
				fmt = outputRecAllEvent.getFormat(); 
				formats.add(fmt);
				formats.add(fmt);
				formats.add(fmt);
			}
			
			// Every field of the format becomes a reference field, e.g. all eight StreamEvents
			// fields on pass 0.
			for (int j = 0; j < fmt.fieldCount(); j++) {
				refFields.add(fmt.fieldName(j));
			}
			if (merger != null) {
				merger.setupByDescriptor(formats, refFields);
			}
		}

		// Outputs are created in IDX_ order, so the n-th createOutput call yields output n and
		// each getOutput cast below finds the intended port.
		createOutput();
		((Output)getOutput(IDX_Stream)).setFormat(outputRecStreamEvent.getFormat());
		createOutput();
		((Output)getOutput(IDX_Node)).setFormat(outputRecNodeEvent.getFormat());
		createOutput();
		((Output)getOutput(IDX_Mailbox)).setFormat(outputRecMailboxEvent.getFormat());
		createOutput();
		((Output)getOutput(IDX_StreamLkup)).setFormat(outputRecStreamLookup.getFormat());
		createOutput();
		((Output)getOutput(IDX_NodeLkup)).setFormat(outputRecNodeLookup.getFormat());
		createOutput();
		((Output)getOutput(IDX_BuffAddrLkup)).setFormat(outputRecBuffAddrLookup.getFormat());
		createOutput();
		((Output)getOutput(IDX_All)).setFormat(outputRecAllEvent.getFormat());

		// The DSP port queues its input from the start; GppInPort.checkBlockedDSPIn is what
		// releases it.
		dspInPort.blocked = true;
	}

	/**
	 * One row of the stream table, linking a channel to its GPP and DSP stream handles, GPP and
	 * DSP nodes and direction. The GPP side fills most of it through setGpp, and the DSP side adds
	 * its handle through setDsp.
	 */
	public class StreamLookupElm {
		ULong channel;
		ULong gppStream;
		ULong dspStream;
		ULong gppNode;
		ULong dspNode;
		ULong dir;
		
		IDataField[] fields;
		
		public StreamLookupElm() {
			channel = new ULong();
			gppStream = new ULong();
			dspStream = new ULong();
			gppNode = new ULong();
			dspNode = new ULong();
			dir = new ULong();

			// fields aliases the ULong members in the same order as getFormat, so copy and
			// dataReady can treat a row as a generic record.
			fields =new IDataField[] {
					channel,
					gppStream,
					dspStream,
					gppNode,
					dspNode,
					dir
			};
		}
		
		/**
		 * Leaves dspStream untouched, so a DSP handle stored earlier survives a later GPP update
		 * of the same row.
		 */
		public void setGpp(long channel, long gppStream, long gppNode, long dir, long dspNode) {
			this.channel.setLong(channel);
			this.gppStream.setLong(gppStream);
			this.gppNode.setLong(gppNode);
			this.dir.setLong(dir);
			this.dspNode.setLong(dspNode);
		}
		
		/**
		 * Touches only channel and dspStream and keeps any GPP values already stored.
		 */
		public void setDsp(long channel, long dspStream) {
			this.channel.setLong(channel);
			this.dspStream.setLong(dspStream);
		}
		
		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputNames[IDX_StreamLkup]);
			
			result.addField("Channel", ULong.class);
			result.addField("GppStream", ULong.class);
			result.addField("DspStream", ULong.class);
			result.addField("GppNode", ULong.class);
			result.addField("DspNode", ULong.class);
			result.addField("Dir", ULong.class);
			return result;
		}
		
		/**
		 * Copies value by value through IDataField.copy, position by position, so each row keeps
		 * its own field objects; src must have at least as many fields as this row.
		 */
		void copy(StreamLookupElm src) {
			IDataField[] inFields = src.fields;
			for (int i=0; i<fields.length; i++) {
				fields[i].copy(inFields[i]);
			}
		}
		
	};
	
	/**
	 * Unordered list of stream rows searched linearly. add does no duplicate check, so callers
	 * look a channel up before adding one.
	 */
	public class StreamLookup {
		ArrayList<StreamLookupElm> table;
		
		public StreamLookup() {
			table = new ArrayList<StreamLookupElm>();
		}
		
		public void add(StreamLookupElm elm) {
			if (elm == null) {
				throw new NullPointerException();
			}
			table.add(elm);
		}
		
		public void clear() {
			table.clear();
		}
		
		/**
		 * The public finders map to column indexes 0 to 4 in the order channel, gppStream,
		 * dspStream, gppNode, dspNode.
		 */
		public StreamLookupElm findByChannel(ULong ref) {
			return find(0, ref);
		}

		public StreamLookupElm findByGppStream(ULong ref) {
			return find(1, ref);
		}

		public StreamLookupElm findByDspStream(ULong ref) {
			return find(2, ref);
		}

		public StreamLookupElm findByGppNode(ULong ref) {
			return find(3, ref);
		}

		public StreamLookupElm findByDspNode(ULong ref) {
			return find(4, ref);
		}

		/**
		 * Returns the first row, in insertion order, whose selected column compares equal to ref,
		 * or null when none does. A null ref throws NullPointerException. A column index outside 0
		 * to 4 throws IndexOutOfBoundsException on the first row, but an empty table returns null
		 * without checking idx.
		 */
		private StreamLookupElm find(int idx, ULong ref) {
			if (ref == null) {
				throw new NullPointerException();
			}
			
			ULong field = null;
			for (StreamLookupElm elm: table) {
				switch (idx) {
					case 0:	field = elm.channel; break;
					case 1:	field =	elm.gppStream; break;
					case 2:	field =	elm.dspStream; break;
					case 3:	field =	elm.gppNode; break;
					case 4:	field =	elm.dspNode; break;
					default: throw new IndexOutOfBoundsException();
				}
				if (field != null && field.compareTo(ref) == 0) {
					return elm;
				}
			}
			
			return null;
		}
		
	};

	/**
	 * Pairs a GPP node handle with the DSP node handle reported for it; fields follows getFormat
	 * order.
	 */
	public class NodeLookupElm {
		ULong gppNode;
		ULong dspNode;
		
		IDataField[] fields;
		
		public NodeLookupElm(long gppNode, long dspNode) {
			this.gppNode = new ULong();
			this.dspNode = new ULong();
			
			this.gppNode.setLong(gppNode);
			this.dspNode.setLong(dspNode);

			fields =new IDataField[] {
					this.gppNode,
					this.dspNode
			};
		}
		
		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputNames[IDX_NodeLkup]);

			result.addField("GppNode", ULong.class);
			result.addField("DspNode", ULong.class);
			return result;
		}
		
		void copy(NodeLookupElm src) {
			IDataField[] inFields = src.fields;
			for (int i=0; i<fields.length; i++) {
				fields[i].copy(inFields[i]);
			}
		}
		
	};
	
	public class NodeLookup {
		ArrayList<NodeLookupElm> table;
		
		public NodeLookup() {
			table = new ArrayList<NodeLookupElm>();
		}
		
		/**
		 * Merges rather than appends when either handle is already known. A row with the same
		 * gppNode takes over elm's dspNode object; otherwise a row with the same dspNode takes
		 * over elm's gppNode object. Only a row that matches neither is appended. The update
		 * assigns the ULong object from elm rather than copying its value.
		 */
		public void add(NodeLookupElm elm) {
			NodeLookupElm foundElm;
			if (elm == null) {
				throw new NullPointerException();
			}
			if (elm.gppNode != null) {
				foundElm = findByGppNode(elm.gppNode);
				if (foundElm != null) {
					foundElm.dspNode = elm.dspNode;
					return;
				}
			}
			if (elm.dspNode != null) {
				foundElm = findByDspNode(elm.dspNode);
				if (foundElm != null) {
					foundElm.gppNode = elm.gppNode;
					return;
				}
			}
			table.add(elm);
		}
		
		public void clear() {
			table.clear();
		}
		public NodeLookupElm findByGppNode(ULong ref) {
			return find(0, ref);
		}

		public NodeLookupElm findByDspNode(ULong ref) {
			return find(1, ref);
		}

		/**
		 * Same search rules as StreamLookup.find, over the two columns gppNode (0) and dspNode
		 * (1).
		 */
		private NodeLookupElm find(int idx, ULong ref) {
			if (ref == null) {
				throw new NullPointerException();
			}
			
			ULong field = null;
			for (NodeLookupElm elm: table) {
				switch (idx) {
					case 0:	field =	elm.gppNode; break;
					case 1:	field =	elm.dspNode; break;
					default: throw new IndexOutOfBoundsException();
				}
				if (field != null && field.compareTo(ref) == 0) {
					return elm;
				}
			}
			
			return null;
		}

	};

	/**
	 * Row mapping a buffer address to a processor value; fields follows getFormat order.
	 */
	public class BuffAddrLookupElm {
		ULong address;
		ULong processor;
		
		IDataField[] fields;
		
		public BuffAddrLookupElm(long address, long processor) {
			this.address = new ULong();
			this.processor = new ULong();
			
			this.address.setLong(address);
			this.processor.setLong(processor);

			fields =new IDataField[] {
					this.address,
					this.processor
			};
		}
		
		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputNames[IDX_BuffAddrLkup]);

			result.addField("Address", ULong.class);
			result.addField("Processor", ULong.class);
			return result;
		}
		
		void copy(BuffAddrLookupElm src) {
			IDataField[] inFields = src.fields;
			for (int i=0; i<fields.length; i++) {
				fields[i].copy(inFields[i]);
			}
		}
		
	};
	
	public class BuffAddrLookup {
		ArrayList<BuffAddrLookupElm> table;
		
		public BuffAddrLookup() {
			table = new ArrayList<BuffAddrLookupElm>();
		}
		
		/**
		 * For an address already present, only the processor is replaced (by reference, as in
		 * NodeLookup.add), so addresses stay unique when rows are added through this method.
		 */
		public void add(BuffAddrLookupElm elm) {
			BuffAddrLookupElm foundElm;
			if (elm == null) {
				throw new NullPointerException();
			}
			if (elm.address != null) {
				foundElm = findByAddress(elm.address);
				if (foundElm != null) {
					foundElm.processor = elm.processor;
					return;
				}
			}
			table.add(elm);
		}
		
		public void add(long address, long processor) {
			BuffAddrLookupElm newElm;
			newElm = new BuffAddrLookupElm(address, processor);
			add(newElm);
		}
		
		public void clear() {
			table.clear();
		}
		
		/**
		 * Throws on a null address, whereas findByAddress returns null for it; an address not in
		 * the table yields null.
		 */
		public ULong lookupProcessor(ULong address) {
			BuffAddrLookupElm elm;
			
			if (address == null) {
				throw new NullPointerException();
			}
			
			elm = findByAddress(address);
			if (elm != null) {
				return elm.processor;
			}
			return null;
		}

		/**
		 * Linear scan returning the first row whose address compares equal to the argument.
		 */
		public BuffAddrLookupElm findByAddress(ULong address) {
			if (address == null) {
				return null;
			}
			for (BuffAddrLookupElm elm: table) {
				if (elm.address != null && elm.address.compareTo(address) == 0) {
					return elm;
				}
			}
			
			return null;
		}
		
		

	};

	/**
	 * Scratch record for the StreamEvents output. Both ports overwrite the single instance held in
	 * outputRecStreamEvent, so each event must be dispatched before the next one is decoded.
	 * fields follows getFormat order.
	 */
	public class StreamEventRecord {
		ULong time;
		ULong eventID;
		Label event;
		ULong handle;
		ULong channel;
		ULong buffAddr;
		ULong buffSize;
		ULong status;
		
		IDataField[] fields;
		
		public StreamEventRecord() {
			time = new ULong();
			eventID = new ULong();
			event = new Label();
			handle = new ULong();
			channel = new ULong();
			buffAddr = new ULong();
			buffSize = new ULong();
			status = new ULong();
			
			fields =new IDataField[] {
					time,
					eventID,
					event,
					handle,
					channel,
					buffAddr,
					buffSize,
					status
			};
		}
		
		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor("StreamEvents");

			result.addField("Time", ULong.class);
			result.addField("EventID", ULong.class);
			result.addField("Event", Label.class);
			result.addField("Handle", ULong.class);
			result.addField("Channel", ULong.class);
			result.addField("BuffAddr", ULong.class);
			result.addField("BuffSize", ULong.class);
			result.addField("Status", ULong.class);
			return result;
		}
		
		/**
		 * Copies every field, including time and handle. DspInPort uses it both to save a pending
		 * DSC record and to restore it.
		 */
		void copy(StreamEventRecord obj) {
			IDataField[] inFields = obj.fields;
			for (int i=0; i<fields.length; i++) {
				fields[i].copy(inFields[i]);
			}
		}
	};

	/**
	 * Scratch record for NodeEvents. It holds both node handles, so an event from either side can
	 * name its counterpart from the node table, plus a command and two message arguments.
	 */
	public class NodeEventRecord {
		ULong time;
		ULong eventID;
		Label event;
		ULong handleGPP;
		ULong handleDSP;
		ULong msgCmd;
		ULong msgArg1;
		ULong msgArg2;
		
		IDataField[] fields;
		
		public NodeEventRecord() {
			time = new ULong();
			eventID = new ULong();
			event = new Label();
			handleGPP = new ULong();
			handleDSP = new ULong();
			msgCmd = new ULong();
			msgArg1 = new ULong();
			msgArg2 = new ULong();

			fields =new IDataField[] {
					time,
					eventID,
					event,
					handleGPP,
					handleDSP,
					msgCmd,
					msgArg1,
					msgArg2,
			};
		}

		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor("NodeEvents");

			result.addField("Time", ULong.class);
			result.addField("EventID", ULong.class);
			result.addField("Event", Label.class);
			result.addField("HandleGPP", ULong.class);
			result.addField("HandleDSP", ULong.class);
			result.addField("MsgCmd", ULong.class);
			result.addField("MsgArg1", ULong.class);
			result.addField("MsgArg2", ULong.class);
			return result;
		}
	};

	/**
	 * Scratch record for MailboxEvents: time, event id and name, and one value taken from ARG1.
	 */
	public class MailboxEventRecord {
		ULong time;
		ULong eventID;
		Label event;
		ULong value;
		
		IDataField[] fields;
		
		public MailboxEventRecord() {
			time = new ULong();
			eventID = new ULong();
			event = new Label();
			value = new ULong();

			fields =new IDataField[] {
					time,
					eventID,
					event,
					value,
			};
		}

		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor("MailboxEvents");

			result.addField("Time", ULong.class);
			result.addField("EventID", ULong.class);
			result.addField("Event", Label.class);
			result.addField("Value", ULong.class);
			return result;
		}
	};

	/**
	 * Generic nine-field layout for the combined BridgeEvents output, with six argument slots that
	 * the set methods fill per category.
	 */
	public class AllEventRecord {
		ULong time;
		ULong eventID;
		Label event;
		ULong arg0;
		ULong arg1;
		ULong arg2;
		ULong arg3;
		ULong arg4;
		ULong arg5;
		
		IDataField[] fields;
		
		public AllEventRecord() {
			time = new ULong();
			eventID = new ULong();
			event = new Label();
			arg0 = new ULong();
			arg1 = new ULong();
			arg2 = new ULong();
			arg3 = new ULong();
			arg4 = new ULong();
			arg5 = new ULong();

			fields =new IDataField[] {
					time,
					eventID,
					event,
					arg0,
					arg1,
					arg2,
					arg3,
					arg4,
					arg5,
			};
		}

		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputNames[2]);

			result.addField("Time", ULong.class);
			result.addField("EventID", ULong.class);
			result.addField("Event", Label.class);
			result.addField("Arg0", ULong.class);
			result.addField("Arg1", ULong.class);
			result.addField("Arg2", ULong.class);
			result.addField("Arg3", ULong.class);
			result.addField("Arg4", ULong.class);
			result.addField("Arg5", ULong.class);

			return result;
		}
		
		/**
		 * Maps the stream record into the generic layout: handle to Arg0, channel to Arg1, buffer
		 * address to Arg2, buffer size to Arg3 and status to Arg4, with Arg5 set to uninitialized.
		 */
		void setStreamEvent() {
			time.copy(outputRecStreamEvent.time);
			eventID.copy(outputRecStreamEvent.eventID);
			event.copy(outputRecStreamEvent.event);
			arg0.copy(outputRecStreamEvent.handle);
			arg1.copy(outputRecStreamEvent.channel);
			arg2.copy(outputRecStreamEvent.buffAddr);
			arg3.copy(outputRecStreamEvent.buffSize);
			arg4.copy(outputRecStreamEvent.status);
			arg5.setUninitialized();
		}
		/**
		 * Node mapping: GPP handle, DSP handle, command and the two message arguments go to Arg0
		 * through Arg4.
		 */
		void setNodeEvent() {
			time.copy(outputRecNodeEvent.time);
			eventID.copy(outputRecNodeEvent.eventID);
			event.copy(outputRecNodeEvent.event);
			arg0.copy(outputRecNodeEvent.handleGPP);
			arg1.copy(outputRecNodeEvent.handleDSP);
			arg2.copy(outputRecNodeEvent.msgCmd);
			arg3.copy(outputRecNodeEvent.msgArg1);
			arg4.copy(outputRecNodeEvent.msgArg2);
			arg5.setUninitialized();
		}
		/**
		 * A mailbox event carries one value, so only Arg0 is filled and the other five slots are
		 * set to uninitialized.
		 */
		void setMailboxEvent() {
			time.copy(outputRecMailboxEvent.time);
			eventID.copy(outputRecMailboxEvent.eventID);
			event.copy(outputRecMailboxEvent.event);
			arg0.copy(outputRecMailboxEvent.value);
			arg1.setUninitialized();
			arg2.setUninitialized();
			arg3.setUninitialized();
			arg4.setUninitialized();
			arg5.setUninitialized();
		}
	};

	/**
	 * State shared by both input ports: the configured format, the blocked flag that diverts input
	 * into inQueue, the Record inRec used for queueing, and recCount, the number of records
	 * processed.
	 */
	class BridgeInPort
	{
		IChannelDescriptor fmt;
		boolean blocked;
		UnlimitedQueue inQueue;
		Record inRec;
		int recCount;
		
		BridgeInPort() {
			fmt = null;
			blocked = false;
			inQueue = new UnlimitedQueue();
			inRec = new Record();
			recCount = 0;
		}
		
	}
	
	class GppInPort extends BridgeInPort
	implements IInput
	{
		GppInPort(){
			super();
		}

		/**
		 * Records are queued while the port is blocked. Once it is unblocked, a non-empty queue
		 * gets the new record appended and is then drained, so records are still processed in
		 * arrival order.
		 */
		public void processInput(IDataField[] data) {
			if (blocked) {
				inRec.setFields(data);
				inQueue.offer(inRec);
			}
			else {
				if (inQueue.size() > 0) {
					inRec.setFields(data);
					inQueue.offer(inRec);
					flushQueue();
				} else {
					processSingleRecord(data);
				}
			}
		}

		public void processDiscontinuity(String msg) {
			processDiscontinuitySys(INPORT_GPP, msg);
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		/**
		 * Only record-by-record input through processInput is handled; block input throws.
		 */
		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Requires exactly 8 fields, matching the IDX_GIN layout; the ConfigurationException names
		 * this processor as its source.
		 */
		public void configure(IChannelDescriptor fmt)
		throws DataModel.ConfigurationException {
			if (fmt == null) {
				throw new NullPointerException();
			}
			if (fmt.fieldCount() != 8) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Invalid input");
				c.setDataProcessor(getParentDP());
				throw c;
			}
			this.fmt = fmt;
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
			// not needed
		}

		public IDataProcessor getDataProcessor() {
			return getParentDP();
		}
		
		/**
		 * Drains the queue oldest first. It stops early if the port becomes blocked while a record
		 * is processed, which leaves the remaining records queued.
		 */
		private void flushQueue() {
			while (inQueue.size() > 0) {
				processSingleRecord(inQueue.poll().getFields());
				if (blocked) {
					break;
				}
			}
		}

		/**
		 * Dispatches on the ARG0 text: the first two letters pick the handler and the third picks
		 * the event, e.g. "GNP" goes to processNodeMsg with 'P'. A code shorter than three
		 * characters throws StringIndexOutOfBoundsException. A prefix other than GS, GN or GM
		 * produces no output but still counts toward recCount.
		 */
		private void processSingleRecord(IDataField[] data) {
			String firstTwoChar = data[IDX_GIN_ARG0].toString().substring(0, 2);
			char thirdChar = data[IDX_GIN_ARG0].toString().charAt(2);
			if (firstTwoChar.equals("GS"))
			{
				processStreamMsg(data, thirdChar);
			}
			else if (firstTwoChar.equals("GN"))
			{
				processNodeMsg(data, thirdChar);
			}
			else if (firstTwoChar.equals("GM"))
			{
				processMailboxMsg(data, thirdChar);
			}

			recCount++;
			checkBlockedDSPIn(firstTwoChar, thirdChar);
		}
		
		/**
		 * Acts only while the DSP port is blocked. recCount is incremented before this check, so a
		 * GNC sets it to 0. Twenty further GPP records without another GNC bring it to 20, which
		 * unblocks the DSP port and drains its queue within this same call.
		 */
		private void checkBlockedDSPIn(String firstTwoChar, char thirdChar)
		{
			if (dspInPort.blocked) {
				if (firstTwoChar.equals("GN") && thirdChar == 'C') {
					recCount = 0;
				}
				if (recCount >= 20) {
					dspInPort.blocked = false;
					dspInPort.flushQueue();
				}
			}
		}
		
		/**
		 * Arguments are parsed as hex, with a leading 0x removed by toLong, and time as decimal.
		 * Buffer address, size and status are cleared first because the output record is shared,
		 * and a GSC would otherwise carry values left over from an earlier event.
		 */
		private void processStreamMsg(IDataField[] data, char thirdChar) {
			int eventID = Events.UNKNOWN.ordinal();

			ULong handle = new ULong(toLong(data[IDX_GIN_ARG1], 16));
			outputRecStreamEvent.buffAddr.setUninitialized();
			outputRecStreamEvent.buffSize.setUninitialized();
			outputRecStreamEvent.status.setUninitialized();
			// GSC registers the stream: the channel comes from ARG5, the GPP node from ARG2 and
			// the direction from ARG3. The matching DSP node comes from the node table, or is 0
			// when that node is not known yet.
			if (thirdChar == 'C'){
				long channel;
				channel = toLong(data[IDX_GIN_ARG5], 16);
				outputRecStreamEvent.channel.setLong(channel);
				StreamLookupElm elm;
				boolean isNewElm = false;
				eventID = Events.GSC.ordinal();
				elm = streamLookup.findByChannel(new ULong(channel));
				if (elm == null) {
					elm = new StreamLookupElm();
					streamLookup.add(elm);
					elm.channel.setLong(channel);
					isNewElm = true;
				}
				
				long g_channel = channel;
				long g_handle = handle.longValue();
				long g_node = toLong(data[IDX_GIN_ARG2], 16);
				long g_dir = toLong(data[IDX_GIN_ARG3], 16);
				long g_dspNode;
				NodeLookupElm nelm = nodeLookup.findByGppNode(new ULong(g_node));
				if (nelm != null) {
					g_dspNode = nelm.dspNode.longValue();
				} else {
					g_dspNode = 0;
				}				
				elm.setGpp(g_channel, g_handle, g_node, g_dir, g_dspNode);
				// A row created by this call is not published. An existing row, for example one
				// the DSP side created for a host channel, is sent to StreamTable after the
				// update.
				if (!isNewElm) {
					outputRecStreamLookup.copy(elm);
					dataReady(IDX_StreamLkup, this);
				}
			}
			else {
				StreamLookupElm elm;
				elm = streamLookup.findByGppStream(handle);
				if (elm != null) {
					outputRecStreamEvent.channel.setLong(elm.channel.longValue());
				} else {
					outputRecStreamEvent.channel.setLong(-1);
				}
				outputRecStreamEvent.buffAddr.setLong(toLong(data[IDX_GIN_ARG2], 16));
				outputRecStreamEvent.buffSize.setLong(toLong(data[IDX_GIN_ARG3], 16));
				if (thirdChar == 'I') {
					eventID = Events.GSI.ordinal();
				}
				else if (thirdChar == 'R') {
					eventID = Events.GSR.ordinal();
					outputRecStreamEvent.status.setLong(toLong(data[IDX_GIN_ARG4], 16));
				}
			}

			// The common fields are set last, after the branch above has filled the channel and
			// the optional fields.
			outputRecStreamEvent.time.setLong(toLong(data[IDX_GIN_TIME], 10));
			outputRecStreamEvent.handle.setLong(handle.longValue());
			outputRecStreamEvent.eventID.setInt(eventID);
			outputRecStreamEvent.event.setText(EventNames[eventID]);
			
			dataReady(IDX_Stream, this);
		}

		/**
		 * ARG1 is the GPP node handle for every node code. handleDSP and the message fields are
		 * cleared first, for the same shared-record reason as in processStreamMsg.
		 */
		private void processNodeMsg(IDataField[] data, char thirdChar) {
			int eventID = Events.UNKNOWN.ordinal();
			ULong handle = new ULong(toLong(data[IDX_GIN_ARG1], 16));
			outputRecNodeEvent.msgCmd.setUninitialized();
			outputRecNodeEvent.msgArg1.setUninitialized();
			outputRecNodeEvent.msgArg2.setUninitialized();
			outputRecNodeEvent.handleDSP.setUninitialized();
			// For GNC, ARG2 is the DSP node. Only a newly added pair is sent to NodeTable; an
			// existing pair just has its DSP node value overwritten, with no table output.
			if (thirdChar == 'C'){
				NodeLookupElm elm;
				eventID = Events.GNC.ordinal();
				long dspNode = toLong(data[IDX_GIN_ARG2], 16);
				outputRecNodeEvent.handleDSP.setLong(dspNode);
				elm = nodeLookup.findByGppNode(handle);
				if (elm == null) {
					NodeLookupElm newElm = new NodeLookupElm(handle.longValue(), dspNode);
					nodeLookup.add(newElm);
					outputRecNodeLookup.copy(newElm);
					dataReady(IDX_NodeLkup, this);
				} else {
					if (elm.dspNode.longValue() != dspNode) {
						elm.dspNode.setLong(dspNode);
					}
				}
			}
			else {
				// G and P are the recognised follow-up codes; any other letter is reported as
				// UNKNOWN, but its fields are still filled. A GPP handle not in the table gives
				// handleDSP 0.
				NodeLookupElm elm;
				if (thirdChar == 'G') {
					eventID = Events.GNG.ordinal();
				}
				else if (thirdChar == 'P') {
					eventID = Events.GNP.ordinal();
				}
				elm = nodeLookup.findByGppNode(handle);
				if (elm != null) {
					outputRecNodeEvent.handleDSP.setLong(elm.dspNode.longValue());
				} else {
					outputRecNodeEvent.handleDSP.setLong(0);
				}
				outputRecNodeEvent.msgCmd.setLong(toLong(data[IDX_GIN_ARG2], 16));
				outputRecNodeEvent.msgArg1.setLong(toLong(data[IDX_GIN_ARG3], 16));
				outputRecNodeEvent.msgArg2.setLong(toLong(data[IDX_GIN_ARG4], 16));
			}

			outputRecNodeEvent.time.setLong(toLong(data[IDX_GIN_TIME], 10));
			outputRecNodeEvent.handleGPP.setLong(handle.longValue());
			outputRecNodeEvent.eventID.setInt(eventID);
			outputRecNodeEvent.event.setText(EventNames[eventID]);

			dataReady(IDX_Node, this);
		}

		/**
		 * Mailbox codes use only time and ARG1; W and R are recognised, and any other letter gives
		 * UNKNOWN.
		 */
		private void processMailboxMsg(IDataField[] data, char thirdChar) {
			int eventID = Events.UNKNOWN.ordinal();

			if (thirdChar == 'W') {
				eventID = Events.GMW.ordinal();
			}
			else if (thirdChar == 'R') {
				eventID = Events.GMR.ordinal();
			}
			
			outputRecMailboxEvent.time.setLong(toLong(data[IDX_GIN_TIME], 10));
			outputRecMailboxEvent.value.setLong(toLong(data[IDX_GIN_ARG1], 16));
			outputRecMailboxEvent.eventID.setInt(eventID);
			outputRecMailboxEvent.event.setText(EventNames[eventID]);

			dataReady(IDX_Mailbox, this);
		}
	
	}
	
	/**
	 * Handles DSP input, including DSC events, which arrive as two consecutive records. pendingDSC
	 * marks that the first record has been seen, pendingOutputRec holds its partly filled output,
	 * and hostStream records whether its channel name began with /host.
	 */
	class DspInPort extends BridgeInPort
	implements IInput
	{
		IDataField[] lastRec;
		boolean pendingDSC = false;
		boolean hostStream = false;
		StreamEventRecord pendingOutputRec;
		
		DspInPort(){
			super();
			pendingOutputRec = new StreamEventRecord();
		}

		/**
		 * Same blocking and queueing rules as GppInPort.processInput.
		 */
		public void processInput(IDataField[] data) {
			if (blocked) {
				inRec.setFields(data);
				inQueue.offer(inRec);
			}
			else {
				if (inQueue.size() > 0) {
					inRec.setFields(data);
					inQueue.offer(inRec);
					flushQueue();
				} else {
					processSingleRecord(data);
				}
			}
		}

		public void processDiscontinuity(String msg) {
			processDiscontinuitySys(INPORT_DSP, msg);
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Requires exactly 8 fields like the GPP port and also creates a record from the format.
		 * Reflection failures in createRecord are wrapped in a ConfigurationException naming this
		 * processor, and fmt is stored only when no exception occurred.
		 */
		public void configure(IChannelDescriptor fmt)
		throws DataModel.ConfigurationException {
			DataModel.ConfigurationException exception = null;
			if (fmt == null) {
				throw new NullPointerException();
			}
			if (fmt.fieldCount() != 8) {
				exception = new DataModel.ConfigurationException("Invalid input");
			} else {
				try {
					lastRec = fmt.createRecord();
				} catch (IllegalAccessException e) {
					exception = new DataModel.ConfigurationException(e.getMessage());
				} catch (InstantiationException e) {
					exception = new DataModel.ConfigurationException(e.getMessage());
				}
			}

			if (exception != null) {
				exception.setDataProcessor(getParentDP());
				throw exception;
			}
			
			this.fmt = fmt;
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
			// not needed
		}

		public IDataProcessor getDataProcessor() {
			return getParentDP();
		}
		
		/**
		 * Drains the queue oldest first and stops if the port becomes blocked again.
		 */
		private void flushQueue() {
			while (inQueue.size() > 0) {
				processSingleRecord(inQueue.poll().getFields());
				if (blocked) {
					break;
				}
			}
		}

		/**
		 * While a DSC is pending, the next record goes to processStreamMsg whatever its code,
		 * because the handler reads that record's ARG0 as the stream handle. Codes shorter than
		 * three characters throw here as well.
		 */
		private void processSingleRecord(IDataField[] data) {
			String firstTwoChar = data[IDX_DIN_ARG0].toString().substring(0, 2);
			char thirdChar = data[IDX_DIN_ARG0].toString().charAt(2);
			if (pendingDSC || firstTwoChar.equals("DS"))
			{
				processStreamMsg(data, thirdChar);
			}
			else if (firstTwoChar.equals("DN"))
			{
				processNodeMsg(data, thirdChar);
			}
			else if (firstTwoChar.equals("DM"))
			{
				processMailboxMsg(data, thirdChar);
			}
			
			recCount++;
		}
		
		/**
		 * Time is taken from index 1, the DSP time field, before the branch. For the second DSC
		 * record it is then overwritten by the first record's time when pendingOutputRec is copied
		 * back.
		 */
		private void processStreamMsg(IDataField[] data, char thirdChar) {
			int eventID = Events.UNKNOWN.ordinal();

			
			outputRecStreamEvent.time.setLong(toLong(data[IDX_DIN_TIME], 10));
			outputRecStreamEvent.buffAddr.setUninitialized();
			outputRecStreamEvent.buffSize.setUninitialized();
			outputRecStreamEvent.status.setUninitialized();

			// Second DSC record: restore the saved output, take the handle from ARG0 and clear the
			// pending flag. For a host channel, the DSP handle is stored in the stream row for
			// that channel, and the row is created if no GSC has made it yet; an existing row is
			// republished to StreamTable.
			if (pendingDSC) {
				outputRecStreamEvent.copy(pendingOutputRec);
				ULong handle = new ULong(toLong(data[IDX_DIN_ARG0], 16));
				outputRecStreamEvent.handle.setLong(handle.longValue());
				pendingDSC = false;
				
				if (hostStream) {
					boolean isNewElm = false;
					StreamLookupElm nelm;
					nelm = streamLookup.findByChannel(outputRecStreamEvent.channel);
					if (nelm == null) {
						nelm = new StreamLookupElm();
						streamLookup.add(nelm);
						isNewElm = true;
					}
					nelm.setDsp(outputRecStreamEvent.channel.longValue(), handle.longValue());
					if (!isNewElm) {
						outputRecStreamLookup.copy(nelm);
						dataReady(IDX_StreamLkup, this);
					}
				}
			}
			else {
				// First DSC record: the channel name is decoded from ARG2 and ARG3. A /host name
				// loses that prefix and the rest is read as hex, e.g. "/host1f" gives channel 0x1f
				// = 31. Other names lose a 0x and are parsed as hex, and anything unparsable
				// becomes -1. The record is saved and nothing is emitted until the second record
				// arrives.
				if (thirdChar == 'C'){
					eventID = Events.DSC.ordinal();
					outputRecStreamEvent.eventID.setInt(eventID);
					outputRecStreamEvent.event.setText(EventNames[eventID]);
					String channelName;
					channelName = getChannelName(data);
					if (isHostChannel(channelName)) {
						channelName = channelName.replaceFirst("/host","");
						hostStream = true;
					} else {
						channelName = channelName.replaceFirst("0x","");
						hostStream = false;
					}
					try {
						outputRecStreamEvent.channel.setLong(Long.parseLong(channelName, 16));
					} catch (NumberFormatException e) {
						outputRecStreamEvent.channel.setLong(-1);
					} 
					
					pendingOutputRec.copy(outputRecStreamEvent);
					pendingDSC = true;
					return;
				}
				else {
					// DSI and DSR take the DSP stream handle from ARG1 and look the channel up
					// through the dspStream column, which in this class is filled only by the
					// host-channel DSC path; a handle not found there gives channel -1.
					ULong handle = new ULong(toLong(data[IDX_DIN_ARG1], 16));
					outputRecStreamEvent.handle.setLong(handle.longValue());
					StreamLookupElm elm;
					elm = streamLookup.findByDspStream(handle);
					if (elm != null) {
						outputRecStreamEvent.channel.setLong(elm.channel.longValue());
					} else {
						outputRecStreamEvent.channel.setLong(-1);
					}
					outputRecStreamEvent.buffAddr.setLong(toLong(data[IDX_DIN_ARG2], 16));
					outputRecStreamEvent.buffSize.setLong(toLong(data[IDX_DIN_ARG3], 16));
					if (thirdChar == 'I') {
						eventID = Events.DSI.ordinal();
					}
					else if (thirdChar == 'R') {
						eventID = Events.DSR.ordinal();
						outputRecStreamEvent.status.setLong(toLong(data[IDX_DIN_ARG4], 16));
					}
					outputRecStreamEvent.eventID.setInt(eventID);
					outputRecStreamEvent.event.setText(EventNames[eventID]);
				}
			}

			
			dataReady(IDX_Stream, this);
		}

		// decodes the channel name from two hex-encoded fields, taking byte pairs from the end
		private String getChannelName(IDataField[] data) {
			// For each field, the loop walks two-digit hex pairs from the end towards the front
			// and stops before the first two characters. A field of length 8 yields the pairs at
			// 6-8, 4-6 and 2-4, in that order. A pair that is not hex throws
			// NumberFormatException.
			String firstPart, secondPart;
			StringBuffer sbChannel = new StringBuffer("");
			int nChar;
			
			firstPart = data[IDX_DIN_ARG2].toString();
			secondPart = data[IDX_DIN_ARG3].toString();
			for (int i=firstPart.length(); i>2; i-=2) {
				nChar = Integer.parseInt(firstPart.substring(i-2, i),16);
				sbChannel.append((char)nChar);
			}
			for (int i=secondPart.length(); i>2; i-=2) {
				nChar = Integer.parseInt(secondPart.substring(i-2, i),16);
				sbChannel.append((char)nChar);
			}
			return sbChannel.toString();
		}
		
		private boolean isHostChannel(String channelName) {
			if (channelName.startsWith("/host")) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * ARG1 is the DSP node handle, and the GPP handle is looked up through the dspNode column,
		 * giving 0 if unknown. Only G and P are recognised, so any other letter, C included, is
		 * reported as UNKNOWN.
		 */
		private void processNodeMsg(IDataField[] data, char thirdChar) {
			int eventID = Events.UNKNOWN.ordinal();
			

			if (thirdChar == 'G') {
				eventID = Events.DNG.ordinal();
			}
			else if (thirdChar == 'P') {
				eventID = Events.DNP.ordinal();
			}

			outputRecNodeEvent.time.setLong(toLong(data[IDX_DIN_TIME], 10));
			ULong handle = new ULong(toLong(data[IDX_DIN_ARG1], 16));
			outputRecNodeEvent.handleDSP.setLong(handle.longValue());
			NodeLookupElm elm;
			elm = nodeLookup.findByDspNode(handle);
			if (elm != null) {
				outputRecNodeEvent.handleGPP.setLong(elm.gppNode.longValue());
			} else {
				outputRecNodeEvent.handleGPP.setLong(0);
			}
			outputRecNodeEvent.msgCmd.setLong(toLong(data[IDX_DIN_ARG2], 16));
			outputRecNodeEvent.msgArg1.setLong(toLong(data[IDX_DIN_ARG3], 16));
			outputRecNodeEvent.msgArg2.setLong(toLong(data[IDX_DIN_ARG4], 16));
			outputRecNodeEvent.eventID.setInt(eventID);
			outputRecNodeEvent.event.setText(EventNames[eventID]);

			dataReady(IDX_Node, this);
		}

		/**
		 * Same layout as the GPP mailbox handler, except that time comes from the DSP time index.
		 */
		private void processMailboxMsg(IDataField[] data, char thirdChar) {
			int eventID = Events.UNKNOWN.ordinal();

			if (thirdChar == 'W') {
				eventID = Events.DMW.ordinal();
			}
			else if (thirdChar == 'R') {
				eventID = Events.DMR.ordinal();
			}
			
			outputRecMailboxEvent.time.setLong(toLong(data[IDX_DIN_TIME], 10));
			outputRecMailboxEvent.value.setLong(toLong(data[IDX_DIN_ARG1], 16));
			outputRecMailboxEvent.eventID.setInt(eventID);
			outputRecMailboxEvent.event.setText(EventNames[eventID]);

			dataReady(IDX_Mailbox, this);
		}
	}
	
	/**
	 * Lookup tables shared by both ports: the GPP side fills most of them and the DSP side reads
	 * them, which is why DSP input is held back at first.
	 */
	StreamLookup streamLookup = new StreamLookup();
	NodeLookup nodeLookup = new NodeLookup();
	BuffAddrLookup buffAddrLookup = new BuffAddrLookup();
	GppInPort gppInPort = new GppInPort();
	DspInPort dspInPort = new DspInPort();
	/**
	 * One scratch record per event output, overwritten on every event by either port.
	 */
	StreamEventRecord outputRecStreamEvent = new StreamEventRecord();
	NodeEventRecord outputRecNodeEvent = new NodeEventRecord();
	MailboxEventRecord outputRecMailboxEvent = new MailboxEventRecord();
	AllEventRecord outputRecAllEvent = new AllEventRecord();

	/**
	 * Scratch rows that a table row is copied into just before it is published on a table output.
	 */
	StreamLookupElm outputRecStreamLookup = new StreamLookupElm();
	NodeLookupElm outputRecNodeLookup = new NodeLookupElm(0,0);
	BuffAddrLookupElm outputRecBuffAddrLookup = new BuffAddrLookupElm(0,0);

	/**
	 * When true, event records pass through the mergers; when false, dataReady sends them straight
	 * to the outputs.
	 */
	boolean timeCorrelated = true;
	/**
	 * One merger per event output, plus mergerAllEvent, which combines the merged results of the
	 * other three.
	 */
	RecordMerger mergerStreamEvent = new RecordMerger(OutputNames[IDX_Stream]);
	RecordMerger mergerNodeEvent = new RecordMerger(OutputNames[IDX_Node]);
	RecordMerger mergerMailboxEvent = new RecordMerger(OutputNames[IDX_Mailbox]);
	RecordMerger mergerAllEvent = new RecordMerger(OutputNames[IDX_All]);

	private void setMergersMode() {
		mergerStreamEvent.setOpMode(RecordMerger.OutputMode.MergeSmallest);
		mergerNodeEvent.setOpMode(RecordMerger.OutputMode.MergeSmallest);
		mergerMailboxEvent.setOpMode(RecordMerger.OutputMode.MergeSmallest);
		mergerAllEvent.setOpMode(RecordMerger.OutputMode.MergeSmallest);
	}
	private void resetMergers() {
		mergerStreamEvent.reset();
		mergerNodeEvent.reset();
		mergerMailboxEvent.reset();
		mergerAllEvent.reset();
	}
	
	public int getNumInputs() {
		return 2;
	}

	/**
	 * Index 0 is the GPP port and 1 the DSP port; any other index yields null.
	 */
	public IInput getInput(int nInput) {
		if (nInput == 0) {
			return gppInPort;
		} else if (nInput == 1) {
			return dspInPort;
		} else {
			return null;
		}
	}

	/**
	 * Clears the three lookup tables and resets the mergers; port queues, the DSP blocked flag and
	 * any pending DSC state are not touched here.
	 */
	@Override
	public void reset() {
		streamLookup.clear();
		nodeLookup.clear();
		buffAddrLookup.clear();
		resetMergers();
	}

	/**
	 * Gives the inner port classes this processor as the source for exceptions and for
	 * getDataProcessor.
	 */
	protected IDataProcessor getParentDP() {
		return this;
	}

	/**
	 * A message beginning with "halt", in any letter case, flushes all four mergers so that held
	 * records are emitted before the discontinuity is passed to every connected output. A null msg
	 * throws NullPointerException.
	 */
	protected void processDiscontinuitySys(int port, String msg) {
		if (msg.regionMatches(true, 0, "halt", 0, 4)) {
			mergerStreamEvent.flush();
			mergerNodeEvent.flush();
			mergerMailboxEvent.flush();
			mergerAllEvent.flush();
		}
		for (int i=0; i<getNumOutputs(); i++) {
			IInput input;
			input = getConnectedInput(i);
			if (input != null) {
				input.processDiscontinuity(msg);
			}
		}

			
	}

	protected IInput getConnectedInput(int idxOutput) {
		IOutput outPort;
		
		outPort = getOutput(idxOutput);
		if (outPort == null) {
			return null;
		}
		return outPort.getInput();
	}

	/**
	 * Channel 0 for GPP and 1 for DSP selects the merger input, matching the two formats set up in
	 * the constructor. In correlated mode the three event outputs are wrapped in a new Record and
	 * merged, while table outputs always go straight out. Merged records reach the outputs later,
	 * through onOutputReady.
	 */
	protected void dataReady(int idxOutput, BridgeInPort obj) {
		int ch = 0;
		if (obj == dspInPort) {
			ch = 1;
		}
		
		if (! timeCorrelated) {
			dataReady(idxOutput);
		} else {
			Record rec;
			switch (idxOutput) {
				case IDX_Stream:
					rec = new Record();
					rec.setFields(outputRecStreamEvent.fields);
					mergerStreamEvent.processInput(ch, rec);
					break;
				case IDX_Node:
					rec = new Record();
					rec.setFields(outputRecNodeEvent.fields);
					mergerNodeEvent.processInput(ch, rec);
					break;
				case IDX_Mailbox:
					rec = new Record();
					rec.setFields(outputRecMailboxEvent.fields);
					mergerMailboxEvent.processInput(ch, rec);
					break;
				default:
					dataReady(idxOutput);
					break;
			}
		}
	}

	/**
	 * Sends the current contents of the shared record for that output; nothing happens if the
	 * output is unconnected.
	 */
	protected void dataReady(int idxOutput) {
		IInput connectedTo;
		
		connectedTo = getConnectedInput(idxOutput);
		if (connectedTo == null) {
			return;
		}
		
		switch (idxOutput) {
			case IDX_Stream:
				connectedTo.processInput(outputRecStreamEvent.fields);
				break;
			case IDX_Node:
				connectedTo.processInput(outputRecNodeEvent.fields);
				break;
			case IDX_Mailbox:
				connectedTo.processInput(outputRecMailboxEvent.fields);
				break;
			case IDX_StreamLkup:
				connectedTo.processInput(outputRecStreamLookup.fields);
				break;
			case IDX_NodeLkup:
				connectedTo.processInput(outputRecNodeLookup.fields);
				break;
			case IDX_BuffAddrLkup:
				connectedTo.processInput(outputRecBuffAddrLookup.fields);
				break;
			case IDX_All:
				connectedTo.processInput(outputRecAllEvent.fields);
				break;
		}
	}

	/**
	 * Used for merger output: sends the given record's fields instead of a shared scratch record.
	 */
	protected void dataReady(int idxOutput, Record rec) {
		IInput connectedTo;
		
		connectedTo = getConnectedInput(idxOutput);
		if (connectedTo == null) {
			return;
		}
		
		connectedTo.processInput(rec.getFields());
	}

	/**
	 * Removes the first 0x in the text and parses the rest, e.g. "0x1A" with radix 16 gives 26 and
	 * "1500" with radix 10 gives 1500. Text that does not parse throws NumberFormatException, and
	 * the callers in this class do not catch it.
	 */
	protected long toLong(IDataField in, int radix) {
		String sField = in.toString();
		
		sField = sField.replaceFirst("0x","");
		return Long.parseLong(sField, radix);
	}

	/**
	 * Each per-category merger result goes to its own output and is then fed to mergerAllEvent on
	 * channel 0, 1 or 2, the IDX value of its category. The combined merger's result goes to
	 * BridgeEvents.
	 */
	public void onOutputReady(RecordMerger source) {
		if (source == mergerStreamEvent) {
			dataReady(IDX_Stream, source.getOutputRecord());
			mergerAllEvent.processInput(IDX_Stream, source.getOutputRecord());
		}
		else if (source == mergerNodeEvent) {
			dataReady(IDX_Node, source.getOutputRecord());
			mergerAllEvent.processInput(IDX_Node, source.getOutputRecord());
		}
		else if (source == mergerMailboxEvent) {
			dataReady(IDX_Mailbox, source.getOutputRecord());
			mergerAllEvent.processInput(IDX_Mailbox, source.getOutputRecord());
		}
		else if (source == mergerAllEvent) {
			dataReady(IDX_All, source.getOutputRecord());
		}
	}

	/**
	 * Listeners are added only here, so merged records are not delivered before configure runs;
	 * onDetached removes them again.
	 */
	@Override
	public void configure(DataModel dm)
	throws DataModel.ConfigurationException {
		super.configure(dm);
		mergerStreamEvent.addOutputEventListener(this);
		mergerNodeEvent.addOutputEventListener(this);
		mergerMailboxEvent.addOutputEventListener(this);
		mergerAllEvent.addOutputEventListener(this);
	}

	@Override
	public void onDetached() {
		super.onDetached();
		mergerStreamEvent.removeOutputEventListener(this);
		mergerNodeEvent.removeOutputEventListener(this);
		mergerMailboxEvent.removeOutputEventListener(this);
		mergerAllEvent.removeOutputEventListener(this);
	}

	public boolean isTimeCorrelated() {
		return timeCorrelated;
	}

	/**
	 * Notifies the model, when one is attached, with the old and new values; the change applies
	 * only to records dispatched afterwards.
	 */
	public void setTimeCorrelated(boolean timeCorrelated) {
		Boolean oldValue = new Boolean(this.timeCorrelated);
		Boolean newValue = new Boolean(timeCorrelated);
		this.timeCorrelated = timeCorrelated;
		if (model != null) {
			model.firePropertyChangeEvent(this, "timeCorrelated", oldValue, newValue);
		}
	}
	
}

/*
 * Decodes codec trace lines from a GPP log input and a DSP log input into three outputs: the raw
 * lines, decoded execution events, and a table linking GPP and DSP codec instances. Both inputs
 * feed a RecordMerger set up with Time as its first reference field. Each record the merger
 * releases reaches onOutputReady, which picks the processor from the log ID and lets the matching
 * module parser decode the action text. It then emits the raw line and, if a function and an event
 * were recognized, an execution event. The node table and a FIFO of pending task names persist
 * across records, and configure must run first to register the listener.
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
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The component parses all log entries, extracts the events based on
 * the GT entries and publishes both the raw and the parsed log data.
 */
public class CodecEngineGTDecoder extends DataProcessor implements RecordMerger.IOutputEventListener {

	/**
	 * Side of the system a log line came from. onOutputReady picks GPP when the log ID is 1 and
	 * DSP for any other value, and a codec module only matches records from its own side.
	 */
	public enum Processor {
		GPP,
		DSP
	}
	
	// output indices
	static final String[] OutputChNames = {"Logs", "ExeLogs", "NodeMap"};
	/**
	 * Output port indices. They index OutputChNames and match the order in which the constructor
	 * creates and formats the three outputs.
	 */
	static final int IDX_Raw = 0;
	static final int IDX_Exe = 1;
	static final int IDX_NodeLkup = 2;

	// input indices
	static final int INPORT_GPP = 0;
	static final int INPORT_DSP = 1;
	/**
	 * Port 2 carries time-sync data, and newInputData passes only ports 0 and 1 on to the merger.
	 */
	static final int INPORT_TIMESYNC = 2;
	
	// Patterns with module names
	static final String[] CodecModules = {
		"ti.sdo.ce.audio.AUDDEC"
	};
	
	// Compound Data Structures
	// ------------------------

	public class CEModule
	{
		/**
		 * Number of argument slots kept per record, equal to the group count of the widest
		 * argument pattern, patArgs5.
		 */
		static final int MAX_ARGS = 5;
		
		/**
		 * Zero means not recognized for both IDs, and isExeLog drops any record in which either ID
		 * is still zero.
		 */
		static final int FUNC_Unknown = 0;
		static final int EVNT_Unknown = 0;

		// recognized functions and events
		int funcID = FUNC_Unknown;
		int eventID = EVNT_Unknown;

		// parsed string arguments of the function call
		String name;
		String funcField = new String("");
		String eventField = new String("");
		/**
		 * Hex text of parsed arguments. parse does not clear it, so only the entries written by
		 * the current record's argument parser are meaningful.
		 */
		String[] argFields = new String[MAX_ARGS];

		// other fields
		long gppHandle, dspHandle;
		
		// caches for speedup
		Matcher pm;
		/**
		 * The whole trimmed text must be word characters, then '>', then the rest. For example,
		 * 'AUDDEC_process> Enter(handle=0x1)' gives 'AUDDEC_process' and ' Enter(handle=0x1)', and
		 * the later trim removes the leading space.
		 */
		Pattern patRecord = Pattern.compile("(\\w*)>(.*)");
		/**
		 * Fallback for 'func(args)' lines. Group 2 is everything between the first '(' after the
		 * name and the final ')'.
		 */
		Pattern patDumpRecord = Pattern.compile("(\\w*)\\((.*)\\)");
		String actionText;
		String funcText = new String("");
		String argsText = new String("");

		public CEModule() {
			for (int i=0; i < MAX_ARGS; i++)
				argFields[i] = new String("");
		}
		
		/**
		 * Splits the trimmed action into funcField and funcText and resets the IDs and handles, so
		 * a module reused for the next record never keeps the previous result. Subclasses call
		 * this first and then inspect the two fields. Text that matches neither pattern becomes
		 * funcField as a whole, with an empty funcText.
		 */
		public void parse(String action)
		{
			actionText = action.trim();
			funcID = FUNC_Unknown;
			eventID = EVNT_Unknown;
			dspHandle = 0;
			gppHandle = 0;
			funcField = "";
			funcText = "";
			
            // Start parsing
			pm = patRecord.matcher(actionText);
            if (pm.matches() == false)
            {
            	// Handle Codec_Dump() functionality
            	pm = patDumpRecord.matcher(actionText);
	            if (pm.matches() == false)
	            {
	            	// All other records
	            	funcField = actionText;
	            	funcText = "";
	            	return;
	            }
            }
            	
            // Both patterns put the function name in group 1 and the remainder in group 2, so one
            // extraction serves whichever matcher succeeded.
            funcField = pm.group(1).trim();
            funcText = pm.group(2).trim();
		}
	}

	/**
	 * Recognizes only the VISA create call. A create line without the 'remote codec created' text
	 * gets funcID set but eventID left unknown, so isExeLog rejects it.
	 */
	public class VisaModule extends CEModule
	{
		static final int FUNC_Create = 1;

		static final int EVNT_RemoteCreated = 1;

		static final String funcCreate = "VISA_create";
		static final String evntRemoteCreated = "remote codec created";

		Pattern patCreateRemoteArgs = Pattern.compile("\\(local=(\\w*), remote=(\\w*)\\)");

		public VisaModule() {
			// CodecModules.parse compares the log's module name against this value for records
			// from either processor.
			name = "CV";
		}

		@Override
		public void parse(String action)
		{
			super.parse(action);

			if (funcField.compareTo(funcCreate) == 0)
			{
				if (funcText.startsWith(evntRemoteCreated))
				{
					// event
					argsText = funcText.substring(evntRemoteCreated.length()).trim();
					
					// arguments
					pm = patCreateRemoteArgs.matcher(argsText);
					// A remote-created line whose arguments do not match '(local=..., remote=...)'
					// aborts decoding with an unchecked exception.
					if (pm.matches() == false)
						throw new RuntimeException();
					argFields[0] = pm.group(1);
					// For example, 'local=0x1a' gives argFields[0] '0x1a' and a gppHandle of 26
					// after toLong strips the prefix.
					gppHandle = toLong(argFields[0], 16);
					argFields[1] = pm.group(2);
					dspHandle = toLong(argFields[1], 16);
					// EVNT_RemoteCreated and FUNC_Create are both 1. These are the same values as
					// CodecModule.FUNC_Create and EVNT_Begin, which ExeLogReady tests for VISA
					// records.
					eventID = EVNT_RemoteCreated;
				}
				
				// function
				funcID = FUNC_Create;
				
			}
		}

		public long getGppHandle() {
			return gppHandle;
		}

		public long getDspHandle() {
			return dspHandle;
		}

	}
	
	/**
	 * Shared decoder for create, process and control calls. Subclasses only supply the module
	 * name, the processor and the three function names that funcField is compared against.
	 */
	public class CodecModule extends CEModule
	{
		// currently identified functions
		static final int FUNC_Create = 1;
		static final int FUNC_Process = 2;
		static final int FUNC_Control = 3;

		// currently identified events
		static final int EVNT_Begin = 1;
		static final int EVNT_End = 2;

		static final String evntEnter = "Enter";
		static final String evntReturn = "return";
		static final String evntExit = "exit";
		static final String evntLocalBegin = "Local begin";
		static final String evntLocalEnd = "Local end";
		
		/**
		 * Set by each subclass constructor. It selects which event words mark the begin and end of
		 * a process call.
		 */
		Processor proc;
		
		String evntString = new String("");
		String argString = new String("");
		
		/**
		 * Null here, so a subclass must assign all three before parse runs, because
		 * funcField.compareTo(null) would throw.
		 */
		String funcCreate;
		String funcProcess;
		String funcControl;
		/**
		 * Parsed numeric arguments that ExeLogReady copies into arg0 to arg4. parse marks every
		 * slot uninitialized first, so unused slots come out empty.
		 */
		ULong[] args = new ULong[MAX_ARGS];
		
		Pattern patArgs1 = Pattern.compile("\\((\\w*)\\)");
		Pattern patArgs2 = Pattern.compile("\\(handle=(\\w*), retVal=(\\w*)\\)");
		Pattern patArgs5 = Pattern.compile("\\(handle=(\\w*), inBufs=(\\w*), outBufs=(\\w*), inArgs=(\\w*), outArgs=(\\w*)\\)");
		/**
		 * The name must be word characters inside single quotes. Any other name makes
		 * parseCreateEnter throw.
		 */
		Pattern patCreateEnter = Pattern.compile("\\(server=(\\w*), name=\\'(\\w*)\\', params=(\\w*)\\)");
		
		public CodecModule()
		{
			super();
			for (int i=0; i < MAX_ARGS; i++)
				args[i] = new ULong();
		}
		
		/**
		 * Splits funcText at its first '(' into the event word and the bracketed argument text. It
		 * then picks funcID and eventID from funcField and the event word (compared ignoring case)
		 * and runs the matching argument parser. For example, on a GPP process line,
		 * 'Enter(handle=0x1, inBufs=0x2, outBufs=0x3, inArgs=0x4, outArgs=0x5)' gives evntString
		 * 'Enter', eventID EVNT_Begin and args 1 to 5.
		 */
		@Override
		public void parse(String action)
		{
			super.parse(action);
			
			// Clearing first keeps arguments of the previous record from leaking into this one.
			for (int i=0; i < MAX_ARGS; i++)
				args[i].setUninitialized();
			
            // Identify the function and the arguments
			int argStarts = funcText.indexOf('(');
			// Without a '(' the whole text is the event word and argString is empty.
			if (argStarts < 0)
			{
				evntString = funcText;
				argString = "";
			}
			else 
			{
                evntString = funcText.substring(0, argStarts).trim();
                argString = funcText.substring(argStarts).trim();
			}   

			// create
			if (funcField.compareTo(funcCreate) == 0)
            {
				// Create uses the same Enter and return words on both processors. Control calls
				// further down set only funcID, so their eventID stays unknown and isExeLog drops
				// them.
				funcID = FUNC_Create;
				if (evntString.compareToIgnoreCase(evntEnter) == 0)
				{
					eventID = EVNT_Begin;
					parseCreateEnter();
				}
                else
                	if (evntString.compareToIgnoreCase(evntReturn) == 0)
                	{
    					eventID = EVNT_End;
                		// The create return carries one value, the new handle, which ends up in
                		// args[0].
                		parseParm1();
                	}
            }
			else if (funcField.compareTo(funcProcess) == 0)
            {
					funcID = FUNC_Process;
					// The two processors trace a process call with different event words. GPP uses
					// Enter with five arguments, then exit or return with the handle and return
					// value. DSP uses Local begin and Local end with the handle alone.
					if (proc == Processor.GPP)
					{
						if (evntString.compareToIgnoreCase(evntEnter) == 0)
						{
							eventID = EVNT_Begin;
							parseParm5();
						}
						else
						{
							if (evntString.compareToIgnoreCase(evntExit) == 0 ||
								evntString.compareToIgnoreCase(evntReturn) == 0)
							{
								eventID = EVNT_End;
								parseParm2();
							}
						}
					}
					else if (proc == Processor.DSP)
					{
						if (evntString.compareToIgnoreCase(evntLocalBegin) == 0)
						{
							eventID = EVNT_Begin;
							parseParm1();
						}
						else
						{
							if (evntString.compareToIgnoreCase(evntLocalEnd) == 0)
							{
								eventID = EVNT_End;
								parseParm1();
							}
						}
					}
            }
			else if (funcField.compareTo(funcControl) == 0)
            {
					// Format is unknown
					funcID = FUNC_Control;
            }
		}

		/**
		 * Only server and params become numbers. The quoted name stays as text in argFields[1],
		 * where ExeLogReady takes it as the pending task name for a GPP create.
		 */
		public void parseCreateEnter()
		{
			// e.g. (server=0xdf90441c, name='AllAlg_k', params=0xdf908108)
            pm = patCreateEnter.matcher(argString);
            if (pm.matches() == false) throw new RuntimeException();
            argFields[0] = pm.group(1);
            argFields[1] = pm.group(2);
            argFields[2] = pm.group(3);
			args[0].setLong(toLong(argFields[0], 16));		// server/codec
			args[2].setLong(toLong(argFields[2], 16));		// params
		}

		/**
		 * Each value is hex with an optional 0x prefix. An empty or non-hex value makes toLong
		 * throw NumberFormatException.
		 */
		public void parseParm5()
		{
			// e.g. (handle=0xdf58b008, inBufs=0x85bdd8, outBufs=0x85bd90, inArgs=0x85bd78, outArgs=0x85bda0) 
            pm = patArgs5.matcher(argString);
            if (pm.matches() == false) throw new RuntimeException();
            argFields[0] = pm.group(1);
            argFields[1] = pm.group(2);
            argFields[2] = pm.group(3);
            argFields[3] = pm.group(4);
            argFields[4] = pm.group(5);
			args[0].setLong(toLong(argFields[0], 16));		// handle / algHandle
			args[1].setLong(toLong(argFields[1], 16));		// inBuf
			args[2].setLong(toLong(argFields[2], 16));		// outBuf
			args[3].setLong(toLong(argFields[3], 16));		// inArgs
			args[4].setLong(toLong(argFields[4], 16));		// outArgs
		}
		
		/**
		 * Parses the GPP end of a process call. args[1] receives the return value, so
		 * retVal=0x407f becomes 16511.
		 */
		public void parseParm2()
		{
            // e.g. (handle=0xdf58b008, retVal=0x407f) 
            pm = patArgs2.matcher(argString);
            if (pm.matches() == false) throw new RuntimeException();
            argFields[0] = pm.group(1);
            argFields[1] = pm.group(2);
			args[0].setLong(toLong(pm.group(1), 16));		// handle
			args[1].setLong(toLong(pm.group(2), 16));		// retVal
		}
		
		/**
		 * A single bare value inside parentheses: the handle, for DSP process lines and for the
		 * create return.
		 */
		public void parseParm1()
		{
            // e.g. (0xdf58b008) 
            pm = patArgs1.matcher(argString);
            if (pm.matches() == false) throw new RuntimeException();
            argFields[0] = pm.group(1);
			args[0].setLong(toLong(pm.group(1), 16));		// handle
		}
		
	}

	/**
	 * Each concrete module differs only in the strings it assigns, and CodecModules builds one
	 * instance per processor.
	 */
	public class AudioDecModule extends CodecModule
	{
		public AudioDecModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.audio.AUDDEC";
			funcCreate = "AUDDEC_create";
			funcProcess = "AUDDEC_process";
			funcControl = "AUDDEC_control";
		}
	}

	public class AudioEncModule extends CodecModule
	{
		public AudioEncModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.audio.AUDENC";
			funcCreate = "AUDENC_create";
			funcProcess = "AUDENC_process";
			funcControl = "AUDENC_control";
		}
	}

	public class VideoDecModule extends CodecModule
	{
		public VideoDecModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.video.VIDDEC";
			funcCreate = "VIDDEC_create";
			funcProcess = "VIDDEC_process";
			funcControl = "VIDDEC_control";
		}
	}

	public class VideoEncModule extends CodecModule
	{
		public VideoEncModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.video.VIDENC";
			funcCreate = "VIDENC_create";
			funcProcess = "VIDENC_process";
			funcControl = "VIDENC_control";
		}
	}

	public class SpeechDecModule extends CodecModule
	{
		public SpeechDecModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.speech.SPHDEC";
			funcCreate = "SPHDEC_create";
			funcProcess = "SPHDEC_process";
			funcControl = "SPHDEC_control";
		}
	}

	public class SpeechEncModule extends CodecModule
	{
		public SpeechEncModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.speech.SPHENC";
			funcCreate = "SPHENC_create";
			funcProcess = "SPHENC_process";
			funcControl = "SPHENC_control";
		}
	}

	public class ImageDecModule extends CodecModule
	{
		public ImageDecModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.image.IMGDEC";
			funcCreate = "IMGDEC_create";
			funcProcess = "IMGDEC_process";
			funcControl = "IMGDEC_control";
		}
	}

	public class ImageEncModule extends CodecModule
	{
		public ImageEncModule(Processor proc) {
			super();
			this.proc = proc;
			name = "ti.sdo.ce.image.IMGENC";
			funcCreate = "IMGENC_create";
			funcProcess = "IMGENC_process";
			funcControl = "IMGENC_control";
		}
	}

	/**
	 * Holds one reusable parser per module and processor and sends each log line to the first one
	 * whose name and processor match.
	 */
	public class CodecModules
	{
		CEModule ceMod;
		VisaModule visa;
		AudioDecModule auddecGpp;
		AudioEncModule audencGpp;
		VideoDecModule viddecGpp;
		VideoEncModule videncGpp;
		SpeechDecModule sphdecGpp;
		SpeechEncModule sphencGpp;
		ImageDecModule imgdecGpp;
		ImageEncModule imgencGpp;
		AudioDecModule auddecDsp;
		AudioEncModule audencDsp;
		VideoDecModule viddecDsp;
		VideoEncModule videncDsp;
		SpeechDecModule sphdecDsp;
		SpeechEncModule sphencDsp;
		ImageDecModule imgdecDsp;
		ImageEncModule imgencDsp;
		CodecModule[] codecModules;
		
		public CodecModules() {
			ceMod = new CEModule();
			visa = new VisaModule();
			auddecGpp = new AudioDecModule(Processor.GPP);
			audencGpp = new AudioEncModule(Processor.GPP);
			viddecGpp = new VideoDecModule(Processor.GPP);
			videncGpp = new VideoEncModule(Processor.GPP);
			sphdecGpp = new SpeechDecModule(Processor.GPP);
			sphencGpp = new SpeechEncModule(Processor.GPP);
			imgdecGpp = new ImageDecModule(Processor.GPP);
			imgencGpp = new ImageEncModule(Processor.GPP);
			auddecDsp = new AudioDecModule(Processor.DSP);
			audencDsp = new AudioEncModule(Processor.DSP);
			viddecDsp = new VideoDecModule(Processor.DSP);
			videncDsp = new VideoEncModule(Processor.DSP);
			sphdecDsp = new SpeechDecModule(Processor.DSP);
			sphencDsp = new SpeechEncModule(Processor.DSP);
			imgdecDsp = new ImageDecModule(Processor.DSP);
			imgencDsp = new ImageEncModule(Processor.DSP);
			// Search order for parse. Each name and processor pair appears once, so at most one
			// entry can match.
			codecModules = new CodecModule[] { 
					auddecGpp, audencGpp, viddecGpp, videncGpp, sphdecGpp, sphencGpp, imgdecGpp, imgencGpp,
					auddecDsp, audencDsp, viddecDsp, videncDsp, sphdecDsp, sphencDsp, imgdecDsp, imgencDsp};
		}
		
		/**
		 * Returns the same shared instance on every call, so the returned object's fields stay
		 * valid only until the next parse. Lines from unknown modules go to ceMod, whose IDs stay
		 * unknown, so they are published as raw logs only.
		 */
		public CEModule parse(Processor proc, String module, String action)
		{
			// The VISA module is matched by name alone, for records from either processor.
			if (module.compareTo(visa.name) == 0)
			{
				visa.parse(action);
				return visa;
			}
			else
			{
				for (CodecModule mod : codecModules)
				{
					if (module.compareTo(mod.name) == 0 && proc == mod.proc)
					{
						mod.parse(action);
						return mod;
					}
				}
				
				ceMod.parse(action);
				return ceMod;
			}
		}
	}

	/**
	 * One row linking a GPP-side handle to a DSP-side handle and the DSP task serving it. uID
	 * stays -1 until NodeLookup.add appends the row.
	 */
	public class NodeLookupElm {
		int uID = -1;
		Label className = new Label();
		ULong gppNode = new ULong();
		ULong dspNode = new ULong();
		ULong taskHandle = new ULong();
		Label taskName = new Label();
		
		/**
		 * This order must match getFormat and is the order copy walks. uID is not part of it, so
		 * copying keeps the target's ID.
		 */
		IDataField[] fields = {className, gppNode, dspNode, taskHandle, taskName};

		public NodeLookupElm(long gppNode, long dspNode) {
			this.gppNode.setLong(gppNode);
			this.dspNode.setLong(dspNode);
		}
		
		public ChannelDescriptor getFormat()
		{
			ChannelDescriptor result = new ChannelDescriptor(OutputChNames[IDX_NodeLkup]);
			
			result.addField("Type", className.getClass());
			result.addField("GppNode", gppNode.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("DspNode", dspNode.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("BiosTask", taskHandle.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("TaskName", taskName.getClass());
			
			return result;
		}

		/**
		 * Copies position by position, so src must have the same field layout, which every
		 * NodeLookupElm has.
		 */
		public void copy(NodeLookupElm src) {
			IDataField[] inFields = src.fields;
			for (int i=0; i<fields.length; i++)
			{
				fields[i].copy(inFields[i]);
			}
		}
		
	}

	/**
	 * Linear table of linked nodes. A row's uID equals its list index because rows are only ever
	 * appended and the table is cleared as a whole.
	 */
	public class NodeLookup {

		ArrayList<NodeLookupElm> table = new ArrayList<NodeLookupElm>();
		
		/**
		 * Merges instead of duplicating. If a row already has the same GPP handle, or failing that
		 * the same DSP handle, the new element's fields are copied into that row and the element
		 * itself is not stored. Passing an element already in the table copies it onto itself and
		 * leaves the table unchanged. On an empty table the element gets uID 0 and becomes row 0.
		 */
		public void add(NodeLookupElm elm)
		{
			if (elm == null) throw new NullPointerException();
			
			// GPP
			if (elm.gppNode != null)
			{
				NodeLookupElm foundElm = findByGppNode(elm.gppNode);
				if (foundElm != null)
				{
					foundElm.copy(elm);
					return;
				}
			}
			
			// DSP
			if (elm.dspNode != null)
			{
				NodeLookupElm foundElm = findByDspNode(elm.dspNode);
				if (foundElm != null)
				{
					foundElm.copy(elm);
					return;
				}
			}
			
			// add new
			elm.uID = table.size();
			table.add(elm);
		}
		
		public void clear()
		{
			table.clear();
		}

		public NodeLookupElm findByGppNode(ULong ref)
		{
			return find(0, ref);
		}

		public NodeLookupElm findByDspNode(ULong ref)
		{
			return find(1, ref);
		}

		public NodeLookupElm findByDspTask(ULong ref)
		{
			return find(2, ref);
		}

		/**
		 * idx chooses the column: 0 for the GPP node, 1 for the DSP node, 2 for the task handle.
		 * An uninitialized reference returns null, so rows are never joined on a missing handle.
		 * Otherwise the first matching row in insertion order wins.
		 */
		private NodeLookupElm find(int idx, ULong ref)
		{
			if (ref == null) throw new NullPointerException();
			if (ref.isValidNumber() == false) return null;
			
			for (NodeLookupElm elm : table)
			{
				ULong field = null;
				switch (idx)
				{
				case 0: field = elm.gppNode; break;
				case 1: field = elm.dspNode; break;
				case 2: field = elm.taskHandle; break;
				default: throw new IndexOutOfBoundsException();
				}
				if (field != null &&
					field.compareTo(ref) == 0)
				{
					return elm;
				}
			}
			
			return null;
		}
		
	}

	/**
	 * Reusable buffer for the raw output. Its six fields mirror the input layout, which LogReady
	 * copies position by position.
	 */
	public class LogRecord {
		UInteger logID = new UInteger();
		Label logName = new Label();
		ULong time = new ULong();
		ULong threadHandle = new ULong();
		Label moduleName = new Label();
		Label action = new Label();

		// Store fields as an array
		IDataField[] fields = { logID, logName, time, threadHandle, moduleName, action };

		/**
		 * The constructor also uses this as the format of both merger inputs, so field 2, Time,
		 * becomes the merge reference.
		 */
		public ChannelDescriptor getFormat()
		{
			ChannelDescriptor result = new ChannelDescriptor(OutputChNames[IDX_Raw]);
			
			result.addField("LogID", logID.getClass());
			result.addField("LogName", logName.getClass());
			result.addField("Time", time.getClass());
			result.addField("Thread", threadHandle.getClass());
			result.addField("Module", moduleName.getClass());
			result.addField("Action", action.getClass());
			
			return result;
		}

	}

	/**
	 * Reusable buffer for one execution event, which ExeLogReady resets and refills for each
	 * record before sending the fields downstream.
	 */
	public class ExeLogRecord {
		ULong time = new ULong();
		Label source = new Label();
		ULong event = new ULong();
		ULong arg0 = new ULong();
		ULong arg1 = new ULong();
		ULong arg2 = new ULong();
		ULong arg3 = new ULong();
		ULong arg4 = new ULong();
		ULong linkID = new ULong();
		ULong gppNode = new ULong();
		ULong dspNode = new ULong();
		ULong dspTask = new ULong();
		/**
		 * This initial text lasts only until the first reset, which sets it to empty.
		 */
		Label dspTaskName = new Label("unknown");
		
		IDataField[] fields = {time, source, event, arg0, arg1, arg2, arg3, arg4, linkID, gppNode, dspNode, dspTask, dspTaskName};

		ChannelDescriptor getFormat()
		{
			ChannelDescriptor result = new ChannelDescriptor(OutputChNames[IDX_Exe]);
			
			result.addField("Time", time.getClass());
			result.addField("Source", source.getClass());
			result.addField("Event", event.getClass());
			
			result.addField("Arg0", arg0.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg1", arg1.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg2", arg2.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg3", arg3.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg4", arg4.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("LinkID", linkID.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("GPPNode", gppNode.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("DSPNode", dspNode.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("DSPTask", dspTask.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("TaskName", dspTaskName.getClass());
			
			return result;
		}

		/**
		 * Needed because each event fills only some fields. Without the reset, link and node
		 * columns from an earlier event would appear on later ones.
		 */
		public void reset() {
			time.setUninitialized();
			source.setText("");
			event.setUninitialized();
			arg0.setUninitialized();
			arg1.setUninitialized();
			arg2.setUninitialized();
			arg3.setUninitialized();
			arg4.setUninitialized();
			linkID.setUninitialized();
			gppNode.setUninitialized();
			dspNode.setUninitialized();
			dspTask.setUninitialized();
			dspTaskName.setText("");
		}
		
	}

	/**
	 * Common input logic for the two log ports. It adjusts the time, holds records in a queue
	 * while blocked, and passes each record in arrival order to processSingleRecord.
	 */
	abstract class CEGTInPort {

		int portIdx = -1;
		IChannelDescriptor fmt = null;
		boolean blocked = false;
		UnlimitedQueue inQueue = new UnlimitedQueue();
		Record inRec = new Record();
		int recCount = 0;
		/**
		 * Both default to zero, which disables scaling and offset until setAdjustParam sets them.
		 */
		double scale;
		long offset;
		
		// Input field indices to simplify search
		int idxInID = -1;
		/**
		 * Resolved by configure. onOutputReady reads the GPP port's values for records from both
		 * ports.
		 */
		int idxInTime = -1;
		int idxInModule = -1;
		int idxInAction = -1;
	
		public void processInput(IDataField[] data) { 

			// Takes the time as the third field, as in the LogRecord layout, and adjusts it in the
			// caller's array. Scaling applies only to factors above 1, then the offset is added,
			// so time 100 with scale 2.5 and offset 7 becomes 257.
			ULong timeField = (ULong)data[2];
			if (scale > 1)
			{
				timeField.setLong((long) (timeField.longValue() * scale));
			}
			if (offset != 0)
				timeField.setLong(timeField.longValue() + offset);
			
			// Queue the record while the port is blocked
			if (blocked)
			{
				inRec.setFields(data);
				inQueue.offer(inRec);
				return;
			}
			
			// Earlier queued records must go first, so a new record joins the end of a non-empty
			// queue and the queue is drained instead.
			if (inQueue.size() > 0)
			{
				inRec.setFields(data);
				inQueue.offer(inRec);
				flushQueue();
			}
			else
			{
				processSingleRecord(data);
			}
		} 
		
		public void processDiscontinuity(String msg) {
			// -1 marks a port without an index, and such a port does not forward discontinuities.
			if (portIdx < 0) return;
			processDiscontinuitySys(portIdx, msg);
		} 
		
		public void processMetadata(IMetadata metadata) { 
			sendMetadata(metadata);
		} 
		
		public IDataProcessor getDataProcessor() { 
			return getParentDP();
		} 
		
		/**
		 * Processes queued records oldest first until the queue is empty, or until blocked becomes
		 * true during processing, in which case the rest wait for the next call.
		 */
		void flushQueue()
		{
			do {
				if (inQueue.size() > 0)
				{
					// copy the fields
					IDataField[] fields = inQueue.poll().getFields();
					processSingleRecord(fields);
				}
				else
				{
					break;
				}
			}
			while (blocked == false);
		}
		
		abstract void processSingleRecord(IDataField[] data);

		/**
		 * Clears the indices, the stored format and the queue before validating, so a failed
		 * configure leaves the port with no format and no resolved indices. The input must have
		 * exactly six fields, including ones named LogId, Time, ModuleName and Action. Otherwise a
		 * ConfigurationException naming this processor is thrown.
		 */
		void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			
			// Reset all indices
			idxInAction = -1;
			idxInModule = -1;
			idxInTime = -1;
			idxInID = -1;
			this.fmt = null;
			inQueue.clear();
			
			if (fmt == null) throw new NullPointerException();
			DataModel.ConfigurationException c = new DataModel.ConfigurationException("Invalid input");
			c.setDataProcessor(getParentDP());

			// Check the pre-requisite to the number of records
			if (fmt.fieldCount() != 6) throw c;
			
			// Check the presence of the required fields and determine their indices
			try {
				
				idxInID = fmt.findField("LogId");
				idxInTime = fmt.findField("Time");
				idxInModule = fmt.findField("ModuleName");
				idxInAction = fmt.findField("Action");
				
				return;
			} catch (NoSuchFieldException e) {
				throw c;
			}
		}

		/**
		 * Sets this port's own scale and offset, which processInput uses.
		 */
		void setAdjustParam(double scale, long offset) {
			this.scale = scale;
			this.offset = offset;
		}

	}

	// Input Ports
	// ------------------------------

	class GppInPort extends CEGTInPort implements IDataProcessor.IInput {

		public GppInPort() {
			super();
			// Port index 0 makes newInputData send this port's records to merger input 0.
			portIdx = INPORT_GPP;
		}

		@Override
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
		{
			super.configure(fmt);
			// The format is stored only after the base checks pass.
			this.fmt = fmt;
		}

		@Override
		void processSingleRecord(IDataField[] data) {
			// Records go straight to the merger, and onOutputReady sees them only when the merger
			// releases them.
			newInputData(portIdx, data);
		}
		
		@Override
		public void processInputBlock(com.ti.dvt.datamodel.core.RecordBlock recordBlock) {
			// Only record-by-record input is supported.
			throw new UnsupportedOperationException();
		}
		@Override
		public void configureRecordStorageBlock(
				com.ti.dvt.datamodel.core.RecordBlock recordStorageBlock) {
		}
		
	}

	class DspInPort extends CEGTInPort implements IDataProcessor.IInput {

		public DspInPort() {
			super();
			// Port index 1 makes newInputData send this port's records to merger input 1.
			portIdx = INPORT_DSP;
		}

		@Override
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
		{
			super.configure(fmt);
			this.fmt = fmt;
		}

		@Override
		void processSingleRecord(IDataField[] data) {
			newInputData(portIdx, data);
		}
		
		@Override
		public void processInputBlock(com.ti.dvt.datamodel.core.RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void configureRecordStorageBlock(
				com.ti.dvt.datamodel.core.RecordBlock recordStorageBlock) {
		}
		
	}

	/**
	 * Third input. It checks only the field count, and its records reach newInputData under index
	 * 2, which does not pass them to the merger.
	 */
	class TimeSyncPort implements IDataProcessor.IInput {

		IChannelDescriptor fmt = null;

		@Override
		public void processInput(IDataField[] data) { 
			newInputData(INPORT_TIMESYNC, data);
		} 
		
		@Override
		public void processDiscontinuity(String msg) { 
			// Discontinuities on this port are forwarded the same way as those of the log ports.
			processDiscontinuitySys(INPORT_TIMESYNC, msg);
		} 

		@Override
		public void processMetadata(IMetadata metadata) { 
			sendMetadata(metadata);
		} 

		@Override
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
		{
			if (fmt == null) throw new NullPointerException();

			if (fmt.fieldCount() != 6)
			{
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Invalid input");
				c.setDataProcessor(getParentDP());
				throw c;
			}
			
			this.fmt = fmt;
		}

		@Override
		public IDataProcessor getDataProcessor() { 
			return getParentDP();
		} 
		
		@Override
		public void processInputBlock(com.ti.dvt.datamodel.core.RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}
		@Override
		public void configureRecordStorageBlock(
				com.ti.dvt.datamodel.core.RecordBlock recordStorageBlock) {
		}
		
	}

	NodeLookup nodeLookup = new NodeLookup();
	GppInPort gppInPort = new GppInPort();
	DspInPort dspInPort = new DspInPort();
	TimeSyncPort timesyncPort = new TimeSyncPort();
	LogRecord rawLog = new LogRecord();
	ExeLogRecord exeLog = new ExeLogRecord();
	/**
	 * Used only by the constructor to build the node-table output format.
	 */
	NodeLookupElm nodeLkup = new NodeLookupElm(0, 0);

	// Parallel merger for handling of both streams
	RecordMerger mergerLogs = new RecordMerger(OutputChNames[IDX_Raw]);

	/**
	 * Per-input time adjustment indexed by port number 0 to 2, filled through the outer
	 * setAdjustParam.
	 */
	double[] scale = new double[3];
	long[] offset = new long[3];

	// Other Fields
	CodecModules codecModules = new CodecModules();
	
	// Task Name list buffer
	ArrayList<String> taskNames = new ArrayList<String>();

	
	// Major Methods
	// ----------------------------------------
	
    public CodecEngineGTDecoder()
    {
        // Initialize fields
		ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
		// Both merger inputs share the raw log format. The reference list puts Time first and then
		// the other five names in order: Time, LogID, LogName, Thread, Module, Action.
		ArrayList<String> refFields = new ArrayList<String>();
		ChannelDescriptor fmt = null;
		
		// Prepare parallel merger component
		mergerLogs.setOpMode(RecordMerger.OutputMode.MergeSmallest);

		// prepare the input formats
		fmt = rawLog.getFormat();
		formats.add(fmt);
		formats.add(fmt);
		
		// prepare the names of the reference fields
		refFields.add(fmt.fieldName(2));
		
		// prepare the names of the additional fields
		for (int j=0; j<fmt.fieldCount(); j++)
			if (j != 2) refFields.add(fmt.fieldName(j));
		
		// connect them
		if (mergerLogs != null) mergerLogs.setupByDescriptor(formats, refFields);
		
		// Raw output format
        createOutput();
        ((Output)getOutput(IDX_Raw)).setFormat(rawLog.getFormat());

        // Execution output format
        createOutput();
        ((Output)getOutput(IDX_Exe)).setFormat(exeLog.getFormat());

        // Node lookup table
        createOutput();
        ((Output)getOutput(IDX_NodeLkup)).setFormat(nodeLkup.getFormat());
    }
    
    // Inherited from IDataProcessor
    @Override
    public int getNumInputs() {
    	// The GPP log, DSP log and time-sync inputs, matching INPORT_GPP, INPORT_DSP and
    	// INPORT_TIMESYNC.
    	return 3;
    }
    
    // Inherited from IDataProcessor
    @Override
    public IInput getInput(int nInput)
    {
    	// Any index other than 0 to 2 yields null.
    	if (nInput == INPORT_GPP)
    		return gppInPort;
    	if (nInput == INPORT_DSP)
    		return dspInPort;
    	if (nInput == INPORT_TIMESYNC)
    		return timesyncPort;
    	else
    		return null;	
    }

	// overwritten from DataProcessor
	@Override
    public void reset() {

    	// NodeLookup Table
    	nodeLookup.clear();
		
		// parallel mergers
    	mergerLogs.reset();
	}
    
	/**
	 * Lets the inner port classes refer to the enclosing processor, for example when attaching it
	 * to a ConfigurationException.
	 */
	IDataProcessor getParentDP()
	{
		return this;
	}
	
	/**
	 * Handles a discontinuity from any input. A message starting with 'halt' in any letter case
	 * flushes the merger first, so records it still holds are decoded and sent before the outputs
	 * receive the message. A message shorter than four characters never matches. The message then
	 * goes to the input connected to each output.
	 */
	void processDiscontinuitySys(int port, String msg)
	{
		// Flush the merger buffers at halt event
		if (msg.regionMatches(true, 0, "halt", 0, 4))
			mergerLogs.flush();
		
    	for (int i=0; i<getNumOutputs(); i++)
    	{
    		IInput input = getConnectedInput(i);
    		if (input != null)
    			input.processDiscontinuity(msg);
    	}
	}
	

	/**
	 * Returns null when the output index has no port, and otherwise whatever that output is
	 * connected to, which may itself be null.
	 */
	protected IInput getConnectedInput(int idxOutput)
	{
		IOutput outPort = getOutput(idxOutput);
		if (outPort == null) return null;
		return outPort.getInput();
	}

	/**
	 * idx is a port number from 0 to 2, and any other value throws.
	 */
	void setAdjustParam(int idx, long offset, double scale)
	{
		if (idx < 0 || idx > 2) throw new IndexOutOfBoundsException();
		this.offset[idx] = offset;
		this.scale[idx] = scale;
	}

	/**
	 * A record becomes an execution event only when both a function and an event were recognized.
	 * A control call (event unknown) or a line from an unrecognized module (both unknown) produces
	 * raw output only.
	 */
	boolean isExeLog(CEModule mod)
	{
		if (mod.funcID == CodecModule.FUNC_Unknown ||
			mod.eventID == CodecModule.EVNT_Unknown)
			return false;
		else
			return true;
	}
	
	/**
	 * Removes the first '0x' and parses the rest in the given radix, so '0xdf58b008' with radix 16
	 * gives 3747131400. Empty text or a value beyond Long.MAX_VALUE throws NumberFormatException.
	 */
	protected long toLong(String sField, int radix)
	{
		// strip the hex prefix
		sField = sField.replaceFirst("0x", "");
		
		long lField = Long.parseLong(sField, radix); 
		
		return lField;
	}

	/**
	 * Copies the merged record into rawLog by position, so its six fields must have the types and
	 * order of the LogRecord layout, then sends it if the raw output is connected. Every merged
	 * record takes this path, whatever its module.
	 */
	protected void LogReady(Record rec, CEModule mod)
	{
		IDataField[] fields = rec.getFields();

		// copy all fields
		rawLog.logID.copy((UInteger)fields[0]);
		rawLog.logName.copy((Label)fields[1]);
		rawLog.time.copy((ULong)fields[2]);
		rawLog.threadHandle.copy((ULong)fields[3]);
		rawLog.moduleName.copy((Label)fields[4]);
		rawLog.action.copy((Label)fields[5]);

		// use fields array for interoperability
		if (getConnectedInput(IDX_Raw) != null)
			getConnectedInput(IDX_Raw).processInput(rawLog.fields);
	}
	
	/**
	 * Builds one execution event from the merged record and the module state that parse just left,
	 * updating the node table along the way. It must run before the next parse overwrites that
	 * state. Source joins the log name, module name, function and remaining text with dashes.
	 */
	protected void ExeLogReady(Record rec, CEModule mod)
	{
		// Field references
		IDataField[] fields = rec.getFields();
		
		// init
		exeLog.reset();
		
		// Identity check against the shared VISA instance. Every other module arriving here is a
		// CodecModule, because isExeLog rejects ceMod.
		if (mod == codecModules.visa)
		{
			// VISA module
			exeLog.time.copy((ULong)fields[2]);
			exeLog.source.setText(((Label)fields[1]).toString() + "-" + mod.name + "-" + mod.funcField + "-" + mod.funcText);
			exeLog.event.setLong(mod.eventID);
			// argFields hold the local and remote handles that VisaModule.parse wrote for this
			// record, since its eventID is only set after they are filled.
			exeLog.arg0.setLong(toLong(mod.argFields[0], 16));
			exeLog.arg1.setLong(toLong(mod.argFields[1], 16));
			
			// The CodecModule constants used here equal VisaModule's FUNC_Create and
			// EVNT_RemoteCreated, so this test selects the remote-created line.
			if (mod.funcID == CodecModule.FUNC_Create &&
				mod.eventID == CodecModule.EVNT_Begin)
			{
				ULong gppNode = exeLog.arg0;
				ULong dspNode = exeLog.arg1;
				
				NodeLookupElm newElm = null;
				// Completes an existing row from whichever side is already known, and otherwise
				// starts a new row holding both handles.
				newElm = nodeLookup.findByGppNode(gppNode);
				if (newElm == null)
					// search also the DSP list
				{ 
					newElm = nodeLookup.findByDspNode(dspNode);
					if (newElm == null)
						newElm = new NodeLookupElm(gppNode.longValue(), dspNode.longValue());
					else
						newElm.gppNode.copy(gppNode);
				}
				else
				{
					// complete
					newElm.dspNode.copy(dspNode);
				}
				
				// register
				nodeLookup.add(newElm);
				
				// uID is set in every branch: add either appends a new element with a fresh ID or
				// receives a row already taken from the table.
				exeLog.linkID.setInt(newElm.uID);
				exeLog.gppNode.copy(gppNode);
				exeLog.dspNode.copy(dspNode);
				// The task handle and name are present only if a DSP create line already filled
				// this row.
				exeLog.dspTask.copy(newElm.taskHandle);
				exeLog.dspTaskName.copy(newElm.taskName);
			}
		}
		else
		{
			// For CodecEngine modules
			CodecModule codecMod = (CodecModule) mod;
			exeLog.time.copy((ULong)fields[2]);
			exeLog.source.setText(((Label)fields[1]).toString() + "-" + mod.name + "-" + mod.funcField + "-" + mod.funcText);
			exeLog.event.setLong(codecMod.eventID);
			exeLog.arg0.copy(codecMod.args[0]);
			exeLog.arg1.copy(codecMod.args[1]);
			exeLog.arg2.copy(codecMod.args[2]);
			exeLog.arg3.copy(codecMod.args[3]);
			exeLog.arg4.copy(codecMod.args[4]);
			
			// Link the GPP and DSP nodes on create
			if (codecMod.funcID == CodecModule.FUNC_Create)
			{
				// For create, arg0 holds the server handle on Enter and the new handle on return.
				ULong handle = exeLog.arg0;
				
				if (codecMod.proc == Processor.GPP)
				{
					NodeLookupElm elm = null;
					exeLog.gppNode.copy(handle);
					
					// Enter lines queue the codec name and each return pops the oldest queued
					// name, so names pair with returns in FIFO order.
					if (codecMod.eventID == CodecModule.EVNT_Begin)
					{
						// Remember the name for the later attachment
						taskNames.add(new String(codecMod.argFields[1]));
					}
					
					// Try to find DSP node
					if (codecMod.eventID == CodecModule.EVNT_End)
					{
						// Looks up the row registered for the returned handle, whose DSP columns
						// are then copied into the event.
						elm = nodeLookup.findByGppNode(handle);
						// assert elm != null
						
						// attach task name if still list isn't empty
						if (taskNames.size() > 0)
							elm.taskName.setText(taskNames.remove(0));
						
						if (elm == null) throw new RuntimeException();
						exeLog.linkID.setInt(elm.uID);
						exeLog.dspNode.copy(elm.dspNode);
						exeLog.dspTask.copy(elm.taskHandle);
						exeLog.dspTaskName.copy(elm.taskName);
					}
				}
				else
					if (codecMod.proc == Processor.DSP)
					{
						// For GPP, the event is > Enter for begin and < Return for end
						// For DSP, the event is Local begin for begin and Local end for exit
						exeLog.dspNode.copy(handle);
						
						// On the DSP side the record's thread field (index 3) is stored as the
						// row's task handle, so GPP events linked to this row later show which DSP
						// task serves the codec.
						NodeLookupElm elm = nodeLookup.findByDspNode(handle); 
						if (elm != null)
						{
							// Known DSP node: attach the task handle
							elm.taskHandle.copy((ULong)fields[3]);
						}
						else
						{
							// Unknown DSP node: register it
							elm = new NodeLookupElm(0, handle.longValue());
							// Replaces the 0 given to the constructor, leaving the GPP column
							// uninitialized until a VISA line completes the row.
							elm.gppNode.setUninitialized();
							elm.taskHandle.copy((ULong)fields[3]);
							nodeLookup.add(elm);
						}

						exeLog.linkID.setInt(elm.uID);
						exeLog.dspNode.copy(elm.dspNode);
						exeLog.dspTask.copy(elm.taskHandle);
						exeLog.dspTaskName.copy(elm.taskName);
					}
			}
			else if (codecMod.funcID == CodecModule.FUNC_Process)
			{
				// Process lines are joined by handle on their own side's column.
				ULong handle = exeLog.arg0;
				
				// Try to find DSP node
				NodeLookupElm elm = null;
				if (codecMod.proc == Processor.GPP)
					elm = nodeLookup.findByGppNode(handle);
				else if (codecMod.proc == Processor.DSP)
					elm = nodeLookup.findByDspNode(handle);
				
				// Link columns are filled only when the handle is known. Either way the event code
				// is then remapped so that GPP begin is 1, DSP begin is 1+1=2, DSP end is 2+1=3
				// and GPP end is 2+2=4.
				if (elm != null)
				{
					exeLog.linkID.setInt(elm.uID);
					exeLog.gppNode.copy(elm.gppNode);
					exeLog.dspNode.copy(elm.dspNode);
					exeLog.dspTask.copy(elm.taskHandle);
					exeLog.dspTaskName.copy(elm.taskName);
				}
				
				// Update the event ID value
				if (codecMod.proc == Processor.DSP)
				{
					// For DSP: begin becomes 2, end becomes 3
					exeLog.event.setLong(exeLog.event.longValue() + 1);
				}
				else if (codecMod.proc == Processor.GPP)
				{
					// For GPP: begin stays 1, end becomes 4
					if (exeLog.event.longValue() == CodecModule.EVNT_End)
						exeLog.event.setLong(exeLog.event.longValue() + 2);
				}
			}
		}

		// use fields array for interoperability
		if (getConnectedInput(IDX_Exe) != null)
			getConnectedInput(IDX_Exe).processInput(exeLog.fields);
	}
	
	// Parse the inputs and route the data records
	private void newInputData(int portIdx, IDataField[] data)
	{
		// Convert the data-value combination to the record
		Record rec = new Record();
		// Wraps the record and sends GPP lines to merger input 0 and DSP lines to input 1. Records
		// under index 2 go to neither.
		rec.setFields(data);

		// store the correlated log
		if (portIdx == 0)
		{
			mergerLogs.processInput(0, rec);
		}
		else if (portIdx == 1)
		{
			mergerLogs.processInput(1, rec);
		}
	}
	
	// from RecordMerger.IOutputEventListener
	@Override
	public void onOutputReady(RecordMerger source) {

		// Reacts only to this decoder's own merger, so events from any other source are ignored.
		if (source == mergerLogs)
		{
			// Detect the action type based on the RecordMerger's input
			String action, module;
			
			// Field positions come from the GPP port's configure, so both log inputs must share
			// the same layout.
			IDataField[] fields = source.getOutputRecord().getFields();
			
			// record field names
			action = ((Label)fields[gppInPort.idxInAction]).toString();
			module = ((Label)fields[gppInPort.idxInModule]).toString();
			// Log ID 1 marks a GPP line, and any other value is treated as DSP, so 2 selects the
			// DSP codec parsers.
			UInteger logID = (UInteger)fields[gppInPort.idxInID];
			
			// Create / update sub-structures
			Processor proc = logID.intValue() == 1 ? Processor.GPP : Processor.DSP;
			// parse updates the shared module object that LogReady and ExeLogReady then read. The
			// raw line is sent before the execution event for the same record.
			CEModule mod = codecModules.parse(proc, module, action);
			
			LogReady(source.getOutputRecord(), mod);
			if (isExeLog(mod))
				ExeLogReady(source.getOutputRecord(), mod);
		}
		
	}
	
	// From DataProcessor
	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException
	{
		// Registering here makes the merger deliver released records to onOutputReady. onDetached
		// removes the registration so a detached processor no longer receives them.
		super.configure(dm);
		
		// Listen for the merged output
		mergerLogs.addOutputEventListener(this);

	}
	
    // From DataProcessor
	@Override
    public void onDetached() {
    	super.onDetached();
    	mergerLogs.removeOutputEventListener(this);
    }
}

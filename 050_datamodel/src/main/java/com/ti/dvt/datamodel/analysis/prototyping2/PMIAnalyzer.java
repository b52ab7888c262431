/*
 * Turns trace records whose Module field starts with "PM" or "CM" into rows of one output channel,
 * and feeds their state changes into a hidden state-machine profiler. configure() must run before
 * processInput(): it rebuilds the output record around the input format and finds the input
 * columns that are read directly. For each record, processInput() clears the shared MASTER_LOG
 * fields, copies the passthrough columns into them, and then lets processPM() or processCM()
 * derive Data2, the source labels and profiler events. Event classes are reported once per frame,
 * using discovery lists that are cleared whenever the record's delta time is positive.
 */
package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.CMDomainState;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.CMEvent;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.GenericState;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.Module;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.PMEvent;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.PMPowerState;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.PVDomain;
import com.ti.dvt.datamodel.analysis.prototyping2.PMInstrumentation.PVType;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.Decoder;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;

import java.util.ArrayList;
import java.util.Vector;

public class PMIAnalyzer extends Decoder {

	DataProcessor.Output outputMaster;
	
	/**
	 * Read only by checkModule; turning one off drops that module's records before any processing.
	 */
	boolean enablePM= true;
	boolean enableCM= true;

	/**
	 * Root of a tree of state machines: master name, then (for PM only) the PV domain, then the
	 * domain. Built once and emptied by reset().
	 */
	ProfilerFSM profiler = null;

	/**
	 * Column names looked up in the input channel descriptor; a missing column is tolerated.
	 */
	static String Trace_Time = "Time";
	static String Trace_Delta = "Delta Time";
	static String Trace_Master = "Master Name";
	static String Trace_Module = "Module";
	static String Trace_Class = "Class";
	static String Trace_Data = "Data";
	static String Trace_Domain = "Domain";
	static String Trace_Type = "Type";
	static String Trace_Message = "Data Message";

	static String Trace_MasterID = "Master ID";
	static String Trace_Channel = "Channel Number";
	static String Trace_MicroSecs = "Micro Secs";
	static String Trace_TraceStatus = "Trace Status";
	static String Trace_ReceiverStatus = "Receiver Status";
	static String Trace_LocalDelta = "Local Delta Timestamp";
	static String Trace_LocalTime = "Local Timestamp";
	static String Trace_OverflowCount = "Overflow Count";

	/**
	 * Names of the fields in the output record built by MASTER_LOG.init.
	 */
	static String AFF_Time = "Time";
	static String AFF_Master = "Master";
	static String AFF_Module = "Module";
	static String AFF_EventClass = "EventClass";
	static String AFF_Data1 = "Data1";
	static String AFF_Data2 = "Data2";
	static String AFF_Domain = "Domain";
	static String AFF_Type = "DataType";
	static String AFF_Message = "Message";
	static String AFF_Delta = "Delta";
	static String AFF_Error = "Error";
	static String AFF_Event = "Event";
	static String AFF_DataSource = "DataSource";

	MASTER_LOG logMaster = null;
	InputLog inputLog = new InputLog();
	/**
	 * Joins the parts of source labels, e.g. master "M", PV domain Logic and domain "D" give
	 * "M.Logic.D".
	 */
	static String SourceSeparator = ".";

	/**
	 * Event classes already announced in the current frame, so PMEvent/CMEvent are filled only on
	 * the first occurrence.
	 */
	ArrayList<String> discoveredCMevents = new ArrayList<String>();
	ArrayList<String> discoveredPMevents = new ArrayList<String>();

	void setupMaps() {
	}

	/**
	 * The output format is set here from the record that the MASTER_LOG constructor built, and is
	 * replaced in configure() once the real input format is known.
	 */
	private void setupDataObjs() {
		outputMaster = new DataProcessor.Output();
		logMaster = new MASTER_LOG();
		ChannelDescriptor cd = logMaster.outputRec.cd;
		outputMaster.setFormat(cd);
		outputs.add(outputMaster);
	}

	private void setupProfiler() {
		profiler = new ProfilerFSM("System");
		Vector<String> states = new Vector<String>();
		Vector<String> events = new Vector<String>();
		for (GenericState state : GenericState.values()) {
			states.add(state.name());
			events.add(state.name());
		}
		// States and events both come from GenericState.values(), which returns them in ordinal
		// order, so the st.ordinal() passed to event() in processPM and processCM indexes this
		// table.
		StateMachine.SimpleFSM simpleFSM = profiler.new SimpleFSM(states,
				events);
		profiler.createTable(simpleFSM);
		profiler.setVisible(false);
	}

	public PMIAnalyzer() {
		setupDataObjs();
		setupMaps();
		setupProfiler();
	}

	@Override
	public void processDiscontinuity(String msg) {
		// Forwards the discontinuity to every output that has a connected input; unconnected
		// outputs are skipped.
		for (IDataProcessor.IOutput op : outputs) {
			IDataProcessor.IInput ip = op.getInput();
			if (ip != null)
				ip.processDiscontinuity(msg);
		}
	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		// init rebuilds the record, so reset and setFormat must follow it to publish the new field
		// set.
		logMaster.init(fmt);
		logMaster.reset();
		outputMaster.setFormat(logMaster.outputRec.cd);

		inputLog.configure(fmt);
	}

	@Override
	public void reset() {
		// Only the profiler tree is cleared; the discovery lists persist until the next frame
		// start.
		profiler.removeAllChildren();
	}

	/**
	 * Maps the Module column to PM, CM or Unknown; e.g. "PMx" with PM disabled is still not CM, so
	 * it returns Unknown.
	 */
	Module checkModule(String modString) {
		if (modString == null)
			return Module.Unknown;
		Module _module = Module.Unknown;
		// PM is tested first, so the CM test runs only when PM did not match.
		if (enablePM && (modString.startsWith("PM")))
			_module = Module.PM;
		if (enableCM && (_module == Module.Unknown)
				&& (modString.startsWith("CM")))
			_module = Module.CM;
		return _module;
	}

	@Override
	public void processInput(IDataField[] data) {

		inputLog.setInput(data);

		// check if we need to process this record based on
		// the user settings
		Module _module = checkModule(inputLog.getModule());
		// Unknown records, including all records when no Module column exists, produce no output
		// at all.
		if (_module == Module.Unknown)
			return;

		// clear discovery lists at the start of data records
		if (isNewFrame()) {
			discoveredPMevents.clear();
			discoveredCMevents.clear();
		}

		// reset must precede PreprocessInput, which refills the passthrough fields, so that
		// derived fields from the previous record do not leak.
		logMaster.reset();
		logMaster.PreprocessInput(data);

		if (_module == Module.PM)
			processPM();
		else if (_module == Module.CM)
			processCM();

		// Attached after processing so the emitted record carries the profiler updated by this
		// record.
		logMaster.raw.setProfiler(profiler);

		outputMaster.sendInput(logMaster.outputRec.getFields());
	}

	/**
	 * getDeltaTime returns -1 when the column is missing or invalid, so such inputs never start a
	 * new frame; a delta of 0 also continues the frame.
	 */
	boolean isNewFrame() {
		// Heuristics to be enhanced
		if (inputLog.getDeltaTime() > 0)
			return true;
		return false;
	}

	/**
	 * Returns null for unknown strings and for power states not listed, which callers turn into an
	 * uninitialized Data2.
	 */
	GenericState mapPM2Gen(String evt) {
		PMPowerState st = PMPowerState.fromStringID(evt);
		if (st == null)
			return null;
		switch (st) {
		case On:
			return GenericState.On;
		case Off:
			return GenericState.Off;
		// Ret is reported as the generic Retain state.
		case Ret:
			return GenericState.Retain;
		case Sleep:
			return GenericState.Sleep;
		default:
			return null;
		}
	}

	/**
	 * Only On and Off are mapped; all other CM domain states give null.
	 */
	GenericState mapCM2Gen(String evt) {
		CMDomainState st = CMDomainState.fromStringID(evt);
		if (st == null)
			return null;
		switch (st) {
		case On:
			return GenericState.On;
		case Off:
			return GenericState.Off;
		default:
			return null;
		}
	}

	/**
	 * Data2 carries the generic state id, or NaN via setUninitialized when no state could be
	 * derived.
	 */
	void assignData2WithGenericState(GenericState st) {
		if (st == null)
			logMaster.Data2.setUninitialized();
		else
			logMaster.Data2.assign(st.id);
	}

	void processPM() {
		// if getting PM events; feed a swimlane pertinent to the event
		// and put the source name that we used in the
		// event output
		String _dclass = logMaster.EventClass.toString();
		String _source = null; // default NA source
		String _oppsource = null;

		// Detect known PM Events and events identifying the domain
		// The first search uses explicit state IDs, the second search
		// checks for partial info guesses
		PMEvent _event = PMEvent.fromStringID(_dclass);
		if (_event == null)
			_event = PMEvent.guessBy(_dclass);

		if (_event != null) {
			PVDomain _pvd = _event.domain;
			PVType _pvt = _event.type;
			switch (_pvt) {
			case State:
				// PV domain and domain are both in the label, so the same domain name under
				// different PV domains gets distinct sources.
				_source = logMaster.Master + SourceSeparator + _pvd
						+ SourceSeparator + logMaster.Domain;

				String _msg = logMaster.Message.toString();
				GenericState st = mapPM2Gen(_msg);
				// an undecoded "???" message is treated as Sleep
				if (st == null && _msg.equals("???"))
					st = GenericState.Sleep;
				assignData2WithGenericState(st);

				logMaster.DataSource.setText(_source);

				// create a hierarchy of state machines for the signal
				StateMachine smMaster = profiler.getOrAddChild(logMaster.Master
						.toString());
				// Keyed by PV domain name, so PM state machines sit one level deeper than CM ones,
				// which hang directly below the master.
				StateMachine smType = smMaster.getOrAddChild(_pvd.name());
				StateMachine smDomain = smType.getOrAddChild(logMaster.Domain
						.toString());

				// register event
				if (st != null)
					smDomain.event(st.ordinal(), logMaster.Time.longValue());

				break;

			case OPP:
				// OPP sources omit the master name and go to OPPDataSource, not DataSource.
				_oppsource = _pvd + SourceSeparator + logMaster.Domain;
				// transform the data2 field based on the special attributes for
				// the source
				double _data2 = Double.NaN;
				// For Memory and Logic the raw Data1 integer is passed through unchanged; other
				// domains, or an invalid Data1, leave Data2 as reset cleared it.
				switch (_pvd) {
				case Memory:
					if (logMaster.Data1.isValidNumber()) {
						int _fsmState = logMaster.Data1.intValue();
						_data2 = _fsmState; // feed the raw value
					}
					break;
				case Logic:
					if (logMaster.Data1.isValidNumber()) {
						int _mV = logMaster.Data1.intValue();
						_data2 = _mV; // feed the raw value in mV
					}
					break;
				case Unknown:
				default:
					break;
				}
				if (!Double.isNaN(_data2))
					logMaster.Data2.assign(_data2);
				logMaster.OPPDataSource.setText(_oppsource);
				break;

			default: // contains also the Unknown type (event did not pass full
						// decoding)
				_source = null; // we are not processing these
				logMaster.Data2.setUninitialized(); // send NaN for
													// unprocessed events
				break;
			}
		}
		// Announced once per frame: a second record with the same class in the frame leaves
		// PMIEvent empty.
		if (discoveredPMevents.contains(_dclass) == false) {
			discoveredPMevents.add(_dclass);
			logMaster.PMIEvent.setText(_dclass);
		}
	}
	
    /**
     * Hides every state other than On and Off in the given machine, since CM records only ever
     * raise those two.
     */
    private void hideCMState(StateMachine _parentSM)
    {
	    for (StateMachine.State _st : _parentSM.getStates())
	    {
	    	if ( (!_st.isNamed("On")) && (!_st.isNamed("Off")))
	    		_st.setHidden(true);
	    }
    }
    
	void processCM() {
		String _dclass = logMaster.EventClass.toString();
		String _source = null;

		// Detect known CM Events
		CMEvent _event = CMEvent.fromStringID(_dclass);
		if (_event != null)
			switch (_event) {
			case DomainState:
				// Unlike PM state sources, no PV domain is inserted: "M.D".
				_source = logMaster.Master + SourceSeparator
						+ logMaster.Domain;

				GenericState st = mapCM2Gen(logMaster.Message.toString());
				assignData2WithGenericState(st);

				logMaster.DataSource.setText(_source);
				
				StateMachine smMaster = profiler.getOrAddChild(logMaster.Master.toString());
				// True only until this master gets its first domain child below; masters already
				// populated by PM events are left as they are.
				if (!smMaster.hasChildren())
				{
					hideCMState(smMaster);
				}
				StateMachine smDomain = smMaster.getOrAddChild(logMaster.Domain.toString());
				// Long.MIN_VALUE means the domain has not received an event yet, i.e. it was just
				// created, so hiding runs once per domain.
				if (smDomain.getLastEventTime() == Long.MIN_VALUE)
				{
					hideCMState(smDomain);
				}
				if (st != null)
					smDomain.event(st.ordinal(), logMaster.Time.longValue());
				break;

			case TargetActivityRatio:
			case InitiatorActivityRatio:
				// Activity ratios are labelled by the domain alone and written to
				// ActivityDataSource.
				_source = logMaster.Domain.toString();

				// The ratio is copied from Data1 into Data2 as a double with no scaling.
				double ratio = logMaster.Data1.doubleValue();
				logMaster.Data2.assign(ratio);

				logMaster.ActivityDataSource.setText(_source);
				break;

			case Unknown:
			default:
				break;
			}
		if (discoveredCMevents.contains(_dclass) == false) {
			discoveredCMevents.add(_dclass);
			logMaster.CMIEvent.setText(_dclass);
		}
	}

	public boolean isEnablePM() {
		return enablePM;
	}

	public void setEnablePM(boolean enablePM) {
		this.enablePM = enablePM;
	}

	public boolean isEnableCM() {
		return enableCM;
	}

	public void setEnableCM(boolean enableCM) {
		this.enableCM = enableCM;
	}

	/**
	 * Keeps the column positions that the analyzer reads itself, before any passthrough copy.
	 */
	public class InputLog {

		IDataField[] input;

		/**
		 * -1 means the column was not found; the getters then return null or -1 instead of
		 * indexing.
		 */
		int idxModule = -1;
		int idxDelta = -1;

		public InputLog() {
		}

		void resetIndex() {
			idxModule = -1;
			idxDelta = -1;
		}

		void resetData() {
		}
		
		/**
		 * Turns a NoSuchFieldException from the descriptor into -1.
		 */
		int findFieldIndex(IChannelDescriptor fmt, String field) {
			int idx = -1;
			try {
				idx = fmt.findField(field);
			} catch (NoSuchFieldException e) {
				idx = -1;
			}
			return idx;
		}

		void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {

			resetIndex();
			idxModule = findFieldIndex(fmt, Trace_Module);
			idxDelta = findFieldIndex(fmt, Trace_Delta);
		}

		String getModule() {
			if (idxModule < 0)
				return null;
			return input[idxModule].toString();
		}

		/**
		 * Assumes the delta column holds a Numeric; returns its integer value, or -1 when missing
		 * or invalid.
		 */
		int getDeltaTime() {
			if (idxDelta < 0)
				return -1;
			Numeric _delta = (Numeric) input[idxDelta];
			if (_delta.isValidNumber())
				return _delta.intValue();
			return -1;
		}

		void setInput(IDataField[] input) {
			this.input = input;
		}
	}

	/**
	 * One reusable set of field objects shared by every record; the output record holds these same
	 * objects, so assigning to them fills the next emitted row.
	 */
	public class MASTER_LOG implements Cloneable {

		private RecordBuilder.Record outputRec;
		private final String ChannelName = "PMI_Main";

		public Numeric Time = new ULong();
		public Label Master = new Label();
		public Label Message = new Label();
		public Label EventClass = new Label();
		public Numeric Data1 = new UInteger();
		public Label Module = new Label();
		public Label Domain = new Label();
		public Label DataType = new Label();
		public UInteger Error = new UInteger();
		public Label Event = new Label();
		public Label DataSource = new Label();
		public Label OPPDataSource = new Label();
		public Label ActivityDataSource = new Label();
		public Label CMIEvent = new Label();
		public Label PMIEvent = new Label();
		public FloatingPoint Data2 = new FloatingPoint();

		/**
		 * Carries the profiler reference into the output record under "_Profiler".
		 */
		public DataFieldFSM raw = new DataFieldFSM();

		public MASTER_LOG() {
			// Initial record used only until init() replaces it in configure().
			outputRec = RecordBuilder.buildRecordByObj(ChannelName, this);
		}

		/**
		 * Each passthrough field found in the input replaces the matching member, so doPassthru
		 * writes straight into the objects that processPM and processCM read.
		 */
		void init(IChannelDescriptor fmt) {

			outputRec = new RecordBuilder.Record(ChannelName);

			// Time falls back from "Time" to "Micro Secs" to "Local Timestamp"; if none exists,
			// the existing Time object is kept but is not part of the record.
			Numeric _Time = (Numeric) outputRec.addPassthru(fmt,
					Trace_Time, AFF_Time);
			if (_Time == null) {
				_Time = (Numeric) outputRec.addPassthru(fmt,
						Trace_MicroSecs, AFF_Time);
				if (_Time == null)
					_Time = (Numeric) outputRec.addPassthru(fmt,
							Trace_LocalTime, AFF_Time);
			}
			if (_Time != null)
				this.Time = _Time;

			Label _Master = (Label) outputRec.addPassthru(fmt,
					Trace_Master, AFF_Master);
			if (_Master != null)
				this.Master = _Master;

			Label _Message = (Label) outputRec.addPassthru(fmt,
					Trace_Message, AFF_Message);
			if (_Message != null)
				this.Message = _Message;

			Label _EventClass = (Label) outputRec.addPassthru(fmt,
					Trace_Class, AFF_EventClass);
			if (_EventClass != null)
				this.EventClass = _EventClass;

			Numeric _Data1 = (Numeric) outputRec.addPassthru(fmt,
					Trace_Data, AFF_Data1);
			if (_Data1 != null)
				this.Data1 = _Data1;

			Label _Module = (Label) outputRec.addPassthru(fmt,
					Trace_Module, AFF_Module);
			if (_Module != null)
				this.Module = _Module;

			Label _Domain = (Label) outputRec.addPassthru(fmt,
					Trace_Domain, AFF_Domain);
			if (_Domain != null)
				this.Domain = _Domain;

			Label _DataType = (Label) outputRec.addPassthru(fmt,
					Trace_Type, AFF_Type);
			if (_DataType != null)
				this.DataType = _DataType;

			// Now add the attributes that don't have pass through

			outputRec.addField(AFF_Error, Error);
			outputRec.addField(AFF_Event, Event);
			outputRec.addField(AFF_Data2, Data2);
			outputRec.addField(AFF_DataSource, DataSource);
			outputRec.addField("OPPDataSource", OPPDataSource);
			outputRec.addField("ActivityDataSource", ActivityDataSource);
			outputRec.addField("PMEvent", PMIEvent);
			outputRec.addField("CMEvent", CMIEvent);
			outputRec.addField("_Profiler", raw);
		}

		/**
		 * Clears every member, including passthrough ones, because the same objects are reused for
		 * each input record.
		 */
		void reset() {

			Time.setUninitialized();
			Master.setText(null);
			Message.setText(null);
			EventClass.setText(null);
			Data1.setUninitialized();
			Module.setText(null);
			Domain.setText(null);
			DataType.setText(null);
			Error.setUninitialized();
			Event.setText(null);
			Data2.setUninitialized();
			DataSource.setText(null);
			OPPDataSource.setText(null);
			ActivityDataSource.setText(null);
			PMIEvent.setText(null);
			CMIEvent.setText(null);

			// Dropped here and set again in processInput after processing.
			raw.setProfiler(null);
		}

		/**
		 * Copies the configured passthrough columns of the input into the shared fields; needs
		 * init to have run for the current format.
		 */
		void PreprocessInput(IDataField[] input) {
			outputRec.doPassthru(input);
		}
	}

}

package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FSM;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.PassthruDataProcessor;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.XMLParser;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Runs many finite state machines of one kind ("homogeneous"): one copy of a template FSM per
 * source (the value of a source field, e.g. a task name). Event generators turn input records
 * into FSM events; every event is stamped with the record's time.
 * <p>
 * Output 0 carries one record per event: Time, Source, SourceID, State and StateID, followed by
 * the passthrough fields.
 * <p>
 * The template and the event generators come from an XML config file:
 * <pre>
 * &lt;MultiHomoFSM name="..."&gt;
 *   &lt;fsm name="..." states="n" events="m"&gt;
 *     &lt;statename state="0" name="..."/&gt;
 *     &lt;transition event="0" state="0" next="1" name="..." preActions="..." postActions="..."/&gt;
 *   &lt;/fsm&gt;
 *   &lt;eventgen datafield="Event" value="1" sourcefield="Task" event="0"/&gt;
 * &lt;/MultiHomoFSM&gt;
 * </pre>
 */
public class MultiHomoFSM extends PassthruDataProcessor {

	// XML related tags
	final static String tagRoot = "MultiHomoFSM";
	/**
	 * Child tags are matched ignoring case; the root tag must match exactly for its name to be
	 * taken.
	 */
	final static String tagFsm = "fsm";
	final static String tagTransition = "transition";
	final static String tagStateName = "statename";
	final static String tagEventgen = "eventgen";

	/**
	 * Time of an event: low and high words.
	 */
	public static class TimeStamp {
		private long loTime = 0;
		private int hiTime = 0;

		public TimeStamp() {
		}

		public TimeStamp(long loTime, int hiTime) {
			this.loTime = loTime;
			this.hiTime = hiTime;
		}

		public long getLoTime() {
			return loTime;
		}

		public int getHiTime() {
			return hiTime;
		}

		public void set(long loTime, int hiTime) {
			this.loTime = loTime;
			this.hiTime = hiTime;
		}
	}

	/**
	 * An FSM that remembers the time it entered each state, and the time of its last event.
	 */
	public class TimedFSM extends FSM {
		/**
		 * An inner class, so every FSM belongs to one MultiHomoFSM instance.
		 */
		public int id = 0;
		private boolean selfterminate = false;
		private ArrayList<TimeStamp> timeStamps = new ArrayList<TimeStamp>();
		private TimeStamp lastTimeStamp = new TimeStamp();

		public TimedFSM(String name, int numStates, int numEvents, int type) {
			super(name, numStates, numEvents, type);
			// The stamp list is built after the super constructor, so getNumStates() already holds
			// the state count.
			resetTimeStamps();
		}

		/**
		 * Copies selfterminate but not the id or the time stamps; a copy starts with one empty
		 * stamp per state.
		 */
		public TimedFSM(TimedFSM src) {
			super(src);
			selfterminate = src.selfterminate;
			resetTimeStamps();
		}

		@Override
		public void reset() {
			super.reset();
			resetTimeStamps();
		}

		/**
		 * Stamps the current state (the one the last event led to).
		 */
		public void setTimeStamp(long loTime, int hiTime) {
			// The time of the last event is kept even when the current state has no stamp slot.
			lastTimeStamp.set(loTime, hiTime);
			int state = getCurrState();
			if (state >= 0 && state < timeStamps.size()) {
				timeStamps.get(state).set(loTime, hiTime);
			}
		}

		/** @return one time stamp a state, indexed by state */
		public ArrayList<TimeStamp> getTimeStamps() {
			return timeStamps;
		}

		/** @return the time of the last event */
		public long getLoTimeStamp() {
			return lastTimeStamp.getLoTime();
		}

		public int getHiTimeStamp() {
			return lastTimeStamp.getHiTime();
		}

		public void resetTimeStamps() {
			// A new list replaces the old one, so a list obtained earlier from getTimeStamps()
			// keeps its old stamps.
			timeStamps = new ArrayList<TimeStamp>();
			for (int i = 0; i < getNumStates(); i++) {
				timeStamps.add(new TimeStamp());
			}
			lastTimeStamp = new TimeStamp();
		}

		/** @return true once the FSM is in its last state */
		public boolean isCompleted() {
			// With 3 states the FSM is completed in state 2.
			return getCurrState() == getNumStates() - 1;
		}

		/** @return true when a completed FSM is dropped */
		public boolean isSelfterminate() {
			return selfterminate;
		}

		public void setSelfterminate(boolean selfterminate) {
			this.selfterminate = selfterminate;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}
	}

	/**
	 * Makes an FSM event of each input record whose data field holds a value, for the FSM of the
	 * record's source.
	 */
	public class EventGen {
		protected String m_dataField = null;
		protected String m_value = null;
		protected String m_sourceField = null;
		protected int m_eventValue = 0;
		/**
		 * True when no data field or no value is given: every record makes the event.
		 */
		protected boolean m_isNoEventFieldValue = false;

		protected int m_dataFieldIndex = -1;
		protected int m_sourceFieldIndex = -1;
		protected boolean m_isSourceNumeric = false;
		protected boolean m_isDataNumeric = false;
		protected long m_numericValue = 0;

		public EventGen() {
		}

		public void setup(String dataField, String value, String sourceField, int eventValue) {
			m_dataField = dataField;
			m_value = value;
			m_sourceField = sourceField;
			m_eventValue = eventValue;
			// DOM getAttribute returns "" for a missing attribute, so a missing datafield or value
			// also means every record makes the event.
			m_isNoEventFieldValue = dataField == null || dataField.length() == 0 || value == null || value.length() == 0;
		}

		/**
		 * Reads the attributes datafield, value, sourcefield and event of an eventgen element.
		 */
		public void setup(Element node) {
			// A missing or non-numeric event attribute makes parseInt throw NumberFormatException.
			setup(node.getAttribute("datafield"), node.getAttribute("value"), node.getAttribute("sourcefield"),
					Integer.parseInt(node.getAttribute("event")));
		}

		/**
		 * Resolves the field names against the input format.
		 */
		public void mapIndex(IChannelDescriptor fmt) {
			m_dataFieldIndex = findFieldIndex(fmt, m_dataField);
			m_sourceFieldIndex = findFieldIndex(fmt, m_sourceField);
			m_isSourceNumeric = isNumericField(fmt, m_sourceFieldIndex);
			m_isDataNumeric = isNumericField(fmt, m_dataFieldIndex);
			// A value that does not parse as a number falls back to comparing text with the
			// field's toString().
			if (m_isDataNumeric && !m_isNoEventFieldValue) {
				try {
					m_numericValue = XMLParser.ParseLong(m_value);
				} catch (NumberFormatException e) {
					m_isDataNumeric = false;
				}
			}
		}

		/**
		 * @return true when the record makes this event
		 */
		public boolean conditionMatched(IDataField[] data) {
			// The source field must resolve even when every record makes the event, because
			// processInput reads it.
			if (m_sourceFieldIndex < 0 || m_sourceFieldIndex >= data.length) {
				return false;
			}
			if (m_isNoEventFieldValue) {
				return true;
			}
			if (m_dataFieldIndex < 0 || m_dataFieldIndex >= data.length) {
				return false;
			}
			IDataField field = data[m_dataFieldIndex];
			if (m_isDataNumeric) {
				// A field holding an invalid number never matches.
				return ((Numeric) field).isValidNumber() && ((Numeric) field).longValue() == m_numericValue;
			}
			return m_value.equals(field.toString());
		}

		public int getEventValue() {
			return m_eventValue;
		}

		public int getSourceFieldIndex() {
			return m_sourceFieldIndex;
		}

		public boolean isSourceNumeric() {
			return m_isSourceNumeric;
		}

		public String getDataField() {
			return m_dataField;
		}

		public String getSourceField() {
			return m_sourceField;
		}
	}

	/**
	 * Cleared once the config file has been read; later configure calls do not read it again.
	 */
	protected boolean firstTime = true;
	protected IChannelDescriptor input_fmt = null;
	protected TimedFSM fsmTemplate = null;
	protected ArrayList<TimedFSM> fsmArray = new ArrayList<TimedFSM>();
	protected ArrayList<EventGen> eventGenerators = new ArrayList<EventGen>();

	private String configFile = null;
	private String timeField = "Time";
	private int timeFieldIndex = -1;
	private String auxdataField = null;
	protected int auxdataFieldIndex = -1;
	protected boolean auxdataField_isnumeric = false;

	private ChannelDescriptor cd = null;
	private IDataField[] outputRec = null;

	public MultiHomoFSM() {
		super();
		// The outputs are created here, so outputs.get(0) exists when the output format is set.
		createOutput();
	}

	// IInput methods ----------------------------------------------------------
	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		return (nInput == 0 ? this : null);
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		input_fmt = fmt;
		// The config file is read once, when the model that resolves its path is known; later
		// calls only map the fields again.
		if (firstTime && configFile != null && model != null) {
			// Clearing first keeps FSMs and generators from an earlier read from mixing with the
			// new ones.
			fsmArray.clear();
			eventGenerators.clear();
			configFromXML();
			firstTime = false;
		}
		if (fmt == null) {
			return;
		}
		// Indexes are -1 when the field is absent from the format; each configure call resolves
		// them again.
		timeFieldIndex = findFieldIndex(fmt, timeField);
		auxdataFieldIndex = findFieldIndex(fmt, auxdataField);
		auxdataField_isnumeric = isNumericField(fmt, auxdataFieldIndex);
		for (EventGen egen : eventGenerators) {
			egen.mapIndex(fmt);
		}
		super.configure(fmt);
		// The output format is built only once. After a failed build cd is null again, so the next
		// configure retries it.
		if (cd == null) {
			createOutputChannelDescriptor(fmt);
		}
	}

	/**
	 * An input format that came before the model is configured again, now that the config file
	 * can be found.
	 */
	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
		if (firstTime && configFile != null && input_fmt != null) {
			configure(input_fmt);
		}
	}

	/**
	 * Sets the format of output 0.
	 */
	protected void createOutputChannelDescriptor(IChannelDescriptor fmt) {
		cd = new ChannelDescriptor(getName());
		cd.addField("Time", ULong.class);
		cd.addField("Source", Label.class);
		cd.addField("SourceID", ULong.class);
		cd.addField("State", Label.class);
		cd.addField("StateID", ULong.class);
		try {
			outputRec = cd.createRecord();
			((PassthruDataProcessor.PassthruOutput) outputs.get(0)).setFormat(cd);
		} catch (Exception e) {
			Logger.error(e.getMessage());
			cd = null;
		}
	}

	@Override
	public void processInput(IDataField[] data) {
		// Records are passed through first, so a record without a valid time field still reaches
		// the output but makes no events.
		super.processInput(data);
		if (timeFieldIndex < 0 || timeFieldIndex >= data.length) {
			return;
		}
		// The time field must hold a Numeric, or this cast throws ClassCastException.
		Numeric time = (Numeric) data[timeFieldIndex];
		for (EventGen egen : eventGenerators) {
			if (!egen.conditionMatched(data)) {
				continue;
			}
			// conditionMatched has already checked that this index lies within the record.
			IDataField source = data[egen.getSourceFieldIndex()];
			TimedFSM fsm;
			if (egen.isSourceNumeric()) {
				// Numeric sources are looked up by id, all others by name.
				fsm = findFsm(((Numeric) source).intValue());
			} else {
				fsm = findFsm(source.toString());
			}
			if (fsm == null) {
				if (fsmTemplate == null) {
					continue;
				}
				fsm = createTimedFSM(fsmTemplate);
				fsm.setName(source.toString());
				// A numeric source uses its own value as id. Other sources are numbered by
				// arrival: the third new source gets id 2.
				fsm.setId(egen.isSourceNumeric() ? ((Numeric) source).intValue() : fsmArray.size());
				fsmArray.add(fsm);
			}
			int event = egen.getEventValue();
			// Events with no transition from the current state are ignored.
			if (event < 0 || event >= fsm.getNumEvents() || fsm.getStateTable()[event][fsm.getCurrState()] == null) {
				continue;
			}
			fsm.event(event, time);
			// The high word of the time is always 0 here.
			fsm.setTimeStamp(time.longValue(), 0);
			sendOutput(fsm);
			if (fsm.isCompleted() && fsm.isSelfterminate()) {
				// Removing is safe because the loop runs over the generators, not over fsmArray.
				// The source's next event starts a fresh copy of the template.
				fsmArray.remove(fsm);
			}
		}
	}

	private void sendOutput(TimedFSM fsm) {
		// One record array is refilled and sent for every event. Nothing is sent when no output
		// format exists or nothing is connected.
		if (outputRec == null || outputs.get(0).getInput() == null) {
			return;
		}
		int state = fsm.getCurrState();
		((ULong) outputRec[0]).setLong(fsm.getLoTimeStamp());
		((Label) outputRec[1]).setText(fsm.getName());
		((ULong) outputRec[2]).setLong(fsm.getId());
		((Label) outputRec[3]).setText(fsm.getStateName(state));
		((ULong) outputRec[4]).setLong(state);
		((PassthruDataProcessor.PassthruOutput) outputs.get(0)).sendInput(outputRec);
	}

	@Override
	public void processDiscontinuity(String msg) {
		// FSMs are reset, not dropped, so sources keep their ids across a discontinuity.
		for (TimedFSM fsm : fsmArray) {
			fsm.reset();
		}
		for (int i = 0; i < getNumOutputs(); i++) {
			outputs.get(i).sendDiscontinuity(msg);
		}
	}

	@Override
	public void reset() {
		for (TimedFSM fsm : fsmArray) {
			fsm.reset();
		}
	}

	// FSM lookup and template --------------------------------------------------
	protected TimedFSM findFsm(int id) {
		for (TimedFSM fsm : fsmArray) {
			if (fsm.getId() == id) {
				return fsm;
			}
		}
		return null;
	}

	protected TimedFSM findFsm(String name) {
		for (TimedFSM fsm : fsmArray) {
			if (name.equals(fsm.getName())) {
				return fsm;
			}
		}
		return null;
	}

	protected TimedFSM createTimedFSM(TimedFSM template) {
		return new TimedFSM(template);
	}

	public void createFSMTemplate(String name, int states, int events) {
		fsmTemplate = new TimedFSM(name, states, events, FSM.TYP_DEFAULT);
	}

	public void setStateName(int state, String name) {
		fsmTemplate.setStateName(state, name);
	}

	public void setTransition(String name, int event, int state, int nextState, String preActions, String postActions) {
		// The transition is an inner object of the template, and copies are made from the
		// template.
		FSM.Transition trans = fsmTemplate.new Transition(fsmTemplate, name, nextState, preActions, postActions);
		fsmTemplate.setTransition(event, state, trans);
	}

	// XML configuration ----------------------------------------------------------
	private void configFromXML() {
		// The config path is resolved against the model, which is why configure waits until the
		// model is known.
		String absFileName = DataModel.findAbsoluteFileName(configFile, model, getName());
		Document document = XMLParser.getDocument(absFileName);
		if (document == null) {
			Logger.error("XML Config file " + configFile + " is invalid", getName());
			return;
		}
		Element root = document.getDocumentElement();
		if (root.getTagName().equals(tagRoot) && root.getAttribute("name").length() > 0) {
			setName(root.getAttribute("name"));
		}
		// Only direct children are read; unknown elements are skipped. With several fsm elements,
		// the last one becomes the template.
		for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				String tagName = ((Element) child).getTagName();
				if (tagName.equalsIgnoreCase(tagFsm)) {
					readFSM((Element) child);
				} else if (tagName.equalsIgnoreCase(tagEventgen)) {
					readEventGen((Element) child);
				}
			}
		}
	}

	/**
	 * Reads the template FSM: attributes name, states and events; statename and transition
	 * elements.
	 */
	protected void readFSM(Element node) {
		// The states and events attributes are required; parseInt throws on a missing attribute.
		createFSMTemplate(node.getAttribute("name"), Integer.parseInt(node.getAttribute("states")),
				Integer.parseInt(node.getAttribute("events")));
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element)) {
				continue;
			}
			Element e = (Element) child;
			if (e.getTagName().equalsIgnoreCase(tagStateName)) {
				setStateName(Integer.parseInt(e.getAttribute("state")), e.getAttribute("name"));
			} else if (e.getTagName().equalsIgnoreCase(tagTransition)) {
				setTransition(emptyToNull(e.getAttribute("name")), Integer.parseInt(e.getAttribute("event")),
						Integer.parseInt(e.getAttribute("state")), Integer.parseInt(e.getAttribute("next")),
						emptyToNull(e.getAttribute("preActions")), emptyToNull(e.getAttribute("postActions")));
			}
		}
	}

	/**
	 * Reads one event generator.
	 */
	protected void readEventGen(Element node) {
		EventGen egen = new EventGen();
		egen.setup(node);
		eventGenerators.add(egen);
	}

	private static String emptyToNull(String s) {
		return (s == null || s.length() == 0) ? null : s;
	}

	static int findFieldIndex(IChannelDescriptor fmt, String fieldName) {
		// A null format or a null or empty name gives -1 without a lookup.
		if (fmt == null || fieldName == null || fieldName.length() == 0) {
			return -1;
		}
		try {
			return fmt.findField(fieldName);
		} catch (NoSuchFieldException e) {
			return -1;
		}
	}

	static boolean isNumericField(IChannelDescriptor fmt, int index) {
		if (index < 0) {
			return false;
		}
		return Numeric.class.isAssignableFrom(fmt.fieldType(index));
	}

	// Properties ----------------------------------------------------------------
	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public static Object getConfigFileInfo() {
		return new PropertyInfo(7);
	}

	public String getTimeField() {
		return timeField;
	}

	public void setTimeField(String timeField) {
		this.timeField = timeField;
		// Resolves against the current input format, or gives -1 until one is configured.
		timeFieldIndex = findFieldIndex(input_fmt, timeField);
	}

	public int getTimeFieldIndex() {
		return timeFieldIndex;
	}

	public String getAuxdataField() {
		return auxdataField;
	}

	public void setAuxdataField(String auxdataField) {
		this.auxdataField = auxdataField;
		auxdataFieldIndex = findFieldIndex(input_fmt, auxdataField);
		auxdataField_isnumeric = isNumericField(input_fmt, auxdataFieldIndex);
	}

	public static Object getAuxdataFieldInfo() {
		return new PropertyInfo(0);
	}
}

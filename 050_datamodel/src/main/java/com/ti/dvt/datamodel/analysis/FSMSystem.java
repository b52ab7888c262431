package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FSM;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.solution.SolutionManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

// Note on FSM configuration:
// FSMSystem has one input and is assumed to receive a complete set of data 
// from the source channel. 
public class FSMSystem extends DataProcessor
                        implements IDataProcessor.IInput {

	/**
	 * Config loading runs only once: the first configure() that sees a non-null configFile reads
	 * the XML and builds the output descriptor, and later calls only remap indices against the new
	 * input format. A file that can't be read is reported and read again by the next call.
	 */
	private boolean firstTime = true;
    private String configFile = null; 
    private ChannelDescriptor cd = null;
    private IDataField[] outputRec; 
    private ArrayList<FSM> fsmArray = new ArrayList<FSM>();
    private ArrayList<OutputField> outputFields = new ArrayList<OutputField>();
    private ArrayList<EventGen> eventGenerators = new ArrayList<EventGen>();

    // XML related tags
	final static String tagIAG = "FSMSystem";
	final static String tagTransition = "transition";
	final static String tagStateName = "statename";
	final static String tagEventgen = "eventgen";
	final static String tagFsm = "fsm";
	final static String tagOutput = "output";

	//-----------------------------------------------------------------------
    // Command configuration classes
	class OutputField {
		public String name;
		/**
		 * Only the text "fsm" (case-insensitive) selects 1; an absent or other srctype attribute
		 * falls back to 0, an input field.
		 */
		public int srcType;	// 0 input, 1-> fsm
		public String srcName;
		/**
		 * "data" gives 1 and "statename" gives 2; anything else, including a missing attribute,
		 * gives 0.
		 */
		public int srcDataType;	// 0 - current state, 1 - data, 2 - state name
		protected int srcIndex;
		
		public void setup(Element node) {
			srcType = 0;
			srcDataType = 0;
			String attr;
						
			name = node.getAttribute("name");
			// srcName could be any input field or an fsm name 
			srcName = node.getAttribute("srcname");
			attr = node.getAttribute("srctype");
			if ( attr.equalsIgnoreCase("fsm") ) { srcType = 1; }
			
			attr = node.getAttribute("datatype");
			if ( attr.equalsIgnoreCase("data") ) { srcDataType = 1; }
			else if ( attr.equalsIgnoreCase("statename") ) { srcDataType = 2; }
		}
		
		// Map the input field or fsm name to the index
		public void mapIndex(IChannelDescriptor fmt) {
			// srcIndex is an input field index for srcType 0 and a position in fsmArray for
			// srcType 1; in both cases -1 means the name did not resolve.
			switch ( srcType ) {
			case 0: 
				try {
					srcIndex = fmt.findField(srcName);
				}
				catch (NoSuchFieldException e) {
					srcIndex = -1;
				}
				break;
			case 1:
				// Use index to find FSM
				srcIndex = findFsmIndex(srcName);
			}
		}
		
		public Class<?> getOutputFieldType() {
			// State names are text, everything else is numeric
			if (srcDataType == 2) return Label.class;
			
			return ULong.class;
		}
		
		public void assignValue(IDataField[] data) {
			// The output slot is this field's position in outputFields, which matches the field
			// order used to build the output channel descriptor, so slot N of outputRec is always
			// the Nth output element in the XML.
			int outIndex = outputFields.indexOf(this);
			switch (srcType) {
			case 0: // input 
				if (srcIndex < 0) return;
				((ULong)outputRec[outIndex]).setLong( ((Numeric)data[srcIndex]).longValue());
				return;
			case 1: // fsm 
				if (srcIndex < 0) break;
				FSM fsm = fsmArray.get(srcIndex);
				switch (srcDataType) {
				case 0:	// current state
					((ULong)outputRec[outIndex]).setLong(fsm.getCurrState());
					break;
				case 1: // local data
					((ULong)outputRec[outIndex]).setLong(fsm.getLocalData());
					break;
				case 2:
					// Case 2 writes into a Label slot; getOutputFieldType made this slot a Label,
					// while every other case assumes a ULong slot.
					String stateName = fsm.getStateName(fsm.getCurrState());
					((Label)outputRec[outIndex]).setText(stateName);
				}
				break;
			}
		}
	}
	
	// Generate an event
	class EventGen {
		public String srcName;		// Input field name
		public long srcData;
		public String fsmName;
		public int fsmEvent;
		
		protected int srcIndex;
		protected int fsmIndex;
		
		public void setup(Element node) {
			String attr;
			
    		srcName  = node.getAttribute("srcname");
    		fsmName  = node.getAttribute("fsm");
    		attr = node.getAttribute("value");
    		// value and event are required: an empty or non-numeric attribute throws
    		// NumberFormatException while the XML is read.
    		srcData = Long.parseLong(attr);
    		attr = node.getAttribute("event");
    		fsmEvent = Integer.parseInt(attr);
		}
		
		// Given the channel descriptor of the input data, resolve index
		public void mapIndex(IChannelDescriptor fmt) {
			try {
				srcIndex = fmt.findField(srcName);
			}
			catch (NoSuchFieldException e) {
				srcIndex = -1;
			}
			
			fsmIndex = findFsmIndex(fsmName);
		}
	}
	// General methods----------------------------------------------------------
	public FSMSystem() {
		
		super();
		
       createOutput();
	}

	@Override
	protected void finalize() throws Throwable {
		// FSMs are registered as listeners of one another in updateListeners, so each one drops
		// its listeners here when this processor is collected.
		super.finalize();
		for (FSM fsm : fsmArray) {
			fsm.removeAllListeners();
		}
	}

	// IDataSource methods -----------------------------------------------------
	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		// Only input 0 exists; every other index returns null.
		return (nInput == 0? this : null);
	}

	@Override
	public void reset() {
		for (FSM fsm : fsmArray) {
			fsm.reset();
		}
	}
	
    @Override
	public void processInput(IDataField[] data) {
		
    	// Set up the event inputs
    	// NOTE: The source input value has to be exactly = srcData
    	for (EventGen egen : eventGenerators) {
    		// The event fires only when the input value equals srcData exactly; an unresolved
    		// field (-1) or an index beyond the record length is skipped, as is an unresolved FSM.
    		if ((egen.srcIndex >=0) && (egen.srcIndex < data.length)) {
    			long longval = ((Numeric)data[egen.srcIndex]).longValue();
    			if (longval == egen.srcData) { // Send an event
    				if (egen.fsmIndex >= 0) {
    					fsmArray.get(egen.fsmIndex).event(egen.fsmEvent);
    				}
    			}
    		}
    	}
    	
  		// Assuming that all the fsm's are setup, extract output field 
  		for (OutputField op : outputFields) {
  			// Events are applied before outputs are read, so each output record shows the FSM
  			// state after this record's events.
  			op.assignValue(data);
  		}
		((Output)this.getOutput(0)).sendInput(outputRec);
	}
	
	@Override
	public void processDiscontinuity(String message) {
		// A discontinuity returns every FSM to its reset state before the message is passed on, so
		// state does not carry across the gap.
		for (FSM fsm : fsmArray) {
			fsm.reset();
		}
		((Output)this.getOutput(0)).sendDiscontinuity(message);
	}
	
	@Override
	public void processMetadata(IMetadata metadata) {
		sendMetadata(metadata);
	}
	
	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		// Configure from XML file
		if (firstTime) {
			// With no config file the processor remains unconfigured, and firstTime stays true so
			// a later configure() can still load it.
			if (configFile == null) return;

			configFromXML();
			// The descriptor is built after configFromXML because its fields come from the output
			// elements read there.
			createOutputChannelDescriptor();
			firstTime = false;
		}
		
		// Indices are resolved on every configure() because the input format can change while the
		// XML setup does not.
		for (OutputField field : outputFields) {
			field.mapIndex(fmt);
		}
		
		for (EventGen egen : eventGenerators) {
			egen.mapIndex(fmt);
		}
	}

	
	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

	//================================
	private void createOutputChannelDescriptor() {
		cd = new ChannelDescriptor(this.getName());
		for (OutputField field : outputFields) {
			cd.addField(field.name, field.getOutputFieldType());
		}
		try {
			outputRec = cd.createRecord();
		} catch (Exception e) {
			e.printStackTrace();
			// If record creation fails the output format is set to null, and outputRec stays
			// unset, so processInput would then fail.
			cd = null;
		}
		
		((Output)this.getOutput(0)).setFormat(cd);
	}
	
	//=============================================================================
	// Get Document from IAG XML file
	private Document getDocument() {
		// Create a builder factory
		Document document = null;
		DocumentBuilderFactory factory =
		DocumentBuilderFactory.newInstance();
		try {
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);

			// Create the builder and parse the file
			DocumentBuilder builder = factory.newDocumentBuilder();

			// Setup the ErrorHandler 
		    builder.setErrorHandler(                           
		    		new ErrorHandler() {
		    			// ignore fatal errors (an exception is guaranteed)

		    			@Override
		    			public void fatalError(SAXParseException exception)
		    			throws SAXException {
		    			}

		    			// treat validation errors as fatal
		    			@Override
		    			public void error(SAXParseException e)
		    			throws SAXParseException {
		    				// Recoverable parse errors are rethrown, so they end the parse the
		    				// same way fatal errors do.
		    				throw e;
		    			}

		    			// dump warnings too
		    			@Override
		    			public void warning(SAXParseException err)
		    			throws SAXParseException {
		    				System.out.println("** Warning"
		    						+ ", line " + err.getLineNumber()
		    						+ ", uri " + err.getSystemId());
		    				System.out.println("   " + err.getMessage());
		    			}
		    		}
		    );
		    
		    // Open the file and parse the document
		    try (InputStream file = new FileInputStream(
		    		SolutionManager.getDefault().findAbsoluteFileName(configFile))) {
				document = builder.parse(file);
		    }
		}
		catch (SAXException sxe) {
			// Error generated during parsing
			Exception x = sxe;
			// A wrapped cause, when present, is printed instead of the SAX wrapper; any failure
			// leaves the returned document null.
			if (sxe.getException() != null) x = sxe.getException();
			x.printStackTrace();
		} 
		catch (ParserConfigurationException pce) {
			// Parser with specified options can't be built
			pce.printStackTrace();
		} 
		catch (IOException ioe) {
			// I/O error
			ioe.printStackTrace();
		}
		return document;
	}

	// Read state name node contents
	// statename tag: 2 attributes
	// name: name of state
	// state: 0 - nStates-1
	private void readStateName(Element node, FSM fsm) {
		String tagname = node.getTagName();
		if (!tagname.equalsIgnoreCase(tagStateName)) return;
		
		// A missing or non-numeric state attribute throws NumberFormatException; an out-of-range
		// state or an empty name is ignored silently.
		int state = Integer.parseInt(node.getAttribute("state"));
		String name = node.getAttribute("name");
		if (name != null && name.length() != 0 
				&& state >=0 && state < fsm.getNumStates())	{

			fsm.setStateName(state, name);
		}
	}
	
	// Read FSM state transition element from XML
	// transition tag: 6 attributes
	// name: optional transition name
	// event: event ID 0 - nEvents -1
	// state: Initial state 0 - nStates-1
	// next: Next state 0 - nStates-1
	// preActions, postActions: optional actions of the transition
	
	private void readTransitions(Element node, FSM fsm) {
		
		String tagname = node.getTagName();
		if (!tagname.equalsIgnoreCase(tagTransition)) return;

		FSM.Transition trans;
		
		String transName = node.getAttribute("name");
		int state = Integer.parseInt(node.getAttribute("state"));
		int event = Integer.parseInt(node.getAttribute("event"));
		int nextState = Integer.parseInt(node.getAttribute("next"));
		String preActions = node.getAttribute("preActions");
		String postActions = node.getAttribute("postActions");
		
		// getAttribute returns "" for an absent attribute, so empty values are normalised to null,
		// meaning "no name" or "no action".
		if (transName != null && transName.length() == 0) transName = null;
		if (preActions != null && preActions.length() == 0) preActions = null;
		if (postActions != null && postActions.length() == 0) postActions = null;

		// Now create Transition object and add it to the table
		trans = fsm.new Transition(fsm, transName, nextState, preActions,postActions);

		fsm.setTransition(event, state, trans);
	}
	
	// Read FSM specifications
	// FSM: 4 attributes 2 elements (Transitions and state names) 
	// name: fsm name
	// states: no. of states
	// events: no. of events
	// type: linear or default type
	// 1. Any number of transitions
	// 2. Any number of state names
	
	private void readFSM(Element node) {
		assert node.getTagName().equalsIgnoreCase(tagFsm);
				
		String fsmName = node.getAttribute("name");
		int fsmStates = Integer.parseInt(node.getAttribute("states"));
		int fsmEvents = Integer.parseInt(node.getAttribute("events"));
		String fsmTypeStr = node.getAttribute("type");
		int fsmType = FSM.TYP_DEFAULT;
		
		// Any type other than "linear", including none, produces the default FSM type.
		if (fsmTypeStr.equalsIgnoreCase("linear")) fsmType = FSM.TYP_LINEAR;
		
		// Create fsm
		FSM fsm = new FSM(fsmName, fsmStates, fsmEvents, fsmType);
		
		// Now parse transition list
		for (Node child = node.getFirstChild(); child != null; 
		 child = child.getNextSibling()) {
			if (child instanceof Element) {
				// Have some sub-element
				String tagName = ((Element) (child)).getTagName();
				if ( tagName.equalsIgnoreCase(tagTransition) ) {
					// Get the events
					readTransitions((Element) child, fsm);
				}
				else if (tagName.equalsIgnoreCase(tagStateName) ) {
					readStateName((Element) child, fsm);
				}
			}
		}
		
		// FSMs are stored in document order; that position is the index later used by
		// findFsmIndex.
		fsmArray.add(fsm);
	}
	
	// Given name, find fsm
	private FSM findFsm(String name) {
		for (FSM fsm : fsmArray) {
			String fsmName = fsm.getName();
			// Lookup ignores case and returns the first match, so with duplicate FSM names only
			// the earliest is ever addressed.
			if (fsmName.equalsIgnoreCase(name)) return fsm;
		}
		
		return null;
	}
	
	// Given name, find fsm index
	private int findFsmIndex(String name) {
		FSM fsm = findFsm(name);
		if (fsm == null) return -1;
		return fsmArray.indexOf(fsm);
	}
	
	// Read output node
	// srcname - input field name or fsm name
	// srctype - default (input fiel) or fsm 
	// attributes: name, datatype
	//   datatype - default (current state), data or statename
	private void readOutputs(Element node) {
		assert node.getTagName().equalsIgnoreCase("output");
		OutputField outfield = new OutputField();
		outfield.setup(node);
		outputFields.add(outfield);
	}
	
	// Read event generator node
	// attributes - srcname, value, fsm, event
	private void readEventGen(Element node) {
		assert node.getTagName().equalsIgnoreCase(tagEventgen);

		EventGen egen = new EventGen();
		egen.setup(node);
		
		eventGenerators.add(egen);
	}
	
	// Look at all the fsm's and see if they have any transitions whose actions
	// name another fsm and therefore need listeners
	private void updateListeners() {
		for (FSM fsm : fsmArray) {
			int numEvents = fsm.getNumEvents();
			int numStates = fsm.getNumStates();
			FSM.Transition[][] transTable = fsm.getStateTable();
			for (int j=0; j < numEvents; j++) {
				for (int k=0; k < numStates; k++) {
					// This assumes every table entry is non-null, so each event/state cell must
					// hold a transition once the FSM is built.
					FSM.Transition trans = transTable[j][k];
					String pre = trans.preActions;
					String post = trans.postActions;
					
					if (pre != null) {
						// An action written as "other.xxx" makes the FSM named "other" a listener
						// of this one; names with no dot or with no matching FSM are ignored.
						int dot = pre.indexOf('.');	// Has a dot in it
						if (dot >= 0) {
							String listenerName = pre.substring(0, dot);
							FSM listener = findFsm(listenerName);
							if (listener != null) fsm.addListener(listener);
						}
					}
					if (post != null) {
						int dot = post.indexOf('.');	// Has a dot in it
						if (dot >= 0) {
							String listenerName = post.substring(0, dot);
							FSM listener = findFsm(listenerName);
							if (listener != null) fsm.addListener(listener);
						}
					}
				}
			}
		}
	}
	
	private void configFromXML() throws DataModel.ConfigurationException {
    	if (configFile == null) return;
    	Document document = getDocument();
    	if (document == null) {
    		// A missing or unreadable file is reported, and firstTime stays true so a later
    		// configure() reads it again.
    		DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't read the config file " + configFile);
    		c.setDataProcessor(this);
    		throw c;
    	}
    	
    	// Now work direct from document
    	Element node = document.getDocumentElement();
    	
    	// The root tag is checked only before taking the name attribute; children are read no
    	// matter what the root is called.
    	if (node.getTagName().equals(tagIAG) ) {
    		
        	String fieldVal;
    		
    		// Set the FSM Name
    		fieldVal = node.getAttribute("name");
        	if (fieldVal.length() > 0) {
        		setName(fieldVal);
        	}
    	}
    		
    	//=====================================================================
    	// Go through the nodes and fill in the user variable definitions
    	for (Node child = node.getFirstChild(); child != null; 
    		 child = child.getNextSibling()) {
    		if (child instanceof Element) {
    			// Have some sub-element
    			String tagName = ((Element) (child)).getTagName();
    			if ( tagName.equalsIgnoreCase(tagFsm) ) {
    				// Found an fsm
    				readFSM(((Element) (child)));
    			}
    			if ( tagName.equalsIgnoreCase(tagOutput) ) {
    				// All outputs are specified here; get them
    				readOutputs(((Element) (child)));
    			}
    			if ( tagName.equalsIgnoreCase(tagEventgen) ) {
    				// One or more event generators
    				readEventGen(((Element) (child)));
    			}
    		}
    	}
    		
    	// Listeners are wired only after all FSMs are read, so an action can refer to an FSM that
    	// is defined later in the file.
    	updateListeners();
	}
	
	// Property functions--------------------------------------
	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}
	
	// This method is used by the property sheet to find the property file
	public static Object getConfigFileInfo() {
		return new com.ti.dvt.datamodel.ui.PropertyInfo(1);
	}

}

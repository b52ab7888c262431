/*
 * Measures how heavily each source loads the system within slices marked by a special event value.
 * Each valid input record is classed as a slice event when its data field equals sliceEventID, and
 * as a value change otherwise. Two event generators turn these into FSM events 0 and 1. A value
 * change goes to a per-source SliceLoadFSM, found by module id or name and created from the
 * template on first sight. That FSM adds up the value multiplied by the time it was held. A slice
 * event ends the slice on every FSM, sends a load record on output 1, and starts a new slice at
 * the same time.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.analysis.MultiHomoFSM;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FSM;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.PassthruDataProcessor;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;

/**
 * A prototype analyzer that implements an FSM.
 */
public class SliceLoadAnalyzer extends MultiHomoFSM {
	/**
	 * cd2 is the format of output 1. outputRec2 is one record reused for every load result.
	 */
	private ChannelDescriptor cd2 = null;
	private IDataField[] outputRec2;
	
	/**
	 * Holds a slice generator (event 0) and a value-change generator (event 1). They are built
	 * once, on the first configure.
	 */
	protected ArrayList<EventGen> myEventGenerators = new ArrayList<EventGen>();

	public class SliceLoadFSM extends TimedFSM {
		long sliceCount = 0;
		double load=0;
		long startTime = 0;
		long endTime = 0;
		long lastVCTime = 0;
		double lastVCValue = 0;
		/**
		 * area is the sum of value times duration over the current slice. sliceReset clears it.
		 */
		double area = 0;
		
		public SliceLoadFSM( String name, int numStates, int numEvents, int type) {
			super(name, numStates, numEvents, type);
		}
		
		public SliceLoadFSM( SliceLoadFSM template ) {
			super ( template );
		}
		
		/**
		 * Resets this object to its initial state.
		 */
		public void reset() {
			super.reset();
			
			localReset();
		}
		
		/**
		 * Only a full reset clears sliceCount and lastVCValue. sliceReset, used at each slice
		 * start, keeps lastVCValue, so a level carries across slice boundaries.
		 */
		void localReset() {
			sliceCount = 0;
			lastVCValue = 0;
			
			sliceReset();
		}
		
		void sliceReset() {
			startTime = 0;
			endTime = 0;
			lastVCTime = 0;
			area = 0;			
		}
		
		public void postAction( FSM.Event event )
		{
			super.postAction(event);
		}
		
		public void preAction( FSM.Event event )
		{
			super.preAction(event);
		}
		
		void slice() {			
		}
		
		/**
		 * Adds the area of the previous level, held from lastVCTime until now, and then records
		 * the new level. Example: level 50 set at time 100, next change at 300, so area grows by
		 * 200*50 = 10000.
		 */
		void valueChange( long time, double value ) {				
			if ( lastVCValue != Double.NaN ) {
				double _area = (time-lastVCTime)*lastVCValue;
				area += _area;
			}
			
			lastVCTime = time;
			lastVCValue = value;			
		}
		
		/**
		 * lastVCTime is set to the start first, so the following valueChange adds zero area but
		 * keeps the carried level.
		 */
		void startSlice( long time ) {
			sliceReset();
			startTime = time;
			lastVCTime = time;
			sliceCount++;
			
			valueChange(time, lastVCValue);
		}
		
		/**
		 * Load is area as a percentage of loadedValue held for the whole slice. Example:
		 * loadedValue 100, slice from 0 to 1000, level 100 until 400 and then 0. Area is 40000, so
		 * load = 40000/(100*1000)*100 = 40.
		 */
		public void endSlice( long time ) {
			// notify valueChange to finish up last value change point
			valueChange(time, lastVCValue);
			
			// Before the first startSlice there is no slice, so load and endTime keep their old
			// values.
			if ( sliceCount == 0 ) return;
			
			endTime = time;
			
			load = area / (loadedValue*(endTime - startTime) ) * 100;
		}
		
		public void sliceStartAction() {
			System.out.println("...sliceStartAction()");
		}
		
		public void sliceEndAction() {
			System.out.println("...sliceEndAction()");
		}
	}

	public SliceLoadAnalyzer() {
		createOutput();
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		noXmlConfigure(fmt);
		
		createOutputChannel2Descriptor();
	}

	/**
	 * The template FSM and generators are built only on the first call. The module and data field
	 * indices are looked up on every call, and both become -1 if either field is missing.
	 */
	private void noXmlConfigure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		if ( fmt == null ) return;
		
		input_fmt = fmt;
		
		// if this is the first time called, setup template FSM. Else nothing
		// to do with it.
		if (firstTime) {
			eventGenerators.clear();
			// Five states and two events: 0 is a slice event, 1 is a value change.
			createFSMTemplate("Exe", 5, 2);
			
			// provide template states
			setStateName(0, "Start");
			setStateName(1, "SliceStart");
			setStateName(2, "ValueChange");
			setStateName(3, "SliceEnd");
			setStateName(4, "Terminate");
			
			// The arguments are event, current state and next state. Event 0 moves Start to
			// SliceStart, event 1 moves SliceStart to ValueChange, event 0 moves ValueChange to
			// SliceEnd, and event 0 moves SliceEnd back to SliceStart.
			setTransition("", 0, 0, 1, null, null);
			setTransition("", 1, 1, 2, null, null);
			setTransition("", 0, 2, 3, null, null);
			setTransition("", 0, 3, 1, null, null);	
			
			EventGen egen = new EventGen();
			egen.setup(dataField, Long.toString(sliceEventID), moduleField, 0);
			
			egen.mapIndex(fmt);
			
			myEventGenerators.add(egen);
			
			egen = new EventGen();
			egen.setup(dataField, Long.toString(valueChangeEventID), moduleField, 1);
			
			egen.mapIndex(fmt);
			
			myEventGenerators.add(egen);
			
			createOutputChannelDescriptor(fmt);
			
			firstTime = false;
		}
		
		moduleFieldIndex = -1;
		dataFieldIndex = -1;
		try
		{
			moduleFieldIndex = fmt.findField(moduleField);
			dataFieldIndex = fmt.findField(dataField);
		}
		catch (NoSuchFieldException e) {
			moduleFieldIndex = -1;
			dataFieldIndex = -1;
		}
		
		
		// setConfigFile always passes null, so super.configure runs without a config file and uses
		// the template built here.
		setConfigFile(null);
		
		super.configure(fmt);
	}

	public void createFSMTemplate( String name, int states, int events)
	{
		fsmTemplate = new SliceLoadFSM(name, states, events, FSM.TYP_DEFAULT);
	}
	
	public void setStateName( int state, String name ) {
		fsmTemplate.setStateName(state, name);
	}

	public void setTransition ( String name, int event, int state, int nextState, String preActions, String postActions )
	{
		FSM.Transition trans = fsmTemplate.new Transition(fsmTemplate, name, nextState, preActions, postActions);
		
		fsmTemplate.setTransition(event, state, trans);
	}
	
	public String getConfigFile() {
		return null;
	}

	public void setConfigFile(String configFile) {
		super.setConfigFile(null);
	}
	
	public static Object getConfigFileInfo() {
		return new PropertyInfo( 7 );
	}
	
	/**
	 * The field order here must match the slots sendOutput2 fills. If record creation fails, the
	 * error is logged and cd2 is set to null.
	 */
	protected void createOutputChannel2Descriptor() {
		String chName = this.getName() + "_Load";

		cd2 = new ChannelDescriptor(chName);
		cd2.addField("Slice", ULong.class);
		cd2.addField("Start Time", ULong.class);
		cd2.addField("End Time", ULong.class);
		cd2.addField("Source", Label.class);
		cd2.addField("SourceID", ULong.class);		
		cd2.addField("Load", FloatingPoint.class);
		cd2.addField("Message", Label.class);

		try {
			outputRec2 = cd2.createRecord();
			
			((DataProcessor.Output) getOutput(1)).setFormat(cd2);
		}
		catch (Exception e) {
			Logger.error(e.getMessage());
			cd2 = null;
		}
	}

	/**
	 * Counts slice events and is incremented only after a record is handled. When the second slice
	 * event ends the first slice, the output reports 1.
	 */
	long sysSliceCount = 0;
	
	long dataValue = 0;
	
	/**
	 * Records whose data field is not a valid number are dropped before the base class sees them.
	 */
	public void processInput(IDataField[] data) {
		// For slice load problem, filter out Undef value change
		if ( !((Numeric)data[dataFieldIndex]).isValidNumber() )
			return;
		
		super.processInput(data);

		boolean go = false;
		
		// The original value is saved because the data field is rewritten to sliceEventID or
		// valueChangeEventID, so the generators see only two values. It is restored at the end.
		dataValue = ((Numeric)data[dataFieldIndex]).longValue();
		
		if ( dataValue == sliceEventID )
		{
			// hack if value change other than slice doesn't have this value
			((LongInt)data[dataFieldIndex]).setLong(sliceEventID);
		}else
		{
			((LongInt)data[dataFieldIndex]).setLong(valueChangeEventID);
		}
		
		for ( EventGen egen: myEventGenerators) {
			go = egen.conditionMatched(data);

			if (go) {
				SliceLoadFSM activeFSM = null;
				
				// if this is a value change event, need to create new FSM or use existing 
				// one bound to the data source of this event
				if ( egen.getEventValue() == 1 ) {
					// if data source is not numeric, convert it to strings for
					// fsm search.
					int sfIndex = egen.getSourceFieldIndex();
					// The source field selects the FSM: numeric sources are matched by id and
					// others by their text.
					IDataField source = data[sfIndex];
					
					if ( egen.isSourceNumeric() ) {
						int id = ((Numeric)source).intValue();
						activeFSM = (SliceLoadFSM) findFsm( id );
					}
					else
					{
						String name = source.toString();
						activeFSM = (SliceLoadFSM) findFsm( name );											
					}
					
					if ( activeFSM == null ) {
						// A new FSM is a copy of the template. A text source gets the list size
						// before adding as its id, which is its position in fsmArray.
						activeFSM = (SliceLoadFSM) createTimedFSM( fsmTemplate );
						
						activeFSM.setName( source.toString() );
						
						if ( egen.isSourceNumeric() )
							activeFSM.setId( ((Numeric)data[sfIndex]).intValue() );
						else
							activeFSM.setId( fsmArray.size() );					
						
						fsmArray.add(activeFSM);
					}
				}
				
				// endSlice() for each FSM must happen before slice start. So
				// first time each FSM update
				long _time = ((Numeric)data[getTimeFieldIndex()]).longValue();
				
				((Numeric)data[dataFieldIndex]).doubleValue();
				// Uses the saved long value rather than the rewritten field, so the actual data
				// level is used.
				double _dataValue = dataValue;
				
				if ( egen.getEventValue() == 0 ) {
					// call endSlice to output FSM
					for ( TimedFSM fsm: fsmArray ) {
						// Every FSM closes its slice, reports it and restarts at the same time, so
						// consecutive slices leave no gap.
						SliceLoadFSM sfsm = (SliceLoadFSM) fsm;
						sfsm.endSlice(_time);
						
						// On the first slice event no FSM has started a slice yet, so nothing is
						// reported.
						if ( sfsm.sliceCount > 0) {
							sendOutput2(sfsm, data);
						}
												
						// restart slicing
						sfsm.startSlice(_time);		
						sfsm.event(egen.getEventValue());
						sfsm.setTimeStamp(((Numeric)data[getTimeFieldIndex()]).longValue(), 0);						
					}			
				} else if ( egen.getEventValue() == 1 ) {
					// A value change updates only the FSM of that source.
					activeFSM.valueChange(_time, _dataValue);
					activeFSM.event(egen.getEventValue());
					activeFSM.setTimeStamp(((Numeric)data[getTimeFieldIndex()]).longValue(), 0);
				}
			}			
		}
		
		if ( dataValue == sliceEventID){
			sysSliceCount ++;
		}
		
		// hack if value change other than slice doesn't have this value
		((LongInt)data[dataFieldIndex]).setLong((int)dataValue);		
	}
	
	/**
	 * The base reset clears the FSMs, and this clears the system-wide slice count.
	 */
	public void reset() {
		super.reset();
		
		sysSliceCount = 0;
	}
	
	/**
	 * Fills the reused record in cd2 field order and sends it on the second output.
	 */
	private void sendOutput2(SliceLoadFSM fsm, IDataField[] data) {
		((ULong) outputRec2[ 0 ]).setLong( sysSliceCount );
		((ULong) outputRec2[ 1 ]).setLong( fsm.startTime);
		((ULong) outputRec2[ 2 ]).setLong( fsm.endTime);
		((Label) outputRec2[ 3 ]).setText( fsm.getName());
		((ULong) outputRec2[ 4 ]).setLong( fsm.id);
		((FloatingPoint) outputRec2[ 5 ]).assign( fsm.load );
		((Label) outputRec2[ 6 ]).setText("");

		((PassthruDataProcessor.PassthruOutput) outputs.get(1)).sendInput(outputRec2);
	}


	/**
	 * Makes the base class create SliceLoadFSM copies of the template.
	 */
	protected TimedFSM createTimedFSM( TimedFSM template )
	{
		return new SliceLoadFSM( (SliceLoadFSM) template );
	}
	
	/**
	 * module field
	 */
	int moduleFieldIndex = -1;
	String moduleField = "Module";
	
	public String getModuleField() {
		return moduleField;
	}


	public void setModuleField(String moduleField) {
		this.moduleField = moduleField;
	}

	/**
	 * data field
	 */
	int dataFieldIndex = -1;
	String dataField = "Data";
	
	public String getDataField() {
		return dataField;
	}


	public void setDataField(String dataField) {
		this.dataField = dataField;
	}
	
	/**
	 * Slice Event ID, its value is 0x1001 or 4097 decimal
	 */
	long valueChangeEventID = 4353;
	/**
	 * Compared with the data field's long value to decide whether a record marks a slice.
	 */
	long sliceEventID = 0x00001001;
	
	public long getSliceEventID() {
		return sliceEventID;
	}


	public void setSliceEventID(long sliceEventID) {
		this.sliceEventID = sliceEventID;
	}
	
	/**
	 * Loaded value
	 */
	long loadedValue = 100;
	
	/**
	 * loadedValue is the data level that endSlice counts as 100 percent load.
	 */
	public long getLoadedValue() {
		return loadedValue;
	}


	public void setLoadedValue(long loadedValue) {
		this.loadedValue = loadedValue;
	}
}

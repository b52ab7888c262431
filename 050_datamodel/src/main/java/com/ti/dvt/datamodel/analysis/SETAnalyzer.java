/*
 * Adds a second output to the multi-FSM analyzer. For each input record the base class runs first;
 * then, if output 1 is connected, each event generator whose condition matches finds its state
 * machine from the source field (numeric ID or name) and emits one record with that machine's
 * current state. configure must run before processInput because it builds the second format and
 * its record.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;

public class SETAnalyzer extends MultiHomoFSM {

	//
	// Define second output
	//
	private ChannelDescriptor cd2=null;
	/**
	 * One record that sendOutput2 refills and resends on every event, in the field order set by
	 * createOutputChannel2Descriptor.
	 */
	private IDataField [] outputRec2;

	public SETAnalyzer()
	{
		super();
		createOutput();
	}

	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
	{
		super.configure(fmt);
		createOutputChannel2Descriptor();
	}

	protected void createOutputChannel2Descriptor()
	{
		String chName = getName() + "_2";
		cd2 = new ChannelDescriptor(chName);

		cd2.addField("Time", ULong.class);
		cd2.addField("Source",Label.class);
		cd2.addField("SourceID", ULong.class);
		cd2.addField("State", Label.class);
		cd2.addField("StateID", ULong.class);
		cd2.addField("State_Label", Label.class);
		cd2.addField("Count",ULong.class);

		try{
			outputRec2 = cd2.createRecord();
			((DataProcessor.Output) getOutput(1)).setFormat(cd2);
		}
		catch (Exception e) {
			Logger.error( e.getMessage() );
			cd2 = null;
			// no point continuing
		}
	}


	public void processInput(IDataField [] data)
	{
		super.processInput(data);

		boolean go = false;

		// The base processing above runs whether or not output 1 is connected; only the per-event
		// records are skipped.
		if (outputs.get(1).getInput() == null) {		// did they ask for SET output?
    		return;
    	}

		for (EventGen egen : eventGenerators)
		{
			go = egen.conditionMatched(data);
			if (go)
			{
				TimedFSM activeFSM = null;
				int sfIndex = egen.getSourceFieldIndex();
				IDataField source = data[sfIndex];

				if( egen.isSourceNumeric() ) {
					int id = ((Numeric)source).intValue();
					activeFSM = findFsm(id);
				}
	    		else {
	    			String name = source.toString();
					activeFSM = findFsm(name);
	    		}

				if(activeFSM == null) {
					continue;
				}

				// Only events with value 1 store the auxiliary field, and only when that field is
				// numeric; other events leave the local data unchanged.
				if( egen.getEventValue() == 1 ) {         // set start data
					if(auxdataField_isnumeric) {
						activeFSM.setLocalData( ((Numeric)data[auxdataFieldIndex]).longValue());
					}
				}

				sendOutput2(activeFSM);
			}
		}
	}
    private void sendOutput2(TimedFSM fsm)
	{
    	// i walks the fields in the order they were added to cd2, so a field added there must be
    	// filled here at the same position.
    	int i=0;

    	((ULong)outputRec2[i++]).setLong(fsm.getLoTimeStamp());
    	((Label)outputRec2[i++]).setText(fsm.getName());
    	((ULong)outputRec2[i++]).setLong(fsm.getId());

    	int state = fsm.getCurrState();
    	((Label)outputRec2[i++]).setText(fsm.getStateName(state));
    	((ULong)outputRec2[i++]).setLong(state);

    	long val = fsm.getLocalData();
    	// Only state 1 reports the stored local data, as both the label text and the count; other
    	// states send a null label and an uninitialized count.
    	if(state == 1) {
    		((Label)outputRec2[i++]).setText(Long.toString(val));
    		((ULong)outputRec2[i++]).setLong(val);
    	}
    	else {
    		((Label)outputRec2[i++]).setText(null);
    		((ULong)outputRec2[i++]).setUninitialized();
    	}
    	IDataProcessor.IInput ip;
    	if ((ip = outputs.get(1).getInput()) != null) {
    		ip.processInput(outputRec2);
    	}
	}

    @Override
    public void reset() {
    	super.reset();
    	for (TimedFSM fsm : this.fsmArray) {
    		// Clears the data stored by value-1 events.
    		fsm.setLocalData(0);
    	}
    }
}

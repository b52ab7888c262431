/*
 * Forwards every input record unchanged to a single output while watching, for each master,
 * whether a Hwi load and a Swi load arrive between its first and second CPU load events. configure
 * builds an output format that copies the input fields and then clears all state. processInput
 * decodes the master, class, event and error fields into the shared decoded_data, forwards the
 * record, clears all tracking when data loss is flagged, and then calls determineLoadAccuracy.
 * That method reads decoded_data, so processInput must fill it first. A missing Hwi or Swi load
 * produces a warning status that lists every master warned so far.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.metadata.Level;
import com.ti.dvt.datamodel.metadata.StatusInfo;

import java.util.HashMap;
import java.util.Iterator;

public class LoadAccuracyDeterminer  extends DataPreparatorBase{


	private final int OP_CHANNEL = 0;

	public LoadAccuracyDeterminer() {
		
		classfield_present = true;

		errorfield_present = true;		
	}
	
	@Override
	public void reset() {
		// The warning map is cleared only here; the data-loss path in processInput calls
		// resetLoadAccuracyDetermination alone, so masters already warned stay listed.
		master_to_warning_reported_map.clear();
		resetLoadAccuracyDetermination();	
	}
	
	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		
		super.configure(fmt);
		
		try {
			// A NoSuchFieldException is only printed, and configuration still goes on to reset.
			configureOuput();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		reset();
	}

	
	private void configureOuput() 
			throws NoSuchFieldException, DataModel.ConfigurationException {

		ChannelDescriptor outfmt = new ChannelDescriptor("out");

		// The output copies each input field's name and type in order, so records forwarded by
		// processInput match its format.
		for(int i=0;i<inputfmt.fieldCount();i++) {
			outfmt.addField(inputfmt.fieldName(i), inputfmt.fieldType(i));
		}
		DataProcessor.Output output; 
		// An existing output is reused, so calling configure again does not add a second output.
		if(outputs.size() > 0) {
			output = outputs.get(0);
		} else {
			output = (DataProcessor.Output)addOutput();
		}
		output.setFormat(outfmt);

		output.configureConnection();
		
		try {
			// If creating the record fails, the exception is printed and oprecord keeps its
			// previous value.
			oprecord = outputs.get(0).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}		
	}	
	
	private HashMap<String, Boolean> master_to_hwiload_received_map = new HashMap();
	private HashMap<String, Boolean> master_to_swiload_received_map = new HashMap();  
	private HashMap<String, Integer> master_to_no_of_cpuloads_received_map = new HashMap(); 
	/**
	 * Besides the determined flag, having a key here marks a master as initialized for
	 * initializeLoadAccuracyData.
	 */
	private HashMap<String, Boolean> master_to_load_accuracy_determined_map = new HashMap();	
	/**
	 * The masters warned so far, used to build the warning text.
	 */
	private HashMap<String, Boolean> master_to_warning_reported_map = new HashMap();	
	

	private boolean isHwiLoadReceived(String master) {
		
		if(master_to_hwiload_received_map.containsKey(master))
		{
			return (master_to_hwiload_received_map.get(master)).booleanValue();
		} 
		else
			return false;
	}
	
	private void setHwiLoadReceived(String master, boolean value) {
		master_to_hwiload_received_map.put(master, value);
	}

	private boolean isSwiLoadReceived(String master) {
		
		if(master_to_swiload_received_map.containsKey(master))
		{
			return master_to_swiload_received_map.get(master).booleanValue();
		} 
		else
			return false;
	}
	
	private void setSwiLoadReceived(String master, boolean value) {
		master_to_swiload_received_map.put(master, value);
	}
	
	
	private int getCpuLoadsReceived(String master) {
		
		if(master_to_no_of_cpuloads_received_map.containsKey(master))
		{
			return (master_to_no_of_cpuloads_received_map.get(master)).intValue();
		} 
		else
			return 0;
	}	

	private void incrementCpuLoadsReceived(String master) {
		// Unboxing a missing entry throws NullPointerException, so initializeLoadAccuracyData must
		// have run for this master first.
		master_to_no_of_cpuloads_received_map.put(master, master_to_no_of_cpuloads_received_map.get(master)+1);	
	}	
	

	private boolean isLoadAccuracyDetermined(String master) {
		
		if(master_to_load_accuracy_determined_map.containsKey(master))
		{
			return (master_to_load_accuracy_determined_map.get(master)).booleanValue();
		} 
		else
			return false;
	}
	
	private void setLoadAccuracyDetermined(String master, boolean value) {
		master_to_load_accuracy_determined_map.put(master, value);
	}	
	
	private void initializeLoadAccuracyData(String master) {
		
		// After resetLoadAccuracyDetermination empties the maps, the next event for a master
		// recreates its entries with everything false and a count of zero.
		if(!master_to_load_accuracy_determined_map.containsKey(master)){

			master_to_hwiload_received_map.put(master, false);
			master_to_swiload_received_map.put(master, false);
			master_to_no_of_cpuloads_received_map.put(master, 0 );
			master_to_load_accuracy_determined_map.put(master, false);
		}
	}	
	
	public void resetLoadAccuracyDetermination() {
		
		master_to_hwiload_received_map.clear();
		master_to_swiload_received_map.clear();
		master_to_no_of_cpuloads_received_map.clear();
		master_to_load_accuracy_determined_map.clear();
	}
	
	public void determineLoadAccuracy(String master) {
	
		initializeLoadAccuracyData(master);
		
		// Once a master is determined, its later events are ignored until a reset.
		if(isLoadAccuracyDetermined(master))
			return;	
		
		// Is event Load
		if(isEventLoad(decoded_data.event_field)) {
			
			// Is Hwi Load 
			if(isClassHwi(decoded_data.evtclass_field)){
				setHwiLoadReceived(decoded_data.master_field, true);
			// Is Swi Load	
			} else if(isClassSwi(decoded_data.evtclass_field)) {
				setSwiLoadReceived(decoded_data.master_field, true);
			// Is CPU Load
			} else if(isClassCPU(decoded_data.evtclass_field)) {
				// Is it 1st CPU load ?
				if(getCpuLoadsReceived(decoded_data.master_field)==0){
					// discard all Hwi & Swi loads if CPU load is first
					setHwiLoadReceived(decoded_data.master_field, false);
					setSwiLoadReceived(decoded_data.master_field, false);
					
					// The count goes from 0 to 1. For the sequence CPU, Hwi, Swi, CPU no warning
					// is sent; for CPU, Hwi, CPU the second CPU load sends a warning.
					incrementCpuLoadsReceived(decoded_data.master_field);		
					
				} else if(getCpuLoadsReceived(decoded_data.master_field)==1){
					
					// Accuracy cannot be determined as Hwi & Swi loads have not been received
					if(!(isHwiLoadReceived(decoded_data.master_field) && isSwiLoadReceived(decoded_data.master_field))){

						String list_of_masters = "[";
						this.master_to_warning_reported_map.put(decoded_data.master_field, true);
						// The key put just above ensures the list is never empty. For masters A
						// and B this builds "[A,B," and the next steps turn it into "[A,B] ". The
						// order follows HashMap iteration.
						for (Iterator it = master_to_warning_reported_map.keySet().iterator(); it.hasNext();) { 

							Object key_channel = it.next();
							list_of_masters += key_channel + ",";
							
						}
						list_of_masters = list_of_masters.substring(0, (list_of_masters.length() - 1));							

						list_of_masters += "] ";
						// One status per originator is kept, so each warning replaces the last
						// with the full list of masters.
						sendMetadata(new StatusInfo(Level.WARNING, list_of_masters + "CPU load accuracy cannot be determined as Hwi and Swi loads have not been received", "LoadAccuracyDeterminer"));
						
					}
						
					// Mark accuracy determined
					setLoadAccuracyDetermined(decoded_data.master_field, true);							
					// The count reaches 2, but the determined flag already makes earlier calls
					// return.
					incrementCpuLoadsReceived(decoded_data.master_field);							
				}
			}
		}
	}
	
	
	@Override
	public void processInput(IDataField[] data) {
				
		// decoded_data is overwritten on each record and read by determineLoadAccuracy.
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.evtclass_field = data[class_ipfield_index].toString();
		decoded_data.event_field = data[event_ipfield_index].toString();
		// Get the Error 
		decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
	
		// Records are forwarded before analysis, so output does not depend on the load checks.
		outputs.get(OP_CHANNEL).sendInput(data);

		// Data loss clears the state of every master, not just this one, unless this master is
		// already determined.
		if(!isLoadAccuracyDetermined(decoded_data.master_field) && isErrorDataLoss(decoded_data.error_field))
		{
			resetLoadAccuracyDetermination();
		}

		determineLoadAccuracy(decoded_data.master_field);
	}

	@Override
	public void processDiscontinuity(String msg) {
		
		// A discontinuity is only passed on and leaves the tracking state unchanged.
		outputs.get(OP_CHANNEL).sendDiscontinuity(msg);
	}


}

package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

/**
 * This DP reads the Cycle and Function fields of its input and emits a record each time the
 * function name changes, carrying the cycle, the function, the presentation "State" and the
 * group "Function". On a discontinuity the last function seen is emitted once more.
 */
public class FunctionExecutionGraphDP extends DataProcessor implements IDataProcessor.IInput {
	
	/** input format as received from the DataModel */
    private IChannelDescriptor	inputFormat = null;

    /** output format */
    private IChannelDescriptor	outputFormat = null;
    
    /** reference to record */
    protected IDataField[] outputRecord;
    
    /** index of cycle field in inputs **/
    private int cycleFieldIndex;
    
    /** index of function field in inputs **/
    private int functionFieldIndex;
    
    /** used for comparison to see if the name has changed **/
    private String lastFunction = null;
    
    /** last value of cycle **/
    private long lastCycle = Integer.MAX_VALUE;
    
    /** used to bypass processing if input format was incorrect **/
    private boolean badInputData = false;

  	/**
	 * Class constructor
	 */
	public FunctionExecutionGraphDP() {
		super.setNumOutputs(1);
	}
	
	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		return (nInput==0) ? this : null;
	}
	
	@Override
	public void reset() {
	   // lastCycle is not reset, so a discontinuity right after reset emits nothing because
	   // lastFunction is null, not because the cycle is stale.
	   lastFunction = null;
	}
	
	@Override
	public void processInput(IDataField[] inputRecord) {
		if (badInputData) return;		//input format was not usable
		try {
       	   String currentFunction = inputRecord[functionFieldIndex].toString();
       	   // The cycle is updated for every record, even ones with an empty function, so the
       	   // discontinuity record carries the latest cycle seen. The cast requires the Cycle field
       	   // to be a LongInt, and the full long value is kept.
       	   lastCycle = ((LongInt)inputRecord[cycleFieldIndex]).longValue();
           
       	   // An empty function name neither emits a record nor resets lastFunction.
       	   if (currentFunction==null || currentFunction.length()==0) return;
           
           if(!currentFunction.equals(lastFunction)){
               lastFunction = currentFunction;
        	   // A new record is created for each emission because the downstream input may keep
        	   // the previous one.
        	   outputRecord = outputFormat.createRecord();
        	   
        	   outputRecord[0].copy(inputRecord[cycleFieldIndex]);
        	   outputRecord[1].copy(inputRecord[functionFieldIndex]);
        	   
        	   ((Label)outputRecord[2]).setText("State");
        	   ((Label)outputRecord[3]).setText("Function");
        	   
        	   ((Output)getOutput(0)).getInput().processInput(outputRecord);
           }
		}catch(Exception e){
			// Any failure while processing one record is printed and that record is skipped; later
			// records are still processed.
			e.printStackTrace();	//add console output with exception information
		}
	}	

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		//no configuration needed
	}
	
	@Override
	public void processDiscontinuity(String msg) {
		if (!badInputData) {
			try{
                if(lastFunction != null){
	    			// The closing record repeats the last function with the last cycle seen, so
	    			// the final state has an end point.
	    			outputRecord = outputFormat.createRecord();
	    			((LongInt)outputRecord[0]).setLong(lastCycle);
	    			((Label)outputRecord[1]).setText(lastFunction);
		    		((Label)outputRecord[2]).setText("State");
		    		((Label)outputRecord[3]).setText("Function");
	                ((Output)getOutput(0)).getInput().processInput(outputRecord);
                }
			} catch(Exception e) {
				e.printStackTrace();
				Logger.error(e.getMessage());
			}
		}
		((Output)getOutput(0)).sendDiscontinuity(msg);
	}	

	@Override
	public void processMetadata(IMetadata metadata) {
		this.sendMetadata(metadata);
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		// The flag is cleared first so that a successful reconfigure re-enables processing after
		// an earlier bad format.
		badInputData = false;
		try {
		   inputFormat = fmt;
		   // Both fields must exist; if a lookup fails, badInputData is set and all later input is
		   // ignored until configure succeeds.
		   functionFieldIndex = inputFormat.findField("Function");
		   cycleFieldIndex = inputFormat.findField("Cycle");
		   
		   outputFormat = new ChannelDescriptor("FunctionExecutionGraphChannel");
		   
		   outputFormat.addField("Cycle", inputFormat.fieldType(cycleFieldIndex));
		   outputFormat.addField("Function", inputFormat.fieldType(functionFieldIndex));
		   outputFormat.addField("Presentation", Label.class);
		   outputFormat.addField("Group", Label.class);
		   		   
		   ((Output)getOutput(0)).setFormat(outputFormat);
		}
		catch(Exception e) {
			e.printStackTrace();
			badInputData = true;
		}
	}

	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

}

/*
 * Turns ITM data trace records into access events that name the variable read or written. The last
 * colon-separated part of each record's Class label is a comp key. A record whose Data Message is
 * "Value" binds that key to the address in Data, resolved to a symbol name through the symbol
 * package. A later "Data value" record for the same key emits one output row with time, access,
 * address, variable, value and key text. configure must run before processInput because it finds
 * the input field indices and builds the reused output record. CPU name or out-file path metadata
 * marks the symbol source for reload on the next input.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.target.CpuInfo;
import com.ti.dvt.datamodel.metadata.target.ProgramLoadedEvent;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.util.HashMap;

/**
 * TODO : Make the field names in the  channel as variables
 *
 */
public class ITMDataTracePreparator extends DataProcessor implements IDataProcessor.IInput
{
	/**
	 * Splits outFilePaths into the array of paths handed to the symbol manager.
	 */
	public static final  String SYMBOL_FILE_DELIMETER= ",";
	
	/**
	 * Set by configureFormat when any of the four input fields is missing; processInput then drops
	 * every record until a later configure finds them all.
	 */
	private boolean cannotProceed = false;
	private IChannelDescriptor inputFormat = null;
		
    protected ISymbolPackage symbolPackage = null;
    protected String cpuName = null;
    protected String outFilePaths = null;
    /**
     * Starts true so the first processInput loads symbols; setCpuName, setOutFilePaths and a
     * ProgramLoadedEvent raise it again.
     */
    protected boolean symbolsSourceChanged = true;
	private DVTLogger dvtLogger = DVTLogger.getLogger(this);

    private static final String TIME_FIELD = "Time";
    private static final String CLASS_FIELD = "Class";
    private static final String DATA_FIELD = "Data";
    private static final String DATA_MESSAGE_FIELD = "Data Message";
    private static final String DATA_MESSAGE_ADDRESS_TAG = "Value";
    private static final String DATA_MESSAGE_VALUE_TAG = "Data value";

    // ip field indices
    private int ip_timeFieldIndex = -1;
    private int ip_classFieldIndex = -1;
    private int ip_dataFieldIndex = -1;
    private int ip_dataMessageFieldIndex = -1;
    
    // op field indices_
    private int op_timeFieldIndex = -1;
    private int op_accessFieldIndex = -1;
    private int op_addrFieldIndex = -1;
    private int op_variableFieldIndex= -1;
    private int op_valueFieldIndex = -1;
    /**
     * configureFormat fixes these to 0 through 5, the order in which the output fields are added.
     */
    private int op_keyFieldIndex = -1;
    
	private IChannelDescriptor outputFormat = null;
    /**
     * A single record is overwritten in place and sent for every emitted row, so downstream
     * receives the same array each time.
     */
    protected IDataField[] outputRecord;
    
    // maps a component to its variable name and to its address
    private HashMap<String,String> comp_to_variable_map = new HashMap<String, String>(); 
    /**
     * Filled together with comp_to_variable_map under the same key, so a key present in one is
     * present in the other.
     */
    private HashMap<String,Long> comp_to_address_map = new HashMap<String, Long>(); 

    public ITMDataTracePreparator()
	{
		super.setNumOutputs(1);
	}
	
	@Override
	public IDataProcessor.IInput getInput(int nInput) {
		// Only input 0 exists; any other index gets null.
		return (nInput == 0) ? this: null;
	}
	
	@Override
	public void reset() {
		dvtLogger.trace(this.getClass().getName(), "reset()", null, "Reset Exiting");
		// After clearing, "Data value" records are logged and dropped until a new "Value" record
		// binds their key again.
		comp_to_variable_map.clear();
		comp_to_address_map.clear();
	}
	
	@Override
	public void processInput(IDataField[] inputRecord) {
		dvtLogger.traceFinest(this.getClass().getName(), "processInput()", null, "processInput invoked");
		
		// Can not proceed if a field is missing in the channel 
		if(cannotProceed){
			return;
		}
		
		if(symbolsSourceChanged){
			
			// getSymbolPackage still sees the flag set, so it reloads before the flag is cleared;
			// the later lookup then reuses this cached package.
			symbolPackage = getSymbolPackage();
			symbolsSourceChanged = false;
		}
		
		// Records with an invalid Data number are skipped before either tag is examined.
		if(!((Numeric) inputRecord[ip_dataFieldIndex]).isValidNumber()){
			return;
		}
		
		// Stays -1 if the Data field is neither UInteger nor ULong.
		long data = -1;
		
		IDataField dataField = inputRecord[ip_dataFieldIndex];
		if(dataField instanceof UInteger){
			data= ((UInteger) dataField).longValue();
		}
		else if(dataField instanceof ULong){
			data= ((ULong) dataField).longValue();
		}
		
		String dataMessage = ((Label) inputRecord[ip_dataMessageFieldIndex]).toString();
		String class_value = ((Label) inputRecord[ip_classFieldIndex]).toString();
		
		//if data message contains address, put it in hashMap
		if(dataMessage.equals(DATA_MESSAGE_ADDRESS_TAG))
		{
			// Only the last part is used as the key; for Class "A:Write:C1" the key is "C1".
			String[] comp_split = class_value.split(":");
			String comp = comp_split[comp_split.length-1];
			// The first address seen for a key wins; later "Value" records for a bound key are
			// ignored, even with a different address.
			if(!comp_to_variable_map.containsKey(comp)){

				ISymbol[] symbol = getSymbolPackage().getSymbolByAddress(data, true);
				// The first matching symbol names the variable; with no match the hex address is
				// used instead, e.g. data 536870928 becomes "0x20000010".
				if(symbol != null && symbol.length != 0)
				{
					String variable = symbol[0].getSymbolName();
					comp_to_variable_map.put(comp, variable);
					dvtLogger.traceFine(this.getClass().getName(), "processInput", null,"Variable for "+comp+" having address 0x"+Long.toHexString(data)+" is " + symbol[0].getSymbolName());
				}
				else
				{
					comp_to_variable_map.put(comp, "0x"+Long.toHexString(data));
					dvtLogger.traceFine(this.getClass().getName(), "processInput", null,"No variable found for "+comp+" having address 0x"+Long.toHexString(data)+". Will use the address as symbol");
				}
				comp_to_address_map.put(comp,data);

			}
		}

		//for data value-- send output
		else if(dataMessage.equals(DATA_MESSAGE_VALUE_TAG))
		{
			String[] comp_split = class_value.split(":");
			String comp = comp_split[comp_split.length-1];
			// The second-to-last part is the access kind, e.g. "Write" for "A:Write:C1", so the
			// Class text must contain at least one colon here.
			String access = comp_split[comp_split.length-2];

			if(comp_to_variable_map.containsKey(comp))
			{
				String variable = comp_to_variable_map.get(comp);
				dvtLogger.traceFine(this.getClass().getName(), "processInput", null, access+" value for  "+comp +" having variable name "+variable+" is "+data);
				// The input's Time field object itself is placed in the output record, which works
				// because the output Time field was given the input's type.
				outputRecord[op_timeFieldIndex] = inputRecord[ip_timeFieldIndex];
				((Label)outputRecord[op_accessFieldIndex]).setText(access);
				((ULong)outputRecord[op_addrFieldIndex]).setLong(comp_to_address_map.get(comp));
				((Label)outputRecord[op_variableFieldIndex]).setText(variable);
				((ULong)outputRecord[op_valueFieldIndex]).setLong(data);
				// Any access other than "Write" or "Read" returns without sending, although the
				// record's fields have already been overwritten.
				if(access.equals("Write"))
				{
					((Label)outputRecord[op_keyFieldIndex]).setText("Write to "+ variable);
				}
				else if(access.equals("Read"))
				{
					((Label)outputRecord[op_keyFieldIndex]).setText("Read from "+ variable);
				}
				else
				{
					return;
				}
				
				((DataProcessor.Output) getOutput(0)).sendInput(outputRecord);
			}
			else
			{
				dvtLogger.traceFine(this.getClass().getName(), "processInput", null, "Could not determine variable for "+access+ " of "+comp+ " having value "+ data);
			}
			
		}
	}
	
	/**
	 * The binding maps are kept across a discontinuity; only downstream is told.
	 */
	@Override
	public void processDiscontinuity(String msg) {
		((DataProcessor.Output) getOutput(0)).getInput().processDiscontinuity(msg);
	}
	  
	@Override
	public void processMetadata(IMetadata metadata) {
		dvtLogger.trace(this.getClass().getName(), "processMetadata()", null, "processMetadata() invoked");
		 // Only the flag is raised here; the reload itself waits for the next processInput.
		 if (metadata instanceof  ProgramLoadedEvent)	{
			 // reload symbol package on the first event after program load
			 dvtLogger.trace(this.getClass().getName(), "processMetadata", null, "Received ProgramLoadedEvent event");
			 symbolsSourceChanged = true;
		 }
		 else if (metadata instanceof CpuInfo)
		 {
				dvtLogger.trace(this.getClass().getName(), "processMetadata", null, "Received CpuInfo");
			 	CpuInfo cpuInfo = (CpuInfo) metadata;
			 	// set CPU name or output file path, whichever is available
			 	if (cpuInfo.getName() != null) {
					String newCpuName = cpuInfo.getName();
					setCpuName(newCpuName);
					dvtLogger.traceFine(this.getClass().getName(), "processMetadata", null, "newCpuName = " + newCpuName);

			 	} else {
					String newOutFilePaths = cpuInfo.getOutFilesPaths();
					setOutFilePaths(newOutFilePaths);
					dvtLogger.traceFine(this.getClass().getName(), "processMetadata", null, "newOutFilePaths = " + newOutFilePaths);
			 	}
		 }
		
	        // pass on the metadata
	        sendMetadata(metadata);
			dvtLogger.trace(this.getClass().getName(), "processMetadata()", null, "processMetadata() exiting");

	}
	
	@Override
	/**
	 * A utility function to configure the input and out format for this DataPreparator
	 */
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		// Any exception from configureFormat, including a failed createRecord, is logged here, so
		// this method does not throw ConfigurationException.
		try {
			// Cleared first so a format that failed earlier does not block a complete one.
			cannotProceed = false;
			this.inputFormat = fmt;
			configureFormat();
		} catch (Exception e) {
			dvtLogger.logThrowable(this.getClass().getName(), "configure()", null, null, e);
		}
		
	}
	
	/**
	 * A utility function to configure the input and out format for this DataPreparator
	 * @throws Exception
	 */
	private void configureFormat() throws Exception {
		dvtLogger.trace(this.getClass().getName(), "configureFormat()", null, "configureFormat() invoked");
		
		outputFormat = new ChannelDescriptor("Output");

		
		try {
			ip_timeFieldIndex = inputFormat.findField(TIME_FIELD);
		} catch (NoSuchFieldException e) {
			ip_timeFieldIndex = -1;
			dvtLogger.logThrowable(this.getClass().getName(), "configureFormat()", null, TIME_FIELD + " Field not found", e);
		}

		try {
			ip_classFieldIndex = inputFormat.findField(CLASS_FIELD);
		} catch (NoSuchFieldException e) {
			ip_classFieldIndex = -1;
			dvtLogger.logThrowable(this.getClass().getName(), "configureFormat()", null, CLASS_FIELD + " Field not found", e);
		}

		try {
			ip_dataFieldIndex = inputFormat.findField(DATA_FIELD);
		} catch (NoSuchFieldException e) {
			ip_dataFieldIndex = -1;
			dvtLogger.logThrowable(this.getClass().getName(), "configureFormat()", null, DATA_FIELD + " Field not found", e);
		}

		try {
			ip_dataMessageFieldIndex = inputFormat.findField(DATA_MESSAGE_FIELD);
		} catch (NoSuchFieldException e) {
			ip_dataMessageFieldIndex = -1;
			dvtLogger.logThrowable(this.getClass().getName(), "configureFormat()", null, DATA_MESSAGE_FIELD + " Field not found", e);
		}
		
		// If any of the input fields are missing, Our DataProcessor can not proceed. Return
		if ((ip_timeFieldIndex == -1) || (ip_classFieldIndex == -1)
				|| (ip_dataFieldIndex == -1)
				|| (ip_dataMessageFieldIndex == -1)) {
			// The output format is still built and set even when fields are missing.
			cannotProceed = true;
		}
		
	
		// Output Time keeps the input Time field's type so the field object can be copied across
		// unchanged.
		outputFormat.addField("Time", inputFormat.fieldType(ip_timeFieldIndex));
		op_timeFieldIndex = 0;
		
		outputFormat.addField("Access",Label.class);
		op_accessFieldIndex = 1;
		
		outputFormat.addField("Address",ULong.class);
		op_addrFieldIndex = 2;
		
		outputFormat.addField("Variable",Label.class);
		op_variableFieldIndex = 3;
		
		outputFormat.addField("Value",ULong.class);
		op_valueFieldIndex = 4;

		outputFormat.addField("Key",Label.class);
		op_keyFieldIndex = 5;
		
		((DataProcessor.Output) getOutput(0)).setFormat(outputFormat);
				
		// A failure to create the record propagates to configure, where it is logged.
		try {
			outputRecord = outputFormat.createRecord();
		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public IDataProcessor getDataProcessor() {
		return (IDataProcessor) this;
	}
	
	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}	
	
    private ISymbolPackage getSymbolPackage()
    {
		dvtLogger.trace(this.getClass().getName(), "getSymbolPackage()", null, "getSymbolPackage() invoked");
        // Loads when nothing is cached or the source changed; with no CPU name and null or empty
        // paths, the previous package, possibly null, is returned.
        if ((symbolPackage == null) || symbolsSourceChanged) {
            if(cpuName == null)
            {
                // Using just the outfile path to load symbols
                if (outFilePaths != null && outFilePaths.length() != 0) {
                    // For "a.out,b.out" two paths are passed and the CPU argument is null.
                    symbolPackage = SymbolManager.get().getSymbolPackage(outFilePaths.split(SYMBOL_FILE_DELIMETER), null);
                }
            }
            else
            {
                // Using CPU object to load symbols
                IDECPU cpu = IDEAdapterManager.getCurrentIDE().getCPUByName(cpuName);
                // The CPU is looked up by name in the current IDE, and symbols come from it rather
                // than from file paths.
                symbolPackage = SymbolManager.get().getSymbolPackage(null, cpu);
            }
        } 

		dvtLogger.trace(this.getClass().getName(), "getSymbolPackage()", null, "getSymbolPackage() exiting");
        return symbolPackage;
    }
	
	@Override
	public int getNumInputs() {
		return 1;
	}

    // returns the cpu name
    public String getCpuName() {
        return cpuName;
    }

    // sets the cpu name; a change marks the symbol source as changed
    public void setCpuName(String cpuName) {
        // An equal value, null to null included, returns early so the flag is not raised and
        // symbols are not reloaded needlessly.
        if (cpuName == null) {
            if (this.cpuName == null) {
                return;     //already set to null so no change.
            }
        } else if (cpuName.equals(this.cpuName)) {
            return;
        }
        this.cpuName = cpuName;
        symbolsSourceChanged = true;
    }

    /**
     * Points to one or more output file paths, for symbol file read.
     * Expected format: Delimeter separated set of filename paths.
     * Delimeter as defined is "SYMBOL_FILE_DELIMETER".
     */
    public String getOutFilePaths() {
        return outFilePaths;
    }

    // sets the outFilePaths; a change marks the symbol source as changed
    // note that the expected message is full, comma separated list of out file paths.
    public void setOutFilePaths(String outFilePaths) {
        // Same change check as setCpuName: only a different value, null included, marks the symbol
        // source changed.
        if (outFilePaths == null) {
            if (this.outFilePaths == null) {
                return;
            }
        } else if (outFilePaths.equals(this.outFilePaths)) {
            return;
        }
        this.outFilePaths = outFilePaths;
        symbolsSourceChanged = true;
    }
}

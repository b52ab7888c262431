/*
 * Adapts a trace stream into three-field code coverage records: program address, CPU cycles and
 * instruction execution count. configure locates the source fields by name, trying a second name
 * when the first is absent, and builds the output format. processInput then copies those fields
 * into a new record for each valid input and sends it to output 0. configure must run before
 * processInput, because the field indexes start at -1.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

/**
 * Acts as its own single input, so getInput(0) returns this object and any other index returns
 * null.
 */
public class CodeCoverageInputAdapterDP extends DataProcessor implements IDataProcessor.IInput {
    private static final String PC_FIELD_NAME1 = "PC";
    
    private static final String PC_FIELD_NAME2 = "Load Address";
    
    private static final String CYCLES_FIELD_NAME1 = "cycle.CPU";
    
    private static final String CYCLES_FIELD_NAME2 = "Delta Cycles";
    
    private static final String INSTRUCTION_EXECUTION_COUNT = "Inst exec count";
    
    /**
     * Positions of the address and cycle fields in the input format, set by configure.
     */
    private int pcFieldIndex = -1, cycleFieldIndex = -1;

    /**
     * -1 when the input has no execution count field, in which case every output record counts one
     * execution.
     */
    private int instructionExecutionCountFieldIndex = -1;
    
    private IChannelDescriptor inputFormat = null;
    
    private IChannelDescriptor outputFormat = null;
    
    protected IDataField[] outputRecord;
    
    /**
     * Creates the adapter with a single output.
     */   
   public CodeCoverageInputAdapterDP() {
      super.setNumOutputs(1);
   }
   
   public int getNumInputs() {
      return 1;
   }
   
   public IInput getInput(int nInput) {
      return (nInput == 0) ? this : null;
   }
   
   public void reset() {
   }


   @Override
   public void processInput(IDataField[] inputRecord) {
       // Records whose address or cycle field is not a valid number are dropped without output.
       if (!(inputRecord[pcFieldIndex] instanceof Numeric) ||
               !((Numeric)inputRecord[pcFieldIndex]).isValidNumber() ||
               !(inputRecord[cycleFieldIndex] instanceof Numeric) ||
               !((Numeric)inputRecord[cycleFieldIndex]).isValidNumber())
           return;
       try {
           outputRecord = outputFormat.createRecord();
       } catch (IllegalAccessException e) {
           Logger.error("",e);
       } catch (InstantiationException e) {
           Logger.error("",e);
       }
       // Output positions are fixed by configure: 0 address, 1 cycles, 2 count.
       outputRecord[0].copy(inputRecord[pcFieldIndex]);
       outputRecord[1].copy(inputRecord[cycleFieldIndex]);
       // Without a count field, the third output field is the UInteger added by configure, set to
       // 1.
       if (instructionExecutionCountFieldIndex != -1)
           outputRecord[2].copy(inputRecord[instructionExecutionCountFieldIndex]);
       else
           ((UInteger)outputRecord[2]).setInteger(1);
       ((Output)getOutput(0)).getInput().processInput(outputRecord);
   }

   /* 
    * Handled by passing the discontinuity on through the output.
    */
   public void processDiscontinuity (String msg) {
         ((Output)getOutput(0)).sendDiscontinuity(msg);
   }
   
   /*
    * Handled by passing the metadata on to the connected DataProcessors.
    */
public void processMetadata(IMetadata metadata) {
      sendMetadata(metadata);
   }   
   
   /**
    * The address comes from "PC" or else "Load Address", and cycles from "cycle.CPU" or else
    * "Delta Cycles"; lacking either pair fails configuration. The output keeps each source field's
    * type but renames the fields to PC and CPU Cycles.
    */
   public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
       inputFormat = fmt;
       outputFormat = new ChannelDescriptor("CodeCoverage");
       try {
         pcFieldIndex = fmt.findField(PC_FIELD_NAME1);  
       } catch (NoSuchFieldException e) {
           try {
               pcFieldIndex = fmt.findField(PC_FIELD_NAME2);
           } catch (NoSuchFieldException e1) {
               throw new DataModel.ConfigurationException("PC or Load Address fields not found");
           }
       }
       outputFormat.addField(PC_FIELD_NAME1, fmt.fieldType(pcFieldIndex));
       try {
         cycleFieldIndex = fmt.findField(CYCLES_FIELD_NAME1);
       } catch (NoSuchFieldException e)
       {  
           try {
               cycleFieldIndex = fmt.findField(CYCLES_FIELD_NAME2);
           } catch (NoSuchFieldException e1) {
               throw new DataModel.ConfigurationException("cycle.CPU or Delta Cycles fields not found");
           }
       }
       outputFormat.addField("CPU Cycles", fmt.fieldType(cycleFieldIndex));
       //Check for instruction execution count field, if not present add it.
       try {
         instructionExecutionCountFieldIndex = fmt.findField(INSTRUCTION_EXECUTION_COUNT);
         outputFormat.addField(INSTRUCTION_EXECUTION_COUNT, fmt.fieldType(instructionExecutionCountFieldIndex));
       } catch (NoSuchFieldException e)
       {
           // A UInteger, which processInput relies on when it sets the count to 1.
           outputFormat.addField("Inst exec count", UInteger.class);
       }
       ((Output)getOutput(0)).setFormat(outputFormat);
   }

   /* 
    * Returns this DataProcessor.
    */
   public IDataProcessor getDataProcessor () {
      return this;
   }

    @Override
    public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
    }
   
   
}

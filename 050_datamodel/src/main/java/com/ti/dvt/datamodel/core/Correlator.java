/*
 * Merges records from several inputs into one output stream whose format is the union of their
 * fields. Each input's configure matches its fields to output fields by type and name, appends any
 * field it can't match, and stores an index map. Each record then starts from the output format's
 * default record, may get the input's name in a label field, receives the input's fields through
 * the map, and is sent out. All inputs share one default record and one output buffer, so
 * configure must run before processInput.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

import java.util.ArrayList;
import java.util.Objects;

class Correlator extends Encoder {
    private class Input implements IInput {
        private String inputName;
        private int fieldCount;
        // map[i] is the index in the output format of input field i
        private int[] map;
        /**
         * Reusing the shared buffer means the sent array is overwritten by the next record from
         * any input.
         */
        public void processInput(IDataField[] data) {
            IChannelDescriptor fmt = output.getFormat();
            if (null == output) return;
            int iField = fmt.fieldCount();
            // The default record and the output buffer are built on the first record, and rebuilt
            // whenever the output field count has changed since they were sized.
            if (null == defaultData || outputData.length != iField){
            	try {
					defaultData = fmt.createRecord();
				} catch (Exception e) {
					defaultData = null;
				}
                outputData = new IDataField[iField];
            }
            // Restoring defaults first keeps values from another input's previous record out of
            // fields this input lacks.
            while(iField-- > 0){
                outputData[iField] = defaultData[iField];
            }
            if (bCreateTypeField){
                if (outputData[0] instanceof Label)
                    ((Label)outputData[0]).setText(inputName);
            }
            // With map [1, 2] and data [a, b], outputData[1] becomes a and outputData[2] becomes
            // b.
            int i = fieldCount;
            while(i-- > 0){
                outputData[map[i]] = data[i];
            }
            output.sendInput(outputData);
        }
        
        public void processDiscontinuity(String message){
            output.sendDiscontinuity(message);
        }
        public IDataProcessor getDataProcessor() {
            return Correlator.this;
        }
        
        /**
         * For an output format of [type, x] and an input with fields x (same type) and y, the map
         * becomes [1, 2] and y is appended to the output format.
         */
        public void configure(IChannelDescriptor inputType) {
            IChannelDescriptor fmt = output.getFormat();
            fmt.fieldCount();
            inputName = inputType.name();
            fieldCount = inputType.fieldCount();
            map = new int[fieldCount];
            for(int i = 0; i < fieldCount; i++){
                boolean found = false;
                // Scanning downward means that if several output fields match, the highest index
                // is used.
                for(int j = fmt.fieldCount(); j-- > 0;){
                    if (fmt.fieldType(j) == inputType.fieldType(i)){
                        if (Objects.equals(fmt.fieldName(j), inputType.fieldName(i))){
                            found = true;
                            map[i] = j;
                            break;
                        }
                    }
                }
                if (!found) {
                    // The field count read before addField is the index the new field will take.
                    map[i] = fmt.fieldCount();
                    fmt.addField(inputType.fieldName(i), inputType.fieldType(i));
                }
            }
        }
        public void processMetadata(IMetadata metadata) {
            sendMetadata(metadata);
        }
        
        public void processInputBlock(RecordBlock recordBlock) {
            throw new UnsupportedOperationException();
        }
        
        public void configureRecordStorageBlock(
                RecordBlock recordStorageBlock) { 
        }


    }

    private IDataField[] defaultData;
    /**
     * When set, processInput writes the input's name into field 0 if that field is a Label.
     */
    private boolean bCreateTypeField;
    private IDataField[] outputData;
    ArrayList<IInput> inputs;
    
    public Correlator(){
        init("");
    }
    
    public Correlator(String typeFieldName){
        init(typeFieldName);
    }
    
    private void init(String typeFieldName){
        inputs = new ArrayList<IInput>();
        defaultData = null;
        outputData = null;
        bCreateTypeField = false;
        // An empty name creates no type field.
        if (typeFieldName.length() > 0){
            bCreateTypeField = true;
            output.getFormat().addField(typeFieldName, Label.class);
        }
    }
    
    /**
     * The returned input has no field map until configure is called on it.
     */
    public IInput createInput(IChannelDescriptor inputType) {
        IInput newInput = new Input();
        inputs.add(newInput);
        return newInput;
    }
    
    /**
     * Fields that this input added to the output format stay in it.
     */
    public void removeInput(IInput x){
        inputs.remove(x);
    }
    
    public int getNumInputs() {
        return inputs.size();
    }
    
    public IInput getInput(int nInput) {
        return inputs.get(nInput);
    }

    public void reset() {
    }
}

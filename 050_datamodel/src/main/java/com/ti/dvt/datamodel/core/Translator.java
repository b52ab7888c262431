package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * Abstract class to do some of the work associated with
 * writing a translator. 
 */
public abstract class Translator extends Encoder implements IDataProcessor.IInput {

    /** Called by viseditor to find out how many inputs you have. */
    public int getNumInputs() {
        // A translator has exactly one input, and that input is the object itself.
        return 1;
    }

    /** Called by viseditor to find ouput from */
    public IDataProcessor.IInput getInput(int n) {
        return (n==0) ? this : null;  // only one input
    }
       
    /** get reference to this object as an IDataProcessor. */
    public IDataProcessor getDataProcessor() { return this; }
        
    /** Input operators must not process input metadata ever. */
    public void processMetadata(IMetadata md) { 
        // pass along to outputs
        sendMetadata(md);
    }
        
    /** Input operators must not process input data. */
    public void processInputBlock(RecordBlock b) {
        // Translators only emit records, so block input is rejected.
        throw new UnsupportedOperationException();
    }
    
    /** And they don't store input records. */
    public void configureRecordStorageBlock(RecordBlock b) {
        // by default, throw stored data away.
    }

}

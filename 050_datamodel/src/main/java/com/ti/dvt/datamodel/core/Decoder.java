package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;

/**
 * Base class for single-input processors. The processor is its own and only input, at index 0.
 */
public abstract class Decoder extends DataProcessor implements IDataProcessor.IInput {
	/*
	 * IInput overrides:
	 */
    /**
     * This abstract class assumes one input per sub class instance. 
     * @return 1.
     */
    public int getNumInputs() {
    	return 1;
    }

    public IDataProcessor.IInput getInput(int index) {
    	return (index == 0)?this:null;
    }
    
    public IDataProcessor getDataProcessor() {
    	return this; 
    }
    
    /**
     * By default the metadata is passed through unchanged.
     */
    public void processMetadata(IMetadata metadata) {
		/* sub classes may override; by default metadata is passed through */
		sendMetadata(metadata);
	}

    public void configureRecordStorageBlock(RecordBlock recordStorageBlock)
	{
		/* sub classes should override */
	}

}

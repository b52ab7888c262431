/*
 * Decodes single or dual time-domain graph data. Incoming records are passed, together with a
 * shared buffer, to a CommonGraphDecoder; each discontinuity then flushes the buffer as numbered
 * output records, forwards the discontinuity and empties the buffer. All graph settings live in
 * the CommonGraphDecoder, and the accessors here only forward to it. configure must run first: it
 * resets the counter and buffer and builds the output format, whose field types depend on the Q
 * value, data type and graph type at that moment.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Translator;

import java.util.ArrayList;

public class SingleDualTimeCCSGraphDecoder extends Translator implements IGraphEnums, IGraphDecoder {

	
	/**
	 * Stores every setting and receives each input record together with buffer. It starts as a
	 * single-time graph.
	 */
	private CommonGraphDecoder common_decoder = new CommonGraphDecoder(graph_name[GraphType.SINGLE_TYPE.ordinal()]);

	public void setGraphType (String graph_type) {
		common_decoder.setGraphType (graph_type);
	}
	public String getGraphType () {
		return common_decoder.getGraphType ();
	}
	
	public Object getGraphTypeInfo() {
		return common_decoder.getGraphTypeInfo();
	}
	
	public void setInterleavedData (boolean interleaved_data) {
		common_decoder.setInterleavedData (interleaved_data); 
	}
	public boolean getInterleavedData () {
		return common_decoder.getInterleavedData ();
	}
	
	public Object getInterleavedDataInfo() {
		return getIndexIncrementInfo();
	}
	
	public void setQValue (int q_value) {
		common_decoder.setQValue (q_value);
	}
	public int getQValue () {
		return common_decoder.getQValue();
	}
	public Object getQValueInfo() {
		return common_decoder.getQValueInfo();
	}
	
	public void setBlockSize1 (int block_size_1) {
		common_decoder.setBlockSize1 (block_size_1);
	}
	public int getBlockSize1 () {
		return common_decoder.getBlockSize1();
	}
	public Object getBlockSize1Info() {
		return common_decoder.getBlockSize1Info();
	}
	
	public void setBlockSize2 (int block_size_2) {
		common_decoder.setBlockSize2 (block_size_2);
	}
	public int getBlockSize2 () {
		return common_decoder.getBlockSize2();
	}
	public Object getBlockSize2Info() {
		return common_decoder.getBlockSize2Info();
	}
	
	public void setIndexIncrement (int index_increment) {
		common_decoder.setIndexIncrement (index_increment);
	}
	public int getIndexIncrement () {
		return common_decoder.getIndexIncrement();
	}
	public Object getIndexIncrementInfo() {
		return common_decoder.getIndexIncrementInfo();
	}
	
	public void setDspDataType (String dsp_data_type) {
		common_decoder.setDspDataType (dsp_data_type);
	}
	public String getDspDataType () {
		return common_decoder.getDspDataType();
	}
	public Object getDspDataTypeInfo() {
		return common_decoder.getDspDataTypeInfo();
	}

	private IDataField outRecord[];
    private IChannelDescriptor inFmt=null;
	private double temp_dbl;
	/**
	 * Filled through common_decoder.processInput and read by processDiscontinuity, which takes
	 * each sample value from field 1 of an element.
	 */
	ArrayList<IDataField[]> buffer = new ArrayList<IDataField[]>();
    /**
     * Built by createOutRecord; processDiscontinuity creates a fresh record from it at each flush.
     */
    private IChannelDescriptor outFmt;
    /**
     * Running number written to field 0. It continues across flushes and only reset sets it back
     * to 0.
     */
    private int nRecords = 0;
    
	@Override
	public void processInput(IDataField[] data) {
		common_decoder.processInput(buffer, data);
	}

	// buffered samples are emitted when a discontinuity arrives
	@Override
	public void processDiscontinuity(String reason) {
		try {
			// If creation fails the exception is printed and the previous outRecord is used.
			outRecord = outFmt.createRecord();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
		}				
		// Single time takes every index-increment-th buffered sample, so an increment of 2 over 5
		// samples emits entries 0, 2 and 4; the increment must be positive for the loop to end.
		// Floating types are divided by 2^Q, so Q = 15 turns 16384.0 into 0.5.
		if (this.getGraphType().equalsIgnoreCase(graph_name[GraphType.SINGLE_TYPE.ordinal()])) {
			for (int i = 0; i < buffer.size(); i+=this.getIndexIncrement () ) {
				((com.ti.dvt.datamodel.core.ULong)outRecord[0]).setLong(nRecords);
	        	if (this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP32.ordinal()])) {
	        		temp_dbl = ((com.ti.dvt.datamodel.core.FloatingPoint)buffer.get(i)[1]).floatValue();
	        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(temp_dbl / Math.pow(2, this.getQValue()));
	        	}
	        	else if (this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP64.ordinal()])) {
	        		temp_dbl = ((com.ti.dvt.datamodel.core.FloatingPoint)buffer.get(i)[1]).doubleValue();
	        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(temp_dbl / Math.pow(2, this.getQValue()));
	        	}
	        	else {
	        		// This split mirrors createOutRecord, which made field 1 FloatingPoint exactly
	        		// when Q > 0 or the type is floating. The casts therefore hold only if Q and
	        		// the data type are unchanged since configure.
	        		if (this.getQValue() > 0) {
	        			temp_dbl = ((com.ti.dvt.datamodel.core.ULong)buffer.get(i)[1]).longValue();
	        			((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(temp_dbl / Math.pow(2, this.getQValue()));	        			
	        		}
	        		else
	        			((com.ti.dvt.datamodel.core.ULong)outRecord[1]).setLong(((com.ti.dvt.datamodel.core.ULong)buffer.get(i)[1]).longValue());
	        	}

	    		output.sendInput(outRecord); 
	    		nRecords++;
	  		}
		}
		else if (this.getGraphType().equalsIgnoreCase(graph_name[GraphType.DUAL_TIME.ordinal()])) {
			// The interleaved path ignores the index increment and numbers one record per pair.
			if (this.getInterleavedData() == true) {
				// Interleaved data pairs buffer[i] and buffer[i+1] into one record. With an odd
				// buffer size the last sample has no pair and is skipped.
				for (int i = 0; i + 1 < buffer.size(); i+=2 ) {
					// tmp starts as the first sample of the pair and is reassigned to the second
					// before field 2 is written.
					IDataField tmp[] = buffer.get(i);
					((com.ti.dvt.datamodel.core.ULong)outRecord[0]).setLong(nRecords);
		        	if (this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP32.ordinal()])) {
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign((double)((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).floatValue() / Math.pow(2, this.getQValue()));
		        		tmp = buffer.get(i+1);
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[2]).assign((double)((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).floatValue() / Math.pow(2, this.getQValue()));
		        	}
		        	else if (this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP64.ordinal()])) {
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).doubleValue() / Math.pow(2, this.getQValue()));
		        		tmp = buffer.get(i+1);
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[2]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).doubleValue() / Math.pow(2, this.getQValue()));
		        	}
		        	else {
		        		// The same Q rule applies to both channels: Q > 0 gives scaled doubles,
		        		// otherwise raw longs are copied.
		        		if (this.getQValue() > 0) {
		        			temp_dbl = (double)((com.ti.dvt.datamodel.core.ULong)buffer.get(i)[1]).longValue();
		        			((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(temp_dbl / Math.pow(2, this.getQValue()));
		        			temp_dbl = ((com.ti.dvt.datamodel.core.ULong)buffer.get(i+1)[1]).longValue();
		        			((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[2]).assign(temp_dbl / Math.pow(2, this.getQValue()));
		        		}
		        		else {
		        			((com.ti.dvt.datamodel.core.ULong)outRecord[1]).setLong(((com.ti.dvt.datamodel.core.ULong)tmp[1]).longValue());
		        			tmp = buffer.get(i+1);
		        			((com.ti.dvt.datamodel.core.ULong)outRecord[2]).setLong(((com.ti.dvt.datamodel.core.ULong)tmp[1]).longValue());
		        		}
		        	}
		    		output.sendInput(outRecord); 
		    		nRecords++;
		  		}
			}
			else {
				// Non-interleaved data holds channel 1 in the first half and channel 2 in the
				// second, so entry i pairs with i + size/2. Six samples with increment 1 give
				// (0,3), (1,4), (2,5); with seven samples the half is 3, so entry 6 is never read.
				for (int i = 0; i < buffer.size()/2; i+=this.getIndexIncrement () ) {
					IDataField tmp[] = buffer.get(i);
					((com.ti.dvt.datamodel.core.ULong)outRecord[0]).setLong(nRecords);
		        	// Floating-point samples are copied as they are in this path, without the 2^Q
		        	// division.
		        	if (this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP32.ordinal()])) {
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).floatValue());
		        		tmp = buffer.get(i + buffer.size()/2);
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[2]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).floatValue());
		        	}
		        	else if (this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP64.ordinal()])) {
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).doubleValue());
		        		tmp = buffer.get(i + buffer.size()/2);
		        		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[2]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)tmp[1]).doubleValue());
		        	}
		        	else {
			        	if (this.getQValue() > 0) {
	        			temp_dbl = (double)((com.ti.dvt.datamodel.core.ULong)buffer.get(i)[1]).longValue();
	        			((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[1]).assign(temp_dbl / Math.pow(2, this.getQValue()));
	        			temp_dbl = ((com.ti.dvt.datamodel.core.ULong)buffer.get(i + buffer.size()/2)[1]).longValue();
	        			((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[2]).assign(temp_dbl / Math.pow(2, this.getQValue()));
			        	}
			        	else {
		        		((com.ti.dvt.datamodel.core.ULong)outRecord[1]).setLong(((com.ti.dvt.datamodel.core.ULong)tmp[1]).longValue());
		        		tmp = buffer.get(i + buffer.size()/2);
		        		((com.ti.dvt.datamodel.core.ULong)outRecord[2]).setLong(((com.ti.dvt.datamodel.core.ULong)tmp[1]).longValue());
			        	}
		        	}
		    		output.sendInput(outRecord); 
		    		nRecords++;
		  		}
			}
		}
		
	    // propagate discontinuity downstream
		output.sendDiscontinuity(reason);
		// Clearing after forwarding makes each discontinuity flush exactly one block. Graph types
		// other than single or dual only forward and clear.
		buffer.clear();
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
        // save format
		
        this.inFmt = fmt;
		       		
		reconfigure();
	}

	@Override
	public void reset() {
		nRecords = 0;
		buffer.clear ();
	}
	
	/**
	 * Resets first, so a new format never emits samples or numbering buffered under the old one.
	 */
	private void reconfigure() {
        reset();
		createOutRecord();
		if (outRecord == null) return;
	}

	private void createOutRecord() {
        outRecord = null;
        // A null input format leaves outRecord null and keeps any outFmt built earlier.
        if (inFmt==null) return;
		
		outFmt = new ChannelDescriptor(this.getName());
		
		// Field 0 is always ULong because it carries the record number, not an input value.
		outFmt.addField (inFmt.fieldName(0), com.ti.dvt.datamodel.core.ULong.class);

		// integer output only for unscaled integer data, otherwise floating point
		if ((this.getQValue() <= 0) && (!this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP32.ordinal()])) && 
				(!this.getDspDataType().equals(dspdata_name[DspDataType.IEEEFP64.ordinal()]))) {
			outFmt.addField (inFmt.fieldName(1), com.ti.dvt.datamodel.core.ULong.class);
			// Dual time adds a second channel field of the same type. This check is
			// case-sensitive, while processDiscontinuity ignores case.
			if (this.getGraphType().equals(graph_name[GraphType.DUAL_TIME.ordinal()])) {
				outFmt.addField ("Data2", com.ti.dvt.datamodel.core.ULong.class);				
			}
		}
		else {
			outFmt.addField (inFmt.fieldName(1), com.ti.dvt.datamodel.core.FloatingPoint.class);
			if (this.getGraphType().equals(graph_name[GraphType.DUAL_TIME.ordinal()])) {
				outFmt.addField ("Data2", com.ti.dvt.datamodel.core.FloatingPoint.class);				
			}
		}

		output.setFormat(outFmt);
		
		outRecord = null;
		// If creation fails the method returns quietly with outRecord null and the connection
		// unconfigured.
		try {
			outRecord = outFmt.createRecord();
		} catch (IllegalAccessException e1) {
			return;
		} catch (InstantiationException e1) {
			return;
		}		

		// A configuration error is printed, not rethrown, so configure still returns normally.
		try {
			output.configureConnection();
		} catch (DataModel.ConfigurationException e) {
			e.printStackTrace();
		}
	}

}

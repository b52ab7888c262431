package com.ti.dvt.datamodel.core;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pairs start and stop events per source. On a stop, it sends one record per start, followed by
 * one stop record.
 */
public class EveDecoder extends PassthruDataProcessor {

	/**
	 * Timing for one source. segment_duration[i] is the gap from start i to start i+1, or to the
	 * end for the last start. For example, starts at 10 and 15 with an end at 30 give segments 5
	 * and 15.
	 */
	private class FSMInfo {
		
		// times when the FSM starts and the durations of its segments
		private ArrayList<Long> start_times = new ArrayList<Long>();
		private ArrayList<Long> segment_duration = new ArrayList<Long>();
		private long end_time;
	
		// last start time
		private long last_start_time;
		
		public FSMInfo(long time) {
			receiveStartEvent(time);
		}
		
		public void receiveStartEvent(long time) {	
			if (start_times.size() > 0)
				segment_duration.add(time - last_start_time);
			
			last_start_time = time;
			start_times.add(time);
		}
		
		/**
		 * Must follow at least one start, or the segment count will not match the start count.
		 */
		public void receiveEndEvent(long time) {
			end_time = time;
			segment_duration.add(time - last_start_time);
		}
		
		public long getEndTime() {
			return end_time;
		}
		
		public long getStartTime(int index) {
			return start_times.get(index);
		}
		
		public int getNumberOfStarts() {
			return start_times.size();
		}

		public long getSegmentTime(int index) {
			return segment_duration.get(index);
		}
	}
	
	/** Map from source name to its FSM timing info. */
	private HashMap<String, FSMInfo> source_to_fsm_map = new HashMap<String, FSMInfo>();
	
	private IDataField[] oprecord;
	
    /** Format of the input data. */
    private IChannelDescriptor inputfmt;
	 
	/** Input field number to extract.  */
	private int ip_time_field_no;
	private int ip_source_field_no;
	private int ip_srcEvent_field_no;

	private int op_time_field_no;
	 
	/** Field numbers in the output record.  */
	private int op_source_field_no;
	private int op_overall_field_no;
	private int op_segment_field_no;
	private int op_state_field_no;
	private int op_presentation_field_no;
	
	 
	private static String EVENT_START = "start";
	private static String EVENT_STOP = "stop";

	public EveDecoder() {
        super();
		createOutput();
	}
	
	/**
	 * Clears internal state of this object.
	 */
	public void reset() {
		source_to_fsm_map.clear();
		
	}
	
    /**
     * This method is part of the DataModel setup chain.  Call this method
     * before calling processInput or processDiscontinuity.
     * <p>
     * A missing input field is reported by throwing a ConfigurationException.
     * @param fmt  Channel format for data to be passed with processInput().
     * @throws DataModel.ConfigurationException
     */
	 public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
	        super.configure(fmt);

	        inputfmt=fmt;
	        ChannelDescriptor ch_descriptor = new ChannelDescriptor("Decoded Channel");

	        // If a field is missing, configuration stops with an exception.
	        try {
		        ip_time_field_no = inputfmt.findField("Local Timestamp");	        	
				ip_source_field_no = inputfmt.findField("Source");
		        ip_srcEvent_field_no = inputfmt.findField("srcEvent");
			} catch (NoSuchFieldException e1) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException("Can't find the input field " + e1.getMessage());
				c.setDataProcessor(this);
				throw c;
			}

	        // The output fields are numbered in the order they are added, so each op_ index must
	        // be taken right after its addField call.
	        int index = 0;
	        ch_descriptor.addField(inputfmt.fieldName(ip_time_field_no),ULong.class);
	        op_time_field_no = index++;
	        
	        ch_descriptor.addField(inputfmt.fieldName(ip_source_field_no),Label.class);
	        op_source_field_no = index++;

	        ch_descriptor.addField("Overall",ULong.class);
	        op_overall_field_no = index++;
	        
	        ch_descriptor.addField("Segment", ULong.class);
	        op_segment_field_no = index++;
	        
	        ch_descriptor.addField("State", Label.class);
	        op_state_field_no = index++;

	        ch_descriptor.addField("Presentation", Label.class);
	        op_presentation_field_no = index++;

	        try {
		        oprecord = ch_descriptor.createRecord();
	        } catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
	        
	        ((Output)getOutput(0)).setFormat(ch_descriptor);
	    }
	    
	    /**
	     * Tracks start and stop events per source and, when a source stops,
	     * sends one record per start followed by a stop record.
	     * @param data  Array of data fields which match the format passed into
	     *      configure().
	     */
    public void processInput(IDataField[] data) {
        // The timestamp is cast to LongInt, even though the output declares it as ULong.
        long time = ((LongInt)data[ip_time_field_no]).value;
        
        String source = ((Label)data[ip_source_field_no]).toString();
        String event = ((Label)data[ip_srcEvent_field_no]).toString();
        
        if (source_to_fsm_map.containsKey(source)) {
        	FSMInfo f = source_to_fsm_map.get(source);
        	
        	if (event.equals(EVENT_START)) {
        		f.receiveStartEvent(time);
        	} else if (event.equals(EVENT_STOP)) {
        		// Send table output for this FSM
        		f.receiveEndEvent(time);
        		// The entry is removed before sending, so a later start for this source begins a
        		// new sequence.
        		source_to_fsm_map.remove(source);

                ((Label)oprecord[op_source_field_no]).setText(source);
                ((Label)oprecord[op_presentation_field_no]).setText("State");
                ((Label)oprecord[op_state_field_no]).setText(EVENT_START);    			

                long end_time = f.getEndTime();
                
            	for (int i = 0; i < f.getNumberOfStarts(); i++) {
            		long start_time = f.getStartTime(i);
            	    ((ULong)oprecord[op_time_field_no]).setLong(start_time);
            	    
            	    // Only the first record carries the overall duration from the first start to
            	    // the stop. For example, starts at 10 and 15 with a stop at 30 give 20.
            	    if (i == 0)
                	    ((ULong)oprecord[op_overall_field_no]).setLong(end_time - start_time);
            	    else
                	    ((ULong)oprecord[op_overall_field_no]).setUninitialized();
            	    
            	    ((ULong)oprecord[op_segment_field_no]).setLong(f.getSegmentTime(i));
                    
                    this.outputs.get(0).sendInput(oprecord);
            	}
            	
        	    ((ULong)oprecord[op_time_field_no]).setLong(time);
        	    ((ULong)oprecord[op_overall_field_no]).setUninitialized();
        	    ((ULong)oprecord[op_segment_field_no]).setUninitialized();
                ((Label)oprecord[op_state_field_no]).setText(EVENT_STOP);    			
                this.outputs.get(0).sendInput(oprecord);
        	}
        } else {
        	// A stop with no open start is ignored, and so is any event that is neither start nor
        	// stop.
        	if (event.equals(EVENT_START)) {
        		source_to_fsm_map.put(source, new FSMInfo(time));
        	}
        }
        return;
    }

	 /**
	  * Passes a discontinuity to the next processor.  Normally this
	  * method should not be modified by subclasses.
	  * @param msg  Discontinuity message to pass to next processor.
	  */
	 public void processDiscontinuity(String msg) {
        int i = this.getNumOutputs();
        while ((i--) > 0) {
            if (this.outputs.get(i) != null) 
                this.outputs.get(i).sendDiscontinuity(msg);
        }
     }

	/**
	 * This method obtains a reference to the primary
	 * IDataProcessor for this class.
	 * @return 'this' for external callers to register for knowledge about
	 *     this DataProcessor via the IDataProcessor interface.
	 */
	public IDataProcessor getDataProcessor() {
    	return this;
    }

    public IInput getInput(int nInput) {
    	return (nInput == 0)?this:null;
    }
    
    public int getNumInputs() {
    	return 1;
    }

}

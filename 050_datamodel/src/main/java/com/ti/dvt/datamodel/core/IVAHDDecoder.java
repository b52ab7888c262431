/*
 * Decodes a stream of input records by putting an "MB" sequence number in front of each record's
 * fields, then forwarding the result to output 0 when its Time falls inside the configured window.
 * The sequence number counts records per EventString. A per-Source start/stop flag decides whether
 * a record is held back, sent now, or sent with its MB replaced by 65535. configure must run
 * before processInput, because it builds the reused output buffer and finds the field indexes.
 * processDiscontinuity releases any record still being held.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;

public class IVAHDDecoder
        extends PassthruDataProcessor
{
    private String start_time_str; /* Set through config file */
    private String end_time_str;   /* Set through config file */

    /**
     * The defaults cover the whole long range, so until setStartTime or setEndTime is called every
     * record passes inTimeRange.
     */
    private long start_time = Long.MIN_VALUE;
    private long end_time = Long.MAX_VALUE;

    private int time_field_no;
    /**
     * Built once in configure and reused for every input record, so anything that must outlive one
     * processInput call has to be copied.
     */
    private IDataField[] oprecord;

    private int count;
    private IChannelDescriptor inputfmt;
    private int ts_field_no;
    private int sourceID_field_no;
    private int srcEvent_field_no;
    private int eventString_field_no;

    /**
     * Per Source, true while a "start" has been seen without its "stop"; a source has no entry
     * until its first record.
     */
    protected HashMap <String, Boolean> stop_pending_map = new HashMap <String, Boolean> ();
    /**
     * Per EventString, the last MB number given out; the next record with that string gets this
     * value plus one.
     */
    protected HashMap <String, Integer> mb_no_map = new HashMap <String, Integer> ();

    public IVAHDDecoder() {
        super();
        createOutput();
    }

    public void reset() {
        count = 0;
        stop_pending_map.clear();
        mb_no_map.clear();
        backlog_present = false;
    }

    public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
        super.configure(fmt);
        inputfmt = fmt;

        // The output layout is MB at index 0 followed by every input field in input order, so
        // output index = input index + 1, which the copy loop in processInput depends on.
        ChannelDescriptor ch_descriptor = new ChannelDescriptor("Decoded Channel");
        ch_descriptor.addField("MB", ULong.class);

        for (int i = 0; i < fmt.fieldCount(); i++) {
            ch_descriptor.addField(fmt.fieldName(i), fmt.fieldType(i));
        }

        // All four lookups share one try, so a missing field skips the lookups after it and leaves
        // their indexes at their earlier values.
        try {
            ts_field_no = inputfmt.findField("Time");
            sourceID_field_no = ch_descriptor.findField("Source");
            srcEvent_field_no = ch_descriptor.findField("srcEvent");
            eventString_field_no = ch_descriptor.findField("EventString");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        time_field_no = -1;
        try {
            time_field_no = ch_descriptor.findField("Time");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            oprecord = ch_descriptor.createRecord();
            ((DataProcessor.Output) getOutput(0)).setFormat(ch_descriptor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set when a record is held back; the next processInput or processDiscontinuity sends it and
     * clears this.
     */
    private boolean backlog_present = false;
    private IDataField[] backlog_record;

    public void processInput(IDataField[] data) {
        int i;

        /* 0th element in opfmt is MB number, hence +1 */
        for (i = 0; i < data.length; i++)
            oprecord[1 + i] = (IDataField) data[i].clone();

        String source = ((Label)oprecord[sourceID_field_no]).toString();
        String src_event = ((Label)oprecord[srcEvent_field_no]).toString();
        String event_string = ((Label)oprecord[eventString_field_no]).toString();

        // Example: three records with EventString "E" get MB 0, 1, 2, and the first "F" after them
        // starts again at 0.
        if (mb_no_map.get(event_string) == null)
            count = 0;
        else
            count = mb_no_map.get(event_string) + 1;

        mb_no_map.put(event_string, count);

        ((ULong)oprecord[0]).setLong(count);

        // Will be executed only if there is SIMSTART event waiting to be processed.
        if (backlog_present)
        {
            // Found a semaphore message, determine if write it to output.
            if (inTimeRange(oprecord[time_field_no])) {
                (outputs.get(0)).sendInput(oprecord);

                (outputs.get(0)).sendInput(backlog_record);
            }
            // Both records go out only if the current record's Time is in range, with the current
            // one first. The held record's own time is not checked here, and the current record
            // skips the start/stop tracking below.
            backlog_present = false;
            return;
        }

        /* Track per source whether a start event is still waiting for its stop event. */
        if (stop_pending_map.get(source) == null)
            stop_pending_map.put(source, src_event.equals("start"));
        else {
            // Only a source's first record is decided by the branch above, which just stores
            // whether it was a start; every later record goes through the pending/not-pending
            // branches here.
            boolean sp = stop_pending_map.get(source);
            if(sp) {
                if(!src_event.equals("stop"))
                {
                    // Found SIMSTART event, store it for later use
                    backlog_record = new IDataField[oprecord.length];
                    // A deep copy is needed because oprecord is overwritten by the next input;
                    // this record is emitted only after that next one.
                    for (i = 0; i < oprecord.length; i++)
                        backlog_record[i] = (IDataField) oprecord[i].clone();
                    backlog_present = true;
                    return;
                }
                else
                // Found SIMSTOP event, reset map
                    stop_pending_map.put(source, false);
            }
            else
            {
                // A non-start event with no start pending rolls back the MB counter and is marked
                // 65535. Example: with "E" last given 2, the map goes back to 1 and the next "E"
                // gets 2 again; at 0 the entry is removed, so the next one gets 0.
                if(src_event.equals("start"))
                    stop_pending_map.put(source, true);
                else {
                    // Setting this to zero will result in group id 0 for mbno zero in a frame
                    // Setting it to previous stored group id will result in same group id for
                    //  mbno zero in first and second frame
                    // The semantics is some what fuzy in this case
                    if(count == 0)
                        mb_no_map.remove(event_string);
                    else
                        mb_no_map.put(event_string, count - 1);
                    ((ULong)oprecord[0]).setLong(65535);
                }
            }
        }

        if (inTimeRange(oprecord[time_field_no]))
        {
            (outputs.get(0)).sendInput(oprecord);
        }
    }

    private boolean inTimeRange(IDataField t_data)
    {
        long time = ((Numeric) t_data).longValue();
        // Inclusive at both ends: with start 100 and end 200, times 100 and 200 pass and 201 does
        // not.
        return (time >= start_time && time <= end_time) ? true : false;
    }

    public void processDiscontinuity(String msg) {
        // No later record will arrive to release a held record, so it is flushed here, checked
        // against its own time, before the discontinuity.
        if (backlog_present) {
            if (inTimeRange(backlog_record[time_field_no]))
                (outputs.get(0)).sendInput(backlog_record);
            backlog_present = false;
        }
        int no_outputs = getNumOutputs();
        // Forwards the message to every non-null output, from the highest index down to 0.
        while(no_outputs-- > 0)
            if (outputs.get(no_outputs) != null)
                (outputs.get(no_outputs)).sendDiscontinuity(msg);
    }

    /* Properties that can be set in the config file */

    public String getStartTime() {
        return start_time_str;
    }

    public void setStartTime(String value) {
        start_time_str = value;
        // The text is parsed as an int and then widened to the long bound.
        start_time = Integer.valueOf(start_time_str);
    }

    public Object getStartTimeInfo() {
        return new PropertyInfo(0);
    }

    public String getEndTime() {
        return end_time_str;
    }

    public void setEndTime(String value) {
        end_time_str = value;
        end_time = Integer.valueOf(end_time_str);
    }

    public Object getEndTimeInfo() {
        return new PropertyInfo(0);
    }

    public IDataProcessor getDataProcessor() {
        return this;
    }

    public IDataProcessor.IInput getInput(int nInput) {
        // Only input 0 exists; any other index gives null.
        return (nInput == 0) ? this : null;
    }
    public int getNumInputs() { return 1; }
}

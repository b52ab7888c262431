/*
 * Turns logger records into concurrency data, keeping only records from the SYSBIOS System Logger.
 * Each master's last task switch marks it Active or Idle, and a running count of Active masters is
 * kept along with its highest value. configure must run first: it builds two output formats and
 * one reusable record for each. After that, each processInput call may send a data-loss marker,
 * and each task switch sends two graph records (the new count and the master's state) plus one
 * data record. That data record holds the count before the switch and how long it lasted.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.DataLossInfo;

import java.util.HashMap;

/**
 *
 * A concrete class for preparing Concurrency graph data
 */
public class ConcurrencyDataPreparator extends DataPreparatorBase
{

    // output for single master being tracked
    private int time_graphOpfield_index;
    private int name_graphOpfield_index;
    private int concurrency_graphOpfield_index;
    private int presentation_graphOpfield_index;
    // for all cores
    private int time_dataOpfield_index;
    private int concurrency_dataOpfield_index;
    private int duration_dataOpfield_index;
    // all the states for the core
    protected enum StateType {eStateUnknown, eStateDataloss, eStateActive, eStateIdle};
    /**
     * Output indexes follow the order in which configureOuput fetches or adds outputs: the graph
     * output first, then the concurrency data output.
     */
    private final int GRAPH_CHANNEL = 0; // first channel for graph data
    private final int DATA_CHANNEL = 1;
    /**
     * Number of masters whose last task switch was to a non-idle task; max_concurrency holds the
     * highest value reached since the last reset.
     */
    private int concurrency = 0;
    private int max_concurrency = 0;
    /**
     * Inner class to store per-master information
     *
     * For each master, the time and state of the last task switch are kept
     */
    private class MasterInfo
    {
        /**
         * Stays 0 until the master's first task switch, and handleDataLoss treats 0 as no switch
         * seen yet.
         */
        long last_time;
        int state;

        public MasterInfo()
        {
            // Masters start idle, so a first switch to the idle task is not a change and does not
            // lower the count.
            state = StateType.eStateIdle.ordinal();
        }
        /**
         * Always stores the new time and state, and reports whether the state differs from the
         * stored one. Callers adjust concurrency only on a change, so repeated Active or repeated
         * Idle switches are counted once.
         */
        public boolean receivedNew(long time, int state)
        {
            boolean changed = state != this.state;
            last_time = time;
            this.state = state;
            return changed;
        }

    }
    /**
     * Zero means no logger record has been processed since the last reset; the first record's
     * timestamp then replaces it.
     */
    long start_time = 0;
    /**
     * Time of the last task switch sent on the data channel, used to measure how long the previous
     * concurrency level lasted.
     */
    long last_time_processed;
    // map from master strings to master info
    private HashMap<String, MasterInfo> master_to_info_map = new HashMap<String, MasterInfo>();

    public ConcurrencyDataPreparator()
    {
        classfield_present = true;
        errorfield_present = true;
    }

    @Override
    public void reset()
    {
        master_to_info_map.clear();
        concurrency = max_concurrency = 0;
        start_time = 0;
    }
    @Override
    public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
    {
        // The base configuration runs before outputs are built; a NoSuchFieldException from output
        // setup is only printed, and reset still runs afterwards.
        super.configure(fmt);
        try
        {
            configureOuput();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        // Clears per-master states, the counts and the start time, so a reconfigured preparator
        // starts from zero concurrency.
        reset();
    }

    private void configureOuput() throws NoSuchFieldException, DataModel.ConfigurationException
    {
        ChannelDescriptor outfmtGraph = new ChannelDescriptor("out_graph");
        int index = 0;
        outfmtGraph.addField("Time", ULong.class);
        outfmtGraph.addField("Name", Label.class);
        outfmtGraph.addField("Concurrency", Label.class);
        outfmtGraph.addField("Presentation", Label.class);

        time_graphOpfield_index  = index++;
        name_graphOpfield_index = index++;
        concurrency_graphOpfield_index = index++;
        presentation_graphOpfield_index = index++;

        DataProcessor.Output outputForGraph;
        // Existing outputs are reused rather than added, so configuring again does not create
        // extra outputs.
        if(outputs.size() > 0)
            outputForGraph = outputs.get(0);
        else
            outputForGraph = (DataProcessor.Output)addOutput();
        outputForGraph.setFormat(outfmtGraph);
        outputForGraph.configureConnection();

        // Output format for the concurrency data
        ChannelDescriptor outfmtData = new ChannelDescriptor("out_data");
        index = 0;
        outfmtData.addField("Time", ULong.class);
        outfmtData.addField("Concurrency", UInteger.class);
        outfmtData.addField("Duration", ULong.class);

        time_dataOpfield_index  = index++;
        concurrency_dataOpfield_index  = index++;
        duration_dataOpfield_index  = index++;

        DataProcessor.Output outputForData;
        if(outputs.size() > 1)
            outputForData = outputs.get(1);
        else
            outputForData = (DataProcessor.Output)addOutput();

        outputForData.setFormat(outfmtData);
        outputForData.configureConnection();

        try
        {
            // One record per output is created here and reused for every send; each send
            // overwrites its fields before sending.
            oprecord = outputs.get(0).getFormat().createRecord();
            oprecord2 = outputs.get(1).getFormat().createRecord();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        // always set Presentation column to "State" - this field will only
        // contain this text
        ((Label)oprecord[presentation_graphOpfield_index]).setText("State");

    }

    @Override
    public void processInput(IDataField[] data)
    {
        decoded_data.time_field = ((ULong)data[time_ipfield_index]).longValue();
        decoded_data.master_field = data[master_ipfield_index].toString();
        decoded_data.event_field = data[event_ipfield_index].toString();
        decoded_data.data_field = data[source_ipfield_index].toString();
        decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
        decoded_data.logger_field = data[logger_ipfield_index].toString();
        String logger = decoded_data.master_field+ ":"+decoded_data.logger_field;

        MasterInfo master_info;

        // If this is not Sysbios system logger, ignore
        if ((decoded_data.logger_field).equals("SYSBIOS System Logger")==false)
        {
            // Records from other loggers leave the start time, master states and data-loss
            // handling untouched.
            return;
        }
        // this is first timestamp
        if (start_time == 0)
        {
            start_time = decoded_data.time_field;
            last_time_processed = start_time;
        }

        // get or create and initialize master info for the master
        if (master_to_info_map.containsKey(decoded_data.master_field) == true)
        {
            master_info = master_to_info_map.get(decoded_data.master_field);
        }
        else
        {
            master_info = new MasterInfo();
            master_to_info_map.put(decoded_data.master_field, master_info);
        }
        // has dataloss error code?
        handleDataLoss(logger);

        // The count before this event is the level that held during the interval ending now, so it
        // goes into the data record. Example: last switch at 100 with concurrency 1, then a second
        // master turns Active at 250; the data record is (250, 1, 150) and concurrency becomes 2.
        int prev_concurrency = concurrency;
        if (isEventTaskSwitch(decoded_data.event_field))
        {
            int state;
            if (isIdleTask(decoded_data.data_field) == true)
            {
                // cancels previous Valid state
                state = StateType.eStateIdle.ordinal();
                boolean changed = master_info.receivedNew(decoded_data.time_field, state);
                if (changed == true)
                {
                    concurrency--;
                }
            }
            else // Active
            {
                state = StateType.eStateActive.ordinal();
                boolean changed = master_info.receivedNew(decoded_data.time_field, state);
                if (changed == true)
                {
                    concurrency++;
                    if (concurrency > max_concurrency)
                    {
                        max_concurrency = concurrency;
                    }
                }
            }
            // Each task switch yields two graph records sent through the shared record: the new
            // count on a row named Concurrency, then the master's state name on its own row.
            outputRecord("Concurrency", decoded_data.time_field, String.valueOf(concurrency));
            outputRecord(decoded_data.master_field, decoded_data.time_field, state_name[state]);
            ((ULong)oprecord2[time_dataOpfield_index]).setLong(decoded_data.time_field);
            ((UInteger)oprecord2[concurrency_dataOpfield_index]).setInteger(prev_concurrency);
            ((ULong)oprecord2[duration_dataOpfield_index]).setLong(decoded_data.time_field - last_time_processed);
            outputs.get(DATA_CHANNEL).sendInput(oprecord2);
            // Only task switches move this mark, so other events fall inside the interval that
            // ends at the next switch.
            last_time_processed =  decoded_data.time_field;
        }

    }

    /**
     * Output a record
     */
    public void outputRecord(String channel, long time, String state)
    {
        ((ULong)oprecord[time_graphOpfield_index]).setLong(time);
        ((Label)oprecord[name_graphOpfield_index]).setText(channel);
        // either state or concurrency is written
        ((Label)oprecord[concurrency_graphOpfield_index]).setText(state);
        // The Presentation field keeps the text set in configureOuput because it is never
        // overwritten here.
        outputs.get(GRAPH_CHANNEL).sendInput(oprecord);
    }

    /**
     * Discontinuity has been received from datamodel package, so send it on the output
     *
     * @param msg
     */
    @Override
    public void processDiscontinuity(String msg)
    {
        // Both outputs get the same message, graph output first.
        outputs.get(GRAPH_CHANNEL).sendDiscontinuity(msg);
        outputs.get(DATA_CHANNEL).sendDiscontinuity(msg);
    }

    /**
     * Indexed by StateType ordinal, so the order of names must match the enum.
     */
    protected String state_name[] = {"Unknown", "~data loss","Active", "Idle"};

    public boolean handleDataLoss(String logger)
    {
        if(isErrorDataLoss(decoded_data.error_field))
        {
            MasterInfo master_info = master_to_info_map.get(decoded_data.master_field);
            // A master with no task switch yet is marked at start_time (start_time-1 plus 1);
            // otherwise it is marked one tick after its last switch. Example: last_time 700 gives
            // a data-loss entry at 701, while last_time 0 with start_time 500 gives 500.
            long time = master_info.last_time != 0 ? master_info.last_time : start_time-1;
            outputRecord(decoded_data.master_field, time + 1, state_name[StateType.eStateDataloss.ordinal()]);
            // Metadata is sent again for every record that carries the data-loss error code.
            sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
            return true;
        }
        return false;
    }

}

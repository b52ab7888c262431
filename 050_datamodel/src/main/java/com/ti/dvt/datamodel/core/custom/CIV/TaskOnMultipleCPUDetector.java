/*
 * Rewrites task START and STOP events so that a task running on more than one CPU at once is shown
 * on an extra lane, CPU value 4. processInput drops INTERMEDIATE events and finds or adds the task
 * in a table of up to 512 entries. It then counts the task's unmatched STARTs and records the CPU
 * of each START. On a stop that leaves exactly one run, it re-sends a START on the remaining CPU.
 * The table and its size are static, so all instances share them, and reset zeroes the used
 * entries.
 */
package com.ti.dvt.datamodel.core.custom.CIV;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.ui.PropertyInfo;

public class TaskOnMultipleCPUDetector extends Translator {

    private IChannelDescriptor inputfmt;
    private String args;
    private static final long START = 0;
    private static final long INTERMEDIATE = 2;
    private static final long INVALID = 255;

    private static final long CPU_MAX = 4;
    private static final int TASK_MAX = 512;
    private static final int START_MAX = 8;



    /**
     * Per-task record: task_count is the number of STARTs not yet matched by a stop, and
     * start_count is how many CPU fields cpu_list holds in arrival order, capped at 8.
     */
    class taskType { //node
        long task_id;
        int start_count=0; // number of starts recorded in cpu_list
        int task_count=0;  //number of task occuring in the system
        LongInt cpu_list[]= new LongInt[START_MAX];
    }

    static int listSize = 0;
    /**
     * Assigned only in the START branch, so it holds the START value whenever it is re-sent.
     */
    static LongInt start_loc;
    static taskType taskList[]= new taskType[TASK_MAX];

    @Override
    public void reset()
    {
        for(int i=0;i<listSize;i++) {
            taskList[i].task_count = 0;
            taskList[i].start_count = 0;
        }
        listSize = 0;
    }


    @Override
    public void
    configure(IChannelDescriptor format)
            throws DataModel.ConfigurationException
    {
        inputfmt = format;
        output.setFormat(format);
        configure(model);
    }

    @Override
    public void processInput(IDataField[] original)
    {
        IDataField[] data=new IDataField[original.length];
        IDataField[] sdata=new IDataField[original.length];

        int cpu_fno=-1,id_fno=-1,time_fno=-1,loc_fno=-1;

        try{

            cpu_fno=inputfmt.findField("CPU");
            id_fno=inputfmt.findField("ID");
            time_fno=inputfmt.findField("time");
            loc_fno=inputfmt.findField("LOC");
        }catch (NoSuchFieldException e){
            e.printStackTrace();
            return;
        }

        data[cpu_fno]=(IDataField)original[cpu_fno].clone();
        data[id_fno]=(IDataField)original[id_fno].clone();
        data[time_fno]=(IDataField)original[time_fno].clone();
        data[loc_fno]=(IDataField)original[loc_fno].clone();

        if (((LongInt) data[loc_fno]).longValue() == INTERMEDIATE)
        {
            return;
        }


        Long task_id = new Long(((LongInt)data[id_fno]).longValue());

        int taskIdx = -1; //invalid;

        for(int i=0; i<listSize; i++)
        {
            if(taskList[i].task_id == task_id.longValue())
            {
                taskIdx = i;
                break;
            }
        }

        if(taskIdx == -1)
        {
            // When the table is full the last entry is reused for the new id instead of
            // indexing past the array end.
            taskIdx = (listSize < TASK_MAX) ? listSize : TASK_MAX - 1;

            if(listSize < TASK_MAX){
                listSize++;
                taskList[taskIdx] = new taskType();
            }
            taskList[taskIdx].task_id = task_id;
            taskList[taskIdx].task_count=0;
            taskList[taskIdx].start_count=0;
        }

        // Example for task 9: a START on CPU 0 at time 10 is sent as is; a START on CPU 2 at time
        // 20 is sent with CPU 4; a third overlapping START would only be counted, not sent.
        if (((LongInt) data[loc_fno]).longValue() == START){
            taskList[taskIdx].task_count++;
            // Remember the start location for the start event re-sent later

            start_loc = new LongInt(((LongInt) data[loc_fno]).longValue());
            int start_count= taskList[taskIdx].start_count;
            if(start_count < START_MAX) {


                taskList[taskIdx].cpu_list[start_count] = new LongInt();

                // Stores the caller's CPU field itself, not the clone; after 8 recorded starts,
                // further CPUs are not kept.
                taskList[taskIdx].cpu_list[start_count] = (LongInt) original[cpu_fno];

                taskList[taskIdx].start_count++;

            }

            if(taskList[taskIdx].task_count >=2)
                ((LongInt)data[cpu_fno]).setLong(CPU_MAX);
            if(taskList[taskIdx].task_count <=2)
                output.sendInput(data);
        }


        else {
            // Every LOC value other than START and INTERMEDIATE is treated as a stop.
            LongInt cpu_val;
            cpu_val = new LongInt(((LongInt) data[cpu_fno]).longValue());

            int start_count = taskList[taskIdx].start_count;
            if(taskList[taskIdx].task_count>0)
                taskList[taskIdx].task_count--;

            // Invalidate the stopping cpu in the start list while the task still runs elsewhere
            if(taskList[taskIdx].task_count >=1)
            {
                LongInt initVal = new LongInt(INVALID);
                // The search starts from the newest entry and marks only the first match INVALID,
                // so a CPU started twice keeps its older entry.
                for(int i=start_count-1; i>=0; i--)
                {
                    if (taskList[taskIdx].cpu_list[i].longValue() == cpu_val.longValue())
                    {
                        taskList[taskIdx].cpu_list[i] = initVal;
                        break;
                    }
                }

            }

            // Continuing the example: a STOP on CPU 0 at time 30 drops the count to 1, marks CPU
            // 0's entry INVALID and is sent with CPU 4; a later STOP on CPU 2 at time 40 drops the
            // count to 0 and is sent with CPU 2.
            if(taskList[taskIdx].task_count <= 1) {
                if(taskList[taskIdx].task_count ==1)
                    ((LongInt)data[cpu_fno]).setLong(CPU_MAX);

                output.sendInput(data);
            }

            if(taskList[taskIdx].task_count ==1)
            {
                // Falls back to the first entry when no valid entry is found; in the example,
                // after the STOP at time 30 a START on CPU 2 at time 30 is sent, so the task
                // reappears on its remaining CPU.
                LongInt last_cpu= taskList[taskIdx].cpu_list[0];

                for(int i=start_count-1; i>=0; i--)
                {
                    if(taskList[taskIdx].cpu_list[i].longValue() != INVALID)
                    {
                        last_cpu = taskList[taskIdx].cpu_list[i];
                        break;
                    }
                }

                // The re-sent START uses the stored CPU field and start_loc objects themselves,
                // plus clones of the stop event's ID and time; other slots stay null.
                sdata[cpu_fno] = last_cpu;
                sdata[id_fno] = (IDataField)original[id_fno].clone();
                sdata[time_fno] = (IDataField)original[time_fno].clone();
                sdata[loc_fno] = start_loc;

                output.sendInput(sdata);
            }

            // The CPU list restarts only once every run has stopped; older entries are then
            // overwritten by later starts.
            if(taskList[taskIdx].task_count ==0) {
                taskList[taskIdx].start_count = 0;
            }

        }

    }

    @Override
    public void processDiscontinuity(String info)
    {
        output.sendDiscontinuity(info);
    }

	/***********argument property *****************/

    public String
    getArguments(){
        return args;
    }

    public void
    setArguments(String args) throws DataModel.ConfigurationException{
        this.args = args;
        if (inputfmt != null) {
            configure(inputfmt);
        }
    }

    public Object
    getArgumentsInfo(){
        return new PropertyInfo(0);
    }

}

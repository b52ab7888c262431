/*
 * Filters trace events so that, for each CPU and task ID, START and STOP pass only when they
 * alternate. INTER events always pass, and any other LOC value is dropped. processInput reads each
 * event's CPU, ID and LOC fields and picks one of four maps by CPU. That map keeps a one-element
 * list per task holding its state: 0 for stopped, 5 for started. reset empties the maps so every
 * task begins stopped, and configure passes the input format through unchanged to the output.
 */
package com.ti.dvt.datamodel.core.custom.CIV;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorCorrection extends Translator {
    private IChannelDescriptor inputfmt;
    private int count;
    private String args;
    /**
     * Static, so shared by every instance; each flag only holds the state read or written for the
     * current event and is overwritten before it is read.
     */
    private static int flag0=0,flag1=0,flag2=0,flag3=0;
    private static int CPU0=0,CPU1=1,CPU2=2,CPU3=3;
    private static int START=0,STOP=1,INTER=2;
    /**
     * Maps task ID to a one-element list whose element is the task's state on CPU 0; the list is
     * changed in place, so later updates reach the map without another put. The other three maps
     * work the same way.
     */
    private HashMap<Long, ArrayList<Integer>>mapcpu0=new HashMap<Long, ArrayList<Integer>>();
    private HashMap<Long, ArrayList<Integer>>mapcpu1=new HashMap<Long, ArrayList<Integer>>();
    private HashMap<Long, ArrayList<Integer>>mapcpu2=new HashMap<Long, ArrayList<Integer>>();
    private HashMap<Long, ArrayList<Integer>>mapcpu3=new HashMap<Long, ArrayList<Integer>>();
    /**
     * Clearing the maps returns every task to state 0, because a task with no entry gets a fresh
     * list holding 0.
     */
    @Override
    public void reset() {
        this.count=0;
        flag0=-1;
        flag1=-1;
        flag2=-1;
        flag3=-1;
        mapcpu0.clear();
        mapcpu1.clear();
        mapcpu2.clear();
        mapcpu3.clear();
    }

    /**
     * The output uses the same format as the input, since events are forwarded unmodified; the
     * stored format is what processInput searches for field positions.
     */
    @Override
    public void
            configure(IChannelDescriptor format)
            throws DataModel.ConfigurationException
    {
        inputfmt = format;
        output.setFormat(format);
        configure(model);
    }

    // Per CPU and task id, forwards START and STOP only when they alternate; intermediate events always pass
    @Override
    public void processInput(IDataField[] data)
    {
       // Field positions are looked up again on every event; if any of the four names is missing,
       // the event is dropped after the stack trace is printed.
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
        // Fresh lists; each is used only when its CPU's map has no entry for the task ID yet.
        ArrayList<Integer> listcpu0=new ArrayList<Integer>();
        ArrayList<Integer> listcpu1=new ArrayList<Integer>();
        ArrayList<Integer> listcpu2=new ArrayList<Integer>();
        ArrayList<Integer> listcpu3=new ArrayList<Integer>();

        if(((LongInt) data[cpu_fno]).longValue()==CPU0) {

           // A task seen for the first time on this CPU starts in state 0, so its first START is
           // accepted and a leading STOP is dropped.
           if(mapcpu0.get(new Long(((LongInt)data[id_fno]).longValue()))==null){
               listcpu0.add(0);
               listcpu0.set(0,0);
           }
            else{
               listcpu0=mapcpu0.get(new Long(((LongInt)data[id_fno]).longValue()));
           }
           mapcpu0.put(new Long(((LongInt)data[id_fno]).longValue()),listcpu0);

            // Example for task 7 on CPU 0: START is sent and the state becomes 5; a second START
            // is dropped; INTER is sent; STOP is sent and the state returns to 0; a second STOP is
            // dropped.
            if (((LongInt) data[loc_fno]).longValue() == START) {
                flag0=listcpu0.get(0);
                if(flag0==0) {
                    output.sendInput(data);
                    flag0 = 5;
                    listcpu0.set(0,flag0);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == STOP) {
                flag0=listcpu0.get(0);
                if(flag0==5) {
                    output.sendInput(data);
                    flag0 = 0;
                    listcpu0.set(0,flag0);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == INTER) {
                output.sendInput(data);
            }


        }
        else if(((LongInt) data[cpu_fno]).longValue()==CPU1) {
            if(mapcpu1.get(new Long(((LongInt)data[id_fno]).longValue()))==null){
                listcpu1.add(0);
                listcpu1.set(0,0);
            }
            else{
                listcpu1=mapcpu1.get(new Long(((LongInt)data[id_fno]).longValue()));
            }
            mapcpu1.put(new Long(((LongInt)data[id_fno]).longValue()),listcpu1);

            if (((LongInt) data[loc_fno]).longValue() == START) {
                flag1=listcpu1.get(0);
                if(flag1==0) {
                    output.sendInput(data);
                    flag1 = 5;
                    listcpu1.set(0,flag1);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == STOP) {
                flag1=listcpu1.get(0);
                if(flag1==5) {
                    output.sendInput(data);
                    flag1 = 0;
                    listcpu1.set(0,flag1);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == INTER) {
                output.sendInput(data);
            }


        }
        else if(((LongInt) data[cpu_fno]).longValue()==CPU2) {
            if(mapcpu2.get(new Long(((LongInt)data[id_fno]).longValue()))==null){
                listcpu2.add(0);
                listcpu2.set(0,0);
            }
            else{
                listcpu2=mapcpu2.get(new Long(((LongInt)data[id_fno]).longValue()));
            }
            mapcpu2.put(new Long(((LongInt)data[id_fno]).longValue()),listcpu2);

            if (((LongInt) data[loc_fno]).longValue() == START) {
                flag2=listcpu2.get(0);
                if(flag2==0) {
                    output.sendInput(data);
                    flag2 = 5;
                    listcpu2.set(0,flag2);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == STOP) {
                flag2=listcpu2.get(0);
                if(flag2==5) {
                    output.sendInput(data);
                    flag2 = 0;
                    listcpu2.set(0,flag2);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == INTER) {
                output.sendInput(data);
            }


        }
        else{
            // Any CPU value other than 0, 1 or 2 reaches this branch and shares the fourth map.
            if(mapcpu3.get(new Long(((LongInt)data[id_fno]).longValue()))==null){
                listcpu3.add(0);
                listcpu3.set(0,0);
            }
            else{
                listcpu3=mapcpu3.get(new Long(((LongInt)data[id_fno]).longValue()));
            }
            mapcpu3.put(new Long(((LongInt)data[id_fno]).longValue()),listcpu3);

            if (((LongInt) data[loc_fno]).longValue() == START) {
                flag3=listcpu3.get(0);
                if(flag3==0) {
                    output.sendInput(data);
                    flag3 = 5;
                    listcpu3.set(0,flag3);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == STOP) {
                flag3=listcpu3.get(0);
                if(flag3==5) {
                    output.sendInput(data);
                    flag3 = 0;
                    listcpu3.set(0,flag3);
                }
            } else if (((LongInt) data[loc_fno]).longValue() == INTER) {
                output.sendInput(data);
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

	/**
	 * Reconfigures with the stored input format only once configure has run; before that only the
	 * string is kept.
	 */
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

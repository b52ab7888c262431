/*
 * Passes trace events through as copies, turning each INTERMEDIATE event into a START at its own
 * time followed by a STOP one time unit later. processInput finds the CPU, ID, time and LOC
 * positions in the configured format. It clones those four fields into a new array and forwards
 * it. All other event kinds are forwarded unchanged.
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

public class LocTwoSplit extends Translator{
    private IChannelDescriptor inputfmt;
    private String args;
    private static int YES=5,NO=10;
    private static int flag=0;
    private static int START=0,STOP=1,INTERMEDIATE=2;
    private HashMap<Long, ArrayList<Integer>>map=new HashMap<Long, ArrayList<Integer>>();
    @Override
    public void reset() {
        this.map.clear();
        flag=0;
    }

    /**
     * The output format equals the input format because events keep their layout.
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

    @Override
    public void processInput(IDataField[] original)
    {
        // If any of the four fields is missing from the format, the event is dropped after the
        // stack trace is printed.
        int cpu_fno=-1,id_fno=-1,time_fno=-1,loc_fno=-1;
        long time_val=0;
        try{
            cpu_fno=inputfmt.findField("CPU");
            id_fno=inputfmt.findField("ID");
            time_fno=inputfmt.findField("time");
            loc_fno=inputfmt.findField("LOC");
        }catch (NoSuchFieldException e){
            e.printStackTrace();
            return;
        }
        // Only the four named fields are cloned; every other slot of the copy stays null, and the
        // caller's array is not modified here.
        IDataField[] data=new IDataField[original.length];
        data[cpu_fno]=(IDataField)original[cpu_fno].clone();
        data[id_fno]=(IDataField)original[id_fno].clone();
        data[time_fno]=(IDataField)original[time_fno].clone();
        data[loc_fno]=(IDataField)original[loc_fno].clone();


        // An intermediate event becomes a START followed by a STOP one time unit later
        if(((LongInt) data[loc_fno]).longValue()==INTERMEDIATE){
            ((LongInt) data[loc_fno]).setLong(START);
            output.sendInput(data);
            // Example: an INTERMEDIATE at time 100 goes out as START at 100, then the same array
            // as STOP at 101.
            time_val=((LongInt)data[time_fno]).longValue();
            ((LongInt)data[time_fno]).setLong(time_val+1);
            ((LongInt) data[loc_fno]).setLong(STOP);
            output.sendInput(data);
        }
        else{
            output.sendInput(data);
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

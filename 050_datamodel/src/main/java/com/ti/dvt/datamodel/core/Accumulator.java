package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;

/**
 * Definition of the Accumulator, which sums numeric fields over windows of a reference field or of the record count
 */
public class Accumulator extends Translator
{
    /** Data structures that captures a single field */
    class FieldData
    {
        private String name;        
        private int index;
        private double normLevel = 0.0;
        private double accVal = 0.0;
        
        public void reset() { accVal = 0.0; }
        public void newData(double val)
        {
            accVal += val; 
        }
        
        public double getNormAccVal()
        {   return normLevel != 0.0? accVal/normLevel : accVal; }
        
        public void postSend() { reset(); }
    }
    
    /** An accumulator used to track data associated with the fields */
    class SingleAccumulator 
    {
        private ArrayList<FieldData> fieldDatas = new ArrayList<FieldData>(); 
        private Accumulator parent = null;
        private double startX;
        private double currentX = 0.0;
        public SingleAccumulator(Accumulator parent)
        { this.parent = parent; }
        
        private void sendOutput(double currentX)
        {
            //the reference field 
            FloatingPoint outfield = (FloatingPoint)outRec[0];
            outfield.assign(startX);
            
            //the fields values
            for(int i = 0; i < fieldDatas.size(); i++)
            {
                FieldData fd = fieldDatas.get(i);
                outfield = (FloatingPoint)outRec[i+1];
                outfield.assign(fd.getNormAccVal());
            }
            parent.sendOutput();
            
            // advance the range
            startX = currentX;
            for(int i = 0; i < fieldDatas.size(); i++)
            {
                FieldData fd = fieldDatas.get(i);
                fd.postSend();
            }
        }
        
        private double getEndX()
        {   return startX + windowSize; }
        
        private void addInput(IDataField record[])
        {
            for(int i = 0; i < fieldDatas.size(); i++)
            {   
                FieldData fd = fieldDatas.get(i);
                double dval = ((Numeric)record[fd.index]).doubleValue();
                fd.newData(dval);
            }
        }
        
        private int checkRange()
        {
            // Returns -1 before the window, 0 inside it, 1 at or past its end. With startX 2 and
            // windowSize 1, currentX 2.5 gives 0 and 3 gives 1.
            if(currentX < startX) return -1;
            if(currentX < getEndX()) return 0;
            return 1;
        }
        
        public int processInput(IDataField[] record)
        {
            if(refFieldIdx >= 0)
            {
                Numeric refDF = (Numeric)record[refFieldIdx];
                currentX = refDF.doubleValue();
            }
            else
            {
                // With no reference field the running record count stands in for the x value.
                currentX = parent.recCount;
            }
            int hitRange = checkRange();
            switch(hitRange)
            {
                case 0:
                    addInput(record);
                    break;
                // The record that closes a window is not added to the next one; it only triggers
                // the send.
                case 1:
                    sendOutput(getEndX());
                    break;
            }
            return hitRange;
        }
        
        public void reset()
        {
            for(FieldData fd : fieldDatas) fd.reset();
            startX = 0.0;
            firstTime = true;
            currentX = 0.0;
        }
        
        public void addField(String name, int index, double normLevel)
        {
            FieldData newFD = new FieldData();
            newFD.name = name;
            newFD.index = index;
            newFD.normLevel = normLevel;
            newFD.reset();
            fieldDatas.add(newFD);
        }
        
        public void setNormLevel(double normLevel)
        {
            for(FieldData fd : fieldDatas) fd.normLevel = normLevel;
        }
    }
    
    ////////////////////////////////////////////
    // Parameters to control Accumulator
    ////////////////////////////////////////////
    
    /** Defines the accumulation windows */
    private double windowSize = 1.0;          // common size for each accumulation window, this is currently used to get stepsize
    private int    numSteps   = 1;            // number of overlapping accumulators per window
    
    private double stepSize = 1.0;            // = windowSize/numSteps
    
    /** Normalization parameters */
    private double normLevel    = 0.0;        // common normalization level, (default 0 meaning no normalization)
    private String refField = " ";          //  this field is used to specify the name of the reference field
    
    ////////////////////////////////////////////
    // Actual data structures
    ////////////////////////////////////////////
    
    /** List of internal accumulators */
    private ArrayList<SingleAccumulator> accumulators = new ArrayList<SingleAccumulator>();
    private int refFieldIdx            = -1;        //position of reference field in current record structure
    private boolean firstTime      = true;      //indicator that we are receiving first packet after flush or init.
    private IDataField[] outRec = null;             //output record
    private IDataField[] lastOutRec = null;        //last output Record, used to do diff with outRec    
    private boolean doCompression   = true;     //to control the behavior for sending records or not
    private boolean skipSend        = false;    //flag to control if the new value is going to be sent, we do not send last duplicated parameter but do send the new one
    
    private int lastOutAccId    = 0;      //the id of last accumulator that triggered a send, so that for the next input packet we can start from lastOutAccId so we do not check all the time
    private boolean configured      = false;    //indicate whether translator already configured, if so, we should maintain fields via field added/removed functions, otherwise do nothing
    private IChannelDescriptor inputFormat = null;     //remember the input format so we can use it during setup()
    private long recCount = 0;                  //number of records received so far, this value will be reset to 0 when configure/reset is called
    
    //helper function used by sendOutput(), return true if output record is not the same as what we put out last time
    private boolean isRecordChanged()
    {
        // Slot 0, the reference value, is left out of the comparison, so only field values decide
        // whether a record is new.
        for(int i = 1; i < outRec.length; i++)
        {
            FloatingPoint outfield1 = (FloatingPoint)outRec[i];
            FloatingPoint outfield2 = (FloatingPoint)lastOutRec[i];
            if(outfield1.compareTo(outfield2) != 0) return true;
        }
        return false;   //if we reach here the two records are identical
    }
    private void updateLastOutRec()
    { 
        for(int i = 0; i < outRec.length; i++)
        {
            IDataField newdf = outRec[i];
            IDataField olddf = lastOutRec[i];
            olddf.copy(newdf);
        }
    }
    //the public sendOutput() used by SingleAccumulator, it checks whether we should send this output or not
    public void sendOutput()
    {
        if(outRec == null) return;
        if(!doCompression)
        {
            output.getInput().processInput(outRec);
            updateLastOutRec();
            return;
        }
        //now check to apply the compression rule ...
        if(isRecordChanged())
        {
            if(skipSend)
            {
                //send the hold on record
                output.getInput().processInput(lastOutRec);
            }   
            output.getInput().processInput(outRec);
            skipSend = false;
        }   
        else 
        {
            skipSend = true;
        }   
        updateLastOutRec();
    }   
    /* Procecess Input & Configure */
    @Override
    public void processInput(IDataField[] data)
    {
        if(firstTime)
        {
            //compute the start of all accumulators
            double x0 = 0.0;
            if(refFieldIdx >= 0)
            {
                Numeric refDF = (Numeric)data[refFieldIdx];
                x0 = refDF.doubleValue();
            }
            for(int i = 0; i < accumulators.size(); i++)
            {
                SingleAccumulator acc = accumulators.get(i);
                // Accumulators start at staggered offsets; windowSize 4 with 2 steps gives starts
                // x0 and x0+2, so windows overlap.
                acc.startX = x0;
                acc.currentX = x0;
                x0 += stepSize;
            }
            firstTime = false;
            lastOutAccId = 0;
        }
        //process the input over the different accumulators ...
        //Here our guideline is to start from accumulator that we last output and increment sequentially
        boolean foundFirstHit = false;
        int currAcc = lastOutAccId;
        // Starts at the accumulator that last had a hit and goes round until one contains the
        // record; a record before a window start ends the search.
        while(!foundFirstHit)
        {
            int rangeHit = accumulators.get(currAcc).processInput(data);
            if(rangeHit < 0)
            {
                break;
            }
            if(!foundFirstHit && rangeHit == 0)
            {
                foundFirstHit = true;
                lastOutAccId = currAcc;
            }
            currAcc++;
            currAcc %= accumulators.size();
        }
        //not-first hit, still need to update the values ...
        for(int i = 1; i < accumulators.size(); i++)
        {
            accumulators.get(currAcc).processInput(data);
            currAcc++;
            currAcc %= accumulators.size();
        }
        recCount++;
    }
    @Override
    public void processDiscontinuity(String msg)
    {   
        firstTime = true; 
        skipSend = false;
        for(int i = 0; i < accumulators.size(); i++) accumulators.get(i).reset();
        recCount = 0;
    }
    /** Reinitialize all the accumulators */
    private void setupAccumulators()
    {
        firstTime = true;
        skipSend = false;
        //clear the accumulators first
        accumulators.clear();
        // Integer numSteps divides a double; numSteps 0 gives an infinite step size and no
        // accumulators.
        stepSize = windowSize/numSteps;
        for(int i = 0; i < numSteps; i++)
        {
            SingleAccumulator newObj = new SingleAccumulator(this);
            accumulators.add(newObj);
        }
        //now get the fields
        for(int i = 0; i < inputFormat.fieldCount(); i++)
        {
            //compute a list of fields, for the moment put one element into the index
            if(i == refFieldIdx) continue;  //we do not track fields associated with reference field
            String fname = inputFormat.fieldName(i);
            Class<?> fclass = inputFormat.fieldType(i);
            // Fields without a name or not Numeric are skipped here and in changeRefField, so
            // output slots line up with the accumulators' fields.
            if(fname == null) continue;         //anonymous
            if(!Numeric.class.isAssignableFrom(fclass)) continue;   //we only consider Numeric
            
            for(int j = 0; j < accumulators.size(); j++)
            {   
                accumulators.get(j).addField(fname, i, normLevel);
            }
        }
    }
    private void changeRefField()
    {
        IChannelDescriptor outFmt = new ChannelDescriptor(getName());
        // (re)configure the output
        if(refField == null || refField.length() <= 0)
        {
            refFieldIdx = -1;
        }
        else
        {
            try
            {
                refFieldIdx = inputFormat.findField(refField);
            } 
            catch (NoSuchFieldException e) 
            {   
                //field does not exist, fall back to the record count
                refFieldIdx = -1;
            }
        }   
        if(refFieldIdx == -1)
        {
            outFmt.addField("Record", FloatingPoint.class);
        }
        else
        {
            outFmt.addField(refField, FloatingPoint.class);
        }
        for(int i = 0; i < inputFormat.fieldCount(); i++)
        {
            if(i == refFieldIdx) continue;  //we do not track fields associated with reference field
            String fname = inputFormat.fieldName(i);
            Class<?> fclass = inputFormat.fieldType(i);
            if(fname == null) continue;         //anonymous
            if(!Numeric.class.isAssignableFrom(fclass)) continue;   //we only consider Numeric
            outFmt.addField(fname, FloatingPoint.class);
        }   
        output.setFormat(outFmt);
        try
        {   
            outRec = outFmt.createRecord();
            lastOutRec = outFmt.createRecord();
        } 
        catch (Exception e) 
        {   
            outRec = null;
            lastOutRec = null;
        }   
    }
    @Override
    public void configure(IChannelDescriptor ifmt) throws DataModel.ConfigurationException
    {   
        this.inputFormat = ifmt;
        changeRefField();   //refFieldIdx is initialized via this function 
        //setup the accumulators fields
        setupAccumulators();
        configured = true;
        recCount = 0;
    }   
    @Override
    public void reset()
    {
        skipSend = false;
        firstTime = true; 
        //we keep the current description of fields, no need to re-instantiate outrec
        //but still reset record count and also clear the acc value
        for(int j = 0; j < accumulators.size(); j++) accumulators.get(j).reset();
        recCount = 0;
    }
    
    /** Getters and Setters */
    public double getNormLevel()
    {   return normLevel; }
    public void setNormLevel(double normLevel) 
    {   
        this.normLevel = normLevel;
        //update accumulators...
        for(int i = 0; i < accumulators.size(); i++)
        {   
            accumulators.get(i).setNormLevel(normLevel);
        }   
    }
    public String getRefField()
    {   return refField; }
    public Object getRefFieldInfo()
    {
        ArrayList<String> fields = new ArrayList<String>();
        fields.add(""); //empty as first one
        if(inputFormat != null)
        {
            for(int i = 0; i < inputFormat.fieldCount(); i++)
            {
                String fname = inputFormat.fieldName(i);
                Class<?> fclass = inputFormat.fieldType(i);
                if(fname == null) continue;
                if(!Numeric.class.isAssignableFrom(fclass)) continue;
                fields.add(fname);
            }           
        }
        String comboFields[] = new String[fields.size()];
        comboFields = fields.toArray(comboFields);
        return new PropertyInfo(comboFields);
    }
    public void setRefField(String refField)
    {   
        this.refField = refField;
        if(configured)
        {
            changeRefField();
            try
            {
                // Reconfigures with the model as the input format, which runs changeRefField again
                // and rebuilds the accumulators.
                configure(this.model);
            }
            catch (DataModel.ConfigurationException e) 
            {
                Logger.error("Configuration Exception when trying to set the Accumulator referece field name", e);
                this.refField = null;
            }
            setupAccumulators(); 
        }
    }
    public double getWindowSize()
    {   return windowSize; }
    public void setWindowSize(double windowSize) 
    {   
        this.windowSize = windowSize; 
        this.stepSize = windowSize/numSteps;
        if(configured) setupAccumulators();
    }
    public int getNumSteps()
    {   return numSteps; }
    public void setNumSteps(int numSteps) 
    {   
        this.numSteps = numSteps; 
        if(configured) setupAccumulators();
    }
}

package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

/**
 * The <code>TimeSpan</code> class adds a time delta field calculated from a
 * Time field (or any field that can be subtracted).
 *
 */
public class TimeSpan extends Translator {
    /** Name of field with time values */
    private String timeField = "Time";
    /** Name of field used to detect change in states */
    private String dataField = "State";
    /** If true, output only when the dataField changes value */
    private boolean detectEdge = true;

    /** Index of the time data field in the input */
    private int timeFieldIdx = -1;
    /** Index of the data field in the input */
    private int dataFieldIdx = -1;
    /** Number of Records processed */
    private long counts = 0;
    /** Input format used to initialize the output channel */
    private IChannelDescriptor inFmt;
    /** Ready for processing input flag */
    private boolean readyToProcess = false;
    /** Output record. */
    private IDataField[] outRecord;
    /** Last record */
    private IDataField[] lastRecord;
    /** Scratch record holding the old and new time values for the delta expression. */
    private IDataField[] deltaScratchPad = null;
    /** Expression parser used to calculate the time delta value */
    private ExpressionParser expParser = new ExpressionParser();

    /** Index of the time data field in the output */
    private int outTimeIdx = 0;
    /** Index of the data field in the output */
    private int outDataIdx = 1;
    /** Index of the delta time field in the output */
    private int outDeltaIdx = 2;

    /** Data type for the delta field. */
    Class<? extends IDataField> deltaType = null;

    /**
     * Process the input data and output a single value.
     *
     * @param data     One record of data.
     */
    @Override
    public void processInput(IDataField[] data) {
        // Ready to process? or retry?
        if (!readyToProcess) {
            // A failed configuration is retried on every record until the fields and expression
            // resolve; records arriving before then are dropped.
            reconfigure();
            if (!readyToProcess) {
                // reconfiguration failed
                        return;
            }
        }

        // The first record after a reset or discontinuity only primes the previous time and state,
        // so no output is produced for it.
        if (counts > 0) {
            if (isDetectEdge() && data[dataFieldIdx].compareTo(lastRecord[dataFieldIdx]) == 0) {
                // No edge detected. Ignore this input.
                return;
            }

            // Copy time and span to out record
            outRecord[outTimeIdx].copy(data[timeFieldIdx]);
            // The state reported is the one that just ended, paired with the time it ended and how
            // long it lasted.
            outRecord[outDataIdx].copy(lastRecord[dataFieldIdx]);

            // evaluate delta expression
            outRecord[outDeltaIdx].copy(evaluateDelta(data));
            // Output result
            output.getInput().processInput(outRecord);
        }
        else {
            // Preset the expression for the next iteration
            evaluateDelta(data);
        }

        // Save data for next iteration
        updateLastRecord(data);

        // Counting happens after evaluateDelta because that method reads counts to decide whether
        // to seed the old time value.
        counts++;
    }

    /**
     * Notify receiver of discontinuity in data.
     *
     * @param msg       Message describing discontinuity.
     */
    @Override
    public void processDiscontinuity(String msg) {
        // Clearing counts makes the next record prime the delta again, so no span is measured
        // across the gap.
        counts = 0;
        output.sendDiscontinuity(msg);
    }

    /**
     * Store the input channel format and reconfigure the processor.
     *
     * @param fmt        Input channel data format.
     */
    @Override
    public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
        inFmt = fmt;
        reconfigure();
    }

    /**
     * Reset the data processor. "Resetting" is a general term that means
     * purge any internal data and reinitialize to defaults.
     */
    @Override
    public void reset() {
        counts = 0;
    }

    /**
     * Reinitialize the internal data structures.
     */
    private void reconfigure() {
        // Resetting counts here means the next evaluateDelta seeds the old time from the first
        // record instead of using stale data.
        counts = 0;
        boolean deltaConfigured = false;

        // Determine the time and data fields index
        updateTimeField();
        updateDataField();
        // A negative index means the time field was not found in the input
        if (timeFieldIdx >= 0) {
            // Prime the expression
            deltaConfigured = false;
            try {
                // Create working record for delta expression
                Class<?> ftype = inFmt.fieldType(timeFieldIdx);
                // The scratch record holds the previous and current time values, both of the time
                // field's type, so "new - old" is evaluated with that type's arithmetic.
                ChannelDescriptor deltaScratchDesc = new ChannelDescriptor("scratch");
                deltaScratchDesc.addField("old", ftype);
                deltaScratchDesc.addField("new", ftype);
                deltaScratchPad = deltaScratchDesc.createRecord();
                // parse the expression
                expParser.setExpression("new - old");
                // Parse errors and record creation failures leave deltaConfigured false, which
                // keeps readyToProcess false and makes processInput retry.
                expParser.parseExpression(deltaScratchDesc, model);
                deltaConfigured = true;
            }
            catch (InstantiationException | IllegalAccessException | ParseException e1) {
            }
        }

        // Records storage for last input
        lastRecord = null;
        try {
            lastRecord = inFmt.createRecord();
        }
        catch (IllegalAccessException | InstantiationException e) {
        }

        // Reconfigure the output record array
        if (deltaConfigured) {
            createOutRecord();
        }

        readyToProcess = false;
        // All pieces must be present before any record is accepted; otherwise processInput would
        // index with -1 or use null records.
        if (timeFieldIdx >= 0 && dataFieldIdx >= 0 && deltaConfigured && outRecord != null && lastRecord != null) {
            readyToProcess = true;
            // The second call runs with counts still 0, so the test evaluation in createOutRecord
            // reseeds the scratch pad before real data arrives.
            createOutRecord();
        }
    }

    /**
     * Copy current record into last record.
     *
     * @param data    Current record of data.
     */
    private void updateLastRecord(IDataField[] data) {
        // Assumes the input record has no more fields than the format lastRecord was created from.
        for (int i = 0; i < data.length; i++) {
            lastRecord[i].copy(data[i]);
        }
    }

    /**
     * Update the time field index by searching the input channels format.
     *
     */
    private void updateTimeField() {
        // Starting from -1 marks the field as missing when there is no format or the name is not
        // found.
        timeFieldIdx = -1;
        if (inFmt == null) {
            return;
        }

        try {
            timeFieldIdx = inFmt.findField(timeField);
        }
        catch (NoSuchFieldException e) {
        }
    }

    /**
     * Update the data field index by searching the input channels format.
     *
     */
    private void updateDataField() {
        dataFieldIdx = -1;
        if (inFmt == null) {
            return;
        }

        try {
            dataFieldIdx = inFmt.findField(dataField);
        }
        catch (NoSuchFieldException e) {
        }
    }

    /**
     * Allocate the output record array for the current state of the processor.
     */
    private void createOutRecord() {
        // The output record stays null when the format or either field is missing, and reconfigure
        // treats that as not ready.
        outRecord = null;
        if (inFmt == null) {
            return;
        }

        if (timeFieldIdx < 0 || dataFieldIdx < 0) {
            return;
        }

        // determine types
        try {
            IDataField[] testInRec = inFmt.createRecord();
            // The delta is evaluated on an empty record only to learn the runtime class of the
            // result, which becomes the Duration field type.
            IDataField testResult = evaluateDelta(testInRec);
            deltaType = testResult.getClass();
        }
        catch (IllegalAccessException e) {
            // Here record creation failures are fatal, while the same failures in reconfigure are
            // only swallowed.
            throw new RuntimeException();
        }
        catch (InstantiationException e) {
            throw new RuntimeException();
        }


        // Create the output channel format
        IChannelDescriptor outFmt = new ChannelDescriptor(getName());
        outFmt.addField(timeField, inFmt.fieldType(timeFieldIdx));
        outFmt.addField(dataField, inFmt.fieldType(dataFieldIdx));
        outFmt.addField("Duration", deltaType);
        output.setFormat(outFmt);

        // Create the output record
        try {
            outRecord = outFmt.createRecord();
        }
        catch (IllegalAccessException | InstantiationException e) {
        }
    }

    /**
     * Calculate the expression using the data record input.
     *
     * @param inputData Data used as input to the expression.
     * @return Evaluated expression result
     */
    private IDataField evaluateDelta(IDataField[] inputData) {
        // An index outside the record means the time field has not been resolved for this input,
        // so null is returned.
        if (timeFieldIdx < 0 || timeFieldIdx >= inputData.length) {
            // Not ready yet.
            return null;
        }

        IDataField result = null;
        // Update expression with new values
        if (counts == 0) {
            // On the first record old is set equal to new, so the first delta is zero. For example
            // a first time of 100 gives 100 - 100 = 0.
            deltaScratchPad[0].copy(inputData[timeFieldIdx]);
        }
        // Calculate delta difference
        deltaScratchPad[1].copy(inputData[timeFieldIdx]);
        // Evaluated before old is overwritten. For example old 100 and new 130 give 30, and 130
        // then becomes the next old value.
        result = expParser.evaluate(deltaScratchPad);
        // Update the old value
        deltaScratchPad[0].copy(deltaScratchPad[1]);

        return result;
    }

    /**
     * Notify model of property changes.
     *
     * @param objName
     *            Name of object with changed property.
     * @param oldVal
     *            Old value.
     * @param newVal
     *            New value.
     */
    private void propertyChanged(String objName, String oldVal, String newVal) {
        if (model != null) {
            model.firePropertyChangeEvent(this, objName, oldVal, newVal);
            // Asks the model to reconfigure this processor, which picks up the new field names.
            model.configureProcessor(this);
        }
    }

    /**
     * @return the timeField
     */
    public String getTimeField() {
        return timeField;
    }

    /**
     * @param timeField
     *            the timeField to set
     */
    public void setTimeField(String timeField) {
        // This is a reference comparison, so an equal string held in a different object still
        // fires a change and a reconfiguration.
        if (this.timeField == timeField) {
            return;
        }
        String oldObj = this.timeField;
        this.timeField = timeField;
        propertyChanged("timeField", oldObj, timeField);
        // Cleared after the property event so the next record forces reconfigure, even if the
        // model did not reconfigure.
        readyToProcess = false;
    }

    /**
     * @return the detectEdge
     */
    public boolean isDetectEdge() {
        return detectEdge;
    }

    /**
     * @param detectEdge
     *            the detectEdge to set
     */
    public void setDetectEdge(boolean detectEdge) {
        this.detectEdge = detectEdge;
    }

    /**
     * @return the dataField
     */
    public String getDataField() {
        return dataField;
    }

    /**
     * @param dataField
     *            the dataField to set
     */
    public void setDataField(String dataField) {
        // Reference comparison, as in setTimeField.
        if (this.dataField == dataField) {
            return;
        }
        String oldObj = this.dataField;
        this.dataField = dataField;
        propertyChanged("dataField", oldObj, dataField);
        readyToProcess = false;
    }
}

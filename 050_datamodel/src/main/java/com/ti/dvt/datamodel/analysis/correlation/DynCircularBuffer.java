package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.CircularBuffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

/**
 * This data processor is used to store the record in fixed length queues to
 * be correlated.
 */
public class DynCircularBuffer extends CircularBuffer {
    /**
     * This method returns a reference to the record stored in the circular
     * buffer.
     *
     * @param iRecord Index for record within the circular buffer.
     *
     * @return A reference to the record returned by the circular buffer.
     */
    @Override
    public Object getReferenceToRecord(int iRecord) {
        return super.getReferenceToRecord(iRecord);
    }

    /**
     * Process a change in input channel format.
     *
     * @param newFmt    The new format for the input channel
     * @throws DataModel.ConfigurationException
     */
    @Override
    public void configure(IChannelDescriptor newFmt)
            throws DataModel.ConfigurationException {
        boolean needDataCopy = false;
        IDataField storage[][] = null;
        // The old format is captured before super.configure replaces it, because it is needed to
        // map stored fields by name.
        IChannelDescriptor oldFmt = super.fmt;

        // Collect any data we need to save
        int numElm = 0;
        if (oldFmt != null) {
            numElm = super.count();
            if (numElm > 0) {
                storage = new IDataField[numElm][];
                for (int i = 0; i < numElm; i++) {
                    // These are references into the buffer and not copies, so they stay valid only
                    // while the buffer keeps those objects.
                    Object ref = super.getReferenceToRecord(i);
                    storage[i] = (IDataField[]) ref;
                }
                needDataCopy = true;
            }
        }

        // Inform CircularBuffer about the new format
        try {
            // Stored data is re-added after the new format is applied, in its original order from
            // index 0.
            super.configure(newFmt);
        }
        catch (DataModel.ConfigurationException e) {
            // Just forward exception
            throw e;
        }


        // Copy data using the new format
        if (needDataCopy) {
            // Restore the data using the new format rules
            IDataField[] newData;
            IDataField[] emptyData;
            try {
                newData = newFmt.createRecord();
                emptyData = newFmt.createRecord();
            }
            catch (Exception e) {
                // Records that cannot be created in the new format are reported as a configuration
                // failure of this processor.
                DataModel.ConfigurationException c = new DataModel.ConfigurationException("");
                c.setDataProcessor(this);
                throw c;
            }

            for (int i = 0; i < numElm; i++) {
                // Copy by field to match by name
                for (int j = 0; j < newFmt.fieldCount(); j++) {
                    int cidx;
                    try {
                        cidx = oldFmt.findField(newFmt.fieldName(j));
                    }
                    catch (NoSuchFieldException e) {
                        // Fields new to the format are filled with default values from an empty
                        // record.
                        newData[j].copy(emptyData[j]);
                        continue;
                    }

                    // Fields match, restore stored data
                    newData[j] = storage[i][cidx];
                }

                // write data into CircularBuffer
                super.processInput(newData);
            }
        }
    }
}

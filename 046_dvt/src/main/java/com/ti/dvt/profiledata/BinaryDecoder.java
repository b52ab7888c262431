package com.ti.dvt.profiledata;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;

public class BinaryDecoder extends Translator implements IDataProcessor.IInput {

    private IDataField[] m_outputData = null;
    IChannelDescriptor m_inputFmt = null;

    /**
     * Convert up to four bytes of a byte array, most significant byte first,
     * to an unsigned integer value.
     *
     * @param b Byte array to be converted.
     *
     * @param offset Start index in the byte array.
     *
     * @return The unsigned integer value.
     */
    public static long byteArrayToInt(byte[] b, int offset) {

        long value = 0;
        // Stops early at the end of the array, and missing low bytes count as zero. Two trailing
        // bytes 12 34 give 0x12340000.
        for (int i = 0, shift = 24;
                i < 4 && i + offset < b.length;
                i++, shift -= 8) {

            // Mask with 0xFFL so a negative byte adds only its low eight bits. The result stays in
            // 0..0xFFFFFFFF, e.g. bytes FF FF FF FF give 4294967295.
            value += (b[i + offset] & 0x000000FFL) << shift;
        }

        return value;
    }


	public void reset() {
	}


	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}


	// Signalling that this block has been removed from processing chain.
    //
    public void onDetached() {

    	reset();
    }

    /**
     * Perform a binary to long conversion on all integers in a byte array.
     *
     * @param byteArray Bytes to be converted, four per integer.
     *
     * @return The converted values, or null if the array is null or empty.
     */
    public long[] getIntData(byte byteArray[]) {

        long[] intArray = (long[]) null;

        try {

            if (byteArray != null && byteArray.length > 0) {

                // Integer division drops a trailing 1 to 3 bytes. For example, 10 bytes yield 2
                // values, and fewer than 4 bytes yield an empty, non-null array.
                intArray = new long[byteArray.length / 4];

                for (int i = 0; i < intArray.length; ++i) {
                    intArray[i] = byteArrayToInt(byteArray, i * 4);
                }

                return intArray;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intArray;
    }

    @Override
    public void processInput(IDataField[] data) {

        // Perform binary conversion.
        // NOTE: The 'data' array only holds ONE element:
        // a UByteArray containing the received buffer.
        //
        UByteArray byteArray = (UByteArray) data[0];
        byte storage[] = (byte[]) byteArray.getStorage();

        // Extract data to be decoded
        long dataBuffer[] = getIntData(storage);

        // m_outputData stays null until configure() has created a record, and it also stays null
        // if creating the record failed. Until then, input is dropped.
        if (dataBuffer == null || !(dataBuffer.length > 0)
                || m_outputData == null) {
            return;
        }

        // assign field values in output order
        int k = 0;
        // Each pass takes five consecutive words, one for each field in the order declared in
        // configure().
        while (k < dataBuffer.length - 4) {
            ((ULong) m_outputData[0]).setLong(dataBuffer[k++]);
            ((ULong) m_outputData[1]).setLong(dataBuffer[k++]);
            ((ULong) m_outputData[2]).setLong(dataBuffer[k++]);
            ((ULong) m_outputData[3]).setLong(dataBuffer[k++]);
            ((ULong) m_outputData[4]).setLong(dataBuffer[k++]);

            // *** Send each record
            output.sendInput(m_outputData);
        }
    }

    @Override
    public void processDiscontinuity(String format) {
        // Just propagate the received discontinuity.
        output.sendDiscontinuity(format);
    }

    public void configure(IChannelDescriptor desc)
            throws DataModel.ConfigurationException {

        m_inputFmt = desc;

        // generate output format.
		ChannelDescriptor outFmt = new ChannelDescriptor("Binary data");

        // add fixed output fields.
        outFmt.addField("Source PC", ULong.class);
        // Keep these fields in this order, because processInput() writes them by index 0 to 4.
        outFmt.addField("Target PC", ULong.class);
        outFmt.addField("Repeat count", ULong.class);
        outFmt.addField("CPU.Cycle", ULong.class);
        outFmt.addField("CPU.NOP", ULong.class);

        // set output format.
        output.setFormat(outFmt);

        // Generate data objects for translation.
        try {
            // The record's field instances are reused by every processInput() call rather than
            // being created once per record.
            m_outputData = outFmt.createRecord();
        } catch (IllegalAccessException e) {
            Logger.error("Configuration error.", e, getName());
        } catch (InstantiationException e) {
            Logger.error("Configuration error.", e, getName());
        }
    }

    @Override
    public void setName(String aName) {

        super.setName(aName);

        // Before the block is attached to a model, only the name is stored.
        if (model != null) {

            IChannelDescriptor outputFormat = output.getFormat();

            // Rebuild the output format only when the name really changes, so the model is not
            // reconfigured needlessly.
            if (outputFormat != null && outputFormat.name().compareTo(aName) != 0) {

                output.setFormat(new ChannelDescriptor(aName, outputFormat));
                model.configureOutput(output);
            }
        }
    }
}

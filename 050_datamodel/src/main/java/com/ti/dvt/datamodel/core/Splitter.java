package com.ti.dvt.datamodel.core;

/**
 * Splits (copies) its input data to all of its outputs.
 */
class Splitter extends Decoder {

    private IChannelDescriptor fmt;

    /**
     * Constructor.
     */
    public Splitter() {
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.DataProcessor#processInput(com.ti.dvt.datamodel.core.IDataField[])
     */
    public void processInput(IDataField[] data) {
        // Outputs are visited from the last index down to 0; null entries are skipped.
        int i = getNumOutputs();
        while (i-- > 0) { // Propagate data to the output channels.
            if (outputs.get(i) != null) {
                outputs.get(i).sendInput(data);
            }
        }
    }

    /* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.DataProcessor#processDiscontinuity(String message)
	 */
    public void processDiscontinuity(String message) {
        int i = getNumOutputs();
        while (i-- > 0) { // Propagate data to the output channels.
            if (outputs.get(i) != null) {
                outputs.get(i).sendDiscontinuity(message);
            }
        }
    }

    public IOutput addOutput() {
        return createOutput();
    }

    public void removeOutput(IInput input) {
        destroyOutput(findOutput(input.getDataProcessor()));
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.DataProcessor#configure(com.ti.dvt.datamodel.core.IChannelDescriptor)
     */
    @Override
    public void configure(IChannelDescriptor fmt) {
        // The input format is stored and copied to every current output, so all branches get the
        // same format.
        this.fmt = fmt;
        // Visit each output and update its format to the input format.
        int i = getNumOutputs();
        while (i-- > 0) {
            if (outputs.get(i) != null) {
                outputs.get(i).setFormat(fmt);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.DataProcessor#reset()
     */
    @Override
    public void reset() {
            // Not used by Splitter
    }
}

package com.ti.dvt.datamodel.analysis;

/**
 * TwoInStateCorrelator : This object adds a 2nd input channel and correlates it with
 * the 1st input channel based on a state value for the data stream.
 */
public class TwoInStateCorrelator extends StateCorrelator {
    /**
     * Gives this correlator a second input channel, which is correlated with the first by state.
     */
    public TwoInStateCorrelator() {
        super.addInputs(2);
    }
}

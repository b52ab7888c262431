package com.ti.dvt.datamodel.analysis;

/**
 * A StateCorrelator with four inputs
 */
public class FourInStateCorrelator extends StateCorrelator {

	public FourInStateCorrelator() {
		// Four inputs are added on top of whatever the parent constructor already sets up.
		super.addInputs(4);
	}

}

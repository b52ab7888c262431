/*
 * A state correlator that starts with three input ports.
 */
package com.ti.dvt.datamodel.analysis;

public class ThreeInStateCorrelator extends StateCorrelator {

	public ThreeInStateCorrelator() {
		super();
		super.addInputs(3);
	}

}

package com.ti.dvt.datamodel.core;

/**
 * @deprecated  This abstract class has been replaced by the more generic {@link Encoder} class. 
 */
@Deprecated
public abstract class Source extends Encoder implements IFlowControl.ISource {

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getNumInputs()
	 */
	public int getNumInputs() {
		// Sources take no input; data comes from the single output.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getInput(int)
	 */
	public IInput getInput(int nInput) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getNumOutputs()
	 */
	public int getNumOutputs() {
		return 1;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getOutput(int)
	 */
	public IOutput getOutput(int nOutput) {
		// Every index returns the same single output.
		return output;
	}

}

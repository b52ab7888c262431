package com.ti.dvt.datamodel.analysis.correlation;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.ExceptionListener;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * This is a more complex implementation of the IDataProcessor.
 *
 *
 */
public abstract class MegaDataProcessor implements IDataProcessor,
	IFlowControl.ISource, ExceptionListener {

	private String name;
	private boolean flow;
	private DataModel parentDataModel;
	private DataModel childDataModel;

	private ArrayList<DelegateInPort> inputs = new ArrayList<DelegateInPort>();
	private ArrayList<DelegateOutPort> outputs = new ArrayList<DelegateOutPort>();


	public MegaDataProcessor() {
		super();
		childDataModel = new DataModel();
	}

	/**
	 * The exposed ports are the child inputs not fed by any child output, and the child outputs
	 * not connected to any input.
	 */
	private void updatePorts() {
		// processors:  full list
		// inputs: Inputs not connected to an output
		// outputs: Outputs not conected to an IInput
		inputs.clear();
		outputs.clear();
		// Get full list of processors recursively
		ArrayList<IDataProcessor> dps = childDataModel.getDataProcessors(null,
			IDataProcessor.class,
			true);

		// List all delegate Inputs and find outputs connected to the inputs
		ArrayList<IInput> ins = new ArrayList<IInput>();
		ArrayList<IOutput> outs = new ArrayList<IOutput>();


		for (IDataProcessor dp : dps) {
			for (int i = 0, nPorts = dp.getNumInputs(); i < nPorts; i++) {
				IDataProcessor.IInput inPort = dp.getInput(i);
				ins.add(inPort);
			}
		}

		for (IDataProcessor dp : dps) {
			for (int i = 0, nPorts = dp.getNumOutputs(); i < nPorts; i++) {
				IDataProcessor.IOutput outPort = dp.getOutput(i);
				// is it connected to an ins port?
				DataModel.Connection conn = childDataModel.getConnection(outPort);
				if (conn == null) {
					// No connection so promote output
					outs.add(outPort);
				} else {
					// Remove inputs from this list
					ins.remove(conn.getInput());
				}
			}
		}

		for (IInput in : ins) {
			inputs.add(new DelegateInPort(in, this));
		}
		for (IOutput out : outs) {
			outputs.add(new DelegateOutPort(out, this));
		}

	}

	@Override
	public int getNumInputs() {
		return inputs.size();
	}

	@Override
	public IInput getInput(int nInput) {
		// Only the upper bound is checked; a negative index still throws from the list.
		if (nInput >= inputs.size()) {
			return null;
		}

		return inputs.get(nInput);
	}

	@Override
	public int getNumOutputs() {
		return outputs.size();
	}

	@Override
	public IOutput getOutput(int nOutput) {
		if (nOutput >= outputs.size()) {
			return null;
		}

		return outputs.get(nOutput);
	}

	@Override
	public void configure(DataModel dm)
		throws DataModel.ConfigurationException {

		// When called with its own child model nothing is done, so the child model does not
		// reconfigure itself in a loop.
		if (dm == childDataModel) {
			return;
		}
		parentDataModel = dm;

		// reconfigure the child processors
		childDataModel.configureProcessor(null);
	}



	/**
	 * Reset the data processor.  "Resetting " is a general term that means
	 * purge any internal data and reinitialize to defaults.
	 */
	@Override
	public void reset() {
		childDataModel.resetAllProcessors();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public static Object getNameInfo() {
		return new PropertyInfo(6);
	}

	/**
	 * Start the flow of data originating from this data processor
	 *
	 * @return the flow
	 */
	@Override
	public boolean getFlow() {
		return flow;
	}

	/**
	 * Start the flow of data originating from this data processor
	 *
	 * @param on
	 *            the flow when true
	 */
	@Override
	public void setFlow(boolean on) {
		// Keep state for reference
		flow = on;
		// Turn on the flow for all sources connected to this data processor
		ArrayList<IDataProcessor> sources = childDataModel.getDataProcessors(
			null,
			IDataProcessor.class,
			false);
		for (IDataProcessor dp : sources) {
			if (dp instanceof IFlowControl) {
				((IFlowControl) dp).setFlow(on);
			}
		}
	}

    /**
     * Allow sources to run and then stop after a set number of cycles.
     *
     * @param nSamples Number of processing cycles to allow sources to run for
     * before shutting the flow off.
     *
     * This routine is usefull when debugging processors. It allows a finite
     * number of processing cycles to occur.
     */
	@Override
    public void runAndStopAfter(int nSamples) {
        // Forward the request to all sources of this data processor
        ArrayList<IDataProcessor> sources = childDataModel.getDataProcessors(
                null, IDataProcessor.class, false);

        for (IDataProcessor dp : sources) {
            if (dp instanceof IFlowControl) {
                ((IFlowControl) dp).runAndStopAfter(nSamples);
            }
        }
    }

    @Override
	public void exceptionThrown(Exception e) {
		// scrub child data proccessor list
		childDataModel.removeProcessor(null, true);
	}



	/**
	 * Load the processors to run for this data processor.
	 *
	 * @param fileName Name of the file containing the processors.
	 *
	 * @throws FileNotFoundException when could not be found
	 */
	public void load(String fileName) throws FileNotFoundException {
        try {
            childDataModel = DataModel.load(fileName, this);
            // The ports are rebuilt only after a load; they stay empty until load succeeds.
            updatePorts();
    	} catch (FileNotFoundException e) {
            throw e;
        }
	}

	/**
	 * Returns the internal DataModel instance being managed by this MegaDataProcessor
	 *
	 * @return inner DataModel
	 */
	public DataModel getChildDataModel() {
		return childDataModel;
	}

	/**
	 * This class is a place holder for the parent if its needed
	 *
	 *
	 */
	public class DummyDataProcessor implements IDataProcessor {

		@Override
		public int getNumInputs() {
			return 0;
		}

		@Override
		public IInput getInput(int nInput) {
			return null;
		}

		@Override
		public int getNumOutputs() {
			return 0;
		}

		@Override
		public IOutput getOutput(int nOutput) {
			return null;
		}

		@Override
		public void configure(DataModel dm)
			throws DataModel.ConfigurationException {
		}

		@Override
		public void reset() {
		}

		@Override
		public String getName() {
			return null;
		}

		@Override
		public void setName(String name) {
		}
	}

	public class DelegateInPort implements IDataProcessor.IInput {
		IInput delegateObj;
	  	IDataProcessor parent;

		public DelegateInPort(IInput input, IDataProcessor parent) {
			delegateObj = input;
	    	this.parent = parent;
		}

		@Override
		public void processInput(IDataField[] data) {
			delegateObj.processInput(data);
		}

		@Override
		public void processDiscontinuity(String msg) {
			delegateObj.processDiscontinuity(msg);
		}

		@Override
		public void processMetadata(IMetadata metadata) {
			delegateObj.processMetadata(metadata);
		}

		@Override
		public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
			delegateObj.configure(fmt);
		}

		@Override
		public IDataProcessor getDataProcessor() {
    		return parent;
		}

        @Override
        public void processInputBlock(@SuppressWarnings("unused") RecordBlock recordBlock) {
            throw (new java.lang.UnsupportedOperationException());
        }

        @Override
        public void configureRecordStorageBlock(@SuppressWarnings("unused") RecordBlock recordStorageBlock) {
            // Nothing to configure
        }
	}

	public class DelegateOutPort
    	implements IDataProcessor.IInput, IDataProcessor.IOutput {
		// IDataProcessor.IOutput
		IInput connectTo;
    	/**
    	 * Returned as the owner of this port, so callers see a processor with no ports instead of
    	 * the inner one.
    	 */
    	DummyDataProcessor DummyDP;
    	// Secondary member data
	  	IDataProcessor parent;
		IChannelDescriptor fmt;

		public DelegateOutPort(IOutput output, IDataProcessor parent) {

			// Secondary member data
			DummyDP = new DummyDataProcessor();
	    	this.parent = parent;
	    	// Put yourself in the middle of the output and the next input
			output.connect(this);
		}

		@Override
		public void processInput(IDataField[] data) {
			if (connectTo != null) {
				connectTo.processInput(data);
			}
		}

		@Override
		public void processDiscontinuity(String msg) {
			if (connectTo != null) {
				connectTo.processDiscontinuity(msg);
			}
		}

		@Override
		public void processMetadata(IMetadata metadata) {
			if (connectTo != null) {
				connectTo.processMetadata(metadata);
			}
		}

		@Override
		public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
			// cache the format information for later use
			this.fmt = fmt;

			// Set the input while mirroring the requested format to
			// trigger the dependent (connected) data processor to call back
			// and ask for the format which is cached for this purpose here.
			configureConnection();
		}

		@Override
		public IDataProcessor getDataProcessor() {
			// Placeholder processor owning this port
			return DummyDP;
		}


		@Override
		public void connect(IInput connectTo) {
			// This assumes the caller to this method is remembering the
			// connection information.
			this.connectTo = connectTo;
		}

		@Override
		public IInput getInput() {
			return connectTo;
		}

		@Override
		public IChannelDescriptor getFormat() {
			// return cached format
			return fmt;
		}

		@Override
		public boolean configureConnection()
			throws DataModel.ConfigurationException {
			// Fails until both a downstream input is connected and a format has arrived; whichever
			// comes second completes the configuration.
			if (connectTo == null || fmt == null) {
				return false;
			}

			// Trigger the next data processor to request the data format
			connectTo.configure(fmt);

			return true;
		}

        @Override
        public void processInputBlock(RecordBlock recordBlock) {
            throw(new java.lang.UnsupportedOperationException());
        }

        @Override
        public void configureRecordStorageBlock(@SuppressWarnings("unused") RecordBlock recordStorageBlock) {
            // This is not supported. Nothing to do here.
        }
	}
}

/*
 * Builds the base for pipeline nodes that push records, discontinuities and metadata downstream
 * through a growable list of Output slots, each wired to at most one downstream input. Connections
 * are made through connectOutput, which grows the list on demand; setNumOutputs shrinks it while
 * keeping connections packed into the lower slots. Progress is reported as ProgressInfo metadata,
 * limited to one message per 500 ms by a shared timestamp and the last reported worked/total pair.
 * When a model is attached, name and output-count changes are reported to it, and a persistence
 * delegate rewrites connections as connectOutput calls when encoding to XML.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.ProgressInfo;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Statement;
import java.beans.XMLEncoder;
import java.util.ArrayList;

public abstract class DataProcessor implements IDataProcessor, DataModel.IDetachEvent {
	/**
	 * One outgoing slot: it forwards data, discontinuities and metadata to its connected input,
	 * and does nothing when unconnected.
	 */
	public static class Output implements IOutput {
		private IInput connectedTo;
		private IChannelDescriptor fmt;
		/**
		 * Set again by connect and setFormat, so the next configureConnection pushes the format
		 * downstream once; a false return means nothing was sent.
		 */
		private boolean configurationNeeded = true;

		public void connect(IInput connectTo) {
			connectedTo = connectTo;
			configurationNeeded = true;
		}
		public IChannelDescriptor getFormat() {
			return fmt;
		}
		public void setFormat(IChannelDescriptor format) {
			fmt = format;
			configurationNeeded = true;
		}
		public IInput getInput() {
			return connectedTo;
		}
		public void sendInput(IDataField[] data) {
			if (connectedTo != null)
				connectedTo.processInput(data);
		}
		public void sendDiscontinuity(String msg) {
			if (connectedTo != null)
				connectedTo.processDiscontinuity(msg);
		}
		public void sendMetaData(IMetadata metadata) {
			if (connectedTo != null)
				connectedTo.processMetadata(metadata);
		}
		public IDataProcessor getConnection() {
			if (connectedTo != null)
				return connectedTo.getDataProcessor();
			return null;
		}
		public boolean configureConnection() throws DataModel.ConfigurationException {
			if (configurationNeeded && connectedTo != null && fmt != null) {
				connectedTo.configure(fmt);
				configurationNeeded = false;
				return true;
			}
			return false;
		}
		/**
		 * Scans the downstream node's inputs from the highest index down. It returns -1 when
		 * unconnected or not found, because the post-decrement leaves i at -1 after checking index
		 * 0.
		 */
		int getConnectedInputIndex() {
			int i = -1;
			if (connectedTo != null) {
				IDataProcessor node = connectedTo.getDataProcessor();
				i = node.getNumInputs();
				while (i-- > 0) {
					if (node.getInput(i) == connectedTo) {
						break;
					}
				}
			}
			return i;
		}
	}

	public void sendMetadata(IMetadata metadata) {
		// This is the simple case. Send metadata to all downstream connections
		// If you wish to send to just one downstream connection, or copy it,
		// or alter it, then you need to use your own loop over the Outputs.

		for (int i=0; i<getNumOutputs(); i++) {
			IOutput output = getOutput(i);
			if (output != null) {
				IInput connectedTo = output.getInput();
				if (connectedTo != null) {
					connectedTo.processMetadata(metadata);
				}
			}
		}
	}
	
	public void updateProgress(long worked, long total) {
		if(worked != workedOld || total != totalOld) {
			if(timeToReportProgress()) {
				boolean done = worked==total;
				// Percentage example: worked 250 of total 1000 gives 25.0, with done false; done
				// is true only when worked equals total exactly.
				sendMetadata(new ProgressInfo(100.0*worked/total, Boolean.valueOf(done)));
				// Remembered only when a message is actually sent, so a throttled update is
				// retried on the next call with a changed value.
				workedOld = worked;
				totalOld = total;
			}
		}
	}

	/**
	 * Sends a final 100% only if the last report was not already complete; it then marks it
	 * complete so a repeat call sends nothing.
	 */
	public void updateProgressDone() {
		if(workedOld != totalOld) {
			sendMetadata(new ProgressInfo(100.0, Boolean.valueOf(true)));
			workedOld = totalOld;
		}
	}
	
	public void updateProgress(long worked, long total, int index) {
		if(worked != workedOld || total != totalOld) {
			if(timeToReportProgress()) {
				boolean done = worked==total;
				sendMetadata(new ProgressInfo(100.0*worked/total, Boolean.valueOf(done)), index);
				workedOld = worked;
				totalOld = total;
			}
		}
	}

	public void updateProgressDone(int index) {
		if(workedOld != totalOld) {
			sendMetadata(new ProgressInfo(100.0, Boolean.valueOf(true)), index);
			workedOld = totalOld;
		}
	}

	public void sendMetadata(IMetadata metadata, int index) {	

		// ArrayList.get throws for an index outside the list; only a null slot returns quietly.
		IOutput output = getOutput(index);
		if (output == null) {
			return;
		}

		IInput connectedTo = output.getInput();

		if (connectedTo != null) {
			connectedTo.processMetadata(metadata);
		}

	}

	private final boolean timeToReportProgress() {
		long currentTime = System.currentTimeMillis();
		// The time field starts at 0, so the first call reports. After that, calls within 500 ms
		// of the last report return false without updating the time.
		if( (currentTime-time)<PROGRESS_UPDATE_FREQUENCY) {
			return false;
		} else {
			time = currentTime;
			return true;
		}
	}
	
	private static boolean firstTime = true;
	protected DataProcessor() {
		// Registers the persistence delegate only once, on the first instance created of any
		// subclass.
		if (firstTime) {
			firstTime = false;
			XMLEncoder encoder = new XMLEncoder(System.out);
			DataModel.registerPersistenceDelegate(DataProcessor.class, new DataProcessorPersistenceDelegate());
		}
		outputs = new ArrayList<Output>();
	}
	public int getNumOutputs() {
		return outputs.size();
	}
	public IOutput getOutput(int index) {
		return (IOutput) outputs.get(index);
	}
	public void connectOutput(IDataProcessor connectTo) {
		connectOutput(0, connectTo, 0);
	}
	public void connectOutput(int iOutput, IDataProcessor connectTo) {
		connectOutput(iOutput, connectTo, 0);
	}
	public void connectOutput(int iOutput, IDataProcessor connectTo, int iInput) {
		// Asking for output 3 on a node with one output first grows the list to four slots.
		if (iOutput >= outputs.size()) {
			setNumOutputs(iOutput + 1);
		}
		IOutput output = getOutput(iOutput);
		IInput input = connectTo.getInput(iInput);
		if (output != null && input != null) {
			output.connect(input);
		}
	}
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		model = dm;
	}
	public String getName() {
		return name;
	}
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		if (model != null) {
			model.firePropertyChangeEvent(this, "name", oldName, newName);
		}
	}
	public static Object getNameInfo() {
		return new PropertyInfo(6);
	}
	protected void setNumOutputs(int nOutputs) {
		int curNumOutputs = outputs.size();
		Integer oldCount = new Integer(curNumOutputs);
		// Post-increment leaves curNumOutputs one above the larger of the old and requested
		// counts, so the pre-decrement below starts at the current size.
		while (curNumOutputs++ < nOutputs) {
			outputs.add(new Output());
		}
		// crude attempt to use unconnected outputs first when reducing
		int i = 1;
		boolean bRemoveEmpty = true;
		while (--curNumOutputs > nOutputs) {
			// Walks back from the last slot to the nearest unconnected one. Example [A,_,B,C]
			// shrinking to 3 stops at index 1 with i=3; B and C then move down a slot and the
			// now-empty last slot is removed, giving [A,B,C].
			for (i = 1; bRemoveEmpty &&
					 (curNumOutputs - i) >= 0 &&
					 outputs.get(curNumOutputs-i).getInput() != null; i++);
			// With every slot connected, searching is turned off for the remaining removals, and
			// the last slot is disconnected and dropped.
			if ((curNumOutputs - i) < 0) {
				bRemoveEmpty = false;
				i = 1;
			}
			// move outputs down the line - this is s-l-o-w but hopefully is
			// not going to be executed a lot
			if (bRemoveEmpty && i > 1) {
				IInput input;
				int j = i-1;
				while (i > 1) {
					input = outputs.get(curNumOutputs-j).getInput();
					model.disConnectOutput(outputs.get(curNumOutputs-j));
					model.connectOutput(outputs.get(curNumOutputs-i), input);
					i--;
					j--;
				}
				i = 1;
			}
			if (outputs.get(curNumOutputs-i).getInput() != null) {
				model.disConnectOutput(outputs.get(curNumOutputs-i));
			}
			outputs.remove(curNumOutputs-i);
		}
		if (model != null) {
			Integer newCount = new Integer(outputs.size());
			model.firePropertyChangeEvent(this, "numOutputs", oldCount, newCount);
		}
	}
	protected IOutput createOutput() {
		setNumOutputs(outputs.size() + 1);
		return (IOutput) outputs.get(outputs.size()-1);
	}
	protected void destroyOutput(int index) {
		Integer oldCount = new Integer(outputs.size());
		outputs.remove(index);
		if (model != null) {
			Integer newCount = new Integer(outputs.size());
			model.firePropertyChangeEvent(this, "numOutputs", oldCount, newCount);
		}
	}
	protected void destroyOutput(IOutput output) {
		Integer oldCount = new Integer(outputs.size());
		outputs.remove(output);
		if (model != null) {
			Integer newCount = new Integer(outputs.size());
			model.firePropertyChangeEvent(this, "numOutputs", oldCount, newCount);
		}
	}
	public void processInputBlock(RecordBlock recordBlock){
		throw new UnsupportedOperationException();
	}
	protected int findOutput(IDataProcessor connectedTo) {
		int i = getNumOutputs();
		while (i-- > 0) {
			// Like getConnectedInputIndex, this returns -1 when no output leads to the given node.
			if (((Output)getOutput(i)).getConnection() == connectedTo) {
				break;
			}
		}
		return i;
	}

	static final public String DISCONTINUITY_MESSAGE = "Data Discontinuity";
	protected DataModel model = null;
	private String name;
	protected ArrayList<Output> outputs;
	private static long PROGRESS_UPDATE_FREQUENCY = 500;
	private long time;
	private static class DataProcessorPersistenceDelegate extends DefaultPersistenceDelegate {
		protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out) {
			DataProcessor oldProcessor = (DataProcessor)oldInstance;
			for (int iOutput=0; iOutput < oldProcessor.getNumOutputs(); iOutput++) {
				Output output = (Output) oldProcessor.getOutput(iOutput);
				// Only connected outputs produce a statement. The shortest connectOutput overload
				// is used, so that omitted arguments match the defaults of output 0 and input 0.
				int iInput = (output).getConnectedInputIndex();
				if (iInput >= 0) {
					if (iInput > 0) {
						out.writeStatement(
								   new Statement(oldInstance, "connectOutput", new Object[] {
										new Integer(iOutput),
										output.getConnection(),
										new Integer(iInput)
								   }));
					} else if (iOutput > 0) {
						out.writeStatement(
								   new Statement(oldInstance, "connectOutput", new Object[] {
										new Integer(iOutput),
										output.getConnection()
								   }));
					} else {
						out.writeStatement(
								   new Statement(oldInstance, "connectOutput", new Object[] {
										output.getConnection()
								   }));
					}
				}
			}
			// Runs after the connection statements, so the default property encoding follows them.
			super.initialize(type, oldInstance, newInstance, out);
		}
	}
	long workedOld,totalOld;
	public void onDetached() {
		// Clears the model, so later name or output-count changes fire no events.
		model = null;
	}
}

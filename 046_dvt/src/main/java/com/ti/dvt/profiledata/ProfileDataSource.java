/*
 * Streams profiling records from a debug-server dataset into a data model as a source processor
 * with one output channel and no inputs. The constructor finds the profile data server, and
 * setDspTask or setProfileDataType opens the dataset "cds@/<task>" and registers a listener on its
 * events. An append event starts a short-lived thread that turns the flow on and sizes the read
 * buffer. Status 2 starts a configure thread that waits for reading to settle and then rebuilds
 * the output fields from the datatype's struct property. ProfileDataThread reads buffers of longs,
 * decodes them into the shared records m_data and m_dataCopy, rewrites interrupt and context
 * records, and pushes them to the output's input. Threads coordinate through the outer monitor,
 * the m_data monitor, the model lock and polled flags, and onDetached tears everything down on its
 * own thread.
 */
package com.ti.dvt.profiledata;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IProfDataServer;
import com.ti.debug.engine.IProfProperties;
import com.ti.debug.engine.IProfStreamableData;
import com.ti.debug.engine.events.data.IProfStreamableDatatypeEventData;
import com.ti.debug.genericproperties.IBooleanProperty;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.debug.genericproperties.IPropertyOperations;
import com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter;
import com.ti.ccstudio.debug.server.extensions.events.DebugServerEventHandler;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IFlowControl;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.ITrigger;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;
import com.ti.ccstudio.debug.server.extensions.events.ServerEvent;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Output 0 is the only channel, and every decode, format and discontinuity call uses it. Thread
 * handles such as m_configure and m_dataAppended are polled for null by other threads rather than
 * joined, except in onDetached.
 */
public class ProfileDataSource extends DataProcessor
    implements IFlowControl.ISource, DataModel.IDetachEvent, ITrigger.IActionProvider {

	/**
	 * Read a little-endian 32-bit integer from the given byte array,
	 * starting at the given offset.
	 */
	public static int byteArrayToInt(byte [] b, int offset) {
        // Each byte is masked to 0..255 before shifting so a negative byte does not sign-extend;
        // for example, bytes 0x01 0x02 0x00 0x00 give 0x0201 = 513, and four 0xFF bytes give -1
        // because the top byte lands in the sign bit. It needs b.length >= offset + 4.
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = i * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

	/**
	 * The channel starts with no fields; configure adds them later from the dataset's struct
	 * description. If no server can be reached here, m_profileDataServer stays null and
	 * connectProfileData never opens a dataset.
	 */
	public ProfileDataSource(IDECPUProfileMetaData metaData) {
		ChannelDescriptor fmt = new ChannelDescriptor( "Profile data" );
		DataProcessor.Output output = new DataProcessor.Output();
		output.setFormat(fmt);
		outputs.add(0, output);
		m_metaData = metaData;
		connectProfileServer();
	}

	/**
	 * Runs the same teardown as a model detach, which starts the detach thread before the field is
	 * cleared.
	 */
	protected void finalize() throws Throwable {
	   onDetached();
	   m_detach = null;
	   super.finalize();
	}

	/**
	 * Callback from DataModel.detach(IDataProcessor)
	 *
	 * @see com.ti.dvt.datamodel.core.DataModel.IDetachEvent#onDetached()
	 */
	public void onDetached() {
		// Terminating first marks the reader's data as complete and terminated, so its run loop
		// exits and disconnects the dataset, which the detach thread below waits for.
		dataTerminate();
		// This can be deferred through m_bHaltWhileAppending when a configure or append is in
		// progress; in that case m_bFlow keeps its value.
		setFlow(false);
		if ( m_data != null ) {
			// Taking the m_data monitor before clearing waits for a reader that is in the middle
			// of decoding one record, and the reader's null checks then stop further decoding.
			synchronized (m_data) {
				m_data = null;
			}
		}

		// Once m_detach is set, configureThread refuses to start a new configure. The thread joins
		// the configure and append threads first so neither can rebuild m_data or restart the flow
		// after teardown.
		m_detach = new Thread() {
		         public void run() {
		        	 if (m_configure != null) {
		        		 try {
		        			 m_configure.join();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
		        	 }
		        	 
		        	 if (m_dataAppended != null) {
		        		 try {
		        			 m_dataAppended.join();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
		        	 }
		        	 
			        if (m_profileDataThread != null && m_profileDataThread.isAlive()) {
			        	// With data complete, the reader is expected to reach
			        	// disconnectProfileData at the end of run, so this polls every 10 ms until
			        	// m_profileData is null.
			        	if (m_profileDataThread.m_bDataComplete) {
				        	while (m_profileData != null) {
				        		try {
									sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
				        	}
			        	}
			        	// Setting m_bStopped makes run return at the top of its next iteration if
			        	// it is still looping.
			        	synchronized (m_profileDataThread) {
				        	if (m_profileDataThread != null) {
				        		m_profileDataThread.m_bStopped = true;
				        	}
			        	}
			        	// The join is retried after an interrupt; the handle is cleared only after
			        	// a join completes.
			        	while (m_profileDataThread != null) {
			        		try {
			        			m_profileDataThread.join();
			        			m_profileDataThread = null;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
			        	}
			        }
			        m_profileDataThread = null;
			        m_metaData = null;
			        // The dataset is disconnected before the server reference is dropped, so the
			        // listener can still reach the dataset's events to unregister.
			        disconnectProfileData();
					disconnectProfileServer();
		        }
		};
		m_detach.setName("ProfileDataDetach");
		m_detach.start();
	}

	/**
	 * The anonymous threads use this to reach the outer instance; synchronized(getSource()) takes
	 * the same monitor as the synchronized methods of this class.
	 */
	protected ProfileDataSource getSource() {
		return this;
	}

	/**
	 * Get the generic (TI) metadata (or solutionmetadata) that provided
	 * the configuration data used to initialize this ProfileDataSource
	 * instance.
	 * @return The generic metadata for this solution
	 */
	public IDECPUProfileMetaData getProfileMetaData() {
		return m_metaData;
	}

	/**
	 * Determine if we are in the process of completing the processing of
	 * any Profile data retrieval and any changes due to configuration.
	 * @return Returns true if processing is complete, false if it is not
	 * complete.
	 */
	public boolean isProfilingComplete() {
		// The outer test passes when neither a configure nor an append thread exists, or when the
		// caller is one of those threads, so the configure thread polling this does not block on
		// itself. For example, the configure thread calling this while a live reader has not yet
		// fired its "End of Data" message gets false and keeps sleeping.
		if (!(m_configure != null || m_dataAppended != null) || Thread.currentThread() == m_configure || Thread.currentThread() == m_dataAppended) {
			// This returns false only when a dataset is open, the reader is alive, and the reader
			// is not parked in its halted state. The halted state means not sending, having read,
			// not draining after a halt, and having fired the halt message. No dataset, a dead
			// reader or a parked reader all count as complete.
			if ((m_profileData != null && m_profileDataThread != null && m_profileDataThread.isAlive() && !(m_profileDataThread != null && m_profileDataThread.isAlive() && m_profileData != null && !m_profileDataThread.m_bCurrentlySending && m_profileDataThread.m_bStartedReading && !m_profileDataThread.m_bWaitingForDataAfterHalt && m_profileDataThread.m_bHaltedMessageFired))) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Runs under the outer monitor. An XPCOM exception while getting the application is swallowed
	 * and leaves the server null, and other exceptions are printed.
	 */
	protected synchronized void connectProfileServer() {
		IApplication application = null;
		try {
			application = CCStudioIDEAdapter.getCCStudioApplication();
		} catch (RuntimeException e) {
			if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) ;
			else e.printStackTrace();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if ( application != null ) {
			try {
				m_profileDataServer = application.getProfileDataServer();
				application = null;
			} catch (RuntimeException e) {
				// Only the two XPCOM exception classes, matched by name, are absorbed; other
				// runtime exceptions propagate to the caller.
				if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) m_profileDataServer = null;
				else throw e;
			}
		}
	}

	protected synchronized void disconnectProfileServer() {
		m_profileDataServer = null;
	}

	/**
	 * This does nothing when a dataset is already open, so a caller must disconnect first to
	 * switch datasets, as reconfigure does.
	 */
	protected synchronized void connectProfileData(String dataset) {
		if (m_profileData != null) {
			return;
		}

		if ( m_profileDataServer != null ) {
			try {
				m_profileData = m_profileDataServer.openConnection(dataset,
		                m_sProfileDataType, (short)1);
				// The listener is created after the connection because its constructor registers
				// on m_profileData's events.
				m_profileDataListener = new MyProfStreamableDatatypeListener();
			} catch (RuntimeException e) {
				if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) disconnectProfileData();
				else throw e;
			}
		}
	}

	/**
	 * The listener is disposed before m_profileData is cleared because dispose reads m_profileData
	 * to find the events to unregister. m_buffer is cleared even when nothing was connected, so
	 * the next dataAppended allocates a buffer only if a dataset is open by then.
	 */
	protected synchronized void disconnectProfileData() {
		if (m_profileData != null) {
			try {
				m_profileDataListener.dispose();
			} catch (RuntimeException e) {
				if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) ;
				else throw e;
			}
			m_profileDataListener = null;
			m_profileData = null;
			if ( m_data != null ) {
				synchronized (m_data) {
					m_data = null;
				}
			}
		}
		m_buffer = null;
	}

	protected void configureThread() {
		// At most one configure thread runs at a time, and none starts without an open dataset or
		// once detach has begun.
		if (m_profileData != null && m_configure == null && m_detach == null) {
			m_configure = new Thread() {
		         public void run() {
		        	 // While this flag is set, setFlow(false) is applied at once rather than
		        	 // deferred for this configure.
		        	 m_bConfigureWaitingForComplete = true;
		        	 // Stopping the flow and dropping the record makes the reader stop decoding
		        	 // with the old layout before the fields are rebuilt.
		        	 if ( m_data != null ) {
		        		 synchronized (m_data) {
		        			 if (getFlow()) setFlow(false);
		        			 m_data = null;
		        		 }
		        	 }
		        	 // This thread is m_configure, so isProfilingComplete considers only the
		        	 // reader's state; it polls once per second.
		        	 while (!isProfilingComplete()) {
		        		 try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		        	 }
		        	 m_bConfigureWaitingForComplete = false;
		             getSource().configure();

		             // The handle is cleared under the outer monitor, and any halt deferred while
		             // configuring is applied afterwards.
		             synchronized (getSource()) {
		            	 m_configure = null;
		             }

		             if (m_bHaltWhileAppending) {
		            	 m_bHaltWhileAppending = false;
		 				 setFlow(false);
		             }
		         }
			};
			m_configure.setName("ProfileDataConfigure");
			m_configure.start();
		}
	}

	protected void configure() {
		// For the aba_prog and aba_data types, clearing the type and setting it back runs
		// reconfigure twice. That disconnects and then reopens the dataset with a fresh listener,
		// but only after the listener has finished its current append.
		if (m_sProfileDataType.equals("aba_prog") || m_sProfileDataType.equals("aba_data")) {
			String sDataType = m_sProfileDataType;
			while (m_profileDataListener.dataAppending) {
				// Wait until the listener has finished handling appended data
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			setProfileDataType(null);
			setProfileDataType(sDataType);
		}
		if (m_profileData != null) {
			IProfProperties profileProperties = null;
			IProfProperties.PropertyKeyValuePair[] column = null;

			profileProperties = m_profileData.getDataTypeProperties();

			try {
				// Each returned pair names one column, and its value's text after the first
				// character is a bit width. For example, a value whose tail is "32" gives 32 bits.
				// When the property cannot be read, this returns with the old format and with
				// m_data still null.
				column = profileProperties.readProperty(
										"datatype." + m_sProfileDataType + ".info.struct",
										(short)11);			
			} catch (IProfProperties.ProfPropertiesException e1) {
				profileProperties = null;
				return;
			}
			
			profileProperties = null;
			ChannelDescriptor fmt = new ChannelDescriptor( "Profile data" );

			// The activity's property item 1 holds sub-properties. Its boolean entries named
			// "Enable Interrupt Awareness" and "Enable Thread Awareness" are copied into the
			// metadata before the format is built.
			IActivity activity = (IActivity)m_metaData.getData();
			if (activity != null) {
				IProperties props = activity.getProperties();

				try {
					IProperty prop = props.getItem(1);
					
					props = prop.getSubProperties();
					for (int i = props.getCount() - 1; i >= 0; i--) {
						prop = props.getItem(i);
						if (prop instanceof IBooleanProperty) {
							IBooleanProperty bprop = (IBooleanProperty)prop;
							if (prop.getName().equals("Enable Interrupt Awareness")) {
									m_metaData.setInterruptAwareness(bprop.getValue());
							} else if (prop.getName().equals("Enable Thread Awareness")) {
									m_metaData.setThreadAwareness(bprop.getValue());
							}
						}
					}
				} catch (IPropertyOperations.PropertyException e) {
					e.printStackTrace();
				}
			}
			
			// Context is added first, so it is field 0, and it has no slot in the read buffer. The
			// reader therefore starts decoding at field 1 and subtracts 1 from field indices when
			// it patches the buffer.
			if (m_metaData.getThreadAwareness()) {
				fmt.addField("Context", Label.class);
			}
			
			// When no column is already called cycle.CPU, each column named "cycles", "CPU Cycles"
			// or "cycle.Total" is renamed to cycle.CPU in the loop below.
			boolean cycleFound = false;
			for (IProfProperties.PropertyKeyValuePair profileColumn : column) {
				String name = profileColumn.getPropertyKeyName();
				if (name.equalsIgnoreCase(PROFILE_DATA_SOURCE_CYCLE_FIELD)) {
					cycleFound = true;
					break;
				}
			}
			
			for (IProfProperties.PropertyKeyValuePair profileColumn : column) {
				int bits = Integer.parseInt(profileColumn.getPropertyValue().substring(1));
				String name = profileColumn.getPropertyKeyName();

				if (!cycleFound && (name.equalsIgnoreCase("cycles") || name.equalsIgnoreCase("CPU Cycles") || name.equalsIgnoreCase("cycle.Total"))) {
					name = PROFILE_DATA_SOURCE_CYCLE_FIELD;
				}
				
				// For the aba types, dots and underscores are removed after the rename. For
				// example, "cycle.Total" becomes "cycle.CPU" and then "cycleCPU".
				if (m_sProfileDataType.equals("aba_prog") || m_sProfileDataType.equals("aba_data")) {
					name = name.replace(".", "");
					name = name.replace("_", "");
				}
				
				// Widths up to 16 map to UShort and up to 32 map to UInteger; anything wider maps
				// to ULong, which the reader takes from two consecutive buffer longs.
				if (bits <= 16) {
					fmt.addField(name, UShort.class);
				} else if (bits <= 32) {
					fmt.addField(name, UInteger.class);
				} else if (bits > 32) {
					fmt.addField(name, ULong.class);
				}
			}

			// The processor is configured both before and after the metadata is handed to
			// ProfileAnalysisManager.
			this.outputs.get(0).setFormat(fmt);
			this.model.resetAllProcessors();
			this.model.configureProcessor(this);
			ProfileAnalysisManager.get().setProfileMetaData(m_metaData);
			this.model.configureProcessor(this);
			try {
				// Both records share the new layout. m_dataCopy carries the extra interrupt entry
				// and exit records, and m_data becomes non-null only here, which releases the
				// reader and the wait loops in dataAppended and dataAppendedThread.
				m_data = ((IDataProcessor.IOutput)this.outputs.get(0)).getFormat().createRecord();
				m_dataCopy = ((IDataProcessor.IOutput)this.outputs.get(0)).getFormat().createRecord();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A dataset is opened only when both the task and the type are non-empty; for a task "CPU1"
	 * the dataset name is "cds@/CPU1".
	 */
	protected synchronized void reconfigure() {
		disconnectProfileData();
		if (m_sDspTask != null && m_sDspTask.length() > 0
				&& m_sProfileDataType != null && m_sProfileDataType.length() > 0) {
			String dataset = new StringBuilder ("cds@/").append(m_sDspTask).toString();
			connectProfileData (dataset);
		}
	}
	
	public void setDspTask(String sDspTask) {
		if (m_sDspTask == null && sDspTask == null) {
			return;
		} else if (m_sDspTask == null && sDspTask != null || m_sDspTask != null && sDspTask == null || !m_sDspTask.equals(sDspTask)) {
			m_sDspTask = sDspTask;
			reconfigure();
		}
	}

	public String getDspTask() {
		return m_sDspTask;
	}

	public void setProfileDataType(String sProfileDataType) {
		if (m_sProfileDataType == null && sProfileDataType == null) {
			return;
		} else if (m_sProfileDataType == null && sProfileDataType != null || m_sProfileDataType != null && sProfileDataType == null || !m_sProfileDataType.equals(sProfileDataType)) {
			m_sProfileDataType = sProfileDataType;
			reconfigure();
		}
	}

	public String getProfileDataType() {
		return m_sProfileDataType;
	}

	/**
	 * Get a monitor that monitors progress in generating data
	 * for outputs of this ProfileDataSource.
	 *
	 * @see com.ti.dvt.datamodel.core.IProgress.ISource
	 */
	public IProgress.ISource getProgress() {
		return progressMonitor;
	}

	/**
	 * Set the monitor to use for monitoring progress in reading data to output.
	 *
	 * @see com.ti.dvt.datamodel.core.IProgress.ISource
	 */
	public void setProgress(IProgress.ISource progressMonitor)
	{
		synchronized (progressMonitorLock) {
			this.progressMonitor = progressMonitor;
		}
	}

	/**
	 * Get the property info for editing the default IProgress.ISource
	 *
	 * @return PropertyInfo object for edting IProgress.ISource objects
	 */
	public static Object getProgressInfo() {
		return new PropertyInfo ( 7 );
	}

	/**
	 * Is the data flowing from this source.
	 *
	 * @return boolean
	 * @see com.ti.dvt.datamodel.core.IFlowControl#getFlow()
	 */
	public boolean getFlow() {
		return m_bFlow;
	}

	private void lock() {
		// model is null until the processor is attached, and then locking does nothing.
		if ( model != null ) model.lock();
	}

	private void unlock() {
		if ( model != null ) model.unLock();
	}

	/**
	 * Actually start the output according to the current parameter values
	 */
	private void start() {
		// In sample-count mode with an exhausted countdown, the countdown is reloaded and a reader
		// blocked in pause or newSample is woken. A live reader is only woken, and otherwise the
		// dataset is reopened if needed and a new reader is started.
		if ((m_nNumSamples != 0) && (m_nCurrentSample == 0)) {
			m_nCurrentSample = m_nNumSamples;
			if (m_profileDataThread != null) {
				m_profileDataThread.goOn();
			}
		} else if ((m_profileDataThread != null) && m_profileDataThread.isAlive()) {
			m_profileDataThread.goOn();
		} else {
			if ( m_profileData == null ) {
				reconfigure();
			}
			m_profileDataThread = new ProfileDataThread();
			m_profileDataThread.start();
		}
		// startSending clears the halt only when the reader has no unread data and is not draining
		// after a halt.
		m_profileDataThread.startSending();
	}

	private void stop() {
		// This only raises the stop flag; the reader finishes or times out of its current batch on
		// its own.
		if (m_profileDataThread != null) {
			m_profileDataThread.stopSending();
		}
	}

	public void runAndStopAfter(int nSamples) {
	}

	/**
	 * Set the flow to continue or to stop.
	 *
	 * @param bFlow true to start the flow, false to stop it
	 * @see com.ti.dvt.datamodel.core.IFlowControl#getFlow()
	 */
	public synchronized void setFlow( boolean bFlow ) {
		// A stop request is deferred when a configure thread is active but not yet waiting, an
		// append thread exists, or the listener is handling an append. The flag is later consumed
		// by the configure thread, the append thread or the reader loop, each of which then calls
		// setFlow(false). Start requests are never deferred.
		if (!bFlow && ((m_configure != null && !m_bConfigureWaitingForComplete) || m_dataAppended != null || (m_profileDataListener != null && m_profileDataListener.dataAppending))) {
			m_bHaltWhileAppending  = true;
			return;
		}
		
		m_bFlow = bFlow;
		if ( bFlow ) {
			start();
		} else {
			if (m_profileDataThread != null) {
				// This uses the reader thread's monitor, the same one stopSending synchronizes on.
				synchronized (m_profileDataThread) {
					stop();
				}
			}
		}
	}

	/**
	 * Get the actions to display in the trigger manager.
	 *
	 * @return ArrayList of actions
	 * @see com.ti.dvt.datamodel.core.ITrigger.IActionProvider#getActions()
	 */
	public ArrayList<ITrigger.IAction> getActions() {
		return null;
	}

	/**
	 * Get an input of the given number. This only applies to sink types of
	 * data processors. 
	 *
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getInput(int)
	 */
	public IDataProcessor.IInput getInput(int nInput) {
		return null;
	}

	/**
	 * Get the number of inputs. This only applies to sink types of
	 * data processors.
	 *
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#getNumInputs()
	 */
	public int getNumInputs() {
		return 0;
	}

	/**
	 * Reset the state of the data reading thread.
	 *
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#reset()
	 */
	public void reset() {
		if (m_profileDataThread != null) {
			m_profileDataThread.reset();
		}
	}

	/**
	 * Reader loop for one dataset; its flags are set by the listener, append and detach threads
	 * and polled here. m_bWaitingForDataAfterHalt keeps reading after a halt until the stream
	 * ends, m_bHaltedMessageFired limits the "End of Data" discontinuity to one per halt, and
	 * m_bStartedReading records that a read has happened since the last data signal.
	 */
	class ProfileDataThread extends Thread {
		boolean m_bDataTerminate;
		boolean m_bDataAvailable;
		boolean m_bDataComplete;
		boolean m_bStopped;
		boolean m_bStopSending;
		boolean m_bCurrentlySending;
		int m_nSequenceId;
		boolean m_bHaltedMessageFired;
		boolean m_bWaitingForDataAfterHalt;
		boolean m_bStartedReading;
		private long m_endTime;
		/**
		 * This is the interrupt nesting depth, raised on each interrupt entry record and lowered,
		 * never below 0, on each exit record.
		 */
		private int m_bWithinInterruptDepth = 0;
		/**
		 * This holds the contexts saved at interrupt entries; m_sContext is the context from the
		 * latest context change or the latest restore.
		 */
		private Stack<IDataField> m_sContextStack = new Stack<IDataField>();
        private IDataField m_sContext;

		public ProfileDataThread () {
			super("ProfileDataThread");
			// reset does not touch m_bStopSending, so resetting an existing reader keeps its halt
			// state; a new reader starts not halted.
			reset();
			m_bStopSending = false;
		}

		/**
		 * Reset the internal status back to defaults.
		 */
		protected synchronized void reset() {
			m_bDataTerminate = false;
			m_bDataAvailable = false;
			m_bDataComplete = false;
			m_bStopped = false;
			m_bCurrentlySending = false;
			m_nSequenceId = 0;
			m_bHaltedMessageFired = false;
			m_bWaitingForDataAfterHalt = false;
			m_bStartedReading = false;
			m_bWithinInterruptDepth = 0;
			m_endTime = -1;
			m_sContext = null;
			m_sContextStack.removeAllElements();
		}

		protected synchronized void stopSending() {
			// A repeated stop changes nothing. A first stop re-arms the halt message and, when
			// more data may still arrive, makes run keep reading until the stream ends.
			if (!m_bStopSending) {
				m_bHaltedMessageFired = false;
				if (!m_bDataComplete && !m_bDataTerminate) {
					m_bWaitingForDataAfterHalt = true;
				}
				m_bStopSending = true;
			}
		}

		protected synchronized void startSending() {
			if (!m_bDataAvailable && !m_bWaitingForDataAfterHalt && m_bStopSending) {
				m_bStopSending = false;
			}
		}

		/**
		 * This wakes a reader blocked in pause or newSample.
		 */
		synchronized void goOn() {
			notifyAll();
		}

		synchronized void pause() {
			// The countdown is decremented and the reader waits at zero until goOn. A countdown
			// already at 0 becomes -1 and does not wait.
			if (--m_nCurrentSample == 0) {
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}

		synchronized void newSample() {
			if (--m_nCurrentSample == 0) {
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error(e.getMessage(), e);
				}
			}
		}

		protected void dataAvailable() {
			// A fresh data signal clears m_bStartedReading, so the halted branch in run cannot
			// engage until this data has been read.
			m_bDataAvailable = true;
			m_bStartedReading = false;
		}

		protected void noMoreData() {
			m_bDataComplete = true;
			m_bWaitingForDataAfterHalt = false;
		}

		protected void dataTerminate() {
			noMoreData();
			m_bDataTerminate = true;
		}

		/**
		 * Each iteration either returns on m_bStopped without disconnecting, idles in the halted
		 * state, or decodes one batch. The loop ends on termination, which also disconnects the
		 * dataset.
		 */
		public void run() {
			if ( progressMonitor != null ) {
				progressMonitor.setThread(this);
			}
			do {
				if (m_bStopped) {
					if ( progressMonitor != null ) {
						synchronized (progressMonitor) {
							progressMonitor.done();
							setProgress(null);
						}
					}
					return;
				}
				// The halted state needs a halt request, no pending drain and at least one read;
				// the discontinuity is sent once under the model lock, and then this polls every
				// second.
				if (m_bStopSending && !m_bWaitingForDataAfterHalt && m_bStartedReading) {
					if (!m_bHaltedMessageFired) {
						try {
							lock();
							((IDataProcessor.IOutput) outputs.get(0)).getInput().processDiscontinuity("End of Data");
						} finally {
							unlock();
						}
						m_bHaltedMessageFired = true;
					}
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
		             // A halt deferred by setFlow is applied here as well, before the next batch.
		             if (m_bHaltWhileAppending) {
		            	 m_bHaltWhileAppending = false;
		 				 setFlow(false);
		             }   
		             m_bCurrentlySending = true;
					sendProfileData();
					m_bCurrentlySending = false;
				}
			} while (!m_bDataTerminate);
			disconnectProfileData();
			if ( progressMonitor != null ) {
				synchronized (progressMonitor) {
					progressMonitor.done();
					setProgress(null);
				}
			}
		}

		private void sendProfileData() {
			IDataProcessor.IInput outputInput = ((IDataProcessor.IOutput)outputs.get(0)).getInput();

			// Nothing is read without an open dataset and a connected consumer; the else branch
			// idles for a second instead.
			if (m_profileData != null && outputInput != null) {
				synchronized (getSource()) {
					// After a halt with no new data signal, the reader raises the data signal
					// itself. Size 40000 gives a 10000-long buffer, and dataAppended does not wait
					// for configure when this thread is the caller.
					if (!m_bDataAvailable && m_bWaitingForDataAfterHalt) {
	      	 		 	dataAppended(40000);
	    	 		}
				}
				if ((m_bDataAvailable || !m_bStartedReading) && m_buffer != null && m_buffer[0] != null && m_data != null) {
					int nFieldCount = ((IDataProcessor.IOutput)outputs.get(0)).getFormat().fieldCount();
					// The lookups stop at the first missing field, so a missing field leaves it
					// and every later index in this list at -1.
					int nLongData = 0, nRecordType = -1, nSourcePC = -1, nTargetPC = -1, nRepeatCount = -1, nContext = -1;
                    try {
                        nRecordType =  ((IDataProcessor.IOutput)outputs.get(0)).getFormat().findField(PROFILE_DATA_SOURCE_RECORDTYPE_FIELD);
                        nSourcePC =  ((IDataProcessor.IOutput)outputs.get(0)).getFormat().findField(PROFILE_DATA_SOURCE_SOURCEPC_FIELD);
                        nTargetPC =  ((IDataProcessor.IOutput)outputs.get(0)).getFormat().findField(PROFILE_DATA_SOURCE_ADDRESS_FIELD);
                        nRepeatCount =  ((IDataProcessor.IOutput)outputs.get(0)).getFormat().findField(PROFILE_DATA_SOURCE_REPEAT_COUNT_FIELD);
                        nContext = ((IDataProcessor.IOutput)outputs.get(0)).getFormat().findField(PROFILE_DATA_SOURCE_CONTEXT_FIELD);
                    } catch (NoSuchFieldException e) {
                    }

                    // nLongData is the number of buffer longs per record: one per field and two
                    // per ULong, skipping Context. For example, Context, RecordType, SourcePC and
                    // TargetPC as UInteger plus one ULong counter give 1+1+1+2 = 5.
                    synchronized(m_data) {
                    	int i = 0;
                    	if (nContext >= 0) {
                    		i++;
                    	}
						for (int j = i; j < nFieldCount && j < m_data.length; j++) {
							if (!(m_data[j] instanceof ULong)) {
								nLongData++;
							} else {
								nLongData += 2;
							}
						}
                    }
					long nData = 0;
					long[] buffer = null;
					m_endTime = -1;
					synchronized (getSource()) {
						if (m_profileData == null) {
							return;
						}
						// The read happens under the outer monitor, so dataAppended and
						// disconnectProfileData cannot replace m_buffer mid-read. An XPCOM
						// exception counts as zero values read.
						m_bStartedReading = true;
						m_bWaitingForDataAfterHalt = false;
						try {
							nData = m_profileData.readBuffer(0, m_buffer);
						} catch (RuntimeException e) {
							if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) nData = 0;
							else throw e;
						}
						buffer = m_buffer[0];
					}
					
					// Progress is reported as 0 of 100 each time a batch arrives; the return value
					// is not used.
					if ( progressMonitor != null && nData > 0 ) {
						progressMonitor.setThread(this);
						progressMonitor.canContinue(0, 100);
					}
					
					while (nData > 0 && m_data != null) {
						if (buffer != null && buffer.length > 0 && m_data != null) {
							
							// i is advanced while the fields of each record are read
							for (int i = 0; i <= nData - (nLongData) && i <= buffer.length - (nLongData); ) {
								// After a halt, with the record dropped or no progress monitor,
								// decoding may continue for up to 5 seconds from the first record
								// seen; after that the batch is abandoned.
								if (m_bStopSending && (m_data == null || progressMonitor == null)) {
									long currentTime = System.currentTimeMillis();
									if (m_endTime == -1) {
										m_endTime = currentTime;
									} else if (currentTime - m_endTime > 5 * 1000){
										m_endTime = -1;
										return;
									}
								}
								// The model lock is held for each record, and m_data is rechecked
								// inside its own monitor because configure and detach can clear it
								// from other threads.
								lock();
								try {
		                            if (m_data != null) {
		                            	synchronized (m_data) {
		                            		if (m_data != null) {
		                            		
		                            		// Interrupt entry, return, and context patch
		                            		if (nRecordType >= 0 && nContext >= 0) { 
		                            			// Buffer indices are field index minus 1 because
		                            			// Context takes field 0 without a buffer slot. A
		                            			// context-change record whose TargetPC, with the low
		                            			// two bits cleared, is 0x1C becomes an interrupt
		                            			// entry, 0x20 becomes an exit, and both PCs are set
		                            			// to -1.
		                            			if (buffer[i + nRecordType - 1] == PROF_ATTR_REPORT_CONTEXT_CHANGE) {
		                            				long context = (buffer[i + nTargetPC - 1]) & 0xffFFffFC;
		                            				if (context == 0x1C) {
		                            					buffer[i + nRecordType - 1] = PROF_ATTR_REPORT_WHEN_ENTRY_ON_INTERRUPT;
		                            					buffer[i + nSourcePC - 1] = -1L;
		                            					buffer[i + nTargetPC - 1] = -1L;
		                            				} else if (context == 0x20) {
		                            					buffer[i + nRecordType - 1] = PROF_ATTR_REPORT_WHEN_EXIT_ON_INTERRUPT;
		                            					buffer[i + nSourcePC - 1] = -1L;
		                            					buffer[i + nTargetPC - 1] = -1L;
		                             				}		                            				
		                            			}
		                            		}
	                            			boolean bInterruptCounts = false;
	                            			int nLoopStart = 0;
	                            			
	                            			if (nContext >= 0) {
	                            				nLoopStart++;
	                            			}
	                            			
		                                    for (int j = nLoopStart; j < nFieldCount; j++) {
		                                        // The type test reads m_data[nRecordType] as filled
		                                        // so far, so it sees this record's type only once
		                                        // RecordType precedes the field being decoded. With
		                                        // nRepeatCount at -1, every field qualifies. For
		                                        // qualifying fields, m_data gets 0 and the decoded
		                                        // count goes to m_dataCopy.
		                                        bInterruptCounts = (nRecordType >= 0) && ((j >= nRepeatCount) && ((Numeric)m_data[nRecordType]).intValue() != PROF_ATTR_REPORT_BRANCH_NORMAL && ((Numeric)m_data[nRecordType]).intValue() != PROF_ATTR_REPORT_CONTEXT_CHANGE);
		                                        if (m_data[j] instanceof UInteger) {
		                                        	if (!bInterruptCounts) {
		                                        		((UInteger)m_data[j]).setInteger((int)buffer[i++]);
		                                        	} else {
		                                        		((UInteger)m_data[j]).setInteger(0);
		                                        		((UInteger)m_dataCopy[j]).setInteger((int)buffer[i++]);
		                                        	}
		                                        } else if (m_data[j] instanceof ULong) {
		                                        	// The low long comes first and the high long second,
		                                        	// because Java evaluates the left operand first. For
		                                        	// example, 5 and 1 give 5 + 2^32 = 4294967301.
		                                        	if (!bInterruptCounts) {
		                                        		((ULong)m_data[j]).setLong(buffer[i++] + (buffer[i++] << 32));
		                                        	} else {
		                                        		((ULong)m_data[j]).setLong(0);
		                                        		((ULong)m_dataCopy[j]).setLong(buffer[i++] + (buffer[i++] << 32));		                                        		
		                                        	}
		                                        } else if (m_data[j] instanceof UShort) {
		                                        	if (!bInterruptCounts) {
			                                        	((UShort)m_data[j]).setShort((short)buffer[i++]);
		                                        	} else {
		                                        		((UShort)m_data[j]).setShort((short)0);
			                                        	((UShort)m_dataCopy[j]).setShort((short)buffer[i++]);
		                                        	}
                                        		}
		                                    }


		                                    boolean bContextSwitch = false;
		                                    if (nRecordType >= 0) {
			                                    // Interrupt entries and exits emit m_dataCopy before
			                                    // m_data. Its TargetPC slot refers to the same field
			                                    // object as m_data's SourcePC, and its type is 0 at
			                                    // entry depth 1, 2 when nested, and 2 on exit.
			                                    switch (((Numeric)m_data[nRecordType]).intValue()) {
			                                    	case PROF_ATTR_REPORT_WHEN_ENTRY_ON_INTERRUPT: {
				                                        m_bWithinInterruptDepth++;
	   		                                        	m_dataCopy[nTargetPC] = m_data[nSourcePC];
	   		                                        	((UInteger)m_dataCopy[nRecordType]).setInteger(m_bWithinInterruptDepth > 1 ? PROFILE_DATA_SOURCE_INTERRUPT : PROFILE_DATA_SOURCE_NORMAL);
				                                        if (nContext >= 0) {
				                                        	// The current context is saved so it can be restored
				                                        	// on the matching interrupt exit; an exit without a
				                                        	// matching entry leaves the current context as it is.
				                                        	m_sContextStack.push(m_sContext);
				                                        }
			                                    		// The copy record is emitted before the main record
			                                    		// for the same input record.
			                                    		outputInput.processInput(m_dataCopy); 
			                                    		break;
			                                    	}
			                                    	case PROF_ATTR_REPORT_WHEN_EXIT_ON_INTERRUPT: {
			                                    		if (m_bWithinInterruptDepth > 0) m_bWithinInterruptDepth--;
	   		                                        	m_dataCopy[nTargetPC] = m_data[nSourcePC];
	   		                                        	((UInteger)m_dataCopy[nRecordType]).setInteger(PROFILE_DATA_SOURCE_INTERRUPT);
	    		                                        // An exit with no saved context leaves the current
	    		                                        // context unchanged; a restored context is cloned
	    		                                        // into m_data so later edits to the label do not
	    		                                        // alter the saved one.
	    		                                        if (nContext >= 0 && !m_sContextStack.isEmpty()) {
	    		                                       		m_sContext = m_sContextStack.pop();
	    		                                       		if (m_sContext != null) {
	    		                                       			m_data[nContext] = (IDataField)m_sContext.clone();
	    		                                       		}
	    		                                        }
			                                    		outputInput.processInput(m_dataCopy); 
			                                    		break;
			                                    	}
			                                    	case PROF_ATTR_REPORT_CONTEXT_CHANGE: {
			                                    		bContextSwitch = true;
			                                    		((UInteger)m_data[nTargetPC]).setInteger(((Numeric)m_data[nTargetPC]).intValue() & 0xfffffffc);
	    		                                        ISymbol bestSymbol = null;
	    		                                        String s = null;
	    		                                        
	    		                                        ISymbolPackage symbolPackage = SymbolManager.get().getSymbolPackage(null, m_metaData.getCPU());
	    		                                        if (symbolPackage != null) {
	    		                                        	bestSymbol = symbolPackage.getBestSymbolByAddress(((UInteger)m_data[nTargetPC]).longValue(), true);
		    		                                        if (bestSymbol != null) {
		    		                                        	s = bestSymbol.getSymbolName();
		    		                                        }
	    		                                        }

	                                                    // The name comes from the best symbol at the
	                                                    // address. If that is empty or contains "$", the
	                                                    // section string data at the address plus 0 to 3 is
	                                                    // tried.
	                                                    if (symbolPackage != null && (s == null || s.length() == 0 || s.contains("$"))) {
	    		                                            for (int c = 0; c < 4; c++) {
	    		                                                s = symbolPackage.getSectionStringDataByAddress(((UInteger)m_data[nTargetPC]).intValue() + c);
	    		                                                s = s.trim();
	    		                                                if (s.length() > 0) {
	    		                                                    break;
	    		                                                }
	    		                                            }
	                                                    }
	                                                    if (s == null) {
	                                                    	s = "";
	                                                    }
	    		                                        
	    		                                        if (s.length() == 0) {
	    		                                            int[]   nBuffer = new int[256];
	    		                                            byte[] bBuffer = new byte[256];
	    		                                            int nAddress = ((UInteger)m_data[nTargetPC]).intValue();
	    		                                        
	    		                                            for (int c = 0; c < 4; c++) {
	    		                                                // When the section data gives no name, target memory
	    		                                                // is read up to 4 times at the same address, and a
	    		                                                // return of 0 is taken as success. Bytes are copied
	    		                                                // until the first zero, decoded with the default
	    		                                                // charset, and cut at the first NUL.
	    		                                                int nReturn = m_metaData.getCPU().readMemory(nAddress, (short)0, 0, nBuffer);
	    		                                                if (nReturn == 0) {
	    		                                                    for (int j = 0; j < 256 && nBuffer[j] != 0; j++) {
	    		                                                        bBuffer[j] = (byte)nBuffer[j];
	    		                                                    }
	    		                                                    
	    		                                                    s = new String(bBuffer);
	    		                                                    int endPoint = s.indexOf(0);
	    		                                                    if (endPoint >= 0) {
	    		                                                        s = s.substring(0, endPoint);
	    		                                                    }
	    		                                                }
	    		                                                s = s.trim();
	    		                                                if (s.length() > 0) {
	    		                                                    break;
	    		                                                }
	    		                                            }
	    		                                        }
	    		                                        // A name still empty becomes the address in hex; for
	    		                                        // example, 0x80001234 gives "0x80001234".
	    		                                        if (s.length() == 0) {
	    		                                            s = new StringBuilder().append("0x").append(Integer.toHexString(((UInteger)m_data[nTargetPC]).intValue())).toString();
	    		                                        }
	    		                                        ((Label)m_data[nContext]).setText(s);
	    		                                        // The clone becomes the context that later interrupt
	    		                                        // entries push.
	    		                                        m_sContext = (IDataField)m_data[nContext].clone();
			                                    		break;
			                                    	}
			                                    }
		                                    	((UInteger)m_data[nRecordType]).setInteger(bContextSwitch ? PROFILE_DATA_SOURCE_CONTEXT_CHANGE : (m_bWithinInterruptDepth > 0 ? PROFILE_DATA_SOURCE_INTERRUPT : PROFILE_DATA_SOURCE_NORMAL));
		                                    }
		                                    
		                                    outputInput.processInput(m_data);

		                                    // The label is cleared after each emit, so only
		                                    // records that change or restore the context carry
		                                    // context text.
		                                    if (nContext >= 0) {
		                                    	((Label)m_data[nContext]).setText(null);
		                                    }
		                            		}
		                            	}
		                            }
								} finally {
									unlock();
								}
							}
						}
						// The next batch is read under the outer monitor; a closed dataset ends
						// this call.
						synchronized (getSource()) {
		   	    	 		if (m_profileData != null) {
		   	    	 			m_bStartedReading = true;
			   	    	 		try {
									nData = m_profileData.readBuffer(0, m_buffer);
								} catch (RuntimeException e) {
									if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) nData = 0;
									else throw e;
								}
								buffer = m_buffer[0];			   	    			
		   	    	 		} else {
		   	    	 			return;
		   	    	 		}
						}
					}
					// An empty read ends progress and clears the data signal, and for the aba
					// types it also stops the flow.
					if (nData == 0) {
						if ( progressMonitor != null ) {
							synchronized (progressMonitor) {
								progressMonitor.done();
								setProgress(null);
							}
						}
						m_bDataAvailable = false;
						if (m_sProfileDataType.equals("aba_prog") || m_sProfileDataType.equals("aba_data")) {
							if (getFlow()) {
								setFlow(false);
							}
						}
					}
					// Sleeping 10 ms before returning keeps the loop from spinning while more data
					// may still arrive.
					if (nData == 0 && !m_bDataComplete) {
						try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return;
				}
				if (m_data == null ) {
					// Without a record, the reader still marks itself as having read, so run can
					// reach its halted state.
					m_bStartedReading = true;
				}
				try {
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				if ( progressMonitor != null ) {
					synchronized (progressMonitor) {
						progressMonitor.done();
						setProgress(null);
					}
				}
				// With no dataset or no consumer, the reader counts as having read and idles for a
				// second.
				m_bStartedReading = true;
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected void dataAppendedThread(final int nData) {
		// Only one append thread exists at a time; an append that arrives while one is running is
		// not queued.
		if (m_dataAppended == null) {
			  m_dataAppended = new Thread() {
		         public void run() {
		        	 // The thread waits for a running configure to create the record, turns the
		        	 // flow on, and applies the data signal. It then clears its handle under the
		        	 // outer monitor and applies any halt deferred meanwhile.
		        	 while (m_data == null && m_configure != null) {
		        		 try {
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
		        	 }
		             if (!getFlow()) {
		            	 setFlow(true);
		             }
		             
		             getSource().dataAppended(nData);
		             
		             if (m_dataAppended != null) {
		            	 synchronized (getSource()) {
		            		 m_dataAppended = null;
		            	 }
		             }
		             
		             if (m_bHaltWhileAppending) {
		            	 m_bHaltWhileAppending = false;
		 				 setFlow(false);
		             }
		         }
			};
			m_dataAppended.setName("ProfileDataAppended");
			m_dataAppended.start();
		}
	}
	
	/**
	 * Tell this ProfileDataSource that its data has been appended.
	 */
	public void dataAppended(int nData) {
        // The reader does not wait for a configure here, since configure waits for the reader.
        while (m_data == null && m_configure != null && Thread.currentThread() != m_profileDataThread) {
   		 try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
   	 }

       // When the "scripting" system property is missing it counts as false, so jobs are scheduled
       // whenever no progress monitor is set.
       if (!Boolean.valueOf(System.getProperty("scripting")) &&getProgress() == null) {
       	SolutionAction.scheduleJobs(model);
       }
       // The count is divided by 4 with integer division; for example, 40000 gives a row of 10000
       // longs.
       int nLongData = nData / 4;
       
       // Rebuilds the read buffer when none exists, or when it is too small and the reader is not
       // mid-read; a larger existing buffer is kept. Note that a null m_buffer with a null
       // m_profileData is left null.
       if ((m_profileData != null && m_buffer == null) || (m_buffer != null && (m_buffer[0] == null || (m_buffer[0].length < nLongData && (m_profileDataThread == null || (m_profileDataThread != null && !m_profileDataThread.m_bDataAvailable)))))) {
    	   // The buffer is replaced under the outer monitor, which sendProfileData also holds
    	   // while it reads into m_buffer.
    	   synchronized (this) {
    		   m_buffer = new long[1][nLongData];    		   
    	   }
       }

       // The data signal is sent last, so the reader sees the new buffer size.
       if (m_profileDataThread != null) {
           m_profileDataThread.dataAvailable();
       }
   }

	/**
	 * Tell this ProfileDataSource that we have received all the appended data.
	 */
	public void dataComplete() {
		// This marks the stream complete without terminating the reader, so a halted reader stops
		// draining and can park.
		if (m_profileDataThread != null) {
    		m_profileDataThread.noMoreData();
    	}
	}

	/**
	 * Tell this ProfileDataSource that its data stream has ended.
	 */
	public void dataTerminate() {
		if (m_profileDataThread != null) {
    		m_profileDataThread.dataTerminate();
    	}
	}

	private class MyProfStreamableDatatypeListener extends DebugServerEventHandler {
		/**
		 * This flag is true only while an append event is handled, which covers starting the
		 * append thread; setFlow and configure both check it.
		 */
		protected boolean dataAppending = false;		
		public MyProfStreamableDatatypeListener() {
			super(null);
			// The three events are taken from the dataset open at construction; an XPCOM exception
			// during registration disconnects the dataset.
			if ( m_profileData != null ) {
				try {
					addTrigger(m_profileData.onDataAppended());
					addTrigger(m_profileData.onStatusChanging());
					addTrigger(m_profileData.onStatusChanged());
				} catch (RuntimeException e) {
					if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) disconnectProfileData();
					else throw e;
				}
			}
		}
		protected void finalize() throws Throwable {
			super.finalize();
			dispose();
		}
		
		public void dispose() {
			// Triggers are removed only while m_profileData still refers to the dataset whose
			// events were registered.
			if ( m_profileData != null ) {
				try {
					removeTrigger(m_profileData.onDataAppended());
					removeTrigger(m_profileData.onStatusChanging());
					removeTrigger(m_profileData.onStatusChanged());
				} catch (RuntimeException e) {
					if (e.getClass().getName().equals("com.ti.xpcom.XPCOMException") || e.getClass().getName().equals("org.mozilla.xpcom.XPCOMException")) ;
					else throw e;
				}
			}
			super.dispose();
		}


		/**
		 * Synchronous and asynchronous events are both handled on the calling thread through
		 * handleSyncEvent.
		 */
		public boolean syncHandleEvent(ServerEvent event) {
			handleSyncEvent(event);
			return true;
		}

		public void asyncHandleEvent(ServerEvent event, Object callbackData) {
			handleSyncEvent(event);
		}

		public void handleSyncEvent(ServerEvent event) {
			// The event source is matched by identity against the dataset's event objects, so
			// m_profileData must still be set when an event arrives.
			if (event.getSource() == m_profileData.onDataAppended()) {
				dataAppending  = true;					
				long nData = event.getNumberData();
				int nLongs = (int)nData;
	    	 	dataAppendedThread(nLongs);
	    	 	dataAppending  = false;
			} else if (event.getSource() == m_profileData.onStatusChanged()) {
	    	 	IProfStreamableDatatypeEventData eventData = (IProfStreamableDatatypeEventData)event.getObjectData();
	    	 	int nNewStatus = eventData.getNewStatus();
	    	 	// Status 2 starts a configure thread. Status 4 marks the data complete and stops
	    	 	// the flow once isProfilingComplete reports that processing has settled.
	    	 	switch (nNewStatus) {
	    	 		case 2:
	    	 			configureThread();
	    	 			break;
	    	 		case 4:
	    	 			dataComplete();
	    	 			if (getSource().isProfilingComplete()) {
	    	 				if (getFlow()) {
	    	 					setFlow(false);
	    	 				}
	    	 			}
	    	 			break;
	    	 		default:
	    	 			break;
	    	 	}
			} else if (event.getSource() == m_profileData.onStatusChanging()) {
	    	 	IProfStreamableDatatypeEventData eventData = (IProfStreamableDatatypeEventData)event.getObjectData();
			}
		}
	}

	private Object progressMonitorLock = new Object();
	private IProgress.ISource  progressMonitor;
	private boolean m_bFlow = false;
	private ProfileDataThread m_profileDataThread;
	/**
	 * m_nNumSamples is the reload value for the countdown in m_nCurrentSample, which start reloads
	 * and pause and newSample decrement.
	 */
	private int m_nNumSamples;
	private int m_nCurrentSample;
	
	private IProfDataServer m_profileDataServer;
	private MyProfStreamableDatatypeListener m_profileDataListener;
    private String m_sDspTask;
    private String m_sProfileDataType;
    private IProfStreamableData m_profileData;
    /**
     * The single row m_buffer[0] is what each readBuffer result is decoded from; it is resized by
     * dataAppended and cleared on disconnect.
     */
    private long[][] m_buffer;
    /**
     * m_data is the record reused for every emitted row and is null while no format is configured.
     * m_dataCopy has the same layout and is emitted for interrupt entries and exits.
     */
    private IDataField[] m_data;
    private IDataField[] m_dataCopy;
    private IDECPUProfileMetaData m_metaData;
    
    public static final String PROFILE_DATA_SOURCE_SOURCEPC_FIELD = "SourcePC";
    public static final String PROFILE_DATA_SOURCE_ADDRESS_FIELD = "TargetPC";
    public static final String PROFILE_DATA_SOURCE_REPEAT_COUNT_FIELD = "RepeatCount";
    public static final String PROFILE_DATA_SOURCE_CYCLE_FIELD = "cycle.CPU";
    public static final String PROFILE_DATA_SOURCE_RECORDTYPE_FIELD = "RecordType";
    public static final String PROFILE_DATA_SOURCE_CONTEXT_FIELD = "Context";
    
    /**
     * These are the record type codes found in the input buffer, compared in sendProfileData.
     */
    private static final int PROF_ATTR_REPORT_WHEN_ENTRY_ON_INTERRUPT = 31;
    private static final int PROF_ATTR_REPORT_WHEN_EXIT_ON_INTERRUPT = 32;
    private static final int PROF_ATTR_REPORT_BRANCH_NORMAL = 33;
    private static final int PROF_ATTR_REPORT_CONTEXT_CHANGE = 36;

    
    /**
     * These are the record type codes written into emitted records.
     */
    public static final int PROFILE_DATA_SOURCE_NORMAL = 0;
    public static final int PROFILE_DATA_SOURCE_ENTER_EXIT_INTERRUPT = 1;
    public static final int PROFILE_DATA_SOURCE_INTERRUPT = 2;
    public static final int PROFILE_DATA_SOURCE_CONTEXT_CHANGE = 3;
    
    private Thread m_configure;
	private Thread m_dataAppended;
	/**
	 * A stop requested by setFlow while a configure or append was busy waits here until the
	 * configure thread, append thread or reader loop calls setFlow(false).
	 */
	boolean m_bHaltWhileAppending = false;
	boolean m_bConfigureWaitingForComplete = false;
	/**
	 * This is set when detach begins and blocks configureThread from starting another configure.
	 */
	private Thread m_detach;
}

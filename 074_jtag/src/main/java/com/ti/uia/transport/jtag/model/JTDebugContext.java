/*
 * Binds one DSP task item and its JTAG transport to the task's memory server, and drives the queue
 * list that reads logger streams from the target. The constructor registers for the server's
 * callbacks and runs init, which loads logger descriptors and builds the JTListOfQueues once,
 * subscribing to its status and queue-info events. Each refresh-required callback starts a
 * ClientRefreshThread that reacts to halt, run, connect and symbol-update reasons. Status messages
 * from the queues are re-raised through this object's own events, and dispose tears the queues and
 * subscriptions down.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITargetDeviceInfo;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.transport.jtag.IUIATransportMonitor;
import com.ti.uia.transport.jtag.IUIATransportMonitorItems;
import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.events.IQueueInfoReadyToDisplayEventHandler;
import com.ti.uia.transport.jtag.events.IStatusChangedEventListener;
import com.ti.uia.transport.jtag.events.QueueInfoReadyToDisplayEvent;
import com.ti.uia.transport.jtag.events.StatusChangedEvent;
import com.ti.uia.transport.jtag.xml.JTXmlLoggerInfo;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.EventObject;

public class JTDebugContext implements
    IUIATransportMonitor,  
    IStatusChangedEventListener, 
    IMemoryHierarchyUpdatedEventHandler,
    IClientRefreshRequiredEventHandler,  
    IQueueInfoReadyToDisplayEventHandler
{

    /**
     * Both event objects are created before registering, so callbacks that arrive during
     * construction find them set. When the memory server is null or already disposed, nothing is
     * registered and init is skipped; listOfQueues then stays null, so refresh does nothing.
     */
    public JTDebugContext(JTDspTaskItem dspTaskItem, JTAGTransport jtagTransport) 
    {
		 
		this.dspTaskItem = dspTaskItem;
		this.jtagTransport = jtagTransport;
        this.memoryServer    = dspTaskItem.getMemoryServer();
		this.listOfLoggers    = new ArrayList<LoggerDescriptor>();
        this.onReadyToDisplayQueueInfo = new QueueInfoReadyToDisplayEvent(this);
        this.onStatusChangedEvent      = new StatusChangedEvent(this);

		if (memoryServer != null && !memoryServer.isDisposed()){
            this.cfgOptions = memoryServer.getClientConfigOptions();
			memoryServer.registerForMemoryHierarchyUpdatedEventCallback(this);
            memoryServer.registerForRefreshRequiredCallback(this);
			init();
		}
    }

	
    /*--------------------------------------------------------------------------------------------
    Method: init
    Description: Initialization of the debug context
    --------------------------------------------------------------------------------------------*/
    protected void init()  {
		initLoggerInfo();


			// Guards against a second init, for example one from a TARGET_CONNECTED callback,
			// creating another queue list or subscribing this object twice. initLoggerInfo above
			// still reruns on every call.
			if (listOfQueues == null) {
				listOfQueues = new JTListOfQueues(dspTaskItem, jtagTransport, listOfLoggers);
				if (JTTrace.IsTraceInfoEnabled && dspTaskItem != null && !isDisposed()) {
					JTTrace.logInfo(
						"About to call setIsRealTimeModeSupported(" + java.lang.Boolean.toString(dspTaskItem.isRealTimeModeSupported()) + ") for " + getName(),
						"JTDebugContext.init", null);
				} //if
				
				// Queue events come back through handleQueueInfoReadyToDisplayEvent and
				// onStatusChangedEvent below.
				listOfQueues.onQueueInfoReadyToDisplayEvent.addListener(this);
				listOfQueues.onStatusChangedEvent          .addListener(this);
			} //if listOfQueues
	
		 
    } //Method: init
	
    /**
     * Null until init has built the queue list, and null again after dispose.
     */
    public IUIATransportMonitorItems getDisplayList() { return listOfQueues; }

    private BufferedReader reader   = null;
    private JTAGTransport jtagTransport = null;

    public void refresh() 
    {
		if (JTTrace.IsTraceVerboseEnabled) {
			JTTrace.logVerbose(
				"About to call readStreamsFromTarget for " + getName(), 
				"JTDebugContext.refresh", null);
		} //if JTTrace.IsTraceVerboseEnabled
       
        readStreamsFromTarget(); 
    } 


    //--------------------------------------------------------------------------------------------
    /** Method: getListOfQueues
        Description: Returns the queue list object
     */
    public IUIATransportMonitorItems getListOfQueues() { return listOfQueues; }
    private JTListOfQueues listOfQueues = null;    

	/**
	 * Cleared on the first TARGET_HALTED and set again on running, connected or symbol-update, so
	 * the target's halt counter is incremented at most once per halt.
	 */
	private boolean isNumTimesHaltedIncrRequired = true; 
	private ArrayList<LoggerDescriptor> listOfLoggers = null; 

    public int getNumBytesRead() { return numBytesRead; }
	private int numBytesRead = 0; 

	/**
	 * Read once from a system property when the class loads; it is used only when the endpoint has
	 * no meta model.
	 */
	public static String debugXmlFileName = System.getProperty("com.ti.uia.transport.jtag.debugXmlFileName", "C:/CCSv5.0_Dev/workspace_run/UIAJtagTransportTests/Debug/configPkg/package/cfg/uiaJtagTransportTests_x64P.rta.xml");

	public void initLoggerInfo() {
		Endpoint endpoint = jtagTransport.getEndpoint();
		
		// Copies the transport's real-time support into the task item. The refresh thread reads
		// this flag to decide whether a halt triggers a stream read.
		if (!isDisposed() && dspTaskItem != null && !dspTaskItem.isDisposed()) {
			dspTaskItem.setIsRealTimeModeSupported(jtagTransport.isRealTimeModeSupported());
		}
	
		try {
			if (endpoint.getMetaModel() != null) {
				// Cleared first so that a repeated init does not append duplicate descriptors.
				listOfLoggers.clear();
				int numLoggers = endpoint.getMetaModel().getLoggers().size();
				for (int i = 0; i < numLoggers; i++) {
					// Builds one descriptor per meta-model logger, each tagged with the endpoint's
					// destination ID.
					LoggerDescriptor loggerInfo = new LoggerDescriptor(endpoint.getMetaModel().getLoggers().get(i), endpoint.getDestID());
						listOfLoggers.add(loggerInfo);
				} //i
			} else {
				// The constructed object is not kept; it receives the file name and the shared
				// list.
				new JTXmlLoggerInfo(debugXmlFileName, listOfLoggers);
			} //if
		} catch(Exception ex) {
			// Any failure is logged and swallowed, so the list may be left partly filled or empty.
			JTTrace.logException(ex.getMessage(), "JTDebugContext.initLoggerInfo", ex, null);
		} //try
	} //Method: initLoggerInfo
	
    private void readStreamsFromTarget() {    
        // Returns without reading if init has not run yet, or while a previous update is still in
        // progress, so a new update is not started on top of one already running.
        if (listOfQueues == null || listOfQueues.isUpdateInProgress()) return;

        // Passes true only while the list holds no queues, and false once it has some.
        if (listOfQueues.size() == 0)  {
            listOfQueues.update(true);
        }
        else  {
            listOfQueues.update(false);
        }	
    } //Method: readStreamsFromTarget

    public Object getTagObject() { 
        // Falls back to the memory server lazily, so setTagObject(null) restores that default on
        // the next read.
        if (tagObject == null) tagObject = memoryServer;
        return tagObject; 
    } 

    public void setTagObject(Object value) { tagObject = value; } 
    private Object tagObject = null; 


    //--------------------------------------------------------------------------------------------
    /** Method: getMemoryServer
        Description: Read accessor for MemoryServer property
     */
    public IMemoryServer getMemoryServer() { return memoryServer; }

    public void setMemoryServer(IMemoryServer value) {
        // The cast throws ClassCastException for any IMemoryServer that is not a MemoryServer.
        // Callbacks stay registered on the previous server.
        this.memoryServer = (MemoryServer) value;
    } private MemoryServer memoryServer = null; 



    //--------------------------------------------------------------------------------------------
    /** Method: getTargetInfo
        Description: Read accessor for TargetInfo property
     */
    public ITargetDeviceInfo getTargetInfo() {
        // Returns null when the server is missing or disposed, or has no target handler.
        ITargetDeviceInfo result = null; 
        if (memoryServer != null && !memoryServer.isDisposed() && 
            memoryServer.getTargetHdlr() != null) 
        { 
            result = memoryServer.getTargetHdlr().getInfo();
        }
        return result; 
    } //Method: getTargetInfo


    //--------------------------------------------------------------------------------------------
    /** Method: getDspTaskItem
        Description: Read accessor for DspTaskItem property
     */
    public JTDspTaskItem getDspTaskItem() { return dspTaskItem; }
    private JTDspTaskItem dspTaskItem = null;

    //--------------------------------------------------------------------------------------------
    /** Method: getName
        Description: Read accessor for Name property
     */
    public String getName() {
        String result = name; 
        // An empty name defers to the task item's name; any non-empty name set through setName
        // takes precedence.
        if (name.length() == 0 && getDspTaskItem() != null) { 
            result = getDspTaskItem().getName();
        } 
        return result; 
    }

    public void setName(String value) { name = value; }
    private String name = ""; 


    //--------------------------------------------------------------------------------------------
    /** Method: getDspTask
        Description: Read accessor for DspTask property
     */
    public IDspTask getDspTask() {
        IDspTask result = null; 
        if (memoryServer != null && !memoryServer.isDisposed()) {
            result = memoryServer.targetHdlr.getDspTask(); 
        }
        return result; 
    } //Method: getDspTask



    private ClientConfigOptions cfgOptions = null; 

    
    //--------------------------------------------------------------------------------------------
    /** Method: runTarget
        Description: Run the target
        Returns: none 
     */
	public void runTarget() throws Exception {
		// Needs a live memory server; after dispose this field is null.
		IDspUser refDspUser = memoryServer.targetHdlr.getDspUser();
		refDspUser.run();
	}

    
    private QueueInfoReadyToDisplayEvent  onReadyToDisplayQueueInfo; 
    private StatusChangedEvent            onStatusChangedEvent;       
     
    public QueueInfoReadyToDisplayEvent  onReadyToDisplayQueueInfo() {return onReadyToDisplayQueueInfo; }
    
    public StatusChangedEvent            onStatusChanged()           {return onStatusChangedEvent;       }

    public String getStatusMsg(EnumStatusIcon[] iconToDisplay) {
        // The icon is returned through the first element of the caller's array, which must
        // therefore have a length of at least one.
        iconToDisplay[0] = statusIcon; 
        return statusMsg; 
    } 

    public void setStatusMsg(EnumStatusIcon iconToDisplay, String msg) {
        statusIcon = iconToDisplay; 
        // Prefixes the context name, so a name of core0 and a message of Halted become core0:
        // Halted.
        statusMsg = getName() + ": " + msg;     
        if (onStatusChangedEvent != null) {
            onStatusChangedEvent.raise(statusIcon, statusMsg);
        }
    } 

    private String        statusMsg  = ""; 
    EnumStatusIcon        statusIcon = EnumStatusIcon.NONE; 
    

    public void onMemoryHierarchyUpdatedEventHandler(EventObject sender) {}

    /* 
     *  IMemoryServer events.
     */


    public void  handleClientRefreshRequiredEvent(
            EventObject sender, RefreshRequiredEventArgs args) {

        // Each callback gets its own thread, so handling leaves the memory server's calling thread
        // at once and several events may be processed concurrently. The field holds only the
        // latest thread.
        memoryServerClientRefreshThread = new ClientRefreshThread(this, args);
        memoryServerClientRefreshThread.start();
    }
    class ClientRefreshThread extends Thread
    {
        private final JTDebugContext debugCtx;
        private final RefreshRequiredEventArgs args;

        public ClientRefreshThread(JTDebugContext debugCtx, 
                                   RefreshRequiredEventArgs args) {
            // Reads dspTaskItem's name, so the task item must be set when a callback arrives.
            super("UIAJtagTransport: clientRefreshThread_" + debugCtx.dspTaskItem.getName());
            this.debugCtx = debugCtx;
            this.args     = args;
            this.setPriority(Thread.NORM_PRIORITY);
        }
        
        @Override
		public void run()  {
			try {
				// Events without arguments are ignored, as are events arriving after this context
				// or the transport has been disposed.
				if (args != null && !JTDebugContext.this.isDisposed() && !JTDebugContext.this.jtagTransport.isDisposed()) {
					if (JTTrace.IsTraceInfoEnabled) {
						JTTrace.logInfo(
							"Reason for refresh = " + args.getReason().name(), 
							"JTDebugContext.handleClientRefreshRequiredEvent", null);
					} //if (JTTrace.IsTraceInfoEnabled
					
					switch (args.getReason())
					{
						case TARGET_HALTED:
					
							//Try to get the exact number of times the target halts
							if (isNumTimesHaltedIncrRequired) {
								isNumTimesHaltedIncrRequired = false;
								if (!debugCtx.isDisposed() && debugCtx.dspTaskItem != null) {
									debugCtx.listOfQueues.incrementNumTimesHaltedGlobalVariable();
								} //if
							} //if isNumTimesHaltedIncrRequired
							
							boolean checkTarget = true;  
							// checkTarget is always true, so streams are read on a halt exactly
							// when the task item reports no real-time mode support.
							if (!debugCtx.dspTaskItem.isRealTimeModeSupported() && checkTarget) {
									debugCtx.readStreamsFromTarget();    
							}
							break;
					
						case TARGET_RUNNING:
							isNumTimesHaltedIncrRequired = true;
							break;
						
						case TARGET_CONNECTED:
							if (!debugCtx.isDisposed() && debugCtx.listOfQueues == null) {
								// Builds the queue list if construction skipped it. The list is
								// initialized only when symbols are already loaded.
								debugCtx.init();
								if (debugCtx.dspTaskItem != null && !debugCtx.dspTaskItem.isDisposed() && debugCtx.dspTaskItem.areSymbolsLoaded() && 
									debugCtx.listOfQueues != null)
								{
									debugCtx.listOfQueues.init();
								} //if
							} //if
							isNumTimesHaltedIncrRequired = true;
							break;
					
						case SYMBOL_UPDATE:
							// Skipped while an update is running; otherwise the task item is
							// marked as having its symbols loaded and the queue list is
							// reinitialized.
							if (debugCtx.listOfQueues.isUpdateInProgress() == false) {
								debugCtx.dspTaskItem.setAreSymbolsLoaded(true); 
								listOfQueues.init();
							} //if
							isNumTimesHaltedIncrRequired = true;
							break;
					
					} //switch
				} //if
			} catch (Exception e) {
				// Exceptions only print a stack trace; the thread then logs its exit and ends.
				e.printStackTrace();
			} //try
			if (JTTrace.IsTraceVerboseEnabled) {
				JTTrace.logVerbose("Leaving ClientRefreshThread for " + debugCtx.dspTaskItem.getName(),
					"JTDebugContext.ClientRefreshThread.run" , null);
			} //if 
		} //run
    }
    private ClientRefreshThread memoryServerClientRefreshThread = null; 

    
    /*--------------------------------------------------------------------------------------------
    Method: onStatusChangedEvent
    Description: On Status Changed event handler
    --------------------------------------------------------------------------------------------*/

    public void onStatusChangedEvent(EventObject sourceObj, EnumStatusIcon statsIcon, String msg) {
        // Status from the queue list is rewrapped with this context's name and re-raised through
        // its own event.
        setStatusMsg(statsIcon, msg);

        if (JTTrace.IsTraceInfoEnabled) {
            JTTrace.logInfo(
                "statsIcon = " + statsIcon.toString() + ",msg = " + msg, 
                "JTDebugContext.onStatusChangedEvent", null);
        } //if
    } //Method: onStatusChangedEvent
    
	
	
    /*--------------------------------------------------------------------------------------------
    Method: handleQueueInfoReadyToDisplayEvent
    Description: On Queue Info Updated event handler
     --------------------------------------------------------------------------------------------*/
    public void handleQueueInfoReadyToDisplayEvent(EventObject sourceObj){
        // Forwards the queue list's ready notification to this context's own listeners.
        if (onReadyToDisplayQueueInfo != null) { onReadyToDisplayQueueInfo.raise(); }
    }


    //--------------------------------------------------------------------------------------------
    /** Property: isDisposed
        Description: Read accessor property for isDisposed
     */
    public boolean isDisposed() { return isDisposed; }
    private boolean isDisposed = false;


    //--------------------------------------------------------------------------------------------
    /** Method: dispose
        Description: Dispose UI and all data
     */
    public synchronized void dispose() {
        // Being synchronized, together with the flag, makes a second call do nothing.
        if (!isDisposed) {
            isDisposed = true; 
			
            // The queue list is disposed before listeners are cleared and the server callbacks are
            // removed.
            if (listOfQueues != null) {listOfQueues.dispose();} 
            listOfQueues = null; 
            

            // The status event is emptied but kept, so a later setStatusMsg still raises it, with
            // no listeners.
            if (onStatusChangedEvent != null) {
                onStatusChangedEvent.clearEventListeners();
            }

            if (onReadyToDisplayQueueInfo != null) {
                onReadyToDisplayQueueInfo.clearEventListeners();
            }
            onReadyToDisplayQueueInfo = null; 

            if (memoryServer != null && !memoryServer.isDisposed()) {
                memoryServer.unRegisterForMemoryHierarchyUpdatedEventCallback(this, false);
                memoryServer.unRegisterForRefreshRequiredCallback(this, false);
            }
            memoryServer = null; 
        }
    }
    // Always reports the target as connected
    @Override
	public boolean isDisconnected() {
        // The task item is queried, but its answer is discarded.
        if (!isDisposed && dspTaskItem != null && !dspTaskItem.isDisconnected()) {
        	dspTaskItem.isDisconnected();
        } //if
        return false;
    }
}

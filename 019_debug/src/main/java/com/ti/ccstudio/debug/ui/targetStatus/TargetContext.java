package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The context of a target within target status.  This information is stored
 * here so that operations that do not have the DM corrsponding to the target
 * are able to have related target information.
 */
public class TargetContext
{
	public ThreadDMContext threadDMContext;
	
	public IDspUser dspUser;
	
	public IDspUser routerDspUser;
	
	public IDspTask dspTask;
	
	public IDspTask routerDspTask;
	
	public TargetEventHandler eventHandler;
	
	public TargetEventHandler routerEventHandler;
	
	public String id;
	
	public int subpathPort;
	
	public String subpathType;
	
	public String orgRouterProcId;
	
	public String orgRouterProcType;
	
	// A list of the status information associated with this context.
	public List<TargetStatusInfo> statusInfo = Collections.synchronizedList(
			new ArrayList<TargetStatusInfo>());	
	
	// Whether this object has been disposed.
	boolean disposed = false;
	
	// True if this object has been initialized, false otherwise.
	boolean initialized = false;
	
	/**
	 * Disposes the event handlers of this context.
	 */
	public void dispose() {
		// The flag makes repeated calls dispose each event handler only once.
		if (!disposed) {
			disposed = true;
			if (eventHandler!=null){
				eventHandler.dispose();
				eventHandler = null;
			}
			if (routerEventHandler!=null){
				routerEventHandler.dispose();
				routerEventHandler = null;
			}
		}
	}	
	
	/**
	 * Retrieves whether this context has a router.
	 * 
	 * @return boolean - Returns if the context has a router.
	 */
	public boolean hasRouter() {
		// A port of -1 marks a context without a router; the no-arg constructor leaves the port at
		// 0, which counts as having one.
		if (subpathPort!=-1) return true;
		return false;
	} 
	
	/**
	 * Retreives if this object has been initialized.
	 * 
	 * @return boolean - True if initialized, false otherwise.
	 */
	public boolean isInitialized()
	{
	    return initialized;
	}
	
	/**
	 * Sets that this object has been initialized.
	 */
	public void setInitialized()
	{
	    initialized = true;
	}
	
	/* No-arg constructor */
	public TargetContext(){
		
	}
	
    public TargetContext(String id, ThreadDMContext tdm, TargetEventHandler eventHandler) {
    	this.threadDMContext = tdm;
    	this.id = id;
    	this.subpathPort = -1;
    	this.subpathType = "";
    	// tdm must be non-null; the user and task are cached so later work can run without the
    	// DMC.
    	this.dspUser = tdm.getUser();
    	this.dspTask = tdm.getTask();
		this.eventHandler = eventHandler;
    }
    
    public TargetContext(String id, int port, String type, ThreadDMContext tdm, TargetEventHandler eventHandler, TargetEventHandler routerEventHandler, 
    		ThreadDMContext router, String orgIsa, String orgRegId) {
    	// The router fields are set after delegating, which first sets the port to -1 before it is
    	// overwritten with port.
    	this (id, tdm, eventHandler);
    	this.subpathPort = port;
    	this.subpathType = type;
    	this.routerDspUser = router.getUser();
    	this.routerEventHandler = routerEventHandler;
    	this.routerDspTask = router.getTask();
    	this.orgRouterProcId = orgIsa;
    	this.orgRouterProcType = orgRegId;
    }
}

/*
 * Tracks one DSP task's program counter for the MPTV views and turns memory server notifications
 * into MPTV events. The constructor subscribes this object to the memory server's
 * hierarchy-updated and refresh-required callbacks and to the target handler's event listener
 * list; dispose removes those subscriptions. A refresh for a halt or a client request starts an
 * asynchronous evaluation of the C expression "PC", whose completion callback stores the value in
 * pc and raises the halted event, while a running refresh resets pc to -1. Connect, disconnect,
 * memory and register updates are forwarded to the matching public event objects.
 */
package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumReasonForRefresh;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.IRegisterUpdateEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.ITargetConnectedEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.ITargetDisconnectedEventHandler;
import com.ti.ccstudio.debug.memoryserver.eventhandlers.RegisterUpdateArgs;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvHaltEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvHaltEventArgs;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvMemoryUpdateEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvRegisterUpdateEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvTargetConnectedEvent;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvTargetDisconnectedEventListener;
import com.ti.ccstudio.debug.mptv.eventhandlers.MptvTargetRunningEventListener;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventObject;

/** Stores a descriptor of a task and provides a way to get it's PC and
 * to notify clients when it is time to perform refresh.
 */
public class MptvDspTaskItem implements IDisposable,
											IMemoryRequestClient,
											IClientRefreshRequiredEventHandler,
											IMemoryHierarchyUpdatedEventHandler,
											ITargetConnectedEventHandler,
											ITargetDisconnectedEventHandler,
											IRegisterUpdateEventHandler {

	/** @param dspTask The task this class encapsulates info about
	 * @param memoryServer MemoryServer used by the MPTV portion of CCS */
	public MptvDspTaskItem(IDspTask dspTask, IMemoryServer memoryServer){
		this.dspTask = dspTask;
		this.memoryServer = (MemoryServer)memoryServer;
		if(this.memoryServer != null){
			// The task name comes from the target description of the server's target handler, so
			// each item is labelled by the target its memory server talks to; without a server it
			// stays empty.
			this.setTaskName(this.memoryServer.getTargetHdlr().getInfo().getStrTargetDescription());
			// These config options are handed to every PC evaluation request below and are
			// refreshed when the memory hierarchy changes.
			this.clientConfigOptions = this.memoryServer.getClientConfigOptions();
		}else{
			taskName = "";
		}
		this.strCoreId = Integer.toString(this.memoryServer.getCoreNumber());

		// The event objects are created before the registrations below, so any callback dispatched
		// after registration finds them set.
		this.onTargetHaltedEvent = new MptvHaltEvent( this );
		this.onTargetRunningEvent = new MptvTargetRunningEventListener( this );
		this.onTargetDisconnected = new MptvTargetDisconnectedEventListener( this );
		this.onTargetConnected = new MptvTargetConnectedEvent( this );
		this.onMemoryUpdateEvent = new MptvMemoryUpdateEvent( this );
		this.onRegisterUpdateEvent = new MptvRegisterUpdateEvent( this );

		//register for events in order to get a notification when it's time to perform refresh.
		//register as a public event handler for low level MemoryServer
		this.memoryServer.registerForMemoryHierarchyUpdatedEventCallback(this);
		//public interface events
		this.memoryServer.registerForRefreshRequiredCallback(this);
		//register for register update public event
		this.memoryServer.getTargetHdlr().getEventHandler().addEventListener(this);
	}

	public MemoryServer getMemoryServer(){
		return this.memoryServer;
	}
	private MemoryServer memoryServer = null;

	public String getStrCoreId(){
		return this.strCoreId;
	}

	public void setStrCoreId(String value){
		this.strCoreId = value;
	}
	private String strCoreId = "0";

	public IDspTask getDspTask(){
		return this.dspTask;
	}
	private IDspTask dspTask = null;

	public long getPC(){
		return this.pc;
	}
	/**
	 * -1 means no valid PC: it is the initial value, it is restored whenever the target reports
	 * running, and it is replaced only when a PC evaluation completes.
	 */
	private long pc = -1;

	/**
	 * @return the taskName
	 */
	public String getTaskName() {
		// Only the display name gets the " (Selected)" suffix; toString always returns the bare
		// name.
		if( this.isSelectedTask() ){
			return(taskName + " (Selected)");
		}else{
			return(taskName);
		}
	}

	/**
	 * @param value the taskName to set
	 */
	public void setTaskName(String value) {
		this.taskName = value;
	}
	private String taskName = "";

	public String toString(){
		return(this.taskName);
	}

	/**
	 * @return the isSelectedTask
	 */
	public boolean isSelectedTask() {
		return isSelectedTask;
	}

	/**
	 * @param value the isSelectedTask to set
	 */
	public void setIsSelectedTask(boolean value) {
		this.isSelectedTask = value;
	}
	private boolean isSelectedTask = false;

	public ClientConfigOptions getClientConfigOptions(){
		return(this.clientConfigOptions);
	}
	private ClientConfigOptions clientConfigOptions = null;

	/* Events */
	@Override
	public void handleClientRefreshRequiredEvent(EventObject sender, RefreshRequiredEventArgs args) {
		//init default memory request parameters
		IMemoryRequestParameters memReqParams = null;
		// The request API returns its id and error text through one-element arrays; neither value
		// is read afterwards.
		long []requestId = new long[1]; //dummy
		String []strErrorInfo = new String[]{"" };//dummy

		switch( args.getReason() ){
			case TARGET_HALTED:
				// Asks for the result as a DSP long in C-style hex with this item's config
				// options; the value does not come back from this call but later through
				// onCExpressionEvaluationCompleteHandler.
				memReqParams = new MemoryRequestParameters((short)0,
														  EnumDspValueType.DSP_LONG, (short)0, EnumStringFormatStyle.C_STYLE_HEX, 0,
														  this.clientConfigOptions, null);
				//request evaluation of "PC"
				this.memoryServer.requestCExpressionEvaluation( this, "PC",
																 memReqParams,
																 this, args.getReason(),
																 requestId , strErrorInfo);
				break;
			// A running target has no meaningful PC, so the cached value is dropped before
			// listeners are told.
			case TARGET_RUNNING:
				//invalidate PC
				this.pc = -1;
				//fire target running event
				if( this.onTargetRunningEvent != null ){
					this.onTargetRunningEvent.raise();
				}
				break;
			case TARGET_CONNECTED:
				//fire client connected event
				if( this.onTargetConnected != null ){
					this.onTargetConnected.raise();
				}
				break;
			// The third argument is true unless the server flagged the update as touching only
			// part of memory; the address and MAU count describe the changed range.
			case TARGET_MEMORY_UPDATE:
				//fire target memory update event
				if( this.onMemoryUpdateEvent != null ){
					this.onMemoryUpdateEvent.raise(args.getAddress(), args.getNumMAUs(), !args.isOnlyPartOfMemoryRequiresRefresh() );
				}
				break;
			// Same path as a halt: the PC is re-evaluated and the halted event fires when the
			// result arrives.
			case REQUESTED_BY_MEMORY_SERVER_CLIENT:
				//request evaluation of "PC"
				//init default memory request parameters
				memReqParams = new MemoryRequestParameters((short)0,
														  EnumDspValueType.DSP_LONG, (short)0, EnumStringFormatStyle.C_STYLE_HEX, 0,
														  this.clientConfigOptions, null);
				this.memoryServer.requestCExpressionEvaluation( this, "PC",
																 memReqParams,
																 this, args.getReason(),
																 requestId , strErrorInfo);
				break;
			// Any other refresh reason is ignored.
			default:
				break;
		}


	}

	//callback for C expression evaluation
	@Override
	public void onCExpressionEvaluationCompleteHandler(CExprRequestDescriptor req) {
		//we only evaluate PC for now, so just remember it
		this.pc = req.getLong();
		// Every completed evaluation is taken as a PC result, because "PC" is the only expression
		// this class requests; the halted event carries the new value.
		if( this.onTargetHaltedEvent != null ){
			this.onTargetHaltedEvent.raise(new MptvHaltEventArgs(this.pc));
		}

	}

	/**
	 * This class issues no raw memory reads, so there is nothing to handle here.
	 */
	@Override
	public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor, long requestStartAdrs, long requestLengthInMAUs) {

	}

	@Override
	public void handleRegisterUpdateEvent(EventObject sender, RegisterUpdateArgs args) {
		//raise event
		if( this.onRegisterUpdateEvent != null ){
			this.onRegisterUpdateEvent.raise(args);
		}
	}

	@Override
	public void handleTargetDisconnectedEvent(EventObject sender) {
		//raise event
		if( this.onTargetDisconnected != null ){
			this.onTargetDisconnected.raise();
		}
	}

	@Override
	public void onMemoryHierarchyUpdatedEventHandler(EventObject sender) {
		// A hierarchy change makes the config options reload their settings from their factory, so
		// later PC requests use the updated options.
		this.clientConfigOptions.getUpdatesFromFactory();
	}

	@Override
	public void handleTargetConnectedEvent(EventObject sender) {
		//raise event
		if( this.onTargetConnected != null ){
			this.onTargetConnected.raise();
		}
	}

	public MptvHaltEvent onTargetHaltedEvent = null;
	public MptvTargetRunningEventListener onTargetRunningEvent = null;
	public MptvTargetDisconnectedEventListener onTargetDisconnected = null;
	public MptvTargetConnectedEvent onTargetConnected = null;
	public MptvMemoryUpdateEvent onMemoryUpdateEvent = null;
	public MptvRegisterUpdateEvent onRegisterUpdateEvent = null;
	/* Events */

	/* IDisposable implementation */
	private volatile boolean disposed = false;
	@Override
	public boolean isDisposed(){
		return disposed;
	}

	@Override
	public synchronized void dispose() {
		// Unregistration runs only on the first call, and the method is synchronized so two
		// threads cannot both unregister; disposed is set in every case, so later calls do
		// nothing.
		if( !disposed ){
			memoryServer.unRegisterForRefreshRequiredCallback(this,false);
			memoryServer.unRegisterForMemoryHierarchyUpdatedEventCallback(this, false);
			// The target handler and its event handler are checked for null before the listener is
			// removed.
			if( memoryServer.getTargetHdlr() != null && memoryServer.getTargetHdlr().getEventHandler() != null ){
				memoryServer.getTargetHdlr().getEventHandler().removeEventListener(this);
			}
		}
		disposed = true;
	}

	/**
	 * No reference counting is kept, so acquire has no effect.
	 */
	@Override
	public void acquire() {

	}

	/* IDisposable implementation */

}

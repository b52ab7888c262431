package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvHaltEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvHaltEventArgs;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvMemoryHierarchyUpdateEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvMemoryUpdateEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvSymbolRefreshRequiredEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvTargetConnectedEvent;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvTargetDisconnectedEventListener;
import com.ti.ccstudio.debug.cacheview.eventhandlers.CtrvTargetRunningEventListener;
import com.ti.ccstudio.debug.cacheview.symbols.CtrvCacheSymbolMgr;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventObject;

/**
 * Represents one DSP task (core) in the cache view. It turns memory-server refresh callbacks into
 * the view's own halt, running, connection, memory and symbol events, and it tracks the current
 * PC.
 */
public class CtrvDspTaskItem implements IDisposable, IMemoryRequestClient, IClientRefreshRequiredEventHandler,
IMemoryHierarchyUpdatedEventHandler
{
    // private members
    /** memory server instance **/
    private MemoryServer                                        memoryServer                      = null;

    /** core id **/
    private String                                              strCoreId                         = "0";

    /** CSS model for dspTask represented by this CtrvDspTaskItem **/
    private IDspTask                                            dspTask                           = null;

    /**
     * cache symbol manager instance used for cache symbol manipulations
     */
    private CtrvCacheSymbolMgr                                  cacheSymbolMgr                    = null;

    /**
     * Program Counter
     */
    private long                                                pc                                = -1;

    /** name of the task **/
    private String                                              taskName                          = "";

    /** differenciate the selected task from the other tasks **/
    private boolean                                             isSelectedTask                    = false;

    /** memory server client configuration options **/
    private ClientConfigOptions                                 clientConfigOptions               = null;

    // public members
    /** program halted event info **/
    public CtrvHaltEvent                                        onTargetHaltedEvent               = null;

    /** program running event info **/
    public CtrvTargetRunningEventListener                       onTargetRunningEvent              = null;

    /** target disconnected event info **/
    public CtrvTargetDisconnectedEventListener                  onTargetDisconnected              = null;

    /** target connected event info **/
    public CtrvTargetConnectedEvent                             onTargetConnected                 = null;

    /** memory updated event info **/
    public CtrvMemoryUpdateEvent                                onMemoryUpdateEvent               = null;

    /** symbol hierarchy structure updated event info **/
    public CtrvMemoryHierarchyUpdateEvent                       onMemoryHierarchyUpdateEvent      = null;

    /** symbol refresh required event info **/
    public CtrvSymbolRefreshRequiredEvent                       onSymbolRefreshRequiredEvent      = null;

    /** declare an internal disposed flag **/
    private volatile boolean                                    disposed                          = false;

    /** flag indicating groups and symbols are loaded/reloaded into memory server's symbol manager **/
    private boolean                                             areSymbolsLoaded                  = false;


    /**
     * Constructor
     */
    public CtrvDspTaskItem(IDspTask dspTask, IMemoryServer memoryServer)
    {
        // set the debug model
        this.dspTask = dspTask;

        // get the cache memory server instance
        this.memoryServer = (MemoryServer) memoryServer;

        // Only a cast memory server supplies config options and the task name. The options object
        // comes from the server and is released in dispose(), so this item owns it from here on.
        if (this.memoryServer != null)
        {
            // get the client config options for the cache memory server
            this.clientConfigOptions = this.memoryServer.getClientConfigOptions();

            // set the memory analysis is enabled
            this.clientConfigOptions.setIsMemoryAnalysisEnabled (true);

            // set the task name
            this.setTaskName (this.memoryServer.getTargetHdlr ().getInfo ().getStrTargetDescription ());
        }
        else
        {
            // No target description is available without a memory server, so the name stays empty.
            // The dropdown would then show an empty entry.
            this.taskName = "";
        }

        // Runs outside the null check above, so a null memory server fails here with a
        // NullPointerException. Everything after this line (the registrations included) also
        // assumes a non-null memory server.
        this.strCoreId = Integer.toString (this.memoryServer.getCoreNumber ());

        // create the cache symbol manager
        this.cacheSymbolMgr = new CtrvCacheSymbolMgr (this);

        // instantiate the events and the delegate methods
        this.onTargetHaltedEvent = new CtrvHaltEvent (this);
        this.onTargetRunningEvent = new CtrvTargetRunningEventListener (this);
        this.onTargetDisconnected = new CtrvTargetDisconnectedEventListener (this);
        this.onTargetConnected = new CtrvTargetConnectedEvent (this);
        this.onMemoryUpdateEvent = new CtrvMemoryUpdateEvent (this);
        this.onMemoryHierarchyUpdateEvent = new CtrvMemoryHierarchyUpdateEvent (this);
        this.onSymbolRefreshRequiredEvent = new CtrvSymbolRefreshRequiredEvent (this);

        // register to the MemoryServer events
        this.memoryServer.registerForMemoryHierarchyUpdatedEventCallback (this);
        // Registration is the last step, so no callback can arrive before every event object above
        // exists. The handlers still test each event for null, because dispose() clears them.
        this.memoryServer.registerForRefreshRequiredCallback (this);
    }


    /**
     * Get the memory server instance
     */
    public MemoryServer getMemoryServer ()
    {
        // This is the instance cast in the constructor. It is null only when the constructor was
        // given a null server, and that case already fails in the constructor.
        return this.memoryServer;
    }


    /**
     * Get core id of this DSP task item
     */
    public String getStrCoreId ()
    {
        return this.strCoreId;
    }


    /**
     * Set the core id of this DSP task item
     */
    public void setStrCoreId (String value)
    {
        // Overrides the value derived from the memory server's core number in the constructor. For
        // example, core number 2 gives "2".
        this.strCoreId = value;
    }


    /**
     * Get the CSS model for dspTask represented by this CtrvDspTaskItem
     */
    public IDspTask getDspTask ()
    {
        return this.dspTask;
    }


    /**
     * Get the symbol manager instance
     */
    public CtrvCacheSymbolMgr getCacheSymbolMgr ()
    {
        return this.cacheSymbolMgr;
    }


    /**
     * Set the symbol manager instance
     */
    public void setCacheSymbolMgr (CtrvCacheSymbolMgr value)
    {
        // Replacing the manager does not dispose the previous one.
        this.cacheSymbolMgr = value;
    }


    /**
     * Get the current program counter value
     */
    public long getPC ()
    {
        // Returns -1 until the first PC evaluation completes, and again while the target is
        // running.
        return this.pc;
    }


    // getter/setter methods
    public String getTaskName ()
    {
        if (this.isSelectedTask ())
        {
            // The suffix appears only through this getter. toString() returns the bare name, so
            // the dropdown never shows "(Selected)".
            return this.taskName + " (Selected)";
        }

        return this.taskName;
    }


    public void setTaskName (String value)
    {
        this.taskName = value;
    }


    /**
     * Get String representation of the TaskName to populate the tasks dropdown
     */
    @Override
    public String toString ()
    {
        // Unlike getTaskName(), this never appends the selection suffix.
        return this.taskName;
    }


    /**
     * Return flag indicating whether this task is selected or not
     */
    public boolean isSelectedTask ()
    {
        return this.isSelectedTask;
    }


    /**
     * Set flag indicating whether this task is selected or not
     */
    public void setIsSelectedTask (boolean value)
    {
        this.isSelectedTask = value;
    }


    /**
     * Get the memory server client configuration options
     */
    public ClientConfigOptions getClientConfigOptions ()
    {
        return this.clientConfigOptions;
    }


    // ***************************************************************************************************************************
    // MemoryServer related Methods
    // ***************************************************************************************************************************

    /**
     * Handler for the refresh required event from the memory server. Requests the program counter or raises the
     * matching event, depending on the reason for the refresh
     * 
     * @param sender -
     *            The sender of the event (in our case it is the memory server instance)
     * @param args -
     *            The event args - special conditions
     * @see com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler
     */
    public void handleClientRefreshRequiredEvent (EventObject sender, RefreshRequiredEventArgs args)
    {
        // Single-element arrays act as out-parameters for the request id and the error text filled
        // in by the memory server. Neither value is read after the call.
        long[] requestId = new long[1];
        String[] strErrorInfo = { "" };
        IMemoryRequestParameters memReqParams = null;

        switch (args.getReason ())
        {
            case TARGET_HALTED:
                // model called this API because target halted - issue request for the program counter location
                memReqParams = new MemoryRequestParameters ((short) 0, EnumDspValueType.DSP_LONG, (short) 0,
                                                            EnumStringFormatStyle.C_STYLE_HEX, 0,
                                                            this.clientConfigOptions, null);
                // The request is asynchronous: the PC arrives later in
                // onCExpressionEvaluationCompleteHandler, which stores it and raises the halt
                // event. The halt event is therefore raised after the PC is known, not here. The
                // refresh reason is passed along as the request context.
                this.memoryServer.requestCExpressionEvaluation (this, "PC", memReqParams, this, args.getReason (),
                                                                requestId, strErrorInfo);
                break;

            // The PC is reset before the running event is raised, so listeners see -1 while the
            // target runs.
            case TARGET_RUNNING:
                // the program counter is unknown while the target runs
                this.pc = -1;

                // raise the onTargetRunning event
                if (this.onTargetRunningEvent != null)
                {
                    this.onTargetRunningEvent.raise ();
                }
                break;

            case TARGET_DISCONNECTED:
                // raise the onTargetDisconnected event
                if (this.onTargetDisconnected != null)
                {
                    this.onTargetDisconnected.raise ();
                }
                break;

            case TARGET_CONNECTED:
                // raise the onTargetConnected event
                if (this.onTargetConnected != null)
                {
                    this.onTargetConnected.raise ();
                }
                break;

            // The last flag is inverted: true means the whole view must refresh, false means only
            // the given address range of the given number of MAUs changed.
            case TARGET_MEMORY_UPDATE:
                if (this.onMemoryUpdateEvent != null)
                {
                    // raise the onMemoryUpdate event
                    this.onMemoryUpdateEvent.raise (args.getAddress (), args.getNumMAUs (),
                                                    !args.isOnlyPartOfMemoryRequiresRefresh ());
                }
                break;

            // Clearing the flag makes the next reader reload groups and symbols into the memory
            // server's symbol manager. Something else must set it back through
            // setAreSymbolsLoaded(true).
            case SYMBOL_UPDATE:
                // lower the flag indicating the groups and symbols are loaded into memory server's symbols manager
                this.areSymbolsLoaded = false;

                // raise the onSymbolRefreshRequired event
                if (this.onSymbolRefreshRequiredEvent != null)
                {
                    this.onSymbolRefreshRequiredEvent.raise ();
                }
                break;

            case REQUESTED_BY_MEMORY_SERVER_CLIENT:
                // refresh requested by a client - issue request for the program counter location
                memReqParams = new MemoryRequestParameters ((short) 0, EnumDspValueType.DSP_LONG, (short) 0,
                                                            EnumStringFormatStyle.C_STYLE_HEX, 0,
                                                            this.clientConfigOptions, null);
                // Issues the same PC request as the halted case. A client-requested refresh
                // therefore also ends in a halt event carrying the fresh PC.
                this.memoryServer.requestCExpressionEvaluation (this, "PC", memReqParams, this, args.getReason (),
                                                                requestId, strErrorInfo);
                break;

            // Other refresh reasons are ignored on purpose. They change neither the PC nor any
            // flag.
            default:
                break;
        }
    }


    /**
     * Handle the Expression evaluation complete event
     */
    public void onCExpressionEvaluationCompleteHandler (CExprRequestDescriptor req)
    {
        // get the program counter value
        this.pc = req.getLong ();

        // raise the onTargetHalted event
        if (this.onTargetHaltedEvent != null)
        {
            this.onTargetHaltedEvent.raise (new CtrvHaltEventArgs (this.pc));
        }
    }


    /**
     * Handle the Memory data complete event
     */
    public void onMemoryRequestCompleteHandler (MemoryRequestDescriptor memoryRequestDescriptor,
                                                long requestStartAdrs, long requestLengthInMAUs)
    {
    }


    /**
     * @see com.ti.ccstudio.debug.memoryserver.public_events.IMemoryHierarchyUpdatedEventHandler
     */
    public void onMemoryHierarchyUpdatedEventHandler (EventObject sender)
    {
        // A hierarchy change reloads the client options from the factory. This keeps the settings
        // used in later PC requests in step with the server.
        this.clientConfigOptions.getUpdatesFromFactory ();
    }


    /**
     * This method should return true if this object has been disposed and/or fully cleaned up.
     * 
     * @return true if this object has been disposed, false otherwise.
     */
    public boolean isDisposed ()
    {
        return this.disposed;
    }


    /**
     * This method is called to signal clients of this object that they should release any resources that they may be
     * holding references to, or which reference the object.
     */
    public synchronized void dispose ()
    {
        // check if we are already disposed
        if (!this.disposed)
        {
            // unregister from memory server events
            this.memoryServer.unRegisterForRefreshRequiredCallback (this, false);
            // The false argument is passed unchanged to both unregister calls. Unregistering first
            // stops new callbacks from arriving while the event objects below are torn down.
            this.memoryServer.unRegisterForMemoryHierarchyUpdatedEventCallback (this, false);

            // dispose client configuration options, if active
            if (this.clientConfigOptions != null && !this.clientConfigOptions.isDisposed ())
            {
                this.clientConfigOptions.release ();
            }
            // The field is nulled even when the options were already disposed, so later callbacks
            // must not use it. onMemoryHierarchyUpdatedEventHandler does not check for null.
            this.clientConfigOptions = null;

            // dispose onMemoryHierarchyUpdateEvent, if active
            if (this.onMemoryHierarchyUpdateEvent != null && !this.onMemoryHierarchyUpdateEvent.isDisposed ())
            {
                this.onMemoryHierarchyUpdateEvent.dispose ();
            }
            // Each event is disposed only if it is still active, and then nulled. The null checks
            // in the refresh handler depend on this.
            this.onMemoryHierarchyUpdateEvent = null;

            // dispose onMemoryUpdateEvent, if active
            if (this.onMemoryUpdateEvent != null && !this.onMemoryUpdateEvent.isDisposed ())
            {
                this.onMemoryUpdateEvent.dispose ();
            }
            this.onMemoryUpdateEvent = null;

            // dispose onSymbolRefreshRequiredEvent, if active
            if (this.onSymbolRefreshRequiredEvent != null && !this.onSymbolRefreshRequiredEvent.isDisposed ())
            {
                this.onSymbolRefreshRequiredEvent.dispose ();
            }
            this.onSymbolRefreshRequiredEvent = null;

            // dispose onTargetConnected, if active
            if (this.onTargetConnected != null && !this.onTargetConnected.isDisposed ())
            {
                this.onTargetConnected.dispose ();
            }
            this.onTargetConnected = null;

            // dispose onTargetDisconnected, if active
            if (this.onTargetDisconnected != null && !this.onTargetDisconnected.isDisposed ())
            {
                this.onTargetDisconnected.dispose ();
            }
            this.onTargetDisconnected = null;

            // dispose onTargetHalted, if active
            if (this.onTargetHaltedEvent != null && !this.onTargetHaltedEvent.isDisposed ())
            {
                this.onTargetHaltedEvent.dispose ();
            }
            this.onTargetHaltedEvent = null;

            // dispose onTargetRunning, if active
            if (this.onTargetRunningEvent != null && !this.onTargetRunningEvent.isDisposed ())
            {
                this.onTargetRunningEvent.dispose ();
            }
            this.onTargetRunningEvent = null;
        }

        // set the disposed flag to 'true'
        this.disposed = true;
    }


    /**
     * This method is called to signal clients of this object that they are now referencing it.
     */
    public void acquire ()
    {
        // NOT REQUIRED
    }


    /**
     * Return flag indicating groups and symbols are loaded/reloaded into memory server's symbol manager
     */
    public boolean areSymbolsLoaded ()
    {
        return this.areSymbolsLoaded;
    }


    /**
     * Set flag indicating groups and symbols are loaded/reloaded into memory server's symbol manager
     */
    public void setAreSymbolsLoaded (boolean value)
    {
        this.areSymbolsLoaded = value;
    }
}

package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.MemoryServer;
import com.ti.ccstudio.debug.service.contexts.MemoryDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ISymbolManager;
import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.symbols.JTSymbolInfo;
import com.ti.uia.transport.jtag.symbols.JTSymbolMgr;

import java.util.ArrayList;
import java.util.Collection;

/**
 * JTDspTaskItem object.
 */
public class JTDspTaskItem implements IDisposable
{
    /**
     * Constructor for JTDspTaskItem class.
     */
    public JTDspTaskItem(IDspTask dspTask, String taskName, ThreadDMContext threadDMCtx)
    {
        this.dspTask = dspTask;
        this.name    = taskName;

        this.threadDMCtx      = threadDMCtx;
        this.uiaSymbolMgr     = new JTSymbolMgr(this);
        this.listOfProbePoints = new ArrayList<JTSymbolInfo> ();
    }

    /**
     * DSP Task of this Task item.  The task may be <tt>null</tt>
     *
     * @return <condition>IDspTask</condition>
     */
    public IDspTask getDspTask()
    {
        return this.dspTask;
    }
    private IDspTask dspTask = null;

    /**
     * Thread DM context of this Task
     *
     * @return <condition>ThreadDMContext</condition>
     */
    public ThreadDMContext getThreadDMCtx()
    {
        return this.threadDMCtx;
    }
    private ThreadDMContext threadDMCtx = null;

    /**
     * Target Memory Server of this Task, resolved lazily from the thread's memory context.
     *
     * @return <condition>MemoryServer</condition>
     */
    private MemoryServer memoryServer;
    public MemoryServer getMemoryServer()
    {
        // The memory server is cached after the first successful lookup and is never looked up
        // again once the item is disposed, so after dispose this returns null.
        if(disposed == false && memoryServer == null && dspTask != null && threadDMCtx != null)
        {
            MemoryDMContext memDMCtx = threadDMCtx.getMemoryDMContext();
            if(memDMCtx != null)
                memoryServer = (MemoryServer)memDMCtx.getMemoryServer();
        }
        return memoryServer;
    }

    /**
     * Checks whether the target is disconnected.
     *
     * @return <condition>true, if the target handler is disconnected.</condition>
     */
    public boolean isDisconnected()
    {
        // With no usable memory server the target counts as disconnected, so callers treat a
        // missing or disposed server as "not connected".
        boolean result = true;

        // Triggers the lazy lookup so a disconnected check works even before anything else has
        // asked for the memory server.
        if(memoryServer == null)
            memoryServer = getMemoryServer();

        if(memoryServer != null && memoryServer.isDisposed() == false){
            result = memoryServer.targetHdlr.isDisconnected();
        }

        return result;
    }
    /**
     * Checks whether the target is running.
     *
     * @return <condition>true, if the target handler is running.</condition>
     */
    
    public boolean isRunning()
    {
        boolean result = false;

        // Unlike isDisconnected, this does not trigger the lazy lookup; it reports false until
        // getMemoryServer or isDisconnected has cached a server.
        if( memoryServer != null && memoryServer.isDisposed() == false)
            result = memoryServer.targetHdlr.isRunning();

        return result;
    }

    /** Sets the value of the real-time mode of the Data Log
     *
     * @param value <tt>true </tt> to indicate real-time mode is active.
     */
    public void setIsRealTimeModeSupported(boolean value )
    {
        if (value != this.isRealTimeModeSupported )
        {
            this.isRealTimeModeSupported  = value ;
        }
    }

    /**
     * Gets the value of the real-time mode of the Data Log.
     *
     * @return <tt>true</tt> if a data log is running in real-time mode.
     */
    public boolean isRealTimeModeSupported()
    {
        return this.isRealTimeModeSupported;
    }
    private boolean isRealTimeModeSupported = false;

    /**
     * Sets the value of the real-time mode of the Data Log
     *
     * @param value <tt>true </tt> to enable real-time mode.
     */
    public void enableRealtime(boolean value ) throws Exception
    {
        this.isRealTimeModeSupported = value;
    }

    /**
     * Get the name.
     *
     * @return <condition>String</condition>
     */
    public String getName()
    {
        return this.name;
    }
    private String name;

    /**
     * Checks whether the symbols of the .out in the target are loaded.
     *
     * @return <condition>true, if the symbols of the .out in the target are loaded.</condition>
     */
    public boolean areSymbolsLoaded()
    {
        // The cached flag is reset on every call, so any exception from the symbol manager leaves
        // it reporting false.
        areSymbolsLoaded = false;

        ISymbolManager symbolMgr = null;

        try
        {
            symbolMgr = this.dspTask.getSymbolManager();

            if (symbolMgr != null)
                this.areSymbolsLoaded = symbolMgr.isProgramLoaded() || (symbolMgr.getSymbolPackage() != null);
        }
        catch (Exception e)
        {
        }

        return this.areSymbolsLoaded;
    }
    /**
     * Sets whether the symbols of the .out in the target are loaded.
     *
     * @param value true, if the symbols of the .out in the target are loaded.
     */
    public void setAreSymbolsLoaded(boolean value)
    {
        this.areSymbolsLoaded = value;
    }
    private boolean areSymbolsLoaded = false;

    /** Sets the endpoint number.
     * @param value the endpoint number
     */
    public void setEndpointNumber(int value)
    {
        this.endpointNumber = value;
    }
    /**
     * Gets the endpoint number.
     *
     * @return <value>the endpoint number</value>
     */
    public int getEndpointNumber()
    {
        return this.endpointNumber;
    }
    private int endpointNumber  = 0;

    /**
     * List of probe point symbols.
     */
    private ArrayList<JTSymbolInfo> listOfProbePoints = null;

    /**
     * UIA Symbol Mgr.
     *
     * @return <condition>JTSymbolMgr</condition>
     */
    public JTSymbolMgr getUIASymbolMgr()
    {
        return this.uiaSymbolMgr;
    }

    /**
     * UIA Symbol Mgr.
     *
     * @param value the UIA symbol manager
     */
    public void setUIASymbolMgr(JTSymbolMgr value)
    {
        this.uiaSymbolMgr = value;
    }
    private JTSymbolMgr uiaSymbolMgr = null;

    /**
     * Get probe point addresses.
     *
     * @return <condition>ArrayList</condition>
     */
    public Collection<IDspValue> getUIAProbePointAddresses(ArrayList<IDspValue> listOfProbePointAddresses)
    {
        // The caller's list is cleared first, so it only ever holds the addresses from this call;
        // an early return yields an empty list.
        listOfProbePointAddresses.clear();
        // Resolves the memory server lazily; with none available an empty list is returned.
        MemoryServer server = getMemoryServer();
        if (server == null)
            return listOfProbePointAddresses;
        IDspUser refDspUser = server.targetHdlr.getDspUser();

        try
        {
            if(server.targetHdlr.isDisconnected() || !this.areSymbolsLoaded())
                return listOfProbePointAddresses;

            // Fills the shared member list with probe point symbols, and the loop below reads it
            // from there.
            uiaSymbolMgr.getUiaProbePointSymbols(listOfProbePoints);

            IDspValue dvProbePointAdrs;

            for (JTSymbolInfo info : listOfProbePoints)
            {
                // A failure on one symbol is logged and skipped, so the remaining addresses are
                // still collected.
                try
                {
                    // Each address is the symbol start plus its run offset. For example, start
                    // 0x1000 with offset 0x20 gives a far pointer to 0x1020.
                    dvProbePointAdrs = refDspUser.createDspValue(IDspValue.Type.FARPOINTER, info.getStartAdrs() + info.getRunOffset());
                    listOfProbePointAddresses.add(dvProbePointAdrs);
                }
                catch (Exception ex){ex.printStackTrace();}
            }
        }
        catch (Exception  e){}

        return listOfProbePointAddresses;
    }

    /**
     * Get a flag indicating whether object is disposed or not.
     *
     * @return <condition>boolean</condition>
     */
    @Override
    public boolean isDisposed()
    {
        return this.disposed;
    }
    /**
     * Flag indicating whether object is disposed or not.
     */
    private volatile boolean disposed = false;

    /**
     * Method to dispose the object.<br>
     *
     */
    @Override
    public synchronized void dispose()
    {
        // Disposing only drops references and sets the flag. A second call does nothing.
        if (!this.disposed)
        {
            this.threadDMCtx = null;
            this.memoryServer = null;
            this.dspTask = null;

            // no sync objects to dispose
            this.disposed = true;
        }
    }
}

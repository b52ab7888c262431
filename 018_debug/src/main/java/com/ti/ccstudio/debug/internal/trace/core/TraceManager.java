package com.ti.ccstudio.debug.internal.trace.core;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.trace.core.ITraceChangeListener;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IStateStorageBuffer;
import com.ti.debug.engine.IStateStorageManager;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Trace manager for a single thread, backed by the task's state storage manager.
 */
class TraceManager
    implements ITraceManager
{
    /** The thread mapped to the trace manager. */
    private ThreadDMContext threadctx;

    /** Enum that identifies if auto-restart is able to be set for the run mode. */
    enum Ability {
        /** Auto-restart support has not been checked yet. */
        Unknown, 
        /** Auto-restart can be set in the run mode. */
        Able, 
        /** Auto-restart can not be set in the run mode. */
        Unable
    }

    /**
     * Private listener class used to connect to the buffer filled event.
     */
    class BufferListener
        implements IObjectEventListener<IEventData<IStateStorageBuffer>>
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.ti.debug.engine.events.types.IObjectEventListener#onEvent(com.ti.debug.engine.events.data.IEventData)
         */
        public void onEvent(IEventData<IStateStorageBuffer> evt)
        {
            /* convert to statestorage buffer */
            IStateStorageBuffer buf = evt.getEventData();

            /* fire change event with new row data */
            updateRows(buf);
        }
    }

    /** No rows. */
    private final static ITraceRow[] NO_DATA = new ITraceRow[0];
    /** The list of trace change listeners. */
    private final ListenerList listeners = new ListenerList();
    /** List of data already collected. */
    private final ArrayList<ITraceRow> data = new ArrayList<ITraceRow>();
    /** True if auto-restart is available, false if not, unknown if not checked yet. */
    private Ability canAutoRestart = Ability.Unknown;
    /** True if the buffer will re-arm when full. */
    private volatile boolean autoRestart;
    /** True if data is appended when new data is received. */
    private volatile boolean appendData;
    /** The statestorage manager. */
    private final IStateStorageManager traceMgr;
    /** The buffer filled event. */
    private final IObjectEvent<IEventData<IStateStorageBuffer>> onBufferFilled;
    /** The event listener for new trace data. */
    private BufferListener bufferListener = new BufferListener();
    /** The event listener for connect/disconnect. */
    private DisconnectListener disconnectListener = new DisconnectListener();
    /** True if the last buffer update reset trace. */
    private volatile boolean lastUpdate;
    /** The auto-restart property id. */
    private static final String PROP_MODE = "Mode";
    /** The auto-restart property value. */
    private static final String MODE_COLLECT_DATA = "Collect Data";

    /**
     * Listener when the target is disconnected.
     */
    class DisconnectListener
        implements ISimpleEventListener
    {
        /*
         * (non-Javadoc)
         * 
         * @see com.ti.debug.engine.events.types.ISimpleEventListener#onEvent()
         */
        public void onEvent()
        {
            // Disconnect tears the manager down. A later getTraceManager call for this thread
            // builds a new one.
            dispose();
        }
    }

    /**
     * Constructs a new trace manager associated with the thread.
     * 
     * @param ctx The thread context.
     */
    TraceManager(ThreadDMContext ctx)
    {
        /* save thread and attach a listener to the thread disconnect event */
        threadctx = ctx;
        // The task and its connection must be non-null. TraceCore checks both before constructing.
        IDspTask task = ctx.getTask();
        task.getTargetConnection().onDisconnected().addISimpleEventListener(disconnectListener);

        /* get the state storage-manager */
        this.traceMgr = task.getStateStorageManager();

        /* get and listen to buffer filled event */
        onBufferFilled = traceMgr.onBufferFilled();
        // From here on, buffer events may call updateRows. Every field it uses is already set at
        // this point.
        onBufferFilled.addIObjectEventListener(bufferListener);
    }

    /**
     * Disposes of this manager.
     */
    void dispose()
    {
        // Listeners are cleared first, so events arriving during teardown reach nobody.
        listeners.clear();
        TraceCore.getDefault().removeTraceManager(threadctx, this);
        // Failures are swallowed so the second unregistration still runs, e.g. when the connection
        // is already gone.
        try {
            onBufferFilled.removeIObjectEventListener(bufferListener);
        }
        catch (Exception e) { /* ignore */
        }
        try {
            threadctx.getTask().getTargetConnection().onDisconnected().removeISimpleEventListener(disconnectListener);
        }
        catch (Exception e) { /* ignore */
        }
    }

    /**
     * Returns the thread context associated with this trace.
     * 
     * @return the thread context associated with this trace.
     */
    public ThreadDMContext getThreadDMContext()
    {
        return threadctx;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#addTraceChangeListener(com.ti.ccstudio.debug.trace.core.ITraceChangeListener)
     */
    public void addTraceChangeListener(ITraceChangeListener listener)
    {
        listeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#removeTraceChangeListener(com.ti.ccstudio.debug.trace.core.ITraceChangeListener)
     */
    public void removeTraceChangeListener(ITraceChangeListener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Fires the trace change event safely to all listeners.
     * 
     * @param event The trace change event.
     */
    protected void fireTraceChangeEvent(final TraceChangeEvent event)
    {
        /* walk the cached array so the list can be safely modified */
        Object[] listenerArray = listeners.getListeners();
        // getListeners returns a snapshot. Listeners added or removed during dispatch only affect
        // the next event.
        for (int i = 0; i < listenerArray.length; i++) {

            /* get the runnable for the current listener */
            final ITraceChangeListener listener = (ITraceChangeListener)listenerArray[i];
            ISafeRunnable runnable = new ISafeRunnable() {

                /*
                 * (non-Javadoc)
                 * 
                 * @see org.eclipse.core.runtime.ISafeRunnable#run()
                 */
                public void run()
                    throws Exception
                {
                    listener.traceChanged(event);
                }

                /*
                 * (non-Javadoc)
                 * 
                 * @see org.eclipse.core.runtime.ISafeRunnable#handleException(java.lang.Throwable)
                 */
                public void handleException(Throwable e)
                {
                    // exceptions from listeners are ignored
                }
            };
            // Each listener runs isolated: one that throws does not stop delivery to the rest, and
            // its error is discarded.
            SafeRunner.run(runnable);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#isEnabled()
     */
    public boolean isEnabled()
        throws CoreException
    {
        try {
            // Any failure reads as disabled instead of propagating.
            return traceMgr.isEnabled();
        }
        catch (Throwable e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled)
        throws CoreException
    {
        try {
            /* enable/disable the statestorage allocation */
            boolean oldValue = traceMgr.isEnabled();
            // The old state is read before the change so the event reports the transition. It may
            // equal the new state.
            if (enabled) {
                traceMgr.enable();
            } else {
                traceMgr.disable();
            }

            /* fire the state change event */
            lastUpdate = true;
            // lastUpdate makes the next buffer replace the collected rows unless appendData is on.
            // The event fires even when the state did not change. A failure above skips the event
            // silently.
            fireTraceChangeEvent(new TraceChangeEvent(this, ITraceChangeListener.EventType.ENABLE, oldValue, enabled));
        }
        catch (Throwable e) { /* ignore */
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#canAutoRestart()
     */
    public boolean canAutoRestart()
        throws CoreException
    {
        /* sync access */
        synchronized (this) {

            /* if state is unknown */
            if (canAutoRestart == Ability.Unknown) {

                /* determine current state */
                Object val = getPropertyValue(PROP_MODE);
                // The result is cached. Only propChanged refreshes it, so within this class only
                // setPropertyValue updates it.
                canAutoRestart = MODE_COLLECT_DATA.equals(val) ? Ability.Able : Ability.Unable;
            }

            /* if able to set mode */
            return (canAutoRestart == Ability.Able) ? true : false;
        }
    }

    /**
     * Called when a property changes.
     * 
     * @param id The property id.
     * @param val The new value.
     */
    private void propChanged(String id, String val)
    {
        /* if mode property */
        if (PROP_MODE.equals(id)) {

            /* sync access */
            synchronized (this) {

                /* update auto-restart states */
                canAutoRestart = MODE_COLLECT_DATA.equals(val) ? Ability.Able : Ability.Unable;
                // Leaving the collect mode also turns auto-restart off, without firing an
                // AUTO_RESTART event.
                if (autoRestart && !MODE_COLLECT_DATA.equals(val)) {
                    autoRestart = false;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#isAutoRestart()
     */
    public boolean isAutoRestart()
    {
        return autoRestart;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#setAutoRestart(boolean)
     */
    public void setAutoRestart(boolean auto)
    {
        /* set the new auto restart value */
        boolean oldValue;
        synchronized (this) {
            oldValue = autoRestart;
            // This is not checked against canAutoRestart, and the event fires even when the value
            // is unchanged.
            autoRestart = auto;
        }

        /* fire an event for the autorestart flag */
        fireTraceChangeEvent(new TraceChangeEvent(this, ITraceChangeListener.EventType.AUTO_RESTART, oldValue, auto));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#isAppendData()
     */
    public boolean isAppendData()
    {
        return appendData;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#setAppendData(boolean)
     */
    public void setAppendData(boolean append)
    {
        /* set the new append data value */
        boolean oldValue;
        synchronized (this) {
            oldValue = appendData;
            appendData = append;
        }

        /* fire an event for the appendData flag */
        fireTraceChangeEvent(new TraceChangeEvent(this, ITraceChangeListener.EventType.APPEND_DATA, oldValue, append));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#reset()
     */
    public void reset()
        throws CoreException
    {
        /* reset the trace */
        try {
            // If the release fails, lastUpdate keeps its value, but the local rows are still
            // cleared and a DATA event still fires.
            traceMgr.releaseBuffer();
            lastUpdate = true;
        }
        catch (Throwable e) { /* ignore */
        }
        doClear();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#clear()
     */
    public void clear()
    {
        doClear();
    }

    /**
     * Clears the trace data.
     */
    private void doClear()
    {
        /* copy to from live data to old data and clear live data */
        ITraceRow[] removed;
        // The snapshot and the clear happen under one lock. A row added concurrently by updateRows
        // is therefore either in removed or kept, never lost.
        synchronized (data) {

            /* convert to array, save live data as old data and clear */
            removed = data.toArray(new ITraceRow[0]);
            data.clear();
        }

        /* fire trace change event */
        fireTraceChangeEvent(new TraceChangeEvent(this, ITraceChangeListener.EventType.DATA, removed, NO_DATA));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#hasTraces()
     */
    public boolean hasTraces()
    {
        if (data.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#getTraces()
     */
    public ITraceRow[] getTraces()
    {
        /* copy the live data into a separate array */
        ITraceRow[] buf;
        synchronized (data) {
            // A copy is returned, so callers can hold it while new buffers arrive.
            buf = data.toArray(new ITraceRow[0]);
        }
        return buf;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#getColumnDescriptors()
     */
    public IColumnDescriptor[] getColumnDescriptors()
        throws CoreException
    {
        /* get the number of fields */
        int fieldCount = traceMgr.getNumberOfFields();

        /* build a column descriptor on each field */
        IColumnDescriptor[] fields = new IColumnDescriptor[fieldCount];
        for (int i = 0; i < fieldCount; i++) {

            /* build a column descriptor for the current field */
            IStateStorageManager.FieldInfo field = traceMgr.getFieldInfo(i);
            // Column i corresponds to index i of each TraceRow's values.
            fields[i] = new ColumnDescriptor(field.getName(), field.getBitSize());
        }
        return fields;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#getPropertyDescriptors()
     */
    public IPropertyDescriptor[] getPropertyDescriptors()
        throws CoreException
    {
        /* gets the number of config properties */
        int propCount = traceMgr.getNumberOfConfigs();

        /* walk all properties and add property to result array */
        IPropertyDescriptor[] props = new IPropertyDescriptor[propCount];
        for (int i = 0; i < propCount; i++) {

            /* get the config info and build a property descriptor */
            IStateStorageManager.ConfigInfo configInfo = traceMgr.getConfigInfo(i);
            props[i] = new PropertyDescriptor(configInfo.getName(), configInfo.getAllowedValues());
        }

        return props;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#getPropertyValue(java.lang.String)
     */
    public Object getPropertyValue(String id)
        throws CoreException
    {
        /* for the number of properties */
        int n = traceMgr.getNumberOfConfigs();
        for (int i = 0; i < n; i++) {

            /* get the current config info */
            IStateStorageManager.ConfigInfo configInfo = traceMgr.getConfigInfo(i);

            /* if the name matches */
            if (configInfo.getName().equals(id)) {

                /* return the current property value */
                int j = traceMgr.getConfigValue(i);
                // The config value is an index into the allowed values; e.g. index 1 with allowed
                // {"A","B"} returns "B".
                return configInfo.getAllowedValues()[j];
            }
        }

        // Returns null when no config has this name, which canAutoRestart treats as Unable.
        return null;
    }

    /**
     * Sets a property value.
     * 
     * @param id The property id.
     * @param value The new value.
     * @return True if the value was applied.
     */
    boolean setPropertyValue(String id, Object value)
    {
        /* can't set properties with a null name */
        if (id == null) {
            return false;
        }

        /* for the number of properties */
        int n = traceMgr.getNumberOfConfigs();
        for (int i = 0; i < n; i++) {

            /* get the current config info */
            IStateStorageManager.ConfigInfo configInfo = traceMgr.getConfigInfo(i);
            // If no allowed value matches, the loop goes on to later configs with the same name.
            if (configInfo.getName().equals(id)) {

                /* get the string value */
                String strValue = (value == null) ? null : value.toString();

                /* for each legal value */
                String[] allowedValues = configInfo.getAllowedValues();
                // Values are compared by their toString text, so non-string values work when the
                // text equals an allowed value. Null matches only a null entry.
                for (int j = 0; j < allowedValues.length; j++) {

                    /* if the value matched */
                    boolean match = (strValue == null) ? allowedValues[j] == null
                                                       : strValue.equals(allowedValues[j]);
                    if (match) {

                        /* apply the value and report it as set */
                        traceMgr.setConfigValue(i, j);
                        // This keeps the cached auto-restart ability in step with the new mode.
                        propChanged(id, strValue);
                        return true;
                    }
                }
            }
        }

        /* return not set */
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ti.ccstudio.debug.trace.core.ITraceManager#setPropertyValue(java.lang.String[],
     *      java.lang.Object[])
     */
    public void setPropertyValue(String[] name, Object[] value)
        throws CoreException
    {
        /* set each property (or lets a specific propert fail) */
        boolean changed = false;
        // Extra entries in the longer array are ignored; e.g. 3 names and 2 values set only the
        // first two.
        for (int i = 0; i < name.length && i < value.length; i++) {

            /* if the property value changed */
            if (setPropertyValue(name[i], value[i])) {

                /* remember that something changed */
                changed = true;
            }
        }

        /* if anything changed */
        if (changed) {

            /* fire the config change event */
            fireTraceChangeEvent(new TraceChangeEvent(this, ITraceChangeListener.EventType.CONFIG, null, name));
        }
    }

    /**
     * Processes the state storage buffer.
     * 
     * @param buf The state storage buffer.
     */
    void updateRows(IStateStorageBuffer buf)
    {
        /* no old data */
        ITraceRow[] removed = NO_DATA;

        // If the last update reset the trace, the old data is cleared unless
        // appendData is selected.

        /* process the buffer */
        ArrayList<ITraceRow> entries = null;
        // Exceptions while reading are swallowed. If one occurs before entries is allocated, no
        // event fires.
        try {

            /* get field count */
            int fieldCount = traceMgr.getNumberOfFields();

            /* build a collection of trace entries */
            int entryCount = buf.getNumberOfEntries();
            entries = new ArrayList<ITraceRow>(entryCount);
            for (int i = 0; i < entryCount; i++) {

                /* extract the current rows values */
                int[] values = new int[fieldCount];
                for (int j = 0; j < fieldCount; j++) {
                    // Values are read as [entry][field], so every row holds exactly
                    // getNumberOfFields values.
                    values[j] = buf.getValue(i, j);
                    System.out.print("" + values[j] + "  ");
                }

                /* add a new trace entry */
                System.out.println();
                boolean instructionFetch = buf.isInstructionFetch(i);
                // Each row keeps a reference to this manager.
                entries.add(new TraceRow(this, values, instructionFetch));
            }

            System.out.println("--------------------");

            /* update the live data */
            synchronized (data) {

                /*
                 * if display the first part of the rows then move the old data to removed
                 */
                if (lastUpdate && !appendData) {

                    // move the old data to removed so the folder can be cleared
                    removed = data.toArray(new ITraceRow[0]);
                    // Rows are replaced when the previous buffer ended a run, or after reset or
                    // enable, unless appending. Listeners receive the old rows as removed.
                    data.clear();
                }

                /* add all the new rows */
                data.addAll(entries);
            }
        }
        catch (Exception e) {
        } // ignore
        finally {

            /* Reset for next buffer */
            lastUpdate = buf.isTimeToReset();

            /* if the buffer requires an automatic restart */
            if (lastUpdate && autoRestart) {
                try {
                    // lastUpdate is recomputed from this buffer even after a failure. With
                    // auto-restart on, a buffer flagged for reset is released at once so
                    // collection re-arms.
                    traceMgr.releaseBuffer();
                }
                catch (Throwable e) { /* ignore */
                }
            }
        }

        /* if any trace rows were added */
        if (entries != null) {

            /* fire change event with new row data */
            fireTraceChangeEvent(new TraceChangeEvent(this, ITraceChangeListener.EventType.DATA, removed, entries.toArray(new ITraceRow[0])));
        }
    }

    /**
     * The column desciptor.
     */
    private static class ColumnDescriptor
        implements IColumnDescriptor
    {
        /** The field name. */
        private final String name;
        /** The bit size on the target. */
        private final long bitSize;

        /**
         * Constructs a new column descriptor.
         * 
         * @param columnName   The column name.
         * @param bitSizeValue The bit size of the data.
         */
        public ColumnDescriptor(String columnName, long bitSizeValue)
        {
            name = columnName;
            bitSize = bitSizeValue;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ti.ccstudio.debug.trace.core.ITraceManager.IColumnDescriptor#getName()
         */
        public String getName()
        {
            return name;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ti.ccstudio.debug.trace.core.ITraceManager.IColumnDescriptor#getBitSize()
         */
        public long getBitSize()
        {
            return bitSize;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            // Equality and hash use only the name, so descriptors with the same name but different
            // bit sizes are equal.
            return name.hashCode();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof ColumnDescriptor)) {
                return false;
            } else {
                return name.equals(((ColumnDescriptor)obj).name);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            StringBuilder buf = new StringBuilder("ColumnDescriptor[name=");

            /* build content */
            buf.append(name).append(";bitSize=");
            buf.append(bitSize).append(']');

            /* return the buffer content */
            return buf.toString();
        }
    }

    /**
     * Basic property descriptor.
     */
    private static class PropertyDescriptor
        implements IPropertyDescriptor
    {
        /** The property name. */
        private final String name;
        /** The allowed values. */
        private final String[] allowedValues;

        /**
         * Constructs a new property descriptor.
         * 
         * @param propName The property name.
         * @param values   The list of allowed values.
         */
        public PropertyDescriptor(String propName, String[] values)
        {
            name = propName;
            // The array is stored as given, and getAllowedValues returns that same array.
            allowedValues = values;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ti.ccstudio.debug.trace.core.ITraceManager.IPropertyDescriptor#getName()
         */
        public String getName()
        {
            return name;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ti.ccstudio.debug.trace.core.ITraceManager.IPropertyDescriptor#getAllowedValues()
         */
        public String[] getAllowedValues()
        {
            return allowedValues;
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            return name.hashCode();
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof PropertyDescriptor)) {
                return false;
            } else {
                // Only the name counts, matching hashCode; allowed values are ignored.
                return name.equals(((PropertyDescriptor)obj).name);
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            StringBuilder buf = new StringBuilder("PropertyDescriptor[name=");

            /* build content */
            buf.append(name).append(";allowedValues=");
            buf.append(Arrays.toString(allowedValues)).append(']');

            /* return the buffer content */
            return buf.toString();
        }
    }

    public Object getAdapter(Class adapter)
    {
        // This delegates to the platform adapter manager; the class supplies no adapters itself.
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }
}

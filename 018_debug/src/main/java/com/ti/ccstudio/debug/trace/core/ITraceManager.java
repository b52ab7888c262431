package com.ti.ccstudio.debug.trace.core;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A trace manager represents a trace unit with a trace engine.
 * 
 * It manages receiving trace data and delivering trace data to
 * consumers.
 */
public interface ITraceManager extends IAdaptable {
    
    /**
     * Column descriptor.
     */
    interface IColumnDescriptor {
        /**
         * Return the name of column.
         * @return column name.
         */
        String getName();

        /**
         * Return the number of bits used by this bit field.
         * @return bit size.
         */
        long getBitSize();
    }

    /**
     * Property descriptor.
     */
    interface IPropertyDescriptor {
        /**
         * Return the name of property.
         * @return property name.
         */
        String getName();

        /**
         * Return the allowed values of the property.
         * @return allowed property values.
         */
        String[] getAllowedValues();
    }
    
    /**
     * Get the thread DM context for this trace manager.
     * @return the context.
     */
    ThreadDMContext getThreadDMContext();
    
    /**
     * Add a trace change listener.
     * 
     * @param listener to be added.
     */
    void addTraceChangeListener( ITraceChangeListener listener );

    /**
     * Remove a trace change listener.
     * 
     * @param listener to be removed.
     */
    void removeTraceChangeListener( ITraceChangeListener listener );
    
    /**
     * Return the enable state of this trace manager.
     * 
     * @return enablement state.
     * @throws CoreException on failure to obtain state.
     */
    boolean isEnabled() throws CoreException;
    
    /**
     * Set the enable state of this trace manager.
     * 
     * @param enable to be set.
     * @throws CoreException on failure to set state.
     */
    void setEnabled( boolean enable ) throws CoreException;
    
    /**
     * Check if the trace manager can be auto restarted.
     * @return true if auto restart supported, false otherwise.
     * @throws CoreException on failure.
     */
    boolean canAutoRestart() throws CoreException;
    
    /**
     * Return the auto restart state.
     * 
     * @return auto restart state.
     */
    boolean isAutoRestart();
    
    /**
     * Set the auto restart state.
     * 
     * @param restart state to be set.
     */
    void setAutoRestart( boolean restart );
    
    /**
     * Return the append data state.
     * @return append data state.
     */
    boolean isAppendData();
    
    /**
     * Set the append data state.
     * 
     * @param appendData state to be set.
     */
    void setAppendData( boolean appendData );
    
    /**
     * Clear and reset the trace manager.
     * 
     * @throws CoreException on failure to reset.
     */
    void reset() throws CoreException;
    
    /**
     * Clear the trace manager of any stored values.
     */
    void clear();

    /**
     * Check if the trace manager has trace rows.
     * @return true if has trace rows, false otherwise.
     */
    boolean hasTraces();
    
    /**
     * Return trace rows.
     * 
     * @return trace rows or null.
     */
    ITraceRow[] getTraces();

    /**
     * Return a list of column descriptors used by the trace rows.
     * 
     * @return table column descriptors or null.
     * @throws CoreException on failure to obtain descriptors.
     */
    IColumnDescriptor[] getColumnDescriptors() throws CoreException;
    
    /**
     * Get the property descriptors.
     * 
     * @return property descriptors, if none, a 0 length array will
     *         be returned.
     * @throws CoreException on failure to obtain descriptors.
     */
    IPropertyDescriptor[] getPropertyDescriptors() throws CoreException;

    /**
     * Return the value of a property.
     * 
     * @param propertyName of the property.
     * @return property value.
     * @throws CoreException on failure to obtain value.
     */
    Object getPropertyValue( String propertyName ) throws CoreException;

    /**
     * Set properties.
     * 
     * @param propertyNames property name array.
     * @param propertyValues property value array.
     * @throws CoreException on failure to set properties.
     */
    void setPropertyValue( String[] propertyNames, Object[] propertyValues ) throws CoreException ;
    
}

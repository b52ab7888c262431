package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;

/**
 * Interface for a Data Model context that can format its value into a string.
 */
public interface ICCSFormattedDataDMContext extends IFormattedValues.IFormattedDataDMContext
{
    /**
     * Returns the string representation of the value represented by this context object, 
     * formatted according to 'formatId'.
     */
    @ThreadSafe
    String getFormattedValue( String formatId );

}

package com.ti.ccstudio.debug.trace.msp430;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.debug.engine.IDspTask;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Property tester for the trace view
 */
public class TracePropertyTester extends PropertyTester
{
    private static final String TargetFamilyID = "targetFamilyID"; //$NON-NLS-1$
    
    /* (non-Javadoc)
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // get trace manager is selected object
        ITraceManager mgr = null;
        // The receiver is taken directly if it is a trace manager, or adapted otherwise; anything
        // else fails the test.
        if (receiver instanceof ITraceManager) 
            mgr = (ITraceManager)receiver;
        else if (receiver instanceof IAdaptable)
            mgr = ((IAdaptable)receiver).getAdapter(ITraceManager.class);
        if (mgr == null)
            return false;
        
        // get the selected object's task 
        IDspTask task = mgr.getThreadDMContext().getTask();
        // A trace manager without a task cannot report a target family, so the test fails.
        if (task == null)
            return false;

        // return true if our property name/value pair is satisfied
        if (TargetFamilyID.equals(property) && (expectedValue instanceof Integer))
        {
            // The task's family ID is compared by value, so the expected value must be an Integer;
            // any other type is rejected before this line.
            if (((Integer)expectedValue).intValue() == task.getProcessorInfo().getTargetFamilyID()) 
                return true;
        }

        return false;
    }
}

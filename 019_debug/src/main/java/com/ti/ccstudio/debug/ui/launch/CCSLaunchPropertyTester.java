/*
 * Answers only the "canLaunch" property, and does so by asking the current LaunchableObject
 * whether it can launch. The query runs on the workbench display thread through a small runnable
 * that stores its answer in a field, which test reads afterwards.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Property tester used to control the visible state of the CCS Launch Action.
 */
public class CCSLaunchPropertyTester extends PropertyTester {

    class RunnableWithResult implements Runnable { 
        boolean ret;
        
        public void run() {
            LaunchableObject lo = LaunchableObject.getLaunchableObject();
            ret = lo.canLaunch();
        }
    }
    
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        if (!"canLaunch".equals(property))
            return false;
        
        Display display = PlatformUI.getWorkbench().getDisplay();
        if( display == null ){
            return false;
        }
        
        RunnableWithResult r = new RunnableWithResult();
        // syncExec blocks until run has finished, so ret is set before it is returned; with no
        // display the test is false.
        display.syncExec(r);
        return r.ret;
    }
    
}

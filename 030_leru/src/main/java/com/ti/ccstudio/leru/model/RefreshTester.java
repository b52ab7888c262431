package com.ti.ccstudio.leru.model;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A property tester for continuous refresh.
 * The current implementation is somewhat limited and checks only 
 * the ContinuousRefresh bit of the view.
 */
 public class RefreshTester extends PropertyTester {
    static final String canContinuousRefresh = "canContinuousRefresh"; //$NON-NLS-1$
    private static final String changeContinuousRefreshInterval = "changeContinuousRefreshInterval"; //$NON-NLS-1$

    /**
     * Tests property required
     * @param receiver The object being tested for property. Type: IDebugView
     * @param property The property to test. Name: "changeContinuousRefreshInterval" or "canContinuousRefresh"
	 * @param args The arguments. Immaterial - not used.
	 * @param expectedValue is ignored when both the test method and
	 *  the property's return type are of type <code>boolean</code>.
     */
    @Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    	// Both properties currently run the same check and only accept IDebugView receivers; any
    	// other receiver or property gives false.
    	if (changeContinuousRefreshInterval.equals(property)) {
    		if (receiver instanceof IDebugView) {
    			return ContinuousRefresh.canHandle((IDebugView)receiver, null);
    		}
    	} else if (canContinuousRefresh.equals(property)) {
    		if (receiver instanceof IDebugView) {
    			if (ContinuousRefresh.canHandle((IDebugView)receiver, null))
    				return true;
    		}
    	}
    	return false;
    }

    /**
     * Tests the "canContinuousRefresh" property for any workbench part.
     */
    static boolean test2(Object receiver, String property) {
    	// Unlike test, this accepts any workbench part, not just debug views, but only for the
    	// "canContinuousRefresh" property.
    	if (canContinuousRefresh.equals(property)) {
    		if (receiver instanceof IWorkbenchPart) {
    			return ContinuousRefresh.canHandle((IWorkbenchPart)receiver, null);
    		}
    	}
    	return false;
    }
}

package com.ti.ccstudio.leru.model;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Determine if the workbench part can be used to select a variable for the
 * add global variable handler.
 */
public class GlobalVariableTester extends PropertyTester {

    private static final String canAddGlobalVar = "canAddGlobalVariable"; //$NON-NLS-1$

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Any other property or a non-part receiver answers false.
        if (canAddGlobalVar.equals(property) && (receiver instanceof IWorkbenchPart)) {
            // Passing null for the remaining arguments asks only whether the part itself can
            // supply a variable.
            return AddGlobalVariable.canHandle((IWorkbenchPart) receiver, null, null);
        }
        return false;
    }
}

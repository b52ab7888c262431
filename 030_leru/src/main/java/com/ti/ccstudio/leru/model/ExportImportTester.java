package com.ti.ccstudio.leru.model;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Property tester for the menu items of export and import in Expressions View's context menu.
 */
public class ExportImportTester extends PropertyTester {

    /** 
     * The property to indicate whether to contribute the export and import menu.
     */
    private final static String canExportImport = "canExportImport"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     * java.lang.String, java.lang.Object[], java.lang.Object)
     */
    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // Passes null for the view model array because only the yes/no answer decides whether the
        // export and import menu items appear.
        if (canExportImport.equals(property) && (receiver instanceof IWorkbenchPart)) {
            return ExportImport.canHandle((IWorkbenchPart)receiver, null);
        }
        return false;
    }
}

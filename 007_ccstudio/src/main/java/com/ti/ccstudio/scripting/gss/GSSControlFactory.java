/*
 * Adapts generic UI controls to the GSS-specific window type: views pass through unchanged, while
 * each window request wraps the underlying platform window in a new GSS WorkbenchWindow.
 */
package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIControlFactory;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Factory class used for getting generic interface to platform specific
 * controls.
 */
public final class GSSControlFactory extends UIControlFactory {
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.scripting.ui.UIControlFactory#getConcreteView(
     * com.ti.ccstudio.scripting.ui.view.IView)
     */
    public IView getConcreteView(IView view) {
        return view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.scripting.ui.UIControlFactory#getConcreteWorkbenchWindow
     * (com.ti.ccstudio.scripting.ui.IWorkbenchWindow)
     */
    public com.ti.ccstudio.scripting.ui.IWorkbenchWindow getConcreteWorkbenchWindow(
            com.ti.ccstudio.scripting.ui.IWorkbenchWindow wb) {
        // wb must be the ui.impl WorkbenchWindow, or the cast throws ClassCastException; its
        // platform window is unwrapped and wrapped again, so repeated calls for one window give
        // distinct wrapper objects.
        return new WorkbenchWindow(
                ((com.ti.ccstudio.scripting.ui.impl.WorkbenchWindow) wb)
                        .getPlatformWorkbenchWindow());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ti.ccstudio.scripting.ui.UIControlFactory#getConcreteWorkbenchWindow
     * (org.eclipse.ui.IWorkbenchWindow)
     */
    public com.ti.ccstudio.scripting.ui.IWorkbenchWindow getConcreteWorkbenchWindow(
            org.eclipse.ui.IWorkbenchWindow wb) {
        // The platform window is wrapped directly, with no lookup of an existing wrapper.
        return new WorkbenchWindow(wb);
    }
}

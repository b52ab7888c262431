package com.ti.ccstudio.debug.ui.actions;

import com.ti.ccstudio.debug.service.contexts.PropertiesDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * A delegate to handle boolean debugger property actions.
 */
public class BooleanDebuggerPropertyActionDelegate implements
        IViewActionDelegate {

    /** The name of the boolean debugger property. */
    String propertyName;

    /** The is checked. */
    boolean isChecked;

    /** The is enabled. */
    boolean isEnabled;

    /** Whether the tooltip should be updated. */
    protected boolean updateTooltip = false;

    /** The f tdm. */
    private ThreadDMContext fTdm;

    /**
     * Instantiates a new boolean debugger property action delegate.
     * 
     * @param pn
     *            the property name
     */
    protected BooleanDebuggerPropertyActionDelegate(String pn) {
        propertyName = pn;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {

        // Change property and update action status

        PropertiesDMContext pdm = fTdm.getPropertiesDMContext();
        // Reads enablement again at run time since the property may have become disabled after the
        // selection was made.
        if (pdm != null) {
            isEnabled = pdm.isBooleanPropertyEnable(propertyName);
            if (isEnabled) {
                isChecked = pdm.getBooleanProperty(propertyName);
                pdm.setBooleanProperty(propertyName, !isChecked);
                // Reads back the value instead of assuming the toggle took effect, so the check
                // mark matches the debugger.
                isChecked = pdm.getBooleanProperty(propertyName);
                action.setChecked(isChecked);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface
     * .action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {

        fTdm = null;
        isEnabled = false;

        // Enabled only for exactly one structured element that maps to a thread context.
        if (!(selection instanceof IStructuredSelection)) {
            action.setEnabled(false);
            return;
        }

        if (selection.isEmpty()
                || (((IStructuredSelection) selection).size() != 1)) {
            action.setEnabled(false);
            return;
        }

        Object elem = ((IStructuredSelection) selection).getFirstElement();

        fTdm = DebugUIUtils.getDebugThreadDMContext(elem);
        if (fTdm != null) {
            PropertiesDMContext pdm = fTdm.getPropertiesDMContext();
            // Assumes a thread context always has a properties context; run() checks for null but
            // this path does not.
            isChecked = pdm.getBooleanProperty(propertyName);
            isEnabled = pdm.isBooleanPropertyEnable(propertyName);
        }

        // With no thread context, isChecked keeps its previous value while the action is disabled.
        action.setEnabled(isEnabled);
        action.setChecked(isChecked);

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
    }

}

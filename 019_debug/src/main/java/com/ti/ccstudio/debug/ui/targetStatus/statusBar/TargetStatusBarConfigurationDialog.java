package com.ti.ccstudio.debug.ui.targetStatus.statusBar;

import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusConfigurationDialog;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Shell;

/**
 * Same behavior as TargetStatusConfigurationDialog; both overrides only call super.
 */
public class TargetStatusBarConfigurationDialog extends TargetStatusConfigurationDialog  {

    /**
     * Create a Target Status Configuration dialog
     * @param parent        Dialog's parent
     * @param lp            Label provider
     * @param cp            Content provider 
     */
    public TargetStatusBarConfigurationDialog(Shell parent, ILabelProvider lp,
            ITreeContentProvider cp) {
        super(parent, lp, cp);
    }

    /**
     * Gather information.
     */
    @Override
    protected void computeResult() {
        // The result is computed entirely by the parent dialog.
        super.computeResult();
    }

}

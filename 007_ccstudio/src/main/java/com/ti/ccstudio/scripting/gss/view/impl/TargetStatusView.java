/*
 * Wraps the target status view part as a scripting view whose control is the SWT tree of its
 * viewer, so scripts can drive the view through the shared Tree wrapper. The constructor passes
 * the fixed view id and a WorkbenchWindow built from the same part to View.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.ITargetStatusView;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.ui.IViewPart;

/**
 * Implements the <code>ITargetStatusView</code> interface
 */
public class TargetStatusView extends View implements ITargetStatusView {

    /* id of the target status view */
    private static final String TARGET_STATUS_VIEW_ID = "com.ti.ccstudio.debug.ui.target.status"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param viewPart IViewPart the view
     */
    public TargetStatusView(IViewPart viewPart) {
        super(viewPart, TARGET_STATUS_VIEW_ID, new WorkbenchWindow(viewPart));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IControl getControl() throws ScriptingException {
        UIScripting.log();

        // Only the debug UI's TargetStatusView part exposes getViewer(); any other part, or a null
        // fViewPart, fails instanceof and falls through to return null.
        if (fViewPart instanceof com.ti.ccstudio.debug.ui.targetStatus.view.TargetStatusView) {
            // The viewer's tree is wrapped with this view as its parent.
            return new Tree(
                    ((com.ti.ccstudio.debug.ui.targetStatus.view.TargetStatusView) fViewPart).getViewer().getTree(),
                    this);
        }

        return null;
    }
}

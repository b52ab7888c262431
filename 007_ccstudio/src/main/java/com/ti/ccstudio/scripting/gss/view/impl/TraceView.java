package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.ITraceView;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;

/**
 * Implements the <code>ITraceView</code> interface
 */
public class TraceView extends View implements ITraceView {

    /* id of the trace view */
    private static final String TRACE_VIEW_ID = "com.ti.ccstudio.debug.trace.ui.TraceView"; //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param viewPart IViewPart the view
     */
    public TraceView(IViewPart viewPart) {
        super(viewPart, TRACE_VIEW_ID, new WorkbenchWindow(viewPart));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IControl getControl() throws ScriptingException {

        /* The viewer's control is the SWT table of the trace view. */
        Viewer viewer = ((IDebugView) fViewPart).getViewer();

        // Assumes the view part is an IDebugView whose viewer control is an SWT Table; otherwise
        // the casts throw ClassCastException.
        return new Table(((org.eclipse.swt.widgets.Table) viewer.getControl()),
                this);
    }
}

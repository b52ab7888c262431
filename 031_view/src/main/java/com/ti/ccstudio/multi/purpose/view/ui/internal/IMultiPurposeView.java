package com.ti.ccstudio.multi.purpose.view.ui.internal;

import com.ti.debug.engine.IDspTask;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * This interface defines 2 methods. populateView is called to populate the view
 */
public interface IMultiPurposeView {
    /**
     * This method is called to populate the view for a session
     * 
     * @param parent Top level composite for the view
     * @param iDspTask debug task of the session
     * @param viewer TreeViewer in the expanded tree element under which the view is to be created
     */
    public  void populateView(final Composite parent, IDspTask iDspTask,TreeViewer viewer);
    /**
     * Disposes the view
     */
    public void dispose();
}

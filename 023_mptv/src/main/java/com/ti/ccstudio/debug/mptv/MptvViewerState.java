package com.ti.ccstudio.debug.mptv;

import com.ti.ccstudio.debug.mptv.model.MptvDebugContext;

import org.eclipse.jface.viewers.TableViewer;

/**
 * This class is used to store and restore the viewer state for MPTV.
 *
 */
public class MptvViewerState {

    /**
     * Constructor
     */
    public MptvViewerState()
    {
    }

    /**
     * Constructor for the MPTV viewer state.
     * @param viewer The table viewer
     */
    public MptvViewerState(TableViewer viewer)
    {
        // This holds a reference to the current input, not a copy. The input must be an
        // MptvDebugContext, or the cast throws ClassCastException.
        this.debugContext = (MptvDebugContext)viewer.getInput();
    }

    MptvDebugContext debugContext = null;

    /**
     * Restores the state of an MPTV viewer.
     * @param viewer The viewer to restore
     */
    public void restoreState(TableViewer viewer)
    {
        // A state built with the no-argument constructor restores a null input, which clears the
        // viewer.
        viewer.setInput(this.debugContext);
    }
}

package com.ti.ccstudio.scripting.gss.view;

import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * This class represents trace view in a debug session. 
 */
public interface ITraceView extends IView {

    /** Unique Identifier associated with the views */
    public final String ID = "com.ti.ccstudio.debug.trace.ui.TraceView";

    /**
     * Tool button labels for the trace view. The "_VT" suffix follows the same naming as
     * REFRESH_VT in the target configuration view.
     */
    public final String ENABLE_VT = "Enable Trace";

    /**
     * Tool button label that restarts trace collection.
     */
    public final String RESET_VT = "Restart Trace";

    /**
     * Tool button label that refreshes the trace view contents.
     */
    public final String UPDATE_VT = "Refresh view";

    /**
     * Tool button label that clears the trace view.
     */
    public final String CLEAR_VT = "Clear view";

    /**
     * Toggle label for automatic refresh of the trace view.
     */
    public final String AUTO_UPDATE_VT = "Auto refresh";

    /**
     * Toggle label for automatic restart of trace.
     */
    public final String AUTO_RESTART_VT = "Auto restart";

    /**
     * Toggle label for appending data to the trace view.
     */
    public final String APPEND_DATA_VT = "Append data";

    /**
     * Tool button label that edits trace configuration properties.
     */
    public final String CONFIGURE_VT = "Edit configuration properties";

    /**
     * Context menu item, as the "_CM" suffix marks. It is the same text as IProjectView.COPY_CM.
     */
    public final String COPY_CM = "Copy";
}

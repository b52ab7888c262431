package com.ti.ccstudio.debug.internal.ui.breakpoint;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.WidgetInfo;

/**
 * New column in breakpoint view interface
 */
public interface IBpViewCol {
    /**
     * Kind of cell editor a column uses; none means the column is read-only.
     */
    public static enum ColumnEditor {
        none,
        textEditor,
        comboEditor
    }

    /**
     * get marker message to display in breakpoints
     *
     * @return marker message
     */
    String getMarkerMessage(ICCSBreakpoint breakpoint, boolean fileName);

    /**
     * get number of columns
     *
     * @return
     */
    int getColCount();

    /**
     * get column name
     *
     * @param colIndex
     * @return
     */
    String getColName(int colIndex);

    /**
     * get column tooltip
     *
     * @param colIndex
     * @return tooltip
     */
    String getColTooltip(int colIndex);

    /**
     * get column width
     *
     * @param colIndex
     * @return
     */
    int getColWidth(int colIndex);

    /**
     * get column editor type
     *
     * @param colIndex
     * @return type of editor
     */
    ColumnEditor getColEditorType(int colIndex);

    /**
     * get column text of the breakpoint
     *
     * @param breakpoint
     * @param colIndex
     * @return
     */
    String getBreakpointColText(ICCSBreakpoint breakpoint, int colIndex);

    /**
     * get list of possible valid value for a TextCombo editor column.
     *
     * @param breakpoint
     * @param colIndex
     * @return List of possible valid value for editing the column text of the bp
     */
    String[] getEditBreakpointColTextValidValue(ICCSBreakpoint breakpoint, int colIndex);

    /**
     * Check if a breakpoint column can be edited
     *
     * @param breakpoint
     * @param colIndex
     * @return
     */
    boolean canEditBreakpointCol(ICCSBreakpoint breakpoint, int colIndex);

    /**
     * get column text of the breakpoint for editing
     *
     * @param breakpoint
     * @param colIndex
     * @return
     */
    String getEditBreakpointColText(ICCSBreakpoint bp, int colIndex);

    /**
     * Function called before the breakpoint column text modification.
     * This function must always be call before a breakpoint modification.
     * It can be use to finalize text editing is needed.
     *
     * @param bp
     * @param colIndex
     */
    void preModifyBreakpointColText(ICCSBreakpoint bp, int colIndex);

    /**
     * Function called after the breakpoint column text modification.
     * This function must always be call after a breakpoint modification.
     *
     * @param bp
     * @param colIndex
     */
    void postModifyBreakpointColText(ICCSBreakpoint bp, int colIndex);

    /**
     * Allow a plugin to modify the column text of a breakpoint.
     * The new text is passed by the newColText parameter.
     *
     * @param breakpoint
     * @param colIndex
     * @param newColText
     * @return WidgetInfo array containing information about breakpoint parameter(s)
     *         modified by the function or null if nothing was done.
     *         It can be undone with setBreakpointColParam function.
     */
    WidgetInfo[] modifyBreakpointColText(ICCSBreakpoint bp, int colIndex, String newColText);

    /**
     * Allow a plugin to set the value of breakpoint(s)
     *
     * @param bp
     * @param colIndex
     * @param breakpointParamNames
     * @param breakpointParamValues
     */
    void setBreakpointColParam(ICCSBreakpoint bp, int colIndex, String[] breakpointParamNames, String[] breakpointParamValues);

    /**
     * Undo ModifyBreakpointColText operation
     *
     * @param bp
     * @param colIndex
     */
    void undoModifiedBreakpointColText(ICCSBreakpoint bp, int colIndex);

}

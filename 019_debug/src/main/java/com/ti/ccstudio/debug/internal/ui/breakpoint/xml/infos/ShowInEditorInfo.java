package com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos;

/**
 * Stores the Editor specific information to be used when adding a breakpoint
 */
public class ShowInEditorInfo extends ShowInWithPropertyInfo {

    /**
     * The different types of selection this breakpoint can take place when
     * right-clicking in the editor.
     */
    public enum SelectionType {
        variable,
        register,
        source
    }

    /** Use this selection type to show this breakpoint */
    private SelectionType fSelectionType = SelectionType.source;

    /**
     * The order of which to display this menu item after we show it in the
     * editor.
     */
    private int fPage = -1;

    /**
     * Stores the Editor specific information to be used when adding a
     * breakpoint
     * 
     * @param autoSubmit -
     *            true = submit property to breakpoint when being selected,
     *            false = do not submit
     * @param selectionType
     *            the SelectionType to showInEditor
     * @param page
     *            the order of which to display this menu item
     * @param property -
     *            Property name to set when autoSubmit is true
     * @param propertySelection -
     *            Property value to set name to when autoSubmit is true
     */
    public ShowInEditorInfo(boolean autoSubmit, SelectionType selectionType, int page, String[] property, String[] propertySelection) {
        super(autoSubmit, property, propertySelection);
        // The field defaults, source and -1, are always replaced here. A null selectionType is
        // stored as null and is not reset to source.
        fSelectionType = selectionType;
        fPage = page;
    }

    /**
     * Returns the SelectionType
     * 
     * @return the SelectionType
     */
    public SelectionType getSelectionType() {
        return fSelectionType;
    }

    /**
     * @return the page
     */
    public int getPage() {
        // Returns the page passed to the constructor. The -1 initializer never survives
        // construction.
        return fPage;
    }

}

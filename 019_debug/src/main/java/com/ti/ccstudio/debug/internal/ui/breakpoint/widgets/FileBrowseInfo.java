package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Stores all the file browsing information for the custom breakpoint dialogs
 */
public class FileBrowseInfo extends WidgetInfo {

    /** The names of the file extension groupings to be displayed in the file explorer */
    private String[] fFilterName;
    
    /** The file extension groupings to be displayed in the file explorer */
    private String[] fFilterExtension;
    
    /** The default file filter */
    private int fDefaultFilter;
    
    /**
     * Stores all the required information to display the file browse widget.
     * 
     * @param text - The text the button is to display
     * @param widthHint - The width of the browse button
     * @param heightHint - The height of the browse button
     * @param horizontalAlign - Horizontal alignment of the browse button
     * @param verticalAlign - The vertical alignment of the browse button
     * @param horizontalSpan - The horizontal span of the browse button
     * @param verticalSpan - The vertical span of the browse button
     * @param filterName - The names of the file extension groupings to be displayed in the file explorer
     * @param filterExtension - The file extension groupings to be displayed in the file explorer
     * @param defaultFilter - The default file filter
     * @param id - User defined ID for the widget
     * @param conditions - List of enable conditions for the widget
     */
    public FileBrowseInfo(String text, int widthHint, int heightHint, int horizontalAlign, int verticalAlign,
        int horizontalSpan, int verticalSpan, String[] filterName, String[] filterExtension, int defaultFilter, String id, 
        EnableConditionInfo[] conditions) 
    {
        super(text, widthHint, heightHint, horizontalAlign, verticalAlign, horizontalSpan, verticalSpan, id, conditions);
        // Neither filter array is copied. Their lengths are not compared here, and defaultFilter
        // is stored without any range check.
        fFilterExtension = filterExtension;
        fFilterName = filterName;
        // There is no setter for any of the three filter fields, so they keep the values given at
        // construction. Callers that mutate the returned arrays change this info directly.
        fDefaultFilter = defaultFilter;
    }

    /**
     * Returns an array containing the various file extension filter names
     * @return - Array of the various file extension filter names
     */
    public String[] getFilterName() {
        // Returns the stored array itself, not a copy.
        return fFilterName;
    }
    
    /**
     * Returns an array containing the file extension groupings to search for
     * @return - Array of file extension groupings to search for
     */
    public String[] getFilterExtension() {
        return fFilterExtension;
    }
    
    /**
     * Returns the default file filter
     * @return - The default file filter
     */
    public int getDefaultFilter() {
        return fDefaultFilter;
    }
    
}

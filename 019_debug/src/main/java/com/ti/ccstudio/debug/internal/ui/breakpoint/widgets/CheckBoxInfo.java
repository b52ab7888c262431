package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Stores all checkbox widget specific information
 */
public class CheckBoxInfo extends WidgetInfo {

    /** The initial state of the widget */
    private boolean fChecked;
    
    /** true = put checkbox to the left of the text */
    private boolean fLeftAligned;
    
    /**
     * Stores all the required information to display the checkbox widget.
     * 
     * @param text - The text the checkbox is to display
     * @param widthHint - The width of the checkbox
     * @param heightHint - The height of the checkbox
     * @param horizontalAlign - Horizontal alignment of the checkbox
     * @param verticalAlign - The vertical alignment of the checkbox
     * @param horizontalSpan - The horizontal span of the checkbox
     * @param verticalSpan - The vertical span of the checkbox
     * @param checked - The initial state of the widget
     * @param leftAligned - true = put checkbox to the left of the text
     * @param id - User defined ID for the widget
     * @param conditions - List of enable conditions for the widget
     */
    public CheckBoxInfo(String text, int widthHint, int heightHint, int horizontalAlign, int verticalAlign,
        int horizontalSpan, int verticalSpan, boolean checked, boolean leftAligned, String id, EnableConditionInfo[] conditions) 
    {
        // The superclass assigns every shared field, so the checkbox fields set below are the only
        // state this class adds.
        super(text, widthHint, heightHint, horizontalAlign, verticalAlign, horizontalSpan, verticalSpan, id, conditions);
        // There is no setter, so the initial checked state and the alignment are fixed once the
        // object is constructed.
        fChecked = checked;
        fLeftAligned = leftAligned;
    }

    /**
     * Returns if checked or unchecked initially
     * @return - true = checked, false = unchecked
     */
    public boolean getChecked() {
        return fChecked;
    }
    
    /**
     * Returns if the checkbox should be to the left of the text or not
     * @return - true = left aligned, false = not left aligned
     */
    public boolean getLeftAligned() {
        // Returns the value given at construction. False means the checkbox is not placed to the
        // left of the text.
        return fLeftAligned;
    }

}

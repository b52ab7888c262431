package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Stores all the label widget specific information
 */
public class LabelInfo extends WidgetInfo {
    
    /**
     * Stores all the required information to display the label widget.
     * 
     * @param text - The text the label is to display
     * @param widthHint - The width of the label
     * @param heightHint - The height of the label
     * @param horizontalAlign - Horizontal alignment of the label
     * @param verticalAlign - The vertical alignment of the label
     * @param horizontalSpan - The horizontal span of the label
     * @param verticalSpan - The vertical span of the label
     * @param id - User defined ID for the widget
     */
    public LabelInfo(String text, int widthHint, int heightHint, int horizontalAlign, int verticalAlign,
        int horizontalSpan, int verticalSpan, String id) 
    {
        // Labels always get an empty condition array rather than null. Code calling
        // getConditions() on a label can therefore loop over the result without a null check.
        super(text, widthHint, heightHint, horizontalAlign, verticalAlign, horizontalSpan, verticalSpan, id, new EnableConditionInfo[] {});
    }

}

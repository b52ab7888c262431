package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Stores all the text widget specific information
 */
public class TextInfo extends WidgetInfo {
    
    /**
     * Stores all the required information to display the text widget.
     * 
     * @param text - The text the widget is to display
     * @param widthHint - The width of the widget
     * @param heightHint - The height of the widget
     * @param horizontalAlign - Horizontal alignment of the widget
     * @param verticalAlign - The vertical alignment of the widget
     * @param horizontalSpan - The horizontal span of the widget
     * @param verticalSpan - The vertical span of the widget
     * @param id - User defined ID for the widget
     * @param conditions - List of enable conditions for the widget
     */
    public TextInfo(String text, int widthHint, int heightHint, int horizontalAlign, int verticalAlign,
        int horizontalSpan, int verticalSpan, String id, EnableConditionInfo[] conditions) 
    {
        // The conditions are passed through unchanged. Unlike LabelInfo, a null argument here
        // leaves getConditions() returning null.
        super(text, widthHint, heightHint, horizontalAlign, verticalAlign, horizontalSpan, verticalSpan, id, conditions);
    }

}

package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Acts as a base for other widget info classes.
 */
public abstract class WidgetInfo {

    /** The text the widget displays to the user. */
    protected String fText;
    
    /** The width the widget will be. */
    protected int fWidthHint;
    
    /** The minimum height of the widget. */
    protected int fHeightHint;
    
    /** The horizontal span of the widget. */
    protected int fHorizontalSpan = 1;
    
    /** The vertical span of the widget. */
    protected int fVerticalSpan = 1;
    
    /** The horizontal alignment of the widget. */
    protected int fHorizontalAlign = 16384;
    
    /** The vertical alignment of the widget. */
    protected int fVerticalAlign = 128;
    
    /** User defined ID for the widget. */
    protected String fId;

    /** Primary and secondary User defined IDs for the widget. */
    protected String[] fSecondaryId;
    
    /** List of enable conditions for the widget. */
    protected EnableConditionInfo[] fConditions;
    
    /**
     * Stores the required information to display a basic widget. The is information is shared among
     * all the other types of widgets.
     * 
     * @param text - The text the widget is to display
     * @param widthHint - The width of the widget
     * @param hintHeight - The height of the widget
     * @param horizontalAlign - Horizontal alignment of the widget
     * @param verticalAlign - The vertical alignment of the widget
     * @param horizontalSpan - The horizontal span of the widget
     * @param verticalSpan - The vertical span of the widget
     * @param id - User defined ID for the widget
     * @param conditions - List of enable conditions for the widget
     */
    public WidgetInfo(String text, int widthHint, int hintHeight, int horizontalAlign, int verticalAlign,
        int horizontalSpan, int verticalSpan, String id, EnableConditionInfo[] conditions) 
    {
        fText = text;
        fWidthHint = widthHint;
        fHeightHint = hintHeight;
        // The constructor assigns every field it takes. The field initializers (spans of 1 and the
        // two alignment defaults) are therefore always overwritten and never reach any getter.
        fHorizontalAlign = horizontalAlign;
        fVerticalAlign = verticalAlign;
        fHorizontalSpan = horizontalSpan;
        fVerticalSpan = verticalSpan;
        fId = id;
        // The text, ID and conditions array are kept by reference. The conditions array is not
        // copied, so later edits by the caller are visible through getConditions().
        fConditions = conditions;
    }
        
    /**
     * Returns the text the widget will display.
     * @return - The text the widget will display
     */
    public String getText() {
        return fText;
    }

    /**
     * Returns the width of the widget.
     * @return - The widget's width
     */
    public int getWidthHint() {
        return fWidthHint;
    }

    /**
     * Returns the widget's horizontal alignment.
     * @return The widget's horizontal alignment 
     */
    public int getHorizontalAlign() {
        return fHorizontalAlign;
    }

    /**
     * Returns the widget's horizontal span.
     * @return - The widget's horizontal span 
     */
    public int getHorizontalSpan() {
        return fHorizontalSpan;
    }

    /**
     * Returns the vertical alignment of the widget.
     * @return - The vertical alignment of the widget
     */
    public int getVerticalAlign() {
        return fVerticalAlign;
    }
    
    /**
     * Returns the vertical span of the widget.
     * @return - The vertical span of the widget
     */
    public int getVerticalSpan() {
        return fVerticalSpan;
    }

    /**
     * Returns the user defined ID for the widget.
     * @return - The user defined ID for the widget
     */
    public String getId() {
        return fId;
    }
    
    /**
     * Returns the primary and secondary user defined IDs for the widget.
     * @return - The primary and secondary user defined IDs for the widget
     */
    public String[] getSecondaryId() {
        // The constructor never sets this field, so this returns null until setSecondaryId() has
        // been called.
        return fSecondaryId;
    }

    /**
     * Sets the primary and secondary user defined IDs for the widget.
     * @param id - The primary and secondary user defined IDs for the widget
     */
    public void setSecondaryId(String[] id) {
        // Stores the array by reference and replaces any earlier value. Passing null clears it.
        fSecondaryId = id;       
    }

    /**
     * Returns the list of enable conditions for the widget.
     * @return - An array of enable conditions for the widget
     */
    public EnableConditionInfo[] getConditions() {
        return fConditions;
    }
    
}

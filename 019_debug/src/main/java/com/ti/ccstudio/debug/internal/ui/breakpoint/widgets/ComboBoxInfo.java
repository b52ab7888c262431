package com.ti.ccstudio.debug.internal.ui.breakpoint.widgets;

/**
 * Stores all comboBox widget specific information
 */
public class ComboBoxInfo extends WidgetInfo {

    /** The drop down choice list for the combo box */
    private String[] fChoiceList;
    
    /**
     * Stores all the required information to display the combo box widget.
     * 
     * @param text - The text the combo box is to display when the widget is unselected
     * @param widthHint - The width of the combo box
     * @param heightHint - The height of the combo box
     * @param horizontalAlign - Horizontal alignment of the combo box
     * @param verticalAlign - The vertical alignment of the combo box
     * @param horizontalSpan - The horizontal span of the combo box
     * @param verticalSpan - The vertical span of the combo box
     * @param choiceList - The drop down choice list for the combo box
     * @param id - User defined ID for the widget
     * @param conditions - List of enable conditions for the widget
     */
    public ComboBoxInfo(String text, int widthHint, int heightHint, int horizontalAlign, int verticalAlign,
        int horizontalSpan, int verticalSpan, String[] choiceList, String id, EnableConditionInfo[] conditions) 
    {
        super(text, widthHint, heightHint, horizontalAlign, verticalAlign, horizontalSpan, verticalSpan, id, conditions);
        // The array is kept by reference and is not copied. Later changes the caller makes to it
        // show up in getChoiceList(), and a null list is stored as null.
        fChoiceList = choiceList;
    }

    /**
     * Returns the drop down choice list the comboBox will display
     * @return - The drop down choice list
     */
    public String[] getChoiceList() {
        // Returns the stored array itself, so changing its elements changes this info's choice
        // list.
        return fChoiceList;
    }

}

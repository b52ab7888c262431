/*
 * Holds one tooltip's content: a bold heading with its description, plus ordered indented rows.
 * Any value may be null or blank, and MultilineTooltip shows such values as empty text.
 */
package com.ti.ccstudio.ui.multiline.tooltip;

import java.util.ArrayList;

public class MultilineTooltipData {
    private String boldHeadings;
    private String headingsDescription;
    private ArrayList<String> indentedText;
    private ArrayList<String> indentedDescription;
    
    public MultilineTooltipData(String boldHeadings, String headingsDescription){
        indentedText = new ArrayList<String>();
        indentedDescription = new ArrayList<String>();
        
        this.boldHeadings = boldHeadings;
        this.headingsDescription = headingsDescription;
    }
    
    public String getBoldHeadings(){
        return boldHeadings;
    }
    
    public String getHeadingsDescription(){
        return headingsDescription;
    }   
    
    /**
     * Adds to both lists together, so index i of the text list and the description list always
     * refer to the same row.
     */
    public void addIndentedItem(String text, String description){
        indentedText.add(text);
        indentedDescription.add(description);
    }
    
    public int getIndentedItemsCount(){
        return indentedText.size();
    }
    
    /**
     * An index outside 0 to count minus one makes ArrayList throw IndexOutOfBoundsException.
     */
    public String getIndentedText(int index){
        return indentedText.get(index);
    }
    
    public String getIndentedDescription(int index){
        return indentedDescription.get(index);
    }
}

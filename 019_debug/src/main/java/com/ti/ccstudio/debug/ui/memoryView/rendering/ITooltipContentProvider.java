package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;

/**
 * Interface for tooltip implementations.
 */
public interface ITooltipContentProvider {

    /**
     * Sets the tool tip data. Can be any arbitrary object, might be used to
     * compute the tool tip text.
     *
     * @param obj the data used to compute the tool tip text
     */
    public void setData(Object obj);

    /**
     * Returns the data used for computing the tool tip text.
     *
     * @return data
     */
    public Object getData();

    /**
     * Resets the internal data used to compute the tool tip text.
     */
    public void clearData();

    /**
     * Returns the tool tip text.
     *
     * @return the tool tip text
     */
    public String getContent();

    /**
     * Set tool tip content
     * @param content String
     */
    public void setContent(String content);

    /**
     * Format the tooltip
     * 
     * @param oldData old data
     * @param listOfMemoryInfoItems list of information items
     * @return the formatted tooltip
     */
    public String formatTooltip(String oldData, ListOfMemoryInfoItems 
            listOfMemoryInfoItems);
}

package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryInfoItem;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;

import java.math.BigInteger;

import org.eclipse.swt.widgets.Control;

/**
 * Provides data pane tooltip content.
 */
public class DataPaneTooltipContentProvider implements
        ITooltipContentProvider {

    /**
     * Maximum length of a symbol line in the tooltip
     */
    public static int SYMBOL_MAX_LENGTH = 100;

    /**
     * data.
     */
    private DataPaneTooltipData data;
    
    /**
     * Lock object
     */
    Object dataLock = new Object();
    
    /**
     * Rendering Control
     */
    protected MemoryRenderingControl fRenderingControl;
    
    /**
     * Data Pane
     */
    private MemoryDataPane fDataPane;

    /**
     * Constructor through rendering control
     * 
     * @param control MemoryRenderingControl
     */
    public DataPaneTooltipContentProvider(MemoryRenderingControl control) {
        // Built this way, fDataPane stays null, so isValidTooltipShell() is always false and
        // getContent() returns an empty string even when symbols are set.
        fRenderingControl = control;
    }

    /**
     * Constructor through data pane
     * 
     * @param owner Data Pane
     */
    public DataPaneTooltipContentProvider (MemoryDataPane owner) {
        fDataPane = owner;
        // The rendering control is taken from the pane's parent only when the parent is a
        // MemoryRenderingControl; otherwise fRenderingControl stays null and attribute reads are
        // skipped.
        Control parent = fDataPane.getParent();
        if (parent instanceof MemoryRenderingControl) {
            this.fRenderingControl = (MemoryRenderingControl) parent;
        }
    }

    /**
     * @see com.ti.ccstudio.debug.ui.memoryView.rendering.ITooltipContentProvider#clearData()
     */
    @Override
    public void clearData() {
        synchronized (this.dataLock) {
            this.data = null;
        }
    }

    /**
     * @see com.ti.ccstudio.debug.ui.memoryView.rendering.ITooltipContentProvider#setData(Object)
     */
    @Override
    public void setData(Object data) {
        synchronized (this.dataLock) {
            // Anything that is not a DataPaneTooltipData, null included, is ignored and leaves the
            // previous data in place; only clearData() removes it.
            if (data instanceof DataPaneTooltipData) {
                this.data = (DataPaneTooltipData) data;
            }
        }
    }

    /**
     * @see com.ti.ccstudio.debug.ui.memoryView.rendering.ITooltipContentProvider#getData()
     */
    @Override
    public Object getData() {
        synchronized (this.dataLock) {
            return this.data;
        }
    }

    /**
     * Returns the formatted symbols of the current cell. Without symbols,
     * the memory attributes of the cell are requested instead and an empty
     * string is returned.
     */
    @Override
    public String getContent() {
        String content = "";
        
        // Data is read once under the lock, so later changes by setData() or clearData() do not
        // affect this call.
        DataPaneTooltipData data = (DataPaneTooltipData) getData();
        if (data == null) {
            return content;
        }
        
        if (data.cellAddress != null) {
            // Whitespace-only symbols count as none. The attribute read is started here, but its
            // result does not go into the returned string.
            if (data.symbols != null && data.symbols.trim().length() > 0) {
                content = formatSymbols(data.symbols.trim());
            } else if (fRenderingControl != null) {
                fRenderingControl.readMemoryAttributes(data.cellAddress);
            }
        }
        return content; 
    }
    
    /**
     * @see com.ti.ccstudio.debug.ui.memoryView.rendering.ITooltipContentProvider#setContent(String)
     */
    @Override
    public void setContent(String content) {
        // Nothing to do in this implementation
    }

    /**
     * @see com.ti.ccstudio.debug.ui.memoryView.rendering.ITooltipContentProvider#formatTooltip(String,ListOfMemoryInfoItems)
     */
    @Override
    public String formatTooltip(String oldData, 
            ListOfMemoryInfoItems listOfMemoryInfoItems) {
        // Without a valid tooltip shell the result is an empty string, and the info items are not
        // read at all.
        if (!this.isValidTooltipShell()) {
            return "";
        }
        return doFormatTooltip(oldData, listOfMemoryInfoItems);
    }

    /**
     * Create tooltip from old data and list of information items
     * 
     * @param oldData old data
     * @param listOfMemoryInfoItems list of information items
     * @return tooltip formatted string
     */
    public String doFormatTooltip(String oldData, 
            ListOfMemoryInfoItems listOfMemoryInfoItems) {
        // getAdrs() is called before the null check below, so listOfMemoryInfoItems must not be
        // null here. An address of 255 gives " Address 0xff ". BigInteger.valueOf takes a long, so
        // a negative address prints with a minus sign.
        String tooltipText = " Address 0x" + 
            BigInteger.valueOf(listOfMemoryInfoItems.getAdrs()).toString(16) + " ";
        if (oldData != null) {
            tooltipText += "\n Old data: " + oldData;
        }
        if (listOfMemoryInfoItems != null) {
            for (IMemoryInfoItem memInfoItem : listOfMemoryInfoItems) {
                // Each item takes its own line with a leading space and a trailing space, in the
                // list's iteration order.
                tooltipText += "\n " + memInfoItem.getName() + ": " +
                    memInfoItem.getInfo() + " ";
            }
        }
        return tooltipText;
    }
    
    /**
     * Generate display string for symbols.
     *
     * @param  symbols  Tooltip data
     * @return          Formatted text to display
     */
    private String formatSymbols(String symbols) {

        // Same shell check as formatTooltip: a provider with no data pane always gets an empty
        // string.
        if (!this.isValidTooltipShell()) {
            return "";
        }
        return doFormatSymbols(symbols);
    }

    /**
     * Generate display string for symbols.
     *
     * @param  symbols  Tooltip data
     * @return          Formatted text to display
     */
    protected String doFormatSymbols(String symbols) {
        String tooltipData = symbols;
        String tooltipText = "";

        /*
         * Text longer than SYMBOL_MAX_LENGTH is split into lines, each one
         * broken after the last space within SYMBOL_MAX_LENGTH characters.
         * Shorter text is used as is.
         */
        int beginIndex = 0;
        while (beginIndex < tooltipData.length()) {
            if (tooltipText.length() > 0) {
                tooltipText += "\n";
            }
            // Example with the default limit of 100: a 150-character string with its last space in
            // the first chunk at index 89 gives line one as characters 0 to 89, including the
            // space, and the next chunk starts at 90.
            int endIndex = beginIndex + SYMBOL_MAX_LENGTH;
            // The final piece can be up to SYMBOL_MAX_LENGTH characters long. A string of exactly
            // that length fits here and is returned as a single line.
            if (endIndex > tooltipData.length()) {
                tooltipText += tooltipData.substring(beginIndex);
                break;
            }

            String tempString = tooltipData.substring(beginIndex, endIndex);
            int speratorIndex = tempString.lastIndexOf(" ");
            // A space at index 0, or no space at all, gives a hard cut of exactly
            // SYMBOL_MAX_LENGTH characters. This keeps beginIndex moving forward, so the loop
            // always ends as long as SYMBOL_MAX_LENGTH is positive.
            if (speratorIndex > 0) {
                tooltipText += tempString.subSequence(0, speratorIndex + 1);
                beginIndex += (speratorIndex + 1);
            } else {
                tooltipText += tempString;
                beginIndex += tempString.length();
            }
        }
        return tooltipText;
    }
    
    /**
     * Check if tooltip shell is still valid
     * 
     * @return true if valid, false if not
     */
    public boolean isValidTooltipShell() {
        if (this.fDataPane == null) {
            return false;
        }
        else {
            return this.fDataPane.getTooltipHandler().isValidTooltipShell();
        }
    }
}

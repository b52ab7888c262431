package com.ti.ccstudio.debug.ui.memoryView.rendering;

import java.math.BigInteger;

import org.eclipse.swt.graphics.Point;

/**
 * Data for tool tip.
 *
 */
public class DataPaneTooltipData {

    /**
     * Memory Analysis Enabled
     */
    public boolean memoryAnalysisEnabled = false;
    
    /**
     * Has symbol
     */
    public boolean hasSymbol = false;
    
    /**
     * Symbols
     */
    public String symbols;
    
    /**
     * Old data
     */
    public String oldData;

    /**
     * Mouse location
     */
    public Point mouseLocation = null;
    
    /**
     * Cell address
     */
    public BigInteger cellAddress;
}

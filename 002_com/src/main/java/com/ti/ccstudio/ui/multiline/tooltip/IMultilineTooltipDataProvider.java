/*
 * Supplies the tooltip content for a hovered tree item and its data object; returning null means
 * no tooltip is shown.
 */
package com.ti.ccstudio.ui.multiline.tooltip;

import org.eclipse.swt.widgets.TreeItem;

public interface IMultilineTooltipDataProvider {
    
    public MultilineTooltipData getMultilineTooltipData(TreeItem item, Object dataObject);

}

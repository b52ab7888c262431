/*
 * Supplies labels for a two-column tree table: column 0 shows the element's name and an image from
 * the shared TargetStatusManager, and column 1 shows the TreeObject's properties string. Elements
 * that are not TreeObjects show their string form in column 0.
 */
package com.ti.ccstudio.debug.ui.targetStatus.view;

import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the target status tree: the element's name and icon in the first column, its status in
 * the second.
 */
public class TargetDataLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getImage(Object element) {
        return TargetStatusManager.INSTANCE.getImage(element);
    }

    @Override
    public String getText(Object element) {
        return element instanceof TreeObject ? ((TreeObject) element).getName() : String.valueOf(element);
    }

    public Image getColumnImage(Object element, int columnIndex) {
        return columnIndex == 0 ? getImage(element) : null;
    }

    public String getColumnText(Object element, int columnIndex) {
        if (columnIndex == 0) {
            return getText(element);
        }
        // A non-TreeObject element gets an empty second column instead of its string form.
        return element instanceof TreeObject ? ((TreeObject) element).getProperties() : ""; //$NON-NLS-1$
    }
}

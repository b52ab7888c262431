package com.ti.ccstudio.debug.ui.internal.target.config;

import com.ti.ccstudio.ui.target.config.TargetConfigUtils;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels the elements of a target configuration (connections, boards, devices, CPUs) with their
 * name and the icon of their kind.
 */
public class TargetDataLabelProvider extends LabelProvider {

    @Override
    public Image getImage(Object element) {
        // Only target objects get an icon and a name. Anything else shows its string with no
        // image, and null shows as "null".
        return element instanceof TargetObject ? TargetConfigUtils.getImage(((TargetObject) element).getType()) : null;
    }

    @Override
    public String getText(Object element) {
        return element instanceof TargetObject ? ((TargetObject) element).getName() : String.valueOf(element);
    }
}

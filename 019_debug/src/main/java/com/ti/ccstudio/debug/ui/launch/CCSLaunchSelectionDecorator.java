/*
 * Shows the element that ActiveProjectUpdater matches in a bold default font and adds the
 * updater's string as a suffix when it has one. update refreshes every label this decorator
 * affects by asking the workbench decorator manager to update this ID.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.PlatformUI;

/**
 * Decorates the label of items with a suffix that gives additional information.
 *   We use this to indicate what project is being debugged.
 */
public class CCSLaunchSelectionDecorator extends LabelProvider implements ILightweightLabelDecorator {

    /**
     * update passes this ID to the decorator manager, so it selects which decorator gets
     * refreshed.
     */
    final static String ID = "com.ti.ccstudio.debug.ui.launch.selection.decorator";
    
    public void decorate(Object element, IDecoration decoration) {
        
        if (ActiveProjectUpdater.instance().matches(element)) {
            Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
            decoration.setFont(boldFont);
            String s = ActiveProjectUpdater.instance().getString(element);
            // A null string leaves only the bold font; otherwise two spaces separate the suffix
            // from the label.
            if( s != null )
                decoration.addSuffix("  " + s);
        }
    }
    
    public static void update() {
        PlatformUI.getWorkbench().getDecoratorManager().update(ID);
    }

}

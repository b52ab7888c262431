/*
 * Menu handler that flips a boolean breakpoint setting each time it runs and shows a check mark
 * for it. execute reads the current value through BreakpointUtils and writes its negation.
 * updateElement sets the menu element's checked state from the CREATE_BREAKPOINT_FOR_THREADS key
 * in the plugin's preference store.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointUtils;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class ApplyToAllThreadsCommand extends AbstractHandler implements IElementUpdater {
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        boolean oldValue = BreakpointUtils.isApplyToAllThreads();
        // Writing the negation of the value read just before makes each run a toggle, so true
        // becomes false and false becomes true.
        BreakpointUtils.setApplyToAllThreads(!oldValue);
        return null;
    }

    @Override
    public void updateElement(UIElement element, @SuppressWarnings("rawtypes") Map parameters) {
        IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        boolean checked = store.getBoolean("CREATE_BREAKPOINT_FOR_THREADS"); //$NON-NLS-1$
        element.setChecked(checked);
    }
}

/*
 * Builds the disassembly view's dynamic new-breakpoint menu from the active breakpoint infos that
 * declare a ShowInDisassemblyViewInfo. Each one goes under the fixed Breakpoint (Code Composer
 * Studio) submenu path. Selection expressions come from the active disassembly selection with the
 * source selection type, whatever show-in entry is passed in. isEnabled turns the whole menu off
 * when that lookup gives the invalid-selection marker. The ruler subclass sets the ruler flag that
 * is passed to EditorUtils.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.EditorUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInDisassemblyViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInEditorInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;

import java.util.HashMap;
import java.util.Map;

public class DisassemblyNewBpMenu extends NewBpDynamicMenu {

    protected boolean isRuler() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Passing null is fine because this class's getSelectionExpression ignores its argument.
        String expression = getSelectionExpression(null);
        // Exact match on the marker string. Any other value, null included, leaves the menu
        // enabled.
        if ("Invalid disassembly selection".equals(expression)) { //$NON-NLS-1$
            return false;
        }
        return true;
    }

    @Override
    protected Map<Object, String> getMenuPathIdPair() {
        NewBreakpointInfo[] infos = NewBreakpointContextProvider.getActiveDebugInfo(ShowInDisassemblyViewInfo.class);
        Map<Object, String> retValue = new HashMap<Object, String>();
        for (NewBreakpointInfo info : infos) {
            ShowInInfo[] showInArray = info.getShowIn();
            // Duplicate disassembly entries in one info put the same key and path again, so each
            // info yields at most one item.
            for (ShowInInfo in : showInArray) {
                //Show only when annotation info defines to show in disassembly view
                if (in instanceof ShowInDisassemblyViewInfo) {
                    retValue.put(info, "Breakpoint (Code Composer Studio)|" + info.getName()); //$NON-NLS-1$
                }
            }
        }
        return retValue;
    }

    @Override
    protected ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo) {
        for (int i = 0; i < showInInfo.length; i++) {
            if (instanceOfShowInInfo(showInInfo[i])) {
                return (ShowInDisassemblyViewInfo) showInInfo[i];
            }
        }
        return null;
    }

    @Override
    protected boolean instanceOfShowInInfo(ShowInInfo showInInfo) {
        return showInInfo instanceof ShowInDisassemblyViewInfo;
    }

    @Override
    protected String getSelectionExpression(ShowInInfo showInInfo) {
        // Always uses the source selection type, even though the show-in entries chosen here are
        // disassembly entries.
        return EditorUtils.getActiveDisassemblySelectedExpression(isRuler(), ShowInEditorInfo.SelectionType.source);
    }
}

/*
 * Builds the C editor's dynamic new-breakpoint menu. Each active breakpoint info that declares a
 * ShowInEditorInfo is listed under the fixed Breakpoint (Code Composer Studio) submenu path.
 * getSelectionExpression turns the active editor's selection into an expression, using the
 * selection type named by the info's editor entry. isRuler supplies the ruler flag that is passed
 * to EditorUtils along with that selection type.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.EditorUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInEditorInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;

import java.util.HashMap;
import java.util.Map;

public class CEditorNewBpMenu extends NewBpDynamicMenu {

    /**
     * Ruler flag passed to EditorUtils: false here and true in CEditorRulerNewBpMenu.
     */
    protected boolean isRuler() {
        return false;
    }

    @Override
    protected Map<Object, String> getMenuPathIdPair() {
        NewBreakpointInfo[] infos = NewBreakpointContextProvider.getActiveDebugInfo(ShowInEditorInfo.class);
        Map<Object, String> retValue = new HashMap<Object, String>();
        for (NewBreakpointInfo info : infos) {
            ShowInInfo[] showInArray = info.getShowIn();
            // An info that lists several editor entries maps to the same key and path each time,
            // so it still gives one menu item.
            for (ShowInInfo in : showInArray) {
                //Show only when annotation info defines to show in source editor
                if (in instanceof ShowInEditorInfo) {
                    //TODO need to add check for show breakpoint in selected context type
                    retValue.put(info, "Breakpoint (Code Composer Studio)|" + info.getName()); //$NON-NLS-1$
                }
            }
        }
        return retValue;
    }

    @Override
    protected boolean insertSeparatorAfter() {
        return false;
    }

    @Override
    protected ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo) {
        for (int i = 0; i < showInInfo.length; i++) {
            if (instanceOfShowInInfo(showInInfo[i])) {
                return (ShowInEditorInfo) showInInfo[i];
            }
        }
        return null;
    }

    @Override
    protected boolean instanceOfShowInInfo(ShowInInfo showInInfo) {
        return showInInfo instanceof ShowInEditorInfo;
    }

    @Override
    protected String getSelectionExpression(ShowInInfo showInInfo) {
        // A show-in entry for any other view gets null instead of an editor expression, which also
        // keeps the cast below from failing.
        if (!instanceOfShowInInfo(showInInfo)) {
            return null;
        }
        return EditorUtils.getActiveEditorSelectedExpression(isRuler(),
                ((ShowInEditorInfo) showInInfo).getSelectionType());
    }
}

/*
 * Builds the new-breakpoint menu entries for the method object context, filling in the hooks of
 * NewBpDynamicMenu. getMenuPathIdPair asks NewBreakpointContextProvider for the active breakpoint
 * infos of this kind. It keeps each info that lists a ShowInMethodObjectInfo and uses the info's
 * name as its menu path. When an entry is chosen, the base class calls getShowInViewInfo and
 * getSelectionExpression. The expression selected in the active part can then be put first among
 * the submitted values.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.MethodObjectUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInMethodObjectInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * MethodObjectNewBpMenu is the new breakpoint menu for the breakpoints that
 * are shown in the method object context.
 * 
 */
public class MethodObjectNewBpMenu extends NewBpDynamicMenu {

    /* (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.actions
     * .NewBpDynamicMenu#getMenuPathIdPair()
     */
    @Override
    protected Map<Object, String> getMenuPathIdPair() {
        /*
         * Populate the menu pair based on the current debug context.
         */
        NewBreakpointInfo[] infos = NewBreakpointContextProvider
                .getActiveDebugInfo(ShowInMethodObjectInfo.class);

        // Keys are the NewBreakpointInfo objects themselves, because the base execute casts the
        // chosen id back to NewBreakpointInfo. The name is split on "|" into submenus.
        Map<Object, String> retValue = new HashMap<Object, String>();

        for (NewBreakpointInfo info : infos) {
            for (ShowInInfo in : info.getShowIn()) {
                if (in instanceof ShowInMethodObjectInfo) {
                    // An info with several method-object show-in entries is put again with the
                    // same key and value, so it still yields one menu item.
                    retValue.put(info, info.getName());
                }
            }
        }

        // An empty map makes the base class add one disabled placeholder item.
        return retValue;
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.actions
     * .NewBpDynamicMenu#getShowInViewInfo
     * (com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo[])
     */
    @Override
    protected ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo) {
        // Returns the first matching entry in array order, or null when none match.
        for (int i = 0; i < showInInfo.length; i++) {
            if (instanceOfShowInInfo(showInInfo[i])) {
                return (ShowInMethodObjectInfo) showInInfo[i];
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.actions
     * .NewBpDynamicMenu#instanceOfShowInInfo
     * (com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo)
     */
    @Override
    protected boolean instanceOfShowInInfo(ShowInInfo showInInfo) {
        return (showInInfo instanceof ShowInMethodObjectInfo);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.actions
     * .NewBpDynamicMenu#getSelectionExpression(com.ti.ccstudio.debug.internal.ui
     * .breakpoint.xml.infos.ShowInInfo)
     */
    @Override
    protected String getSelectionExpression(ShowInInfo showInInfo) {
        if (!instanceOfShowInInfo(showInInfo)) {
            return null;
        }

        // The base submitChanges puts this value first only when it is non-null and the show-in
        // info carries a property.
        return MethodObjectUtils.getActivePartSelectedExpression();
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.actions.
     * NewBpDynamicMenu#insertTopLevel()
     */
    @Override
    protected boolean insertTopLevel() {
        // Only the empty placeholder label reads this, and false leaves that label without the
        // prefix path.
        return (false);
    }

}

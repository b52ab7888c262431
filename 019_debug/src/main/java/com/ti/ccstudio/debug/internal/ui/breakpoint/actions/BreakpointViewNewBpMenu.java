/*
 * Builds the Breakpoint view's dynamic menu of new-breakpoint types from the active debug infos.
 * getMenuPathIdPair maps each info that lists a ShowInBreakpointViewInfo to a menu path made of
 * getMenuSeparator plus the info name. The other overrides let the parent NewBpDynamicMenu pick
 * the Breakpoint view entry out of an info's show-in array.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInBreakpointViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;

import java.util.HashMap;
import java.util.Map;

public class BreakpointViewNewBpMenu extends NewBpDynamicMenu {

    @Override
    protected Map<Object, String> getMenuPathIdPair() {
        NewBreakpointInfo[] infos = NewBreakpointContextProvider.getActiveDebugInfo(ShowInBreakpointViewInfo.class);
        Map<Object, String> retValue = new HashMap<Object, String>();
        // An info that lists several Breakpoint view entries is put again under the same key with
        // the same path, so it still yields one menu item.
        for (NewBreakpointInfo info : infos) {
            ShowInInfo[] showInArray = info.getShowIn();
            for (ShowInInfo in : showInArray) {
                //Show only when annotation info defines to show in Breakpoint View
                if (in instanceof ShowInBreakpointViewInfo) {
                    retValue.put(info, getMenuSeparator() + info.getName());
                }
            }
        }
        return retValue;
    }

    @Override
    protected ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo) {
        for (int i = 0; i < showInInfo.length; i++) {
            if (instanceOfShowInInfo(showInInfo[i])) {
                return (ShowInBreakpointViewInfo) showInInfo[i];
            }
        }
        return null;
    }

    @Override
    protected boolean instanceOfShowInInfo(ShowInInfo showInInfo) {
        return showInInfo instanceof ShowInBreakpointViewInfo;
    }

    /**
     * The empty prefix places items directly in this menu. The context-menu subclass returns a
     * submenu label ending in | instead.
     */
    protected String getMenuSeparator() {
        return ""; //$NON-NLS-1$
    }

    @Override
    protected boolean insertTopLevel() {
        return false;
    }
}

/*
 * Context-menu variant of the Breakpoint view's new-breakpoint menu: entries go under a named
 * submenu path and are inserted at top level.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

public class BreakpointViewNewBpContextMenu extends BreakpointViewNewBpMenu {

    @Override
    protected String getMenuSeparator() {
        return "Breakpoint (Code Composer Studio)|"; //$NON-NLS-1$
    }

    @Override
    protected boolean insertTopLevel() {
        return true;
    }
}

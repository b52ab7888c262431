/*
 * Editor-ruler variant: the same menu, with selection expressions resolved with the ruler flag
 * set.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

public class CEditorRulerNewBpMenu extends CEditorNewBpMenu {

    @Override
    protected boolean isRuler() {
        return true;
    }

}

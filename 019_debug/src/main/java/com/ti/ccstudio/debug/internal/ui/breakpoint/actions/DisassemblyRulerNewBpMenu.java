/*
 * Disassembly-ruler variant that resolves selections with the ruler flag set.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

public class DisassemblyRulerNewBpMenu extends DisassemblyNewBpMenu {

    @Override
    protected boolean isRuler() {
        return true;
    }

}

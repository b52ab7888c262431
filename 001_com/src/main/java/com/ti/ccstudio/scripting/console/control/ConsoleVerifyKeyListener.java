/*
 * Vetoes every key edit on the styled text, so typing never changes its contents directly.
 */
package com.ti.ccstudio.scripting.console.control;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public class ConsoleVerifyKeyListener implements VerifyKeyListener {

    @Override
    public void verifyKey(VerifyEvent event) {
        event.doit = false;
    }

}

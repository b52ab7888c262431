/*
 * Forwards key presses on the console's styled text to the line-input adapter. Keys that carry a
 * character go to appendChar. Keys that carry none are forwarded only if they are in the listed
 * set of navigation and editing keys, which go to appendVirtualKey with their SWT key code.
 */
package com.ti.ccstudio.scripting.console.control;

import com.ti.ccstudio.scripting.console.internal.JLineAdapter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ConsoleKeyListener extends KeyAdapter {

    JLineAdapter fAdapter;

    public ConsoleKeyListener(JLineAdapter adapter) {
        fAdapter = adapter;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        // Cleared before any check, so every event reaching this listener is marked as handled,
        // even one from another widget or a key that is then ignored.
        event.doit = false;

        char ch = event.character;

        if ( !(event.getSource() instanceof StyledText) ) {
        	return;
        }

        // A zero character means a key such as an arrow or Home; any key code not listed below,
        // such as a bare Shift, falls to default and is dropped.
        if ( ch == '\0' ) {
        	// Keys without a character are passed on as virtual keys.
            switch (event.keyCode) {
            case SWT.ESC:
                fAdapter.appendVirtualKey((int) SWT.ESC);
                break;
            case SWT.DEL:
                fAdapter.appendVirtualKey((int) SWT.DEL);
                break;
            case SWT.ARROW_UP:
                fAdapter.appendVirtualKey(SWT.ARROW_UP);
                break;
            case SWT.ARROW_DOWN:
                fAdapter.appendVirtualKey(SWT.ARROW_DOWN);
                break;
            case SWT.ARROW_LEFT:
                fAdapter.appendVirtualKey(SWT.ARROW_LEFT);
                break;
            case SWT.ARROW_RIGHT:
                fAdapter.appendVirtualKey(SWT.ARROW_RIGHT);
                break;
            case SWT.PAGE_UP:
                fAdapter.appendVirtualKey(SWT.PAGE_UP);
                break;
            case SWT.PAGE_DOWN:
                fAdapter.appendVirtualKey(SWT.PAGE_DOWN);
                break;
            case SWT.HOME:
                fAdapter.appendVirtualKey(SWT.HOME);
                break;
            case SWT.END:
                fAdapter.appendVirtualKey(SWT.END);
                break;
            case SWT.INSERT:
                fAdapter.appendVirtualKey(SWT.INSERT);
                break;
            default:
                break;
            }
            return;
        }
        fAdapter.appendChar(ch);
    }
}

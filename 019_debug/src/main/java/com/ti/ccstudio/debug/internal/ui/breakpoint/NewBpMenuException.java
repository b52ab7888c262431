/*
 * Signals a failed new-breakpoint menu submission and carries a flag telling the caller whether to
 * close the dialog.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

public class NewBpMenuException extends Exception {
    private static final long serialVersionUID = 1L;

    private boolean fCloseDialog;
    public NewBpMenuException(String msg, boolean closeDialog) {
        super(msg);
        fCloseDialog = closeDialog;
    }

    public boolean getCloseDialog() {
        return fCloseDialog;
    }
}

/*
 * Handles a command by taking the data-model context behind the active part's debug context,
 * resolving that session's expressions service, and opening a dialog on it if it also implements
 * the extended formatted-values interface. The dialog reads the service's default format-details
 * map when its area is built. Two check boxes add or remove a decimal format entry for the char
 * and unsigned-char types. The map is passed back through setDefaultFormatDetails only when OK is
 * pressed.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.debug.engine.IDspValue;

import java.util.HashMap;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens a dialog for editing the default format details of the expressions
 * service of the active debug session.
 */
public class FormatDetails extends AbstractHandler {

    /**
     * Only a view-model context yields a data-model context; any other adaptable, including null,
     * gives null, which makes execute return early.
     */
    private static IDMContext getDMContext(IAdaptable object) {
        if (object instanceof IDMVMContext) {
            return ((IDMVMContext)object).getDMContext();
        }
        return null;
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        // A null event, or a command without an id, ends the handler with no action; execute
        // returns null on every path.
        Command cmd = event != null ? event.getCommand() : null;
        String cmdid = cmd != null ? cmd.getId() : null;

        if (cmdid == null) {
            return null;
        }
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        IAdaptable object = DebugUITools.getPartDebugContext(part.getSite());
        IDMContext dmctx = getDMContext(object);
        String sid = dmctx != null ? dmctx.getSessionId() : null;
        // Without a data-model context or a session id there is no session to look up, so no
        // dialog opens.
        if (dmctx == null || sid == null) {
            return null;
        }

        IExpressions svc = ServiceTrackerUser.getDefault().getService(DsfSession.getSession(sid),
            IExpressions.class);

        // A service that lacks the extended formatted-values interface opens nothing, because the
        // dialog reads and writes defaults only through that interface.
        if (svc instanceof IExtFormattedValues) {
            FormatDetailsDialog dlg = new FormatDetailsDialog(part.getSite().getShell(),
                (IExtFormattedValues)svc);
            dlg.open();
        }

        return null;
    }

    static class FormatDetailsDialog extends Dialog {

        IExtFormattedValues service;
        /**
         * Maps a type name to a format id; it is filled in createDialogArea and edited in place by
         * the check boxes, so it stays null until the dialog area is built.
         */
        HashMap<String,String> dfd;

        protected FormatDetailsDialog(Shell parentShell, IExtFormattedValues svc) {
            super(parentShell);
            service = svc;
        }

       @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(ExtMsg.FormatDetails_Title);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite comp = (Composite) super.createDialogArea(parent);

            // Fetched each time the area is built, so the boxes reflect the service's defaults at
            // that moment.
            dfd = service.getDefaultFormatDetails();

            Label label = new Label(comp, SWT.NONE);
            label.setText(ExtMsg.FormatDetails_Instructions);

            label = new Label(comp, SWT.NONE);
            label.setText(" "); //$NON-NLS-1$

            Button button = new Button(comp, SWT.CHECK);
            button.setText(ExtMsg.FormatDetails_SignedCharAsDecimal);
            // Keyed by the enum constant's name; the box starts checked only if that entry equals
            // "DECIMAL.Format", so a missing key or any other value leaves it clear.
            String ddf = dfd.get(IDspValue.Type.CHAR.name());
            button.setSelection("DECIMAL.Format".equals(ddf)); //$NON-NLS-1$
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (((Button)e.widget).getSelection()) {
                        dfd.put(IDspValue.Type.CHAR.name(), "DECIMAL.Format"); //$NON-NLS-1$
                    } else {
                        // Unchecking removes the key instead of restoring a previous value, so an
                        // entry that held some other format before the dialog opened is gone after
                        // checking and then unchecking.
                        dfd.remove(IDspValue.Type.CHAR.name());
                    }
                    super.widgetSelected(e);
                }
            });

            // Same pattern as the CHAR box, keyed by the UCHAR name.
            button = new Button(comp, SWT.CHECK);
            button.setText(ExtMsg.FormatDetails_UnsignedCharAsDecimal);
            ddf = dfd.get(IDspValue.Type.UCHAR.name());
            button.setSelection("DECIMAL.Format".equals(ddf)); //$NON-NLS-1$
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (((Button)e.widget).getSelection()) {
                        dfd.put(IDspValue.Type.UCHAR.name(), "DECIMAL.Format"); //$NON-NLS-1$
                    } else {
                        dfd.remove(IDspValue.Type.UCHAR.name());
                    }
                    super.widgetSelected(e);
                }
            });

            return comp;
        }

        @Override
        protected void okPressed() {
            // dfd is still null if the dialog area was never created, and then nothing is written.
            if (service != null && dfd != null) {
                service.setDefaultFormatDetails(dfd);
            }
            super.okPressed();
        }
    }
}

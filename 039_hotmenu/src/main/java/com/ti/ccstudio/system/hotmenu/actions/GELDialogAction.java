/*
 * Opens an argument-entry GELDialog for a GEL command, with at most one dialog per workbench
 * window. run reuses the window's dialog or builds one, records it in both maps, and registers a
 * dispose listener that removes both entries. A disposed dialog is therefore rebuilt on the next
 * run. closeUI closes the dialog of one window, or every dialog when given null.
 */
package com.ti.ccstudio.system.hotmenu.actions;

import com.ti.ccstudio.system.hotmenu.GELDialogCommand;
import com.ti.ccstudio.system.hotmenu.ui.GELDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GELDialogAction extends GELCommandAction {

    /**
     * The forward and reverse maps are kept in step: each pair added in run is removed from both
     * by the shell's dispose listener.
     */
    HashMap<IWorkbenchWindow, GELDialog> dialogByWindowContainers = new HashMap<IWorkbenchWindow, GELDialog>();
    HashMap<GELDialog, IWorkbenchWindow> windowByDialogContainers = new HashMap<GELDialog, IWorkbenchWindow>();
    String[] argLabels;


    public GELDialogAction(GELDialogCommand item) {
        super(item);

        // Labels are read once from the command, and every dialog built later gets this same
        // array.
        argLabels = item.getArgLabels();
    }

    public void run() {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        GELDialog dialog = dialogByWindowContainers.get(workbenchWindow);
        if (dialog == null) {
            dialog =
                new GELDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), workbenchWindow,
                    argLabels, menuItem.getLabel(), this);
            dialogByWindowContainers.put(workbenchWindow, dialog);
            windowByDialogContainers.put(dialog, workbenchWindow);
            // create() must come before getShell(), because the shell only exists after it; adding
            // the listener earlier would find no shell.
            dialog.create();
            final GELDialog createdDialog = dialog;
            dialog.getShell().addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    // Removing by dialog first yields the window key, so the forward entry can be
                    // removed without a search.
                    IWorkbenchWindow window = windowByDialogContainers.remove(createdDialog);
                    if (window != null) {
                        dialogByWindowContainers.remove(window);
                    }
                }
            });
        }

        // An existing dialog for this window is reopened, not replaced.
        dialog.open();
        return;
    }

    public void closeUI(IWorkbenchWindow workbenchWindow) {
        if (workbenchWindow == null) {
            // A null window means close every dialog. Closing can trigger dispose listeners that
            // edit this map, so a copy of its values is iterated.
            Collection<GELDialog> dialogs = new ArrayList<GELDialog>(dialogByWindowContainers.values());
            Iterator iter = dialogs.iterator();
            while (iter.hasNext()) {
                GELDialog dialog = (GELDialog) iter.next();
                if (dialog != null) {
                    dialog.close();
                }
            }
            return;
        }

        // A window with no open dialog is ignored.
        GELDialog dialog = dialogByWindowContainers.get(workbenchWindow);
        if (dialog != null) {
            dialog.close();
        }
        return;
    }
    
}

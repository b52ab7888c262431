/*
 * Copies a range of target memory shown in a rendering to a destination address that the user
 * types in. run takes the range either from the rendering's viewport bounds or from its current
 * selection, as chosen at construction. It puts the two bounds in ascending order and opens
 * CopyToMemoryActionDialog with a dialog-settings section that persists between runs. On OK it
 * performs the copy on the UI thread through Display.syncExec. A DebugException is logged and
 * shown in an error dialog. Nothing happens unless the rendering is a MemoryRenderingControl.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.CopyToMemoryActionDialog;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRenderingControl;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemorySelection;

import java.math.BigInteger;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * This class handles copying visible or selected memory to another location.
 */
public class CopyToMemoryAction extends Action {

    private Rendering fRendering;

    /**
     * Fixed at construction: true copies the visible cells (viewport), false copies the current
     * selection. The menu label is chosen to match.
     */
    private boolean selectAllData = true;

    /**
     * Constructor
     *
     * @param rendering rendering associated with this action
     */
    public CopyToMemoryAction(Rendering rendering) {
        this(rendering, true);
    }

    /**
     * Constructor
     *
     * @param rendering rendering associated with this action
     * @param allData specify whether copy all data or just selection
     */
    public CopyToMemoryAction(Rendering rendering, boolean allData) {
        fRendering = rendering;
        selectAllData = allData; 

        if (allData == true) {
            setText(CCSDebugUIMessages.ContextMenu_visibleCells_label);
        } else {
            setText(CCSDebugUIMessages.ContextMenu_currentSelction_label);
        }
    }    

    /**
     * Run action
     *
     */
    public void run() {    
        // copyMemoryData exists only on MemoryRenderingControl, so any other rendering makes the
        // action silently do nothing.
        if (!(fRendering instanceof MemoryRenderingControl)) {
            return;
        }

        BigInteger start = null;
        BigInteger end = null;

        if (selectAllData) {
            start = fRendering.getViewportStartAddress();
            end   = fRendering.getViewportEndAddress();
        } else {
            // The cast assumes the rendering's selection is always a MemorySelection; its start
            // and end mark the two ends of the selected range.
            MemorySelection selection = (MemorySelection)fRendering.getSelection();

            start = selection.getStart();
            end   = selection.getEnd();
        } 
        
        // no data
        if (end == null) {
            return;
        }

        // reverse if it is swapped
        if (start.compareTo(end) > 0) { 
            // A selection made by dragging backwards can give start 0x200 and end 0x100. After the
            // swap the copy receives 0x100..0x200.
            BigInteger bigI = end;
            end = start;
            start = bigI;
        }

        Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        CopyToMemoryActionDialog dialog = new CopyToMemoryActionDialog(shell);

        IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault()
                                                           .getDialogSettings();
        // A fixed section name means every run shares one settings section, so the dialog can
        // reuse what was stored earlier. The section is created on first use.
        IDialogSettings dialogSettings = workbenchSettings.getSection(
                                               "CopyToMemoryAction");
        if (dialogSettings == null) {
            dialogSettings = workbenchSettings.addNewSection(
                                "CopyToMemoryAction");
        }
        dialog.setDialogSettings(dialogSettings);

        dialog.create();

        if (dialog.open() == Window.OK) {
            final BigInteger destAddress = dialog.getAddress();

            // start and end are reassigned by the swap, so they are not effectively final. The
            // anonymous Runnable can only capture these final copies.
            final BigInteger tempStart = start;
            final BigInteger tempEnd   = end;

            // syncExec blocks until the copy has run on the UI thread, so run does not return
            // before the copy attempt finishes.
            Display.getDefault().syncExec(new Runnable() {
                public void run(){
                    try {
                        ((MemoryRenderingControl)fRendering).copyMemoryData(tempStart, tempEnd, destAddress);
                    } catch (DebugException e) {
                        // A failed copy is logged and reported to the user; nothing is rethrown.
                        CCSDebugUIPlugin.log(e);
                        MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                                "Error", e.getMessage());  
                    }                    
                }
            });
        }
    }
}

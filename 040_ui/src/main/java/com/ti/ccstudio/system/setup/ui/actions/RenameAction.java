/*
 * Renames the one selected node's file from a tree viewer. The constructor registers the action as
 * the viewer's selection listener, and selectionChanged keeps the single renamable node (or null)
 * and enables the action to match. run asks for a new name, then either moves a workspace resource
 * or renames a plain file on disk. Only after a rename succeeds does it tell the plugin's resource
 * monitor about the move and run the update callback, so run relies on selectionChanged having set
 * fSelection first.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TCNode;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to rename a target configuration file
 */
public class RenameAction extends Action implements ISelectionChangedListener {
    /**
     * Runs after each successful rename so the caller can refresh; it is not null-checked before
     * use.
     */
    private Runnable fUpdateCallback;
    /**
     * The node to rename, or null when the selection is not exactly one renamable node.
     */
    private TCNode fSelection;
    private Shell fShell;

    /**
     * Constructor
     * 
     * @param viewer tree viewer to act on
     * @param updateCallback callback to be invoked after the rename
     */
    public RenameAction(TreeViewer viewer, Runnable updateCallback) {
        fUpdateCallback = updateCallback;
        // Binds the action to the workbench's standard rename command id, so that command's key
        // binding can trigger it.
        setActionDefinitionId("org.eclipse.ui.edit.rename");
        setText("Rename...");
        setToolTipText("Rename the target configuration");
        // Shell kept for the input and error dialogs opened in run.
        fShell = viewer.getControl().getShell();
        viewer.addSelectionChangedListener(this);
        setEnabled(false);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // Cleared first so a selection that fails any check leaves the action disabled, e.g. two
        // selected nodes or a node whose canRename is false.
        fSelection = null;
        if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
            Object element = ((IStructuredSelection) selection).getFirstElement();
            if (element instanceof TCNode && ((TCNode) element).canRename()) {
                fSelection = (TCNode) element;
            }
        }
        setEnabled(fSelection != null);
    }

    /**
     * Called when an in-place edit of a node is cancelled: nothing is renamed.
     */
    public void cancelEditor() {
    }

    @Override
    public void run() {
        // A node without a path has no file to rename, so nothing happens.
        if (fSelection == null || fSelection.getPath() == null) {
            return;
        }
        final File file = fSelection.getPath().toFile();
        InputDialog dialog = new InputDialog(fShell, "Rename Resource", "New name:", file.getName(),
                new IInputValidator() {
                    @Override
                    public String isValid(String newText) {
                        // A blank or whitespace-only name returns a message, which keeps the
                        // dialog's OK button disabled.
                        if (newText.trim().length() == 0) {
                            return "Enter a name";
                        }
                        // Names are compared trimmed. Keeping the current name is allowed even
                        // though that file exists; any other name already present in the same
                        // folder is rejected, e.g. " b.ccxml " is checked as b.ccxml beside the
                        // original.
                        if (!newText.trim().equals(file.getName()) && new File(file.getParentFile(), newText.trim()).exists()) {
                            return "A resource named " + newText.trim() + " already exists";
                        }
                        return null;
                    }
                });
        // Cancel, or OK with the same trimmed name, leaves everything untouched and skips the
        // callback.
        if (dialog.open() != Window.OK || dialog.getValue().trim().equals(file.getName())) {
            return;
        }
        IPath oldPath = fSelection.getPath();
        // Keeps the parent folder and replaces only the last segment, e.g. /x/a.ccxml with
        // "b.ccxml" becomes /x/b.ccxml.
        IPath newPath = oldPath.removeLastSegments(1).append(dialog.getValue().trim());
        IResource refResource = fSelection.getRefResource();
        IResource parentRefResource = fSelection.getParent() != null ? fSelection.getParent().getRefResource() : null;
        // The project reported to the monitor is the parent node's reference resource only when
        // that is a project, otherwise null.
        IProject project = (parentRefResource instanceof IProject) ? (IProject) parentRefResource : null;
        try {
            if (refResource != null) { // workspace resource
                // The destination is built from the resource's workspace full path, not the
                // file-system path, so only the new last segment is taken from newPath; the move
                // is forced.
                refResource.move(refResource.getFullPath().removeLastSegments(1).append(newPath.lastSegment()), true,
                        new NullProgressMonitor());
            } else if (!file.renameTo(newPath.toFile())) {
                MessageDialog.openError(fShell, "Rename Resource", "Cannot rename " + file.getName());
                return;
            }
        } catch (CoreException e) {
            // Returning here, as in the failed renameTo branch, means the monitor and callback
            // only hear of renames that actually happened.
            MessageDialog.openError(fShell, "Rename Resource", e.getMessage());
            return;
        }
        // The same project is passed as source and destination because a rename never leaves its
        // folder.
        SystemSetupUIPlugin.getDefault().getResourceMonitor().notifyMoved(project, project, oldPath, newPath);
        fUpdateCallback.run();
    }
}

/*
 * Deletes the target-configuration tree nodes selected in a viewer, after the user confirms. The
 * constructor registers the action as a selection listener on the viewer. From then on,
 * selectionChanged caches the selected elements and enables the action only when each selected
 * node reports that it can be removed, and run reuses that cached array. For each confirmed node,
 * run picks one of three removals: a workspace file resource, a user link kept by the content
 * provider, or a recursive delete on disk. After each removal it tells the plugin's resource
 * monitor.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.ui.ImageProvider;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TCNode;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to delete tree node
 */
public class DeleteTCNodeAction extends Action implements ISelectionChangedListener {
    /**
     * Run at the end of run so the owner can refresh its display after deletions.
     */
    private Runnable fUpdateCallback;
    /**
     * Selection snapshot taken in selectionChanged and read by run; it stays null until the first
     * selection event arrives.
     */
    private Object[] fSelections;
    /**
     * Parent shell for the confirmation dialog, taken from the viewer's control at construction.
     */
    private Shell fShell;
    /**
     * Content provider that keeps the set of user-linked files, consulted and changed during
     * deletion; the cast requires the viewer to already have this provider when the action is
     * built.
     */
    private TargetConfigurationContentProvider fProvider;

    /**
     * Constructor
     * 
     * @param viewer tree viewer to act on
     * @param updateCallback callback to be invoked after deletion
     */
    public DeleteTCNodeAction(TreeViewer viewer, Runnable updateCallback) {
        fUpdateCallback = updateCallback;
        // Binding to the standard delete command id lets the workbench's delete key binding drive
        // this action.
        setActionDefinitionId("org.eclipse.ui.edit.delete");
        // Label and tooltip are looked up as %-prefixed keys in the plugin bundle's resource
        // strings.
        String label = Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%delete.label");
        setText(label);
        String desc = Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%delete.description");
        setToolTipText(desc);
        setImageDescriptor(ImageProvider.IMG_DESC_E_REMOVE);
        setDisabledImageDescriptor(ImageProvider.IMG_DESC_D_REMOVE);
        // Registering here is what keeps fSelections and the enabled state current; without it run
        // would only ever see the initial state.
        viewer.addSelectionChangedListener(this);
        fShell = viewer.getControl().getShell();
        IContentProvider aProvider = viewer.getContentProvider();
        fProvider = (TargetConfigurationContentProvider) aProvider;
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        ISelection selection = event.getSelection();
        // A selection that is not structured disables the action.
        if (selection instanceof IStructuredSelection) {
            boolean isEnabled = true;
            fSelections = ((IStructuredSelection) selection).toArray();
            if (fSelections.length >= 1) {
                // all selected tree nodes must be removable
                for (int i = 0; i < fSelections.length && isEnabled; ++i) {
                    // Only TCNode elements are checked, so other element types do not disable the
                    // action; the loop stops at the first node that cannot be removed, e.g. nodes
                    // [removable, fixed, removable] stop after the second with the action
                    // disabled.
                    if (fSelections[i] instanceof TCNode) {
                        isEnabled &= ((TCNode) fSelections[i]).canRemove();
                    }
                }
            } else {
                // An empty selection disables the action.
                isEnabled = false;
            }
            setEnabled(isEnabled);
        } else {
            setEnabled(false);
        }
    }

    @Override
    public void run() {
        // The enabled state computed in selectionChanged is rechecked so that a direct call on a
        // disabled action does nothing.
        if (!isEnabled()) {
            return;
        }

        // perform delete
        if (fSelections != null) {
            // Nodes without a path, or that can no longer be removed, are dropped; containLink
            // records whether any kept node is linked, which changes the dialog wording.
            boolean containLink = false;
            ArrayList<TCNode> nodes = new ArrayList<TCNode>();
            for (Object s : fSelections) {
                IPath path = ((TCNode) s).getPath();
                if (path != null && ((TCNode) s).canRemove()) {
                    nodes.add((TCNode) s);
                    if (((TCNode) s).isLinked()) {
                        containLink = true;
                    }
                }
            }

            int size = nodes.size();
            // Wording depends on count and links: two kept nodes give "delete these 2 resources?",
            // with the link note added if any is linked, while a single node is named by its
            // label.
            if (size > 0) { // confirmation dialog
                String msg = "";
                if (size > 1) {
                    msg = "Are you sure you want to delete these " + nodes.size() + " resources?\n";
                    if (containLink) {
                        msg += "\nSelection contains linked resources.\n";
                        msg += "Only the workspace links will be deleted. Link targets will remain unchanged.";
                    }
                } else {
                    if (containLink) {
                        msg = "Are you sure you want to delete linked resource '" + nodes.get(0).getLabel() + "'?\n";
                        msg += "\nOnly the workspace links will be deleted. Link targets will remain unchanged.";
                    } else {
                        msg = "Are you sure you want to delete '" + nodes.get(0).getLabel() + "' from the system?\n";
                    }
                }
                // When the user cancels, openConfirm is false and the loop does not run at all.
                boolean openConfirm = MessageDialog.openConfirm(fShell, "Delete Resources", msg);
                for (int i = 0; openConfirm && i < nodes.size(); ++i) {
                    TCNode node = nodes.get(i);
                    IPath path = node.getPath();
                    // The project comes from the parent node's reference resource and is null when
                    // that resource is not a project; it is only passed to the resource monitor.
                    IResource parentRefResource = node.getParent().getRefResource();
                    IProject project = (parentRefResource instanceof IProject) ? (IProject) parentRefResource : null;
                    IResource refResource = node.getRefResource();
                    // Workspace files are deleted through the resource API with force set; if that
                    // throws, the monitor is still notified.
                    if (refResource instanceof IFile) { // workspace resource
                        try {
                            refResource.delete(true, new NullProgressMonitor());
                        } catch (CoreException e) {
                        }
                    } else if (fProvider.isUserLinkedFile(node.getPath().toFile())) { // only remove the user link
                        fProvider.removeUserLinkFile(node.getPath().toFile());
                    } else {
                        // Any other path is removed from disk, recursively for folders; the
                        // boolean result is not checked.
                        deleteAll(path.toFile());// real delete
                    }
                    // notify the resource monitor of the removal
                    SystemSetupUIPlugin.getDefault().getResourceMonitor().notifyRemoved(project, path);
                }
                // Runs whenever at least one node survived the filter, including when the user
                // cancelled the dialog.
                fUpdateCallback.run();
            }
        }
    }

    /**
     * Deletes all files specified by <code>file</code>, traversing recursively if needed.
     * 
     * @param file file to be deleted
     * @return returns <code>true</code> if successful
     */
    private static boolean deleteAll(File file) {
        // Children are deleted depth-first before the directory itself, because File.delete fails
        // on a non-empty directory; the first failure stops the walk and returns false, leaving
        // the remaining entries in place.
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteAll(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}

/*
 * Provides project UI helpers: opening a project's build property page at the category of a given
 * tool option, finding the resource or project the user is working with in the active workbench
 * window, and checking a project name for non-ASCII characters. findContextProject builds on
 * findContextResource. The getRootSuperClass and adaptToIResource calls are inherited from
 * ProjectCoreUtils.
 */
package com.ti.ccstudio.project.ui.util;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ProjectUIUtils extends ProjectCoreUtils {

    /**
     * The option's holder is cast to ITool, so an option held by anything other than a tool fails
     * with a ClassCastException before any dialog is created.
     */
    public static void openPropertiesDialog(IProject project, IOption option) {
        String id = option.getCategory().getId();
        // The page ID joins the root tool's ID and the last dot-separated segment of the category
        // ID. For example, category "x.y.compiler" under root tool "T" gives
        // "com.ti.ccstudio.project.ui.properties.build/T/compiler". If the category ID has no dot,
        // lastIndexOf returns -1, so the whole ID is used.
        String pageID =
            "com.ti.ccstudio.project.ui.properties.build/"
                + getRootSuperClass((ITool) option.getOptionHolder()).getId()
                + '/'
                + id.substring(id.lastIndexOf('.') + 1);
        PreferenceDialog propDialog =
            PreferencesUtil.createPropertyDialogOn(
                Display.getCurrent().getActiveShell(), project, pageID, null, null);
        // The property dialog can come back null, and then nothing is opened.
        if (propDialog != null) {
            // The page ID is stored on the dialog's shell under this key before open, so it is in
            // place when the dialog starts showing.
            propDialog.getShell().setData(
                "FLAG__PRESELECT_TREE_NODE", pageID); //$NON-NLS-1$
            propDialog.open();
        }
    }

    public static IProject findContextProject() {
        IResource context = findContextResource();
        if (context == null) {
            return null;
        }
        return context.getProject();
    }

    public static IResource findContextResource() {
        // A one-element array is used because the anonymous Runnable can only capture effectively
        // final locals. syncExec blocks until run finishes, so the slot is filled by the time it
        // is read below.
        final IResource[] resultHolder = new IResource[1];
        // The workbench state must be read on the UI thread
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                IWorkbenchWindow activeWindow =
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // With no active window the holder stays empty and the method returns null.
                if (activeWindow == null) {
                    return;
                }
                IResource context = null;
                ISelectionService service = activeWindow.getSelectionService();
                ISelection selection = service.getSelection();
                // Only the first element of a structured selection is used. An empty selection
                // gives a null first element, which matches neither instanceof check, so it falls
                // through to the Project Explorer fallback.
                if (selection instanceof IStructuredSelection) {
                    Object firstSelectedElement =
                        ((IStructuredSelection) selection).getFirstElement();
                    if (firstSelectedElement instanceof IResource) {
                        context = (IResource) firstSelectedElement;
                    } else if (firstSelectedElement instanceof IAdaptable) {
                        context = adaptToIResource((IAdaptable) firstSelectedElement);
                    }
                } else {
                    // For a selection that is not structured, the active part is used instead, and
                    // an editor is resolved through its input rather than the part itself.
                    IWorkbenchPart targetPart = activeWindow.getPartService().getActivePart();
                    if (targetPart instanceof IEditorPart) {
                        IEditorInput input = ((IEditorPart) targetPart).getEditorInput();
                        context = adaptToIResource(input);
                    } else {
                        context = adaptToIResource(targetPart);
                    }
                }
                // Fall back to the Project Explorer's selection
                if (context == null) {
                    selection =
                        service.getSelection("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
                    if (selection instanceof IStructuredSelection) {
                        Object firstSelectedElement =
                            ((IStructuredSelection) selection).getFirstElement();
                        if (firstSelectedElement instanceof IResource) {
                            context = (IResource) firstSelectedElement;
                        } else if (firstSelectedElement instanceof IAdaptable) {
                            context = adaptToIResource((IAdaptable) firstSelectedElement);
                        }
                    }
                }
                resultHolder[0] = context;
            }
        });
        return resultHolder[0];
    }

    public static IStatus validateProjectName(String name) {
        // Each char is checked on its own, so a name like "Projé" is rejected at its fifth
        // character. An empty name passes with OK_STATUS, and a null name throws when its length
        // is read.
        for (int i = 0; i < name.length(); ++i) {
            int c = name.charAt(i);
            if (c > 127) {
                return new Status(
                    IStatus.ERROR,
                    "com.ti.ccstudio.project.ui",
                    ProjectUIMessages.projectSettingsPage_error_invalidProjectName);
            }
        }
        return Status.OK_STATUS;
    }
}

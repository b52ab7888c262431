package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.ILaunchShortcut2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * Launch shortcut that delegates launching to CCSLauncher.
 *
 * Example API:
 *   CCSLaunchShortcut launcher = new CCSLaunchShortcut();
 *   ILaunchConfiguration[] results = launcher.getLaunchConfigurations(editorPart);
 *   launcher.launch(editorPart, "debug");
 */
public class CCSLaunchShortcut implements ILaunchShortcut2 {

    public void launch(ISelection selection, String mode) {
        CCSLauncher.launch(selection, mode);
    }

    public void launch(IEditorPart editor, String mode) {
        CCSLauncher.launch(editor, mode);
    }

    /**
     * Passing false means no configuration is created here; an empty array signals that the
     * selection cannot be launched by this shortcut.
     */
    public ILaunchConfiguration[] getLaunchConfigurations(ISelection selection) {
        // This will also help examine if we can handle the selection
        return CCSLauncher.getLaunchConfiguationFromSelection(selection, false, null);
    }

    public ILaunchConfiguration[] getLaunchConfigurations(IEditorPart editorpart) {
        // This will also help examine if we can handle the selection
        return CCSLauncher.getLaunchConfiguationFromEditorPart(editorpart, false, null);
    }

    /**
     * Only the project is reported as the launchable resource; a selection resolved to a target
     * configuration alone yields whatever getProject() returns for it.
     */
    public IResource getLaunchableResource(ISelection selection) {
        LaunchableObject lo = new LaunchableObject(selection);
        return lo.getProject();
    }

    public IResource getLaunchableResource(IEditorPart editorpart) {
        LaunchableObject lo = new LaunchableObject(editorpart);
        return lo.getProject();
    }

}

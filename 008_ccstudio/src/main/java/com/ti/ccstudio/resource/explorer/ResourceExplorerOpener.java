package com.ti.ccstudio.resource.explorer;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.editors.ResourceExplorerEditor;
import com.ti.ccstudio.internal.resource.explorer.editors.ResourceExplorerEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

/**
 * Contains helper functions to open the Resource Explorer in an editor. It is recommended
 * that clients open the resource explorer from this class rather than simply doing
 * workbenchPage.openEditor(...).
 */
public class ResourceExplorerOpener
{
    public static String EDITOR_ID = "com.ti.ccstudio.resource.explorer.editor.resourceExplorer"; //$NON-NLS-1$

    /**
     * Opens the Resource Explorer in an editor
     * @param window the workbench window to open
     * @return the interface to the resource explorer
     */
    public static IResourceExplorer openEditor(final IWorkbenchWindow window)
    {
        // A null window and a window without an active page both give null rather than an
        // exception, so callers must check the result.
        if (window == null)
        {
            return null;
        }
        try
        {
            final ResourceExplorerEditorInput input = new ResourceExplorerEditorInput();
            final IWorkbenchPage page = window.getActivePage();
            if (page == null)
                return null;

            // The cast assumes EDITOR_ID opens a ResourceExplorerEditor. Any other editor class
            // would throw ClassCastException, which is not caught here.
            return ((ResourceExplorerEditor) page.openEditor(input, EDITOR_ID)).getResourceExplorer();
        }
        catch (final PartInitException e)
        {
            // Open failures are only logged and reported as null, just like a missing page.
            ResourceExplorerPlugin.log(e);
            return null;
        }
    }

    /**
     * Opens the Resource Explorer in an editor
     * @param window the workbench window to open
     * @param maximize should the editor be maximized
     * @return the interface to the resource explorer
     */
    public static IResourceExplorer openEditor(final IWorkbenchWindow window, final boolean maximize) {
        final IResourceExplorer resourceExplorer = openEditor(window);
        // Skipped when opening failed, so a null result passes straight through.
        if (resourceExplorer != null)
            resourceExplorer.maximize(maximize);
        return resourceExplorer;
    }

    /**
     * Like openEditor but shows the example projects
     */
    public static IResourceExplorer showExampleProjects(final IWorkbenchWindow window) {
        final IResourceExplorer resourceExplorer = openEditor(window);
        if (resourceExplorer != null)
        {
            final IResourceExplorer editor = resourceExplorer;
            editor.selectPackage("All"); //$NON-NLS-1$
            // The filter is applied in a separate UI job rather than inline. It therefore runs
            // only after selectPackage("All") and the current UI-thread work have returned.
            final UIJob job = new UIJob("Set Filter") //$NON-NLS-1$
            {
                {
                    // As a system job it does not show up in the progress views.
                    setSystem(true);
                }

                @Override
                public IStatus runInUIThread(final IProgressMonitor monitor) {
                    editor.setFilterText("Example Projects"); //$NON-NLS-1$
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
        return resourceExplorer;
    }
}

package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A class that listens for changes in the CCS source locator director, and
 * performs several actions in response to such changes.  This class is designed
 * to work in conjunction with the CCSSourceNotFoundEditor class.
 */
public class SourceDirectorChangeListener
implements CCSDsfSourceLookupDirector.IChangeListener
{
    CCSDsfSourceLookupDirector director;

    CCSLaunch launch;

    /**
     * Constructs a SourceDirectorChangeListener object.
     * @param launch the CCSLaunch that the CCSDsfSourceLookupDirector
     *               object that is listened to corresponds to.
     */
    public SourceDirectorChangeListener(CCSLaunch launch)
    {
        this.launch = launch;
        // The locator may be null, in which case no listener is registered and dispose() has
        // nothing to remove.
        director = launch.getSourceLocator();
        if (director != null)
        {
            director.addChangeListener(this);
        }
    }
    public void onChanged()
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null)
        {
            return;
        }
        // The change may be reported off the UI thread, so the editor work is posted to the
        // display thread; the active page is looked up when the runnable runs, not when the change
        // was reported.
        workbench.getDisplay().asyncExec(new Runnable()
        {
            public void run()
            {
                IWorkbenchWindow activeWindow = workbench.
                    getActiveWorkbenchWindow();
                if (activeWindow == null)
                {
                    return;
                }
                IWorkbenchPage activePage = activeWindow.getActivePage();
                if (activePage == null)
                {
                    return;
                }

                // Only act when the active editor is the source-not-found editor.
                IEditorPart activeEditor = activePage.getActiveEditor();
                if (!(activeEditor instanceof CCSSourceNotFoundEditor))
                {
                    return;
                }

                CCSSourceNotFoundEditor ccsEditor =
                    (CCSSourceNotFoundEditor) activeEditor;
                IAdaptable context = ccsEditor.getContext();
                if (context == null)
                {
                    return;
                }
                // Get an object that can display the requested source.
                ISourceDisplay sourceDisplay =
                    context.getAdapter(ISourceDisplay.class);
                if (sourceDisplay == null)
                {
                    return;
                }
                // Display the requested source.
                sourceDisplay.displaySource(context, activePage, true);
                // Now that the new editor has been opened, close the
                // CCSSourceNotFoundEditor.
                activePage.closeEditor(activeEditor, false);
            }
        });
    }

    /**
     * Call this when the consumer wants to dispose of this class.
     */
    public void dispose()
    {
        // Clearing the director makes a second call a no-op.
        if (director != null)
        {
            director.removeChangeListener(this);
            director = null;
        }
    }
}

package com.ti.ccstudio.project.ui.internal;

import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.util.ExternalEditorInput;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * <p>
 * The ExternalEditorInputListener is needed to detect and handle changes made to
 * files that are not part of an open project in a workspace.
 * </p>
 **/
public class ExternalEditorInputListener
    extends DecorationDelegate
    implements IPropertyListener
{
    /**
     * Only text editors whose input is an ExternalEditorInput get this listener, so property
     * events arrive only for files outside the workspace projects.
     */
    @Override
    public void handlePartOpened(IWorkbenchPart part)
    {
        // The part must be an ITextEditor
        if (!(part instanceof ITextEditor)){
            return;
        }

        // The corresponding IEditorInput must be an External Editor
        IEditorInput ei = ((ITextEditor)part).getEditorInput();
        if (!(ei instanceof ExternalEditorInput)){
            return;
        }

        // Register for property listen events to this part
        part.addPropertyListener(this);
    }

    /**
     * Removal runs for every closed part, including ones never registered; the code relies on
     * removing an absent listener having no effect.
     */
    @Override
    public void handlePartClosed(IWorkbenchPart part)
    {
        // Remove a property listen event from this part
        part.removePropertyListener(this);
    }


    @Override
    public void propertyChanged(Object part, int property)
    {
        // Only react to changes of the dirty state
        if (property != IEditorPart.PROP_DIRTY) {
            return;
        }

        // Ignore the change while the editor still has unsaved changes
        if (((ITextEditor)part).isDirty()){
            return;
        }

        // Issues notifications so that the indexer can rebuild the databases
        IProject [] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        // The external file belongs to no project, so every project in the workspace is queued for
        // an index update, open or not.
        for(IProject project : projects){
            // A CoreException for one project is swallowed so the remaining projects are still
            // updated.
            try {
                CCorePlugin.getIndexManager().update(new ICElement [] { CoreModel.getDefault().create(project) }, 158);
            } catch(CoreException ce){
            }
        }
    }
}

/*
 * Handles a command that makes the first selected file the active target configuration of its
 * project. execute stores that file's project-relative path through TargetConfigurationManager,
 * then refreshes the active view so the change is shown. A selection that is not structured, or
 * whose first element is not a file, does nothing.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;

import org.eclipse.cdt.internal.ui.cview.CView;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonNavigator;

public class SetActiveTargetConfigHandler extends AbstractHandler {
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
     * .ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        ISelection sel = HandlerUtil.getCurrentSelection(event);
        IWorkbenchPart part = HandlerUtil.getActivePart(event);
        
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            // Only the first element counts; any further selected elements are ignored.
            Object element = ssel.getFirstElement();
            if (element instanceof IFile) {
                
                IFile file = (IFile) element;
                // Stored relative to the project; for example, file x in folder cfg is saved as
                // cfg/x.
                String filename = file.getProjectRelativePath().toString();
                IProject project = file.getProject();
                
                TargetConfigurationManager.INSTANCE.setActiveTargetConfigurationProperty(project,
                        filename);
                
                // Refresh viewer
                refreshViewer(part);
            }
            
        }
        // The command returns null as its result in every case.
        return null;
    }
    
    /**
     * Refreshes the viewer of the active part when it is a CView or a CommonNavigator; any other
     * part, including an editor, is left unrefreshed.
     */
    private void refreshViewer(IWorkbenchPart part) {
        // update viewer
        if (part instanceof IViewPart) {
            IViewPart view = (IViewPart) part;
            if (view instanceof CView) {
                ((CView) view).getViewer().refresh();
            }
            else if (view instanceof CommonNavigator) {
                ((CommonNavigator) view).getCommonViewer().refresh();
            }
            else if (view instanceof CommonNavigator) {
                ((CommonNavigator) view).getCommonViewer().refresh();
            }
        }
    }
    
}

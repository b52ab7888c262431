/*
 * Works out what a launch can start from the current workbench state: a debuggable project, a
 * target configuration file, or both. The static factory uses the active editor when it is also
 * the active part, and otherwise the active part's selection, then passes it to the matching
 * constructor. Each constructor finds a C-nature project from its input, drops it unless it is a
 * CCS project with executable output, and asks CCSLauncher for a target configuration. When
 * neither is found, it falls back to the most recently selected debuggable project from
 * SelectionTracker. canLaunch holds when either value is present.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A {@link ISelection} launch object class that could determine if its target
 * is debuggable (launchable) 
 */
class LaunchableObject
{
    private IProject project;
    private ITargetConfigurationFile config;

    public static LaunchableObject getLaunchableObject()
    {
        return getLaunchableObject(null);
    }

    /**
     * A null window is replaced by the workbench's active window; if there is still none, an empty
     * object is returned, and its canLaunch is false.
     */
    public static LaunchableObject getLaunchableObject(IWorkbenchWindow activeWindow) {
        // get the active window if not specified
        if (activeWindow == null) {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null) {
                activeWindow = workbench.getActiveWorkbenchWindow();
            }
        }
        if (activeWindow == null)
            return new LaunchableObject();
        
        IEditorPart activeEditor = activeWindow.getActivePage().getActiveEditor();
        IWorkbenchPart adtivePart = activeWindow.getActivePage().getActivePart();
        LaunchableObject lo = null;
        // An identity check: when the focused part is the editor, the editor's file decides;
        // otherwise the focused part's selection decides, and a part with no selection provider
        // passes a null selection.
        if (activeEditor == adtivePart) {
            lo = new LaunchableObject(activeEditor);
        }
        else {
            ISelection selection = null;
            if (adtivePart != null) {
                ISelectionProvider selectionProvider = adtivePart.getSite().getSelectionProvider();
                if (selectionProvider != null) {
                    selection = selectionProvider.getSelection();
                }
            }
            // The selection constructor handles a null selection, since only IStructuredSelection
            // instances are examined.
            lo = new LaunchableObject(selection);
        }
        
        return lo;
    }

    private LaunchableObject()
    {
    }

    public LaunchableObject(IEditorPart editorpart)
    {
        project = getCProjectFor(editorpart);
        // A project that is not a CCS executable project is dropped here, so the fallback below
        // can replace it.
        if (!isDebuggable(project)) {
            project = null;
        }
        
        config = CCSLauncher.getTargetConfigurationFile(editorpart);
        
        // if CCS Project or target configuration is unavailable, get last
        // selected debuggable project.
        if (project == null && config == null) {
            // The fallback runs only when both are null; a target configuration found on its own
            // leaves project null.
            project = SelectionTracker.INSTANCE.getMostRecentlySelectedDebuggableProject();
        }    
    }

    public LaunchableObject(ISelection selection)
    {
        project = getCProjectFor( selection );
        if( !isDebuggable( project ) )
        {
            project = null;
        }
        
        // The target configuration is looked up from the same selection, independently of whether
        // a project was found.
        config = CCSLauncher.getTargetConfigurationFile( selection );
        
        // if CCS Project or target configuration is unavailable, get last
        // selected debuggable project.
        if (project == null && config == null) {
            project = SelectionTracker.INSTANCE.getMostRecentlySelectedDebuggableProject();
        }
    }

    public IProject getProject()
    {
        return project;
    }

    public ITargetConfigurationFile getTargetConfig()
    {
        return config;
    }

    public boolean canLaunch()
    {
        // Either a project or a target configuration is enough to launch.
        if(getProject() == null && getTargetConfig() == null)
            return false;
        return true;
    }

    /**
     * The resource takes precedence, and the selection is consulted only when the resource is
     * null; the project found is returned only if it passes isDebuggable.
     */
    public static IProject getDebuggableProject(IResource selectedResource,
            ISelection selection)
    {
        IProject p = null;
        if(selectedResource != null)
        {
            p = getCProjectFor(selectedResource);
        }
        else if(selection != null)
        {
            p = getCProjectFor(selection);
        }
        if(p != null && isDebuggable(p))
            return p;
        return null;
    }

    /**
     * Returns the C project of the first selected element, or null.
     */
    private static IProject getCProjectFor(ISelection selection)
    {
        IProject project = null;

        // Only the first element of a structured selection counts; any other kind of selection
        // gives null.
        if( selection instanceof IStructuredSelection )
        {
            Object object = ((IStructuredSelection)selection)
                    .getFirstElement();
            if(object instanceof ICElement)
            {
                // C model elements carry their project directly; a null ICProject leaves the
                // result null.
                ICProject cproject = ((ICElement)object).getCProject();
                if(cproject != null)
                {
                    project = cproject.getProject();
                }
            }
            /*
             * Include references selected in the C-Project view carry
             * their project through the include reference container.
             */
            else if(object instanceof IncludeRefContainer)
            {
                ICProject fCProject = ((IncludeRefContainer)object)
                        .getCProject();
                if(fCProject != null)
                {
                    project = fCProject.getProject();
                }
            }
            else if(object instanceof IncludeReferenceProxy)
            {
                // A proxy reaches its project through its container, and a null at either step
                // gives null.
                IncludeRefContainer irc = ((IncludeReferenceProxy)object)
                        .getIncludeRefContainer();
                if(irc != null)
                {
                    ICProject fCProject = irc.getCProject();
                    if(fCProject != null)
                    {
                        project = fCProject.getProject();
                    }
                }
            }
            else if(object instanceof IAdaptable)
            {
                // Other adaptables are reduced to a resource and go through the C-nature check; a
                // null adapter gives null.
                IResource resource = ((IAdaptable)object)
                        .getAdapter(IResource.class);
                project = LaunchableObject.getCProjectFor(resource);
            }
        }

        return project;
    }

    /**
     * Returns the project of the resource if it has a C nature, otherwise null.
     */
    private static IProject getCProjectFor(IResource resource)
    {
        IProject project = null;

        if(resource != null)
        {
            project = resource.getProject();
            // The resource's project is returned only when it has a C nature.
            if(!CoreModel.hasCNature(project))
            {
                project = null;
            }
        }

        return project;
    }

    private static IProject getCProjectFor(IEditorPart editorpart)
    {
        if( editorpart == null )
            return null;

        IFile file = null;
        // Only file-based editor inputs give a resource; other inputs pass null and yield no
        // project.
        IEditorInput editorInput = editorpart.getEditorInput();
        if( editorInput instanceof IFileEditorInput )
        {
            file = ((IFileEditorInput)editorInput).getFile();
        }

        return getCProjectFor( file );
    }

    private static boolean isDebuggable(IProject project)
    {
        // Debuggable means a CCS project whose output type is the executable type or a subtype of
        // it; a project with no output type is not debuggable.
        if( !ProjectCoreUtils.isCCSProject( project ) )
            return false;

        OutputTypeReference outputType = ProjectCoreUtils.getOutputType( project );
        if( outputType != null &&
            outputType.isSubTypeOf( OutputType.EXECUTABLE ) )
        {
            return true;
        }

        return false;
    }

}

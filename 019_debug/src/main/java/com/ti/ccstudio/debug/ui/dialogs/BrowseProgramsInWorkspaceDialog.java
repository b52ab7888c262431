/*
 * Shows a workspace tree in which the user picks one program binary, optionally limited to
 * projects of one instruction-set family, and returns its file-system path. The open method builds
 * a tree dialog, a filter and a validator that share allProgramFiles. The filter fills that
 * per-project cache of CDT binaries lazily as it visits elements. The validator accepts a
 * selection only if it is in the cached list of its own project. isParentOf and hasProgramFiles
 * decide whether a folder stays visible.
 */
package com.ti.ccstudio.debug.ui.dialogs;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * Used to browse available program files within the workspace
 */
public class BrowseProgramsInWorkspaceDialog
{
    /**
     * Cache from project to the resources of its CDT binaries, filled by addBinaries; an empty
     * list marks a project already looked up that has no binaries or whose lookup failed.
     */
    HashMap<IProject, ArrayList<IResource>> allProgramFiles;

    public BrowseProgramsInWorkspaceDialog() {
        super();
        allProgramFiles = new HashMap<IProject, ArrayList<IResource>>();
    }

    /**
     * Walks up from the child's parent recursively, so it tests strict ancestry and a resource is
     * never its own parent. It ends with false once getParent returns null above the workspace
     * root. Example: for /P/Debug/app.out and parent /P, it checks /P/Debug, then /P, and returns
     * true.
     */
    private static boolean isParentOf(IContainer parent, IResource child)
    {
        IContainer container = child.getParent();

        if (container == null)
        {
            return false;
        }

        if (container.equals(parent))
        {
            return true;
        }

        return isParentOf(parent, container);
    }

    /*
     * Returns whether there is a program file somewhere in the container tree
     */
    private static boolean hasProgramFiles(IContainer container, ArrayList<IResource> programFiles)
    {
        // Linear scan, so the cost grows with the number of binaries times the folder depth of
        // each.
        for (IResource resource: programFiles)
        {
            if (isParentOf(container, resource))
            {
                return true;
            }
        }
        return false;
    }

    private void addBinaries(IProject proj)
    {
        // A project is looked up only once; later calls find the cached list, even an empty one.
        ArrayList<IResource> binaries = allProgramFiles.get(proj);

        if (binaries == null)
        {
            binaries = new ArrayList<IResource>();

            try
            {
                // Asks the CDT model for the C project of the same name and collects the workspace
                // resource of each binary in its binary container.
                ICModel model = CoreModel.getDefault().getCModel();
                ICProject cProject = model.getCProject(proj.getName());
                IBinaryContainer binCon = cProject.getBinaryContainer();
                for (IBinary bin : binCon.getBinaries())
                {
                    binaries.add(bin.getResource());
                }
            }
            catch (CModelException e)
            {
                // Ignore the project
            }
            // Stored even when the lookup threw, so a failing project is cached as having no
            // binaries and is not queried again.
            allProgramFiles.put(proj, binaries);
        }
    }

    /**
     * Returns the OS path of the chosen binary, or null if the dialog is cancelled or the resource
     * has no local location. A null isa turns off the ISA check.
     */
    String open(Shell parent, final String isa)
    {
        ElementTreeSelectionDialog dlg = new ElementTreeSelectionDialog(parent, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        dlg.setTitle("Select a program");
        dlg.setInput(ResourcesPlugin.getWorkspace().getRoot());
        
        final IStatus okStatus = new Status(IStatus.OK, " ", " ");
        final IStatus errorStatus = new Status(IStatus.ERROR, " ", "Select a program");

        dlg.setValidator(new ISelectionStatusValidator()
        {
            public IStatus validate(Object[] selection)
            {
                // OK is enabled only for a single resource found in the cached binary list of its
                // project; null, multiple or non-resource selections all give the error status.
                if (selection == null)
                {
                    return errorStatus;
                }
                if (selection.length != 1)
                {
                    return errorStatus;
                }
                if (!(selection[0] instanceof IResource))
                {
                    return errorStatus;
                }
                IResource resource = (IResource) selection[0];
                IProject proj = resource.getProject();
                if (allProgramFiles == null)
                {
                    return errorStatus;
                }
                // This list is filled by the filter's calls to addBinaries, so only binaries of
                // projects the filter has already visited can pass.
                ArrayList<IResource> binaries = allProgramFiles.get(proj);
                if (binaries != null && binaries.contains(resource))
                {
                    return okStatus;
                }
                return errorStatus;
            }
        });

        ViewerFilter filter = new ViewerFilter()
        {
            public boolean select(Viewer viewer, Object parentElement, Object element)
            {
                if (!(element instanceof IResource))
                {
                    return false;
                }
                IResource resource = (IResource) element;
                if (!resource.isAccessible())
                {
                    return false;
                }
                // Accessible projects stay visible unless an isa was given and the project's ISA
                // family name is known and differs ignoring case. For example isa "c28" keeps a
                // project whose family name is "C28", and a project with no known family is shown
                // whatever isa is.
                if (element instanceof IProject)
                {
                    final IProject proj = (IProject) element;
                    if (isa != null)
                    {
                        String projISAName = null;
                        ISAFamily projectISA = ProjectCoreUtils.getISAFamily(proj);
                        if (projectISA != null)
                        {
                            projISAName = projectISA.getName();
                        }
                        if (projISAName != null)
                        {
                            if (!projISAName.equalsIgnoreCase(isa))
                            {
                                return false;
                            }
                        }
                    }
                    return true;
                }

                // Each non-project element fills its project's cache on first visit, before the
                // lookup below reads it.
                IProject proj = resource.getProject();
                addBinaries(proj);
                ArrayList<IResource> binaries = allProgramFiles.get(proj);

                // Folders are kept only when some binary lies somewhere below them; files only
                // when they are themselves binaries.
                if (element instanceof IContainer)
                {
                    IContainer container = (IContainer) element;
                    return hasProgramFiles(container, binaries);
                }
                else
                {
                    return binaries.contains(element);
                }
            }
        };
        dlg.addFilter(filter);
        // Sorts siblings by resource name.
        dlg.setComparator(new ResourceComparator(ResourceComparator.NAME));

        if (dlg.open() == Window.OK)
        {
            // The cast holds because the validator allows OK only for a single IResource.
            IResource resource = (IResource) dlg.getFirstResult();
            IPath path = resource.getLocation();
            if (path != null)
            {
                return path.toOSString();
            }
        }
        return null;
    }
}

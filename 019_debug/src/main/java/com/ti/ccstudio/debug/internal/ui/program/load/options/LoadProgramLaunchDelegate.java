package com.ti.ccstudio.debug.internal.ui.program.load.options;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * This delegate is used only for its pre-launch save, build and check hooks. It is constructed
 * from the set of projects to load, and the launch body does nothing.
 */
class LoadProgramLaunchDelegate extends LaunchConfigurationDelegate {
	
	private Set<IProject> projects;

    public LoadProgramLaunchDelegate (Set<IProject> projects)
    {
    	this.projects = projects;
    }
	/**
	 * launch body is not used
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
	}
	
    /**
     * Get the ordered list of relevant projects according to build order
     * @param configuration  the configuration being launched
     * @param mode launch mode
     * @return ordered list of relevant projects
     * @throws CoreException
     */    
    @Override
	protected IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode)
            throws CoreException {
        IProject[] allReferencedProjects = getProjectsForProblemSearch(
                configuration, mode);
        // Returning early with an empty array means no build order is computed when there are no
        // projects.
        if (allReferencedProjects.length == 0) {
            return new IProject[0];
        }
        IProject[] orderedProjects = null;
        String[] orderedNames = ResourcesPlugin.getWorkspace()
                .getDescription().getBuildOrder();
        // With an explicit workspace build order, projects are sorted by their position in that
        // order, and projects not named in it go at the end in their original order. With no
        // explicit order, the workspace computes one from project references.
        if (orderedNames != null) {
            List<IProject> unorderedProjects = new ArrayList<IProject>();
            for (IProject proj : allReferencedProjects) {
                unorderedProjects.add(proj);
            }
            List<IProject> orderedProjList = new ArrayList<IProject>();
            for (String projectName : orderedNames) {
                for (IProject proj : unorderedProjects) {
                    if (proj.getName().equals(projectName)) {
                        orderedProjList.add(proj);
                        // Removing inside the loop is allowed only because the loop breaks right
                        // after, so the iterator is never used again.
                        unorderedProjects.remove(proj);
                        break;
                    }
                }
            }
            orderedProjList.addAll(unorderedProjects);
            orderedProjects = orderedProjList.toArray(new IProject[0]);
        } else {
            orderedProjects = ResourcesPlugin
                    .getWorkspace()
                    .computeProjectOrder(allReferencedProjects).projects;
        }
        return orderedProjects;
    }

    /**
     * Return a collection of all of the projects to the problems against. This
     * is the problem marked project plus all referenced projects including
     * prerequisites.
     * The base projects are the ones given to the constructor.
     */    
    @Override
	protected IProject[] getProjectsForProblemSearch(
            ILaunchConfiguration configuration, String mode)
            		throws CoreException {

        Set<IProject> projs = new HashSet<IProject>();
        // add base projects, if any
        projs.addAll(projects);
        // The base projects are copied first, because the set is cleared and refilled below with
        // those projects plus everything they reference.
        IProject[] baseProjects = projs.toArray(new IProject[projs
                .size()]);

        try {
            // add all closed prereq projects
            projs.clear();
            for (int i = 0; i < baseProjects.length; i++) {
                projs.add(baseProjects[i]);
                addReferencedProjects(baseProjects[i], projs);
            }
            IProject[] allProjects = projs
                    .toArray(new IProject[projs.size()]);

            if (allProjects.length > 0) {
                return allProjects;
            }
            // A CoreException while collecting references falls back to the base projects alone.
            return baseProjects;
        } catch (CoreException e) {
        }
        return baseProjects;
    }

	
	/**
	 * pre launch body to perform saving and build if needed
	 */
    @Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration,
            String mode, IProgressMonitor monitor) throws CoreException {
	    // When saving fails or is cancelled, the load is stopped before any build starts.
	    if(!saveBeforeLaunch(configuration, mode, monitor))
	    	return false;
        
	    return true;
	}     

}

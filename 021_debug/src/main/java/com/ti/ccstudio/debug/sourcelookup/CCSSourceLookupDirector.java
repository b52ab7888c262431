/*
 * Locates source files for debug sessions by keeping a top-level array of source containers, some
 * of which are per-CPU composite containers that each hold their own children. Callers look up a
 * CPU's container by name, or create it on demand at the end of the top-level list, and then add,
 * replace or remove its children. Project containers are kept unique per CPU by project name.
 * Relative containers are appended and the whole container set is then written back to the launch
 * configuration as a memento. Static helpers turn a path into workspace or local files, pull
 * symbol information out of a frame context, and find the library source folder of the compiler
 * that built a program.
 */
package com.ti.ccstudio.debug.sourcelookup;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.launch.AttributeUtil;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.data.FrameDMData;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupParticipant;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceContainerType;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputer;
import org.eclipse.debug.core.sourcelookup.containers.DefaultSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;

/**
 * Maintains a list of source containers that is used to locate source files for
 * Code Composer Studio debug sessions. Current implementation uses a list of containers.
 * <p>
 * Each container represents a location that will be searched for source files. 
 * Containers may be grouped into CPU specific containers.
 * </p>
 * @see com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector
 * @see com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector
 */
@SuppressWarnings({ "restriction", "deprecation" })
public class CCSSourceLookupDirector extends CSourceLookupDirector implements ICPUSpecificDirector
{
    @Override
    public boolean supportsSourceContainerType( ISourceContainerType type )
    {
        // The parent's supported types are accepted first; beyond those only the two extra type
        // ids below are accepted, and any other id gives false.
        if (super.supportsSourceContainerType(type))
        {
            return true;
        }

        //  our types
        if (type.getId().equals("com.ti.ccstudio.debug.containerType.module.mapping"))
        {
            return true;
        }
        
        if (type.getId().equals("com.ti.ccstudio.debug.containerType.library.source"))
        {
            return true;
        }

        return false;
    }

    @Override
    public String getMemento() throws CoreException
    {
        return super.getMemento();
    }

    /**
     * Returns true if any top level container, or any child of a CPU specific
     * container, is not a default container.
     */
    public boolean containsNonDefaultContainers()
    {
        // With no container array at all, the answer is false, the same as an array holding only
        // default containers.
        if (fSourceContainers != null)
        {
            for (int i = 0; i < fSourceContainers.length; i++)
            {
                if (fSourceContainers[i] != null && !(fSourceContainers[i] instanceof DefaultSourceContainer))
                {
                    //  CPU specific containers count only if they hold non-default children
                    if (!(fSourceContainers[i] instanceof CPUSpecificContainer))
                    {
                        return true;
                    }
                    else
                    {
                        // A CPU container whose children can't be read is treated as having none,
                        // so it does not make the result true.
                        ISourceContainer[] childContainers = null;
                        try
                        {
                            childContainers = fSourceContainers[i].getSourceContainers();
                        }
                        catch (CoreException ex)
                        {
                            //  eat
                        }

                        if (childContainers != null)
                        {
                            for (int j = 0; j < childContainers.length; j++)
                            {
                                // A freshly created CPU container already makes this true, since
                                // initializeDefaults gives it a CCSLibrarySourceContainer beside
                                // its DefaultSourceContainer.
                                if (childContainers[j] != null && !(childContainers[j] instanceof DefaultSourceContainer))
                                {
                                    //  we have a  non-default children.. 
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

            return false;
        }

        return false;
    }

    public void initializeParticipants()
    {
        // A single C participant is registered, and it does the name-based matching when elements
        // are looked up.
        addParticipants(new ISourceLookupParticipant[] { new CSourceLookupParticipant() });
    }

    @Override
    public void setSourceContainers( ISourceContainer[] containers )
    {
        super.setSourceContainers(containers);
    }

    public void initializeDefaults( ILaunchConfiguration configuration ) throws CoreException
    {
        // get rid of any existing containers
        dispose();
        setLaunchConfiguration(configuration);
        // The director starts with just one DefaultSourceContainer and no CPU containers; CPU
        // containers are added later on demand.
        setSourceContainers(new ISourceContainer[] { new DefaultSourceContainer() });
        initializeParticipants();
    }

    @Override
    public void addParticipants( ISourceLookupParticipant[] participants )
    {
        super.addParticipants(participants);
    }

    @Override
    public void removeParticipants( ISourceLookupParticipant[] participants )
    {
        super.removeParticipants(participants);
    }

    @Override
    public ISourcePathComputer getSourcePathComputer()
    {
        return super.getSourcePathComputer();
    }

    @Override
    public void setSourcePathComputer( ISourcePathComputer computer )
    {
        super.setSourcePathComputer(computer);
    }

    @Override
    public Object[] findSourceElements( Object object ) throws CoreException
    {
        return super.findSourceElements(object);
    }

    @Override
    public Object getSourceElement( Object element )
    {
        return super.getSourceElement(element);
    }

    // ------------------------------------------------------------------------
    // ICPUSpecificDirector implementation
    // ------------------------------------------------------------------------

    @Override
    public void addProject( IProject project, String cpuName )
    {
    }
       
    @Override
    public ISourceContainer[] getSourceContainers( String cpuName )
    {
        // Non-CPU containers are gathered as a fallback. For top-level [Default, CPU "A"], asking
        // for "A" returns A's children, while asking for "B" returns [Default].
        ArrayList<ISourceContainer> nonCpuSpeciifcContainers = new ArrayList<ISourceContainer>();
        for ( ISourceContainer topContainer : getSourceContainers())
        {
            if ( topContainer instanceof ICPUSpecificContainer )
            {
                ICPUSpecificContainer cpuSpecificContainer = (ICPUSpecificContainer) topContainer;
                if ( cpuSpecificContainer.getCPUName().equals(cpuName) )
                {
                    try
                    {
                        // The first CPU container with a matching name wins and its children are
                        // returned at once. If reading them fails, the error is logged and the
                        // scan goes on, so the fallback list can be returned instead.
                        return cpuSpecificContainer.getSourceContainers();
                    }
                    catch (CoreException e)
                    {
                        CCSDebugPlugin.log(e);
                    }
                }
            }
            else
            {
                nonCpuSpeciifcContainers.add(topContainer);
            }
        }
        // The fallback list is returned when no CPU container has the name, or when the matching
        // one could not be read.
        return nonCpuSpeciifcContainers.toArray(new ISourceContainer[0]);
    }

    private boolean hasCPUSpecificContainer( String cpuName )
    {
        for ( ISourceContainer topContainer : getSourceContainers())
        {
            if ( topContainer instanceof ICPUSpecificContainer )
            {
                ICPUSpecificContainer cpuSpecificContainer = (ICPUSpecificContainer) topContainer;
                if ( cpuSpecificContainer.getCPUName().equals(cpuName) )
                {
                    return true;
                }
            }            
        }
        return false;
    }

    public void initCPUSpecificContanier(String cpu)
    {
        // This is evaluated before the existence check. When no CPU container exists it holds the
        // non-CPU fallback list, and that list is not used in that case.
        ISourceContainer[] cpuSpecificContainers = getSourceContainers(cpu);
        if (hasCPUSpecificContainer(cpu))
        {
            //  set again .. to ensure adding
            setCPUSpecificContainers(cpuSpecificContainers, cpu);
        }
        else
        {
            // A new container starts with its default children and is placed last among the
            // top-level containers.
            createCPUSpecificContainer(cpu);
        }
    }

    /**
     * Looks up and returns the CPU specific container for a specified CPU name
     * @param cpuName identifier for an existing CPU specific container
     * @return CPUSpecificContainer for an existing cpuName, or `null' if no
     * specific container exists
     */
    @Override
    public ICPUSpecificContainer getCPUSpecificContainer(String cpuName)
    {
        // Names are compared with equals on the container's CPU name, so a container whose CPU
        // name is null would throw here.
        for (ISourceContainer topContainer : getSourceContainers())
        {
            if (topContainer instanceof ICPUSpecificContainer)
            {
                ICPUSpecificContainer cpuSpecificContainer = (ICPUSpecificContainer) topContainer;
                if (cpuSpecificContainer.getCPUName().equals(cpuName))
                {
                    return cpuSpecificContainer;
                }
            }
        }

        return null;
    }
    
    public boolean hasCCSLibrarySourceContainer(String cpuName)
    {
        // Null here means there is no CPU container or its children could not be read; both cases
        // report false.
        ISourceContainer[] containers = getCPUSpecificContainers(cpuName);
        if (containers == null) {
            return false;
        }
        for (ISourceContainer c : containers) {
            if (c instanceof CCSLibrarySourceContainer) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public ISourceContainer[] getCPUSpecificContainers(String cpuName)
    {
        ICPUSpecificContainer cpuSpecificContainer = getCPUSpecificContainer(cpuName);
        if (cpuSpecificContainer == null)
        {
            // Unlike getSourceContainers(String), a missing CPU container gives null rather than a
            // fallback list, so callers must check for null.
            return null;
        }
        try
        {
            return cpuSpecificContainer.getSourceContainers();
        }
        catch (CoreException e)
        {
            CCSDebugPlugin.log(e);
            return null;
        }
    }

    /**
     * 
     * @param newContainers
     * @param cpuName
     * @param top - if top=true, the containers get placed before the others
     */
    @Override
    public void addToCPUSpecificContainer(ISourceContainer[] newContainers, String cpuName, boolean top)
    {
        ICPUSpecificContainer cpuSpecificContainer = getCPUSpecificContainer(cpuName);
        if (cpuSpecificContainer == null)
        {
            // Creating on demand means the new children join the default and library children that
            // initializeDefaults put there.
            cpuSpecificContainer = createCPUSpecificContainer(cpuName);
        }
        cpuSpecificContainer.addSourceContainers(newContainers, top);
    }
    
    private CPUSpecificContainer createCPUSpecificContainer(final String cpuName)
    {
        // Every caller checks that no container exists before calling this; the assert is only
        // active when assertions are enabled.
        assert(getCPUSpecificContainer(cpuName) == null);
        
        CPUSpecificContainer cpuSpecific = new CPUSpecificContainer(cpuName);
        cpuSpecific.initializeDefaults();

        //  add at the end
        ISourceContainer[] containers = getSourceContainers();
        // For two existing top-level containers, this makes an array of three with the new CPU
        // container at index 2.
        ISourceContainer[] containersNew = new ISourceContainer[containers.length + 1];

        //  keep the existing containers
        System.arraycopy(containers, 0, containersNew, 0, containers.length);
        containersNew[containers.length] = cpuSpecific;
        // The whole top-level array is replaced through setSourceContainers instead of the old
        // array being changed in place.
        setSourceContainers(containersNew);
        return cpuSpecific;
    }

    @Override
    public void setCPUSpecificContainers(ISourceContainer[] containers, String cpuName)
    {
        ICPUSpecificContainer cpuSpecificContainer = getCPUSpecificContainer(cpuName);
        if (cpuSpecificContainer == null)
        {
            cpuSpecificContainer = createCPUSpecificContainer(cpuName);
        }
        cpuSpecificContainer.setSourceContainers(containers);
    }

    @Override
    public void addProjectContainer(IProject project, String cpuName)
    {
        if ( project == null)
        {
            return;
        }
        
        //  avoid duplicates
        ProjectSourceContainer projectContainer = findProjectContaner(project.getName(), cpuName);
        if (projectContainer != null)
        {
            return;
        }
        // The second argument also makes the container search projects referenced by this one. It
        // is placed at the top so project sources are searched before the default and library
        // children.
        projectContainer = new ProjectSourceContainer(project, true);
        addToCPUSpecificContainer(new ISourceContainer[]{projectContainer}, cpuName, true);
    }

    @Override
    public void removeProjectContainer(String project, String cpuName)
    {
        ProjectSourceContainer projectContainer = findProjectContaner(project, cpuName);
        if (projectContainer == null)
        {
            return;
        }

        ArrayList<ISourceContainer> containersList = new ArrayList<ISourceContainer>();
        ISourceContainer[] containersArray = getCPUSpecificContainers(cpuName);
        // getCPUSpecificContainers is not null here, because findProjectContaner has just found a
        // project container inside that CPU container.
        containersList.addAll(Arrays.asList(containersArray));
        containersList.remove(projectContainer);
        // The shortened list replaces the children, which also clears the container's cached list.
        setCPUSpecificContainers(containersList.toArray(new ISourceContainer[0]), cpuName);
    }

    private ProjectSourceContainer findProjectContaner(String project, String cpuName)
    {
        ICPUSpecificContainer cpuSpecific = getCPUSpecificContainer(cpuName);
        ProjectSourceContainer projectContainer = null;
        // Null is returned for a missing CPU container, a null project name, no match, or a logged
        // failure to read the children.
        if (cpuSpecific != null && project != null)
        {
            try
            {
                //  go through the containers and see if the project has been added
                for (ISourceContainer container : cpuSpecific.getSourceContainers())
                {
                    if (container instanceof ProjectSourceContainer)
                    {
                        ProjectSourceContainer projCont = (ProjectSourceContainer) container;
                        // The first child whose name equals the given name is taken, so later
                        // matches with the same name are never found.
                        if (projCont.getName().equals(project))
                        {
                            projectContainer = projCont;
                            break;
                        }
                    }
                }
            }
            catch (CoreException e)
            {
                CCSDebugPlugin.log(e);
            }
        }

        return projectContainer;
    }

    /**
     * @param sourceInfo
     * @param cpuName
     * @param userPath
     */
    public void addRelativeSourceContainer( ISymbolLookupContext sourceInfo, String cpuName, String userPath )
    {
        //  add container and children to the cpu specific container
        CCSRelativeSourceContainer newContainer = new CCSRelativeSourceContainer(sourceInfo.getDirName(), sourceInfo.getFileName(), sourceInfo.getModuleName(), userPath);
        // The relative container is appended after all existing children, so it is searched last
        // for this CPU; if the CPU container doesn't exist yet, it is created here first.
        addToCPUSpecificContainer(new ISourceContainer[]{newContainer}, cpuName, false);

        // Saving must come after the add, because getMemento serializes the containers as they are
        // at that point.
        saveSourceContaners();
    }

    private void saveSourceContaners()
    {
        try
        {
            // This requires a launch configuration, which initializeDefaults sets. Failures to get
            // or save the working copy are logged rather than thrown, so the in-memory change
            // stays even when it is not saved.
            ILaunchConfigurationWorkingCopy workingCopy = getLaunchConfiguration().getWorkingCopy();

            //  store the memento and the locator id in the launch configuration
            AttributeUtil.set(workingCopy, ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO, getMemento());
            AttributeUtil.set(workingCopy, ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID, getId());
            workingCopy.doSave();
        }
        catch (CoreException e)
        {
            CCSDebugPlugin.log(e);
        }
    }
    
    /**
     * Converts the IPath into local objects. It will first look for workspace
     * resource files based on the given IPath, if that fails, it will check if
     * the path is an existing file on the system, if all else fails, it
     * returns an empty array.
     * 
     * @return An array of objects, never returns Null.
     */
    public static Object[] convertToObject( IPath location )
    {
        // try to find some IFiles from this location
        IFile[] workspaceFiles = findAccesibleFilesForLocation(location);
        // Workspace files take priority over the file system, so a location mapped by a project
        // returns its IFile handles even though the file also exists on disk.
        if (workspaceFiles.length > 0)
        {
            return workspaceFiles;
        }

        File systemFile = new File(location.toString());
        if (systemFile.exists())
        {
            return new Object[] { new LocalFileStorage(systemFile) };
        }

        // An empty array, never null, means the location matched neither a workspace file nor an
        // existing local file.
        return new Object[] {};
    }

    /**
     * Find the accessible files in the workspace for the given location.
     * 
     * @return A list of IFiles which are mapped by this project based on the
     *         given location.
     */
    public static IFile[] findAccesibleFilesForLocation( IPath location )
    {
        // A path with no segments gives an empty array before any URI is built from it.
        if (location.segmentCount() == 0) return new IFile[] {};

        URI uri = URIUtil.toURI(location.makeAbsolute());
        // Several IFiles can come back when the same location is mapped by more than one project
        // or link.
        IFile[] wksFile = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(uri);

        // keep only the accessible files
        ArrayList<IFile> accesible = new ArrayList<IFile>();
        if (wksFile != null && wksFile.length > 0)
        {
            for (int i = 0; i < wksFile.length; i++)
            {
                // Only accessible handles are kept; files that don't exist or sit in closed
                // projects are dropped.
                if (wksFile[i].isAccessible()) accesible.add(wksFile[i]);
            }
        }

        return accesible.toArray(new IFile[] {});
    }

    /**
     * Return the symbol source information from a given context object
     * 
     * @return the symbol source information if exists, otherwise null
     */
    public static ISymbolLookupContext getSymbolLookupContext(Object context)
    {
        // Only a FrameDMContext with frame data yields symbol information; any other context, or a
        // frame with no data, gives null.
        if (context != null && context instanceof IAdaptable)
        {
            if (context instanceof FrameDMContext)
            {
                FrameDMContext frameDMContext = (FrameDMContext) context;
                FrameDMData frameDMData = frameDMContext.getFrameData();
                if (frameDMData != null)
                {
                    return frameDMData.getSymbolSourceFileInfo();
                }
            }
        }

        return null;
    }

    /**
     * 
     * @param program
     * @param error - ret error description, can be null
     * @return null if it could not be found
     */
    public static IPath getLibrarySoruceFolder(String program, String[] error)
    {
        // When error is given, its first element receives the reason, so it needs a length of at
        // least one. The checks run in order and stop at the first failure: no program, no owning
        // project, no compiler tool, no source folder.
        if (program == null || program.length() == 0)
        {
            if (error != null)
            {
                error[0] = "program is not specified in the 'Program' tab.";
            }
            return null;
        }

        //  Based on the symbol files identify the project that was used to build the program
        IPath programPath = new Path(program);
        // The owning project is found from the program's path as a build artifact, so a program
        // built outside the workspace fails here.
        IProject project = ProjectCoreUtils.findBuildArtifactOwner(programPath);
        if (project == null)
        {
            if (error != null)
            {
                error[0] = "the program is built outside of the workspace.";
            }
            return null;
        }

        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(project);
        Version codegenVersion = ProjectCoreUtils.getCodegenVersion(project);
        // The compiler tool is picked by the project's ISA family together with its codegen
        // version.
        CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, codegenVersion);
        if (tool == null)
        {
            if (error != null)
            {
                error[0] = "cannot identify the compiler tool for the project.";
            }
            return null;
        }

        // For a tool located at /tools/cgt, this gives /tools/cgt/lib/src.
        IPath srcLocation = tool.getLocation().append("lib").append("src");
        File file = srcLocation.toFile();
        if (!file.isDirectory() || !file.exists())
        {
            if (error != null)
            {
                error[0] = "no 'src' folder for " + tool.getVersion().toDisplayString(true);
            }
            return null;
        }

        return srcLocation;
    }
}

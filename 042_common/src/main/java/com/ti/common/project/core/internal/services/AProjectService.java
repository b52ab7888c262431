package com.ti.common.project.core.internal.services;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.services.AServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate.BuildVariableData;
import com.ti.common.project.core.templates.IProjectTemplate.FileData;
import com.ti.common.project.core.templates.IProjectTemplate.PathVariableData;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.internal.core.cdtvariables.UserVarSupplier;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.util.NLS;

/**
 * Base implementation of a service that supports project management operations.
 * Provides convenience methods executing common management tasks.
 */
abstract public class AProjectService {

    /**
     * The error code for unexpected errors.
     */
	public static final int ERROR__UNEXPECTED = -1;

	/**
	 * Callback used when none is given; errors are written to the plug-in log.
	 */
	protected static final IServiceCallback NULL_CALLBACK = new AServiceCallback() {
		@Override
		public void handleError(String msg, int code, Object... args) {
			// A lone Throwable argument is logged with its stack trace; any other arguments are
			// dropped.
			if (args != null && args.length == 1 && args[0] instanceof Throwable) {
				CommonProjectCorePlugin.log(msg, (Throwable) args[0]);
			} else {
				CommonProjectCorePlugin.log(msg, null);
			}
		}
	};

	/**
	 * Base of the commands that the services run: carries the free-form data of the command.
	 */
	public static abstract class AServiceCommand implements IServiceCommand, Cloneable {
		protected Map<String, Object> data = new HashMap<String, Object>();

		public void setData(Map<String, Object> data) {
			this.data = (data != null) ? data : new HashMap<String, Object>();
		}

		public Map<String, Object> getData() {
			return data;
		}

		/**
		 * Forgets the result of an earlier validation, so the next run validates again.
		 */
		public void purgeValidationResult() {
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * Resolves the locations of file data into URIs.
	 */
	public static interface IResolver {

		/**
		 * Returns the URI represented by the location of the given file data.
		 */
		public URI resolveLocation(FileData source, boolean eclipseSafe);
	}

	/**
	 * Filter to select only files in a set that are applicable to this type of
	 * processing.
	 */
	public static interface IFilter {

		public boolean select(FileData source);
	}

	/**
	 * Holds data to be added to the build command line. Used by extensions to a
	 * project creation command to convey information.
	 */
	public static class CommandLineData {

		/**
		 * The text to add; prepend selects the start of the existing command line instead of the
		 * end.
		 */
		public final String line;

		public final boolean prepend;

		/**
		 * Null collections mean no restriction to particular files, folders or configurations.
		 */
		public final Set<IPath> files;

		public final Set<IPath> folders;

		public final Set<String> applicableConfigurations;

		public CommandLineData(String line) {
			this(line, false, null, null, null);
		}

		public CommandLineData(String line, Set<String> applicableConfigurations) {
			this(line, false, null, null, applicableConfigurations);
		}

		public CommandLineData(String line, boolean prepend, Set<IPath> files, Set<IPath> folders, Set<String> applicableConfigurations) {
			this.line = line;
			this.prepend = prepend;
			this.files = files;
			this.folders = folders;
			this.applicableConfigurations = applicableConfigurations;
		}
	}

	/**
	 * Holds data to be added to key-value pairs. Used by extensions to a
	 * project creation command to convey information.
	 * 
	 */
	public static class KeyValueData {

		public final String key;

		public final String value;

		public final boolean prepend;

		public final Set<String> applicableConfigurations;

		public KeyValueData(String key, String value, boolean prepend, Set<String> applicableConfigurations) {
			this.key = key;
			this.value = value;
			this.prepend = prepend;
			this.applicableConfigurations = applicableConfigurations;
		}
	}

	abstract public Object run(IServiceCommand command, IServiceCallback callback, IProgressMonitor monitor) throws CoreException;

    /**
     * Adds resources of type {@link FileData.Action#COPY} to the specified
     * project. When this method returns {@link FileData#targetResource} will
     * be set to the resource created from the file data.
     * <p>
     * Equivalent to calling
     * {@link #addCopiedResources(Collection, IProject, IServiceCallback, IResolver, IFilter)}
     * with a <code>null</code> resolver and filter.
     * 
     * @param filesToCopy
     *            The files that the service should copy
     * @param project
     *            The project to create the resources under
     * @param callback
     *            The callback to use to report warnings/errors/status
     * @return The resources created from the file data, containing
     *         <code>null</code> for file data that did not have a valid source
     */
    public static List<IResource> addCopiedResources(Collection<FileData> filesToCopy, IProject project, IServiceCallback callback) throws CoreException {
        return addCopiedResources(filesToCopy, project, callback, null, null);
    }

    /**
     * Adds resources of type {@link FileData.Action#COPY} to the specified
     * project. When this method returns {@link FileData#targetResource} will
     * be set to the resource created from the file data.
     * 
     * @param filesToCopy
     *            The files that the service should copy
     * @param project
     *            The project to create the resources under
     * @param callback
     *            The callback to use to report warnings/errors/status
     * @param resolver
     *            Resolver to use to resolve the file locations
     * @param filter
     *            Filter to select only files of interest to the client
     * @return The resources created from the file data, containing
     *         <code>null</code> for file data that did not have a valid source
     */
    public static List<IResource> addCopiedResources(Collection<FileData> filesToCopy, IProject project, IServiceCallback callback, IResolver resolver, IFilter filter) throws CoreException {

        // A null callback sends errors to the plug-in log and ignores warnings.
        if (callback == null) {
            callback = NULL_CALLBACK;
        }

        IResource target;
        URI location;

        String fileName;
        List<IResource> resources;
        IPath targetResourcePath;

        // One slot per input that passes the filters, so an index in the result matches the order
        // in which inputs were handled, not the input positions.
        resources = new ArrayList<IResource>(filesToCopy.size());
        for (FileData fileToCopy : filesToCopy) {

            // Entries that already have a target resource were handled by an earlier call and are
            // skipped, so repeated calls do not copy twice.
            if (fileToCopy.targetResource == null && fileToCopy.action == FileData.Action.COPY) {
                if (filter == null || filter.select(fileToCopy)) {
                    location = fileToCopy.getLocation(resolver);
                    // The target name is the last segment of the source, e.g. "/a/b/main.c" with
                    // target directory "src" gives "src/main.c".
                    fileName = URIUtil.lastSegment(location);
                    targetResourcePath = Path.fromOSString(fileName);
                    // An absolute target directory is ignored and the file lands at the project
                    // root.
                    if (fileToCopy.targetDirectory != null && !fileToCopy.targetDirectory.isAbsolute()) {
                        targetResourcePath = fileToCopy.targetDirectory.append(fileName);
                        // refresh the project just in case the directories were
                        // created behind eclipse's back
                        File targetDirectoryFile = project.getLocation().append(fileToCopy.targetDirectory).toFile();
                        if (!targetDirectoryFile.exists()) {
                            targetDirectoryFile.mkdirs();
                            // Without a refresh the workspace would not see the new directories
                            // and resource creation under them would fail.
                            project.refreshLocal(IResource.DEPTH_INFINITE, null);
                        }
                    }

                    File file = new File(location);
                    boolean isFolder = file.isDirectory();
                    boolean isFile = file.isFile();

                    target = null;
                    if (isFile) {
                        target = project.getFile(targetResourcePath);
                        resources.add(target);
                    } else if (isFolder) {
                        target = project.getFolder(targetResourcePath);
                        resources.add(target);
                    } else {
                        // A null placeholder marks a source that is neither a file nor a folder;
                        // the target is not set and processing continues.
                        resources.add(null);
                        callback.handleError(NLS.bind(CommonProjectCoreMessages.aProjectService_msg_fileNotFound, location), 0);
                        continue;
                    }

                    fileToCopy.targetResource = target;
                    // A linked target is replaced by a real copy; a plain existing resource is
                    // kept and only warned about.
                    if (!target.exists() || target.isLinked()) {
                        if (target.isLinked()) {
                            target.delete(true, null);
                        }
                        IFileStore sourceStore = EFS.getStore(file.toURI());
                        IFileStore targetStore = EFS.getStore(target.getLocationURI());
                        // Copying goes through the file system store, then a refresh makes the
                        // workspace pick up the new resource.
                        sourceStore.copy(targetStore, EFS.OVERWRITE, null);

                        IFileInfo targetInfo = targetStore.fetchInfo();
                        // Copies of read-only sources are made writable and stamped with the
                        // current time so builds see them as new.
                        targetInfo.setAttribute(EFS.ATTRIBUTE_READ_ONLY, false);
                        targetInfo.setLastModified(System.currentTimeMillis());
                        targetStore.putInfo(targetInfo, EFS.SET_ATTRIBUTES | EFS.SET_LAST_MODIFIED, null);
                        target.refreshLocal(IResource.DEPTH_INFINITE, null);

                        IManagedBuildInfo buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
                        // A null configuration set means the resource builds in every
                        // configuration.
                        if (buildInfo != null && fileToCopy.applicableConfigurations != null) {
                            for (IConfiguration configuration : buildInfo.getManagedProject().getConfigurations()) {
                                if (!fileToCopy.applicableConfigurations.contains(configuration.getName())) {
                                    CTIProjectCoreUtils.excludeFromBuild(target, configuration, true);
                                }
                            }
                        }

                    } else {
                        callback.handleWarning(NLS.bind(CommonProjectCoreMessages.aProjectService_msg_resourceExists, fileName), 0);
                    }
                }
            }
        }

        return resources;
    }

    /**
     * Same as
     * {@link #addLinkedResources(Collection, IProject, IServiceCallback, IFilter)}
     * with a <code>null</code> filter.
     * 
     * @param filesToLink
     * @param project
     * @param callback
     * @return the same as
     *         {@link #addLinkedResources(Collection, IProject, IServiceCallback, IFilter)}
     * @throws CoreException
     */
    public static List<IResource> addLinkedResources(Collection<FileData> filesToLink, IProject project, IServiceCallback callback) throws CoreException {
        return addLinkedResources(filesToLink, project, callback, null);
    }

    /**
     * Adds resources of type {@link FileData.Action#LINK} to the specified
     * project. The new resources must have a location that is absolute or
     * relative to a defined path variable or they will not be linked
     * successfully. When this method returns
     * {@link FileData#targetResource} will be set to the resource created
     * from the file data.
     * 
     * @param filesToLink
     *            The {@link FileData} instances containing information about
     *            the resources to link
     * @param project
     *            The project to create the resources under
     * @param callback
     *            The service callback used for error/warning reporting and
     *            progress/status reporting
     * @param filter
     *            Optional, may be <code>null</code>. Filters files to link.
     * @return The resources created from the file data
     * @throws CoreException
     */
    public static List<IResource> addLinkedResources(Collection<FileData> filesToLink, IProject project, IServiceCallback callback, IFilter filter) throws CoreException {

        if (callback == null) {
            callback = NULL_CALLBACK;
        }

        List<IResource> resources;
        IResource target;
        URI location;
        IPath targetResourcePath;

        resources = new ArrayList<IResource>(filesToLink.size());
        for (FileData fileToLink : filesToLink) {
            // Only LINK entries without a target resource are handled; others are left unchanged
            // for other passes.
            if (fileToLink.targetResource == null && fileToLink.action == FileData.Action.LINK) {
                if (filter == null || filter.select(fileToLink)) {
                    String fileName = URIUtil.lastSegment(fileToLink.getLocation());
                    targetResourcePath = Path.fromOSString(fileName);
                    if (fileToLink.targetDirectory != null && !fileToLink.targetDirectory.isAbsolute()) {
                        targetResourcePath = fileToLink.targetDirectory.append(fileName);
                        File targetDirectoryFile = project.getLocation().append(fileToLink.targetDirectory).toFile();
                        if (!targetDirectoryFile.exists()) {
                            // if we're not creating virtual folders then create
                            // the physical ones
                            if (fileToLink.createVirtualFolders) {
                                IFolder targetFolder = project.getFolder(fileToLink.targetDirectory);
                                createVirtualFolder(targetFolder);
                            } else {
                                targetDirectoryFile.mkdirs();
                                project.refreshLocal(IResource.DEPTH_INFINITE, null);
                            }
                        }
                    }

                    location = fileToLink.getLocation();
                    // Relative locations are read as path-variable form; "../lib/x.c" becomes
                    // "PROJECT_LOC/../lib/x.c".
                    if (!location.isAbsolute()) {
                        String relativePathString = location.toString();
                        if (relativePathString.startsWith("../")) { //$NON-NLS-1$
                            // then it's located somewhere in the workspace
                            // outside of this project, so anchor it with the
                            // project location
                            relativePathString = "PROJECT_LOC/" + relativePathString; //$NON-NLS-1$
                        }
                        // assume raw eclipse format, i.e. PROJECT_LOC/BLAH
                        relativePathString = project.getPathVariableManager().convertFromUserEditableFormat(relativePathString, true);
                        location = CTIProjectCoreUtils.asURI(relativePathString);
                    }

                    // When the location cannot be resolved to an absolute URI, it is treated as a
                    // file.
                    boolean isFile = true;
                    boolean isFolder = false;
                    URI resolvedURI = project.getPathVariableManager().resolveURI(location);
                    if (resolvedURI.isAbsolute()) {
                        File physicalFile = new File(resolvedURI);
                        isFolder = physicalFile.isDirectory();
                        isFile = !isFolder;
                    }

                    target = null;
                    if (isFile) {
                        target = project.getFile(targetResourcePath);
                        resources.add(target);
                    } else if (isFolder) {
                        target = project.getFolder(targetResourcePath);
                        resources.add(target);
                    }

                    fileToLink.targetResource = target;
                    // An existing resource is never replaced by a link; a warning is reported
                    // instead.
                    if (!target.exists()) {
                        // ALLOW_MISSING_LOCAL lets the link be made even when the target does not
                        // exist yet.
                        if (isFile) {
                            ((IFile) target).createLink(location, IResource.ALLOW_MISSING_LOCAL, null);
                        } else if (isFolder) {
                            ((IFolder) target).createLink(location, IResource.ALLOW_MISSING_LOCAL, null);
                        }
                        target.refreshLocal(IResource.DEPTH_ZERO, null);

                        IManagedBuildInfo buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
                        // Build exclusion applies only to linked files, never to linked folders.
                        if (buildInfo != null && fileToLink.applicableConfigurations != null && isFile) {
                            for (IConfiguration configuration : buildInfo.getManagedProject().getConfigurations()) {
                                if (!fileToLink.applicableConfigurations.contains(configuration.getName())) {
                                    CTIProjectCoreUtils.excludeFromBuild((IFile) target, configuration, true);
                                }
                            }
                        }

                    } else {
                        callback.handleWarning(NLS.bind(CommonProjectCoreMessages.aProjectService_msg_resourceExists, fileName), 0);
                    }
                }
            }
        }

        return resources;
    }

    /**
     * Defines the new path variables in the specified project or workspace
     * scope. Path variables are marked project- or workspace-scope by setting
     * {@link PathVariableData#isProjectScope} to <code>true</code> or
     * <code>false</code> respectively. Variables that are already defined are
     * not overwritten.
     * 
     * @param pathVariables
     *            The path variables to define
     * @param project
     *            The project in which the variables will be defined. Workspace
     *            scope variables will be defined by the workspace
     *            {@link IPathVariableManager}
     * @param callback
     *            The callback used to report warnings/errors
     * @throws CoreException
     */
    public static void definePathVariables(Set<PathVariableData> pathVariables, IProject project, IServiceCallback callback) throws CoreException {

        // A null set is a no-op; the callback is not needed then.
        if (pathVariables == null) {
            return;
        }

        if (callback == null) {
            callback = NULL_CALLBACK;
        }

        IPathVariableManager workspacePathVars = ResourcesPlugin.getWorkspace().getPathVariableManager();

        IUserVarSupplier buildVarSupplier = UserVarSupplier.getInstance();
        // Workspace build variables are edited on a copy and written back once at the end.
        IStorableCdtVariables workspaceBuildVars = buildVarSupplier.getWorkspaceVariablesCopy();

        IPathVariableManager pathVars;
        IPath pathValue;
        URI uriValue;
        IStatus status;
        for (PathVariableData var : pathVariables) {
            pathVars = workspacePathVars;
            if (var.isProjectScope) {
                pathVars = project.getPathVariableManager();
            }

            // An existing variable is never overwritten; only a warning is reported.
            if (pathVars.isDefined(var.name)) {
                callback.handleWarning(NLS.bind(CommonProjectCoreMessages.aProjectService_msg_variableExists, var.name), 0);
            } else {

                status = pathVars.validateName(var.name);
                if (!status.isOK()) {
                    callback.handleError(NLS.bind(CommonProjectCoreMessages.aProjectService_msg_badVariableName, var.name), 0);
                    continue;
                }

                // The value may contain macros, so it is parsed with MacroContainingPath rather
                // than a plain path.
                pathValue = MacroContainingPath.fromOSString(pathVars.convertFromUserEditableFormat(var.value, false));
                uriValue = CTIProjectCoreUtils.asURI(pathValue.toString());
                status = pathVars.validateValue(pathValue);
                if (!status.isOK()) {
                    callback.handleError(NLS.bind(CommonProjectCoreMessages.aProjectService_msg_badVariableValue, var.value), 0);
                } else {
                    pathVars.setURIValue(var.name, uriValue);
                    if (var.isProjectScope) {
                        // project scope variables are also defined as build
                        // variables in every configuration
                        if (uriValue.isAbsolute()) {
                            ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
                            for (ICConfigurationDescription configurationDescription : projectDescription.getConfigurations()) {
                                // The build variable takes the raw, unconverted value, not the
                                // resolved URI.
                                buildVarSupplier.createMacro(var.name, 5, var.value.toString(), configurationDescription);
                            }
                            CoreModel.getDefault().setProjectDescription(project, projectDescription);
                        }
                    } else {
                        workspaceBuildVars.createMacro(var.name, 5, var.value.toString());
                    }
                }
            }
        }

        // Written back even when nothing changed.
        buildVarSupplier.setWorkspaceVariables(workspaceBuildVars);
    }

    /**
     * Defines the new build variables in the workspace or in the
     * configurations of the specified project, depending on
     * {@link BuildVariableData#contextType}.
     * 
     * @param variables
     *            The build variables to define
     * @param project
     *            The project in which the variables will be defined
     * @param callback
     *            The callback used to report warnings/errors
     * @throws CoreException
     */
    public static void defineBuildVariables(Set<BuildVariableData> variables, IProject project, IServiceCallback callback) throws CoreException {

        if (variables == null) {
            return;
        }

        // Without a C project description no variable is defined, in any context.
        ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(project);
        if (projectDescription == null) {
            return;
        }

        IUserVarSupplier macroSupplier = UserVarSupplier.getInstance();
        IStorableCdtVariables workspaceMacros = macroSupplier.getWorkspaceVariablesCopy();

        boolean workspaceModified = false;
        boolean projectModified = false;

        for (BuildVariableData var : variables) {
            // Context codes: 5 workspace, 4 project, 3 configuration; any other value is ignored
            // silently.
            if (var.contextType == 5) {
                // workspace context
                if (workspaceMacros.getMacro(var.name) == null) {
                    // do not overwrite a previously defined variable
                    workspaceMacros.createMacro(var.name, var.type, var.value);
                    workspaceModified = true;
                }
            } else if (var.contextType == 4) {
                // project context: defined in every configuration
                for (ICConfigurationDescription configurationDescription : projectDescription.getConfigurations()) {
                    // Project and configuration contexts overwrite existing macros; only workspace
                    // context keeps them.
                    macroSupplier.createMacro(var.name, var.type, var.value, configurationDescription);
                    projectModified = true;
                }
            } else if (var.contextType == 3) {
                // configuration context: defined in the applicable configurations
                for (ICConfigurationDescription configurationDescription : projectDescription.getConfigurations()) {
                    if (var.applicableConfigurations == null || var.applicableConfigurations.contains(configurationDescription.getName())) {
                        macroSupplier.createMacro(var.name, var.type, var.value, configurationDescription);
                        projectModified = true;
                    }
                }
            }
        }

        // Each store is written back only when it was changed, which avoids saving a project
        // description for nothing.
        if (workspaceModified) {
            macroSupplier.setWorkspaceVariables(workspaceMacros);
        }

        if (projectModified) {
            CoreModel.getDefault().setProjectDescription(project, projectDescription);
        }
    }

	/**
	 * Ensures that a folder exists in the workspace, creating it and its
	 * missing parents as virtual folders if necessary.
	 */
	private static void createVirtualFolder(IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		} else if (folder.getParent() instanceof IFolder) {
			createVirtualFolder((IFolder) folder.getParent());
		}
		folder.create(IResource.VIRTUAL, true, null);
	}
}

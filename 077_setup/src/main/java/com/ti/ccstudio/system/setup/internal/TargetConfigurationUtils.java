package com.ti.ccstudio.system.setup.internal;

import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.SystemSetupPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Helpers for the target configurations of projects.
 */
public class TargetConfigurationUtils {

	/** The project folder that holds the project's target configurations */
	public static final String PROJECT_CONFIG_DIR = "targetConfigs"; //$NON-NLS-1$

	/* the project setting of the active target configuration, kept by the IDE core */
	private static final String NODE__CORE = "com.ti.ccstudio.core"; //$NON-NLS-1$
	private static final String PREF__ACTIVE_CONFIG = "activeTargetConfiguration"; //$NON-NLS-1$

	private TargetConfigurationUtils() {
	}

	/**
	 * Makes the first target configuration file found in the project (its targetConfigs folder
	 * first, then the rest in name order) the project's active target configuration.
	 *
	 * @return the file made active, or null when the project has none
	 */
	public static IFile setFirstFoundTargetConfigToActive(IProject project) {
		IFile found = null;
		try {
			// The targetConfigs folder is searched first; if it gives nothing, the whole project
			// is searched, including that folder again.
			IResource configFolder = project.findMember(PROJECT_CONFIG_DIR);
			if (configFolder instanceof IContainer) {
				found = findFirst((IContainer) configFolder);
			}
			if (found == null) {
				found = findFirst(project);
			}
		} catch (CoreException x) {
			log(x);
		}
		if (found != null) {
			IEclipsePreferences prefs = new ProjectScope(project).getNode(NODE__CORE);
			// Stored relative to the project, e.g. "targetConfigs/a.ccxml".
			prefs.put(PREF__ACTIVE_CONFIG, found.getProjectRelativePath().toString());
			try {
				prefs.flush();
			} catch (BackingStoreException x) {
				log(x);
			}
		}
		return found;
	}

	private static IFile findFirst(IContainer container) throws CoreException {
		List<IResource> members = new ArrayList<IResource>(Arrays.asList(container.members()));
		// Sorted by name so the same file is chosen each time; files in a folder win over anything
		// in its subfolders.
		members.sort(Comparator.comparing(IResource::getName));
		for (IResource member : members) {
			if (member instanceof IFile
					&& DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION.equals(member.getFileExtension())) {
				return (IFile) member;
			}
		}
		for (IResource member : members) {
			// Folders whose names start with "." are never searched.
			if (member instanceof IContainer && !member.getName().startsWith(".")) { //$NON-NLS-1$
				IFile file = findFirst((IContainer) member);
				if (file != null) {
					return file;
				}
			}
		}
		return null;
	}

	private static void log(Throwable t) {
		// Without a running plug-in instance the error is dropped rather than logged.
		if (SystemSetupPlugin.getDefault() != null) {
			SystemSetupPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, SystemSetupPlugin.PLUGIN_ID, t.getMessage(), t));
		}
	}
}

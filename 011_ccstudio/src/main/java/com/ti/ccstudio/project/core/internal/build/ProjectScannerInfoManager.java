package com.ti.ccstudio.project.core.internal.build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Keeps the scanner information (include paths and preprocessor symbols) of projects, taken from
 * the build options of their active configuration.
 */
public class ProjectScannerInfoManager {

	public static final ProjectScannerInfoManager INSTANCE = new ProjectScannerInfoManager();

	/**
	 * Entries are never removed, so a project's info stays for the life of the JVM.
	 */
	private final Map<IProject, ProjectScannerInfo> projectsToInfos = new HashMap<IProject, ProjectScannerInfo>();

	private ProjectScannerInfoManager() {
	}

	/**
	 * @return the scanner information of the project, read from its build options on first use
	 */
	public synchronized ProjectScannerInfo getProjectScannerInfo(IProject project) {
		ProjectScannerInfo info = projectsToInfos.get(project);
		if (info == null) {
			// The entry is stored before it is read, but under the manager's lock, so no other
			// caller sees it before update has finished.
			projectsToInfos.put(project, info = new ProjectScannerInfo(project));
			info.update();
		}
		return info;
	}

	/**
	 * The include paths and symbols of one project.
	 */
	public static class ProjectScannerInfo implements IDiscoveredPathManager.IDiscoveredPathInfo {
		private final IProject project;
		private IPath[] includePaths = new IPath[0];
		private Map<String, String> symbols = new LinkedHashMap<String, String>();

		ProjectScannerInfo(IProject project) {
			this.project = project;
		}

		public IProject getProject() {
			return project;
		}

		/**
		 * Returns the held array itself, not a copy.
		 */
		public synchronized IPath[] getIncludePaths() {
			return includePaths;
		}

		public synchronized Map<String, String> getSymbols() {
			return symbols;
		}

		/**
		 * Reads the include-path and symbol options of the tools of the project's active
		 * configuration again.
		 */
		public synchronized void update() {
			// New collections are filled and swapped in at the end, so the getters return either
			// the old set or the new one, never a partial one.
			List<IPath> paths = new ArrayList<IPath>();
			Map<String, String> defines = new LinkedHashMap<String, String>();
			IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
			// A project without build info or a default configuration ends up with no paths and no
			// symbols.
			IConfiguration configuration = buildInfo != null ? buildInfo.getDefaultConfiguration() : null;
			if (configuration != null) {
				for (ITool tool : configuration.getTools()) {
					for (IOption option : tool.getOptions()) {
						try {
							if (option.getValueType() == IOption.INCLUDE_PATH) {
								// Paths of all tools are appended in tool order; duplicates are
								// kept.
								for (String path : option.getStringListValue()) {
									paths.add(Path.fromOSString(path));
								}
							} else if (option.getValueType() == IOption.PREPROCESSOR_SYMBOLS) {
								for (String symbol : option.getStringListValue()) {
									// Split at the first '=': "A=b=c" gives A -> "b=c", and "FOO"
									// gives FOO -> "". A symbol seen again takes the later value
									// but keeps its first position.
									int eq = symbol.indexOf('=');
									defines.put(eq < 0 ? symbol : symbol.substring(0, eq), eq < 0 ? "" : symbol.substring(eq + 1)); //$NON-NLS-1$
								}
							}
						} catch (BuildException x) {
							// an option without a value adds nothing
						}
					}
				}
			}
			includePaths = paths.toArray(new IPath[paths.size()]);
			symbols = defines;
		}
	}
}

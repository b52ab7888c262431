package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.IStorableCdtVariables;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * The Class MacroImporter.
 */
public class MacroImporter {

	public static final String MACRO_FILE_NAME = "macros.ini";

	/** The Constant REF__PROJ_NAME. */
	private static final String REF__PROJ_NAME = CTIProjectCoreUtils.createMacroRef("ProjName");

	/** The Constant REF__PROJECT_LOC. */
	private static final String REF__PROJECT_LOC = CTIProjectCoreUtils.createMacroRef("PROJECT_LOC");

	/** The Constant REF__PROJECT_ROOT. */
	private static final String REF__PROJECT_ROOT = CTIProjectCoreUtils.createMacroRef("PROJECT_ROOT");

	/** The Constant UNDERSCORE. */
	private static final String UNDERSCORE = "_";

	/** The build var supplier. */
	private static IUserVarSupplier buildVarSupplier = CCorePlugin.getUserVarSupplier();

	/** The workspace path var manager. */
	private static IPathVariableManager workspacePathVars = ResourcesPlugin.getWorkspace().getPathVariableManager();

	/** The macro file. */
	private final File macroFile;

	/** The overwrite. */
	private boolean overwrite;

	/** The project. */
	private IProject project;

	/** The macros. */
	private Map<String, String> macros;

	/** The resolved macros. */
	private final Map<String, String> resolvedMacros = new LinkedHashMap<>();

	/**
	 * Instantiates a new macro importer.
	 *
	 * @param macroFile
	 *            the macro file
	 * @param project
	 *            the project
	 */
	public MacroImporter(File macroFile, IProject project) {
		// This form imports into the given project; overwrite stays false and is not consulted for
		// project variables.
		super();
		this.macroFile = macroFile;
		this.project = project;
	}

	/**
	 * Instantiates a new macro importer.
	 *
	 * @param macroFile
	 *            the macro file
	 * @param overwrite
	 *            the overwrite
	 */
	public MacroImporter(File macroFile, boolean overwrite) {
		// This form imports into the workspace, since project stays null.
		super();
		this.macroFile = macroFile;
		this.overwrite = overwrite;
	}

	/**
	 * Runs the importer.
	 *
	 * @param monitor
	 *            the monitor
	 * @throws CoreException
	 *             Thrown if import operation fails.
	 */
	public void run(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		if (project != null) {
			// Allow modifying project files
			for (String fileName : new String[] { IProjectDescription.DESCRIPTION_FILE_NAME, ".cproject" }) {
				IFile file = project.getFile(fileName);
				if (file != null && file.exists() && file.isReadOnly()) {
					IStatus status = ResourcesPlugin.getWorkspace().validateEdit(new IFile[] { file },
							IWorkspace.VALIDATE_PROMPT);
					if (!status.isOK()) {
						throw new CoreException(status);
					}
				}
			}
		}
		doRun(monitor);
	}

	/**
	 * Do run.
	 *
	 * @param monitor
	 *            the monitor
	 * @throws CoreException
	 *             the core exception
	 */
	private void doRun(IProgressMonitor monitor) throws CoreException {
		Map<String, String> macros = loadMacros(macroFile);
		// Workspace build variables are edited on a copy and written back once, after all macros
		// are processed.
		IStorableCdtVariables workspaceBuildVars = buildVarSupplier.getWorkspaceVariablesCopy();
		boolean workspaceBuildVarsChanged = false;
		for (Map.Entry<String, String> entry : macros.entrySet()) {
			String macroName = entry.getKey();
			String macroValue = entry.getValue();
			macroName = preprocessMacroName(macroName);
			macroValue = preprocessMacroValue(macroValue);
			// Each macro is name-escaped, "$(X)" rewritten to "${X}", references expanded, then
			// the trailing separator dropped.
			IPath pathValue = MacroContainingPath.fromOSString(resolveMacroValue(macroName, macroValue))
					.removeTrailingSeparator();
			if (project != null) {
				createProjectVariable(macroName, pathValue);
			} else {
				createWorkspaceVariable(macroName, pathValue, workspaceBuildVars);
				workspaceBuildVarsChanged = true;
			}
		}
		if (workspaceBuildVarsChanged) {
			buildVarSupplier.setWorkspaceVariables(workspaceBuildVars);
		}
	}

	/**
	 * Load macros.
	 *
	 * @param macroFile
	 *            the macro file
	 * @return the macros
	 */
	private Map<String, String> loadMacros(File macroFile) {
		// The file is parsed only once per instance; later calls return the cached map.
		if (macros != null) {
			return macros;
		}
		macros = new LinkedHashMap<>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(macroFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("#") || line.startsWith("//")) {
					// Skip comment lines
					continue;
				}
				// Split on the first "=" only, so values may themselves contain "=". Lines without
				// "=" are ignored.
				String[] tokens = line.split("=", 2);
				if (tokens.length != 2) {
					// Skip lines that are not macro definitions
					continue;
				}
				String macroName = tokens[0].trim();
				String macroValue = tokens[1].trim();
				// Remove trailing semicolons
				while (macroValue.endsWith(";")) {
					macroValue = macroValue.substring(0, macroValue.length() - 1);
				}
				// Insertion order is kept; a repeated name keeps its first position but takes the
				// last value.
				macros.put(macroName, macroValue);
			}
		} catch (Exception x) {
			// Read errors are logged and whatever was parsed so far is still returned, possibly an
			// empty map.
			ProjectCorePlugin.log(x);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
		return macros;
	}

	/**
	 * Preprocess macro name.
	 *
	 * @param name
	 *            the name
	 * @return the string
	 */
	private String preprocessMacroName(String name) {
		if (project != null) {
			// Only the first ProjName reference is replaced with the project name.
			int start = name.indexOf(REF__PROJ_NAME);
			if (start != -1) {
				int end = start + REF__PROJ_NAME.length();
				name = name.substring(0, start) + project.getName() + name.substring(end);
			}
		}
		// Every non-word character becomes "_", e.g. "my-lib.root" becomes "my_lib_root".
		return escapeName(name);
	}

	/**
	 * Preprocess macro value.
	 *
	 * @param value
	 *            the value
	 * @return the string
	 */
	private String preprocessMacroValue(String value) {
		int start = value.indexOf('(');
		// Only parentheses directly preceded by "$" are converted; for example "$(A)/$(B)" becomes
		// "${A}/${B}". Scanning stops at the first "(" not preceded by "$".
		while (start > 0 && value.charAt(start - 1) == '$') {
			int end = value.indexOf(')', start + 1);
			if (end <= 0) {
				break;
			}
			String macroRef = value.substring(start + 1, end);
			value = value.substring(0, start) + '{' + macroRef + '}' + value.substring(end + 1);
			start = end;
			start = value.indexOf('(', start + 1);
		}
		return value;
	}

	/**
	 * Extract macro references.
	 *
	 * @param value
	 *            the value
	 * @return the list
	 */
	private List<String> extractMacroReferences(String value) {
		List<String> refs = new LinkedList<>();
		int start = value.indexOf('{');
		// Collects names from "${...}" references, stopping at the first "{" that is not preceded
		// by "$".
		while (start > 0 && value.charAt(start - 1) == '$') {
			int end = value.indexOf('}', start + 1);
			if (end <= 0) {
				break;
			}
			String macroRef = value.substring(start + 1, end);
			refs.add(macroRef);
			start = end;
			start = value.indexOf('{', start + 1);
		}
		return refs;
	}

	/**
	 * Resolve macro value.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @return the string
	 */
	private String resolveMacroValue(String name, String value) {
		try {
			return doResolveMacroValue(name, value, new HashSet<>());
		} catch (Exception e) {
			// On a reference cycle the value is used unexpanded.
			return value;
		}
	}

	/**
	 * Do resolve macro value.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @param recursionTrace
	 *            the recursion trace
	 * @return the string
	 * @throws Exception
	 */
	private String doResolveMacroValue(String name, String value, Set<String> recursionTrace) throws Exception {
		// Results are memoized per name across all macros of this import.
		String resolvedValue = resolvedMacros.get(name);
		if (resolvedValue != null) {
			return resolvedValue;
		}
		// Seeing a name again on the current resolution path means a cycle; the exception unwinds
		// to resolveMacroValue.
		if (recursionTrace.contains(name)) {
			throw new Exception();
		}
		recursionTrace.add(name);
		if (value != null) {
			resolvedValue = value;
			for (String refName : extractMacroReferences(value)) {
				String refValue = macros.get(refName);
				if (refValue != null) {
					refValue = preprocessMacroValue(refValue);
				}
				String resolvedRefValue = doResolveMacroValue(refName, refValue, recursionTrace);
				resolvedValue = resolvedValue.replaceAll(Pattern.quote(CTIProjectCoreUtils.createMacroRef(refName, false)),
						Matcher.quoteReplacement(resolvedRefValue));
			}
		} else {
			// A name not defined in the file stays as its own "${name}" reference.
			resolvedValue = CTIProjectCoreUtils.createMacroRef(name, false);
		}
		resolvedMacros.put(name, resolvedValue);
		return resolvedValue;
	}

	/**
	 * Creates the project variable.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @throws CoreException
	 *             the core exception
	 */
	private void createProjectVariable(String name, IPath value) throws CoreException {
		// Create path variable in the project (not workspace).
		IPathVariableManager projectPathVars = project.getPathVariableManager();
		IPath pathVarValue = value;
		IPath buildVarValue = value;
		// Values that are relative and do not start with a variable reference are anchored to the
		// project: PROJECT_LOC for the path variable, PROJECT_ROOT for the build variable.
		if (!value.isAbsolute() && (value.segmentCount() == 0 || !value.segment(0).startsWith("${"))) {
			// Relative values are made relative to the project location
			pathVarValue = MacroContainingPath.fromOSString(REF__PROJECT_LOC).append(value);
			buildVarValue = MacroContainingPath.fromOSString(REF__PROJECT_ROOT).append(value);
		}
		// Temporarily unset the workspace path variable of the same name while the project one is set.
		URI workspaceValue = workspacePathVars.getURIValue(name);
		if (workspaceValue != null) {
			workspacePathVars.setURIValue(name, null);
		}
		try {
			pathVarValue = MacroContainingPath
					.fromOSString(projectPathVars.convertFromUserEditableFormat(pathVarValue.toString(), false));
			projectPathVars.setURIValue(name, URIUtil.toURI(pathVarValue));
		} finally {
			// Restore workspace value, if needed
			if (workspaceValue != null) {
				workspacePathVars.setURIValue(name, workspaceValue);
			}
		}
		// Create build variable for the project
		ICProjectDescription pd = CoreModel.getDefault().getProjectDescription(project);
		// The same build variable is created in every configuration of the project, then the
		// description is saved once.
		for (ICConfigurationDescription cd : pd.getConfigurations()) {
			// 5: directory path value type
			buildVarSupplier.createMacro(name, 5, buildVarValue.toString(), cd);
		}
		CoreModel.getDefault().setProjectDescription(project, pd);
	}

	/**
	 * Creates the workspace variable.
	 *
	 * @param name
	 *            the name
	 * @param value
	 *            the value
	 * @param workspaceBuildVars
	 *            the workspace build vars
	 * @throws CoreException
	 *             the core exception
	 */
	private void createWorkspaceVariable(String name, IPath value, IStorableCdtVariables workspaceBuildVars)
			throws CoreException {
		boolean pathVarExists = workspacePathVars.isDefined(name);
		boolean macroExists = workspaceBuildVars.getMacro(name) != null;
		// Relative workspace values are resolved against the directory containing the macro file.
		if (!value.isAbsolute()) {
			value = Path.fromOSString(macroFile.getParent()).append(value);
		}
		// Existing workspace definitions are kept unless overwrite is set.
		if (overwrite || !macroExists) {
			// 5: directory path value type
			workspaceBuildVars.createMacro(name, 5, value.toString());
		}
		if (overwrite || !pathVarExists) {
			workspacePathVars.setURIValue(name, URIUtil.toURI(value));
		}
	}

	/**
	 * Escape name.
	 *
	 * @param name
	 *            the name
	 * @return the string
	 */
	private static String escapeName(String name) {
		// "\\W" matches any character other than letters, digits and underscore.
		return name.replaceAll("\\W", UNDERSCORE);
	}

}

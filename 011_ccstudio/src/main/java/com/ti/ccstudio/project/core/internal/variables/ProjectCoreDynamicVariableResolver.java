package com.ti.ccstudio.project.core.internal.variables;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.project.core.internal.IProjectUIDelegate;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.build.CCSMakefileGenerator;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

/**
 * The Class ProjectCoreDynamicVariableResolver.
 */
public class ProjectCoreDynamicVariableResolver implements IDynamicVariableResolver {

	/**
	 * Context holder.
	 */
	private class Context {

		/** The project. */
		private IProject project;

		/** The configuration. */
		private IConfiguration configuration;

		/**
		 * Instantiates a new context.
		 */
		private Context() {
		}

		/**
		 * Instantiates a new context.
		 *
		 * @param project
		 *            the project
		 * @param configuration
		 *            the configuration
		 */
		private Context(IProject project, IConfiguration configuration) {
			this.project = project;
			this.configuration = configuration;
		}

	}

	/** The Constant VAR__INSTALL_ROOT. */
	public static final String VAR__INSTALL_ROOT = "ccs_install_root";

	/** The Constant VAR__BASE_ROOT. */
	public static final String VAR__BASE_ROOT = "ccs_base_root";

	/** The Constant VAR__BUILD_VAR. */
	public static final String VAR__BUILD_VAR = "build_var";

	/** The Constant VAR__PROJECT_REF. */
	public static final String VAR__PROJECT_REF = "project_ref";

	@Override
	public String resolveValue(IDynamicVariable var, String arg) throws CoreException {
		// The two root variables ignore the argument and return OS-style paths.
		if (VAR__INSTALL_ROOT.equals(var.getName())) {
			return PathManager.INSTANCE.getProductDir().toOSString();
		} else if (VAR__BASE_ROOT.equals(var.getName())) {
			return PathManager.INSTANCE.getCCSBaseDir().toOSString();
		} else if (VAR__BUILD_VAR.equals(var.getName())) {
			return resolveValue__build_var(arg);
		} else if (VAR__PROJECT_REF.equals(var.getName())) {
			return resolveValue__project_ref(arg);
		}
		return null;
	}

	/**
	 * Resolve value build var.
	 *
	 * @param arg
	 *            the arg
	 * @return the string
	 * @throws BuildMacroException
	 */
	private String resolveValue__build_var(String arg) throws BuildMacroException {
		if (arg == null) {
			return null;
		}
		Context ctx = new Context();
		String varName = null;
		// "/proj/var" uses the active configuration of proj, while "/proj/cfg/var" names the
		// configuration. A lone "/proj" leaves the variable name null, so the result is null.
		if (arg.startsWith("/")) {
			// Argument form: "/<project_name>/<configuration_name>/<variable_name>
			String[] tokens = arg.substring(1).split("/", 3);
			if (tokens.length > 1) {
				ctx.project = ResourcesPlugin.getWorkspace().getRoot().getProject(tokens[0]);
				if (tokens.length > 2) {
					// Project and configuration names are specified - no context defaulting
					ctx.configuration = CTIProjectCoreUtils.findBuildConfigurationByName(tokens[1], ctx.project);
				} else {
					// Project name only is specified - default configuration name to active
					ctx.configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(ctx.project);
				}
				varName = tokens[tokens.length - 1];
			}
		} else {
			// Without a leading slash, the context comes from the makefile generator or the UI.
			ctx = getContext();
			varName = arg;
		}
		if (ctx == null || ctx.project == null || !ctx.project.exists()) {
			return null;
		}
		if (ctx.configuration == null) {
			return null;
		}
		if (varName == null) {
			return null;
		}
		// A build variable named build_var yields null rather than recursing.
		if (VAR__BUILD_VAR.equals(varName)) {
			// Recursive variable reference - return nothing
			return null;
		}
		// 3: configuration context
		IBuildMacro macro = ManagedBuildManager.getBuildMacroProvider().getMacro(varName, 3, ctx.configuration,
				true);
		if (macro == null) {
			// Macro is not defined
			return null;
		}
		// Path and path-list values are normalized to OS form; unknown types give null.
		switch (macro.getMacroValueType()) {
		case 1:
			// Text value
			return macro.getStringValue();
		case 2:
			// Text list - comma separated
			return composeValueString(macro.getStringListValue(), false);
		case 3:
		case 5:
		case 7:
			// Single path value
			return Path.fromOSString(macro.getStringValue()).toOSString();
		case 4:
		case 6:
		case 8:
			// Path list value
			return composeValueString(macro.getStringListValue(), true);
		default:
			return null;
		}
	}

	/**
	 * Resolve value project_ref.
	 *
	 * @param arg
	 *            the arg
	 * @return the string
	 * @throws BuildMacroException
	 */
	private String resolveValue__project_ref(String arg) throws BuildMacroException {
		if (arg == null) {
			return null;
		}
		Context ctx = getContext();
		if (ctx == null || ctx.project == null || !ctx.project.exists()) {
			return null;
		}
		if (ctx.configuration == null) {
			return null;
		}
		if (arg.startsWith("/")) {
			// Leading slash is permitted and stripped
			arg = arg.substring(1);
		}
		Map<IProject, AConfigurationSettings.ConfigurationReference> dependencies = CTIProjectCoreUtils.getDependencies(ctx.configuration);
		if (dependencies == null) {
			return null;
		}
		IProject referencedProject = ResourcesPlugin.getWorkspace().getRoot().getProject(arg);
		// Only projects that are dependencies of the context configuration resolve; any other
		// project gives null.
		AConfigurationSettings.ConfigurationReference configurationReference = dependencies.get(referencedProject);
		if (configurationReference == null) {
			return null;
		}
		String referenceString = referencedProject.getName();
		// A non-active reference adds its configuration name, e.g. "lib/Debug".
		if (configurationReference != AConfigurationSettings.ConfigurationReference.ACTIVE && configurationReference.reference != null) {
			referenceString += '/' + configurationReference.reference.getName();
		}
		return referenceString;
	}

	/**
	 * Compose value string.
	 *
	 * @param listValue
	 *            the list value
	 * @param isPath
	 *            the is path
	 * @return the string
	 */
	private static String composeValueString(String[] listValue, boolean isPath) {
		StringBuilder sb = new StringBuilder();
		if (isPath) {
			for (String item : listValue) {
				// Path items are joined with the platform path separator, falling back to ";" when
				// the property is not set.
				sb.append(Path.fromOSString(item).toOSString() + System.getProperty("path.separator", ";"));
			}
		} else {
			for (String item : listValue) {
				sb.append(item + ',');
			}
		}
		// Drops the one trailing separator; an empty list gives "".
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Gets the context.
	 *
	 * @return the context
	 */
	private Context getContext() {
		// The makefile generator's state takes priority over the UI's context project.
		CCSMakefileGenerator.MakefileGeneratorState makefileGeneratorState = CCSMakefileGenerator.state;
		if (makefileGeneratorState != null) {
			return new Context(makefileGeneratorState.project, makefileGeneratorState.configuration);
		}
		IProjectUIDelegate uiDelegate = ProjectCorePlugin.getDefault().getProjectUIDelegate();
		if (uiDelegate != null) {
			IProject project = uiDelegate.findContextProject();
			IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
			return new Context(project, configuration);
		}
		return null;
	}

}

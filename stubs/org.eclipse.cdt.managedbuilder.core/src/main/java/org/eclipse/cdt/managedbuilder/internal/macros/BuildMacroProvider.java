// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider: resolves ${...} build macros from the managed build's own macros, the tool-chain's macro supplier, the build environment and the workspace's variables.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.cdtvariables.ICdtVariable;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.IValueVariable;
import org.eclipse.core.variables.VariablesPlugin;

public class BuildMacroProvider implements IBuildMacroProvider {
	private static final BuildMacroProvider instance = new BuildMacroProvider();

	public static BuildMacroProvider getDefault() {
		return instance;
	}

	private static IConfiguration configurationOf(int contextType, Object contextData) {
		if (contextData instanceof IConfiguration) {
			return (IConfiguration) contextData;
		}
		if (contextData instanceof IOptionContextData) {
			return MbsMacroSupplier.configurationOf(((IOptionContextData) contextData).getHolder());
		}
		return null;
	}

	/** The value of the macro in the context and its parents, or null when it is not defined. */
	private String lookup(String name, int contextType, Object contextData) {
		String v = MbsMacroSupplier.getInstance().getValue(name, contextType, contextData);
		if (v != null) {
			return v;
		}
		IConfiguration cfg = configurationOf(contextType, contextData);
		if (cfg != null) {
			IToolChain tc = cfg.getToolChain();
			IConfigurationBuildMacroSupplier supplier = tc != null ? tc.getBuildMacroSupplier() : null;
			if (supplier != null) {
				IBuildMacro m = supplier.getMacro(name, cfg, this);
				if (m != null) {
					try {
						if (CdtVariableResolver.isStringListVariable(m.getValueType())) {
							return CdtVariableResolver.convertStringListToString(m.getStringListValue(), " "); //$NON-NLS-1$
						}
						return m.getStringValue();
					} catch (BuildMacroException e) {
						return null;
					}
				}
			}
			IBuildEnvironmentVariable env = ManagedBuildManager.getEnvironmentVariableProvider().getVariable(name, cfg, true, false);
			if (env != null) {
				return env.getValue();
			}
		}
		if (Platform.isRunning()) {
			IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
			IValueVariable var = manager.getValueVariable(name);
			if (var != null && var.getValue() != null) {
				return var.getValue();
			}
			// workspace variables such as ${workspace_loc:/project}
			int colon = name.indexOf(':');
			IDynamicVariable dynamic = manager.getDynamicVariable(colon < 0 ? name : name.substring(0, colon));
			if (dynamic != null) {
				try {
					return dynamic.getValue(colon < 0 ? null : name.substring(colon + 1));
				} catch (CoreException e) {
					return null;
				}
			}
		}
		return System.getenv(name);
	}

	/** A substitutor that resolves macros in the context; unknown macros are kept as references. */
	public IVariableSubstitutor getSubstitutor(final int contextType, final Object contextData, final String listDelimiter) {
		return getSubstitutor(contextType, contextData, listDelimiter, null);
	}

	/**
	 * listDelimiter is ignored in this stub, and each macro resolves to a single string, so list
	 * macros are never split into elements as CDT's substitutor does.
	 */
	private IVariableSubstitutor getSubstitutor(final int contextType, final Object contextData,
			final String listDelimiter, final String nonexistentValue) {
		return new IVariableSubstitutor() {
			@Override
			public String resolveToString(String macroName) throws CdtVariableException {
				String v = lookup(macroName, contextType, contextData);
				if (v == null) {
					return nonexistentValue != null ? nonexistentValue : CdtVariableResolver.createVariableReference(macroName);
				}
				// macros may refer to other macros
				if (v.contains("${") && !v.contains(CdtVariableResolver.createVariableReference(macroName))) { //$NON-NLS-1$
					v = CdtVariableResolver.resolveToString(v, this);
				}
				return v;
			}

			@Override
			public String[] resolveToStringList(String macroName) throws CdtVariableException {
				return new String[] { resolveToString(macroName) };
			}
		};
	}

	@Override
	public IBuildMacro getMacro(String macroName, int contextType, Object contextData, boolean includeParentContexts) {
		// includeParentContexts is ignored in this stub: lookup always falls back through the
		// supplier, the environment and the workspace, whereas CDT searches parent contexts only
		// when it is true.
		String v = lookup(macroName, contextType, contextData);
		return v != null ? new BuildMacro(macroName, ICdtVariable.VALUE_TEXT, v) : null;
	}

	@Override
	public String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType,
			Object contextData) throws BuildMacroException {
		if (value == null) {
			return null;
		}
		try {
			return CdtVariableResolver.resolveToString(value,
					getSubstitutor(contextType, contextData, listDelimiter, nonexistentMacrosValue));
		} catch (CdtVariableException e) {
			throw new BuildMacroException(e);
		}
	}

	/** Like resolveValue, but macros that are not defined here become make variable references $(name). */
	@Override
	public String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter,
			int contextType, Object contextData) throws BuildMacroException {
		if (value == null) {
			return null;
		}
		final IVariableSubstitutor inner = getSubstitutor(contextType, contextData, listDelimiter, null);
		final int ctx = contextType;
		final Object data = contextData;
		try {
			return CdtVariableResolver.resolveToString(value, new IVariableSubstitutor() {
				@Override
				public String resolveToString(String macroName) throws CdtVariableException {
					// A macro that lookup finds in the build environment is written here as its
					// value; CDT's makefile substitution can keep such environment variables as
					// $(name) references instead.
					if (lookup(macroName, ctx, data) == null) {
						return "$(" + macroName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					return inner.resolveToString(macroName);
				}

				@Override
				public String[] resolveToStringList(String macroName) throws CdtVariableException {
					return new String[] { resolveToString(macroName) };
				}
			});
		} catch (CdtVariableException e) {
			throw new BuildMacroException(e);
		}
	}
}

/*
 * Supplies CDT build macros for a managed-build configuration from three sources: delegates
 * obtained from the plug-in, named resolvers registered in the constructor or by subclasses, and a
 * subclass hook for dynamically named macros. getMacro checks them in that order and returns the
 * first hit, while getMacros gathers all three into one array. Both return null when the
 * configuration is null or its project does not exist. Subclasses build macros through the
 * protected factory helpers, which wrap values in CTIBuildVar with a CDT value type chosen from
 * the kind of value.
 */
package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.cdtvariables.CdtVariable;
import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.BuildMacroException;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.core.runtime.IPath;

public abstract class CTIConfigurationBuildMacroSupplier implements IConfigurationBuildMacroSupplier {
	/**
	 * One resolver can answer several macro names; the anonymous resolvers in the constructor
	 * override resolve to build one macro for the requested name.
	 */
	protected abstract class AResolver {
		private final String[] names;

		protected AResolver(String... names) {
			this.names = names;
		}
		
		public IBuildMacro resolve(String name, IConfiguration configuration) {
			return resolveAll(configuration).get(name);
		}

		/**
		 * Calls resolve for each name given at construction and keeps only non-null results, keyed
		 * by name in that same order.
		 */
		public Map<String, IBuildMacro> resolveAll(IConfiguration configuration) {
			Map<String, IBuildMacro> resolvedMacros = new LinkedHashMap<String, IBuildMacro>();
			
			for(String name : names) {
				IBuildMacro macro = resolve(name, configuration);
				if(macro != null) {
					resolvedMacros.put(name, macro);
				}
			}
			
			return resolvedMacros;
		}
	}
	
	/**
	 * Adapts a CDT variable to the build-macro interface, so one object serves both macro APIs.
	 */
	public static class CTIBuildVar extends CdtVariable implements IBuildMacro {
		public CTIBuildVar(String name, String value) {
			// 1: text value
			super(name, 1, value);
		}
		
		public CTIBuildVar(String name, IPath value) {
			// 7: any path value
			super(name, 7, value.toString());
		}
		
		public CTIBuildVar(String name, IPath value, boolean isFile) {
			// 3: file path value, 5: directory path value
			super(name, isFile ? 3 : 5, value.toString());
		}

		@Override
		public int getMacroValueType() {
			return getValueType();
		}

		/**
		 * IBuildMacro declares BuildMacroException, so the CDT exception is wrapped instead of
		 * being thrown directly; the list variant below does the same.
		 */
		@Override
		public String getStringValue() throws BuildMacroException {
			try {
				return super.getStringValue();
			}
			catch(CdtVariableException cve) {
				throw new BuildMacroException(cve);
			}
		}

		@Override
		public String[] getStringListValue() throws BuildMacroException {
			try {
				return super.getStringListValue();
			}
			catch(CdtVariableException cve) {
				throw new BuildMacroException(cve);
			}
		}
	}
	
	
	public static final String MACRO__PROJECT_ROOT = "PROJECT_ROOT";
	public static final String MACRO__BUILD_DIRECTORY = "BuildDirectory";
	public static final String MACRO__BUILD_ARTIFACT_PATH = "BuildArtifactFilePath";
	
	public static final String MACRO__COMPILER_FLAGS = "COMPILER_FLAGS";
	public static final String MACRO__LINKER_FLAGS = "LINKER_FLAGS";
	
	public static final String MACRO__CG_TOOL_ROOT = "CG_TOOL_ROOT";
	public static final String MACRO__CG_TOOL_INCLUDE_PATH = "CG_TOOL_INCLUDE_PATH";
	public static final String MACRO__CG_TOOL_SEARCH_PATH = "CG_TOOL_SEARCH_PATH";
	public static final String MACRO__CG_GCC_SEARCH_PATH = "CG_GCC_SEARCH_PATH";
	
	
	/**
	 * Older macro name kept resolvable; it yields the same directory as BuildDirectory.
	 */
	private static final String LEGACY__PROJECT_BUILD_DIR = "PROJECT_BUILD_DIR";
	
	/**
	 * Keyed by every name a resolver handles, so a resolver with two names is stored under both
	 * keys; insertion order is registration order.
	 */
	private final Map<String, AResolver> resolvers = new LinkedHashMap<String, AResolver>();
	
	
	protected CTIConfigurationBuildMacroSupplier() {
		registerResolver(new AResolver(
			MACRO__PROJECT_ROOT
		) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration) {
				IPath value = configuration.getOwner().getProject().getLocation();
				return createDirMacro(name, value);
			}
		});
		
		registerResolver(new AResolver(
			MACRO__BUILD_DIRECTORY,
			// Legacy name that resolves to the same build directory
			LEGACY__PROJECT_BUILD_DIR
		) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration) {
				IPath value = CTIProjectCoreUtils.getBuildDirectory(configuration);
				return createDirMacro(name, value);
			}
		});

		registerResolver(new AResolver(
			MACRO__BUILD_ARTIFACT_PATH
		) {
			@Override
			public IBuildMacro resolve(String name, IConfiguration configuration) {
				IPath value = CTIProjectCoreUtils.getBuildArtifactLocation(configuration);
				return createFileMacro(name, value);
			}
		});
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Only invoked when the project associated with the specified configuration exists.
	 */
	public final IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider) {
		IBuildMacro macro = null;
		
		// Precedence: delegate macros win over registered resolvers, which win over dynamically
		// named macros. For example, if a delegate also supplies PROJECT_ROOT, its value is
		// returned and the resolver is never called.
		if(configuration != null && configuration.getOwner().getProject().exists()) {
			macro = getDelegateMacros(configuration).get(macroName);
			if(macro != null) {
				return macro;
			}
			
			// A registered name is answered by its resolver even when resolve returns null, and
			// the dynamic map is then not consulted.
			AResolver resolver = resolvers.get(macroName);
			if(resolver != null) {
				return resolver.resolve(macroName, configuration);
			}
			
			macro = getDynamicallyNamedMacros(configuration).get(macroName);
			if(macro != null) {
				return macro;
			}
		}
		
		// Still null when the configuration is null, the project does not exist, or no source
		// knows the name.
		return macro;
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * IMPORTANT: Must also contain all macros returned by {@link #getMacro(String, IConfiguration, IBuildMacroProvider)}
	 *            for any given <code>configuration</code>.  Only invoked when the project
	 *            associated with the specified configuration exists.
	 */
	public final IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider) {
		IBuildMacro[] macros = null;
		
		if(configuration != null && configuration.getOwner().getProject().exists()) {
			// Sources are appended in the reverse of getMacro's lookup order: dynamic macros
			// first, then each resolver map entry, then delegate macros.
			List<IBuildMacro> macrosList = new LinkedList<IBuildMacro>();
		
			macrosList.addAll(getDynamicallyNamedMacros(configuration).values());
			for(AResolver resolver : resolvers.values()) {
				macrosList.addAll(resolver.resolveAll(configuration).values());
			}
			macrosList.addAll(getDelegateMacros(configuration).values());
			
			// With no existing project the result stays null rather than an empty array.
			macros = macrosList.toArray(new IBuildMacro[macrosList.size()]);
		}
		
		return macros;
	}

	private Map<String, IBuildMacro> getDelegateMacros(IConfiguration configuration) {
		Map<String, IBuildMacro> allMacros = new LinkedHashMap<String, IBuildMacro>();
		
		// Maps are merged in the order the plug-in returns the delegates, so a later delegate
		// replaces an earlier one's macro of the same name; null maps are skipped.
		for(IConfigurationBuildMacroSupplierDelegate d : CommonProjectCorePlugin.getDefault().getConfigurationBuildMacroSupplierDelegates(configuration)) {
			Map<String, IBuildMacro> m = d.getMacros(configuration);
			if(m != null) {
				allMacros.putAll(m);
			}
		}
		
		return allMacros;
	}
	
	/**
	 * Specifically provides support for user-defined named macros, as opposed to what is resolved in the AResolver stuff.
	 * 
	 * Only invoked when the project associated with the specified configuration exists.
	 */
	protected Map<String, IBuildMacro> getDynamicallyNamedMacros(IConfiguration configuration) {
		// The empty default means this source adds nothing unless a subclass supplies macros.
		Map<String, IBuildMacro> macros = new HashMap<String, IBuildMacro>();
		// override in subclass
		return macros;
	}
	
	/**
	 * Maps each name the resolver declares to it; registering another resolver for an existing
	 * name replaces the earlier mapping.
	 */
	protected void registerResolver(AResolver resolver) {
		for(String name : resolver.names) {
			resolvers.put(name, resolver);
		}
	}
	
	/**
	 * The directory, file, path and text helpers differ only in which CTIBuildVar constructor they
	 * call, and so in the value type.
	 */
	protected static IBuildMacro createDirMacro(String name, IPath value) {
		return new CTIBuildVar(name, value, false);
	}
	
	protected static IBuildMacro createFileMacro(String name, IPath value) {
		return new CTIBuildVar(name, value, true);
	}
	
	protected static IBuildMacro createPathMacro(String name, IPath value) {
		return new CTIBuildVar(name, value);
	}
	
	protected static IBuildMacro createMacro(String name, String value) {
		return new CTIBuildVar(name, value);
	}
	
	/**
	 * Static helpers let delegates and subclasses fill a name-to-macro map, keyed by the name
	 * stored in the macro; an existing entry with that name is overwritten.
	 */
	public static void registerDirMacro(Map<String, IBuildMacro> registry, String macroName, IPath macroValue) {
		registry.put(macroName, createDirMacro(macroName, macroValue));
	}
	
	public static void registerFileMacro(Map<String, IBuildMacro> registry, String macroName, IPath macroValue) {
		registry.put(macroName, createFileMacro(macroName, macroValue));
	}
	
	public static void registerPathMacro(Map<String, IBuildMacro> registry, String macroName, IPath macroValue) {
		registry.put(macroName, createPathMacro(macroName, macroValue));
	}
	
	public static void registerMacro(Map<String, IBuildMacro> registry, String macroName, String macroValue) {
		registry.put(macroName, createMacro(macroName, macroValue));
	}
}

/*
 * Initializes a CDT managed-build configuration in four phases: pre-initialize (arguments),
 * configuration structure, build options, and post-initialize (settings and output type). It works
 * either from scratch or from a source configuration. Each phase runs a subclass hook first and
 * then every delegate the plugin returns for the target configuration, so delegates see what the
 * subclass did. A ModelChangeLogger is held in a field only while initialize or
 * initializeFromExisting runs, and the public log methods drop messages outside that window.
 * Option copying pairs tools and their per-resource tools, maps ids, values and enumerated
 * literals through an optional copier delegate or overridable hooks, and merges string lists while
 * keeping source order.
 */
package com.ti.common.project.core.internal.initializer;

import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.model.ModelChangeLogger;
import com.ti.common.project.core.internal.settings.AConfigurationSettings;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;

public abstract class AConfigurationInitializer {

	/**
	 * Non-null only while initialize or initializeFromExisting runs; it is created at their start
	 * and disposed and cleared in their finally blocks.
	 */
	private ModelChangeLogger logger;
	
	protected IProject project;
	protected IConfiguration configuration;
	protected IManagedBuildInfo buildInfo;
	
	/**
	 * Derives project and buildInfo once from the target configuration; they are not refreshed
	 * later if the configuration's owner changes.
	 */
	protected AConfigurationInitializer(IConfiguration configuration) {
		this.configuration = configuration;
		project = configuration.getOwner().getProject();
		buildInfo = CTIProjectCoreUtils.getBuildInfo(project);
	}
	
	/**
	 * Full initialization, no copying.
	 */
	public final void initialize(Map<String, Object> args) {
		// Unlike initializeFromExisting, failures are only logged and nothing is returned; the
		// dirty flag is set only if every phase finishes without throwing.
		logger = new ModelChangeLogger(configuration.getManagedProject().getOwner().getProject());
		try {
			// The pre-initialize result is ignored here, so all phases run even when the subclass
			// hook or a delegate returned false.
			internalPreInitialize(args, null);
			internalInitializeConfiguration(args);
			internalInitializeBuildOptions(args);
			internalPostInitialize(args, null);
			configuration.setDirty(true);
		} catch (final Exception x) {
			logger.logError(x);
		} finally {
			logger.dispose();
			logger = null;
		}
	}

	/**
	 * @return true if the operation succeeded, false otherwise.
	 */
	public final boolean initializeFromExisting(IConfiguration s_configuration, boolean copyBuildOptions, Map<String, Object> args) {

		boolean success = false;
		
		logger = new ModelChangeLogger(configuration.getManagedProject().getOwner().getProject());
		try {

			// When false (the subclass hook or a delegate vetoed), the other phases are skipped,
			// but the configuration is still marked dirty and success still depends on what was
			// logged.
			final boolean proceed = internalPreInitialize(args, s_configuration);
			
			if (proceed) {
				internalInitializeConfiguration(args, s_configuration);
				internalInitializeBuildOptions(args, s_configuration, copyBuildOptions);
				internalPostInitialize(args, s_configuration);
			}
			
			configuration.setDirty(true);
			
			// Errors caught inside the phases, such as per-option BuildExceptions, are logged to
			// this logger rather than thrown, so this check is how they reach the result.
			success = (logger.problemsFound() == false);

		} catch (final Exception x) {

			logger.logError(x);
			
		} finally {

			logger.dispose();
			logger = null;
		}
		
		return success;
	}
	
	/**
	 * Collect initializer arguments from an existing project.
	 * Some arguments are collected from an existing project, some are
	 * overridden by values passed in.
	 */
	public final Map<String, Object> collectInitializerArguments(IConfiguration s_configuration, Map<String, Object> overrides) {

		// Baseline arguments come from the source tool chain's output type, device, endianness,
		// tool version and output format properties.
		final IToolChainPropertyProvider s_tcpp = CTIProjectCoreUtils.getToolChainPropertyProvider(s_configuration.getToolChain());

		final Map<String, Object> args = CTIInitializerCommand.createArguments(
			s_tcpp.getOutputType(),
			s_tcpp.getDeviceFamily(),
			s_tcpp.getDeviceVariant(),
			s_tcpp.getDeviceId(),
			s_tcpp.getDevicePartNumber(),
			s_tcpp.isRealDevice(),
			s_tcpp.getEndianness(),
			s_tcpp.getToolVersion(),
			s_tcpp.getOutputFormat());
		
		// Only non-null overrides replace collected values, so an override {k=null} keeps the
		// value read from the source while {k=v} replaces it with v.
		for (final Map.Entry<String, Object> e: overrides.entrySet()) {
			if (e.getValue() != null) {
				args.put(e.getKey(), e.getValue());
			}
		}

		// Run the type-specific do method
		doCollectInitializerArguments(s_configuration, args);

		// Run the delegates if required
		final List<AConfigurationInitializerDelegate> delegates = getConfigurationInitializerDelegates();
		// Delegates run after the subclass hook and may add or overwrite any argument, so their
		// values win over both the source and the overrides.
		for (final AConfigurationInitializerDelegate delegate: delegates) {
			delegate.collectInitializerArguments(s_configuration, args);
		}
		
		return args;
	}

	/**
	 * Stub method.
	 */
	protected void doCollectInitializerArguments(IConfiguration s_configuration, Map<String, Object> out_args) {
	}
	
	/**
	 * Copy build options from one tool to another.
	 */
	public final void copyBuildOptions(ITool t_tool, ITool s_tool, AOptionCopierDelegate optionCopierDelegate) {
		// Top-level tool options are copied first; per-resource tools are handled only when both
		// tools sit directly under tool chains, since that is how their configurations are
		// reached.
		doCopyBuildOptions(t_tool, s_tool, optionCopierDelegate);
		
		if ((s_tool.getParent() instanceof IToolChain) && (t_tool.getParent() instanceof IToolChain)) {
			final IConfiguration s_configuration = ((IToolChain) s_tool.getParent()).getParent();
			final IConfiguration t_configuration = ((IToolChain) t_tool.getParent()).getParent();

			// Walks the target's resource infos rather than the source's, so only files and
			// folders that already exist in the target receive options; the root folder is skipped
			// because the tool-level copy above covers it.
			for (final IResourceInfo t_resourceInfo: t_configuration.getResourceInfos()) {
				if (t_resourceInfo == t_configuration.getRootFolderInfo()) {
					continue;
				}
	
				// The true argument asks for an exact path match, so a target file info is never
				// paired with a source parent folder's info.
				final IResourceInfo s_resourceInfo = s_configuration.getResourceInfo(t_resourceInfo.getPath(), true);
				if (s_resourceInfo == null) {
					continue;
				}
	
				this.doCopyBuildOptions(t_resourceInfo, s_resourceInfo, t_tool, s_tool, optionCopierDelegate);
			}
		}
	}
	
	private boolean internalPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {

		// Patch the arguments if a source configuration is specified
		if (s_configuration != null) {
			// The caller's args act as overrides, so their non-null values survive while missing
			// or null entries are filled from the source; the merged map is written back into the
			// caller's map.
			args.putAll(collectInitializerArguments(s_configuration, args));
		}
		
		// Run the type-specific do method
		boolean success = doPreInitialize(args, s_configuration);

		// Run the delegates if required
		final List<AConfigurationInitializerDelegate> delegates = getConfigurationInitializerDelegates();
		for (final AConfigurationInitializerDelegate delegate: delegates) {
			// The && short-circuits, so once any step returns false the remaining delegates'
			// preInitialize is not called.
			success = success && delegate.preInitialize(configuration, s_configuration, args, this);
		}
		
		return success;
	}
	
	/**
	 * Stub method.
	 */
	protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration) {
		return true;
	}
	
	private void internalPostInitialize(Map<String, ?> args, IConfiguration s_configuration) throws CoreException {

		// For a copy, args already hold the source's output type unless the caller overrode it.
		final OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
		final AConfigurationSettings settings = CTIProjectCoreUtils.getConfigurationSettings(configuration);
		// The output type is set after this copy, so the value from args is the one left in place
		// even if the copy changed it.
		if (s_configuration != null) {
			settings.copyRemainingSettingsFrom(s_configuration);
		}
		settings.setOutputType(outputType);

		// Run the type-specific do method
		doPostInitialize(args, s_configuration);

		// Run the delegates if required
		final List<AConfigurationInitializerDelegate> delegates = getConfigurationInitializerDelegates();
		for (final AConfigurationInitializerDelegate delegate: delegates) {
			delegate.postInitialize(configuration, s_configuration, args, this);
		}
	}
	
	/**
	 * Stub method.
	 */
	protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration) {
	}
	
	private void internalInitializeConfiguration(Map<String, ?> args) throws Exception {
		internalInitializeConfiguration(args, null);
	}
	
	private void internalInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration) throws Exception {
		
		// Throws IllegalArgumentException if source and target are the same object, because the
		// loop below clears the target's resource infos that the copy would then need to read.
		Assert.isLegal(s_configuration != configuration);

		// Remove all existing resource info objects
		for (final IResourceInfo resourceInfo: configuration.getResourceInfos()) {
			if (resourceInfo == configuration.getRootFolderInfo()) {
				continue;
			}

			configuration.removeResourceInfo(resourceInfo.getPath());
		}

		// Run the type-specific do method
		this.doInitializeConfiguration(args, s_configuration);
		
		// Run the configuration extension delegates
		final List<AConfigurationInitializerDelegate> delegates = this.getConfigurationInitializerDelegates();
		for (final AConfigurationInitializerDelegate delegate: delegates) {
			delegate.initializeConfiguration(configuration, s_configuration, args, this);
		}
		
		if (s_configuration != null) {
			
			configuration.setArtifactName(s_configuration.getArtifactName());
			configuration.setArtifactExtension(s_configuration.getArtifactExtension());
			
			// Builder settings are copied only when the source has its own builder rather than one
			// defined by an extension.
			if (s_configuration.getBuilder().isExtensionElement() == false) {
				((Builder)configuration.getEditableBuilder()).copySettings((Builder) s_configuration.getBuilder(), true);
			}
	
			// Recreates each source file and folder info at the same path; folder infos get
			// nothing more here, and their options may come later through the build-option phase.
			for (final IResourceInfo s_resourceInfo: s_configuration.getResourceInfos()) {
				
				if (s_resourceInfo == s_configuration.getRootFolderInfo()) {
					continue;
				}
				
				if (s_resourceInfo instanceof IFolderInfo) {
					configuration.createFolderInfo(s_resourceInfo.getPath());
					
				} else if (s_resourceInfo instanceof IFileInfo) {
	
					final IFileInfo s_fileInfo = (IFileInfo) s_resourceInfo;
					final IFileInfo t_fileInfo = configuration.createFileInfo(s_resourceInfo.getPath());
					t_fileInfo.setRcbsApplicability(s_fileInfo.getRcbsApplicability());
					
					for (final ITool s_fileInfoTool: s_fileInfo.getTools()) {
	
						// Only custom build step tools are recreated, with no super-class, copying
						// id, name, command, input types with their additional inputs, and output
						// types with their names.
						if (s_fileInfoTool.getCustomBuildStep() == false) {
							continue;
						}
	
						final ITool s_rcbsTool = s_fileInfoTool; 
						final ITool t_rcbsTool = t_fileInfo.createTool(/* superClass */ null, s_rcbsTool.getId(), s_rcbsTool.getName(), /* isExtensionElement */ false);
						t_rcbsTool.setCustomBuildStep(true);
						t_rcbsTool.setToolCommand(s_rcbsTool.getToolCommand());
		
						for (final IInputType s_rcbsToolInputType: s_rcbsTool.getInputTypes()) {
							final IInputType t_rcbsToolInputType = t_rcbsTool.createInputType(null, s_rcbsToolInputType.getId(), s_rcbsToolInputType.getName(), false);
	
							for (final IAdditionalInput s_rcbsToolInputTypeAdditionalInput: s_rcbsToolInputType.getAdditionalInputs()) {
								// Additional input paths and output names are joined with ';' into
								// the single string these create and set calls take.
								final IAdditionalInput t_rcbsToolInputTypeAdditionalInput = t_rcbsToolInputType.createAdditionalInput(
									CDataUtil.arrayToString(s_rcbsToolInputTypeAdditionalInput.getPaths(), ";"));
								t_rcbsToolInputTypeAdditionalInput.setKind(s_rcbsToolInputTypeAdditionalInput.getKind());
							}
						}
	
						for (final IOutputType s_rcbsToolOutputType: s_rcbsTool.getOutputTypes()) {
							final IOutputType t_rcbsToolOutputType = t_rcbsTool.createOutputType(null, s_rcbsToolOutputType.getId(), s_rcbsToolOutputType.getName(), false);
							t_rcbsToolOutputType.setOutputNames(CDataUtil.arrayToString(s_rcbsToolOutputType.getOutputNames(), ";"));
						}
					}
				}
			}
		}

		// Pushes the rebuilt managed-build model into the core settings after the subclass, the
		// delegates and the copy have all changed it.
		ManagedBuildManager.updateCoreSettings(configuration);
	}
	
	protected abstract void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration) throws Exception;
	
	private void internalInitializeBuildOptions(Map<String, ?> args) {
		internalInitializeBuildOptions(args, null, false);
	}
	
	/**
	 * Order: device-specified options, then either new-project defaults (no source) or copied
	 * options (source and copyBuildOptions true), then remaining options, then delegates. With a
	 * source and copyBuildOptions false, neither defaults nor copied options are applied.
	 */
	private void internalInitializeBuildOptions(Map<String, ?> args, IConfiguration s_configuration, boolean copyBuildOptions) {
		this.doInitializeDeviceSpecifiedBuildOptions(args);
		if (s_configuration == null) {
			this.doInitializeNewProjectBuildOptions(args);
		}
		else if (copyBuildOptions == true){
			internalCopyBuildOptions(args, s_configuration);
		}
		
		this.doInitializeRemainingBuildOptions(args);
				
		final List<AConfigurationInitializerDelegate> delegates = this.getConfigurationInitializerDelegates();
		for (final AConfigurationInitializerDelegate delegate: delegates) {
			delegate.initializeBuildOptions(configuration, s_configuration, args, this);
		}
	}
	
	protected abstract void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args);
	protected abstract void doInitializeNewProjectBuildOptions(Map<String, ?> args);
	protected abstract void doInitializeRemainingBuildOptions(Map<String, ?> args);
	
	/**
	 * Copy build options from one configuration to another.
	 */
	private void internalCopyBuildOptions(Map<String, ?> args, IConfiguration s_configuration) {

		final IConfiguration t_configuration = configuration;
		
		final IToolChain s_toolChain = s_configuration.getToolChain();
		final IToolChain t_toolChain = t_configuration.getToolChain();

		// Base ids come from the target tool chain, so tools present only in the source are
		// ignored.
		final Set<String> toolBaseIds = CTIProjectCoreUtils.getSupportedToolBaseIds(t_toolChain);

		// Copy & convert the top-level tool options
		for (final String toolBaseId: toolBaseIds) {

			final ITool[] s_tools = CTIProjectCoreUtils.getToolsByBaseId(s_toolChain, toolBaseId);
			final ITool[] t_tools = CTIProjectCoreUtils.getToolsByBaseId(t_toolChain, toolBaseId);
			
			// A base id missing on either side is skipped; otherwise only the first tool of each
			// side is paired, and the null delegate routes conversion to the overridable do*
			// hooks.
			if ((s_tools.length == 0) || (t_tools.length == 0)) {
				continue;
			}

			copyBuildOptions(t_tools[0], s_tools[0], null);
		}
		
		// Run the delegates if required
		final List<AConfigurationInitializerDelegate> delegates = this.getConfigurationInitializerDelegates();
		for (final AConfigurationInitializerDelegate delegate: delegates) {
			delegate.copyBuildOptions(configuration, s_configuration, args, this);
		}
	}

	/**
	 * Copy build options from one resource configuration to another.
	 */
	protected final void doCopyBuildOptions(IResourceInfo t_resourceInfo, IResourceInfo s_resourceInfo, ITool t_parentTool, ITool s_parentTool, AOptionCopierDelegate optionCopierDelegate) {

		// Folder infos contribute their filtered tool lists instead of all their tools.
		ITool[] s_tools = s_resourceInfo.getTools();
		if (s_resourceInfo instanceof IFolderInfo) {
			s_tools = ((IFolderInfo) s_resourceInfo).getFilteredTools();
		}
		
		ITool[] t_tools = t_resourceInfo.getTools();
		if (t_resourceInfo instanceof IFolderInfo) {
			t_tools = ((IFolderInfo) t_resourceInfo).getFilteredTools();
		}
				
		for (final ITool s_restool: s_tools) {
			// Only source resource tools derived directly from the source parent tool are copied;
			// each is paired with a target tool looked up by the id of the parent tool's root
			// super-class.
			if (s_restool.getSuperClass() != s_parentTool) {
				continue;
			}

			final String parentTool_baseId = CTIProjectCoreUtils.getRootSuperClass(s_parentTool).getId();
			final ITool t_restool = CTIProjectCoreUtils.getFirstToolBySuperClassId(t_tools, parentTool_baseId);
			if (t_restool == null) {
				continue;
			}

			doCopyBuildOptions(t_restool, s_restool, optionCopierDelegate);
		}
	}
	
	/**
	 * Copy build options from one tool configuration to another.
	 */
	protected void doCopyBuildOptions(ITool t_tool, ITool s_tool, AOptionCopierDelegate optionCopierDelegate) {

		// A delegate that returns true has copied everything itself, and the generic loop is
		// skipped.
		if (
			(optionCopierDelegate != null) &&
			(optionCopierDelegate.copyBuildOptions(t_tool, s_tool, this) == true)
		) { 
			return;
		}
		
		try {
			
			for (final IOption s_option: s_tool.getOptions()) {

				// Only options held directly by this tool
				if (s_option.getOptionHolder() != s_tool) {
					continue;
				}
															
				// The id is taken from the root super-class with trailing numeric tokens removed,
				// giving a stable key for conversion; for example a.b.c.d.e.f.123 becomes
				// a.b.c.d.e.f.
				final IOption s_baseOption = CTIProjectCoreUtils.getRootSuperClass(s_option);
				final String s_optionId = stripNumericTags(s_baseOption.getId());
			
				final String t_id = convertOptionId(s_option, s_optionId, t_tool, s_tool, optionCopierDelegate);
				// A null id from the delegate or hook means the option is not copied.
				if (t_id == null) {
					continue;
				}
				
				// Look up the target option by its super-class ID
				IOption t_option = (IOption) t_tool.getOptionBySuperClassId(t_id);
				if (t_option == null) {
					// A missing target option is only a warning, and copying goes on with the next
					// option.
					logWarning(t_tool, MessageFormat.format("Unresolved option: {0}", t_id));
					continue;
				}

				final Object originalValue = s_option.getValue();
				
				try {
					Object copiedValue = convertOptionValue(t_option, s_option, s_optionId, originalValue, t_tool, s_tool, optionCopierDelegate);
					// A null from value conversion skips the option and leaves the target
					// untouched.
					if (copiedValue == null) {
						continue;
					}
					
					// Merge the new value with the original value if original
					// or preloaded value is a list and the option takes multiple
					// items; try to preserve ordering as much as possible
					if ((t_option.getBasicValueType() == IOption.STRING_LIST) && (copiedValue instanceof List)) {
						
						// The target's current items come first, then the copied ones, with
						// duplicates dropped; items also in the original source value are then
						// moved to the front in source order. Example: target [x, y], copied [y,
						// z], original [z, y] gives {x, y, z}, reordered to z, y, x.
						Set<String> newValue = new LinkedHashSet<String>();
						newValue.addAll((List<String>) t_option.getValue());
						newValue.addAll((List<String>) copiedValue);						

						if (originalValue instanceof List) {
							Set<String> reorderedNewValue = new LinkedHashSet<String>();

							for (final String s: (List<String>) originalValue) {
								if (newValue.contains(s)) {
									reorderedNewValue.add(s);
									newValue.remove(s);
								}
							}

							reorderedNewValue.addAll(newValue);
							newValue = reorderedNewValue;
						}
						
						copiedValue = new LinkedList<String>(newValue);
					}

					// Literals are converted only when both options are enumerated, and after
					// value conversion, so the literal passed on is the already converted value.
					if ((t_option.getValueType() == IOption.ENUMERATED) && (s_option.getValueType() == IOption.ENUMERATED)) {
						
						copiedValue = convertEnumeratedLiteral(t_option, s_option, s_optionId, (String) copiedValue, t_tool, s_tool, optionCopierDelegate);						
					}

					CTIProjectCoreUtils.setBuildOption(t_tool, t_option, copiedValue);
					
				} catch (final BuildException be) {
										
					// A BuildException affects only this option and the next one is tried; any
					// other exception ends copying for this whole tool and is logged below.
					logError(t_tool, be);
				}
			}

		} catch (final Exception x) {

			logError(t_tool, x);
		}
	}

	/**
	 * A given copier delegate fully replaces the overridable hook, here for ids and likewise below
	 * for values and enumerated literals; the delegate receives fewer arguments than the hook.
	 */
	private String convertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool, AOptionCopierDelegate optionCopierDelegate) {
		if (optionCopierDelegate != null) {
			return optionCopierDelegate.convertOptionId(s_optionId, t_tool);	
		}
		else {
			return doConvertOptionId(s_option, s_optionId, t_tool, s_tool);
		}
	}

	private Object convertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value, ITool t_tool, ITool s_tool,
		AOptionCopierDelegate optionCopierDelegate) throws BuildException {
		
		if (optionCopierDelegate != null) {
			return optionCopierDelegate.convertOptionValue(s_optionId, value, t_tool, s_tool);
		}
		else {
			return doConvertOptionValue(t_option, s_option, s_optionId, value, t_tool, s_tool);
		}
	}

	protected String convertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId, String literal, ITool t_tool, ITool s_tool,
		AOptionCopierDelegate optionCopierDelegate) {

		if (optionCopierDelegate != null) {
			return optionCopierDelegate.convertEnumeratedLiteral(s_optionId, literal, t_tool);
		}
		else {
			return doConvertEnumeratedLiteral(t_option, s_option, s_optionId, literal, t_tool, s_tool);
		}
	}

	/**
	 * Override this method to alter option ID's.
	 */
	protected String doConvertOptionId(IOption s_option, String s_optionId, ITool t_tool, ITool s_tool) {
		// Stub method
		
		// Return the given option ID
		return s_optionId;
	}

	/**
	 * Override this method to alter option values.
	 */
	protected Object doConvertOptionValue(IOption t_option, IOption s_option, String s_optionId, Object value, ITool t_tool, ITool s_tool)
		throws BuildException {

		// Stub method
		
		// Return the given option value
		return value;
	}
	
	/**
	 * Override this method to alter enum value ID's.
	 */
	protected String doConvertEnumeratedLiteral(IOption t_option, IOption s_option, String s_optionId, String literal, ITool t_tool, ITool s_tool) {
		
		// Stub method
		
		// Return the given literal
		return literal;
	}
	
	/**
	 * Returns the last token after numeric tags are removed; for example a.b.c.d.e.f.g.7 splits to
	 * a, b, c, d, e.f, g, 7, drops 7 and yields g.
	 */
	protected static String extractOptionTag(String id) {
		
		final List<String> tokens = splitString(stripNumericTags(id));
		return tokens.get(tokens.size() - 1);
	}
	
	/**
	 * The versioned token must contain '_': its part before the first '_' is kept and the rest is
	 * replaced by the suffix composed from the version, e.g. a.b.c.d.x_1.5.g keeps x at that
	 * token.
	 */
	protected static String replaceOptionVersion(String id, Version version) {
		
		final List<String> tokens = splitString(id);
		
		final int versionedTokenIndex = getVersionedTokenIndex(tokens);
		if (versionedTokenIndex == -1) {
			return id;
		}
		
		final String token = tokens.get(versionedTokenIndex);
		final String tokenName = token.substring(0, token.indexOf('_'));
		tokens.set(versionedTokenIndex, tokenName + CTIProjectCoreUtils.composeVersionSuffix(version));
		
		return mergeTokens(tokens);
	}
	
	/**
	 * Removes trailing tokens whose first character is a digit; every token examined must be
	 * non-empty and at least one non-numeric token must remain, or charAt or get throws.
	 */
	protected static String stripNumericTags(String id) {
		
		final List<String> tokens = splitString(id);
		
		// Strip all trailing numeric tokens
		while (Character.isDigit(tokens.get(tokens.size() - 1).charAt(0))) {
			tokens.remove(tokens.size() - 1);
		}
		
		return mergeTokens(tokens);
	}
	
	/**
	 * Joins tokens 4 and 5 back together, so the id needs at least six dot-separated parts or
	 * IndexOutOfBoundsException is thrown; for example a.b.c.d.e.f.g gives a, b, c, d, e.f, g.
	 */
	protected static List<String> splitString(String string) {
		
		final List<String> tokens = new ArrayList<String>(Arrays.asList(string.split("\\.")));
		
		// The versioned token contains a '.' (e.g. 1.5); merge its two
		// parts back into a single token
		final int versionedTokenIndex = getVersionedTokenIndex(tokens);
		if (versionedTokenIndex != -1) {
			tokens.set(versionedTokenIndex, tokens.get(versionedTokenIndex) + '.' + tokens.get(versionedTokenIndex + 1));
			tokens.remove(versionedTokenIndex + 1);
		}

		return tokens;
	}
	
	/**
	 * Returns the fixed index 4 whatever the tokens are, so every caller treats the fifth token as
	 * the versioned one.
	 */
	protected static int getVersionedTokenIndex(List<String> tokens) {
		
		final int versionedTokenIndex = 4;
		
		return versionedTokenIndex;
	}
	
	/**
	 * Joins tokens with '.' and trims the trailing separator; an empty list yields an empty
	 * string, and because the versioned token keeps its inner '.', split then merge returns the
	 * original id.
	 */
	protected static String mergeTokens(List<String> tokens) {
		
		final StringBuffer buf = new StringBuffer();
		for (final String token: tokens) {
			buf.append(token + '.');
		}
		return (buf.length() == 0) ? buf.toString() : buf.substring(0, buf.length() - 1);
	}
	
	/**
	 * Logging methods
	 */
	
	public void logError(ITool tool, Throwable t) {
		
		// Calls made outside initialize or initializeFromExisting, such as a direct
		// copyBuildOptions, find the logger null and are silently dropped.
		if (logger != null) {
			logger.logError(tool, t);
		}
	}
	
	public void logError(ITool tool, String msg) {
		
		if (logger != null) {
			logger.logError(tool, msg);
		}
	}
	
	public void logWarning(ITool tool, String msg) {
		
		if (logger != null) {
			logger.logWarning(tool, msg);
		}
	}
	
	public void logMessage(ITool tool, String msg) {
		
		if (logger != null) {
			logger.logMessage(tool, msg);
		}
	}

	/**
	 * Delegates are fetched from the plugin for the target configuration on every call and not
	 * cached; each phase runs them in the returned order.
	 */
	private List<AConfigurationInitializerDelegate> getConfigurationInitializerDelegates() {
		return CommonProjectCorePlugin.getDefault().getConfigurationInitializerDelegates(configuration);
	}
}

// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.Tool: a build tool read from a build definition or derived from one, with its command, options, input and output types.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IOptionCommandGenerator;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.FileContextData;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.IVariableSubstitutor;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.runtime.IPath;

public class Tool extends HoldsOptions implements ITool, IOptionCategory {
	private IBuildObject parent;
	private ITool superClass;
	private String superClassId;
	private String command;
	private String commandLinePattern;
	private String outputFlag;
	private String outputPrefix;
	private Boolean customBuildStep;
	private boolean rebuildState;
	private IManagedConfigElement element;
	private IManagedCommandLineGenerator commandLineGenerator;
	private final List<InputType> inputTypes = new ArrayList<InputType>();
	private final List<OutputType> outputTypes = new ArrayList<OutputType>();
	private boolean resolved;

	/** A tool read from a build definition; parent is its tool-chain, or null for a top-level tool. */
	public Tool(IBuildObject parent, IManagedConfigElement element, String managedBuildRevision) {
		// This stub reads only the attributes below and the option, inputType and outputType
		// children; CDT's Tool also reads attributes such as errorParsers, natureFilter and
		// announcement.
		this.parent = parent;
		this.element = element;
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		this.command = element.getAttribute("command"); //$NON-NLS-1$
		this.commandLinePattern = element.getAttribute("commandLinePattern"); //$NON-NLS-1$
		this.outputFlag = element.getAttribute("outputFlag"); //$NON-NLS-1$
		this.outputPrefix = element.getAttribute("outputPrefix"); //$NON-NLS-1$
		String cbs = element.getAttribute("customBuildStep"); //$NON-NLS-1$
		if (cbs != null) {
			customBuildStep = Boolean.valueOf(cbs);
		}
		loadOptionChildren(element);
		for (IManagedConfigElement child : element.getChildren("inputType")) { //$NON-NLS-1$
			inputTypes.add(new InputType(this, child));
		}
		for (IManagedConfigElement child : element.getChildren("outputType")) { //$NON-NLS-1$
			outputTypes.add(new OutputType(this, child));
		}
		ManagedBuildManager.addExtensionTool(this);
	}

	/** A new tool derived from superClass. */
	public Tool(IBuildObject parent, ITool superClass, String id, String name, boolean isExtensionElement) {
		this.parent = parent;
		this.superClass = superClass;
		this.id = id;
		this.name = name;
		this.isExtensionElement = isExtensionElement;
		this.rebuildState = true;
	}

	/** A copy of a tool for another tool-chain or file (a cloned configuration). */
	public Tool(IBuildObject parent, Tool from) {
		this(parent, from.superClass, ManagedBuildManager.calculateChildId(from.getBaseId(), null), from.name, false);
		this.superClassId = from.superClassId;
		this.command = from.command;
		this.commandLinePattern = from.commandLinePattern;
		this.outputFlag = from.outputFlag;
		this.outputPrefix = from.outputPrefix;
		this.customBuildStep = from.customBuildStep;
		copyOptions(from);
		for (InputType t : from.inputTypes) {
			inputTypes.add(new InputType(this, t));
		}
		for (OutputType t : from.outputTypes) {
			outputTypes.add(new OutputType(this, t));
		}
	}

	/** Links the tool, its options, input and output types to their super-classes. */
	public void resolveReferences() {
		if (resolved) {
			return;
		}
		resolved = true;
		if (superClass == null && superClassId != null) {
			superClass = ManagedBuildManager.getExtensionTool(superClassId);
		}
		if (superClass instanceof Tool) {
			((Tool) superClass).resolveReferences();
		}
		resolveOptions();
		for (InputType t : inputTypes) {
			t.resolveReferences(this);
		}
		for (OutputType t : outputTypes) {
			t.resolveReferences(this);
		}
	}

	@Override
	protected HoldsOptions getSuperHolder() {
		return superClass instanceof HoldsOptions ? (HoldsOptions) superClass : null;
	}

	@Override
	public IBuildObject getParent() {
		return parent;
	}

	void setParent(IBuildObject parent) {
		this.parent = parent;
	}

	@Override
	public IResourceInfo getParentResourceInfo() {
		if (parent instanceof IResourceInfo) {
			return (IResourceInfo) parent;
		}
		if (parent instanceof IToolChain) {
			return ((IToolChain) parent).getParentFolderInfo();
		}
		return null;
	}

	private IConfiguration getConfiguration() {
		IResourceInfo info = getParentResourceInfo();
		return info != null ? info.getParent() : null;
	}

	@Override
	public ITool getSuperClass() {
		return superClass;
	}

	@Override
	public String getToolCommand() {
		if (command != null) {
			return command;
		}
		return superClass != null ? superClass.getToolCommand() : ""; //$NON-NLS-1$
	}

	@Override
	public void setToolCommand(String command) {
		// Unlike CDT's Tool, which leaves an unchanged command alone and otherwise marks the tool
		// dirty, this stub always stores the value and sets the rebuild flag, with no dirty state.
		this.command = command;
		rebuildState = true;
	}

	@Override
	public String getCommandLinePattern() {
		if (commandLinePattern != null) {
			return commandLinePattern;
		}
		return superClass != null ? superClass.getCommandLinePattern() : null;
	}

	@Override
	public void setCommandLinePattern(String pattern) {
		// As with the command, the pattern is stored and a rebuild is flagged even when the value
		// is unchanged, and no dirty state is kept.
		this.commandLinePattern = pattern;
		rebuildState = true;
	}

	@Override
	public IManagedCommandLineGenerator getCommandLineGenerator() {
		if (commandLineGenerator == null && element != null) {
			commandLineGenerator = (IManagedCommandLineGenerator) ManagedBuildManager.createExecutable(element,
					"commandLineGenerator"); //$NON-NLS-1$
		}
		// With no generator defined on this tool or any super-class, this stub returns null, where
		// CDT's Tool falls back to its default managed command line generator.
		if (commandLineGenerator == null && superClass != null) {
			return superClass.getCommandLineGenerator();
		}
		return commandLineGenerator;
	}

	@Override
	public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation) throws BuildException {
		return getToolCommandFlags(inputFileLocation, outputFileLocation, null, BuildMacroProvider.getDefault());
	}

	/**
	 * The flags of the options used on the command line; the macros in them are resolved by the given
	 * substitutor, or by the provider in the file's context when it is null.
	 */
	public String[] getToolCommandFlags(IPath inputFileLocation, IPath outputFileLocation,
			SupplierBasedCdtVariableSubstitutor substitutor, BuildMacroProvider provider) throws BuildException {
		IConfiguration cfg = getConfiguration();
		List<String> flags = new ArrayList<String>();
		for (IOption option : getOptions()) {
			IOptionApplicability applicability = option.getApplicabilityCalculator();
			if (applicability != null && !applicability.isOptionUsedInCommandLine(cfg, this, option)) {
				continue;
			}
			IVariableSubstitutor subst = substitutor;
			if (subst == null) {
				subst = provider.getSubstitutor(IBuildMacroProvider.CONTEXT_FILE,
						new FileContextData(inputFileLocation, outputFileLocation, option, this), " "); //$NON-NLS-1$
			}
			String text;
			IOptionCommandGenerator generator = option.getCommandGenerator();
			if (generator != null) {
				text = generator.generateCommand(option, subst);
			} else {
				text = ((Option) option).getCommandText();
			}
			if (text == null || text.trim().length() == 0) {
				continue;
			}
			try {
				text = CdtVariableResolver.resolveToString(text, subst);
			} catch (CdtVariableException e) {
				throw new BuildException(e.getMessage());
			}
			if (text.trim().length() > 0) {
				flags.add(text.trim());
			}
		}
		return flags.toArray(new String[flags.size()]);
	}

	/** The option command with the value: put in place of ${value} when the command has it, else appended. */
	public String evaluateCommand(String command, String value) {
		if (command == null) {
			return value;
		}
		if (command.contains("${value}")) { //$NON-NLS-1$
			return command.replace("${value}", value); //$NON-NLS-1$
		}
		return command + value;
	}

	@Override
	public String getToolCommandFlagsString(IPath inputFileLocation, IPath outputFileLocation) throws BuildException {
		StringBuilder sb = new StringBuilder();
		for (String f : getToolCommandFlags(inputFileLocation, outputFileLocation)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(f);
		}
		return sb.toString();
	}

	@Override
	public String getOutputFlag() {
		if (outputFlag != null) {
			return outputFlag;
		}
		return superClass != null ? superClass.getOutputFlag() : ""; //$NON-NLS-1$
	}

	@Override
	public String getOutputPrefix() {
		for (IOutputType t : getOutputTypes()) {
			if (t.getPrimaryOutput()) {
				return t.getOutputPrefix();
			}
		}
		if (outputPrefix != null) {
			return outputPrefix;
		}
		return superClass != null ? superClass.getOutputPrefix() : ""; //$NON-NLS-1$
	}

	@Override
	public void setOutputPrefixForPrimaryOutput(String prefix) {
		IOutputType[] types = getOutputTypes();
		for (IOutputType t : types) {
			if (t.getPrimaryOutput() || types.length == 1) {
				((OutputType) getEditableOutputType(t)).setOutputPrefix(prefix);
				return;
			}
		}
		this.outputPrefix = prefix;
	}

	private IOutputType getEditableOutputType(IOutputType t) {
		if (t.getParent() == this) {
			return t;
		}
		OutputType local = new OutputType(this, t, ManagedBuildManager.calculateChildId(t.getId(), null), t.getName(), false);
		outputTypes.add(local);
		return local;
	}

	@Override
	public String getOutputExtension(String inputExtension) {
		for (IInputType in : getInputTypes()) {
			if (in.isSourceExtension(this, inputExtension)) {
				IOutputType[] outs = getOutputTypes();
				for (IOutputType out : outs) {
					if (out.getPrimaryOutput() || outs.length == 1) {
						String[] exts = out.getOutputExtensions();
						return exts.length > 0 ? exts[0].trim() : ""; //$NON-NLS-1$
					}
				}
				return ""; //$NON-NLS-1$
			}
		}
		return null;
	}

	@Override
	public boolean buildsFileType(String extension) {
		for (IInputType in : getInputTypes()) {
			if (in.isSourceExtension(this, extension)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IInputType[] getInputTypes() {
		List<IInputType> all = new ArrayList<IInputType>();
		if (superClass != null) {
			for (IInputType t : superClass.getInputTypes()) {
				all.add(t);
			}
		}
		for (InputType t : inputTypes) {
			all.remove(t.getSuperClass());
			all.add(t);
		}
		return all.toArray(new IInputType[all.size()]);
	}

	@Override
	public IInputType createInputType(IInputType superClass, String id, String name, boolean isExtensionElement) {
		InputType t = new InputType(this, superClass, id, name, isExtensionElement);
		inputTypes.add(t);
		return t;
	}

	@Override
	public IOutputType[] getOutputTypes() {
		List<IOutputType> all = new ArrayList<IOutputType>();
		if (superClass != null) {
			for (IOutputType t : superClass.getOutputTypes()) {
				all.add(t);
			}
		}
		for (OutputType t : outputTypes) {
			all.remove(t.getSuperClass());
			all.add(t);
		}
		return all.toArray(new IOutputType[all.size()]);
	}

	@Override
	public IOutputType createOutputType(IOutputType superClass, String id, String name, boolean isExtensionElement) {
		OutputType t = new OutputType(this, superClass, id, name, isExtensionElement);
		outputTypes.add(t);
		return t;
	}

	/** The tool is the top category of its options. */
	@Override
	public IOptionCategory getTopOptionCategory() {
		return this;
	}

	@Override
	public IOptionCategory getOwner() {
		return null;
	}

	@Override
	public IHoldsOptions getOptionHolder() {
		return this;
	}

	@Override
	public boolean getCustomBuildStep() {
		if (customBuildStep != null) {
			return customBuildStep.booleanValue();
		}
		return superClass != null && superClass.getCustomBuildStep();
	}

	@Override
	public void setCustomBuildStep(boolean customBuildStep) {
		this.customBuildStep = Boolean.valueOf(customBuildStep);
	}

	@Override
	public boolean needsRebuild() {
		// Only this tool's own flag is reported here; CDT's Tool also reports a rebuild when one
		// of its options or input or output types needs one.
		return rebuildState;
	}

	@Override
	public void setRebuildState(boolean rebuild) {
		this.rebuildState = rebuild;
	}
}

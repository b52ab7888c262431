package com.ti.ccstudio.project.core.internal.tools;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.buildmodel.CodegenToolDefinition;
import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.tools.AToolDiscoveryManager;
import com.ti.common.project.core.tools.AToolDefinition;
import com.ti.common.project.core.tools.AToolDescriptor;
import com.ti.common.project.core.tools.AToolType;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Discovers CCS code generation tools.
 * <p>
 * This manager provides a way to get descriptors for each discovered tool,
 * managing a internal registry of {@link CodegenToolDescriptor} descriptors.
 * The collection of discovered tools can be refreshed using the
 * {@link #refresh(IProgressMonitor)} method.
 * 
 * @see #refresh(IProgressMonitor)
 * @see #getCodegenTools(ISAFamily,boolean)
 */
public class CodegenToolDiscoveryManager extends AToolDiscoveryManager {

    /**
     * These ids match the entries of the supported tool type set used by the property provider.
     */
    public static final String BASETOOL_ID__COMPILER = "com.ti.ccstudio.buildDefinitions.baseCompilerTool";
    public static final String BASETOOL_ID__LINKER = "com.ti.ccstudio.buildDefinitions.baseLinkerTool";
    public static final String BASETOOL_ID__ARCHIVER = "com.ti.ccstudio.buildDefinitions.baseArchiverTool";
    public static final String BASETOOL_ID__HEX = "com.ti.ccstudio.buildDefinitions.baseHexTool";

    /** Singleton instance of this tool manager. */
    public static final CodegenToolDiscoveryManager INSTANCE = new CodegenToolDiscoveryManager();

    /**
     * Both maps are replaced on every refresh, so descriptors from an earlier discovery are not
     * carried over.
     */
    private Map<ISAFamily, Set<CodegenToolDescriptor>> isaFamiliesToTools;
    private Map<ISAFamily, Set<CodegenToolDescriptor>> isaFamiliesToUnsupportedTools;

    /**
     * Participants in codegen tool discovery.
     * 
     * @see ICodegenToolDiscoveryParticipant
     */
    private List<ICodegenToolDiscoveryParticipant> participants;

    /**
     * Hide constructor.
     */
    private CodegenToolDiscoveryManager() {
        // Hide constructor
    }

    /**
     * Participants are notified around the base initialization in a fixed sequence:
     * pre-initialize, then initialize, then post-initialize. Because this method is synchronized,
     * only one thread runs that sequence at a time.
     */
    public synchronized void initialize() {
        // Notify participants that initialize is started
        for (ICodegenToolDiscoveryParticipant participant : getParticipants()) {
            participant.preInitialize();
        }

        // Initialize this discovery manager
        super.initialize(ProjectCorePlugin.getDefault().getBundle().getBundleContext());

        // Notify participants that initialize is done
        for (ICodegenToolDiscoveryParticipant participant : getParticipants()) {
            participant.postInitialize();
        }
    }

    @Override
    protected void doInitialize() {
        // The base initialization runs before the build model loader is set up.
        super.doInitialize();

        // Initialize the build model loading
        BuildModelLoader.initialize();
    }

    @Override
    protected void doRefresh(IProgressMonitor monitor) {
        // The maps must be fresh before the base refresh runs, because registerTool and
        // registerUnsupportedTool fill them during that call.
        isaFamiliesToTools = new HashMap<ISAFamily, Set<CodegenToolDescriptor>>();
        isaFamiliesToUnsupportedTools = new HashMap<ISAFamily, Set<CodegenToolDescriptor>>();

        super.doRefresh(monitor);

        // Sort each tool list
        Map<ISAFamily, Set<CodegenToolDescriptor>> isaFamiliesToTools_sorted = new HashMap<ISAFamily, Set<CodegenToolDescriptor>>();
        // Only supported tools are sorted here; unsupported ones keep their registration order
        // until getCodegenTools merges and sorts them.
        for (Map.Entry<ISAFamily, Set<CodegenToolDescriptor>> e : isaFamiliesToTools.entrySet()) {
            isaFamiliesToTools_sorted.put(e.getKey(), CodegenToolDescriptor.sort(e.getValue()));
        }
        isaFamiliesToTools = isaFamiliesToTools_sorted;
    }

    /**
     * Process a tool directory of all {@link ICommonTypes.ToolChain ToolChains}
     * and add it to the set of tools managed by this discovery manager.
     * 
     * @param toolDirectory
     *            tool installation directory, must not be {@code null}
     * @param isaFamily
     *            ISA family supported by the tool, must not be {@code null}
     * @param addToDiscoveryPath
     *            {@code true} to also add the discovered tool installation to
     *            the Tool Discovery Path, {@code false} otherwise
     * @param monitor
     *            progress monitor for discovery operation
     * @return the successfully processed {@link CodegenToolDescriptor}, or
     *         {@code null} if no tool could be processed from the given
     *         directory.
     * @throws CoreException
     */
    public AToolDescriptor processToolDirectory(IPath toolDirectory, ISAFamily isaFamily, boolean addToDiscoveryPath,
            IProgressMonitor monitor) throws CoreException {
        // Try to process the given directory for all tool chains and return the
        // first successfully discovered tool descriptor
        for (ICommonTypes.ToolChain toolChain : ICommonTypes.ToolChain.values()) {
            // Get the CodegenToolType, this may be null if the device doesn't
            // support the given tool chain
            CodegenToolType toolType = CodegenToolType.getInstance(isaFamily, toolChain);
            // CodegenToolType.getInstance gives null for a tool chain the ISA family does not
            // support.
            if (toolType == null) {
                // Device doesn't support the given tool chain, try the next
                // tool chain for this ISA family
                continue;
            }
            // Try to process the tool given its type
            AToolDescriptor tool = super.processToolDirectory(toolDirectory, toolType, addToDiscoveryPath, monitor);
            // The first tool chain that yields a descriptor wins; later tool chains are not tried
            // for the same directory.
            if (tool != null) {
                // Tool successfully processed, return its descriptor
                return tool;
            }
        }
        // Unable to process this tool directory for any tool chain
        return null;
    }

    @Override
    protected Set<? extends AToolType> getToolTypes() {
        return CodegenToolType.getInstances();
    }

    @Override
    protected Set<? extends AToolDefinition> getToolDefinitions(AToolType toolType) {
        return CodegenToolDefinition.getInstances((CodegenToolType) toolType);
    }

    @Override
    protected boolean regenerateToolDefinitionFile(Version toolVersion, IPath toolDirectory, AToolType toolType) {
        return BuildModelLoader.INSTANCE.regenerateToolDefinitionFile(toolVersion, toolDirectory.toFile(),
                (CodegenToolType) toolType);
    }

    @Override
    protected AToolDefinition loadToolDefinition(Version toolVersion, IPath toolDirectory, AToolType toolType) {
        return BuildModelLoader.INSTANCE.loadToolDefinition(toolVersion, toolDirectory.toFile(),
                (CodegenToolType) toolType);
    }

    @Override
    protected AToolDescriptor registerTool(Version toolVersion, IPath toolLocation, AToolDefinition toolDefinition) {
        CodegenToolDefinition concreteToolDefinition = (CodegenToolDefinition) toolDefinition;

        // Get the ISA family of the tool definition
        ISAFamily isaFamily = concreteToolDefinition.getType().getISAFamily();

        // Lookup code generator tool
        Set<CodegenToolDescriptor> tools = isaFamiliesToTools.get(isaFamily);
        // The set is created on first use per ISA. It is a LinkedHashSet, so a descriptor equal to
        // one already present is not added twice.
        if (tools == null) {
            // No tools yet for this ISA
            isaFamiliesToTools.put(isaFamily, tools = new LinkedHashSet<CodegenToolDescriptor>());
        }

        // Create the codegen tool descriptor
        CodegenToolDescriptor tool = CodegenToolDescriptor.createInstance(toolVersion, toolLocation,
                concreteToolDefinition);
        tools.add(tool);

        return tool;
    }

    @Override
    protected AToolDescriptor registerUnsupportedTool(Version toolVersion, IPath toolLocation,
            AToolDefinition toolDefinition) {
        CodegenToolDefinition concreteToolDefinition = (CodegenToolDefinition) toolDefinition;

        // Get the ISA family of the tool definition
        ISAFamily isaFamily = concreteToolDefinition.getType().getISAFamily();

        // Lookup code generator tool
        Set<CodegenToolDescriptor> tools = isaFamiliesToUnsupportedTools.get(isaFamily);
        // Unsupported tools are registered in a separate map that is never searched by
        // getCodegenTool.
        if (tools == null) {
            // No tools yet for this ISA
            isaFamiliesToUnsupportedTools.put(isaFamily, tools = new LinkedHashSet<CodegenToolDescriptor>());
        }

        // Create the codegen tool descriptor
        CodegenToolDescriptor tool = CodegenToolDescriptor.createInstance(toolVersion, toolLocation,
                concreteToolDefinition);
        tools.add(tool);

        return tool;
    }

    /**
     * Gets all of the {@link CodegenToolDescriptor codegen tool descriptors}
     * for the given {@link ISAFamily ISA}.
     * <p>
     * The return value is a new copy of the discovered tools that may be
     * modified by the client. The copy is a shallow copy so the internally
     * managed {@link CodegenToolDescriptor} instances themselves must not be
     * modified. Only the return value is safe to modify.
     * 
     * @param isaFamily
     *            the ISA family
     * @param includeUnsupportedTools
     *            whether or not to include unsupported tools
     * @return modifiable copy of the set of {@link CodegenToolDescriptor code
     *         generation tools} for the ISA family
     */
    public Set<CodegenToolDescriptor> getCodegenTools(ISAFamily isaFamily, boolean includeUnsupportedTools) {
        Set<CodegenToolDescriptor> allTools = new LinkedHashSet<CodegenToolDescriptor>();

        // Supported tools come first, and this call also makes sure discovery is initialized
        // before any map is read.
        allTools.addAll(internalGetCodegenTools(isaFamily));

        if (includeUnsupportedTools) {
            // The unsupported-tools map is only populated once a refresh has run.
            Set<CodegenToolDescriptor> unsupportedTools = isaFamiliesToUnsupportedTools.get(isaFamily);
            if (unsupportedTools != null) {
                allTools.addAll(unsupportedTools);
                // The merged set is sorted only when unsupported tools were added, since the
                // supported part is already sorted.
                allTools = CodegenToolDescriptor.sort(allTools);
            }
        }

        return allTools;
    }

    /**
     * Safely gets all of the discovered tools, lazily triggering tool discovery
     * before returning.
     * 
     * @return set of valid {@link CodegenToolDescriptor tool descriptors} which
     *         implementors must not modify
     */
    private Set<CodegenToolDescriptor> internalGetCodegenTools(ISAFamily isaFamily) {
        // Ensure discovery is initialized before we start using tools
        initialize();

        // Return a copy of the tools for this ISA
        Set<CodegenToolDescriptor> allTools = new LinkedHashSet<CodegenToolDescriptor>();
        // An ISA family with no discovered tools gives an empty set rather than null.
        Set<CodegenToolDescriptor> tiCodegenTools = isaFamiliesToTools.get(isaFamily);
        if (tiCodegenTools != null) {
            allTools.addAll(tiCodegenTools);
        }
        return allTools;
    }

    /**
     * Gets all of the discovered code generation tool versions managed by this
     * discovery manager.
     * 
     * @return list of discovered code generation tool versions
     */
    public List<Version> getCodegenToolVersions(ISAFamily isaFamily) {
        return getToolVersions(internalGetCodegenTools(isaFamily));
    }

    /**
     * Gets the highest available code generation tool version.
     * 
     * @return code generation tool version
     */
    public Version getHighestAvailableToolVersion(ISAFamily isaFamily, ICommonTypes.ToolChain toolChain) {
        return getHighestAvailableToolVersion(internalGetCodegenTools(isaFamily), toolChain);
    }

    /**
     * Gets the code generator descriptor of the given version, if found.
     * <p>
     * Returns {@code null} if the descriptor was not found.
     * 
     * @param codegenToolVersion
     *            code generation tool version, must not be {@code null}
     * @return code generation tool descriptor, or {@code null} if not found
     * @see #findSupportedCodegenToolVersion(ISAFamily,Version)
     */
    public CodegenToolDescriptor getCodegenTool(ISAFamily isaFamily, Version codegenToolVersion) {
        // Search through all the discovered supported codegen tools
        return (CodegenToolDescriptor) getTool(codegenToolVersion, internalGetCodegenTools(isaFamily));
    }

    /**
     * Gets the build definition version for the given codegen tool version.
     * <p>
     * The build definition version is an implementation detail of the build
     * models and build actions. It is also needed to launch the codegen tool
     * inside of the versioned build definition directory. Given a codegen tool
     * version, returns the associated build definition version.
     * 
     * @param codegenToolVersion
     *            codegen tool version
     * @return corresponding build definition version, or {@code null} if no
     *         build definition found for the given codegen tool version
     */
    public Version getBuildDefinitionVersion(ISAFamily isaFamily, Version codegenToolVersion) {
        // Returns null when the ISA family has no tool type for the version's tool chain.
        CodegenToolType toolType = CodegenToolType.getInstance(isaFamily, codegenToolVersion.toolChain);
        if (toolType == null) {
            return null;
        }
        return getToolDefinitionVersion(codegenToolVersion, CodegenToolDefinition.getInstances(toolType));
    }

    /**
     * Gets the latest supported code generation tool version that is
     * compatible.
     * 
     * @param codegenToolVersion
     *            code generation tool version, must not be {@code null}
     * @return supported code generation tool version, or {@code null} if not
     *         found
     * @see #getCodegenTool(ISAFamily,Version)
     */
    public Version findSupportedCodegenToolVersion(ISAFamily isaFamily, Version codegenToolVersion) {
        return findSupportedToolVersion(codegenToolVersion, internalGetCodegenTools(isaFamily));
    }

    /*
     * Preferences support.
     */

    @Override
    protected IEclipsePreferences getPreferences() {
        return ProjectCorePlugin.getDefault().getPreferences();
    }

    @Override
    public Set<IPath> getDefaultToolDiscoveryPath() {
        // The returned set is changed in place, which relies on the base method giving back a set
        // this method may modify.
        Set<IPath> defaultPath = super.getDefaultToolDiscoveryPath();

        // Always include the codegen tools directory
        defaultPath.add(PathManager.INSTANCE.getCodegenDir());

        return defaultPath;
    }

    /*
     * Discovery participants support.
     */

    /**
     * Safely lazy gets the optional participants in codegen tool discovery.
     * <p>
     * Participant order is undefined. Implementors should not depend on a
     * specific order.
     * 
     * @return participants in codegen tool discovery, with undefined order
     * @see ICodegenToolDiscoveryParticipant participant interface
     */
    private synchronized List<ICodegenToolDiscoveryParticipant> getParticipants() {
        // Participants are loaded once and the list is kept for later calls; one that fails to
        // instantiate is logged and skipped, so the list may be shorter than the registered
        // extensions.
        if (participants == null) {
            participants = new LinkedList<ICodegenToolDiscoveryParticipant>();

            // load participants from the extension registry
            IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
                    "com.ti.ccstudio.project.core.codegenToolDiscoveryParticipants");
            // Participants are created from the "class" attribute of each configuration element.
            for (IExtension ext : extp.getExtensions()) {

                IConfigurationElement[] configurationElements = ext.getConfigurationElements();
                for (IConfigurationElement eParticipant : configurationElements) {
                    try {
                        participants.add((ICodegenToolDiscoveryParticipant) eParticipant
                                .createExecutableExtension("class"));
                    } catch (CoreException cx) {
                        ProjectCorePlugin.log(cx);
                    }
                }
            }
        }

        return participants;
    }
}

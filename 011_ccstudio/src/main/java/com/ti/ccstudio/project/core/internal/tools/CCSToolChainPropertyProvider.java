/*
 * Answers build-property queries for one CDT tool chain of a CCS project by delegating to
 * ProjectCoreUtils, the codegen tool discovery manager and the project's device. The constructor
 * derives the parent configuration, its settings and its ISA family once. The device is fetched on
 * first use and cached, while the tool version, endianness and output type are read from the
 * configuration again on each call. Tools are found by their base tool superclass ids, and the
 * option getters then take a found tool and return its include, options-file, search-path or
 * library option.
 */
package com.ti.ccstudio.project.core.internal.tools;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * Tool chain property provider for CCS build properties.
 * 
 */
@SuppressWarnings( "restriction" )
public class CCSToolChainPropertyProvider implements IToolChainPropertyProvider {

    /**
     * Insertion order is kept, so iteration yields the compiler, linker and archiver ids in that
     * order; the set is filled once by the static block and returned as is by
     * getSupportedToolTypes.
     */
    private static final Set<String> SUPPORTED_TOOL_TYPES = new LinkedHashSet<String>();

    static {
        // Initialize the set of supported tool types
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseCompilerTool");
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseLinkerTool");
        SUPPORTED_TOOL_TYPES.add("com.ti.ccstudio.buildDefinitions.baseArchiverTool");
    }

    private final IToolChain toolChain;
    private final IConfiguration configuration;
    private final CCSConfigurationSettings settings;
    private final ISAFamily isaFamily;
    /**
     * Not final because getDevice fills it on first use; while it stays null, every device getter
     * asks ProjectCoreUtils again.
     */
    private Device device;

    /**
     * Creates an instance of this class for the given tool chain.
     * 
     * @param toolChain
     *            tool chain, must not be {@code null}
     */
    public CCSToolChainPropertyProvider(IToolChain toolChain) {
        this.toolChain = toolChain;
        // The configuration is the tool chain's parent, so a null toolChain fails here with an
        // exception.
        this.configuration = toolChain.getParent();
        this.settings = new CCSConfigurationSettings(configuration);
        this.isaFamily = ProjectCoreUtils.getISAFamily(configuration);
    }

    private Device getDevice() {
        if (device == null) {
            // Lazily get the device the first time it's needed
            device = ProjectCoreUtils.getDevice(configuration);
        }
        return device;
    }

    @Override
    public CCSConfigurationSettings getConfigurationSettings() {
        return settings;
    }

    @Override
    public Object getProperty(String key) {
        // Built fresh on every call so the tool version used below matches the configuration as it
        // is now; key must not be null, since each branch calls key.equals.
        ProjectAttributes context = ProjectAttributes.createFrom(configuration);

        // Codegen tool forwarding properties
        if (key.equals("codegentool")) {
            // getCodegenTool initializes the discovery manager before searching, and returns null
            // when no discovered tool of this ISA family has the version.
            return CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, context.toolVersion);
        }
        if (key.equals("codegentool.location")) {
            CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
                    context.toolVersion);
            if (tool == null) {
                return null;
            }
            return tool.getLocation();
        }
        if (key.equals("codegentool.version")) {
            return context.toolVersion;
        }

        // RTS default properties
        if (key.equals("default.rts.lib")) {
            // Without a device there is no runtime library default, so null is returned before the
            // auto-RTS check is made.
            if (getDevice() == null) {
                return null;
            }
            // The auto-RTS support for this ISA family and tool version is passed to the device,
            // which derives the default library from it and the project attributes.
            boolean supportsAutoRts = ProjectCoreUtils.supportsAutoRts(isaFamily, context.toolVersion);
            return getDevice().getDefaultRuntimeSupportLibrary(context, supportsAutoRts);
        }

        return null;
    }

    /*
     * Device properties.
     */

    @Override
    public boolean isRealDevice() {
        return getDevice() != null ? getDevice().isReal() : false;
    }

    @Override
    public ICommonTypes.DeviceFamily getDeviceFamily() {
        return isaFamily != null ? isaFamily.toCommonType() : null;
    }

    @Override
    public ICommonTypes.DeviceVariant getDeviceVariant() {
        return getDevice() != null ? getDevice().toCommonType() : null;
    }

    @Override
    public String getDeviceId() {
        return getDevice() != null ? getDevice().getId() : null;
    }

    @Override
    public String getDevicePartNumber() {
        // The RealDevice cast is reached only after isReal() returns true; no device, or a device
        // that is not real, yields null.
        return getDevice() != null && getDevice().isReal() ? ((RealDevice) getDevice()).getPartNumber() : null;
    }

    @Override
    public ICommonTypes.Endianness getEndianness() {
        return ProjectCoreUtils.getEndianness(configuration);
    }

    /*
     * Codegen tool properties.
     */

    @Override
    public Version getToolVersion() {
        return ProjectCoreUtils.getCodegenVersion(configuration);
    }

    @Override
    public ICommonTypes.ToolChain getToolChain() {
        // A configuration with no codegen version has no tool chain, so null is returned instead
        // of reading the field of a null version.
        Version codegenToolVersion = ProjectCoreUtils.getCodegenVersion(configuration);
        if (codegenToolVersion == null) {
            return null;
        }

        return codegenToolVersion.toolChain;
    }

    @Override
    public OutputTypeReference getOutputType() {
        return ProjectCoreUtils.getOutputType(configuration);
    }

    @Override
    public ICommonTypes.OutputFormat getOutputFormat() {
        return ProjectCoreUtils.getOutputFormat(configuration);
    }

    /*
     * Tool properties.
     */

    @Override
    public Set<String> getSupportedToolTypes() {
        return SUPPORTED_TOOL_TYPES;
    }

    @Override
    public ITool[] getToolsByType(String toolType) {
        // Matches tools whose superclass id equals toolType, for example one of the three ids in
        // SUPPORTED_TOOL_TYPES.
        return toolChain.getToolsBySuperClassId(toolType);
    }

    @Override
    public ITool[] getCompilerTools() {
        List<ITool> tools = new LinkedList<ITool>();
        // Copying through a list gives the caller a new array, separate from the one
        // getToolsByType returned.
        tools.addAll(Arrays.asList(getToolsByType("com.ti.ccstudio.buildDefinitions.baseCompilerTool")));
        return tools.toArray(new ITool[tools.size()]);
    }

    @Override
    public ITool getLinkerTool() {
        // Only the first matching linker is used; when none matches, null is returned rather than
        // an exception.
        ITool[] tools = getToolsByType("com.ti.ccstudio.buildDefinitions.baseLinkerTool");
        if (tools.length == 0) {
            return null;
        }
        return tools[0];
    }

    @Override
    public ITool getArchiverTool() {
        ITool[] tools = getToolsByType("com.ti.ccstudio.buildDefinitions.baseArchiverTool");
        if (tools.length == 0) {
            return null;
        }
        return tools[0];
    }

    @Override
    public IOption getCompilerIncludePathOption(ITool compilerTool) {
        // Each option getter passes the tool to ProjectCoreUtils and returns what it finds.
        return ProjectCoreUtils.getIncludePathOption(compilerTool);
    }

    @Override
    public IOption getCompilerOptionsFileOption(ITool compilerTool) {
        return ProjectCoreUtils.getCmdFileOption(compilerTool);
    }

    @Override
    public IOption getLinkerSearchPathOption(ITool linkerTool) {
        return ProjectCoreUtils.getSearchPathOption(linkerTool);
    }

    @Override
    public IOption getLinkerLibraryOption(ITool linkerTool) {
        return ProjectCoreUtils.getLibraryOption(linkerTool);
    }
}

/*
 * Sets up a CDT managed-build configuration for a device-based project and keeps device-supplied
 * files consistent across the project's configurations. Arguments are gathered from an existing
 * configuration and checked for a resolvable device and an installed codegen tool. Tool-chain and
 * tool ids are then built from the device's ISA family and build-definition version, and device
 * settings are stored. The device's linker command file and source files are imported, and default
 * options are applied in three passes: device, new-project and remaining. When options are copied
 * from a source tool, doCopyBuildOptions fills the shared defaultBuildOptionSettings map, which
 * doConvertOptionValue reads to drop defaults, while option ids and enumerated literals are
 * rewritten to the target's build-definition tag. Post-initialization then includes or excludes
 * linker command files and copied device sources per configuration.
 */
package com.ti.ccstudio.project.core.internal.initializer;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.devicemodel.ACPUProperties;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.legacy.LegacyProjectImporter;
import com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AOptionCopierDelegate;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Prefixes follow one convention throughout: s_ marks the existing or source configuration or tool
 * being copied from, t_ the configuration being initialized (the inherited configuration), and o_
 * every other configuration of the same project.
 */
public class CCSConfigurationInitializer extends AConfigurationInitializer
{
    /**
     * Maps each source option to the values that count as defaults when copying: the source
     * configuration's runtime support library for the linker library option, plus every value the
     * source device specifies for compiler or linker options. It is non-null only while
     * doCopyBuildOptions runs super.doCopyBuildOptions, and doConvertOptionValue dereferences it,
     * so that method must only be reached inside that window.
     */
    private Map<IOption, Set<String>> defaultBuildOptionSettings;

    public CCSConfigurationInitializer(IConfiguration configuration)
    {
        super(configuration);
    }

    /**
     * Seeds out_args from an existing configuration, only filling slots the caller left null so
     * explicitly supplied device, linker command file and runtime support library win over stored
     * settings.
     */
    @Override
    protected void doCollectInitializerArguments(IConfiguration existingConfiguration,
        Map<String, Object> out_args)
    {
        CCSConfigurationSettings s_settings = new CCSConfigurationSettings(existingConfiguration);

        if (CCSInitializerCommand.getDevice(out_args) == null)
        {
            // The device comes from ProjectCoreUtils rather than from s_settings, which is only
            // used for the two path settings below.
            CCSInitializerCommand.setDevice(ProjectCoreUtils.getDevice(existingConfiguration),
                out_args);
        }

        if (CCSInitializerCommand.getLinkerCommandFile(out_args) == null)
        {
            CCSInitializerCommand.setLinkerCommandFile(s_settings.getLinkerCommandFile(), out_args);
        }

        if (CCSInitializerCommand.getRuntimeSupportLibrary(out_args) == null)
        {
            CCSInitializerCommand.setRuntimeSupportLibrary(s_settings.getRuntimeSupportLibrary(),
                out_args);
        }

        // Slave projects and the ignore-device-settings flag are read from project-level settings,
        // not from the configuration, so every configuration of the project collects the same
        // values.
        Set<String> createSlaveProjects = CCSProjectSettings.getCreateSlaveProjects(project);

        if (createSlaveProjects != null)
        {
            CCSInitializerCommand.setCreateSlaveProjects(createSlaveProjects, out_args);
        }

        // Only a true flag is written; when the project setting is false nothing is added to
        // out_args.
        if (CCSProjectSettings.getIgnoreDefaultDeviceSettings(project))
        {
            CCSInitializerCommand.setIgnoreDefaultDeviceSettings(true, out_args);
        }
    }

    /**
     * Rejects initialization by returning false after logging, but only when an existing
     * configuration is given; with a null s_configuration it returns true without checking
     * anything.
     */
    @Override
    protected boolean doPreInitialize(Map<String, Object> args, IConfiguration s_configuration)
    {
        if (s_configuration != null)
        {
            CCSConfigurationSettings s_settings = new CCSConfigurationSettings(s_configuration);

            Device device = CCSInitializerCommand.getDevice(args);

            // The message reports the device id stored in the existing configuration, so the user
            // sees the id that failed to resolve to a Device.
            if (device == null)
            {
                logError(null, NLS.bind(
                    ProjectCoreMessages.configurationInitializer_msg_deviceNotRecognized,
                    s_settings.getDeviceId()));

                return false;
            }

            Version toolVersion = CTIInitializerCommand.getToolVersion(args);

            // The tool is looked up by the device's ISA family plus the tool version from args; a
            // null result means no matching codegen tool is installed.
            CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                device.getISAFamily(), toolVersion);

            if (tool == null)
            {
                // The reported version is read back from the existing configuration, not the
                // toolVersion from args that was actually looked up.
                logError(null, NLS.bind(
                    ProjectCoreMessages.configurationInitializer_msg_toolNotInstalled,
                    device.getISAFamily().getName(), ProjectCoreUtils.getCodegenVersion(
                        s_configuration, false)));

                return false;
            }
        }

        return true;
    }

    @Override
    protected void doPostInitialize(Map<String, ?> args, IConfiguration s_configuration)
    {
        // The project description is reached through the target configuration so both
        // post-processing steps can walk every configuration of the same project.
        ICConfigurationDescription cd = ManagedBuildManager.getDescriptionForConfiguration(configuration);
        ICProjectDescription pd = cd.getProjectDescription();

        // Linker command files are processed before device source files; the two steps touch
        // separate file sets and each sets build exclusion on the target and other configurations.
        postProcessDeviceLinkerCommandFiles(configuration, s_configuration, pd, args);
        postProcessDeviceSourceFiles(configuration, s_configuration, pd, args);
    }

    /**
     * Builds the target configuration's tool chain and tools, stores device settings, and imports
     * device files. Device and codegen tool are dereferenced without null checks, so args must
     * carry a resolvable device and a tool that is installed for its ISA family and version.
     */
    @Override
    protected void doInitializeConfiguration(Map<String, ?> args, IConfiguration s_configuration)
        throws Exception
    {
        ProjectAttributes context = ProjectAttributes.createFrom(args);

        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);
        Device device = CCSInitializerCommand.getDevice(args);
        Version codegenToolVersion = context.toolVersion;
        ICommonTypes.Endianness endianness = context.endianness;
        ICommonTypes.OutputFormat outputFormat = context.outputFormat;
        IPath linkerCommandFile = CCSInitializerCommand.getLinkerCommandFile(args);
        IPath runtimeSupportLibrary = CCSInitializerCommand.getRuntimeSupportLibrary(args);

        // The artifact name is reset to the managed project's default before any output file
        // options that are later derived from it.
        configuration.setArtifactName(configuration.getManagedProject().getDefaultArtifactName());

        ISAFamily isaFamily = device.getISAFamily();
        CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
            codegenToolVersion);
        CodegenToolType toolType = tool.getDefinition().getType();

        Version buildDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(
            isaFamily, codegenToolVersion);

        // Forms the {0} segment shared by every extension id below: the ISA family id with the
        // build-definition version suffix appended directly after it.
        String toolChainTypeTag = isaFamily.getId()
            + CTIProjectCoreUtils.composeVersionSuffix(buildDefinitionVersion);

        String toolChainTag = null;
        String compilerToolTag = null;
        String linkerToolTag = null;

        // The suffix of the root superclass id chooses the Debug or Release variant of the tags;
        // .Default is handled as Debug, and only ids ending in .Default, .Debug, .debug or
        // .Release select a tag pair.
        String configurationBaseId = CTIProjectCoreUtils.getRootSuperClass(configuration).getId();

        if (outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
        {
            // Static libraries take the codegen tool type's library extension and librarian tools
            // in place of a linker.
            configuration.setArtifactExtension(toolType.getDefaultStaticLibraryExtension());

            if (configurationBaseId.endsWith(".Default") || configurationBaseId.endsWith(".Debug")
                || configurationBaseId.endsWith(".debug"))
            {
                toolChainTag = "libraryDebugToolchain";
                compilerToolTag = "library.compilerDebug";
                linkerToolTag = "library.librarianDebug";
            }
            else if (configurationBaseId.endsWith(".Release"))
            {
                toolChainTag = "library.ReleaseToolchain";
                compilerToolTag = "library.compilerRelease";
                linkerToolTag = "library.librarianRelease";
            }
        }
        else
        {
            // Every output type that is not a static-library subtype lands here and takes the
            // executable extension and exe tags.
            configuration.setArtifactExtension(toolType.getDefaultExecutableExtension());

            if (configurationBaseId.endsWith(".Default") || configurationBaseId.endsWith(".Debug")
                || configurationBaseId.endsWith(".debug"))
            {
                toolChainTag = "exe.DebugToolchain";
                compilerToolTag = "exe.compilerDebug";
                linkerToolTag = "exe.linkerDebug";
            }
            else if (configurationBaseId.endsWith(".Release"))
            {
                toolChainTag = "exe.ReleaseToolchain";
                compilerToolTag = "exe.compilerRelease";
                linkerToolTag = "exe.linkerRelease";
            }
        }

        // With type tag T and a Release executable this yields
        // com.ti.ccstudio.buildDefinitions.T.exe.ReleaseToolchain; the same pattern names each
        // tool below with a tool tag in {1}.
        String toolChainId = MessageFormat.format(
            "com.ti.ccstudio.buildDefinitions.{0}.{1}",
            toolChainTypeTag, toolChainTag);

        IToolChain baseToolChain = ManagedBuildManager.getExtensionToolChain(toolChainId);
        // The new tool chain is a child of the extension tool chain, given a generated id and the
        // base's display name.
        IToolChain toolChain = configuration.createToolChain(baseToolChain,
            CTIProjectCoreUtils.generateChildId(baseToolChain), baseToolChain.getName(), false);

        // The build directory is stored as a reference to the BuildDirectory macro, so it is
        // resolved at build time rather than fixed here.
        configuration.getEditableBuilder().setBuildPath(
            CTIProjectCoreUtils.createMacroRef("BuildDirectory"));

        // Persists device id, endianness, codegen version and output format into the new
        // configuration's own settings, which the later device-change check and post-processing
        // read back through ProjectCoreUtils.
        CCSConfigurationSettings settings = new CCSConfigurationSettings(configuration);
        settings.setDeviceId(device.getId());
        settings.setEndianness(endianness);
        settings.setCodegenToolVersion(codegenToolVersion);
        settings.setOutputFormat(outputFormat);
        settings.tagWithCurrentCCSMBSVersion();

        if (outputType.isSubTypeOf(OutputType.EXECUTABLE))
        {
            // The stored linker command file path is computed against the device's linker command
            // file location with the same computeImportTargetPath used by
            // importDeviceLinkerCommandFile, so the setting matches the project-relative path the
            // file is imported to.
            settings.setLinkerCommandFile(computeImportTargetPath(linkerCommandFile,
                device.getLinkerCommandFileLocation(context, tool)));

            settings.setRuntimeSupportLibrary(runtimeSupportLibrary);
        }

        if (outputType.isSubTypeOf(OutputType.EXECUTABLE)
            || outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
        {
            // The codegen tool type decides which tool tags apply, given the chosen compiler and
            // linker tags; each becomes a tool under the same type tag.
            for (String toolTag : toolType.getApplicableToolTags(compilerToolTag, linkerToolTag))
            {
                String toolId = MessageFormat.format(
                    "com.ti.ccstudio.buildDefinitions.{0}.{1}",
                    toolChainTypeTag, toolTag);

                ITool baseTool = ManagedBuildManager.getExtensionTool(toolId);

                toolChain.createTool(baseTool, CTIProjectCoreUtils.generateChildId(baseTool),
                    baseTool.getName(), false);
            }

            // The hex converter is optional: it is added only when the build definitions define a
            // hex tool for this type tag.
            if (outputType.isSubTypeOf(OutputType.EXECUTABLE))
            {
                String toolId = MessageFormat.format(
                    "com.ti.ccstudio.buildDefinitions.{0}.{1}", toolChainTypeTag, "hex");

                ITool baseTool = ManagedBuildManager.getExtensionTool(toolId);

                if (baseTool != null)
                {
                    toolChain.createTool(baseTool, CTIProjectCoreUtils.generateChildId(baseTool),
                        baseTool.getName(), false);
                }
            }

            ITool targetTool = null;

            // The archiver produces a static library's artifact and the linker produces an
            // executable's; setTargetToolIds marks that tool as the one building the artifact.
            if (outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
            {
                targetTool = CTIProjectCoreUtils.getArchiverTool(toolChain);
            }
            else
            {
                targetTool = CTIProjectCoreUtils.getLinkerTool(toolChain);
            }

            toolChain.setTargetToolIds(targetTool.getId());
        }

        if (outputType.isSubTypeOf(OutputType.EXECUTABLE))
        {
            importDeviceLinkerCommandFile(linkerCommandFile, project, context, device, tool);
        }

        // A device change counts only when the existing configuration still resolves to a device
        // with a non-null id and that id differs from the one now stored.
        boolean hasDeviceChanged = false;

        if (s_configuration != null)
        {
            String s_deviceId = ProjectCoreUtils.getDeviceId(s_configuration);
            Device s_device = ProjectCoreUtils.getDevice(s_configuration);

            if (s_device != null && s_deviceId != null)
            {
                if (!s_deviceId.equals(ProjectCoreUtils.getDeviceId(configuration)))
                {
                    hasDeviceChanged = true;
                }
            }
        }

        // Device source files and pre/post-build steps are applied for a fresh configuration or
        // after a device change; otherwise the existing steps and files are left alone.
        if (s_configuration == null || hasDeviceChanged)
        {
            // This compares references, so only the exact EXECUTABLE type copies device sources,
            // unlike the isSubTypeOf checks elsewhere.
            if (outputType.getReference() == OutputType.EXECUTABLE)
            {
                for (ACPUProperties.FileToCopyDirective sourceFile : device.getFilesToCopyDirective(context))
                {
                    importDeviceSourceFile(sourceFile.path, project, context, device);
                }
            }

            // Steps are joined with a trailing semicolon each, so steps a and b become a;b;. A
            // null list leaves the configuration's current step untouched.
            List<String> preBuildSteps = device.getPreBuildSteps(context);

            if (preBuildSteps != null)
            {
                StringBuilder sb = new StringBuilder();

                for (String step : preBuildSteps)
                {
                    sb.append(step + ';');
                }

                configuration.setPrebuildStep(sb.toString());
            }

            // Post-build steps use the same joining as pre-build steps, e.g. one step x becomes
            // x;.
            List<String> postBuildSteps = device.getPostBuildSteps(context);

            if (postBuildSteps != null)
            {
                StringBuilder sb = new StringBuilder();

                for (String step : postBuildSteps)
                {
                    sb.append(step + ';');
                }

                configuration.setPostbuildStep(sb.toString());
            }
        }
    }

    /**
     * Applies the option lines the device specifies to the compiler and to the linker, parsed
     * against each tool. Output types that are neither executable nor static library are skipped.
     * A tool missing from the tool chain is passed as null and its lines are then ignored by
     * processOptionSettingsLine.
     */
    @Override
    protected void doInitializeDeviceSpecifiedBuildOptions(Map<String, ?> args)
    {
        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);

        if (!outputType.isSubTypeOf(OutputType.EXECUTABLE)
            && !outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
        {
            return;
        }

        Device device = CCSInitializerCommand.getDevice(args);

        ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());

        processOptionSettingsLines(device.getDefaultCompilerBuildOptions(configuration),
            compilerTool);
        processOptionSettingsLines(device.getDefaultLinkerBuildOptions(configuration), linkerTool);
    }

    /**
     * Applies new-project defaults to every compiler tool, then output-related options to linker,
     * archiver and hex tools. Each tool has its own try block, so a BuildException is logged for
     * that tool, the rest of its settings are skipped, and the remaining tools are still
     * processed.
     */
    @Override
    @SuppressWarnings("boxing")
    protected void doInitializeNewProjectBuildOptions(Map<String, ?> args)
    {
        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);

        if (!outputType.isSubTypeOf(OutputType.EXECUTABLE)
            && !outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
        {
            return;
        }

        ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);
        // Only a root superclass id ending exactly in .Debug enables debug options here; .Default
        // and .debug ids, treated as debug when picking tags above, do not.
        String configurationBaseId = CTIProjectCoreUtils.getRootSuperClass(configuration).getId();

        ITool[] compilerTools = CTIProjectCoreUtils.getCompilerTools(configuration.getToolChain());

        if (compilerTools != null)
        {
            for (ITool compilerTool : compilerTools)
            {
                try
                {
                    if (toolChain == ICommonTypes.ToolChain.TI)
                    {
                        // Sets the debugging-model option to the enumerated value ending in
                        // SYMDEBUG__DWARF for TI debug builds.
                        if (configurationBaseId.endsWith(".Debug"))
                        {
                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                ProjectCoreUtils.getDebuggingModelOption(compilerTool),
                                "*.SYMDEBUG__DWARF");
                        }

                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                            ProjectCoreUtils.getPowerAdviceOption(compilerTool), "all");

                        // Not applied when importing legacy projects.
                        if (!LegacyProjectImporter.importingLegacyProject(args))
                        {
                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                ProjectCoreUtils.getDiagWarningOption(compilerTool), "225");
                        }

                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                            ProjectCoreUtils.getDisplayErrorNumberOption(compilerTool), true);

                        CTIProjectCoreUtils.setBuildOption(compilerTool,
                            ProjectCoreUtils.getDiagnosticWrapOption(compilerTool), "*.off");

                        IOption includePathOption =
                            ProjectCoreUtils.getIncludePathOption(compilerTool);

                        if (includePathOption != null)
                        {
                            // LinkedHashSet puts the CG_TOOL_ROOT include directory first and
                            // drops repeats while keeping order, e.g. an existing list [A, macro]
                            // becomes [macro, A].
                            Set<String> value = new LinkedHashSet<String>();
                            value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", "include",
                                true));

                            // The option value is cast to a List of strings, as include paths are
                            // list-valued options.
                            value.addAll((List<String>) includePathOption.getValue());

                            CTIProjectCoreUtils.setBuildOption(compilerTool, includePathOption,
                                value.toArray(new String[value.size()]));
                        }
                    }
                    else if (toolChain == ICommonTypes.ToolChain.GNU)
                    {
                        if (configurationBaseId.endsWith(".Debug"))
                        {
                            // The GNU tool chain addresses its debug options by tag rather than
                            // through named getters, setting both DEBUG and STRICT_DWARF to true.
                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                CTIProjectCoreUtils.getOptionByTag(compilerTool, "DEBUG"), true);

                            CTIProjectCoreUtils.setBuildOption(compilerTool,
                                CTIProjectCoreUtils.getOptionByTag(compilerTool, "STRICT_DWARF"), true);
                        }

                        IOption includePathOption =
                            ProjectCoreUtils.getIncludePathOption(compilerTool);

                        if (includePathOption != null)
                        {
                            Set<String> value = new LinkedHashSet<String>();
                            // The GNU include path macro is prepended the same way, so existing
                            // entries follow it and duplicates are removed.
                            value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_INCLUDE_PATH", true));
                            value.addAll((List<String>) includePathOption.getValue());

                            CTIProjectCoreUtils.setBuildOption(compilerTool, includePathOption,
                                value.toArray(new String[value.size()]));
                        }
                    }
                }
                catch (BuildException bx)
                {
                    logError(compilerTool, bx);
                }
            }
        }

        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());

        if (linkerTool != null)
        {
            try
            {
                // The output file name is composed from the configuration and the linker tool,
                // after the artifact name was reset in doInitializeConfiguration.
                CTIProjectCoreUtils.setBuildOption(linkerTool,
                    ProjectCoreUtils.getOutputFileOption(linkerTool),
                    OutputFileOptionValueHandler.composeOutputFileName(configuration, linkerTool));

                // The map file takes the artifact name, so artifact app gives app.map, passed
                // through quote.
                CTIProjectCoreUtils.setBuildOption(linkerTool,
                    ProjectCoreUtils.getMapFileOption(linkerTool),
                    CTIProjectCoreUtils.quote(configuration.getArtifactName() + ".map"));

                if (toolChain == ICommonTypes.ToolChain.TI)
                {
                    // The XML link info file follows the same pattern, e.g. artifact app gives
                    // app_linkInfo.xml.
                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                        ProjectCoreUtils.getXMLLinkInfoOption(linkerTool),
                        CTIProjectCoreUtils.quote(configuration.getArtifactName() + "_linkInfo.xml"));

                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                        ProjectCoreUtils.getDisplayErrorNumberOption(linkerTool), true);

                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                        ProjectCoreUtils.getDiagnosticWrapOption(linkerTool), "*.off");

                    IOption searchPathOption = ProjectCoreUtils.getSearchPathOption(linkerTool);

                    if (searchPathOption != null)
                    {
                        Set<String> value = new LinkedHashSet<String>();

                        // The search path order is CG_TOOL_ROOT lib, then CG_TOOL_ROOT include,
                        // then any existing entries not already present.
                        value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", "lib", true));

                        value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", "include",
                            true));

                        value.addAll((List<String>) searchPathOption.getValue());

                        CTIProjectCoreUtils.setBuildOption(linkerTool, searchPathOption,
                            value.toArray(new String[value.size()]));
                    }
                }
            }
            catch (BuildException bx)
            {
                logError(linkerTool, bx);
            }
        }

        ITool archiverTool = CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain());

        if (archiverTool != null)
        {
            try
            {
                CTIProjectCoreUtils.setBuildOption(archiverTool,
                    ProjectCoreUtils.getOutputFileOption(archiverTool),
                    OutputFileOptionValueHandler.composeOutputFileName(configuration, archiverTool));
            }
            catch (BuildException bx)
            {
                logError(archiverTool, bx);
            }
        }

        // The hex tool is found by its superclass id because no dedicated lookup is used for it;
        // it may be absent when the build definitions have no hex tool.
        ITool hexTool =
            CTIProjectCoreUtils.getFirstToolBySuperClassId(configuration.getToolChain().getTools(),
                "com.ti.ccstudio.buildDefinitions.baseHexTool");

        if (hexTool != null)
        {
            try
            {
                // The hex output name uses the BuildArtifactFileBaseName macro, so it follows the
                // artifact name at build time.
                CTIProjectCoreUtils.setBuildOption(hexTool,
                    ProjectCoreUtils.getOutputFileOption(hexTool),
                    CTIProjectCoreUtils.quote("${BuildArtifactFileBaseName}.hex"));
            }
            catch (BuildException bx)
            {
                logError(hexTool, bx);
            }
        }
    }

    /**
     * Adds the runtime support library to the linker's library option. The library path from args
     * must be non-null; an empty path adds nothing.
     */
    @Override
    protected void doInitializeRemainingBuildOptions(Map<String, ?> args)
    {
        OutputTypeReference outputType = CTIInitializerCommand.getOutputType(args);

        if (!outputType.isSubTypeOf(OutputType.EXECUTABLE)
            && !outputType.isSubTypeOf(OutputType.STATIC_LIBRARY))
        {
            return;
        }

        Device device = CCSInitializerCommand.getDevice(args);
        Version codegenToolVersion = CTIInitializerCommand.getToolVersion(args);
        IPath runtimeSupportLibrary = CCSInitializerCommand.getRuntimeSupportLibrary(args);

        ISAFamily isaFamily = device.getISAFamily();
        // The codegen tool is looked up again from device and version because
        // composeLibraryReference depends on the tool's own reference syntax.
        CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily,
            codegenToolVersion);

        ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());

        if (linkerTool != null)
        {
            try
            {
                if (!runtimeSupportLibrary.isEmpty())
                {
                    CTIProjectCoreUtils.setBuildOption(linkerTool,
                        ProjectCoreUtils.getLibraryOption(linkerTool),
                        CTIProjectCoreUtils.quote(tool.composeLibraryReference(runtimeSupportLibrary.toString())),
                        false);
                }
            }
            catch (BuildException bx)
            {
                logError(linkerTool, bx);
            }
        }
    }

    @Override
    protected void doCopyBuildOptions(ITool t_tool, ITool s_tool,
        AOptionCopierDelegate optionCopierDelegate)
    {
        // Builds defaultBuildOptionSettings from the source tool before delegating the copy, so
        // doConvertOptionValue can drop values that merely repeat defaults. Tool kind is decided
        // by the root superclass id, so a tool derived from neither base compiler nor base linker
        // gets no device defaults.
        IConfiguration s_configuration = CTIProjectCoreUtils.getConfiguration(s_tool);

        boolean isCompiler = "com.ti.ccstudio.buildDefinitions.baseCompilerTool".equals(CTIProjectCoreUtils.getRootSuperClass(
            s_tool).getId());

        boolean isLinker = "com.ti.ccstudio.buildDefinitions.baseLinkerTool".equals(CTIProjectCoreUtils.getRootSuperClass(
            s_tool).getId());

        defaultBuildOptionSettings = new HashMap<IOption, Set<String>>();

        if (isLinker)
        {
            // The source configuration's default runtime support library is treated as a default,
            // so a copied library list loses it; the stored value must be non-null for toString.
            String defaultRTSLibrary = ProjectCoreUtils.getRuntimeSupportLibrary(s_configuration).toString();

            defaultBuildOptionSettings.put(CTIProjectCoreUtils.getLinkerLibraryOption(s_tool),
                new HashSet<String>(Arrays.asList(new String[] { defaultRTSLibrary })));
        }

        Device s_device = ProjectCoreUtils.getDevice(s_configuration);

        // Device lines are parsed against the source tool, and their values are grouped per
        // option; options the parser cannot map are skipped and a BuildException from one argument
        // is ignored.
        if (s_device != null)
        {
            List<String> deviceSpecifiedBuildOptionSettingsLine = null;

            if (isCompiler)
            {
                deviceSpecifiedBuildOptionSettingsLine =
                    s_device.getDefaultCompilerBuildOptions(s_configuration);
            }
            else if (isLinker)
            {
                deviceSpecifiedBuildOptionSettingsLine =
                    s_device.getDefaultLinkerBuildOptions(s_configuration);
            }

            if (deviceSpecifiedBuildOptionSettingsLine != null)
            {
                for (String line : deviceSpecifiedBuildOptionSettingsLine)
                {
                    ToolArgumentParser parser = new ToolArgumentParser(line, s_tool);

                    for (ToolArgumentParser.Arg arg : parser.parseAll())
                    {
                        try
                        {
                            IOption option = arg.getOption();

                            if (option == null)
                            {
                                continue;
                            }

                            Set<String> deviceSpecifiedValues = defaultBuildOptionSettings.get(option);

                            // The first value seen for an option creates its set; later values for
                            // the same option add to it, and duplicates collapse.
                            if (deviceSpecifiedValues == null)
                            {
                                defaultBuildOptionSettings.put(option,
                                    deviceSpecifiedValues = new HashSet<String>());
                            }

                            deviceSpecifiedValues.add(arg.getValue());

                        }
                        catch (BuildException bx)
                        {}
                    }
                }
            }
        }

        try
        {
            // The finally block resets the map even when the copy throws, so a later conversion
            // outside a copy never sees stale defaults.
            super.doCopyBuildOptions(t_tool, s_tool, optionCopierDelegate);
        }
        finally
        {
            defaultBuildOptionSettings = null;
        }
    }

    /**
     * Rewrites a source option id to the target build definitions. Token 4 becomes the target's
     * ISA family id plus version suffix. When token 5 is cat, two tokens are dropped: for [t0..t4,
     * cat, c6, c7, c8], remove(5) then remove(6) leaves [t0..t4, c6, c8]. Token 6 is then read as
     * the option tag. Returning null means the option is not copied.
     */
    @Override
    protected String doConvertOptionId(IOption s_option, String s_optionId, ITool t_tool,
        ITool s_tool)
    {
        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);

        Version t_codegenVersion = ProjectCoreUtils.getCodegenVersion(configuration, false);

        Version t_buildDefinitionVersion =
            CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(isaFamily,
                t_codegenVersion);

        List<String> tokens = splitString(s_optionId);

        tokens.set(4, isaFamily.getId()
            + CTIProjectCoreUtils.composeVersionSuffix(t_buildDefinitionVersion));

        if ("cat".equals(tokens.get(5)))
        {
            tokens.remove(5);
            tokens.remove(6);
        }

        // Linker command file options are not copied.
        if (tokens.get(6).equals("linkerCommandFiles"))
        {
            return null;
        }

        String t_optionId = mergeTokens(tokens);
        // The target lookup only serves the DIAG_WRAP check; any other id is returned even if the
        // target tool has no such option.
        IOption t_option = t_tool.getOptionBySuperClassId(t_optionId);

        if (t_option == null && tokens.get(6).equals("DIAG_WRAP"))
        {
            // The wrap diagnostic option is skipped when the target tool does not define it.
            return null;
        }
        else
        {
            return t_optionId;
        }
    }

    /**
     * First strips values the source device or tool chain treats as defaults, comparing unquoted
     * forms, then bridges boolean and enumerated string options. A list keeps only non-default
     * entries, while a scalar equal to a default returns null so nothing is set.
     */
    @SuppressWarnings("boxing")
    @Override
    protected Object doConvertOptionValue(IOption t_option, IOption s_option, String s_optionId,
        Object value, ITool t_tool, ITool s_tool) throws BuildException
    {
        // First, let's check if the setting is the same as the default setting, which we shouldn't
        // set.
        Set<String> defaultValues = defaultBuildOptionSettings.get(s_option);
        if (defaultValues != null)
        {
            if (value instanceof List)
            {
                List<String> oldValue = (List<String>) value;
                List<String> newValue = new LinkedList<String>();
                for (String entry : oldValue)
                {
                    if (!defaultValues.contains(CTIProjectCoreUtils.unquote(entry)))
                    {
                        newValue.add(entry);
                    }
                }
                value = newValue;
            }
            else if (defaultValues.contains(CTIProjectCoreUtils.unquote(value.toString())))
            {
                return null;
            }
        }

        if (s_option.getValueType() == IOption.BOOLEAN && t_option.getValueType() == IOption.STRING)
        {
            // E.g. OPT_IO_CAPABILITY_ON -> OPT_IO_CAPABILITY_LEVEL.1 ...
            // ... OPT_IO_CAPABILITY_OFF -> NULL
            
            if (s_option.getBooleanValue())
            {
                // The on-tag is looked up by the target tool's option-defining superclass id and
                // the source option's command; the first enumerated literal id ending in it
                // becomes the value. With no tag or no matching literal, the boolean value passes
                // through unchanged.
                String onTag = CommonProjectCorePlugin.getDefault().getOptionTag(
                    CTIProjectCoreUtils.getOptionDefiningSuperClass(t_tool).getId(),
                    s_option.getCommand());

    
                if (onTag != null)
                {
                    for (String literalName : t_option.getApplicableValues())
                    {
                        String literalId = t_option.getEnumeratedId(literalName);
    
                        if (literalId != null && literalId.endsWith(onTag))
                        {
                            value = literalId;
                            break;
                        }
                    }
                }
            }
            else
            {
                // A false boolean has no string counterpart, so the option is not set.
                value = null;
            }
        }
        else if (s_option.getValueType() == IOption.STRING && t_option.getValueType() == IOption.BOOLEAN)
        {
            // E.g. OPT_IO_CAPABILITY_LEVEL.1 -> OPT_IO_CAPABILITY_ON ...
            // ... OPT_IO_CAPABILITY_LEVEL.* -> NULL
            
            String onTag = CommonProjectCorePlugin.getDefault().getOptionTag(
                CTIProjectCoreUtils.getOptionDefiningSuperClass(s_tool).getId(),
                t_option.getCommand());
            
            // The match reads the source option's own string value, not the possibly filtered
            // value argument; any value not ending in the on-tag is dropped as null.
            if (onTag != null && s_option.getStringValue().endsWith(onTag))
            {
                value = Boolean.TRUE;
            }
            else
            {
                value = null;
            }
        }

        return value;
    }

    /**
     * Rewrites an enumerated literal id like doConvertOptionId, then normalizes the token count. A
     * seven-token list gets the option tag inserted at index 6, giving eight; a nine-token list
     * loses index 6, also giving eight. If the target has no command for the result and the last
     * token is tiabi, it is replaced by ti_arm9_abi.
     */
    @Override
    protected String doConvertEnumeratedLiteral(IOption t_option, IOption s_option,
        String s_optionId, String literal, ITool t_tool, ITool s_tool)
    {
        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);

        Version t_codegenVersion = ProjectCoreUtils.getCodegenVersion(configuration, false);

        Version t_buildDefinitionVersion =
            CodegenToolDiscoveryManager.INSTANCE.getBuildDefinitionVersion(isaFamily,
                t_codegenVersion);

        List<String> tokens = splitString(literal);

        tokens.set(4, isaFamily.getId()
            + CTIProjectCoreUtils.composeVersionSuffix(t_buildDefinitionVersion));

        if ("cat".equals(tokens.get(5)))
        {
            tokens.remove(5);
            tokens.remove(6);
        }

        // For a mutex.none literal, tokens 6 and 7 become the option tag and _none, then two
        // tokens are removed at index 8, the second removal taking the token that shifted into it.
        if (literal.contains(".mutex.none."))
        {
            tokens.set(6, extractOptionTag(s_optionId));
            tokens.set(7, "_none");
            tokens.remove(8);
            tokens.remove(8); // intentional
        }

        if (tokens.size() == 7)
        {
            tokens.add(6, extractOptionTag(s_optionId));
        }

        if (tokens.size() == 9) // OPT_ABI_TIABI ...
        {
            tokens.remove(6);
        }

        String newLiteral = mergeTokens(tokens);

        try
        {
            // A BuildException from the command lookup is ignored and the merged literal is
            // returned without the ABI substitution.
            if (t_option.getEnumCommand(newLiteral).isEmpty() &&
                "tiabi".equals(tokens.get(tokens.size() - 1)))
            {
                tokens.set(tokens.size() - 1, "ti_arm9_abi");
                newLiteral = mergeTokens(tokens);
            }
        }
        catch (BuildException bx)
        {}

        return newLiteral;
    }

    /**
     * Copies one device file into the project at the path computeImportTargetPath gives for it.
     * Nothing happens for a null or empty path, a source file that does not exist, or a target
     * that already exists, so project files are never overwritten. Any failure while creating
     * folders or the file is logged rather than thrown.
     */
    private static void importDeviceFile(IPath sourceFilePath, IPath sourceDirectoryPath,
        IProject project)
    {
        if (sourceFilePath == null || sourceFilePath.isEmpty())
        {
            return;
        }

        sourceFilePath = toAbsolutePath(sourceFilePath, sourceDirectoryPath);

        File file = sourceFilePath.toFile();

        if (!file.exists())
        {
            return;
        }

        IPath targetFilePath = computeImportTargetPath(sourceFilePath, sourceDirectoryPath);

        IFile targetResource = project.getFile(targetFilePath);

        if (targetResource.exists())
        {
            return;
        }

        InputStream contentStream = null;

        try
        {
            // Missing parent folders must exist before IFile.create, which fails when its parent
            // is absent.
            createParentFolders(targetResource);

            contentStream = new FileInputStream(file);

            targetResource.create(contentStream, false, null);
        }
        catch (Exception e)
        {
            ProjectCorePlugin.log(e);
        }
        finally
        {
            // The stream is closed in finally whether create succeeded or not; a failure while
            // closing is ignored.
            if (contentStream != null)
            {
                try
                {
                    contentStream.close();
                }
                catch (IOException e)
                {}
            }
        }
    }

    /**
     * Device source files are resolved against the device's include location, so the same
     * directory must be used when computing their build-exclusion paths.
     */
    private static void importDeviceSourceFile(IPath sourceFilePath, IProject project,
        ProjectAttributes context, Device device)
    {
        importDeviceFile(sourceFilePath, device.getIncludeLocation(context), project);
    }

    /**
     * Linker command files are resolved against the device's linker command file location for the
     * chosen codegen tool.
     */
    private static void importDeviceLinkerCommandFile(IPath linkerCommandFilePath, IProject project,
        ProjectAttributes context, Device device, CodegenToolDescriptor tool)
    {
        importDeviceFile(linkerCommandFilePath, device.getLinkerCommandFileLocation(context, tool),
            project);
    }

    /**
     * A null list means the device specifies no options for this tool and leaves it untouched.
     */
    private static void processOptionSettingsLines(List<String> optionSettingsLines, ITool tool)
    {
        if (optionSettingsLines == null)
        {
            return;
        }

        for (String optionSettingsLine : optionSettingsLines)
        {
            processOptionSettingsLine(optionSettingsLine, tool);
        }
    }

    private static void processOptionSettingsLine(String optionSettingsLine, ITool tool)
    {
        if (optionSettingsLine == null || tool == null)
        {
            return;
        }

        // Each line may hold several arguments; each is applied in turn, and a BuildException from
        // one is logged without stopping the rest.
        ToolArgumentParser parser = new ToolArgumentParser(optionSettingsLine, tool);

        for (ToolArgumentParser.Arg arg : parser.parseAll())
        {
            try
            {
                IOption option = arg.getOption();

                if (option == null)
                {
                    // The doubled single quotes in the pattern are MessageFormat's escape, so the
                    // argument and tool id appear in single quotes.
                    ProjectCorePlugin.log(ProjectCorePlugin.createStatus(IStatus.WARNING, 
                        0, 
                            MessageFormat.format("Unrecognized option setting ''{0}'' for tool ''{1}''", arg, tool.getId()), null));
                }
                
                CTIProjectCoreUtils.setBuildOption(tool, option, arg.getValue());
            }
            catch (BuildException bx)
            {
                ProjectCorePlugin.log(null, bx);
            }
        }
    }

    // Excludes linker command files from the build of the configuration(s) where they do not
    // apply.
    private static void postProcessDeviceLinkerCommandFiles(IConfiguration t_configuration,
        IConfiguration s_configuration, ICProjectDescription pd, Map<String, ?> args)
    {
        // The target's linker command file is included in the target configuration, a different
        // file from the source configuration is excluded from it, and each other configuration's
        // file is excluded from the target while the target's file is excluded from that
        // configuration. A file shared by two configurations stays included in both.
        IProject project = pd.getProject();
        ProjectAttributes t_context = ProjectAttributes.createFrom(args);
        Device t_device = CCSInitializerCommand.getDevice(args);
        if (t_device == null)
        {
            return;
        }
        CodegenToolDescriptor t_tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
            t_device.getISAFamily(), t_context.toolVersion);

        IPath t_linkerCommandFilePath = CCSInitializerCommand.getLinkerCommandFile(args);

        // A missing setting becomes an empty path so a single isEmpty check covers both cases.
        if (t_linkerCommandFilePath == null)
        {
            t_linkerCommandFilePath = Path.EMPTY;
        }

        IFile t_linkerCommandFileResource = null;

        if (!t_linkerCommandFilePath.isEmpty())
        {
            t_linkerCommandFilePath =
                computeImportTargetPath(t_linkerCommandFilePath,
                    t_device.getLinkerCommandFileLocation(t_context, t_tool));

            t_linkerCommandFileResource = project.getFile(t_linkerCommandFilePath);
        }

        if (t_linkerCommandFileResource != null)
        {
            // Passing false explicitly includes the file, clearing any exclusion the target
            // configuration inherited.
            CTIProjectCoreUtils.excludeFromBuild(t_linkerCommandFileResource, t_configuration,
                false);
        }

        if (s_configuration != null)
        {
            ProjectAttributes s_context = ProjectAttributes.createFrom(s_configuration);
            Device s_device = ProjectCoreUtils.getDevice(s_configuration);
            if (s_device != null)
            {
                CodegenToolDescriptor s_tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                    s_device.getISAFamily(), s_context.toolVersion);

                IPath s_linkerCommandFilePath =
                    ProjectCoreUtils.getLinkerCommandFile(s_configuration);

                if (s_linkerCommandFilePath == null)
                {
                    s_linkerCommandFilePath = Path.EMPTY;
                }

                IFile s_linkerCommandFileResource = null;

                if (!s_linkerCommandFilePath.isEmpty())
                {
                    s_linkerCommandFilePath = computeImportTargetPath(s_linkerCommandFilePath,
                        s_device.getLinkerCommandFileLocation(s_context, s_tool));

                    s_linkerCommandFileResource = project.getFile(s_linkerCommandFilePath);
                }

                // A file equal to the target's own is skipped, since excluding it would remove the
                // target's own linker command file from its build.
                if (s_linkerCommandFileResource != null
                    && !s_linkerCommandFileResource.equals(t_linkerCommandFileResource))
                {
                    CTIProjectCoreUtils.excludeFromBuild(s_linkerCommandFileResource,
                        t_configuration, true);
                }
            }
        }

        for (ICConfigurationDescription cd : pd.getConfigurations())
        {
            IConfiguration o_configuration = ManagedBuildManager.getConfigurationForDescription(cd);
            
            // The target itself and configurations whose tool chain base id ends in
            // ToolchainPlaceholder are skipped.
            if (o_configuration == t_configuration ||
                o_configuration.getToolChain().getBaseId().endsWith("ToolchainPlaceholder"))
            {
                continue;
            }

            ProjectAttributes o_context = ProjectAttributes.createFrom(o_configuration);
            Device o_device = ProjectCoreUtils.getDevice(o_configuration);
            if (o_device != null)
            {
                CodegenToolDescriptor o_tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                    o_device.getISAFamily(), o_context.toolVersion);

                IPath o_linkerCommandFilePath =
                    ProjectCoreUtils.getLinkerCommandFile(o_configuration);

                if (o_linkerCommandFilePath == null)
                {
                    o_linkerCommandFilePath = Path.EMPTY;
                }

                IFile o_linkerCommandFileResource = null;

                if (!o_linkerCommandFilePath.isEmpty())
                {
                    o_linkerCommandFilePath = computeImportTargetPath(o_linkerCommandFilePath,
                        o_device.getLinkerCommandFileLocation(o_context, o_tool));

                    o_linkerCommandFileResource = project.getFile(o_linkerCommandFilePath);
                }

                if (o_linkerCommandFileResource != null
                    && !o_linkerCommandFileResource.equals(t_linkerCommandFileResource))
                {
                    CTIProjectCoreUtils.excludeFromBuild(o_linkerCommandFileResource,
                        t_configuration, true);
                }

                // The reverse direction keeps the target's file out of this other configuration
                // unless both use the same file.
                if (t_linkerCommandFileResource != null
                    && !t_linkerCommandFileResource.equals(o_linkerCommandFileResource))
                {
                    CTIProjectCoreUtils.excludeFromBuild(t_linkerCommandFileResource,
                        o_configuration, true);
                }
            }
        }
    }

    private static void postProcessDeviceSourceFiles(IConfiguration t_configuration,
        IConfiguration s_configuration, ICProjectDescription pd, Map<String, ?> args)
    {
        // Applies the same include and exclude logic to device source files. Files the target
        // device copies are included in the target unless their directive asks for exclusion.
        // Files copied only for the source configuration or for another configuration are excluded
        // from the target, and target-only files are excluded from each other configuration.
        IProject project = pd.getProject();
        ProjectAttributes t_context = ProjectAttributes.createFrom(args);
        Device t_device = CCSInitializerCommand.getDevice(args);
        if (t_device == null)
        {
            return;
        }

        Set<ACPUProperties.FileToCopyDirective> t_filePathsToCopy = t_device.getFilesToCopyDirective(t_context);
        // LinkedHashSet keeps directive order and merges directives that map to the same project
        // file.
        Set<IFile> t_fileResourcesToCopy = new LinkedHashSet<IFile>();
        Set<IFile> t_fileResourcesToExclude = new HashSet<IFile>();

        for (ACPUProperties.FileToCopyDirective ftc : t_filePathsToCopy)
        {
            if (!ftc.path.isEmpty())
            {
                IPath targetPath = computeImportTargetPath(ftc.path,
                    t_device.getIncludeLocation(t_context));

                IFile targetFile = project.getFile(targetPath);

                t_fileResourcesToCopy.add(targetFile);

                if (ftc.excludeFromBuild)
                {
                    // When two directives map to one file and either asks for exclusion, the file
                    // is excluded.
                    t_fileResourcesToExclude.add(targetFile);
                }
            }
        }

        for (IFile t_fileResource : t_fileResourcesToCopy)
        {
            boolean exclude = false;

            if (t_fileResourcesToExclude.contains(t_fileResource))
            {
                exclude = true;
            }

            // Every target file is set explicitly, so a file excluded earlier is included again
            // when its directive no longer asks for exclusion.
            CTIProjectCoreUtils.excludeFromBuild(t_fileResource, t_configuration, exclude);
        }

        if (s_configuration != null)
        {
            ProjectAttributes s_context = ProjectAttributes.createFrom(s_configuration);
            Device s_device = ProjectCoreUtils.getDevice(s_configuration);
            if (s_device != null)
            {
                Set<ACPUProperties.FileToCopyDirective> s_filePathsToCopy =
                    s_device.getFilesToCopyDirective(s_context);

                for (ACPUProperties.FileToCopyDirective ftc : s_filePathsToCopy)
                {
                    if (!ftc.path.isEmpty())
                    {
                        IPath targetPath = computeImportTargetPath(ftc.path,
                            s_device.getIncludeLocation(s_context));

                        IFile s_fileResource = project.getFile(targetPath);

                        // A file the target also copies stays included, even when the source
                        // device copied it too.
                        if (!t_fileResourcesToCopy.contains(s_fileResource))
                        {
                            CTIProjectCoreUtils.excludeFromBuild(s_fileResource, t_configuration,
                                true);
                        }
                    }
                }
            }
        }

        for (ICConfigurationDescription cd : pd.getConfigurations())
        {
            IConfiguration o_configuration = ManagedBuildManager.getConfigurationForDescription(cd);
            
            if (o_configuration == t_configuration ||
                o_configuration.getToolChain().getBaseId().endsWith("ToolchainPlaceholder"))
            {
                continue;
            }

            ProjectAttributes o_context = ProjectAttributes.createFrom(o_configuration);
            Device o_device = ProjectCoreUtils.getDevice(o_configuration);
            if (o_device != null)
            {
                Set<ACPUProperties.FileToCopyDirective> o_filePathsToCopy =
                    o_device.getFilesToCopyDirective(o_context);

                Set<IFile> o_fileResourcesToCopy = new LinkedHashSet<IFile>();

                for (ACPUProperties.FileToCopyDirective ftc : o_filePathsToCopy)
                {
                    if (!ftc.path.isEmpty())
                    {
                        IPath targetPath = computeImportTargetPath(ftc.path,
                            o_device.getIncludeLocation(o_context));

                        o_fileResourcesToCopy.add(project.getFile(targetPath));
                    }
                }

                // Files only the other configuration's device copies are kept out of the target's
                // build.
                for (IFile o_fileResource : o_fileResourcesToCopy)
                {
                    if (!t_fileResourcesToCopy.contains(o_fileResource))
                    {
                        CTIProjectCoreUtils.excludeFromBuild(o_fileResource, t_configuration, true);
                    }
                }

                // Files only the target's device copies are kept out of the other configuration's
                // build.
                for (IFile t_fileResource : t_fileResourcesToCopy)
                {
                    if (!o_fileResourcesToCopy.contains(t_fileResource))
                    {
                        CTIProjectCoreUtils.excludeFromBuild(t_fileResource, o_configuration, true);
                    }
                }
            }
        }
    }

    /**
     * Creates missing folders from the top down through recursion before creating each one, e.g.
     * for a/b/c.h with neither folder present, a is created and then a/b. It stops at the project,
     * which is not an IFolder, or at the first existing folder.
     */
    private static void createParentFolders(IResource resource) throws CoreException
    {
        if (resource == null)
        {
            return;
        }

        IContainer parent = resource.getParent();

        if (parent instanceof IFolder && !parent.exists())
        {
            createParentFolders(parent);
            ((IFolder) parent).create(true, true, null);
        }
    }

    /**
     * Turns a device file path into a project-relative target path. With directory /dev/inc, x/y.c
     * becomes /dev/inc/x/y.c and then x/y.c. A file outside the directory, such as /other/z.cmd,
     * whose relative form would start with ../, or whose result stays absolute, falls back to its
     * last segment, z.cmd, at the project root.
     */
    private static IPath computeImportTargetPath(IPath sourcePath, IPath sourceDirectoryPath)
    {
        sourcePath = toAbsolutePath(sourcePath, sourceDirectoryPath);

        IPath targetPath = sourcePath.makeRelativeTo(sourceDirectoryPath);

        if (targetPath.isAbsolute() || targetPath.toString().startsWith("../"))
        {
            targetPath = Path.fromOSString(sourcePath.lastSegment());
        }

        return targetPath;
    }

    /**
     * Only a relative path with a non-null directory is joined to the directory; absolute paths
     * pass through, and a relative path stays relative when the directory is null.
     */
    private static IPath toAbsolutePath(IPath sourcePath, IPath sourceDirectoryPath)
    {
        if (!sourcePath.isAbsolute() && sourceDirectoryPath != null)
        {
            sourcePath = sourceDirectoryPath.append(sourcePath);
        }

        return sourcePath;
    }
}

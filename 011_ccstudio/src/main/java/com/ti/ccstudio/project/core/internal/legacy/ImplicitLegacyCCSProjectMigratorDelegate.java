/*
 * Performs the default legacy CCS migration steps. At project level it adds the CCS nature and a
 * device family when either is missing. For each configuration it points the managed builder's
 * build path at the BuildDirectory macro and, for TI tool-chains, rewrites the hex post-build
 * command and migrates compiler and linker options. For a resource configuration it migrates only
 * the compiler tool that derives from the parent configuration's TI compiler. Option steps are
 * gated by the configuration's CCS MBS version tag, and every method reports whether it changed
 * anything.
 */
package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.core.internal.CCSNature;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Delegate class to {@link ImplicitLegacyCCSProjectMigrator}.
 *
 */
public class ImplicitLegacyCCSProjectMigratorDelegate extends AImplicitLegacyCCSProjectMigratorDelegate {
    /**
     * The nature is added before the device family is read. If .project is read-only, the
     * workspace is asked to make it editable, prompting the user, before the nature is written.
     */
    @Override
    public void migrate(IManagedProject mProject) throws CoreException {
        IProject project = mProject.getOwner().getProject();

        // Make sure to add the TI nature before doing anything else, if project does not have it
        if (!project.hasNature("com.ti.ccstudio.core.ccsNature")) {
            IWorkspace w = ResourcesPlugin.getWorkspace();
            IFile projectDescriptionFile = project.getFile(".project");
            if (projectDescriptionFile.isReadOnly()) {
                w.validateEdit(new IFile[] { projectDescriptionFile }, IWorkspace.VALIDATE_PROMPT);
            }
            CCSNature.addCCSNature(project);
        }

        // An existing device family is kept; a missing one is filled from the project's ISA
        // family.
        if (CCSProjectSettings.getDeviceFamily(project) == null) {
            CCSProjectSettings.setDeviceFamily(project, ProjectCoreUtils.getISAFamily(project), true);
        }
    }

    @Override
    public boolean migrate(IConfiguration configuration, IManagedProject mProject, Version ccsMBSVersionTag) throws CoreException {
        boolean changesMade = false;
        // A build path that is null, or that does not mention BuildDirectory anywhere, is replaced
        // with a macro reference; any path that already contains BuildDirectory is left alone.
        // Configurations without managed build skip this step.
        if (configuration.isManagedBuildOn()) {
            // Make sure the build path refers to the BuildDirectory macro
            Builder builder = (Builder) configuration.getEditableBuilder();
            String buildPath = builder.getBuildPathAttribute();
            if (buildPath == null || !buildPath.contains("BuildDirectory")) {
                builder.setBuildPath(CTIProjectCoreUtils.createMacroRef("BuildDirectory"));
                changesMade = true;
            }
        }

        // Fix configuration's post-build step
        if (ProjectCoreUtils.isUsingTIToolChain(configuration)) {
            String postBuildStep = configuration.getPostbuildStep();
            // Every occurrence is replaced, so "${CG_TOOL_ROOT}/bin/hex${CG_TOOL_SUFFIX} a.out"
            // becomes "${CG_TOOL_HEX} a.out".
            if (postBuildStep.contains("${CG_TOOL_ROOT}/bin/hex${CG_TOOL_SUFFIX}")) {
                configuration.setPostbuildStep(postBuildStep.replace("${CG_TOOL_ROOT}/bin/hex${CG_TOOL_SUFFIX}", "${CG_TOOL_HEX}"));
                changesMade = true;
            }

            // Compiler options
            ITool compilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
            if (compilerTool != null) {
                // The migration call is on the left so that it always runs after an earlier step
                // has already reported a change; the linker step below uses the same order.
                changesMade = migrateCompilerOptions(compilerTool, configuration, ccsMBSVersionTag) || changesMade;
            }

            // Linker options
            ITool linkerTool = CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain());
            if (linkerTool != null) {
                changesMade = migrateLinkerOptions(linkerTool, configuration, ccsMBSVersionTag) || changesMade;
            }

        }
        return changesMade;
    }

    @Override
    public boolean migrate(IResourceConfiguration resConfiguration, IManagedProject mProject, Version ccsMBSVersionTag) throws CoreException {
        // The toolchain check and the version tag both come from the parent configuration, so a
        // resource configuration is migrated only under a TI tool-chain.
        IConfiguration configuration = resConfiguration.getParent();

        boolean changesMade = false;
        if (ProjectCoreUtils.isUsingTIToolChain(configuration)) {
            // Compiler options
            ITool parentCompilerTool = ProjectCoreUtils.getTICompilerTool(configuration.getToolChain());
            if (parentCompilerTool != null) {
                // Picks the resource configuration's tool whose superclass is the parent's
                // compiler tool; if there is none, nothing is changed.
                ITool compilerTool = CTIProjectCoreUtils.getFirstToolBySuperClassId(resConfiguration.getTools(), parentCompilerTool.getId());
                if (compilerTool != null) {
                    changesMade = migrateCompilerOptions(compilerTool, configuration, ccsMBSVersionTag) || changesMade;
                }
            }
        }

        return changesMade;
    }

    /**
     * Migrates a compiler tool instance and option values.
     *
     * @param compilerTool Tool instance to migrate
     * @param configuration Configuration to which {@code compilerTool} belongs
     * @param ccsMBSVersionTag Most recent version tag of the project configuration's.
     * @return {@code true} if any changes were made, {@code false} otherwise
     */
    private boolean migrateCompilerOptions(ITool compilerTool, IConfiguration configuration, Version ccsMBSVersionTag) {
        boolean changesMade = false;

        // Runs only for configurations tagged older than 5.1.0.01.
        if (ccsMBSVersionTag.isOlderThan(Version.parse("5.1.0.01"))) {
            IOption debuggingModelOption = ProjectCoreUtils.getDebuggingModelOption(compilerTool);
            if (debuggingModelOption != null) {
                // For a tool inside a resource configuration, only an option that the tool holds
                // itself is considered.
                if (!(compilerTool.getParent() instanceof IResourceConfiguration) || debuggingModelOption.getOptionHolder() == compilerTool) {
                    // The DWARF value is written only when the option's holder is not this tool
                    // itself.
                    if (debuggingModelOption.getOptionHolder() != compilerTool) {
                        try {
                            // Set option at MBS model level
                            CTIProjectCoreUtils.setBuildOption(compilerTool, debuggingModelOption, "*.SYMDEBUG__DWARF");
                            changesMade = true;
                        } catch (BuildException bx) {
                            // A failed write is logged and does not set changesMade.
                            ProjectCorePlugin.log(null, bx);
                        }
                    }
                }
            }
        }

        // Runs only for tags older than 4.0.1. The CG_TOOL_ROOT include reference is put first;
        // the LinkedHashSet keeps the existing entries in order and drops a duplicate. For
        // example, [a, R] becomes [R, a], where R is that reference. The option is rewritten, and
        // a change reported, even when R was already present.
        if (ccsMBSVersionTag.isOlderThan(Version.parse("4.0.1"))) {
            IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
            if (includePathOption != null) {
                if (!(compilerTool.getParent() instanceof IResourceConfiguration) || includePathOption.getOptionHolder() == compilerTool) {
                    // Add $(CG_TOOL_ROOT)/include as include path locator, if not already present
                    Set<String> value = new LinkedHashSet<String>();
                    value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", "include", true));
                    // Assumes the include path option's value is a List of strings.
                    value.addAll((List<String>) includePathOption.getValue());
                    try {
                        // Set option at MBS model level
                        CTIProjectCoreUtils.setBuildOption(compilerTool, includePathOption, value.toArray(new String[value.size()]));
                        changesMade = true;
                    }
                    catch (BuildException bx) {
                        ProjectCorePlugin.log(null, bx);
                    }
                }
            }
        }

        return changesMade;
    }

    /**
     * Migrates a linker tool instance and option values.
     *
     * @param linkerTool Tool instance to migrate
     * @param configuration Configuration to which {@code linkerTool} belongs
     * @param ccsMBSVersionTag Most recent version tag of the project configuration's.
     * @return {@code true} if any changes were made, {@code false} otherwise
     */
    private boolean migrateLinkerOptions(ITool linkerTool, IConfiguration configuration, Version ccsMBSVersionTag) {
        boolean changesMade = false;

        // Runs only for tags older than 5.5.0, and only when the XML link-info value is an empty
        // path. For an artifact named app, the option becomes the quoted file name
        // app_linkInfo.xml.
        if (ccsMBSVersionTag.isOlderThan(Version.parse("5.5.0"))) {
            IOption xmlLinkInfoOption = ProjectCoreUtils.getXMLLinkInfoOption(linkerTool);
            if (xmlLinkInfoOption != null && Path.fromOSString((String) xmlLinkInfoOption.getValue()).isEmpty()) {
                try {
                    // Set option at MBS model level
                    CTIProjectCoreUtils.setBuildOption(linkerTool, xmlLinkInfoOption, CTIProjectCoreUtils.quote(configuration.getArtifactName() + "_linkInfo.xml"));
                    changesMade = true;
                } catch (BuildException bx) {
                    ProjectCorePlugin.log(null, bx);
                }
            }
        }

        // Runs only for tags older than 4.0.1. The CG_TOOL_ROOT lib and include references are put
        // before the existing search paths in that order, and duplicates of them are dropped, the
        // same way as the compiler include path above.
        if (ccsMBSVersionTag.isOlderThan(Version.parse("4.0.1"))) {
            IOption searchPathOption = ProjectCoreUtils.getSearchPathOption(linkerTool);
            if (searchPathOption != null) {
                // Add $(CG_TOOL_ROOT)/lib and $(CG_TOOL_ROOT)/include as library search path locators, if not already present
                Set<String> value = new LinkedHashSet<String>();
                value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", "lib", true));
                value.add(CTIProjectCoreUtils.createMacroRef("CG_TOOL_ROOT", "include", true));
                value.addAll((List<String>) searchPathOption.getValue());
                try {
                    // Set option at MBS model level
                    CTIProjectCoreUtils.setBuildOption(linkerTool, searchPathOption, value.toArray(new String[value.size()]));
                    changesMade = true;
                }
                catch (BuildException bx) {
                    ProjectCorePlugin.log(null, bx);
                }
            }
        }

        return changesMade;
    }
}

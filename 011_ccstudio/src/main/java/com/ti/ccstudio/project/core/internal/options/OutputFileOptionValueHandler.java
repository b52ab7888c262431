package com.ti.ccstudio.project.core.internal.options;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedOptionValueHandler;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

/**
 * A value handler that is responsible for turning a change on the output file name path into
 * modifications of the artifact name and the artifact extension. The output prefix for the primary
 * artifact will be reset when this handler processes a value change.
 * <p>
 * The supported holders are the linker and archiver tools, and the only supported option is their
 * output file option.
 */
public class OutputFileOptionValueHandler implements IManagedOptionValueHandler {
    /**
     * An internal flag used to prevent infinite loops from being generated when handling an option
     * change. The change to the configuration may trigger another change to the build option, which
     * may trigger another change to the configuration, and so on.
     */
    private boolean handlingEvent;

    @Override
    public boolean handleValue(IBuildObject configurationObj, IHoldsOptions holderObj, IOption option,
            String extraArgument, int event) {
        // Reentrant calls caused by our own option or artifact updates are ignored, which breaks
        // the update cycle between option and configuration.
        if (handlingEvent) {
            return false;
        }

        handlingEvent = true;
        try {
            IConfiguration configuration = null;
            if (configurationObj instanceof IConfiguration) {
                configuration = (IConfiguration) configurationObj;
            } else if (configurationObj instanceof IFolderInfo) {
                configuration = ((IFolderInfo) configurationObj).getParent();
            }

            if (configuration == null) {
                return false;
            }

            // The event codes are the numeric values of the IManagedOptionValueHandler event
            // constants.
            switch (event) {
                case 1: {
                    // Only the linker or archiver of this configuration's toolchain is handled;
                    // compared by identity, so copies of those tools are not matched.
                    if (holderObj == CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain())
                            || holderObj == CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain())) {
                        ITool tool = (ITool) holderObj;
                        IOption outputFileOption = ProjectCoreUtils.getOutputFileOption(tool);
                        if (option != outputFileOption) {
                            return false;
                        }

                        // Rewrites the output file option from the configuration's artifact name,
                        // extension and prefix, keeping it consistent with the configuration.
                        CTIProjectCoreUtils.setBuildOption(tool, outputFileOption,
                                composeOutputFileName(configuration, tool));

                        return true;
                    }
                    return false;
                }

                case 4: {
                    if (holderObj == CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain())
                            || holderObj == CTIProjectCoreUtils.getArchiverTool(configuration.getToolChain())) {
                        ITool tool = (ITool) holderObj;
                        IOption outputFileOption = ProjectCoreUtils.getOutputFileOption(tool);
                        if (option != outputFileOption) {
                            return false;
                        }

                        IPath artifactPath = MacroContainingPath
                                .fromOSString(CTIProjectCoreUtils.unquote(outputFileOption.getStringValue()));

                        // The prefix of the superclass is used, not the tool's own, so a
                        // tool-level override does not hide the default prefix.
                        String defaultOutputPrefix = tool.getSuperClass().getOutputPrefix();
                        String fileName = artifactPath.lastSegment();
                        if (defaultOutputPrefix == null || (defaultOutputPrefix = defaultOutputPrefix.trim()).isEmpty()) {
                            configuration.setArtifactName(artifactPath.removeFileExtension().toString());
                            configuration.setArtifactExtension(artifactPath.getFileExtension());
                        } else if (fileName != null && fileName.startsWith(defaultOutputPrefix)) {
                            // Example: with prefix "lib" and output "libfoo.a", the artifact name
                            // becomes "foo" and the extension "a".
                            configuration.setArtifactName(artifactPath.removeLastSegments(1)
                                    .append(fileName.substring(defaultOutputPrefix.length()))
                                    .removeFileExtension().toString());
                            configuration.setArtifactExtension(artifactPath.getFileExtension());

                            /*
                             * The output file name already contains the prefix. Therefore, setting
                             * the prefix to null allows the system to inherit the value of the
                             * superclass to tool's output prefix.
                             */
                            tool.setOutputPrefixForPrimaryOutput(null);
                        } else {
                            /*
                             * There is a custom file name, so it doesn't apply the artifact to it.
                             * Also, the outPrefix is removed because the users might have decided
                             * to remove such prefix manually.
                             */
                            configuration.setArtifactName(artifactPath.removeFileExtension().toString());
                            configuration.setArtifactExtension(artifactPath.getFileExtension());
                            // An empty prefix, unlike null, overrides the inherited one, so
                            // composeOutputFileName adds no prefix afterwards.
                            tool.setOutputPrefixForPrimaryOutput(""); //$NON-NLS-1$
                        }

                        return true;
                    }
                    return false;
                }

                case 3:
                    configuration.setArtifactName(configuration.getManagedProject().getDefaultArtifactName());
                    return true;
            }
        } catch (BuildException e) {
            ProjectCorePlugin.log(e);
        } finally {
            handlingEvent = false;
        }

        // Also reached for unhandled events and after a logged BuildException, which are still
        // reported as handled.
        return true;
    }

    @Override
    public boolean isDefaultValue(IBuildObject configuration, IHoldsOptions holder, IOption option, String extraArgument) {
        return false;
    }

    @Override
    public boolean isEnumValueAppropriate(IBuildObject configuration, IHoldsOptions holder, IOption option,
            String extraArgument, String enumValue) {
        return false;
    }

    /**
     * Composes the supposed name that will be in the output file option. This name is composed from
     * the information in the configuration and in the tool.
     * 
     * @param configuration
     *            The configuration bearing the artifact name and extension.
     * @param targetTool
     *            The tool bearing the output prefix for the primary artifact.
     * @return The supposed full-path of the artifact, already quoted.
     */
    public static String composeOutputFileName(IConfiguration configuration, ITool targetTool) {
        String artifactName = configuration.getArtifactName();
        String artifactExtension = configuration.getArtifactExtension();
        String outputPrefix = targetTool.getOutputPrefix();

        // Example: name "out/app", extension " lib ", prefix "lib" gives "out/liblib.lib" before
        // quoting; a blank extension adds no dot.
        if (artifactExtension != null && !(artifactExtension = artifactExtension.trim()).isEmpty()) {
            artifactName += '.' + artifactExtension;
        }

        // The prefix goes on the last segment only, so any directory part of the artifact name is
        // kept in front of it.
        if (outputPrefix != null && !(outputPrefix = outputPrefix.trim()).isEmpty()) {
            IPath artifactPath = MacroContainingPath.fromOSString(artifactName);
            artifactName = artifactPath.removeLastSegments(1).append(outputPrefix + artifactPath.lastSegment())
                    .toString();
        }

        return CTIProjectCoreUtils.quote(artifactName);
    }
}

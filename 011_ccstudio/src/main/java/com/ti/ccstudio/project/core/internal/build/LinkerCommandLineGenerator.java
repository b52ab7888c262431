package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.internal.build.BuildConsoleVerbosityPolicy;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class is responsible for generating the linker command line.
 */
public class LinkerCommandLineGenerator extends ACommandLineGenerator {

    /** -z flag regex matcher */
    private static final String RGX__Z = "(\\s)+-z(\\s)*"; //$NON-NLS-1$

    /*
     * A set of flag sets. Each flag set represent a distinct configuration of the library. If the library contains
     * those flags, then we need to pass them in to the linker, so we can exclude the optimal flags. Also known as
     * multlib flags.
     */
    private static final List<Set<String>> GNU_ARM_MULTILIB_FLAGS;
    static {
        // Each set lists flags that match one library configuration. A compiler -m flag passes
        // only if it is found in at least one set.
        GNU_ARM_MULTILIB_FLAGS = new LinkedList<>();
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb"))); //$NON-NLS-1$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mfloat-abi=hard"))); //$NON-NLS-1$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv6s-m"))); //$NON-NLS-1$ //$NON-NLS-2$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7-m"))); //$NON-NLS-1$ //$NON-NLS-2$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7e-m"))); //$NON-NLS-1$ //$NON-NLS-2$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7-r"))); //$NON-NLS-1$ //$NON-NLS-2$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7e-m", "-mfloat-abi=softfp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "-mfpu=fpv4-sp-d16"))); //$NON-NLS-1$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7e-m", "-mfloat-abi=hard", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "-mfpu=fpv4-sp-d16"))); //$NON-NLS-1$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7-r", "-mfloat-abi=softfp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "-mfpu=vfpv3-d16"))); //$NON-NLS-1$
        GNU_ARM_MULTILIB_FLAGS.add(new HashSet<>(Arrays.asList("-mthumb", "-march=armv7-r", "-mfloat-abi=hard", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            "-mfpu=vfpv3-d16"))); //$NON-NLS-1$

    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * This implementation inserts the flags of the compiler tool assigned to the build configuration. This
     * ensures the provided flags will work properly.
     */
    @Override
    protected String[] processFlags(String[] flags,
        ITool tool) {
        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
        List<String> flagList = new LinkedList<>();

        // grab the application flags of the compiler tool
        try {
            // Compiler flags come first and the given linker flags are added after them, so a
            // linker flag placed later on the line can override a compiler flag.
            ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
            if (compilerTool != null) {
                String[] compilerFlags = compilerTool.getToolCommandFlags(null, null);

                // add the compiler flags to the linker tool
                ICommonTypes.ToolChain toolChain = CTIProjectCoreUtils.getToolChain(configuration);
                ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
                IOption includePathOption = ProjectCoreUtils.getIncludePathOption(compilerTool);
                for (String compilerFlag : compilerFlags) {
                    // Include-path flags of the compiler are dropped, since the linker command
                    // does not need them.
                    if (compilerFlag.startsWith(includePathOption.getCommand())) {
                        // Eliminate the base compiler flags for include path.
                        continue;
                    }

                    // For GNU ARM, any -m flag is kept only if it appears in at least one multilib
                    // set. Other -m flags are dropped, so they cannot affect which library
                    // configuration the linker picks.
                    if (toolChain == ICommonTypes.ToolChain.GNU && isaFamily.toCommonType() == ICommonTypes.DeviceFamily.ARM) {
                        if (compilerFlag.startsWith("-m")) { //$NON-NLS-1$
                            boolean skip = true;
                            for (Set<String> flags_i : GNU_ARM_MULTILIB_FLAGS) {
                                // Membership in any one set is enough; the sets are not matched as
                                // whole combinations.
                                if (flags_i.contains(compilerFlag)) {
                                    skip = false;
                                    break;
                                }
                            }
                            // If our compiler flag doesn't match our multilib flags, or
                            // we don't have multilib flags, then skip
                            if (skip)
                                continue;
                        }
                    }

                    flagList.add(compilerFlag);
                }

                // add the command file flags of the compiler tool
                CompilerCommandLineGenerator.flags_prependCmdFile(flagList, compilerTool);

                // append the build console verbosity flag
                if (BuildConsoleVerbosityPolicy.INSTANCE.appendCompilerFlag() != null) {
                    flagList.add(BuildConsoleVerbosityPolicy.INSTANCE.appendCompilerFlag());
                }

            }
        } catch (BuildException e) {
            // A failure while reading the compiler flags is logged and not rethrown. The linker
            // flags and additional flags are still returned.
            ProjectCorePlugin.log(e);
        }

        // add the given flags over the top of the product of the compiler flags
        flagList.addAll(Arrays.asList(flags));

        // Add the linker flags
        CCSConfigurationSettings toolchainConfigurationSettings = new CCSConfigurationSettings(configuration);
        String additionalFlags = toolchainConfigurationSettings.get(CCSConfigurationSettings.STG__ADDITIONAL_FLAGS(tool));
        if (additionalFlags != null && !additionalFlags.isEmpty()) {
            // The additional flags string is added as a single element without being split; null
            // or empty adds nothing.
            flagList.add(additionalFlags);
        }

        // Order is compiler flags, command file flags, verbosity flag, given flags, then
        // additional flags.
        return flagList.toArray(new String[flagList.size()]);
    }

    /**
     * {@inheritDoc}
     *
     * <p>
     * This implementation removes the input resources that the linker can not handle directly.
     */
    @Override
    protected String[] processInputResources(String[] inputResources,
        ITool tool) {
        return processLinkerInputResources(inputResources);
    }

    /**
     * A static helper api to convert a list of input resources to a list of filtered linker ready input resources.
     *
     * @param inputResources
     *            target input resources
     * @return array of filtered linker ready input resources for the linker.
     */
    protected static String[] processLinkerInputResources(String[] inputResources) {
        // A null input array gives an empty result rather than an error.
        List<String> inputResourcesList = new LinkedList<>();
        if (inputResources != null) {
            for (String inputResource : inputResources) {
                // snip out the objects, libraries, sources, and other such
                // macros not supported by the linker
                if (inputResource.equals(CCSMakefileGenerator.ref("GEN_CMDS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("CMD_SRCS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("CMD_UPPER_SRCS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("LD_SRCS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("LDS_SRCS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("LIB_SRCS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("OBJ_SRCS")) //$NON-NLS-1$
                    || inputResource.equals(CCSMakefileGenerator.ref("O_SRCS"))) { //$NON-NLS-1$
                    continue;
                }

                // replace the objects macro with a proper macro supported by
                // linker, provided by the CCS build system to expand a list of
                // objects inside a linker options file
                else if (inputResource.equals(CCSMakefileGenerator.ref("OBJS"))) { //$NON-NLS-1$
                    // The objects macro is replaced by the ordered objects macro, which the build
                    // system expands inside a linker options file.
                    inputResourcesList.add(CCSMakefileGenerator.ref("ORDERED_OBJS")); //$NON-NLS-1$
                    continue;
                }

                inputResourcesList.add(inputResource);
            }
        }

        return inputResourcesList.toArray(new String[inputResourcesList.size()]);
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation sets up all the parameters for the linker tool to run, including:
     * <ul>
     * <li>splitting the command name and flags before doing the generation
     * <li>creating linker options files and appending the options files as a flag to the command line
     */
    @Override
    protected IManagedCommandLineInfo doGenerateCommandLineInfo(ITool tool,
        String commandName,
        String[] flags,
        String outputFlag,
        String outputPrefix,
        String outputName,
        String[] inputResources,
        String commandLinePattern) {

        // business rule for splitting "${CC} -z" compiler
        // prevention. Insert the "-z" flag to the proper part of the line.
        if (commandName.matches(".*" + RGX__Z + ".*")) { //$NON-NLS-1$ //$NON-NLS-2$
            // Split only at the first -z match, so anything after it, including further -z text,
            // stays together as one trailing flag. For "cl -z -m a.map" the command becomes "cl"
            // and "-m a.map" is appended after the existing flags.
            String[] tokens = commandName.split(RGX__Z, 2);
            // With a limit of 2, split never returns more than two tokens; this guard only keeps
            // the command unchanged if no token comes back.
            if (tokens.length == 1 || tokens.length == 2) {
                commandName = tokens[0];
            }
            if (tokens.length == 2) {
                List<String> flagList = new LinkedList<>(Arrays.asList(flags));
                flagList.add(tokens[1]);
                flags = flagList.toArray(new String[flagList.size()]);
            }
        }

        // The command line is built once normally, and its length decides whether it must be
        // rebuilt around a linker options file.
        IManagedCommandLineInfo cli = super.doGenerateCommandLineInfo(tool, commandName, flags, outputFlag, outputPrefix, outputName, inputResources,
            commandLinePattern);

        // we provide special intervention to handle the case that the linker will produce a command line
        // longer than the maximum command line length.
        if (inputResources == null) {
            return cli;
        }

        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
        IProject project = configuration.getOwner().getProject();
        IPath buildDir = project.getLocation().append(configuration.getName());
        IPath linkerOptfilePath = CCSMakefileGenerator.OPTFILE_LINKER;

        // Find Temporary Directories to place Command Files
        ITool compilerTool = CTIProjectCoreUtils.getCompilerTool(configuration.getToolChain());
        if (compilerTool != null) {
            IOption tempDirectoryOption = ProjectCoreUtils.getTempDirectoryOption(compilerTool);
            if (tempDirectoryOption != null) {
                String tempDirectoryPathString = (String) tempDirectoryOption.getValue();
                if (tempDirectoryPathString != null && tempDirectoryPathString.trim().length() != 0) {
                    tempDirectoryPathString = ProjectCoreUtils.expandMacros(tempDirectoryPathString, tempDirectoryOption, compilerTool);
                    // A non-blank temp directory option moves the linker options file under that
                    // directory, with macros expanded first. Otherwise the file stays at its
                    // default relative path.
                    linkerOptfilePath = new Path(tempDirectoryPathString).append(linkerOptfilePath);

                    // Check to see if we have a location already.
                    File linkerOptfileLocation = linkerOptfilePath.removeLastSegments(1).toFile();
                    // The options file is written later by the generated command, so its parent
                    // directory has to exist beforehand.
                    if (!linkerOptfileLocation.exists()) {
                        linkerOptfileLocation.mkdirs();
                    }
                }
            }
        }

        // calculate the length of the generated command to decide whether a
        // linker options file needs to be created. This accounts for the length
        // of the object files as well (the autogenerated list of objects is
        // always included, not the `$^' macro).
        int commandLength = cli.getCommandLine().length();
        // The objects options file is read relative to the build directory, the project location
        // plus the configuration name. Its size in bytes is added because the object list ends up
        // on the command line as well.
        File objsOptfile = buildDir.append(CCSMakefileGenerator.OPTFILE_OBJS).toFile();
        if (objsOptfile.isFile()) {
            commandLength += objsOptfile.length();
        }

        // If the command length is greater than maximum command line length
        // then generate the appropriate options files and insert an appropriate
        // -@ to inline the linker options file
        // into the command line instead.
        if (commandLength > getMaxCommandLength()) {
            // sbCmd collects the shell steps that write the options file, and the linker command
            // name is appended after them.
            StringBuilder sbCmd = new StringBuilder();

            // insert the user given flags into a linker options file
            genFlagsToFile(flags, linkerOptfilePath, sbCmd);

            // insert each input into the linker options file
            for (String input : inputResources) {
                // The ordered objects macro is copied from the objects options file rather than
                // echoed, so the whole object list goes in without passing through the command
                // line.
                if (CCSMakefileGenerator.ref("ORDERED_OBJS").equals(input)) { //$NON-NLS-1$
                    // support to inject the object list to the linker options file
                    genCatToFile(CCSMakefileGenerator.OPTFILE_OBJS, linkerOptfilePath, sbCmd);
                }
                else {
                    // insert all input resources, including the object list
                    // macro (if supported by linker tool) to the linker options
                    // file
                    genEchoToFile(input, linkerOptfilePath, sbCmd);
                }
            }
            // The command name comes last, so the options file is fully written before the linker
            // runs.
            sbCmd.append(commandName);

            // create the command line definition, inserting the linker options
            // file as the only flag for the command, and clearing the input
            // resource list, since they've all been inserted into the options
            // file
            cli = super.doGenerateCommandLineInfo(tool, sbCmd.toString(),
                new String[] {"-@" + CTIProjectCoreUtils.quote(linkerOptfilePath.toString())}, //$NON-NLS-1$
                outputFlag, outputPrefix, outputName, new String[0], commandLinePattern);
        }
        return cli;
    }
}

package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.ccstudio.project.ui.internal.ProjectUITracing;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.cdtvariables.CdtVariableException;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineGenerator;
import org.eclipse.cdt.managedbuilder.core.IManagedCommandLineInfo;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.Option;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolListElement;
import org.eclipse.cdt.managedbuilder.ui.properties.ToolSettingsPrefStore;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.PreferencePage;

/**
 * A derived PrefStore that returns values of build options without a saved
 * value from the compiler/linker's canonicalized command line.
 */
@SuppressWarnings("restriction")
public class XToolSettingsPrefStore extends ToolSettingsPrefStore
{
    /**
     * Used as regular expressions in replaceAll, so every occurrence is removed, not just the
     * leading prefix.
     */
    private static final String[] IGNORED_MESSAGE_NOISE =
    {
        "error:",
        "warning:",
        ">> ERROR:",
        ">> WARNING:",
    };

    /**
     * Lazily created singleton. The check is not synchronized, so it assumes all callers are on
     * one thread.
     */
    private static XToolSettingsPrefStore xStore;

    /**
     * The page currently shown. Canonicalizer messages are reported on it,
     * and a change of its container resets the cached results.
     */
    private PreferencePage page;

    private ITool tool;

    /**
     * The command last parsed. This can be compared for equality
     * to avoid superfluous re-parsing.
     */
    private String lastCommandLine;

    /**
     * The result of being sent through the canonicalizer. <code>null</code> means
     * an error was encountered, or that we haven't done anything yet.
     */
    private ToolArgumentParser lastResult;

    /**
     * The last error (possibly) returned from the canonicalizer. A null
     * value does not indicate that the last canonicalization succeeded or not.
     */
    private String lastError;

    /**
     * Returns the shared instance.
     */
    public static XToolSettingsPrefStore getDefault()
    {
        if (xStore == null)
            xStore = new XToolSettingsPrefStore();

        return xStore;
    }

    /**
     * Super-system invokes to set the tool-chain and category for the currently
     * displayed page, as well as the page.
     */
    public void setSelection(ICResourceDescription rd, ToolListElement element,
        IOptionCategory category, PreferencePage page)
    {
        // DO NOT CHANGE THE ORDER OF THESE CALLS!!!

        setSelection(rd, element, category);

        // The cache is reset only when the container differs. On the first call this.page is null,
        // so the cache is kept.
        if (this.page != null)
        {
            if (this.page.getContainer() != page.getContainer())
            {
                // This series of settings has come from a new page.
                lastCommandLine = null;
                lastResult = null;
                lastError = null;
            }
        }
        this.page = page;

        // Falls back to the element's option holder when the element has no tool, and casts it to
        // ITool.
        this.tool = element.getTool();
        if (this.tool == null)
            this.tool = (ITool)element.getHoldOptions();

        // Runs last because it depends on the page and tool set above; the base setSelection runs
        // first.
        canonicalizeOptions();
    }

    /**
     * Carries out the parsing of build options and values from the command-line
     *
     */
    public void canonicalizeOptions()
    {
        // Null for tools that are not the TI compiler or linker, and also on errors. In that case
        // the page message is left unchanged.
        String commandLine = getToolCommandLine(tool);
        if (commandLine == null)
            return;

        try
        {
            // The canonicalizer is run again only when the command line changes. An identical line
            // reuses lastResult and lastError.
            if (! commandLine.equals(lastCommandLine))
            {
                // We've got different input. Parse.

                lastCommandLine = commandLine;
                lastResult = null;
                lastError = null;

                if (ProjectUITracing.TRACE__CANONICALIZE_BUILD_FLAGS_CALLS)
                    ProjectUITracing.trace("Canonicalizing build-flags: {0}", new Object[] { commandLine }); //$NON-NLS-1$

                List<String> commandList = ToolArgumentParser.preParseLine(commandLine);
                String[] command = commandList.toArray(new String[commandList.size()]);
                // Only the executable name is unquoted; the remaining arguments are passed as they
                // are.
                if (command.length > 0)
                    command[0] = CTIProjectCoreUtils.unquote(command[0]);

                IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);
                IProject project = configuration.getOwner().getProject();
                File workingDir = CTIProjectCoreUtils.getBuildDirectory(configuration).toFile();
                // The process is started in the build directory, so the directory is created if
                // missing. The refresh lets the workspace see the new folder.
                if (!workingDir.exists())
                {
                    workingDir.mkdirs();
                    project.refreshLocal(IResource.DEPTH_ONE, null);
                }

                Process proc = Runtime.getRuntime().exec(command, null, workingDir);

                // Both streams are drained on their own threads, so a full pipe buffer cannot
                // block the process before waitFor returns.
                StreamReader sr_out = new StreamReader(proc.getInputStream());
                StreamReader sr_err = new StreamReader(proc.getErrorStream());

                try
                {
                    sr_out.start();
                    sr_err.start();
                    // If interrupted, the method goes on with whatever output has been collected
                    // so far.
                    proc.waitFor();
                    sr_out.join();
                    sr_err.join();
                }
                catch (InterruptedException _ignored)
                {
                }

                String error = sr_err.getResult();
                // The canonicalizer may write to stderr and still produce output; in that case the
                // message is shown as a warning and the output is still parsed.
                if (error.length() > 0)
                {
                    // Strip the error/warning prefixes from the canonicalizer's
                    // messages.

                    for (String noise : IGNORED_MESSAGE_NOISE)
                        error = error.replaceAll(noise, "").trim(); //$NON-NLS-1$

                    if (ProjectUITracing.TRACE__CANONICALIZE_BUILD_FLAGS_CALLS)
                        ProjectUITracing.trace("...error/warning: {0}", new Object[] { error }); //$NON-NLS-1$

                    lastError = error;
                }

                String output = sr_out.getResult();
                if (output.length() > 0)
                {
                    // The canonicalized output is split at the first " -z ":
                    // the compiler keeps what precedes it, the linker keeps
                    // what follows it.

                    int zIndex = output.indexOf(" -z "); //$NON-NLS-1$
                    // With no " -z " in the output, both tools parse the whole output.
                    if (zIndex != -1)
                    {
                        if (CTIProjectCoreUtils.getRootSuperClass(tool).getId().equals(
                            "com.ti.ccstudio.buildDefinitions.baseCompilerTool")) //$NON-NLS-1$
                        {
                            // Trim everything following a " -z "
                            output = output.substring(0, zIndex).trim();
                        }
                        else if (CTIProjectCoreUtils.getRootSuperClass(tool).getId().equals(
                            "com.ti.ccstudio.buildDefinitions.baseLinkerTool")) //$NON-NLS-1$
                        {
                            // Trim everything before a " -z "
                            output = output.substring(zIndex + " -z ".length()).trim(); //$NON-NLS-1$
                        }
                    }

                    if (ProjectUITracing.TRACE__CANONICALIZE_BUILD_FLAGS_CALLS)
                        ProjectUITracing.trace("...canonical set: {0}", new Object[] { output }); //$NON-NLS-1$

                    // If the output is empty, lastResult stays null and getOptionValue falls back
                    // to the base class.
                    lastResult = new ToolArgumentParser(output, tool);
                }
            }
        }
        catch (Exception x)
        {
            // On failure, lastCommandLine has already been updated, so the same command line is
            // not run again until it changes.
            ProjectUIPlugin.log(x);
        }

        // Report the last error on the page, or clear the message.

        if (lastError != null)
            page.setMessage(lastError, PreferencePage.WARNING);
        else
            page.setMessage(null);
    }

    /**
     * OVERRIDDEN to return any values gleaned from the command-line build options.
     * Note that if during the search, no options are found at all we invoke the
     * base class's super.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected Object getOptionValue(String name)
    {
        // The canonicalized value is used only for options that have no saved value, or for
        // enumerated options whose saved value ends in "._none".
        if (lastResult != null)
        {
            try
            {
                Object[] option = getOption(name);
                if (option != null)
                {
                    IOption opt = (IOption)option[1];
                    Object rawValue = ((Option)opt).getRawValue();

                    boolean seekCanonicalValue = false;
                    if (rawValue == null)
                    {
                        // No value saved for this option. Try to find it from
                        // the canonicalized command-line.

                        seekCanonicalValue = true;
                    }
                    else
                    {
                        // If enumerated, check whether in the none state. Only
                        // in this case should we use the canonicalized settings.

                        if (opt.getValueType() == IOption.ENUMERATED)
                        {
                            if (rawValue.toString().endsWith("._none"))
                                seekCanonicalValue = true;
                        }
                    }

                    if (seekCanonicalValue)
                    {
                        List<ToolArgumentParser.Arg> args = lastResult.findArguments(opt, tool);
                        if (args != null && !args.isEmpty())
                        {
                            if (ProjectUITracing.TRACE__CANONICALIZE_BUILD_FLAGS_CALLS)
                                ProjectUITracing.trace("...compiler default: {0}", new Object[] { args.get(0).getRawSetting() }); //$NON-NLS-1$

                            switch (opt.getBasicValueType())
                            {
                                case IOption.BOOLEAN:
                                    // Only the first match is used for single-valued types.
                                    return Boolean.valueOf(args.get(0).getValue());

                                case IOption.ENUMERATED:
                                    return opt.getEnumName(args.get(0).getValue());

                                case IOption.STRING_LIST:
                                    // The set removes repeated values while keeping their
                                    // first-seen order; for example "a b a" gives [a, b].
                                    Set<String> setValue = new LinkedHashSet<String>();
                                    for (ToolArgumentParser.Arg arg : args)
                                        setValue.add(arg.getValue());
                                    return new ArrayList<String>(setValue);

                                default:
                                    return args.get(0).getValue();
                            }
                        }
                    }
                }
            }
            catch (BuildException _ignored)
            {
            }
        }

        // Fall back to the base class.

        return super.getOptionValue(name);
    }

    /**
     * Returns the command line presently set for the specified tool. Note
     * that the tool's flags are prefixed with the "--canonicalize_options" flag.
     * Returns <code>null</code> for tools other than the TI compiler and linker,
     * or when the command line cannot be built.
     */
    public static String getToolCommandLine(ITool tool)
    {
        IConfiguration configuration = CTIProjectCoreUtils.getConfiguration(tool);

        ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(configuration);
        if (isaFamily == null)
            return null;

        Version toolVersion = ProjectCoreUtils.getCodegenVersion(configuration);
        // Only the TI toolchain has a canonicalizer, so any other toolchain or an unknown version
        // gives null.
        if (toolVersion == null || toolVersion.toolChain != ICommonTypes.ToolChain.TI)
            return null;

        CodegenToolDescriptor toolDescriptor =
            CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(isaFamily, toolVersion);
        if (toolDescriptor == null)
            return null;

        String baseToolId = CTIProjectCoreUtils.getRootSuperClass(tool).getId();
        if (! ("com.ti.ccstudio.buildDefinitions.baseCompilerTool".equals(baseToolId) //$NON-NLS-1$
            || "com.ti.ccstudio.buildDefinitions.baseLinkerTool".equals(baseToolId))) //$NON-NLS-1$
            return null;

        try
        {
            List<String> flagList = new LinkedList<String>();

            // We only care about the build options, so we pass in a variable
            // substitutor that leaves macros unexpanded.

            Tool theTool = (Tool)tool;
            // The substitutor writes each macro back as a reference instead of its value, so the
            // flags keep their macro names.
            String[] flags = theTool.getToolCommandFlags(null, null,
                new SupplierBasedCdtVariableSubstitutor(null, null, null)
                {
                    @Override
                    public String resolveToString(String macroName)
                        throws CdtVariableException
                    {
                        return CTIProjectCoreUtils.createMacroRef(macroName, false);
                    }

                    @Override
                    public String[] resolveToStringList(String macroName)
                        throws CdtVariableException
                    {
                        return new String [] { CTIProjectCoreUtils.createMacroRef(macroName, false) };
                    }
                }, BuildMacroProvider.getDefault());

            // The canonicalize flag comes first, ahead of the tool's own flags.
            flagList.add("--canonicalize_options"); //$NON-NLS-1$
            flagList.addAll(Arrays.asList(flags));

            IManagedCommandLineGenerator clg = tool.getCommandLineGenerator();
            IManagedCommandLineInfo mcli =
                clg.generateCommandLineInfo(tool, tool.getToolCommand(),
                    flagList.toArray(new String[flagList.size()]), null, null, null,
                    null, tool.getCommandLinePattern());

            String commandLine = mcli.getCommandLine();
            // Macros are expanded only after the full line has been generated, so the executed
            // command has real paths.
            commandLine = CTIProjectCoreUtils.expandMacros(
                commandLine, CTIProjectCoreUtils.getConfiguration(tool));

            return commandLine;
        }
        catch (Exception x)
        {
            ProjectUIPlugin.log(x);
        }

        return null;
    }

    /**
     * Simple data pull in thread. Must call <code>join()</code> to
     * drain thread dry.
     */
    private static class StreamReader extends Thread
    {
        private BufferedInputStream is;
        private ByteArrayOutputStream os;

        public StreamReader(InputStream is)
        {
            this.is = new BufferedInputStream(is);
            this.os = new ByteArrayOutputStream(2048);
        }

        @Override
        public void run()
        {
            try
            {
                // Reads in 2048-byte chunks until end of stream. An IOException ends the read, and
                // the partial result is kept.
                byte[] b = new byte[2048];
                int c = is.read(b);

                while (c != -1)
                {
                    os.write(b, 0, c);
                    c = is.read(b);
                }
            }
            catch (IOException _ignored)
            {
            }
        }

        public String getResult()
        {
            // Decoded with the platform default charset.
            return os.toString();
        }
    }
}

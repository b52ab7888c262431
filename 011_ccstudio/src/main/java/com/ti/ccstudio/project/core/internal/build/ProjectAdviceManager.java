package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.ProjectCoreTracing;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.IErrorParser;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedMakeMessages;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Runs the codegen advice tool and turns its advice into problem markers and benchmark information.
 */
public final class ProjectAdviceManager extends AProjectStateAdapter
{
    /** Marker Attribute Name: Action-String */
    public static final String MARKER_ATTR__ACTION = "CCS.ACTION"; //$NON-NLS-1$

    /** Advice File Name (some advice may not be produced) */
    public static final String ADVICE_FILE_NAME = "advice.xml"; //$NON-NLS-1$

    /** Benchmarks File Name (some advice may not be produced) */
    public static final String BENCHMARKS_FILE_NAME = "benchmarks.xml"; //$NON-NLS-1$

    /** Linker Flag File Name (some advice may not be produced) */
    public static final String LINKER_FLAG_FILE_NAME = "linkerFlags.txt"; //$NON-NLS-1$

    private static final String EVENT__START = "start"; //$NON-NLS-1$

    private static final String EVENT__APPEND = "append"; //$NON-NLS-1$

    private static final String EVENT__END = "end"; //$NON-NLS-1$

    /**
     * Handles the CDT's ErrorParser service that we can leverage to handle the actual problem
     * markers.
     */
    private class AdviceContentHandler
        extends DefaultHandler
    {
        private final ErrorParserManager epm;

        private final IErrorParser ep;

        private StringBuffer ctx_sb;

        private String ctx_action;

        public AdviceContentHandler(final IProject project) {
            this.epm = new ErrorParserManager(project, new AdviceMarkerGenerator(this, project));

            this.ep = ErrorParserManager.getErrorParserExtensionCopy("com.ti.ccstudio.errorparser.CoffErrorParser"); //$NON-NLS-1$
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void startElement(final String uri,
                                 final String localName,
                                 final String qName,
                                 final Attributes attributes)
            throws SAXException
        {
            // The surrounding lines fed to the error parser imitate build console output, so the
            // CoffErrorParser sees a linker invocation and a build-finished message around the
            // advice text.
            if ("body".equals(qName)) //$NON-NLS-1$
                this.ep.processLine("Invoking Linker", this.epm); //$NON-NLS-1$
            else if ("advice".equals(qName)) { //$NON-NLS-1$
                this.ctx_sb = new StringBuffer();
                this.ctx_action = attributes.getValue("action"); //$NON-NLS-1$
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void endElement(final String uri,
                               final String localName,
                               final String qName)
            throws SAXException
        {
            if ("body".equals(qName)) //$NON-NLS-1$
                this.ep.processLine(ManagedMakeMessages.getResourceString("ManagedMakeBuilder.message.build.finished"), //$NON-NLS-1$
                                    this.epm);
            else if ("advice".equals(qName)) { //$NON-NLS-1$
                // An end tag for advice without a matching start tag produces no marker.
                if (this.ctx_sb == null)
                    return;

                // The action attribute must still be set here; the marker generator reads
                // ctx_action while processLine runs, so it is cleared only afterwards.
                this.ep.processLine(this.ctx_sb.toString(), this.epm);

                this.ctx_sb = null;
                this.ctx_action = null;
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void characters(final char[] ch,
                               final int start,
                               final int length)
            throws SAXException
        {
            // Text is collected only inside an advice element; text elsewhere in the document is
            // dropped.
            if (this.ctx_sb != null)
                this.ctx_sb.append(ch, start, length);
        }
    }

    /**
     * Generates problem-markers for the low-level ErrorParser's output.
     */
    private class AdviceMarkerGenerator
        implements IMarkerGenerator
    {
        private final AdviceContentHandler content;

        private final IProject project;

        public AdviceMarkerGenerator(final AdviceContentHandler content,
                                     final IProject project) {
            this.content = content;
            this.project = project;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addMarker(final IResource file,
                              final int lineNumber,
                              final String errorDesc,
                              final int severity,
                              final String errorVar)
        {
            addMarker(new ProblemMarkerInfo(file, lineNumber, errorDesc, severity, errorVar, null));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addMarker(final ProblemMarkerInfo problemMarkerInfo)
        {
            try {
                // Every marker goes on the project itself with INFO severity, whatever file, line
                // or severity the error parser reported.
                final IMarker m = this.project.createMarker("com.ti.common.project.core.optimizationAdviceMarker"); //$NON-NLS-1$
                m.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
                m.setAttribute(IMarker.LOCATION, ProjectCoreMessages.makefileGenerator_location_properties);
                m.setAttribute(IMarker.MESSAGE, problemMarkerInfo.description);
                // The action comes from the advice element currently being processed.
                if (this.content.ctx_action != null)
                    m.setAttribute(MARKER_ATTR__ACTION, this.content.ctx_action);
            } catch (final CoreException x) {
                ProjectCorePlugin.log(x);
            }
        }
    }

    /**
     * Definition containing data about an option
     */
    public static class OptionData
    {
        /** Option Flags */
        public final String command;

        /** The Option itself */
        public final IOption option;

        /** The Tool that owns the Option */
        public final ITool tool;

        /**
         * Constructor
         * 
         * @param command Option flags
         * @param option The Option itself
         * @param tool The tool that owns the Option
         */
        public OptionData(final String command,
                          final IOption option,
                          final ITool tool) {
            this.command = command;
            this.option = option;
            this.tool = tool;
        }
    }

    /**
     * Definition containing data about an option's value
     */
    public static class OptionValueData
    {
        /**
         * Tool value string used to indicate that the option value should be considered as a BOOLEAN
         * and "default" selected
         */
        public static final String TOOL_VALUE__DEFAULT = "@default"; //$NON-NLS-1$

        /**
         * Tool value string used to indicate that the option value should be considered as a BOOLEAN
         * and "enabled" selected
         */
        public static final String TOOL_VALUE__ENABLED = "@enabled"; //$NON-NLS-1$

        /**
         * Tool value string used to indicate that the option value should be considered as a BOOLEAN
         * and "disabled" selected
         */
        public static final String TOOL_VALUE__DISABLED = "@disabled"; //$NON-NLS-1$

        /** A display string that can be used in generating names, tasks, etc. */
        public final String displayString;

        /**
         * The option-value as specified by the rules of the CCMODEL API. This depends on the type of
         * the option residing at that value.
         * <ul>
         * <li>STRING/INCLUDE_PATH/etc: String</li>
         * <li>BOOLEAN: Boolean</li>
         * <li>MUTEX/ENUM: String (e.g. "TI.O0")</li>
         * </ul>
         */
        public final Object ccsLiteral;

        /**
         * The tool literal that is associated with the option that owns this value.
         * <ul>
         * <li>BOOLEAN/MUTEX: String (one of {@value #TOOL_VALUE__DEFAULT}, {@value #TOOL_VALUE__ENABLED}, or {@value #TOOL_VALUE__DISABLED})</li>
         * <li>ENUM: String (the value part of the enumerated command)</li>
         * </ul>
         */
        public final String toolLiteral;

        /**
         * Constructor
         * 
         * @param ccsValue The corresponding CCS value
         * @param toolValue The tool literal
         */
        public OptionValueData(final Object ccsValue,
                               final String toolValue) {
            this.ccsLiteral = ccsValue;
            this.toolLiteral = toolValue;

            // Update the "displayString" to something useful
            if (TOOL_VALUE__DEFAULT.equals(toolValue))
                this.displayString = ProjectCoreMessages.projectAdviceManager_optionValue_default;
            else if (TOOL_VALUE__ENABLED.equals(toolValue))
                this.displayString = ProjectCoreMessages.projectAdviceManager_optionValue_enabled;
            else if (TOOL_VALUE__DISABLED.equals(toolValue))
                this.displayString = ProjectCoreMessages.projectAdviceManager_optionValue_disabled;
            else
                this.displayString = toolValue;
        }
    }

    /**
     * A callback that lets the advisor-system indicate when a value-by-value iteration of benchmarks
     * has ended.
     */
    public static interface IBenchmarkResultCallback
    {
        public void onIterationEnd();
    }

    private class BenchmarkingIterationState
    {
        /**
         * The project being benchmarked.
         */
        private final IProject project;

        /**
         * The option flags.
         */
        private final String optionCommand;

        /** Benchmark Callback. may be {@code null} */
        private final IBenchmarkResultCallback callback;

        /**
         * The next event to report to advisor.lib
         */
        private String nextEvent;

        /**
         * The next value to report to advisor-lib.
         */
        private Object nextValue;

        /**
         * The clone of the build-configuration currently being benchmarked, if any
         */
        private IConfiguration cloneConfiguration;

        /**
         * Constructor
         */
        public BenchmarkingIterationState(final IProject project,
                                          final String optionCommand,
                                          final IBenchmarkResultCallback callback) {
            this.project = project;
            this.optionCommand = optionCommand;
            this.callback = callback;

            this.nextEvent = EVENT__START;
        }
    }

    private static ProjectAdviceManager instance;

    private File currentAdviceFile;

    private long currentAdviceFileTimestamp;

    private BenchmarkingIterationState benchmarkingIterationState;

    /**
     * SAX Objects
     */
    private SAXParserFactory saxParserFactory;

    private SAXParser saxParser;

    /**
     * Constructor
     */
    public ProjectAdviceManager() {
        // The most recently constructed instance becomes the default.
        instance = this;
    }

    /**
     * Returns the default instance of this class
     * 
     * @return Default instance
     */
    public static ProjectAdviceManager getDefault()
    {
        // Null until an instance has been constructed.
        return instance;
    }

    /**
     * Returns {@code true} if a "benchmarking sequence" is currently running for the given project,
     * {@code false} otherwise.
     * 
     * @param project A project
     * @return {@code true} if a "benchmarking sequence" is currently running for the given project,
     *         {@code false} otherwise.
     */
    public boolean isBenchmarkingSequenceRunning(final IProject project)
    {
        // Project equality is used, so the result is true only for the project that started the
        // sequence.
        if ((this.benchmarkingIterationState != null) && (this.benchmarkingIterationState.project.equals(project)))
            return true;
        return false;
    }

    /**
     * Executes an "optimizer assistant" sequence to generate benchmark information for the project.
     * <p>
     * This method creates a series of cloned build configurations, one for each of the values
     * available for the given option, builds each of them and removes them again. The original
     * build configuration is not modified.
     * <p>
     * While this method is running, this manager will not generate advice.xml files for other
     * events.
     * <p>
     * This may be a long-running operation. It can be cancelled with the {@link IProgressMonitor}.
     * 
     * @param project The project
     * @param od Define the "option" that is being iterated over.
     * @param callback Notified when an iteration ends; may be {@code null}
     * @param monitor Progress monitor; may be {@code null}
     * @throws BuildException If the build model cannot be accessed or updated
     */
    public synchronized void runBenchmarkingSequence(IProject project,
                                                     OptionData od,
                                                     IBenchmarkResultCallback callback,
                                                     IProgressMonitor monitor)
        throws CoreException, BuildException
    {
        // Create a null-progress-monitor in the event that we should not show progress-bars
        // to the user.
        if (monitor == null)
            monitor = new NullProgressMonitor();

        // Determine what values we want to set-iterate for this option
        final List<OptionValueData> applicableValues = getApplicableValues(od);
        // With no values to try, the method returns before the monitor is begun and before any
        // sequence state is set.
        if (applicableValues.isEmpty())
            return;

        monitor.beginTask("", applicableValues.size());

        try {
            // Mark the sequence as running for this project
            this.benchmarkingIterationState = new BenchmarkingIterationState(project, od.command, callback);

            // Generate the initial advice based on the initial state..
            handleAdviceChangingEvent(project, true);

            // Get some loop-invariant values
            final IConfiguration originalConfiguration = ((IToolChain) od.tool.getParent()).getParent();
            // The option's tool is assumed to belong directly to a tool chain of the configuration
            // being benchmarked.
            final IManagedProject mProject = originalConfiguration.getManagedProject();

            try {
                // Iterate over all of the values applicable for this option
                int count = 0;
                for (final OptionValueData nextValue : applicableValues) {
                    // Cancelling skips the remaining values, but both finally blocks still save
                    // build info, notify the callback and clear the state.
                    if (monitor.isCanceled()) return;

                    // 1. update the tool-state to reflect this option-value
                    {
                        this.benchmarkingIterationState.nextValue = nextValue.toolLiteral;

                        // Send events to make it look like a real user is building iteratively
                        ++count;
                        // The last value is sent as the end event and every earlier one as append;
                        // with a single value, only end follows start.
                        if (count == applicableValues.size())
                            this.benchmarkingIterationState.nextEvent = EVENT__END;
                        else
                            this.benchmarkingIterationState.nextEvent = EVENT__APPEND;
                    }

                    // 2. create or load the cloned build-config
                    // 3. change the project to match the new benchmark-state ensuring values can be
                    // printed.
                    IConfiguration cloneConfiguration;
                    final String cloneConfigurationId;
                    {
                        final String cloneConfigurationSuffix = composeCloneConfigurationSuffix(od, nextValue);
                        cloneConfigurationId = new StringBuilder().append(originalConfiguration.getId())
                                        .append("__").append(cloneConfigurationSuffix).toString(); //$NON-NLS-1$

                        // A clone left over from an earlier interrupted run is reused instead of
                        // creating a second one with the same id.
                        cloneConfiguration = mProject.getConfiguration(cloneConfigurationId);
                        if (cloneConfiguration == null) {
                            cloneConfiguration = mProject.createConfigurationClone(originalConfiguration,
                                cloneConfigurationId);

                            cloneConfiguration.setName(new StringBuilder().append(originalConfiguration.getName())
                                            .append("__").append(cloneConfigurationSuffix).toString()); //$NON-NLS-1$

                            // The clone keeps only the last path segment of the original artifact
                            // name, so its output has the same file name.
                            cloneConfiguration.setArtifactName(Path.fromOSString(
                                originalConfiguration.getArtifactName()).lastSegment());
                        }
                        this.benchmarkingIterationState.cloneConfiguration = cloneConfiguration;

                        // Only the first tool matching the base id is used; an empty result would
                        // throw here.
                        final ITool cloneTool = cloneConfiguration.getToolsBySuperClassId(od.tool.getBaseId())[0];
                        final IOption cloneOption = cloneTool.getOptionBySuperClassId(od.option.getBaseId());
                        CTIProjectCoreUtils.setBuildOption(cloneTool, cloneOption, nextValue.ccsLiteral);
                    }

                    // 4. rebuild (this will cause advisor to produce events)
                    ManagedBuildManager.buildConfigurations(new IConfiguration[] { cloneConfiguration },
                        new SubProgressMonitor(monitor, 1));

                    // Output files should now be ready and all done!
                    handleAdviceChangingEvent(project, true);

                    // Make a copy of the project's output-files
                    {
                        // MAJOR ASSUMPTION HERE! The folder for a cloned configuration is the SAME as its name
                        final IFolder tempBuildDirFolder = (IFolder) project.findMember(cloneConfiguration.getName());
                        // If the clone's build folder is missing, nothing is moved and the clone
                        // is still removed.
                        if (tempBuildDirFolder != null) {
                            // Move the temp-build-dir to our tracked benchmark folder
                            final IFolder destinationFolder = getBenchmarkBuildDirectory(project, originalConfiguration,
                                od, nextValue);
                            // An older benchmark for the same value is replaced, not merged.
                            if (destinationFolder.exists())
                                destinationFolder.delete(true, null);
                            createFolder(destinationFolder.getParent());
                            tempBuildDirFolder.move(destinationFolder.getFullPath(), true, null);
                        }
                    }

                    // 5. delete the config
                    {
                        // The clone is removed only after a successful iteration; an exception
                        // above leaves it in the project, to be reused on the next run.
                        mProject.removeConfiguration(cloneConfigurationId);
                    }
                }
            } finally {
                // Persist the project's build info, even if something fails.
                CTIProjectCoreUtils.saveBuildInfo(mProject);
            }
        } finally {
            // Let clients know that everything is finished.
            if ((this.benchmarkingIterationState != null) && (this.benchmarkingIterationState.callback != null))
                this.benchmarkingIterationState.callback.onIterationEnd();
            this.benchmarkingIterationState = null;

            monitor.done();
        }
    }

    /**
     * Analyzes the options and returns the general list of things that we should test.
     * 
     * @param od The option and tool
     * @return List of values associated with this option.
     */
    public static List<OptionValueData> getApplicableValues(final OptionData od)
    {
        final List<OptionValueData> applicableValues = new LinkedList<OptionValueData>();
        try {
            // For a mutex option, the result is at most two values: disabled with the default
            // value, and enabled with the first literal whose name contains the flags.
            if ("@mutex".equals(od.option.getCommand())) { //$NON-NLS-1$

                // Add a "disabled" value
                applicableValues.add(new OptionValueData(od.option.getDefaultValue(),
                                                         OptionValueData.TOOL_VALUE__DISABLED));

                // The set of "applicable values" is a list of LITERAL values.
                // Find the literal (if it exists) that corresponds to the LITERAL-value
                for (String literalName : od.option.getApplicableValues()) {
                    // Plain substring match, so the first literal containing the flags wins, even
                    // if it only contains them as part of a longer name.
                    if (literalName.contains(od.command)) {
                        applicableValues.add(new OptionValueData(od.option.getEnumeratedId(literalName),
                                                                 OptionValueData.TOOL_VALUE__ENABLED));
                        return applicableValues;
                    }
                }
            } else if (od.option.getValueType() == IOption.ENUMERATED)
                for (String literalName : od.option.getApplicableValues()) {
                    final String literalId = od.option.getEnumeratedId(literalName);
                    final String literalCommand = od.option.getEnumCommand(literalId);
                    String toolValue = null;
                    // Enumerated literals with an empty command are skipped because they have no
                    // tool value to report.
                    if (!literalCommand.isEmpty()) {
                        // Example: option command "--opt_level" and enum command "--opt_level=2"
                        // give the tool value "2".
                        toolValue = literalCommand.replace(od.option.getCommand(), "");
                        if (toolValue.startsWith("="))
                            toolValue = toolValue.substring(1);

                        applicableValues.add(new OptionValueData(literalId, toolValue));
                    }
                }
            else if (od.option.getValueType() == IOption.BOOLEAN) {
                applicableValues.add(new OptionValueData(false, OptionValueData.TOOL_VALUE__DISABLED));
                applicableValues.add(new OptionValueData(true, OptionValueData.TOOL_VALUE__ENABLED));
            }
        } catch (final BuildException x) {
            // Return whatever values were collected so far
        }
        return applicableValues;
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onProjectBuild_Post(final ICProjectDescription pd,
                                    final int buildKind)
        throws CoreException
    {
        // Auto builds produce advice only when workspace auto-building is enabled.
        if ((buildKind == IncrementalProjectBuilder.AUTO_BUILD)
                        && !ResourcesPlugin.getWorkspace().isAutoBuilding())
            return;

        handleAdviceChangingEvent(pd.getProject());
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onProjectCreated(final ICProjectDescription pd)
        throws CoreException
    {
        handleAdviceChangingEvent(pd.getProject());
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onProjectImported(final ICProjectDescription pd)
        throws CoreException
    {
        handleAdviceChangingEvent(pd.getProject());
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onConfigurationModified(final ICProjectDescription pd,
                                        final ICConfigurationDescription configuration)
        throws CoreException
    {
        handleAdviceChangingEvent(pd.getProject());
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onActiveConfigurationChanged(final ICProjectDescription pd,
                                             final ICConfigurationDescription newActiveConfiguration,
                                             final ICConfigurationDescription previousActiveConfiguration)
        throws CoreException
    {
        handleAdviceChangingEvent(pd.getProject());
    }

    /**
     *
     * {@inheritDoc}
     */
    @Override
    public void onCustomEvent(final String eventId,
                              final IProject project)
        throws CoreException
    {
        // Identity comparison with ==, so only an event id that is the same interned string
        // instance triggers advice regeneration.
        if ((eventId == "BUILD_OPTIONS_CHANGED") //$NON-NLS-1$
                        && ProjectStateMonitor.INSTANCE.isLoaded(project)) {
            handleAdviceChangingEvent(project);
        }
    }

    /**
     * Alias
     * 
     * @param project
     */
    private void handleAdviceChangingEvent(final IProject project)
    {
        handleAdviceChangingEvent(project, false);
    }

    private void handleAdviceChangingEvent(final IProject project,
                                           final boolean isExplicitRequest)
    {
        // If a "benchmarking sequence" is running, then we want to delay the inevitable until
        // that sequence signals that it is complete.
        if ((this.benchmarkingIterationState != null) && !isExplicitRequest)
            return;

        // Invoke the "advisor.exe" to regenerate the files in the working-directory.
        final File adviceFile = invokeAdviceTool(project);

        // Parse and handle the events from the "advisor.exe"
        processAdvice(adviceFile, project);

        // During a sequence every explicit regeneration also notifies the callback, so the
        // callback fires once per processed advice run, not only at the end.
        if ((this.benchmarkingIterationState != null) && (this.benchmarkingIterationState.callback != null))
            this.benchmarkingIterationState.callback.onIterationEnd();
    }

    /**
     * Hands-off "advice" for processing
     *
     * @param adviceFile may be {@code null}
     */
    private void processAdvice(final File adviceFile,
                               final IProject project)
    {
        // Exit if there was never any advice generated for this project
        if ((adviceFile == null) || !adviceFile.isFile()) {
            // With no advice file, stale markers are removed and the cache is reset, so a later
            // file with any timestamp will be parsed.
            clearAdvice(project);
            this.currentAdviceFile = null;
            this.currentAdviceFileTimestamp = 0L;
            return;
        }

        // Exit if there is already advice for this file
        final long adviceFileTimestamp = adviceFile.lastModified();
        // Advice is reparsed only when the file or its modification time changes; this skips
        // re-creating identical markers on repeated events.
        if (adviceFile.equals(this.currentAdviceFile) && (adviceFileTimestamp == this.currentAdviceFileTimestamp))
            return;
        this.currentAdviceFile = adviceFile;
        this.currentAdviceFileTimestamp = adviceFileTimestamp;

        try {
            // Before we can begin rendering the information, we must make sure the SAX objects
            // have been created for this Eclipse plugin instance.
            synchronized (this) {
                if (this.saxParserFactory == null) {
                    this.saxParserFactory = SAXParserFactory.newInstance();
                    this.saxParser = this.saxParserFactory.newSAXParser();
                }
            }
            // Only reached when the parser could not be created; processing is abandoned without
            // touching the existing markers.
            if (this.saxParser == null)
                return;

            // Parse the files and process them through the AdviceContentHandler
            clearAdvice(project);
            // The single parser is reused across calls, so it is reset before each parse.
            this.saxParser.reset();
            this.saxParser.parse(adviceFile, new AdviceContentHandler(project));
        } catch (final Exception x) {
            ProjectCorePlugin.log(x);
        }
    }

    /**
     * Clears the "optimization advice" markers on the given project resource.
     */
    private static void clearAdvice(final IProject project)
    {
        try {
            project.deleteMarkers("com.ti.common.project.core.optimizationAdviceMarker", false, //$NON-NLS-1$
                                  IResource.DEPTH_ZERO);
        } catch (final CoreException e) {
            ProjectCorePlugin.log(e);
        }
    }

    /**
     * Runs advisor.exe to generate files in the "metadata" directory.
     * 
     * @param project Any project
     * @return File pointing to the advice.xml.
     */
    private File invokeAdviceTool(IProject project)
    {
        final File adviceTool = findAdviceTool(project);
        if (adviceTool == null)
            return null;

        final IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
        if (configuration == null)
            return null;
        // Advice files are kept per configuration name under the plugin's working location;
        // getBenchmarksFile must build the same path.
        final File metadataDir = project.getWorkingLocation("com.ti.ccstudio.project.core") //$NON-NLS-1$
                        .append(configuration.getName()).toFile();
        if (!metadataDir.exists())
            metadataDir.mkdirs();

        // Compose the "advice tool" arguments
        final File adviceFile = new File(metadataDir, ADVICE_FILE_NAME);
        final File benchmarksFile = new File(metadataDir, BENCHMARKS_FILE_NAME);
        final File linkerFlagsFile = new File(metadataDir, LINKER_FLAG_FILE_NAME);
        try {
            // Pretend to "run" the build process so that we can see what arguments are being used.
            String linkerFlags = ProjectCoreUtils.getLinkerToolCommandLine(null, configuration, true);
            if (linkerFlags == null)
                linkerFlags = ""; //$NON-NLS-1$

            // Strip the tool junk off the front of the arguments
            // . "<toolName>" {arguments}
            {
                // Removes the quoted tool name; example: "\"cl6x\" -z -m a.map" becomes "-z -m
                // a.map". Without two quotes the string stays as it is.
                final int start = linkerFlags.indexOf('"');
                final int end = linkerFlags.indexOf('"', start + 1);
                if ((start >= 0) && (end > start))
                    linkerFlags = linkerFlags.substring(end + 1).trim();
            }

            // Create the linker-flags file
            {
                BufferedWriter w = null;
                try {
                    w = new BufferedWriter(new FileWriter(linkerFlagsFile));
                    w.write(linkerFlags);
                } finally {
                    if (w != null)
                        w.close();
                }
            }

            final StringBuilder command = new StringBuilder();
            // Specify the advisor output files
            command.append(adviceTool.getAbsolutePath());
            command.append(new StringBuilder().append(" --advice_file=\"").append(adviceFile.getAbsolutePath()) //$NON-NLS-1$
                            .append('"').toString());
            command.append(new StringBuilder().append(" --benchmarks_file=\"").append(benchmarksFile.getAbsolutePath()) //$NON-NLS-1$
                            .append('"').toString());
            command.append(new StringBuilder().append(" --linker_options_file=\"") //$NON-NLS-1$
                            .append(linkerFlagsFile.getAbsolutePath()).append('"').toString());

            // Generate the correct arguments depending upon if this a progressive iterative
            // debug-build or normal debug-build.
            if ((this.benchmarkingIterationState != null) && project.equals(this.benchmarkingIterationState.project)) {
                // Inside a sequence the link info comes from the clone being built, since that is
                // the build the advisor just saw.
                if (this.benchmarkingIterationState.cloneConfiguration != null) // shouldn't be null
                    command.append(new StringBuilder().append(" --xml_link_info=\"") //$NON-NLS-1$
                                    .append(ProjectCoreUtils.getXMLLinkInfoPath(this.benchmarkingIterationState.cloneConfiguration).toOSString())
                                    .append('"').toString());
                else
                    command.append(new StringBuilder().append(" --xml_link_info=\"") //$NON-NLS-1$
                                    .append(ProjectCoreUtils.getXMLLinkInfoPath(configuration).toOSString())
                                    .append('"').toString());

                command.append(new StringBuilder().append(" --benchmark:event=\"").append(this.benchmarkingIterationState.nextEvent) //$NON-NLS-1$
                                .append('"').toString());
                command.append(new StringBuilder().append(" --benchmark:option=\"").append(this.benchmarkingIterationState.optionCommand) //$NON-NLS-1$
                                .append('"').toString());
                // The option value is left out of the start event, because nextValue is still null
                // at that point.
                if (this.benchmarkingIterationState.nextValue != null)
                    command.append(new StringBuilder().append(" --benchmark:option_value=\"") //$NON-NLS-1$
                                    .append(this.benchmarkingIterationState.nextValue).append('"').toString());
            } else {
                command.append(new StringBuilder().append(" --xml_link_info=\"") //$NON-NLS-1$
                                .append(ProjectCoreUtils.getXMLLinkInfoPath(configuration).toOSString())
                                .append('"').toString());
            }

            if (ProjectCoreTracing.TRACE__ADVICE_TOOL_CALLS)
                ProjectCoreTracing.trace("Invoking advice-tool: {0}", new Object[] { command });
            // The command is a single string, so the runtime splits it on whitespace; the quotes
            // added above are passed to the tool inside the arguments.
            final Process proc = Runtime.getRuntime().exec(command.toString());
            try {
                // Output is closed rather than read so that the tool cannot block on a full pipe,
                // and the method waits for the tool to exit.
                proc.getInputStream().close();
                proc.getErrorStream().close();
                proc.waitFor();
            } catch (final IOException x) {
                // Ignored
            }
        } catch (final Exception x) {
            ProjectCorePlugin.log(x);
        }
        // The path is returned even if the tool failed; processAdvice checks that the file exists.
        return adviceFile;
    }

    /**
     * Returns the latest "benchmarks.xml" file for a project if one has been produced
     * <p>
     * Requires talking to CDT APIs.
     * 
     * @param project Any project
     * @return {@code File} instance if {@value #BENCHMARKS_FILE_NAME} has been produced, {@code null}
     *         otherwise.
     */
    public static File getBenchmarksFile(IProject project)
    {
        final IConfiguration configuration = CTIProjectCoreUtils.getActiveBuildConfiguration(project);
        if (configuration == null)
            return null;
        final File metadataDir = project.getWorkingLocation("com.ti.ccstudio.project.core").append(configuration.getName()).toFile(); //$NON-NLS-1$

        final File benchmarksFile = new File(metadataDir, BENCHMARKS_FILE_NAME);
        if (benchmarksFile.isFile())
            return benchmarksFile;
        return null;
    }

    /**
     * Returns an executable file that must be run to generate advice.xml and benchmarks.xml files.
     * 
     * @return {@code null} if there is no file to run.
     */
    @SuppressWarnings("restriction")
    public static File findAdviceTool(IProject project) {
        final ISAFamily isaFamily = ProjectCoreUtils.getISAFamily(project);
        final Version toolVersion = ProjectCoreUtils.getCodegenVersion(project);
        final CodegenToolDescriptor toolDescriptor = CodegenToolDiscoveryManager.INSTANCE
            .getCodegenTool(isaFamily, toolVersion);
        if (toolDescriptor == null)
            return null;

        final IPath toolLocation = toolDescriptor.getLocation();
        return toolDescriptor.getDefinition().getType().findToolExecutable(toolLocation, toolVersion, "adv"); //$NON-NLS-1$
    }

    /**
     * Returns the folder where the given benchmark would be generated to.
     * 
     * @param configuration The current build-configuration
     * @param od
     * @param ovd
     * @return The directory.
     */
    public static IFolder getBenchmarkBuildDirectory(final IProject project,
                                                     final IConfiguration configuration,
                                                     final OptionData od,
                                                     final OptionValueData ovd)
    {
        return project.getFolder(new StringBuilder().append(configuration.getName())
                        .append("/optimizerAssistant/") //$NON-NLS-1$
                        .append(composeCloneConfigurationSuffix(od, ovd)).toString());
    }

    /**
     * The same suffix names the clone configuration and the benchmark folder, so changing this
     * format makes earlier benchmark folders unreachable through getBenchmarkBuildDirectory.
     */
    private static String composeCloneConfigurationSuffix(final OptionData od,
                                                          final OptionValueData ovd)
    {
        String flag = od.command;
        flag = flag.replace(':', '_');
        // Leading dashes are stripped in a loop, so "--opt:x" becomes "opt_x"; colons become
        // underscores because the suffix is also used as a configuration id and as a folder path
        // segment.
        while (flag.startsWith("-"))
            flag = flag.substring(1);
        // Example: command "-O:3" with display string "enabled" yields the suffix "O_3__enabled",
        // which both the clone id and the benchmark folder share.
        return new StringBuilder().append(flag).append("__").append(ovd.displayString).toString(); //$NON-NLS-1$
    }

    /**
     * Creates a folder and satisfies required parent locations.
     */
    private static void createFolder(final IContainer c)
        throws CoreException
    {
        // Creates missing parent folders first; recursion stops at the project or at any container
        // that is not a folder.
        if ((c instanceof IFolder) && !c.exists()) {
            final IFolder f = (IFolder) c;
            createFolder(f.getParent());
            f.create(true, true, null);
        }
    }
}

/*
 * Shows a bar graph of benchmark results for the selected project and lets the user run or cancel
 * a benchmarking sequence in a background job. The start action opens a dialog listing the options
 * cached in optionMenu, then resets and schedules the single AnalysisJob, which calls
 * ProjectAdviceManager.runBenchmarkingSequence and calls asyncUpdateView after each iteration.
 * doUpdateView reparses the project's benchmarks XML only when the file or its timestamp has
 * changed, filling BenchmarkContentHandler, and updateGraph then maps its option commands to build
 * tool options and builds one bar per applicable value. doUpdateActions reads isAnalysisRunning,
 * which the job thread writes, and the parsed bars to enable the start and stop actions and to
 * choose between the graph and the startup instructions.
 */
package com.ti.ccstudio.project.ui.views.internal.optassist;

import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.project.core.internal.build.ProjectAdviceManager;
import com.ti.ccstudio.project.core.internal.build.ProjectAdviceManager.IBenchmarkResultCallback;
import com.ti.ccstudio.project.core.internal.build.ProjectAdviceManager.OptionData;
import com.ti.ccstudio.project.core.internal.build.ProjectAdviceManager.OptionValueData;
import com.ti.ccstudio.project.ui.util.ProjectUIUtils;
import com.ti.ccstudio.project.ui.views.internal.BaseProjectView;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsImages;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsMessages;
import com.ti.ccstudio.project.ui.views.internal.ProjectViewsPlugin;
import com.ti.ccstudio.project.ui.views.internal.tooltips.ActionTooltip.ActionData;
import com.ti.ccstudio.project.ui.views.internal.widgets.BarGraph;
import com.ti.ccstudio.project.ui.views.internal.widgets.BaseGraphicalViewer;
import com.ti.ccstudio.project.ui.views.internal.widgets.GraphPalette;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A view which runs a benchmarking task to rank switches which alter the compiler performance.
 * 
 */
public class OptimizerAssistantView extends BaseProjectView {

    /**
     * The data for drawing a bar representing the performance of a code variant.
     */
    private class BarData {

        private RGB colour;

        /**
         * The measured number from the bar element's "value" attribute; updateGraph passes it to
         * the graph as the bar size and formats it for the tooltip.
         */
        private long value;

        public BarData(RGB colour, long value) {
            this.colour = colour;
            this.value = value;
        }
    }

    /**
     * Simple SAX XML handler used to read the performance data of all tested code variants.
     */
    private class BenchmarkContentHandler extends DefaultHandler {

        /**
         * The "option" attribute of the chart element; updateGraph looks it up in the view's
         * optionMenu, and if no tool option was resolved for it the graph is left empty.
         */
        private String variedOption;

        /**
         * Used both as the graph's X axis label and as the first argument of every bar tooltip.
         */
        private String valueLabel;

        private String title;

        /**
         * Keyed by each bar's "option_value" attribute, which updateGraph matches against
         * OptionValueData.toolLiteral; a repeated label keeps only the last bar parsed.
         */
        private final Map<String, BarData> bars = new HashMap<String, BarData>();

        /**
         * Keeps the menu_item commands in document order without duplicates; that order becomes
         * the order of the view's optionMenu map and so of the choices handed to the start dialog.
         */
        private final Set<String> optionMenu = new LinkedHashSet<String>();

        /**
         * The handler accumulates across parses, so doUpdateView calls this before every parse and
         * also when the project has no benchmarks file.
         */
        public void reset() {
            this.variedOption = null;
            this.valueLabel = null;
            this.title = null;
            this.bars.clear();
            this.optionMenu.clear();
        }

        /**
         * Matches on qName only and ignores every other element. A bar without a numeric "value"
         * makes Long.parseLong throw, which ends the parse; doUpdateView logs it, and bars read
         * before that point stay in the map.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {

            if ("chart".equals(qName)) {
                this.variedOption = attributes.getValue("option");
                this.valueLabel = attributes.getValue("valueLabel");
                this.title = attributes.getValue("title");
            } else if ("bar".equals(qName)) {
                String label = attributes.getValue("option_value");
                // Grey is passed to GraphPalette.getRGB as the second argument, alongside the
                // "color" attribute.
                RGB colour = GraphPalette.getRGB(attributes.getValue("color"),
                        GraphPalette.RGB__GREY);
                long value = Long.parseLong(attributes.getValue("value"));
                // A bar without "option_value" is stored under a null key, which HashMap allows,
                // and updateGraph never looks that key up.
                this.bars.put(label, new BarData(colour, value));
            } else if ("menu_item".equals(qName)) {
                this.optionMenu.add(attributes.getValue("option"));
            }
        }
    }

    /**
     * The job used to run the benchmarking sequence.
     */
    private class AnalysisJob extends Job {

        private IProject project;

        private OptionData option;

        /**
         * setUser(true) marks the job as user-initiated in the Eclipse Jobs API, so the platform
         * shows its progress to the user.
         */
        public AnalysisJob() {
            super(ProjectViewsMessages.optimizerAssistantView_task_running);
            setUser(true);
        }

        /**
         * Must be called before each schedule because the same job instance is reused for every
         * run; the start action calls it just before scheduling.
         */
        public void reset(IProject project, OptionData option) {
            this.project = project;
            this.option = option;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {

            // Set on the job thread before the actions are refreshed, so doUpdateActions disables
            // start and enables stop while the sequence runs.
            isAnalysisRunning = true;
            asyncUpdateActions();
            monitor.beginTask(getName(), 100);
            try {
                // Even on this early return the finally block clears the flag and refreshes the
                // actions.
                if (this.option == null)
                    return Status.OK_STATUS; // nothing to evaluate

                // The whole 100-tick budget goes to the sequence through a SubProgressMonitor. The
                // callback makes the view re-read the benchmarks file after each iteration, and
                // doUpdateView skips the parse when neither the file nor its timestamp has
                // changed.
                ProjectAdviceManager.getDefault().runBenchmarkingSequence(this.project,
                        this.option, new IBenchmarkResultCallback() {
                            public void onIterationEnd() {
                                asyncUpdateView();
                            }
                        }, new SubProgressMonitor(monitor, 100));

                // Cancellation is only checked after the sequence returns; a cancelled run reports
                // CANCEL_STATUS, while a completed one falls through to OK_STATUS.
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;

            } catch (Exception e) {
                // Failures are logged rather than returned, so the job still ends with OK_STATUS.
                ProjectViewsPlugin.log(e);
            } finally {
                // The flag is cleared on success, cancellation and failure alike. The actions are
                // then refreshed so that the toolbar reflects the finished state.
                isAnalysisRunning = false;
                asyncUpdateActions();
                monitor.done();
            }
            return Status.OK_STATUS;
        }
    }

    /**
     * The interface between the benchmark graph and the SWT UI.
     */
    private BarGraph graph;

    /**
     * The various UI containers used to guide users through the initial steps.
     */
    private Control cmpStart_selectProject, cmpStart_startAnalysis, cmpStart_upgradeCompiler;

    /**
     * The SAX handler responding to parsed elements in the most recent benchmarks file.
     */
    private final BenchmarkContentHandler saxContentHandler = new BenchmarkContentHandler();

    /**
     * The cached map of options which can currently be selected for benchmarking.
     */
    private final Map<String, OptionData> optionMenu = new LinkedHashMap<String, OptionData>();

    /**
     * The job responsible for running a benchmarking sequence.
     */
    private final AnalysisJob analysisJob = new AnalysisJob();

    /**
     * Flag indicating whether an analysis is running.
     */
    private boolean isAnalysisRunning;

    /**
     * The currently displayed benchmarks file.
     */
    private File currentBenchmarksFile;

    /**
     * The last modification timestamp of the currently displayed benchmarks file.
     */
    private long currentBenchmarksFileTimestamp;

    /**
     * The start and stop analysis actions.
     */
    private IAction startAction, stopAction;

    /**
     * SAX stuff for XML parsing. Stored in a member for cheaper reuse.
     */
    private SAXParserFactory saxParserFactory;

    /**
     * Created once, together with the factory, inside doUpdateView's synchronized block, and then
     * reset and reused for every parse.
     */
    private SAXParser saxParser;

    /**
     * The finally block makes sure the base view is disposed even if disposing the graph throws.
     */
    @Override
    public void dispose() {
        try {
            this.graph.dispose();
        } finally {
            super.dispose();
        }
    }

    /**
     * Run the benchmark from UI.
     */
    public void startAnalysis() {
        // The view is refreshed before the start action's enabled state is read; if the action is
        // enabled, running it opens the option dialog just as the toolbar button does.
        updateView();
        if (startAction.isEnabled())
            startAction.run();
    }

    @Override
    protected String doGetContentDescription(IProject contextProject) {

        // Does not use the description line
        return null;
    }

    /**
     * Both actions are anonymous subclasses whose enabled state is set later by doUpdateActions.
     */
    @Override
    protected void createActions(IActionBars actionBars) {

        // Show the action buttons
        this.startAction = new Action(ProjectViewsMessages.optimizerAssistantView_action_start,
                ProjectViewsImages.getImageDescriptor("icons/elcl16/start.gif"))
        {

            @Override
            public void run() {

                IProject project = getContextProject();
                if (project != null) {
                    // The dialog gets the options that the last updateGraph resolved, so the list
                    // is empty when no benchmarks file has been parsed.
                    StartOptimizationAnalysisDialog dialog = new StartOptimizationAnalysisDialog(
                            project, optionMenu.values(), getSite().getShell());
                    // Closing the dialog with anything but OK leaves the job unscheduled.
                    if (dialog.open() != Dialog.OK)
                        return;

                    OptionData selectedOption = dialog.getSelectedOption();

                    // The single job instance is given the project and the chosen option before it
                    // is scheduled through the view's progress service.
                    analysisJob.reset(project, selectedOption);
                    getProgressService().schedule(analysisJob);
                }
            }
        };
        this.startAction.setDisabledImageDescriptor(ProjectViewsImages
                .getImageDescriptor("icons/dlcl16/start.gif"));
        actionBars.getToolBarManager().add(this.startAction);

        this.stopAction = new Action(ProjectViewsMessages.optimizerAssistantView_action_stop,
                ProjectViewsImages.getImageDescriptor("icons/elcl16/stop.gif"))
        {

            @Override
            public void run() {

                IProject project = getContextProject();
                if (project != null) {
                    // Cancelling only requests a stop; join then blocks the calling thread until
                    // run returns. An interrupt ends the wait early and is ignored.
                    analysisJob.cancel();
                    try {
                        analysisJob.join();
                    } catch (InterruptedException x) {
                        // ignore
                    }
                }
            }
        };
        this.stopAction.setDisabledImageDescriptor(ProjectViewsImages
                .getImageDescriptor("icons/dlcl16/stop.gif"));
        actionBars.getToolBarManager().add(this.stopAction);
    }

    @Override
    protected Control doCreatePartControl(Composite parent) {
        // The graph's control is what this method returns. The instruction rows below are built
        // inside cmpStart and stored in fields so that doUpdateActions can show or hide each one.
        this.graph = new BarGraph(parent);

        // Create the description note
        Label lblNote = new Label(cmpStart, SWT.WRAP);
        lblNote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        lblNote.setText(ProjectViewsMessages.optimizerAssistantView_description);
        lblNote.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        // Create the "Select project" label
        Composite cmpSelectProject = new Composite(cmpStart, SWT.NONE);
        GridLayout glCmpSelectProject = new GridLayout();
        glCmpSelectProject.marginWidth = 0;
        glCmpSelectProject.marginHeight = 0;
        cmpSelectProject.setLayout(glCmpSelectProject);
        cmpSelectProject.setLayoutData(new GridData());
        cmpSelectProject.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
        // Shown by doUpdateActions only when no project is selected.
        this.cmpStart_selectProject = cmpSelectProject;
        CommonUIUtil.createSpace(cmpSelectProject).setBackground(
                GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        Label lblSelectProject = new Label(cmpSelectProject, SWT.NONE);
        lblSelectProject.setText(ProjectViewsMessages.optimizerAssistantView_msg_selectProject);
        lblSelectProject.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        // Create the "start analysis" instruction with the start icon and link
        Composite cmpStartAnalysis = new Composite(cmpStart, SWT.NONE);
        GridLayout glCmpStartAnalysis = new GridLayout(3, false);
        glCmpStartAnalysis.marginWidth = 0;
        glCmpStartAnalysis.marginHeight = 0;
        cmpStartAnalysis.setLayout(glCmpStartAnalysis);
        cmpStartAnalysis.setLayoutData(new GridData());
        cmpStartAnalysis.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
        // Shown by doUpdateActions only while the start action is enabled.
        this.cmpStart_startAnalysis = cmpStartAnalysis;
        CommonUIUtil.createSpace(cmpStartAnalysis).setBackground(
                GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        Label lblStartAnalysis = new Label(cmpStartAnalysis, SWT.NONE);
        lblStartAnalysis.setText(ProjectViewsMessages.optimizerAssistantView_msg_startAnalysis1);
        lblStartAnalysis.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        Label img = new Label(cmpStartAnalysis, SWT.NONE);
        img.setImage(ProjectViewsImages.getImage("icons/elcl16/start.gif"));
        img.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        Link lnk = new Link(cmpStartAnalysis, SWT.NONE);
        lnk.setText(ProjectViewsMessages.optimizerAssistantView_msg_startAnalysis2);
        lnk.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
        // The link calls startAction.run directly, without checking isEnabled. It is reachable
        // only while this row is visible, which doUpdateActions ties to the action being enabled.
        lnk.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                startAction.run();
            }
        });

        // Create the "upgrade compiler" instruction with a link to the project properties
        Composite cmpUpgradeCompiler = new Composite(cmpStart, SWT.NONE);
        GridLayout glCmpUpgradeCompiler = new GridLayout(2, false);
        glCmpUpgradeCompiler.marginWidth = 0;
        glCmpUpgradeCompiler.marginHeight = 0;
        cmpUpgradeCompiler.setLayout(glCmpUpgradeCompiler);
        cmpUpgradeCompiler.setLayoutData(new GridData());
        cmpUpgradeCompiler.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
        // Shown by doUpdateActions when a project is selected but
        // ProjectAdviceManager.findAdviceTool returns null for it.
        this.cmpStart_upgradeCompiler = cmpUpgradeCompiler;
        CommonUIUtil.createSpace(cmpUpgradeCompiler).setBackground(
                GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        Label lblUpgradeCompiler = new Label(cmpUpgradeCompiler, SWT.NONE);
        lblUpgradeCompiler
                .setText(ProjectViewsMessages.optimizerAssistantView_msg_upgradeCompiler1);
        lblUpgradeCompiler.setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));

        Link lnkUpgradeCompiler = new Link(cmpUpgradeCompiler, SWT.NONE);
        lnkUpgradeCompiler.setText(ProjectViewsMessages.optimizerAssistantView_msg_upgradeCompiler2);
        lnkUpgradeCompiler
                .setBackground(GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
        lnkUpgradeCompiler.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Opens the project's property dialog on the general page. The same page id is
                // also stored on the shell under FLAG__PRESELECT_TREE_NODE; a null dialog means
                // nothing is opened.
                PreferenceDialog propertiesDialog = PreferencesUtil.createPropertyDialogOn(
                        Display.getCurrent().getActiveShell(), getContextProject(),
                        "com.ti.ccstudio.project.ui.properties.general", null, null);

                if (propertiesDialog != null) {
                    propertiesDialog.getShell().setData("FLAG__PRESELECT_TREE_NODE",
                            "com.ti.ccstudio.project.ui.properties.general");
                    propertiesDialog.open();
                }
            }
        });

        return this.graph.getControl();
    }

    /**
     * With no benchmarks file, the graph, menu, handler and cached file state are all cleared. The
     * timestamp goes back to 0, so the next file found is always parsed.
     */
    @Override
    protected void doUpdateView(IProject contextProject) {

        // Check whether can continue
        File benchmarksFile = ProjectAdviceManager.getBenchmarksFile(contextProject);
        if (benchmarksFile == null) {
            this.graph.clear();
            this.optionMenu.clear();
            this.saxContentHandler.reset();
            this.currentBenchmarksFile = null;
            this.currentBenchmarksFileTimestamp = 0;

            return;
        }

        // File.lastModified returns 0 for a file that does not exist, so the comparison below then
        // differs from any real timestamp and a parse is attempted.
        long benchmarksFileTimestamp = benchmarksFile.lastModified();
        // Skips the parse when the same file is shown and its timestamp has not changed, which
        // keeps the per-iteration refreshes from the job cheap.
        if ((benchmarksFile.equals(this.currentBenchmarksFile))
                && (benchmarksFileTimestamp == this.currentBenchmarksFileTimestamp)) {

            return;
        }
        // The file and timestamp are recorded before parsing, so a parse that fails is not retried
        // until the file or its timestamp changes.
        this.currentBenchmarksFile = benchmarksFile;
        this.currentBenchmarksFileTimestamp = benchmarksFileTimestamp;

        try {
            // Create the SAX stuff
            synchronized (this) {
                // The three features turn off external general entities, external parameter
                // entities and external DTD loading before any parser is created.
                if (this.saxParserFactory == null) {
                    this.saxParserFactory = SAXParserFactory.newInstance();
                    // Do not resolve external entities or DTDs
                    this.saxParserFactory.setFeature(
                            "http://xml.org/sax/features/external-general-entities", false);
                    this.saxParserFactory.setFeature(
                            "http://xml.org/sax/features/external-parameter-entities", false);
                    this.saxParserFactory.setFeature(
                            "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    this.saxParser = this.saxParserFactory.newSAXParser();
                }
            }
            // If newSAXParser threw, the factory is already set and is not created again, so every
            // later call returns here.
            if (this.saxParser == null)
                return;

            // Read the benchmarks XML
            this.saxContentHandler.reset();
            // The handler is emptied and the parser reset so that nothing from the previous file
            // carries over into this parse.
            this.saxParser.reset();
            this.saxParser.parse(benchmarksFile, this.saxContentHandler);

            // Update the actual graph
            updateGraph(contextProject);

        } catch (Exception x) {
            ProjectViewsPlugin.log(x);
        }
    }

    /**
     * Create the actual content of the graph.
     * 
     * @param contextProject
     *            the project whose benchmarks are shown
     */
    private void updateGraph(final IProject contextProject) throws CoreException {
        // startUpdate and endUpdate bracket all graph changes; the finally block calls endUpdate
        // on the early returns too.
        this.graph.startUpdate();
        try {
            // Read all options that can be varied
            this.optionMenu.clear();

            IConfiguration configuration = CTIProjectCoreUtils
                    .getActiveBuildConfiguration(contextProject);
            if (configuration == null)
                return;

            // For each command the first tool in the toolchain whose option has that alias wins;
            // commands that match no tool are left out of the menu.
            for (String optionCommand : this.saxContentHandler.optionMenu) {
                // Find the build tool option corresponding to the given command
                for (ITool tool : configuration.getToolChain().getTools()) {
                    IOption option = CTIProjectCoreUtils.findOptionByAlias(optionCommand, tool);
                    if (option != null) {
                        this.optionMenu.put(optionCommand, new OptionData(optionCommand, option,
                                tool));
                        break;
                    }
                }
            }
            // The chart's varied option must be one of the resolved menu entries, otherwise no
            // title, axes or bars are set.
            final OptionData variedOption = this.optionMenu.get(this.saxContentHandler.variedOption);
            if (variedOption == null)
                return;

            // Fill in the graph elements
            this.graph.setTitle(this.saxContentHandler.title);
            this.graph.setXAxisLabel(this.saxContentHandler.valueLabel);
            this.graph.setYAxisLabel(getShortOptionDisplayString(variedOption));
            this.graph.setYAxisTooltip(variedOption.option.getToolTip());
            this.graph.setYAxisDoubleclickAction(new Runnable() {

                @Override
                public void run() {
                    ProjectUIUtils.openPropertiesDialog(contextProject, variedOption.option);
                }
            });

            // One bar per applicable value, in the order ProjectAdviceManager returns them. A
            // value with no parsed result gets a grey bar with value -1, no tooltip and no
            // actions.
            for (OptionValueData value : ProjectAdviceManager.getApplicableValues(variedOption)) {
                BarData barData = this.saxContentHandler.bars.get(value.toolLiteral);
                if (barData != null) {
                    // Tooltip arguments in order: value label, formatted value, short option name,
                    // value display string.
                    String barTooltip = NLS
                            .bind(ProjectViewsMessages.optimizerAssistantView_barTooltip,
                                    new Object[] {
                                            this.saxContentHandler.valueLabel,
                                            BaseGraphicalViewer.toDisplayString(barData.value,
                                                    false), getShortOptionDisplayString(variedOption),
                                            value.displayString });

                    // The bar is current when its ccsLiteral equals the option's present value in
                    // the active configuration.
                    boolean isCurrentSetting = value.ccsLiteral.equals(variedOption.option
                            .getValue());

                    // Find the path to the corresponding executable file
                    IFolder buildDirectory = ProjectAdviceManager.getBenchmarkBuildDirectory(
                            contextProject, configuration, variedOption, value);
                    // Looks for a file named like the active configuration's build artifact, its
                    // last path segment, inside the build directory of this benchmark variant.
                    final IResource buildArtifactResource = buildDirectory
                            .findMember(CTIProjectCoreUtils.getBuildArtifactLocation(configuration)
                                    .lastSegment());

                    // If the corresponding option setting is not current, show an action
                    // to transfer the setting to the original build configuration
                    List<ActionData> actions = new LinkedList<ActionData>();
                    // A current setting gets an informational entry with no runnable; any other
                    // value gets an entry that applies it to the active configuration.
                    if (isCurrentSetting) {
                        actions.add(new ActionData(NLS.bind(
                                ProjectViewsMessages.optimizerAssistantView_action_isCurrent,
                                configuration.getName()), ProjectViewsImages.getImage("icons/elcl16/complete_status.gif"), //$NON-NLS-1$
                                null));
                    } else {
                        actions.add(new ActionData(NLS.bind(
                                ProjectViewsMessages.optimizerAssistantView_action_apply,
                                configuration.getName()), ProjectViewsImages.getImage("icons/elcl16/apply_setting.gif"), //$NON-NLS-1$
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // Writes the value into the tool option, saves the
                                            // managed project's build info and then rebuilds the
                                            // graph so the bar is marked as current; any failure
                                            // is logged.
                                            CTIProjectCoreUtils.setBuildOption(variedOption.tool,
                                                    variedOption.option, value.ccsLiteral);
                                            CTIProjectCoreUtils.saveBuildInfo(configuration
                                                    .getManagedProject());
                                            updateGraph(contextProject);
                                        } catch (Exception e) {
                                            ProjectViewsPlugin.log(e);
                                        }
                                    }
                                }));
                    }

                    // If the corresponding executable file exists, show an action
                    // to launch that file
                    if ((buildArtifactResource != null) && buildArtifactResource.exists()
                            && (buildArtifactResource instanceof IFile)) {
                        // The launch entry is offered only when the artifact exists and is a file.
                        actions.add(new ActionData(
                                ProjectViewsMessages.optimizerAssistantView_action_launch,
                                ProjectViewsImages.getImage("icons/elcl16/debug_program.gif"), new Runnable() { //$NON-NLS-1$

                                    @Override
                                    public void run() {
                                        // Launches the benchmark variant's executable in "debug"
                                        // mode.
                                        CCSLauncher.launch(contextProject,
                                                (IFile) buildArtifactResource, "debug"); //$NON-NLS-1$
                                    }
                                }));
                    }

                    this.graph.addBar(value.displayString, barTooltip, barData.colour,
                            barData.value, actions, isCurrentSetting);
                } else {
                    this.graph.addBar(value.displayString, null, GraphPalette.RGB__GREY, -1, null,
                            false);
                }
            }
        } finally {
            this.graph.endUpdate();
        }
    }

    @Override
    protected void doUpdateActions(IProject contextProject) {

        // For example, with a project selected, an advice tool found, no parsed bars and no
        // running job, start is enabled, stop disabled and the startup screen shows only the
        // start-analysis row.
        boolean projectSelected = contextProject != null;
        boolean adviceSupported = projectSelected
                && (ProjectAdviceManager.findAdviceTool(contextProject) != null);
        // Results count as available only when the parsed file produced at least one bar.
        boolean analysisAvailable = adviceSupported && !this.saxContentHandler.bars.isEmpty();

        // Start also requires that ProjectAdviceManager.getDefault is not null.
        this.startAction.setEnabled(adviceSupported && !this.isAnalysisRunning
                && (ProjectAdviceManager.getDefault() != null));
        this.stopAction.setEnabled(projectSelected && this.isAnalysisRunning);

        // The startup instructions replace the graph whenever there are no results and nothing is
        // running.
        boolean showStartupScreen = !analysisAvailable && !this.isAnalysisRunning;
        showStartupScreen(showStartupScreen);
        if (showStartupScreen) {
            showStartupInstruction(this.cmpStart_selectProject, !projectSelected);
            showStartupInstruction(this.cmpStart_startAnalysis, this.startAction.isEnabled());
            showStartupInstruction(this.cmpStart_upgradeCompiler, projectSelected
                    && !adviceSupported);
        }
        // The busy state follows the same flag the job sets and clears.
        showBusy(this.isAnalysisRunning);
    }

    /**
     * Get the most abbreviated string representation of the option.
     * 
     */
    protected static String getShortOptionDisplayString(OptionData optionData) {

        // Uses the text inside the last pair of parentheses, with everything after its first comma
        // moved into parentheses. For example, "Speed (--a, -b)" gives "--a, -b" and then "--a
        // (-b)", and a name without parentheses is returned unchanged.
        String name = getLongOptionDisplayString(optionData);

        int start = name.lastIndexOf('(');
        int end = name.lastIndexOf(')');

        // Both parentheses must exist and '(' must come before ')'; with "x) (y" the check fails,
        // so the full name is kept.
        if ((start != -1) && (end != -1) && (start < end)) {
            name = name.substring(start + 1, end);
            int nComma = name.indexOf(',');

            // Only the first comma splits the text, and the remainder is trimmed, so "--a, -b, -c"
            // becomes "--a (-b, -c)".
            if (nComma != -1)
                name = name.substring(0, nComma) + " (" + name.substring(nComma + 1, name.length()).trim() + ')'; //$NON-NLS-1$
        }
        return name;
    }

    /**
     * Get the full string representation of the option.
     * 
     */
    protected static String getLongOptionDisplayString(OptionData optionData) {

        // For options whose command is "@mutex", the name is replaced by the first applicable
        // value that contains the stored command, or by the command itself if none does.
        String name = optionData.option.getName();

        if ("@mutex".equals(optionData.option.getCommand())) { //$NON-NLS-1$

            name = optionData.command;
            for (String literalName : optionData.option.getApplicableValues()) {
                // This is a substring test, so a command "-b" also matches a value such as "-bc"
                // if that value comes first in the list.
                if (literalName.contains(optionData.command)) {

                    name = literalName;
                    break;
                }
            }
        }
        return name;
    }
}

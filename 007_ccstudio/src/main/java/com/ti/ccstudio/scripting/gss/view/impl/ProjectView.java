/*
 * Drives the Eclipse Project Explorer through its UI to script project work: importing projects,
 * files and folders, creating, opening, closing, building, cleaning, debugging and deleting
 * projects, and reading resource locations. Most operations select a node in the explorer tree,
 * using a regular expression from getRegExpForProject, then run a context-menu action or open a
 * wizard or Properties dialog and fill its controls by label or button text. getControl creates
 * the tree wrapper once and caches it for all later steps. Dialogs that may pop up during a step
 * are handled by button auto-clickers, which are started before the step and stopped in finally
 * blocks. Some checks go to the workspace model directly instead of the UI, such as the
 * problem-marker test after a build and the resource search in projectContanisResource.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.gss.view.IConsoleView;
import com.ti.ccstudio.scripting.gss.view.IDebugView;
import com.ti.ccstudio.scripting.gss.view.IProjectView;
import com.ti.ccstudio.scripting.ui.CommonConstants;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.IDialogBtnAutoClicker;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.control.impl.Combo;
import com.ti.ccstudio.scripting.ui.control.impl.Control;
import com.ti.ccstudio.scripting.ui.control.impl.StyledText;
import com.ti.ccstudio.scripting.ui.control.impl.Text;
import com.ti.ccstudio.scripting.ui.control.impl.Tree;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.PathUtils;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.view.IEditor;
import com.ti.ccstudio.scripting.ui.view.impl.View;
import com.ti.ccstudio.system.ComputeUtil;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.model.CModelManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Implementation for the Project View
 *
 */
public class ProjectView extends View implements IProjectView, CommonConstants {

    /**
     * Cached wrapper of the explorer's tree, null until getControl first runs; every tree
     * operation in this class goes through that method.
     */
    private Tree fTree = null;

    /**
     * Passes the Project Explorer view id and a new WorkbenchWindow built from the same view part
     * to View; the menu, dialog and auto-clicker lookups below use that window.
     */
    public ProjectView(IViewPart viewPart) {
        super(viewPart, "org.eclipse.ui.navigator.ProjectExplorer",
                new WorkbenchWindow(viewPart));
    }

    @Override
    public ITree getControl() throws ScriptingException {
        // Created lazily and then reused. The cast assumes the view part is a CommonNavigator; any
        // other part gives a ClassCastException here.
        if (fTree == null) {
            CommonNavigator navigator = (CommonNavigator) fViewPart;
            fTree = new Tree(navigator.getCommonViewer().getTree(), this);
        }
        return fTree;
    }

    /**
     * Opens File/Import..., waits for the wizard dialog, selects the wizard at the given tree path
     * and presses Next; callers fill in the page and finish or cancel the returned dialog.
     */
    private IDialog selectImportWizard(String name) throws ScriptingException {
        ((IWorkbenchWindow) fWorkbenchWindow).getMenuAction(
                "File/Import...").run();
        IDialog d = fWorkbenchWindow.waitUntilDialogOpens();
        ITree t = d.findControl(ITree.class);
        t.selectNode(name, false);
        d.pressButton("Next >");
        // Calls waitUntilEnabled(false) on the Next button before the dialog is handed back to the
        // caller.
        d.findControlByText(IButton.class, "Next >")
                .waitUntilEnabled(false);
        return d;
    }

    /**
     * Imports every project found in a .zip archive or search directory and returns their names as
     * listed by the wizard, with any location suffix removed. Both closers stay active for the
     * whole wizard run and are stopped in finally once UI updates settle.
     */
    @Override
    public String[] importProjects(String zipFilePath, boolean copyFiles)
            throws ScriptingException {

        UIScripting.log();
        // Starts empty so that, if no names are read, the check after the finally block reports
        // the failure.
        String allNodes[] = new String[0];
        IDialogBtnAutoClicker clicker = startDeleteReadOnlyCloser();
        IDialogBtnAutoClicker clicker2 = startMigrateCloser();
        try {
            IDialog d = null;
            d = selectImportWizard("Code Composer Studio/CCS Projects");

            IText text = null;
            // Archive mode uses the second text field on the page (skip 1), directory mode the
            // first; the choice rests only on the .zip suffix test in isArchve.
            if (isArchve(zipFilePath)) {
                d.pressButton("Select archive file:");
                text = d.findControlSkip(IText.class, 1);
            } else {
                d.pressButton("Select search-directory:");
                text = d.findControl(IText.class);
            }

            text.setText(zipFilePath);
            // The same radio button is pressed a second time after the path is set, before Select
            // All and before the project list is read.
            if (isArchve(zipFilePath)) {
                d.pressButton("Select archive file:");
            } else {
                d.pressButton("Select search-directory:");
            }
            d.pressButton("Select All");

            ITree allProjects = d.findControl(ITree.class);
            try {
                // Selecting with the pattern .* fails when the list has no node; the wizard is
                // then cancelled and the failure is raised with a message naming the path, keeping
                // the original exception as the cause.
                allProjects.selectNode("<regexp>.*", false);
            } catch (ScriptingException e) {
                d.pressButton("Cancel");
                Exception exp = new Exception(
                        "Project(s) from "
                                + zipFilePath
                                + " can not be imported. "
                                + "There might not be project(s) in the specified directory or archive file. "
                                + "Project(s) with the same name might already exist in the workspace.",
                        e);

                UIScripting.throwException(exp);
            }
            allNodes = allProjects.getSelectedNodesText();

            // The selected string may contain extra text, such as Imported SDT
            // Project [projectname - location], so trim the extra part.
            for (int i = 0; i < allNodes.length; i++) {
                // The separator is two spaces and a bracket: "demo  [/home/ws/demo]" becomes
                // "demo", while a name without that suffix is kept whole.
                int indexLocation = allNodes[i].indexOf("  [");
                if (indexLocation != -1) {
                    allNodes[i] = allNodes[i].substring(0, indexLocation);
                }
            }

            IButton copyButton = d.findControlByText(IButton.class,
                    "Copy projects into workspace");
            // When the checkbox is disabled the wizard's own setting stays, so copyFiles has no
            // effect in that case.
            if (copyButton.isEnabled()) {
                copyButton.setChecked(copyFiles);
            }
            d.pressButton("Finish");
            d.waitUntilClosed();
        } finally {
            stopImportColser(clicker);
            stopImportColser(clicker2);
        }

        // An empty name list still counts as a failed import even though the wizard closed.
        if (allNodes.length == 0)
            UIScripting.throwException("Cannot import projects");

        return allNodes;
    }

    /**
     * Sets the focus to a control and sends it an event.
     * 
     * @param control
     *            the control to select.
     */
    private void selectControl(final Control control) {
        // Runs on the display thread through syncExec, so the caller blocks until focus is set and
        // the event command with code 13 and zero arguments has been sent to the underlying SWT
        // control.
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws ScriptingException, Exception {
                org.eclipse.swt.widgets.Control swtControl = control
                        .getSWTControl();
                swtControl.setFocus();
                CommandExecutor.executeEventCommand(swtControl, 13,
                        0, 0);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * Import the file system into a project.
     * 
     * @param toWorkspacePath
     *            the target path in a workspace. Path must exist. It is in the
     *            format of "/project/contianer...".
     * @param files
     *            true to import file(files); false to import a
     *            composite(folder).
     * @param from
     *            the path in the OS file system.
     * @param pattern
     *            the pattern of file name or file folder name to import; If
     *            files is false, pattern must be a single composite(e.g.
     *            "folder") or null; if files is true, pattern could be any any
     *            string (the file name or file dialog pattern).
     * @param link
     *            link composite or file to workspace.
     * @param linkRelativeTo
     *            non null to use linked relative to, or null for link absolute.
     * @throws ScriptingException
     *             if dialog operation fails.
     */
    private void importFileSystem(String toWorkspacePath, boolean files,
            String from, String pattern, boolean link, String linkRelativeTo)
            throws ScriptingException {
        // Started before the wizard opens so read-only file prompts raised during the import are
        // covered; stopped in the finally block.
        IDialogBtnAutoClicker clicker = startDeleteReadOnlyCloser();
        IDialog d = selectImportWizard("General/File System");
        try {
            Combo fromControl = (Combo) d.findControlByLabel(ICombo.class,
                    "From directory:");
            // The From combo gets focus and the event before Browse is clicked; the source path
            // reaches the browse dialog through setOpenBrowseDirByPass instead of being typed.
            selectControl(fromControl);
            UIScripting.setOpenBrowseDirByPass(from);
            d.findControlByText(IButton.class, "Browse...").click();
            // The box of fromCombo in not writable.
            Text intoControl = (Text) d.findControlByLabel(IText.class,
                    "Into folder:");
            // Into folder gets focus and then the text; the path must name an existing workspace
            // container, such as /proj/src.
            selectControl(intoControl);
            intoControl.setText(toWorkspacePath);

            // Ticked so that replacing existing resources raises no overwrite prompt during the
            // import.
            d.findControlByText(IButton.class,
                    "Overwrite existing resources without warning")
                    .setChecked(true);

            ITree tree = d.findControl(ITree.class);
            ITable table = d.findControl(ITable.class);
            // Node 0 of the tree is taken as the root of the chosen source directory. In file mode
            // the pattern is checked in the file table; in folder mode the root, or root/pattern,
            // is checked in the tree, e.g. root "src" with pattern "lib" checks "src/lib".
            if (files) {
                tree.selectNode(0, false);
                table.setChecked(pattern, true);
            } else {
                tree.selectNode(0, false);
                String rootNode = tree.getSelectedNodesText()[0];
                if (pattern != null)
                    tree.setChecked(rootNode + "/" + pattern, true);
                else
                    tree.setChecked(rootNode, true);
            }

            // Link options sit behind Advanced >>. With linkRelativeTo set, the relative checkbox
            // is ticked and the second combo on the page gets the value; with null it is unticked
            // so links use absolute locations.
            if (link) {
                d.findControlByText(IButton.class, "Advanced >>")
                        .click();

                d.findControlByText(IButton.class,
                        "Create links in workspace").setChecked(true);
                IButton linkRelativeCheck = d.findControlByText(
                        IButton.class, "Create link locations relative to:");
                if (linkRelativeTo != null) {
                    linkRelativeCheck.setChecked(true);
                    d.findControlSkip(ICombo.class, 1)
                            .setText(linkRelativeTo);
                } else {
                    linkRelativeCheck.setChecked(false);
                }
            }
            d.pressButton("Finish");
            d.waitUntilClosed();
        } catch (ScriptingException e) {
            d.pressButton("Cancel");
            d.waitUntilClosed();
            throw e;
        } finally {
            stopImportColser(clicker);
        }
    }

    @Override
    public void importFolders(String toWorkspacePath, String fromOSFolder,
            String folderPattern) throws ScriptingException {
        // Copies one folder, or the whole source root when folderPattern is null, into the
        // workspace path without creating links.
        importFileSystem(toWorkspacePath, false, fromOSFolder, folderPattern,
                false, null);
    }

    @Override
    public void importFiles(String toWorkspacePath, String fromOSFolder,
            String fileNamePattern) throws ScriptingException {
        // Copies the files matching fileNamePattern from the OS folder into the workspace path.
        importFileSystem(toWorkspacePath, true, fromOSFolder, fileNamePattern,
                false, null);
    }

    @Override
    public void linkFolders(String toWorkspacePath, String fromOSFolder,
            String folderPattern, String relativeTo) throws ScriptingException {
        // Same steps as importFolders but creates links; relativeTo null gives absolute link
        // locations.
        importFileSystem(toWorkspacePath, false, fromOSFolder, folderPattern,
                true, relativeTo);
    }

    @Override
    public void linkFiles(String toWorkspacePath, String fromOSFolder,
            String fileNamePattern, String relativeTo)
            throws ScriptingException {
        // Same steps as importFiles but creates links instead of copies; relativeTo null gives
        // absolute link locations.
        importFileSystem(toWorkspacePath, true, fromOSFolder, fileNamePattern,
                true, relativeTo);
    }

    /**
     * Parses the argument s for keyword, which may be formatted as
     * KEYWORD=value, such as DSP_BIOS_SUPPORT=6.28.
     * 
     * @param option
     *            the keyword to search the value
     * @param options
     *            the argument to search in.
     * @return the value in the form of "value" if the keyword = value is found;
     *         otherwise null.
     */
    private static String getOption(String option, String... options) {
        // Matches by the prefix "option=": for option "TARGET" and options {"TARGET=A",
        // "TARGET=B"} the result is "A", since the first match wins. "TARGET=" yields an empty
        // string, not null, and null entries are skipped.
        if (options == null || option == null)
            return null;
        String optionEqual = option + "=";
        for (String current : options) {
            if (current != null && current.startsWith(optionEqual)) {
                return current.substring(optionEqual.length());
            }
        }
        return null;
    }

    /**
     * @deprecated Use {@link #createProject(String, IProjectCreationDelegate, String...)} instead.
     */
    @Deprecated
    @Override
    public void createProject(String name, String... options)
            throws ScriptingException {
        // Supplies a delegate that picks templates from DSP_BIOS_SUPPORT and the RTSC_* keys; only
        // the presence of each key matters, not its value. With both BIOS and RTSC support given,
        // the RTSC template is selected after the BIOS one.
        createProject(name, new IProjectView.IProjectCreationDelegate(){
            @Override
            public void run(IDialog d, ITree treeTemplates,
                    String... options) throws ScriptingException {
                // create an empty BIOS project if DSP_BIOS_SUPPORT was
                // specified in options
                String enableDSP_BIOS_Support = getOption("DSP_BIOS_SUPPORT",
                        options);
                if (enableDSP_BIOS_Support != null) {
                    treeTemplates
                            .selectNode(
                                    "Empty Projects/Empty DSP<fs>BIOS v5.xx Project",
                                    false);
                }
                // create an empty RTSC project if OPTION_RTSC_SUPPORT
                // was specified in options
                String enable_RTSC_Support = ProjectView.getOption(
                        "RTSC_SUPPORT", options);

                // The RTSC flow moves to the next page and needs RTSC_SUPPORT_CREATE_PROJ or
                // RTSC_SUPPORT_REF_PROJ; when both are present the create branch is taken, and
                // when neither is, an error is raised.
                if (enable_RTSC_Support != null) {
                    treeTemplates.selectNode(
                            "Empty Projects/Empty RTSC Project", false);
                    d.pressButton("Next >");
                    String enable_create_RTSC_Proj = ProjectView.getOption(
                            "RTSC_SUPPORT_CREATE_PROJ", options);
                    String enable_ref_RTSC_Proj = ProjectView.getOption(
                            "RTSC_SUPPORT_REF_PROJ", options);

                    // Creating a separate configuration project needs RTSC_PLATFORM; the
                    // RTSC_BUILD_PROFILE value is passed to the profile combo as found.
                    if (enable_create_RTSC_Proj != null) {
                        IButton radioBtn = d.findControlByText(
                                IButton.class,
                                "Create a separate, reusable RTSC Configuration project");
                        radioBtn.click();
                        d.pressButton("Next >");
                        String RTSC_Platform = ProjectView.getOption(
                                "RTSC_PLATFORM", options);
                        if (RTSC_Platform != null) {
                            ICombo platformCombo = d
                                    .findControlByLabel(ICombo.class,
                                            "Platform:");
                            platformCombo.setText(RTSC_Platform);
                        } else {
                            UIScripting
                                    .throwException("Missing OPTION_RTSC_PLATFORM.");
                        }
                        ICombo profileCombo = d.findControlByLabel(
                                ICombo.class, "Build-profile:");
                        profileCombo.setText(ProjectView.getOption(
                                "RTSC_BUILD_PROFILE", options));
                    } else if (enable_ref_RTSC_Proj != null) {
                        // Referencing an existing configuration project checks REF_RTSC_PROJECT in
                        // the project tree on the current page, with no further Next press.
                        IButton radioBtn = d.findControlByText(
                                IButton.class,
                                "Reference an existing RTSC Configuration project");
                        radioBtn.click();
                        String refProjectName = ProjectView.getOption(
                                "REF_RTSC_PROJECT", options);
                        if (refProjectName != null) {
                            ITree projTree = d
                                    .findControl(ITree.class);
                            projTree.setChecked(refProjectName, true);
                        } else {
                            UIScripting.throwException("Missing OPTION_REF_RTSC_PROJ.");
                        }
                    }else{
                        UIScripting.throwException("Invalid RTSC project selection.");
                    }

                }
            }

        }, options);
    }

    /**
     * Opens File/New/Other..., picks the project wizard and fills the target, core tab, device
     * combos and project name from KEY=value options. ASM_ONLY or the delegate then chooses a
     * template, and Finish is pressed once it is enabled. A ScriptingException cancels the wizard
     * before it is raised again through UIScripting.
     */
    @Override
    public void createProject(
            String name,
            IProjectCreationDelegate delegate,
            String... options)
            throws ScriptingException {
        UIScripting.log();
        ((IWorkbenchWindow) fWorkbenchWindow).getMenuAction(
                "File/New/Other...").run();
        IDialog d = fWorkbenchWindow.waitUntilDialogOpens();
        try {

            ITree t = d.findControl(ITree.class);
            t.selectNode("Code Composer Studio/CCS Project", false);
            d.pressButton("Next >");
            String targetType = getOption("TARGET", options);
            String target = getOption("DEVICE_VARIANT", options);
            String cpuISA = getOption("CPU_ISA", options);

            // Without DEVICE_VARIANT a TARGET is required. The first device of that ISA family
            // whose type is not CUSTOM is used; if every device is CUSTOM, target stays null and
            // the target combo is left untouched.
            if (target == null) {
                if (targetType == null) {
                    UIScripting
                            .throwException("Missing TARGET_TYPE_OPTION and DEVICE_VARIANT_OPTION - at least one is required.");
                }

                /*
                 * Picking the first device in the list is a guess as to which
                 * one is appropriate. We attempt to avoid selecting any dummy
                 * devices. The family ID may not map exactly to the core family
                 * ID itself, so this can be an issue.
                 */
                ISAFamily isaFamily = ISAFamily.getInstance(targetType);
                for (Device device : Device.getInstances(isaFamily)) {
                    if (device.getType() != Device.Type.CUSTOM) {
                        target = device.getName();
                        break;
                    }
                }
            }

            if (target != null) {
                /*
                 * From the folder based project wizard. Contains the ISA as
                 * "[TMS320C6714]". If a device variant string is passed in, try
                 * extracting the ISA from it.
                 */
                if (cpuISA == null && target.matches(".*\\s\\[.*\\]")) {
                    // Example: "DeviceX [CoreY]" yields cpuISA "CoreY" and target "DeviceX" after
                    // trimming. The split runs only when CPU_ISA was not given, and the pattern
                    // requires whitespace before the bracket and a closing bracket at the end.
                    int i_openingBrace = target.indexOf('[');
                    int i_closingBrace = target.indexOf(']', i_openingBrace);

                    cpuISA = target.substring(i_openingBrace + 1,
                            i_closingBrace);
                    target = target.substring(0, i_openingBrace).trim();
                }

                // The label locates one combo; the value is entered in the combo that follows it.
                ICombo cboTarget = d.findControlByLabel(ICombo.class,
                        ProjectUIMessages.targetSelector_target);
                cboTarget = d.findControlAfter(ICombo.class, cboTarget);
                cboTarget.setText(target);
            }

            // The core tab is found by substring: cpuISA "ABC" becomes "<regexp>.*ABC.*". An ISA
            // from CPU_ISA or from the variant takes precedence over TARGET.
            if (cpuISA != null) {
                ITabFolder tabsCores = d
                        .findControl(ITabFolder.class);
                tabsCores.activateTab("<regexp>"
                        + MessageFormat.format(".*{0}.*", cpuISA));
            } else if (targetType != null) {
                ITabFolder tabsCores = d
                        .findControl(ITabFolder.class);
                tabsCores.activateTab("<regexp>"
                        + MessageFormat.format(".*{0}.*", targetType));
            }
            /*
             * If given, select the output type, endianness, codegen tools
             * version, output format, linker command file, and runtime support
             * library
             */
            final String[] deviceOption = { "OUTPUT_TYPE", "DEVICE_ENDIANNESS",
                    "CODE_GEN_OPTION", "OUTPUT_FORMAT", "LINKER_COMMAND_FILE",
                    "RUNTIME_SUPPORT_LIBRARY", };

            // Index-aligned with deviceOption: entry i labels the combo for option i, so both
            // arrays must be changed together.
            final String[] devliceOptionLabel = {
                    CommonProjectUIMessages.configurationPropertiesPage_outputType,
                    ProjectUIMessages.configurationPropertiesPageContribution_endianness,
                    ProjectUIMessages.configurationPropertiesPageContribution_codegenToolsVersion,
                    ProjectUIMessages.configurationPropertiesPageContribution_outputFormat,
                    ProjectUIMessages.configurationPropertiesPageContribution_cmd,
                    ProjectUIMessages.configurationPropertiesPageContribution_rts };
            // Options that are absent, or whose combo is disabled, are skipped without error. A
            // value starting with <regexp> is matched against the combo's items by
            // ComputeUtil.bestCandidate; if that returns null, the whole value, prefix included,
            // is entered.
            for (int i = 0; i < deviceOption.length; i++) {
                String option = getOption(deviceOption[i], options);
                if (option != null) {
                    ICombo combo = d.findControlByLabel(ICombo.class,
                            devliceOptionLabel[i]);
                    if (combo.isEnabled() == true) {
                        if (option.startsWith("<regexp>")) {
                            String best = ComputeUtil.bestCandidate(
                                    option.substring("<regexp>".length()),
                                    Arrays.asList(combo.getItemList()));
                            if (best != null) {
                                combo.setText(best);
                                continue;
                            }
                        }
                        combo.setText(option);
                    }
                }
            }
            IText text = d.findControlByLabel(IText.class,
                    ProjectUIMessages.projectSettingsPage_projectName);
            text.setText(name);
            ITree treeTemplates = d.findControl(ITree.class);
            // ASM_ONLY compared case-insensitively to "true" selects the assembly-only template,
            // and the delegate is then not run; a null delegate leaves the wizard's default
            // template.
            String treatAsAssembly = getOption("ASM_ONLY", options);
            if (treatAsAssembly != null && treatAsAssembly.equalsIgnoreCase("true")) {
                treeTemplates.selectNode(
                        "Empty Projects/Empty Assembly-only Project", false);
            } else if (delegate != null ){
                delegate.run(d,treeTemplates,options);
            }
            // Waits for Finish to become enabled before pressing it, then waits for the wizard to
            // close.
            d.findControlByText(IButton.class, "Finish")
                    .waitUntilEnabled(true);
            d.pressButton("Finish");
            d.waitUntilClosed();
        } catch (ScriptingException e) {
            d.pressButton("Cancel");
            UIScripting.throwException(e);
        }
    }

    @Override
    public void openProject(String projectName) throws ScriptingException {
        UIScripting.log();
        /**
         * The project name can be followed by [<build-active-config>], e.g.,
         * project [<build-active-config>]. So use the following regular
         * expression instead to avoid wait timeout.
         */
        String regexp = "<regexp>" + ".*" + projectName + ".*";

        // The name is inserted without quoting, so regex characters in it act as regex and
        // .*name.* matches any node whose text contains it.
        getControl().waitUntilNodeHasText(regexp, 0, regexp);
        getControl().selectNode(regexp, false);
        // While Open Project runs, the clicker is set to press No on dialogs titled Question; it
        // is stopped in finally even if the action fails.
        IDialogBtnAutoClicker clicker =
                ((IWorkbenchWindow) getWorkbenchWindow())
                        .createBtnAutoClicker();
        // register re-start dialog auto closers.
        try {
            clicker.setButtons(new String[] { "No" });
            clicker.setTitle("Question");
            clicker.run();
            getContextMenuAction("Open Project").run();
        } finally {
            clicker.stop();
        }
        Waiter.waitUntilUIUpdates();
    }

    @Override
    public void closeProject(String projectName) throws ScriptingException {
        UIScripting.log();
        /**
         * The project name can be followed by [<build-active-config>], e.g.,
         * project [<build-active-config>]. So use the following regular
         * expression instead to avoid wait timeout.
         */
        String regexp = "<regexp>" + ".*" + projectName + ".*";
        getControl().waitUntilNodeHasText(regexp, 0, regexp);
        getControl().selectNode(regexp, false);
        getContextMenuAction("Close Project").run();
        // A closed project shows no children, so the method waits until no node matches below the
        // project node.
        getControl().waitUntilNodeCountEquals(
                regexp + "/" + "<regexp>" + ".*", 0);
    }

    @Override
    public boolean buildProject(String project) throws ScriptingException {
        // The default timeout is ten times the scripting timeout, e.g. 30000 when
        // getScriptingTimeout returns 3000.
        return buildProject(project, 10 * UIScripting.getScriptingTimeout());
    }

    /**
     * Builds through the context menu, waits for the build job, then reports success from
     * workspace problem markers, not from console output. Returns true only when no problem marker
     * of error severity and type org.eclipse.cdt.core.problem exists at any depth in the project.
     */
    @Override
    public boolean buildProject(String project, int timeout)
            throws ScriptingException {
        UIScripting.log();
        getControl().selectNode(getRegExpForProject(project), false);
        IDialogBtnAutoClicker dlg = startDeleteReadOnlyCloser();
        IDialogBtnAutoClicker dlg2 = startMigrateCloser();
        boolean succeed = false;
        try {
            getContextMenuAction("Build Project").run();
            // First waits, up to 5000, until a job named Build Project exists, so the second wait
            // cannot pass before the build has started.
            Waiter.waitUntilConditionOrTimeout(
                    new Waiter.ICondition() {
                        @Override
                        public boolean check() throws Exception {
                            Job[] jobs = Job.getJobManager().find(null);
                            for (Job j : jobs) {
                                if ("Build Project".equals(j.getName()))
                                    return true;
                            }
                            return false;
                        }

                        @Override
                        public void fail() throws ScriptingException {
                            super.fail("Wait for build job to start timeout.", null);
                        }
                    }, 5000);
            // Then waits, up to the given timeout, until no job with that name remains.
            Waiter.waitUntilConditionOrTimeout(
                    new Waiter.ICondition() {
                        @Override
                        public boolean check() throws Exception {
                            Job[] jobs = Job.getJobManager().find(null);
                            for (Job j : jobs) {
                                if ("Build Project".equals(j.getName())) {
                                    return false;
                                }
                            }
                            return true;
                        }

                        @Override
                        public void fail() throws ScriptingException {
                            super.fail("Wait for build job to finish timeout."
                                    , null);
                        }
                    }, timeout);
            IProject aProject = ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(project);
            // A CoreException from the marker query leaves succeed false, so the build is then
            // reported as failed.
            if(aProject!=null){
                try {
                    succeed =  aProject
                            .findMaxProblemSeverity("org.eclipse.cdt.core.problem",
                                            true,
                                            IResource.DEPTH_INFINITE) < IMarker.SEVERITY_ERROR;
                } catch (CoreException e) { }
            }
        } finally {
            dlg.stop();
            dlg2.stop();
        }
        return succeed;
    }

    @Override
    public void cleanProject(String project) throws ScriptingException {
        UIScripting.log();
        String regExpForProject = getRegExpForProject(project);
        getControl().selectNode(regExpForProject, false);
        getContextMenuAction("Clean Project").run();

        /* Wait until the build console of the project is shown. */
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition(){

            // Each poll opens the Console view and tests whether its title names a build console
            // for this project, with the name quoted by \Q...\E. It also picks that console from
            // the Display Selected Console menu when the action is enabled, so a later poll can
            // see it active.
            @Override
            public boolean check() throws Exception {
                IConsoleView consoleView =
                        (IConsoleView) getWorkbenchWindow().openView(
                                "org.eclipse.ui.console.ConsoleView");
                boolean bCConsoleActive = StringUtils.match(
                        consoleView.getTitleText(),
                        "<regexp>.*Build.*\\Q["
                                + project + "]\\E.*");
                IToolbarAction dislapyAction = ((IConsoleView) getWorkbenchWindow()
                        .openView("org.eclipse.ui.console.ConsoleView"))
                        .getToolbarAction("Display Selected Console");
                if (dislapyAction.isEnabled()) {
                    IMenuAction cBuildMenu = dislapyAction.getMenuAction("<regexp>.*Build.*\\Q["
                            + project + "]\\E.*");
                    if (cBuildMenu != null) {
                        cBuildMenu.run();
                    }
                }
                return bCConsoleActive;
            }
        });

        // The console is pinned while waiting, so the text being watched stays on the project's
        // console; the earlier pin state is restored afterwards.
        IConsoleView consoleView = (IConsoleView) getWorkbenchWindow().openView("org.eclipse.ui.console.ConsoleView");
        IToolbarAction pinAction = consoleView.getToolbarAction("Pin Console");
        boolean previouslyPinned = pinAction.isChecked();
        if (!previouslyPinned)
            pinAction.run();
        // Waits first for any console text, then for a line matching Finished clean.
        String endLines = "<regexp>.*Finished clean.*";
        StyledText consoleControl = (StyledText) consoleView.getControl();
        consoleControl.waitUntilNotEmpty();
        consoleControl.waitUntilTextAppears(endLines);
        if (!previouslyPinned)
            pinAction.run();
    }

    @Override
    public void debugProject(String projectName) throws ScriptingException {
        UIScripting.log();
        getControl().selectNode(getRegExpForProject(projectName), false);
        // Guard: the first selected node must start with the project name, e.g. "demo [Debug]" for
        // "demo".
        if (!getControl().getFirstSelectedNodeText(0).startsWith(projectName))
            UIScripting.throwException("Failed to find project '"
                    + projectName + "'");
        // Runs the Debug As entry whose label ends in " Debug Session", then calls the hook that
        // subclasses use for launch dialogs.
        IMenuAction menuAction = getContextMenuAction("Debug As/<regexp>.* Debug Session");
        menuAction.run();
        checkAndRemoveDebugSessionLaunchDialogs();
        IDebugView debugView = ((IDebugView) getWorkbenchWindow().openView(
                "org.eclipse.debug.ui.DebugView"));
        // Waits for a stack-frame node, text containing "at" and then ":", under any CPU node
        // below the launch whose text contains the quoted project name.
        String frame = "<regexp>.*at.*:.*";
        String cpuNode = "<regexp>.*";
        debugView.getControl().waitUntilNodeHasText(
                "<regexp>.*\\Q" + projectName + "\\E" + ".*/" + cpuNode + "/"
                        + frame, 0, frame);
        // select so can use toolbar buttons to step etc.
        debugView.getControl().selectNode(
                "<regexp>.*\\Q" + projectName + "\\E" + ".*/" + cpuNode + "/"
                        + frame, false, true);
    }

    /**
     * Empty here; a subclass can override it to deal with dialogs raised by the launch before
     * debugProject waits on the Debug view.
     */
    protected void checkAndRemoveDebugSessionLaunchDialogs()
            throws ScriptingException {
    }

    @Override
    public String getProgramFilePath(String project) throws ScriptingException {
        // Refreshes the Binaries folder first so the built program is listed, then reads the
        // location of a node under it through getFilePath.
        UIScripting.log();
        refreshBinaryFolder(project);
        return getFilePath(project, "<regexp>.*Binaries.*/<regexp>.*");
    }

    /*
     * Restarts the binary runner of the project so that its Binaries folder
     * is up to date.
     */
    protected void refreshBinaryFolder(String project) {
        // Removes and restarts the project's binary runner, then reads the binary container. Any
        // exception is ignored and leaves the folder as it was; a null ICProject is skipped.
        try {
            ICProject cproject =
                    CoreModel.getDefault().getCModel().getCProject(project);
            if (cproject != null) {
                CModelManager.getDefault().removeBinaryRunner(cproject);
                CModelManager.getDefault().getBinaryRunner(cproject).start();
                // This should refresh all
                cproject.getBinaryContainer().getBinaries();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String getFilePath(String project, String node)
            throws ScriptingException {
        UIScripting.log();
        // node is joined to the project pattern as a child path, e.g. "src/main.c". The Properties
        // dialog is opened, its Resource page shown and Location read, and Cancel then closes it
        // so nothing is changed.
        String nodePath = getRegExpForProject(project) + "/" + node;
        getControl().selectNode(nodePath, false);
        getContextMenuAction("Properties").run();
        IDialog d = fWorkbenchWindow.waitUntilDialogOpens();
        ITree tree = d.findControl(ITree.class);
        tree.selectNode("Resource", false);
        tree.waitUntilNodeSelected("Resource");
        IText text = d.findControlByLabel(IText.class, "Location:");
        String path = text.getText();
        d.pressButton("Cancel");
        d.waitUntilClosed();
        return path;
    }

    @Override
    public void setDebugProperty(String project, String property, String value)
            throws ScriptingException {
        UIScripting.log();
        String nodePath = getRegExpForProject(project);
        getControl().selectNode(nodePath, false);
        getContextMenuAction("Properties").run();
        IDialog d = fWorkbenchWindow.waitUntilDialogOpens();
        ITree tree = d.findControl(ITree.class);
        tree.selectNode("CCS Debug", false);
        ITabFolder tab = d.findControl(ITabFolder.class);

        // Only two property names are recognised; any other property leaves every tab untouched
        // and OK is still pressed.
        if (property.equals("DEBUG_PROPERTY_SETUP")) {
            tab.activateTab("Setup");
            if (value.equals("USE_GLOBAL_PREFERENCES")) {
                IButton button = d.findControlByText(IButton.class,
                        "<regexp>.*Use .* global preferences.*");
                button.click();
            }
        }
        // Any value other than FIRST_COMPATIVLE_CPU is taken as a CPU name and selected in the CPU
        // name combo after exact-CPU mode is chosen.
        if (property.equals("DEBUG_PROPERTY_CONNECT_TO_CPU")) {
            tab.activateTab("Debugger");
            if (value.equals("FIRST_COMPATIVLE_CPU")) {
                IButton button = d.findControlByText(IButton.class,
                        "Connect to first compatible CPU");
                button.click();
            } else {
                IButton button = d.findControlByText(IButton.class,
                        "Connect to exact CPU");
                button.click();
                ICombo combo = d.findControlByLabel(ICombo.class,
                        "CPU name");
                combo.selectItem(value);
            }
        }
        d.pressButton("OK");
        d.waitUntilClosed();
    }

    /**
     * Creates a regular expression to access a project. Special characters in
     * the project name are handled correctly and an optional build configuration
     * name is allowed.
     * 
     * @param project
     *            Project name.
     * 
     * @return Regular expression that can be passed to functions that accept a
     *         selection string.
     */
    public String getRegExpForProject(String project) {
        // Example: project "a.b" gives "<regexp>>?\Qa.b\E( *\[.*)?", which matches "a.b", ">a.b"
        // and "a.b [Debug]" but not "aXb", because \Q...\E makes the dot literal.
        return "<regexp>" + ">?\\Q" + project + "\\E( *\\[.*)?";
    }

    @Override
    public IEditor openProjectFile(String project, String filename)
            throws ScriptingException {

        UIScripting.log();

        // Requires exactly one matching project node. getFilePath runs before the file node is
        // selected, because it selects the node itself and opens Properties; its result names the
        // editor to wait for.
        if (!projectExists(project))
            UIScripting.throwException("Project doesn't exist in workspace.");

        String fileNodePath = getRegExpForProject(project) + "/" + filename;
        String filePath = getFilePath(project, filename);

        getControl().selectNode(fileNodePath, false);
        getContextMenuAction("Open").run();
        return getWorkbenchWindow().waitUntilEditorOpens(filePath);
    }

    @Override
    public boolean projectExists(String project) throws ScriptingException {
        UIScripting.log();
        // Exactly one match counts; zero or several matching nodes yield false.
        if (getControl().getNodesCount(getRegExpForProject(project)) == 1)
            return true;
        else
            return false;
    }

    @Override
    public boolean projectContanisResource(String project, String pattern)
            throws ScriptingException {
        UIScripting.log();

        IProject p = ResourcesPlugin.getWorkspace().getRoot()
                .getProject(project);
        if (p == null)
            return false;
        // Searches workspace resources, not the tree. The prefix "/project/" is cut from each
        // path: project "p" gives length 3, so "/p/src/a.c" becomes "src/a.c", and that is
        // compared with the pattern after both pass through PathUtils.preprocessPath.
        final int projectPrefixLength = new String("/" + project + "/")
                .length();

        // Returns false after a match so that members of the matched resource are not visited;
        // found never resets. Paths no longer than the prefix, like "/p" itself, are skipped, but
        // their members are still visited.
        class Visitor implements IResourceProxyVisitor {
            boolean found = false;
            @Override
            public boolean visit(IResourceProxy proxy) {
                String fullPath = proxy.requestFullPath().toString();
                if (projectPrefixLength >= fullPath.length())
                    return true;
                String resourceOnlyPath = fullPath
                        .substring(projectPrefixLength);
                String newPath = PathUtils.preprocessPath(resourceOnlyPath);
                String newPattern = PathUtils.preprocessPath(pattern);
                if (PathUtils.isPathMatch(newPath, newPattern))
                    this.found = true;
                return !this.found;
            }
        }
        Visitor v = new Visitor();
        try {
            // A CoreException ends the walk, and whatever was found up to then is returned.
            p.accept(v, IResource.NONE);
        } catch (CoreException e) {
        }
        return v.found;
    }

    @Override
    public void waitUnitlProjectContanisResource(String project,
            String resourcePattern) throws ScriptingException {
        // Waits on the explorer tree, unlike projectContanisResource, until a node matching
        // project/resourcePattern has any text.
        String projectNode = getRegExpForProject(project);
        String fullPathPatten = projectNode + "/" + resourcePattern;
        getControl().waitUntilNodeHasText(fullPathPatten, 0,
                "<regexp>" + ".*");
    }

    private void waitUntilProjectDeleted(final String project)
            throws ScriptingException {
        // Polls projectExists until no node matches; on timeout the fail hook raises an error
        // saying the project is still shown.
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            @Override
            public boolean check() throws Exception {
                return !projectExists(project);
            }

            @Override
            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                        "Project is not removed from the project view");
            }

        });
    }

    private void confirmDeleteProject(boolean deleteContent)
            throws ScriptingException {
        // Works on the current selection, which callers set first. While Delete runs, a clicker is
        // set for dialogs titled Delete Resources with Continue; the on-disk contents checkbox is
        // set from deleteContent before OK is pressed.
        activate();
        IDialogBtnAutoClicker dialogCloser =
                ((IWorkbenchWindow) fWorkbenchWindow).createBtnAutoClicker();
        dialogCloser.setTitle("Delete Resources");
        dialogCloser.setButtons(new String[] { "Continue" });
        dialogCloser.run();
        try {
            getContextMenuAction("Delete").run();
            IDialog d = fWorkbenchWindow
                    .waitUntilDialogOpens("Delete Resources");
            IButton b = d.findControlByText(IButton.class,
                    "<regexp>Delete project contents on disk.*");
            b.setChecked(deleteContent);
            d.pressButton("OK");
            d.waitUntilClosed();
        } finally {
            dialogCloser.stop();
        }
    }

    /**
     * @return the handle of the created auto dialog closer. Note the caller
     *         should call the stop() method.
     */
    private IDialogBtnAutoClicker startDeleteCloser()
            throws ScriptingException {

        // Set up for titles matching Confirm.*Delete with the buttons Yes To All and Yes, then
        // started and returned still running.
        IDialogBtnAutoClicker dialogCloser =
                ((IWorkbenchWindow) fWorkbenchWindow).createBtnAutoClicker();
        dialogCloser.setTitle("<regexp>Confirm.*Delete");
        dialogCloser.setButtons(new String[] { "Yes To All", "Yes" });
        dialogCloser.run();
        return dialogCloser;
    }

    private IDialogBtnAutoClicker startDeleteReadOnlyCloser()
            throws ScriptingException {

        // Set up for titles matching .*Read.*only File.* with Yes; used by project import,
        // file-system import and build.
        IDialogBtnAutoClicker dialogCloser =
                ((IWorkbenchWindow) fWorkbenchWindow).createBtnAutoClicker();
        dialogCloser.setTitle("<regexp>.*Read.*only File.*");
        dialogCloser.setButtons(new String[] { "Yes" });
        dialogCloser.run();
        return dialogCloser;
    }

    private IDialogBtnAutoClicker startMigrateCloser()
            throws ScriptingException {

        // Set up for titles matching .*Update.*Project.* with Yes; used by project import and
        // build.
        IDialogBtnAutoClicker dialogCloser =
                ((IWorkbenchWindow) fWorkbenchWindow).createBtnAutoClicker();
        dialogCloser.setTitle("<regexp>.*Update.*Project.*");
        dialogCloser.setButtons(new String[] { "Yes" });
        dialogCloser.run();
        return dialogCloser;
    }

    private void stopImportColser(IDialogBtnAutoClicker clicker)
            throws ScriptingException {
        // Lets pending UI work finish before the clicker is stopped.
        Waiter.waitUntilUIUpdates();
        clicker.stop();
    }

    @Override
    public void deleteProject(String project, boolean deleteContent)
            throws ScriptingException {
        UIScripting.log();
        try {
            // Refreshes the project from disk first; a CoreException is ignored and the delete
            // goes ahead.
            IProject projectResource = ResourcesPlugin.getWorkspace()
                    .getRoot().getProject(project);
            if (projectResource != null) {
                // Refresh the resources
                projectResource.refreshLocal(IResource.DEPTH_INFINITE, null);
            }
        } catch (CoreException e) {
        } // ok to proceed
        getControl().selectNode(getRegExpForProject(project), false);
        confirmDeleteProject(deleteContent);
        // The confirmation closer starts only after the Delete Resources dialog is done and runs
        // until the project node is gone.
        IDialogBtnAutoClicker dialogCloser = startDeleteCloser();

        try {
            waitUntilProjectDeleted(project);
        } finally {
            dialogCloser.stop();
        }
    }

    @Override
    public void deleteAllProjects(boolean deleteContent)
            throws ScriptingException {
        UIScripting.log();
        // With no root nodes there is nothing to delete, and no dialog is opened.
        if (getControl().getRootNodesCount() == 0)
            return;
        try {
            // Refresh the resources
            ResourcesPlugin.getWorkspace().getRoot()
                    .refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
        } // ok to proceed
        // Selects every root node so one Delete covers all projects, then waits until the tree is
        // empty.
        getControl().selectAllRootNodes();
        confirmDeleteProject(deleteContent);
        IDialogBtnAutoClicker dialogCloser = startDeleteCloser();
        try {
            getControl().waitUntilEmpty();
        } finally {
            dialogCloser.stop();
        }
    }

    public static boolean isArchve(String containerPath) {
        // True only for a .zip suffix, compared case-sensitively, so "a.ZIP" is treated as a
        // directory.
        return containerPath.endsWith(".zip");
    }

    @Override
    public void setActiveBuildConfig(String project, String configName)
            throws ScriptingException {
        UIScripting.log();
        getControl().selectNode(getRegExpForProject(project), false);
        // configName is the last segment of the menu path Build Configurations/Set Active/, so it
        // must match the menu label exactly.
        getContextMenuAction(
                "Build Configurations/Set Active/" + configName).run();
    }

    /**
     *
     * @see
     * com.ti.ccstudio.scripting.gss.view.IProjectView#selectProject(java.lang
     * .String)
     */
    @Override
    public void selectProject(String project) throws ScriptingException {
        // Uses getRegExpForProject, so a node carrying a build configuration suffix is still
        // matched.
        getControl().selectNode(getRegExpForProject(project), false);
    }
}

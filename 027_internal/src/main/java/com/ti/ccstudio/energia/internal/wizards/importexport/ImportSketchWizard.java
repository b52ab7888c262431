/*
 * Imports an Energia sketch into the workspace as build projects. The wizard shows a registration
 * page only when no Energia install location is set, then a sketch and board selection page.
 * performFinish runs createProject inside a workspace operation, which passes the chosen sketch
 * and board to importSketch. importSketch preprocesses the sketch into a temporary folder and
 * creates a shared core static-library project for the board when it is absent. It then creates an
 * executable project for the sketch that references the core project, and calls importLibraries to
 * add one static-library project per used library and extend the sketch project's build options.
 * Problems are collected in a service callback, which performFinish shows in a summary dialog.
 */
package com.ti.ccstudio.energia.internal.wizards.importexport;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.EnergiaPlugin;
import com.ti.ccstudio.energia.internal.EnergiaPreferences;
import com.ti.ccstudio.energia.internal.EnergiaSketchNature;
import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.model.Sketch;
import com.ti.ccstudio.energia.internal.model.SketchPreprocessor;
import com.ti.ccstudio.energia.internal.model.Utils;
import com.ti.ccstudio.energia.internal.settings.EnergiaConfigurationSettings;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectModifier;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.newresource.BasicNewProjectResourceWizard;

/**
 * Implements IExecutableExtension so the platform passes in the wizard's configuration element,
 * which performFinish needs to update the perspective after the project is created.
 */
public class ImportSketchWizard extends Wizard implements IImportWizard, IExecutableExtension {
    /**
     * Set in init; used to reveal the new project and, through importSketch, to open the processed
     * sketch in an editor.
     */
    private IWorkbench workbench;
    private IConfigurationElement configurationElement;

    /**
     * Stays null when an install location is already known, and the selection page is then built
     * with null.
     */
    private EnergiaRegistrationPage page_Registration;
    private SketchFileSelectionPage page_SketchSelection;

    public ImportSketchWizard() {
        // Needed so the container can show progress and offer cancellation while
        // getContainer().run executes the import.
        setNeedsProgressMonitor(true);
        setDialogSettings(EnergiaPlugin.getDefault().getDialogSettings());
    }

    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        this.workbench = workbench;
        setWindowTitle(EnergiaMessages.importSketchWizard_title);
        setDefaultPageImageDescriptor(EnergiaPlugin.getImageDescriptor("icons/wizban/import_sketch_wiz.gif")); //$NON-NLS-1$
    }

    @Override
    public void setInitializationData(final IConfigurationElement configurationElement,
            final String propertyName, final Object data) {
        this.configurationElement = configurationElement;
    }

    @Override
    public void addPages() {
        // The registration page is added first so it comes before sketch selection, and only while
        // the Energia install location is unset.
        if (EnergiaPreferences.getEnergiaInstallLocation() == null)
            addPage(page_Registration = new EnergiaRegistrationPage());
        addPage(page_SketchSelection = new SketchFileSelectionPage(page_Registration));
    }

    @Override
    public boolean performFinish() {
        boolean result = true;
        // Gathers warnings and errors reported by project creation and modification; its issues
        // list decides below whether a summary dialog appears.
        final CommonServiceCallback callback = new CommonServiceCallback(2);
        // A one-element array lets the anonymous operation hand the created project back to this
        // method.
        final IProject[] pProject = new IProject[1];

        try {
            // fork false runs the operation on the UI thread, so createProject can read the wizard
            // pages. cancelable true lets the user stop it, which arrives here as
            // InterruptedException. WorkspaceModifyOperation groups the resource changes into one
            // workspace operation.
            getContainer().run(false, true, new WorkspaceModifyOperation() {
                @Override
                protected void execute(final IProgressMonitor monitor) throws CoreException,
                        InvocationTargetException, InterruptedException {
                    pProject[0] = createProject(callback, monitor);
                }
            });

            // Null when importSketch stopped early, for example on missing input or no compiler;
            // then nothing is revealed.
            if (pProject[0] != null) {
                BasicNewProjectResourceWizard.updatePerspective(configurationElement);
                BasicNewProjectResourceWizard.selectAndReveal(pProject[0],
                        workbench.getActiveWorkbenchWindow());
            }
        } catch (InvocationTargetException e) {
            // The real failure is the cause, so it is recorded in the callback and appears in the
            // same summary dialog as reported issues.
            Throwable t = e.getCause();
            callback.handleError(t.getLocalizedMessage(), -1, new Object[] { t });
        } catch (InterruptedException e) {
            // Returning false on cancel keeps the wizard open.
            return false;
        }

        // Any recorded issue opens the dialog. Only an overall ERROR severity removes the project
        // and keeps the wizard open; warnings alone let finish succeed.
        if (!callback.issues.isEmpty()) {
            IStatus status = callback.getMultiStatus();
            ErrorDialog.openError(getShell(), CommonProjectUIMessages.summaryDialog_title,
                    CommonProjectUIMessages.summaryDialog_msg_projectCreation, status);

            if (status.getSeverity() == IStatus.ERROR) {
                try {
                    // delete(false, false, null) takes the sketch project out of the workspace
                    // without deleting its files on disk, and failures are ignored. Core and
                    // library projects created in this run are not touched here.
                    if (pProject[0] != null)
                        pProject[0].delete(false, false, null);
                } catch (Exception x) {
                }

                result = false;
            }
        }

        if (result) {
            // The perspective is switched only after a successful finish. A WorkbenchException is
            // ignored so the wizard still closes.
            if (EnergiaPreferences.shouldSwitchPerspective(getShell())) {
                try {
                    IWorkbench w = PlatformUI.getWorkbench();
                    w.showPerspective("com.ti.ccstudio.TISimplePerspective", w //$NON-NLS-1$
                            .getActiveWorkbenchWindow());
                } catch (WorkbenchException x) {
                    // continue
                }
            }
        }

        return result;
    }

    private IProject createProject(final IServiceCallback callback, final IProgressMonitor monitor)
            throws CoreException {
        File sketchFile = page_SketchSelection.getSelectedFile();
        Board board = page_SketchSelection.getSelectedBoard();

        // Passing null as the temporary directory makes importSketch use its own folder in the
        // plugin state location, cleared first.
        return importSketch(sketchFile, board, null, workbench, callback, monitor);
    }

    /**
     * Builds the projects for one sketch and returns the sketch project. It returns null when
     * sketchFile or board is null, no suitable compiler is found, or a project cannot be created;
     * in the last two cases the reason goes to callback. It is static and takes the workbench as
     * an argument, so it can run without this wizard, and with a null workbench no editor is
     * opened. Any exception that is not a CoreException is wrapped in one with ERROR status.
     */
    public static IProject importSketch(final File sketchFile, final Board board,
            File tempDirectory, final IWorkbench workbench, final IServiceCallback callback,
            final IProgressMonitor monitor) throws CoreException {
        if (sketchFile == null)
            return null;
        if (board == null)
            return null;

        IPath energiaInstallLocation = EnergiaPreferences.getEnergiaInstallLocation();
        Version toolVersion = findPreferredCompilerVersion(board, energiaInstallLocation);
        // Both a null result and the Version.ZERO constant, compared by identity, count as no
        // compiler. The error names the board's ISA family, and nothing is created.
        if (toolVersion == null || toolVersion == Version.ZERO) {
            callback.handleError(
                    NLS.bind(EnergiaMessages.importSketchWizard_msg_noCompiler,
                            board.device.getISAFamily()), 0, new Object[0]);
            return null;
        }

        IProject masterProject = null;
        try {
            // The default folder under the plugin state location is deleted before use. Sources
            // for the sketch project are later gathered from this folder, so clearing it keeps
            // files left from an earlier import out of the new project. A folder passed in by the
            // caller is not cleared.
            if (tempDirectory == null) {
                tempDirectory = EnergiaPlugin.getDefault().getStateLocation().append("temp") //$NON-NLS-1$
                        .toFile();
                ProjectCoreUtils.delete(tempDirectory);
            }
            if (!tempDirectory.exists())
                tempDirectory.mkdirs();

            Sketch sketch = new Sketch(sketchFile, board);
            // Writes the preprocessed sketch into the temporary folder; the returned name is
            // looked up in the new project later to open it in an editor.
            String processedSketchFilename = sketch.preprocess(tempDirectory.getAbsolutePath());
            final String masterProjectName = sketch.getName();

            // Insertion order is kept so the -l and -L options and the project references follow
            // the order in which names are added; here it only ever holds the core project.
            Set<String> libraryProjectNames = new LinkedHashSet<String>();

            // Holds the options shared by the core library and the sketch project: one -I per core
            // include directory, then the board's compiler flags, each followed by a space.
            // toPortablePath rewrites a directory under the Energia install to start with an
            // ENERGIA_ROOT macro reference, so the project does not store the install's absolute
            // path.
            StringBuilder commonCompilerBuildOptions = new StringBuilder();
            List<IPath> includePath = board.getCoreIncludePath();
            for (IPath p : includePath) {
                p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
                commonCompilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", p.toString())); //$NON-NLS-1$
            }
            List<String> otherFlags = board.getCompilerFlags();
            for (String f : otherFlags)
                commonCompilerBuildOptions.append(f + ' ');

            // There is one core project per board id; for example, board id B gives B_core. It is
            // created only when no project of that name exists. An existing one is reused as it
            // is, and its options are not updated.
            String libraryProjectName = board.id + "_core"; //$NON-NLS-1$
            libraryProjectNames.add(libraryProjectName);
            if (!ResourcesPlugin.getWorkspace().getRoot().getProject(libraryProjectName).exists()) {
                ProjectCreator.CCSProjectCreationCommand cmd = new ProjectCreator.CCSProjectCreationCommand(
                        libraryProjectName, board.device);

                cmd.outputType = OutputType.STATIC_LIBRARY.createReference();
                cmd.toolVersion = toolVersion;
                cmd.ignoreDefaultDeviceSettings = true;

                if (commonCompilerBuildOptions.length() != 0)
                    cmd.setCompilerBuildOptions(commonCompilerBuildOptions.toString());

                // Core sources are linked, not copied, and their URIs under the install are
                // rewritten to the ENERGIA_ROOT path variable.
                for (File s : board.getCoreLibrarySources())
                    cmd.linkFile(
                            toPortableURI(s.toURI(), energiaInstallLocation,
                                    "ENERGIA_ROOT"), null, null); //$NON-NLS-1$

                IProject libProject = ProjectCreator.INSTANCE.createCCSProject(cmd, callback,
                        monitor);
                // A failed creation returns null with the reason already in callback, and nothing
                // else is created.
                if (libProject == null)
                    return null;

                // Each project this code creates gets the sketch nature and the board id in every
                // build configuration.
                EnergiaSketchNature.addSketchNature(libProject);
                setEnergiaBoardId(libProject, board.id);
            }

            // Starts from the shared options and adds one -I per library the sketch imports.
            StringBuilder compilerBuildOptions = new StringBuilder(
                    commonCompilerBuildOptions.toString());
            StringBuilder linkerBuildOptions = new StringBuilder();
            StringBuilder postBuildStep = new StringBuilder();

            for (File importedLibrary : sketch.getImportedLibraries()) {
                IPath p = Path.fromOSString(importedLibrary.getPath());
                p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
                compilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", p.toString())); //$NON-NLS-1$
            }

            // For each referenced project P this appends -l"P" and
            // -L"${workspace_loc:/P}/${ConfigName}". The single quotes are MessageFormat quoting,
            // which keeps the braces of the two build variables from being read as format
            // arguments. For P = B_core the output is -l"B_core"
            // -L"${workspace_loc:/B_core}/${ConfigName}", followed by a space.
            for (String referencedProjectName : libraryProjectNames) {
                linkerBuildOptions.append(MessageFormat.format("-l\"{0}\" ", //$NON-NLS-1$
                        referencedProjectName));
                linkerBuildOptions
                        .append(MessageFormat
                                .format("-L\"'${workspace_loc:/'{0}'}/${ConfigName}'\" ", //$NON-NLS-1$
                                        referencedProjectName));
            }
            // Appends one -T per board linker script, then the board's linker flags.
            for (IPath p : board.getLinkerScriptPaths()) {
                p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
                linkerBuildOptions.append(MessageFormat.format("-T\"{0}\" ", p.toString())); //$NON-NLS-1$
            }
            List<String> linkerFlags = board.getLinkerFlags();
            for (String f : linkerFlags)
                linkerBuildOptions.append(f + ' ');

            // Board post-build flags are joined with spaces into a single post-build step, which
            // is set only when non-empty.
            List<String> postBuildFlags = board.getPostbuildStepFlags();
            for (String f : postBuildFlags)
                postBuildStep.append(f + ' ');

            ProjectCreator.CCSProjectCreationCommand cmd = new ProjectCreator.CCSProjectCreationCommand(
                    masterProjectName, board.device);

            // The executable output references the core library project, so it receives the
            // library names and search paths built above.
            cmd.outputType = OutputType.EXECUTABLE.createReference();
            cmd.toolVersion = toolVersion;
            cmd.referencedProjectNames = libraryProjectNames;
            cmd.ignoreDefaultDeviceSettings = true;

            if (compilerBuildOptions.length() != 0)
                cmd.setCompilerBuildOptions(compilerBuildOptions.toString());
            if (linkerBuildOptions.length() != 0)
                cmd.setLinkerBuildOptions(linkerBuildOptions.toString());

            // Preprocessed sketch sources are copied into the project, unlike core and library
            // sources, which stay linked in the install.
            for (File s : Sketch.getPreprocessedSketchSources(tempDirectory))
                cmd.copyFile(s.toURI(), null, null);

            if (postBuildStep.length() != 0)
                cmd.setPostBuildStep(postBuildStep.toString(), null);

            masterProject = ProjectCreator.INSTANCE
                    .createCCSProject(cmd, callback, monitor);
            // As with the core project, failure yields null with the reason in callback.
            if (masterProject == null)
                return null;

            EnergiaSketchNature.addSketchNature(masterProject);
            setEnergiaBoardId(masterProject, board.id);

            // Adds library projects for the sketch's imported libraries and updates this project's
            // options; with no imported libraries it returns at once.
            importLibraries(sketch.getImportedLibraries(), masterProject, board, callback, monitor);

            if (workbench != null) {
                final IWorkbench f_workbench = workbench;

                // The processed sketch name is resolved relative to the new project, and the
                // editor is opened only if it resolves to a file.
                IResource sketchResource = masterProject.findMember(processedSketchFilename);
                if (sketchResource != null && sketchResource instanceof IFile) {
                    final IFile fileToOpen = (IFile) sketchResource;

                    // Deferred with asyncExec so the editor opens after the current work on the UI
                    // thread finishes; any failure to open it is ignored.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                IDE.openEditors(f_workbench.getActiveWorkbenchWindow()
                                        .getActivePage(), new IFile[] { fileToOpen });
                            } catch (Exception x) {
                            }
                        }
                    });
                }
            }
        } catch (Exception x) {
            // CoreExceptions pass through unchanged; others are wrapped with an ERROR status
            // carrying their message.
            if (x instanceof CoreException)
                throw (CoreException) x;
            else
                throw new CoreException(EnergiaPlugin.createStatus(IStatus.ERROR,
                        0, x.getMessage(), x));
        }

        return masterProject;
    }

    /**
     * Creates one static-library project per given library and per library they depend on,
     * transitively, then updates the master project to include and link them all. It does nothing
     * when libraries is null or empty or board is null. It reports through callback when no
     * compiler is found. The compiler version is looked up again here, independently of
     * importSketch.
     */
    public static void importLibraries(Set<File> libraries, final IProject masterProject,
            final Board board, final IServiceCallback callback, final IProgressMonitor monitor)
            throws CoreException {
        if (libraries == null || libraries.isEmpty())
            return;
        if (board == null)
            return;

        IPath energiaInstallLocation = EnergiaPreferences.getEnergiaInstallLocation();
        Version toolVersion = findPreferredCompilerVersion(board, energiaInstallLocation);
        if (toolVersion == null || toolVersion == Version.ZERO) {
            callback.handleError(
                    NLS.bind(EnergiaMessages.importSketchWizard_msg_noCompiler,
                            board.device.getISAFamily()), 0, new Object[0]);
            return;
        }

        try {
            Map<File, Set<File>> libraryDependencies = new HashMap<File, Set<File>>();
            // Replaces libraries with the expanded set and fills libraryDependencies with each
            // library's direct dependencies, which addReferencedLibrariesToIncludePath reads.
            libraries = collectLibraryDependencies(libraries, libraryDependencies, board);
            Set<String> libraryProjectNames = new LinkedHashSet<String>();
            StringBuilder commonCompilerBuildOptions = new StringBuilder();

            List<IPath> includePath = board.getCoreIncludePath();
            for (IPath p : includePath) {
                p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
                commonCompilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", p.toString())); //$NON-NLS-1$
            }
            List<String> otherFlags = board.getCompilerFlags();
            for (String f : otherFlags)
                commonCompilerBuildOptions.append(f + ' ');

            for (File importedLibrary : libraries) {
                // The project name is the board id, an underscore and the library folder name; for
                // example, folder Servo with board id B gives B_Servo. An existing project of that
                // name is reused without changes.
                String libraryProjectName = board.id + '_' + importedLibrary.getName();
                libraryProjectNames.add(libraryProjectName);

                if (!ResourcesPlugin.getWorkspace().getRoot().getProject(libraryProjectName)
                        .exists()) {
                    StringBuilder compilerBuildOptions = new StringBuilder(
                            commonCompilerBuildOptions.toString());

                    // Each library's options are the shared options, then the include directories
                    // of every library it reaches, deepest first, then its own folder and its
                    // utility subfolder. A fresh visited set is used per library.
                    addReferencedLibrariesToIncludePath(importedLibrary, libraryDependencies,
                            compilerBuildOptions, energiaInstallLocation, new HashSet<File>());

                    IPath p = Path.fromOSString(importedLibrary.getPath());
                    p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
                    compilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", p.toString())); //$NON-NLS-1$
                    compilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", //$NON-NLS-1$
                            p.append("utility").toString())); //$NON-NLS-1$

                    ProjectCreator.CCSProjectCreationCommand cmd = new ProjectCreator.CCSProjectCreationCommand(
                            libraryProjectName, board.device);

                    cmd.outputType = OutputType.STATIC_LIBRARY.createReference();
                    cmd.toolVersion = toolVersion;
                    cmd.ignoreDefaultDeviceSettings = true;

                    if (compilerBuildOptions.length() != 0)
                        cmd.setCompilerBuildOptions(compilerBuildOptions.toString());

                    for (File s : Sketch.getSources(importedLibrary, false))
                        cmd.linkFile(
                                toPortableURI(s.toURI(), energiaInstallLocation,
                                        "ENERGIA_ROOT"), null, null); //$NON-NLS-1$

                    // Sources of the utility subfolder are linked under a utility folder in the
                    // project, mirroring the library's own layout.
                    for (File s : Sketch.getSources(new File(importedLibrary, "utility"), false)) //$NON-NLS-1$
                        cmd.linkFile(
                                toPortableURI(s.toURI(), energiaInstallLocation,
                                        "ENERGIA_ROOT"), Path.fromOSString("utility"), //$NON-NLS-1$ //$NON-NLS-2$
                                null);

                    IProject libProject = ProjectCreator.INSTANCE.createCCSProject(cmd, callback,
                            monitor);
                    // On failure this returns before the master project is modified; library
                    // projects created so far remain.
                    if (libProject == null)
                        return;

                    EnergiaSketchNature.addSketchNature(libProject);
                    setEnergiaBoardId(libProject, board.id);
                }
            }

            // The master project gets the shared options plus one -I per library folder; utility
            // folders are not added here.
            StringBuilder compilerBuildOptions = new StringBuilder(
                    commonCompilerBuildOptions.toString());
            StringBuilder linkerBuildOptions = new StringBuilder();

            for (File importedLibrary : libraries) {
                IPath p = Path.fromOSString(importedLibrary.getPath());
                p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
                compilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", p.toString())); //$NON-NLS-1$
            }

            // Appends the same -l and -L pairs as in importSketch, one per library project, in the
            // order of the expanded set.
            for (String libraryProjectName : libraryProjectNames) {
                linkerBuildOptions.append(MessageFormat.format("-l\"{0}\" ", //$NON-NLS-1$
                        libraryProjectName));
                linkerBuildOptions
                        .append(MessageFormat
                                .format("-L\"'${workspace_loc:/'{0}'}/${ConfigName}'\" ", //$NON-NLS-1$
                                        libraryProjectName));
            }

            ProjectModifier.CCSProjectModificationCommand cmd = new ProjectModifier.CCSProjectModificationCommand(
                    masterProject);

            cmd.referencedProjectNames = libraryProjectNames;
            if (compilerBuildOptions.length() != 0)
                cmd.setCompilerBuildOptions(compilerBuildOptions.toString());
            if (linkerBuildOptions.length() != 0)
                cmd.setLinkerBuildOptions(linkerBuildOptions.toString());

            // Applies the references and options to the existing master project; errors go to
            // callback.
            ProjectModifier.INSTANCE.modifyCCSProject(cmd, callback, monitor);
        } catch (Exception x) {
            if (x instanceof CoreException)
                throw (CoreException) x;
            else
                throw new CoreException(EnergiaPlugin.createStatus(IStatus.ERROR,
                        0, x.getMessage(), x));
        }
    }

    /**
     * Appends -I options for every library that the given library reaches, transitively, with the
     * deepest dependencies first. The map must hold an entry for every library reached.
     * collectLibraryDependencies provides this; a missing key makes get return null and the loop
     * throw. The same path can be appended more than once when two branches share a dependency.
     * A library already in visited is not followed again, so a cycle such as A→B→A ends.
     */
    private static void addReferencedLibrariesToIncludePath(File library,
            Map<File, Set<File>> libraryDependencies, StringBuilder out_compilerBuildOptions,
            IPath energiaInstallLocation, Set<File> visited) {
        if (!visited.add(library))
            return;
        for (File referencedLibrary : libraryDependencies.get(library)) {
            addReferencedLibrariesToIncludePath(referencedLibrary, libraryDependencies,
                    out_compilerBuildOptions, energiaInstallLocation, visited);

            IPath p = Path.fromOSString(referencedLibrary.getPath());
            p = toPortablePath(p, energiaInstallLocation, "ENERGIA_ROOT"); //$NON-NLS-1$
            out_compilerBuildOptions.append(MessageFormat.format("-I\"{0}\" ", p.toString())); //$NON-NLS-1$
        }
    }

    /**
     * Starts with the highest GNU tool version available for the board's ISA family, then prefers
     * any GNU tool located inside the Energia install. If several are inside it, the last one
     * listed wins. The result may be null or Version.ZERO when nothing is found, which callers
     * treat as no compiler.
     */
    private static Version findPreferredCompilerVersion(Board board, IPath energiaInstallLocation) {
        Version toolVersion = CodegenToolDiscoveryManager.INSTANCE.getHighestAvailableToolVersion(
                board.device.getISAFamily(), ICommonTypes.ToolChain.GNU);
        for (CodegenToolDescriptor td : CodegenToolDiscoveryManager.INSTANCE
                .getCodegenTools(board.device.getISAFamily(), false)) {
            if (td.getVersion().toolChain == ICommonTypes.ToolChain.GNU) {
                if (energiaInstallLocation.isPrefixOf(td.getLocation()))
                    toolVersion = td.getVersion();
            }
        }
        return toolVersion;
    }

    /**
     * Records in out_dependencies, for each given library, the other libraries it includes
     * directly. It returns the given libraries together with all libraries reached transitively.
     * Includes come from the board target's import list for the library and from scanning each of
     * its source files, and a self reference is skipped.
     */
    private static Set<File> collectLibraryDependencies(Set<File> libraries,
            Map<File, Set<File>> out_dependencies, Board board) {
        List<File> libraries_list = new LinkedList<File>(libraries);
        // Working on the reversed list lets the final reverse place the found dependencies ahead
        // of the given libraries.
        Collections.reverse(libraries_list);

        Set<File> additionalLibraries = new LinkedHashSet<File>();

        for (File library : libraries_list) {
            Set<File> referencedLibraries = new LinkedHashSet<File>();

            for (String includeFileName : board.target.getImports(library)) {
                File referencedLibrary = board.target.getImportedLibrary(includeFileName);
                if (referencedLibrary != null && referencedLibrary != library) {
                    referencedLibraries.add(referencedLibrary);
                    additionalLibraries.add(referencedLibrary);
                } else {
                    File includeFile = new File(library, includeFileName);
                    if (includeFile.isFile()) {
                        for (String nestedInclude : SketchPreprocessor.findImportStatements(Utils
                                .loadFile(includeFile))) {
                            referencedLibrary = board.target.getImportedLibrary(nestedInclude);
                            if (referencedLibrary != null && referencedLibrary != library) {
                                referencedLibraries.add(referencedLibrary);
                                additionalLibraries.add(referencedLibrary);
                            }
                        }
                    }
                }
            }

            for (String sourceFileName : board.target.getSources(library)) {
                File sourceFile = new File(library, sourceFileName);
                if (sourceFile.isFile()) {
                    for (String nestedInclude : SketchPreprocessor.findImportStatements(Utils
                            .loadFile(sourceFile))) {
                        File referencedLibrary = board.target.getImportedLibrary(nestedInclude);
                        if (referencedLibrary != null && referencedLibrary != library) {
                            referencedLibraries.add(referencedLibrary);
                            additionalLibraries.add(referencedLibrary);
                        }
                    }
                }
            }

            out_dependencies.put(library, referencedLibraries);
        }

        // The recursion ends when a pass finds no referenced library that is not yet in the map. A
        // library that was already seen may be visited again and its map entry is overwritten with
        // the same contents. A cycle of two or more libraries, such as A→B→A, stops once every
        // library in it has been visited.
        Set<File> unvisitedLibraries = new LinkedHashSet<File>(additionalLibraries);
        unvisitedLibraries.removeAll(out_dependencies.keySet());
        if (!unvisitedLibraries.isEmpty()) {
            additionalLibraries = collectLibraryDependencies(additionalLibraries, out_dependencies,
                    board);
        }
        // Appending the dependencies and reversing again puts them in front, in reversed order,
        // and leaves the given libraries last in their original order. The exception is a given
        // library that is also a dependency, since LinkedHashSet keeps its first occurrence. For A
        // including X and X including Z, the inner call returns [Z, X], this list becomes [A, Z,
        // X], and the result is [X, Z, A].
        libraries_list.addAll(additionalLibraries);

        Collections.reverse(libraries_list);
        return new LinkedHashSet<File>(libraries_list);
    }

    /**
     * Relative paths are returned unchanged, and so are absolute paths outside root. An absolute
     * path under root becomes a macro reference for macro followed by the rest of the path. For
     * example, with root /opt/energia, /opt/energia/hardware/cores becomes the ENERGIA_ROOT
     * reference plus hardware/cores.
     */
    private static IPath toPortablePath(IPath p, IPath root, String macro) {
        if (!p.isAbsolute())
            return p;

        if (root.isPrefixOf(p)) {
            p = new MacroContainingPath(CTIProjectCoreUtils.createMacroRef(macro)).append(p
                    .makeRelativeTo(root));
        }
        return p;
    }

    /**
     * Unlike toPortablePath, this uses the plain variable name as the first segment. With root URI
     * file:/opt/energia/, the text for file:/opt/energia/hardware/cores/main.cpp becomes
     * ENERGIA_ROOT/hardware/cores/main.cpp, which is then passed to asURI. Relative URIs, and URIs
     * whose text does not start with the root's text, are returned unchanged.
     */
    private static URI toPortableURI(URI uri, IPath root, String pathVariable) {
        if (!uri.isAbsolute())
            return uri;

        URI rootURI = CTIProjectCoreUtils.asURI(root);

        if (uri.toString().startsWith(rootURI.toString())) {
            uri = CTIProjectCoreUtils.asURI(new StringBuilder(pathVariable).append('/')
                    .append(rootURI.relativize(uri).toString()).toString());
        }

        return uri;
    }

    /**
     * Writes the board id into the Energia settings of every build configuration, then saves the
     * build info once. A project without managed build info is left unchanged.
     */
    private static void setEnergiaBoardId(final IProject project, final String boardId) {
        IManagedProject mProject = CTIProjectCoreUtils.getManagedProject(project);
        if (mProject == null)
            return;

        for (IConfiguration configuration : mProject.getConfigurations()) {
            EnergiaConfigurationSettings cs = new EnergiaConfigurationSettings(configuration);
            cs.setBoardId(boardId);
        }

        CTIProjectCoreUtils.saveBuildInfo(project);
    }
}

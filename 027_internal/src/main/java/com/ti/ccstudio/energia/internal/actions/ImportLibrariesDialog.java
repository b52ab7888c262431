/*
 * Modal dialog that shows the libraries known to the common board's target in a checkbox tree
 * grouped by parent folder, then imports the checked ones into every given project. The board
 * comes from the first project, because the caller has already required all projects to share it.
 * On OK, preSave disables the controls and records their state in the saving map. importLibraries
 * then copies the libraries and adds their import statements to each project's sketch file in a
 * forked modal context, and postSave restores the controls. Problems gathered in the callback are
 * shown in one error dialog, and the dialog closes either way. While saving is non-null, closing
 * the window is refused.
 */
package com.ti.ccstudio.energia.internal.actions;

import com.ti.ccstudio.energia.internal.EnergiaMessages;
import com.ti.ccstudio.energia.internal.model.Board;
import com.ti.ccstudio.energia.internal.model.SketchPreprocessor;
import com.ti.ccstudio.energia.internal.model.Target;
import com.ti.ccstudio.energia.internal.model.Utils;
import com.ti.ccstudio.energia.internal.util.EnergiaProjectUtils;
import com.ti.ccstudio.energia.internal.wizards.importexport.ImportSketchWizard;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.ui.internal.CommonProjectUIImages;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog to import library(-ies) into sketch project(s).
 *
 */
public class ImportLibrariesDialog extends Dialog
{
    /**
     * Unique key to indicate 'Dialog Area' state.
     *
     * @see org.eclipse.jface.dialogs.ControlEnableState#disable(org.eclipse.swt.widgets.Control)
     */
    private static final String STATE__DIALOG_AREA = "DIALOG_AREA"; //$NON-NLS-1$

    /**
     * Unique key to indicate 'OK' button state.
     *
     * @see org.eclipse.jface.dialogs.ControlEnableState#disable(org.eclipse.swt.widgets.Control)
     */
    private static final String STATE__OK = "OK"; //$NON-NLS-1$

    /**
     * Unique key to indicate 'Cancel' button state.
     *
     * @see org.eclipse.jface.dialogs.ControlEnableState#disable(org.eclipse.swt.widgets.Control)
     */
    private static final String STATE__CANCEL = "CANCEL"; //$NON-NLS-1$

    /**
     * Unique key to indicate widget cursor state.
     */
    private static final String STATE__CURSOR = "CURSOR"; //$NON-NLS-1$

    /**
     * The project(s) to import libraries to.
     */
    private Set<IProject> projects;

    /**
     * The common Board.
     */
    private Board commonBoard;

    /**
     * Control - Libraries
     */
    private CheckboxTreeViewer lstLibraries;

    /**
     * Progress monitor part.
     */
    private ProgressMonitorPart progressMonitor;

    /**
     * Data structure; used to save/restore widget state data before/after progress indication.
     */
    private Map<String, Object> saving;

    /**
     * Constructor.
     *
     * @param projects The project(s) to import libraries to.
     * @param parentShell The currently active {@link Shell}. May not be null.
     */
    public ImportLibrariesDialog(Set<IProject> projects, Shell parentShell)
    {
        super(parentShell);

        // A null or empty set fails here, before any widget exists.
        Assert.isTrue(projects != null && !projects.isEmpty());
        IProject firstProject = projects.iterator().next();

        this.projects = projects;
        // Only the first project is consulted; ImportLibrariesAction guarantees the others return
        // the same Board instance.
        this.commonBoard = EnergiaProjectUtils.getBoard(firstProject);

        // Adds resize and maximize to the default dialog style so the library tree can be
        // enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        newShell.setText(EnergiaMessages.importLibrariesDialog_title);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite dialogArea = (Composite)super.createDialogArea(parent);

        Label lblNote = new Label(dialogArea, SWT.NONE);
        lblNote.setText(EnergiaMessages.importLibrariesDialog_note);

        lstLibraries = new CheckboxTreeViewer(dialogArea, SWT.BORDER);
        GridData gdLibraries = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdLibraries.widthHint = 450;
        gdLibraries.heightHint = 300;
        lstLibraries.getTree().setLayoutData(gdLibraries);
        // Checking or unchecking a group applies the same state to all its libraries. Checking a
        // single library does not change its group's box. The OK button is re-evaluated after
        // every change.
        lstLibraries.addCheckStateListener(new ICheckStateListener() {
            @Override
            public void checkStateChanged(CheckStateChangedEvent e)
            {
                ITreeContentProvider cp = (ITreeContentProvider)lstLibraries.getContentProvider();
                // Only group keys have children; library File elements fall through to the
                // enablement update.
                if (cp.hasChildren(e.getElement()))
                {
                    for (Object child : cp.getChildren(e.getElement()))
                    {
                        lstLibraries.setChecked(child, e.getChecked());
                    }
                }
                updateButtonEnablement();
            }
        });

        // Initialize progress monitor
        progressMonitor = new ProgressMonitorPart(parent, new GridLayout());
        // The monitor is created in the parent composite, not in the dialog area, so disabling the
        // dialog area in preSave leaves it active and able to report progress.
        progressMonitor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        return dialogArea;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createContents(Composite parent)
    {
        // initializeControls must run after this call because updateButtonEnablement needs the OK
        // button, which exists only once the button bar has been created.
        Control contents = super.createContents(parent);

        initializeControls();

        return contents;
    }

    /**
     * Initialize controls based on user value(s).
     */
    private void initializeControls()
    {
        // The tree holds String group names at the top level and File libraries below them.
        // registry is rebuilt each time the input changes and supplies all the tree's answers.
        lstLibraries.setContentProvider(new ITreeContentProvider() {
            private Map<String, Set<File>> registry = new LinkedHashMap<>();

            @SuppressWarnings("hiding")
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
                // The input must be a Target or null; null leaves an empty tree.
                Target target = (Target)newInput;
                registry.clear();
                if (target != null)
                {
                    for (File lib : target.getKnownLibraries())
                    {
                        // Groups are keyed by the parent folder in portable form. For example, a
                        // library at C:\e\libs\Servo goes into the group "C:/e/libs", and every
                        // library in that folder joins the same LinkedHashSet.
                        String libGroupName = Path.fromOSString(lib.getParentFile().getAbsolutePath()).toString();
                        Set<File> libs = registry.get(libGroupName);
                        if (libs == null)
                        {
                            registry.put(libGroupName, libs = new LinkedHashSet<>());
                        }
                        libs.add(lib);
                    }
                }
            }

            @Override
            public Object[] getElements(Object input)
            {
                // The input argument is ignored because registry was already filled in
                // inputChanged.
                return registry.keySet().toArray();
            }

            @Override
            public boolean hasChildren(Object element)
            {
                // Only group strings are keys, so library files report no children.
                return registry.containsKey(element);
            }

            @Override
            public Object[] getChildren(Object element)
            {
                // The viewer calls this only for elements where hasChildren is true; any other
                // element would find no registry entry here.
                return registry.get(element).toArray();
            }

            @Override
            public Object getParent(Object element)
            {
                return null;
            }

            @Override
            public void dispose()
            {
                // Nothing to dispose
            }
        });

        lstLibraries.setLabelProvider(new LabelProvider() {
            @Override
            public Image getImage(Object element)
            {
                // String elements are groups and get the shared folder image; all other elements
                // are library files.
                if (element instanceof String)
                {
                    // Group images are just folders...
                    return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
                }
                else
                {
                    return CommonProjectUIImages.getImage("icons/obj16/library.gif"); //$NON-NLS-1$
                }
            }

            @Override
            public String getText(Object element)
            {
                if (element instanceof String)
                {
                    return (String)element;
                }
                else
                {
                    return ((File)element).getName();
                }
            }
        });

        // Setting the input triggers inputChanged, which builds the registry. The tree is then
        // fully expanded, and OK starts disabled because nothing is checked yet.
        lstLibraries.setInput(commonBoard.target);
        lstLibraries.expandAll();
        updateButtonEnablement();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        // Controls are disabled before the import starts because ModalContext keeps the event loop
        // running while the work proceeds.
        preSave();

        CommonServiceCallback callback = new CommonServiceCallback(2);

        try
        {
            importLibraries(callback);
        }
        catch (InvocationTargetException itx)
        {
            Throwable t = itx.getCause();
            // A CoreException raised while importing into a project arrives wrapped and is
            // recorded as a callback issue, so it appears in the summary below.
            callback.handleError(t.getLocalizedMessage(), -1, new Object[] {t});
        }
        catch (InterruptedException ix) {}
        finally
        {
            // Runs in finally, so the controls, cursor and close handling are restored whether the
            // import succeeds, fails or is interrupted.
            postSave();

            // All issues collected during the import are shown together in one error dialog built
            // from the callback's multi-status.
            if (!callback.issues.isEmpty())
            {
                IStatus status = callback.getMultiStatus();
                ErrorDialog.openError(getShell(),
                        CommonProjectUIMessages.summaryDialog_title,
                        CommonProjectUIMessages.summaryDialog_msg_projectCreation,
                        status);
            }

            // The dialog closes even after errors have been reported.
            super.okPressed();
        }
    }

    /**
     * Import library(-ies) to Sketch.
     *
     * @param callback {@link IServiceCallback} instance to activate.
     *
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    private void importLibraries(final IServiceCallback callback) throws InvocationTargetException, InterruptedException
    {
        // The checked libraries are read here on the UI thread, before the forked run, so the
        // worker never touches the tree. Group strings are skipped, and checked order is kept.
        final Set<File> selectedLibraries = new LinkedHashSet<>();
        for (Object o : lstLibraries.getCheckedElements())
        {
            if (o instanceof File)
            {
                selectedLibraries.add((File)o);
            }
        }

        // With fork set to true, the runnable runs off the UI thread while progressMonitor
        // receives its progress.
        ModalContext.run(new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // Each project is processed in turn. A CoreException in one project is wrapped and
                // ends the whole run, so the projects after it are not processed.
                for (IProject project : projects)
                {
                    try
                    {
                        ImportSketchWizard.importLibraries(selectedLibraries, project, commonBoard, callback, monitor);

                        // Insert import statement(s)
                        IFile sketchFile = project.getFile(project.getName() + ".cpp"); //$NON-NLS-1$ 
                        // Imports are added only when a file named after the project exists, for
                        // example "Blink.cpp" for the project "Blink"; otherwise only the library
                        // import above is done.
                        if (sketchFile.isAccessible())
                        {
                            String program = Utils.loadFile(sketchFile.getLocation().toFile());
                            // The existing statements are taken once from the file as loaded,
                            // before any insertion.
                            Set<String> existingImportStatements = SketchPreprocessor.findImportStatements(program);
                            for (File library : selectedLibraries)
                            {
                                Set<String> newImports = commonBoard.target.getImports(library);
                                List<String> newImports_list = new ArrayList<>(newImports);
                                // The library's imports are reversed through a list because a set
                                // cannot be reversed in place; for example, [a, b, c] is inserted
                                // in the order c, b, a.
                                Collections.reverse(newImports_list);
                                newImports = new LinkedHashSet<>(newImports_list);
                                for (String importStatement : newImports)
                                {
                                    if (!existingImportStatements.contains(importStatement))
                                    {
                                        program = SketchPreprocessor.insertImportStatement(program, importStatement);
                                    }
                                }
                            }
                            // The file is written once per project after all libraries have been
                            // handled. The resource is then refreshed so the workspace sees the
                            // new contents.
                            Utils.saveFile(program, sketchFile.getLocation().toFile());
                            sketchFile.refreshLocal(IResource.DEPTH_ZERO, null);
                        }
                    }
                    catch (CoreException cx)
                    {
                        throw new InvocationTargetException(cx);
                    }
                }
            }
        }, true, progressMonitor, getShell().getDisplay());

    }

    /**
     * Enable/Disable 'OK' button based on selection state.
     */
    private void updateButtonEnablement()
    {
        // OK is enabled only when at least one library file is checked. Checked group strings
        // alone do not count.
        boolean enableOKButton = false;
        for (Object o : lstLibraries.getCheckedElements())
        {
            if (o instanceof File)
            {
                enableOKButton = true;
                break;
            }
        }
        getButton(IDialogConstants.OK_ID).setEnabled(enableOKButton);
    }

    /**
     * Disable dialog controls and initialize progress monitor.
     */
    private void preSave()
    {
        progressMonitor.setVisible(true);
        // The total is unknown, so the monitor shows indeterminate progress.
        progressMonitor.beginTask(EnergiaMessages.importLibrariesDialog_task_importing, IProgressMonitor.UNKNOWN);

        // The map stores each control's enable state under its key for postSave to restore. It
        // also serves as the "import running" flag tested in handleShellCloseEvent.
        saving = new HashMap<>();
        saving.put(STATE__DIALOG_AREA, ControlEnableState.disable(dialogArea));
        saving.put(STATE__OK, ControlEnableState.disable(getButton(IDialogConstants.OK_ID)));
        saving.put(STATE__CANCEL, ControlEnableState.disable(getButton(IDialogConstants.CANCEL_ID)));

        // The wait cursor is created here, and postSave disposes it through the STATE__CURSOR
        // entry.
        Cursor waitCursor = new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT);
        saving.put(STATE__CURSOR, waitCursor);
        setDisplayCursor(waitCursor);
    }

    /**
     * Enable dialog controls and clear progress monitor.
     */
    private void postSave()
    {
        // The cursor is cleared from every shell before it is disposed, so no shell keeps a
        // disposed cursor.
        setDisplayCursor(null);
        ((Cursor)saving.get(STATE__CURSOR)).dispose();
        ((ControlEnableState)saving.get(STATE__DIALOG_AREA)).restore();
        ((ControlEnableState)saving.get(STATE__OK)).restore();
        ((ControlEnableState)saving.get(STATE__CANCEL)).restore();
        // Setting the map to null marks the import as finished and allows the window to be closed
        // again.
        saving = null;
        progressMonitor.setVisible(false);
    }

    @Override
    protected void handleShellCloseEvent()
    {
        // Closing is blocked while the import is running
        if (saving != null)
        {
            return;
        }

        super.handleShellCloseEvent();
    }

    /**
     * Set cursor on entire {@link org.eclipse.swt.widgets.Display}.
     *
     * @param c The {@link Cursor} to set on {@link org.eclipse.swt.widgets.Display}.
     */
    private void setDisplayCursor(Cursor c)
    {
        // Every shell on the display is changed, not just this dialog. Passing null restores each
        // shell's default cursor.
        for (Shell shell : getShell().getDisplay().getShells())
        {
            shell.setCursor(c);
        }
    }
}

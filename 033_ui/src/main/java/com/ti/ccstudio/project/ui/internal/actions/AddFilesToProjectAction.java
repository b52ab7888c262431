/*
 * Adds files picked in a native multi-select file dialog to the one selected container, either by
 * copying them in or by creating linked files, optionally relative to a path variable.
 * selectionChanged finds the container, checks that its project is open and enables the action;
 * run stops when no container is set; addFiles shows the dialogs and does the work. In either
 * mode, file names that already exist in the container are skipped and listed afterwards in an
 * information dialog. The folder used for the last copy is kept in a static field, shared by all
 * instances, and offered when the dialog next opens.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ide.dialogs.ImportTypeDialog;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

/**
 * This class represents the "Add file" action on the Project Explorer
 * context menu.
 * 
 */
@SuppressWarnings("restriction")
public class AddFilesToProjectAction extends BaseProjectAction {

    /**
     * The first character of the platform's file separator, for example '\' on Windows. It joins
     * the dialog's folder and a chosen file name into the link target path.
     */
    private static final char SEPARATOR = System.getProperty("file.separator").charAt(0); //$NON-NLS-1$
    
    /**
     * Set only by selectionChanged. It is null unless exactly one element is selected, that
     * element adapts to a container, and the container's project is accessible.
     */
    protected IContainer container;
    /**
     * Static, so the remembered folder lives across instances of the action. It is written only on
     * the copy path, so linking files does not change it.
     */
    private static String startFolder;

    /**
     * Run the "Add Files" action on the selected container.
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The action can run after the selection has stopped naming a usable container, so there
        // is nothing to add to.
        if (null == container) {
            return;
        }
        
        doRun(action);
    }

    @Override
    protected void doRun(IAction action) {
        addFiles(container);
    }

    private void addFiles(IContainer container) {
        // SWT.MULTI lets the user pick several files; getFileNames then returns bare names
        // relative to the dialog's filter path.
        FileDialog dlg = new FileDialog(window.getShell(), SWT.MULTI);

        String name = container.getName();
        dlg.setText(NLS.bind(ProjectUIMessages.addFilesToProjectAction_dlgTitle, name));
        
        if (null != startFolder) {
            dlg.setFilterPath(startFolder);
        }
        // open returns null when the user cancels, and in that case nothing is added.
        String result = dlg.open();
        if (result == null) {
            return;
        }

        // get the selected files
        String[] files = dlg.getFileNames();
        
        // mode and variable keep these defaults when the import-type dialog is not confirmed with
        // OK.
        int mode = 0;
        String variable = null;
        // The dialog asks whether to copy or link the chosen files, and for links it may also name
        // a path variable. It is given the file names and the target container.
        ImportTypeDialog dialog = new ImportTypeDialog(window.getShell(), DND.DROP_COPY, files, container);
        dialog.setResource(container);
        if (dialog.open() == IDialogConstants.OK_ID) {
            mode = dialog.getSelection();
            variable = dialog.getVariable();
        }
        
        final List<String> excludeFiles = new LinkedList<String>();
        switch (mode) {
            case  ImportTypeDialog.IMPORT_COPY:
                // The folder is remembered here, before any import, so the next dialog opens in it
                // even if some names are later skipped.
                startFolder = new String(dlg.getFilterPath());
                final List<File> fileSystemObjects = new LinkedList<File>();
                for (int i = 0; i < files.length; i++) {
                    IPath filePath = new Path(files[i]);
                    // A name that already exists in the container is skipped. Otherwise the
                    // absolute source file is built by appending the name to the folder, for
                    // example folder C:/src and name a.c give C:/src/a.c.
                    if (container.getFile(filePath).exists()) {
                        excludeFiles.add(files[i]);
                    } else {
                        fileSystemObjects.add(new Path(startFolder).append(filePath).toFile());
                    }
                }
                // The files are imported relative to the dialog's folder, so each lands directly
                // in the container under its bare name.
                importResources(fileSystemObjects, new File(dlg.getFilterPath()), container);
                if (!excludeFiles.isEmpty()) {
                    StringBuffer buf = new StringBuffer();
                    for (String excludedFile : excludeFiles) {
                        // Each skipped name goes on its own CRLF-terminated line in the message.
                        buf.append(excludedFile + "\r\n"); //$NON-NLS-1$
                    }
                    MessageDialog.openInformation(null, NLS.bind(ProjectUIMessages.addFilesToProjectAction_dlgTitle, name), 
                            NLS.bind(ProjectUIMessages.addFilesToProjectAction_error, buf.toString()));
                }
                break;
            case ImportTypeDialog.IMPORT_LINK:
                for (int i = 0; i < files.length; i++) {
                    // get the resource handle
                    IPath path = container.getFullPath();
                    // Builds the workspace handle for the new link under the container, for
                    // example container /proj/src and name a.c give /proj/src/a.c.
                    IPath newPath = path.append(files[i]);
                    IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
                    // The on-disk location the link will point to: the dialog's folder, the
                    // separator and the file name.
                    String linkPath = dlg.getFilterPath() + SEPARATOR + files[i];
                    // This is the same skip rule as the copy path; existing names are reported,
                    // not relinked.
                    if (container.getFile(new Path(files[i])).exists()) {
                        excludeFiles.add(files[i]);
                    } else {
                        //Assume file is local as that's all NativeFileDialog support and doesn't need to be canonicalized
                        Path linkTargetPath = new Path(linkPath);
                        try {
                            // ALLOW_MISSING_LOCAL lets the link be created even if the target is
                            // not present on disk. A CoreException for one file is logged and the
                            // loop goes on with the rest.
                            ifile.createLink(createRelativePath(linkTargetPath, ifile, variable), IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
                        } catch (CoreException e) {
                            ProjectUIPlugin.log(e);
                        }
                    }
                }
                // Skipped names are reported with the link dialog title and message instead of the
                // copy ones.
                if (!excludeFiles.isEmpty()) {
                    StringBuffer buf = new StringBuffer();
                    for (String excludedFile : excludeFiles) {
                        buf.append(excludedFile + "\r\n"); //$NON-NLS-1$
                    }
                    MessageDialog.openInformation(null, NLS.bind(ProjectUIMessages.linkFilesToProjectAction_dlgTitle, name), 
                            NLS.bind(ProjectUIMessages.linkFilesToProjectAction_error, buf.toString()));
                }
        }
    }

    /*
     * Converts the given path to a path relative to the given variable;
     * falls back to the unchanged location if the conversion fails.
     */
    private IPath createRelativePath(IPath location, IResource resource, String relativeVariable) {
        // When no variable was chosen in the import-type dialog, the link keeps the absolute
        // location.
        if (relativeVariable == null) {
            return location;
        }
        // The resource's own path variable manager is used, so the variables of its project apply.
        IPathVariableManager pathVariableManager = resource.getPathVariableManager();
        try {
            // The location is converted to a URI, rewritten relative to the named variable, and
            // turned back into a path.
            return URIUtil.toPath(pathVariableManager.convertToRelative(URIUtil.toURI(location), true, relativeVariable));
        } catch (CoreException e) {
            // keep the location as it is
        }
        // Reached when conversion throws a CoreException, so the link still gets created with the
        // absolute location.
        return location;
    }

    private void importResources(final List<File> fileSystemObjects, File sourceFolder, IContainer container) {
        // Copies the listed files from sourceFolder into the container, reading them through the
        // file-system structure provider. No overwrite query is passed.
        ImportOperation operation = new ImportOperation(container.getFullPath(), sourceFolder,
                FileSystemStructureProvider.INSTANCE, null, fileSystemObjects);
        operation.setContext(window.getShell());
        // Without container structure, the source folders are not recreated, so each file goes
        // straight into the container.
        operation.setCreateContainerStructure(false);
        // Existing resources are not overwritten. Names already present were filtered out earlier.
        operation.setOverwriteResources(false);

        try {
            // Runs the import forked on a separate thread, with the display given so the UI keeps
            // processing events until it completes.
            ModalContext.run(operation, true, new NullProgressMonitor(), window.getShell().getDisplay());
        } catch (InvocationTargetException | InterruptedException e) {
        }
    }

    /*
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // The container is cleared first, so every early return below leaves the action disabled
        // through the finally block.
        this.container = null;
        try {
            if (selection == null || !(selection instanceof IStructuredSelection)) {
                return;
            }
            
            // Get multi-selection
            IStructuredSelection multiSel = (IStructuredSelection) selection;
            // Only a selection of exactly one element is accepted. An empty selection or several
            // elements leave the action disabled.
            if (multiSel.size() != 1) {
                return;
            }
            
            // Get first selected item from above list
            Object node = multiSel.getFirstElement();
            if (node == null) {
                return;
            }
            
            // Attempt to grab an IContainer
            if (node instanceof IAdaptable) {
                // Works for any element that adapts to IContainer, such as a project or folder.
                // Elements that do not adapt leave container null.
                this.container = ((IAdaptable) node).getAdapter(IContainer.class);
                if (this.container != null) {
                    // Can't link if project is not open.
                    if (!this.container.getProject().isAccessible()) {
                        this.container = null;
                    }
                }
            }
        } finally {
            // Enable action if a container is selected.
            action.setEnabled(this.container != null);
        }
    }
}

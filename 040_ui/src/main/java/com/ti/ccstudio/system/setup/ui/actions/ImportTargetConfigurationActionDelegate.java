/*
 * Imports target configuration files chosen by the user into the view's user node. It either
 * registers them as user links in the content provider or copies them into the folder named by the
 * USER_TARGET_CFG_DIR preference. init must run before run, since it stores the view and its
 * workbench window, which supply the content provider and the shell for every dialog. run opens a
 * multi-select file dialog, then an options dialog, then takes the link or the copy path, reports
 * files it could not import, and refreshes the user node. copyFile does the byte copy and rethrows
 * the first recorded error after closing the streams.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.ui.dialogs.ImportTargetConfigurationDialog;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Import target configuration action that links or copies files into the user folder
 */
public class ImportTargetConfigurationActionDelegate implements IViewActionDelegate {
    /**
     * View passed to init; run casts it to TargetConfigurationView, so the delegate must be
     * attached to that view.
     */
    private IViewPart fView;
    /**
     * Window of that view, used as the parent shell of every dialog.
     */
    private IWorkbenchWindow fWindow;

    @Override
    public void run(IAction action) {
        // request file location to import
        final FileDialog fileSelectionDlg = new FileDialog(fWindow.getShell(), SWT.MULTI);
        fileSelectionDlg.setText(Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%dialog.import.selection.title"));
        // The filter limits the list to files with the system setup extension, shown under a
        // "Target Configuration" label.
        String extension = "*." + DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION;
        fileSelectionDlg.setFilterExtensions(new String[] { extension });
        fileSelectionDlg.setFilterNames(new String[] { "Target Configuration (" + extension + ")" });
        // The return value of open is ignored; the selection is read back from getFileNames, and
        // nothing further happens when that array is empty.
        fileSelectionDlg.open();
        // process imported file
        String[] filenames = fileSelectionDlg.getFileNames();
        if (filenames.length > 0) {
            ImportTargetConfigurationDialog optionDialog = new ImportTargetConfigurationDialog(fWindow.getShell());
            if (optionDialog.open() == IDialogConstants.OK_ID) {
                TargetConfigurationView view = (TargetConfigurationView) fView;
                IContentProvider aProvider = view.getViewer().getContentProvider();
                TargetConfigurationContentProvider provider = (TargetConfigurationContentProvider) aProvider;
                // All chosen files come from the one folder in the filter path, so each full path
                // is that folder plus a name.
                IPath folder = new Path(fileSelectionDlg.getFilterPath());
                // Link option: each file is added to the provider's user links, and files for
                // which addUserLinkFile returns false are gathered and listed in one warning after
                // the loop, while the others stay linked.
                if (optionDialog.getOptions() == ImportTargetConfigurationDialog.OPTIONS.link) {
                    List<File> dups = new ArrayList<File>();
                    for (String filename : filenames) {
                        File file = folder.append(filename).toFile();
                        boolean added = provider.addUserLinkFile(file);
                        if (!added) {
                            dups.add(file);
                        }
                    }
                    if (dups.size() > 0) {
                        // The message is the bundle string followed by one file name per line.
                        String msg = Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%dialog.import.link.failed.msg");
                        for (File f : dups) {
                            msg += f.getName() + "\n";
                        }
                        MessageDialog.openWarning(
                                fWindow.getShell(),
                                Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%dialog.import.link.failed.title"),
                                msg);
                    }
                } else {
                    // copy
                    final IPreferenceStore store = SystemSetupUIPlugin.getDefault().getPreferenceStore();
                    // The copy destination folder is read from the plugin preference store.
                    final IPath sharedFolder = new Path(store.getString("USER_TARGET_CFG_DIR"));
                    boolean doIt = true;
                    List<File> dups = new ArrayList<File>();
                    for (String filename : filenames) {
                        File destFile = sharedFolder.append(filename).toFile();
                        // A file counts as a duplicate if the destination already exists or the
                        // user node already has a child with that name.
                        if (destFile.exists() || provider.containsChildNode(TargetConfigurationContentProvider.USER_NODE, destFile.getName())) {
                            dups.add(destFile);
                        }
                    }
                    if (dups.size() > 0) {
                        String msg = Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%dialog.import.copy.failed.msg");
                        for (File f : dups) {
                            msg += f.getName() + "\n";
                        }
                        MessageDialog.openError(
                                fWindow.getShell(),
                                Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%dialog.import.copy.failed.title"),
                                msg);
                        // Any duplicate cancels the whole copy: choosing files a and b when b
                        // already exists shows an error naming b and copies neither.
                        doIt = false;
                    }
                    if (doIt) {
                        // Each file is copied separately; an IOException shows an error with that
                        // file name and the exception text, and the loop goes on with the next
                        // file.
                        for (String filename : filenames) {
                            File destFile = sharedFolder.append(filename).toFile();
                            try {
                                copyFile(folder.append(filename).toFile(), destFile);
                            } catch (IOException e) {
                                MessageDialog.openError(
                                        fWindow.getShell(),
                                        Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%dialog.import.copy.failed.title"),
                                        filename + "\n" + e.toString());
                            }
                        }
                    }
                }
                // The user node is refreshed after either option, even when some files failed, so
                // whatever was linked or copied appears.
                view.refresh(TargetConfigurationContentProvider.USER_NODE);
            }
        }
    }

    /**
     * The selection is not used by this action.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
    }

    @Override
    public void init(IViewPart view) {
        fView = view;
        // The window is derived from the view site so run has a shell without a window-delegate
        // init.
        fWindow = fView.getViewSite().getWorkbenchWindow();
    }

    /**
     * Copy the file and its contents.
     * 
     * @param srcLocation the source file object
     * @param destLocation the destination file object
     */
    private static void copyFile(File srcLocation, File destLocation) throws IOException {
        // Streams start null so the finally block closes only those that were opened.
        FileInputStream in = null;
        FileOutputStream out = null;
        // Holds the recorded I/O error so it can be rethrown after the streams are closed.
        IOException re = null;

        try {
            in = new FileInputStream(srcLocation);
            // Passing false overwrites an existing destination instead of appending to it.
            out = new FileOutputStream(destLocation, false);
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks while available reports pending bytes; a read or write
            // error is recorded and ends the loop.
            while (in.available() > 0) {
                int bytesRead = -1;
                try {
                    bytesRead = in.read(buffer);
                } catch (IOException e) {
                    re = e;
                    break;
                }
                if (bytesRead == -1) {
                    break;
                }
                try {
                    out.write(buffer, 0, bytesRead);
                } catch (IOException e) {
                    re = e;
                    break;
                }
            }
        } catch (FileNotFoundException fe) {
            // file not found
            re = fe;
        } finally {
            // Both streams are closed before any recorded error is rethrown.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }

        // A missing source file surfaces here as the recorded FileNotFoundException.
        if (re != null) {
            throw re;
        }
    }
}

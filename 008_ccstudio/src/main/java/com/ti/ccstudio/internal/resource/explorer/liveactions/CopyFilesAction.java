/*
 * Asks the user for a destination folder and copies the file or directory named by fData[0] into
 * it. For a directory, each top-level entry is copied separately, so an IOException on one entry
 * shows an error dialog and the loop moves on to the next. copyFile recurses through
 * subdirectories and, for each file that already exists at the destination, asks the user whether
 * to replace it.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CopyFilesAction extends LiveAction
{

    @Override
    protected void doRun()
    {
        IWorkbenchWindow window = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow();
        DirectoryDialog dlg = new DirectoryDialog(window.getShell(), SWT.SHEET);
        dlg.setText(Messages.CopyFilesAction_Dialog_Title);
        dlg.setMessage(Messages.CopyFilesAction_Dialog_Msg);
        // open returns null when the dialog is cancelled, which ends the action without copying
        // anything.
        String folder = dlg.open();
        if (folder != null) {
            File srcLoc = new File(fData[0]);
            IPath destLocPath = new Path(folder);
            if (srcLoc.isDirectory()) {
                // The directory's contents, not the directory itself, land in the chosen folder:
                // copying /src/a.txt and /src/lib to /dst gives /dst/a.txt and /dst/lib.
                for (File srcFile : srcLoc.listFiles()) {
                    try {
                        copyFile(srcFile,
                                destLocPath.append(srcFile.getName()).toFile());
                    } catch (IOException e) {
                        MessageDialog.openError(window.getShell(), "Error", //$NON-NLS-1$
                                e.getMessage());
                    }
                }
            } else if (srcLoc.isFile()) {
                try {
                    copyFile(srcLoc,
                            destLocPath.append(srcLoc.getName()).toFile());
                } catch (IOException e) {
                    MessageDialog.openError(window.getShell(), "Error", //$NON-NLS-1$
                            e.getMessage());
                }
            }
        }
    }

    @Override
    protected int getArgCount()
    {
        return 1;
    }

    /**
     * Recursive copy; destination directories are created as needed and each existing file is
     * replaced only after the user confirms.
     */
    private static void copyFile(File srcLoc, File destLoc) throws IOException
    {
        // Copy the directory recursively
        if (srcLoc.isDirectory()) {
            if (!destLoc.exists()) {
                destLoc.mkdirs();
            }
            for (File file : srcLoc.listFiles()) {
                copyFile(file,
                        new Path(destLoc.getPath()).append(file.getName())
                                .toFile());
            }
        } else {
            if (!destLoc.exists()) {
                destLoc.createNewFile();
            } else {
                IWorkbenchWindow window = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                boolean answer = MessageDialog.openQuestion(
                        window.getShell(), Messages.Duplicated_File_Title,
                        NLS.bind(Messages.Duplicated_File_Msg,
                                destLoc.getName()));
                // Declining leaves the existing file untouched and skips only this file; the
                // caller's loop and any sibling recursion continue.
                if (answer == false) {
                    return;
                }
                destLoc.delete();
                // The file is recreated empty before the channel copy writes into it.
                destLoc.createNewFile();
            }
            // Copy file
            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(srcLoc).getChannel();
                destination = new FileOutputStream(destLoc).getChannel();
                // Copies the whole source length starting at position 0 of the destination.
                destination.transferFrom(source, 0, source.size());
            } finally {
                // Each channel that was opened is closed, even when opening the second one or the
                // transfer fails.
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }
            }
        }
    }
}

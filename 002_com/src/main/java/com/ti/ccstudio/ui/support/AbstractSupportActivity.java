/*
 * Supplies default ISupportActivity behaviour in which every log capability answers false or does
 * nothing. It also offers protected helpers for subclasses: copying a file, clearing a log file
 * after asking the user, locating the temporary directory, and collecting files whose names match
 * a regular expression. Subclasses still supply getName, getLogLocation and isEnabled, which are
 * not implemented here.
 */
package com.ti.ccstudio.ui.support;

import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.CCStudioUIPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractSupportActivity
        implements IAdaptable, ISupportActivity {

    /**
     * Copies src over dest, truncating dest first. A missing file, or a read or write failure,
     * ends the copy and is rethrown only after the opened streams are closed. If dest cannot be
     * opened, out stays null and only in is closed.
     */
    protected static void copyFile(File src, File dest) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;

        IOException re = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest, false);

            byte[] buffer = new byte[8192];
            while (true) {
                // Copying stops as soon as the stream reports no bytes available, in addition to
                // the -1 end-of-stream check below.
                if (in.available() <= 0) {
                    break;
                }

                int bytesRead = -1;

                try {
                    bytesRead = in.read(buffer);
                }
                catch (IOException e) {
                    /* terminate the loop */
                    re = e;
                    break;
                }

                if (bytesRead == -1) {
                    /* done reading */
                    break;
                }

                try {
                    // Only bytesRead bytes are written, so a final partial chunk is not padded
                    // with stale buffer bytes. For example, an 8292-byte file is written as 8192
                    // bytes and then 100 bytes.
                    out.write(buffer, 0, bytesRead);
                }
                catch (IOException e) {
                    /* terminate the loop */
                    re = e;
                    break;
                }
            }
        }
        catch (FileNotFoundException fe) {
            re = fe;
        }
        finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }

        // The exception is rethrown here, after finally has run, so the streams are closed on
        // every failure path first.
        if (re != null) {
            throw re;
        }
    }

    /*****************************************************************************
     *
     * ISupportActivity
     *
     ****************************************************************************/
    /* ________________________________________________________________
     * COMPONENT
     */
    public Object getAdapter(Class adapter) {
        // No adapters are provided by default.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.ui.support.ISupportActivity#canEmailLog()
     */
    public boolean canEmailLog() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.ui.support.ISupportActivity#getEmailAttachments()
     */
    public File[] getEmailAttachments() {
        return new File[0];
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.ui.support.ISupportActivity#canViewLog()
     */
    public boolean canViewLog() {
        return false;
    }

    public boolean canClearLog() {
        return false;
    }

    public void clearLog() {

    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.ui.support.ISupportActivity#hasProperties()
     */
    public boolean hasProperties() {
        /* no properties by default */
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.ui.support.ISupportActivity#onProperties(Shell)
     */
    public void onProperties(Shell parent) {
        /* do nothing by default */
    }

    /* ________________________________________________________________
     * Accessibles
     */
    protected void clearFile(File file) {

        try {
            if (file.exists()) {

                // The file is deleted only after the user confirms. Called off the UI thread,
                // Display.getCurrent() returns null, and the resulting exception is logged by the
                // catch below instead of propagating.
                boolean delete = MessageDialog.openQuestion(
                        Display.getCurrent().getActiveShell(),
                        CCStudioUIMessages.Support_activity_confirm_delete_dialog_title,
                        CCStudioUIMessages.Support_activity_confirm_delete_dialog_message);
                if (delete) {
                    if (file.delete()) {
                        // Recreating the file leaves an empty file at the same path, so the log
                        // location still exists after clearing.
                        file.createNewFile();
                    }
                    else {
                        System.err.println("Failed to delete log file "
                                + file.getPath() + ".");
                    }
                }
            }
        }
        catch (Exception e) {
            CCStudioUIPlugin.log("Exception occure while clearing file.", e);
        }
    }

    /* ________________________________________________________________
     * Utilities
     */
    protected static String getTempDir()
    {
        // Reads the JVM's standard temporary directory property.
        return System.getProperty("java.io.tmpdir");
    }

    /**
     * Get all files under parent whose names match the given regular expression.
     * @param parent the file or directory to start from
     * @param match the regular expression file names must match
     * @param subDir if true, includes all files in all sub-directories
     * @return the matching files
     */
    @SuppressWarnings("all")
    protected static List<File> getAllFiles(File parent, String match, boolean subDir) {
        // With a null match nothing is collected. When subDir is true, directories are only walked
        // and never added themselves. String.matches needs the whole name to match: for a
        // directory holding a.log and sub/b.log, ".*\\.log" yields [a.log, sub/b.log] with subDir
        // true and [a.log] with subDir false.
        List<File> files = new ArrayList<File>();
        if (parent.isDirectory()) {
            File[] listFiles = parent.listFiles();
            if (subDir) {
                for (File f : listFiles) {
                    files.addAll(getAllFiles(f, match, subDir));
                }
            }
            else {
                // Without recursion the direct children are tested by name, so a subdirectory
                // whose name matches is included too.
                for (File f : listFiles) {
                    if (match != null) {
                        if (f.getName().matches(match)) {
                            files.add(f);
                        }
                    }
                }
            }
        }
        else {
            if (match != null) {
                if (parent.getName().matches(match)) {
                    files.add(parent);
                }
            }
        }
        return files;
    }
}

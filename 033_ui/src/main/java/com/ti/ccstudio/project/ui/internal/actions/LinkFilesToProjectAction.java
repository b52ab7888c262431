/*
 * Lets the user pick one or more files in a multi-select file dialog and adds each one as a linked
 * file in the action's target container, pointing at that file's location on disk. doRun hands the
 * inherited container to linkFiles, which builds each link target from the dialog's directory plus
 * the chosen name. Names already present in the container are skipped, collected, and listed
 * together in one information dialog after the other links are made.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

@SuppressWarnings("restriction")
public class LinkFilesToProjectAction extends AddFilesToProjectAction {
    
    /**
     * Platform path separator, used to join the dialog's directory with each chosen name; for
     * example, filter path C:\src and name a.c give C:\src\a.c on Windows.
     */
    private final static char SEPARATOR = System.getProperty("file.separator").charAt(0); //$NON-NLS-1$
    
    @Override
    protected void doRun(IAction action) {
        linkFiles(container);
    }
    
    /**
     * Link the files chosen in a file dialog into the given container.
     * 
     * @param container - the container that receives the links
     */
    private void linkFiles(IContainer container) {
        FileDialog dlg = new FileDialog(window.getShell(), SWT.MULTI);
        String name = container.getName();
        dlg.setText(NLS.bind(ProjectUIMessages.linkFilesToProjectAction_dlgTitle, name));
        dlg.open();
        // These are bare file names relative to getFilterPath, not full paths, which is why the
        // link target is rebuilt below.
        String[] files = dlg.getFileNames();
        List<String> excludeFiles = new LinkedList<String>();
        for (int i = 0; i < files.length; i++) {
            IPath path = container.getFullPath();
            IPath newPath = path.append(files[i]);
            // This is only a workspace handle at the container's full path plus the name; the
            // resource itself comes into being through createLink.
            IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(newPath);
            String linkPath = dlg.getFilterPath() + SEPARATOR + files[i];
            // The lookup is by name in the container, so an existing file or link with the same
            // name is never replaced.
            if (container.getFile(new Path(files[i])).exists()) {            
                // exclude file
                excludeFiles.add(files[i]);
            }
            else {
                // link file
                Path linkTargetPath = new Path(linkPath);
                try {
                    // ALLOW_MISSING_LOCAL lets the link be created even when the target location
                    // does not exist on disk.
                    ifile.createLink(linkTargetPath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
                }
                catch (CoreException e) {
                    // A failed link is only logged, and the loop goes on with the remaining names.
                    ProjectUIPlugin.log(e);
                }
            }
        }
        
        // show exclusion dialog
        if (!excludeFiles.isEmpty()) {
            StringBuffer buf = new StringBuffer();
            for (String excludedFile : excludeFiles) {
                // Each skipped name goes on its own line of the message body.
                buf.append(excludedFile + "\r\n"); //$NON-NLS-1$
            }
            MessageDialog.openInformation(null, 
                    NLS.bind(ProjectUIMessages.linkFilesToProjectAction_dlgTitle, 
                            name), NLS.bind(ProjectUIMessages.linkFilesToProjectAction_error, buf.toString()));
        }
    }
    
}

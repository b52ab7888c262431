/*
 * Command handler that opens in an editor the target configuration file associated with the first
 * selected project, accepting either a C project or a plain project. openFile returns without
 * doing anything when the project has no configuration location, the location is empty, or it does
 * not name an existing regular file.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.ui.internal.util.EditorHelper;

import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handles opening an associated target configuration file in an editor
 */
public class OpenTargetConfigFileHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        ISelection sel = HandlerUtil.getCurrentSelection(event);

        // Only the first element of a structured selection is considered; any other element type
        // makes the command do nothing.
        if ((sel != null) && (sel instanceof IStructuredSelection)) {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            Object element = ssel.getFirstElement();
            if (element instanceof ICProject) {
                openFile(((ICProject) element).getProject());
            } else if (element instanceof IProject) {
                openFile((IProject) element);
            }
        }

        return null;
    }

    /**
     * Opens the file in an editor
     * 
     * @param proj project to extract target config path from
     */
    private void openFile(IProject proj) {
        // The location comes from the shared target configuration manager for that project and may
        // be null.
        IPath path = TargetConfigurationManager.INSTANCE.getTargetConfigurationLocation(proj);
        if ((path == null) || (path.isEmpty())) {
            return;
        }

        File file = path.toFile();
        if ((file == null) || (!file.isFile())) {
            return;
        }

        EditorHelper.openExternalFile(path);
    }

}

package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Command handler that starts a debug launch for the target configuration file selected in the
 * Target Configurations view.
 */
public class LaunchSelectedConfigHandler extends AbstractDebugHandler {
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException
    {  
        // Get the target config file that points to a selection in the Target Configurations View
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        ITargetConfigurationFile targetConfigFile = CCSLauncher.getTargetConfigurationFile(selection);
        
        // Connect to selected target config  
        if (targetConfigFile != null) {
            CCSLauncher.launch(targetConfigFile);
        }
    }
}

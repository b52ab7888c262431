/*
 * Holds a fixed list of six target tree node types and a debug command handler whose execution
 * step takes no action.
 */
package com.ti.ccstudio.debug.ui.targetStatus.statusBar;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.ccstudio.debug.ui.targetStatus.view.TreeObject;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class TargetStatusBarConfigCommandHandler extends AbstractDebugHandler {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException; being raw, it yields elements as Object.
     */
    public static List SHOW_STATUS_FOR = Arrays.asList(TreeObject.Type.DEVICE,
            TreeObject.Type.ROUTER, TreeObject.Type.SUBPATH,
            TreeObject.Type.CPU, TreeObject.Type.BYPASS,
            TreeObject.Type.INDICATOR);

    /**
     * Ignores the given thread contexts and event, so running this command changes nothing.
     */
    @Override
    protected void doExecute(ThreadDMContext[] threadDmcs, ExecutionEvent event)
            throws ExecutionException {
    }
}

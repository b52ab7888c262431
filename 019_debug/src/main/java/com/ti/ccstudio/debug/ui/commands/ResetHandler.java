/*
 * Handles the default reset command and keeps its tooltip set to the name of the selected
 * container's default reset. The constructor looks up the command service and the reset command
 * once. updateUIElement asks the service to refresh that command's elements, which makes the
 * workbench call updateElement. updateElement stores the name in fTooltip, and doExecute uses it
 * only in its debug log.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

public class ResetHandler extends AbstractDebugHandler implements IElementUpdater {
    private final ICommandService fService;
    private final Command fCommand;
    private String fTooltip;

    public ResetHandler() {
        fService = PlatformUI.getWorkbench().getService(ICommandService.class);
        // Checked only when assertions are enabled; otherwise a missing service fails on the next
        // line.
        assert(fService != null);
        fCommand = fService.getCommand("com.ti.ccstudio.debug.ui.command.reset");
        assert(fCommand != null);
    }

    @Override
    protected void doExecute(final ThreadDMContext[] threadDmcs,
                final ExecutionEvent event) throws ExecutionException {

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug(
                    "Performing default reset(" + fTooltip + ")",
                    IDebugFilter.RUNCONTROL);
        }
        final ContainerDMContext ctx = getContainerDMContext(threadDmcs);
        if (ctx != null) {
            // With no container selected, the command silently does nothing.
            ctx.performDefaultReset();
        }
    }

    @Override
    public void updateUIElement() {
        super.updateUIElement();
        // Passing null parameters refreshes every UI element contributed for this command.
        fService.refreshElements(fCommand.getId(), null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateElement(final UIElement element, final Map parameters) {
        ContainerDMContext ctx = getSelectedContainerDMContext();
        // With no selection the tooltip is left unchanged and fTooltip keeps its last value.
        if (ctx != null) {
            fTooltip = ctx.getDefaultResetName();
            element.setTooltip(fTooltip);
        }
    }
}

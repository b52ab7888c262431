/*
 * Toggle command whose execution calls toggleDisableInterruptsWhileStepping on each selected
 * thread context. Its checked state, also available through the static
 * isAllDisableInterruptsWhileStepping, comes from the selected container context and is false when
 * none is selected.
 */
package com.ti.ccstudio.debug.ui.msp430.commands;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugToggleHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class DisableInterruptsWhileSteppingHandler extends AbstractDebugToggleHandler {
	public DisableInterruptsWhileSteppingHandler() {
		super("com.ti.ccstudio.debug.ui.msp430.command.disableInterruptsWhileStepping"); //$NON-NLS-1$
	}

	@Override
	protected void doExecute(final ThreadDMContext[] threadDmcs, ExecutionEvent event) throws ExecutionException {
		for (ThreadDMContext tdc : threadDmcs) {
			// Each context flips its own flag and no common value is set, so threads that differ
			// before the toggle still differ after it.
			tdc.toggleDisableInterruptsWhileStepping();
		}
	}

	@Override
	protected boolean isChecked() {
		boolean	checked = false;
		
		ContainerDMContext ctx = getSelectedContainerDMContext();
		
		if( ctx != null)
			checked = ctx.isAllDisableInterruptsWhileStepping();
		
		return checked;
	}
	
	public static boolean isAllDisableInterruptsWhileStepping() {
		boolean	checked = false;
		
		ContainerDMContext ctx = getSelectedContainerDMContext();
		
		if( ctx != null)
			checked = ctx.isAllDisableInterruptsWhileStepping();
		
		return checked;
	}
}

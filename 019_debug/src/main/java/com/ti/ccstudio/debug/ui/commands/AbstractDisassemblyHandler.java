/*
 * Debug handler base whose subclasses can have the shared UI delegate refresh the disassembly view
 * of a workbench part.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;

import org.eclipse.ui.IWorkbenchPart;

abstract public class AbstractDisassemblyHandler extends AbstractDebugHandler
{

    protected void refreshView(IWorkbenchPart part)
    {
        CCSDebugUIDelegate.INSTANCE.refreshDisassemblyView(part);
    }
}

/*
 * Lets the user patch an instruction in the disassembly at the address under the context menu.
 * doExecute derives the start address from the menu selection and opens a dialog through syncExec
 * with a callback attached. When the dialog runs the callback, it calls doPatch, which parses the
 * address and runs patchAssembly on the DSF executor, waiting for the reply. A null or blank error
 * refreshes the view, and the error text goes to the dialog's status line.
 */
package com.ti.ccstudio.debug.ui.commands;

import com.ti.ccstudio.debug.port.Address;
import com.ti.ccstudio.debug.service.contexts.DisassemblyDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.dialogs.PatchAssemblyDialog;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.DisassemblySelection;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblySelection;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class PatchAssemblyHandler extends AbstractDisassemblyHandler {
	
	
	@Override
	protected void doExecute(final ThreadDMContext[] threadDmcs, ExecutionEvent event)	throws ExecutionException {
		try
		{
			if (threadDmcs == null || threadDmcs.length <=0)
			{
				return;
			}
			Object activeMenuSelection = HandlerUtil.getActiveMenuSelection(event);
			final IWorkbenchPart part = HandlerUtil.getActivePart(event);
			// A menu selection that is not already a disassembly selection is wrapped. This
			// requires it to be an ITextSelection and the active part to be an IDisassemblyPart; a
			// failed cast is caught and logged below.
			if (activeMenuSelection != null && !(activeMenuSelection instanceof IDisassemblySelection))
			{
				activeMenuSelection = new DisassemblySelection((ITextSelection)activeMenuSelection, (IDisassemblyPart) part);
			}
			IDisassemblySelection disSelection = (IDisassemblySelection )activeMenuSelection;
			
			// The address width comes from the first thread; with no selection the dialog starts
			// at address zero.
			int addrSize = threadDmcs[0].getUser().addrSizeInBits((short)0);
			final IAddress addr = disSelection != null ? new Address(disSelection.getStartAddress().toString(),addrSize) : new Address(BigInteger.ZERO,addrSize);
			
			syncExec(new Runnable() { public void run() {
				
				// One-element arrays let the inner callback overwrite the values the dialog was
				// created with.
				final String[] address = new String[] {addr.toHexAddressString()};
				final String[] instruction = new String[]{CCSDebugUIMessages.PatchAssembly_enter_instr};
				final String[] error = new String[]{""}; //$NON-NLS-1$
				
				Shell shell = part.getSite().getShell();
				
				final PatchAssemblyDialog dlg = new PatchAssemblyDialog(shell, address[0], instruction[0],error[0]) ;
				// Each run of the callback rereads the address and instruction from the dialog and
				// patches with those values.
				Runnable r = new Runnable() { public void run() {
					address[0] = dlg.getAddress();
					instruction[0] = dlg.getInstruction();
					error[0] = doPatch(threadDmcs[0], address[0], instruction[0]);
					if (error[0] == null || error[0].trim().length() == 0){
						refreshView(part);
					}
					dlg.setStatusText(error[0]);
					
				}};
				
				 dlg.setCallback(r);
				
				 dlg.open();
				
			}});
		}
		catch(Exception e){ 
			CCSDebugUIPlugin.log(e);
		}
	
	}
	
	/**
	 * Returns the failure message, or the initial empty message when nothing failed.
	 */
	String doPatch(final ThreadDMContext threadDmc, String addr, String instruction) {
		 final String[] errorMsg = new String[]{""}; //$NON-NLS-1$
		 BigInteger tmp = null;
		try {
			// Long.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x1000" yields
			// 4096. Text it rejects, including values outside the long range, gives the
			// invalid-address message.
			tmp = new BigInteger(Long.decode(addr).toString());
		} catch (NumberFormatException e) {
			errorMsg[0] = CCSDebugUIMessages.PatchAssembly_invalid_address;
		}
		final BigInteger address = tmp;
		
		// A null thread or an unparsed address returns before any DSF call.
		if (threadDmc == null || address ==null){
			return errorMsg[0];
		}
		
		DsfSession session = DsfSession.getSession(threadDmc.getSessionId());
		final DsfExecutor executor = session.getExecutor();
		// The query runs patchAssembly on the session executor; on failure it stores the status
		// message and completes rm itself.
		Query<Object> query = new Query<Object>() {
			@Override
			protected void execute(final DataRequestMonitor<Object> rm) {
				
				DisassemblyDMContext disDmc = threadDmc.getDisassemblyDMContext();
				disDmc.patchAssembly(address,instruction,
									new RequestMonitor(executor, rm) { 
										@Override
										protected void handleFailure() {
											errorMsg[0] = this.getStatus().getMessage();
											rm.done();
										}
									});
			}
		};
		
		try {
			executor.execute(query);
			// get blocks the calling thread until the query completes. Any exception is logged,
			// and the message gathered so far is returned.
			query.get();
		}
		catch(Exception e){ 
			CCSDebugUIPlugin.log(e);
		}
		return errorMsg[0];
	}

}

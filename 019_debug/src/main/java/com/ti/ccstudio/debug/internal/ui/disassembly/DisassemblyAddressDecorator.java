/*
 * Replaces the disassembly view's built-in address field with a symbol-completing go-to field when
 * that view opens. handlePartOpened uses reflection to detach the existing field's text box, then
 * swaps in SymbolBarContributionItem under the same toolbar id. The new item follows the view's
 * debug context to learn the current thread, enables its widget only while one is found, and
 * resolves entered expressions through the view before navigating.
 */
package com.ti.ccstudio.debug.internal.ui.disassembly;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.IGoToAddressCompleteHandler;
import com.ti.ccstudio.debug.ui.SymbolCompleteWidget;
import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;

import java.lang.reflect.Field;
import java.math.BigInteger;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyPart;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.actions.AddressBarContributionItem;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;

public class DisassemblyAddressDecorator extends DecorationDelegate {

	/**
	 * threadDmc is written by the debug-context listener and read by the widget's thread provider,
	 * so both always agree on the current thread.
	 */
	private class SymbolBarContributionItem extends ContributionItem {

        private SymbolCompleteWidget widget;
        private Composite control;
        private DisassemblyPart part;
        private ThreadDMContext threadDmc;
        /**
         * Returned to the widget when the view cannot evaluate the entered expression.
         */
        private Status WARNING_STATUS = new Status(IStatus.WARNING, "com.ti.ccstudio.debug.ui", "Unable to Go To specified address");
        private IDebugContextListener listener;
        
        private SymbolBarContributionItem(DisassemblyPart part) {
            super();
            this.part = part;
        }
        
        @Override
        public void fill(ToolBar parent, int index) {
            // Create the ToolItem.
            ToolItem item = new ToolItem(parent, SWT.SEPARATOR, 0);  
            // A separator ToolItem inserted at position 0 hosts the custom control at a fixed
            // width of 172 pixels.
            item.setWidth(172);
            control = createControl(parent);
            item.setControl(control);
            Object debugContext = DebugUITools.getDebugContext();
            // Must follow createControl, which assigns widget; this call also seeds threadDmc from
            // the current context before any change event arrives.
            updateContributionItemEnablement(debugContext);
            listener = new IDebugContextListener() {
                public void debugContextChanged(DebugContextEvent event) {
                    ISelection selection = event.getContext();
                    // Non-structured selections are ignored, keeping the previous thread and
                    // enablement.
                    if (selection instanceof IStructuredSelection) {
                        Object debugContext = ((IStructuredSelection) selection).getFirstElement();
                        updateContributionItemEnablement(debugContext);
                    } 
                }    
            };
            // Registered on this view's site, so only context changes for this part are heard;
            // dispose removes the same listener.
            DebugUITools.addPartDebugContextListener(part.getSite(), listener);
        }
        
        @Override
        public void dispose() {
            super.dispose();
            DebugUITools.removePartDebugContextListener(part.getSite(), listener);
        }
                
		private Composite createControl(Composite parent) {
            widget = new SymbolCompleteWidget(
            		part.getSite().getId(),
            		new SymbolCompleteWidget.IThreadDMContextProvider() {
            			// Reads the field at call time, so the widget always gets the latest
            			// thread rather than the one present at creation.
            			public ThreadDMContext get() {
            				return threadDmc;
            			}},
                    new SymbolCompleteWidget.IGoToAddressHandler() {
            			public void performGo(String expression, IGoToAddressCompleteHandler handler) {
            				
            				BigInteger address = part.eval(expression, false);            				
		                    // An eval result of -1 is reported as a warning; any other address is
		                    // passed with the expression to gotoLocationByUser before OK is
		                    // reported.
		                    if (address.equals(BigInteger.valueOf(-1))) {
		                        handler.done(WARNING_STATUS);
		                    } else {
		                        part.gotoLocationByUser(address, expression);
		                        handler.done(Status.OK_STATUS);
		                    }
            			}
                    });
            return (Composite) widget.createControl(parent);
        }
        
        private void updateContributionItemEnablement(Object debugContext) {
            if (debugContext instanceof IDMVMContext){
                IDMContext dmContext = ((IDMVMContext) debugContext).getDMContext();
                // The ancestor search lets frame or other child contexts under a thread still
                // enable the widget; a context with no thread ancestor disables it.
                threadDmc = (ThreadDMContext) DMContexts.getAncestorOfType(dmContext, ThreadDMContext.class);
                widget.setEnabled(threadDmc != null);
            } else {
                widget.setEnabled(false);
                threadDmc = null;
            }
        }
    }

	@Override
	public void handlePartOpened(IWorkbenchPart part) {
		// Declared outside the try so the finally block can restore drawing even when a later step
		// throws.
		Shell shell = null;
		try{
			IViewSite site = ((IViewPart)part).getViewSite();

			// Turn off redraw while the address bar is being replaced
			shell = site.getShell();
			shell.setRedraw(false);
			
			DisassemblyPart myPart = (DisassemblyPart)part;
			IActionBars actionBars = site.getActionBars();
			ToolBarManager manager = (ToolBarManager)actionBars.getToolBarManager();

			// Null out the existing address bar field so we don't end up with two address bar fields
			AddressBarContributionItem abci = myPart.getAddressBar();
			// The private addressBox field is cleared by reflection, which depends on that field
			// name; if the lookup throws, the catch below runs before anything has been replaced.
			Field addressBox = AddressBarContributionItem.class.getDeclaredField("addressBox"); //$NON-NLS-1$
			addressBox.setAccessible(true);
			addressBox.set(abci, null);
			
			// Replace the address bar contribution item with our symbol bar
			SymbolBarContributionItem item = new SymbolBarContributionItem((DisassemblyPart)part);
			// Giving the old item the id that replaceItem looks up ensures the lookup finds it.
			abci.setId("CDT.DisassemblyAddress");
			manager.replaceItem("CDT.DisassemblyAddress", item);
			actionBars.updateActionBars();
		}catch(Throwable t){
			// Any failure, including a part that is not a DisassemblyPart view, is logged instead
			// of propagating.
			CCSDebugUIPlugin.log(t);
		}finally{
			// Turn redraw back on
			if(shell != null){
				shell.setRedraw(true);
			}
		}
	}
}

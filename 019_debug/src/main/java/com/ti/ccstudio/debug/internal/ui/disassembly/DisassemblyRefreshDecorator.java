/*
 * Refreshes open disassembly views when the modules of the thread they show change. A single
 * CCSSessionListener, created by the first instance and held in a static field, is given this
 * object; connectToSession and disconnectFromSession register and unregister it for DSF service
 * events. Opened view parts go into a static list shared by all instances. On a
 * ModulesChangedDMEvent the event's thread is compared with the thread each tracked view's backend
 * targets, read by reflection, and matching views are refreshed on the UI thread.
 */
package com.ti.ccstudio.debug.internal.ui.disassembly;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyBackend;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyBackendDsf;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyPart;
import org.eclipse.cdt.dsf.debug.service.IModules;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class DisassemblyRefreshDecorator extends DecorationDelegate implements ICCSDsfSessionListener {

	private static List<IViewPart> fParts = new ArrayList<IViewPart>();
	private static CCSSessionListener fListener;
	
	public DisassemblyRefreshDecorator() {
		// Only the first instance creates and initialises the listener, so the listener holds that
		// first instance.
		if (fListener == null) {
			fListener = new CCSSessionListener(this);
			fListener.init();
		}
	}
	
	@Override
	public void handlePartOpened(IWorkbenchPart part) {
		if (part instanceof IViewPart)
			fParts.add((IViewPart)part);
	}

	@Override
	public void handlePartClosed(IWorkbenchPart part) {
		fParts.remove(part);
	}	
	
	@Override
	public void connectToSession(final DsfSession session) {
		try {
			// Registration is posted to the session's executor; if the executor has shut down, the
			// rejection is ignored and nothing is registered.
			session.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					session.addServiceEventListener(DisassemblyRefreshDecorator.this, null);
				}			
			});
		} catch (RejectedExecutionException e) {
			return;
		}
	}
	
	@Override
	public void disconnectFromSession(final DsfSession session) {
		try {
			session.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					session.removeServiceEventListener(DisassemblyRefreshDecorator.this);
				}			
			});
		} catch (RejectedExecutionException e) {
			return;
		}
	}
	

	@DsfServiceEventHandler
	public void handleEvent(ModulesChangedDMEvent event) {
		// Get thread DM context associated with the symbol
		IModules.ISymbolDMContext dmc = (IModules.ISymbolDMContext)event.getDMContext();
		// A symbol context with no thread ancestor cannot be matched to any view, so the event is
		// dropped.
		ThreadDMContext threadDmc = (ThreadDMContext)DMContexts.getAncestorOfType(dmc, ThreadDMContext.class);		
		if (threadDmc == null)
			return;

		for (IViewPart part : fParts) {
			IRunControl.IExecutionDMContext execDmc = getExecutionDMContext(part);
			if (execDmc != null) {
				ThreadDMContext dasmThreadDmc = (ThreadDMContext)DMContexts.getAncestorOfType(execDmc, ThreadDMContext.class);
				if (threadDmc.equals(dasmThreadDmc)) {
					refreshView(part);
				}
			}				
		}
	}
	
	private IRunControl.IExecutionDMContext getExecutionDMContext(IViewPart part) {
		if (part != null) {
			try {
				// fBackend is looked up on the part's direct superclass only; if that class does
				// not declare it, getDeclaredField throws and the catch returns null.
				Field f = part.getClass().getSuperclass().getDeclaredField("fBackend"); //$NON-NLS-1$
				if (f == null)
					return null;

				f.setAccessible(true);
				IDisassemblyBackend backend = (IDisassemblyBackend)f.get(part);
				if (backend == null)
					return null;

				// The target context is read through the DSF backend class, so a backend of
				// another type makes get throw, which also yields null.
				f = DisassemblyBackendDsf.class.getDeclaredField("fTargetContext"); //$NON-NLS-1$
				if (f == null)
					return null;

				f.setAccessible(true);
				return (IRunControl.IExecutionDMContext)f.get(backend);
			}
			catch (Exception e) {
			}
		}
		return null;
	}
	
	private void refreshView(final IViewPart part) {
		// Posted asynchronously to the UI thread, since DSF service events arrive on the session
		// executor; any reflection failure is swallowed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (part instanceof DisassemblyPart) {
					try {
						Method m = part.getClass().getSuperclass().getDeclaredMethod("refreshView", int.class); //$NON-NLS-1$
						if (m != null) {
							m.setAccessible(true);
							m.invoke(part, new Integer(0));
						}
					}
					catch(Exception e) {
					}
				}				
			}
		});
	}
}

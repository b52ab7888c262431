package com.ti.ccstudio.scripting.dss;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.scripting.DebugServer;
import com.ti.debug.engine.scripting.DebugSession;
import com.ti.xpcom.XPCOMException;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class listens for Debug Context changes and provides consumers with the
 * current DebugSession
 */
public class DebugContextListener implements IDebugContextListener {

	private IWorkbenchWindow fWindow;
	private DebugServer fDebugServer;
	private ThreadDMContext fThreadCtx;
	private DebugSession fActiveSession;
	private IDebugContextService fContextService;

	/**
	 * Constructor
	 * 
	 * @param window
	 *            IWorkbenchWindow
	 * @param debugServer
	 *            DebugServer
	 */
	DebugContextListener(IWorkbenchWindow window, DebugServer debugServer) {
		fWindow = window;
		fDebugServer = debugServer;

		fContextService = DebugUITools.getDebugContextManager()
				.getContextService(fWindow);
		fContextService.addDebugContextListener(this);

		// Update with the current context
		updateContext(fContextService.getActiveContext());
	}

	/**
	 * To be called when plugin is disposed
	 */
	void dispose() {
		fContextService.removeDebugContextListener(this);
		fContextService = null;
		fWindow = null;
	}

	/**
	 * DebugContextEvent handler
	 * 
	 * @param event
	 *            DebugContextEvent
	 */
	public void debugContextChanged(DebugContextEvent event) {
		// Only activation changes the session; other context flags are ignored.
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) > 0) {
			updateContext(event.getContext());
		}
	}

	/**
	 * Helper method to update the ThreadDMContext from a given selection
	 * 
	 * @param selection IStructuredSelection
	 */
	protected void updateContext(ISelection selection) {
		// Both fields are cleared first so a selection that is not a thread, or a failed lookup,
		// leaves no active session.
		fActiveSession = null;
		fThreadCtx = null;

		if (selection instanceof IStructuredSelection) {
			Object selectedObject = ((IStructuredSelection) selection)
					.getFirstElement();
			fThreadCtx = DebugUIUtils.getDebugThreadDMContext(selectedObject);
		}

		if (fThreadCtx != null) {
			try {
				// The DSS session is looked up by the task's full path name.
				String threadName = fThreadCtx.getTask().getFullPathName();
				fActiveSession = getSession(threadName);
			} catch (XPCOMException e) {				
			}
		}
	}

	/**
	 * Return debug session
	 * 
	 * @param threadName String
	 * @return DebugSession
	 */
	public DebugSession getSession(String threadName) {
		try {
			// Returns null when the server reports a scripting error.
			return (DebugSession) fDebugServer.getSession(threadName);
		} catch (ScriptingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Return active DebugSession
	 * @return DebugSession
	 */
	public DebugSession getActiveSession() {
		return fActiveSession;
	}

}

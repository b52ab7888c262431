/*
 * Makes the scripting debug server available to the scripting console as the object "ds", and
 * makes the current debug session available under the alias "activeDS". The constructor gets the
 * server by name from a scripting environment and attaches the DSF session and server event
 * listeners to it. Each ScriptableObject creates a DebugContextListener for its window in
 * getScriptObject, which must be called before getContextObject or dispose. getContextObject
 * returns the session pinned for that window if there is one, and otherwise the session of the
 * window's selected debug context.
 */
package com.ti.ccstudio.scripting.dss;

import com.ti.ccstudio.debug.server.ScriptingEnvironmentFactory;
import com.ti.ccstudio.scripting.console.IActiveContext;
import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.console.IScriptingService;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.scripting.DebugServer;

import java.util.HashMap;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Scripting service for the Debug Server Scripting (DSS) objects
 */

public class DebugServerScriptingService implements IScriptingService {

	DebugServer fDebugServer;
	ScriptingEnvironment fEnvironment = ScriptingEnvironmentFactory.createInstance();
	private DSFSessionListener fDSFSessionListner;
	private DebugServerEventListener fDSEventListener;
	private String[] fExternalCommandFiles;
	/**
	 * Static map shared by all instances, from window to pinned session name. Putting null for a
	 * window makes get return null, so getContextObject falls back to the active session.
	 */
	private static HashMap<IWorkbenchWindow, String> fPinnedSession = new HashMap<IWorkbenchWindow, String>();

	private class ScriptableObject implements IScriptableObject, IActiveContext {

		private IWorkbenchWindow fWorkbench;
		private DebugContextListener fDebugContextListener;

		public void dispose() {
			fDebugContextListener.dispose();
		}

		public String getName() {
			return "ds"; //$NON-NLS-1$
		}

		public Object getScriptObject(IWorkbenchWindow workbenchWindow) {
			fWorkbench = workbenchWindow;
			fDebugContextListener = new DebugContextListener(workbenchWindow,
					fDebugServer);
			return fDebugServer;
		}

		public String getContextAlias() {
			return "activeDS"; //$NON-NLS-1$
		}

		public Object getContextObject() {
			String pinnedSessionId = fPinnedSession.get(fWorkbench);
			if (pinnedSessionId == null) {
				return fDebugContextListener.getActiveSession();
			} else {
				return fDebugContextListener.getSession(pinnedSessionId);
			}
		}
	}

	/**
	 * Constructor
	 */
	public DebugServerScriptingService() {
		try {
			fEnvironment.traceSetConsoleLevel("OFF"); //$NON-NLS-1$
			fDebugServer = (DebugServer) fEnvironment
					.getServer("DebugServer.1"); //$NON-NLS-1$
			fDSFSessionListner = new DSFSessionListener(fDebugServer);
			fDSEventListener = new DebugServerEventListener(fDebugServer);
		} catch (ScriptingException e) {
			e.printStackTrace();
		}
	}

	public void dispose() {
		fDSFSessionListner.dispose();
		fDSEventListener.dispose();
	}

	public IScriptableObject getScriptableObject() {
		return new ScriptableObject();
	}

	public String[] getExternalCommandFiles() {

		// Computed once and cached: the absolute paths of the .js files in the bundle's
		// resources/debugserver folder, or an empty array if that lookup throws IOException.
		if (fExternalCommandFiles == null) {
			fExternalCommandFiles = Activator.getCommandFiles("debugserver"); //$NON-NLS-1$
		}

		return fExternalCommandFiles;
	}

	public String[] getKeywordFiles() {
		return null;
	}

	public String[] getAutoCompleteClassPrefix() {
		String[] prefix = new String[1];
		prefix[0] = "com.ti.debug.engine.scripting"; //$NON-NLS-1$
		return prefix;
	}

	public static void setPinnedWorkbenchSession(IWorkbenchWindow wb,
			String sessionId) {
		fPinnedSession.put(wb, sessionId);
	}
}

/*
 * Connects the IDE's DSF debug sessions to the scripting debug server, so that each debugged
 * thread has a matching debug server session. The listener registers for session start and end
 * with CCSDsfSessions, and for each started session it subscribes to that session's service
 * events. When a ThreadStartedEvent arrives, or when init finds threads that already exist,
 * openDSSSession opens a debug server session named by the thread context's id, unless one is
 * already open. The IDs in fSessionIds let dispose unsubscribe from every session it still
 * follows.
 */
package com.ti.ccstudio.scripting.dss;

import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.ThreadStartedEvent;
import com.ti.debug.engine.scripting.DebugServer;
import com.ti.debug.engine.scripting.DebugSession;

import java.util.HashSet;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DSFSessionListener implements DsfSession.SessionStartedListener,
		DsfSession.SessionEndedListener {

	DebugServer fDebugServer;
	/**
	 * IDs of the DSF sessions this listener is subscribed to. They are added and removed on each
	 * session's executor, and dispose reads them to remove the event listener.
	 */
	HashSet<String> fSessionIds = new HashSet<String>();

	DSFSessionListener(final DebugServer debugServer) {
		fDebugServer = debugServer;
		CCSDsfSessions.instance().addSessionStartedListener(this);
		CCSDsfSessions.instance().addSessionEndedListener(this);
		// init runs later in a job so that sessions which started before this listener registered
		// are still tracked and their threads get debug server sessions.
		new Job("Deferred DSS Session Listener") { //$NON-NLS-1$
			{
				setPriority(Job.INTERACTIVE);
			}
			
			@Override
			protected IStatus run(IProgressMonitor arg0) {
				init();
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * To be called when plugin is disposed
	 */
	void dispose() {
		CCSDsfSessions.instance().removeSessionStartedListener(this);
		CCSDsfSessions.instance().removeSessionEndedListener(this);

		for (String sessionID : fSessionIds) {
			DsfSession session = DsfSession.getSession(sessionID);
			if (session != null) {
				session.removeServiceEventListener(this);
			}
		}

	}

	/**
	 * Track existing session
	 */
	void init() {
		DsfSession[] sessions = CCSDsfSessions.instance().getSessions();
		// With no existing sessions there is nothing to subscribe to or open.
		if (sessions.length <= 0)
			return;

		for (DsfSession session : sessions) {
			// Threads that already exist will not send a ThreadStartedEvent, so their sessions are
			// opened here directly rather than through handleEvent.
			sessionStarted(session);

			// Extracting threads from a dsf "Debug Session/Launch"
			ThreadDMContext threads[] = CCSUtil.getThreadContexts(session);
			for (ThreadDMContext t : threads) {
				openDSSSession(t);
			}
		}
	}

	private void openDSSSession(ThreadDMContext threadContext) {
		if (threadContext == null)
			return;

		// Find ApplicationDMContext and launch from the ThreadDMContext
		ApplicationDMContext applicationDMContext = (ApplicationDMContext) DMContexts
				.getAncestorOfType(threadContext, ApplicationDMContext.class);
		if (applicationDMContext == null)
			return;
		try {
			applicationDMContext.launch.getTargetConfigFile();
			String cpuName = threadContext.getId();

			// The thread context's id is the session name. Checking getSession first means a
			// thread seen both by init and by an event opens only one session.
			DebugSession session = (DebugSession) fDebugServer
					.getSession(cpuName);
			if (session == null) {
				fDebugServer.openSession(cpuName);
			}
		} catch (Exception e) {
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, Activator.pluginId, e
							.getMessage(), e));

		}
	}

	public void sessionStarted(final DsfSession session) {
		// DSF service listeners are added on the session's own executor. This method returns
		// before the Runnable has run, so the ID may not be in fSessionIds yet.
		session.getExecutor().execute(new Runnable() {
			public void run() {
				fSessionIds.add(session.getId());
				session.addServiceEventListener(DSFSessionListener.this, null);
			}
		});
	}

	public void sessionEnded(final DsfSession session) {
		session.getExecutor().execute(new Runnable() {
			public void run() {
				fSessionIds.remove(session.getId());
				session.removeServiceEventListener(DSFSessionListener.this);
			}
		});
	}

	@SuppressWarnings("restriction")
	@DsfServiceEventHandler
	public void handleEvent(ThreadStartedEvent event) {

		// Open a DSS session for the started thread
		IDMContext context = event.getDMContext();
		// The event's context may be a thread or something below it. Going up to the
		// ThreadDMContext ancestor gives the thread, or null, which openDSSSession ignores.
		ThreadDMContext threadContext = (ThreadDMContext) DMContexts
				.getAncestorOfType(context, ThreadDMContext.class);
		openDSSSession(threadContext);
	}
}

package com.ti.uia.transport.jtag;

import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.events.AppStartedEvent;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;
import com.ti.debug.engine.IDspTask;
import com.ti.uia.transport.jtag.enums.EnumConfigChangeType;
import com.ti.uia.transport.jtag.events.NewDspTaskEvent;
import com.ti.uia.transport.jtag.events.SessionClosedEvent;
import com.ti.uia.transport.jtag.events.TargetChangedEvent;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;

public class JTDspTaskLookup implements ICCSDsfSessionListener {
	/**
	 * Contructor - used to register as a session listener
	 */
	public JTDspTaskLookup() {
		// Registration comes before the first scan so that sessions created while the scan runs
		// still reach connectToSession.
		fCCSSessionListener.init(); // listen for new session messages
		// The scan runs on its own thread, so dspTasksByName may still be empty when the
		// constructor returns.
		updateTreeMap(); // provide current list of tasks
	}

	private CCSSessionListener fCCSSessionListener = new CCSSessionListener(
			this);

	/**
	 * dspTaskHashMap - maps dsp tasks by name. Note that dsp task names are not
	 * case sensitive - as such, we use lower case for everything
	 */
	public final static ConcurrentHashMap<String, JTDspTaskItem> dspTasksByName = new ConcurrentHashMap<String, JTDspTaskItem>();

	public final static TargetChangedEvent targetConfigChangedEvent = new TargetChangedEvent();

	private boolean isSessionStarted = false;

	public final static NewDspTaskEvent newDspTaskEvent = new NewDspTaskEvent();
	public final static SessionClosedEvent sessionClosedEvent = new SessionClosedEvent();

	/**
	 * connectToSession - called from CCSSessionListener to indicate that a new
	 * session has been created - registers this object as a service event
	 * listener of that session
	 * 
	 */
	@Override
	public void connectToSession(DsfSession session) {
		try {
			// The null filter subscribes this object to every service event of the session; DSF
			// routes them by parameter type to the @DsfServiceEventHandler methods.
			session.addServiceEventListener(this, null);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	@DsfServiceEventHandler
	public void handleEvent(AppStartedEvent event) {
		isSessionStarted = true;
		updateTreeMap();
	}

	@DsfServiceEventHandler
	public void handleEvent(AppTerminatedEvent event) {
		isSessionStarted = false;
		// SessionTerminate is raised only if items were actually removed, so listeners are not
		// told of a change when the map was already empty.
		if (clearTreeMap())
			targetConfigChangedEvent
					.raise(EnumConfigChangeType.SessionTerminate);
	}

	/**
	 * disconnectFromSession - called from CCSSessionListener to indicate that a
	 * session is about to be deleted
	 */
	@Override
	public void disconnectFromSession(DsfSession session) {
		if (session != null) {
			session.removeServiceEventListener(this);
			sessionClosedEvent.raise();
		}
	}

	/**
	 * updateTreeMap updates the dspTasksByName map to reflect the dspTasks in
	 * the target (if any).
	 * 
	 * The discovery is done on a separate thread; the TreeMap is only updated
	 * by that thread.
	 */
	public void updateTreeMap() {
		DspTaskObjectDiscoveryThread discoveryThread = new DspTaskObjectDiscoveryThread();
		discoveryThread.start();
	}

	/**
	 * Returns the number of sessions currently running.
	 */
	public int getNumDsfSessions() {
		// Counts every DSF session known to CCS, whether or not it has an application running.
		DsfSession[] sessions = CCSDsfSessions.instance().getSessions();
		return sessions.length;
	}

	/**
	 * Thread that enumerates the dspTasks of all DSF sessions and updates
	 * dspTasksByName accordingly
	 */
	class DspTaskObjectDiscoveryThread extends Thread {

		/**
		 * Holds one task found during a scan; the name is lowercased so that it matches the keys
		 * of dspTasksByName.
		 */
		class TaskHolder {
			public String name;
			public ThreadDMContext threadDMCtx;
			public IDspTask dspTask;
			public JTDspTaskItem dspTaskItem;
			public boolean isCreateDspTaskItemRequired = false;

			public TaskHolder(String taskName, IDspTask dspTask,
					ThreadDMContext threadDMCtx) {
				name = taskName.toLowerCase();
				this.dspTask = dspTask;
				this.threadDMCtx = threadDMCtx;
			}

		}

		@Override
		public void run() {
			enumerateDspTaskObjects();
		}

		private void enumerateDspTaskObjects() {

			boolean mapHasChanged = false;

			// Keyed by lowercased task name, so two tasks whose names differ only in case collapse
			// into one entry and the later one wins.
			TreeMap<String, TaskHolder> mapOfTaskHolders = new TreeMap<String, TaskHolder>();
			/**
			 * CCS Session references
			 */
			DsfSession[] sessions = CCSDsfSessions.instance().getSessions();
			if (sessions.length > 1)
				JTTrace.logInfo((Integer.toString(sessions.length) + " DSF Sessions active!"),
						"JTDspTaskLookup.enumerateDspTaskObjects", null);
			if (sessions.length > 0) {
				for (int index = 0; index < sessions.length; index++) {
					// A failure in one session is logged and skipped, so the tasks of the other
					// sessions are still collected.
					try {
						ThreadDMContext[] threadContexts = CCSUtil
								.getThreadContexts(sessions[index]);
						int numThreadContexts = threadContexts.length;

						if (numThreadContexts > 0) {
							for (ThreadDMContext tdmContext : threadContexts) {
								IDspTask dspTask = tdmContext.getTask();
								String taskName = dspTask.getName().toLowerCase();
								mapOfTaskHolders.put(taskName,
										new TaskHolder(taskName, dspTask,
												tdmContext));
							}
						}
					} catch (Exception ex) {
						JTTrace.logInfo((("JTDspTaskLookup.enumerateDspTaskObjects - handled Exception: ")
								+ ex.toString() + "\n" + ex.getStackTrace()),
								"JTDspTaskLookup.enumerateDspTaskObjects", null);
					}
				}
			}

			// An empty scan result clears the whole map (else branch) instead of diffing it, so
			// every item is disposed.
			if (mapOfTaskHolders.size() > 0) {
				/**
				 * First, create items for the tasks that are not yet in
				 * dspTasksByName
				 */
				for (TaskHolder taskHolder : mapOfTaskHolders.values()) {
					// Only tasks with no existing entry get a new item; a task that is already
					// known keeps its old JTDspTaskItem.
					if (!dspTasksByName.containsKey(taskHolder.name
							.toLowerCase())) {
						taskHolder.dspTaskItem = new JTDspTaskItem(
								taskHolder.dspTask,
								taskHolder.name.toLowerCase(),
								taskHolder.threadDMCtx);
						mapHasChanged = true;
						// This is raised before the item is put into dspTasksByName, so a listener
						// that looks the name up in the map at this point does not find it yet.
						newDspTaskEvent.raise(taskHolder.dspTaskItem);
					}
				}

				ArrayList<JTDspTaskItem> listOfItemsToDispose = new ArrayList<JTDspTaskItem>();

				/**
				 * Now, remove any items from the "mainline" dspTasksByName that
				 * are not also in mapOfTaskHolders
				 */
				int i = 0;
				// ConcurrentHashMap does not lock on its own monitor; this block only excludes
				// other code that also synchronizes on dspTasksByName, such as a second discovery
				// thread.
				synchronized (dspTasksByName) {
					// First, add the newly created items to the map of
					// dspTaskItems

					for (TaskHolder taskHolder : mapOfTaskHolders.values()) {
						if (taskHolder.dspTaskItem != null)
							dspTasksByName.put(taskHolder.name.toLowerCase(),
									taskHolder.dspTaskItem);
					}

					// i advances only when an item is kept, because removing an item shifts the
					// later values down by one. For example, with items [a, b, c] where b has
					// gone, i stays at 1 after b is removed and then reads c.
					while (i < dspTasksByName.size()) {
						JTDspTaskItem dspTaskItem = (JTDspTaskItem) dspTasksByName
								.values().toArray()[i];
						if (!mapOfTaskHolders.containsKey(dspTaskItem.getName()
								.toLowerCase())) {
							dspTasksByName.values().remove(dspTaskItem);
							listOfItemsToDispose.add(dspTaskItem);
							mapHasChanged = true;
						} else
							i++;
					}
				}
				// Items are disposed outside the lock so that dispose() does not run while
				// dspTasksByName is held.
				for (JTDspTaskItem taskItem : listOfItemsToDispose)
					taskItem.dispose();
			} else {
				if (isSessionStarted) {
					JTTrace.logInfo(
							"JTDspTaskLookup - session started BUT no dspTasks found!!",
							"JTDspTaskLookup.enumerateDspTaskObjects",
							null);
				}
				mapHasChanged = clearTreeMap();
			}

			if (mapHasChanged)
				targetConfigChangedEvent
						.raise(EnumConfigChangeType.SessionCreate);

		}

	}

	/**
	 * clearTreeMap - disposes and removes all dsp task items
	 * 
	 * @return true if the map contained items and has been cleared
	 */
	public boolean clearTreeMap() {
		boolean mapHasChanged = false;

		if (dspTasksByName.size() > 0) {
			for (JTDspTaskItem dspTaskItem : dspTasksByName.values()) {
				dspTaskItem.dispose();
			}

			dspTasksByName.clear();
			mapHasChanged = true;
		}
		return mapHasChanged;
	}

}

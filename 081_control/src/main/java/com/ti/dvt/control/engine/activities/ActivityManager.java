package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.core.ControlEngine;
import com.ti.dvt.control.engine.sessions.SessionManager;
import com.ti.dvt.control.engine.types.IAction;

/**
 * The activities the providers offer and the activities added to each analysis session.
 */
public class ActivityManager
{
	private static ActivityManager instance;

	/**
	 * Top-level session copies per session, sorted by compareTo. Guarded by this.
	 */
	private final HashMap<AnalysisSession, TreeSet<IActivity>> sessionActivities = new HashMap<AnalysisSession, TreeSet<IActivity>>();

	public static synchronized ActivityManager get()
	{
		if (instance == null)
			instance = new ActivityManager();
		return instance;
	}

	/** @return the top-level activities of all providers */
	public ArrayList<IActivity> getActivities()
	{
		ArrayList<IActivity> all = new ArrayList<IActivity>();
		for (IActivityProvider p : ControlEngine.get().getActivityProviders())
			all.addAll(p.getActivities());
		return all;
	}

	/** @return the number of providers still being created */
	public int numActivitiesAdding()
	{
		return ControlEngine.get().numProvidersLoading();
	}

	/** @return the top-level activities of the current session */
	public TreeSet<IActivity> getSessionActivities()
	{
		return getSessionActivities(SessionManager.get().getCurrentSession());
	}

	/** @return the top-level activities of a session; empty for none */
	public synchronized TreeSet<IActivity> getSessionActivities(AnalysisSession session)
	{
		TreeSet<IActivity> found = sessionActivities.get(session);
		// Returns a copy, so callers cannot change the manager's set. An unknown or null session
		// gives an empty set.
		return found == null ? new TreeSet<IActivity>() : new TreeSet<IActivity>(found);
	}

	/** Adds a session copy at the top level of its session, which becomes current. */
	public void addSessionActivity(AnalysisSession session, IActivity activity)
	{
		// Called outside this lock, so this lock is never held while the session manager's is
		// taken.
		SessionManager.get().addSession(session);
		synchronized (this)
		{
			TreeSet<IActivity> set = sessionActivities.get(session);
			if (set == null)
			{
				set = new TreeSet<IActivity>();
				sessionActivities.put(session, set);
			}
			set.add(activity);
		}
		SessionManager.get().setCurrentSession(session);
	}

	public synchronized void removeSessionActivity(AnalysisSession session, IActivity activity)
	{
		TreeSet<IActivity> set = sessionActivities.get(session);
		if (set != null)
			set.remove(activity);
	}

	/**
	 * Adds an activity to the current session (a new one when there is none): below a session
	 * activity, or at the top level when parent is null. The actions are kept with it as its
	 * analyses (property "dvt.actions").
	 * @return the activity in the session
	 */
	public IActivity addActivityToSession(IActivity activity, IActivity parent, ArrayList<IAction> actions)
	{
		// The parent's session wins over the current one.
		AnalysisSession session = parent != null && parent.getSession() != null ? parent.getSession()
				: SessionManager.get().getCurrentSession();
		if (session == null)
			session = SessionManager.get().createSession();
		// Checked before the activity is attached anywhere. A failure still leaves a session
		// created above.
		if (!activity.enable())
			return null;
		// Replaces any earlier actions. A null list is stored as well.
		activity.setProperty("dvt.actions", actions);
		if (parent != null)
			parent.addChild(activity);
		else
			addSessionActivity(session, activity);
		// Other IActivity types keep no session.
		if (activity instanceof Activity)
			((Activity) activity).setSession(session);
		return activity;
	}
}

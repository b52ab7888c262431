package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;

/**
 * The base of activity providers: keeps the top-level activities offered, which may come and go
 * (e.g. as the debug server adds providers).
 */
public abstract class ActivityProvider implements IActivityProvider
{
	private final ArrayList<IActivity> activities = new ArrayList<IActivity>();

	public synchronized ArrayList<IActivity> getActivities()
	{
		// Returns a copy, so activities may come and go while callers iterate.
		return new ArrayList<IActivity>(activities);
	}

	/** Offers an activity; offering it again does nothing. */
	protected synchronized void addActivity(IActivity activity)
	{
		if (!activities.contains(activity))
			activities.add(activity);
	}

	/**
	 * Withdraws an activity: from the top level, or from the activity that groups it.
	 */
	protected synchronized void removeActivity(IActivity activity)
	{
		activities.remove(activity);
		// The activity is detached from its parent whether or not it was at the top level.
		if (activity.getParent() != null)
			activity.getParent().removeChild(activity);
	}
}

/*
 * Activities form a tree, and addToSession copies one into an analysis session by first getting a
 * session copy of each ancestor through sessionParent. A root ancestor's copy goes to the top
 * level of the session through ActivityManager. Every copy takes the lowest free instance number
 * for its name from a static map that all activities share. removeFromSession undoes this in
 * reverse: children first, then disable, detach, and free the number. Names and a creation rank
 * order activities in sorted sets.
 */
package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.Status;

/**
 * The base of activities. Session copies are named after their original with an instance
 * number, "name (1)", "name (2)" ..., unique among the copies of that name.
 */
public abstract class Activity implements IActivity, Cloneable
{
	/**
	 * The key is a base name and the value holds the instance numbers in use for it. All access to
	 * the map goes through a lock on the map itself.
	 */
	private static final HashMap<String, HashSet<Integer>> instances = new HashMap<String, HashSet<Integer>>();
	private static int created;

	private String name = "";
	private String description = "";
	private IActivity parent;
	private ArrayList<IActivity> children = new ArrayList<IActivity>();
	private HashMap<String, Object> properties = new HashMap<String, Object>();
	private ArrayList<Status> statuses = new ArrayList<Status>();
	private ArrayList<Configure> configures = new ArrayList<Configure>();
	private AnalysisSession session;
	private String baseName;
	/**
	 * This only counts while baseName is non-null. A null baseName means the activity holds no
	 * instance name.
	 */
	private int instance;
	/**
	 * Each activity gets a rank from the shared counter, and compareTo uses it to break ties
	 * between equal names. Without it, a sorted set would keep only one of two activities called
	 * "Trace".
	 */
	private int order = ++created;
	/** the copies of this activity made as the parent of session activities, by session */
	private HashMap<AnalysisSession, IActivity> parentCopies = new HashMap<AnalysisSession, IActivity>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public IActivity getParent()
	{
		return parent;
	}

	protected void setParent(IActivity parent)
	{
		this.parent = parent;
	}

	public synchronized ArrayList<IActivity> getChildren()
	{
		// The copy lets callers iterate while the children change. removeFromSession, for one,
		// iterates the copy while each child removes itself from this list.
		return new ArrayList<IActivity>(children);
	}

	public ArrayList<IActivity> getActivityChildren()
	{
		ArrayList<IActivity> found = new ArrayList<IActivity>();
		for (IActivity c : getChildren())
			if (!(c instanceof Output))
				found.add(c);
		return found;
	}

	public ArrayList<IActivity> getOutputChildren()
	{
		ArrayList<IActivity> found = new ArrayList<IActivity>();
		for (IActivity c : getChildren())
			if (c instanceof Output)
				found.add(c);
		return found;
	}

	public synchronized void addChild(IActivity child)
	{
		// Adding a child twice leaves the list unchanged, but the child's parent is still set to
		// this.
		if (!children.contains(child))
			children.add(child);
		if (child instanceof Activity)
			((Activity) child).parent = this;
	}

	public synchronized void removeChild(IActivity child)
	{
		children.remove(child);
		// The parent is cleared only when it points here. Removing a child from a list it was
		// never linked from leaves its real parent alone.
		if (child instanceof Activity && ((Activity) child).parent == this)
			((Activity) child).parent = null;
	}

	public synchronized IActivity copy()
	{
		try
		{
			// The clone keeps name, description and properties, with a new map whose values are
			// shared. Every list and the per-session cache are replaced, so nothing links the copy
			// to the tree or to a session.
			Activity c = (Activity) super.clone();
			c.parent = null;
			c.children = new ArrayList<IActivity>();
			c.properties = new HashMap<String, Object>(properties);
			c.statuses = new ArrayList<Status>();
			c.configures = new ArrayList<Configure>();
			c.session = null;
			c.baseName = null;
			c.instance = 0;
			c.parentCopies = new HashMap<AnalysisSession, IActivity>();
			synchronized (Activity.class)
			{
				// The copy is a new activity, so it takes the next rank under the same lock that
				// guards the counter.
				c.order = ++created;
			}
			return c;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public synchronized Object getProperty(String key)
	{
		return properties.get(key);
	}

	public synchronized void setProperty(String key, Object value)
	{
		properties.put(key, value);
	}

	/**
	 * Gives a session copy its instance name: the lowest instance number not in use for the
	 * name.
	 * @return the instance name
	 */
	protected String addInstanceName()
	{
		synchronized (instances)
		{
			baseName = getName();
			HashSet<Integer> used = instances.get(baseName);
			if (used == null)
			{
				used = new HashSet<Integer>();
				instances.put(baseName, used);
			}
			instance = 1;
			// Worked example: for "Trace" with numbers {1, 3} in use, this picks 2 and returns
			// "Trace (2)".
			while (used.contains(instance))
				instance++;
			used.add(instance);
			return baseName + " (" + instance + ")";
		}
	}

	/** Frees the instance number of a session copy. */
	protected void removeInstanceName()
	{
		synchronized (instances)
		{
			// This returns early for an activity that never got an instance name, so its name and
			// the map stay untouched.
			if (baseName == null)
				return;
			HashSet<Integer> used = instances.get(baseName);
			if (used != null)
				used.remove(instance);
			// The name goes back to the base name, for example from "Trace (2)" to "Trace".
			setName(baseName);
			baseName = null;
		}
	}

	/**
	 * @return the session copy of this activity that groups session activities below it: the
	 *         one made before while it is still in the session, else a new one
	 */
	protected synchronized IActivity sessionParent(AnalysisSession session)
	{
		IActivity c = parentCopies.get(session);
		// The cached copy is reused only while it is still in that session. Once removeFromSession
		// clears its session, the next call makes a fresh copy.
		if (c != null && c.getSession() == session)
			return c;
		c = addToSession(session);
		if (c != null)
			parentCopies.put(session, c);
		return c;
	}

	public IActivity addToSession(AnalysisSession session)
	{
		IActivity parentCopy = null;
		if (parent != null)
		{
			// This recurses up the tree, so every ancestor's session copy exists before this copy
			// is attached. If any ancestor fails to enable, the whole chain returns null.
			parentCopy = parent instanceof Activity ? ((Activity) parent).sessionParent(session) : parent.addToSession(session);
			if (parentCopy == null)
				return null;
		}
		Activity c = (Activity) copy();
		c.session = session;
		// Enabling happens before naming, so a copy that cannot run takes no instance number and
		// is never attached.
		if (!c.enable())
			return null;
		// The copy still carries the original's name here, which becomes its base name.
		c.setName(c.addInstanceName());
		if (parentCopy != null)
			parentCopy.addChild(c);
		else
			ActivityManager.get().addSessionActivity(session, c);
		return c;
	}

	public void removeFromSession()
	{
		// Descendants are removed depth-first before this activity, so each still has its parent
		// while it detaches.
		for (IActivity child : getChildren())
			child.removeFromSession();
		disable();
		if (parent != null)
			parent.removeChild(this);
		else if (session != null)
			ActivityManager.get().removeSessionActivity(session, this);
		// Freeing the name comes after removal from the session set on purpose. That set finds
		// elements by compareTo, which uses the name, and renaming first would stop the removal
		// from finding the activity.
		removeInstanceName();
		session = null;
	}

	public AnalysisSession getSession()
	{
		return session;
	}

	protected void setSession(AnalysisSession session)
	{
		this.session = session;
	}

	public synchronized ArrayList<Status> getStatuses()
	{
		// Unlike getChildren, this returns the live list itself.
		return statuses;
	}

	public synchronized ArrayList<Configure> getConfigures()
	{
		return configures;
	}

	public synchronized void addConfigure(Configure configure)
	{
		configures.add(configure);
	}

	public synchronized void addStatus(Status status)
	{
		statuses.add(status);
	}

	public boolean enable()
	{
		return true;
	}

	public void disable()
	{
	}

	public void reset()
	{
	}

	public void run()
	{
		// Only the children that are not outputs run, in the order they were added.
		for (IActivity child : getActivityChildren())
			child.run();
	}

	/** Orders by name, then by creation. */
	public int compareTo(IActivity o)
	{
		// String.valueOf turns a null name into "null", so it still compares. An IActivity that is
		// not an Activity and has an equal name compares as 0.
		int c = String.valueOf(getName()).compareTo(String.valueOf(o.getName()));
		if (c != 0 || !(o instanceof Activity))
			return c;
		return Integer.compare(order, ((Activity) o).order);
	}

	public String toString()
	{
		return getName();
	}
}

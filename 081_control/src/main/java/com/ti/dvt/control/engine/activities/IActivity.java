package com.ti.dvt.control.engine.activities;

import java.util.ArrayList;

import com.ti.dvt.analysis.framework.AnalysisSession;
import com.ti.dvt.control.engine.types.Configure;
import com.ti.dvt.control.engine.types.Status;

/**
 * A node of the activities tree: an activity a provider offers (a data source, an analysis, a
 * viewer, or a category grouping others), or its copy added to an analysis session. Outputs
 * (the views an activity shows) are children too.
 */
public interface IActivity extends Comparable<IActivity>
{
	/**
	 * Names order activities in the sorted sets of session activities.
	 */
	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	/**
	 * Null at the top level.
	 */
	IActivity getParent();

	/** @return all children, outputs included */
	ArrayList<IActivity> getChildren();

	/** @return the children that are no outputs */
	ArrayList<IActivity> getActivityChildren();

	/** @return the children that are outputs */
	ArrayList<IActivity> getOutputChildren();

	void addChild(IActivity child);

	void removeChild(IActivity child);

	/** @return a copy without parent, children or session, with the same properties */
	IActivity copy();

	Object getProperty(String key);

	/**
	 * Under "dvt.actions", ActivityManager keeps the actions the activity was added with.
	 */
	void setProperty(String key, Object value);

	/**
	 * Adds a copy of the activity to a session, below the session copy of its parent, and
	 * enables it.
	 * @return the session copy, or null when it cannot be enabled
	 */
	IActivity addToSession(AnalysisSession session);

	/** Disables a session copy and removes it, with its children, from its session. */
	void removeFromSession();

	/** @return the session of a session copy, null for an activity a provider offers */
	AnalysisSession getSession();

	ArrayList<Status> getStatuses();

	ArrayList<Configure> getConfigures();

	void addConfigure(Configure configure);

	void addStatus(Status status);

	/** @return false when the activity cannot run now */
	boolean enable();

	/**
	 * Undoes enable. It runs when a session copy is removed.
	 */
	void disable();

	void reset();

	/** Runs the activity: by default its activities below it, in order. */
	void run();
}

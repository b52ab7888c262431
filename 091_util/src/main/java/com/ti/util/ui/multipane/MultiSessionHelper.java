package com.ti.util.ui.multipane;

import java.util.ArrayList;
import java.util.HashMap;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

/**
 * Keeps the views of features that show one page a debug context (CPU), and tells each feature
 * when one of its views opens or closes and when a context is added, made current or removed.
 * Views of a feature are those whose ids start with one of the feature's view id expressions.
 */
public class MultiSessionHelper implements IDEAdapterManager.IIDEAdapterManagerEventListener, IDE.IIDEEventListener
{
	/** The context of views when no CPU is current. */
	public static final String DEFAULT_CONTEXT = "DEFAULT.CONTEXT.961702508712605754";

	/**
	 * views holds the ids registered through registerView and not yet unregistered.
	 */
	static class Feature
	{
		SessionEventListener listener;
		ArrayList<String> viewIdExpressions;
		final ArrayList<String> views = new ArrayList<String>();
	}

	private static MultiSessionHelper instance;

	private final HashMap<String, Feature> features = new HashMap<String, Feature>();
	private IDE ide;

	/**
	 * The first call hooks the helper to the adapter manager and the current IDE; the lock keeps
	 * it to one instance.
	 */
	public static synchronized MultiSessionHelper getDefault()
	{
		if (instance == null)
		{
			instance = new MultiSessionHelper();
			IDEAdapterManager.addEventListener(instance);
			instance.attach();
		}
		return instance;
	}

	private void attach()
	{
		// Leaves the previous IDE first, so events come only from the current one.
		if (ide != null)
			ide.removeEventListener(this);
		ide = IDEAdapterManager.getCurrentIDE();
		if (ide != null)
			ide.addEventListener(this);
	}

	/**
	 * @return the name of the current CPU, or the default context when none is current
	 */
	public static String getCurrentCpuName()
	{
		IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
		return cpu == null ? DEFAULT_CONTEXT : cpu.getName();
	}

	/**
	 * Registers a feature and the listener of its session events.
	 * @param separateViews unused: every view of a feature gets the events
	 */
	public static void registerFeature(String feature, boolean separateViews, SessionEventListener listener, ArrayList<String> viewIdExpressions)
	{
		Feature f = new Feature();
		f.listener = listener;
		f.viewIdExpressions = viewIdExpressions;
		// Locks the shared instance, the same monitor that tellAll uses. Registering a name again
		// replaces the feature and empties its views.
		synchronized (getDefault())
		{
			getDefault().features.put(feature, f);
		}
	}

	/**
	 * Adds an open view to a feature, which is told VIEW_OPENED.
	 */
	public static void registerView(String feature, String viewId)
	{
		Feature f;
		synchronized (getDefault())
		{
			f = getDefault().features.get(feature);
			// An unknown feature or a view already registered gets no event, so VIEW_OPENED is
			// sent once per view.
			if (f == null || f.views.contains(viewId))
				return;
			f.views.add(viewId);
		}
		// Listeners are called outside the lock, so they may call back into the helper.
		tell(f, SessionEventListener.SessionEventType.VIEW_OPENED, single(viewId), getCurrentCpuName());
	}

	/**
	 * Removes a view from a feature.
	 */
	public static void unregisterView(String feature, String viewId)
	{
		synchronized (getDefault())
		{
			Feature f = getDefault().features.get(feature);
			// Sends no event; viewClosed sends VIEW_CLOSED but removes nothing.
			if (f != null)
				f.views.remove(viewId);
		}
	}

	/**
	 * Tells the feature of a view that the view closed.
	 */
	public static void viewClosed(String viewId)
	{
		// Matching is by prefix over all features, so expression "a.view" matches view "a.view:2",
		// and one view may tell several features.
		for (Feature f : featuresOf(viewId))
			tell(f, SessionEventListener.SessionEventType.VIEW_CLOSED, single(viewId), getCurrentCpuName());
	}

	private static ArrayList<Feature> featuresOf(String viewId)
	{
		ArrayList<Feature> found = new ArrayList<Feature>();
		synchronized (getDefault())
		{
			for (Feature f : getDefault().features.values())
			{
				for (String e : f.viewIdExpressions)
				{
					if (viewId.startsWith(e))
					{
						found.add(f);
						break;
					}
				}
			}
		}
		return found;
	}

	private static ArrayList<String> single(String viewId)
	{
		ArrayList<String> l = new ArrayList<String>();
		l.add(viewId);
		return l;
	}

	private static void tell(Feature f, SessionEventListener.SessionEventType type, ArrayList<String> views, String context)
	{
		f.listener.onEvent(new SessionEventListener.SessionEvent(type, views, context));
	}

	private void tellAll(SessionEventListener.SessionEventType type, String context)
	{
		ArrayList<Feature> all;
		synchronized (this)
		{
			// Features and each view list are copied under the lock and told outside it.
			all = new ArrayList<Feature>(features.values());
		}
		for (Feature f : all)
		{
			ArrayList<String> views;
			synchronized (this)
			{
				views = new ArrayList<String>(f.views);
			}
			// A feature with no registered views is not told.
			if (!views.isEmpty())
				tell(f, type, views, context);
		}
	}

	public void onIDEAdapterManagerEvent(int event)
	{
		if (event == IDEAdapterManager.EVENT_IDE_OPENED)
			attach();
	}

	public void onIDEEvent(int event, String data)
	{
		switch (event)
		{
			case IDE.EVENT_CPU_ADDED:
				// Added and removed CPUs give the event's data as context. Activation gives the
				// current CPU name, or DEFAULT_CONTEXT when none is current.
				tellAll(SessionEventListener.SessionEventType.NEW_CONTEXT, data);
				break;
			case IDE.EVENT_SESSION_ACTIVATED:
				tellAll(SessionEventListener.SessionEventType.CONTEXT_CHANGE, getCurrentCpuName());
				break;
			case IDE.EVENT_CPU_REMOVED:
				tellAll(SessionEventListener.SessionEventType.CONTEXT_REMOVED, data);
				break;
			default:
				break;
		}
	}
}

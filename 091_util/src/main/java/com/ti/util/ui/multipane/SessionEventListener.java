package com.ti.util.ui.multipane;

import java.util.ArrayList;

/**
 * Receives the session events of a feature's views: a view opened or closed, a debug context
 * (CPU) added, made current or removed.
 */
public interface SessionEventListener
{
	public enum SessionEventType
	{
		VIEW_OPENED, VIEW_CLOSED, NEW_CONTEXT, CONTEXT_CHANGE, CONTEXT_REMOVED
	}

	/**
	 * One session event: its type, the feature's views it applies to, and the context (CPU name).
	 */
	public static class SessionEvent
	{
		public final SessionEventType type;
		/**
		 * View events carry the one view. Context events carry every view the feature had
		 * registered when the event was sent, in a list built for that event.
		 */
		public final ArrayList<String> applicableViews;
		public final String applicableContext;

		public SessionEvent(SessionEventType type, ArrayList<String> applicableViews, String applicableContext)
		{
			this.type = type;
			this.applicableViews = applicableViews;
			this.applicableContext = applicableContext;
		}
	}

	void onEvent(SessionEvent event);
}

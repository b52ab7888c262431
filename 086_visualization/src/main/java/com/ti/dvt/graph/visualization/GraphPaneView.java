package com.ti.dvt.graph.visualization;

import java.util.HashMap;

import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.GraphPane;
import com.ti.dvt.ui.views.core.LineBasePane;
import com.ti.dvt.ui.views.core.PaneView;

/**
 * The view of a graph. The graph action that opens it hands it its pane (wired to the graph's data
 * model) under the view's secondary id; a view restored without one shows an empty graph.
 */
public class GraphPaneView extends PaneView
{
	public static final String ID = "com.ti.dvt.graph.visualization.GraphView";

	/**
	 * Panes waiting for their view, keyed by secondary id; each one is taken at most once.
	 */
	private static final HashMap<String, GraphPane> pendingPanes = new HashMap<String, GraphPane>();

	/**
	 * Hands the pane to the graph view with the secondary id that opens next.
	 */
	public static synchronized void setPendingPane(String secondaryId, GraphPane pane)
	{
		pendingPanes.put(secondaryId, pane);
	}

	private static synchronized GraphPane takePendingPane(String secondaryId)
	{
		// Removed as it is taken, so a view opened again under the same id can't get a pane that
		// is already in use.
		return pendingPanes.remove(secondaryId);
	}

	@Override
	protected IPane createPane()
	{
		GraphPane pane = takePendingPane(getViewSite().getSecondaryId());
		// A restored view, or one opened with no pending pane, gets an empty line graph.
		if (pane == null)
			pane = new LineBasePane();
		// The id and view part are set whichever pane was chosen.
		pane.setID(getFullId());
		pane.setViewPart(this);
		return pane;
	}
}

package com.ti.dvt.scripting.views;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.ITestable;
import com.ti.dvt.ui.views.core.DVTGraphPane;
import com.ti.dvt.ui.views.core.GraphPane;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Script-facing wrapper around a graph pane. Most getters read the pane's testable properties by
 * string key, so the pane must implement ITestable.
 */
public class GraphView extends DVTView {
	/**
	 * @param viewPart
	 *            Reference of the view part <code>IViewPart</code>
	 * @param strViewId
	 *            Id of the view <code>String</code>
	 */
	public GraphView(IViewPart viewPart, String strViewId) {
		super(viewPart, strViewId, new WorkbenchWindow(viewPart));
		// secondaryID is set only in this constructor; the four-argument constructor leaves it to
		// the superclass.
		secondaryID = viewPart.getViewSite().getSecondaryId();
	}

	public GraphView(IViewPart viewPart, String strViewId, String strPaneSet, IWorkbenchWindow workbenchWindow) {
		super(viewPart, strViewId, strPaneSet, workbenchWindow);
	}

	/**
	 * Retrieves a context menu MenuItem with the given menuPath.
	 * <p>
	 * 
	 * @param menuPath
	 *            Path of the menu item to retrieve
	 * @return IMenuAction object representing context menu MenuItem with the given
	 *         menu Path
	 */
	public IMenuAction getContextMenuAction(final String menuPath) throws ScriptingException {
		UIScripting.log();
		// The view is activated before the null check, so even a null menuPath activates it.
		activate();
		if (menuPath == null) {
			return null;
		}
		// Widget lookup must run on the SWT display thread. syncExec blocks until it finishes, so
		// r.result is ready when read below.
		SafeRunnable r = new SafeRunnable() {
			protected void safeRun() throws Exception {
				// The current pane must be a GraphPane for this cast to succeed.
				result = ObjectLocator.locateContextMenuItem(((GraphPane) getCurrentPane()).getRootCanvas(), menuPath);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		// null means no context menu item matched menuPath.
		if (r.result != null) {
			return new MenuAction((MenuItem) r.result, this);
		} else {
			return null;
		}
	}

	/**
	 * Enables testing on the graph.
	 */
	public void enableGraphTesting() {
		// The pane must implement ITestable; testing mode must be on for the testable property
		// getters to be meaningful.
		IPane pane = paneView.getPane();
		((ITestable) pane).setTestEnabled(true);
	}

	/**
	 * Disables the testing that was enabled by enableGraphTesting().
	 */
	public void disableGraphTesting() {
		IPane pane = paneView.getPane();
		((ITestable) pane).setTestEnabled(false);
	}

	/**
	 * Returns the start X coordinate of the X axis visible area.
	 * 
	 * @return start X coordinate of the X axis visible area.
	 */
	public double getVisibleStartX() {
		IPane pane = paneView.getPane();
		// Unboxing the Double means a missing "xVisibleStart" key causes a NullPointerException
		// rather than returning a default.
		return (Double) ((ITestable) pane).getTestableProperties().get("xVisibleStart");
	}

	/**
	 * Returns the end X coordinate of the X axis visible area.
	 * 
	 * @return end X coordinate of the X axis visible area.
	 */
	public double getVisibleEndX() {
		IPane pane = paneView.getPane();
		return (Double) ((ITestable) pane).getTestableProperties().get("xVisibleEnd");
	}

	/**
	 * Returns the start Y coordinate of the Y axis visible area.
	 * 
	 * @return start Y coordinate of the Y axis visible area.
	 */
	public double getVisibleStartY() {
		IPane pane = paneView.getPane();
		return (Double) ((ITestable) pane).getTestableProperties().get("yVisibleStart");
	}

	/**
	 * Returns the end Y coordinate of the Y axis visible area.
	 * 
	 * @return end Y coordinate of the Y axis visible area.
	 */
	public double getVisibleEndY() {
		IPane pane = paneView.getPane();
		return (Double) ((ITestable) pane).getTestableProperties().get("yVisibleEnd");
	}

	/**
	 * Returns labels of the X axis.
	 * 
	 * @return labels of the X axis.
	 */
	public String[] getLabelsX() {
		IPane pane = paneView.getPane();
		// The array is returned as stored in the pane's property map. A missing key returns null.
		return (String[]) ((ITestable) pane).getTestableProperties().get("xLabelText");
	}

	/**
	 * Returns labels of the Y axis.
	 * 
	 * @return labels of the Y axis.
	 */
	public String[] getLabelsY() {
		IPane pane = paneView.getPane();
		return (String[]) ((ITestable) pane).getTestableProperties().get("yLabelText");
	}

	public HashMap<String, ArrayList<DVTGraphPane.TooltipInfo>> getTooltips() {
		IPane pane = paneView.getPane();
		// The cast is unchecked: the map is keyed by channel name, and a wrong stored type fails
		// only when entries are used.
		return (HashMap<String, ArrayList<DVTGraphPane.TooltipInfo>>) ((ITestable) pane).getTestableProperties().get(
				"Tooltips");
	}

	public ArrayList<DVTGraphPane.TooltipInfo> getChannelTooltips(String channelName) {
		// Returns null when no tooltips exist for channelName.
		return getTooltips().get(channelName);
	}

	public double[][] getDataX() {
		IPane pane = paneView.getPane();
		// Returns the pane's X data per channel as stored under "xData", or null if absent.
		return (double[][]) ((ITestable) pane).getTestableProperties().get("xData");
	}

	public double[][] getDataY() {
		IPane pane = paneView.getPane();
		return (double[][]) ((ITestable) pane).getTestableProperties().get("yData");
	}
}

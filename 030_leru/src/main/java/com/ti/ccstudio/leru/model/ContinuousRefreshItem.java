package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.leru.Activator;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.swt.SWT;
import org.eclipse.ui.services.IServiceLocator;

/**
 * This contribution item implements the Continuous Refresh action as a toggle
 * button that lives on the Register View and Expression View toolbars.
 *
 * The item is only visible while the view part can be continuously refreshed.
 */
public class ContinuousRefreshItem extends AbstractContributionItem {
	/**
	 * Created once and reused across initialize calls; dispose nulls it.
	 */
	private IDebugContextListener dclistener;

	/**
	 * Constructor for the Continuous Refresh toggle action contribution item.
	 */
	public ContinuousRefreshItem() {
		super();
		// Only sets appearance fields, so it is safe to call from both constructors before
		// initialize.
		initParms();
	}

	/**
	 * Constructor for the Continuous Refresh toggle action contribution item.
	 *
	 * @param id
	 *            An id for this contribution item.
	 */
	public ContinuousRefreshItem(String id) {
		super(id);
		initParms();
	}

	/*
	 * Initialize instance variables that control basic appearance. Do not touch
	 * behaviors in here.
	 */
	void initParms() {
		cmdId = "com.ti.ccstudio.leru.continuousrefresh";
		extendingPluginId = Activator.getDefault().getBundle()
				.getSymbolicName();
		iconPath = "icons/continuousrefresh.gif"; //$NON-NLS-1$
		label = ExtMsg.ContinuousRefreshItem_Label;
		tooltip = ExtMsg.ContinuousRefreshItem_Label;
		style = SWT.CHECK;
		mode = 0;
	}

	/**
	 * Updates the visibility of this toolbar item whenever the debug context
	 * changes.
	 */
	class MyDebugContextListener implements IDebugContextListener {

		@Override
		public void debugContextChanged(DebugContextEvent event) {
			boolean flag = evaluateVisibility();
			// updateVisibility returns the previous visibility, so the restart below fires only on
			// a hidden-to-visible change.
			boolean oldflag = updateVisibility(flag);
			// Restart the refresh when the item becomes visible while
			// checked
			if (flag && !oldflag && widget != null && !widget.isDisposed()
					&& checkedState) {
				// Restarts refresh only when the widget is live and still checked, because the
				// task may have stopped while the item was hidden.
				ContinuousRefresh.execute2(part, checkedState);
			}
		}
	}

	boolean evaluateVisibility() {
		return RefreshTester.test2(part, "canContinuousRefresh");
	}

	/**
	 * Initialize this item. Sets up the visibility of the toggle button and
	 * attaches a debug context listener so that we can maintain its correct
	 * condition.
	 */
	@Override
	public void initialize(IServiceLocator sl) {
		super.initialize(sl);

		setVisible(evaluateVisibility());

		if (dclistener == null) {
			dclistener = new MyDebugContextListener();
		}
		// The listener is added on every initialize call; dispose removes it.
		DebugUITools.addPartDebugContextListener(site, dclistener);
	}

	/**
	 * Remove the debug context listener from the site so that we do not
	 * continue to track context changes.
	 */
	@Override
	public void dispose() {
		DebugUITools.removePartDebugContextListener(site, dclistener);
		dclistener = null;
		super.dispose();
	}
}

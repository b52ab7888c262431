package com.ti.dvt.ui.views.core;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;

/**
 * Applies a pane's filter to its records: the pane then shows the records the filter passes.
 */
public class FilterSortJob extends Job
{
	private final Pane pane;
	/**
	 * Volatile: written by the scheduling thread, read by the job's thread.
	 */
	private volatile boolean refresh;

	public FilterSortJob(Pane pane)
	{
		super("Filter"); //$NON-NLS-1$
		this.pane = pane;
		// A system job, so the progress views do not show it.
		setSystem(true);
	}

	/**
	 * Schedules the filter.
	 *
	 * @param restart whether a run in progress is cancelled first
	 * @param delay the delay in milliseconds
	 * @param refresh whether the pane shows its records again when the filter is applied
	 */
	public void schedule(boolean restart, long delay, boolean refresh)
	{
		// A cancelled run returns CANCEL_STATUS at its next record, before it sets any indices.
		if (restart)
			cancel();
		this.refresh = refresh;
		schedule(delay);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		Object prop = pane.getProperties();
		FilterInfo filter = prop instanceof PaneProp ? ((PaneProp) prop).getFilterInfo() : null;
		AbstractDataProvider dp = pane.getDataProvider();
		Object input = pane.getInput();
		int[] indices = null;
		// With the filter off or nothing to filter, null indices are set, which clears any
		// previous result.
		if (filter != null && filter.isEnable() && dp != null && input != null && dp.getFormat(input) != null)
		{
			FilterExpressionHelper.Expression expression;
			try
			{
				expression = FilterExpressionHelper.parse(filter.getExpression());
			}
			catch (IllegalArgumentException e)
			{
				// A bad expression leaves the previous indices in place.
				return new Status(IStatus.ERROR, DvtUIPlugin.PLUGIN_ID, e.getMessage());
			}
			IDataProvider.IFormat format = dp.getFormat(input);
			ArrayList<Integer> passed = new ArrayList<Integer>();
			int count = dp.getItemCount(input);
			for (int i = 0; i < count; i++)
			{
				// Checked at every record, so a restart stops a long run quickly.
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				if (expression.matches(dp, input, format, i))
					passed.add(Integer.valueOf(i));
			}
			indices = new int[passed.size()];
			for (int i = 0; i < indices.length; i++)
				indices[i] = passed.get(i).intValue();
		}
		// Set even when refresh is false; refresh only decides whether the pane is told.
		pane.setFilteredIndices(indices);
		if (refresh)
			pane.filterApplied();
		return Status.OK_STATUS;
	}
}

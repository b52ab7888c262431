package com.ti.dvt.ui.views.core;

import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;

/**
 * A pane that shows the records of its input through a data provider, those its filter passes
 * (applied by its filter job), with the action bars of its view and optional status and progress
 * lines.
 */
public abstract class Pane implements IPane
{
	private Object properties;
	/**
	 * Created lazily under the pane's lock, so each pane has at most one job.
	 */
	private FilterSortJob filterSortJob;
	/** the records the filter passes, or null: all */
	private int[] filteredIndices;

	/** the status line of the pane, or null when it has none */
	protected Label statusText;
	/** the progress line of the pane, or null when it has none */
	protected Label progressText;
	/** the icon of the status line, or null when the pane has none */
	protected Label statusIcon;

	public abstract AbstractDataProvider getDataProvider();

	/**
	 * Shows the records again after the filter was applied.
	 */
	protected abstract void filterApplied();

	/** @return the pane's properties (a PaneProp for a pane of a view model) */
	public Object getProperties()
	{
		return properties;
	}

	public void setProperties(Object properties)
	{
		this.properties = properties;
	}

	public synchronized FilterSortJob getFilterSortJob()
	{
		if (filterSortJob == null)
			filterSortJob = new FilterSortJob(this);
		return filterSortJob;
	}

	public synchronized void cancelFilterSortJob()
	{
		if (filterSortJob != null)
			filterSortJob.cancel();
	}

	/** @return the action bars of the pane's view, or null when it is in none */
	public IActionBars getPaneActionBars()
	{
		IPaneViewPart part = getViewPart();
		// Only a workbench view part has a site to take action bars from.
		return part instanceof IViewPart ? ((IViewPart) part).getViewSite().getActionBars() : null;
	}

	public Label getStatusText()
	{
		return statusText;
	}

	public Label getProgressText()
	{
		return progressText;
	}

	/** @return the icon of the status line, or null when the pane has none */
	public Label getStatusIcon()
	{
		return statusIcon;
	}

	/** Lays the status line out again after its text or icon changed. */
	public void forceStatusRedraw()
	{
		// layout(true) lays the parent out again so a changed text or icon gets its new size.
		if (statusText != null && !statusText.isDisposed())
			statusText.getParent().layout(true);
	}

	/**
	 * Set by the filter job; package-private so only this package replaces the row mapping. Null
	 * shows every record in order.
	 */
	synchronized void setFilteredIndices(int[] indices)
	{
		filteredIndices = indices;
	}

	/** @return the number of rows: the records the filter passes */
	public synchronized int getRowCount()
	{
		// With a filter this is the number of records passed, zero included; without one, the
		// provider's item count, or 0 with no provider or input.
		if (filteredIndices != null)
			return filteredIndices.length;
		AbstractDataProvider dp = getDataProvider();
		return dp == null || getInput() == null ? 0 : dp.getItemCount(getInput());
	}

	/** @return the index of the record a row shows */
	public synchronized int getRecordIndex(int row)
	{
		// Without a filter, row and record index are the same; with one, a row past the filtered
		// records throws ArrayIndexOutOfBoundsException.
		return filteredIndices != null ? filteredIndices[row] : row;
	}
}

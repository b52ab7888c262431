package com.ti.ccstudio.debug.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;

/**
 * A factory to encapsulate and return the main components of a trace viewer
 * presentation. These components include a label provider and column
 * presentation.
 * <p>
 * This interface may be implemented by clients customizing the appearance of a
 * trace viewer.
 * </p>
 */
public interface ITracePresentationFactory {

	/**
	 * Returns an <code>ITraceLabelProvider</code> for the provided trace
	 * manager.
	 * 
	 * @param manager
	 *            The trace manager to gather the <code>ITraceLabelProvider</code>
	 *            from.
	 * @return an <code>ITraceLabelProvider</code> from the provided trace
	 *         manager.
	 */
	ITraceLabelProvider getRowLabelProvider(ITraceManager manager);

	/**
	 * Returns the column presentation id given the provided trace manager.
	 * 
	 * @param manager
	 *            The manager to gather an id from.
	 * @return the id of the column presentation specified in the provided
	 *         manager.
	 */
	public String getColumnPresentationId(ITraceManager manager);

	/**
	 * Creates and returns an <code>ITraceColumnPresentation</code> given the
	 * provided manager.
	 * 
	 * @param manager
	 *            The manager used to create the column presentation. This may be
	 *            used by the factory implementor to customize the columns of the
	 *            viewer presentation.
	 * @return an appropriate <code>ITraceColumnPresentation</code> based on the
	 *         provided manager.
	 */
	public ITraceColumnPresentation createColumnPresentation(final ITraceManager manager);
}

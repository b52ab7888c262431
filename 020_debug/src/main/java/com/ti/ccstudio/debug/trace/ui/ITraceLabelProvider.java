package com.ti.ccstudio.debug.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceRow;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

/**
 * An interface encapsulating the label provider of a trace viewer.
 * <p>
 * This interface may be implemented by clients customizing the appearance of a
 * trace viewer.
 * </p>
 */
public interface ITraceLabelProvider {

	/**
	 * Computes and returns the labels of the row
	 * 
	 * @param row
	 *            The row for which labels are to be computed
	 * @param presentationContext
	 *            The context to use when computing labels.
	 * @return The row labels, as an array of strings. This array should match
	 *         the length of columns provided by this label provider's column
	 *         presentation.
	 */
	 String [] getLabels(final ITraceRow row, IPresentationContext presentationContext);
}

package com.ti.ccstudio.debug.trace.ui;

/**
 * An interface encapsulating the column presentation of a trace viewer.
 * <p>
 * This interface may be implemented by clients customizing the appearance of a
 * trace viewer.
 * </p>
 */
public interface ITraceColumnPresentation {

	/**
	 * Returns this presentation's column identifiers.
	 * <p>
	 * All identifiers that are returned should be unique across all
	 * <code>ITraceColumnPresentation</code> instances.
	 * </p>
	 * 
	 * @return an array of column identifiers, or <code>null</code>
	 */
	public String[] getColumnIds();

	/**
	 * Returns the column header for the column with the given id.
	 * 
	 * @param columnId the id of the column.  This is one of the ids returned by <code>getColumnIds</code>.
	 * 
	 * @return the column header
	 */
	public String getHeader(String columnId);
}

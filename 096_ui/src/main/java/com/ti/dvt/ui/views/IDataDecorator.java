package com.ti.dvt.ui.views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A filtered and sorted view of an input, made by a data provider.
 */
public interface IDataDecorator
{
	/**
	 * Filter expression, sort field and order.
	 */
	public static class FilterSortInfo
	{
		/**
		 * Null means no filter.
		 */
		public String filterExpression = null;
		/** The field to sort by; -1 for none. */
		public int iField = -1;
		public boolean ascendingSortOrder = true;

		public FilterSortInfo()
		{
		}

		public FilterSortInfo(String filterExpression, int iField, boolean ascendingSortOrder)
		{
			this.filterExpression = filterExpression;
			this.iField = iField;
			this.ascendingSortOrder = ascendingSortOrder;
		}
	}

	/**
	 * Where a time lies in the input.
	 */
	public static class TimeIndexInfo
	{
		public int index;
		public long time;

		public TimeIndexInfo(int index, long time)
		{
			this.index = index;
			this.time = time;
		}
	}

	/**
	 * The range of a field's values.
	 */
	public static class MinMaxInfo
	{
		/**
		 * NaN until a value of the field has been seen.
		 */
		public double min = Double.NaN;
		public double max = Double.NaN;
	}

	void setInput(Object newInput);

	Object getInput();

	void setProperties(Object properties);

	void setProgressFeedback(IProgressFeedback feedback);

	/**
	 * Filters by the expression, keeping the sort.
	 */
	default void setFilterExpression(String filterCondition)
	{
		// Keeps the sort field but resets the order to ascending.
		setFilterNSortInfo(new FilterSortInfo(filterCondition, getSortByField(), true));
	}

	/**
	 * @return null when the expression is valid, else the error
	 */
	String validateExpression(String filterCondition);

	/**
	 * Sorts by the field (-1 for none), ascending.
	 */
	default void setSortByField(int iField)
	{
		// Also clears the filter expression, since it passes null.
		setFilterNSortInfo(new FilterSortInfo(null, iField, true));
	}

	int getSortByField();

	void setAscendingSortOrder(boolean ascendingSortOrder);

	int getCursorPosition();

	void setCursorPosition(int pos);

	boolean canContinue(long worked, long total);

	HashMap<String, ArrayList<Integer>> getBufferIndex();

	TreeMap<Long, TimeIndexInfo> getTimeIndex();

	Vector<String> getAutodiscoveredChannels();

	HashMap<String, MinMaxInfo> getMinMaxInfos();

	boolean setFilterNSortInfo(FilterSortInfo filterSortInfo);

	/**
	 * Each lock is to be matched by an unlock.
	 */
	void lock();

	void unlock();
}

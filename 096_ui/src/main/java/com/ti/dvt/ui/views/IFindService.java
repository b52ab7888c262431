package com.ti.dvt.ui.views;

/**
 * Finds the items of an input that match a field value or an expression.
 */
public interface IFindService
{
	void setInput(Object newInput);

	void setProgressFeedback(IProgressFeedback feedback);

	boolean getForward();

	void setForward(boolean forward);

	int getMatchedItemsLimit();

	void setMatchedItemsLimit(int limit);

	boolean getWrap();

	void setWrap(boolean wrap);

	/**
	 * The item a search starts from; getForward and getWrap give the direction and whether the
	 * search wraps at the ends.
	 */
	int getStartAt();

	void setStartAt(int item);

	int[] getFoundItems();

	/** @return the first item found, -1 when none */
	int findByExpression(String expr);

	int findByField(int field, String text, boolean caseSensitive, boolean exact);

	int findByField(int field, double value);

	int findByField(int field, long value, int bitsMask);
}

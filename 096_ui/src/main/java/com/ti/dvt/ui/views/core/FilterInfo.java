package com.ti.dvt.ui.views.core;

/**
 * The filter of a pane's records: an expression (see FilterExpressionHelper) and whether it is on.
 */
public class FilterInfo
{
	/**
	 * The empty default fails to parse, so enabling the filter before setting an expression makes
	 * FilterSortJob end with an error status.
	 */
	private String expression = "";
	private boolean enable;

	public String getExpression()
	{
		return expression;
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
	}

	public boolean isEnable()
	{
		return enable;
	}

	public void setEnable(boolean enable)
	{
		this.enable = enable;
	}
}

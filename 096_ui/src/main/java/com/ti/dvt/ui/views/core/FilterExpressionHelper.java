package com.ti.dvt.ui.views.core;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ti.dvt.ui.views.IDataProvider;

/**
 * Filter expressions: comparisons "field op value" (op one of ==, !=, &lt;, &lt;=, &gt;, &gt;=)
 * joined by &amp;&amp; and ||, &amp;&amp; binding closer. A value compares as a number when both
 * sides are numbers, else as text; quotes around a value are dropped.
 */
public class FilterExpressionHelper
{
	/**
	 * The lazy field group stops at the first operator, and <= is tried before <, so "a<=1" gives
	 * a, <=, 1. A value may hold spaces and further operators.
	 */
	private static final Pattern TERM = Pattern.compile("\\s*(.+?)\\s*(==|!=|<=|>=|<|>)\\s*(.*?)\\s*"); //$NON-NLS-1$

	/**
	 * A comparison of a field with a value.
	 */
	static class Term
	{
		final String field;
		final String op;
		final String value;

		Term(String field, String op, String value)
		{
			this.field = field;
			this.op = op;
			this.value = value;
		}

		boolean matches(IDataProvider dp, Object input, IDataProvider.IFormat format, int item)
		{
			int index;
			try
			{
				// An unknown field fails only this term, not the parse.
				index = format.findField(field);
			}
			catch (NoSuchFieldException e)
			{
				return false;
			}
			Object dataField = dp.getDataField(input, item, index);
			// Missing or invalid data never passes, not even with !=.
			if (dataField == null || !dp.isFieldValid(dataField))
				return false;
			int cmp;
			Double number = toNumber(value);
			// Compares as numbers only when the value parses and the field is numeric. Example:
			// "0x10" equals a field of 16.
			if (number != null && (dp.isIntegral(dataField) || dp.isFloating(dataField)))
				cmp = Double.compare(dp.convertToDouble(dataField), number.doubleValue());
			else
				cmp = String.valueOf(dp.convertToLongOrString(dataField)).compareTo(value);
			if (op.equals("==")) //$NON-NLS-1$
				return cmp == 0;
			if (op.equals("!=")) //$NON-NLS-1$
				return cmp != 0;
			if (op.equals("<")) //$NON-NLS-1$
				return cmp < 0;
			if (op.equals("<=")) //$NON-NLS-1$
				return cmp <= 0;
			if (op.equals(">")) //$NON-NLS-1$
				return cmp > 0;
			// Only >= is left, since TERM admits no other operator.
			return cmp >= 0;
		}
	}

	/**
	 * A parsed expression: alternatives of conjunctions of terms.
	 */
	static class Expression
	{
		final ArrayList<ArrayList<Term>> alternatives = new ArrayList<ArrayList<Term>>();

		boolean matches(IDataProvider dp, Object input, IDataProvider.IFormat format, int item)
		{
			for (ArrayList<Term> all : alternatives)
			{
				boolean match = true;
				for (Term t : all)
				{
					if (!t.matches(dp, input, format, item))
					{
						match = false;
						// The first failing term ends its conjunction.
						break;
					}
				}
				if (match)
					return true;
			}
			return false;
		}
	}

	/**
	 * @return null when the expression can filter the input, else why it can't
	 */
	public static String expressionValidate(String expression, Object input)
	{
		// A null input is reported before the syntax is checked.
		if (input == null)
			return "The view has no data to filter"; //$NON-NLS-1$
		try
		{
			parse(expression);
			return null;
		}
		catch (IllegalArgumentException e)
		{
			return e.getMessage();
		}
	}

	/**
	 * @throws IllegalArgumentException naming the part that is not a comparison
	 */
	static Expression parse(String expression)
	{
		Expression e = new Expression();
		// Splitting on || before && is what makes && bind closer: "a==1 && b==2 || c==3" reads as
		// (a && b) || c. There are no parentheses, and quotes do not protect || or &&.
		for (String alternative : expression.split("\\|\\|")) //$NON-NLS-1$
		{
			ArrayList<Term> terms = new ArrayList<Term>();
			for (String term : alternative.split("&&")) //$NON-NLS-1$
			{
				Matcher m = TERM.matcher(term);
				// An empty value is rejected, but "" passes and unquotes to empty.
				if (!m.matches() || m.group(3).length() == 0)
					throw new IllegalArgumentException("Not a comparison: " + term.trim()); //$NON-NLS-1$
				terms.add(new Term(m.group(1), m.group(2), unquote(m.group(3))));
			}
			e.alternatives.add(terms);
		}
		return e;
	}

	private static String unquote(String value)
	{
		// Only a matching pair is dropped: "'a\"" stays as it is.
		if (value.length() >= 2 && (value.startsWith("\"") && value.endsWith("\"") || value.startsWith("'") && value.endsWith("'"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return value.substring(1, value.length() - 1);
		return value;
	}

	private static Double toNumber(String value)
	{
		try
		{
			// Hex must fit a long; "0xFF" gives 255.0. Double.valueOf also takes forms such as
			// "1e3" and "NaN".
			if (value.startsWith("0x") || value.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
				return Double.valueOf(Long.parseLong(value.substring(2), 16));
			return Double.valueOf(value);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}

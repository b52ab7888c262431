package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;

/**
 * Base object for expression entries.
 */
@Immutable
class ExprMeta 
{
	// Final and Immutable: Only getter methods
	private final String expression;
	private final String relname;
	private final IExpressions2.CastInfo castInfo;
	private final int exprStart;
	private final int exprEnd;

	/**
	 * Single expression without cast information
	 * @param fullexpression The fully qualified canonical expression.
	 * @param name The relative name of the field.
	 */
	ExprMeta(String fullexpression, String name)
	{
		// -1 marks no range, so getRequestExpression returns the full expression.
		this(fullexpression, name, null, -1, -1);
	}

	/**
	 * Expression with optional cast information and an optional range of the
	 * expression string that is used for requests.
	 * @param fullexpression The fully qualified canonical expression.
	 * @param name The relative name of the field.
	 * @param castinfo The casting information if any that maps the expression to an array.
	 * @param exprstart Start of the request expression within the full expression, or -1.
	 * @param exprend End of the request expression within the full expression, or -1.
	 */
	ExprMeta(String fullexpression, String name, IExpressions2.CastInfo castinfo, int exprstart, int exprend)
	{
		this.expression = fullexpression;
		this.relname = name;
		this.castInfo = castinfo;
		this.exprStart = exprstart;
		this.exprEnd = exprend;
	}
	
	/**
	 * Expression canonical context
	 */
	String getUID()
	{
		return expression;
	}

	/**
	 * Expression string
	 */
	String getExpression()
	{
		return expression;
	}
	
	/**
	 * Relative display name
	 */
	String getRelativeName()
	{
		return relname;
	}
	
	/**
	 * Inner expression string used for request
	 */
	String getRequestExpression()
	{
		String oe = getExpression();

		// The range applies only when both bounds are set and the end fits the string; otherwise
		// the whole expression is used.
		if(exprStart>=0 && exprEnd>=0 && exprEnd<=oe.length())
		{
			return oe.substring(exprStart, exprEnd);
		}
		else
		{
			return oe;
		}

	}
	
	/**
	 * Cast information if any.  Null if none.
	 */
	IExpressions2.CastInfo getCastInfo()
	{
		return castInfo;
	}
	
}

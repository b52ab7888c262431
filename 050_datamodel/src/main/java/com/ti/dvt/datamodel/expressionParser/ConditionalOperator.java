/*
 * Implements condition ? a : b with three children: the condition from setLeftOperand, the true
 * branch from setMiddleOperand and the false branch from setRightOperand. getReturnType must run
 * before evaluate, because it checks that the condition is boolean and wraps branches of differing
 * numeric types in conversion nodes so that both yield one type. It reports itself to the parser
 * as a pre-operator, a post-operator and right-associative.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

import java.io.PrintStream;

class ConditionalOperator extends Operator {
	/**
	 * Condition subexpression, stored by setLeftOperand; it must yield a BooleanFlag.
	 */
	IExpression condition;
	/**
	 * Value returned when the condition is true, despite the l prefix; set by setMiddleOperand.
	 */
	protected IExpression lParam;
	protected IExpression rParam;
	private IDataField result;

	public ConditionalOperator() {
		setPrecedence(1000);
	}
	@Override
	public void setRightOperand(IExpression subExpression) {
		rParam = subExpression;
	}
	@Override
	public IExpression getRightOperand() {
		return rParam;
	}
	@Override
	public void setLeftOperand(IExpression operand) {
		condition = operand;
	}
	public void setMiddleOperand(IExpression subExpression) {
		lParam = subExpression;
	}

	@Override
	public IDataField evaluate(IDataField[] input) {
		// both branches are always evaluated; only the selected one is returned
		if(((BooleanFlag)condition.evaluate(input)).getFlag())
		{
			rParam.evaluate(input);
			return lParam.evaluate(input);
		}
		lParam.evaluate(input);
		return rParam.evaluate(input);
	}

	@Override
	public IDataField getReturnType(IChannelDescriptor fmt, DataModel model) throws ParseException {
		// The condition is type-checked first, so a non-boolean test is reported before the branch
		// types are examined.
		if(!(condition.getReturnType(fmt, model) instanceof BooleanFlag))
			throw new ParseException("Left of conditional '?' does not evaluate to a boolean",
					token.getStartPos(), token.getEndPos());
		IDataField lType = lParam.getReturnType(fmt, model);
		IDataField rType = rParam.getReturnType(fmt, model);
		// Identical classes need no conversion, and two Label types return the right branch's
		// type. Any other non-numeric pairing falls through to the mismatch error.
		if(rType.getClass() == lType.getClass())
			return lType;
		else if(rType instanceof Label && lType instanceof Label)
			return rType;
		else if(rType instanceof Number && lType instanceof Number)
		{
			// Conversion checks FloatingPoint, then LongInt, then ULong, and wraps only the other
			// branch. For example, a LongInt true branch with a ULong false branch wraps the false
			// branch in ToLongInt and returns a LongInt.
			Operator converter;
			if(rType instanceof FloatingPoint)
			{
				converter = new ToFloat(null);
				converter.setRightOperand(lParam);
				lParam = converter;
				return lParam.getReturnType(fmt, model);
			}
			else if(lType instanceof FloatingPoint)
			{
				converter = new ToFloat(null);
				converter.setRightOperand(rParam);
				rParam = converter;
				return rParam.getReturnType(fmt, model);
			}
			else if(rType instanceof LongInt)
			{
				converter = new ToLongInt(null);
				converter.setRightOperand(lParam);
				lParam = converter;
				return lParam.getReturnType(fmt, model);
			}
			else if(lType instanceof LongInt)
			{
				converter = new ToLongInt(null);
				converter.setRightOperand(rParam);
				rParam = converter;
				return rParam.getReturnType(fmt, model);
			}
			else if(rType instanceof ULong)
			{
				converter = new ToULong(null);
				converter.setRightOperand(lParam);
				lParam = converter;
				return lParam.getReturnType(fmt, model);
			}
			else 
			{
				// Reached when neither branch is FloatingPoint or LongInt and the false branch is
				// not ULong. The false branch is always converted, and the true branch is
				// converted too unless it is already ULong, so both end as ULong.
				converter = new ToULong(null);
				converter.setRightOperand(rParam);
				rParam = converter;
				if(lType instanceof ULong)
					return rParam.getReturnType(fmt, model);
				rParam.getReturnType(fmt, model);				
				converter = new ToULong(null);
				converter.setRightOperand(lParam);
				lParam = converter;
				return lParam.getReturnType(fmt, model);
			}
		}
		throw new ParseException("Type mis-match.\nBoth operands of this operator must be of the same data type.",
				token.getStartPos(), token.getEndPos());
	}

	@Override
	public void printParseTree(String indent, PrintStream out)
	{
		String output = toString();
		condition.printParseTree(indent+"  ", out);
		out.println(indent + "?");
		String childIndent = indent + "    ";
		lParam.printParseTree(childIndent, out);
		out.println(indent + "  :");
		rParam.printParseTree(childIndent, out);
	}

	@Override
	public String toString() {
		return "?:";
	}
	@Override
	public boolean isPreOperator() {
		return true;
	}
	@Override
	public boolean isPostOperator() {
		return true;
	}
	public boolean isCastOperator() {
		return false;
	}
	@Override
	public boolean isRightAssociative() {
		return true;
	}
}

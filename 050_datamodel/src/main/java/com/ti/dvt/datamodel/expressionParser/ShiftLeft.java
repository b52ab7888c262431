/*
 * Shifts its left operand left by the bit count given in its right operand and writes into a
 * result field that every evaluation reuses. Only signed and unsigned long evaluators are set.
 * createResultStorage allocates the LongInt or ULong that the chosen evaluator casts to.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/*
 * Implements a bit shift left of the first operand, the number of times indicated by the second operand
 */
class ShiftLeft extends BinaryOperator
{
	public ShiftLeft(Token token)
	{
		setShiftOperator();
		this.token = token;
		setPrecedence(Precedence.ShiftLeft);
		
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// The count is cut to int, and a long shift uses only its low six bits, so a shift
				// by 64 leaves the value unchanged and a shift by 65 shifts by 1.
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((LongInt)result).setLong(lValue.longValue() << ((int) rValue.longValue()));
				return result;
			}};
		// This produces the same bits as the signed evaluator; only the result type differs.
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((ULong)result).setLong(lValue.longValue() << ((int) rValue.longValue()));
				return result;
			}};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) 
	{
		if(evaluator == intPrecisionEvaluator)
			result =  new LongInt();
		else if(evaluator == uintPrecisionEvaluator)
			result =  new ULong();
		return result;
	}
	
	public String toString() {return "<<";}

	private IDataField result;
}

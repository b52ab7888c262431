/*
 * Shifts its left operand right by the bit count in its right operand and writes into a result
 * field that every evaluation reuses. Signed precision uses an arithmetic shift and unsigned
 * precision uses a logical one. createResultStorage pairs each evaluator with the LongInt or ULong
 * it casts to.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/*
 * Performs a bit shift right on the first operand by the amount of bit positions specified by the second operand
 */
class ShiftRight extends BinaryOperator
{
	public ShiftRight(Token token)
	{
		setShiftOperator();
		this.token = token;
		setPrecedence(Precedence.ShiftRight);
		
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// As with a left shift, only the low six bits of the count take effect.
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((LongInt)result).setLong(lValue.longValue() >> ((int) rValue.longValue()));
				return result;
			}};
		// A logical shift fills with zeros, so -8 shifted by 1 becomes a large positive value,
		// whereas the signed evaluator gives -4.
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((ULong)result).setLong(lValue.longValue() >>> ((int) rValue.longValue()));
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
	
	public String toString() {return ">>";}

	private IDataField result;
}

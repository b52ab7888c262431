/*
 * Multiplies the value of its left operand by the value of its right operand and writes the
 * product into one result field that every evaluation reuses. The constructor builds one evaluator
 * for each precision: floating, signed long and unsigned long. createResultStorage is handed one
 * of these evaluators and allocates the matching result type, which that evaluator later casts
 * back to. So storage must be created for an evaluator before that evaluator runs.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/*
 * Performs a multiplication operation on the two operands in order to form the result of the expression
 */
class Multiply extends BinaryOperator
{
	public Multiply(Token token)
	{
		this.token = token;
		setPrecedence(Precedence.Multiply);
		floatingPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// The right operand is evaluated before the left, and both must yield Number
				// instances or the cast fails.
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((FloatingPoint)result).assign(lValue.doubleValue() * rValue.doubleValue());
				return result;
			}};
		// Integer products wrap on long overflow; for example, 2^62 * 4 gives 0.
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((LongInt)result).setLong(lValue.longValue() * rValue.longValue());
				return result;
			}};
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number) rParam.evaluate(input);
				Number lValue = (Number) lParam.evaluate(input);
				((ULong)result).setLong(lValue.longValue() * rValue.longValue());
				return result;
			}};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) 
	{
		// An evaluator that matches none of the three leaves result unchanged and returns it.
		if(evaluator == floatingPrecisionEvaluator)
			result = new FloatingPoint();
		else if(evaluator == intPrecisionEvaluator)
			result = new LongInt();		
		else if(evaluator == uintPrecisionEvaluator)
			result = new ULong();
		return result;
	}
	
	public String toString() {return "*";}

	private IDataField result;
}

/*
 * Implements / for floating, signed long and unsigned long operands. Each evaluator reads the
 * right operand, then the left, divides, and writes into the result field that createResultStorage
 * allocated for that evaluator. On ArithmeticException the result is marked divide-by-zero instead
 * of throwing.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

class Divide extends BinaryOperator {
	private IDataField result;

	public Divide(Token token) {
		this.token = token;
		setPrecedence(5);
		floatingPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				try
				{
					((FloatingPoint)result).assign(lValue.doubleValue() / rValue.doubleValue());
				}
				catch(ArithmeticException e)
				{
					((FloatingPoint)result).setDivideByZero();					
				}
				return result;
			}
		};
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				try
				{
					((LongInt)result).setLong(lValue.longValue() / rValue.longValue());
				}
				catch(ArithmeticException e)
				{
					((LongInt)result).setDivideByZero();					
				}
				return result;
			}
		};
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				try
				{
					((ULong)result).setLong(lValue.longValue() / rValue.longValue());
				}
				catch(ArithmeticException e)
				{
					((ULong)result).setDivideByZero();					
				}
				return result;
			}
		};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) {
		// Picks the result class by evaluator identity. The stored object is reused for every
		// later evaluation.
		if(evaluator == floatingPrecisionEvaluator)
			result = new FloatingPoint();
		else if(evaluator == intPrecisionEvaluator)
			result = new LongInt();
		else if(evaluator == uintPrecisionEvaluator)
			result = new ULong();
				
		return result;
	}

	@Override
	public String toString() {
		return "/";
	}
}

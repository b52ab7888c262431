/*
 * Implements the | operator for signed long, unsigned long and boolean operands, with one
 * anonymous evaluator per operand type. Each evaluator evaluates the right operand, then the left,
 * ORs their values and writes the answer into the single result field. It returns that same object
 * on every call.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

class BitwiseOR extends BinaryOperator {
	/**
	 * Null until createResultStorage runs. Its concrete class must match the evaluator in use, or
	 * the casts in the evaluators fail.
	 */
	private IDataField result;

	public BitwiseOR(Token token) {
		this.token = token;
		setPrecedence(12);
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				((LongInt)result).setLong(lValue.longValue() | rValue.longValue());
				return result;
			}
		};
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				((ULong)result).setLong(lValue.longValue() | rValue.longValue());
				return result;
			}
		};
		booleanEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				BooleanFlag rValue = (BooleanFlag)rParam.evaluate(input);
				BooleanFlag lValue = (BooleanFlag)lParam.evaluate(input);
				((BooleanFlag)result).setFlag(lValue.getFlag()|rValue.getFlag());
				return result;
			}
		};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) {
		// Evaluators are matched by identity. Any other evaluator leaves result as it was.
		if(evaluator == intPrecisionEvaluator)
			result = new LongInt();
		else if(evaluator == uintPrecisionEvaluator)
			result = new ULong();
		else if(evaluator == booleanEvaluator)
			result = new BooleanFlag();
		return result;
	}

	@Override
	public String toString() {
		return "|";
	}
}

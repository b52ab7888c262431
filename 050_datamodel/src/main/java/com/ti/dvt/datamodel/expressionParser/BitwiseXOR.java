/*
 * Implements the ^ operator for signed long, unsigned long and boolean operands through three
 * anonymous evaluators. Each reads the right operand before the left, combines the values with
 * exclusive OR and stores the answer in the shared result field. createResultStorage must first
 * allocate that field with the class matching the chosen evaluator.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

class BitwiseXOR extends BinaryOperator {
	private IDataField result;

	public BitwiseXOR(Token token) {
		this.token = token;
		// Precedence 11 is one below the OR operator's 12.
		setPrecedence(11);
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				((LongInt)result).setLong(lValue.longValue() ^ rValue.longValue());
				return result;
			}
		};
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				((ULong)result).setLong(lValue.longValue() ^ rValue.longValue());
				return result;
			}
		};
		booleanEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				BooleanFlag rValue = (BooleanFlag)rParam.evaluate(input);
				BooleanFlag lValue = (BooleanFlag)lParam.evaluate(input);
				((BooleanFlag)result).setFlag(lValue.getFlag() ^ rValue.getFlag());
				return result;
			}
		};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) {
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
		return "^";
	}
}

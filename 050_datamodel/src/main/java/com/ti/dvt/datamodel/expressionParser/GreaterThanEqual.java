/*
 * Implements >= with a floating evaluator, a signed long evaluator that unsigned operands share,
 * and a compareTo fallback. All of them write one BooleanFlag created in the constructor.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

class GreaterThanEqual extends BinaryOperator {
	
	private BooleanFlag result;

	public GreaterThanEqual(Token token) {
		this.token = token;
		setPrecedence(8);
		result = new BooleanFlag();
		floatingPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				// This is a double comparison: if either side is NaN the result is false.
				result.setFlag(lValue.doubleValue() >= rValue.doubleValue());
				return result;
			}
		};
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				result.setFlag(lValue.longValue() >= rValue.longValue());
				return result;
			}
		};
		uintPrecisionEvaluator = intPrecisionEvaluator;
		compareToEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// Equal fields, where compareTo returns 0, count as true. The left operand is
				// evaluated first.
				result.setFlag(lParam.evaluate(input).compareTo(rParam.evaluate(input)) >= 0);
				return result;
			}
		};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) {
		return result;
	}

	@Override
	public String toString() {
		return ">=";
	}
}

/*
 * Implements > for floating, signed, unsigned and other comparable operands. Each evaluator stores
 * its outcome in one shared BooleanFlag, which createResultStorage returns for every evaluator.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;

class GreaterThan extends BinaryOperator {
	
	private BooleanFlag result;

	public GreaterThan(Token token) {
		this.token = token;
		setPrecedence(8);
		result = new BooleanFlag();
		floatingPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				result.setFlag(lValue.doubleValue() > rValue.doubleValue());
				return result;
			}
		};
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number rValue = (Number)rParam.evaluate(input);
				Number lValue = (Number)lParam.evaluate(input);
				result.setFlag(lValue.longValue() > rValue.longValue());
				return result;
			}
		};
		// Unsigned operands reuse the signed long comparison.
		uintPrecisionEvaluator = intPrecisionEvaluator;
		compareToEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// Other field types use compareTo and are true when it is positive. Here the left
				// operand is evaluated before the right, the reverse of the numeric evaluators.
				result.setFlag(lParam.evaluate(input).compareTo(rParam.evaluate(input)) > 0);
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
		return ">";
	}
}

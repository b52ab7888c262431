/*
 * Implements = for numeric, boolean and other comparable fields. Every evaluator writes into, and
 * returns, one shared BooleanFlag.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Numeric;

class Equals extends BinaryOperator {
	
	private BooleanFlag result;

	public Equals(Token token) {
		super();
		this.token = token;
		setPrecedence(9);
		result = new BooleanFlag();
		floatingPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Numeric rValue = (Numeric)rParam.evaluate(input);
				Numeric lValue = (Numeric)lParam.evaluate(input);
				// Two invalid numbers count as equal, and an invalid number against a valid one
				// counts as unequal. Numeric values are compared only when both are valid.
				if(!lValue.isValidNumber() && !rValue.isValidNumber())
					result.setFlag(true);
				else if(lValue.isValidNumber() && rValue.isValidNumber())
					result.setFlag(lValue.doubleValue() == rValue.doubleValue());
				else
					result.setFlag(false);		
				return result;
			}
		};
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Numeric rValue = (Numeric)rParam.evaluate(input);
				Numeric lValue = (Numeric)lParam.evaluate(input);
				if(!lValue.isValidNumber() && !rValue.isValidNumber())
					result.setFlag(true);
				else if(lValue.isValidNumber() && rValue.isValidNumber())
					result.setFlag(lValue.longValue() == rValue.longValue());
				else
					result.setFlag(false);		
				return result;
			}
		};
		// Unsigned operands reuse the signed long comparison.
		uintPrecisionEvaluator = intPrecisionEvaluator;
		compareToEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// Other types, booleans included, compare through compareTo and are equal when it
				// returns 0. Here the left operand is evaluated first, unlike in the numeric
				// evaluators.
				result.setFlag(lParam.evaluate(input).compareTo(rParam.evaluate(input)) == 0);
				return result;
			}
		};
		booleanEvaluator = compareToEvaluator;
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) {
		return result;
	}

	@Override
	public String toString() {
		return "=";
	}
}

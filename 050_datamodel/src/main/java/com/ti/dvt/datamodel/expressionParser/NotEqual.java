/*
 * Tests whether its two operands differ and writes the answer into one BooleanFlag. That flag is
 * created in the constructor and returned by every evaluator and by createResultStorage. The
 * numeric evaluators check validity first: two invalid numbers count as equal, one valid and one
 * invalid count as different, and only two valid numbers are compared by value. Unsigned
 * evaluation reuses the signed long evaluator. Boolean evaluation reuses the compareTo evaluator,
 * which relies on the operands' own ordering.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Numeric;

/*
 * Compares two input values passed to it via the input parameter and returns the result as a boolean field
 */
class NotEqual extends BinaryOperator
{
	public NotEqual(Token token)
	{
		this.token = token;
		setPrecedence(Precedence.NotEqual);			
		result = new BooleanFlag();
		
		floatingPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Numeric rValue = (Numeric) rParam.evaluate(input);
				Numeric lValue = (Numeric) lParam.evaluate(input);						
				if(!lValue.isValidNumber() && !rValue.isValidNumber())
					result.setFlag(false);
				else if(lValue.isValidNumber() && rValue.isValidNumber())
					result.setFlag(lValue.doubleValue() != rValue.doubleValue());
				else
					result.setFlag(true);
				return result;
			}};
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Numeric rValue = (Numeric) rParam.evaluate(input);
				Numeric lValue = (Numeric) lParam.evaluate(input);			
				if(!lValue.isValidNumber() && !rValue.isValidNumber())
					result.setFlag(false);
				else if(lValue.isValidNumber() && rValue.isValidNumber())
					result.setFlag(lValue.longValue() != rValue.longValue());
				else
					result.setFlag(true);
				return result;
			}};
		// Comparing the raw long values decides inequality the same way whether they are read as
		// signed or unsigned.
		uintPrecisionEvaluator = intPrecisionEvaluator;
		compareToEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				IDataField leftPrim = lParam.evaluate(input);
				IDataField rightPrim = rParam.evaluate(input);
				// Any nonzero compareTo result, negative or positive, sets the flag to true.
				result.setFlag(!((leftPrim.compareTo(rightPrim)) == 0));
				return result;
			}};
		booleanEvaluator = compareToEvaluator;
	}
	
	@Override
	protected IDataField createResultStorage(IEvaluate evaluator)
	{
		return result;
	}
	
	public String toString() {return "!=";}
	
	private BooleanFlag result;
}

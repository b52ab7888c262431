/*
 * Computes the bitwise complement of its single operand into a result field that every evaluation
 * reuses. Only signed and unsigned long evaluators are set here. createResultStorage allocates the
 * LongInt or ULong that the given evaluator casts to.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/*
 * Performs a bit-wise negation on the operand in order to form the result of the expression
 */
class Not extends UnaryOperator{
	public Not(Token token)
	{
		this.token = token;
		setPrecedence(Precedence.Not);
		
		intPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				// The complement flips all 64 bits, so 0 becomes -1 and 5 becomes -6.
				Number input1 = (Number) param.evaluate(input);
				((LongInt)result).setLong(~input1.longValue());
				return result;
			}};
		uintPrecisionEvaluator = new IEvaluate() {
			public IDataField evaluate(IDataField[] input) {
				Number input1 = (Number) param.evaluate(input);
				((ULong)result).setLong(~input1.longValue());
				return result;
			}};
	}
	
	@Override
	protected IDataField createResultStorage(IEvaluate evaluator) 
	{
		// Any other evaluator leaves result unchanged and returns it as it is.
		if(evaluator == intPrecisionEvaluator)
			result =  new LongInt();
		else if(evaluator == uintPrecisionEvaluator)
			result =  new ULong();
		return result;
	}
	
	public String toString() {return "~";}

	private IDataField result;
}

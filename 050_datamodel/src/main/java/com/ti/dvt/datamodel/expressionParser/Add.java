/*
 * Implements "+" for the expression parser: addition in double, signed long or unsigned long
 * precision, and concatenation of two Labels. BinaryOperator.getReturnType picks one of the four
 * evaluators from the operand types and then calls createResultStorage, which allocates a result
 * field of the matching type. Each evaluator casts that shared result to its type and overwrites
 * it on every call, so the same object is returned each time.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/**
 * Operator for the Add operation
 * Also defines the evaluation for string concatenation
 * 
 *
 */
class Add extends BinaryOperator
{
	private IDataField result;
	
	/**
	 * Initialize the Add operator
	 */
	public Add(Token token)
	{	
		this.token = token;
		// Precedence 6 places "+" relative to other operators; BitwiseAND uses 10 and the array
		// operator 2.
		setPrecedence( 6 );
		this.floatingPrecisionEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data){
				Number r = (Number)rParam.evaluate( data );
				Number l = (Number)lParam.evaluate( data );
				((FloatingPoint)result).assign( l.doubleValue() + r.doubleValue() );
				return result;
			}
		};
		
		this.intPrecisionEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				Number r = (Number)rParam.evaluate( data );
				Number l = (Number)lParam.evaluate( data );
				((LongInt)result).setLong( l.longValue() + r.longValue() );
				return result;
			}
		};
		
		this.uintPrecisionEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				Number r = (Number)rParam.evaluate( data );
				Number l = (Number)lParam.evaluate( data );
				((ULong)result).setLong( l.longValue() + r.longValue() );
				return result;
			}
		};
		
		this.stringEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				Label r = (Label) rParam.evaluate( data );
				Label l = (Label) lParam.evaluate( data );
				((Label)result).setText( l.toString() + r.toString() );
				return result;
			}
		};
	}
	
    @Override
	protected IDataField createResultStorage( IEvaluate evaluateMethod )
	{
		// An evaluator that matches none of the four cases leaves result unchanged, which is null
		// before the first assignment.
		if( evaluateMethod == floatingPrecisionEvaluator )
		{
			result = new FloatingPoint();
		}
		else if( evaluateMethod == intPrecisionEvaluator )
		{
			result = new LongInt();
		}
		else if( evaluateMethod == uintPrecisionEvaluator )
		{
			result = new ULong();
		}
		else if( evaluateMethod == this.stringEvaluator )
		{
			result = new Label();
		}
		return result;
	}
    	
    /**
     * Get string representation of the operator ("+")
     * @return strings representation of operator
     */
	@Override
	public String toString()
	{
		return "+";
	}
}

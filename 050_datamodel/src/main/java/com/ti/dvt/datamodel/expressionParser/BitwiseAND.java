/*
 * Implements "&" as bitwise AND on signed or unsigned integers and as logical AND on two
 * BooleanFlags. No floating-point or string evaluator is set, so getReturnType rejects those
 * operands with a ParseException. createResultStorage allocates a result field that matches the
 * chosen evaluator, and each evaluation overwrites it.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.ULong;

/**
 * Defines the BitwiseAnd operation and has the correct evaluation methods
 * 
 *
 */
class BitwiseAND extends BinaryOperator
{
	private IDataField result;
	
	/**
     * Initialize the BitwiseAnd operation.
     */
	public BitwiseAND(Token token)
	{
		this.token = token;
		// Precedence 10, compared with 6 for "+".
		setPrecedence( 10 );
		
		this.intPrecisionEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				Number r = (Number)rParam.evaluate( data );
				Number l = (Number)lParam.evaluate( data );
				((LongInt)result).setLong( l.longValue() & r.longValue() );
				return result;
			}
		};
		
		this.uintPrecisionEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				Number r = (Number)rParam.evaluate( data );
				Number l = (Number)lParam.evaluate( data );
				((ULong)result).setLong( l.longValue() & r.longValue() );
				return result;
			}
		};
		
		this.booleanEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				BooleanFlag r = (BooleanFlag)rParam.evaluate( data );
				BooleanFlag l = (BooleanFlag)lParam.evaluate( data );
				((BooleanFlag)result).setFlag( l.getFlag() & r.getFlag() );
				return result;
			}
		};
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluateMethod)
	{
		// Any other evaluator leaves result as it was.
		if(evaluateMethod == this.intPrecisionEvaluator){
    		result = new LongInt();
    	}else if(evaluateMethod == this.uintPrecisionEvaluator){
    		result = new ULong();
    	}else if(evaluateMethod == this.booleanEvaluator){
    		result = new BooleanFlag();
    	}
		return result;
	}
    
	/**
     * Get string representation of the operator ("&")
     * @return strings representation of operator
     */
	@Override
	public String toString()
	{
		return "&";
	}
}

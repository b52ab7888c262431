/*
 * Base class for two-operand operators. A subclass fills some of the IEvaluate slots;
 * getReturnType, called after both operands are set, resolves the operand types, chooses one slot
 * and calls createResultStorage so the subclass can allocate a matching result field. evaluate
 * just runs the chosen slot, so it returns null until getReturnType has succeeded. The order of
 * the type tests sets priority: floating point first, then signed integers, other numeric pairs,
 * booleans, strings, and finally operands of the same class.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;

import java.io.PrintStream;

/**
 * This abstract class handles the evaluation/error checking for binary operators (ie. Multiply/Add/Divide/etc)
 * 
 *
 */
abstract class BinaryOperator extends Operator
{
    protected IExpression lParam;
    protected IExpression rParam;
    /**
     * Set by setShiftOperator; a shift whose right operand alone is LongInt skips the signed
     * branch, so its precision follows the left operand, e.g. ULong shifted by LongInt uses the
     * unsigned evaluator.
     */
    private boolean shiftOperator = false;
    
    protected IEvaluate floatingPrecisionEvaluator;
    protected IEvaluate intPrecisionEvaluator;
    protected IEvaluate uintPrecisionEvaluator;
	protected IEvaluate booleanEvaluator;
	protected IEvaluate compareToEvaluator;
	/**
	 * For two Labels it takes priority over compareToEvaluator.
	 */
	protected IEvaluate stringEvaluator; //needed for string 
	
	/**
	 * Chosen by getReturnType and null before then.
	 */
	private IEvaluate evaluator;	
	
	/**
	 * set the operator to a shift operator 
	 */
	protected void setShiftOperator()
	{
		this.shiftOperator = true;
	}
		
    /**
     * Sets right sub-expression. 
     */
    @Override
	public void setRightOperand( IExpression subExpression )
    {
        rParam = subExpression;
    }
    
    @Override
	public IExpression getRightOperand(){
    	return this.rParam;
    }
    
    /**
     * Sets left sub-expression. 
     */
    @Override
	public void setLeftOperand( IExpression subExpression )
    {
        lParam = subExpression;
    }
    
    /**
     * Creates the result storage for the selected evaluator.
     * 
     * @param evaluateMethod the method to be called for evaluation.
     * @return result storage of this object.
     */
    protected abstract IDataField createResultStorage( IEvaluate evaluateMethod );
    
    /**
     * Calls the evaluateMethod (Floating, Signed/UnSigned integer, String, or Compares) and returns the result
     */
    @Override
	public IDataField evaluate( IDataField[] data )
    {
        if (evaluator != null)
        {
            return evaluator.evaluate( data );
        }
        else
        {
            return null;
        }
    }
    
    /**
     * defines the types of data and the precision of the operation
     */
    @Override
	public IDataField getReturnType( IChannelDescriptor fmt, DataModel container ) throws ParseException
    {
        IDataField lType = lParam.getReturnType( fmt, container );
        IDataField rType = rParam.getReturnType( fmt, container );

        // Either operand being FloatingPoint, with the other numeric, selects double precision;
        // for example LongInt plus FloatingPoint is evaluated as floating point.
        if( (rType instanceof FloatingPoint) && (lType instanceof Number) )
        {
            if( floatingPrecisionEvaluator != null )
            {
                evaluator = floatingPrecisionEvaluator;
            }
            else
            {
                throw new ParseException( "This operator is not defined for floating point data types", token.getStartPos(), token.getEndPos() );
            }
        }
        else if( (lType instanceof FloatingPoint) && (rType instanceof Number) )
        {
            if( floatingPrecisionEvaluator != null )
            {
                evaluator = floatingPrecisionEvaluator;
            }
            else
            {
                throw new ParseException( "This operator is not defined for floating point data types", token.getStartPos(), token.getEndPos() );
            }
        }
        else if( (((rType instanceof LongInt) && lType instanceof Number) && (shiftOperator == false)) ||
                 ((lType instanceof LongInt) && rType instanceof Number) )
        {
            if( intPrecisionEvaluator != null )
            {
                evaluator = intPrecisionEvaluator;
            }
            else
            {
                throw new ParseException( "This operator is not defined for integer data types", token.getStartPos(), token.getEndPos() );
            }
        }
        else if( (rType instanceof Number) && (lType instanceof Number) )
        {
            if( uintPrecisionEvaluator != null )
            {
                evaluator = uintPrecisionEvaluator;
            }
            else
            {
                throw new ParseException( "This operator is not defined for unsigned integer data types", token.getStartPos(), token.getEndPos() );
            }
        }
        else if( (rType instanceof BooleanFlag) && (lType instanceof BooleanFlag) )
        {
            if( booleanEvaluator != null )
            {
                evaluator = booleanEvaluator;
            }
            else
            {
                throw new ParseException( "This operator is not defined for boolean data types", token.getStartPos(), token.getEndPos() );
            }
        }
        else if( (rType instanceof Label) && (lType instanceof Label) )
        {
            if( stringEvaluator != null )
            {
                evaluator = stringEvaluator;
            }
            else if( compareToEvaluator != null )
            {
                evaluator = compareToEvaluator;
            }
            else
            {
            	throw new ParseException( "This operator is not defined for string data types", token.getStartPos(), token.getEndPos() );
            }
        }
        else
        {
            // The fallback only accepts operands of exactly the same class, and then only if the
            // operator defines a compare evaluator.
            if( rType.getClass() == lType.getClass() )
            {
                if( compareToEvaluator != null )
                {
                    evaluator = compareToEvaluator;
                }
                else
                {
                    throw new ParseException( "This operator is not defined for the given data types", token.getStartPos(), token.getEndPos() );
                }
            }
            else
            {
                throw new ParseException( "Type mis-match.\nBoth operands of this operator must be of the same data type.",
                                          token.getStartPos(),
                                          token.getEndPos() );
            }
        }
        // The subclass allocates result storage that fits the evaluator just chosen.
        return createResultStorage( evaluator );
    }
    
    private static final String[] spaces = { " ", "  ", "   ", "    ", "     "};

    @Override
	public void printParseTree( String indent, PrintStream out )
    {
        String display = this.toString();
        // The child indent is the operator text's length plus one space, capped at five: "+" gets
        // two spaces and "[]" three.
        int nSpaces = display.length();

        if( nSpaces >= spaces.length )
        {
            nSpaces = spaces.length - 1;
        }
        String newIndent = indent + spaces[nSpaces];
        // Prints the left subtree, then the operator, then the right subtree, so the tree reads
        // sideways with the left operand above.
        lParam.printParseTree( newIndent, out );
        out.print( indent );
        out.println( display );
        rParam.printParseTree( newIndent, out );
    }
    
    /**
     * A binary operator always takes an operand before it
     */
	@Override
	public boolean isPreOperator() 
	{
		return true;
	}
    	
	/**
	 * A binary operator always takes an operand after it
	 */
	@Override
	public boolean isPostOperator() 
	{
		return true;
	}
}

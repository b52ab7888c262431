/*
 * Implements the array subscript: the left operand must be a Block and the right one numeric, and
 * evaluation returns the indexed element of the block's long array as a LongInt. It overrides
 * getReturnType and evaluate, so BinaryOperator's evaluator selection is not used here.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.Block;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.LongInt;

/**
 * Defines the Array operator
 * 
 *
 */
public class ArrayOperator extends BinaryOperator
{
    private LongInt result;

    public ArrayOperator( Token token )
    {
        this.setToken( token );
        this.setPrecedence( 2 );
        // One LongInt is created once and returned by every evaluation, so the next evaluate
        // overwrites what earlier callers received.
        result = new LongInt();
    }

    /**
     * Error checking - if return type is correct for Array Operations
     */
    @Override
	public IDataField getReturnType( IChannelDescriptor fmt, DataModel model ) throws ParseException
    {
        IDataField lType = lParam.getReturnType( fmt, model );
        IDataField rType = rParam.getReturnType( fmt, model );
        if( (lType instanceof Block) )
        {
            if( rType instanceof Number )
            {
                return result;
            }
            else
            {
                throw new ParseException( "Array subscript must be a numeric type.", token.getStartPos(), token.getEndPos() );
            }
        }
        else
        {
            throw new ParseException( "This operator can only be used on an Array type.", token.getStartPos(), token.getEndPos() );
        }
    }

    @Override
	public IDataField evaluate( IDataField[] data )
    {
        Block array = (Block)lParam.evaluate( data );
        long[] arrayData = array.getBlock();
        // intValue truncates the subscript, so 2.7 becomes 2.
        int index = ((Number)rParam.evaluate( data )).intValue();

        // Indexes outside 0 to length-1, such as -1 or 4 on a four-element block, mark the result
        // as out of bounds instead of throwing.
        if( index < 0 )
        {
            result.setArrayOutOfBounds();
        }
        else if( index >= arrayData.length )
        {
            result.setArrayOutOfBounds();
        }
        else
        {
            result.setLong( arrayData[index] );
        }
        return result;
    }

    @Override
	protected IDataField createResultStorage(IEvaluate evaluator)
	{
		// Always the same LongInt, whatever evaluator is passed.
		return result;
	}

    /**
     * Get string representation of the operator {"[]"}
     * @return strings representation of operator
     */
    @Override
	public String toString()
    {
        return "[]";
    }
}

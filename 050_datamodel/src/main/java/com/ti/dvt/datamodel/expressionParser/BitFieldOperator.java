package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.ULong;

/**
 * Defines the bit field operator for parsing the Expression into a String and Evaluating it.
 * 
 *
 */
class BitFieldOperator extends UnaryOperator
{	
	private int shift;
	private long mask;
	private ULong result;
	
	/**
	 * Evaluate the Low and High Bits of the Expression
	 * @param startPos: Starting position in the expression string
	 * @param lowBit: the first bit index of the field specification
	 * @param highBit: the second bit index of the field specification
	 * @param endPos: Ending position in the expression string
	 * @throws ParseException: if there is a error in parsing the expression
	 */
	public BitFieldOperator( int startPos, Token lowBit, Token highBit, int endPos ) throws ParseException
	{
		// The token covers the whole "[ .. ]" text so errors point at the full bit-field
		// specification.
		token = new Token( 33, startPos, endPos, "[ .. ]" );
		setPostOperator( true );
		setPrecedence( 2 );
		try
        {
            int bit1 = Integer.decode( lowBit.toString() );
            int bit2 = Integer.decode( highBit.toString() );
			// Bits can be given in either order; the lower index is the shift and the mask width
			// is the difference + 1. Example: [7..4] gives shift 4 and mask 0xF.
			if( bit1 > bit2 )
			{
				shift = bit2;
				// 2L << n, minus 1, makes n + 1 one-bits, so a single-bit field [3..3] gives mask
				// 1.
				mask = (2L << (bit1 - bit2) ) - 1L;
			}
			else
			{
				shift = bit1;
				mask = (2L << (bit2 - bit1) ) - 1L;
			}
        }
        catch( NumberFormatException e )
        {
                ReportError();
        }
		this.intPrecisionEvaluator = new IEvaluate(){
			public IDataField evaluate( IDataField[] data ){
				Number value = (Number)param.evaluate( data );
		        // The unsigned shift >>> keeps sign bits from the source out of the extracted
		        // field.
		        result.setLong( (value.longValue() >>> shift) & mask );
		        return result;
			}
		};
		
		// The same extraction serves signed and unsigned input; the result is always a ULong.
		this.uintPrecisionEvaluator = this.intPrecisionEvaluator;
						
		result = new ULong();
	}

	@Override
	protected IDataField createResultStorage(IEvaluate evaluateMethod)
	{
		return result;
	}
	
	/**
	 * Throws a parse error for an unrecognized bit field specification
	 * @throws ParseException with an error message
	 */
	private void ReportError() throws ParseException
	{
		throw new ParseException( "Unrecognized bit field specification.\nThe bit field operator takes two integer arguments; for example,[4..3]",
								   token.getStartPos(),
								   token.getEndPos() );
	}
    
	@Override
	public String toString()
	{
		int low = shift;
		int high = low;
		// Rebuilds the high bit index from the mask. Example: mask 0xF gives newMask 8, which is
		// shifted three times, so high = low + 3.
		long newMask = (mask + 1) >>> 1;
		if( newMask != 0 )
			while( (newMask & 1) == 0 )
			{
				newMask >>>=1;
				high++;
			}
		return "[" + String.valueOf( high ) + ".." + String.valueOf( low ) + "]";
	}
}

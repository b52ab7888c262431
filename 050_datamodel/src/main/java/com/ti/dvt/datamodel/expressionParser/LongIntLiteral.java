package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.LongInt;

/**
 * Describes a long integer constant.
 *
 */
class LongIntLiteral extends Literal 
{
    /**
     * Creates the literal from its token.
     * @param tok The token that caused this object to be created.
     * @throws ParseException if <code>tok.toString()</code> is not a valid
     *                        value, like exceeding the bounds of a 64-bit 
     *                        integer.
     */
    public LongIntLiteral(Token tok) throws ParseException 
    {
        // Long.decode accepts "0x" hex and leading-zero octal, so "010" becomes 8.
        token = tok;
        
        // the NAN keyword gives an uninitialized value
        if (tok.getID() == 45)
        {
            // NAN yields an uninitialized LongInt rather than a number.
            literal = new LongInt();
            ((LongInt)literal).setUninitialized();
        }
        else try
        {    
            // we're setting the value in this object, now.  or throwing
            literal = new LongInt(Long.decode(tok.toString()).longValue());
        } 
        catch (NumberFormatException nfe) 
        {
            // problems
            throw new ParseException("Number format error.  The number may be " +
                "too big.", token.getStartPos(), token.getEndPos());
        }
    }
}

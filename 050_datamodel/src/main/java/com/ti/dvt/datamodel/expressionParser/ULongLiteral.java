/*
 * Builds an unsigned literal from the token text with `Long.decode`, which accepts decimal,
 * `0x`/`#` hex and leading-zero octal. Text outside the long range raises `NumberFormatException`,
 * which is rethrown as a `ParseException` covering the token.
 */
package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.ULong;

class ULongLiteral extends Literal
{
    public ULongLiteral(Token tk) throws ParseException
    {
        token = tk;
        try
        {
            literal = new ULong(Long.decode(tk.toString()).longValue());
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Number format error.  The number may be too big.", tk.getStartPos(), tk.getEndPos());
        }
    }
}

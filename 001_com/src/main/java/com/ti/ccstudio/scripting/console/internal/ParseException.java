/*
 * A checked exception that carries only a message and no cause.
 */
package com.ti.ccstudio.scripting.console.internal;

public class ParseException extends Exception
{
    private static final long	serialVersionUID	= 1L;

    public ParseException(String msg)
    {
        super(msg);
    }
}

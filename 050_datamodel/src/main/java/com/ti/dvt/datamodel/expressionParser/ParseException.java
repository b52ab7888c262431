/*
 * Extends the standard parse exception with an end offset, so an error marks a span of the text
 * rather than a single position.
 */
package com.ti.dvt.datamodel.expressionParser;

public class ParseException extends java.text.ParseException
{
	public ParseException(String message, int startPosition, int endPosition) 
	{
		super(message, startPosition);
		endPos = endPosition;
	}

	public int getErrorOffsetEnd() 
	{
		return endPos;
	}

	public int getErrorOffsetStart() 
	{
		return getErrorOffset();
	}

	private int endPos;
}

/*
 * An unchecked exception, created with or without a detail message.
 */
package com.ti.dvt.datamodel.core;

public class DataFlowException extends RuntimeException 
{
	public DataFlowException()
    {
		super(); 
	}

	public DataFlowException(String msg)
    {
		super(msg); 
	}
}

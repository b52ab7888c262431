package com.ti.ccstudio.debug.cacheview.ui;

import org.eclipse.core.runtime.IStatus;

/**
 * <pre>
 *
 * Basic implementation of IStatus interface for indicating
 * status of requests to the CacheView feature - notably error and failure status.
 *
 * </pre>
 */
public class CtrvStatus
implements IStatus 
{
	private String message;
	private int severity;

	/**
	 * CtrvStatus
	 */
	public CtrvStatus(String message, int severity) 
    {
		this.message = message;
		this.severity = severity;
	}

	/**
	 * getChildren
	 */
	public IStatus[] getChildren() 
    {
		// Never a multi-status, so there are no children.
		return new IStatus[0];
	}

	/**
	 * Returns the severity as the status code.
	 */
	public int getCode() 
    {
		// The code always equals the severity.
		return severity;
	}

	/**
	 * getException
	 */
	public Throwable getException() 
    {
		return null;
	}

	/**
	 * getMessage
	 */
	public String getMessage() 
    {
		return message;
	}

	/**
	 * getPlugin
	 */
	public String getPlugin() 
    {
		return "com.ti.ccstudio.debug.cacheView";
	}

	/**
	 * getSeverity
	 */
	public int getSeverity() 
    {
		return severity;
	}

	/**
	 * isMultiStatus
	 */
	public boolean isMultiStatus() 
    {
		return false;
	}

	/**
	 * isOK
	 */
	public boolean isOK() 
    {
		boolean result = false;
		// Only a severity of exactly OK counts as OK.
		if (severity == IStatus.OK) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if the severity is included in the given mask.
	 */
	public boolean matches(int severityMask) 
    {
		boolean result = false;

		// This is a bitmask test, so a combined mask such as WARNING |
		// ERROR matches either severity.
		if ((severityMask & severity) != 0) {
			result = true;
		}
	
		return result;
	}
}

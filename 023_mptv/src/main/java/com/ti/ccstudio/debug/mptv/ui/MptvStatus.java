/*
 * Wraps a message and a severity as a single, non-multi Eclipse status with no children or
 * exception; the severity doubles as the status code, and the plugin id is a constant.
 */
package com.ti.ccstudio.debug.mptv.ui;

import org.eclipse.core.runtime.IStatus;

public class MptvStatus implements IStatus
{
	private String message;
	private int severity;

	public MptvStatus(String message, int severity)
	{
		this.message = message;
		this.severity = severity;
	}

	@Override
	public IStatus[] getChildren()
	{
		return null;
	}

	/**
	 * Returns the severity instead of a separate code, so getCode and getSeverity always agree.
	 */
	@Override
	public int getCode()
	{
		return severity;
	}

	@Override
	public Throwable getException()
	{
		return null;
	}

	@Override
	public String getMessage()
	{
		return message;
	}

	@Override
	public String getPlugin()
	{
		return "com.ti.ccstudio.debug.ui";
	}

	@Override
	public int getSeverity()
	{
		return severity;
	}

	@Override
	public boolean isMultiStatus()
	{
		return false;
	}

	@Override
	public boolean isOK()
	{
		return severity == IStatus.OK;
	}

	@Override
	public boolean matches(int severityMask)
	{
		// This is a bitmask test, so a combined mask such as
		// WARNING|ERROR matches either severity.
		return (severity & severityMask) != 0;
	}
}

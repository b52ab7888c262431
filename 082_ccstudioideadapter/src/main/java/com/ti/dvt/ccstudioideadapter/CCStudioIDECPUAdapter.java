package com.ti.dvt.ccstudioideadapter;

import com.ti.debug.engine.IDspTask;

/**
 * The debugger's side of a CPU of the data-visualization tools: the debug server's task of the
 * CPU's debug session.
 */
public class CCStudioIDECPUAdapter
{
	/**
	 * The task this CPU reads through; CCStudioIDE matches CPUs to tasks by it.
	 */
	private final IDspTask dspTask;

	public CCStudioIDECPUAdapter(IDspTask dspTask)
	{
		this.dspTask = dspTask;
	}

	/** @return the debug server's task of the CPU */
	public IDspTask getDspTask()
	{
		return dspTask;
	}
}

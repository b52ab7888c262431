/*
 * Lets a data source's flow be turned on or off, or run for a set number of messages. `ISource`
 * adds a progress reporter. `ISource2` adds discontinuity events and a stopped-or-halted query.
 */
package com.ti.dvt.datamodel.core;

public interface IFlowControl
{

	boolean getFlow();

	void setFlow(boolean allow);

	void runAndStopAfter(int messages);

	public interface ISource extends IFlowControl
	{
		public void setProgress(IProgress.ISource progress);

		public IProgress.ISource getProgress();
	}

	public interface ISource2 extends ISource
	{
		public void fireDiscontinuityEvent(String reason);

		public boolean addDiscontinuityEventListener(IBuffer.IDiscontinuityEvent listener);

		public boolean removeDiscontinuityEventListener(IBuffer.IDiscontinuityEvent listener);
		
		public boolean isStoppedOrHalted();
	}
}

/*
 * Progress reporting that answers whether work may continue and whether it was cancelled.
 */
package com.ti.dvt.datamodel.core;

public interface IProgress
{
	boolean canContinue(long percentComplete, long timeOut);

	boolean isCancelled();

	public interface ISource extends IProgress
	{

		public void setThread(Thread thread);
		
		public void done();

	}
}

package com.ti.dvt.ui.views;

/**
 * Lets long work on a view's data report progress and learn of a cancel.
 */
public interface IProgressFeedback
{
	/**
	 * @return false when the work is to stop
	 */
	boolean canContinue(long worked, long total);

	/**
	 * Reports worked more units of the work begun with canContinue(-1, total).
	 * @return false when the work is to stop
	 */
	boolean canContinue(long worked);

	/**
	 * True once the work was asked to stop; canContinue then gives false.
	 */
	boolean isCanceled();

	/** Names the part of the work now done. */
	void subTask(String name);
}

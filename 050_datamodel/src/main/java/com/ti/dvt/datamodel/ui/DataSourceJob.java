/*
 * Wraps a data processor as an Eclipse Job whose progress is driven by the data source instead of
 * by run(). run() hooks the UI progress monitor into a ProgressAdapter and returns ASYNC_FINISH,
 * so the job stays running until the adapter's done() ends it. The source reports through
 * canContinue(cur, total), which wakes a sleeping job, starts the monitor task on the first
 * report, forwards throttled increments and returns false once the user cancels. The job listens
 * to its own events: aboutToRun puts it to sleep until the source is active, and done, once the
 * job manager is idle, stops every source of the active solution on the UI thread.
 */
package com.ti.dvt.datamodel.ui;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class DataSourceJob extends Job implements IJobChangeListener {

	public static class ProgressAdapter implements IProgress.ISource {

		private IProgressMonitor monitor; 
		private Job job; // owning job
		/**
		 * Work units already sent to the monitor; -1 after hook() means beginTask has not been
		 * called yet.
		 */
		private int accumulated ;
		private int total;
		private double scale;
		/**
		 * beginTask takes an int, so larger totals are scaled down: a total of 4,294,967,294 gives
		 * a scale of 0.5, and cur 1,000,000 then reports 500,000 units.
		 */
		private final int WORK_LIMIT = Integer.MAX_VALUE;
		/**
		 * Set once the source reports while the job sleeps; aboutToRun reads it to decide whether
		 * to sleep.
		 */
		private boolean bActive;
		
		ProgressAdapter(Job job) 
		{
			bActive = false;
			this.job = job;
		}
		
		void hook(IProgressMonitor mon) 
		{
			monitor = mon;
			accumulated = -1;
		}
		
		void unhook() 
		{
			if (monitor != null)
				monitor.done();
			monitor = null;
		}

		public boolean canContinue(long cur, long total) 
		{
			if(job.getState() == Job.SLEEPING) 
			{
// wake the job so it reports while initializing
				job.wakeUp();
				bActive = true;
			}
			this.total = (int) total; 
			if (monitor == null) 
			{
				return true; // run job without feedback
			}
			if(accumulated < 0) 
			{
// haven't reported yet, so decide how to deal with it
				accumulated = 0; // set other as acknowledgement
				if (total > WORK_LIMIT) 
				{
					scale = (double)WORK_LIMIT / total;	// map to IProgessMonitor range 												
					monitor.beginTask("process ", WORK_LIMIT);
				} 
				else
				{
					monitor.beginTask("process ", (int)total);
				}
			}
// report if timer of 1 sec or more elapsed or total reached
			if(!timeToReport() && cur < total) 
			{
				return true;
			}
			// worked() takes a delta, so only growth past the last reported value is passed on.
			int accum = (total > WORK_LIMIT ? (int)(cur * scale) : (int)cur);
			if(accum > accumulated) 
			{
				monitor.worked(accum - accumulated);
			}
			accumulated = accum;
			if (monitor.isCanceled()) 
			{
				return false;
			}
			return true;
		}
		
		/**
		 * Starting at 0 makes the first timeToReport() call always return true.
		 */
		long time = 0;
		/**
		 * Minimum milliseconds between reports, shared by every adapter because it is static.
		 */
		public static long ProgressUpdateFrequency = 1000;
		public boolean timeToReport() 
		{
			long tm = System.currentTimeMillis();
			if (tm - time < ProgressUpdateFrequency) 
			{
				return false;
			}
			time = tm;
			return true;
		}
		
		public void setThread(Thread thread) 
		{
			job.setThread(thread);
		}
		
		/**
		 * A sleeping job never reached run(), so it is cancelled; otherwise done(OK) completes the
		 * ASYNC_FINISH that run() returned.
		 */
		public void done() 
		{
			if (job.getState() == Job.SLEEPING)
				job.cancel();
			else
				job.done(Status.OK_STATUS);
		}

		public String getJobName() 
		{
			return job.getName();
		}
		/**
		 * Percentage of total, e.g. 250 of 1000 gives 25.
		 */
		public int getProgressValue() 
		{
			if(total > 0) 
				return (100 * accumulated) / total;
			return 0;
		}
		public boolean isCancelled() 
		{
			if (monitor != null)
				return monitor.isCanceled();
			return false;
		}
	}

	private ProgressAdapter progressAdapter;
	
	/**
	 * The data source must be an IDataProcessor, since its name becomes the job name.
	 */
	public DataSourceJob(Object dataSource) 
	{
		super(((IDataProcessor)dataSource).getName());
		addJobChangeListener(this);
	}

	/**
	 * Without a monitor the job ends at once; with one, it stays running until the adapter's
	 * done() is called.
	 */
	protected IStatus run(IProgressMonitor monitor) 
	{
		if(monitor == null)
			return Status.OK_STATUS;
		if(monitor.isCanceled()) 
			return Status.CANCEL_STATUS;
		getProgressAdapter().hook(monitor);
		return Job.ASYNC_FINISH;
	}

	// provides the link between job and ui progress monitor
	public ProgressAdapter getProgressAdapter() 
	{
		if (progressAdapter == null) 
			progressAdapter = new ProgressAdapter(this);
		return progressAdapter;
	}

	public void aboutToRun(IJobChangeEvent event) {
		if(!getProgressAdapter().bActive) {
			sleep();
		}
	}

	@Override
	public void awake(IJobChangeEvent event) {}

	@Override
	public void done(IJobChangeEvent event) {
		// Only acts when no job at all is left running.
		if(getJobManager().isIdle()) 
		{
			Display.getDefault().asyncExec(new Runnable() {
				public void run() 
				{
						Solution solution = SolutionManager.getDefault().getActiveSolution();
						if(solution == null) 
						{
							return;
						}
						DataModel dataModel = solution.getDataModel();
						if(dataModel == null)
						{
							return;
						}
						dataModel.stopAllSources();
						SolutionAction.setActionsStop();
						SolutionAction.resetJobs(dataModel);
				}
			});
		}		
	}

	@Override
	public void running(IJobChangeEvent event) {}

	@Override
	public void scheduled(IJobChangeEvent event) {}

	@Override
	public void sleeping(IJobChangeEvent event) {}

}

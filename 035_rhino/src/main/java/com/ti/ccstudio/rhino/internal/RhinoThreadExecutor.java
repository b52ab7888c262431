package com.ti.ccstudio.rhino.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * This is an executor implementation which routes the execution
 * of a Runnable to a single background Thread, and prevents re-entrant
 * Thread based Runnables from being added to a queue
 * 
 */
public class RhinoThreadExecutor implements Executor {
	
	private static RhinoThreadExecutor fInstance;
	private static int fRefCount = 0;
	private Executor fExecutor;
	private Thread fThread;
	
 	public RhinoThreadExecutor() {
		fExecutor = Executors.newSingleThreadExecutor(new RhinoThreadFactory());
 	}

 	public void dispose() {
 		// The count tracks getInstance calls, so each call needs a matching dispose.
 		fRefCount--;
 		if (fRefCount == 0) {
 			if (fExecutor instanceof ExecutorService){
 				((ExecutorService)fExecutor).shutdown();
 				// Only when the count reaches zero is the instance cleared, so the next
 				// getInstance builds a fresh executor.
 				fInstance = null;
 			}
 		}
 	}

 	public static RhinoThreadExecutor getInstance() {
 		// Counts every caller, including the first one, which creates the instance.
 		fRefCount++;
 		if (fInstance == null){
 			fInstance = new RhinoThreadExecutor();
 		}
 		return fInstance;
 	}
 	
 	/* (non-Javadoc)
 	 * @see java.util.concurrent.Executor#execute(java.lang.Runnable)
 	 */
 	public void execute(final Runnable command) {
 		// A call from the Rhino thread runs at once, because queuing it behind the current task
 		// would deadlock.
 		if (Thread.currentThread() == fThread) {
 			command.run();
 		} else {
 			// Locks only on the caller's own Runnable, so this gives no ordering between different
 			// commands.
 			synchronized (command) {
 				fExecutor.execute(new Runnable() {
 					public void run() {
 						command.run();
 					}
 				});
 			}
 		}
 	}
 	
 	/**
 	 * A named Thread Factory for Rhino Threads used to populate the required
 	 * one and only execution Thread in the pool
 	 *
 	 */
 	private class RhinoThreadFactory implements ThreadFactory{
 		public Thread newThread(Runnable r) {
 			// Saves the pool thread so that execute and isEqualsThread can recognise it later.
 			fThread = new RhinoThread(r);
 			return fThread;
 		}
 	}
 	
 	/**
 	 * Simple wrapper to set the name and priority of the Thread
 	 *
 	 */
 	private class RhinoThread extends Thread{
 		public RhinoThread(Runnable target){
 			super(target, "Scripting Console - Rhino");
 			setPriority(Thread.MIN_PRIORITY);
 		}
 		public void run(){
 			super.run();
 		}
 	}
	
	/**
	 * Checks if the passed in thread is equals to the Thread
	 * that the Rhino code is executed on
     *
	 * @param thread an thread
	 * @return true if the Threads are equal, false otherwise
	 */
	public boolean isEqualsThread(Thread thread){
	    if(thread == null){
	        return false;
	    }
	    if(fThread == null){
	        return false;
	    }
	    if(thread.equals(fThread)){
	        return true;
	    }
	    return false;
	}
}

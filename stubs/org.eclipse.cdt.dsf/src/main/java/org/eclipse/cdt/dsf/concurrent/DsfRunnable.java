// Stand-in for CDT DSF's DsfRunnable: a runnable meant to be submitted to a DSF executor.
package org.eclipse.cdt.dsf.concurrent;

public abstract class DsfRunnable implements Runnable {
}

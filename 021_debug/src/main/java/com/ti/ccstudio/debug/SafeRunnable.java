package com.ti.ccstudio.debug;

/**
 * A runnable that records any exception thrown by {@link #safeRun()} in
 * {@link #failure} instead of propagating it.
 */
public abstract class SafeRunnable implements Runnable {

    /**
     * Public fields filled by safeRun; failure stays null when the run succeeds.
     */
    public Object result;
    public Exception failure;

    /**
     * Runs the (safe) operation.
     */
    protected abstract void safeRun() throws Exception;

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Exception x) {
            // Only Exception is captured; Errors still propagate to the caller.
            failure = x;
        }
    }
    
}

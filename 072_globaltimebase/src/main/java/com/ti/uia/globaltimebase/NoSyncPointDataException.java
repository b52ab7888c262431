package com.ti.uia.globaltimebase;

/** Thrown when a request has been made to coalesce a group of Timelines;
 *  however, there is no SyncPoint data available for one or more of the
 *  Timelines within a given timebase.
 * <p>
 * <p>
 * <p>
 */

public class NoSyncPointDataException extends Exception {
    /**
     * Construct NoSyncPointDataException with the specified detail message.
     * The errorMessage String can later be retrieved by the
     * java.lang.Throwable.getMessage( ) method of parent java.lang.Throwable class
     * <p>
     * @param errorMessage Text description of why the exception was thrown
     */
    public NoSyncPointDataException(final String errorMessage) {
        // The message is kept for getMessage; callers rely on the exception type to tell that
        // correlation data is absent.
        super(errorMessage);
    }

    private static final long serialVersionUID = 1167176280158825633L;

}

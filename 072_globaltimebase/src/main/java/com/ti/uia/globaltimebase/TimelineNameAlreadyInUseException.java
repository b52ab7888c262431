package com.ti.uia.globaltimebase;

/** Thrown when a Timeline is attempting to be added to a Timebase and that
  Timeline's name already resides in another Timeline's name residing within
  the same Session */
public class TimelineNameAlreadyInUseException extends Exception {
    /**
     * Construct TimelineNameAlreadyInUseException with the specified
     * detail message.
     * The errorMessage String can later be retrieved by the
     * java.lang.Throwable.getMessage( ) method of parent java.lang.Throwable class
     * <p>
     * @param errorMessage Text description of why the exception was thrown
     */
    public TimelineNameAlreadyInUseException(final String errorMessage) {
        // The message is kept for getMessage; the exception is checked, so timeline creation and
        // adding must handle it.
        super(errorMessage);
    }

    private static final long serialVersionUID = -2460895884116475773L;
}  // class

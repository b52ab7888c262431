package com.ti.uia.globaltimebase;

/** Thrown when a session configuration does not line up properly. */

public class InvalidSessionConfigurationException extends Exception {

    /**
     * Construct InvalidSessionConfigurationException with the specified
     * detail message.
     * The errorMessage String can later be retrieved by the
     * java.lang.Throwable.getMessage( ) method of parent java.lang.Throwable class
     * <p>
     * @param errorMessage Text description of why the exception was thrown
     */
    public InvalidSessionConfigurationException(final String errorMessage) {
        // The message is kept for getMessage and is the only detail this exception carries.
        super(errorMessage);
    }

    private static final long serialVersionUID = 2924638216344168226L;

}

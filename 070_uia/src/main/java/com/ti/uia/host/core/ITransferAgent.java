package com.ti.uia.host.core;

/**
 * This is a generic interface to the transport agent
 *
 *
 */
public interface ITransferAgent {
    /**
     * Attaches a <code>ITransportAdaptor</code> object to the agent
     *
     * @param transport The <code>ITransportAdaptor</code> object o the transport
     * 
     * @throws InvalidTransportException
     */
    void setTransport(ITransportAdaptor transport) throws InvalidTransportException;

    /**
     * issues a start command
     *
     */
    void start();

    /**
     * Stops the agent
     */
    void stop();

    /**
     * resets the agent
     */
    void reset();

    /**
     * Terminates agent
     */
    void terminate();

    /**
     * Checked exception declared by setTransport; being nested, code names it
     * ITransferAgent.InvalidTransportException, and IMsgAgent inherits the declaration.
     */
    class InvalidTransportException extends Exception {

        private static final long serialVersionUID = 1L;

        public InvalidTransportException(){}

        public InvalidTransportException(String msg) {
            super(msg);
        }

        public InvalidTransportException(String msg, Throwable cause) {
            super(msg, cause);
        }

    }
}

package com.ti.dvt.socketlogs;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.ui.Logger;

import java.io.IOException;

/**
 * Base for threads that receive data from a socket or a file. Subclasses supply the run loop and
 * use the sample counter and wait helpers.
 */
public abstract class SocketSourceThread extends Thread {
    /**
     * The current configured sample count for this group.
     */
    private long currentSample = 0;
    /**
     * The total configured sample count for this group.
     */
    protected long totalSamples = 0;
    /**
     * The amount of time to wait for data if none is available.
     */
    protected long dataWaitTime = 500; // Default is 500 msec.
    /**
     * A flag used to stop sending data.
     */
    protected boolean stopSending = false;

    /**
     * A flag used to stop execution of the thread.
     */
    protected boolean stopped = false;

    /**
     * The connection state of the data source.
     */
    public ConnState connState = ConnState.DISCONNECTED;

    /**
     * The operation mode of the data source. The possible operation modes are
     * SOCKET, SOCKET_WR (socket with output file) and FILE (input file).
     */
    public OpMode opMode = OpMode.SOCKET;

    /**
     * Holds the current connection to a data source.
     */
    protected SocketIOStream socket = null;

    /**
     * The hostname of the data source.
     */
    protected String host = null;

    /**
     * The port from the data source.
     */
    protected int port = 32896;
    
    /**
     * The name of an input file, configured in FILE operation mode.
     */
    protected String inFileName = null;
    
    /**
     * The name of an output file, configured in SOCKET_WR operation mode.
     */
    protected String outFileName = null;
    
    /**
     * Operation mode type for SocketSourceThread.
     */
    public static enum OpMode {
    	SOCKET, SOCKET_WR, FILE
    };
    
    /**
     * Connection state type for SocketSourceThread.
     */
    public static enum ConnState {
    	DISCONNECTED, CONNECTED
    };
    
    /**
     * A basic constructor of a data receiving thread.
     * 
     * @param name - The thread name.
     */
    public SocketSourceThread(String name) {
        super(name);
    }
    
    /**
     * Stores the host and port, then opens the data source according to the operation mode.
     * 
     * @param hostName - The name of the host to which a socket will be opened.
     * @param portNumber - The port number of the socket.
     */
    public void open(String hostName, int portNumber) throws IOException {
    	// Host and port are stored even in FILE mode, where they are unused and the input file
    	// name is used instead.
    	host = hostName;
    	port = portNumber;
    	// Any previous stream is closed before a new one is opened.
    	close();    	
        if (opMode == OpMode.SOCKET) {
        	socket = new SocketIOStream(hostName, portNumber, null);
        } else if (opMode == OpMode.SOCKET_WR) {
            socket = new SocketIOStream(hostName, portNumber, outFileName);
        } else if (opMode == OpMode.FILE) {
            socket = new SocketIOStream(inFileName);
        }     
    	// This line is reached only if the constructor did not throw.
    	connState = ConnState.CONNECTED;
    }

    /**
     * Closes the current active socket opened connection.
     */
    public void close() {
        if (socket == null)
            return;
        socket.close();
        socket = null;
        connState = ConnState.DISCONNECTED;
    }

    /**
     * Sets the number of samples for this group before it will stop receiving data
     * from the data source.
     *
     * @param samplesPerRun - The desired number of samples before the sample count expires.
     */
    public void setSamplesPerRun(int samplesPerRun) {
        // If a value of zero is given then an infinite number of samples is allowed.
        if (samplesPerRun < 0)
            samplesPerRun = 0;

        // Assign to the current and total sample counters.
        currentSample = totalSamples = (long)samplesPerRun;
    }

    /**
     * Set the current sample count of the current sample counter.
     */
    public void resetSampleCount() {
        // Restores the full budget set by setSamplesPerRun.
        currentSample = totalSamples;
    }

    /**
     * Stop the data source to prevent sending data.
     */
    public synchronized void stopSending() {
        stopSending = true;
    }

    /**
     * Start the data source to allow sending data.
     */
    public synchronized void startSending() {
        stopSending = false;
    }

    /**
     * Wakes up any thread that may be on hold.
     */
    public synchronized void goOn() {
        // Releases threads blocked in idle, including those waiting with no timeout after a
        // negative wait time.
        notifyAll();
    }
    
    /**
     * A utility method to decrement of the currentSample counter by an amount and test if the counter counted
     * to 0.
     *
     * @param sz - A value to decrement from the sample counter.
     * @return - True if the counter reached 0 and false otherwise.
     */
    public boolean isSamplePerRunExpired(long sz) {
        // If an infinite number of samples is allowed then we did not exceed the sample count.
        if (totalSamples == 0)
            return false;

        // Reduce the portion read from the current sample count.
        currentSample -= sz;
        // If the sample counter reached its limit then stop sending data.
        if (currentSample <= 0)
            return true;
        return false;
    }

    /**
     * A utility method to suspend a thread for the configured data wait time.
     */
    public synchronized void idleForNewData() {
        // It holds this object's monitor, which wait releases, so goOn can wake it early.
        idle(dataWaitTime);
    }

    /**
     * A utility method to suspend a thread for a specified amount of time;
     *
     * @param waitTime - The amount of time to suspend the thread for.
     */
    public synchronized void idle(long waitTime) {
        try {
            // Zero means no waiting, a negative value waits until notified, and a positive value
            // waits at most that many milliseconds.
            if (waitTime == 0)
                return;
            else if (waitTime < 0)
                wait();
            else
                wait(waitTime);
        } catch (InterruptedException e) {
        	// An interrupt is logged and then swallowed, so the thread's interrupt status is not
        	// restored.
        	Logger.error(e.getMessage(), e);
        }
    }

    /*
     * Interface that needs to be implemented to parse events records
     */
    public static interface IDataRecord {
        public void reset();
        public int structSize();
        public void readFromSocket(SocketIOStream socket);
        public IDataField[] getFields();
    }

    /*
     * Interface that needs to be implemented to parse headers
     */
    public static interface IHeaderRecord {
        public void reset();
        public int structSize();
        public void readFromSocket(SocketIOStream socket);
        public boolean isValid();
    }
    
    
    /**
     * Sets the name of the file used in FILE mode.
     * 
     * @param inFileName - The name of the file where input data is received from.
     */
    public void setInFileName(String inFileName) {
    	this.inFileName = inFileName;
    }
    
    /**
     * Sets the name of the file used in SOCKET_WR mode.
     * 
     * @param outFileName - The name of the file where output data received from the socket is written to.
     */
    public void setOutFileName(String outFileName) {
    	this.outFileName = outFileName;
    }
    
    /**
     * Sets the current operation mode: SOCKET, SOCKET_WR, and FILE.
     * 
     * @param opMode - The desired operation mode to set.
     */
    public void setOpMode(OpMode opMode) {
    	this.opMode = opMode;
    }
    
    /**
     * Set the timeout, in msec, to wait for data if it is not already available.
     *
     * @param value - The desired timeout value to set in units of msec.
     */
    public void setDataWaitTime(long value) {
        // Zero makes idleForNewData return at once, and a negative value makes it wait until goOn
        // is called.
        dataWaitTime = value;
    }

}

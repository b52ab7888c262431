/*
 * Wraps one RXTX serial port for command-and-reply exchanges. open configures 8 data bits, 1 stop
 * bit, no parity at the given baud and registers a PortListener that passes each arriving byte to
 * commsPort_DataReceived. Failures are recorded as an integer code rather than thrown; getError
 * and getStatus turn that code, or a receive failure, into an ErrorStatus. An exchange is
 * writeByte, which starts collecting fresh bytes, then waitForResponce, which polls until enough
 * bytes, a timeout or a receive error; close releases the port.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;

public class PortInfo {
	static final int NO_ERROR = 0;
	static final int ERROR_PORT_NAME = 1;
	static final int ERROR_PORT_DIFFERENT_TYPE = 2;
	static final int ERROR_PORT_IN_USE = 3;
	static final int ERROR_UNSUPORTED_OPERATION = 4;
	static final int ERROR_TOO_MANY_LISTENERS = 5;
	static final int ERROR_EXCEPTION = 6;
	static final int ERROR_CLOSED = 7;
	static final int ERROR_WRITE_FAILED = 8;

	/**
	 * Both timeouts are milliseconds: TIMEOUT_OPEN bounds the wait to acquire the port,
	 * TIMEOUT_RECEIVE goes to enableReceiveTimeout.
	 */
	static final int TIMEOUT_OPEN = 2000;
	static final int TIMEOUT_RECEIVE = 4000;
	static final int BUFFER_SIZE_INPUT = 100000;
	static final int BUFFER_SIZE_OUTPUT = 4096;


	/**
	 * allErrors and errorMsg are parallel arrays; getError finds the code's position and takes the
	 * message at the same index, e.g. ERROR_PORT_IN_USE sits at position 2 and gives "Port is in
	 * use.".
	 */
	static final int[] allErrors = { ERROR_PORT_NAME, ERROR_PORT_DIFFERENT_TYPE, ERROR_PORT_IN_USE,
			ERROR_UNSUPORTED_OPERATION, ERROR_TOO_MANY_LISTENERS, ERROR_EXCEPTION, ERROR_CLOSED, ERROR_WRITE_FAILED };
	static final String[] errorMsg = { "Port does not exists.", "Port is of different type.", "Port is in use.",
			"Unsupported port operation.", "Too many listeners.", "Error in communication.", "Communication port is closed.",
			"Write failed!" };

	// Port info
	String ownerId;

	String portName;

	int baudRate;

	// Port
	SerialPort comPort;

	PortListener myPortListener;

	/**
	 * Stays NO_ERROR until open or writeByte records a failure; no method here sets it back, so
	 * the port then reports invalid.
	 */
	int error;

	String errorDetails;

	int responseLength = 0;

	/**
	 * Filled from the event thread only while fillInReciveBytes is set, and replaced by a new list
	 * on each resetRecivedBytes.
	 */
	ArrayList<Byte> recieved = new ArrayList<Byte>();

	ErrorStatus receiveStatus = null;
	
	IStreamListener streamListener = null;
	
	boolean fillInReciveBytes = false;

	public PortInfo(
			String ownerId,
			String portName,
			int baudRate) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.ownerId = ownerId;
	}

	void open() {
		open(null);
	}

	void open(IStreamListener listener) {
		CommPortIdentifier portIdentifier = getPort(portName);

		if (portIdentifier != null) {
			try {
				CommPort commPort = portIdentifier.open(ownerId, TIMEOUT_OPEN);

				// Only an RXTXPort is accepted; any other CommPort leaves comPort null and records
				// ERROR_PORT_DIFFERENT_TYPE.
				if (commPort instanceof RXTXPort) {
					comPort = ((SerialPort) commPort);
					comPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
							SerialPort.PARITY_NONE);

					comPort.enableReceiveTimeout(TIMEOUT_RECEIVE);
					comPort.setInputBufferSize(BUFFER_SIZE_INPUT);
					comPort.setOutputBufferSize(BUFFER_SIZE_OUTPUT);
					// The event will fire when it gets
					// any data even if the receive timeout has not elapsed.
					streamListener = listener;
					myPortListener = new PortListener(this);
					comPort.addEventListener(myPortListener);
					comPort.notifyOnDataAvailable(true);
				} else {
					// the CommPort is not an RXTX port but one from a separate provider
					error = ERROR_PORT_DIFFERENT_TYPE;
				}
			} catch (PortInUseException e) {
				error = ERROR_PORT_IN_USE;
			} catch (UnsupportedCommOperationException e) {
				error = ERROR_UNSUPORTED_OPERATION;
			} catch (TooManyListenersException e) {
				error = ERROR_TOO_MANY_LISTENERS;
			} catch (Exception e) {
				error = ERROR_EXCEPTION;
			}
		} else {
			error = ERROR_PORT_NAME;
		}
		
		if (listener != null && !isValid()) {
			listener.onError(getStatus());
		}
		
		if (StreamModelPlugin.DEBUG) {
			String listenerText = listener != null ? " with listener" : "";
			StreamModelPlugin.debug(
					"open port " + portName + listenerText + " , error = " + error, IDebugFilter.LIFECYCLE);
		}
	}

	void writeByte(byte data[]) {
		// An invalid port makes the write a silent no-op; callers must check getStatus.
		if (!isValid()) {
			return;
		}

		try {
			// Collection is reset before writing so a reply that arrives right after the write
			// lands in a fresh list without earlier bytes.
			resetRecivedBytes();
			comPort.getOutputStream().write(data, 0, data.length);
		} catch (IOException e) {
			// any error so mark the port is invalid.
			error = ERROR_WRITE_FAILED;
			errorDetails = e.getMessage();
		}
	}
	
	void resetRecivedBytes() {
		recieved = new ArrayList<Byte>();
		fillInReciveBytes = true;
		receiveStatus = null;
	}
	
	void clearRecivedBytes() {
		fillInReciveBytes = false;
	}

	void waitForResponce(CommCommandInfo commandInfo) {
		// A responseLength of -1 means no byte count is awaited: the loop runs for the full
		// timeout and no timeout error is produced.
		responseLength = commandInfo.responseLength;
		int sleepInterval = 100;

		long startTime = System.currentTimeMillis();
		// Polls in 100 ms steps until the expected count arrives, the timeout elapses or the event
		// thread records a receive error.
		while ((recieved.size() < responseLength || responseLength == -1)
				&& System.currentTimeMillis() - startTime < commandInfo.responceTimeout && receiveStatus == null) {
			// is busy
			try {
				Thread.sleep(sleepInterval);
			} catch (InterruptedException e) {
			}
			commandInfo.recieved = recieved;
		}

		// Example: 4 bytes expected, timeout 1000, 3 arrived, giving "Only 3 bytes received after
		// waiting for 1000 milliseconds.".
		if (receiveStatus == null && System.currentTimeMillis() - startTime >= commandInfo.responceTimeout
				&& responseLength != -1) {
			if (recieved.size() == 0) {
				receiveStatus = new ErrorStatus("No response was received after waiting for " + commandInfo.responceTimeout
						+ " milliseconds.");
			} else if (recieved.size() == 1) {
				receiveStatus = new ErrorStatus("Only one byte was received after waiting for " + commandInfo.responceTimeout
						+ " milliseconds.");
			} else {
				receiveStatus = new ErrorStatus("Only " + recieved.size() + " bytes received after waiting for "
						+ commandInfo.responceTimeout + " milliseconds.");
			}
		}
	}

	void close() {
		if (comPort != null) {
			if (StreamModelPlugin.DEBUG) {
				StreamModelPlugin.debug("close port " + portName, IDebugFilter.LIFECYCLE);
			}
			// The event listener is removed before closing so no further data events reach
			// PortListener.
			comPort.removeEventListener();
			comPort.close();
			comPort = null;
		}
	}

	boolean isOpened() {
		if (comPort == null || !isValid()) {
			return false;
		}

		return true;
	}

	void commsPort_DataReceived() {
		try {
			// Only one byte is read per call, whatever available() reports; each byte goes to the
			// stream listener and, if collecting, to recieved.
			byte[] dataRxedTemp = new byte[50];
			int numBytes = comPort.getInputStream().available();

			if (numBytes >= 1) {
				comPort.getInputStream().read(dataRxedTemp, 0, 1);
				if (streamListener != null) {
					streamListener.onNewByte(dataRxedTemp[0]);
				}
				if (fillInReciveBytes) {
					recieved.add(dataRxedTemp[0]);
				}
			}
		} catch (IOException ex) {
			// record the error as the receive status
			receiveStatus = new ErrorStatus(ex.getMessage());
			if (streamListener != null) {
				streamListener.onError(receiveStatus);
			}
		}
	}

	boolean isValid() {
		if (error == NO_ERROR) {
			return true;
		}

		return false;
	}

	String getError() {
		if (isValid()) {
			return "";
		}

		String err = "Unspecified error.";
		for (int i = 0; i < allErrors.length; i++) {
			if (error == allErrors[i]) {
				err = errorMsg[i];
				break;
			}
		}
		if (errorDetails != null) {
			err = err + " " + errorDetails;
		}
		return err;
	}

	/**
	 * An open or write error takes precedence over a receive error; null means the port is usable.
	 */
	IStatus getStatus() {
		if (!isValid()) {
			return new ErrorStatus(getError());
		}

		if (receiveStatus != null) {
			return receiveStatus;
		}

		return null;
	}

	// Searches for the port identified by the CommPortIdentifier object
	static private CommPortIdentifier getPort(
			String name) { // e.g. "COM14"
		// Linear scan of all known port identifiers for an exact name match; null when none
		// matches.
		Enumeration<CommPortIdentifier> portEnum = CommPortIdentifier.getPortIdentifiers();
		while (portEnum.hasMoreElements()) {
			CommPortIdentifier portIdentifier = portEnum.nextElement();
			if (portIdentifier.getName().compareTo(name) == 0) {
				return portIdentifier;
			}
		}
		return null;
	}
}

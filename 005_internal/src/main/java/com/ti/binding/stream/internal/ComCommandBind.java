/*
 * An action that sends one byte sequence to a serial port and reports the reply. run checks the
 * port name, an optional baud string and the required comma-separated sendBuffer in that order.
 * The first failure skips the later checks and is delivered through the backplane realm. Next, the
 * optional timeout and response_length integers are read. The port name is then mapped to a driver
 * base name, and ComManager sends the command on its own thread. getBindForParameter maps portName
 * and baud to the model's "$ports.active" and "$bauds.active" bind paths.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;

import java.util.HashMap;

public class ComCommandBind extends AbstractBindAction {

	static final String PORT_NAME_PARAM   = "portName";
	static final String BAUD_PARAM        = "baud";

	/**
	 * The only parameter names that fall back to a model bind path; see getBindForParameter.
	 */
	HashMap<String, String> paramNameToUri = new HashMap<String, String>();

	public ComCommandBind(StreamModel streamModel) {
		super(streamModel);
		paramNameToUri.put(PORT_NAME_PARAM,   "$ports.active");
		paramNameToUri.put(BAUD_PARAM,        "$bauds.active");
	}

	@Override
	public void run(Object parameters, final IFinishedWithResult callback) {
		String                    uiPortName = null;
		String                    baud = null;
		String					  sendBuffer = null;

		IStatus[]                 status = new IStatus[1];
		int                       baudNum = 0;

		byte[]					  byteBuffer = null;

		// Obtain the run parameters
		uiPortName   = (String)getParameter(parameters, PORT_NAME_PARAM,   String.class, status);
		// A null or empty port name is an error even when getParameter set no status.
		if (uiPortName == null || uiPortName.length() == 0)
			status[0] = new ErrorStatus(PORT_NAME_PARAM + " is empty!");

		if (status[0] == null)
		{
			baud         = (String)getParameter(parameters, BAUD_PARAM,        String.class, status);

			// Baud is optional; if it is absent, baudNum stays 0 and that value goes to
			// getPortInfo.
			if (baud != null)
			{
				try
				{
					baudNum = Integer.parseInt(baud);
				}
				catch (NumberFormatException e)
				{
					status[0] = new ErrorStatus("Baud in not a number!");
				}
			}
		}

		if (status[0] == null)
		{
			sendBuffer = (String)getParameter(parameters, "sendBuffer", String.class, status);
			if (sendBuffer != null && sendBuffer.length() != 0)
			{
				// comma-separated byte values, decimal or 0x-prefixed hex
				String[] chars = sendBuffer.split(",");
				// For example, "0x1F, 32" trims each token and yields the two bytes 31 and 32.
				byteBuffer = new byte[chars.length];
				for (int i = 0; i < chars.length; i++)
				{
					int byteValue = -1;

					try
					{
						chars[i] = chars[i].trim();
						if (chars[i].startsWith("0x")) {
							chars[i] = chars[i].substring(2);
							byteValue = Integer.parseInt(chars[i], 16);
						}
						else
						{
							byteValue = Integer.parseInt(chars[i]);
						}
					}
					catch (NumberFormatException e)
					{
						status[0] = new ErrorStatus("Bytes sequence is not formatted properly!");
					}

					// Also catches parse failures, since byteValue stays -1; every value must fit
					// 0..255.
					if (byteValue < 0 || byteValue > 255)
					{
						status[0] = new ErrorStatus("Numbers are too big. Only sequence of bytes can be processed!");
					}

					if (status[0] != null)
					{
						// Stops at the first bad token; the partly filled buffer is never sent,
						// because the error returns below.
						break;
					}
					// Values from 128 to 255 wrap to negative Java bytes (for example, 200 becomes
					// -56), but the bits sent are the same.
					byteBuffer[i] = (byte)byteValue;
				}
			}
			else
			{
				status[0] = new ErrorStatus("Data for the target not specified!");
			}
		}

		if (inCaseOfError(status[0], callback))
			return;

		// Defaults are a timeout of 1000 and a response length of 1; each is kept if its parameter
		// is absent.
		int[] timeout = {1000};
		int[] response_length = {1};

		// Both ranges cover every int, so only text that cannot be parsed fails here.
		if (!readOptionalInt(parameters, callback, timeout, "timeout", Integer.MIN_VALUE, Integer.MAX_VALUE))
			return;

		if (!readOptionalInt(parameters, callback, response_length, "response_length", Integer.MIN_VALUE, Integer.MAX_VALUE))
			return;

		String baseName = getModel().driverAssginedToBaseName(uiPortName);
		// A name the port list does not know is opened as given, so the port reports that it does
		// not exist.
		if (baseName == null)
			baseName = uiPortName;
		// If a port is already open under this base name, it is reused and baudNum is ignored.
		PortInfo portInfo = getModel().getComManager().getPortInfo(baseName, baudNum);
		CommCommandInfo commandInfo = new CommCommandInfo(byteBuffer);
		commandInfo.setResponceTimeout(timeout[0]);
		commandInfo.setResponceLength(response_length[0]);
		// Returns at once; ComManager completes the callback from its worker thread with the port
		// status and the received bytes.
		getModel().getComManager().sendCommand(portInfo, commandInfo, callback);
	}

	/**
	 * Returns true only when there is both an error and a callback, after scheduling
	 * callback.done(status, null) on the realm thread.
	 */
	private boolean inCaseOfError(final IStatus status, final IFinishedWithResult callback) {
		if ((status != null) && (callback != null))
		{
			getModel().getBackplane().getRealm().asyncExec(new Runnable() {
				@Override
				public void run() {
						callback.done(status, null);
					}
				});
			return true;
		}
		return false;
	}

	/**
	 * Reads paramName first as an Integer, then as a String parsed into ret[0]; if neither gives a
	 * value, ret[0] keeps its default. For example, "250" gives 250, and "abc" schedules an error
	 * callback and returns false.
	 */
	private boolean readOptionalInt(Object parameters, IFinishedWithResult callback, int[] ret, String paramName, int minValue, int maxValue) {
		boolean exceptionOccured = false;
		IStatus[] status2 = new IStatus[1];
		Integer paramIntValue = (Integer)getParameter(parameters, paramName, Integer.class, status2);
		if ((paramIntValue != null) && (status2[0] == null))
		{
			ret[0] = paramIntValue;
		}
		else
		{
			String paramValue = (String)getParameter(parameters, paramName, String.class, status2);
			if ((paramValue != null) && (status2[0] == null))
			{
				try
				{
					ret[0] = Integer.parseInt(paramValue);
				}
				catch (NumberFormatException e)
				{
					exceptionOccured = true;
				}
			}
		}
		if (exceptionOccured || (ret[0] < minValue) || (ret[0] > maxValue))
		{
			status2[0] = new ErrorStatus("Parameter \"" + paramName + "\" must be an integer between " + minValue + " and " + maxValue + ".");
			if (inCaseOfError(status2[0], callback))
				return false;
		}
		return true;
	}

	@Override
	public StreamModel getModel() {
		return (StreamModel) fModel;
	}

	/**
	 * For mapped names, returns a full path; for a model named "m", portName gives
	 * "m.$ports.active". Other names go to the superclass.
	 */
	@Override
	protected String getBindForParameter(String paramName)
	{
		String s = paramNameToUri.get(paramName);
		if (s != null)
		{
			return getModel().getName()+ "." + s;
		}
		return super.getBindForParameter(paramName);
	}

}

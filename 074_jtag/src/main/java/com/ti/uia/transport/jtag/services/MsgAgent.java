package com.ti.uia.transport.jtag.services;

import com.ti.uia.transport.jtag.JTAGTransport;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;
import com.ti.uia.transport.jtag.model.UIAPacket;

public class MsgAgent {

	/**************************************************************************
	 * The dsp task object associated with this agent
	 **************************************************************************/
	private JTDspTaskItem dspTaskItem = null;
	private JTAGTransport jtagTransport = null;

	/**************************************************************************
	 * @param dspTaskItem 
	 *             JTDspTaskItem object associated with this agent
	 * @param jtagTransport
	 *             JTAGTransport object associated with this agent
	 **************************************************************************/
	public MsgAgent(final JTDspTaskItem dspTaskItem, final JTAGTransport jtagTransport) {
		this.dspTaskItem = dspTaskItem;
		this.jtagTransport = jtagTransport;
	}

	/**************************************************************************
	 * sendMsg - currently not supported; does nothing.
	 **************************************************************************/
	public void sendMsg(byte[] msgPacket) {
	}

	/**************************************************************************
	 * routeMsg - reads the message header of msgPacket and takes its service id.
	 * @param msgPacket
	 *             byte array containing a message to be received
	 * @param offset
	 *             points to the location in the byte array where the message is located
	 **************************************************************************/
	public void routeMsg(byte[] msgPacket, final int offset) throws UIAPacket.IllegalPacketException 
	{
		// Each call parses into a fresh header, so no state is shared between calls.
		JTMessagePacketHeader msgPktHdr = new JTMessagePacketHeader();
		// Throws IllegalPacketException if fewer than 16 bytes follow offset, and the read bounds
		// of fromInt also apply here.
		msgPktHdr.read(msgPacket, offset);
		// The service id is read but not passed on, so no message is routed.
		int serviceId = msgPktHdr.getServiceId();
	}

}

/*
 * Forwards RXTX serial events to its PortInfo. Only DATA_AVAILABLE is handled, by calling
 * commsPort_DataReceived; other event types are ignored.
 */
package com.ti.binding.stream.internal;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

class PortListener implements SerialPortEventListener {

	PortInfo portInfo;

	PortListener(PortInfo portInfo) {
		this.portInfo = portInfo;
	}

	@Override
	public void serialEvent(SerialPortEvent spevent) {
		switch (spevent.getEventType()) {

		// Handle data events
		case SerialPortEvent.DATA_AVAILABLE:
			portInfo.commsPort_DataReceived();
			break;
		}
	}
}

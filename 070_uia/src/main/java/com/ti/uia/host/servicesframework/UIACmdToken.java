package com.ti.uia.host.servicesframework;

import com.ti.uia.host.core.UAMsgHeader;

/**
 * Handle to a command sent through the UIAServiceManager. The sender is null when no reply is
 * awaited.
 */
public class UIACmdToken {
	/**
	 * Public and mutable: UIAServiceManager clears it when nothing was sent.
	 */
	public IUIAService sender;
	public UAMsgHeader header;
	/**
	 * Set even for SEND_ONLY, although no reply is delivered to it then.
	 */
	public IUIAServiceAckListener ackListener;

	public UIACmdToken(IUIAService sender, UAMsgHeader header, IUIAServiceAckListener ackListener) {
		this.sender = sender;
		this.header = header;
		this.ackListener = ackListener;
	}
}

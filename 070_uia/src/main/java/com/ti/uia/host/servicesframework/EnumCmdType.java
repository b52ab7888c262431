package com.ti.uia.host.servicesframework;

/**
 * How a service command travels: NORAML is sent and its ack awaited, ACK_ONLY only waits for the
 * ack of a command another endpoint sends (nothing is written), SEND_ONLY is written and no ack is
 * awaited.
 */
public enum EnumCmdType {
	NORAML,
	/**
	 * Sets the message's shadow flag in UIAServiceManager.sendCmd.
	 */
	ACK_ONLY,
	SEND_ONLY
}

package com.ti.uia.host.servicesframework;

/**
 * Receives the target's reply to a command sent through the UIAServiceManager.
 */
public interface IUIAServiceAckListener {

	/**
	 * @param source the endpoint that received the reply
	 * @param token the token that sendCmd returned for the command
	 * @param payload the reply's payload
	 */
	void onAck(Object source, UIACmdToken token, byte[] payload);

	/**
	 * @param reason why the command failed, e.g. "timeout"
	 */
	void onError(Object source, UIACmdToken token, byte[] payload, String reason);
}

package com.ti.uia.host.servicesframework;

/**
 * A target service reached through an endpoint's UIAServiceManager under its service id.
 */
public interface IUIAService extends IUIAServiceAckListener {

	void sendCmd(EnumCmdType type, String cmdName, String[] args);

	/**
	 * sender is the listener that gets the reply through onAck or onError.
	 */
	EnumSendCmdReturnCodes sendCmd(EnumCmdType cmdType, String cmdName, String jsonCmdArgs, int tag, IUIAServiceAckListener sender);

	String getStrJSONArgsDescriptor(String method);

	void setServiceId(int serviceId);

	int getServiceId();

	void setIsBigEndianTarget(boolean isBigEndian);

	void setMaxMessageSize(int maxMsgSizeInBytes);

	void reset();
}

package com.ti.uia.host.servicesframework;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IMsgAgent;
import com.ti.uia.host.core.UAMsgHeader;

import java.util.TreeMap;

/**
 * Keeps an endpoint's services by id and sends their commands through the endpoint's message
 * agent, which matches each reply to its command by command id and tag.
 */
public class UIAServiceManager {

	/**
	 * Destination used by an endpoint that has no address of its own (the broadcaster).
	 */
	static final int BROADCAST_ADDR = 0xFFFF;

	Endpoint endpoint;
	/**
	 * Ordered by id; registering an id again replaces its service.
	 */
	TreeMap<Integer, IUIAService> services = new TreeMap<Integer, IUIAService>();
	/**
	 * Sequence number for the next command, 0 to 0xFFFF.
	 */
	int seqNum = 0;

	public UIAServiceManager(Endpoint endpoint) {
		this.endpoint = endpoint;
	}

	public void registerService(int serviceId, IUIAService service) {
		services.put(serviceId, service);
	}

	public IUIAService getService(int serviceId) {
		return services.get(serviceId);
	}

	/**
	 * Sends a command to the endpoint's target. ACK_ONLY writes nothing but waits for the reply
	 * to the same command sent by another endpoint; SEND_ONLY awaits no reply, so its token has
	 * no sender. Without a message agent nothing is sent and the token has no sender.
	 */
	public synchronized UIACmdToken sendCmd(EnumCmdType type, IUIAService sender, int serviceId, int cmd, byte[] args, int tag,
			final IUIAServiceAckListener ackListener) {
		UAMsgHeader header = new UAMsgHeader();
		header.setMsgType(UAMsgHeader.EnumMsgType.CMD);
		header.setServiceId(serviceId);
		header.setCmdId(cmd);
		header.setTag(tag);
		// Taken even when nothing is sent, so a missing agent leaves gaps in the numbers.
		header.setSeqNum(seqNum);
		// Wraps at 16 bits: 65535 is followed by 0.
		seqNum = (seqNum + 1) & 0xFFFF;
		int dest = endpoint.getDestID();
		// A negative id means the endpoint has no address; other ids are cut to 16 bits, e.g.
		// 0x10005 becomes 5.
		header.setDestAddr(dest < 0 ? BROADCAST_ADDR : dest & 0xFFFF);

		// SEND_ONLY tokens never carry a sender, since no reply is awaited.
		final UIACmdToken token = new UIACmdToken(type == EnumCmdType.SEND_ONLY ? null : sender, header, ackListener);
		IMsgAgent agent = endpoint.getMessageTransferAgent();
		if (agent == null) {
			token.sender = null;
			return token;
		}
		IMsgAgent.Msg msg = new IMsgAgent.Msg(header, args);
		// ACK_ONLY commands go to the agent as shadows: nothing is written, but the reply is still
		// awaited.
		msg.shadow = (type == EnumCmdType.ACK_ONLY);
		IMsgAgent.IAckListener listener = null;
		// The agent gets null for SEND_ONLY or when there is no ack listener.
		if (type != EnumCmdType.SEND_ONLY && ackListener != null) {
			listener = new IMsgAgent.IAckListener() {
				public void onAck(IMsgAgent.Msg m) {
					// The endpoint is passed as the source, together with the token returned to
					// the caller.
					ackListener.onAck(endpoint, token, m.args);
				}

				public void onError(IMsgAgent.Msg m) {
					// The reason is always "error"; the agent's message gives no further detail.
					ackListener.onError(endpoint, token, m.args, "error");
				}
			};
		}
		// Sent while this manager's lock is held, so commands reach the agent in sequence-number
		// order.
		agent.sendMsg(msg, listener);
		return token;
	}
}

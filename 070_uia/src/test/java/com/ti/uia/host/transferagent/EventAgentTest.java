/*
 * Builds an event agent on a runtime endpoint, registers a receiver that counts what it is handed,
 * and writes two records straight into the agent's transport receiver. The assertions check that
 * both records reach the receiver and that the packet flow monitor notes the gap between them.
 */
package com.ti.uia.host.transferagent;

import static org.junit.Assert.assertEquals;

import com.ti.uia.host.core.IEventAgent;
import com.ti.uia.host.endpoint.RuntimeEndpoint;
import com.ti.uia.host.transport.UDPTransportTest;

import org.junit.Test;

/**
 * The event agent forwards each record from its transport to its receiver and counts the
 * records lost between sequence numbers.
 */
public class EventAgentTest {

	@Test
	public void aGapInSequenceNumbersCountsLostPackets() throws Exception {
		RuntimeEndpoint ep = new RuntimeEndpoint();
		ep.config(null);
		EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(null, ep);
		// The anonymous receiver can only capture effectively final locals, so the count is kept
		// in a one-element array that both the receiver and the test can reach.
		final int[] delivered = new int[1];
		agent.registerReceiver(0, new IEventAgent.EventOutputStream() {
			public void write(IEventAgent.OutputHeader h, byte[] b, int off, int len) {
				delivered[0]++;
			}
			public void write(byte[] b, int off, int len) {}
			public void flush() {}
			public void close() {}
		});
		byte[] first = UDPTransportTest.eventRecord(0, 1, 1, 1);
		byte[] next = UDPTransportTest.eventRecord(0, 4, 1, 1);
		agent.getTransportReceiver().write(first, 0, first.length);
		agent.getTransportReceiver().write(next, 0, next.length);

		assertEquals(2, delivered[0]);
		assertEquals(2, agent.getPacketFlowMonitor().getReceivedPackets());
		// The two records differ only in their second argument, 1 and 4, and the monitor reports
		// one gap (lostCount) holding two packets (lostPackets).
		assertEquals(1, agent.getPacketFlowMonitor().getLostCount());
		assertEquals(2, agent.getPacketFlowMonitor().getLostPackets());
	}
}

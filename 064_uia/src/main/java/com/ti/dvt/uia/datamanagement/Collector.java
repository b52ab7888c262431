package com.ti.dvt.uia.datamanagement;

import com.ti.uia.host.core.IEventAgent;
import com.ti.uia.host.transferagent.EventAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the event records of the endpoints' event agents and stores each logger's records in
 * its own log buffer (a deep FIFO backed by temporary files), from which the engine's decoder
 * streams read. Records of loggers nobody claimed are discarded.
 */
public class Collector {

	/**
	 * The buffer of one logger of one endpoint's agent.
	 */
	public class LogBuffer {
		public String endpointName;
		public String agentName;
		public long loggerID;
		UIABuffer storage;

		LogBuffer(String endpointName, String agentName, long loggerID) {
			this.endpointName = endpointName;
			this.agentName = agentName;
			this.loggerID = loggerID;
			// The temporary file name is built from the endpoint, the agent and the logger id.
			storage = UIABuffer.createFIFO(endpointName + "_" + agentName + "_" + loggerID, tempRoot);
		}

		public UIABuffer getStorage() {
			return storage;
		}
	}

	/**
	 * Counts of bytes received per sampling window (samplingWin milliseconds).
	 */
	public class TimedSTS {
		public long samplingWin = 100;
		long windowStart = 0;
		long windowCount = 0;

		synchronized void add(long now, long bytes) {
			// A windowStart of 0 means no data yet, so the first call opens the first window.
			if (windowStart == 0)
				windowStart = now;
			// Each full window that passed is pushed, including empty ones. With samplingWin 100,
			// start 1000 and now 1250, the current count is pushed, then 0, and the window starts
			// at 1200.
			while (now - windowStart >= samplingWin) {
				flowMonitor.stsSampleHistory.add(windowCount);
				windowCount = 0;
				windowStart += samplingWin;
			}
			windowCount += bytes;
		}
	}

	/**
	 * The most recent per-window counts.
	 */
	public class STSSampleHistory {
		int recentCountFrames = 5;
		ArrayList<Long> counts = new ArrayList<Long>();

		public synchronized void setRecentCountFrames(int frames) {
			recentCountFrames = frames;
		}

		synchronized void add(long count) {
			counts.add(count);
			// Only the last recentCountFrames counts are kept. A lowered limit trims on the next
			// add.
			while (counts.size() > recentCountFrames)
				counts.remove(0);
		}

		/**
		 * @return the bytes received in the last recentCountFrames sampling windows
		 */
		public synchronized long getCachedRecentCounts() {
			long total = 0;
			for (Long c : counts)
				total += c;
			return total;
		}
	}

	/**
	 * When data arrives and how much, for the data source's throttling.
	 */
	public class FlowMonitor {
		/**
		 * Written on the receiver's thread and read by the data source.
		 */
		public volatile long firstUpdateTime = 0;
		public volatile long lastUpdateTime = 0;
		public TimedSTS timedSTS = new TimedSTS();
		public STSSampleHistory stsSampleHistory = new STSSampleHistory();

		void update(long bytes) {
			long now = System.currentTimeMillis();
			if (firstUpdateTime == 0)
				firstUpdateTime = now;
			lastUpdateTime = now;
			timedSTS.add(now, bytes);
		}

		/**
		 * @return the packets the transports lost, as the event agents counted them
		 */
		public int getNumLostPackets() {
			long lost = 0;
			for (IEventAgent agent : agents.values())
				if (agent instanceof EventAgent)
					lost += ((EventAgent) agent).getPacketFlowMonitor().getLostPackets();
			return (int) lost;
		}
	}

	/**
	 * The receiver registered with one agent: it routes each record by its logger id.
	 */
	class AgentReceiver extends IEventAgent.EventOutputStream {
		String key;

		AgentReceiver(String key) {
			this.key = key;
		}

		@Override
		public void write(IEventAgent.OutputHeader headerBuff, byte[] recordBuff, int recordOffset, int recordSize)
				throws IOException {
			LogBuffer log;
			// claim and flush change the map under the same lock. The file write below is made
			// outside it, so a slow write does not block claims.
			synchronized (Collector.this) {
				// This key must match the one claim builds: endpoint/agent/loggerID.
				log = buffers.get(key + "/" + headerBuff.loggerID);
			}
			// Records of unclaimed loggers, or of a buffer with no write port, are counted as
			// discarded and not stored.
			if (log == null || log.storage.getWritePort() == null) {
				discardedBytes += recordSize;
				return;
			}
			log.storage.getWritePort().write(recordBuff, recordOffset, recordSize);
			receivedBytes += recordSize;
			flowMonitor.update(recordSize);
		}

		/**
		 * Only records arriving through the header form of write are stored; raw bytes are
		 * ignored.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	}

	String tempRoot = null;
	HashMap<String, IEventAgent> agents = new HashMap<String, IEventAgent>();
	HashMap<String, LogBuffer> buffers = new HashMap<String, LogBuffer>();
	ArrayList<LogBuffer> claimed = new ArrayList<LogBuffer>();
	FlowMonitor flowMonitor = new FlowMonitor();
	volatile long receivedBytes = 0;
	volatile long discardedBytes = 0;

	public void setTempRoot(String tempRoot) {
		this.tempRoot = tempRoot;
	}

	public String getTempRoot() {
		return tempRoot;
	}

	/**
	 * Becomes the receiver of the agent's records. An endpoint without an agent is skipped.
	 */
	public synchronized void addAgent(String endpointName, String agentName, IEventAgent agent) {
		if (agent == null)
			return;
		// This key is the prefix of the keys claim builds.
		String key = endpointName + "/" + agentName;
		agents.put(key, agent);
		agent.registerReceiver(-1, new AgentReceiver(key));
	}

	/**
	 * @return the buffer for the logger's records, made on the first claim
	 */
	public synchronized LogBuffer claim(String endpointName, String agentName, long loggerID) {
		String key = endpointName + "/" + agentName + "/" + loggerID;
		LogBuffer log = buffers.get(key);
		// Claiming the same logger again returns the same buffer.
		if (log == null) {
			log = new LogBuffer(endpointName, agentName, loggerID);
			buffers.put(key, log);
			claimed.add(log);
		}
		return log;
	}

	public synchronized ArrayList<LogBuffer> getAllClaimedBuffers() {
		// A copy, so callers can iterate while other threads claim.
		return new ArrayList<LogBuffer>(claimed);
	}

	/**
	 * Detaches from the agents and releases the buffers and their temporary files.
	 */
	public synchronized void flush() {
		// The receivers are unregistered first, so no record arrives for a buffer being closed.
		for (IEventAgent agent : agents.values())
			agent.registerReceiver(-1, null);
		agents.clear();
		for (LogBuffer log : claimed) {
			// A failed close is ignored, so the remaining buffers are still released.
			try {
				if (log.storage.buffer != null)
					log.storage.close(true);
			} catch (IOException e) {
			}
		}
		claimed.clear();
		// With both maps empty, any record that still arrives is discarded.
		buffers.clear();
	}

	/**
	 * @return the bytes stored in the claimed buffers
	 */
	public long getReceivedBytes() {
		return receivedBytes;
	}

	public long getDiscardedBytes() {
		return discardedBytes;
	}

	public FlowMonitor getFlowMonitor() {
		return flowMonitor;
	}
}

package com.ti.dvt.uia.core;

import java.nio.ByteBuffer;

/**
 * Gathers the packets of one trace snapshot into a single buffer. A snapshot's packets are
 * numbered down to 0 (the last one); a packet whose number is not the one expected next counts as
 * dropped packets.
 */
public class PacketAccumulator {

	public enum Mode {
		Normal, Dropped, Overflow
	}

	String name;
	int destID;
	int snapshotID = -1;
	int count = 0;
	int numPackets = 0;
	int expectedSeqNo = -1;
	int droppedPackets = 0;
	long timeout = -1;
	ByteBuffer buffer = ByteBuffer.allocate(0);

	public PacketAccumulator(String name, int destID) {
		this.name = name;
		this.destID = destID;
	}

	/**
	 * Starts a new snapshot.
	 * @param snapshotID the snapshot's number
	 * @param estSize the expected size in bytes; the buffer grows past it when needed
	 * @param timeout milliseconds to wait for the rest of the snapshot, -1 for none
	 * @param numPackets the number of packets expected
	 */
	public void reset(int snapshotID, int estSize, long timeout, int numPackets) {
		this.snapshotID = snapshotID;
		this.timeout = timeout;
		this.numPackets = numPackets;
		// Packets count down, so the first one expected is numPackets - 1. With numPackets 0 this
		// is -1, which turns the drop check off.
		this.expectedSeqNo = numPackets - 1;
		this.count = 0;
		this.droppedPackets = 0;
		// The buffer only grows and is reused across snapshots. A negative estimate allocates
		// nothing new.
		if (buffer.capacity() < estSize)
			buffer = ByteBuffer.allocate(Math.max(estSize, 0));
		buffer.clear();
	}

	/**
	 * Drops the snapshot gathered so far.
	 */
	public void reset() {
		reset(-1, 0, -1, 0);
	}

	public Mode write(int packetSeqNo, byte[] b, int offset, int length) {
		Mode mode = Mode.Normal;
		// There is no check while expectedSeqNo is negative, that is after reset() or after packet
		// 0 has arrived.
		if (expectedSeqNo >= 0 && packetSeqNo != expectedSeqNo) {
			// Expected 5 but got 2 counts 3 dropped. A number above the one expected still counts
			// as at least 1.
			droppedPackets += Math.max(expectedSeqNo - packetSeqNo, 1);
			mode = Mode.Dropped;
		}
		// Counting resumes from the packet received, so one gap is counted only once.
		expectedSeqNo = packetSeqNo - 1;
		if (buffer.remaining() < length) {
			// Grows to exactly what is written plus this packet. flip and put carry over the bytes
			// written so far.
			ByteBuffer larger = ByteBuffer.allocate(buffer.position() + length);
			buffer.flip();
			larger.put(buffer);
			buffer = larger;
			// Dropped outranks Overflow when both happen on the same packet.
			if (mode == Mode.Normal)
				mode = Mode.Overflow;
		}
		buffer.put(b, offset, length);
		count++;
		return mode;
	}

	/**
	 * @return the bytes gathered for the snapshot, ready to read
	 */
	public ByteBuffer getBuffer() {
		// A duplicate is flipped, so the write position stays put and later writes still append.
		ByteBuffer data = buffer.duplicate();
		data.flip();
		return data;
	}

	public int getSnapshotID() {
		return snapshotID;
	}

	/**
	 * @return the number of packets written since the last reset
	 */
	public int getCount() {
		return count;
	}

	public int getDroppedPackets() {
		return droppedPackets;
	}

	public String getName() {
		return name;
	}

	public int getDestID() {
		return destID;
	}
}

/*
 * Declares a transfer agent that registers EventOutputStream receivers under an int uid. Each
 * write pairs an OutputHeader with a slice of a record buffer.
 */
package com.ti.uia.host.core;

import java.io.IOException;

public interface IEventAgent extends ITransferAgent
{
	class OutputHeader
	{
		public int processID;
		public int loggerID;
		public int seqNum;
		public int recordLen;
		public int priority;
		public int reserved;

		byte[] block = new byte[12];
		
		/**
		 * Reports the fixed 12-byte block, not a size derived from the fields above.
		 */
		public int getSizeInBytes() {
			return block.length;
		}		
		
		public byte[] getBlock() {
			return block;
		}		
	}
	
	abstract class EventOutputStream extends OutputStream
	{
		public abstract void write(OutputHeader headerBuff, byte[] recordBuff, int recordOffset, int recordSize)
		throws IOException;
	}
	
	void registerReceiver(int uid, EventOutputStream agentOutputStream);
}

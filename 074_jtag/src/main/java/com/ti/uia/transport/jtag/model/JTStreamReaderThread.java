package com.ti.uia.transport.jtag.model;

import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.transport.jtag.IDisposable;
import com.ti.uia.transport.jtag.JTTrace;
import com.ti.uia.transport.jtag.enums.EnumQueueType;

import java.io.IOException;

/**
 * Creates separate thread to capture logger data on the targets asynchronously.
 * 
 *
 */
public class JTStreamReaderThread implements IDisposable {
	/**
	 * Set once in the constructor and used by the reader thread to build its packet header.
	 */
	private JTDspTaskItem dspTaskItem = null;
	/**
	 * Both receivers are looked up lazily by the reader thread and cached after the first
	 * successful lookup.
	 */
	private ITransportAdaptor.TransportOutputStream receiverEndpoint = null;
	private ITransportAdaptor.TransportOutputStream receiverMaster = null;
	
	// The count of bad packets read so far.
	private int numBadPacketsRead = 0;

	/**
	 * Constructs a new JTStreamReaderThread.
	 * @param dspTaskItem
	 * @param qd
	 * @param isOneShotMode
	 * @param refreshToken
	 */
	public JTStreamReaderThread(JTDspTaskItem dspTaskItem, JTQueueDescriptor qd, boolean isOneShotMode, Object refreshToken) {
		this.dspTaskItem = dspTaskItem;
		// The thread starts inside the constructor, so every field it reads must already be set
		// before this call.
		streamReaderThread = new StreamReader(qd, isOneShotMode, refreshToken);		
		streamReaderThread.start();
	}
	
	/**
	 * called to stop the transfer of data.
	 */
	public void stopTransfer() {
		if(streamReaderThread == null) return;

		// One-shot readers cannot be paused; they run until the queue reports the stop value or
		// the loop ends.
		if(streamReaderThread.isOneShotMode) return;
		
		// The flag is only checked at the top of the next loop pass, so the read in progress
		// finishes first.
		streamReaderThread.pause = true;
	}
	
	/**
	 * called to restart the transfer of data.
	 */
	public synchronized void startTransfer() {
		if(streamReaderThread == null) return;
		streamReaderThread.unpause();
	}
	
	/**
	 *
	 *
	 * Class to call the reading of target queues separately.  This, of course, 
	 * is necessary because of the polling of target operation. The reader thread
	 * is paused by stopTransfer and resumed by startTransfer.
	 * 
	 *
	 */
    class StreamReader extends Thread {
        /**
         * stores the current queue descriptor.
         */
        private final JTQueueDescriptor qd;
    	/**
    	 * When not null, a refresh on the memory server is ended with this token once the loop
    	 * exits.
    	 */
    	private final Object refreshToken;
    	private final boolean isOneShotMode;

        /**
         * Constructor.
    	 * @param qd
    	 * @param isOneShotMode
    	 * @param refreshToken
         */
        public StreamReader(JTQueueDescriptor qd, boolean isOneShotMode, Object refreshToken) {
            // The thread name joins the logger name and the task name so each queue reader can be
            // told apart.
            super("UIAJtagTransport:" + qd.getLoggerName() + "_" + qd.dspTaskName);
            this.qd = qd;
            this.refreshToken = refreshToken;
            this.isOneShotMode = isOneShotMode;
            this.setPriority(Thread.NORM_PRIORITY);
        }

        @Override
        public void run() {
        	// Reading stops when ok becomes false, which happens when the queue returns -1.
        	boolean ok = JTListOfQueues.isOK;
        	int numUnread = 0;
			int numBytes = 0;
			int numRead = 0;
			int targetEndpointId = 0;
			if(qd != null && qd.getLoggerDescriptor() != null) {
				targetEndpointId = qd.getLoggerDescriptor().targetEndpointID;
			}
			
			// One header per queue descriptor is created on first use and shared across runs,
			// starting at sequence number 1.
			if(qd.eventPktHdr == null) {
				qd.eventPktHdr = new JTEventPacketHeader(dspTaskItem, qd, targetEndpointId, 1);
			}	               

			if(isOneShotMode) {
				// Drops any pause request made before the thread started, so a one-shot read
				// always runs.
				pause = false;
			}
			
        	try {
            	while(ok && !isCanceled()&& !isDisposed() && qd != null && !qd.isDisposed()) {
            		if(pause) {
            			pause();
            		}
 
            		// Ensure the thread hasn't been canceled prior to reading logger.
            		if(isCanceled() == true) {
            			break;
            		}
            		
            		if(JTTrace.IsTraceVerboseEnabled && qd != null && qd.getDspTask() != null) {
        				JTTrace.logVerbose(qd.getDspTask().getName() + ": Reading Queue " + qd.getLoggerName() 
        						+ " [Seq#" + qd.eventPktHdr.getPacketSeqNum() + "", "JTStreamReaderThread.StreamReader.run", null);    		
            		}
            			
					// Both lookups are retried on every pass until a receiver is registered.
					if(receiverEndpoint == null) {
						// If the endpoint is not available; keep trying until it becomes available.
						receiverEndpoint = qd.getJTAGTransport().receiversByEndpointId.get(Integer.toString(targetEndpointId));
					}
					if(receiverMaster == null) {
						// The master streamer is not available; keep trying until it becomes available.
						receiverMaster = qd.getJTAGTransport().receiversByEndpointId.get(Integer.toString(-1));
					}
										
					// Wait until the endpoint receiver is ready and the endpoint is connected.
					if(receiverEndpoint == null || !receiverEndpoint.isReady() 
							|| qd.getJTAGTransport().isEndpointIsConnected() == false) {
						// Waits 100 ms and goes back to the top of the loop, which re-checks
						// cancel, dispose and pause.
						try {
                            long receiverSleep = 100;
		                	Thread.sleep(receiverSleep);
		                	continue;
						} catch (InterruptedException e) { 
							// An interrupt without a cancel falls through to the read below.
							if(isCanceled() == true) break;
						}
					}

                    // read the first byte, i.e. the msg length
				    // 0=empty buffer,> 0 numBytes in packet,-1=FIFO stop
				    numUnread = qd.readFirstByte();
					// A zero count skips the send and polls again right away, without sleeping.
					if (numUnread > 0 && qd != null && !qd.isDisposed()) {
                        numRead = qd.readNumBytes(numUnread);
                        
                        // Only send the packet if a fully formed packet was read.
						if (numRead > 0 && numUnread == numRead) {
							// Capture and send the event packet to the host.
							numBytes = 1 + numRead;
							int numBytesInHdr = JTEventPacketHeader.length();

							if (qd.getQueueType() == EnumQueueType.EVENTPACKET_RUNMODE_TOHOST) {
								// Parse the header of a packet already in event packet format.
								JTEventPacketHeader	pktHdr = new JTEventPacketHeader(qd.getDspTaskItem(), qd, qd.getDspTaskItem().getEndpointNumber(), 0);
								try {
									// The parse is only used for checking; its values are
									// discarded and a bad packet is still forwarded.
									pktHdr.read(qd.byteArray, 0);
									pktHdr.getFirstEventSeqNum();
									pktHdr.getPacketSeqNum();
									pktHdr.getPacketLength();
								} catch(UIAPacket.IllegalPacketException e) {
									e.printStackTrace();
								}

								if(receiverEndpoint != null) {
									synchronized(receiverEndpoint) {
										// Writes are synchronized on the receiver because several
										// reader threads can share the same stream.
										receiverEndpoint.write(qd.byteArray, 0, numBytes);
										if(JTTrace.IsTraceVerboseEnabled) {
											JTTrace.logVerbose(qd.getDspTask().getName() + ": Wrote Queue " + qd.getLoggerName(), "JTStreamReaderThread.StreamReader.run", null);    		
										}
									}
								} else {
		                			if(JTTrace.IsTraceVerboseEnabled) {
		                				JTTrace.logVerbose(qd.getDspTask().getName() + ": Dropped Queue " + qd.getLoggerName(), "JTStreamReaderThread.StreamReader.run", null);    		
		                			}
								}
								
								if(receiverMaster != null) {
									synchronized(receiverMaster) {
										receiverMaster.write(qd.byteArray, 0, numBytes);
									}
								}
							} else {
								if(receiverEndpoint != null) {
									synchronized(receiverEndpoint) {
										// In other queue modes the header length is added to the
										// write count, on the assumption that byteArray holds a
										// header in front of the data.
										receiverEndpoint.write(qd.byteArray, 0, numBytesInHdr + numBytes);
										if(JTTrace.IsTraceVerboseEnabled) {
											JTTrace.logVerbose(qd.getDspTask().getName() + ": Wrote Queue " + qd.getLoggerName() 
													+ " [Seq#" + qd.eventPktHdr.getPacketSeqNum() + "", "JTStreamReaderThread.StreamReader.run", null);    		
										}
									}
								} else {
		                			if(JTTrace.IsTraceVerboseEnabled) {
		                				JTTrace.logVerbose(qd.getDspTask().getName() + ": Dropped Queue " + qd.getLoggerName() 
		                						+ " [Seq#" + qd.eventPktHdr.getPacketSeqNum() + "", "JTStreamReaderThread.StreamReader.run", null);    		
		                			}
								}
								
								if(receiverMaster != null) {
									synchronized(receiverMaster) {
										receiverMaster.write(qd.byteArray, 0, numBytesInHdr + numBytes);
									}
								}
							}
						}
						else {
							continue;
						}
				} else {
					// The value -1 means the target stopped the FIFO, which ends the loop.
					if(numUnread == -1) {
						ok = false;
					} 
				}
            }
            // The refresh is only ended while the queue and memory server are still live.
            if(refreshToken != null && qd != null && !qd.isDisposed() && qd.memoryServer != null && !qd.memoryServer.isDisposed()) {
            	qd.memoryServer.endRefresh(qd, refreshToken);
            }
           
            if(isOneShotMode) {
            	ok = false;
            }
        } catch (IOException e) {								
			e.printStackTrace();
		} catch (JTEventPacketHeaderException e) {
			e.printStackTrace();
		}
           
			if(JTTrace.IsTraceVerboseEnabled) {
				JTTrace.logVerbose("Leaving Stream reader for " + qd.getLoggerName() + " [Last Seq#" 
						+ qd.eventPktHdr.getPacketSeqNum() + "", "JTStreamReaderThread.StreamReader.run", null);    		
			}
			
			// The thread always disposes its owner on exit, including after an exception.
			JTStreamReaderThread.this.dispose();
        }
              
        
    	/**
    	 * If true, the thread pauses before its next read.
    	 */
        public boolean pause = false;
    	
    	/**
    	 * Pauses the stream reader thread.
    	 */
    	synchronized private void pause() {
    		try {
    			// Waits until unpause() or cancel() notifies this thread; an interrupt also wakes
    			// it, and the flag is cleared in both cases.
    			while(pause) {
    				wait();
    			}
    		} catch(InterruptedException ex) {}
    		pause = false;
    	}
    	
    	/**
    	 * Resumes the stream reader thread.
    	 */
    	synchronized public void unpause() {
    		// Runs under the same monitor as pause(), so the wait is woken reliably.
    		notifyAll();
    		pause = false;
    	}
    }
    
    /**
     * Gets the thread used to stream the logger data.
     * @return streamReaderThread
     */
    public StreamReader getThread() {
    	return streamReaderThread;
    }
    
    /**
     * the stream reader thread.
     */
	private StreamReader streamReaderThread = null;
	
	
	/**
	 * This need to be defined in each of our IDisposables classes. When it is true we are disposed.
	 * If it is false we haven't been disposed yet.
	 */
	private volatile boolean isDisposed = false;

	 /**
     * Cancels the thread.
     */
    public void cancel() {
    	// The flag is set before the wake-up so the loop sees it and exits right away.
    	isCanceled = true;
    	if(streamReaderThread != null && streamReaderThread.isAlive()) {
    		streamReaderThread.unpause();
			// The interrupt also breaks the 100 ms sleep that waits for the receiver.
			streamReaderThread.interrupt();
    	}
    }
    
    /**
     *  If true, the thread has been canceled.
     */
    public boolean isCanceled() {
    	return isCanceled;
    }
    
    /**
     *  If true, the thread has been canceled.
     */
    private boolean isCanceled = false;
	
	/**
	{@inheritDoc}
	*/
	@Override
	public boolean isDisposed() {
		return isDisposed;
	}

	
	/**
	{@inheritDoc}
	*/
	@Override
	public synchronized void dispose() {
		// Dispose can be called more than once; only the first call changes state.
		if (!isDisposed) {
			isDisposed = true;
		}
	}	
}

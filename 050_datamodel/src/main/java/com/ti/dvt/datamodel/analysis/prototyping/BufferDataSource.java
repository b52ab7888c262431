/*
 * Replays the records of a named buffer into its single output on a background thread.
 * setSourceBuffer finds the buffer in the model and registers as a client if it is a proxy buffer.
 * It then copies the buffer's format, sends the buffer's stored variable and endpoint metadata,
 * and subscribes to the buffer's events. The thread reads records by index from iRecord up to
 * numBufferRecords, hands each one to the downstream input under lock and reports progress. With
 * autoUpdate set, it polls the buffer again every autoUpdatePollRate ms and applies resets through
 * resetRequested. Without it, the thread makes one pass; a format change or reset stops the
 * source, and the pending reset is kept in savedResetRequest until the next run.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.AbstractDataSource;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataUpdateListener;
import com.ti.dvt.datamodel.metadata.MetadataStore;
import com.ti.dvt.datamodel.metadata.ProgressInfo;
import com.ti.dvt.datamodel.metadata.ProgressInfoStore;
import com.ti.dvt.datamodel.metadata.VariableStore;
import com.ti.dvt.datamodel.metadata.target.EndpointInfoStore;
import com.ti.dvt.datamodel.ui.Logger;

public class BufferDataSource extends AbstractDataSource implements IBuffer.IDiscontinuityEvent, IBuffer.IResetEvent, IBuffer.IUpdateEvent, IBuffer.INewFormatEvent, IMetadataUpdateListener
{
	class BufferDataSourceThread extends AbstractDataSource.DataSourceThread
	{	
		public BufferDataSourceThread()
		{
			super("Buffer Data Source Thread");
		}
		
		public void run()
		{
			if (stopped)
				return;
			// If nothing is connected downstream there is nowhere to send records, so the run ends
			// at once.
			if (getOutput(0).getInput()==null) {
				return;
			}
			
			if (sourceBuffer == null) {
				Logger.error("Source buffer not set!", "BufferDataSource");
				return;
			}
			
			super.run();

			try
			{
				lock();

				// In one-pass mode, the format and record count are captured once per run; a
				// change that arrives during the run stops the source through onNewFormat or
				// requestReset.
				if(autoUpdate == false)
				{
					// This compares references, so only a different descriptor object triggers a
					// reconfigure.
					if (output.getFormat() != sourceBuffer.getFormat()) {
						setFormat(sourceBuffer.getFormat());
						configureDownstream();
					}

					if(savedResetRequest)
					{
						resetRequested = true;
					}

					numBufferRecords = sourceBuffer.count();
				}
			}
			finally
			{
				unlock();
			}

			while (true)
			{
				if (killThread)
				{
					break;
				}

				if (stopped)
				{
					break;
				}

				if(resetRequested)
				{
					doReset();
				}

				if(autoUpdate)
				{
					numBufferRecords = sourceBuffer.count();
				}

				// Reads at most one record per loop iteration, so progress and kill or stop
				// requests are checked between records.
				if (iRecord < numBufferRecords)
				{
					// A proxy buffer must be read with the client id returned by registerClient in
					// connectSourceBuffer.
					if (sourceBuffer.isBufferType(IBuffer.IProxyBuffer.class))
					{
						((IBuffer.IProxyBuffer)sourceBuffer).getRecord(iRecord, record, proxyBufferClientId);
					}
					else
					{
						sourceBuffer.getRecord(iRecord, record);
					}

					try
					{
						lock();
						getOutput(0).getInput().processInput(record);
					} 
					catch (Throwable t) 
					{
						Logger.error("", t);
					} 
					finally 
					{
						unlock();
					}
					newSample();
					iRecord++;
				}

				ProgressInfo sourceBufferProgressInfo = getSourceBufferProgressInfo();
				if (sourceBufferProgressInfo != null)
				{
					double sourceBufferProgress = sourceBufferProgressInfo.getProgressValue();
					// Scales the count by the buffer's own percentage; for example, iRecord 500 at
					// 40 percent reports 200 of numBufferRecords.
					BufferDataSource.this.updateProgress((long) (iRecord * sourceBufferProgress / 100.0), numBufferRecords);
				}
				else
				{
					BufferDataSource.this.updateProgress(iRecord, numBufferRecords);
				}

				// While records remain, the loop goes straight to the next record without waiting.
				if (iRecord < numBufferRecords)
				{
					continue;
				}

				// set progress completed
				if(sourceBufferProgressInfo != null)
				{
					if(sourceBufferProgressInfo.getDone())
					{
						BufferDataSource.this.updateProgressDone();
					}
				}

				// In one-pass mode the thread stops after reaching the record count known at the
				// start of the run.
				if (autoUpdate == false)
					break;

				/* In the case of auto update, poll the buffer again after a short wait. */ 

				if(sourceBuffer.isEndOfData() && !discontinuityAlreadySent)
				{
					sendEndOfData();
					discontinuityAlreadySent = true;
				}

				try 
				{
					synchronized (this)
					{
						// A timed wait of autoUpdatePollRate ms, 200 by default, before the buffer
						// is polled again.
						wait(autoUpdatePollRate);
					}
				} 
				catch (InterruptedException ex) {}
			}

			done();
		}

		public void done()
		{
			super.done();

			// A kill requested by disconnectSourceBuffer suppresses the end-of-data signal, and
			// the flag is cleared for the next run.
			if (killThread == true)
				killThread = false;
			else
			{
				/* Propagate the EOD. */
				sendEndOfData();
			}
			
			removeBufferListeners();
		}
		
		/**
		 * Returns null if the buffer, its metadata store or its progress store is missing.
		 */
		private ProgressInfo getSourceBufferProgressInfo()
		{
			if(sourceBuffer == null)
			{
				return null;
			}
			MetadataStore metadataSore = sourceBuffer.getMetadataStore();
			if(metadataSore == null)
			{
				return null;
			}
			ProgressInfoStore progressInfoStore = metadataSore.getProgressInfoStore();
			if(progressInfoStore == null)
			{
				return null;
			}
			return progressInfoStore.getProgressInfo();
		}
	}

	private IBuffer sourceBuffer = null;
	private String bufferName;
	private IDataField[] record = null;
	private DataProcessor.Output output = null;
	private boolean autoUpdate = true;
	private long autoUpdatePollRate = 200L;
	private long numBufferRecords = 0;
	private int iRecord = 0;
	/**
	 * Starts true so that the first run begins from record 0 with cleared state.
	 */
	private boolean resetRequested = true;
	private boolean savedResetRequest = false;
	private boolean discontinuityAlreadySent = false;
	private boolean killThread = false;
	/**
	 * Stays -1 until the source registers with a proxy buffer.
	 */
	private int proxyBufferClientId = -1;

	public BufferDataSource()
	{
		// Registers one "stream" mode with its own thread; createThread supplies a fresh thread
		// for later runs.
		DataSourceThread threadDS = new BufferDataSourceThread(); 

		output = new DataProcessor.Output();
		outputs.add(output);
		addMode(new AbstractDataSource.ModeInfo("stream", threadDS));
		setMode("stream");
	}
	
	public AbstractDataSource.DataSourceThread createThread(AbstractDataSource.ModeInfo mode)
	{
		return new BufferDataSourceThread();
	}
	
	public String getBufferName()
	{
		return bufferName;
	}

	public void setSourceBuffer(String bufferName, String[] selectedFields)
	{
		// Choosing the buffer that is already connected does nothing.
		if (bufferName.equals(this.bufferName))
			return;

		IDataProcessor dp = model.findProcessorByName(bufferName);
		if (dp == null || !(dp instanceof IBuffer))
		{
			Logger.error("Invalid buffer: " + bufferName, getName());
			return;
		}
		IBuffer buffer = (IBuffer)dp;
		if (sourceBuffer != null)
		{
			removeBufferListeners();
			if (sourceBuffer.isBufferType(IBuffer.IProxyBuffer.class))
				((IBuffer.IProxyBuffer)sourceBuffer).unregisterClient(proxyBufferClientId);
		}
		connectSourceBuffer(buffer, selectedFields);
	}
	
	private void connectSourceBuffer(IBuffer buffer, String[] selectedFields)
	{
		sourceBuffer = buffer;
		if (sourceBuffer instanceof IDataProcessor) {
			bufferName = ((IDataProcessor)sourceBuffer).getName();
		} else {
			bufferName = "unknown";
		}


		// An UnlimitedBuffer is rejected with an exception before any client registration or
		// listener setup.
		if(sourceBuffer instanceof UnlimitedBuffer)
		{
			throw new java.lang.UnsupportedOperationException("Unlimited Buffer is not supported.");
		}
		
		if(sourceBuffer.isBufferType(IBuffer.IProxyBuffer.class))
		{
			proxyBufferClientId = ((IBuffer.IProxyBuffer)sourceBuffer).registerClient(this.getName(), selectedFields, null);
		}
	
		MetadataStore sourceMetadataStore = sourceBuffer.getMetadataStore();

		// Takes this source's lock and then the buffer's metadata-store lock. This makes replaying
		// the stored metadata and adding the listeners a single step against metadata updates.
		lock();
		try
		{
			IChannelDescriptor bufferFormat = sourceBuffer.getFormat();
			setFormat(bufferFormat);

			sourceMetadataStore.lock();
			try
			{
				VariableStore variableStore = sourceBuffer.getMetadataStore().getVariableStore();
				if (variableStore != null)
					variableStore.sendAll(this);

				EndpointInfoStore endpointInfoStore = sourceBuffer.getMetadataStore().getEndpointInfoStore();  
				if (endpointInfoStore != null)
					endpointInfoStore.sendAll(this);

				addBufferListeners();
			}
			catch (Throwable t)
			{
				Logger.error("", t);
			}
			finally
			{
				sourceMetadataStore.unlock();
			}
		}
		finally
		{
			unlock();
		}
	}

	public void disconnectSourceBuffer()
	{
		removeBufferListeners();

		/* Terminate the source thread. */
		killThread = true;
		// Waits for the thread to leave its loop before the format and record are cleared.
		try { if (getThread() != null) getThread().join(); } catch (InterruptedException ex) {}

		setFormat(null);

		if(sourceBuffer.isBufferType(IBuffer.IProxyBuffer.class))
		{
			((IBuffer.IProxyBuffer)sourceBuffer).unregisterClient(proxyBufferClientId);
		}

		sourceBuffer = null;
		bufferName = null;
	}

	private void sendDiscontinuity(String message)
	{
		if (output == null)
			return;
		if (output.getInput() == null)
			return;

		try
		{
			lock();
			output.getInput().processDiscontinuity(message);
		} 
		finally
		{
			unlock();
		}
	}

	public void onMetadataUpdate(IMetadata metadata)
	{
		// Buffer progress is not forwarded, because the thread reports its own progress, scaled by
		// the buffer's progress.
		if (metadata instanceof ProgressInfo)
			return;
		
		sendMetadata(metadata);
	}
	
	/**
	 * Neither branch does further work; new records are picked up by the thread's polling of
	 * sourceBuffer.count().
	 */
	public void onUpdate(Object ref, int record, int hint)
	{
		switch (hint) 
		{
		case 2:
			if (record < numBufferRecords)
				return; /* Not a new record. */
			break;

		default:
			break;
		}
	}

	public void onDiscontinuity(String message) 
	{
		// Only the "Flush Buffer" discontinuity is passed downstream; other messages are ignored.
		if(message.equals("Flush Buffer")) 
		{
			this.sendDiscontinuity(message);
		}
	}

	public void onNewFormat(IChannelDescriptor fmt) 
	{
		try
		{
			lock();
			// In auto-update mode the new format is applied and downstream is reconfigured at
			// once; otherwise the running thread is stopped.
			if(autoUpdate) 
			{
				setFormat(fmt);
				configureDownstream();
			}
			else
			{
				/* The buffer's channel format has changed, so stop the current sample source. The new format is
				 * picked up by the source thread when the data source is resumed.
				 * */
				stop();
			}
		}
		finally
		{
			unlock();
		}
	}

	private void setFormat(IChannelDescriptor format)
	{
		try
		{
			lock();
			output.setFormat(format);
			if (format == null)
				record = null;
			else
			{
				try 
				{
					record = format.createRecord();
				} 
				catch (IllegalAccessException ex) 
				{
					Logger.error(ex.getMessage(), getName());
				} 
				catch (InstantiationException ex) 
				{
					Logger.error(ex.getMessage(), getName());
				}
			}
			// Any format change, including clearing it, requests a reset so that replay restarts
			// from record 0.
			requestReset();
		}
		finally
		{
			unlock();
		}
	}

	private void configureDownstream()
	{
		model.configureProcessor(this);
	}

	public void onReset() {
		this.requestReset();
	}

	public void reset()
	{
		requestReset();
	}

	/**
	 * In auto-update mode the thread applies the reset on its next iteration. Otherwise the source
	 * is stopped and the request is saved, and run turns it into resetRequested when the source
	 * resumes.
	 */
	private void requestReset()
	{
		if(autoUpdate)
		{
			resetRequested = true;			
		}
		else
		{
			stop();
			savedResetRequest = true;
		}
	}
	
	private void doReset()
	{
		resetRequested = false;
		savedResetRequest = false;
		iRecord = 0;
		discontinuityAlreadySent = false;

		if (getThread() != null) 
		{
			if (autoUpdate == false)
			{
				// Progress is zeroed only in one-pass mode and only when a thread exists.
				updateProgress(0, 0);
			}
		}
	}

	public void setAutoUpdate(boolean autoUpdate)
	{
		this.autoUpdate = autoUpdate;
	}
	
	public boolean isAutoUpdate()
	{
		return autoUpdate;
	}

	private void addBufferListeners()
	{
		if (sourceBuffer != null) 
		{
			sourceBuffer.addNewFormatEventListener(this);
			sourceBuffer.addResetEventListener(this);
			sourceBuffer.addUpdateEventListener(this);
			sourceBuffer.addDiscontinuityEventListener(this);

			MetadataStore metadataStore = sourceBuffer.getMetadataStore();
			if (metadataStore != null) 
			{
				metadataStore.addMetadataUpdateListener(this);
			}
		}
	}

	private void removeBufferListeners()
	{
		if (sourceBuffer != null) 
		{
			sourceBuffer.removeDiscontinuityEventListener(this);
			sourceBuffer.removeNewFormatEventListener(this);
			sourceBuffer.removeResetEventListener(this);
			sourceBuffer.removeUpdateEventListener(this);

			MetadataStore metadataStore = sourceBuffer.getMetadataStore();
			if (metadataStore != null) 
			{
				metadataStore.removeMetadataUpdateListener(this);
			}
		}
	}

	private BufferDataSourceThread getThread()
	{
		// Mode 0 is the "stream" mode added by the constructor, whose thread is a
		// BufferDataSourceThread.
		return (BufferDataSourceThread)modes.get(0).getThread();
	}
}

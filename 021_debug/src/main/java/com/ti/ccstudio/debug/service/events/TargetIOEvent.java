package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ICCSFullExecutionDMContext;
import com.ti.ccstudio.debug.service.contexts.TargetIO;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.dialogs.IStdInDialog;
import com.ti.debug.engine.events.types.ISimpleEventListener;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.jobs.Job;

/**
 * TargetIOEvent represents events form the target process input/output.
 *
 */
public class TargetIOEvent {

	/**
	 * These strings are compared with equals to classify the event, so the stream id must match
	 * them exactly.
	 */
	public static final String ERROR_STREAM = "stderr";
	public static final String OUT_STREAM = "stdout";
	public static final String IN_STREAM = "stdin";
	
	/** Binding the dismiss listener to the target i/o:
 	 * when the input channel is dismissed, the pending input request is cancelled
   	 */
	class DismissListener implements ISimpleEventListener {

		/**
		 * @see com.ti.debug.engine.events.types.ISimpleEventListener#onEvent()
		 */
		public void onEvent() {
			// Unhooking first keeps this listener from firing again. Clearing the channel and
			// cancelling the reader ends the pending input request, and the thread stops being
			// marked as waiting.
			unhookDismissListener();
			inchannel = null;
			if (inputReader != null) {
				inputReader.cancel();
				inputReader = null;
			}
			notifyExecutionContext(false);				
		}
	}

	/* Text from target process */
	private String text;
	
	/* Stream identifier */
	private String streamId;
	
	/* originator of the output */
	private String originator;
	
	/* the target i/o instance */
	private TargetIO targetIO;
	
	/* Input channel */
	IStdInDialog inchannel;
	
	/* The dismiss listener*/
	private DismissListener dismissListener;
	
	/* The reader */
	Job inputReader;	


	/**
	 * Creates output event
	 * @param context - target io
	 * @param streamId - stream id
	 * @param text - string data
	 * @param originator
	 */
	public TargetIOEvent(TargetIO context, String streamId, String text, String originator) {
		// Output events leave inchannel null, so setInputMessage and waitUserInput do nothing on
		// the channel for them.
		this.targetIO = context;
		this.text = text;
		this.streamId = streamId;
		this.originator = originator;
	}
	
	/**
	 * Creates input event
	 * @param context - target io
	 * @param streamId - stream id
	 * @param inch - input channel
	 */
	public TargetIOEvent(TargetIO context, String streamId, IStdInDialog inch, String originator) {
		// Input events have no text; getText returns null.
		this.targetIO = context;
		this.streamId = streamId;
		this.inchannel = inch;
		this.originator = originator;
	}

	/**
	 * @return The context this output event is associated with.
	 */
	public TargetIO getDMContext() {
		return targetIO;
	}
	
	/**
	 * @return text stored by this event.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return stream id
	 */
	public String getStreamId() {
		return streamId;
	}

	/**
	 * @return originator id
	 */
	public String getOriginator() {
		return originator;
	}

	/**
	 * @return true, if message contains some error
	 */
	public boolean isErrorMessage() {
		return ERROR_STREAM.equals(getStreamId());
	}
	
	/**
	 * @return true, if message contains an input, that means the target is waiting for input from the channel
	 */
	public boolean isInputMessage() {
		return IN_STREAM.equals(getStreamId());
	}

	/**
	 * @return true, if message contains output 
	 */
	public boolean isOutputMessage() {
		return OUT_STREAM.equals(getStreamId());
	}
	
	/**
	 * Passes the user input to the input channel, or dismisses the channel
	 * if the user canceled.
	 * @param s - user input string
	 * @param canceled - true if the user canceled the input
	 */
	public void setInputMessage(String s, boolean canceled) {
		// The listener is removed before dismiss is called, so dismissing here does not also run
		// the dismiss handler.
		unhookDismissListener();
		if (inchannel != null)
		{
			try
			{
				// Exceptions from the channel are swallowed, so the thread is marked as no longer
				// waiting even if delivery fails.
				if (!canceled)
				{
					inchannel.setInputString(s);
				}
				else
				{
					inchannel.dismiss();
				}
			}
			catch (Exception e)
			{	
			}
		}

		notifyExecutionContext(false);				
	}

	
	/**
	 * Waits for the user input and marks the execution context as waiting for it
	 * @param reader - job that listens to the input message
	 */
	public void waitUserInput(Job reader) {
		
		// The reader is stored even when there is no channel, though only the dismiss listener
		// ever cancels it.
		inputReader = reader; // store the reader job so it can be cancelled on dismiss
		if (inchannel != null)
		{
			dismissListener = new DismissListener();
			try
			{
				// If registration fails, the listener field stays set, and a later unhook still
				// tries to remove it.
				inchannel.onDismissed().addISimpleEventListener(dismissListener);
			}
			catch (Exception e)
			{
			}
		}
		
		// The thread is marked as waiting even when there is no input channel.
		notifyExecutionContext(true);
	}
	
	void unhookDismissListener()
	{
		if (dismissListener != null)
		{
			if (inchannel != null)
			{
				try
				{
					inchannel.onDismissed().removeISimpleEventListener(dismissListener);
				}
				catch (Exception e)
				{
				}
			}
			dismissListener = null;
		}
	}
	
	/**
	 * Only a ThreadDMContext as the first parent is updated; any other parent layout leaves the
	 * waiting flag unchanged.
	 */
	void notifyExecutionContext(boolean wait)
	{
		if (targetIO != null)
		{
			IDMContext[] parents = targetIO.getParents();
			if (parents == null || parents.length < 1)
			{
				return;
			}
			if (!(parents[0] instanceof ThreadDMContext))
			{
				return;
			}
			// set the status of waiting user input at thread level
			ICCSFullExecutionDMContext executionContext = ((ThreadDMContext)parents[0]).getFullExecutionDMContext();
			if (executionContext == null)
			{
				return;
			}
			executionContext.setWaitingUserInput(wait);
		}				
	}	

}

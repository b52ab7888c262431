package com.ti.ccstudio.debug.service.events;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;

/**
 * Console output changed event 
 *
 */
public class ConsoleOutputEvent {

	public static final String FATAL_ERROR_STREAM = "fatal";
	public static final String ERROR_STREAM = "error";
	/**
	 * The stream id value is spelled "warnning"; code comparing against it must use the same
	 * spelling.
	 */
	public static final String WARNNING_STREAM = "warnning";
	public static final String INFO_STREAM = "info";
	
	private ApplicationDMContext context;

	private String text;
	
	private String streamId;

	/**
	 * Asserts run after the fields are set and only when assertions are enabled; otherwise nulls
	 * are stored as given.
	 */
	public ConsoleOutputEvent(ApplicationDMContext context, String streamId, String text) {
		super();
		this.context = context;
		this.text = text; 
		this.streamId = streamId;
		assert (text != null);
		assert (streamId != null);
	}

	/**
	 * 
	 * @return ApplicationDMContext this event is associated with
	 */
	public ApplicationDMContext getDMContext() {
		return context;
	}
	
	/**
	 * 
	 * @return Console output
	 */
	public String getText() {
		return text;
	}

	/**
	 * 
	 * @return Stream id
	 */
	public String getStreamId() {
		return streamId;
	}
	
	/**
	 * 
	 * @return true, if message contains some error
	 */
	public boolean isErrorMessage() {
		// Only the fatal and error streams count as errors; warnings and info do not. A null
		// stream id throws here.
		if (getStreamId().equals(FATAL_ERROR_STREAM) ||
			getStreamId().equals(ERROR_STREAM)) {
			return true;
		}
		return false;
	}
}

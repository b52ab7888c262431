package com.ti.ccstudio.scripting.ui;

/**
 * This interface defines a common list of exception messags used by the scripting api.
 * 
 */
public interface ExceptionMessages {
	//Error message to indicate the calling method is not supported.
	public static final String METHOD_NOT_SUPPORTED = "The calling method is not supported.";
	//Error message to indicate the calling method is not yet implemented.
	public static final String METHOD_NOT_IMPLEMENTED = "The calling method is not yet implemented.";
	//Error message to indicate a wait method has timed out.
	public static final String CONDITION_TIME_OUT = "Wait condition time out.";
	//Error message to indicate a write operation has failed.
	public static final String WRITE_FAILED = "Unable to write to the specified file.";
	//Error message to indicate that a text is not found.
	public static final String TEXT_NOT_FOUND = "Unable to find the specified text.";
	//Error message to indicate that a node is not found.
	public static final String NODE_NOT_FOUND = "Unable to find the specified node.";
	//Error message to indicate an action is not enabled.
	public static final String ACTION_NOT_ENABLE = "The action is not enable.";
	/**
	 * Thrown when a required state is not met before an action runs; unlike the messages above,
	 * this one has no closing period.
	 */
	public static final String PRECONDITION_FAILED = "Precondition has failed";
	/**
	 * Used when the supplied debug context is of a type the API does not handle.
	 */
	public static final String DEBUG_CONTEXT_TYPE_NOT_SUPPORTED = "Debug context type not supported.";
	/**
	 * Used when a debug context list is passed with no elements.
	 */
	public static final String DEBUG_CONTEXT_REQUIRED = "Debug context list cannot be empty.";
	public static final String STACK_FRAME_SEGMENT_NOT_SUPPORTED = "Stack frame segment is not supported.";
	/**
	 * Used when a requested detail pane is not present.
	 */
	public static final String NO_DETAIL_PANE = "No detail pane does not exist.";

}

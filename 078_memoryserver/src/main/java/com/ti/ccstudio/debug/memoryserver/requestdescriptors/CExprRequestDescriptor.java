/*
 * Tracks one C-expression evaluation from pending to complete or failed. complete stores the
 * numeric result, fail stores the error text, and each also sets the state.
 */
package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;

/**
 * A client's request to evaluate a C expression on the target, with its result once complete.
 */
public class CExprRequestDescriptor {

	private final long requestId;
	private final String expression;
	private final Object clientTagObject;
	private EnumMemoryRequestStates requestStatus = EnumMemoryRequestStates.REQUEST_PENDING;
	/**
	 * Stays 0 until complete is called, so a failed request reads 0.
	 */
	private long value;
	/**
	 * Empty until fail sets it.
	 */
	private String errorInfoString = ""; //$NON-NLS-1$

	public CExprRequestDescriptor(long requestId, String expression, Object clientTagObject) {
		this.requestId = requestId;
		this.expression = expression;
		this.clientTagObject = clientTagObject;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getExpression() {
		return expression;
	}

	public Object getClientTagObject() {
		return clientTagObject;
	}

	public EnumMemoryRequestStates getRequestStatus() {
		return requestStatus;
	}

	/**
	 * @return the expression's value
	 */
	public long getLong() {
		return value;
	}

	public String getErrorInfoString() {
		return errorInfoString;
	}

	/**
	 * complete or fail may run again; the last call decides the state, and complete leaves any
	 * earlier error text in place.
	 */
	public void complete(long result) {
		value = result;
		requestStatus = EnumMemoryRequestStates.REQUEST_COMPLETE;
	}

	public void fail(String info) {
		errorInfoString = info;
		requestStatus = EnumMemoryRequestStates.REQUEST_FAILED;
	}
}

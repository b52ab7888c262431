package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;

/**
 * A client told when its memory request has completed.
 */
public interface IMemoryRequestClient {

	/**
	 * The start address and length, in MAUs, give the span the completed request covered.
	 */
	void onMemoryRequestCompleteHandler(MemoryRequestDescriptor memoryRequestDescriptor, long requestStartAdrs,
			long requestLengthInMAUs);

	/**
	 * Told when a C expression the client asked the server to evaluate has been evaluated.
	 */
	default void onCExpressionEvaluationCompleteHandler(
			com.ti.ccstudio.debug.memoryserver.requestdescriptors.CExprRequestDescriptor cExprRequestDescriptor) {
	}
}

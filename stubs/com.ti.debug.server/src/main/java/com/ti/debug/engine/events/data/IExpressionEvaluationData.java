/*
 * Stand-in for the debug server's IExpressionEvaluationData (the native server is not shipped).
 */
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;

public interface IExpressionEvaluationData {
	boolean accessedGELWrite();
	boolean accessedTargetWrite();
	int getErrorCode();
	String getErrorMessage();
	String getExpression();
	ILValue getLValue();
	IDspValue getTargetData();
}

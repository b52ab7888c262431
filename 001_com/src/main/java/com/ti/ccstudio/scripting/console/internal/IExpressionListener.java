/*
 * Callback for an evaluated expression, given the expression text and an ExecutionException.
 */
package com.ti.ccstudio.scripting.console.internal;

import org.eclipse.core.commands.ExecutionException;

public interface IExpressionListener {
	public void expressionEvalulated(String expression, ExecutionException ex);
}

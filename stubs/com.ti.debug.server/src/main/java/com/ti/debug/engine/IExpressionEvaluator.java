/*
 * Stand-in for the debug server's IExpressionEvaluator (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import java.util.List;

public interface IExpressionEvaluator {
	List<IExpressionEvaluator.IAutoCompleteEntry> greedyAutoComplete(String text);
	ICancelable requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener);
	ICancelable requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener, boolean flag);
	ICancelable requestEvaluation(String expression, ICallFrame frame, IObjectEventListener<IExpressionEvaluationData> listener);
	ICancelable requestEvaluation(String expression, ICallFrame frame, IObjectEventListener<IExpressionEvaluationData> listener, boolean flag);

	/** One completion of a partly typed expression. */
	interface IAutoCompleteEntry {
		String getReplacedExpression();

		String getSelection();
	}
}

package com.ti.ccstudio.debug.ui.memoryView.dialogs;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

/**
 * Implementation of a listener for expression evaluation events
 */
public class ExpressionEvaluationEventListener implements
        IObjectEventListener<IExpressionEvaluationData> {

    /**
     * The lock object to be notified
     */
    Object fLock;

    /**
     * The evaluated data
     */
    IExpressionEvaluationData[] resultData;

    /**
     * Create a new listener
     *
     * @param array
     *            the array whose first element receives the evaluation data
     * @param object
     *            the lock object to be notified when the evaluation data is
     *            returned
     */
    public ExpressionEvaluationEventListener(IExpressionEvaluationData[] array, Object object) {
        // The caller owns both objects; the array must have at least one element.
        resultData = array;
        fLock = object;
    }

    /**
     * The result is written before notifying, so a thread waiting on fLock reads it after waking;
     * a caller should also check the slot, because notify is lost if it comes before the wait
     * begins.
     */
    @Override
    public void onEvent(IExpressionEvaluationData event) {
        // Store the resulting data
        resultData[0] = event;
        // Notify the sync object that the data has now arrived
        synchronized (fLock) {
            fLock.notify();
        }
    }
}

package com.ti.common.project.core.services;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Convenience class to manage status objects reported by various services
 * along with some basic behavior
 *
 */
public class CommonServiceCallback extends AServiceCallback {

	/**
	 * Issues are kept in the order reported; the list is public and is filled in only by the
	 * handlers below.
	 */
	public final List<IStatus> issues = new LinkedList<IStatus>();

	/**
	 * Lowest IStatus severity that gets recorded; errors are recorded at any setting.
	 */
	private final int minSeverity;

    public CommonServiceCallback() {
        // Records info, warnings and errors by default.
        minSeverity = IStatus.INFO;
    }

    public CommonServiceCallback(int minSeverity) {
    	this.minSeverity = minSeverity;
    }

    public MultiStatus getMultiStatus() {
        // The wrapper has severity OK, but MultiStatus.add raises it to the highest severity among
        // the added children, so it reports ERROR when any error was recorded.
        MultiStatus status = new MultiStatus("com.ti.common.project.core", IStatus.OK, //$NON-NLS-1$
                CommonProjectCoreMessages.reason_seeDetailsBelow,
                null);

        for (IStatus errorAsStatus : issues) {
            status.add(errorAsStatus);
        }

        return status;
    }

    @Override
    public void handleError(String message, int errorCode, Object... args) {
        // Each error is both recorded and logged at once, whatever minSeverity is.
        Throwable exception = null;
        // error code -1 carries the causing exception as first argument
        if (errorCode == -1) {
            // Only code -1 reads args; a caller using -1 with an empty args array gets an
            // ArrayIndexOutOfBoundsException, and a first argument that is not a Throwable gets a
            // ClassCastException.
            exception = (Throwable)args[0];
        }

        issues.add(CommonProjectCorePlugin.createStatus(IStatus.ERROR, 0,
                decorateMessage(NLS.bind(CommonProjectCoreMessages.msg_error, message)), exception));

        CommonProjectCorePlugin.log(message, exception);
    }

    @Override
    public void handleWarning(String message, int warningCode, Object... args) {
    	// For example, minSeverity ERROR is above WARNING, so warnings are dropped.
    	if (minSeverity > IStatus.WARNING) { return; }

        // Add message to multi-status object for later consumption by client
        // (who might opt to log the full multi-status as 1 item, or not to log
        // at all):
        issues.add(CommonProjectCorePlugin.createStatus(IStatus.WARNING, 0,
                decorateMessage(NLS.bind(CommonProjectCoreMessages.msg_warning, message)), null));
    }

    @Override
    public void handleInfo(String message, int infoCode, Object... args) {
    	if (minSeverity > IStatus.INFO) { return; }

        // Add message to multi-status object for later consumption by client
        // (who might opt to log the full multi-status as 1 item, or not to log
        // at all):
        issues.add(CommonProjectCorePlugin.createStatus(IStatus.INFO, 0,
                decorateMessage(NLS.bind(CommonProjectCoreMessages.msg_note, message)), null));
    }

    /**
     * Hook for subclasses to change the text of every recorded status; returns it unchanged by
     * default.
     */
    protected String decorateMessage(String message) { return message; }

}

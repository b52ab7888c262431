/*
 * Browser-callable function that takes a single project-name string and computes its status on the
 * executor through StatusMonitor. It then calls window.onProjectStatus with the result on the UI
 * thread. execute returns null at once, so the page gets the answer only through that callback.
 * Any other argument shape is ignored.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserFunction;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.StatusMonitor;

import java.util.concurrent.ExecutorService;

class QueryProjectStatusFunction implements ITIBrowserFunction {

	private final ExecutorService service;
	private final ITIBrowser browser;

	QueryProjectStatusFunction(ExecutorService service, ITIBrowser browser) {
		this.service = service;
		this.browser = browser;
	}

	@Override
	public Object execute(final Object[] arguments) {
		try {
			if ((arguments.length == 1) && (arguments[0] instanceof String)) {
				// Compute the status off the UI thread, then report it back to the page
				service.execute(new Runnable() {

					@Override
					public void run() {
						String project = (String) arguments[0];
						final String status = StatusMonitor.INSTANCE
								.getProjectStatus(project);
						// syncExec blocks the worker until the script has run. The status goes
						// between double quotes, which relies on escapeScript having escaped
						// quotes and backslashes.
						browser.getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								try {
									browser.evaluate("window.onProjectStatus(\"" + status + "\")");
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						});
					}
				});
			}
		} catch (Throwable t) {
			// Errors while submitting the task, such as a rejected execution, are logged here.
			// Errors inside the task are not caught here.
			ResourceExplorerPlugin.log(t);
		}

		return null;
	}

}

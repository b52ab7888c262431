// Stand-in for CDT DSF's IDsfService: a service that lives in one DSF session and runs on its executor.
package org.eclipse.cdt.dsf.service;

import java.util.Dictionary;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;

public interface IDsfService {

	/** Service property holding the id of the session a service belongs to. */
	String PROP_SESSION_ID = "org.eclipse.cdt.dsf.service.IService.session_id"; //$NON-NLS-1$

	/** Error code: the request is not supported. */
	int NOT_SUPPORTED = 10002;
	/** Error code: the request was made in an invalid state. */
	int INVALID_STATE = 10005;
	/** Error code: a handle given to the request is invalid. */
	int INVALID_HANDLE = 10004;
	/** Error code: the request failed. */
	int REQUEST_FAILED = 10001;
	/** Error code: an internal error. */
	int INTERNAL_ERROR = 10003;

	DsfExecutor getExecutor();

	DsfSession getSession();

	@SuppressWarnings("rawtypes")
	Dictionary getProperties();

	String getServiceFilter();

	int getStartupNumber();

	void initialize(RequestMonitor requestMonitor);

	void shutdown(RequestMonitor requestMonitor);

	boolean isRegistered();
}

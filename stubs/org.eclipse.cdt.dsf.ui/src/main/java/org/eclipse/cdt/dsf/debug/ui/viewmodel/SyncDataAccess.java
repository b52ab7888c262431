// Stand-in for the synchronous data access of CDT DSF's cell modifiers: runs a request in the session and waits.
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;

public abstract class SyncDataAccess {

	/** One request against a service of the session. */
	protected interface Request<S, V> {
		void run(S service, DataRequestMonitor<V> rm);
	}

	private final DsfSession fSession;

	protected SyncDataAccess(DsfSession session) {
		fSession = session;
	}

	public DsfSession getSession() {
		return fSession;
	}

	/** The context of the given type of an element (a view-model element or a context), or null. */
	protected static <T extends IDMContext> T getContext(Object element, Class<T> type) {
		IDMContext dmc = element instanceof IDMVMContext ? ((IDMVMContext) element).getDMContext()
				: element instanceof IDMContext ? (IDMContext) element : null;
		return DMContexts.getAncestorOfType(dmc, type);
	}

	/** Runs the request in the session's executor and waits for its result; null on failure. */
	protected <S, V> V call(final Class<S> serviceClass, final Request<S, V> request) {
		Query<V> query = new Query<V>() {
			@Override
			protected void execute(DataRequestMonitor<V> rm) {
				DsfServicesTracker tracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), fSession.getId());
				S service = tracker.getService(serviceClass);
				tracker.dispose();
				if (service == null) {
					rm.done(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
							DsfUIPlugin.PLUGIN_ID, "Service not available: " + serviceClass.getName())); //$NON-NLS-1$
					return;
				}
				request.run(service, rm);
			}
		};
		try {
			fSession.getExecutor().execute(query);
			return query.get();
		} catch (RejectedExecutionException e) {
			return null;
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}
}

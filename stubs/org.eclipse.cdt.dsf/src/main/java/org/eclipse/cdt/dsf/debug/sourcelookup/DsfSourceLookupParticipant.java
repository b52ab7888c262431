// Stand-in for CDT DSF's DsfSourceLookupParticipant: gives the source file name of a stack frame context from
// the session's IStack service.
package org.eclipse.cdt.dsf.debug.sourcelookup;

import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.internal.DsfPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class DsfSourceLookupParticipant extends AbstractSourceLookupParticipant {

	private final DsfSession fSession;
	private final DsfServicesTracker fTracker;

	public DsfSourceLookupParticipant(DsfSession session) {
		fSession = session;
		fTracker = new DsfServicesTracker(DsfPlugin.getBundleContext(), session.getId());
	}

	public String getSourceName(Object object) throws CoreException {
		if (object instanceof String) {
			return (String) object;
		}
		IDMContext dmc = object instanceof IDMContext ? (IDMContext) object
				: object instanceof IAdaptable ? ((IAdaptable) object).getAdapter(IDMContext.class) : null;
		final IFrameDMContext frame = DMContexts.getAncestorOfType(dmc, IFrameDMContext.class);
		if (frame == null || !fSession.getId().equals(frame.getSessionId())) {
			return null;
		}
		Query<String> query = new Query<String>() {
			@Override
			protected void execute(final DataRequestMonitor<String> rm) {
				IStack stack = fTracker.getService(IStack.class);
				if (stack == null) {
					rm.done(new Status(IStatus.ERROR, DsfPlugin.PLUGIN_ID, "Stack service not available")); //$NON-NLS-1$
					return;
				}
				stack.getFrameData(frame, new DataRequestMonitor<IStack.IFrameDMData>(fSession.getExecutor(), rm) {
					@Override
					protected void handleSuccess() {
						rm.done(getData().getFile());
					}
				});
			}
		};
		fSession.getExecutor().execute(query);
		try {
			return query.get();
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		}
	}

	@Override
	public void dispose() {
		fTracker.dispose();
		super.dispose();
	}
}

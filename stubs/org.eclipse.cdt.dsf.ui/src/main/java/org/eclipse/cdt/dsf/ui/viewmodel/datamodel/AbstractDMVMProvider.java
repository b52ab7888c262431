// Stand-in for CDT DSF's AbstractDMVMProvider: a view model over a DSF session; the session's events and the
// changes of its view's settings (presentation context properties, e.g. the number format) are turned into deltas
// of its views.
package org.eclipse.cdt.dsf.ui.viewmodel.datamodel;

import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.util.IPropertyChangeListener;

public abstract class AbstractDMVMProvider extends AbstractCachingVMProvider {

	private final DsfSession fSession;

	/** Receives the session's events and hands them to the view model. */
	public class SessionEventListener {
		@DsfServiceEventHandler
		public void eventDispatched(Object event) {
			if (!isDisposed()) {
				handleEvent(event);
			}
		}
	}

	private final SessionEventListener fListener = new SessionEventListener();

	private final IPropertyChangeListener fPresentationContextListener = event -> handleEvent(event);

	public AbstractDMVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext,
			final DsfSession session) {
		super(adapter, presentationContext);
		fSession = session;
		presentationContext.addPropertyChangeListener(fPresentationContextListener);
		try {
			session.getExecutor().execute(new DsfRunnable() {
				public void run() {
					if (DsfSession.isSessionActive(session.getId())) {
						session.addServiceEventListener(fListener, null);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// the session is over
		}
	}

	public DsfSession getSession() {
		return fSession;
	}

	@Override
	public void dispose() {
		getPresentationContext().removePropertyChangeListener(fPresentationContextListener);
		try {
			fSession.getExecutor().execute(new DsfRunnable() {
				public void run() {
					fSession.removeServiceEventListener(fListener);
				}
			});
		} catch (RejectedExecutionException e) {
			// the session is over
		}
		super.dispose();
	}
}

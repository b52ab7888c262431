// Stand-in for CDT DSF's AbstractDMContext: base of data-model contexts; equality over class, session and parents,
// adapters from the session's model adapters.
package org.eclipse.cdt.dsf.datamodel;

import java.util.Arrays;

import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractDMContext extends PlatformObject implements IDMContext {

	private final String fSessionId;
	private final IDMContext[] fParents;

	public AbstractDMContext(String sessionId, IDMContext[] parents) {
		fSessionId = sessionId;
		fParents = parents == null ? DMContexts.EMPTY_CONTEXTS_ARRAY : parents;
	}

	public AbstractDMContext(IDsfService service, IDMContext[] parents) {
		this(service.getSession().getId(), parents);
	}

	public String getSessionId() {
		return fSessionId;
	}

	public IDMContext[] getParents() {
		return fParents;
	}

	/** Same class, same session and equal parents. */
	protected boolean baseEquals(Object other) {
		if (other == null || other.getClass() != getClass()) {
			return false;
		}
		AbstractDMContext o = (AbstractDMContext) other;
		return fSessionId.equals(o.fSessionId) && Arrays.equals(fParents, o.fParents);
	}

	protected int baseHashCode() {
		return fSessionId.hashCode() ^ Arrays.hashCode(fParents);
	}

	protected String baseToString() {
		StringBuilder sb = new StringBuilder();
		for (IDMContext parent : fParents) {
			sb.append(parent).append('.');
		}
		return sb.toString();
	}

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adapterType) {
		DsfSession session = DsfSession.getSession(fSessionId);
		if (session != null && session.isActive()) {
			Object adapter = session.getModelAdapter(adapterType);
			if (adapter != null) {
				return (T) adapter;
			}
		}
		return super.getAdapter(adapterType);
	}
}

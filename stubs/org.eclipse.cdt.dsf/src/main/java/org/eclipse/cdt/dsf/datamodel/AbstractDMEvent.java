// Stand-in for CDT DSF's AbstractDMEvent: an event that holds the context it is about.
package org.eclipse.cdt.dsf.datamodel;

public abstract class AbstractDMEvent<V extends IDMContext> implements IDMEvent<V> {

	private final V fContext;

	public AbstractDMEvent(V context) {
		fContext = context;
	}

	public V getDMContext() {
		return fContext;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + fContext + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}

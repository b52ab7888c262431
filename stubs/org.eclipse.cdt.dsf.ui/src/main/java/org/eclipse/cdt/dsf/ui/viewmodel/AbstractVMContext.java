// Stand-in for CDT DSF's AbstractVMContext: base of view-model elements; it adapts to its node, to its view
// model's adapter and to the view model.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.core.runtime.Platform;

public abstract class AbstractVMContext implements IVMContext {

	protected final IVMNode fNode;

	public AbstractVMContext(IVMNode node) {
		fNode = node;
	}

	public IVMNode getVMNode() {
		return fNode;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adapter) {
		// the content comes from the view model adapter, which hands each view its own view model
		// (the element may be another view's input); the node serves only its own elements
		IVMProvider provider = fNode.getVMProvider();
		if (provider != null) {
			IVMAdapter vmAdapter = provider.getVMAdapter();
			if (adapter.isInstance(vmAdapter)) {
				return (T) vmAdapter;
			}
		}
		if (adapter.isInstance(fNode)) {
			return (T) fNode;
		}
		if (provider != null && adapter.isInstance(provider)) {
			return (T) provider;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();
}

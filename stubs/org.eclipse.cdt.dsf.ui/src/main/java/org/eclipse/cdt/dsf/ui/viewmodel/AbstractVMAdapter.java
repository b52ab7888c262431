// Stand-in for CDT DSF's AbstractVMAdapter: hands each view (presentation context) its view model and passes the
// flexible-hierarchy viewers' requests to it.
package org.eclipse.cdt.dsf.ui.viewmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxy;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerInputUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public abstract class AbstractVMAdapter implements IVMAdapter {

	private final Map<IPresentationContext, IVMProvider> fProviders = new HashMap<IPresentationContext, IVMProvider>();
	private boolean fDisposed;

	public AbstractVMAdapter() {
	}

	/** Makes the view model of a view; null if this adapter serves no such view. */
	protected abstract IVMProvider createViewModelProvider(IPresentationContext context);

	public IVMProvider getVMProvider(IPresentationContext context) {
		synchronized (fProviders) {
			if (fDisposed) {
				return null;
			}
			IVMProvider provider = fProviders.get(context);
			if (provider == null || (provider instanceof AbstractVMProvider && ((AbstractVMProvider) provider).isDisposed())) {
				provider = createViewModelProvider(context);
				if (provider != null) {
					fProviders.put(context, provider);
				}
			}
			return provider;
		}
	}

	public IVMProvider[] getActiveProviders() {
		synchronized (fProviders) {
			return fProviders.values().toArray(new IVMProvider[0]);
		}
	}

	public boolean isDisposed() {
		return fDisposed;
	}

	public void dispose() {
		IVMProvider[] providers;
		synchronized (fProviders) {
			fDisposed = true;
			providers = fProviders.values().toArray(new IVMProvider[0]);
			fProviders.clear();
		}
		for (IVMProvider p : providers) {
			p.dispose();
		}
	}

	private <T extends IViewerUpdate> Map<IVMProvider, List<T>> byProvider(T[] updates) {
		Map<IVMProvider, List<T>> map = new HashMap<IVMProvider, List<T>>();
		for (T update : updates) {
			IVMProvider provider = getVMProvider(update.getPresentationContext());
			if (provider == null) {
				update.done();
				continue;
			}
			List<T> list = map.get(provider);
			if (list == null) {
				map.put(provider, list = new ArrayList<T>());
			}
			list.add(update);
		}
		return map;
	}

	public void update(IHasChildrenUpdate[] updates) {
		for (Map.Entry<IVMProvider, List<IHasChildrenUpdate>> e : byProvider(updates).entrySet()) {
			e.getKey().update(e.getValue().toArray(new IHasChildrenUpdate[0]));
		}
	}

	public void update(IChildrenCountUpdate[] updates) {
		for (Map.Entry<IVMProvider, List<IChildrenCountUpdate>> e : byProvider(updates).entrySet()) {
			e.getKey().update(e.getValue().toArray(new IChildrenCountUpdate[0]));
		}
	}

	public void update(IChildrenUpdate[] updates) {
		for (Map.Entry<IVMProvider, List<IChildrenUpdate>> e : byProvider(updates).entrySet()) {
			e.getKey().update(e.getValue().toArray(new IChildrenUpdate[0]));
		}
	}

	public IModelProxy createModelProxy(Object element, IPresentationContext context) {
		IVMProvider provider = getVMProvider(context);
		return provider != null ? provider.createModelProxy(element, context) : null;
	}

	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		IVMProvider provider = getVMProvider(context);
		return provider != null ? provider.createColumnPresentation(context, element) : null;
	}

	public String getColumnPresentationId(IPresentationContext context, Object element) {
		IVMProvider provider = getVMProvider(context);
		return provider != null ? provider.getColumnPresentationId(context, element) : null;
	}

	public void update(IViewerInputUpdate update) {
		IVMProvider provider = getVMProvider(update.getPresentationContext());
		if (provider != null) {
			provider.update(update);
		} else {
			update.setInputElement(update.getElement());
			update.done();
		}
	}
}

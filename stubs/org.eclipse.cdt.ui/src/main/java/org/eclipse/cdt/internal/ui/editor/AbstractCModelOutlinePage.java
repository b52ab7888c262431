/*
 * Stand-in for CDT UI's outline page base (org.eclipse.cdt.internal.ui.editor.AbstractCModelOutlinePage):
 * an outline page whose tree viewer shows the C model elements of a translation unit.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IParent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.ui.part.Page;

public abstract class AbstractCModelOutlinePage extends Page implements ISelectionProvider {

	private TreeViewer fTreeViewer;
	private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<>();

	/**
	 * @return the element whose children the outline lists, or null for an empty outline
	 */
	protected abstract ICElement getInputElement();

	@Override
	public void createControl(Composite parent) {
		fTreeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fTreeViewer.setContentProvider(new ITreeContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			@Override
			public Object[] getChildren(Object element) {
				try {
					return element instanceof IParent ? ((IParent) element).getChildren() : new Object[0];
				} catch (CModelException e) {
					return new Object[0];
				}
			}

			@Override
			public Object getParent(Object element) {
				return element instanceof ICElement ? ((ICElement) element).getParent() : null;
			}

			@Override
			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		// Labels here are only the element names, with no images. CDT's outline shows an icon for
		// each element kind.
		fTreeViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ICElement ? ((ICElement) element).getElementName() : super.getText(element);
			}
		});
		fTreeViewer.addSelectionChangedListener(event -> {
			for (ISelectionChangedListener l : fListeners) {
				l.selectionChanged(new SelectionChangedEvent(this, event.getSelection()));
			}
		});
		fTreeViewer.setInput(getInputElement());
	}

	protected TreeViewer getTreeViewer() {
		return fTreeViewer;
	}

	@Override
	public Control getControl() {
		return fTreeViewer != null ? fTreeViewer.getControl() : null;
	}

	@Override
	public void setFocus() {
		if (fTreeViewer != null) {
			fTreeViewer.getControl().setFocus();
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	@Override
	public ISelection getSelection() {
		return fTreeViewer != null ? fTreeViewer.getSelection() : StructuredSelection.EMPTY;
	}

	@Override
	public void setSelection(ISelection selection) {
		if (fTreeViewer != null) {
			fTreeViewer.setSelection(selection);
		}
	}
}

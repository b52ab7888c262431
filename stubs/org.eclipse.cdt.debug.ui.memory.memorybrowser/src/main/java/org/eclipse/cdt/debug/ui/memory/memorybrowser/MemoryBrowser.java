// Stand-in for CDT's MemoryBrowser (a plain stand-in of the whole view): an address bar and a tab per memory
// rendering; the address typed is evaluated in the current debug context's memory block retrieval and shown in a
// rendering of the type the rendering manager binds as default to the memory block. The view's selection is the
// active rendering.
package org.eclipse.cdt.debug.ui.memory.memorybrowser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.model.provisional.IMemorySpaceAwareMemoryBlockRetrieval;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.IMemoryBlockRetrieval;
import org.eclipse.debug.core.model.IMemoryBlockRetrievalExtension;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingSite;
import org.eclipse.debug.ui.memory.IMemoryRenderingSynchronizationService;
import org.eclipse.debug.ui.memory.IMemoryRenderingType;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.part.ViewPart;

/**
 * One tab folder serves every debug context here, whereas CDT's view keeps one folder per memory
 * block retrieval and switches between them with the stack layout. A Go evaluates the typed
 * expression against the last non-null debug context, registers the block with the memory block
 * manager, and renders it in the selected tab, or in a new tab when none exists. Tab selection and
 * closing fire the view's selection, which is the active rendering of the selected tab.
 */
public class MemoryBrowser extends ViewPart implements IDebugContextListener, IMemoryRenderingSite {

	public static final String ID = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "org.eclipse.cdt.debug.ui.memory.memorybrowser"; //$NON-NLS-1$

	/** The rendering shown when none is bound as default to a memory block. */
	private static final String TRADITIONAL_RENDERING_ID = "org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering"; //$NON-NLS-1$

	/** One tab: a memory block and its rendering. */
	private class RenderingContainer implements IMemoryRenderingContainer {
		private final CTabItem fItem;
		private IMemoryRendering fRendering;

		RenderingContainer(CTabItem item) {
			fItem = item;
		}

		public IMemoryRenderingSite getMemoryRenderingSite() {
			return MemoryBrowser.this;
		}

		public String getId() {
			return ID + "." + fContainers.indexOf(this); //$NON-NLS-1$
		}

		public void addMemoryRendering(IMemoryRendering rendering) {
			fRendering = rendering;
			rendering.createControl(fTabFolder);
			fItem.setControl(rendering.getControl());
			fItem.setText(rendering.getLabel());
		}

		public void removeMemoryRendering(IMemoryRendering rendering) {
			if (fRendering == rendering) {
				Control control = fRendering.getControl();
				fRendering.dispose();
				fRendering = null;
				if (control != null && !control.isDisposed()) {
					control.dispose();
				}
			}
		}

		public IMemoryRendering[] getRenderings() {
			return fRendering != null ? new IMemoryRendering[] { fRendering } : new IMemoryRendering[0];
		}

		public IMemoryRendering getActiveRendering() {
			return fRendering;
		}

		public String getLabel() {
			return fItem.getText();
		}
	}

	/** The view's selection: the active rendering of the selected tab. */
	private class RenderingSelectionProvider implements ISelectionProvider {
		private final ListenerList<ISelectionChangedListener> fListeners = new ListenerList<ISelectionChangedListener>();

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fListeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fListeners.remove(listener);
		}

		public ISelection getSelection() {
			int index = fTabFolder != null && !fTabFolder.isDisposed() ? fTabFolder.getSelectionIndex() : -1;
			IMemoryRendering rendering = index >= 0 && index < fContainers.size() ? fContainers.get(index).getActiveRendering() : null;
			return rendering != null ? new StructuredSelection(rendering) : StructuredSelection.EMPTY;
		}

		/** Selects the tab of the rendering the selection holds. */
		public void setSelection(ISelection selection) {
			Object rendering = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
			for (RenderingContainer c : fContainers) {
				if (c.getActiveRendering() == rendering) {
					fTabFolder.setSelection(c.fItem);
					fireSelectionChanged();
				}
			}
		}

		void fireSelectionChanged() {
			SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
			for (ISelectionChangedListener l : fListeners) {
				l.selectionChanged(event);
			}
		}
	}

	private Composite fMainComposite;
	private Composite fGotoAddressBarControl;
	private GoToAddressBarWidget fGotoAddressBar;
	private StackLayout fStackLayout;
	private CTabFolder fTabFolder;
	private final List<RenderingContainer> fContainers = new ArrayList<RenderingContainer>();
	private final RenderingSelectionProvider fSelectionProvider = new RenderingSelectionProvider();
	/** The rendering type a caller asked for, or null for the one bound as default to the block. */
	private String fDefaultRenderingTypeId;
	private Object fDebugContext;
	private String fSelectedMemorySpace;

	@Override
	public void createPartControl(Composite parent) {
		fMainComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = layout.marginWidth = 0;
		fMainComposite.setLayout(layout);
		fGotoAddressBarControl = new Composite(fMainComposite, SWT.NONE);
		fGotoAddressBarControl.setLayout(new GridLayout(1, false));
		fGotoAddressBarControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fGotoAddressBar = new GoToAddressBarWidget();
		fGotoAddressBar.createControl(fGotoAddressBarControl).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fGotoAddressBar.getButton(GoToAddressBarWidget.ID_GO_ADDRESS).addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performGo(false, fGotoAddressBar.getExpressionText(), fSelectedMemorySpace);
			}
		});
		fGotoAddressBar.getExpressionWidget().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				performGo(false, fGotoAddressBar.getExpressionText(), fSelectedMemorySpace);
			}
		});
		Composite renderings = new Composite(fMainComposite, SWT.NONE);
		renderings.setLayoutData(new GridData(GridData.FILL_BOTH));
		fStackLayout = new StackLayout();
		renderings.setLayout(fStackLayout);
		fTabFolder = new CTabFolder(renderings, SWT.BORDER | SWT.CLOSE);
		fStackLayout.topControl = fTabFolder;
		fTabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fSelectionProvider.fireSelectionChanged();
			}
		});
		fTabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				for (RenderingContainer c : fContainers) {
					if (c.fItem == event.item) {
						fContainers.remove(c);
						if (c.getActiveRendering() != null) {
							c.removeMemoryRendering(c.getActiveRendering());
						}
						break;
					}
				}
				fTabFolder.getDisplay().asyncExec(new Runnable() {
					public void run() {
						fSelectionProvider.fireSelectionChanged();
					}
				});
			}
		});
		getSite().setSelectionProvider(fSelectionProvider);
		getViewSite().getActionBars().getToolBarManager().add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		DebugUITools.addPartDebugContextListener(getSite(), this);
		setDebugContext(DebugUITools.getDebugContext());
	}

	/** The view's main control. */
	public Control getControl() {
		return fMainComposite;
	}

	public void setDefaultRenderingTypeId(String id) {
		fDefaultRenderingTypeId = id;
	}

	/** The memory space last asked for, or null. */
	public String getSelectedMemorySpace() {
		return fSelectedMemorySpace;
	}

	public void debugContextChanged(DebugContextEvent event) {
		ISelection selection = event.getContext();
		if (selection instanceof IStructuredSelection) {
			setDebugContext(((IStructuredSelection) selection).getFirstElement());
		}
	}

	/**
	 * Unlike CDT's view, a context change only records the new context, and the open tabs stay as
	 * they are. A null context is ignored, so the previous one is kept.
	 */
	private void setDebugContext(Object context) {
		if (context != null) {
			fDebugContext = context;
		}
	}

	private IMemoryBlockRetrieval getRetrieval() {
		if (!(fDebugContext instanceof IAdaptable)) {
			return null;
		}
		return ((IAdaptable) fDebugContext).getAdapter(IMemoryBlockRetrieval.class);
	}

	/**
	 * Shows the memory at the expression, in the current tab or in a new one; the address bar is told how the
	 * expression resolved.
	 */
	public void performGo(boolean inNewTab, String expression, String memorySpaceId) {
		IMemoryBlockRetrieval retrieval = getRetrieval();
		if (retrieval == null || expression == null || expression.length() == 0) {
			fGotoAddressBar.handleExpressionStatus(new Status(IStatus.ERROR, PLUGIN_ID, "No memory to show at: " + expression)); //$NON-NLS-1$
			return;
		}
		fSelectedMemorySpace = memorySpaceId;
		try {
			IMemoryBlock block;
			if (memorySpaceId != null && retrieval instanceof IMemorySpaceAwareMemoryBlockRetrieval) {
				block = ((IMemorySpaceAwareMemoryBlockRetrieval) retrieval).getMemoryBlock(expression, fDebugContext, memorySpaceId);
			} else if (retrieval instanceof IMemoryBlockRetrievalExtension) {
				block = ((IMemoryBlockRetrievalExtension) retrieval).getExtendedMemoryBlock(expression, fDebugContext);
			} else {
				// With a retrieval that has no expression support, the text must parse with
				// Long.decode (decimal, 0x, # or leading-zero octal), and a fixed block of 0x100
				// bytes is requested. Any other text falls into the NumberFormatException branch.
				block = retrieval.getMemoryBlock(Long.decode(expression), 0x100);
			}
			if (block == null) {
				return;
			}
			DebugPlugin.getDefault().getMemoryBlockManager().addMemoryBlocks(new IMemoryBlock[] { block });
			showRendering(block, inNewTab || fContainers.isEmpty());
			fGotoAddressBar.handleExpressionStatus(Status.OK_STATUS);
		} catch (DebugException e) {
			Platform.getLog(getClass()).log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
			fGotoAddressBar.handleExpressionStatus(e.getStatus());
		} catch (NumberFormatException e) {
			Status status = new Status(IStatus.ERROR, PLUGIN_ID, "Not an address: " + expression, e); //$NON-NLS-1$
			Platform.getLog(getClass()).log(status);
			fGotoAddressBar.handleExpressionStatus(status);
		}
	}

	private void showRendering(IMemoryBlock block, boolean newTab) throws DebugException {
		IMemoryRenderingType type = fDefaultRenderingTypeId != null
				? DebugUITools.getMemoryRenderingManager().getRenderingType(fDefaultRenderingTypeId) : null;
		if (type == null) {
			IMemoryRenderingType[] types = DebugUITools.getMemoryRenderingManager().getDefaultRenderingTypes(block);
			type = types.length > 0 ? types[0] : DebugUITools.getMemoryRenderingManager().getRenderingType(TRADITIONAL_RENDERING_ID);
		}
		if (type == null) {
			return;
		}
		IMemoryRendering rendering = null;
		try {
			rendering = type.createRendering();
		} catch (org.eclipse.core.runtime.CoreException e) {
			throw new DebugException(e.getStatus());
		}
		if (rendering == null) {
			return;
		}
		RenderingContainer container;
		if (newTab) {
			container = new RenderingContainer(new CTabItem(fTabFolder, SWT.NONE));
			fContainers.add(container);
		} else {
			// A Go with no new tab reuses the selected tab. A selection index of -1 is clamped to
			// the first tab, which exists because performGo forces a new tab while the list is
			// empty.
			container = fContainers.get(Math.max(fTabFolder.getSelectionIndex(), 0));
			if (container.getActiveRendering() != null) {
				container.removeMemoryRendering(container.getActiveRendering());
			}
		}
		rendering.init(container, block);
		container.addMemoryRendering(rendering);
		if (block instanceof IMemoryBlockExtension) {
			container.fItem.setText(((IMemoryBlockExtension) block).getExpression());
		}
		fTabFolder.setSelection(container.fItem);
		fSelectionProvider.fireSelectionChanged();
	}

	public IMemoryRenderingContainer[] getMemoryRenderingContainers() {
		return fContainers.toArray(new IMemoryRenderingContainer[0]);
	}

	public IMemoryRenderingContainer getContainer(String id) {
		for (RenderingContainer c : fContainers) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}

	public IMemoryRenderingSynchronizationService getSynchronizationService() {
		return null;
	}

	@Override
	public void setFocus() {
		if (fMainComposite != null) {
			fMainComposite.setFocus();
		}
	}

	@Override
	public void dispose() {
		DebugUITools.removePartDebugContextListener(getSite(), this);
		for (RenderingContainer c : fContainers) {
			if (c.getActiveRendering() != null) {
				c.getActiveRendering().dispose();
			}
		}
		super.dispose();
	}
}

/*
 * Binds decoration delegates declared on the com.ti.ccstudio.ui.decorationDelegates extension
 * point to workbench parts by part ID. start first reads all declarations into
 * partIDsToDelegateElements, then posts creation of a WindowListener to the UI thread, which
 * attaches one PartListener to every open and later-opened window. Each PartListener creates
 * delegates lazily when a part with a declared ID opens, shares one instance per class within its
 * window, and forwards open, close, activate, deactivate and view show/hide events to them.
 * Closing a window unhooks its PartListener and disposes its delegates; perspective activation
 * also marks the page menus dirty and refreshes them.
 */
package com.ti.ccstudio.ui.internal.decorations;

import com.ti.common.ui.internal.CommonUIPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener2;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Listens for view creation and disposal, invoking view decoration delegates
 * as necessary based on decoration delegate declarations.
 * 
 *
 */
public class DecorationManager {
	/**
	 * Single shared manager; the constructor is private, and nothing is read or registered until
	 * start is called.
	 */
	public static final DecorationManager INSTANCE = new DecorationManager();
	
	/**
	 * Part ID to the configuration elements of every delegate that lists that ID in a view child,
	 * in registry order; filled once by initDelegateTypes and afterwards only read by each
	 * PartListener. An element listing two IDs appears in both sets.
	 */
	private Map<String,Set<IConfigurationElement>> partIDsToDelegateElements = new HashMap<String,Set<IConfigurationElement>>();
	
	/**
	 * Per-window listener; its caches belong to one window, so delegate instances are never shared
	 * across windows.
	 */
	private class PartListener implements IPartListener2, IPerspectiveListener2 {
		private IWorkbenchWindow window;
		/**
		 * Delegate instances keyed by their class attribute, so several part IDs declaring the
		 * same class share one instance here; dispose walks this map to dispose each instance
		 * once.
		 */
		private Map<String,IDecorationDelegate> delegateCache = new HashMap<String,IDecorationDelegate>();
		/**
		 * Resolved delegates per part ID, built on the first open of that ID and kept even after
		 * the part closes; the other handlers return early for IDs that have not been opened yet.
		 */
		private Map<String,Set<IDecorationDelegate>> partIDsToDelegates = new HashMap<String,Set<IDecorationDelegate>>();
		
		public PartListener(IWorkbenchWindow window) {
			this.window = window;
			
			// Views already open in the active page are replayed through partOpened, because no
			// open event will arrive for them later.
			IViewReference[] viewRefs = window.getActivePage().getViewReferences();
			for (int i = 0; i < viewRefs.length; ++i) {
				partOpened(viewRefs[i]);
			}
			window.getPartService().addPartListener(this);
			window.addPerspectiveListener(this);
			
			// Editors already open are replayed the same way, after the listeners have been
			// registered.
			IEditorReference[] editorRefs = window.getActivePage().getEditorReferences();
			for (IEditorReference editorRef : editorRefs) {
				partOpened(editorRef);
			}
		}
		
		/**
		 * Listeners are removed before delegates are disposed so no event reaches a disposed
		 * delegate.
		 */
		public void dispose() {
			window.removePerspectiveListener(this);
			window.getPartService().removePartListener(this);
			
			for (Iterator<IDecorationDelegate> i = delegateCache.values().iterator(); i.hasNext();) {
				i.next().dispose();
			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partActivated(IWorkbenchPartReference partRef) {
			// getPart(true) asks the workbench to create or restore the part so delegates receive
			// the part itself rather than only its reference.
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			
			// Only IDs that have already gone through partOpened have a delegate set; any other ID
			// is ignored.
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}
			
			for (IDecorationDelegate delegate : delegates) {
				delegate.handlePartActivated(part);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partClosed(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			
			// The set stays in the map after closing, so reopening a part with the same ID reuses
			// the same delegate instances.
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}
			
			for (Iterator<IDecorationDelegate> i = delegates.iterator(); i.hasNext();) {
				i.next().handlePartClosed(part);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partDeactivated(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}
			
			for (IDecorationDelegate delegate : delegates) {
				delegate.handlePartDeactivated(part);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partOpened(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(true);
			String id = partRef.getId();
			
			// IDs with no declaration are ignored, so no delegates are ever created for them.
			Set<IConfigurationElement> delegateElements = partIDsToDelegateElements.get(id);
			if (delegateElements == null) {
				return;
			}
			
			// Delegates are resolved only on the first open of an ID in this window; later opens
			// reuse the stored set.
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				// LinkedHashSet keeps callbacks in declaration order and drops duplicates when two
				// declarations resolve to the same cached instance.
				partIDsToDelegates.put(id, delegates = new LinkedHashSet<IDecorationDelegate>());
				
				for (Iterator<IConfigurationElement> i = delegateElements.iterator(); i.hasNext();) {
					IConfigurationElement delegateElement = i.next();
					
					String className = delegateElement.getAttribute("class");
					// For example, if class X is declared for views A and B, opening A creates X,
					// calls init and caches it; opening B then finds X here and adds the same
					// instance without a second init.
					IDecorationDelegate d = delegateCache.get(className);
					if (d == null) {
						try {
							delegateCache.put(
									className,
									d = (IDecorationDelegate) delegateElement.createExecutableExtension("class")
								);
							// init runs right after creation and before any handle call, once per
							// instance per window.
							d.init(window);
						} catch (CoreException cx) {
							CommonUIPlugin.log(cx);
						}
					}
					
					if (d != null) {
						delegates.add(d);
					}
				}
			}
			
			// Every delegate for this ID, whether newly created or reused, receives the current
			// part instance.
			for (Iterator<IDecorationDelegate> i = delegates.iterator(); i.hasNext();) {
				i.next().handlePartOpened(part);
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partHidden(IWorkbenchPartReference partRef) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partInputChanged(IWorkbenchPartReference partRef) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
		 */
		public void partVisible(IWorkbenchPartReference partRef) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IPerspectiveListener2#perspectiveChanged(org.eclipse.ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor, org.eclipse.ui.IWorkbenchPartReference, java.lang.String)
		 */
		public void perspectiveChanged(IWorkbenchPage page,
				IPerspectiveDescriptor perspective,
				IWorkbenchPartReference partRef, String changeId) {
			// This overload carries view show and hide changes; only CHANGE_VIEW_HIDE and
			// CHANGE_VIEW_SHOW are forwarded, other change IDs are ignored, and delegates get only
			// the ID, not the part.
			String id = partRef.getId();
			
			Set<IDecorationDelegate> delegates = partIDsToDelegates.get(id);
			if (delegates == null) {
				return;
			}
			
			for (IDecorationDelegate delegate : delegates) {
				if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_HIDE)) {
					delegate.handlePartHidden(id);
				} else if (changeId.equals(IWorkbenchPage.CHANGE_VIEW_SHOW)) {
					delegate.handlePartShown(id);
				}
			}
		}

		/* (non-Javadoc)
	     * @see org.eclipse.ui.IPerspectiveListener#perspectiveActivated(org.eclipse.ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor)
	     */
	    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
			// The cast needs the page to be the workbench's WorkbenchPage, whose action bars
			// expose the window menu manager.
			WorkbenchPage wbPage = (WorkbenchPage)page;
	    	IMenuManager windowManager = wbPage.getActionBars().getMenuManager();
	    	// Marking the whole menu tree dirty first makes the non-forced update below rebuild
	    	// it.
	    	allowUpdates(windowManager);
	    	windowManager.update(false);			
	    }
		/* (non-Javadoc)
	     * @see org.eclipse.ui.IPerspectiveListener#perspectiveChanged(org.eclipse.ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor, java.lang.String)
	     */
	    public void perspectiveChanged(IWorkbenchPage page,
	            IPerspectiveDescriptor perspective, String changeId) {
	    }	
		/**
		 * Recursively marks a menu manager and every submenu dirty, unwrapping submenus held
		 * inside SubContributionItem through getInnerItem; other items are left alone.
		 */
		private void allowUpdates(IMenuManager menuManager) {
			menuManager.markDirty();
			IContributionItem[] items = menuManager.getItems();
			for (int i = 0; i < items.length; i++) {
				if(items[i] instanceof IMenuManager){
					allowUpdates((IMenuManager)items[i]);
				}else if(items[i] instanceof SubContributionItem){
					IContributionItem innerItem = ((SubContributionItem)items[i]).getInnerItem();
					if(innerItem instanceof IMenuManager){
						allowUpdates((IMenuManager)innerItem);
					}					
				}			
			}
		}
	}
	
	/**
	 * Holds one PartListener per workbench window for as long as that window is open.
	 */
	private class WindowListener implements IWindowListener {
		private Map<IWorkbenchWindow,PartListener> windowsToPartListeners = new HashMap<IWorkbenchWindow,PartListener>();
		
		public WindowListener(IWorkbench workbench) {
			// Windows that already exist get listeners before this registers for new ones.
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			for (int i = 0; i < windows.length; ++i) {
				windowOpened(windows[i]);
			}
			workbench.addWindowListener(this);
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowActivated(IWorkbenchWindow window) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowDeactivated(IWorkbenchWindow window) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowOpened(IWorkbenchWindow window) {
			// Building the PartListener at once scans the window's active page and hooks its part
			// and perspective listeners.
			windowsToPartListeners.put(window, new PartListener(window));
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
		 */
		public void windowClosed(IWorkbenchWindow window) {
			// remove returns null for a window that was never registered, in which case there is
			// nothing to dispose.
			PartListener l = windowsToPartListeners.remove(window);
			if (l != null) {
				l.dispose();
			}
		}
	}
	
	private DecorationManager() {
	}
	
	/**
	 * Declarations are read synchronously, but window registration is posted with asyncExec and
	 * runs later on the UI thread; until then no part events are handled. PlatformUI.getWorkbench
	 * requires the workbench to exist already.
	 */
	public void start() {
		// Preprocess the delegate declarations before we register for window/part events.
		initDelegateTypes();

		// Register part listeners for existing windows and wait for new ones.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						// The WindowListener registers itself with the workbench in its
						// constructor, so no reference to it needs to be kept.
						new WindowListener(workbench);
					}
				}
			);
	}
	
	/**
	 * Walks every extension of the point, every top-level element, and each view child, adding the
	 * element under that view's id.
	 */
	private void initDelegateTypes() {
		// Load registered decoration delegates and map them to their view IDs.
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.ccstudio.ui.decorationDelegates");
		IExtension[] es = ep.getExtensions();
		for (int i = 0; i < es.length; ++i) {
			IExtension e = es[i];
			IConfigurationElement[] ces = e.getConfigurationElements();
			for (int j = 0; j < ces.length; ++j) {
				IConfigurationElement delegateElement = ces[j];
				// A delegate element with no view children maps to no ID and is never
				// instantiated.
				IConfigurationElement[] viewElements = delegateElement.getChildren("view");
				for (int k = 0; k < viewElements.length; ++k) {
					String id = viewElements[k].getAttribute("id");
					
					Set<IConfigurationElement> delegateElements = partIDsToDelegateElements.get(id);
					if (delegateElements == null) {
						// A LinkedHashSet keeps the delegates for one ID in registry order and
						// ignores a repeated element.
						partIDsToDelegateElements.put(id, delegateElements = new LinkedHashSet<IConfigurationElement>());
					}
					
					delegateElements.add(delegateElement);
				}
			}
		}
	}
}

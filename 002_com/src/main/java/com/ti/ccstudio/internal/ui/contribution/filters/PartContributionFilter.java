package com.ti.ccstudio.internal.ui.contribution.filters;

import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManagerOverrides;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.PopupMenuExtender;

/**
 * Contribution filter abstract class to block Context menu and toolbar
 * items from desired Workbench Parts
 * 
 * Base organization:
 * 
 * eclipse workbench
 *     - perspectives
 *         - LayoutFilter.xml
 *         
 */
public abstract class PartContributionFilter extends DecorationDelegate
{
	/** Show Toolbar ID */
	private static final boolean DEBUG_VIEW_TOOLBAR_ID = "true".equals(Platform
			.getDebugOption("com.ti.ccstudio.ui/showViewToolbarId"));
	
	/** Show Context Menu ID */
	private static final boolean DEBUG_VIEW_CONTEXT_MENU_ID = "true".equals(Platform
			.getDebugOption("com.ti.ccstudio.ui/showViewContextMenuId"));

	/** Part reference to this decorator */
	private IWorkbenchPart fPart = null;
	/**
	 * Every manager given an override is kept so all can be refreshed when the perspective
	 * changes.
	 */
	private final Set<ContributionManager> fContributionManagers = new HashSet<ContributionManager>();
	private IPerspectiveDescriptor fPerspective = null;
	
	/**
	 * Constructor
	 */
	public PartContributionFilter()
	{
		super();
	}

	/**
	 * Method to initialize this object based on the window context
	 * 
	 * @param window The Context of this action applied to
	 */
	@Override
	public final void init(IWorkbenchWindow window)
	{
		
		// The starting perspective is captured here; filter lookups dereference it, so init must
		// run before any menu or toolbar is shown.
		fPerspective = window.getActivePage().getPerspective();
		
		window.addPerspectiveListener(new IPerspectiveListener() {
			
			@Override
			public void perspectiveChanged(IWorkbenchPage page,
					IPerspectiveDescriptor perspective, String changeId) {
				
				// Don't care
			}
			
			@Override
			public void perspectiveActivated(IWorkbenchPage page,
					IPerspectiveDescriptor perspective) {
				
				// Updating with force makes every tracked menu and toolbar ask the overrides again
				// under the new perspective's filters.
				fPerspective = perspective;
				
				for(ContributionManager manager : fContributionManagers) {
					manager.update(true);
				}
			}
		});
	}

	/**
	 * Method to apply decoration to a contribution, all contributions will be passed to this
	 * method for decoration
	 * 
	 * @param part The IWorkbenchPart to apply this decoration to
	 */
	@SuppressWarnings("restriction")
	@Override
	public final void handlePartOpened(IWorkbenchPart part)
	{
		/*
		 * Store part for later use by the context menu or toolbar
		 */
		IWorkbenchPartSite site = part.getSite();
		if(site instanceof PartSite) {
			fPart = part;
		} else {
			CCStudioUIPlugin.log("Failed to override part " + part.getTitle() + ", site is not a PartSite sub-class", null);
			return;
		}
		
		/*
		 * Apply the overrides to the new context menu.
		 */
		try {
			
			// PartSite has no public access to its popup menu extenders, so the private
			// "menuExtenders" field is read by reflection; a renamed field throws and is logged,
			// leaving context menus unfiltered.
			Field field = PartSite.class.getDeclaredField("menuExtenders");
			if(field != null) {
				
				field.setAccessible(true);
				
				ArrayList<?> list = (ArrayList<?>) field.get(site);
				for(Object object : list) {
					
					if(object instanceof PopupMenuExtender) {
						
						MenuManager manager = ((PopupMenuExtender) object).getManager();
						if(manager instanceof ContributionManager) {

							 ContributionManager cManager = (ContributionManager) manager;
							 // The existing override becomes the delegate, so earlier overrides
							 // keep working for anything this filter does not hide.
							 cManager.setOverrides(getContextMenuOverride(manager.getOverrides()));
							 fContributionManagers.add(cManager);
						}
						
					}
				}
			}
			
		} catch (Exception exc) {
			CCStudioUIPlugin.log("Exception during context menu override initialization for part " + fPart.getTitle(), exc);
		}
		
		try {
			
			IActionBars bars = ((PartSite) site).getActionBars();
			if(bars != null) {
				IToolBarManager manager = bars.getToolBarManager();

				if(manager instanceof ContributionManager) {
					((ContributionManager) manager).setOverrides(getToolbarOverride(manager.getOverrides()));
					fContributionManagers.add((ContributionManager) manager);

					// Forces a toolbar refresh so items already shown are filtered at once.
					manager.update(true);
				}
			}
			
		} catch (Exception exc) {
			CCStudioUIPlugin.log("Exception during toolbar override initialization for part " + fPart.getTitle(), exc);
		}
		
	}
	
	/**
	 * This method checks if the passed id matches one of the filters id items for the Part.
	 * For action items, it will test the action text and tooltip against the filters
	 * 
	 * @param filters The set of all filters id's for this part
	 * @param item The toolbar item to filter or not
	 * @param DEBUG_OUTPUT The label printed with the ids of each item checked, null if not
	 *          wanted
	 * 
	 * @return  true if the passed value matches against any of the filters, false otherwise
	 */
	private boolean isFilteredItem(Set<String> filters, IContributionItem item, final String DEBUG_OUTPUT) {

		// The ids collected are printed in the finally block whatever the return path.
		List<String> traceIds = new ArrayList<String>();
		try {
			
			String idStr = item.getId();
			
			//
			// A matching id filters the item
			//
			if(idStr != null) {
				
				traceIds.add(idStr);
				
				if(filters.contains(idStr)) {
					return true;
				}
			}
			
			//
			// If a match was not found, look if this is an ActionContributionItem and test its text
			// and tooltip text
			//
			if(!(item instanceof ActionContributionItem)) {
				return false;
			}
			
			ActionContributionItem actionItem = (ActionContributionItem) item;
			
			IAction action = actionItem.getAction();
			if(action == null) {
				return false;
			}
			
			String testString = action.getText();
			if(testString != null) {
				// Mnemonic markers are removed so "&Run" matches a filter entry of "Run".
				testString = testString.trim().replaceAll("&", "");
				
				traceIds.add(testString);
				if(filters.contains(testString)) {
					return true;
				}
				
			}
			
			testString = action.getToolTipText();
			if(testString == null) {
				return false;
			}
			
			testString = testString.trim().replaceAll("&", "");
			traceIds.add(testString);

			return filters.contains(testString);
			
		} finally {
			// Extreme debugging, if the Debug output parameter is given, print out
			// all of the id found.
			if(DEBUG_OUTPUT != null && traceIds.size() > 0) {
				String out = "[";
				for(String id : traceIds) {
					out += id + "|";
				}
				
				if(out.length() > 1) {
					out = out.substring(0, out.length()-1);
				}
				out += "]";
				
				// Only reached when the debug option is on; the line has the form Toolbar id
				// [title] = [id|text|tooltip].
				System.out.println(DEBUG_OUTPUT + " id [" + fPart.getTitle() + "] = " + out);
				
			}
		}
		
	}

	private Set<String> getToolbarFilterIDs() {
		
		PerspectiveDescriptor desc = LayoutFilterReader.getInstance().getDescriptor(fPerspective.getId());
		
		// With no part, the part id is null and the descriptor decides which filters apply.
		String partId = (fPart != null) ? fPart.getSite().getId() : null;
		return desc.getPartToolbarFilters(partId);
	}
	
	private Set<String> getContextMenuFilterIDs() {
		
		PerspectiveDescriptor desc = LayoutFilterReader.getInstance().getDescriptor(fPerspective.getId());
		
		String partId = (fPart != null) ? fPart.getSite().getId() : null;
		return desc.getPartContextMenuFilters(partId);
	}
	
	private IContributionManagerOverrides getToolbarOverride(IContributionManagerOverrides delegate) {
		ContributionManagerOverrides pcOverride = new ContributionManagerOverrides(delegate) {
			
			@Override
			public Boolean getVisible(IContributionItem item) {

				Set<String> filters = getToolbarFilterIDs();
				
				// Filtered items are hidden first, items that hide themselves stay hidden, and
				// only the rest fall through to the delegate.
				if(filters != null && isFilteredItem(filters, item, (PartContributionFilter.DEBUG_VIEW_TOOLBAR_ID ? "Toolbar" : null))) {
					return false;
				} else if(!item.isVisible()){
					return Boolean.FALSE;
				}
				
				return super.getVisible(item);
			}
		};
		return pcOverride;
	}
	
	private ContributionManagerOverrides getContextMenuOverride(IContributionManagerOverrides delegate) {
		ContributionManagerOverrides pcOverride = new ContributionManagerOverrides(delegate) {
			
			@Override
			public Boolean getVisible(IContributionItem item) {

				Set<String> filters = getContextMenuFilterIDs();
				
				if(filters != null && isFilteredItem(filters, item, (PartContributionFilter.DEBUG_VIEW_CONTEXT_MENU_ID ? "ContextMenu" : null))) {
					return false;
				} else if(!item.isVisible()){
					return Boolean.FALSE;
				}
				
				return super.getVisible(item);
			}
		};
		return pcOverride;
	}

	
	/**
	 * Forwards every query to the wrapped override; with no delegate each returns null, which
	 * leaves the manager's default behaviour.
	 */
	abstract class ContributionManagerOverrides implements
			IContributionManagerOverrides {

		IContributionManagerOverrides delegate;

		ContributionManagerOverrides(IContributionManagerOverrides delegate) {
			this.delegate = delegate;
		}

		public Boolean getEnabled(IContributionItem item) {
			return delegate == null ? null : delegate.getEnabled(item);
		}

		public Integer getAccelerator(IContributionItem item) {
			return delegate == null ? null : delegate.getAccelerator(item);
		}

		public String getAcceleratorText(IContributionItem item) {
			return delegate == null ? null : delegate.getAcceleratorText(item);
		}

		public String getText(IContributionItem item) {
			return delegate == null ? null : delegate.getText(item);
		}

		public Boolean getVisible(IContributionItem item) {
			return delegate == null ? null : delegate.getVisible(item);
		}
	}
}

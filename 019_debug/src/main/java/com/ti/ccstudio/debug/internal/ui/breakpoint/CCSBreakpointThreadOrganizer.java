/*
 * Groups breakpoints in the Breakpoints view by the thread name stored on each breakpoint's
 * marker. Breakpoints with no name fall into the OtherCategoryLabel group. Categories are cached
 * per name in fCategory, so repeated lookups for a name return the same array, and dispose empties
 * that cache. The constructor registers the organizer as a thread-change listener. Each attach
 * notification then fires category-changed events for the old and new thread labels so the view
 * regroups.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.AbstractBreakpointOrganizerDelegate;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class CCSBreakpointThreadOrganizer extends AbstractBreakpointOrganizerDelegate implements CCSBreakpointUtils.IThreadChangeListener {

    /**
     * Equality and hash use only the label, so a fresh Category built in attached equals the
     * cached one for the same name.
     */
    private class Category extends PlatformObject implements IAdaptable, IWorkbenchAdapter {

        private String fLabel;
        public Category(String label) {
            fLabel = label;
		}
        public Object[] getChildren(Object object) {
		    return null;
        }
        public ImageDescriptor getImageDescriptor(Object object) {
            return ManagedBreakpointImages.DESC_BREAKPOINT_GROUP;
        }

        public String getLabel(Object o) {
            return fLabel;
        }
        public Object getParent(Object o) {
            return null;
        }
        public int hashCode(){
            return fLabel.hashCode();
        }
        public boolean equals(Object obj){
            if (obj instanceof Category) {
                return ((Category)obj).fLabel.equals(fLabel);
            }
            return false;
        }
        public String toString(){
            return fLabel;
        }
    }

    private Map<String, IAdaptable[]> fCategory = new HashMap<String, IAdaptable[]>();

    public CCSBreakpointThreadOrganizer() {
    	super();
    	CCSBreakpointUtils.addThreadChangeListener(this);
    }

	@Override
    public IAdaptable[] getCategories(IBreakpoint breakpoint) {
		// The default argument puts breakpoints that lack the thread attribute in the "Unattached"
		// group.
		String name = breakpoint.getMarker().getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.threadname", //$NON-NLS-1$
				OtherCategoryLabel);
		if ( name != null ) {
			// One array per name: for example, two breakpoints on thread "T1" both receive the
			// same cached array instance.
			IAdaptable[] categories = fCategory.get(name);
			if( categories == null ) {
				categories = new IAdaptable[]{ new Category(name) };
				fCategory.put(name, categories);
			}
			return categories;
		}
		return null;
	}

	@Override
	public void dispose() {
		fCategory.clear();
	}

	public static String OtherCategoryLabel = "Unattached"; //$NON-NLS-1$

	public void attached(String oldThread, String newThread) {
		// A null old thread maps to the fallback label, which matches how getCategories labels
		// breakpoints that have no thread.
		final String oldThreadLabel = (oldThread == null) ? OtherCategoryLabel : oldThread;

		// asyncExec queues the events and returns at once, so attached does not wait for the view
		// to refresh.
		Display.getDefault().asyncExec(new Runnable() {
            // In swt thread, safe to do ui updates
            public void run() {
            	fireCategoryChanged(new Category(oldThreadLabel));
            	fireCategoryChanged(new Category(newThread));
            }
		});
	}
}

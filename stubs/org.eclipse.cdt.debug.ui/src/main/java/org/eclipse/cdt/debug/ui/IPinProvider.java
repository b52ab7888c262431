// Stand-in for CDT's IPinProvider: pins a view to a debug context, so the view keeps showing that context.
package org.eclipse.cdt.debug.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbenchPart;

public interface IPinProvider {

	/** The colour a pinned view and its context are marked with. */
	interface IPinElementColorDescriptor {
		int UNDEFINED = -1;
		int GREEN = 0;
		int RED = 1;
		int BLUE = 2;

		int getOverlayColor();

		ImageDescriptor getToolbarIconDescriptor();
	}

	/** The handle of a context a view is pinned to. */
	interface IPinElementHandle {
		Object getDebugContext();

		String getLabel();

		IPinElementColorDescriptor getPinElementColorDescriptor();
	}

	/** Told when the pinned context changes. */
	interface IPinModelListener {
		void modelChanged(ISelection selection);
	}

	/** The RGB values of the pin colours, by colour id. */
	RGB[] PIN_COLORS = { new RGB(0, 160, 0), new RGB(200, 0, 0), new RGB(0, 0, 200) };

	boolean isPinnable(IWorkbenchPart part, Object debugContext);

	IPinElementHandle pin(IWorkbenchPart part, Object debugContext, IPinModelListener listener);

	void unpin(IWorkbenchPart part, IPinElementHandle handle);

	boolean isPinnedTo(Object debugContext, IPinElementHandle handle);
}

/*
 * Provides an abstract base for decoration delegates. It implements every IDecorationDelegate
 * callback, including init and dispose, with an empty body, so a subclass overrides only the
 * events it cares about. DecorationManager creates each delegate from its declared class, calls
 * init once per window before any handle method, and calls dispose when that window closes.
 */
package com.ti.ccstudio.ui.internal.decorations;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Base class for view decoration delegates.
 *
 */
public abstract class DecorationDelegate implements IDecorationDelegate {

	/**
	 * Public no-argument constructor; createExecutableExtension in DecorationManager instantiates
	 * declared delegate classes through it, so subclasses must keep one available.
	 */
	public DecorationDelegate() {
	}


	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#handlePartClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void handlePartClosed(IWorkbenchPart part) {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#handlePartOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void handlePartOpened(IWorkbenchPart part) {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#handlePartHidden(java.lang.String)
	 */
	public void handlePartHidden(String id) {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#handlePartShown(java.lang.String)
	 */
	public void handlePartShown(String id) {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#handlePartActivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void handlePartActivated(IWorkbenchPart part) {
	}

	/* (non-Javadoc)
	 * @see com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate#handlePartDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void handlePartDeactivated(IWorkbenchPart part) {
	}

}

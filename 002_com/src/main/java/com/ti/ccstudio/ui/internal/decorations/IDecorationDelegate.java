package com.ti.ccstudio.ui.internal.decorations;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Callbacks for one declared delegate class. The manager creates one instance per class per window
 * and calls init once before any handle call. dispose is called when that window closes. Editors
 * are reported as well as views. Parts already open at startup arrive as opens. Hidden and shown
 * events carry only the ID.
 */
public interface IDecorationDelegate {
	/**
	 * Initializes the delegate with the specified workbench window.
	 * The super implementation is a no-op.
	 * <p>
	 * Called when the first open view is encountered by the decoration manager.
	 * This is called directly in the UI thread before the first handle<X> method
	 * is called, so this should perform only minimal initialization (for example,
	 * parsing metadata).
	 * </p>
	 * 
	 * @param window The workbench window that triggered the view decoration delegate.
	 */
	void init(IWorkbenchWindow window);

	/**
	 * Disposes the delegate, disposing of any widgets it may
	 * have created.  The super implementation is a no-op.
	 * <p>
	 * Called when the workbench window the delegate was initialized with
	 * is closed.
	 * </p>
	 */
	void dispose();

	/**
	 * Called when a view declared in decoration delegate is closed. The 
	 * super implementation is a no-op.
	 * 
	 * @param part The view that was closed.
	 */
	void handlePartClosed(IWorkbenchPart part);

	/**
	 * Called when a view declared in decoration delegate is opened. The 
	 * super implementation is a no-op.
	 * 
	 * @param part The view that was opened.
	 */
	void handlePartOpened(IWorkbenchPart part);

	/**
	 * Called when a view declared in decoration delegate is hidden. The 
	 * super implementation is a no-op.
	 * 
	 * @param viewId The ID of the view that was hidden.
	 */
	void handlePartHidden(final String viewId);

	/**
	 * Called when a view declared in decoration delegate is shown. The 
	 * super implementation is a no-op.
	 * 
	 * @param viewId The ID of the view that was shown.
	 */
	void handlePartShown(final String viewId);

	/**
	 * Called when a view declared in decoration delegate is activated. The 
	 * super implementation is a no-op.
	 * 
	 * @param part The view that was activated.
	 */
	void handlePartActivated(final IWorkbenchPart part);

	/**
	 * Called when a view declared in decoration delegate is deactivated. The 
	 * super implementation is a no-op.
	 * 
	 * @param part The view that was deactivated.
	 */
	void handlePartDeactivated(final IWorkbenchPart part);

}

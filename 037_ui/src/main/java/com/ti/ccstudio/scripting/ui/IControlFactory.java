package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Interface to providing mapping to concrete interface implementations.
 */
public interface IControlFactory {	
	/**
	 * Maps an API view onto the implementation this factory supplies.
	 */
	public IView getConcreteView(IView view);

	public IWorkbenchWindow getConcreteWorkbenchWindow(IWorkbenchWindow wb);

	/**
	 * Wraps a raw Eclipse workbench window in the scripting API's window type.
	 */
	public IWorkbenchWindow getConcreteWorkbenchWindow(org.eclipse.ui.IWorkbenchWindow wb);
}

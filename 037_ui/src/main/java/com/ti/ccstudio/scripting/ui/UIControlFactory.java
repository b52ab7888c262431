package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.ui.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * The default control factory; windows and views already in the API's own types pass through
 * unchanged.
 */
public class UIControlFactory implements IControlFactory {
	public UIControlFactory() {
		super();
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public IView getConcreteView(IView view) {		// this is already a concrete view - just return it
		return view;
	}
	
	@Override
	public IWorkbenchWindow getConcreteWorkbenchWindow(IWorkbenchWindow wb) {		// this is already a concrete Window - just return it
		return wb;
	}

	@Override
	public IWorkbenchWindow getConcreteWorkbenchWindow(org.eclipse.ui.IWorkbenchWindow wb) {
		// Creates a new wrapper object on every call, so two calls for the same Eclipse window do
		// not return the same object.
		return new WorkbenchWindow(wb);
	}
}

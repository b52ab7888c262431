package com.ti.dvt.ui.views;

/**
 * Finds the view model that holds a view. Plug-ins contribute one through the extension point
 * com.ti.dvt.ui.modelResolvers.
 */
public interface IModelResolver
{
	/**
	 * Null means this resolver holds no model of the view, and ViewManager then asks the next one.
	 */
	IViewModel resolveViewModel(String viewId);
}

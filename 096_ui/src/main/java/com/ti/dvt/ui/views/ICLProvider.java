package com.ti.dvt.ui.views;

/**
 * Gives the class loader of a plug-in that contributes to the views, for the classes its saved
 * view properties name.
 */
public interface ICLProvider
{
	/**
	 * The loader of the contributing plug-in, not of this one.
	 */
	ClassLoader get();
}

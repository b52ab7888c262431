package com.ti.dvt.ui.views;

/**
 * Ids of the data-visualization views, and the names of the images of their actions (each an
 * icon "icons/&lt;name&gt;.gif" of the plug-in that registers it).
 */
public interface IViewConstants
{
	/**
	 * Full ids add ":<secondary id>" to these for a view that is open more than once.
	 */
	public static final String TABLE_VIEW_ID = "com.ti.dvt.ui.views.restorable.table";
	public static final String IMAGE_VIEW_ID = "com.ti.dvt.ui.views.image";

	/**
	 * Each name needs a matching icons/<name>.gif in the plug-in that registers it.
	 */
	public static final String REFRESH_IMAGE = "refresh";
	public static final String PROPERTIES_IMAGE = "properties";
	public static final String EXPORT_IMAGE = "export";
}

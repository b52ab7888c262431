package com.ti.dvt.ui.views.core;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IProgressFeedback;

/**
 * Supplies the data of image panes: it fetches the raw image that the pane's properties
 * describe, from the target or from files, and decodes it into the pane's image model.
 */
public interface ICIProvider
{
	/**
	 * A refresh that could not get the image.
	 */
	public static class RefreshException extends Exception
	{
		/**
		 * Exceptions are Serializable; a fixed id keeps the serialized form stable when the class
		 * changes.
		 */
		private static final long serialVersionUID = 1L;

		public RefreshException(String message)
		{
			super(message);
		}
	}

	/**
	 * A refresh that could not connect to the target device.
	 */
	public static class DeviceConnException extends RefreshException
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Subclass of RefreshException, so a caller that wants to tell a lost connection apart
		 * must catch this first.
		 */
		public DeviceConnException()
		{
			super("Cannot connect to the target device");
		}
	}

	AbstractDataProvider getDataProvider(IPane pane);

	/**
	 * Fetches and decodes the pane's image.
	 * @return true when the pane was refreshed
	 */
	boolean handleRefresh(IPane pane, IProgressFeedback progressFeedback) throws RefreshException;

	/** @return the memory pages of the target, or null */
	String[] getMemoryPages();
}

package com.ti.ccstudio.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for finding and selecting {@link FindDialogElement}s.
 */
public class FindDialog
{

	/**
	 * FindDialog only forwards to this wrapped dialog; one instance is created per FindDialog, and
	 * its element kinds value is always 0.
	 */
	private FilteredElementSelectionDialog mydlg;

	/**
	 * If this dialog monitors something that can change behind its back, this
	 * listener interface allows to inform clients and enable them to dispose /
	 * re-create the dialog if necessary.
	 */
	public interface IListener
	{
		void dispose();
	}

	public FindDialog(Shell parentShell,
	                  boolean multi,
	                  String title,
	                  IDialogSettings dlgsettings,
	                  FindDialogExtension extension)
	{

		mydlg =
		        new FilteredElementSelectionDialog(parentShell,
		                                               multi,
		                                               title,
		                                               0,
		                                               dlgsettings,
		                                               extension);

	}

	/**
	 * Sets the elements to search in.
	 * 
	 * @param rawItems the elements
	 * @return <code>false</code> if no display is available or the dialog has
	 *         already been closed
	 */
	public boolean setElements(FindDialogElement[] rawItems)
	{
		// Can be called before or after open(); false means no display or a closed dialog, and the
		// caller must then create a new dialog.
		return mydlg.setRawItems(rawItems);
	}

	public int open()
	{
		return mydlg.open();
	}

	public Object[] getResult()
	{
		return mydlg.getResult();
	}

}

package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.console.IHyperlink2;

/**
 * MsgHyperLink for implementing a hyperlink on specific mesages
 *
 */
class MsgHyperLink implements IHyperlink2
{
	private MsgEntry msgentry;

	/**
	 * Constructor for MsgHyperLink
	 * @param e -- Message entry corresponding to the message link
	 */
	MsgHyperLink(MsgEntry e)
	{
		// The entry is held by reference and shown when the link is activated.
		msgentry = e;
	}

	/**
	 * Queries the HyperLink entry of the message link
	 * @return the MsgEntry for this link
	 */
	MsgEntry getEntry()
	{
		return msgentry;
	}

	/**
	 *  @see org.eclipse.ui.console.IHyperlink#linkEntered()
	 */
	public void linkEntered()
	{
		// Details are shown on the actual mouse click
	}

	/** 
	 * @see org.eclipse.ui.console.IHyperlink#linkExited()
	 */
	public void linkExited()
	{
		// Nothing to do
	}

	/**
	 * @see  org.eclipse.ui.console.IHyperlink#linkActivated()
	 */
	public void linkActivated()
	{
		// linkActivated() won't suffice here since we need the widget calling if we are
		// to find the console shell to use as the parent for the dialog, so implementation is actually in
		// linkActivated(Event)
	}

	/**
	 * If any hyperlinks on a message were clicked, bring up a dialog displaying the message details.
	 * 
	 * @see  org.eclipse.ui.console.IHyperlink2#linkActivated(org.eclipse.swt.widgets.Event)
	 */
	public void linkActivated(Event event)
	{
		
		// If the widget is not a Control, the dialog opens with a null parent shell.
		Shell parentShell = null;
		Widget w = event.widget;
		
		if (w instanceof Control)
			parentShell = ((Control)w).getShell();
		
		// Bring up a dialog displaying error information.
		MsgDetailsDialog d = new MsgDetailsDialog(parentShell, msgentry, CCSDebugUIMessages.MsgDetailsDialog_Title);
		// Opened from the UI thread that delivered the click event.
		d.open();
	}
}

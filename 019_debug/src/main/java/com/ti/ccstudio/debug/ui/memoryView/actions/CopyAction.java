/*
 * Clipboard sink for the export walk: each flushed chunk is appended to clipBoardContent, and all
 * the text gathered so far is set on the clipboard as plain text, so when the walk ends the
 * clipboard holds the full export. Addresses are never copied, and the label depends on whether
 * all visible cells or only the selection are copied.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;

public class CopyAction extends AbstractExportViewAction
{
	/**
	 * Created in doCustomSetup and disposed in doCustomCleanup, so it is null outside a run.
	 */
	Clipboard clip = null;
	StringBuffer clipBoardContent = null;

	public CopyAction(Rendering rendering)
	{
		this(rendering, true);
	}

	public CopyAction(Rendering rendering, boolean allData)
	{
		// The third argument false turns off the address column for copies.
		super(rendering, allData, false);
		if (allData)
		{
			setText(CCSDebugUIMessages.ContextMenu_visibleCells_label);
		}
		else
		{
			setText(CCSDebugUIMessages.ContextMenu_currentSelction_label);
		}

	}

	@Override
	protected void doCustomCleanup()
	{
		if (clip != null)
		{
			clip.dispose();
			clip = null;
		}

		if (clipBoardContent != null)
		{
			clipBoardContent.delete(0, clipBoardContent.length());
		}
	}

	@Override
	protected void doCustomSetup()
	{
		clipBoardContent = new StringBuffer();
		clip = new Clipboard(fRendering.getDisplay());
	}

	protected void newLine()
	{
		// A line break goes through flushContent, so it also updates the clipboard.
		flushContent(new StringBuffer().append("\n")); //$NON-NLS-1$
	}

	protected void flushContent(StringBuffer sb)
	{
		if (sb != null && sb.length() > 0)
		{
			TextTransfer plainTextTransfer = TextTransfer.getInstance();
			clipBoardContent.append(sb.toString());
			// Each flush replaces the clipboard contents with the full accumulated text, not just
			// the new chunk.
			clip.setContents(new Object[] { clipBoardContent.toString() }, new Transfer[] { plainTextTransfer });
		}
		// Empties the base class's shared buffer so the next flush does not send the same text
		// again.
		clearContent();
	}
}

/*
 * Shows the debugger's source-not-found editor with the Edit Lookup button hidden and a folder
 * picker for the missing file. setInput records the debug context from the input, and locateFile
 * uses it to find the module folder, file name, DSF director and thread id. When all four are
 * known, the chosen folder is registered with the director, the source is shown again and this
 * editor closes. When any is missing, the inherited locate action runs instead.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.service.contexts.SourceLookupDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;
import com.ti.ccstudio.debug.sourcelookup.ISymbolLookupContext;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceNotFoundElement;
import org.eclipse.cdt.debug.internal.ui.sourcelookup.CSourceNotFoundEditor;
import org.eclipse.cdt.debug.internal.ui.sourcelookup.CSourceNotFoundEditorInput;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IEditorInput;

/**
 * CCS version of CSourceNotFoundEditor that hides the "Edit Lookup" button and
 * lets the user pick a source folder for the missing file
 *
 */
public class CCSSourceNotFoundEditor extends CSourceNotFoundEditor
{
	/**
	 * Debug element taken from the CSourceNotFoundElement in the input; it stays null if the input
	 * is of another kind.
	 */
	private IAdaptable context;
	/**
	 * Button area passed to createButtons, kept so the Edit Lookup button can be hidden again
	 * later.
	 */
	private Composite parent;

	@Override
	public void setInput(IEditorInput input)
	{
		if (input instanceof CSourceNotFoundEditorInput)
		{
			Object artifact = ((CSourceNotFoundEditorInput)input).getArtifact();
			if (artifact instanceof CSourceNotFoundElement)
			{
				CSourceNotFoundElement element = (CSourceNotFoundElement)artifact;
				context = element.getElement();
			}
		}

		super.setInput(input);
		
		// When setInput runs before the buttons exist, parent is still null and this call does
		// nothing, so createButtons hides the button again.
		hideEditLookupButton();
	}

	@Override
	protected void locateFile()
	{
		String programFileFolder = null;
		String combinedName = null;
		String threadId = null;
		CCSDsfSourceLookupDirector director = null;

		ISymbolLookupContext symbolLookupContext = CCSSourceLookupDirector.getSymbolLookupContext(context);
		if (symbolLookupContext != null)
		{
			programFileFolder = symbolLookupContext.getModuleName();
			// An empty module name or file name is turned into null, so the check below falls back
			// to the inherited action.
			if (programFileFolder.length() == 0)
			{
				programFileFolder = null;
			}
			else
			{
		        // Drops the last path segment to get the module's folder, e.g.
		        // "C:/proj/Debug/app.out" becomes "C:/proj/Debug", which the dialog opens in.
		        programFileFolder = new Path(programFileFolder).removeLastSegments(1).toOSString();
			}
			
			combinedName = symbolLookupContext.getCombinedFileName();
			if (combinedName.length() == 0)
			{
				combinedName = null;
			}
		}


		if (context instanceof IDMContext)
		{
			String sessionId = ((IDMContext)context).getSessionId();

			// When the DSF session has ended, nothing is done at all, not even the fallback,
			// because its services are no longer available.
			if (DsfSession.getSession(sessionId) == null)
				// Session not present anymore
			{
				return;			
			}

			ThreadDMContext threadDMContext =  DMContexts.getAncestorOfType((IDMContext)context, ThreadDMContext.class);

			if (threadDMContext!=null)
			{
				SourceLookupDMContext sourceLookupContext = threadDMContext.getSourceLookupDMContext();
				director = sourceLookupContext.getDirector();
				threadId = threadDMContext.getId();
			}
		}

		if ( (programFileFolder == null || combinedName == null || director == null || threadId == null) )
		{
			// Defer to default action
			super.locateFile();
			return;
		}

		DirectoryDialog  dialog = new DirectoryDialog(getEditorSite().getShell());
		dialog.setText("Select source folder");
		dialog.setMessage("File: "+combinedName);
		dialog.setFilterPath(programFileFolder);

        // A null result means the dialog was cancelled, and then nothing is added.
        String res = dialog.open();
        if (res != null)
        {
        	// Registers the chosen folder for this symbol context and thread, then asks the
        	// context's ISourceDisplay adapter to show the source again before closing this
        	// editor.
        	director.addRelativeSourceContainer(symbolLookupContext, threadId, res);
			ISourceDisplay  adapter = context.getAdapter(ISourceDisplay.class);
			if (adapter != null)
			{
				adapter.displaySource(context, getEditorSite().getPage(), true);
			}
			closeEditor();
        }
	}


	@Override
	protected void createButtons(Composite parent)
	{
		super.createButtons(parent);

		this.parent = parent;
		hideEditLookupButton();
	}

	private void hideEditLookupButton()
	{
		if (parent == null)
		{
			return;
		}

		if (parent.isDisposed())
		{
			return;
		}

		// Only direct children are checked, and a match is hidden rather than disposed, so the
		// inherited code can still reference it.
		for (Control c : parent.getChildren())
		{
	        Object data = c.getData( ".uid" ); //$NON-NLS-1$	        
	        
	        if (data instanceof String && ((String)data).equals(UID_EDIT_LOOKUP_BUTTON))
	        {
	            c.setVisible(false);
	        }
		}
	}

	public IAdaptable getContext()
	{
		return context;
	}
}

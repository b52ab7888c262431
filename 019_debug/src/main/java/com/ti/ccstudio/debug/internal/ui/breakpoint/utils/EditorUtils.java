package com.ti.ccstudio.debug.internal.ui.breakpoint.utils;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInEditorInfo;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.DisassemblySelection;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblySelection;
import org.eclipse.cdt.internal.ui.text.CWordFinder;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;

/**
 * This class provides utility methods related to the editor and workbench.
 *
 */
public final class EditorUtils 
{
    /**
     * Sentinel returned by getActiveDisassemblySelectedExpression when no usable selection is
     * found; callers compare against it.
     */
    public static final String INVALID_DISASSEMBLY_SELECTION = "Invalid disassembly selection"; //$NON-NLS-1$
	
	/**
	 * This method returns the selected disassembly string in the active disassembly part. 
	 * <p>
	 * The result is the source file path and line of the selection, or its start address if no
	 * source location is known. If no disassembly part or no selection is found, the invalid
	 * disassembly selection will be returned. 
	 * 
	 * @param ruler <code>true</code> if this method is called from a ruler, or <code>false</code> otherwise
	 * @param selectionType the given selection type
	 * @return
	 */
	public static String getActiveDisassemblySelectedExpression(boolean ruler, ShowInEditorInfo.SelectionType selectionType)
	{
		String expression = INVALID_DISASSEMBLY_SELECTION;
		IDisassemblyPart viewPart = null;

		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// get active views
		IViewReference[] refs = activeWorkbenchWindow.getActivePage().getViewReferences();
		// iterate through all views and get the one that is of type IDisassemblyPart
		for (IViewReference ref : refs)
		{
			// getView(false) does not restore views that are not yet created, so those are
			// skipped.
			IViewPart view = ref.getView(false);
			if (view instanceof IDisassemblyPart)
			{
				// If more than one disassembly part is open, the last one in the reference order
				// wins.
				viewPart = (IDisassemblyPart) view;
			}
		}
		// if we found a disassembly part
		if (viewPart != null)
		{
			Object o = null;
			if (ruler)
			{
				// The ruler line is 0-based. It is turned into an empty selection at the start of
				// that line.
				int line = getRulerLine(viewPart);
				IDocument document = viewPart.getTextViewer().getDocument();
				try
				{
					IRegion region = document.getLineInformation(line);
					o = new TextSelection(document,region.getOffset(), 0);
				}
				catch (BadLocationException e)
				{
					// do nothing, the invalid selection is returned
				}
			}
			else
			{
				// get selection from selection provider
				ISelectionProvider provider = viewPart.getSite().getSelectionProvider();
				o = provider.getSelection();
			}
			if (o == null)
			{
				return expression;
			}
			// the selection should be type ITextSelection
			assert(o instanceof ITextSelection);

			// Plain text selections get wrapped so that source and address information can be read
			// from them.
			if (!(o instanceof IDisassemblySelection))
			{
				o = new DisassemblySelection((ITextSelection)o, viewPart);	
			}
			
			// disassembly view does not cast the selection...do it here
			IDisassemblySelection dasmSelection = (IDisassemblySelection)o;
			
			// getSourceLine is 0-based; shown lines are 1-based, so line 9 is shown as "line 10".
			int line = dasmSelection.getSourceLine() + 1;
			URI sourceUri = dasmSelection.getSourceLocationURI();
			IAddress startAddress = dasmSelection.getStartAddress();

			if (sourceUri != null)
			{
				// A source location takes priority over the address. The result has the form
				// "path, line N".
				expression = new File(sourceUri).getPath() + ", line " + line; //$NON-NLS-1$
			}
			else if (startAddress != null)
			{
				// Gives hex with a "0x" prefix, for example address 4096 becomes "0x1000". If
				// there is neither a URI nor an address, the sentinel is returned.
				expression = "0x" + startAddress.toString(16); //$NON-NLS-1$				
			}
		}
		return expression;
	}
	
	/**
	 * This method returns the selected expression in the active code editor. 
	 * If some expression is selected, this method returns the active selection. 
	 * 
	 * @param ruler <code>true</code> if this method is called from a ruler, or <code>false</code> otherwise
	 * @param selectionType the given selection type
	 * @return the selected expression in the active code editor
	 */	
	public static String getActiveEditorSelectedExpression(boolean ruler, ShowInEditorInfo.SelectionType selectionType)
	{
		String expression = null;

		// This assumes an active window, page and editor; a null at any of them throws.
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// get the active editor
		IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
			
		if (!ruler)
		{
			// get selection
			ISelection selection = activeEditor.getEditorSite().getSelectionProvider().getSelection();
			// Stays 0 when the selection is not textual, which gives "line 0" in source mode.
			int line = 0;
			if (selection instanceof ITextSelection)
			{
				// get selected text from the code editor
				expression = ((ITextSelection)selection).getText();
				expression = expression.trim();
				line = ((ITextSelection)selection).getStartLine() + 1;
				
				// use the word at the selection offset
				if (activeEditor instanceof TextEditor) 
				{
					TextEditor textEditor = (TextEditor) activeEditor;
					IDocument document = textEditor.getDocumentProvider().getDocument(activeEditor.getEditorInput());
					// The whole C word at the caret replaces the trimmed selection, so even an
					// empty selection gives an identifier.
					IRegion findWord = CWordFinder.findWord(document, ((ITextSelection) selection).getOffset());
			
					try 
					{
						if (findWord != null) 
						{
							expression = document.get(findWord.getOffset(), findWord.getLength());
						}
					} 
					catch (BadLocationException e) 
					{
						// do nothing and continue
					}
				}			
			}

			// In source mode, the word found above is thrown away in favour of the "path, line N"
			// form.
			if (selectionType == ShowInEditorInfo.SelectionType.source)
			{
				String filepath = getEditorFilePath(activeEditor.getEditorInput());
				expression = filepath + ", line " + line; //$NON-NLS-1$
			}
		}
		else
		{
			int line = getRulerLine(activeEditor) + 1;
			// get bp line info
			String filepath = getEditorFilePath(activeEditor.getEditorInput());
			expression = filepath + ", line " + line; //$NON-NLS-1$
		}
		return expression;
	}
	
	/**
	 * This method returns the filename of the current active code editor.
	 *
	 * @return the filename of the current active code editor, or <code>null</code> if none
	 */
	public static String getActiveEditorFilename()
	{
		IEditorInput input = getActiveEditorInput();
		return input != null ? input.getName() : null;
	}

	/**
	 * This method returns the full pathname of the current active code editor.
	 *
	 * @return the full pathname of the current active code editor
	 */
	public static String getActiveEditorFilePath()
	{
		IEditorInput input = getActiveEditorInput();
		return getEditorFilePath(input);
	}
	
	/**
	 * This method returns the full path of the editor input or <code>null</code> if none.
	 *
	 * @param input the editor input.
	 * @return the full path of the editor input or <code>null</code> if none 
	 */
	public static String getEditorFilePath(IEditorInput input)
	{
		
		// The input types are checked in order of preference; an input can implement more than one
		// of these types.
		if (input instanceof IFileEditorInput) 
		{
			IPath location = ((IFileEditorInput)input).getFile().getLocation();
			if (location != null) 
			{
				return location.toOSString();
			}
		}
		
		if (input instanceof IStorageEditorInput) 
		{
			try
			{
				// A CoreException is logged and the next input type is tried.
				return ((IStorageEditorInput)input).getStorage().getFullPath().toOSString();
			} 
			catch (CoreException e) 
			{
				CCSDebugPlugin.log(e);
			}
		}
		
		if (input instanceof IPathEditorInput) 
		{
			return ((IPathEditorInput)input).getPath().toOSString();
		}
		
		if (input instanceof FileStoreEditorInput) 
		{
			// Assumes a file: URI; for other schemes, new File(URI) throws
			// IllegalArgumentException.
			return new File(((FileStoreEditorInput)input).getURI()).getPath();
		}
		
		if (input instanceof IURIEditorInput) 
		{
			IPath uriPath = URIUtil.toPath(((IURIEditorInput)input).getURI());
			if (uriPath != null) 
			{
				return uriPath.toOSString();
			}
		}
		
		return null;
	}


	/**
	 * This method checks whether the editor part's file is linked or lies outside the
	 * workspace location. In that case <code>true</code> is returned and resource[0]
	 * will contain the file. Otherwise, <code>false</code> is returned.
	 *
	 * @param part the given editorPart
	 * @param resource the given resource
	 * @return
	 */
	public static boolean isWorkspaceResource(IEditorPart part, IResource[] resource)
	{
		// The result is true for files outside the workspace root, despite the method name.
		// Callers pass a one-element array to get the file back.
		boolean linked = false;
		IEditorInput input = part.getEditorInput();
		if (input instanceof IFileEditorInput)
		{
			IFile file = ((IFileEditorInput)input).getFile();
			linked = file.isLinked();

			if (linked)
			{
				resource[0] = file;
			}
			else
			{
				IPath wsPath = ResourcesPlugin.getWorkspace().getRoot().getLocation();
				IPath filePath = file.getLocation();
				// A linked file's getLocation can be null, but that case is handled by the
				// isLinked branch before this point.
				if (!wsPath.isPrefixOf(filePath))
				{
					linked = true;
					resource[0] = file;
				}
			}
		}
		return linked;
	}	
	
	/**
	 * This method returns the line number from the ruler.
	 *
	 * @param part the given workbench part
	 * @return the line number
	 */
	private static int getRulerLine(IWorkbenchPart part)
	{
		IVerticalRulerInfo ruler = part.getAdapter(IVerticalRulerInfo.class);
		// Returns the 0-based line of the last mouse click; the part must adapt to
		// IVerticalRulerInfo, or this throws.
		return ruler.getLineOfLastMouseButtonActivity();
	}

	/**
	 * This method return the current active editor input. This can be used to 
	 * get information about the active editor or the underlying file.
	 * @return the current active editor input
	 */
	private static IEditorInput getActiveEditorInput()
	{
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IEditorPart activeEditor = activeWorkbenchWindow.getActivePage().getActiveEditor();
		if(activeEditor != null) {
			return activeEditor.getEditorInput();
		}
		else {
			return null;
		}
	}
	
}

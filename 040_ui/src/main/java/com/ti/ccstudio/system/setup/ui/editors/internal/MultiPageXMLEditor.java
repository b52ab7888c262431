package com.ti.ccstudio.system.setup.ui.editors.internal;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupPlugin;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.dialogs.SelectDriverDialog;
import com.ti.ccstudio.system.setup.ui.dialogs.TestConnectionResultDialog;
import com.ti.ccstudio.system.setup.ui.editors.MemoryMapPage;
import com.ti.ccstudio.system.setup.ui.editors.SystemSetupOverview;
import com.ti.ccstudio.system.setup.ui.editors.SystemSetupPage;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.ui.forms.editors.AbstractFormEditor;
import com.ti.ccstudio.ui.forms.editors.XMLSourcePage;
import com.ti.ccstudio.ui.internal.util.EditorHelper;
import com.ti.debug.engine.cce.CCEDebugEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.internal.filesystem.local.LocalFile;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;

public class MultiPageXMLEditor extends AbstractFormEditor implements
		IResourceChangeListener, TargetConfigurationManager.ITargetConfigurationManagerListener, IGotoMarker
{
	private TextEditor editor;
	/**
	 * Copies one process stream line by line into the dialog until end of stream. Stdout and
	 * stderr each get their own reader so that a full pipe on either one cannot stall the process.
	 */
	private static class StreamReader extends Thread
	{
		private InputStream input;
		private TestConnectionResultDialog output;
	
		public StreamReader(TestConnectionResultDialog out, InputStream in) {
			input = in;
			output = out;
		}
	
		public void run() {
			BufferedReader reader = new BufferedReader(new InputStreamReader(input));
			
			try {
				String s = reader.readLine(); 
	
				while (s != null)
				{
					output.printLn(s);
					s = reader.readLine();
				}
			} catch (IOException e) {
				output.printLn(e.getMessage());
				Thread.currentThread().interrupt();
			} finally {
				try {
					reader.close();
				} catch(IOException e) {}
			}
		}
	}
	
	static ArrayList<IEditorListener> gsListner = new ArrayList<IEditorListener>();
	/**
	 * Add an Editor listener to this editor
	 * @param listener IEditorListener to be added
	 */
	public static void addListener(IEditorListener listener)
	{
		synchronized (gsListner)
		{
			gsListner.add(listener);
		}
	}
	/**
	 * Remove an Editor listener from this editor
	 * @param listener IEditorListener to be removed
	 */
	public static void removeListener(IEditorListener listener)
	{
		synchronized (gsListner)
		{
			gsListner.remove(listener);
		}
	}
	/**
	 * Listener interface to Editor, 
	 * add an implementation object of this class to receive notifications 
	 * on the Editor
	 */
	public interface IEditorListener
	{
		/**
		 * Notification that contents of this Editor was saved to disk
		 * @param path File Path for the saved editor
		 */
		public void contentSaved(IPath path);
	}
	
	
	private class TextEditorFormPage extends XMLSourcePage
	{
		public TextEditorFormPage(AbstractFormEditor editor, String pageId)
		{
			super(editor, pageId);
		}
		/**
		 * This page has no constraints
		 * on when we may leave it
		 */
		public boolean canLeaveThePage()
		{
			return true;
		}
	}
	
	/**
	 * Page index for the source editor page
	 */
	private int editorPage = 1;

	/**
	 * Page index for the overview page.
	 */
	private int overviewPageIndex = 1;
	private SystemSetupOverview overviewPage;

	/**
	 * Page index for the setup page.
	 */
	private int setupPageIndex = 1;
	private SystemSetupPage setupPage;
	
	private final static String CONNECTION_NAME_PREF_ID = "com.ti.ccstudio.system.setup.ui.editors.connectionName"; //$NON-NLS-1$
	private final static String CONNECTION_TYPE_PREF_ID = "com.ti.ccstudio.system.setup.ui.editors.connectionType"; //$NON-NLS-1$
	private String defaultConnectionName;
	private String defaultConnectionType;
	private IDialogSettings dialogSettings;

	public MultiPageXMLEditor()
	{
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		dialogSettings = workbenchSettings.getSection("MemoryDumperFillAction"); //$NON-NLS-1$
		if (dialogSettings == null)
			dialogSettings = workbenchSettings.addNewSection("MemoryDumperFillAction"); //$NON-NLS-1$
		defaultConnectionName = dialogSettings.get(MultiPageXMLEditor.CONNECTION_NAME_PREF_ID);
		defaultConnectionType = dialogSettings.get(MultiPageXMLEditor.CONNECTION_TYPE_PREF_ID);
	}

	private boolean showMemoryMapPage = false;

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void addPages()
	{
		try
		{
			// The connection remembered from an earlier save is applied before the pages are
			// built, so they show it.
			systemSetup.setDefaultConnection(defaultConnectionType, defaultConnectionName);
			overviewPage = new SystemSetupOverview(this);
			overviewPageIndex = addPage(overviewPage);
			
			setupPage = new SystemSetupPage(this);
			setupPageIndex = addPage(setupPage);
			
			if (showMemoryMapPage)
				addPage(new MemoryMapPage(this));
			
			IEditorInput input = getEditorInput();
			editorPage = addPage(editor, input);
			setPageText(editorPage, SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupXML_tabName);
			
			// A load error is turned into an annotation once and then cleared, so it is not added
			// again.
			if (setupErrorReport != null)
			{
				createErrorAnnotations(input, setupErrorReport);
				setupErrorReport = null;
			}
			else
			{
				removeAllErrorAnnotations(input);
			}		
			
			// An editor opened with parse errors starts on the source page, where the errors are
			// shown.
			if (errorAnnotations != null)
				setActivePage(editorPage);
			else if (systemSetup.showAdvancedPropertiesByDefault())
				setActivePage(setupPageIndex);
			
			IDocumentProvider dp = editor.getDocumentProvider();
			IAnnotationModel model = dp.getAnnotationModel(editor.getEditorInput());
			
			// drop problem marker annotations from the source page
			model.addAnnotationModelListener(new IAnnotationModelListener() {
				@Override
				public void modelChanged(IAnnotationModel model) {
					Iterator it = model.getAnnotationIterator();
					while (it.hasNext()) {
						Annotation annotation = (Annotation) it.next();
						if (annotation instanceof MarkerAnnotation) {
							IMarker marker = ((MarkerAnnotation) annotation).getMarker();
							try {
								// Problem markers are removed from the source page's annotation
								// model whenever it changes, so only this editor's own error
								// annotations show there.
								if (marker.getType().compareTo(IMarker.PROBLEM) == 0 ) {
									model.removeAnnotation(annotation);
								}
							} catch (CoreException e1) {
								// marker no longer exists, leave the annotation
							}
						}
					}
				}
			});
		}
		catch (PartInitException e)
		{
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested text editor", null, e.getStatus()); //$NON-NLS-1$
		}
	}
	/**
	 * Removes the listeners registered by this editor and disposes it.
	 */
	public void dispose()
	{
		PlatformUI.getWorkbench().removeWindowListener(windowListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				this);
		TargetConfigurationManager.INSTANCE.removeListener(this);
		super.dispose();
	}
	
    /**
     * Modifies the default behavior.  
     * 
     * <p>Re-parses the viewer's contents after reverting.
     */
    public void doRevert() {
        super.doRevert();

        reloadXmlDocument(getDocument().get());
	}

	/**
	 * Saves the multi-page editor's document.
	 */
	public void doSave(IProgressMonitor monitor)
	{
		// Must be set before the nested save writes the file, so resourceChanged ignores the
		// change this save produces.
		savePending=true;
		getEditor(editorPage).doSave(monitor);
		persistConnectionSettings();
		reloadXmlDocument(getDocument().get());
		
		//the following lines notify all registered IEditorListener that
		//the editor contents have been saved
		synchronized(gsListner)
		{				
			// Listeners are notified while holding the list's lock, so a listener that adds or
			// removes a listener from another thread waits until notification ends.
			for(IEditorListener listener: gsListner)
			{
				listener.contentSaved(this.getInputPath(getEditorInput()));
			}
		}
		
	}

	public void doSaveAs()
	{
		IEditorPart editor = getEditor(editorPage);
		editor.doSaveAs();
		persistConnectionSettings();
		setPageText(editorPage, editor.getTitle());
		setInput(editor.getEditorInput());
	}
	@Override
	public void setFocus()
	{
		super.setFocus();
		
		// The question is asked when the editor next gets focus, for a disk change that arrived
		// while it had unsaved edits.
		if (fileReloadNeeded)
		{
			fileReloadNeeded = false;
			
			boolean reload = MessageDialog.openQuestion(this.getEditorSite().getShell(),
					SystemSetupUIMessages.SystemSetupUIPlugin_fileChangedDialog_title, 
					SystemSetupUIMessages.SystemSetupUIPlugin_fileChangedDialog_message);
			
			if (reload)
			{
				editor.doRevertToSaved();
				pageChange(this.getActivePage());
			}
			
		}
	}
	
	/**
	 * Goto the given marker. High priority markers are shown in the
	 * nested source editor, all others on the setup page.
	 */
	public void gotoMarker(IMarker marker)
	{
		if (marker != null)
		{
			// is this an error annotation or a warning?
			if (MarkerUtilities.getPriority(marker) == IMarker.PRIORITY_HIGH)
			{
				setActivePage(editorPage);
				IDE.gotoMarker(getEditor(editorPage), marker);
			}
			else  // there are no XML errors but there could be other errors
			{
				// setup activePage to be the setup page
				setActivePage(setupPageIndex);
				// call gotoMarker() on current active page
				IFormPage formPage = this.getActivePageInstance();
				IGotoMarker igotoMarker = null;
				if (formPage instanceof IGotoMarker)
				{
					igotoMarker = (IGotoMarker)(formPage);
				}
				else
				{
					igotoMarker = formPage.getAdapter(IGotoMarker.class);
				}
				if (igotoMarker != null){
					igotoMarker.gotoMarker(marker);
				}
			}
		}
	}
	
	private void gotoAnnotation(Annotation annotation)
	{		
		if (annotation != null)
		{
			setActivePage(editorPage);
			editor.gotoAnnotation(true);
		}
	}
	
	// returns the file that was opened by this editor
	private IPath getInputPath(IEditorInput input)
	{
		// Workspace files resolve through their location; other URIs use the URI's path. Any other
		// input yields null.
		if (input instanceof IFileEditorInput) 
		{
			IFileEditorInput fileInput = ((IFileEditorInput) input);
			return fileInput.getFile().getLocation();
		}
		else if (input instanceof IURIEditorInput) 
		{
			return new Path(((IURIEditorInput) input).getURI().getPath());
		}
		
		return null;
	}
	
	private IWorkbenchWindow workbenchWindow;
	private IWindowListener windowListener;
	/**
	 * @see IEditorPart
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException
	{
		// Only URI-based inputs are accepted, because getInputPath needs a file path to load the
		// setup.
		if (!(editorInput instanceof IURIEditorInput))
			throw new PartInitException("Invalid Input: Must be IURIEditorInput"); //$NON-NLS-1$

		super.init(site, editorInput);
		setPartName(editorInput.getName());
		
		updateErrorMarkerInTitleImage(false);

		// Set when loading fails with one of the exceptions handled below.
		//
		String errMsg = null;

		try
		{
			long start = System.currentTimeMillis();
			if (SystemSetupPlugin.TRACE__INIT_DEVICES
					&& SystemSetupPlugin.getDefault() != null
					&& SystemSetupPlugin.getDefault().getLog() != null)
			{
				String msg = "SystemSetupReader.CpuCache.loadCachedCpus() - initializing editor";
				System.out.println(msg); //$NON-NLS-1$				
				
			}
			
			// The model and its listener are created before the source page and before any
			// loading, because the listener and addPages both use them.
			systemSetup = new SystemSetupEditor();
						
			try 
			{
				systemSetup.setInstallDirectory(PathManager.INSTANCE.getSystemSetupDatabaseDir().toString());
				systemSetup.setUserDirectory(PathManager.INSTANCE.getSystemSetupUserDir().toString());
			}
			catch (Throwable e)
			{
			}
			
			long end = System.currentTimeMillis();
			long diff = end - start;

			if (SystemSetupPlugin.TRACE__INIT_DEVICES
					&& SystemSetupPlugin.getDefault() != null
					&& SystemSetupPlugin.getDefault().getLog() != null)
			{
				String msg = "SystemSetupReader.CpuCache.loadCachedCpus() - finished editor initialization editor: "
						+ diff + "ms";
				System.out.println(msg); //$NON-NLS-1$	
			}

			systemSetup.setSelectDriverCallbackHandler(new SelectDriverDialog(
					this.getSite().getShell()));

			// Add listener to the model so we can update the error state when the model changes.
			//
			systemSetup.addChangedListener(new SystemSetupEditor.IChangedListener()
			{
				public void expandEvent(Object element, boolean expandAllChildren)
				{
				}

				/**
				 * Called whenever the model changes; clears the error
				 * annotations and refreshes the title error state.
				 */
				public void changedEvent(Object element, boolean dataChanged)
				{
					removeAllErrorAnnotations(editor.getEditorInput());
					
					updateErrorMarkerInTitleImage(getSystemSetup().hasErrors());
					setTitleToolTip(getSystemSetup().getErrorMessage(null));
				}
			});

			editor = new TextEditorFormPage(this, "SourcePage");

			ResourcesPlugin.getWorkspace().addResourceChangeListener(
					this);
			
			TargetConfigurationManager.INSTANCE.addListener(this);
			IPath path = this.getInputPath(editorInput);
			if(path==null)
			{
				// With no file path nothing is loaded, and the window listener is not registered.
				// dispose still removes windowListener.
				return;
			}
			InputStream inStream = new FileInputStream(path.toFile());
			try
			{
				systemSetup.load(inStream, path.toString());
			}
			catch (HardwareDbException e)
			{
				// A parse error does not stop the editor from opening. It is stored and turned
				// into an annotation in addPages, once the source page exists.
				setupErrorReport = e;
			} 
			finally
			{
				inStream.close();
			}
			
			workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			
			PlatformUI.getWorkbench().addWindowListener(
				windowListener = new IWindowListener()
				{
					private File file;
					private long timestamp;
					
					public void windowOpened(IWorkbenchWindow window)
					{
					}
	
					// Records the file's timestamp when the window loses focus. windowActivated
					// compares it with the current timestamp to detect edits made outside the
					// workbench.
					public void windowDeactivated(IWorkbenchWindow window)
					{
						IPath path = MultiPageXMLEditor.this.getInputPath(editor.getEditorInput());
		
						if (path != null)
						{
							file = path.toFile();
							timestamp = file.lastModified();
						}
					}
					
					public void windowClosed(IWorkbenchWindow window)
					{
					}
		
					public void windowActivated(IWorkbenchWindow window)
					{
						boolean modified = false;
						
						if ((file != null) && (timestamp != file.lastModified()))
						{
							modified = true;
						}
		
						// The snapshot is cleared after use, so an activation without a preceding
						// deactivation never reports a change.
						file = null;
						timestamp = 0;
		
						// if not modified, ignore the event
						if (!modified)
							return;

						MultiPageXMLEditor.this.fileModified();
					}
				}
			);
		}
		catch (IOException e)
		{
			errMsg = e.getMessage();
		}
		catch (ClassCastException e)
		{
			errMsg = e.getMessage();
		}

		if (errMsg != null)
			throw new PartInitException(errMsg);
	}
	
	public boolean isSaveAsAllowed()
	{
		return true;
	}

	protected void pageChange(int newPageIndex)
	{
		String source = getDocument().get();
		String model = systemSetup.getXmlText();
		
		// The field contents are refreshed without reparsing only when there are no error
		// annotations and the source text equals the model's serialized XML exactly. Any other
		// state reparses the source.
		if ((errorAnnotations == null) &&
				(model.length() == source.length()) &&
				(model.compareTo(source) == 0))
		{
			// the document was parsed ok, just update the field contents.
			overviewPage.updatePropertyFields();
		}
		else
		{
			// the document has errors or was changed, reload it to re-parse it
			reloadXmlDocument(source);
		}
		super.pageChange(newPageIndex);
	}

	// Remove all error annotations and refresh the title error state
	private void removeAllErrorAnnotations(IEditorInput input)
	{
		updateErrorMarkerInTitleImage(getSystemSetup().hasErrors());
		setTitleToolTip(getSystemSetup().getErrorMessage(null));
				
		if ((editor != null) && (errorAnnotations != null))
		{
			updateErrorAnnotations(null);
		}
	}
	
	// Create an error annotation for the given parser error
	private Annotation createErrorAnnotations(IEditorInput input, HardwareDbException e)
	{        
		updateErrorMarkerInTitleImage(true);
		setTitleToolTip(e.getLocalizedMessage());
		
		Annotation result = new Annotation(
				"com.ti.ccstudio.system.setup.ui.error", //$NON-NLS-1$
				false,
				e.getLocalizedMessage());

		// now create a position for the marker
		Position pos = null;
		try
		{
			int lineNum = e.getLineNumber();
			// The parser reports 1-based lines and IDocument uses 0-based lines, so line 5 becomes
			// 4. Zero or negative values map to the first line.
			lineNum = ((lineNum > 0) ? (lineNum - 1) : (0));
			IDocument error = getDocument();
			int offset = error.getLineOffset(lineNum);
			int length = 0;
			
			int column = e.getColumnNumber();
			// The column is clamped to the line length, so the highlight never runs past the line.
			// Example: column 80 on a 40-character line gives length 40. A column of 0 or less
			// leaves a zero-length position at the start of the line.
			if (column > error.getLineLength(lineNum))
			{
				column = error.getLineLength(lineNum);
			}
			if (column > 0)
			{
				length = column;
			}
				
			pos = new Position(offset, length);
		}
		catch (BadLocationException e1)
		{
			// getLineOffset or getLineLength failed, so the reported line number itself is used as
			// the offset, with zero length.
			pos = new Position(e.getLineNumber());
		}
		
		// replace the old annotation and position with the new ones
		Map<Annotation, Position> newErrorAnnotations = new HashMap<Annotation, Position>();
		newErrorAnnotations.put(result, pos);
		updateErrorAnnotations(newErrorAnnotations);
		return result;
	}
	
	private boolean documentHasErrors = false;
	private SystemSetupEditor systemSetup;
	
    /**
     * Sets the title image to indicate if the document
	 * has errors or not.
	 * 
	 * @param showErrorImage
	 */
	private void updateErrorMarkerInTitleImage(boolean showErrorImage)
	{
		// The image is changed only when the error state flips, so repeated calls with the same
		// state do nothing.
		if (showErrorImage && !documentHasErrors)
		{
			setTitleImage(SystemSetupUIPlugin.getImage("icons/obj16/system_error.gif"));
			documentHasErrors = true;
		}
		else if (!showErrorImage && documentHasErrors)
		{
			setTitleImage(SystemSetupUIPlugin.getImage("icons/obj16/system.gif"));
			documentHasErrors = false;
		}
	}
	
	/**
	 * This method stores the new error annotations into this editors field.
	 * It then replaces the old error annotations with the new error annotations
	 * in the AnnotationModel being used by the text we are displaying.
	 * <P>
	 * If newErrorAnnotations is null, all error annotations will be removed 
	 * @param newErrorAnnotations map of Annotation, Position pairs.
	 */
	private void updateErrorAnnotations(Map<Annotation, Position> newErrorAnnotations)
	{
		try
		{
			Annotation[] oldErrorAnnotations = null;
			
			// Old annotations are collected only when the map is actually being replaced. Passing
			// the current map again removes nothing.
			if ((newErrorAnnotations != errorAnnotations) && (errorAnnotations != null))
			{
				oldErrorAnnotations = new Annotation[
				    errorAnnotations.size()
				    ];
				oldErrorAnnotations = errorAnnotations.keySet().toArray(oldErrorAnnotations);
			}
			
			if (editor != null && (oldErrorAnnotations != null || newErrorAnnotations != null))
			{
				IDocumentProvider dp = editor.getDocumentProvider();
				IAnnotationModelExtension model = (IAnnotationModelExtension) dp.getAnnotationModel(editor.getEditorInput());
				model.replaceAnnotations(oldErrorAnnotations, newErrorAnnotations);
			}
		}
		catch (ClassCastException e)
		{
			// ignore, the field is reset regardless
		}
		catch (NullPointerException e)
		{
			// ignore, the field is reset regardless
		}
		
		// The field is updated even when the model could not be changed, so a null here always
		// means "no error annotations" to pageChange, isTestConnectionAllowed and
		// persistConnectionSettings.
		errorAnnotations = newErrorAnnotations;
	}
	
	/**
	 * Handles removal, moves and content changes of the edited file
	 */
	public void resourceChanged(final IResourceChangeEvent event)
	{
		IResourceDelta rootDelta = event.getDelta();
		IResourceDelta delta = rootDelta;
		
		final IEditorInput editorInput = editor.getEditorInput();
		IPath filePath = null;
		if (editorInput instanceof IFileEditorInput)
		{
		filePath = ((IFileEditorInput)editorInput).getFile().getFullPath();
		}
		else if (editorInput instanceof IURIEditorInput)
		{
			filePath = new Path(((IURIEditorInput)editorInput).getURI().getPath());
		}
		else
			delta = null;
		
		// findMember returns null when the delta does not include this file, and the method then
		// returns.
		if (delta != null)
			delta = delta.findMember(filePath);

		// delta is not for our file, so don't handle this change event
		if (delta == null)
			return;

		if (delta.getKind() == IResourceDelta.REMOVED)
		{
			// A move shows up as REMOVED with the MOVED_TO flag. It retargets the input instead of
			// closing the editor.
			if ((IResourceDelta.MOVED_TO & delta.getFlags()) != 0)
			{
				handleFileMoved(delta.getMovedToPath());
				return;
			}
			
			// The editor is closed with saving requested only when the removal comes from a
			// project being closed, not from a deletion.
			handleFileDelete((IFile)delta.getResource(), event.getType() == IResourceChangeEvent.PRE_CLOSE);
		} else if (delta.getKind() == IResourceDelta.CHANGED)
		{
			if ((IResourceDelta.CONTENT & delta.getFlags()) != 0)
			{
				// savePending marks a change written by this editor's own doSave, so that save
				// does not trigger a reload. The flag is cleared after the first content change
				// whether or not a reload ran. Changes are handled only while this editor's
				// workbench window is the active one; the window listener covers the other case.
				if (!savePending && (workbenchWindow != null))
				{
					handleFileModified();
				}
				savePending = false;
			}
		}
	}
	
	private void handleFileMoved(IPath newLocation)
	{
		IEditorInput newInput = null;

		IFile newFile = ResourcesPlugin.getWorkspace().getRoot().getFile(newLocation);

		if (newFile != null)
		{
			IEditorInput oldInput = getEditorInput();
			
			if (oldInput instanceof IFileEditorInput)
			{
				newInput = new FileEditorInput(newFile);
			}
			else if (oldInput instanceof IURIEditorInput)
			{
				newInput = new FileStoreEditorInput(new LocalFile(newLocation.toFile()));
			}
		}
		
		final IEditorInput input = newInput;
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				MultiPageXMLEditor.this.setInput(input);
				MultiPageXMLEditor.this.editor.setInput(input);
				MultiPageXMLEditor.this.setPartName(input.getName());
				MultiPageXMLEditor.this.firePropertyChange(IWorkbenchPart.PROP_TITLE);
			}
		});
	}
	
	private void handleFileDelete(final IFile resource, final boolean saveChanges) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				EditorHelper.closeEditor(resource, saveChanges);
			}
		});
	}
	
	private boolean savePending;
	private void handleFileModified() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (!workbenchWindow.equals(PlatformUI.getWorkbench().getActiveWorkbenchWindow()))
					return;
		if (!editor.isDirty())
		{
			// Runs on the UI thread because resource change notifications can arrive on other
			// threads. A clean editor is reverted at once; a dirty one only sets fileReloadNeeded
			// so setFocus can ask the user before discarding edits.
			editor.doRevertToSaved();
			
			pageChange(getActivePage());
			fileReloadNeeded = false;
		}
		else
		{
			fileReloadNeeded = true;
		}
			}
		});
	}
	
	private boolean fileReloadNeeded;
	
	public void saveUndoInfo(String s)
	{
        saveUndoInfo();
        updateActions();
	}

    private void saveUndoInfo()
    {
        // Identify the text that changed between the update to the 
        // model and the curent document, and replace that text within the
        // document with the new text.
        String newDocument = systemSetup.getXmlText();

        IDocument doc = getDocument();

        String oldDocument = doc.get();

        // Computes the smallest span that differs between the model's XML and the document and
        // replaces only that span, so the undo history records a small edit instead of a
        // whole-document replacement. Example: old "<a>1</a>" and new "<a>2</a>" give start 3; the
        // backward scan stops at index 3 in both, so end1 and end2 become 4 and the call is
        // replace(3, 1, "2").
        int start = 0;
        int doc1Len = newDocument.length();
		int oldDocLength = oldDocument.length();
        int doc2Len = oldDocLength;
        int compareLen = Math.min(doc1Len, doc2Len);

        while ((start < compareLen) &&
               (newDocument.charAt(start) == oldDocument.charAt(start)))
        {
            start++;
        }

        // back up over a preceding '<' so the replaced text starts at the tag
        if ((start > 0) && (oldDocument.charAt(start - 1) == '<'))
        {
        	start--;
        }
        int end1 = doc1Len - 1;
        int end2 = doc2Len - 1;
        
        
        // Both backward indexes stop at start, so a common prefix and common suffix never overlap.
        // When one text is a prefix of the other, the replaced or inserted span is empty on one
        // side.
        while ((end1 >= start) && (end2 >= start) &&
               (newDocument.charAt(end1) == oldDocument.charAt(end2)))
        {
            end1--;
            end2--;
        }
        end1++;
        end2++;
        try
        {
            String changedText;
            
            changedText = newDocument.substring(start, end1);

			// end2 - start is the length of the old span; changedText is the new span, whose
			// length may differ.
			doc.replace(start, end2 - start, changedText);

            setSelection(getSelection());
		}
		catch (BadLocationException e)
		{
		}
    }
    
    /**
     * This method updates the set of actions associated with this MultipageEditor
     */
    private void updateActions()
    {
    	overviewPage.updateActions();
    	setupPage.updateActions();
    }

	private void reloadXmlDocument(String document)
	{
		final IEditorInput input = editor.getEditorInput();

		try
		{
			systemSetup.reload(document);
			// A successful reparse clears stale error annotations. A failed one adds a new
			// annotation and refreshes both form pages. Actions are updated in either case.
			removeAllErrorAnnotations(input); // if reload succeeds, remove error annotations
		}
		catch (HardwareDbException e)
		{
			createErrorAnnotations(input, e);
			overviewPage.refresh();
			setupPage.refresh();
		} finally {
		    updateActions();
		}

	}
	/**
	 * Only return undo information from source editor
	 */
	protected boolean canPerformGlobalAction(String actionId, ISelection selection)
	{
		if (actionId.equals(ActionFactory.UNDO.getId()))
		{
		    return DocumentUndoManagerRegistry.getDocumentUndoManager(getDocument()).undoable();
		}
		else
		if (actionId.equals(ActionFactory.REDO.getId()))
		{
		    return DocumentUndoManagerRegistry.getDocumentUndoManager(getDocument()).redoable();
		}
		return super.canPerformGlobalAction(actionId, selection);
	}

	/**
	 * Additional support for undo/redo triggers re-parse of source
	 */
	protected void performGlobalAction(String actionId)
	{
		try
		{
			if (actionId.equals(ActionFactory.UNDO.getId()))
			{
			    // The document is reparsed after an undo or redo, so the form pages follow the
			    // restored text.
			    DocumentUndoManagerRegistry.getDocumentUndoManager(getDocument()).undo();
			    
			    reloadXmlDocument(getDocument().get());
			}
			else
			if (actionId.equals(ActionFactory.REDO.getId()))
			{
			    DocumentUndoManagerRegistry.getDocumentUndoManager(getDocument()).redo();
			    reloadXmlDocument(getDocument().get());
			}
			else
				super.performGlobalAction(actionId);
		}
		catch (ExecutionException e)
		{
		}
	}
	
	private IDocument getDocument()
	{
		IDocumentProvider dp = editor.getDocumentProvider();
		return dp.getDocument(editor.getEditorInput());
	}
	public SystemSetupEditor getSystemSetup()
	{
		return systemSetup;
	}

    // Error annotations currently shown, mapped to their Position in the
    // underlying document; null if there are none
    private Map<Annotation, Position> errorAnnotations = null;

    /**
     * Contains the XML parser error that was created during the initial document
     * load. This error will be null if the file was parsed without error, or
     * once it has been turned into an error annotation. 
     */
    private HardwareDbException setupErrorReport = null;
    
    
    
	@Override
	public void defaultConfigFileChanged(IPath path) {
		// Ignore, we are not interested in changes in config files
	}

	@Override
	public void activeConfigFileChanged(IProject project, IPath path) 
	{
	}

	@Override
	public void fileRenamed(IPath oldPath, IPath newPath) {
		IPath path = getInputPath(getEditorInput());
		
		if ((path != null) && path.equals(oldPath))
			handleFileMoved(newPath);		
	}

	private void fileModified() {

		if (!editor.isDirty())
		{
			editor.doRevertToSaved();
			
			pageChange(getActivePage());
			fileReloadNeeded = false;
		}
		else
		{
			fileReloadNeeded = true;
		}
	}

	public void handleTestConnection() {
	    SystemSetupEditor ssEditor = getSystemSetup();
		final Object[] children = ssEditor.getChildren(ssEditor.getRoot());
		
		try {
			final SystemSetupEditor ssEd = ssEditor;
			final String inputPath = getInputPath(getEditorInput()).toPortableString();
			final TestConnectionResultDialog dialog = new TestConnectionResultDialog(
			        PlatformUI.getWorkbench().getDisplay().getActiveShell());
			
			final Process[] running = new Process[1];
			final boolean[] closed = new boolean[1];
			Thread t = new Thread() {
				public void run() {
					try {
						// The child index i is passed to testConnection, so the order of children
						// must match the order the debug engine expects.
						for (int i = 0; i < children.length; i++) {
							synchronized (running) {
								if (closed[0])
									break;
							}
							Object primary = children[i];
							
							ArrayList<SystemSetupEditor.AbstractProperty> properties = ssEd.getProperties(primary, false);
							
							SystemSetupEditor.AbstractProperty command = null;
							for (SystemSetupEditor.AbstractProperty ap : properties) {
								if (ap.description.compareToIgnoreCase("Diagnostic Command") == 0) {
									command = ap;
									break;
								}
							}
							
							dialog.printLn(MessageFormat.format(
									SystemSetupUIMessages.SystemSetupUIPlugin_testConnection_testStart, primary.toString()));
							
							if (command == null) {
								dialog.printLn(MessageFormat.format(
										SystemSetupUIMessages.SystemSetupUIPlugin_testConnection_executeCommand,
										SystemSetupUIMessages.SystemSetupUIPlugin_testConnection_error_1));
							} else {
								String commandString = (String)ssEd.getProperty(command.id);
					            Process proc = CCEDebugEngine.instance().testConnection(inputPath, i, commandString);
					            synchronized (running) {
					            	running[0] = proc;
					            	if (closed[0])
					            		proc.destroy();
					            }
					            dialog.printLn(MessageFormat.format(
					            	SystemSetupUIMessages.SystemSetupUIPlugin_testConnection_executeCommand,
									new String[] { commandString} ));
					        	
					            dialog.printLn(SystemSetupUIMessages.SystemSetupUIPlugin_testConnection_testResult);
					            
					            StreamReader input = new StreamReader(dialog, 
					            		proc.getInputStream());
					            
					            StreamReader error = new StreamReader(dialog, 
					            		proc.getErrorStream());
					            
					            input.start();
					            error.start();
					           
					            try {
			                        // Waits for the process and then for both readers, so the
			                        // end-of-test line is printed after all of the process output.
			                        proc.waitFor();
			                        input.join();
			                        error.join();
			                    } catch (InterruptedException e) {
			                        // no action
			                    } finally {
			                    	dialog.printLn(MessageFormat.format(
			                    		SystemSetupUIMessages.SystemSetupUIPlugin_testConnection_testEnd, primary.toString()));
			                    	dialog.printLn(""); //$NON-NLS-1$
			                    }
							}
						}
					} catch (IOException e) {
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
								SystemSetupUIMessages.SystemSetupUIPlugin_errorBox_title, e.getMessage());
					}
				}
			};
			
			t.start();
			// The test runs on a worker thread while dialog.open() blocks the UI thread with the
			// output dialog. When the dialog closes, the running process is stopped and the
			// worker is joined.
			dialog.open();
			synchronized (running) {
				closed[0] = true;
				if (running[0] != null)
					running[0].destroy();
			}
			t.join();
		}
		catch (InterruptedException e) {}
	}

	public boolean isTestConnectionAllowed() {
		if (isDirty())
			return false;
		
		if (getSystemSetup().hasErrors())
			return false;
		
		if (errorAnnotations != null)
			return false;
		
		// Only the first child is checked for a "Diagnostic Command" property. The name is matched
		// ignoring case.
		Object[] children = systemSetup.getChildren(systemSetup.getRoot());
		if (children.length == 0)
			return false;
		ArrayList<SystemSetupEditor.AbstractProperty> properties = systemSetup.getProperties(children[0], false);
		
		SystemSetupEditor.AbstractProperty command = null;
		for (SystemSetupEditor.AbstractProperty ap : properties) {
			if (ap.description.compareToIgnoreCase("Diagnostic Command") == 0) {
				command = ap;
				break;
			}
		}
		
		if (command != null)
			return true;
		else
			return false;
	}
	
	public void persistConnectionSettings()
	{
		SystemSetupEditor ssEditor = getSystemSetup();
		
		if (ssEditor.hasErrors())
			return;
			
		if (errorAnnotations != null)
			return;
			
		Object[] children = ssEditor.getChildren(ssEditor.getRoot());
		
		// Settings are remembered only when the setup has exactly one top-level child and no
		// errors.
		if ((children == null) || (children.length != 1))
			return;
		
		SystemSetupWriter.SetupItem si = ssEditor.findSetupItem(children[0], ssEditor.getListOfConnections().getComponents());
		
		if (si != null)
		{
			// if we have a selected connection, try to persist it
			defaultConnectionName = si.name;
			defaultConnectionType = si.connectionType;
			dialogSettings.put(CONNECTION_NAME_PREF_ID, defaultConnectionName);
			dialogSettings.put(CONNECTION_TYPE_PREF_ID, defaultConnectionType);
		}
	}
}

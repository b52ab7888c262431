/*
 * Turns source-lookup results into editor inputs and editor ids for the debugger. Workspace files,
 * translation units and local files open in the editor that the IDE registers for their file name.
 * A frame with no source is shown in the CCS source-not-found editor. getEditorId repeats the type
 * checks of getEditorInput so that each input is paired with a matching editor.
 */
package com.ti.ccstudio.debug.ui.sourcelookup;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.data.FrameDMData;
import com.ti.ccstudio.debug.sourcelookup.NullSourceElement;

import java.io.File;
import java.net.URI;

import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceNotFoundElement;
import org.eclipse.cdt.debug.internal.ui.sourcelookup.CSourceNotFoundEditorInput;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.debug.ui.ISourcePresentation;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Creates editor given opaque element from the source lookup director
 *
 */
public class CCSSourcePresentation implements ISourcePresentation
{
	static final String CCS_CSOURCENOTFOUND_EDITOR_ID = "com.ti.ccstudio.debug.ui.SourceNotFoundEditor"; //$NON-NLS-1$

	@Override
	public IEditorInput getEditorInput(Object sourceElement)
	{
		// A NullSourceElement that wraps anything other than a FrameDMContext falls through to the
		// final null.
		if (sourceElement instanceof NullSourceElement)
		{
			Object element = ((NullSourceElement)sourceElement).getElement();
			if (element instanceof FrameDMContext)
			{
				FrameDMContext frameDMContext = (FrameDMContext)element;
				ApplicationDMContext appDMContext = frameDMContext.getApplicationDMContext();
				ILaunchConfiguration launchConfig = appDMContext.getLaunch().getLaunchConfiguration();
				FrameDMData frameDMData = frameDMContext.getFrameData();
				String file = frameDMData.getFile();

				// The frame's launch configuration and file path are stored so the not-found
				// editor can name the missing file.
				return new CCSSourceNotFoundEditorInput(new CSourceNotFoundElement(frameDMContext, launchConfig, file));
			}
		}
		else if (sourceElement instanceof IFile)
		{
			return new FileEditorInput((IFile) sourceElement);
		}
		else if (sourceElement instanceof ITranslationUnit)
		{
			ITranslationUnit translationUnit = (ITranslationUnit) sourceElement;
			try
			{
				URI uriLocation = translationUnit.getLocationURI();
				IFileStore fileStore = EFS.getStore(uriLocation);
				// If EFS cannot resolve the location, a not-found input without launch
				// configuration or file is returned, and getEditorId gives the not-found editor
				// for the same failure.
				return new FileStoreEditorInput(fileStore);
			}
			catch (CoreException e)
			{
				// TODO check if this does not mean any file should be displayed
				return new CSourceNotFoundEditorInput(new CSourceNotFoundElement(translationUnit, null, null));
			}
		}
		else if (sourceElement instanceof LocalFileStorage)
		{
			File file = ((LocalFileStorage) sourceElement).getFile();
			IFileStore fileStore = EFS.getLocalFileSystem().fromLocalFile(file);
			return new FileStoreEditorInput(fileStore);
		}
		// Returns null for any element type not handled above.
		return null;
	}

	@Override
	public String getEditorId(IEditorInput input, Object sourceElement)
	{
		// Checked first, so any not-found input, including the CCS subclass from frames, opens in
		// the CCS not-found editor.
		if (input instanceof CSourceNotFoundEditorInput)
		{
			return CCS_CSOURCENOTFOUND_EDITOR_ID;
		}
		else if (sourceElement instanceof IFile)
		{
			return getEditorIdForFilename(((IFile) sourceElement).getName());
		}
		else if (sourceElement instanceof ITranslationUnit)
		{
			ITranslationUnit translationUnit = (ITranslationUnit) sourceElement;
			try
			{
				URI uriLocation = translationUnit.getLocationURI();
				IFileStore fileStore = EFS.getStore(uriLocation);
				// The location is resolved again here to get the file name, and the editor is
				// chosen by that name.
				return getEditorIdForFilename(fileStore.getName());
			}
			catch (CoreException e)
			{
				return CCS_CSOURCENOTFOUND_EDITOR_ID;
			}
		}
		else if (sourceElement instanceof LocalFileStorage)
		{
			File file = ((LocalFileStorage) sourceElement).getFile();
			return getEditorIdForFilename(file.getName());
		}
		return null;
	}

	private String getEditorIdForFilename(String filename)
	{
		try
		{
			// The editor is chosen by file name; if that fails, the error is logged and the
			// default text editor id is returned.
			IEditorDescriptor descriptor = IDE.getEditorDescriptor(filename);
			return descriptor.getId();
		}
		catch (PartInitException exc)
		{
			DsfUIPlugin.log(exc);
			return "org.eclipse.ui.DefaultTextEditor";
		}
	}
}

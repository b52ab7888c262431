/*
 * Supplies the debug UI with labels, icons and editor inputs for CCS breakpoints. The constructor
 * subscribes to the CDT UI preference store and seeds the shared qualified-name flag in
 * BreakpointLabelUtils; propertyChange keeps that flag in step and refreshes the marker messages
 * of the model's breakpoints; dispose unsubscribes. getEditorInput tries the marker's workspace
 * file first, then a path taken from the marker or the symbol info. getImage turns a marker or
 * breakpoint into an icon chosen by a bitmask.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.dsf.extensions.model.ISymbolInfo;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.IIconBitmask;
import com.ti.ccstudio.debug.internal.breakpoint.utils.BreakpointLabelUtils;
import com.ti.ccstudio.debug.internal.breakpoint.utils.CCSBreakpointUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.decorators.BreakpointLabelProvider;
import com.ti.ccstudio.debug.internal.ui.breakpoint.decorators.CCSBreakpointColumnPresentation;
import com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.NewGroupDialog;

import java.io.File;

import org.eclipse.cdt.debug.ui.CDebugUIPlugin;
import org.eclipse.cdt.internal.ui.util.ExternalEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Debug model presentation for CCS breakpoints
 */
public class BreakpointModelPresentation extends LabelProvider implements IDebugModelPresentation, IPropertyChangeListener
{
	public BreakpointModelPresentation()
	{		
		final IPreferenceStore store = CDebugUIPlugin.getDefault().getPreferenceStore();
		store.addPropertyChangeListener(this);
		// The flag is read later on the UI thread, so labels built before this runnable executes
		// see whatever value the static flag already held.
		Display.getDefault().asyncExec(
						new Runnable() {
							@Override
							public void run() 
								{
									BreakpointLabelUtils.isShowQualifiedNames = store.getBoolean("org.eclipse.debug.ui.BreakpointView.org.eclipse.cdt.debug.ui.cDebug.show_full_paths");
								}
							});
		// Each new presentation adds one more NewGroupDialog listener to the factory.
		BreakpointPropertyFactory.addNewGroupDialogListener(new NewGroupDialog());
	}

	@Override
	public void dispose()
	{
		IPreferenceStore store = CDebugUIPlugin.getDefault().getPreferenceStore();
		store.removePropertyChangeListener(this);
		super.dispose();
	}

	@Override
	public String getEditorId(IEditorInput input, Object element)
	{
		String id = null;

		if (input != null) {
			IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();
			IEditorDescriptor descriptor = registry.getDefaultEditor(input.getName());
			// A null input gives a null id; an input with no registered default editor falls back
			// to the CDT C editor id.
			id = (descriptor != null) ? descriptor.getId() : "org.eclipse.cdt.ui.editor.CEditor"; //$NON-NLS-1$
		}

		return id;
	}

	@Override
	public IEditorInput getEditorInput(Object element)
	{
		if (element instanceof ICCSBreakpoint) {
			ICCSBreakpoint bp = (ICCSBreakpoint) element;
			// Get the resource for this breakpoint
			IFile file = bp.getMarker().getResource().getAdapter(IFile.class);

			// If file null get the file name from the symbol info
			if (file == null) {
				try {
					ISymbolInfo symbolInfo = bp.getSymbolInfo();
					if (symbolInfo != null) {
						// The marker's "location" attribute is read as a String and takes
						// precedence over the symbol info's file path.
						String sourceFile = (String) bp.getMarker().getAttribute("location");
						if (sourceFile == null) {
							sourceFile = symbolInfo.getFilePath();
						}
						if (sourceFile != null) {
							IPath path = new Path(sourceFile);
							if (path.isValidPath(sourceFile)) {
								// getFileForLocation maps an absolute filesystem path to a
								// workspace file and gives null when the path lies outside every
								// project.
								file = ResourcesPlugin.getWorkspace().getRoot()
										.getFileForLocation(path);
								// This source file may be out of eclipse workspace, get file name from absolute path
								if (file == null) {
									File fsfile = new File(sourceFile);
									if (fsfile.isFile() && fsfile.exists()) {
										// Only an existing regular file qualifies; a directory or
										// missing path falls through to the final null return.
										return new ExternalEditorInput(fsfile.toURI());
									}
								}
							}
						}
					}
				}
				catch (CoreException e) {
					// catch & ignore
				}
			}

			// Elements that are not ICCSBreakpoint, or whose file could not be resolved, get null.
			if (file != null) {
				return new FileEditorInput(file);
			}
		}

		return null;
	}

	@Override
	public String getText(Object element)
	{
		try {
			if (element instanceof CCSBreakpoint) {
				// Is there an adapter that will provide the label?
				ILabelProvider adapter = Platform
						.getAdapterManager().getAdapter(
								element, ILabelProvider.class);
				// Text from a registered adapter wins when it is non-null; otherwise the label is
				// built for the default column.
				if (adapter != null) {
					String text = adapter.getText(element);
					if (text != null) {
						return text;
					}
				}
				// Each call also writes the label into the breakpoint's marker message, so
				// rendering a label updates the marker as a side effect.
				String label = BreakpointLabelProvider.getBreakpointLabel((CCSBreakpoint)element, CCSBreakpointColumnPresentation.DEFAULT_COLUMN_ID);
				//Update the breakpoint marker for normal display etc purposes
				CCSBreakpointUtils.setMarkerMessage((CCSBreakpoint)element, label);
				return label;
			}
		} catch (CoreException e) {}
		// Reached for non-CCS elements and when building the label throws CoreException.
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element)
	{
		IBreakpoint breakpoint = null;

		if (element instanceof IMarker) {
			breakpoint = getBreakpoint((IMarker) element);
		} else if (element instanceof IBreakpoint) {
			breakpoint = (IBreakpoint) element;
		}

		// Markers with no registered breakpoint, and breakpoints of other models, get no image.
		if (breakpoint instanceof CCSBreakpoint) {
			return getBreakpointImage((CCSBreakpoint)breakpoint);
		}

		return null;
	}

	@Override
	public void setAttribute(String attribute, Object value) {}

	@Override
	public void computeDetail(IValue value, IValueDetailListener listener) {}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only the show-full-paths preference is handled, and its new value is cast as a Boolean.
		if(event.getProperty().equals("org.eclipse.debug.ui.BreakpointView.org.eclipse.cdt.debug.ui.cDebug.show_full_paths"))
		{
		BreakpointLabelUtils.isShowQualifiedNames = ((Boolean)event.getNewValue()).booleanValue();
		// Every breakpoint of the CCS debug model has its marker message recomputed; an exception
		// on one is swallowed so the rest still update.
		IBreakpoint[] bps = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.ti.ccstudio.debug.debugModel");
		for(IBreakpoint bp : bps)
		{
			try {
				CCSBreakpointUtils.updateMarkerMessage((ICCSBreakpoint)bp);
			} catch (Exception e) {}
		}
		}
	}
	
	protected IBreakpoint getBreakpoint(IMarker marker)
	{
		return DebugPlugin.getDefault().getBreakpointManager().getBreakpoint(marker);
	}

	Image getBreakpointImage(CCSBreakpoint bp) {
		try {
			// The base mask comes from the breakpoint, then the enabled and installed bits are
			// forced to the current state, for example a disabled breakpoint with non-null data
			// ends with enabled_bit cleared and installed_bit set whatever the base mask held.
			int mask = CCSBreakpointUtils.getIconMask(bp);
			boolean installed = (bp.getData() != null); //TODO -  when do we need to resolve the breakpoint here?
			boolean enabled = bp.isEnabled();
			if(enabled) {
				mask |= IIconBitmask.enabled_bit.intValue();
			}
			else {
				mask &= ~IIconBitmask.enabled_bit.intValue();
			}
			if(installed) {
				mask |= IIconBitmask.installed_bit.intValue();
			}
			else {
				mask &= ~IIconBitmask.installed_bit.intValue();
			}
			return ManagedBreakpointImages.getImage(mask);
		} catch (CoreException e) {
			// A CoreException from reading the mask or the enabled state yields no icon.
			return null;
		}
	}
}

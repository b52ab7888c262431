package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.internal.MRUProgramsList;
import com.ti.ccstudio.debug.internal.ui.program.load.options.BuildBeforeLoadCheck;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * This class implements the Reload Symbols behavior in the Modules View.
 */
public class ReloadSymbolsHandler extends AbstractedModulesViewDebugHandler {

	@Override
	protected void doExecute(ThreadDMContext[] threadDmcs, final ExecutionEvent event) throws ExecutionException {
		// Symbols are loaded into a single thread context, so any other count is ignored.
		if (threadDmcs.length != 1) {
			return;
		}

		final ISelection[] selection = new ISelection[1];

		syncExec(new Runnable() {

			@Override
			public void run() {
				selection[0] = HandlerUtil.getCurrentSelection(event);
			}
		});

		// We can only handle a structured selection
		if (selection[0] instanceof IStructuredSelection) {
			List<String> symbolFiles = new ArrayList<String>();
			Object[] elements = ((IStructuredSelection) selection[0]).toArray();
			for (Object element : elements) {
				if (element instanceof IDMVMContext) {
					IDMVMContext vmContext = (IDMVMContext) element;
					IDMContext dmContext = vmContext.getDMContext();
					if (dmContext instanceof ModuleDMContext) {
						// Get the symbols file name
						String symbolFile = ((ModuleDMContext) dmContext).getModuleDMData().getFile();
						symbolFiles.add(symbolFile);
					}
				}
			}

			// If the user cancels save or build, no symbols are removed or reloaded.
			BuildBeforeLoadCheck check = new BuildBeforeLoadCheck(symbolFiles.toArray(new String[0]));
			if (!check.saveAndBuildIfNeeded()) {
				return;
			}

			String errors = ""; //$NON-NLS-1
			for (String symbolFile : symbolFiles) {
				// Get the saved offsets (if they have been set previously) and don't attempt to
				// reload with 0 offsets.
				MRUProgramsList.SerializedData metaData = getMetaData(symbolFile);
				// Files not found in the recent list fall back to 0 code and data offsets.
				long codeOffset = 0;
				long dataOffset = 0;
				if (metaData != null) {
					codeOffset = metaData.getCodeOffset();
					dataOffset = metaData.getDataOffset();
				}

				// Symbols are re-added only when removal succeeded, so a failed file is not loaded
				// twice.
				String error = removeSymbols(threadDmcs[0], symbolFile);
				if (error == null) {
					error = addSymbols(threadDmcs[0], symbolFile, codeOffset, dataOffset);
				}
				if (error != null) {
					// Collect the errors
					errors += (error + "\n"); //$NON-NLS-1
				}
			}

			// If we have errors put them up in an error box
			if (errors.length() > 0) {
				CCSDebugPlugin.getDefault().getDebugUIDelegate().openError(
						CCSDebugUIMessages.ReloadSymbolsHandler_error_dialog_title, errors);
			}
		}
	}

	/**
	 * Find a meta data that represents the file.
	 *
	 * @param filePath file name that represents a meta data persistently
	 * @return meta data previously stored, or null
	 */
	private MRUProgramsList.SerializedData getMetaData(String filePath) {
		ArrayList<MRUProgramsList.SerializedData> mruOutFiles = MRUProgramsList.instance().mruOutFiles;
		for (MRUProgramsList.SerializedData data : mruOutFiles) {
			// Check if the filePath is not null. If it is not null check it and return the
			// data.
			if (filePath != null) {
				// Both paths go through OS form so separator differences do not prevent a match.
				String s1 = new Path(filePath).toOSString();
				String s2 = new Path(data.getPath()).toOSString();
				// Only entries recorded as symbol loads supply offsets; the first match wins.
				if (s1.equals(s2) && data.isSymbol()) {
					return data;
				}
			}
		}
		return null;
	}
}

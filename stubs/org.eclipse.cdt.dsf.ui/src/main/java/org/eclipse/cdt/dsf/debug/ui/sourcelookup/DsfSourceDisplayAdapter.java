// Stand-in for CDT DSF's DsfSourceDisplayAdapter: shows the source line of the selected stack frame: the frame's
// data comes from IStack, the source element from the launch's source lookup director, the editor input from the
// session's source presentation. Like CDT's, it keeps the editor it opened for the session and shows the next source in
// it (or, for another kind of editor, closes it) unless the user has edited or pinned it or the platform's "reuse
// editor" preference is off.
package org.eclipse.cdt.dsf.debug.ui.sourcelookup;

import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.SteppingController;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ISourcePresentation;
import org.eclipse.debug.ui.sourcelookup.ISourceDisplay;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

public class DsfSourceDisplayAdapter implements ISourceDisplay {

	private final DsfSession fSession;
	private final ISourceLookupDirector fDirector;
	private final SteppingController fController;
	private final DsfServicesTracker fTracker;
	private boolean fDisposed;
	/** The editor this adapter last opened or reused, shown again at the next halt. */
	private IEditorPart fEditor;

	public DsfSourceDisplayAdapter(DsfSession session, ISourceLookupDirector sourceLocator, SteppingController controller) {
		fSession = session;
		fDirector = sourceLocator;
		fController = controller;
		fTracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), session.getId());
	}

	public SteppingController getSteppingController() {
		return fController;
	}

	public void displaySource(Object context, final IWorkbenchPage page, boolean forceSourceLookup) {
		IDMContext dmc = context instanceof IDMVMContext ? ((IDMVMContext) context).getDMContext()
				: context instanceof IAdaptable ? ((IAdaptable) context).getAdapter(IDMContext.class) : null;
		final IFrameDMContext frame = DMContexts.getAncestorOfType(dmc, IFrameDMContext.class);
		if (frame == null || fDisposed || !fSession.getId().equals(frame.getSessionId())) {
			return;
		}
		try {
			fSession.getExecutor().execute(new DsfRunnable() {
				public void run() {
					IStack stack = fTracker.getService(IStack.class);
					if (stack == null) {
						return;
					}
					stack.getFrameData(frame, new DataRequestMonitor<IStack.IFrameDMData>(fSession.getExecutor(), null) {
						@Override
						protected void handleSuccess() {
							lookUp(frame, getData(), page);
						}
					});
				}
			});
		} catch (RejectedExecutionException e) {
			// the session is over
		}
	}

	/** Finds the source element away from the UI thread, then opens it. */
	private void lookUp(final IFrameDMContext frame, final IStack.IFrameDMData data, final IWorkbenchPage page) {
		Job job = new Job("Source Lookup") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				Object element = fDirector.getSourceElement(frame);
				if (element == null && data.getFile() != null) {
					element = fDirector.getSourceElement(data.getFile());
				}
				final Object sourceElement = element;
				Display display = page.getWorkbenchWindow().getShell().getDisplay();
				if (!display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							open(sourceElement, data.getLine(), page);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	private void open(Object sourceElement, int line, IWorkbenchPage page) {
		if (sourceElement == null || fDisposed) {
			return;
		}
		ISourcePresentation presentation = (ISourcePresentation) fSession.getModelAdapter(ISourcePresentation.class);
		IDebugModelPresentation modelPresentation = null;
		if (presentation == null) {
			presentation = modelPresentation = DebugUITools.newDebugModelPresentation();
		}
		try {
			IEditorInput input = presentation.getEditorInput(sourceElement);
			String editorId = input != null ? presentation.getEditorId(input, sourceElement) : null;
			if (input == null || editorId == null) {
				return;
			}
			IEditorPart editor = openEditor(page, input, editorId);
			if (editor instanceof ITextEditor && line > 0) {
				ITextEditor textEditor = (ITextEditor) editor;
				IDocument document = textEditor.getDocumentProvider().getDocument(input);
				if (document != null) {
					IRegion region = document.getLineInformation(line - 1);
					textEditor.selectAndReveal(region.getOffset(), 0);
				}
			}
		} catch (PartInitException e) {
			DsfUIPlugin.log(e);
		} catch (BadLocationException e) {
			// the line is not in the file
		} finally {
			if (modelPresentation != null) {
				modelPresentation.dispose();
			}
		}
	}

	/**
	 * Brings an editor that shows the input to the top; otherwise shows the input in the editor
	 * opened before, or opens one.
	 */
	private IEditorPart openEditor(IWorkbenchPage page, IEditorInput input, String editorId) throws PartInitException {
		IEditorPart editor = page.findEditor(input);
		if (editor != null) {
			page.bringToTop(editor);
			return editor;
		}
		IEditorPart previous = fEditor != null && isOpen(page, fEditor) && !fEditor.isDirty() && !page.isEditorPinned(fEditor)
				&& DebugUITools.getPreferenceStore().getBoolean(IDebugUIConstants.PREF_REUSE_EDITOR) ? fEditor : null;
		if (previous instanceof IReusableEditor && previous.getSite().getId().equals(editorId)) {
			page.reuseEditor((IReusableEditor) previous, input);
			page.bringToTop(previous);
			return previous;
		}
		editor = page.openEditor(input, editorId, false);
		if (previous != null && previous != editor) {
			page.closeEditor(previous, false);
		}
		fEditor = editor;
		return editor;
	}

	private static boolean isOpen(IWorkbenchPage page, IEditorPart editor) {
		for (IEditorReference reference : page.getEditorReferences()) {
			if (reference.getEditor(false) == editor) {
				return true;
			}
		}
		return false;
	}

	public void dispose() {
		fDisposed = true;
		fTracker.dispose();
	}
}

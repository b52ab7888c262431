// Stand-in for CDT DSF's AbstractDsfDebugTextHover: while debugging, hovering over an expression in the editor
// shows its value in the selected stack frame (evaluated with IExpressions).
package org.eclipse.cdt.dsf.debug.ui;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorPart;

public abstract class AbstractDsfDebugTextHover implements ITextHover {

	private IEditorPart fEditor;

	/** The debug model whose contexts this hover serves. */
	protected abstract String getModelId();

	/** The format of the value shown; null for natural. */
	protected String getHoverFormat() {
		return null;
	}

	/** Whether the value is shown in an expandable expression tree. */
	protected boolean useExpressionExplorer() {
		return false;
	}

	public void setEditor(IEditorPart editor) {
		fEditor = editor;
	}

	protected IEditorPart getEditor() {
		return fEditor;
	}

	/** The stack frame selected in the debug view, or null. */
	protected IFrameDMContext getFrame() {
		IAdaptable context = DebugUITools.getDebugContext();
		IDMContext dmc = context instanceof IDMVMContext ? ((IDMVMContext) context).getDMContext()
				: context != null ? context.getAdapter(IDMContext.class) : null;
		return DMContexts.getAncestorOfType(dmc, IFrameDMContext.class);
	}

	/**
	 * This stub widens the offset only over Java identifier characters, so an expression such as
	 * a.b or p->x yields just one name; CDT's hover instead takes the editor's selection when it
	 * covers the offset, or else the word found by its C word finder.
	 */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		IDocument doc = textViewer.getDocument();
		int start = offset;
		int end = offset;
		try {
			while (start > 0 && Character.isJavaIdentifierPart(doc.getChar(start - 1))) {
				start--;
			}
			while (end < doc.getLength() && Character.isJavaIdentifierPart(doc.getChar(end))) {
				end++;
			}
		} catch (BadLocationException e) {
			return null;
		}
		return new Region(start, end - start);
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		final IFrameDMContext frame = getFrame();
		if (frame == null || hoverRegion == null || hoverRegion.getLength() == 0) {
			return null;
		}
		final String expression;
		try {
			expression = textViewer.getDocument().get(hoverRegion.getOffset(), hoverRegion.getLength());
		} catch (BadLocationException e) {
			return null;
		}
		final DsfSession session = DsfSession.getSession(frame.getSessionId());
		if (session == null || !session.isActive()) {
			return null;
		}
		final String format = getHoverFormat() != null ? getHoverFormat() : IFormattedValues.NATURAL_FORMAT;
		Query<String> query = new Query<String>() {
			@Override
			protected void execute(final DataRequestMonitor<String> rm) {
				DsfServicesTracker tracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(), session.getId());
				IExpressions expressions = tracker.getService(IExpressions.class);
				tracker.dispose();
				if (expressions == null) {
					rm.done((String) null);
					return;
				}
				IExpressions.IExpressionDMContext exprDmc = expressions.createExpression(frame, expression);
				expressions.getFormattedExpressionValue(expressions.getFormattedValueContext(exprDmc, format),
						new DataRequestMonitor<IFormattedValues.FormattedValueDMData>(session.getExecutor(), rm) {
							@Override
							protected void handleSuccess() {
								rm.done(expression + " = " + getData().getFormattedValue()); //$NON-NLS-1$
							}
						});
			}
		};
		try {
			session.getExecutor().execute(query);
			return query.get(2, TimeUnit.SECONDS);
		} catch (RejectedExecutionException e) {
			return null;
		} catch (InterruptedException e) {
			return null;
		} catch (ExecutionException e) {
			return null;
		} catch (TimeoutException e) {
			return null;
		}
	}
}

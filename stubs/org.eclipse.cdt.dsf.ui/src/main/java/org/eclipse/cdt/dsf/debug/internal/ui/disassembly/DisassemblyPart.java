// Stand-in for CDT DSF's DisassemblyPart (a plain stand-in of the whole component): a text viewer with address
// and function-offset rulers that shows the instructions around the selected frame's address, marks that
// instruction, and moves to addresses typed in its address bar. The debugger is reached through a disassembly
// back end, the debug context's adapter when it has one.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

import java.math.BigInteger;

import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyBackend;
import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyDocument;
import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyPartCallback;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.actions.AddressBarContributionItem;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.presentation.DisassemblyIPAnnotation;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.part.WorkbenchPart;

public abstract class DisassemblyPart extends WorkbenchPart implements IDisassemblyPart, IDisassemblyPartCallback,
		IDebugContextListener {

	/** The viewer of the part: a source viewer over the disassembly document. */
	protected static class DisassemblyViewer extends SourceViewer {
		DisassemblyViewer(Composite parent, CompositeRuler ruler) {
			super(parent, ruler, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
		}
	}

	private final DisassemblyDocument fDocument = new DisassemblyDocument();
	private final AnnotationModel fAnnotationModel = new AnnotationModel();
	private DisassemblyViewer fViewer;
	private AddressBarContributionItem fAddressBar;
	private IDisassemblyBackend fBackend;
	private IDebugContextService fContextService;
	private BigInteger fFrameAddress;
	private BigInteger fGotoAddressPending;
	private boolean fRefreshViewPending;

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = layout.marginHeight = 0;
		composite.setLayout(layout);
		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		fAddressBar = new AddressBarContributionItem(this);
		fAddressBar.fill(toolBar, 0);
		CompositeRuler ruler = new CompositeRuler();
		ruler.addDecorator(0, new AddressRulerColumn(this));
		ruler.addDecorator(1, new FunctionOffsetRulerColumn(this));
		fViewer = new DisassemblyViewer(composite, ruler);
		fViewer.setEditable(false);
		fViewer.setDocument(fDocument, fAnnotationModel);
		fViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (getSite() != null && getSite().getWorkbenchWindow() != null) {
			fContextService = DebugUITools.getDebugContextManager().getContextService(getSite().getWorkbenchWindow());
			fContextService.addDebugContextListener(this);
			setDebugContext(fContextService.getActiveContext());
		}
	}

	public ISourceViewer getTextViewer() {
		return fViewer;
	}

	public IDisassemblyDocument getDocument() {
		return fDocument;
	}

	DisassemblyDocument getDisassemblyDocument() {
		return fDocument;
	}

	public AddressBarContributionItem getAddressBar() {
		return fAddressBar;
	}

	// --- debug context ---

	public void debugContextChanged(DebugContextEvent event) {
		if ((event.getFlags() & DebugContextEvent.ACTIVATED) != 0) {
			setDebugContext(event.getContext());
		} else if (fBackend != null && fBackend.hasDebugContext()) {
			refreshView(0);
		}
	}

	private void setDebugContext(ISelection selection) {
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		if (!(element instanceof IAdaptable)) {
			return;
		}
		IAdaptable context = (IAdaptable) element;
		IDisassemblyBackend backend = context.getAdapter(IDisassemblyBackend.class);
		if (backend == null) {
			backend = fBackend instanceof DisassemblyBackendDsf ? fBackend : new DisassemblyBackendDsf();
		}
		if (!backend.supportsDebugContext(context)) {
			return;
		}
		if (backend != fBackend) {
			if (fBackend != null) {
				fBackend.dispose();
			}
			fBackend = backend;
			fBackend.init(this);
		}
		fBackend.setDebugContext(context);
		fBackend.retrieveFrameAddress();
	}

	/** Reads the disassembly around the frame address again after the delay (ms). */
	private void refreshView(int delay) {
		if (fRefreshViewPending || fViewer == null) {
			return;
		}
		fRefreshViewPending = true;
		Display.getDefault().timerExec(delay, new Runnable() {
			public void run() {
				fRefreshViewPending = false;
				if (fBackend != null && fBackend.hasDebugContext()) {
					fBackend.retrieveFrameAddress();
				}
			}
		});
	}

	// --- back end callback ---

	public void setFrameAddress(final BigInteger address) {
		fFrameAddress = address;
		BigInteger target = fGotoAddressPending != null ? fGotoAddressPending : address;
		fGotoAddressPending = null;
		retrieveAround(target);
	}

	private void retrieveAround(BigInteger address) {
		if (fBackend instanceof DisassemblyBackendDsf) {
			((DisassemblyBackendDsf) fBackend).retrieveDisassemblyAround(address);
		} else if (fBackend != null) {
			fBackend.retrieveDisassembly(address, address.add(BigInteger.valueOf(0x100)));
		}
	}

	public void setDisassembly(final BigInteger[] addresses, final String[] functionOffsets, final String[] lines) {
		asyncExec(new Runnable() {
			public void run() {
				fDocument.setInstructions(addresses, functionOffsets, lines);
				updatePCAnnotation();
				if (fFrameAddress != null) {
					reveal(fFrameAddress);
				}
			}
		});
	}

	public void clear() {
		asyncExec(new Runnable() {
			public void run() {
				fDocument.setInstructions(new BigInteger[0], new String[0], new String[0]);
				fAnnotationModel.removeAllAnnotations();
			}
		});
	}

	private void asyncExec(Runnable r) {
		if (fViewer != null && !fViewer.getControl().isDisposed()) {
			fViewer.getControl().getDisplay().asyncExec(r);
		}
	}

	private void updatePCAnnotation() {
		java.util.Iterator<?> it = fAnnotationModel.getAnnotationIterator();
		while (it.hasNext()) {
			fAnnotationModel.removeAnnotation((Annotation) it.next());
		}
		if (fFrameAddress != null) {
			org.eclipse.cdt.debug.internal.ui.disassembly.dsf.AddressRangePosition pos = fDocument.getDisassemblyPosition(fFrameAddress);
			if (pos != null && pos.fValid) {
				fAnnotationModel.addAnnotation(new DisassemblyIPAnnotation(true, 0),
						new Position(pos.offset, Math.max(0, pos.length - 1)));
			}
		}
		if (fBackend != null) {
			fBackend.updateExtendedPCAnnotation(fAnnotationModel);
		}
	}

	private void reveal(BigInteger address) {
		int line = fDocument.getLineOfAddress(address);
		if (line < 0 || fViewer == null) {
			return;
		}
		try {
			IRegion region = fDocument.getLineInformation(line);
			fViewer.revealRange(region.getOffset(), region.getLength());
			fViewer.setSelectedRange(region.getOffset(), 0);
		} catch (BadLocationException e) {
			// the document changed
		}
	}

	// --- navigation ---

	/** Shows the code at the address. */
	public void gotoAddress(BigInteger address) {
		if (fDocument.getLineOfAddress(address) >= 0 && fDocument.getAddressOfLine(fDocument.getLineOfAddress(address)).equals(address)) {
			reveal(address);
		} else {
			fFrameAddress = fFrameAddress != null ? fFrameAddress : address;
			retrieveAround(address);
		}
	}

	/** Shows the address once the part has a debug context. */
	public void setGotoAddressPending(BigInteger address) {
		fGotoAddressPending = address;
	}

	/** Shows the address the user asked for with the given text. */
	public void gotoLocationByUser(BigInteger address, String locationTxt) {
		if (address == null || address.signum() < 0) {
			return;
		}
		if (fAddressBar != null) {
			fAddressBar.setText(locationTxt);
		}
		gotoAddress(address);
	}

	/** The value of an address expression in the current context, -1 when it has none. */
	public BigInteger eval(String expr, boolean suppressError) {
		if (fBackend == null) {
			return BigInteger.valueOf(-1);
		}
		String s = expr.trim();
		try {
			if (s.startsWith("0x") || s.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
				return new BigInteger(s.substring(2), 16);
			}
		} catch (NumberFormatException e) {
			// an expression
		}
		return fBackend.evaluateAddressExpression(s, suppressError);
	}

	@Override
	public void setFocus() {
		if (fViewer != null) {
			fViewer.getControl().setFocus();
		}
	}

	@Override
	public void dispose() {
		if (fContextService != null) {
			fContextService.removeDebugContextListener(this);
		}
		if (fBackend != null) {
			fBackend.dispose();
		}
		super.dispose();
	}
}

package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * This is the implementation of the details pane for elements in the module
 * view.
 */
public class ModuleElementDetailPane implements IDetailPane {

	/**
	 * Shared with the factory, which offers and creates this pane by this id.
	 */
	static final String MODULE_ELEMENT_PANE_ID = "com.ti.ccstudio.debug.ui.MODULE_ELEMENT_PANE_ID"; //$NON-NLS-1
	private IDocument fDetailDocument;
	private TextViewer fTextViewer;

	/**
	 * Initialize the module element detail pane
	 */
	public ModuleElementDetailPane() {
	}

	/**
	 * Returns the document that is being displayed in the detail area.
	 *
	 * @return The detail area document.
	 */
	private IDocument getDetailDocument() {
		// Created lazily so display can run before or after the control exists.
		if (fDetailDocument == null) {
			fDetailDocument = new Document();
		}
		return fDetailDocument;
	}

	/**
	 * Creates the text viewer detail area for this detail pane.
	 *
	 * @param parent
	 *            Composite in which to create the text viewer.
	 */
	private void createTextViewer(Composite parent) {
		fTextViewer = new TextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL);

		// Set the document
		fTextViewer.setDocument(getDetailDocument());

		// get the font from debug preferences.
		fTextViewer.getTextWidget().setFont(JFaceResources.getFont("org.eclipse.debug.ui.DetailPaneFont")); //$NON-NLS-1$

		// get the word-wrap preference from DSF UI preferences.
		fTextViewer.getTextWidget().setWordWrap(DsfUIPlugin.getDefault().getPreferenceStore()
				.getBoolean("org.eclipse.cdt.dsf.ui.detail_pane_word_wrap")); //$NON-NLS-1$

		// Read-only; the text is replaced wholesale on every selection change.
		fTextViewer.setEditable(false);

		Control control = fTextViewer.getControl();
		GridData gd = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(gd);
	}

	// ///////////////////////////////////////////////////////////////////////
	// API of IDetailPane
	// ///////////////////////////////////////////////////////////////////////
	@Override
	public void init(IWorkbenchPartSite partSite) {
	}

	@Override
	public Control createControl(Composite parent) {
		// The layout data is grid-based, so the parent is expected to use a GridLayout.
		createTextViewer(parent);
		return fTextViewer.getControl();
	}

	@Override
	public void dispose() {
		// Disposing the control also disposes the viewer; clearing the field makes a second
		// dispose call do nothing.
		if ((fTextViewer != null) && (fTextViewer.getControl() != null)) {
			fTextViewer.getControl().dispose();
			fTextViewer = null;
		}
	}

	@Override
	public void display(IStructuredSelection selection) {
		// Multiple or empty selections, and elements that are neither module elements nor modules,
		// fall through and clear the text.
		if (selection.size() == 1) {
			// Get the selected element
			Object element = selection.getFirstElement();
			if (element instanceof IDMVMContext) {
				// Update the text pane
				IDMContext dmContext = ((IDMVMContext) element).getDMContext();
				if (dmContext instanceof IElement) {
					getDetailDocument().set(((IElement) dmContext).getPropertiesString());
					return;
				} else if (dmContext instanceof ModuleDMContext) {
					getDetailDocument().set(((ModuleDMContext) dmContext).getPropertiesString());
					return;
				}
			}
		}
		getDetailDocument().set(""); //$NON-NLS-1$
	}

	@Override
	public boolean setFocus() {
		return false;
	}

	@Override
	public String getID() {
		return MODULE_ELEMENT_PANE_ID;
	}

	@Override
	public String getName() {
		return CCSDebugUIMessages.Modules_view_element_detail_pane_name;
	}

	@Override
	public String getDescription() {
		return CCSDebugUIMessages.Modules_view_element_detail_pane_name;
	}

}

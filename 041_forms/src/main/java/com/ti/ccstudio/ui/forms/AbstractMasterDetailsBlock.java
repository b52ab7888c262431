/*
 * Lays out a master/details block whose master section comes from a subclass and whose details
 * page is driven by a key. createMasterPart asks createMasterSection for the section, registers it
 * with the managed form and widens its margins. createToolBarActions adds two radio toggles that
 * switch the inherited sash orientation and reflow the form. refresh selects a key in the
 * inherited details part and carries the focused row over when a different page takes its place.
 */
package com.ti.ccstudio.ui.forms;

import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class defines the content for a master details block.<br>
 * 
 */
public abstract class AbstractMasterDetailsBlock extends MasterDetailsBlock {

	private AbstractFormPage page;

	public AbstractMasterDetailsBlock(AbstractFormPage page) {
		this.page = page;
	}

	public AbstractFormPage getPage() {
		return page;
	}

	abstract protected AbstractSection createMasterSection(
			IManagedForm managedForm, Composite parent);

	@Override
	protected void createMasterPart(final IManagedForm managedForm,
			Composite parent) {
		AbstractSection section = createMasterSection(managedForm, parent);
		// addPart lets the managed form include the section in its refresh, commit and dirty
		// tracking.
		managedForm.addPart(section);
		Section sc = section.getSection();
		sc.marginWidth = 10;
		sc.marginHeight = 5;
	}

	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();

		Action haction = new Action("hor", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				sashForm.setOrientation(SWT.HORIZONTAL);
				// Reflowing recomputes the scrolled form's layout so both panes resize for the new
				// orientation.
				form.reflow(true);
			}
		};
		// Only the horizontal toggle starts checked.
		haction.setChecked(true);
		haction.setToolTipText(CCSFormsMessages.CCSFormsPlugin_DetailsBlock_horizontal);
		haction.setImageDescriptor(CCSFormsPlugin.getImageDescriptor("icons/obj16/horizontal.gif")); //$NON-NLS-1$
		
		final Action vaction = new Action("ver", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run() {
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(CCSFormsMessages.CCSFormsPlugin_DetailsBlock_vertical);
		vaction.setImageDescriptor(CCSFormsPlugin.getImageDescriptor("icons/obj16/vertical.gif")); //$NON-NLS-1$

		form.getToolBarManager().add(haction);
		form.getToolBarManager().add(vaction);

	}
	
	public void refresh(IFormPart part, Object key) {
		// Stays -1 when the old page is not a PropertyListDetails; setFocusRow then focuses
		// nothing, since a negative row stops at the first section.
		int rowWithFocus = -1;
		IDetailsPage curPage = detailsPart.getCurrentPage();
		if (curPage instanceof PropertyListDetails) {
			rowWithFocus = ((PropertyListDetails) curPage).getFocusRow();
		}
		
		// This will trigger the refresh/creation of the details page
		detailsPart.selectionChanged(part, new StructuredSelection(key));
		
		// Restore the cursor to the same row, if the details page changed
		IDetailsPage newPage = detailsPart.getCurrentPage(); 
		// Focus is only moved when another page instance took over, so a reused page keeps its own
		// focus. Example: focus on row 3 of the old page goes to the fourth field counted across
		// all sections of the new page.
		if (curPage != newPage && newPage instanceof PropertyListDetails) {
			((PropertyListDetails) newPage).setFocusRow(rowWithFocus);
		}
	}

}

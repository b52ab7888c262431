package com.ti.ccstudio.ui.forms;

import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;
import com.ti.ccstudio.ui.forms.editors.TreeSection;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * This class defines the content for a master details block.<br>
 * The master part is a tree. A tree section is already created and a toolbar is added to it. You
 * must extend this class and provide a {@link #createMasterTreeSection masterSection} instance.
 */
public abstract class MasterTreeDetailsBlock extends AbstractMasterDetailsBlock {

	/**
	 * Set in createMasterSection; the collapse action relies on it being assigned before the
	 * action runs.
	 */
	private TreeSection section;

	public MasterTreeDetailsBlock(AbstractFormPage page) {
		super(page);
	}

	abstract protected TreeSection createMasterTreeSection(IManagedForm managedForm,
			Composite parent);

	@Override
	protected AbstractSection createMasterSection(IManagedForm managedForm, Composite parent) {
		section = createMasterTreeSection(managedForm, parent);
		return section;
	}

	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();

		final Action collapseAction = new Action("col") { //$NON-NLS-1$
			@Override
			public void run() {
				section.collapseAll();
			}
		};
		collapseAction.setToolTipText(CCSFormsMessages.CCSFormsPlugin_TreeSection_collapseAll);
		collapseAction.setImageDescriptor(CCSFormsPlugin
				.getImageDescriptor("icons/obj16/collapseall.gif")); //$NON-NLS-1$
		// The collapse button is added before super adds the orientation buttons, so it appears
		// first in the toolbar.
		form.getToolBarManager().add(collapseAction);

		super.createToolBarActions(managedForm);

	}

}

package com.ti.ccstudio.ui.forms.editors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * A form page whose parts are laid out one below the other in the form's body; the subclass
 * creates them in {@link #createParts}.
 */
public abstract class AbstractSashFormPage extends AbstractFormPage {

	public AbstractSashFormPage(FormEditor editor, String id, String title) {
		super(editor, id, title);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		FormToolkit toolkit = managedForm.getToolkit();
		toolkit.decorateFormHeading(form.getForm());
		Composite body = form.getBody();
		body.setLayout(new TableWrapLayout());
		Composite parent = toolkit.createComposite(body);
		parent.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		createParts(managedForm, parent);
		form.reflow(true);
	}

	/**
	 * Creates the page's parts in the parent and adds them to the managed form.
	 */
	protected abstract void createParts(IManagedForm managedForm, Composite parent);
}

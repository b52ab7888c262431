package com.ti.ccstudio.ui.forms;

import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class is the handler for a form section.
 */
public abstract class AbstractSection extends SectionPart {

	private AbstractFormPage page;
	
	// Default vertical spacing in a section client
	public static final int CLIENT_VSPACING = 4;

	/**
	 * Initialize the section with the toolkit used in the section editor, and the editor style
	 * flags.<br>
	 * Classes which extend this must provide an implementation for the abstract method
	 * {@link #createClient createClient}.
	 * 
	 * @param page
	 *            the AbstractFormPage for this section in the form.
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the editor style flags
	 */
	public AbstractSection(AbstractFormPage page, Composite parent, int style) {
		this(page, parent, style, true);
	}

	/**
	 * Initialize the section with the toolkit used in the section editor, and the editor style
	 * flags.<br>
	 * Classes which extend this must provide an implementation for the abstract method
	 * {@link #createClient createClient}.
	 * 
	 * @param page
	 *            the AbstractFormPage for this section in the form.
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the editor style flags
	 * @param titleBar
	 *            false to not display the title bar
	 */
	public AbstractSection(AbstractFormPage page, Composite parent, int style, boolean titleBar) {

		// The title bar bit is OR'ed into the caller's style unless titleBar is false.
		super(parent, page.getManagedForm().getToolkit(), titleBar ? Section.TITLE_BAR | style
				: style);
		this.page = page;
		// initialize must come after super so the part is attached to the page's managed form
		// before use.
		initialize(page.getManagedForm());
		getSection().clientVerticalSpacing = CLIENT_VSPACING;
		
		// Mark section as editor, so commands will be enabled/disabled only when in focus
		getSection().setData("part", this); //$NON-NLS-1$
	}

	/**
	 * The client of the section should be constructed by this method. After completion of this
	 * method, the composite should be set as the client with the method
	 * <code>Section.setClient()</code> in order to configure it.
	 * 
	 * @param section
	 *            the section for the client
	 * @param toolkit
	 *            the toolkit used by the editor
	 */
	protected abstract void createClient(Section section, FormToolkit toolkit);

	/**
	 * Return the page handler for this section<br>
	 * 
	 * @return the AbstractFormPage for this section in the form.
	 */
	public AbstractFormPage getPage() {
		return page;
	}

	/**
	 * Called when one of the global commands has been executed (Cut, Copy, Paste ...). Does
	 * nothing by default.
	 * 
	 * @param actionId
	 *            the action id of the action executed
	 */
	public void doGlobalAction(String actionId) {
	}

	/**
	 * Tells whether the global command with the given id is handled by this section. Returns
	 * false by default.
	 * 
	 * @param actionId
	 *            the action id of the action executed
	 * @return true when the actionId is handled by this handler
	 */
	public boolean canDoGlobalAction(String actionId) {
		return false;
	}

}

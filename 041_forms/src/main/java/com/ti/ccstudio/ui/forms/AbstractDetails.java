package com.ti.ccstudio.ui.forms;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * The class that is the base for all detail pages.
 */
public abstract class AbstractDetails extends AbstractFormPart implements
		IDetailsPage {

	public boolean canDoGlobalAction(String actionId) {
		return false;
	}

	public void doGlobalAction(String actionId) {
	}

	/**
	 * Stores this page under the "part" key on the control so code holding only the widget can
	 * find the owning details page.
	 */
	protected void markDetailsPart(Control control) {
		control.setData("part", this); //$NON-NLS-1$
	}

	protected void createSpacer(FormToolkit toolkit, Composite parent, int span) {
		Label spacer = toolkit.createLabel(parent, ""); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		spacer.setLayoutData(gd);
	}

	/**
	 * Without a description the DESCRIPTION style bit is left off, so no empty description row is
	 * reserved.
	 */
	protected static Section createStaticSection(FormToolkit toolkit,
			Composite parent, String text, String description) {

		Section section = toolkit.createSection(parent,
				ExpandableComposite.TITLE_BAR
						| (description != null ? Section.DESCRIPTION
								: 0));

		section.clientVerticalSpacing = 4;
		section.marginHeight = 5;
		section.marginWidth = 5;

		section.setText(text);

		if (description != null) {
			section.setDescription(description);
		}

		return section;
	}

	/**
	 * Create a FormText with the given text.
	 * 
	 * @param section
	 *            the parent composite
	 * @param text
	 *            the initial text in the field
	 * @param toolkit
	 *            the toolkit to use while creating the new composite
	 */
	protected static FormText createFormText(Composite section, String text,
			FormToolkit toolkit) {
		// Try the text as form markup first, fall back to plain text
		FormText textControl = toolkit.createFormText(section, true);
		// Markup parsing throws SWTException on malformed text; the same string is then shown
		// literally, unparsed.
		try {
			textControl.setText("<form>" + text + "</form>", true, false);
		} catch (SWTException e) {
			textControl.setText(text, false, false);
		}
		// This sets the layout data on the parent composite passed in, not on the new FormText.
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));

		return textControl;

	}

}

package com.ti.ccstudio.ui.forms;

import com.ti.ccstudio.ui.forms.parts.AbstractPropertyField;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * This class defines the contents for detail pages that display a list of properties, grouped in
 * sections.
 */
public class PropertyListDetails extends AbstractDetails {

	/**
	 * Private class used to store information to display in a read-only section.
	 */
	private class InfoSectionData {
		String title;
		String content;
	}
	
	/**
	 * Private class used to store information to display in a section.
	 */
	private class SectionData {
		String title;
		String description;
		Section sectionContent;
		Composite sectionClient;
		ArrayList<AbstractPropertyField> propertyList;

		SectionData(String title, String description) {
			this.title = title;
			this.description = description;
			// Each section owns its own field list; sectionContent and sectionClient stay null
			// until createContents runs.
			propertyList = new ArrayList<AbstractPropertyField>(5);
		}
	}

	private ArrayList<SectionData> sectionList;
	private SectionData lastSection;

	/**
	 * Creates an empty details composite. Sections and properties must be added using
	 * {@link #addProperty addProperty(PropertyField)} and {@link #addSection addSection(String,
	 * String)} prior to creating the composite.
	 */
	public PropertyListDetails() {
	}

	/**
	 * Initialize the details composite with one default section with the specified title and
	 * description.
	 * 
	 * @param title
	 *            the title of the section
	 * @param description
	 *            the description of the section
	 */
	public PropertyListDetails(String title, String description) {
		// This section becomes lastSection, so properties added next land in it.
		addSection(title, description);
	}

	public void clearProperties() {
		// Only the most recent section is cleared; earlier sections keep their fields.
		if (lastSection != null) {
			lastSection.propertyList.clear();
		}
	}

	public void addProperty(AbstractPropertyField newProperty) {
		if (lastSection == null) {
			// Properties added before any section go to an implicit "Properties" section with no
			// description.
			addSection("Properties", null); //$NON-NLS-1$
		}

		lastSection.propertyList.add(newProperty);
	}

	public void addSection(String title, String description) {
		if (sectionList == null) {
			sectionList = new ArrayList<SectionData>(1);
		}
		lastSection = new SectionData(title, description);
		// New properties always go to the newest section; earlier ones cannot be appended to
		// later.
		sectionList.add(lastSection);
	}

	public void createContents(Composite parent) {
		TableWrapLayout parentLayout = new TableWrapLayout();
		parentLayout.topMargin = 0;
		parentLayout.leftMargin = 5;
		parentLayout.rightMargin = 5;
		parentLayout.bottomMargin = 0;
		parent.setLayout(parentLayout);
		FormToolkit toolkit = getManagedForm().getToolkit();

		Composite top = toolkit.createComposite(parent);
		TableWrapLayout topLayout = new TableWrapLayout();
		topLayout.topMargin = 0;
		topLayout.leftMargin = 5;
		topLayout.rightMargin = 5;
		topLayout.bottomMargin = 0;
		top.setLayout(topLayout);
		top.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL));

		// Assumes at least one section or property was added; otherwise sectionList is null here.
		for (SectionData nextSection : sectionList) {
			Section section = createStaticSection(toolkit, top, nextSection.title,
					nextSection.description);
			nextSection.sectionContent = section;
			TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL);
			td.grabHorizontal = true;
			section.setLayoutData(td);
			Composite client = toolkit.createComposite(section);
			nextSection.sectionClient = client;
			TableWrapLayout glayout = new TableWrapLayout();
			// When the toolkit paints borders itself rather than using native SWT.BORDER, rows get
			// extra spacing for the painted frames.
			boolean paintedBorder = (toolkit.getBorderStyle() != SWT.BORDER);
			// Each field receives the column count so it can span the four-column grid.
			glayout.numColumns = 4;
			if (paintedBorder) {
				glayout.verticalSpacing = 7;
			}
			client.setLayout(glayout);
			for (int i = 0; i < nextSection.propertyList.size(); i++) {
				nextSection.propertyList.get(i).createContents(client, toolkit,
						glayout.numColumns);
			}
			// Must run after the fields exist, since painting borders applies to the client's
			// current children.
			toolkit.paintBordersFor(client);
			section.setClient(client);
			markDetailsPart(section);
		}
	}

	/**
	 * Builds a read-only section whose content is shown as form markup, or plain text if the
	 * markup fails to parse.
	 */
	private static void createInfoSection(Composite parent, FormToolkit toolkit,
			String sectionTitle, String content) {
		Section section = createStaticSection(toolkit, parent, sectionTitle, null);
		Composite container = toolkit.createComposite(section, SWT.NULL);
		final TableWrapLayout layout = new TableWrapLayout();
		layout.bottomMargin = 0;
		layout.topMargin = 0;
		layout.rightMargin = 0;
		layout.leftMargin = 0;
		container.setLayout(layout);
		container.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
		
		createFormText(container, content, toolkit);
		
		section.setClient(container);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB));
	}
	
	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// Any master selection just refreshes the existing fields; the page contents are not
		// rebuilt.
		update();
	}

	public void update() {
		for (SectionData section : sectionList) {
			for (int i = 0; i < section.propertyList.size(); i++) {
	
				section.propertyList.get(i).update();
			}
		}
	}
	
	
	/**
	 * Return the row of the property field which contains the cursor, counted across all
	 * sections.
	 * @return the row of the property field which has the cursor, may be -1.
	 */
	public int getFocusRow() {
		int row = 0;
		for (SectionData section : sectionList) {
			for (int i = 0; i < section.propertyList.size(); i++) {
				AbstractPropertyField field = section.propertyList.get(i);
				if (field.isFocusControl()) {
					// Rows are numbered across sections; with sections of 3 and 2 fields, the
					// first field of the second section is row 3.
					return row + i;
				}
			}
			row += section.propertyList.size();
		}
		
		return -1;
	}
	
	/**
	 * Give the focus to the given row, counted across all sections. A row past the end focuses
	 * the last field of the last section.
	 */
	public void setFocusRow(int row) {
		for (int i = 0 ; i < sectionList.size() ; i++) {
			SectionData section = sectionList.get(i);
			final int count = section.propertyList.size();
			// A negative row stops at the first section without setting focus.
			if (row < count) {
				if (row >= 0) {
					section.propertyList.get(row).setFocus();
				}
				break;
			}
			// Rows beyond the total fall through to the last section, which focuses its last field
			// if it has any.
			if (i + 1 < sectionList.size()) {
				row -= section.propertyList.size();
			} else {
				if (count > 0) {
					section.propertyList.get(count - 1).setFocus();
				}
			}
		}
	}

	/**
	 * This will refresh all the properties in the page. All controls will be disposed and the
	 * properties will be recreated.
	 */
	public void refreshClient() {

		for (SectionData nextSection : sectionList) {
			// Existing field controls are disposed and rebuilt from the current property lists;
			// the client composite and its layout are kept.
			Composite client = (Composite) nextSection.sectionContent.getClient();
			for (Control nextControl : client.getChildren()) {
				nextControl.dispose();
			}

			FormToolkit toolkit = getManagedForm().getToolkit();
			for (int i = 0; i < nextSection.propertyList.size(); i++) {
				nextSection.propertyList.get(i).createContents(client, toolkit,
						((TableWrapLayout) client.getLayout()).numColumns);
			}
			// layout(true) drops cached sizes so the new controls are measured fresh.
			client.layout(true);
		}
	}

	/**
	 * Return the client for this section
	 * 
	 * @param index
	 *            index in section array, 0-based
	 * @return the client for this section
	 */
	public Composite getSectionClient(int index) {
		// Returns null for an out-of-range index, or before any section exists. The client is null
		// until createContents has run.
		if (sectionList != null && sectionList.size() > index) {
			return sectionList.get(index).sectionClient;
		}
		return null;
	}

}

package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupEditor.AbstractProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.DropListProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.FileProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.InfoBoxProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.TextProperty;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.ui.forms.MasterTreeDetailsBlock;
import com.ti.ccstudio.ui.forms.PropertyListDetails;
import com.ti.ccstudio.ui.forms.editors.AbstractFormEditor;
import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;
import com.ti.ccstudio.ui.forms.editors.TreeSection;
import com.ti.ccstudio.ui.forms.parts.CheckBoxPropertyField;
import com.ti.ccstudio.ui.forms.parts.ChoicePropertyField;
import com.ti.ccstudio.ui.forms.parts.FilePropertyField;
import com.ti.ccstudio.ui.forms.parts.IBooleanPropertyDataProvider;
import com.ti.ccstudio.ui.forms.parts.IChoicePropertyDataProvider;
import com.ti.ccstudio.ui.forms.parts.InfoField;
import com.ti.ccstudio.ui.forms.parts.TextPropertyField;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * This class is for the tree view section, "Memory Map" tab.
 */
public class MemoryMapPage extends AbstractFormPage {
	
	/**
	 * Assigned by SystemSetupBlock.createMasterTreeSection, so it stays null until the form
	 * content is created; refresh() checks for that.
	 */
	private MemoryMapSection memoryMapTreeSection;
	
	public static final String PAGE_ID = "MemoryMapPage"; //$NON-NLS-1$

	/**
	 * Class for the Data for each property field
	 */
	private class PropertyDataProvider implements IChoicePropertyDataProvider, IBooleanPropertyDataProvider {

		public String getLabel(Object id) {
			return ((AbstractProperty) id).description;
		}

		public String getToolTip(Object id) {
			return null;
		}

		/**
		 * Returns the current value of the property.
		 */
		public String getValue(Object id) {
			// Calls toString() on the stored value, so a property with no value throws rather than
			// returning null.
			return ((MultiPageXMLEditor)getEditor()).getSystemSetup().getProperty(((AbstractProperty)id).id).toString();
		}
		
		public boolean isReadOnly(Object id) {
			return false;
		}

		/**
		 * Sets the value of the property.
		 */
		@Override
		public void setValue(Object id, String newValue) {			
			((MultiPageXMLEditor)getEditor()).getSystemSetup().setProperty(((AbstractProperty)id).id, newValue);
		}

		// -----------------------------------------------------------
		// IChoicePropertyDataProvider methods
		// -----------------------------------------------------------

	     public String[] getChoices(Object id) {
	    	 return ((DropListProperty)id).choices;
		      }
	     
	     public void setFlag(Object id, boolean value) {
				// Assumes at least two choices; choice[1] is read whenever the flag is set.
				String[] choice = getChoices(id);
				
				/* Check to see if the string array is (yes, no) or (no, yes) */
				if(choice[0].compareToIgnoreCase("Yes") == 0) //$NON-NLS-1$
				{
					 setValue(id, value ? choice[0] : choice[1]);
				}
				else
				{
					setValue(id, value ? choice[1] : choice[0]);
				}
			}
			
			public boolean getFlag(Object id) {
				String result = getValue(id);
				// Only a value equal to "Yes", ignoring case, counts as true; null or any other
				// text reads as false.
				if(result != null && result.compareToIgnoreCase("Yes") == 0) //$NON-NLS-1$
					return true;
				else
					return false;
			}

		public String validateInput (Object id, String input) {
			return ((MultiPageXMLEditor)getEditor()).getSystemSetup().validatePropertyInput(((AbstractProperty) id).id, input);
		}
	}
	
	/**
	 * Main block for this page which contains the tree and its details
	 */
	public class SystemSetupBlock extends MasterTreeDetailsBlock {
				
		/**
		 * Creates the block for this page.
		 */
		public SystemSetupBlock () {
			super(MemoryMapPage.this);
		}
		
		
		protected TreeSection createMasterTreeSection(IManagedForm managedForm,
				Composite parent) {
			// Kept in a field so the page can refresh the tree and fire the first selection after
			// the block is built.
			memoryMapTreeSection = new MemoryMapSection(getPage(), parent);
			return memoryMapTreeSection;

		}

		
		/**
		 * Registers this page's details pages.
		 */
		protected void registerPages(DetailsPart detailsPart) {	
			detailsPart.setPageProvider(new IDetailsPageProvider() {

				public Object getPageKey(Object object)
				{
					// The selected tree element is its own key, so each distinct element gets its
					// own details page.
					return object;
				}
				
				public IDetailsPage getPage(Object key) {		
					return createMemoryMapDetails(key);
				}
			});
		}
	}

	/**
	 * Constructor for the MemoryMapPage
	 * @param editor
	 */
	public MemoryMapPage(AbstractFormEditor editor) {
		super(editor, PAGE_ID, SystemSetupUIMessages.SystemSetupUIPlugin_MemoryMapPage_tabName);
		// Built in the constructor so the block exists before createFormContent calls
		// block.createContent.
		block = new SystemSetupBlock();
	}

	private SystemSetupBlock block;

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();
		form.setText(SystemSetupUIMessages.SystemSetupUIPlugin_MemoryMapPage_title);

		// This must run before fireSelection, because it creates memoryMapTreeSection through
		// createMasterTreeSection.
		block.createContent(managedForm);

		// Re-sends the current selection so the details part shows a page as soon as the form
		// opens.
		memoryMapTreeSection.fireSelection();
	}

	/**
	 * Refreshes the memory map tree if it has been created.
	 */
	public void refresh() {
		if (memoryMapTreeSection != null)
			memoryMapTreeSection.refresh();
		}

	/**
	 * Field for the property data provider
	 */
	private PropertyDataProvider propertyDataProvider = new PropertyDataProvider();

	/**
	 * Creates the details page based on the type of node selected.
	 * This uses the properties of a node to decide which fields
	 * the details page gets.
	 * 
	 * @param key
	 * @return the details page that corresponds to the selected element(key)
	 */
	private IDetailsPage createMemoryMapDetails(Object key) {	
		IDetailsPage detailsPage = null;
		
		if (propertyDataProvider == null)		
			return detailsPage;
		
		SystemSetupEditor systemSetup = ((MultiPageXMLEditor)getEditor()).getSystemSetup();
		// Title and description are both built from the element's icon name, e.g. "board" gives
		// the description "<description text> board." and the title "Board <title text>".
		StringBuilder title = new StringBuilder(systemSetup.getIconNameToDisplay(key));
		StringBuilder description = new StringBuilder(SystemSetupUIMessages.SystemSetupUIPlugin_PropertyListDetails_description);
		description.append(" "); //$NON-NLS-1$
		description.append(title);
		description.append("."); //$NON-NLS-1$
		// Upper-cases only the first character, after the lower-case name has been copied into the
		// description; an empty icon name would make substring(0, 1) throw.
		title.replace(0, 1, title.substring(0, 1).toUpperCase());
		title.append(" "); //$NON-NLS-1$
		title.append(SystemSetupUIMessages.SystemSetupUIPlugin_PropertyListDetails_title);
		
		detailsPage = new PropertyListDetails(title.toString(), description.toString());
		
		ArrayList<AbstractProperty> props = systemSetup.getProperties(key);
		
			// Fields are added in the order the properties are returned; property types not
			// matched below get no field.
			for(int i=0; i<props.size(); i++)
			{
				AbstractProperty prop = props.get(i);
				if(prop instanceof	TextProperty)
					((PropertyListDetails)detailsPage).addProperty(new TextPropertyField(prop, propertyDataProvider));
		
				else if(prop instanceof FileProperty)
					((PropertyListDetails)detailsPage).addProperty(new FilePropertyField(prop, propertyDataProvider,((FileProperty)prop).extensions, null));
					
				else if(prop instanceof	DropListProperty)
				{
					
					/* If the choices are yes/no then add a checkbox instead of drop down menu*/
					DropListProperty dropListProp = (DropListProperty)prop;
					// A yes/no pair in either order, case ignored, is shown as a checkbox; any
					// other choice list, including one of three or more entries, stays a
					// drop-down.
					if(dropListProp.choices.length == 2 &&
							((dropListProp.choices[0].compareToIgnoreCase("Yes") == 0 && dropListProp.choices[1].compareToIgnoreCase("No") == 0 ) 
									|| (dropListProp.choices[0].compareToIgnoreCase("No") == 0 && dropListProp.choices[1].compareToIgnoreCase("Yes") == 0 ))  ) //$NON-NLS-1$ //$NON-NLS-2$
					{
						((PropertyListDetails)detailsPage).addProperty(new CheckBoxPropertyField(prop, propertyDataProvider));
					}
					else{
						((PropertyListDetails)detailsPage).addProperty(new ChoicePropertyField(prop, propertyDataProvider));
					}
				}				
				else if(prop instanceof	InfoBoxProperty)
				{
					((PropertyListDetails)detailsPage).addSection(prop.description, null);
					((PropertyListDetails)detailsPage).addProperty(new InfoField(((InfoBoxProperty)prop).infoText,propertyDataProvider));
				}
			}
		return detailsPage;
	}
}

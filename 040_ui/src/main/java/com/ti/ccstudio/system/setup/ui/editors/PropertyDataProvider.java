package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.SystemSetupEditor.AbstractProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.DropListProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.FilteredListProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.InfoBoxProperty;
import com.ti.ccstudio.system.setup.SystemSetupEditor.NumberProperty;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.ui.forms.parts.IBooleanPropertyDataProvider;
import com.ti.ccstudio.ui.forms.parts.IDefaultChoicePropertyDataProvider;
import com.ti.ccstudio.ui.forms.parts.IFilteredListPropertyDataProvider;
import com.ti.ccstudio.ui.forms.parts.IInfoFieldDataProvider;
import com.ti.ccstudio.ui.forms.parts.NumericPropertyField;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Data provider for all type of properties: number, text, file, dropdown, checkbox, information
 */
public class PropertyDataProvider implements IFilteredListPropertyDataProvider, IBooleanPropertyDataProvider, IInfoFieldDataProvider, IDefaultChoicePropertyDataProvider {

	private SystemSetupEditor model;
	private MultiPageXMLEditor editor;
	
	public PropertyDataProvider(SystemSetupEditor model, MultiPageXMLEditor editor) {
		this.model = model;
		this.editor = editor;
	}
	
	/**
	 * Returns the name of the property.
	 */
	public String getLabel(Object id) {
		return ((AbstractProperty) id).description;
	}
	
	/**
	 * Returns the tool tip of a property
	 */	
	public String getToolTip(Object id) {
		String toolTip = ((AbstractProperty) id).toolTip;
		
		/* Create the tool tip for a number property that has none. 
		   This toolTip is based on the bounds of the property */
		if((toolTip == null || toolTip.length() == 0) && (id instanceof NumberProperty ))
		{
			NumberProperty numProp = (NumberProperty)id;
			NumericPropertyField.toHexString(numProp.lowerbound);
		
		// The bounds are shown as produced by NumericPropertyField.toHexString.
		toolTip =	String.format( "Enter a number between %s and %s", NumericPropertyField.toHexString(numProp.lowerbound), 
															NumericPropertyField.toHexString(numProp.upperbound));
		}
		return toolTip;
	}
	
	/**
	 * Returns the current value of the property.
	 */
	public String getValue(Object id) {
		// Throws if the model holds no value for the property, because toString() is called on it.
		return model.getProperty((((AbstractProperty) id).id)).toString();
	}

	/**
	 * Returns the information text of the property.
	 */
	public String getInfoText(Object id) {
		return (((InfoBoxProperty)id).infoText);
	}
	
	public boolean isReadOnly(Object id) {
		return model.isPropertyReadOnly(((AbstractProperty)id).id);
	}

	/**
	 * Sets the value of the property.
	 */
	@Override
	public void setValue(Object id, String newValue) {
		Object descriptor = ((AbstractProperty) id).id;
		// Errors, the rename prompt and undo info are only handled when setProperty returns true.
		if(model.setProperty(descriptor, newValue)) {
			// An error message from the model is shown, but the new value stays set and undo info
			// is still saved.
			String errMsg = model.getPropertyError(descriptor);
			if(errMsg != null) {
				MessageDialog.openError(editor.getSite().getShell(), SystemSetupUIMessages.SystemSetupUIPlugin_errorBox_title, errMsg);
			}
			String newBoardName = model.getRecommendedBoardName(((AbstractProperty)id).id);
			if(newBoardName != null && newBoardName.length() > 0) {
				ISelection selection = editor.getSelection(); // Item currently selected
				if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {						
					Object selectedItem = ((IStructuredSelection) selection).getFirstElement();
					String oldBoardName = model.getBoardName(selectedItem);
					// The prompt appears only when the current board name does not already contain
					// the recommended name, so accepting once stops further prompts.
					if(oldBoardName != null && oldBoardName.indexOf(newBoardName) < 0) {
						if(MessageDialog.openQuestion(editor.getSite().getShell(), SystemSetupUIMessages.SystemSetupUIPlugin_SetupPropertyListDetails_recommendDialog_title, MessageFormat.format(SystemSetupUIMessages.SystemSetupUIPlugin_SetupPropertyListDetails_recommendDialog_message,new Object[] {oldBoardName, newBoardName})))
							model.renameBoard(selectedItem, newBoardName);
					}
				}
			}
			// Undo info is saved after any rename so the undo step covers the final state.
			saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_undoChange);
		}
	}
	
	// -----------------------------------------------------------
	// IFilteredListPropertyDataProvider methods
	// -----------------------------------------------------------
	
	/**
	 * Returns the list of elements for the tree content for a filtered list property.
	 */
	public Object[] getListElements(Object id) {
		return ((FilteredListProperty) id).elements;
	}

	// -----------------------------------------------------------
	// IChoicePropertyDataProvider methods
	// -----------------------------------------------------------

    public String[] getChoices(Object id) {
    	return ((DropListProperty)id).choices;
	      }
    
    /* IDefaulChoicePropertyDataProvider methods */
    /**
     * Returns the default value of the property.
     */
    public String getDefaultChoiceValue(Object id) {
		return ((DropListProperty)id).getDefaultChoiceValue();
	}

    /**
     * Returns the default label of the property.
     */
	public String getDefaultChoiceLabel(Object id){
		return ((DropListProperty)id).getDefaultChoiceLabel();
	}

	    
    public void setFlag(Object id, boolean value) {
			// Assumes at least two choices; whichever position holds "Yes" is the value for true.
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
			// Only "Yes", ignoring case, reads as true; null or anything else is false.
			if(result != null && result.compareToIgnoreCase("Yes") == 0) //$NON-NLS-1$
				return true;
			else
				return false;
		}

	public String validateInput (Object id, String input) {
		return model.validatePropertyInput(((AbstractProperty) id).id, input);
	}

	private void saveUndoInfo(String message) {
		editor.saveUndoInfo(message);
	}

}

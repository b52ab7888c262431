/*
 * Shows a system setup document as a master tree of setup items beside a details page of property
 * fields for the selected item. The block's page provider builds a new SetupPropertyListDetails
 * for each selected object and uses that page itself as the page key. createFormContent builds the
 * block before firing the first tree selection, then listens to the model so changed nodes are
 * refreshed in the tree and, when the changed object is the current selection, in its details
 * page. Problem markers carrying a "location" attribute are resolved back to a tree item and
 * selected.
 */
package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.ui.forms.MasterTreeDetailsBlock;
import com.ti.ccstudio.ui.forms.editors.AbstractFormEditor;
import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;
import com.ti.ccstudio.ui.forms.editors.TreeSection;

import java.util.ArrayList;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.IGotoMarker;

/**
 * Page showing System Setup.
 */
public class SystemSetupPage extends AbstractFormPage implements IGotoMarker {

	/**
	 * Set only when the block creates its master section inside createFormContent, so it is null
	 * until then; refresh and updateActions check for that.
	 */
	private SystemSetupSection systemSetupTreeSection;

	/**
	 * Id for the SystemSetupPage
	 */
	public static final String PAGE_ID = "SystemSetupPage"; //$NON-NLS-1$
	private SystemSetupBlock block = new SystemSetupBlock();

    private Action saveAction;

    /**
     * Details block used by the SystemSetupPage to contain sections and properties
     * 
     */
    public class SystemSetupBlock extends MasterTreeDetailsBlock 
    {
    	/**
    	 * Default Constructor
    	 */
    	public SystemSetupBlock() {
            super(SystemSetupPage.this);
    	}
    	
        @Override
		protected TreeSection createMasterTreeSection(IManagedForm managedForm,
                Composite parent) {
    		// Stored on the page so the change listener, refresh, gotoMarker and updateActions can
    		// reach the tree after the block has built it.
    		systemSetupTreeSection = new SystemSetupSection(getPage(), parent);
        	return systemSetupTreeSection;
        }

        @Override
		protected void registerPages(DetailsPart detailsPart) {
            // Keys are never reused, so older pages are disposed rather than cached.
            detailsPart.setPageLimit(1);
            detailsPart.setPageProvider(new IDetailsPageProvider() {
                @Override
				public Object getPageKey(Object object) {
                    // Each call builds a new details page and returns it as the key, so no two
                    // selections share a key; getPage below just casts the key back.
                    return createPropertyListDetails(object);
                }
                @Override
				public IDetailsPage getPage(Object key) {
                    return (IDetailsPage)key;
                }
            });
        }
    }
			
	/**
	 * Create the page on the given editor
	 * @param editor The system setup editor
	 */
	public SystemSetupPage(AbstractFormEditor editor) {
		super(editor, PAGE_ID, SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_tabName);
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		super.createFormContent(managedForm);
		ScrolledForm form = managedForm.getForm();
		form.setText(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_title);
		// Must come before fireSelection, because the tree section field is assigned only while
		// the block creates its content.
		block.createContent(managedForm);

		// Select the first item in the tree
		systemSetupTreeSection.fireSelection();
        
		getModel().addChangedListener(new SystemSetupEditor.IChangedListener() {

			@Override
			public void changedEvent(Object e, boolean children) {
				// The tree node is refreshed for every change, whether or not it touches children.
				systemSetupTreeSection.refreshNode(e, children);
				// The details page is rebuilt only for a change to the object's own properties,
				// and only when that object is the first element of the editor's current
				// selection.
				if (!children && (e != null)) {
					ISelection selection = getPDEEditor().getSelection();
					if (selection != null && !selection.isEmpty()
							&& selection instanceof IStructuredSelection) {
						IStructuredSelection ss = (IStructuredSelection) selection;
						if (ss.getFirstElement() == e)
							block.refresh(systemSetupTreeSection,e);
					}
				}
			}

			@Override
			public void expandEvent(Object e, boolean children) {
				systemSetupTreeSection.expandNode(e, children);
			}
		});
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(form.getContent(), "com.ti.ccstudio.system.setup.ui.systemSetupEditor_help"); //$NON-NLS-1$
	}
	
	/**
	* Refresh the tree viewer
	*/
	public void refresh() {
		// Refresh the tree
		if (systemSetupTreeSection != null) {
			systemSetupTreeSection.refresh();
		}
	}

	/**
	 * Creates widgets for the details section.
	 * 
	 * @param key The current key
	 * @return The detail page that corresponds to the given key
	 */
	private IDetailsPage createPropertyListDetails(Object key) {
		SystemSetupEditor model = getModel();
		// The display name is used twice: appended to the description, then capitalized and
		// suffixed for the title. For a name "cpu", the description ends "<details message> cpu."
		// and the title becomes "Cpu <title message>".
		StringBuilder name = new StringBuilder(model.getIconNameToDisplay(key));
		String desciption = model.getNodeDescriptionToDisplay(key);
		// The blank line is added only when the node has its own description, so an empty one
		// leaves no leading gap.
		if (desciption.length() > 0) {
			desciption += "\n\n"; //$NON-NLS-1$
		}
		desciption += SystemSetupUIMessages.SystemSetupUIPlugin_PropertyListDetails_description;
		desciption = desciption + " ";//$NON-NLS-1$
		desciption = desciption + name;
		desciption = desciption + "."; //$NON-NLS-1$
		name.replace(0, 1, name.substring(0, 1).toUpperCase());
		name.append(" "); //$NON-NLS-1$
		name.append(SystemSetupUIMessages.SystemSetupUIPlugin_PropertyListDetails_title); 
		SetupPropertyListDetails detailPage = new SetupPropertyListDetails(name.toString(), desciption,
				(MultiPageXMLEditor) getEditor());
		ArrayList<SystemSetupEditor.AbstractProperty> content = model.getProperties(key);
		// The fields are built here once per page; a later change to the same object goes through
		// block.refresh in the change listener.
		detailPage.createPropertyFields(content);
		return detailPage;
	}
	
	private SystemSetupEditor getModel() {
		return ((MultiPageXMLEditor)getEditor()).getSystemSetup();
	}

	/**
	 * If an existing marker was selected, go to this selection, otherwise do nothing
	 * @param marker IMarker to goto
	 */
	@Override
	public void gotoMarker(IMarker marker) {
		if (marker != null) {
			try {
				// Only a String location is resolved by the model; other values, an unresolved
				// location or a CoreException leave the tree selection unchanged.
				Object location = marker.getAttribute("location"); //$NON-NLS-1$

				if (location != null && location instanceof String) {
					Object itemToSelect = getModel().findErrorLocation((String)location);
					if (itemToSelect != null) {
						systemSetupTreeSection.setViewerSelection(new StructuredSelection(itemToSelect));
					}
				}
			} catch (CoreException e) {
				// Do nothing
			}
		}
	}

	public void updateActions() {
		if(systemSetupTreeSection != null) systemSetupTreeSection.updateActions();		
	}

}

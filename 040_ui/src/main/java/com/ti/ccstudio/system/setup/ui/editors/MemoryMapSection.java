/*
 * Builds the master tree of the memory map page: it shows the system setup model's tree and passes
 * each selection to the editor so the details side can follow it. createClient must run before
 * fireSelection or refreshNode, because it creates the actions and stores the tree viewer they
 * use. The model is always reached through the page's editor, cast to MultiPageXMLEditor.
 */
package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;
import com.ti.ccstudio.ui.forms.editors.TreeSection;
import com.ti.ccstudio.ui.forms.parts.TreePart;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class MemoryMapSection extends TreeSection {
	private TreeViewer extensionTree;
	private Action addItemAction;
	private Action upItemAction;
	private Action downItemAction;

	/**
	 * Constructor for the MemoryMapSection
	 * @param page
	 * @param parent
	 */
	public MemoryMapSection(AbstractFormPage page, Composite parent) {
		// The label array lays out the side buttons, with a null entry between add and the two
		// move buttons; the third argument, 0, is passed through to TreeSection.
		super(page, parent, 0, 
				new String[] { SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_add, 
				               null, 
				               SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_up, 
				               SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_down });

		getSection().setText(SystemSetupUIMessages.SystemSetupUIPlugin_MemoryMapTreeSection_title);

		handleDefaultButton = false;
	}
	
	protected void createClient(Section section, FormToolkit toolkit) {
		// Actions are built before the viewer exists, so updateButtons, which runs on the first
		// selection, and the context menu both find them non-null.
		createActions();
		Composite container = createClientContainer(section, 2, toolkit);
		TreePart treePart = getTreePart();

		// SWT.MULTI lets the user select several nodes; the editor receives the whole selection,
		// while updateButtons gets only its first element.
		createViewerPartControl(container, SWT.MULTI, 2, toolkit);
		extensionTree = treePart.getTreeViewer();

		toolkit.paintBordersFor(container);
		section.setClient(container);
	}
	
	protected void selectionChanged(IStructuredSelection selection) {
		// Forwarding the selection to the editor lets other code that reads editor.getSelection(),
		// such as a property data provider, see the current node.
		getPage().getPDEEditor().setSelection(selection);
		updateButtons(selection.getFirstElement());
	}

	protected void handleDoubleClick(IStructuredSelection selection) {}

	protected void buttonSelected(int index) {
		switch (index) {
			case 0:
				handleNew();
				break;
			case 1:
				handleAdd();
				break;
			case 3:
				handleUp();
				break;
			case 4:
				handleDown();
				break;
		}
	}

	private void updateButtons(Object selection) {
		boolean enableAdd = true;
		boolean enableUp = false;
		boolean enableDown = false;

		getTreePart().setButtonEnabled(1, enableAdd);
		getTreePart().setButtonEnabled(3, enableUp);
		getTreePart().setButtonEnabled(4, enableDown);

		addItemAction.setEnabled(enableAdd);
		upItemAction.setEnabled(enableUp);
		downItemAction.setEnabled(enableDown);
	}
	
	private void createActions() {
		addItemAction = new Action(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_add) {
			public void run() {
				handleAdd();
			}
		};
		addItemAction.setImageDescriptor(SystemSetupUIPlugin.getImageDescriptor("add.gif")); //$NON-NLS-1$
		upItemAction = new Action(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_moveUp) {
			public void run() {
				handleUp();
			}
		};
		downItemAction = new Action(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_moveDown) {
			public void run() {
				handleDown();
			}
		};
	}

	@Override
	protected void fillContextMenu(IMenuManager manager) {		
		manager.add(addItemAction);
		manager.add(upItemAction);
		manager.add(downItemAction);
		super.fillContextMenu(manager);
	}
	
	private void handleAdd() {}
	private void handleNew() {}
	private void handleUp() {}
	private void handleDown() {}
	
	
	public void refresh() {
		// Resetting the input to the model root rebuilds the whole tree, and expandAll then opens
		// every level so no node stays collapsed after a refresh.
		TreeViewer t= getTreePart().getTreeViewer();
		t.setInput(getModel().getRoot());
		t.expandAll();
	}
	
	void fireSelection() {
		 // Re-applying the viewer's own selection makes it notify its listeners again, so the
		 // details part shows the page for the node already selected; the page calls this right
		 // after building its content.
		 extensionTree.setSelection(extensionTree.getSelection());
	}

	/**
	 * @param nodeChanged element which has the information that changed
	 * @param refreshChildren change on child node
	 */
	public void refreshNode(Object nodeChanged, boolean refreshChildren) {
		// A null node stands for the whole tree, starting at the model root.
		if (nodeChanged == null)
			nodeChanged = getModel().getRoot();

		// update only redraws the node's label and icon, while refresh also rereads its children.
		if (!refreshChildren)
			extensionTree.update(nodeChanged, null);
		else
			extensionTree.refresh(nodeChanged);
		}

	/**
	 * Fails with a ClassCastException if the page's editor is not a MultiPageXMLEditor.
	 */
	private SystemSetupEditor getModel() {
		return ((MultiPageXMLEditor)getPage().getEditor()).getSystemSetup();
	}
	
}

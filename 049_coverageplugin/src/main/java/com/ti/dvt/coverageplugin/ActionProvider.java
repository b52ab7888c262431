/*
 * Supplies one context-menu action, created once per provider instance by createAction, to the
 * view named DataStructureProfiling, placed after the Copy entry inside a submenu; the provider ID
 * is read back from the action's definition ID, so it is "Test".
 */
package com.ti.dvt.coverageplugin;

import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class ActionProvider implements IActionProvider {

	/**
	 * The initializer runs createAction, which loads its icon through
	 * Activator.getImageDescriptor, so the plug-in's shared instance must already be started when
	 * this provider is constructed.
	 */
	Action action  = createAction();

	public String getViewName() {
		return "DataStructureProfiling";
	}
	public static Action createAction(){
		Action mergeAction = new Action(){
			public void run(){
				
			}
		};
		
		ImageDescriptor processImage = Activator.getImageDescriptor("icons/codecoverage_merge.gif");		
		mergeAction.setImageDescriptor(processImage);
		mergeAction.setText("Test");
		mergeAction.setToolTipText("Test");
		mergeAction.setActionDefinitionId("Test");
		mergeAction.setId("hellow");
		
		return mergeAction;
		
	}
	
	@Override
	public Action[] getActions(IPane pane) {
		
		return new Action[]{action};
	}

	@Override
	public String getProviderID() {
		return action.getActionDefinitionId();
	}

	@Override
	public int getMenuType() {
		return IActionProvider.CONTEXT_MENU;
	}
	
	@Override
	public int getOperation() {
		return 0;		
	}
	
	@Override
	public String getSubMenu() {
		return "test submenu";
	}

	public String getGroup() {
		return null;
	}

	@Override
	public String getInsertAfter() {
		return "Copy";
	}

	@Override
	public String getInsertBefore() {
		return null;
	}

}

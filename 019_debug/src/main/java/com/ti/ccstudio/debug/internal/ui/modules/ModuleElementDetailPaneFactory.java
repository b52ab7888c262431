/*
 * Offers the module element detail pane only when exactly one element is selected and it wraps
 * either an element or a module data-model context. getDetailPaneTypes and getDefaultDetailPane
 * apply the same test, so the pane is the default exactly when it is offered. The workbench then
 * passes the pane id back to createDetailPane, getDetailPaneName and getDetailPaneDescription,
 * which answer only for that id. Name and description return the same message.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.service.contexts.modules.IElement;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IModules;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.debug.ui.IDetailPaneFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This is the factory for details panes for the Modules view. It applies when
 * a single module or module element is selected in the tree.
 */
public class ModuleElementDetailPaneFactory implements IDetailPaneFactory {

	@Override
	public Set getDetailPaneTypes(IStructuredSelection selection) {
		// The set stays empty when the selection has zero or several elements, or when the single
		// element is not a data-model context wrapping an element or module, so this factory
		// offers no pane.
		Set set = new HashSet();
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (element instanceof IDMVMContext) {
				IDMContext dmContext = ((IDMVMContext) element).getDMContext();
				if (dmContext instanceof IElement) {
					set.add(ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID);
				} else if (dmContext instanceof IModules.IModuleDMContext) {
					set.add(ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID);
				}
			}
		}
		return set;
	}

	@Override
	public String getDefaultDetailPane(IStructuredSelection selection) {
		// Uses the same test as getDetailPaneTypes, so for any selection this returns the pane id
		// or null consistently with the offered set.
		if (selection.size() == 1) {
			Object element = selection.getFirstElement();
			if (element instanceof IDMVMContext) {
				IDMContext dmContext = ((IDMVMContext) element).getDMContext();
				if (dmContext instanceof IElement) {
					return ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID;
				}
				if (dmContext instanceof IModules.IModuleDMContext) {
					return ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID;
				}
			}
		}
		return null;
	}

	@Override
	public IDetailPane createDetailPane(String paneID) {
		// Any other id gives null; equals is called on the constant, so a null paneID returns null
		// instead of throwing.
		if (ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID.equals(paneID)) {
			return new ModuleElementDetailPane();
		}
		return null;
	}

	@Override
	public String getDetailPaneName(String paneID) {
		if (ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID.equals(paneID)) {
			return CCSDebugUIMessages.Modules_view_element_detail_pane_name;
		}
		return null;
	}

	@Override
	public String getDetailPaneDescription(String paneID) {
		if (ModuleElementDetailPane.MODULE_ELEMENT_PANE_ID.equals(paneID)) {
			return CCSDebugUIMessages.Modules_view_element_detail_pane_name;
		}
		return null;
	}

}

/*
 * Shows the profile configurations from the plug-in's configurations file in a one-row-selection
 * table and marks the one active for the current debug task. Each label and each double click look
 * up the current task again through ProfileUtil, so the mark follows whichever task is current
 * when the table redraws. A double click stores the chosen name in that task's history and then
 * calls refresh, which rereads the file and redraws every label.
 */
package com.ti.dvt.profile.views;

import com.ti.dvt.profile.AClass;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ProfileUtil;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * The profile configurations: the active one of the current debug task is marked, and a double
 * click makes a configuration the active one.
 */
public class ConfigurationsView extends ViewPart {

	public static final String ID = "com.ti.dvt.profile.views.ConfigurationsView"; //$NON-NLS-1$

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Model model = (Model) element;
				// The active name is fetched for each label; matching is by name, so with Cycles
				// active its row reads "Cycles (active)" and the others show their bare names.
				String active = getHistory().getActive();
				return model.getName().equals(active) ? model.getName() + " (active)" : model.getName(); //$NON-NLS-1$
			}
		});
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Model model = (Model) ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (model != null) {
					getHistory().changeActive(model.getName());
					// Setting the input again redraws all labels, which is how the mark moves to
					// the new active configuration.
					refresh();
				}
			}
		});
		refresh();
	}

	private LaunchHistory getHistory() {
		return AClass.getDefault().getLaunchHistorySystem().getHistory(ProfileUtil.getTaskFullName());
	}

	/**
	 * Reads the configurations again and shows them.
	 */
	public void refresh() {
		viewer.setInput(AClass.getDefault().getModelSystem().getElements());
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}

package com.ti.ccstudio.scripting.console.internal;

import com.ti.ccstudio.scripting.console.control.ConsoleControl;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Javascript console view.
 */
public class ConsoleView extends ViewPart {
	private ConsoleControl fConsoleCtrl;

	public ConsoleView() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	public void dispose() {
		super.dispose();
		// fConsoleCtrl is set only in createPartControl, so dispose before that point throws a
		// NullPointerException.
		fConsoleCtrl.dispose();
	}

	/**
	 * Creates the original control for this view and sets help contexts
	 */
	public void createPartControl(Composite parent) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				Activator.PLUGIN_ID + ".consoleView_help"); //$NON-NLS-1$

		setupControls(parent);
		configureToolBar(getViewSite().getActionBars().getToolBarManager());
		configureLocalMenu(getViewSite().getActionBars().getMenuManager());

		IWorkbenchSiteProgressService svc = getSite()
				.getAdapter(IWorkbenchSiteProgressService.class);

		// Adapter setup and the Rhino start run in a background system job, which keeps the UI
		// thread free and hides the job from the progress UI.
		svc.schedule(new Job("Initialize Console Control") { //$NON-NLS-1$
			{
				setSystem(true);
			}

			protected IStatus run(IProgressMonitor monitor) {
				// initAdapters must come before execRhinoAdaptor.
				fConsoleCtrl.initAdapters();
				fConsoleCtrl.execRhinoAdaptor();

				return Status.OK_STATUS;
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#showBusy(boolean)
	 */
	public void showBusy(boolean busy) {
		super.showBusy(busy);
	}

	/**
	 * Sets focus for this view.
	 */
	public void setFocus() {
		fConsoleCtrl.getCtrlText().setFocus();
	}

	/**
	 * Constructs the controls used within this console view.
	 */
	protected void setupControls(Composite parent) {
		fConsoleCtrl = new ConsoleControl(parent, this);
	}

	/**
	 * Returns the console control
	 */
	public StyledText getControl() {
		return fConsoleCtrl.getCtrlText();
	}

	public ConsoleControl getConsoleControl() {
		return fConsoleCtrl;
	}

	/**
	 * Sets up the Tool Bar and Actions for this View
	 */
	protected void configureToolBar(IToolBarManager mgr) {
		mgr.add(new GroupMarker(IConsoleConstants.ADDITION_GROUP));
		mgr.add(new GroupMarker(IConsoleConstants.INTERNAL_GROUP));
	}

	/**
	 * Sets up the Local Menu and Actions for this View
	 */
	protected void configureLocalMenu(IMenuManager mgr) {
		mgr.add(new GroupMarker("defaultFilterGroup")); //$NON-NLS-1$
		mgr.add(new Separator());
		mgr.add(new GroupMarker("additionalFilterGroup")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setContentDescription(java.lang.String)
	 */
	public void setContentDescription(String description) {
		// the superclass does not accept a null description
		if (description == null)
			description = ""; //$NON-NLS-1$
		super.setContentDescription(description);
	}
}

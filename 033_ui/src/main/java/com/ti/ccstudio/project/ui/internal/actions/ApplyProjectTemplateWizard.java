/*
 * Applies a project template to an existing managed-build project through two pages: a template
 * selection page and a template settings page, both built for the project's device. The selection
 * page wraps a TemplateSelector that also reads the settings page, so completeness and the Next
 * button depend on both pages. On Finish, the user's input is captured into a project modification
 * command, which the project modifier runs inside the wizard container. Errors are collected in a
 * callback and shown in one summary dialog; only an ERROR severity keeps the wizard open.
 */
package com.ti.ccstudio.project.ui.internal.actions;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.model.ExistingProjectAttributesProvider;
import com.ti.ccstudio.project.core.services.ProjectModifier;
import com.ti.ccstudio.project.core.services.ProjectModifier.CCSProjectModificationCommand;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.widgets.TemplateSelector;
import com.ti.ccstudio.project.ui.internal.wizards.project.TemplateSettingsPage;
import com.ti.common.project.core.internal.initializer.IProjectAttributesProvider;
import com.ti.common.project.core.services.CommonServiceCallback;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard that applies a project template to an existing managed-build project.
 */
public class ApplyProjectTemplateWizard extends Wizard {

	/**
	 * The first page. It holds the settings page so that its own completeness and Next state can
	 * take that page into account.
	 */
	private class TemplatesPage extends WizardPage {

		private final TemplateSettingsPage page_TemplateSettings;
		private final TemplateSelector templateSelector;

		public TemplatesPage(TemplateSettingsPage templateSettingsPage, IProjectAttributesProvider attributesProvider, Device device) {
			super(CommonProjectUIMessages.projectTemplatesPage_title);
			setTitle(CommonProjectUIMessages.projectTemplatesPage_title);
			setDescription(CommonProjectUIMessages.projectTemplatesPage_description);

			this.page_TemplateSettings = templateSettingsPage;
			// The selector gets the settings page, the project's attributes and its device.
			this.templateSelector = new TemplateSelector(templateSettingsPage, attributesProvider, device);
		}

		@Override
		public void dispose() {
			// Disposes the selector together with the page.
			this.templateSelector.dispose();
		}

		@Override
		public void createControl(Composite parent) {
			Composite cmp = new Composite(parent, SWT.NONE);
			cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			cmp.setLayout(new GridLayout());
			setControl(cmp);

			// The selector's controls are created, initialized and post-initialized in that order.
			templateSelector.createControls(cmp);
			templateSelector.initializeControls();
			templateSelector.postInitializeControls();
		}

		/**
		 * Copies the user's template choices into the modification command before it is run.
		 */
		public void captureUserInput(CCSProjectModificationCommand cmd) {
			templateSelector.captureUserInput(cmd);
		}

		@Override
		public boolean isPageComplete() {
			// Complete only when a template choice is complete and the settings page is complete
			// too.
			if (! templateSelector.isComplete()) {
				return false;
			}
			if (! page_TemplateSettings.isPageComplete()) {
				return false;
			}

			return true;
		}

		@Override
		public boolean canFlipToNextPage() {
			if (! super.canFlipToNextPage()) {
				return false;
			}
			// Next stays disabled when the settings page has no tabs, since there would be nothing
			// to show on it.
			if (! page_TemplateSettings.hasTabsToDisplay()) {
				return false;
			}

			return true;
		}
	}

	private TemplatesPage page_Templates;
	private TemplateSettingsPage page_TemplateSettings;
	private IProject project;
	private IManagedProject managedProject;
	private IProjectAttributesProvider attributesProvider;

	public ApplyProjectTemplateWizard(IManagedProject project) {
		// A null project fails the assertion here, before any page is built.
		Assert.isTrue(project != null);
		// The workspace project is derived from the managed project's owner; it is used for the
		// device lookup and for the command.
		this.project = project.getOwner().getProject();
		this.managedProject = project;
		this.attributesProvider = new ExistingProjectAttributesProvider(project, true);
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);

		setWindowTitle(ProjectUIMessages.applyProjectTemplateWizard_title);
		setForcePreviousAndNextButtons(true);
		setNeedsProgressMonitor(true);
	}

	@Override
	public void addPages() {
		// The device is looked up once and shared by both pages.
		Device device = ProjectCoreUtils.getDevice(project);

		this.page_TemplateSettings = new TemplateSettingsPage(device);
		this.page_Templates = new TemplatesPage(page_TemplateSettings, this.attributesProvider, device);

		// The pages are added in this order, which makes template selection the starting page and
		// settings the next one.
		addPage(page_Templates);
		addPage(page_TemplateSettings);

		((WizardDialog) getContainer()).setMinimumPageSize(550, 250);
	}

	@Override
	public boolean canFinish() {
		// Walks the page chain from the starting page through getNextPage. Finish is allowed only
		// when every page in it is complete.
		for (IWizardPage page = getStartingPage(); page != null; page = page.getNextPage()) {
			if (!page.isPageComplete()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public boolean performFinish() {
		final CommonServiceCallback callback = new CommonServiceCallback();

		try {
			// Runs the modification in the UI thread without forking, and it can't be cancelled.
			getContainer().run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// The command is built inside the runnable, so input is captured only when the
					// user presses Finish.
					CCSProjectModificationCommand cmd = new CCSProjectModificationCommand(ApplyProjectTemplateWizard.this.project);
					page_Templates.captureUserInput(cmd);
					try {
						ProjectModifier.INSTANCE.modifyCCSProject(cmd, callback, monitor);
					} catch (CoreException cx) {
						// A CoreException is recorded in the callback instead of being thrown, so
						// it reaches the same summary dialog as other issues.
						callback.handleError(cx.getLocalizedMessage(), -1, new Object[] { cx });
					}
				}
			});
		} catch (InvocationTargetException itx) {
			// The wrapped cause is unwrapped and recorded as an issue like the errors above.
			Throwable t = itx.getCause();
			callback.handleError(t.getLocalizedMessage(), -1, new Object[] { t });
		} catch (InterruptedException e) {
			// An interrupted run returns false, which keeps the wizard open.
			return false;
		}

		// Any recorded issue is shown. Warnings let the wizard close, but an ERROR severity
		// returns false and keeps it open.
		if (!callback.issues.isEmpty()) {
			IStatus status = callback.getMultiStatus();
			ErrorDialog.openError(getShell(), CommonProjectUIMessages.summaryDialog_title, CommonProjectUIMessages.summaryDialog_msg_projectCreation, status);
			if (status.getSeverity() == IStatus.ERROR) {
				return false;
			}
		}

		return true;
	}
}

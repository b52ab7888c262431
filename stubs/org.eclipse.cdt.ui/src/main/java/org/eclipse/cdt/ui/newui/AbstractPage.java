// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.newui.AbstractPage: a property page for a C/C++ project
// or one of its resources, which works on the resource description of the project's active configuration.
package org.eclipse.cdt.ui.newui;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractPage extends PropertyPage {
	/** The kind of event that hands a page or tab a newly shown resource description. */
	public static final int UPDATE = 4;

	/** Whether a configuration is shown by the pages of the open dialog. */
	protected static boolean displayedConfig = false;

	private ICResourceDescription resDesc;

	/** Whether the page shows one set of controls (true) or a set of tabs. */
	protected abstract boolean isSingle();

	/** Hands an event to the page's tabs; the base page has none. */
	protected void forEach(int kind, Object params) {
	}

	/** The resource the page is opened on, or null. */
	public IResource getResource() {
		IAdaptable element = getElement();
		if (element instanceof IResource) {
			return (IResource) element;
		}
		return element != null ? element.getAdapter(IResource.class) : null;
	}

	public IProject getProject() {
		IResource res = getResource();
		return res != null ? res.getProject() : null;
	}

	/** Whether the page's element is a project (and not a folder or file). */
	public boolean isForProject() {
		IResource res = getResource();
		return res != null && res.getType() == IResource.PROJECT;
	}

	public boolean isForFolder() {
		IResource res = getResource();
		return res != null && res.getType() == IResource.FOLDER;
	}

	public boolean isForFile() {
		IResource res = getResource();
		return res != null && res.getType() == IResource.FILE;
	}

	/** Whether the page has an element of a project with a C/C++ description. */
	protected boolean checkElement() {
		IProject project = getProject();
		return project != null && project.isOpen() && CDTPropertyManager.getProjectDescription(this, project) != null;
	}

	/** The resource description of the page's element in the shown configuration. */
	public ICResourceDescription getResDesc() {
		if (resDesc == null) {
			IProject project = getProject();
			if (project != null) {
				ICProjectDescription prjd = CDTPropertyManager.getProjectDescription(this, project);
				if (prjd != null) {
					cfgChanged(prjd.getDefaultSettingConfiguration());
				}
			}
		}
		return resDesc;
	}

	/** Shows the given configuration: finds the element's resource description in it and hands it to the tabs. */
	protected void cfgChanged(ICConfigurationDescription cfgd) {
		if (cfgd == null) {
			return;
		}
		IResource res = getResource();
		ICResourceDescription rd = null;
		if (res != null && res.getType() != IResource.PROJECT) {
			rd = cfgd.getResourceDescription(res.getProjectRelativePath(), false);
		}
		if (rd == null) {
			rd = cfgd.getRootFolderDescription();
		}
		resDesc = rd;
		forEach(UPDATE, rd);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new org.eclipse.swt.layout.GridLayout());
		if (!checkElement()) {
			new Label(c, SWT.NONE).setText("This project has no C/C++ configurations."); //$NON-NLS-1$
		}
		return c;
	}

	@Override
	public boolean performOk() {
		return CDTPropertyManager.performOk(this);
	}

	@Override
	public boolean performCancel() {
		CDTPropertyManager.performCancel(this);
		return true;
	}

	@Override
	public void dispose() {
		CDTPropertyManager.remove(this);
		super.dispose();
	}
}

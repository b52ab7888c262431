package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.ui.internal.CommonProjectUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.ui.properties.BuildPropertyTab;
import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.cdt.ui.newui.EnvironmentTab;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * The base of the project UI's properties pages. A single page makes its own widgets
 * ({@link #doCreateWidgets(Composite)}); any other page shows the tabs contributed to it through
 * the extension point com.ti.common.project.ui.propertyTabs (attribute "parent" = the page's class).
 * The page works on the resource description of the project's active configuration.
 */
public abstract class BasePropertiesPage extends AbstractPage implements IPreferencePageContainer, BuildPropertyTab.ITabHost
{
    /** The tabs of a multi-tab page: build property tabs or environment tabs */
    private final List<Object> tabs = new ArrayList<Object>();

    /**
     * The resource is set as the page element before any contents are made.
     */
    protected BasePropertiesPage(IResource resource)
    {
        setElement(resource);
    }

    /** Whether the page shows its own widgets (true) or tabs */
    @Override
    protected boolean isSingle()
    {
        // Subclasses that show contributed tabs override this to return false; createContents
        // branches on it.
        return true;
    }

    /** Makes the widgets of a single page */
    protected void doCreateWidgets(Composite parent)
    {
    }

    @Override
    protected Control createContents(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        composite.setLayout(gl);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // A page shows either its own widgets or tabs, never both.
        if (isSingle()) {
            doCreateWidgets(composite);
        } else {
            createTabs(composite);
        }
        return composite;
    }

    private void createTabs(Composite parent)
    {
        TabFolder folder = new TabFolder(parent, SWT.NONE);
        folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Only tabs registered for this exact runtime class are shown, so a subclass gets none of
        // those registered for its parent class.
        for (IConfigurationElement e : CommonProjectUIPlugin.getPropertyTabElements(getClass().getName())) {
            Object tab;
            try {
                // A tab that fails to load is logged and skipped, so one bad contribution leaves
                // the other tabs usable.
                tab = e.createExecutableExtension("class"); //$NON-NLS-1$
            } catch (CoreException x) {
                CommonProjectUIPlugin.log(x);
                continue;
            }
            // The host is set before canBeVisible is asked; a tab that cannot be visible gets no
            // tab item and is not kept.
            if (tab instanceof BuildPropertyTab) {
                ((BuildPropertyTab) tab).setHost(this);
                if (!((BuildPropertyTab) tab).canBeVisible()) {
                    continue;
                }
            } else if (!(tab instanceof EnvironmentTab)) {
                continue;
            }
            TabItem item = new TabItem(folder, SWT.NONE);
            item.setText(e.getAttribute("name")); //$NON-NLS-1$
            Composite area = new Composite(folder, SWT.NONE);
            item.setControl(area);
            if (tab instanceof BuildPropertyTab) {
                ((BuildPropertyTab) tab).createTabControls(area);
            } else {
                ((EnvironmentTab) tab).createTabControls(area);
            }
            // Only tabs whose controls exist are kept, so every kept tab can take events.
            tabs.add(tab);
        }
        // Tabs get their first UPDATE only once all exist; without a resource description they get
        // none here.
        ICResourceDescription rd = getResDesc();
        if (rd != null) {
            forEach(UPDATE, rd);
        }
    }

    /** Hands the event to the tabs; UPDATE of this stand-in's page maps to the tabs' own UPDATE */
    @Override
    protected void forEach(int kind, Object params)
    {
        // Only UPDATE is passed on; every other kind is dropped.
        if (kind == UPDATE) {
            sendToTabs(BuildPropertyTab.UPDATE, params);
        }
    }

    private void sendToTabs(int kind, Object data)
    {
        for (Object tab : tabs) {
            if (tab instanceof BuildPropertyTab) {
                ((BuildPropertyTab) tab).handleTabEvent(kind, data);
            } else {
                ((EnvironmentTab) tab).handleTabEvent(kind, data);
            }
        }
    }

    /** The tabs of a multi-tab page */
    public List<Object> getTabs()
    {
        return tabs;
    }

    @Override
    public boolean isForProject()
    {
        return super.isForProject();
    }

    @Override
    protected void performApply()
    {
        ICResourceDescription rd = getResDesc();
        if (rd != null) {
            // The same description goes as both elements of the APPLY pair.
            sendToTabs(BuildPropertyTab.APPLY, new ICResourceDescription[] { rd, rd });
        }
        super.performOk();
    }

    @Override
    public boolean performOk()
    {
        // Tabs handle OK before the base page's own OK handling.
        sendToTabs(BuildPropertyTab.OK, null);
        return super.performOk();
    }

    @Override
    protected void performDefaults()
    {
        sendToTabs(BuildPropertyTab.DEFAULTS, getResDesc());
        super.performDefaults();
    }

    // IPreferencePageContainer: the pages shown inside this one (e.g. option viewers) report to the dialog

    @Override
    public void updateButtons()
    {
        // The container is null until the page is in a dialog; updates are dropped until then.
        if (getContainer() != null) {
            getContainer().updateButtons();
        }
    }

    @Override
    public void updateMessage()
    {
        if (getContainer() != null) {
            getContainer().updateMessage();
        }
    }

    @Override
    public void updateTitle()
    {
        if (getContainer() != null) {
            getContainer().updateTitle();
        }
    }
}

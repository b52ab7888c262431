/*
 * Properties page for build settings of a resource, reachable only through its nested Node, which
 * supplies the page id and builds the page. Its title is passed through the dynamic page manager
 * each time it is read. Before the base class adds its buttons, the button row is widened and gets
 * a link to the general settings page and a spacer.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.ui.internal.properties.BasePropertiesPage;
import com.ti.common.project.ui.internal.properties.BasePropertyNode;

import org.eclipse.core.resources.IResource;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class BuildSettingsPage extends BasePropertiesPage
{
    // - Type Definitions -------------------------------------------------------------------------

    /** Property node that hosts the build settings page. */
    public static class Node extends BasePropertyNode
    {
        // - Constructors -------------------------------------------------------------------------

        public Node(IResource resource)
        {
            super("com.ti.ccstudio.project.ui.properties.build");

            // The page constructor is private, so this node is the only way to create the page.
            setPage(new BuildSettingsPage(resource));
        }


        // - Object Property Access ---------------------------------------------------------------

        @Override
        public String getLabel()
        {
            return "02"; //$NON-NLS-1$
        }
    }


    // - Constructors -----------------------------------------------------------------------------

    /** Creates an instance of this page. */
    private BuildSettingsPage(IResource resource)
    {
        super(resource);
        // Stores the plain title, while getTitle below returns the composed form.
        setTitle(ProjectUIMessages.buildSettingsPage_title);
    }


    // - Object Property Access -------------------------------------------------------------------

    @Override
    public String getTitle()
    {
        // Wraps the same base title through the dynamic page manager on every call, so the shown
        // title can change without calling setTitle again.
        return DynamicPropertiesPageManager.INSTANCE.composeDynamicPageTitle(ProjectUIMessages.buildSettingsPage_title);
    }


    // - Structural Method Implementations --------------------------------------------------------
    
    @Override
    protected boolean isSingle()
    {
        return false;
    }

    @Override
    protected void contributeButtons(Composite parent)
    {
        ((GridLayout) parent.getLayout()).numColumns += 2;
        ((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
        ((GridData) parent.getLayoutData()).grabExcessHorizontalSpace = true;

        Link lnk = new Link(parent, SWT.NONE);
        lnk.setText(NLS.bind(
            ProjectUIMessages.generalSettingsPage_link, ProjectUIMessages.generalSettingsPage_title));
        // Fills its column and grabs extra width, which pushes the base buttons added later to the
        // right edge.
        lnk.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        // Opening the page only works when the container is an IWorkbenchPreferenceContainer,
        // since the cast throws otherwise.
        lnk.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                ((IWorkbenchPreferenceContainer) getContainer()).openPage(
                    "com.ti.ccstudio.project.ui.properties.general", null);
            }
        });

        // The two columns added above hold this spacer and the link, so the base buttons keep
        // their own columns.
        Label spacer = new Label(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalIndent = 15;
        spacer.setLayoutData(gd);

        // Called last so the base buttons follow the link and spacer in the row.
        super.contributeButtons(parent);
    }
}

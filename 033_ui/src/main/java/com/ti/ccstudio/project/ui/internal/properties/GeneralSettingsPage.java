package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.ui.internal.properties.BasePropertyNode;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;

import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * The type <code>GeneralSettingsPage</code> provides properties page for
 * general project configuration settings.
 */
public class GeneralSettingsPage extends ConfigurationPropertiesPage
{
    //
    // Nested Types
    //

    /**
     * The node class.
     */
    public static class Node extends BasePropertyNode
    {
        /**
         * Constructs a <code>Node</code> object.
         *
         * @param target The target project.
         */
        public Node(IProject target)
        {
            super("com.ti.ccstudio.project.ui.properties.general"); //$NON-NLS-1$

            // The node builds its own page, which is why the page constructor can stay private.
            setPage(new GeneralSettingsPage(target));
        }

        @Override
        public String getLabel()
        {
            return "01"; //$NON-NLS-1$
        }
    }

    //
    // Constructor
    //

    /**
     * Constructs a <code>GeneralSettingsPage</code> object.
     *
     * @param target The target project.
     */
    private GeneralSettingsPage(IProject target)
    {
        super(target);

        // Sets the plain title up front; getTitle overrides what is shown later.
        setTitle(ProjectUIMessages.generalSettingsPage_title);
    }

    //
    // ConfigurationPropertiesPage Overrides
    //

    @Override
    public String getTitle()
    {
        // The title is composed on every call rather than read from the value set in the
        // constructor, so the page manager can decorate it with its current state.
        return DynamicPropertiesPageManager.INSTANCE
                .composeDynamicPageTitle(ProjectUIMessages.generalSettingsPage_title);
    }

    @Override
    protected void performApply()
    {
        super.performApply();

        // The Apply may have given the configuration new tools: the tool pages are made for them
        DynamicPropertiesPageManager.INSTANCE.refresh();
    }

    /**
     * Returns null while the page viewer holds no user data, so callers must handle a page that
     * has not been filled in yet.
     */
    @Override
    public ProjectAttributes getProjectAttributes()
    {
        Map<String, Object> userData = pageViewer.getUserData();

        if (userData == null)
        {
            return null;
        }

        return ProjectAttributes.createFrom(userData);
    }
}

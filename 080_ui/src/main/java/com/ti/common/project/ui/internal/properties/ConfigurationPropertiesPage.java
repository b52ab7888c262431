/*
 * Builds a project properties page from a viewer of contributions, with an area for injected pages
 * below them, and turns their messages into the page's error, message and validity. The
 * constructor makes the viewer and registers a listener, so each update the viewer reports to its
 * listeners refreshes the page's messages. doCreateWidgets must run before pages are injected, and
 * it starts the viewer from the displayed configuration when there is one. performDefaults,
 * performOk and performApply act on the viewer only when it has a configuration. Saving takes one
 * of two paths: trivial changes saved by each contribution, or user data applied through the
 * configuration initializer using a temporary clone, followed by custom saves.
 */
package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;
import com.ti.common.project.ui.internal.dialogs.IInjectedPage;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A properties page of the settings of a project's configuration (device, tools, connection,
 * ...), made of the contributions registered with the extension point
 * com.ti.common.project.ui.configurationPropertiesPageContributions. Settings that need the
 * configuration initializer are applied through it when the page is saved.
 */
public class ConfigurationPropertiesPage extends BasePropertiesPage
{
    /** The viewer of the page's contributions */
    protected final ConfigurationPropertiesPageViewer pageViewer;

    /** The pages the contributions injected, with their controls */
    private final Map<IInjectedPage, Control> injectedPages = new LinkedHashMap<IInjectedPage, Control>();

    /** The area of the injected pages, below the contributions */
    private Composite injectedArea;

    private final IProject project;

    public ConfigurationPropertiesPage(IProject project)
    {
        super(project);
        this.project = project;
        this.pageViewer = new ConfigurationPropertiesPageViewer(this);
        // Each viewer update recomputes the page's error, validity and message from the viewer and
        // the injected pages.
        this.pageViewer.addUpdateListener(new BasePropertiesPageViewer.IUpdateListener()
        {
            @Override
            public void handleUpdate()
            {
                updatePageMessages();
            }
        });
    }

    public ConfigurationPropertiesPageViewer getViewer()
    {
        return pageViewer;
    }

    public IProject getProject()
    {
        return project;
    }

    /** The attributes of the project as the page shows them, or null when not known */
    public ProjectAttributes getProjectAttributes()
    {
        return null;
    }

    /** The configuration the page shows: the one of the page's resource description */
    protected IConfiguration getDisplayedConfiguration()
    {
        ICResourceDescription rd = getResDesc();
        if (rd != null) {
            return ManagedBuildManager.getConfigurationForDescription(rd.getConfiguration());
        }
        // Without a resource description, the page falls back to the project's active build
        // configuration.
        return CTIProjectCoreUtils.getActiveBuildConfiguration(project);
    }

    @Override
    protected void doCreateWidgets(Composite parent)
    {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout());
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        pageViewer.createContents(area);

        // This area is made after the contributions' controls, so injected pages sit below them in
        // the grid; zero margins line them up with the contributions.
        injectedArea = new Composite(area, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        injectedArea.setLayout(gl);
        injectedArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        // The viewer is reset only when there is a configuration, starting from its current values
        // rather than defaults; otherwise the viewer keeps a null configuration and the perform
        // methods skip saving.
        IConfiguration configuration = getDisplayedConfiguration();
        if (configuration != null) {
            pageViewer.reset(configuration, false);
        }
    }

    /** Shows a page of a contribution below the contributions and returns it */
    public IInjectedPage addInjectedPage(IInjectedPage page)
    {
        // A page that is already shown is returned unchanged, so adding it twice makes no second
        // control.
        if (injectedPages.containsKey(page)) {
            return page;
        }
        // Precondition: doCreateWidgets has run, because the controls go into injectedArea.
        Control control = page.createControls(injectedArea);
        // The page is registered before initializeControls, so any message update during
        // initialization already sees it.
        injectedPages.put(page, control);
        page.initializeControls();
        // A null control still stays in the map, so the page still counts for messages and
        // disposal.
        if (control != null) {
            control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        }
        // layout(true, true) lays out the whole subtree again, so the new control gets its space.
        injectedArea.layout(true, true);
        return page;
    }

    public void removeInjectedPage(IInjectedPage page)
    {
        // For a page that is not shown, remove returns null, and only the layout is redone.
        Control control = injectedPages.remove(page);
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
        // This guard allows the call before the widgets exist or after they are disposed.
        if (injectedArea != null && !injectedArea.isDisposed()) {
            injectedArea.layout(true, true);
        }
    }

    /** Shows the viewer's most severe message; an error makes the page invalid */
    public void updatePageMessages()
    {
        // The viewer's error wins; otherwise the first non-null error among injected pages, in the
        // order they were added, is used. For example, a null viewer error with an MPU page error
        // x added before an IPE page error y gives x.
        String error = pageViewer.getErrorMessage();
        if (error == null) {
            for (IInjectedPage page : injectedPages.keySet()) {
                if ((error = page.getErrorMessage()) != null) {
                    break;
                }
            }
        }
        setErrorMessage(error);
        setValid(error == null);
        // Warnings and info come only from the viewer. A warning hides any info, and with neither,
        // the message is cleared with NONE.
        String warning = pageViewer.getWarningMessage();
        if (warning != null) {
            setMessage(warning, IMessageProvider.WARNING);
        } else {
            String info = pageViewer.getInfoMessage();
            setMessage(info, info != null ? IMessageProvider.INFORMATION : IMessageProvider.NONE);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // The viewer passes the visibility to its contributions before the page itself changes.
        pageViewer.setVisible(visible);
        super.setVisible(visible);
    }

    @Override
    protected void performDefaults()
    {
        // Resetting with setToDefaults true restarts the contributions from the configuration's
        // defaults; nothing is saved until OK or Apply.
        IConfiguration configuration = pageViewer.getConfiguration();
        if (configuration != null) {
            pageViewer.reset(configuration, true);
        }
        super.performDefaults();
    }

    @Override
    public boolean performOk()
    {
        // A failed save returns false before the superclass runs, so the page is not closed as
        // accepted.
        if (pageViewer.getConfiguration() != null && !saveModifications()) {
            return false;
        }
        return super.performOk();
    }

    @Override
    protected void performApply()
    {
        IConfiguration configuration = pageViewer.getConfiguration();
        // The superclass apply runs only after a successful save. The viewer is then reset, so the
        // contributions start again from the values just saved.
        if (configuration == null || saveModifications()) {
            super.performApply();
            if (configuration != null) {
                pageViewer.reset(configuration, false);
            }
        }
    }

    /**
     * Saves the contributions' changes: trivial ones by themselves; otherwise the page's user data
     * goes through the configuration initializer, from a copy of the configuration as it was.
     */
    private boolean saveModifications()
    {
        // Callers only come here with a non-null viewer configuration.
        IConfiguration configuration = pageViewer.getConfiguration();
        try {
            // On the trivial path each contribution saves its own changes. Every contribution is
            // called, and the build info is written only if at least one reports saving something.
            if (pageViewer.areAllModificationsTrivial()) {
                boolean saved = false;
                for (IPropertiesPageContribution contribution : pageViewer.getContributions()) {
                    saved |= ((IConfigurationPropertiesPageContribution) contribution).saveTrivialModifications();
                }
                if (saved) {
                    CTIProjectCoreUtils.saveBuildInfo(project);
                }
                return true;
            }

            // On the non-trivial path, null user data skips the initializer, but custom
            // modifications and the build info save still happen.
            Map<String, Object> userData = pageViewer.getUserData();
            if (userData != null) {
                IManagedProject managedProject = configuration.getManagedProject();
                // This is remembered before the clone is made, so an active configuration can be
                // set as the default again afterwards.
                boolean isActive = configuration == CTIProjectCoreUtils.getActiveBuildConfiguration(project);
                // The clone gets a new child id of the configuration's root super-class and holds
                // the configuration as it was for initializeFromExisting, which receives the user
                // data.
                String cloneId = CTIProjectCoreUtils.generateChildId(CTIProjectCoreUtils.getRootSuperClass(configuration));
                IConfiguration copy = managedProject.createConfigurationClone(configuration, cloneId);
                try {
                    CommonProjectCorePlugin.getDefault().getConfigurationInitializer(configuration)
                        .initializeFromExisting(copy, true, userData);
                } finally {
                    // The clone is removed in finally, so it does not stay in the managed project
                    // even when the initializer throws.
                    managedProject.removeConfiguration(cloneId);
                }
                if (isActive) {
                    CTIProjectCoreUtils.getBuildInfo(project).setDefaultConfiguration(configuration);
                }
            }
            // Custom saves run after the initializer, in contribution order, and the build info is
            // then saved once.
            for (IPropertiesPageContribution contribution : pageViewer.getContributions()) {
                ((IConfigurationPropertiesPageContribution) contribution).saveCustomModifications();
            }
            CTIProjectCoreUtils.saveBuildInfo(project);
            return true;
        } catch (RuntimeException x) {
            CommonProjectUIPlugin.log(new Status(IStatus.ERROR, CommonProjectUIPlugin.PLUGIN_ID,
                CommonProjectUIMessages.configurationPropertiesPage_error_savingGeneral, x));
            setErrorMessage(CommonProjectUIMessages.configurationPropertiesPage_error_savingGeneral);
            return false;
        }
    }

    @Override
    public void dispose()
    {
        // Injected pages are disposed before the viewer, and the map is cleared so no page is
        // reached through it after disposal.
        for (IInjectedPage page : injectedPages.keySet()) {
            page.dispose();
        }
        injectedPages.clear();
        pageViewer.dispose();
        super.dispose();
    }
}

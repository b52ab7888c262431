package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.internal.services.IProjectCreationCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Shows the contributions of a properties page (or wizard page) one under the other, passes
 * changes between them and collects their messages and user data.
 */
public abstract class BasePropertiesPageViewer
{
    /** Told after every change passed through the viewer */
    public interface IUpdateListener
    {
        public void handleUpdate();
    }

    private final List<IUpdateListener> updateListeners = new ArrayList<IUpdateListener>();

    /** The contributions, made by {@link #doReset} */
    protected List<IPropertiesPageContribution> contributions = new ArrayList<IPropertiesPageContribution>();

    /** The area the contributions make their controls in */
    private Composite contentArea;

    private boolean basicMode;

    /** Whether the contributions' controls are being made and filled */
    private boolean fillingControls;

    /** The contributions of the page */
    protected abstract List<IPropertiesPageContribution> createContributions();

    /** Starts a new contribution from the command or the configuration */
    protected abstract void initializeContribution(IPropertiesPageContribution contribution, IProjectCreationCommand cmd,
        IConfiguration configuration, boolean setToDefaults);

    /** Makes the area of the contributions; their controls follow when they exist */
    public void createContents(Composite parent)
    {
        contentArea = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        contentArea.setLayout(gl);
        contentArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Contributions made by a reset before the area existed get their controls now; otherwise
        // doReset makes them later.
        if (!contributions.isEmpty()) {
            createControls();
        }
    }

    public Composite getContentArea()
    {
        return contentArea;
    }

    /**
     * Throws away the contributions and makes them anew from the command or the configuration;
     * their controls are made when the viewer's area exists.
     */
    protected void doReset(IProjectCreationCommand cmd, IConfiguration configuration, boolean setToDefaults)
    {
        // Old contributions are disposed before new ones are made, so two sets never live at once.
        disposeContributions();
        contributions = createContributions();
        for (IPropertiesPageContribution contribution : contributions) {
            initializeContribution(contribution, cmd, configuration, setToDefaults);
        }
        // Without a live area the controls wait for createContents.
        if (contentArea != null && !contentArea.isDisposed()) {
            createControls();
            // A full relayout, since the area's children were just replaced.
            contentArea.layout(true, true);
        }
        // When controls were made, createControls has already told the listeners; this repeats it.
        fireUpdate();
    }

    /**
     * Makes and fills the contributions' controls, one contribution after the other; the listeners
     * are told once all are filled, since the messages of a contribution whose controls are not
     * filled yet have no values to look at.
     */
    private void createControls()
    {
        // Set for the whole fill so changes reported while filling do not each reach the
        // listeners; reset in finally so a failing contribution does not silence the viewer for
        // good.
        fillingControls = true;
        try {
            for (IPropertiesPageContribution contribution : contributions) {
                contribution.contributeControls(contentArea);
            }
            initializeControls();
            // Runs after initializeControls, so preselected values go on top of the filled ones.
            preSelectInitialValues();
        } finally {
            fillingControls = false;
        }
        // One update after the flag is cleared covers everything the fill changed.
        fireUpdate();
    }

    /** Fills the contributions' controls */
    protected void initializeControls()
    {
        for (IPropertiesPageContribution contribution : contributions) {
            contribution.initializeControls();
        }
    }

    /** Selects the values the page starts with once the controls are filled; none by default */
    protected void preSelectInitialValues()
    {
    }

    /** The page is shown or hidden: the messages are brought up to date */
    public void setVisible(boolean visible)
    {
        if (visible) {
            fireUpdate();
        }
    }

    /** Whether the page shows only its basic settings */
    public boolean isBasicMode()
    {
        return basicMode;
    }

    public void setBasicMode(boolean basicMode)
    {
        this.basicMode = basicMode;
    }

    /** Passes a changed property to every contribution, then tells the listeners */
    public void notifyChange(String property)
    {
        // Iterates a copy, so the list can change while contributions handle the change.
        for (IPropertiesPageContribution contribution : new ArrayList<IPropertiesPageContribution>(contributions)) {
            contribution.handleChange(property);
        }
        fireUpdate();
    }

    /**
     * Passes a changed property on, after the contributions forget the initial values that the
     * change makes stale (device-specific, tool-chain-specific).
     */
    public void notifyChange(String property, boolean deviceChanged, boolean toolChainChanged)
    {
        // Every contribution forgets before any handles the change, so none compares against stale
        // initial values.
        for (IPropertiesPageContribution contribution : contributions) {
            if (deviceChanged) {
                contribution.forgetInitialValues_deviceSpecific();
            }
            if (toolChainChanged) {
                contribution.forgetInitialValues_toolChainSpecific();
            }
        }
        notifyChange(property);
    }

    /** Passes a side effect of one contribution to every contribution */
    public void notifySideEffect(String sideEffect, Object... args)
    {
        for (IPropertiesPageContribution contribution : new ArrayList<IPropertiesPageContribution>(contributions)) {
            contribution.handleSideEffect(sideEffect, args);
        }
        fireUpdate();
    }

    public void addUpdateListener(IUpdateListener listener)
    {
        // A listener added twice is still told only once.
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(IUpdateListener listener)
    {
        updateListeners.remove(listener);
    }

    protected void fireUpdate()
    {
        // Dropped while controls are being filled; createControls sends one update afterwards.
        if (fillingControls) {
            return;
        }
        // A copy lets a listener remove itself while being told.
        for (IUpdateListener listener : new ArrayList<IUpdateListener>(updateListeners)) {
            listener.handleUpdate();
        }
    }

    /** The first error message of the contributions, or null */
    public String getErrorMessage()
    {
        // Contribution order decides which message wins; later contributions are not asked once
        // one is found.
        for (IPropertiesPageContribution contribution : contributions) {
            String msg = contribution.getErrorMessage();
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /** The first warning message of the contributions, or null */
    public String getWarningMessage()
    {
        for (IPropertiesPageContribution contribution : contributions) {
            String msg = contribution.getWarningMessage();
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /** The first information message of the contributions, or null */
    public String getInfoMessage()
    {
        for (IPropertiesPageContribution contribution : contributions) {
            String msg = contribution.getInfoMessage();
            if (msg != null) {
                return msg;
            }
        }
        return null;
    }

    /** The user data of all contributions in one map, or null when none has any */
    public Map<String, Object> getUserData()
    {
        // Stays null, not empty, when no contribution has data; the configuration page skips the
        // initializer on null.
        Map<String, Object> data = null;
        for (IPropertiesPageContribution contribution : contributions) {
            Map<String, Object> contributed = contribution.getUserData();
            if (contributed != null) {
                if (data == null) {
                    data = new HashMap<String, Object>();
                }
                // On a key given by several contributions, the later one wins.
                data.putAll(contributed);
            }
        }
        return data;
    }

    public List<IPropertiesPageContribution> getContributions()
    {
        return contributions;
    }

    private void disposeContributions()
    {
        if (contributions == null) {
            return;
        }
        for (IPropertiesPageContribution contribution : contributions) {
            contribution.dispose();
        }
        // A fresh empty list keeps later loops and getters working after disposal.
        contributions = new ArrayList<IPropertiesPageContribution>();
    }

    public void dispose()
    {
        disposeContributions();
        updateListeners.clear();
        // The area is null afterwards, so a later doReset makes no controls.
        if (contentArea != null && !contentArea.isDisposed()) {
            contentArea.dispose();
        }
        contentArea = null;
    }
}

package com.ti.ccstudio.ui.support;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

/**
 * A support activity whose log can be viewed, emailed or cleared and whose properties can be
 * edited from the UI.
 */
public interface ISupportActivity {

    /**
     * Display name of the activity.
     */
    public String getName();

    /**
     * Where this activity's log lives.
     */
    public String getLogLocation();

    /**
     * Whether the activity is currently usable.
     */
    public boolean isEnabled();

    /**
     * Returns true if there is something interesting in this activity that
     * the user might want to send by email.
     *
     * @return true if this activity has email content that make sense.
     */
    public boolean canEmailLog();

    /**
     * Returned interesting content in email
     *
     * @return the files to attach to the email
     */
    public File[] getEmailAttachments();

    /**
     * Returns true if there is something interesting in this activity that
     * the user might want to leaf through.
     *
     * @return true if this activity has viewable content that make sense.
     */
    public boolean canViewLog();

    /**
     * Returns true if the log associated with this activity can be cleared.
     *
     * @return true if the log associated with this activity is capable of being
     *         deleted.
     */
    public boolean canClearLog();

    /**
     * Clears the log; only meaningful when canClearLog returns true.
     */
    public void clearLog();

    /**
     * Returns true if there is something interesting in this activity that
     * needs some basic preferences.
     *
     * @return true if this activity has preferences that make sense.
     */
    public boolean hasProperties();

    /**
     * Notification that the user wants to change the preferences for this
     * activity.
     *
     * @param parent
     *            used to parent the properties dialog.
     */
    public void onProperties(Shell parent);
}

package com.ti.ccstudio.debug.internal.breakpoint;

/**
 * Interface used to add a group.
 */
public interface INewGroupListener {
    /**
     * Called when the user creates a new group in the Breakpoint View
     *
     * @param availableGroups an array of available group names
     * @param newGroup the new group to be created
     * @param selectedGroups an array of the group names selected
     */
    public String[] openDialog(String[] availableGroups, String newGroup, String[] selectedGroups);
}

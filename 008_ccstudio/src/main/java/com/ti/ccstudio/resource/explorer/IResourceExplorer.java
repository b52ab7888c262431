package com.ti.ccstudio.resource.explorer;

/**
 * Interface to manipulate Resource Explorer view
 */
public interface IResourceExplorer {
    /**
     * Maximize Resource Explorer
     * @param b maximize
     */
    public void maximize(final boolean b);

    /**
     * Select package on left pane
     * @param name package name
     * Throw IllegalArgumentException, if package name is not valid
     */
    public void selectPackage(final String name) throws IllegalArgumentException;

    /**
     * Filter set topics on right pane
     * @param filterText text to filter topics, empty string will clear filter
     */
    public void setFilterText(final String filterText);
    
    /**
     * Select topic on center pane
     * @param name topic name
     */
    public void selectTopic(final String name);
    
    /**
     * Select device on filter combo
     * @param device device name to select on combo
     */
    public void selectDevice(final String device);

    /**
     * Select topic node
     * @param node the node ID
     */
    public void selectNode(final String node) throws IllegalArgumentException;

    /**
     * Re-initialize Resource Explorer to start state.
     * @param clear Pass true to clear all history and re-initialize.
     * Pass false to try and maintain paged history (forward/back buttons).
     */
    public void reinitialize(final boolean clear);
}

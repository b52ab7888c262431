package com.ti.ccstudio.project.ui.internal.properties.temp;

/**
 * This interface receives notice of changes to a FileListControl's entries, with the lists from
 * before and after the change.
 */
public interface IFileListChangeListener
{

    /**
     * Method called when the file list changes
     * 
     * @param source the file list control that changed
     * @param oldList the previous file list
     * @param newList the new file list
     */
    public void fileListChanged( FileListControl source,
                                 String[] oldList,
                                 String[] newList );

}

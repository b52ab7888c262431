/*
 * Wraps a bordered, multi-select SWT list of strings; setList replaces the items and then calls
 * each registered listener with the old and new arrays.
 */
package com.ti.ccstudio.project.ui.internal.properties.temp;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * A list of file names that tells its listeners when the list changes.
 */
public class FileListControl
{
    private final org.eclipse.swt.widgets.List list;

    /**
     * Listeners are kept in the order they were added and are never removed; a listener added
     * twice is notified twice.
     */
    private final List<IFileListChangeListener> listeners = new ArrayList<IFileListChangeListener>();

    public FileListControl(Composite parent)
    {
        list = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void addChangeListener(IFileListChangeListener listener)
    {
        listeners.add(listener);
    }

    public String[] getItems()
    {
        return list.getItems();
    }

    /** Replaces the list and tells the listeners */
    public void setList(String[] items)
    {
        // The old items are read before the replace so that listeners can compare them with the
        // new ones.
        String[] old = list.getItems();
        list.setItems(items);
        // Listeners are called from a copy of the list, so one may add a listener while being
        // notified; the new listener is first called on the next change.
        for (IFileListChangeListener l : new ArrayList<IFileListChangeListener>(listeners)) {
            l.fileListChanged(this, old, items);
        }
    }
}

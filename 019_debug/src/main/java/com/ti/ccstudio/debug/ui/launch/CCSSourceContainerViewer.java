/*
 * Keeps the source lookup table tied to the CPU chosen in the CCSSourceLookupPanel. Entries are
 * written to the panel's director under the selected CPU's full path and read back from it before
 * the base viewer shows them. So addEntries and setEntries both display the director's list for
 * that CPU, not the array passed in.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.internal.ui.sourcelookup.SourceContainerViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;

/**
 * This class provides control over the EntriesTable in the launch dialog.
 *
 */
public class CCSSourceContainerViewer extends SourceContainerViewer {

    protected CCSSourceLookupPanel fCCSPanel;

    public CCSSourceContainerViewer(Composite parent,
            CCSSourceLookupPanel panel) {
        super(parent, panel);
        fCCSPanel = panel;
    }

    public void addEntries(ISourceContainer[] entries) {
        // New entries go to the director first; setEntries then stores the CPU's whole list and
        // redisplays it.
        fCCSPanel.getDirector().addToCPUSpecificContainer(entries, fCCSPanel.getSelectedCPUFullPath(), false);

        setEntries(fCCSPanel.getDirector().getCPUSpecificContainers(fCCSPanel.getSelectedCPUFullPath()));

        if (entries.length > 0 ) {
            // Only the newly added entries are selected, and nothing is selected when the array is
            // empty.
            setSelection(new StructuredSelection(entries));
        }
    }

    public void setEntries(ISourceContainer[] entries) {
        fCCSPanel.getDirector().setCPUSpecificContainers(entries, fCCSPanel.getSelectedCPUFullPath());

        // The parameter is replaced, so the base viewer shows getSourceContainers for the CPU,
        // which can differ from what was passed in.
        entries = fCCSPanel.getDirector().getSourceContainers(fCCSPanel.getSelectedCPUFullPath());
        super.setEntries(entries);
    }

    public void setEntriesOnly(ISourceContainer[] entries) {
        // Replaces the viewer's list directly, skipping null elements; it bypasses the director
        // and does not refresh the table itself.
        fEntries.clear();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                fEntries.add(entries[i]);
            }
        }
    }
}

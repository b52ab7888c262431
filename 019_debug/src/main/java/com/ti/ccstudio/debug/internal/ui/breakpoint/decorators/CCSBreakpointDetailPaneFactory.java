/*
 * Tells the debug UI which detail pane to use for a selection. A single selected element that is
 * an ICCSBreakpoint or a CCSBreakpointVMContext maps to the one CCSBreakpointDetailPane ID. That
 * ID is then used to create the pane and to look up its name and description. Other selections and
 * unknown IDs get an empty set or null.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.decorators;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.ui.breakpoint.Messages;
import com.ti.ccstudio.debug.ui.viewmodel.breakpoint.CCSBreakpointVMContext;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.ui.IDetailPane;
import org.eclipse.debug.ui.IDetailPaneFactory;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Factory to create the details pane for a breakpoint.
 */
public class CCSBreakpointDetailPaneFactory implements IDetailPaneFactory {

    /**
     * The set holds the pane ID only when exactly one element is selected and it has one of the
     * two accepted types; selecting two breakpoints gives an empty set, so this pane is not
     * offered.
     */
    @SuppressWarnings("rawtypes")
    @Override
    public Set getDetailPaneTypes(IStructuredSelection selection) {
        HashSet set = new HashSet();
        if (selection.size() == 1) {
            Object element = selection.getFirstElement();
            if (element instanceof ICCSBreakpoint || element instanceof CCSBreakpointVMContext) {
                set.add(CCSBreakpointDetailPane.DETAIL_PANE_ID);
            }
        }
        return set;
    }

    @Override
    public String getDefaultDetailPane(IStructuredSelection selection) {
        // Uses the same test as getDetailPaneTypes, so the default is always an ID that method
        // also returns, or null when it returns an empty set.
        if (selection.size() == 1) {
            Object element = selection.getFirstElement();
            if (element instanceof ICCSBreakpoint || element instanceof CCSBreakpointVMContext) {
                return CCSBreakpointDetailPane.DETAIL_PANE_ID;
            }
        }
        return null;
    }

    @Override
    public IDetailPane createDetailPane(String paneID) {
        // Calling equals on the constant means a null paneID yields null rather than an exception.
        if (CCSBreakpointDetailPane.DETAIL_PANE_ID.equals(paneID)) {
            return new CCSBreakpointDetailPane();
        }
        return null;
    }

    @Override
    public String getDetailPaneName(String paneID) {
        if (CCSBreakpointDetailPane.DETAIL_PANE_ID.equals(paneID)) {
            return Messages.Breakpoint__DetailPane_Name;
        }
        return null;
    }

    @Override
    public String getDetailPaneDescription(String paneID) {
        if (CCSBreakpointDetailPane.DETAIL_PANE_ID.equals(paneID)) {
            return Messages.Breakpoint__DetailPane_Desc;
        }
        return null;
    }
}

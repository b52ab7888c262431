/*
 * Lists one child row per sync core beneath each CCS breakpoint element in the breakpoints view,
 * labels each row with its thread's display name and shows it checked. The three children-related
 * updates all reach the cores the same way: they take the element's IBreakpoint adapter as a
 * CCSBreakpoint, cast its getData() to BreakpointTargetData, and read bpDmc.getSyncCores(). The
 * children update builds a CCSBreakpointCoreInfoVMContext per index, and the label update reads
 * that context back. Both delta methods return NO_CHANGE and add nothing, so this node never
 * reacts to events on its own.
 */
package com.ti.ccstudio.debug.ui.viewmodel.breakpoint;

import com.ti.ccstudio.debug.internal.breakpoint.BreakpointTargetData;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.service.contexts.BreakpointDMContext;
import com.ti.ccstudio.debug.service.events.BreakpointSyncCoreEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.breakpoints.BreakpointVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ICheckUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenCountUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IHasChildrenUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;

@SuppressWarnings("restriction")
public class CCSBreakpointChildVMNode extends AbstractVMNode implements IElementLabelProvider {

    /**
     * Upper bound on the child indexes the children update fills; with it at 3, a breakpoint with
     * five sync cores gets children only at indexes 0, 1 and 2.
     */
    private static int numberOfChild = 3;

    public CCSBreakpointChildVMNode(IVMProvider provider) {
        super(provider);
    }

    /**
     * Elements that are not CCS breakpoint contexts, or whose adapter is not a CCSBreakpoint, get
     * no count, but done() is still called for every update. Any exception, including a cast
     * failure or null target data, is logged and also leaves the count unset.
     */
    public void update(final IChildrenCountUpdate[] updates) {
        for (final IChildrenCountUpdate update : updates) {
            Object element = update.getElement();
            if (element instanceof CCSBreakpointVMContext) {
                Object adapter = ((CCSBreakpointVMContext) element).getAdapter(IBreakpoint.class);
                if (adapter instanceof CCSBreakpoint) {
                    CCSBreakpoint ccsBP = (CCSBreakpoint) adapter;
                    try {
                        BreakpointTargetData data = (BreakpointTargetData) ccsBP.getData();
                        BreakpointDMContext.SyncCore[] syncCores = data.bpDmc.getSyncCores();
                        update.setChildCount(syncCores.length);
                    } catch (Exception e) {
                        CCSDebugUIPlugin.log(e);
                    }
                }
            }
            update.done();
        }
    }



    /**
     * Each child carries its array index, which becomes part of its equality, so the same core at
     * the same position yields an equal context on every refresh.
     */
    public void update(final IChildrenUpdate[] updates) {
        for (final IChildrenUpdate update : updates) {
            Object element = update.getElement();
            if (element instanceof CCSBreakpointVMContext) {
                Object adapter = ((CCSBreakpointVMContext) element).getAdapter(IBreakpoint.class);
                if (adapter instanceof CCSBreakpoint) {
                    CCSBreakpoint ccsBp = (CCSBreakpoint) adapter;
                    try {
                        BreakpointTargetData data = (BreakpointTargetData) ccsBp.getData();
                        BreakpointDMContext.SyncCore[] syncCores = data.bpDmc.getSyncCores();

                        // An offset or length of -1 means the whole range. For example, with
                        // offset 1, length -1 and five cores, endIdx is 6 and the loop fills
                        // indexes 1 and 2 before the cap stops it.
                        int updateIdx = update.getOffset() != -1 ? update.getOffset() : 0;
                        int endIdx = updateIdx + (update.getLength() != -1 ? update.getLength() : syncCores.length);
                        // All three bounds are needed: the cap and the window alone would let a
                        // request window larger than the array index past its end.
                        while (updateIdx < endIdx && updateIdx < numberOfChild && updateIdx < syncCores.length) {
                            update.setChild(new CCSBreakpointCoreInfoVMContext(this, data.bpDmc, syncCores[updateIdx], updateIdx), updateIdx);
                            updateIdx++;
                        }
                    } catch (CoreException e) {
                        CCSDebugUIPlugin.log(e);
                    }
                }
            }
            update.done();
        }
    }


    /**
     * Unlike the count update, null target data or a null DM context is checked here and answers
     * false. A CoreException also answers false and is logged, so the viewer always gets a yes or
     * no.
     */
    public void update(IHasChildrenUpdate[] updates) {
        for (IHasChildrenUpdate update : updates) {
            Object element = update.getElement();
            if (element instanceof CCSBreakpointVMContext) {
                Object adapter = ((CCSBreakpointVMContext) element).getAdapter(IBreakpoint.class);
                if (adapter instanceof CCSBreakpoint) {
                    CCSBreakpoint ccsBp = (CCSBreakpoint) adapter;
                    try {
                        BreakpointTargetData data = (BreakpointTargetData) ccsBp.getData();
                        if (data != null && data.bpDmc != null) {
                            BreakpointDMContext.SyncCore[] syncCores = data.bpDmc.getSyncCores();
                            update.setHasChilren(syncCores.length > 0);
                        } else {
                            update.setHasChilren(false);
                        }
                    } catch (CoreException e) {
                        update.setHasChilren(false);
                        CCSDebugUIPlugin.log(e);
                    }
                }
            }
            update.done();
        }
    }

    /**
     * Both branches are empty, so every event, including presentation-context and sync-core
     * events, yields NO_CHANGE.
     */
    public int getDeltaFlags(Object event) {
        if (BreakpointVMProvider.isPresentationContextEvent(event)) {
        } else if (event instanceof BreakpointSyncCoreEvent){
        }
        return IModelDelta.NO_CHANGE;
    }

    /**
     * Adds nothing to parentDelta; rm.done() must still run so the caller's request monitor
     * completes.
     */
    public void buildDelta(Object event, VMDelta parentDelta, int nodeOffset, RequestMonitor rm) {
        if (BreakpointVMProvider.isPresentationContextEvent(event)) {
        } else if (event instanceof BreakpointSyncCoreEvent){
        }

        rm.done();
    }


    /**
     * Only updates that are also ICheckUpdate are filled; others are just completed. The label for
     * column 0 comes from the sync core's thread display name, and every check update is marked
     * checked and not grayed, whatever the element.
     */
    @Override
    public void update(final ILabelUpdate[] updates) {
        for (ILabelUpdate update : updates) {
            if (update instanceof ICheckUpdate) {
                Object element = update.getElement();
                if (element instanceof CCSBreakpointCoreInfoVMContext) {
                    CCSBreakpointCoreInfoVMContext elementContext = (CCSBreakpointCoreInfoVMContext) element;
                    BreakpointDMContext.SyncCore core = elementContext.syncCore;
                    update.setLabel(core.threadDmc.getDisplayName(), 0);
                }
                ((ICheckUpdate)update).setChecked(true, false);
            }

            update.done();
        }
    }
}

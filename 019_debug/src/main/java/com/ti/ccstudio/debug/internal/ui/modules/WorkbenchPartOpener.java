/*
 * Base for openers that show a workbench part in a window, plus a shared helper for opening views
 * that takes pinned clones into account. For views in a fixed pinnable list, openView brings
 * forward an unpinned instance on the active page, or opens the primary instance. Otherwise it
 * asks the counter manager for a new secondary id, so a fresh view opens. Pin state comes from the
 * handles reported by CCSPinProvider. Subclasses implement open and can use syncExec to reach the
 * display thread.
 */
package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.SafeRunnable;
import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.internal.ui.CCSPinElementHandle;
import com.ti.ccstudio.debug.internal.ui.CCSPinProvider;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.debug.internal.ui.pinclone.PinCloneUtils;
import org.eclipse.cdt.debug.internal.ui.pinclone.ViewIDCounterManager;
import org.eclipse.cdt.debug.ui.IPinProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens {@link IViewPart}.
 */
abstract class WorkbenchPartOpener {

    private static final String[] PINNABLE_VIEW_IDS = {
            "org.eclipse.debug.ui.VariableView", //$NON-NLS-1$
            "org.eclipse.debug.ui.ExpressionView", //$NON-NLS-1$
            "org.eclipse.debug.ui.RegisterView", //$NON-NLS-1$
            "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser", //$NON-NLS-1$
            "org.eclipse.cdt.dsf.debug.ui.disassembly.view", //$NON-NLS-1$
    };

    /**
     * Built once from the array so that isViewPinnable is a single set lookup.
     */
    private static final Set<String> PINNABLE_VIEW_SET =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(PINNABLE_VIEW_IDS)));

    abstract IWorkbenchPart open(IWorkbenchWindow window, IPartInitData initData);

    private boolean isViewPinnable(String viewId) {
        return PINNABLE_VIEW_SET.contains(viewId);
    }

    /**
     * A reference counts as pinned when a pinned view part has the same primary id and the same
     * secondary id; two null secondary ids match, but null against non-null does not.
     */
    private boolean isPinned(IViewReference viewRef) {
        String viewRefId = viewRef.getId();
        String viewRefSecondaryId = viewRef.getSecondaryId();
        for (IPinProvider.IPinElementHandle handle : CCSPinProvider.getPinnedHandles()) {
            IWorkbenchPart pinnedPart = ((CCSPinElementHandle) handle).getWorkbenchPart();
            if (pinnedPart instanceof IViewPart) {
                String viewId = ((IViewPart) pinnedPart).getViewSite().getId();
                String secondaryId = ((IViewPart) pinnedPart).getViewSite().getSecondaryId();
                if (viewRefId.equals(viewId)) {
                    if (viewRefSecondaryId != null && secondaryId != null) {
                        if (viewRefSecondaryId.equals(secondaryId)) {
                            return true;
                        }
                    } else if (viewRefSecondaryId == null && secondaryId == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected IViewPart openView(IWorkbenchWindow window, String viewId) {
        // Callers must be on a UI thread; this is only checked when assertions are enabled.
        assert Display.getCurrent() != null;
        try {
            String secondaryId = null;

            if (isViewPinnable(viewId)) {
                IViewReference[] viewRefs = window.getActivePage().getViewReferences();
                for (IViewReference viewRef : viewRefs) {
                    if (viewRef.getId().equals(viewId)) {
                        // The first unpinned instance of this view wins, and its decoded secondary
                        // id is reused so that showView brings that instance forward.
                        if (!isPinned(viewRef)) {
                            secondaryId =
                                    PinCloneUtils
                                            .decodeClonedPartSecondaryId(viewRef.getSecondaryId());
                            break;
                        }
                    }
                }

                if (secondaryId == null) {
                    boolean viewWithoutSecondaryId = false;
                    for (IViewReference viewRef : viewRefs) {
                        if (viewRef.getId().equals(viewId)
                                && viewRef.getSecondaryId() == null) {
                            viewWithoutSecondaryId = true;
                            break;
                        }
                    }
                    // The empty string marks opening the primary view: no unpinned instance exists
                    // and none lacks a secondary id, as on an empty page or one with only pinned
                    // clones.
                    if (!viewWithoutSecondaryId) {
                        secondaryId = ""; //$NON-NLS-1$
                    }
                }
            }

            // Null here means a non-pinnable view, or a pinnable one whose primary instance is
            // pinned. Example: VariableView is present once, pinned, with no secondary id, so a
            // new counter value becomes the secondary id and a second view opens.
            if (secondaryId == null) {
                secondaryId = ViewIDCounterManager.getInstance().getNextCounter(viewId).toString();
            } else if (secondaryId.length() == 0) {
                secondaryId = null;
            }

            return window.getActivePage()
                    .showView(viewId,
                            secondaryId != null ? PinCloneUtils
                                    .encodeClonedPartSecondaryId(secondaryId.toString()) : null,
                            IWorkbenchPage.VIEW_ACTIVATE);
        } catch (PartInitException e) {
            // A view that fails to initialize is logged and null is returned, so callers must
            // allow for no view.
            CCSDebugUIPlugin.log(e);
        }
        return null;
    }

    /**
     * Runs r on the workbench display thread and blocks the caller until it finishes.
     */
    protected void syncExec(SafeRunnable r) {
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
}

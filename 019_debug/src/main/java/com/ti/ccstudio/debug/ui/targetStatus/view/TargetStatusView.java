/*
 * Shows target status as a two-column tree whose content comes from FilteredTargetData, built over
 * the TargetStatusManager singleton's TargetData. That data is filtered to the SHOW_STATUS_FOR
 * node types and, when the active debug thread's launch configuration lists visible node IDs, to
 * those IDs as well. A change listener on the target data turns change notifications into a
 * UI-thread refresh job and reload notifications into a UI-thread job that installs a freshly
 * built content provider. The view also registers as an init listener, so target data that becomes
 * ready later is hooked up in onTargetStatusManagerInitComplete. dispose sets a flag that the
 * listener checks, then unregisters both listeners.
 */
package com.ti.ccstudio.debug.ui.targetStatus.view;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;
import com.ti.ccstudio.ui.multiline.tooltip.IMultilineTooltipDataProvider;
import com.ti.ccstudio.ui.multiline.tooltip.MultilineTooltip;
import com.ti.ccstudio.ui.multiline.tooltip.MultilineTooltipData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.WorkbenchJob;

public class TargetStatusView extends ViewPart implements TargetStatusManager.ITargetStatusManagerInitListener {
	/**
	 * Tree viewer displaying target status view.
	 */
	private TreeViewer viewer;
	/**
	 * Manager for multiline tooltips in viewer.
	 */
	private MultilineTooltip multiTooltip;

    /**
     * Listener for changes in target status data.
     */
	private TargetData.TargetDataChangeListener targetDataChangeListener;

	/**
	 * Disposed setting for the view.
	 */
	private boolean disposed = false;

	/**
	 * Nodes of other types are skipped, but their descendants are still filtered, so a matching
	 * grandchild is attached under the nearest shown ancestor. Unlike the list in the config
	 * handler, INDICATOR is absent here, so indicator nodes never become rows in this view.
	 */
	public static List SHOW_STATUS_FOR = Arrays.asList(TreeObject.Type.DEVICE,
			TreeObject.Type.ROUTER, TreeObject.Type.SUBPATH,
			TreeObject.Type.CPU, TreeObject.Type.BYPASS);

	/**
	 * Drives updating data in the tree.
	 */
	private FilteredTargetData fContentProvider;

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
        viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
        Tree tree = viewer.getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);

        TreeColumn nameColumn = new TreeColumn(tree, SWT.LEFT);
        nameColumn.setWidth(200);
        TreeColumn statusColumn = new TreeColumn(tree, SWT.LEFT);
        statusColumn.setWidth(200);

        TargetData targetData = TargetStatusManager.INSTANCE.getTargetData();
        // getVisibleNodes may return null, and then only the type filter applies. Otherwise a node
        // of a shown type whose ID is not in the list is left out, while its children are still
        // examined.
        fContentProvider = new FilteredTargetData(targetData, SHOW_STATUS_FOR, getVisibleNodes());

        viewer.setContentProvider(fContentProvider);
        viewer.setLabelProvider(new TargetDataLabelProvider());
        // The input is passed on to FilteredTargetData.getElements, which builds the filtered tree
        // on its first call and returns that cached tree afterwards.
        viewer.setInput(getViewSite());


		// Each job belongs to this one listener instance, so cancelling before scheduling
		// collapses a burst of notifications into a single pending run.
		targetDataChangeListener = new TargetData.TargetDataChangeListener() {
        	WorkbenchJob dataChangedJob = new WorkbenchJob(
        		"Update Target Status View") {
				/*
				 * @param monitor @return IStatus
				 * @see WorkbenchJob#runInUIThread(IProgressMonitor)
				 */
				@Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    // The refresh asks the current provider again, and that provider returns its
                    // already-built filtered tree rather than rebuilding it.
                    viewer.refresh();
                    return Status.OK_STATUS;
				}
        	};

        	WorkbenchJob reloadDataJob = new WorkbenchJob(
        		"Update Target Status View") {
				/*
				 * @param monitor @return IStatus
				 * @see WorkbenchJob#runInUIThread(IProgressMonitor)
				 */
				@Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                	// A new provider starts with no filtered tree, so it rebuilds one from the
                	// manager's current data. It also re-reads the visible node IDs from the
                	// active thread's launch configuration.
                	viewer.setContentProvider(new FilteredTargetData(TargetStatusManager.INSTANCE.getTargetData(),
        	                SHOW_STATUS_FOR, getVisibleNodes()));
                    return Status.OK_STATUS;
				}
        	};

            @Override
            public void dataChanged() {
                // Once the view is disposed, no job is scheduled against a viewer that has gone
                // away.
                if(disposed) {
                    return;
                }

                // Cancel any pending batch updates
                dataChangedJob.cancel();

                // keep this job off progress view
                if (!dataChangedJob.isSystem()) {
                    dataChangedJob.setSystem(true);
                }

                // Schedule an update in the near future
                dataChangedJob.schedule();
            }

			@Override
            public void reloadData() {
                if(disposed) {
                    return;
                }

                // Cancel any pending batch updates
                reloadDataJob.cancel();

                // keep this job off progress view
                if (!reloadDataJob.isSystem()) {
                    reloadDataJob.setSystem(true);
                }

                // Schedule an update in the near future
                reloadDataJob.schedule();
            }
        };

        // With no target data yet, the listener is attached later in
        // onTargetStatusManagerInitComplete.
        if (targetData != null) {
        	targetData.addChangeListener(targetDataChangeListener);
        }

        TargetStatusManager.INSTANCE.addInitListener(this);

        // attach a multiline tooltip to this
        multiTooltip = new MultilineTooltip(viewer, new IMultilineTooltipDataProvider() {
            @Override
            public MultilineTooltipData getMultilineTooltipData(TreeItem treeItem, Object element) {
                if(element instanceof TreeObject) {
                    return ((TreeObject)element).getMultilineTooltipData();
                }
                return null;
            }
        });
	}

    @Override
    public void dispose() {
        disposed = true;

        // The flag is set first, so notifications that arrive during teardown return early.
        TargetStatusManager.INSTANCE.removeInitListener(this);
        if(targetDataChangeListener != null) {
            // The listener is removed from whatever target data the manager holds at dispose time.
            TargetData targetData = TargetStatusManager.INSTANCE.getTargetData();
            if (targetData != null) {
                targetData.removeChangeListener(targetDataChangeListener);
            }
        }

        if(multiTooltip != null) {
            multiTooltip.dispose();
            multiTooltip = null;
        }
        super.dispose();
    }

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * @return the Viewer
	 */
	public TreeViewer getViewer() {
		return this.viewer;
	}

	@Override
	public void onTargetStatusManagerInitComplete() {
        // setTargetData only swaps the data source. If the provider has already built its filtered
        // tree, it keeps that tree until a reload installs a new provider.
        TargetData targetData = TargetStatusManager.INSTANCE.getTargetData();
        if(targetData != null) {
            fContentProvider.setTargetData(targetData);
            targetData.addChangeListener(targetDataChangeListener);
        }
	}

	/**
	 * Retrieves list of nodes to show in the target status view
	 */
	private List getVisibleNodes() {
        // The result is null when there is no active debug thread or no saved list, and null means
        // no ID filtering. A saved list is copied into a mutable ArrayList.
        ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();
        List visibleNodesList = null;
        if (threadContext != null) {
            String[] visibleNodes = TargetStatusManager.getTargetStatusViewConfigurationVisibleNodes(TargetStatusManager.getLaunchConfiguration(threadContext));
            if (visibleNodes != null) {
                visibleNodesList = new ArrayList(Arrays.asList(visibleNodes));
            }
        }
        return visibleNodesList;
	}
}

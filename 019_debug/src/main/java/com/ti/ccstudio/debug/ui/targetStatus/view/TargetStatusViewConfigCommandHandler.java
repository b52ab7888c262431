/*
 * Opens a checkbox tree dialog that lets the user choose which target status nodes and indicators
 * to show, then saves the choice through TargetStatusManager for the active debug thread. The work
 * runs synchronously through syncExec. A FilteredTargetData with only a type filter, which
 * includes INDICATOR, is flattened into a list by getAllElements. Saved indicator and
 * expanded-node IDs are then matched back onto those elements to seed the dialog's checks and
 * expansion. On OK, every result ID is saved as a visible node, the non-grayed ones are also saved
 * as visible indicators, and the expanded node IDs are saved with them.
 */
package com.ti.ccstudio.debug.ui.targetStatus.view;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusConfigurationDialog;
import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

public class TargetStatusViewConfigCommandHandler extends AbstractDebugHandler {

    /**
     * INDICATOR is added to the view's types so that indicators appear in the dialog as checkable
     * entries.
     */
    public static List SHOW_STATUS_FOR = Arrays.asList(TreeObject.Type.DEVICE,
        TreeObject.Type.ROUTER, TreeObject.Type.SUBPATH,
        TreeObject.Type.CPU, TreeObject.Type.BYPASS,
        TreeObject.Type.INDICATOR);

    @Override
    protected void doExecute(final ThreadDMContext[] thrdDmcs, final ExecutionEvent event) throws ExecutionException {

        syncExec(new Runnable() {

            @Override
            public void run() {
                ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();
                TargetData targetData = TargetStatusManager.INSTANCE.getTargetData();
                TargetDataLabelProvider labelProvider = new TargetDataLabelProvider();
                // The two-argument constructor leaves the ID list null, so every node of the
                // listed types is offered, whatever the view currently hides.
                FilteredTargetData contentProvider = new FilteredTargetData(targetData, SHOW_STATUS_FOR);

                // determine if filters have already been applied. ie: saved indicators and expanded nodes
                List visibleIndicatorsList = null;
                String[] visibleIndicators = TargetStatusManager.INSTANCE.getTargetStatusViewConfigurationVisibleIndicators(TargetStatusManager.getLaunchConfiguration(threadContext));
                if (visibleIndicators != null) {
                    visibleIndicatorsList = new ArrayList(Arrays.asList(visibleIndicators));
                }

                List expandedNodesList = null;
                String[] expandedNodes = TargetStatusManager.getTargetStatusViewConfigurationExpandedNodes(TargetStatusManager.getLaunchConfiguration(threadContext));
                if (expandedNodes != null) {
                    expandedNodesList = new ArrayList(Arrays.asList(expandedNodes));
                }

                // get a list of all elements set selected
                List elements = contentProvider.getAllElements(TargetStatusViewConfigCommandHandler.this);
                List initialElementsSelected = new ArrayList();
                List initialExpandedElements = new ArrayList();

                // convert saved indicators and expanded nodes to list of elements
                if(visibleIndicatorsList != null || expandedNodesList != null) {
                    for(Object element : elements) {
                        TreeObject treeObject = (TreeObject)element;
                        if(visibleIndicatorsList != null && visibleIndicatorsList.contains(treeObject.getId())) {
                            initialElementsSelected.add(element);
                        }

                        if(expandedNodesList != null && expandedNodesList.contains(((TreeObject)element).getId())) {
                            initialExpandedElements.add(element);
                        }
                    }
                }

                // start with all indicators checked if no filters previously applied
                if(visibleIndicatorsList == null) {
                    // Only a null list means nothing was saved before. A saved but empty list
                    // leaves every box unchecked rather than checking all of them.
                    initialElementsSelected = elements;
                }

                TargetStatusConfigurationDialog dialog = new TargetStatusConfigurationDialog(
                		PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                        labelProvider,
                        contentProvider);
                dialog.setMessage(CCSDebugUIMessages.TargetStatusViewFilters_Dialog_Desc);
                dialog.setTitle(CCSDebugUIMessages.TargetStatusViewFilters_Dialog_Title);
                dialog.setInput(TargetStatusViewConfigCommandHandler.this);
                dialog.setContainerMode(true);
                dialog.setInitialElementSelections(initialElementsSelected);
                if (expandedNodesList != null) {
                    dialog.setExpandedElements(initialExpandedElements.toArray());
                }

                dialog.create();

                // Without saved expansion, everything is expanded, and this is done after create()
                // so that the dialog's tree already exists.
                if (expandedNodesList == null) {
                    dialog.expandAll();
                }
                if (dialog.open() == Window.OK) {

                    // Gather the expanded nodes
                    Object[] expNodes = dialog.getExpandedElements();
                    ArrayList<String> savedExpandedNodes = new ArrayList<String>();
                    for (Object expNode : expNodes) {
                        // The expanded elements are cast straight to TreeObject, which relies on
                        // them being the provider's nodes.
                        savedExpandedNodes.add(((TreeObject) expNode).getId());
                    }

                    // Gather selected/checked indicators
                    Object[] result = dialog.getResult();

                    // get list of ids for visible indicators
                    ArrayList<String> savedVisibleIndicators = new ArrayList<String>();

                    // get list of ids for visible nodes
                    ArrayList<String> savedVisibleNodes = new ArrayList<String>();
                    for (Object res : result) {
                        // Unlike the expanded elements, results are wrapper objects that carry the
                        // node in treeItem and a grayed flag.
                        TargetStatusConfigurationDialog.TargetStatusViewConfigurationData resConfig = (TargetStatusConfigurationDialog.TargetStatusViewConfigurationData)res;
                        String objectId = resConfig.treeItem.getId();
                        // Grayed parents are still kept as visible nodes, so the view keeps the
                        // path down to any checked indicator.
                        savedVisibleNodes.add(objectId);

                        // persist only the checked indicators (not the grayed nodes)
                        if(!resConfig.isGrayed) {
                            savedVisibleIndicators.add(objectId);
                        }
                    }

                    // persist filter matching all indicators and expanded nodes
                    TargetStatusManager.persistTargetStatusViewFilters(threadContext, savedVisibleNodes.toArray(), savedVisibleIndicators.toArray(), savedExpandedNodes.toArray());
                }
            }
        });
    }
}

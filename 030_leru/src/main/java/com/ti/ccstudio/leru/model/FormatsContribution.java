/*
 * Fills two numeric-format menus for debug views and picks which one from the contribution's id;
 * any other id gives an empty menu. The view-wide menu offers the register add-on formats as radio
 * actions that store the chosen id in the presentation context's "CurrentNumericStyle" property,
 * and it checks the one already stored there. The element menu maps each selected tree path to its
 * view-model node and offers the same formats only when the selection holds registers or register
 * groups and no bit-field or other view-model nodes. Choosing one hands all selected paths to the
 * element format provider. Each element's active format is fetched asynchronously, and a counting
 * monitor then checks the matching action if every element reports the same format.
 */
package com.ti.ccstudio.leru.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.ElementNumberFormatsContribution;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.IElementFormatProvider;
import org.eclipse.cdt.dsf.ui.concurrent.SimpleDisplayExecutor;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;

/**
 * Format actions contributions that include new "floating" formats when appropriate
 */
@SuppressWarnings("restriction")
public class FormatsContribution extends ElementNumberFormatsContribution {

    /* Action objects that handle the formating */
    static class FormatAction extends Action {

        /**
         * A null provider marks a view-wide action, which writes the presentation-context property
         * instead of calling a provider.
         */
        private final IElementFormatProvider fProvider;
        private final IPresentationContext fContext;
        private final IVMNode[] fNodes;
        private final Object fViewerInput;
        private final TreePath[] fElementPaths;
        /**
         * Also serves as the action's label and as the key matched against the formats fetched for
         * the selection.
         */
        final String fFormatId; /* format to apply */

        /* Constructor: can support global or element formats */
        FormatAction(IElementFormatProvider provider, IPresentationContext context, IVMNode[] nodes,
            Object viewerInput, TreePath[] elementPaths, String formatId)
        {
            // Radio style keeps one format checked within the group, and the format id doubles as
            // the menu text.
            super(formatId, IAction.AS_RADIO_BUTTON);
            fProvider = provider;
            fContext = context;
            fNodes = nodes;
            fViewerInput = viewerInput;
            fElementPaths = elementPaths;
            fFormatId = formatId;
        }

        /**
         * A format action is invoked.
         */
        @Override
        public void run() {
            // Only a checked action applies its format, so an action that is being unchecked does
            // nothing.
            if (isChecked()) {
                if (fProvider != null) {
                    fProvider.setActiveFormat(fContext, fNodes, fViewerInput, fElementPaths, fFormatId);
                } else {
                    // Uses the same property name that viewContributionItems reads to decide which
                    // view-wide action starts checked.
                    fContext.setProperty("CurrentNumericStyle", fFormatId); //$NON-NLS-1$
                }
            }
        }
    }

    /* Formats offered for registers and register groups */
    private static String[] regAddOnFormats = {"Float Scientific", "Float Real", "Signed Int"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * View-wide format items.
     *
     * @return the items
     */
    ArrayList<IContributionItem> viewContributionItems() {
        // The active provider's presentation context holds the current style; an action starts
        // checked only if its id equals the stored value, so none is checked when the property is
        // unset or holds an id not in the list.
        IVMProvider provider = VMHandlerUtils.getActiveVMProvider(fServiceLocator);
        // presentation context of the active view
        IPresentationContext context = (IPresentationContext) provider.getPresentationContext();

        // currently active view format
        Object activeId = context.getProperty("CurrentNumericStyle"); //$NON-NLS-1$

        // construct the space for the children presentation ids
        ArrayList<IContributionItem> items = new ArrayList<IContributionItem>(regAddOnFormats.length);
        for (String fmt : regAddOnFormats) {
            FormatAction action = new FormatAction(null, context, null, null, null, fmt);
            if (fmt.equals(activeId)) {
                action.setChecked(true);
            }
            items.add(new ActionContributionItem(action));
        }
        return items;
    }

    @Override
    protected IContributionItem[] getContributionItems() {
        // Ids are compared exactly; the view-wide id is tested first, and every id other than the
        // two known ones returns an empty array.
        String myid = getId();

        if (myid.equals("com.ti.ccstudio.leru.numberFormats")) { //$NON-NLS-1$
            return viewContributionItems().toArray(new IContributionItem[0]);
        }

        if (!myid.equals("com.ti.ccstudio.leru.elementNumberFormats")) //$NON-NLS-1$
        {
            return new IContributionItem[0];
        }

        // For remaining elementFormats menu ids get selection for active view.

        ISelection selection = VMHandlerUtils.getSelection(fServiceLocator);

        // An empty selection or one that is not a tree selection produces no items, so the code
        // below always has at least one path.
        if (selection == null || selection.isEmpty()) {
            return new IContributionItem[0];
        }

        if (!(selection instanceof ITreeSelection)) {
            return new IContributionItem[0];
        }

        // Determine active provider for active view
        IVMProvider provider = VMHandlerUtils.getVMProviderForSelection(selection);

        IPresentationContext context = (IPresentationContext) provider.getPresentationContext();

        // nodes and elementformats are indexed like the selected paths, so slot i always describes
        // path i.
        TreePath[] elementPaths = ((ITreeSelection) selection).getPaths();
        IVMNode[] nodes = new IVMNode[elementPaths.length];
        final String[] elementformats = new String[elementPaths.length];

        Object viewerInput = null;

        // The viewer input is passed to the provider only when the part is an AbstractDebugView
        // with a viewer; otherwise the provider gets null.
        if (context.getPart() instanceof AbstractDebugView) {
            Viewer viewer = ((AbstractDebugView) context.getPart()).getViewer();
            if (viewer != null) {
                viewerInput = viewer.getInput();
            }
        }

        final List<FormatAction> actions = new ArrayList<FormatAction>(2);

        /* Finish up: highlight the Format, if all it's the same and known */
        CountingRequestMonitor crm = new CountingRequestMonitor(SimpleDisplayExecutor
            .getSimpleDisplayExecutor(Display.getDefault()), null)
        {
            @Override
            protected void handleCompleted() {
                // Example: formats ["Float Real", "Float Real"] give "Float Real" and check that
                // action, while ["Float Real", "Signed Int"] give null and check nothing. A failed
                // request leaves its slot null, which also ends with nothing checked.
                String activeFormat = null;
                for (int i = 0; i < elementformats.length; i++) {
                    if (i == 0) {
                        activeFormat = elementformats[i];
                    } else if (activeFormat != null && !activeFormat.equals(elementformats[i])) {
                        activeFormat = null;
                        break;
                    }
                }
                if (activeFormat != null) {
                    for (int i = 0; i < actions.size(); i++) {
                        if (activeFormat.equals(actions.get(i).fFormatId)) {
                            actions.get(i).setChecked(true);
                            break;
                        }
                    }
                }
            }
        };

        // Map contexts to nodes.
        boolean hasRegOrRegGrp = false;
        boolean hasRegBF = false;
        boolean hasVarExpr = false;
        // Classification stops once a register and a bit-field node have both been seen (and, for
        // an ExprViewModel provider, another node too), because the add-ons are already excluded
        // at that point.
        boolean mixedModel = (provider instanceof ExprViewModel);
        for (int i = 0; i < elementPaths.length; i++) {
            Object segment = elementPaths[i].getLastSegment();
            // A segment that is not a view-model context gets a null node and leaves the flags
            // unchanged, but its format is still requested.
            if (segment instanceof IVMContext) {
                nodes[i] = (IVMNode) ((IVMContext) segment).getVMNode();
                if (!hasRegOrRegGrp || !hasRegBF || (mixedModel && !hasVarExpr)) {
                    if (nodes[i] instanceof RegNode || nodes[i] instanceof RegGroupNode) {
                        hasRegOrRegGrp = true;
                    } else if (nodes[i] instanceof RegBitFieldNode) {
                        hasRegBF = true;
                    } else {
                        hasVarExpr = true;
                    }
                }
            } else {
                nodes[i] = null;
            }

            // A final copy of the loop index lets each callback write to its own slot.
            final int index = i;
            ((IElementFormatProvider) provider).getActiveFormat(context, nodes[i], viewerInput, elementPaths[i],
                new DataRequestMonitor<String>(ImmediateExecutor.getInstance(), crm) {
                    @Override
                    protected void handleSuccess() {
                        // Only a successful request fills its slot; every request, failed or not,
                        // still counts toward the counting monitor.
                        elementformats[index] = getData();
                        super.handleSuccess();
                    }
                });
        }

        // Determine if regAddOns apply: only when the selection holds registers
        // or register groups and nothing else.
        String[] fmts = new String[0];
        // Add-ons apply only to a selection of registers or register groups alone; one bit-field
        // or other node among them removes every item from the menu.
        if (hasRegOrRegGrp && !hasRegBF && !hasVarExpr) {
            fmts = regAddOnFormats;
        }

        // Each element action shares the full nodes and paths arrays, so one choice applies to
        // every selected element.
        for (String fmt : fmts) {
            actions.add(new FormatAction((IElementFormatProvider) provider, context, nodes, viewerInput,
                elementPaths, fmt));
        }

        // The done count is set only after every request has been issued and the actions list has
        // been filled, so the completion handler sees all actions even when requests finish
        // immediately.
        crm.setDoneCount(elementPaths.length);

        // create and return items
        IContributionItem[] items = new IContributionItem[actions.size()];

        // The items can be returned before the formats arrive; the completion handler sets the
        // check state on these same action objects later.
        for (int i = 0; i < actions.size(); i++) {
            items[i] = new ActionContributionItem((actions.get(i)));
        }

        return items;
    }

}

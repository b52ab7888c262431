/*
 * Attaches to memory browser views as they open, swapping in MemoryViewAddressBarWidget for the
 * browser's go-to-address bar and adding memory actions to its toolbar. handlePartOpened reaches
 * the browser's private bar fields by reflection and empties the bar's composite. It then builds
 * the new widget inside that composite, stores the widget back in the browser's field, and feeds
 * it the current and later debug contexts through a part-level listener. Each debug context change
 * passes the enclosing thread to the widget and asks ActionEnablementListner to update the part's
 * registered actions. handlePartClosed removes the listener and unregisters those actions.
 */
package com.ti.ccstudio.debug.internal.ui.memory;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.memoryView.actions.ActionEnablementListner;
import com.ti.ccstudio.debug.ui.memoryView.actions.ContinuousRefreshAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemoryAnalysisDropDownAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.MemorySaveDropDownAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.RefreshAction;
import com.ti.ccstudio.debug.ui.memoryView.actions.VirtualPhysicalMemoryViewDropDownAction;
import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;

import java.lang.reflect.Field;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class MemoryViewDecorator extends DecorationDelegate {

    private IWorkbenchWindow fWindow;
    private IWorkbenchPart fPart;
    private IDebugContextListener fListener;

    /**
     * Address bar built for the most recently opened browser, and the target of
     * handleDebugContextChanged.
     */
    private MemoryViewAddressBarWidget fGoToAddressBarWidget;

    /**
     * Key under which the widget is stored as data on the browser control, so code holding that
     * control can look it up.
     */
    public static String GOTOADDRESS_WIDGET_PROP = "GoToAddressBarWidget"; //$NON-NLS-1$

    /**
     * This and the four action fields below are created in fillLocalToolBar for the opened browser
     * and unregistered when the part closes.
     */
    private RefreshAction refreshAction;

    private ContinuousRefreshAction continuousRefreshAction;

    private MemorySaveDropDownAction memorySaveDropDownAction;
    private VirtualPhysicalMemoryViewDropDownAction virtualPhysicalMemoryViewDropDownAction;
    private MemoryAnalysisDropDownAction memoryAnalysisDropDownAction;

    @Override
    public void init(IWorkbenchWindow window) {
        fWindow = window;
    }

    @Override
    public void handlePartOpened(IWorkbenchPart part) {

        if (part instanceof MemoryBrowser) {

            MemoryBrowser browser = (MemoryBrowser) part;
            // The toolbar actions, the context listener and the enablement updates all refer to
            // this part.
            fPart = part;
            Field field;

            try {
                // Replace the browser's private go-to-address bar with our own widget
                field = MemoryBrowser.class
                        .getDeclaredField("fGotoAddressBarControl"); //$NON-NLS-1$

                if (field != null) {
                    field.setAccessible(true);

                    Object gotoAddressBarControl = field.get(browser);

                    if (gotoAddressBarControl instanceof Composite) {

                        // The original bar's controls are disposed so only the new widget occupies
                        // the composite.
                        for (Control child : ((Composite) gotoAddressBarControl)
                                .getChildren())
                            child.dispose();

                        Field gotoAddressBarField = MemoryBrowser.class
                                .getDeclaredField("fGotoAddressBar"); //$NON-NLS-1$

                        if (gotoAddressBarField != null) {
                            gotoAddressBarField.setAccessible(true);

                            if (field != null) {

                                fGoToAddressBarWidget = new MemoryViewAddressBarWidget(
                                        browser);
                                // The widget is built before the seeding call just below, because
                                // that call writes the current thread context into it. The
                                // listener added afterwards keeps the context current.
                                fGoToAddressBarWidget
                                        .createControl((Composite) gotoAddressBarControl);

                                // set state based on workbench
                                handleDebugContextChanged(DebugUITools
                                        .getDebugContext());
                                fListener = new IDebugContextListener() {
                                    @Override
                                    public void debugContextChanged(
                                            DebugContextEvent event) {
                                        ISelection selection = event.getContext();
                                        // Only structured selections are handled, and their first
                                        // element is taken as the debug context.
                                        if (selection instanceof IStructuredSelection) {
                                            Object debugContext = ((IStructuredSelection) selection)
                                                    .getFirstElement();
                                            handleDebugContextChanged(debugContext);
                                        }
                                    }
                                };
                                // Registered on this part's site; handlePartClosed removes it with
                                // the same site and listener.
                                DebugUITools.addPartDebugContextListener(
                                        fPart.getSite(), fListener);
                                fGoToAddressBarWidget.setEnabled(true);
                                // Stored on the control so other code holding the browser control
                                // can reach the replacement bar.
                                browser.getControl().setData(
                                        GOTOADDRESS_WIDGET_PROP,
                                        fGoToAddressBarWidget);
                                // Writing the widget into the browser's own field makes the
                                // browser's later calls on its go-to-address bar reach this
                                // widget.
                                gotoAddressBarField.set(browser,
                                        fGoToAddressBarWidget);
                            }
                        }
                    }
                }

            } catch (NoSuchFieldException | SecurityException
                    | IllegalArgumentException | IllegalAccessException e) {

            }
        }

        // Reached even when a reflective step above threw, because those exceptions are caught and
        // ignored, so the toolbar is still filled.
        IActionBars bars = ((MemoryBrowser) part).getViewSite().getActionBars();
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalToolBar(IToolBarManager manager) {

        // Each action is bound to the browser before it is added, using the fPart set in
        // handlePartOpened.
        refreshAction = new RefreshAction();
        refreshAction.init((MemoryBrowser) fPart);

        continuousRefreshAction = new ContinuousRefreshAction();
        continuousRefreshAction.init((MemoryBrowser) fPart);

        memorySaveDropDownAction = new MemorySaveDropDownAction();
        memorySaveDropDownAction.init((MemoryBrowser) fPart);

        virtualPhysicalMemoryViewDropDownAction = new VirtualPhysicalMemoryViewDropDownAction();
        virtualPhysicalMemoryViewDropDownAction.init((MemoryBrowser) fPart);

        memoryAnalysisDropDownAction = new MemoryAnalysisDropDownAction();
        memoryAnalysisDropDownAction.init((MemoryBrowser) fPart);

        // appendToGroup adds each item at the end of the additions group, so they appear in this
        // order: save, virtual/physical, analysis, continuous refresh, refresh.
        manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                memorySaveDropDownAction);
        manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                virtualPhysicalMemoryViewDropDownAction);
        manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                memoryAnalysisDropDownAction);
        manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                continuousRefreshAction);
        manager.appendToGroup(IWorkbenchActionConstants.MB_ADDITIONS,
                refreshAction);

        // Forces the toolbar to rebuild so the new items show at once.
        manager.update(true);

        // Each action is registered under this part, the same key that handleDebugContextChanged
        // passes to update and handlePartClosed passes to removeHandler.
        ActionEnablementListner.instance().addHandler(fPart,
                memorySaveDropDownAction);
        ActionEnablementListner.instance().addHandler(fPart,
                virtualPhysicalMemoryViewDropDownAction);
        ActionEnablementListner.instance().addHandler(fPart,
                memoryAnalysisDropDownAction);
        ActionEnablementListner.instance().addHandler(fPart,
                continuousRefreshAction);
        ActionEnablementListner.instance().addHandler(fPart, refreshAction);
    }

    private void handleDebugContextChanged(Object debugContext) {
        // Other context types leave the widget's thread as it was but still trigger the enablement
        // update below.
        if (debugContext instanceof IDMVMContext) {
            IDMContext dmContext = ((IDMVMContext) debugContext)
                    .getDMContext();
            // getAncestorOfType returns null when the context has no thread ancestor, in which
            // case the widget is set to no thread.
            fGoToAddressBarWidget.setDebugContext((ThreadDMContext) DMContexts
                    .getAncestorOfType(dmContext, ThreadDMContext.class));
        }

        ActionEnablementListner.instance().update(fPart);
    }

    @Override
    public void handlePartClosed(IWorkbenchPart part) {
        // Undoes handlePartOpened's registrations for the closed part, using the listener and
        // action instances held in the fields.
        DebugUITools.removePartDebugContextListener(part.getSite(), fListener);
        ActionEnablementListner.instance().removeHandler(part,
                memorySaveDropDownAction);
        ActionEnablementListner.instance().removeHandler(part,
                virtualPhysicalMemoryViewDropDownAction);
        ActionEnablementListner.instance().removeHandler(part,
                memoryAnalysisDropDownAction);
        ActionEnablementListner.instance().removeHandler(part,
                continuousRefreshAction);
        ActionEnablementListner.instance().removeHandler(part, refreshAction);
    }

}

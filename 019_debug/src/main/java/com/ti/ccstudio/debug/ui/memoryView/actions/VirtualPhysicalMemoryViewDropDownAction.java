package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.memoryserver.configoptions.MemoryView;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

import java.util.Collection;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Cascading menu for controlling display of MMU controlled memory
 *
 */
@SuppressWarnings("restriction")
public class VirtualPhysicalMemoryViewDropDownAction extends
        AbstractMemoryViewAction implements IMenuCreator {
    private static final String HELP_ID = "Virtual_Physical_Memory_action_context"; //$NON-NLS-1$
    /** Action ID for this action. */
    public static final String ACTION_ID =
            CCSDebugUIMessages.VirtualPhysicalMemoryViewDropDown_action_id;
    /** Action label for this action. */
    public static final String ACTION_LABEL =
            CCSDebugUIMessages.VirtualPhysicalMemoryViewDropDown_action_label;

    private Menu fMenu;
    private boolean fEnabled;
    private String fToolTip;

    /**
     * Constructor.
     */
    public VirtualPhysicalMemoryViewDropDownAction() {
        // AS_DROP_DOWN_MENU makes the toolbar show an arrow whose menu comes from the IMenuCreator
        // set in init.
        super(ACTION_ID, ACTION_LABEL, IAction.AS_DROP_DOWN_MENU);
    }

    @Override
    public void init(final IViewPart viewPart) {
        super.init(viewPart);
        // The menu creator must be registered after super.init so getActiveRendering can resolve
        // against the view part.
        setMenuCreator(this);

        //Set action drop down help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, HELP_ID);
    }

    @Override
    public Menu getMenu(final Control parent) {
        // setMenu disposes any menu built earlier, so only one drop-down menu is alive at a time.
        setMenu(new Menu(parent));
        fillMenu(fMenu);
        initMenu();
        return fMenu;
    }

    @Override
    public Menu getMenu(final Menu parent) {
        setMenu(new Menu(parent));
        fillMenu(fMenu);
        initMenu();
        return fMenu;
    }

    /**
     * Fill the drop-down menu.
     * Contribute actions to the drop-down.
     *
     * @param menu The drop-down menu.
     */
    private void fillMenu(final Menu menu) {
        // Create an action for each supported memory view of the active rendering
        final MemoryRendering activeRendering = getActiveRendering();
        // A rendering without virtual memory support gets an empty menu, matching
        // updateEnablement, which disables the action in that case.
        if (activeRendering == null
                || activeRendering.getSupportedMemoryViews() == null
                || activeRendering.isVirtualMemorySupported() == false) {
            // If there are no items, exit.
            return;
        }
        for (MemoryView supportedView : activeRendering
                .getSupportedMemoryViews()) {
            final VirtualPhysicalMemoryViewAction action = new VirtualPhysicalMemoryViewAction(
                    supportedView);
            // Each child action needs the same view part so it acts on the same rendering as this
            // drop-down.
            action.init((IViewPart) this.fViewPart);
            addToMenu(menu, action);
        }
    }

    /**
     * Menu initialization.
     * Rebuilds the menu items each time the menu is shown.
     */
    private void initMenu() {
        // Items are rebuilt on every show because the active rendering and its supported views can
        // change between openings; without this the menu would keep the entries from its first
        // fill.
        fMenu.addMenuListener(new MenuAdapter() {
            @SuppressWarnings("null")
            @Override
            public void menuShown(final MenuEvent e) {
                // Purge all prior items
                final Menu m = (Menu) e.widget;
                final MenuItem[] items = m.getItems();
                for (int i = 0; i < items.length; i++) {
                    // Disposing the old items first keeps the accelerator numbering in addToMenu
                    // starting at 1, since it counts the items already present.
                    items[i].dispose();
                }
                // Populate with new items
                fillMenu(m);
            }
        });
    }

    /**
     * Set the drop-down menu, disposing the previous one.
     *
     * @param m The new drop-down menu.
     */
    protected void setMenu(final Menu m) {
        if (fMenu != null) {
            fMenu.dispose();
        }
        fMenu = m;
    }

    /**
     * Adds to the given menu an action contribution item for the specified
     * action.
     *
     * @param m The menu to add the item to.
     * @param action The action to add.
     */
    protected void addToMenu(final Menu m, final IAction action) {

        // Update the menu item accelerator.
        int accelerator = m.getItemCount() + 1;
        // Only items 1 to 9 get a mnemonic; for example the third item becomes "&3 label", while
        // the tenth and later keep their plain text.
        if (accelerator < 10) {
            StringBuffer label = new StringBuffer();
            label.append('&');
            label.append(accelerator);
            label.append(' ');
            label.append(action.getText());
            action.setText(label.toString());
        }
        ActionContributionItem item = new ActionContributionItem(action);
        // An index of -1 appends the item at the end of the menu.
        item.fill(m, -1); // contribute an action to the specified menu
    }

    /**
     * Update action enablement.
     */
    @Override
    public void updateEnablement() {
        // Assume not enabled.
        fEnabled = false;
        // The tool tip is reset here so a stale description from a previous rendering is not shown
        // when no views are supported.
        fToolTip = ""; //$NON-NLS-N$

        // Reset the action enabled state based on the active debug target.
        final ThreadDMContext threadDmc = DebugUIUtils
                .getActiveDebugThreadDMContext();

        final MemoryRendering activeRendering = getActiveRendering();

        // Active debug thread must support memory retrieval. The active viewer
        // must be defined.
        if (threadDmc != null
                && threadDmc.getMemoryBlockRetrieval() != null
                && activeRendering != null) {

            Collection<MemoryView> supportedMemoryViews = activeRendering
                    .getSupportedMemoryViews();
            if (supportedMemoryViews != null && supportedMemoryViews.size() > 0) {
                // Use the description of the first supported view as tool tip.
                MemoryView[] supportedViews = supportedMemoryViews
                        .toArray(new MemoryView[supportedMemoryViews.size()]);
                // The collection is copied into an array only to reach its first element; its
                // iteration order decides which view describes the tool tip.
                fToolTip = supportedViews[0].getDescription();
            }
            // Viewer must support virtual memory.
            fEnabled = activeRendering.isVirtualMemorySupported();
        }

        // Enablement needs a thread with memory retrieval, a rendering, and virtual memory
        // support; the tool tip can be set even while disabled.
        setEnabled(fEnabled);
        setToolTipText(fToolTip);
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return CCSDebugUIPlugin
                .getImageDescriptor("icons/dlcl16/toggle_virtual_physical_mem.gif"); //$NON-NLS-N$
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor() {
        return CCSDebugUIPlugin
                .getImageDescriptor("icons/elcl16/toggle_virtual_physical_mem.gif"); //$NON-NLS-N$
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return CCSDebugUIPlugin
                .getImageDescriptor("icons/elcl16/toggle_virtual_physical_mem.gif"); //$NON-NLS-N$
    }

    @Override
    public String getToolTipText() {
        return fToolTip;
    }

    /**
     * Switches the active rendering to the first supported memory view.
     */
    @Override
    public void doExecute() {
        final MemoryRendering activeRendering = getActiveRendering();
        final ThreadDMContext threadDmc = DebugUIUtils
                .getActiveDebugThreadDMContext();

        // Active debug thread must support memory retrieval. The active viewer
        // must be defined.
        if (threadDmc != null
                && threadDmc.getMemoryBlockRetrieval() != null
                && activeRendering != null) {

            Collection<MemoryView> supportedMemoryViews = activeRendering
                    .getSupportedMemoryViews();
            if (supportedMemoryViews != null && supportedMemoryViews.size() > 0) {
                MemoryView[] supportedViews = supportedMemoryViews
                        .toArray(new MemoryView[supportedMemoryViews.size()]);

                // Show the first supported view if it is not already shown
                if (activeRendering.getVirtualPhysicalView() != supportedViews[0]
                        .getView()) {
                    // Clicking the button itself, rather than the arrow, always selects the first
                    // supported view, the same one whose description is the tool tip.
                    activeRendering.setVirtualPhysicalView(
                            supportedViews[0].getView(), true);
                }
            }
        }
    }
}

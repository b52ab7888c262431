/*
 * Puts a drop-down button in the Memory view whose click saves memory and whose menu offers save,
 * load and fill. Clicking the button runs a private save action, while the menu is filled with new
 * save, load and fill actions each time it is built or shown. init must run before any menu is
 * requested, because both the button's action and the menu's actions take the view part it stores.
 * The button is enabled only while the view has an active rendering.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;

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

/**
 * Drop-down of the Memory view's save, load and fill actions; the button itself saves memory.
 */
public class MemorySaveDropDownAction extends AbstractMemoryViewAction implements IMenuCreator {
    /** Action ID for this action. */
    public static final String ACTION_ID = CCSDebugUIMessages.MemorySaveDropDownAction_id;

    /**
     * The one live drop-down menu; setMenu disposes the old one before replacing it.
     */
    private Menu fMenu;
    /**
     * A separate instance from the save action in the menu, used only for the button's click and
     * tooltip.
     */
    private final AbstractMemoryViewAction fDefaultAction = new MemorySaveAction();

    /**
     * Constructor.
     */
    public MemorySaveDropDownAction() {
        super(ACTION_ID, CCSDebugUIMessages.MemorySaveDropDownAction_label, IAction.AS_DROP_DOWN_MENU);
    }

    @Override
    public void init(final IViewPart viewPart) {
        super.init(viewPart);
        // The button's action needs the same view part as the menu's actions, or its execute has
        // no view to act on.
        fDefaultAction.init(viewPart);
        // Makes this action supply the drop-down's menu through its getMenu methods.
        setMenuCreator(this);
    }

    public Menu getMenu(final Control parent) {
        setMenu(new Menu(parent));
        fillMenu(fMenu);
        initMenu();
        return fMenu;
    }

    public Menu getMenu(final Menu parent) {
        setMenu(new Menu(parent));
        fillMenu(fMenu);
        initMenu();
        return fMenu;
    }

    /**
     * Contributes the actions of the drop-down.
     */
    private void fillMenu(final Menu menu) {
        for (AbstractMemoryViewAction action : new AbstractMemoryViewAction[] { new MemorySaveAction(), new MemoryLoadAction(), new MemoryFillAction() }) {
            // New actions are made on every fill, so each one is initialized here before it is
            // added.
            action.init((IViewPart) fViewPart);
            addToMenu(menu, action);
        }
    }

    /**
     * Rebuilds the menu items each time the menu is shown, so their state follows the active
     * rendering.
     */
    private void initMenu() {
        fMenu.addMenuListener(new MenuAdapter() {
            @Override
            public void menuShown(final MenuEvent e) {
                final Menu m = (Menu) e.widget;
                // Disposing the old items first keeps each showing from adding a second set of
                // items.
                for (MenuItem item : m.getItems()) {
                    item.dispose();
                }
                fillMenu(m);
            }
        });
    }

    protected void setMenu(final Menu m) {
        if (fMenu != null) {
            fMenu.dispose();
        }
        fMenu = m;
    }

    protected void addToMenu(final Menu m, final IAction action) {
        ActionContributionItem item = new ActionContributionItem(action);
        // An index of -1 appends the item at the end of the menu.
        item.fill(m, -1);
    }

    @Override
    public void updateEnablement() {
        MemoryRendering activeRendering = getActiveRendering();
        setEnabled(activeRendering != null);
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return null;
    }

    @Override
    public ImageDescriptor getHoverImageDescriptor() {
        return getImageDescriptor();
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return CCSDebugUIPlugin.getImageDescriptor("icons/elcl16/save.ico"); //$NON-NLS-1$
    }

    @Override
    public String getToolTipText() {
        // Falls back to the action's own label when the save action has no tooltip.
        return fDefaultAction.getToolTipText() != null ? fDefaultAction.getToolTipText() : getText();
    }

    /**
     * Clicking the button itself runs the drop-down's first action.
     */
    @Override
    public void doExecute() {
        fDefaultAction.doExecute();
    }
}

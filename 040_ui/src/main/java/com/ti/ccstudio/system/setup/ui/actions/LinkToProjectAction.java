/*
 * Offers a submenu that lists the open workspace projects and, when one is picked, creates a
 * linked file in that project pointing at the selected target configuration file. The action is
 * its own menu creator: getMenu(Menu) builds the submenu once, and a menu listener rebuilds its
 * items each time it is shown. That way the project list and enablement follow the workspace and
 * the viewer's current selection. fillMenu stores the single selected node in fSelection, which
 * each project item reads when clicked.
 */
package com.ti.ccstudio.system.setup.ui.actions;

import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.views.internal.TCNode;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Action that links the selected target configuration file into an open project
 */
public class LinkToProjectAction extends Action implements IMenuCreator {
    /**
     * Viewer whose current selection decides enablement when the submenu opens.
     */
    private TreeViewer fViewer;
    /**
     * Set by isEnabledForElement on each fill; null unless exactly one element is selected.
     */
    private TCNode fSelection;
    /**
     * Contribution items for the current submenu content, replaced on each fill.
     */
    private ActionContributionItem[] fActions = new ActionContributionItem[0];
    /**
     * Submenu created lazily by getMenu(Menu) and reused until dispose.
     */
    private Menu fMenu;

    /**
     * Constructor
     * 
     * @param viewer tree viewer to act on
     * @param updateCallback callback to be invoked to update
     */
    public LinkToProjectAction(TreeViewer viewer, Runnable updateCallback) {
        fViewer = viewer;
        String label = Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%linkFile.label");
        setText(label);
        String desc = Platform.getResourceString(SystemSetupUIPlugin.getDefault().getBundle(), "%linkFile.description");
        setToolTipText(desc);
        // Making the action its own menu creator turns it into a cascading menu entry.
        setMenuCreator(this);
    }

    /**
     * Items are disposed before each refill so entries from the previous showing do not pile up.
     */
    private void disposeMenuItems() {
        if (fMenu == null) {
            return;
        }
        for (MenuItem item : fMenu.getItems()) {
            item.dispose();
        }
    }

    /**
     * True only for a single-element selection whose node is a configuration node; e.g. two
     * selected nodes give false and leave fSelection null; the element is cast to TCNode, so the
     * viewer must hold TCNode elements.
     */
    private boolean isEnabledForElement(Object element) {
        fSelection = null;
        if (element instanceof IStructuredSelection && ((IStructuredSelection) element).size() == 1) {
            fSelection = (TCNode) ((IStructuredSelection) element).getFirstElement();
            return fSelection.isConfigurationNode();
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        disposeMenuItems();
        if (fMenu != null) {
            fMenu.dispose();
            fMenu = null;
        }
    }

    @Override
    public Menu getMenu(Control parent) {
        // No control-parented menu is offered; only the submenu form from getMenu(Menu) is built.
        return null;
    }

    @Override
    public Menu getMenu(Menu parent) {
        if (fMenu == null) {
            fMenu = new Menu(parent);

            // Filling on menuShown rebuilds the entries every time the submenu opens.
            fMenu.addMenuListener(new MenuListener() {
                @Override
                public void menuShown(MenuEvent e) {
                    fillMenu(fMenu);
                }

                @Override
                public void menuHidden(MenuEvent e) {
                }
            });

        }
        return fMenu;
    }

    private void fillMenu(Menu menu) {
        disposeMenuItems();
        IProject[] projects = getProjects();
        // Enablement is computed once per fill and applied to every project item.
        boolean enabled = isEnabledForElement(fViewer.getSelection());
        fActions = new ActionContributionItem[projects.length];
        for (int i = 0; i < projects.length; i++) {
            final IProject project = projects[i];
            String name = project.getName();
            fActions[i] = new ActionContributionItem(new Action(name) {
                IProject fProject = project;

                @Override
                public void run() {
                    if (fSelection instanceof TCNode) {
                        IPath linkTargetPath = fSelection.getPath();
                        // The link is made at the project root under the target file's last
                        // segment, e.g. a selected path /x/y/a.f linked into project P becomes
                        // /P/a.f.
                        IFile ifile = ResourcesPlugin.getWorkspace().getRoot().getFile(fProject.getFullPath().append(linkTargetPath.lastSegment()));
                        try {
                            // ALLOW_MISSING_LOCAL lets the link be created even when the target is
                            // absent locally; any failure, such as an existing resource of that
                            // name, is shown in an information dialog.
                            ifile.createLink(linkTargetPath, IResource.ALLOW_MISSING_LOCAL, new NullProgressMonitor());
                        } catch (Exception e) {
                            MessageDialog.openInformation(null, "Link File to Project", "Could not link: " + e.getMessage());
                        }
                    }
                }
            });
            fActions[i].getAction().setEnabled(enabled);
            fActions[i].fill(menu, -1);
        }
        // With no open projects, a single disabled placeholder item is shown instead.
        if (fActions.length == 0) {
            fActions = new ActionContributionItem[1];
            fActions[0] = new ActionContributionItem(new Action("No Avaliable Project") {
                @Override
                public void run() {
                }
            });
            fActions[0].getAction().setEnabled(false);
            fActions[0].fill(menu, -1);
        }
    }

    /**
     * Only open projects are offered; closed ones are skipped.
     */
    private IProject[] getProjects() {
        ArrayList<IProject> openProject = new ArrayList<IProject>();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            if (project.isOpen()) {
                openProject.add(project);
            }
        }
        return openProject.toArray(new IProject[0]);
    }
}

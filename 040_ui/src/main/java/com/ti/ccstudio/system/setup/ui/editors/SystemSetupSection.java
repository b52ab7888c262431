/*
 * Shows the system setup model as an editable tree in a form section, with a row of buttons, a
 * context menu and error-decorated labels. Each tree, label and button query goes through
 * getModel(), which fetches the model from the owning editor on every call. The button labels
 * passed to the constructor fix indexes 0 to 7, and buttonSelected, updateButtons and
 * updateActions all rely on that order. Edits go to the model, refresh the affected tree node and
 * record an undo entry; the add, import and new wizards run without blocking and record undo when
 * they finish.
 */
package com.ti.ccstudio.system.setup.ui.editors;

import com.ti.ccstudio.system.setup.SystemSetupEditor;
import com.ti.ccstudio.system.setup.ui.SystemSetupUIMessages;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.system.setup.ui.internal.SystemSetupUIPlugin;
import com.ti.ccstudio.system.setup.ui.wizards.NewComponentWizard;
import com.ti.ccstudio.ui.forms.CCSFormsMessages;
import com.ti.ccstudio.ui.forms.editors.AbstractFormPage;
import com.ti.ccstudio.ui.forms.editors.TreeSection;
import com.ti.ccstudio.ui.forms.parts.EditableTreePart;
import com.ti.ccstudio.ui.target.config.TargetConfigUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.internal.WorkbenchMessages;

public class SystemSetupSection extends TreeSection
{
    /**
     * Assigned in createClient; every method that reads the selection or refreshes the tree needs
     * createClient to have run first.
     */
    private TreeViewer extensionTree;
    /**
     * The menu actions are created in createActions; updateButtons changes the enabled state of
     * add, up, down and test connection only, so import and new are never disabled.
     */
    private Action addItemAction;
    private Action newItemAction;
    private Action importItemAction;
    private Action upItemAction;
    private Action downItemAction;
    private Action testConnectionAction;

    /**
     * Serves as both the label decorator and the image descriptor that paints the error overlay.
     * baseImage and overlayImage are the inputs that getSize and drawCompositeImage read while
     * createImage runs.
     */
    private class TreeLabelDecorator extends CompositeImageDescriptor implements ILabelDecorator
    {
        /**
         * Set in decorateImage just before createImage; getSize and drawCompositeImage dereference
         * both fields, so they are only valid during that call.
         */
        Image baseImage = null;
        Image overlayImage = null;
        /**
         * Maps each undecorated image to its error-overlaid copy. Every element sharing an icon
         * reuses the same copy, and this decorator disposes the copies.
         */
        private final Map<Image, Image> decoratedImages = new HashMap<Image, Image>();

        public TreeLabelDecorator()
        {
            super();
        }

        /**
         * Returning false means a property change never makes the viewer re-decorate an element
         * through this decorator.
         */
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.resource.CompositeImageDescriptor#getSize()
         */
        protected Point getSize()
        {
            // The composite takes the base image's size, so the overlay is clipped to those
            // bounds.
            return new Point(baseImage.getBounds().width, baseImage.getBounds().height);
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.resource.CompositeImageDescriptor#drawCompositeImage(int,
         *      int)
         */
        protected void drawCompositeImage(int width, int height)
        {
            // The base is painted first and the overlay second at the same origin, so the
            // overlay's pixels cover the base.
            drawImage(baseImage.getImageData(), 0, 0);
            drawImage(overlayImage.getImageData(), 0, 0);
        }

        public Image decorateImage(Image image, Object element)
        {
            // Only elements for which the model reports an error message get the overlay; all
            // others, and a null image, are returned unchanged.
            if (getModel().getErrorMessage(element) != null)
            {
                if (image != null)
                {
                    // The cache is keyed by the base image, not by the element, so a new copy is
                    // built only the first time a given icon shows an error.
                    Image decorated = decoratedImages.get(image);
                    if (decorated == null)
                    {
                        baseImage = image;
                        overlayImage = SystemSetupUIPlugin.getImage("icons/obj16/overlay_error.gif");
                        // Each call to createImage builds a new Image from the composite descriptor,
                        // so one is kept per base image and released in dispose.
                        decorated = createImage();
                        decoratedImages.put(image, decorated);
                    }
                    return decorated;
                }
            }
            return image;
        }

        public String decorateText(String text, Object element)
        {
            String decoratorText = getModel().getDecoratorText(element);
            // If the text is "Board" and the decorator text is "(2)", the label becomes "Board
            // (2)"; a null or empty decorator text leaves the label unchanged.
            if (decoratorText != null && decoratorText.length() > 0)
            {
                return text + " " + decoratorText;
            }
            else
            {
                return text;
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ILabelDecorator#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void addListener(ILabelProviderListener listener)
        {
            // unsupported
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ILabelDecorator#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener(ILabelProviderListener listener)
        {
            // unsupported
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ILabelDecorator#dispose()
         */
        public void dispose()
        {
            // Disposes only the copies this decorator created. Base and overlay images come from
            // elsewhere and are left alone; clearing the map afterwards stops stale handles from
            // being reused.
            for (Image decorated : decoratedImages.values())
            {
                decorated.dispose();
            }
            decoratedImages.clear();
        }
    }

    /**
     * Supplies the plain icon and text, which TreeLabelDecorator then wraps through the
     * DecoratingLabelProvider set up in createClient.
     */
    private class TreeLabelProvider implements ILabelProvider
    {
        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element)
        {
            // The same icon name is used first as a type description and then as a file name in
            // the fallback below.
            String iconName = getModel().getIconNameToDisplay(element, true);

            // Prefer the image registered for the element's type, if there is one.
            Image image = TargetConfigUtils.getImage(TargetConfigUtils.getTypeFromDBDescription(iconName));

            if (image != null)
            {
                return image;
            }
            else
            {
                // Fallback when no type image is found: an icon name "cpu" resolves to the path
                // "icons/obj16/cpu.gif".
                return SystemSetupUIPlugin.getImage("icons/obj16/" + iconName + ".gif");
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element)
        {
            // The text comes straight from the model; any suffix is added later by
            // TreeLabelDecorator.decorateText.
            return getModel().getTextToDisplay(element);
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void addListener(ILabelProviderListener listener)
        {
            // unsupported
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
         */
        public void dispose()
        {
            // unsupported
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
         *      java.lang.String)
         */
        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
         */
        public void removeListener(ILabelProviderListener listener)
        {
            // unsupported
        }
    }

    /**
     * Every structural query is answered by the model, so the tree shows whatever the model
     * currently holds each time it refreshes.
     */
    private class TreeContentProvider implements ITreeContentProvider
    {
        public Object[] getChildren(Object parentElement)
        {
            return getModel().getChildren(parentElement);
        }

        public Object getParent(Object element)
        {
            return getModel().getParent(element);
        }

        public boolean hasChildren(Object element)
        {
            // Any count above zero shows an expand arrow; zero or less shows none.
            if (getModel().countChildren(element) > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public Object[] getElements(Object inputElement)
        {
            // The top-level items are the children of the viewer input, which refreshRoot sets to
            // the model root.
            return getChildren(inputElement);
        }

        public void dispose()
        {
            // unused
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // unused
        }
    }

    public SystemSetupSection(AbstractFormPage page, Composite parent)
    {
        // The order of these labels sets the button indexes: 0 import, 1 new, 2 add, 3 delete, 4
        // up, 5 down, 6 test connection, 7 save.
        super(
                page,
                parent,
                0,
                new String[] {
                        SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_import,
                        SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_new,
                        SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_add,
                        WorkbenchMessages.Workbench_delete,
                        SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_up,
                        SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_down,
                        SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_testConnection,
                        CCSFormsMessages.CCSFormsPlugin_EditorActions_save });
        SystemSetupEditor systemSetup = getModel();
        // The title comes from the icon name shown for a null element, with its first character
        // upper-cased, so "board" becomes "Board". substring(0, 1) needs that name to have at
        // least one character.
        final StringBuilder title = new StringBuilder(systemSetup.getIconNameToDisplay(null));
        title.replace(0, 1, title.substring(0, 1).toUpperCase());
        getSection()
                .setText(
                        MessageFormat
                                .format(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupTreeSection_title,
                                        title.toString()));

        handleDefaultButton = false;
    }

    protected void createClient(Section section, FormToolkit toolkit)
    {
        // Actions are built before the viewer exists, because a selection event leads to
        // updateButtons, which calls setEnabled on them.
        createActions();

        Composite container = createClientContainer(section, 2, toolkit);

        EditableTreePart treePart = getTreePart();
        treePart.setEditable(true);

        // The viewer control is created here, so the tree viewer is read from the tree part only
        // after this call.
        createViewerPartControl(container, 2, 2, toolkit);
        TreeContentProvider contentProvider = new TreeContentProvider();
        extensionTree = treePart.getTreeViewer();
        extensionTree.setContentProvider(contentProvider);
        // The decorating provider asks TreeLabelProvider for the base icon and text, then lets
        // TreeLabelDecorator add the error overlay and the suffix.
        extensionTree.setLabelProvider(new DecoratingLabelProvider(new TreeLabelProvider(),
                new TreeLabelDecorator()));
        toolkit.paintBordersFor(container);
        section.setClient(container);
    }

    protected void selectionChanged(IStructuredSelection selection)
    {
        // Passes the selection to the editor before the buttons are updated, so the rest of the
        // editor sees the same element the tree shows.
        getPage().getPDEEditor().setSelection(selection);
        updateButtons(selection.getFirstElement());
    }

    protected void handleDoubleClick(IStructuredSelection selection)
    {
        // empty
    }

    protected void buttonSelected(int index)
    {
        // The cases follow the label order in the constructor; any index outside 0 to 7 is
        // ignored.
        switch (index)
        {
            case 0:
                handleImport();
                break;
            case 1:
                handleNew();
                break;
            case 2:
                handleAdd();
                break;
            case 3:
                handleDelete();
                break;
            case 4:
                handleUp();
                break;
            case 5:
                handleDown();
                break;
            case 6:
                handleTestConnection();
                break;
            case 7:
                // Saves directly through the editor with a monitor that reports nothing.
                getPage().getEditor().doSave(new NullProgressMonitor());
                break;
        }
    }

    /**
     * Refreshes only the two buttons that do not depend on the tree selection, test connection and
     * save.
     */
    public void updateActions()
    {
        getTreePart().setButtonEnabled(6,
                ((MultiPageXMLEditor) getPage().getEditor()).isTestConnectionAllowed());
        getTreePart().setButtonEnabled(7, getPage().getEditor().isDirty());
    }

    private void updateButtons(Object selection)
    {
        boolean enableAdd = false;
        boolean enableUp = false;
        boolean enableDown = false;
        boolean enableRename = false;
        boolean enableDelete = false;

        // With a null selection, the add, delete, up, down and rename flags stay false; buttons 6
        // and 7 are still refreshed from the editor state.
        if (selection != null)
        {
            SystemSetupEditor model = getModel();
            // Add needs exactly one selected element for which the model returns a non-null
            // component list.
            enableAdd = (getSelectionCount() == 1 && model.getComponents(selection) != null);
            enableUp = (getSelectionCount() == 1 && model.canMoveUp(selection));
            enableDown = (getSelectionCount() == 1 && model.canMoveDown(selection));
            enableRename = (getSelectionCount() == 1);
            // Delete uses the global-action check rather than the selection count, so it can stay
            // enabled when several elements are selected.
            enableDelete = canDoGlobalAction(ActionFactory.DELETE.getId());
        }
        getTreePart().setButtonEnabled(2, enableAdd);
        getTreePart().setButtonEnabled(3, enableDelete);
        getTreePart().setButtonEnabled(4, enableUp);
        getTreePart().setButtonEnabled(5, enableDown);
        getTreePart().setButtonEnabled(6,
                ((MultiPageXMLEditor) getPage().getEditor()).isTestConnectionAllowed());
        getTreePart().setButtonEnabled(7, getPage().getEditor().isDirty());

        // The context-menu actions copy the button states so that the menu and the buttons agree.
        addItemAction.setEnabled(enableAdd);

        upItemAction.setEnabled(enableUp);
        downItemAction.setEnabled(enableDown);

        testConnectionAction.setEnabled(((MultiPageXMLEditor) getPage().getEditor())
                .isTestConnectionAllowed());

        getTreePart().getRenameAction().setEnabled(enableRename);
    }

    /**
     * Each action calls the same handler as its matching button, so the menu and the buttons take
     * one code path.
     */
    private void createActions()
    {
        importItemAction = new Action(
                SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_importConfiguration)
        {
            @Override
            public void run()
            {
                handleImport();
            }
        };

        newItemAction = new Action(
                SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_newConnection)
        {
            @Override
            public void run()
            {
                handleNew();
            }
        };

        addItemAction = new Action(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_add)
        {
            @Override
            public void run()
            {
                handleAdd();
            }
        };
        // Only the add action gets an image; the others are text-only.
        addItemAction.setImageDescriptor(SystemSetupUIPlugin.getImageDescriptor("add.gif"));

        upItemAction = new Action(
                SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_moveUp)
        {
            @Override
            public void run()
            {
                handleUp();
            }
        };

        downItemAction = new Action(
                SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_moveDown)
        {
            @Override
            public void run()
            {
                handleDown();
            }
        };

        testConnectionAction = new Action(
                SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupPage_testConnection)
        {
            @Override
            public void run()
            {
                handleTestConnection();
            }
        };
    }

    /**
     * Adds this section's entries first, then a separator before test connection; the inherited
     * entries from super come after them.
     */
    @Override
    protected void fillContextMenu(IMenuManager manager)
    {
        manager.add(importItemAction);
        manager.add(newItemAction);
        manager.add(addItemAction);

        manager.add(upItemAction);
        manager.add(downItemAction);

        manager.add(new Separator());

        manager.add(testConnectionAction);

        super.fillContextMenu(manager);
    }

    /**
     * Returns true as soon as any selected element can be deleted. With a selection [A, B] where
     * only B is deletable, the loop runs twice and returns true.
     */
    protected boolean canDelete()
    {
        boolean result = false;

        Object selection;

        Iterator<?> itr = ((IStructuredSelection) extensionTree.getSelection()).iterator();

        while (itr.hasNext() && !result)
        {
            selection = itr.next();
            result = (selection != null && getModel().canDelete(selection));
        }

        return result;
    }

    /**
     * Deletes one element per pass and reads the selection again each time, stopping when no
     * selected element is deletable. Termination depends on the refresh removing each deleted
     * element from the viewer's selection; if it stayed there, the same element would be picked
     * again.
     */
    public void doDelete()
    {
        boolean done = false;

        while (!done)
        {
            Object parent = null;
            Object selection = null;

            // find the next deletable element in the current selection
            Iterator<?> itr = ((IStructuredSelection) extensionTree.getSelection()).iterator();

            while (itr.hasNext())
            {
                Object obj = itr.next();

                if (obj != null && getModel().canDelete(obj))
                {
                    selection = obj;
                    break;
                }
            }

            // Only do the delete action if a delete element is selected.
            if (selection == null)
            {
                done = true;
            }
            else
            {
                // The parent is read before the delete so that the refresh can target the node
                // that held the element.
                parent = getModel().getParent(selection);
                getModel().delete(selection);
                extensionTree.refresh(parent);
            }
        }

        // Passing null disables the selection-dependent buttons after the batch, because the
        // deleted elements can no longer be acted on.
        updateButtons(null);

        // A multi-element delete is recorded as a single undo entry after the loop ends.
        saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoDelete);
    }

    @Override
    public void doGlobalAction(String actionId)
    {
        // Cut, copy and paste are swallowed here, which matches canDoGlobalAction reporting them
        // as unavailable.
        if (actionId.equals(ActionFactory.CUT.getId())
                || actionId.equals(ActionFactory.COPY.getId())
                || actionId.equals(ActionFactory.PASTE.getId()))
        {
            // do nothing for now
            return;
        }
        super.doGlobalAction(actionId);
    }

    /**
     * Prompts the user to accept a new board name change based on the use of
     * the recommended name. Called only after an element has been added.
     */
    private void promptUserForRecommendedBoardNameChange()
    {
        // Reads the selection at the time the add wizard finishes, not when it was opened.
        Object selection = getFirstSelection();

        if (selection != null)
        {
            String newBoardName = getModel().getRecommendedBoardName(selection);

            if (newBoardName != null)
            {
                String oldBoardName = getModel().getBoardName(selection);

                // Asks only when the current name does not already contain the recommended one:
                // old "Board_1" with new "Board" gives no prompt, while old "Custom" with new
                // "Board" gives a prompt.
                if (oldBoardName != null && oldBoardName.indexOf(newBoardName) < 0)
                {
                    if (MessageDialog
                            .openQuestion(
                                    getPage().getEditorSite().getShell(),
                                    SystemSetupUIMessages.SystemSetupUIPlugin_SetupPropertyListDetails_recommendDialog_title,
                                    MessageFormat
                                            .format(SystemSetupUIMessages.SystemSetupUIPlugin_SetupPropertyListDetails_recommendDialog_message,
                                                    oldBoardName, newBoardName)))
                    {
                        // Runs only if the user answers yes; a no leaves the board name unchanged.
                        getModel().renameBoard(selection, newBoardName);
                    }
                }
            }
        }
    }

    private void handleAdd()
    {
        // The new component is added relative to the first selected element, and the wizard
        // receives the file behind the editor input's URI path.
        NewComponentWizard wizard = new NewComponentWizard(
                "Component",
                NewComponentWizard.ADD_ACTION,
                SystemSetupUIMessages.SystemSetupUIPlugin_NewComponentWizardPage_shelltitleAdd,
                getModel(),
                getFirstSelection(),
                new Path(((IURIEditorInput) ((MultiPageXMLEditor) getPage().getEditor())
                        .getEditorInput()).getURI().getPath()).toFile());

        wizard.setOnFinishedListener(new NewComponentWizard.IOnFinishedListener()
        {
            @Override
            public void onFinished()
            {
                // The rename prompt runs before the undo entry is saved.
                promptUserForRecommendedBoardNameChange();
                saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoAdd);
            }
        });

        WizardDialog dialog = new WizardDialog(getPage().getEditorSite().getShell(), wizard);
        // Because the dialog does not block, open() returns at once; that is why undo is recorded
        // in the finish listener and not after this method.
        dialog.setBlockOnOpen(false);
        dialog.create();
        dialog.open();
    }

    private void handleDelete()
    {
        // Delete goes through doGlobalAction, the same path the workbench delete action uses,
        // instead of calling doDelete directly.
        doGlobalAction(ActionFactory.DELETE.getId());
    }

    private void handleImport()
    {
        // Import passes no selected element, and unlike add it has no rename prompt when it
        // finishes.
        NewComponentWizard wizard = new NewComponentWizard(
                "Configuration",
                NewComponentWizard.IMPORT_ACTION,
                SystemSetupUIMessages.SystemSetupUIPlugin_NewComponentWizardPage_shelltitleImport,
                getModel(),
                null,
                new Path(((IURIEditorInput) ((MultiPageXMLEditor) getPage().getEditor())
                        .getEditorInput()).getURI().getPath()).toFile());

        wizard.setOnFinishedListener(new NewComponentWizard.IOnFinishedListener()
        {
            @Override
            public void onFinished()
            {
                saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoImport);
            }
        });

        WizardDialog dialog = new WizardDialog(getPage().getEditorSite().getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.create();
        dialog.open();
    }

    private void handleNew()
    {
        // New also passes no selected element; its finish listener records only the undo entry.
        NewComponentWizard wizard = new NewComponentWizard(
                "Connection",
                NewComponentWizard.NEW_ACTION,
                SystemSetupUIMessages.SystemSetupUIPlugin_NewComponentWizardPage_shelltitleNew,
                getModel(),
                null,
                new Path(((IURIEditorInput) ((MultiPageXMLEditor) getPage().getEditor())
                        .getEditorInput()).getURI().getPath()).toFile());

        wizard.setOnFinishedListener(new NewComponentWizard.IOnFinishedListener()
        {
            @Override
            public void onFinished()
            {
                saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoNew);
            }
        });

        WizardDialog dialog = new WizardDialog(getPage().getEditorSite().getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.create();
        dialog.open();
    }

    private void handleUp()
    {
        Object selection = getFirstSelection();
        // Acts only on the first selected element, which updateButtons enables only for a single
        // selection.
        getModel().moveUp(selection);
        // The parent is refreshed so that its children are listed again in their new order.
        extensionTree.refresh(getModel().getParent(selection));
        // The moved element's up and down eligibility has changed; for example, once it becomes
        // the first child, up is disabled.
        updateButtons(selection);
        saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoMoveUp);
    }

    private void handleDown()
    {
        Object selection = getFirstSelection();
        // Mirrors handleUp: it moves the first selected element, refreshes its parent and
        // recomputes the buttons for it.
        getModel().moveDown(selection);
        extensionTree.refresh(getModel().getParent(selection));
        updateButtons(selection);
        saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoMoveDown);
    }

    private void handleTestConnection()
    {
        ((MultiPageXMLEditor) getPage().getEditor()).handleTestConnection();
    }

    public void refresh()
    {
        refreshRoot();
    }

    private Object getFirstSelection()
    {
        // Returns null when nothing is selected.
        return ((IStructuredSelection) extensionTree.getSelection()).getFirstElement();
    }

    private int getSelectionCount()
    {
        return ((IStructuredSelection) extensionTree.getSelection()).size();
    }

    void fireSelection()
    {
        // Setting the current selection again makes the viewer notify its listeners, so
        // selectionChanged recomputes the buttons against the refreshed model.
        extensionTree.setSelection(extensionTree.getSelection());
    }

    public void refreshNode(Object nodeChanged, boolean refreshChildren)
    {
        Object root = getModel().getRoot();

        // A null node means the whole tree, so it is treated the same as the root.
        if (nodeChanged == null)
        {
            nodeChanged = root;
        }
        if (nodeChanged == root)
        {
            refreshRoot();
        }
        else if (refreshChildren == false)
        {
            // Updates only the node's label and icon, without reloading its children.
            extensionTree.update(nodeChanged, null);
        }
        else
        {
            // Reloads the node and its whole subtree from the content provider.
            extensionTree.refresh(nodeChanged);
        }
    }

    private void refreshRoot()
    {
        // A root with null children is treated as no input at all, which empties the tree.
        Object root = getModel().getRoot();
        // check if the input is not there anymore (for example,
        // the extensions have disappeared)
        if (getModel().getChildren(root) == null)
        {
            root = null;
        }
        // Inputs are compared by identity. A new root object is installed and fully expanded,
        // while the same root is only refreshed in place.
        if (extensionTree.getInput() != root)
        {
            if (root == null)
            {
                // The selection is cleared before the input is removed, so no element from the old
                // tree stays selected.
                extensionTree.setSelection(null);
            }
            extensionTree.setInput(root);
            extensionTree.expandAll();
        }
        else
        {
            // A refresh that also updates labels, followed by re-firing the selection, keeps the
            // buttons in step with edits made elsewhere.
            extensionTree.refresh(true);
            fireSelection();
        }
    }

    private SystemSetupEditor getModel()
    {
        // The model is not cached, so the section always follows the model the editor currently
        // holds.
        return ((MultiPageXMLEditor) getPage().getEditor()).getSystemSetup();
    }

    protected void entryModified(Object entry, String value)
    {
        // Called when an in-place tree edit is committed; the model applies the rename and the
        // undo entry is recorded after it.
        getModel().rename(entry, value);
        saveUndoInfo(SystemSetupUIMessages.SystemSetupUIPlugin_SystemSetupSection_undoRename);
    }

    private void saveUndoInfo(String message)
    {
        ((MultiPageXMLEditor) getPage().getPDEEditor()).saveUndoInfo(message);
    }

    @Override
    public boolean canDoGlobalAction(String actionId)
    {
        // Reports cut, copy and paste as unavailable, so the matching workbench actions stay
        // disabled for this section.
        if (actionId.equals(ActionFactory.CUT.getId())
                || actionId.equals(ActionFactory.COPY.getId())
                || actionId.equals(ActionFactory.PASTE.getId()))
        {
            // do nothing for now
            return false;
        }
        return super.canDoGlobalAction(actionId);
    }

    void expandNode(Object treeNode, boolean expandAllChildren)
    {
        // Selecting the node first also fires selectionChanged, so the buttons follow the newly
        // focused element.
        extensionTree.setSelection(new StructuredSelection(treeNode));
        // A level of -1 expands every level below the node, while 1 opens only its direct
        // children.
        extensionTree.expandToLevel(treeNode, expandAllChildren ? -1 : 1);
    }
}

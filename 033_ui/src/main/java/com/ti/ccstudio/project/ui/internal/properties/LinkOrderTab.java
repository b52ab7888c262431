/*
 * Shows and edits the ordered list of objects handed to the linker for the current build
 * configuration, as a tab in the CDT build property pages. The list itself lives in the
 * configuration and is read and written only through CTIProjectCoreUtils.getLinkOrder and
 * setLinkOrder. Every edit writes the new list back and then refreshes the table viewer, whose
 * content provider re-reads the list each time. The Add button opens the nested
 * LinkedObjectSelectionDialog, which offers generated command files, configuration libraries and
 * buildable project files not yet in the order. On OK or Apply, a change against the order
 * recorded by updateData marks the linker tool for rebuild.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.core.internal.build.CCSMakefileGenerator;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIImages;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The tab allowing to edit the links order in the build configuration.
 */
public class LinkOrderTab extends AbstractCBuildPropertyTab
{
    //
    // Instance Data
    //

    private TableViewer tblLinkOrder;
    private Button btnLinkOrderUp;
    private Button btnLinkOrderDown;
    private Button btnLinkOrderAdd;
    private Button btnLinkOrderRemove;

    /**
     * Link order captured by the last updateData call, used as the baseline for detecting changes
     * in performOK and performApply; stays null until updateData has run, which suppresses the
     * rebuild check.
     */
    private List<String> originalOrder;

    //
    // AbstractCBuildPropertyTab Overrides
    //

    @Override
    protected void createControls(Composite parent)
    {
        // The parent call creates usercomp and buttoncomp, which the rest of this method lays out
        // and fills.
        super.createControls(parent);

        // Assumes the parent of usercomp uses a GridLayout; the cast fails otherwise.
        GridLayout glParent = (GridLayout) usercomp.getParent().getLayout();
        glParent.marginWidth = 10;
        glParent.marginHeight = 10;

        GridLayout glUserComp = new GridLayout();
        glUserComp.marginWidth = 0;
        glUserComp.marginHeight = 0;
        usercomp.setLayout(glUserComp);

        Table table = new Table(usercomp,
                SWT.BORDER | SWT.MULTI);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        tblLinkOrder = new TableViewer(table);
        // The viewer shows a flat list, so the tree-specific methods report no children and no
        // parent.
        tblLinkOrder
                .setContentProvider(new ITreeContentProvider()
                {
                    @Override
                    public Object[] getElements(Object inputElement)
                    {
                        // Ignores inputElement and reads the live link order from the
                        // configuration, so refresh() after setLinkOrder is enough to show any
                        // edit.
                        return CTIProjectCoreUtils.getLinkOrder(getCfg()).toArray();
                    }

                    @Override
                    public boolean hasChildren(Object element)
                    {
                        return false;
                    }

                    @Override
                    public Object[] getChildren(Object parentElement)
                    {
                        return null;
                    }

                    @Override
                    public Object getParent(Object element)
                    {
                        return null;
                    }

                    @Override
                    public void inputChanged(Viewer viewer, Object oldInput,
                            Object newInput)
                    {
                    }

                    @Override
                    public void dispose()
                    {
                    }
                });
        tblLinkOrder.setLabelProvider(new ITableLabelProvider()
        {
            @Override
            public String getColumnText(Object element, int columnIndex)
            {
                // Entries that reference the generated command files variable are shown under a
                // localized label instead of their raw text.
                return composeDisplayString((String) element);
            }

            @Override
            public Image getColumnImage(Object element, int columnIndex)
            {
                // Library switches and the generated command files entry get the library icon; any
                // other entry is treated as a project-relative file path.
                if (isLibraryObject((String) element))
                {
                    return CommonProjectUIImages
                            .getImage("icons/obj16/library.gif"); //$NON-NLS-1$
                }
                else
                {
                    // Looks up the file by its stored path relative to the project and takes its
                    // icon from the workbench adapter.
                    IFile file = getCfg().getOwner().getProject()
                            .getFile((String) element);
                    IWorkbenchAdapter wa = file
                            .getAdapter(IWorkbenchAdapter.class);

                    return CommonProjectUIImages.getImage(wa
                            .getImageDescriptor(file));
                }
            }

            @Override
            public boolean isLabelProperty(Object element, String property)
            {
                return false;
            }

            @Override
            public void addListener(ILabelProviderListener listener)
            {
            }

            @Override
            public void removeListener(ILabelProviderListener listener)
            {
            }

            @Override
            public void dispose()
            {
            }
        });

        buttoncomp.setLayout(new GridLayout());
        buttoncomp
                .setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        GridLayout glButtonComp = new GridLayout();
        glButtonComp.marginWidth = 0;
        glButtonComp.marginHeight = 0;
        buttoncomp.setLayout(glButtonComp);

        btnLinkOrderAdd = new Button(buttoncomp, SWT.PUSH);
        btnLinkOrderAdd.setText(CommonUIMessages.btnAdd_label);
        btnLinkOrderAdd.setLayoutData(new GridData(CommonUIUtil
                .computeWidthHint(btnLinkOrderAdd), SWT.DEFAULT));
        btnLinkOrderAdd.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Clearing the selection first means that only the newly added entries are
                // selected when the dialog closes.
                tblLinkOrder.getTable().deselectAll();
                LinkedObjectSelectionDialog dialog =
                        new LinkedObjectSelectionDialog();

                if (dialog.open() != Window.OK)
                {
                    return;
                }

                // Count before appending: with 3 entries and 2 objects added, select(3, 4)
                // highlights exactly the new rows; with nothing chosen, select(3, 2) selects
                // nothing because start exceeds end.
                int itemCount = tblLinkOrder.getTable().getItemCount();
                appendToLinkOrderTable(dialog.getSelectedObjects());
                tblLinkOrder.getTable()
                        .select(itemCount,
                                tblLinkOrder.getTable().getItemCount() - 1);

                updateLinkOrderTableButtonEnablement();
            }
        });

        btnLinkOrderRemove = new Button(buttoncomp, SWT.PUSH);
        btnLinkOrderRemove.setText(CommonUIMessages.btnRemove_label);
        btnLinkOrderRemove.setLayoutData(new GridData(CommonUIUtil
                .computeWidthHint(btnLinkOrderRemove), SWT.DEFAULT));
        btnLinkOrderRemove.setEnabled(false);
        btnLinkOrderRemove.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Edits a list fetched from the configuration and writes it back, rather than
                // changing the viewer directly.
                List<String> editedLinkOrder = CTIProjectCoreUtils
                        .getLinkOrder(getCfg());

                for (Object item : ((IStructuredSelection) tblLinkOrder
                        .getSelection()).toList())
                {
                    // List.remove removes only the first matching entry for each selected item.
                    editedLinkOrder.remove((String) item);
                }

                CTIProjectCoreUtils.setLinkOrder(editedLinkOrder, getCfg());
                tblLinkOrder.refresh();

                updateLinkOrderTableButtonEnablement();
            }
        });

        CommonUIUtil.createSpace(buttoncomp);

        btnLinkOrderUp = new Button(buttoncomp, SWT.PUSH);
        btnLinkOrderUp.setText(CommonUIMessages.btnUp_label);
        btnLinkOrderUp.setLayoutData(new GridData(CommonUIUtil
                .computeWidthHint(btnLinkOrderUp), SWT.DEFAULT));
        btnLinkOrderUp.setEnabled(false);
        btnLinkOrderUp.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Moving up is expressed as moving the previous entry down: selecting row 2 swaps
                // rows 1 and 2, and row 1 is then selected so the moved entry stays highlighted.
                int selectionIndex =
                        tblLinkOrder.getTable().getSelectionIndex();
                // At row 0 this passes -1, which moveLinkedObjectDown rejects; the button is
                // disabled in that case anyway.
                moveLinkedObjectDown(selectionIndex - 1);
                tblLinkOrder.getTable().select(selectionIndex - 1);

                updateLinkOrderTableButtonEnablement();
            }
        });

        btnLinkOrderDown = new Button(buttoncomp, SWT.PUSH);
        btnLinkOrderDown.setText(CommonUIMessages.btnDown_label);
        btnLinkOrderDown.setLayoutData(new GridData(CommonUIUtil
                .computeWidthHint(btnLinkOrderDown), SWT.DEFAULT));
        btnLinkOrderDown.setEnabled(false);
        btnLinkOrderDown.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int selectionIndex =
                        tblLinkOrder.getTable().getSelectionIndex();
                moveLinkedObjectDown(selectionIndex);
                // Reselects the moved entry at its new position so repeated clicks keep moving the
                // same entry.
                tblLinkOrder.getTable().select(selectionIndex + 1);

                updateLinkOrderTableButtonEnablement();
            }
        });

        // Keeps Up, Down and Remove enablement in step with the user's selection.
        table.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                updateLinkOrderTableButtonEnablement();
            }
        });
    }

    @Override
    public boolean canBeVisible()
    {
        // The tab is offered only when the properties page is for a whole project.
        return page.isForProject();
    }

    @Override
    protected void performOK()
    {
        super.performOK();

        // Compares the current order with the baseline from updateData; any difference forces the
        // linker to rebuild.
        List<String> order = CTIProjectCoreUtils.getLinkOrder(getCfg());

        if ((originalOrder != null) && !originalOrder.equals(order))
        {
            CTIProjectCoreUtils.getLinkerTool(getCfg().getToolChain())
                    .setRebuildState(true);
        }
    }

    @Override
    protected void performApply(ICResourceDescription src,
            ICResourceDescription dst)
    {
        // Copies the order from the configuration edited in this tab into the configuration of the
        // destination description.
        CTIProjectCoreUtils.setLinkOrder(
                CTIProjectCoreUtils.getLinkOrder(getCfg()),
                getCfg(dst.getConfiguration()));

        // The change check reads the edited configuration but flags the linker tool of the
        // destination configuration.
        List<String> order = CTIProjectCoreUtils.getLinkOrder(getCfg());

        if ((originalOrder != null) && !originalOrder.equals(order))
        {
            CTIProjectCoreUtils
                    .getLinkerTool(getCfg(dst.getConfiguration()).getToolChain())
                    .setRebuildState(true);
        }

        // Resets the viewer and the baseline so a later OK compares against the order just
        // applied.
        updateData(getResDesc());
    }

    @Override
    protected void performDefaults()
    {
        // The default link order is empty; the table is then rebuilt from it.
        CTIProjectCoreUtils.setLinkOrder(new LinkedList<String>(), getCfg());
        updateData(getResDesc());
    }

    @Override
    protected void updateData(ICResourceDescription cfg)
    {
        // The configuration is passed as input, but the content provider reads getCfg() itself, so
        // this mainly triggers a full reload of the table.
        tblLinkOrder.setInput(getCfg());

        // Records the baseline order from the configuration of the given description.
        originalOrder = CTIProjectCoreUtils.getLinkOrder(getCfg(cfg.getConfiguration()));

        updateLinkOrderTableButtonEnablement();
    }

    /**
     * Left empty because this tab manages its own buttons through
     * updateLinkOrderTableButtonEnablement.
     */
    @Override
    protected void updateButtons()
    {
    }

    //
    // Nested Types
    //

    private class LinkedObjectSelectionDialog extends Dialog
    {
        //
        // Instance Data
        //

        private Table tblLinkedObjects;

        /**
         * Starts empty, so a dialog closed with OK and nothing checked returns an empty list.
         */
        private List<String> selectedObjects = new LinkedList<>();

        //
        // Constructor
        //

        public LinkedObjectSelectionDialog()
        {
            // Parented to the tab's shell so the dialog is modal over the properties page.
            super(usercomp.getShell());
        }

        //
        // Operations
        //

        @Override
        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);

            newShell.setText(
                    CommonProjectUIMessages.configurationPropertiesPage_linkedObjectSelectionDialog_text);
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            Composite area = (Composite) super.createDialogArea(parent);

            Label lbl = new Label(area, SWT.NONE);
            lbl
                    .setText(
                            CommonProjectUIMessages.configurationPropertiesPage_linkedObjectSelectionDialog_message);

            // Check boxes mark the entries to add; row selection alone does not choose anything.
            tblLinkedObjects = new Table(area,
                    SWT.CHECK | SWT.BORDER | SWT.MULTI);
            tblLinkedObjects.setLayoutData(new GridData(300, 250));
            tblLinkedObjects.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Rebuilds the chosen list from the check states after every user click,
                    // including clicks that toggle a check box.
                    updateSelectedObjects();
                }
            });

            Composite cmpButtons = new Composite(area, SWT.NONE);
            cmpButtons.setLayoutData(
                    new GridData(SWT.RIGHT, SWT.CENTER, false, false));

            GridLayout glCmpButtons = new GridLayout(2, true);
            glCmpButtons.marginWidth = 0;
            glCmpButtons.marginHeight = 0;
            cmpButtons.setLayout(glCmpButtons);

            Button btnSelectAll = new Button(cmpButtons, SWT.PUSH);
            btnSelectAll.setText(CommonUIMessages.btnSelectAll_label);
            btnSelectAll.setLayoutData(new GridData(
                    CommonUIUtil.computeWidthHint(btnSelectAll), -1));
            btnSelectAll.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    for (TableItem item : tblLinkedObjects.getItems())
                    {
                        // Setting check states programmatically sends no selection event, hence
                        // the explicit updateSelectedObjects call after the loop.
                        item.setChecked(true);
                    }

                    updateSelectedObjects();
                }
            });

            Button btnDeselectAll = new Button(cmpButtons, SWT.PUSH);
            btnDeselectAll.setText(CommonUIMessages.btnDeselectAll_label);
            btnDeselectAll.setLayoutData(new GridData(
                    CommonUIUtil.computeWidthHint(btnDeselectAll), -1));
            btnDeselectAll.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    for (TableItem item : tblLinkedObjects.getItems())
                    {
                        item.setChecked(false);
                    }

                    updateSelectedObjects();
                }
            });

            // Filling must happen after the table exists, since initializeControls adds TableItems
            // to it.
            initializeControls();

            return area;
        }

        //
        // Utilities
        //

        private void initializeControls()
        {
            // Candidates are listed in this order: the generated command files entry, then
            // configuration libraries, then project files in visit order; anything already in the
            // link order is left out.
            IProject project = getCfg().getOwner().getProject();
            // A set gives constant-time membership checks while many resources are visited.
            Set<String> linkOrder = new HashSet<>(
                    CTIProjectCoreUtils.getLinkOrder(getCfg()));
            final IManagedBuildInfo info = CTIProjectCoreUtils
                    .getBuildInfo(project);

            // Add GEN_CMDS__FLAG option explicitly
            if (!linkOrder.contains(CCSMakefileGenerator.ref("GEN_CMDS__FLAG"))) //$NON-NLS-1$
            {
                // The generated command files entry is offered whenever it is not already part of
                // the link order.
                TableItem item = new TableItem(tblLinkedObjects, SWT.NONE);
                item.setText(
                        composeDisplayString(
                                CCSMakefileGenerator.ref("GEN_CMDS__FLAG"))); //$NON-NLS-1$
                item.setData(CCSMakefileGenerator.ref("GEN_CMDS__FLAG")); //$NON-NLS-1$
                item.setImage(
                        CommonProjectUIImages.getImage("icons/obj16/library.gif")); //$NON-NLS-1$
            }

            // Libraries come from the build info for the current artifact extension and may be
            // null, in which case none are offered.
            String[] libs = info
                    .getLibsForConfiguration(info.getBuildArtifactExtension());
            if (libs != null)
            {
                for (String lib : libs)
                {
                    if (!linkOrder.contains(lib))
                    {
                        TableItem item = new TableItem(tblLinkedObjects,
                                SWT.NONE);
                        item.setText(composeDisplayString(lib));
                        item.setData(lib);
                        item.setImage(CommonProjectUIImages
                                .getImage("icons/obj16/library.gif")); //$NON-NLS-1$
                    }
                }
            }

            try
            {
                // Walks the project tree; the visitor's return value decides whether a resource's
                // children are visited.
                project.accept(new IResourceVisitor()
                {
                    @Override
                    public boolean visit(IResource resource)
                            throws CoreException
                    {
                       //if an unbuildable folder do not recolve further
                       if(!CTIProjectCoreUtils.isBuildableResource(resource, info))
                       {
                           // Pruning here skips the whole subtree of an unbuildable folder.
                           return false;
                       }

                       // if file is excluded from build do not show
                       //  this file as link option
                       if (CTIProjectCoreUtils.isExcludedFromBuild(resource))
                       {
                            // Excluded folders are pruned too, so nothing beneath them is offered.
                            return false;
                       }

                       //if a buildable folder continue resolving
                       if (resource.getType() != IResource.FILE)
                       {
                           // Folders that pass both checks are descended into; only files reach
                           // the checks below.
                           return true;
                       }

                       IFile file = (IFile) resource;
                       IConfiguration configuration = getCfg();

                       boolean isBuildableByAnyTool = false;
                       ITool[] compilerTools = CTIProjectCoreUtils
                               .getCompilerTools(configuration.getToolChain());
                       if (compilerTools == null)
                       {
                           // Without a compiler tool list the file is skipped outright, even if
                           // the linker or archiver could handle it.
                           return false;
                       }

                       // A file qualifies when a compiler, the linker or the archiver accepts its
                       // extension; any one match is enough.
                       for (ITool compilerTool : compilerTools)
                       {
                           if (compilerTool.buildsFileType(file.getFileExtension()))
                           {
                               isBuildableByAnyTool = true;
                               break;
                           }
                       }

                       ITool linkerTool = CTIProjectCoreUtils
                               .getLinkerTool(configuration.getToolChain());

                       if (linkerTool != null
                               && linkerTool.buildsFileType(file.getFileExtension()))
                       {
                           isBuildableByAnyTool = true;
                       }

                       ITool archiverTool =
                               CTIProjectCoreUtils.getArchiverTool(configuration
                                       .getToolChain());
                       if (archiverTool != null
                               && archiverTool.buildsFileType(file.getFileExtension()))
                       {
                           isBuildableByAnyTool = true;
                       }

                       if (!isBuildableByAnyTool)
                       {
                           return false;
                       }

                       // Files of the command option file content type are not offered as linked
                       // objects, even if a tool accepts their extension.
                       if (CommonCorePlugin.isFileOfContentType(file.getName(),
                               "com.ti.common.core.commandOptionFile")) //$NON-NLS-1$
                       {
                           return false;
                       }

                       // The project-relative path is both the shown text and the value stored in
                       // the link order, matching how the label provider later resolves it with
                       // getFile.
                       String fileObject =
                               file.getProjectRelativePath().toString();

                       if (!linkOrder.contains(fileObject))
                       {
                           TableItem item = new TableItem(tblLinkedObjects,
                                   SWT.NONE);
                           item.setText(fileObject);
                           item.setData(fileObject);
                           IWorkbenchAdapter wa =
                                   file
                                           .getAdapter(IWorkbenchAdapter.class);
                           item.setImage(CommonProjectUIImages.getImage(wa
                                   .getImageDescriptor(file)));
                       }

                       // Files have no children, so false just ends this branch of the walk.
                       return false;
                    }
                });
            }
            catch (CoreException cx)
            {
                // A failed walk is logged; the entries added before the failure stay in the
                // dialog.
                ProjectUIPlugin.log(cx);
            }
        }

        /**
         * Rebuilds the list from scratch so it always mirrors the check boxes, in table order.
         */
        private void updateSelectedObjects()
        {
            selectedObjects.clear();
            for (TableItem item : tblLinkedObjects.getItems())
            {
                if (item.getChecked())
                {
                    selectedObjects.add((String) item.getData());
                }
            }
        }

        /**
         * Returns the live list; callers read it after the dialog has closed.
         */
        public List<String> getSelectedObjects()
        {
            return selectedObjects;
        }
    }

    /**
     * Appends the chosen objects after all existing entries, keeping the existing order intact.
     */
    private void appendToLinkOrderTable(List<String> orderedObjects)
    {
        List<String> editedLinkOrder = CTIProjectCoreUtils
                .getLinkOrder(getCfg());

        for (String orderedObject : orderedObjects)
        {
            editedLinkOrder.add(orderedObject);
        }

        CTIProjectCoreUtils.setLinkOrder(editedLinkOrder, getCfg());
        tblLinkOrder.refresh();
    }

    /**
     * Swaps the entry at linkedObjectIndex with the one after it; indexes below 0 or at the last
     * row are ignored because there is nothing below to swap with.
     */
    private void moveLinkedObjectDown(int linkedObjectIndex)
    {
        if (linkedObjectIndex < 0
                || linkedObjectIndex >= tblLinkOrder.getTable()
                        .getItemCount() - 1)
        {
            return;
        }

        List<String> newLinkOrder = new LinkedList<>();
        // Traces for [a, b, c] and index 0: at i=0 b is added and i jumps to 1, then a is added;
        // next i=2 adds c, giving [b, a, c].
        for (int i = 0; i < tblLinkOrder.getTable().getItemCount(); i++)
        {
            Object currentElement = tblLinkOrder.getElementAt(i);

            if (i == linkedObjectIndex)
            {
                // The pre-increment makes the loop skip the following entry, since it has already
                // been placed ahead of the current one.
                newLinkOrder.add((String) tblLinkOrder.getElementAt(++i));
            }

            newLinkOrder.add((String) currentElement);
        }

        // The new order is built from the viewer's elements, which match the stored link order
        // after the last refresh.
        CTIProjectCoreUtils.setLinkOrder(newLinkOrder, getCfg());
        tblLinkOrder.refresh();
    }

    private void updateLinkOrderTableButtonEnablement()
    {
        int selectionCount = tblLinkOrder.getTable().getSelectionCount();
        int selectionIndex = tblLinkOrder.getTable().getSelectionIndex();

        // Up and Down need exactly one selected row; Up is off at the first row and Down at the
        // last. With no selection the index is -1, so the count test keeps both off.
        btnLinkOrderUp.setEnabled((selectionCount == 1)
                && (selectionIndex != 0));
        btnLinkOrderDown.setEnabled((selectionCount == 1)
                && (selectionIndex != tblLinkOrder.getTable()
                        .getItemCount() - 1));
        // Remove works on any number of selected rows.
        btnLinkOrderRemove.setEnabled(selectionCount > 0);
    }

    /**
     * An entry counts as a library when it is a library switch ("-l" or "--library" prefix) or
     * references the generated command files variable.
     */
    private static boolean isLibraryObject(String linkedObject)
    {
        if (linkedObject.startsWith("-l") //$NON-NLS-1$
                || linkedObject.startsWith("--library")) //$NON-NLS-1$
        {
            return true;
        }
        else if (linkedObject
                .contains(CCSMakefileGenerator.ref("GEN_CMDS__FLAG"))) //$NON-NLS-1$
        {
            return true;
        }

        return false;
    }

    /**
     * Any entry containing the generated command files reference is shown as one localized label;
     * every other entry is shown unchanged.
     */
    private static String composeDisplayString(String linkedObject)
    {
        if (linkedObject
                .contains(CCSMakefileGenerator.ref("GEN_CMDS__FLAG"))) //$NON-NLS-1$
        {
            return ProjectUIMessages.linkOrderTab_generatedCMDFiles;
        }

        return linkedObject;
    }
}

package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.internal.breakpoint.INewGroupListener;
import com.ti.ccstudio.debug.internal.ui.breakpoint.Messages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

/**
 * This class uses to render "New Breakpoint Group" dialog 
 *
 */
public class NewGroupDialog implements INewGroupListener
{
    /**
     * The contentProvider for the group dialog
     */
    class MyContentProvider implements ITreeContentProvider
    {
        /**
         * Local list of groups
         */
        private List<String> fContents;

        /**
         * The selected group
         */
        private String fSelection;

        /**
         * The TreeViewer
         */
        private Viewer fViewer;

        /**
         * Constructor
         */
        public MyContentProvider()
        {
            fContents = new ArrayList<String>();
        }

        /**
         * Add a group name into internal group database.
         * 
         * @param element The group name going to add
         */
        public void add(String element)
        {
            // Duplicates are not rejected here; callers that need unique names check exist()
            // first, as newGroupHandler does.
            fContents.add(element);
        }

        /**
         * Remove a group name from internal group database.
         * @param element The group name going to remove
         */
        public void remove(String element)
        {
            // Removes only the first matching entry; a name that is not present leaves the list
            // unchanged.
            fContents.remove(element);
        }

        /**
         * Polling internal group database to get all groups
         * 
         * @return	String[] all existing groups
         */
        public String[] getElements()
        {
            // Returns a new array, so changes to the result do not affect the internal list.
            return fContents.toArray(new String[fContents.size()]);
        }

        /**
         * To check if a group is exist in the internal database.
         * @param element The group name will be checked
         * @return 	<code>true</code> if the group is exist in the internal database
         * 			<code>false</code> if the group doesn't exist in internal database.
         * 			 
         */
        public boolean exist(String element)
        {
            Iterator<String> iter = fContents.iterator();
            while (iter.hasNext())
            {
                String content = iter.next();
                // The element argument may be null; content is called on the left, so a stored
                // null entry would throw here.
                if (content.equals(element))
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inputElement)
        {
            // The input element is ignored; the viewer always shows the whole flat list.
            return (fContents.toArray());
        }

        /**
         * Set the selected group in the group dialog
         * @param element - The selected group name
         */
        public void setSelection(String element)
        {
            fSelection = element;
        }

        /**
         * Return the selected group name
         * 
         * @return The selected group name
         */
        public String getSelection()
        {
            return fSelection;
        }

        /**
         * Modify old group name with new group name
         * It will update local group database and group display viewer tree.
         * 
         * @param oldElement - the old group name
         * @param newElement - the new group name
         */
        public void modify(String oldElement, String newElement)
        {
            int len = fContents.size();
            /*
             * Look for the old group name and update it with new group name.
             */
            for (int i = 0; i < len; i++)
            {
                // Only the first entry equal to oldElement is renamed; if none matches, the list
                // and the viewer are left unchanged.
                if (fContents.get(i).equals(oldElement) == true)
                {
                    // The new name is not checked against the other entries, so an edit can
                    // produce two groups with the same name.
                    fContents.set(i, newElement);
                    if (oldElement.equals(fSelection))
                    {
                        fSelection = newElement;
                    }
                    
                    /*
                        * Update group name viewer tree display then return
                        */
                    fViewer.refresh();
                    
                    return;
                }
            }

            // No match means no refresh, because the viewer already shows the current list.
            return;
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        public void dispose()
        {
            // Nothing
        }

        /**
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // The viewer is kept so that modify() can refresh it; modify() depends on setInput
            // having been called first.
            fViewer = viewer;
        }

        /**
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement)
        {
            // Nothing      
            return null;
        }

        /**
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        public Object getParent(Object element)
        {
            // Nothing
            return null;
        }

        /**
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        public boolean hasChildren(Object element)
        {
            // Nothing
            return false;
        }
    }

    /**
     * The labelProvider for group dialog
     */
    class MyLabelProvider extends LabelProvider
    {
        /**
         * The groups content provider
         */
        MyContentProvider fProvider;

        /**
         * group selected image
         */
        Image fSelectedImage;

        /**
         * Constructor
         * 
         * @param provider
         * @param selectedImage
         */
        public MyLabelProvider(MyContentProvider provider, Image selectedImage)
        {
            fProvider = provider;
            fSelectedImage = selectedImage;
        }

        /**
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element)
        {
            // The element is compared with the marked group, so every entry equal to that name
            // shows the marker image.
            if (element.equals(fProvider.getSelection()) == true)
            {
                return fSelectedImage;
            }
            else
            {
                // All other groups get the default image from the base class.
                return super.getImage(element);
            }
        }
    }

    /**
     * The CellModifier class uses to modify group name viewer tree
     */
    class MyCellModifier implements ICellModifier
    {
        /**
         * The groups content provider
         */
        MyContentProvider fProvider;

        /**
         * Constructor
         * 
         * @param provider
         */
        public MyCellModifier(MyContentProvider provider)
        {
            fProvider = provider;
        }

        /**
         * @see org.eclipse.jface.viewers.ICellModifier#canModify(java.lang.Object, java.lang.String)
         */
        public boolean canModify(Object element, String property)
        {
            // The default group cannot be renamed; a null element is treated as editable.
            if ((element != null)
                    && element.equals(Messages.Breakpoint__Group_DefaultLabel)) {
                return false;
            }

            return true;
        }

        /**
         * The element itself is the value shown in the cell editor.
         */
        public Object getValue(Object element, String property)
        {
            return element;
        }

        /**
         * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
         */
        public void modify(Object element, String property, Object value)
        {
            // The viewer passes the TreeItem rather than the model element, so the old name is
            // read from the item's text.
            fProvider.modify(((TreeItem)element).getText(), (String)value);
        }
    }

    /**
     * The Group dialog internal class
     */
    class MyDialog extends Dialog
    {
        /**
         * The MyContentProvider is used to provide content for the group tree.
         */
        protected MyContentProvider fContentProvider;
        
        /**
         * The TreeViewer for new group dialog
         */
        protected TreeViewer fTreeViewer;

        /**
         * The array of group name which store in group dialog.
         */
        protected String[] fGroup;
        
        /**
         * The selected group name
         */
        protected String fSelection;
        
        /**
         * Next group ID.
         * If the group dialog doesn't have this ID group name
         * Increase it by 1 and create new group name 
         */
        protected int fNextGroup = 0;
        
        /**
         * The cache for group image
         */
        protected HashMap<ImageDescriptor, Image> fImageCache = new HashMap<ImageDescriptor, Image>();

        /**
         * Image of the enabled "New" button
         */
        protected ImageDescriptor fNewEnabledEntryDesc;

        /**
         * Image of the disabled "New" button
         */
        protected ImageDescriptor fNewDisabledEntryDesc;

        /**
         * Image of the enabled "Remove" button
         */
        protected ImageDescriptor fRemoveEnabledEntryDesc;

        /**
         * Image of the disabled "Remove" button
         */
        protected ImageDescriptor fRemoveDisabledEntryDesc;

        /**
         * Image of the enabled "Select" button, also used to mark the selected group
         */
        protected ImageDescriptor fSelectEnabledEntryDesc;

        /**
         * Image of the disabled "Select" button
         */
        protected ImageDescriptor fSelectDisabledEntryDesc;
        
        ToolItem fNewEntry;
        ToolItem fRemoveEntry;
        ToolItem fSelectEntry;

        /**
         * MyDialog constructor.
         *
         * @param parent			Parent shell of the dialog
         * @param groups			Initial data to be displayed in the tree viewer
         * @param selectedGroup		default selected group
         */
        public MyDialog(Shell parent, String[] groups, String selectedGroup)
        {
            super(parent);

            fSelection = selectedGroup;
            // The array is cloned so that edits never reach the caller's array; the caller gets
            // the result from getNewGroup().
            fGroup = groups.clone();

            // If any URL cannot be built, the remaining descriptors stay null and later image
            // lookups on them would fail.
            try
            {
                /*
                 * Save new group images descriptors in case they are needed later
                 */
                URL baseURL = new URL(CCSDebugUIPlugin.getDefault().getBundle().getEntry("/"), "icons/");

                fNewEnabledEntryDesc = ImageDescriptor.createFromURL(new URL(baseURL, "elcl16/new.gif"));
                fNewDisabledEntryDesc = ImageDescriptor.createFromURL(new URL(baseURL, "dlcl16/new.gif"));
                fRemoveEnabledEntryDesc = ImageDescriptor.createFromURL(new URL(baseURL, "elcl16/remove.gif"));
                fRemoveDisabledEntryDesc = ImageDescriptor.createFromURL(new URL(baseURL, "dlcl16/remove.gif"));
                fSelectEnabledEntryDesc = ImageDescriptor.createFromURL(new URL(baseURL, "elcl16/selection.gif"));
                fSelectDisabledEntryDesc = ImageDescriptor.createFromURL(new URL(baseURL, "dlcl16/selection.gif"));
            }
            catch (MalformedURLException e)
            {
            	// Do nothing
            }
        }

        /**
         * @see org.eclipse.jface.window.Window#isResizable()
         */
        protected boolean isResizable()
        {
            return true;
        }

        /**
         * Return breakpoint group arrays
         * 
         * @return String[]
         */
        public String[] getNewGroup()
        {
            // Before OK this is the copy of the initial groups; after close with OK it is the
            // edited list.
            return fGroup;
        }

        /**
         * Return the select breakpoint group name
         * @return String
         */
        public String getSelectedGroup()
        {
            return fSelection;
        }

        /**
         * @see org.eclipse.jface.dialogs.Dialog#close()
         */
        public boolean close()
        {
        	// Update dialog return group array according
        	// to the last group values.
        	
            if (getReturnCode() == Window.OK)
            {
                // The edits are copied back only on OK, so Cancel returns the original groups and
                // selection.
                fSelection = fContentProvider.getSelection();
                fGroup = fContentProvider.getElements();
            }
            
            // Release image sources
            getImageFromCache(fNewEnabledEntryDesc).dispose();
            // Only the New and Remove images are disposed here; the Select images stay in the
            // cache.
            getImageFromCache(fNewDisabledEntryDesc).dispose();
            getImageFromCache(fRemoveEnabledEntryDesc).dispose();
            getImageFromCache(fRemoveDisabledEntryDesc).dispose();

            // The results are copied before super.close() because it disposes the tree and its
            // content provider.
            return super.close();
        }

        /**
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        protected Control createDialogArea(Composite parent)
        {
            // Create main dialog area
        	Composite parentComposite = (Composite)super.createDialogArea(parent);
            // The same GridData object is reused for the tree, so both get the same 250 by 250
            // size hint.
            GridData gridData = new GridData(GridData.FILL_BOTH);
            gridData.widthHint = 250;
            gridData.heightHint = 250;
            parent.setLayoutData(gridData);
    
            // Create a toolbar
            ToolBar toolBar = new ToolBar(parentComposite, SWT.HORIZONTAL);
    
            // The buttons must exist before createTree, because createTree calls updateToolbar,
            // which uses them.
            createNewButton(toolBar);
            createRemoveButton(toolBar);
            createSelectButton(toolBar);
            createTree(parentComposite, gridData);

            return parentComposite;
        }

        /**
         * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
         */
        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.Breakpoint__Group_DialogTitle);
        }

        /**
         * Return the image for the given descriptor, creating and caching it on first use
         * @param desc	The image descriptor
         * @return The cached image
         */
        Image getImageFromCache(ImageDescriptor desc)
        {
            // Each descriptor is created once and reused, so the same Image can be disposed in
            // exactly one place.
            Image img = fImageCache.get(desc);
            
            if (img == null)
            {
                img = desc.createImage();
                fImageCache.put(desc, img);
            }
            return img;
        }

        /**
         * Create a TreeViewer for new group dialog
         * 
         * @param parent
         * @param gridData
         */
        protected void createTree(Composite parent, GridData gridData)
        {
        	// Create TreeViewer
            fTreeViewer = new TreeViewer(parent, SWT.BORDER | SWT.MULTI);
            Tree tree = fTreeViewer.getTree();
            tree.setLayoutData(gridData);

            // Set Tree ContentProvider and LabelProvider
            fContentProvider = new MyContentProvider();

            // Groups are added before the viewer is given its input, so the first display already
            // contains them.
            for (String group : fGroup)
            {
                fContentProvider.add(group);
            }

            // The marked group is set before the label provider is attached, so the first paint
            // shows its image.
            fContentProvider.setSelection(fSelection);
            fTreeViewer.setContentProvider(fContentProvider);
            fTreeViewer.setLabelProvider(new MyLabelProvider(fContentProvider, getImageFromCache(fSelectEnabledEntryDesc)));

            // Set Tree CellEditor and ColumnPorperties and CellModifier
            TextCellEditor editor = new TextCellEditor(tree);
            fTreeViewer.setCellEditors(new CellEditor[] {editor});
            // A single column property is needed for the cell editor and modifier to work; its
            // value is not read.
            fTreeViewer.setColumnProperties(new String[] {"properties"});
            fTreeViewer.setCellModifier(new MyCellModifier(fContentProvider));

            /* ISelectionChangedListener for tree:
             * When a new group is selected, enable/disable the
             * remove button and select group button as appropriate.
             */
            fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                public void selectionChanged(SelectionChangedEvent event)
                {
                    updateToolbar();
                }
            });

            // Any non-null input works, because the content provider ignores it; this call also
            // triggers inputChanged.
            fTreeViewer.setInput(new Object());
            // If the marked group is not in the list, nothing ends up selected.
            fTreeViewer.setSelection(new StructuredSelection(fSelection));
            // Sets the initial button state for the preselected group.
            updateToolbar();
        }

        /**
         * Create new group button
         * This is a pushbutton with icon "new.gif" which will create
         * a new item in group viewer tree with a generated group name
         * 
         * @param toolBar	The tool bar to which the create button is to be added
         */
        protected void createNewButton(ToolBar toolBar)
        {
        	// Create new tool bar entry for new group
            fNewEntry = new ToolItem(toolBar, SWT.PUSH);
            fNewEntry.setToolTipText(Messages.Breakpoint__Group_NewToolbarItemLabel);
            fNewEntry.setImage(getImageFromCache(fNewEnabledEntryDesc));
            fNewEntry.setDisabledImage(getImageFromCache(fNewDisabledEntryDesc));
            fNewEntry.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    newGroupHandler();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
        }

        /**
         * Create remove group button, this is a pushbutton with
         * icon "remove.gif" which will remove
         * selected groups in group viewer tree
         * 
         * @param toolBar   The tool bar to which the delete button is to be added
         */
        protected void createRemoveButton(ToolBar toolBar)
        {
        	// Create new tool bar entry for remove group
            fRemoveEntry = new ToolItem(toolBar, SWT.PUSH);
            fRemoveEntry.setToolTipText(Messages.Breakpoint__Group_RemoveToolbarItemLabel);
            fRemoveEntry.setImage(getImageFromCache(fRemoveEnabledEntryDesc));
            fRemoveEntry.setDisabledImage(getImageFromCache(fRemoveDisabledEntryDesc));
            fRemoveEntry.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                	removeGroupHandler();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
        }

        /**
         * Create select group button, this is a pushbutton with
         * icon "selection.gif" which will mark the
         * group selected in the viewer tree as the breakpoint group.
         * 		
         * @param toolBar	The tool bar to which the select button is to be added
         */
        protected void createSelectButton(ToolBar toolBar)
        {
        	// Create new tool bar entry for select group
            fSelectEntry = new ToolItem(toolBar, SWT.PUSH);
            fSelectEntry.setToolTipText(Messages.Breakpoint__Group_SelectToolbarItemLabel);
            fSelectEntry.setImage(getImageFromCache(fSelectEnabledEntryDesc));
            fSelectEntry.setDisabledImage(getImageFromCache(fSelectDisabledEntryDesc));
            fSelectEntry.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    setSelectionHandler();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
        }

        /**
         * This method enables/disables the remove and select buttons based on
         * the current selection in the group viewer tree.
         * 
         * The remove button is enabled if at least one group is selected
         * and the default group is not among the selected groups.
         * 
         * The select button is enabled if exactly one group is selected.
         * 
         * If nothing is selected, the remove and select buttons are disabled.
         */
        protected void updateToolbar()
        {
            fRemoveEntry.setEnabled(false);

            ISelection selection = fTreeViewer.getSelection();
          	if (selection instanceof IStructuredSelection)
           	{
            	// Enable Remove button
            	Object selectArray[] = ((IStructuredSelection)selection).toArray();
            	// One or more selected groups enable Remove, unless the default group is among
            	// them.
            	fRemoveEntry.setEnabled(selectArray.length >= 1);
            	for (int i=0; i<selectArray.length; i++)
            	{
            		if (selectArray[i].toString().equals(Messages.Breakpoint__Group_DefaultLabel))
            		{
            			fRemoveEntry.setEnabled(false);
            			break;
            		}
            	}
                
            	// Enable Select button
            	fSelectEntry.setEnabled(selectArray.length == 1);
            }
            else // selection is not structured
            {
                // The Remove button was already disabled at the top of this method.
                fSelectEntry.setEnabled(false);
            }
        }

        /**
         * Event handler when click "New" button,
         * It will create new group name from the new group prefix
         * and store it in the dialog's internal database
         */
        protected void newGroupHandler()
        {
        	// Generate a group name; start with group id
            String newGroup = Messages.Breakpoint__Group_NewGroupPrefixLabel + (++fNextGroup);

            /*
             * This code prevents an endless loop by stopping after
             * iterateCount exceeds maxIterateCount (currently 10000)
             */
            int maxIterateCount = 10000;
            // If every candidate is taken, the last generated name is added anyway, even though it
            // may already exist.
            int iterateCount;
            
            // fNextGroup only increases, so numbers are never reused; for example, with "prefix1"
            // taken the first click yields "prefix2".
            for (iterateCount = 0; iterateCount < maxIterateCount; iterateCount++)
            {
            	// Check if group name already exists
                if (fContentProvider.exist(newGroup) == true)
                {
                	// If it does, generate a new group name from next id
                    newGroup = Messages.Breakpoint__Group_NewGroupPrefixLabel + (++fNextGroup);
                }
                else
                {
                	// If it doesn't, break out of loop
                    break;
                }
            }            

            fContentProvider.add(newGroup);
            // Any open editor is cancelled so a pending rename cannot apply to a stale item after
            // the refresh.
            fTreeViewer.cancelEditing();
            fTreeViewer.refresh();

            /* 
             * After adding new group,
             * the new group item will be selected
             */
            fTreeViewer.setSelection(new StructuredSelection(newGroup));

            /*
              After new group is added,
              the tool bar will be updated.
             */
            updateToolbar();
        }

        /**
         * Event handler when click "Remove" button,
         * It will remove selected groups in groups viewer tree.
         * 
         * If a group is removed and that group is currently selected,
         * then the default group becomes the selected group.
         */
        protected void removeGroupHandler()
        {
            ISelection selection = fTreeViewer.getSelection();
          	if (selection instanceof IStructuredSelection)
           	{
            	// Remove selected element from internal database
            	Object selectArray[] = ((IStructuredSelection)selection).toArray();
            	for (int i=0; i<selectArray.length; i++)
            	{
                    // The elements are always Strings, because the content provider only holds
                    // group names.
                    String element = (String) selectArray[i];            		
                    fContentProvider.remove(element);
                    
                    // Update selected group to default if the removed group is selected
                	if (element.equals(fContentProvider.getSelection()) == true)
                	{
                		// Removing the marked group moves the mark to the default group, which
                		// itself cannot be removed.
                		fContentProvider.setSelection(Messages.Breakpoint__Group_DefaultLabel);
                	}
            	}
            }
            fTreeViewer.refresh();

            /*
              After the group(s) have been removed,
              the tool bar will be updated.
             */
            updateToolbar();
        }

        /** 
         * Event handler when click "Select" button,
         * it will set select groups in viewer tree as breakpoint group
         */
        protected void setSelectionHandler()
        {
            ISelection selection = fTreeViewer.getSelection();
          	if (selection instanceof IStructuredSelection)
           	{
            	// Update selected group with the first element of cureent selections
            	IStructuredSelection structuredSelection = (IStructuredSelection)selection;
                // Select is enabled only for one item, so the first element is the only one.
                Object firstElement = structuredSelection.getFirstElement();
                fContentProvider.setSelection((String)firstElement);
                // The refresh redraws the labels, moving the marker image to the new group.
                fTreeViewer.refresh();
            }
            /*
             * After the selection has been changed,
             * the toolbar is refreshed.
             */
            updateToolbar();
        }
    }

    /**
     * @see com.ti.ccstudio.debug.internal.breakpoint.INewGroupListener#openDialog(java.lang.String[], java.lang.String, java.lang.String[])
     */
    public String[] openDialog(String[] groups, String selectedGroup, String[] newSelectedGroup)
    {
        MyDialog dlg = createDialog(groups, selectedGroup);
        dlg.open();

        // The caller supplies a one-element array that receives the selected group as an extra
        // return value.
        newSelectedGroup[0] = dlg.getSelectedGroup();

        // On Cancel this is a copy of the groups passed in.
        return dlg.getNewGroup();
    }

    /** 
     * Create Group and Dialog
     * 
     * @param selectedGroup		default selected group
     */
    public MyDialog createDialog(String[] groups, String selectedGroup)
    {
        // This requires an active workbench window; without one, getActiveWorkbenchWindow()
        // returns null and this call throws.
        MyDialog dlg = new MyDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), groups, selectedGroup);

        return dlg;
    }
}

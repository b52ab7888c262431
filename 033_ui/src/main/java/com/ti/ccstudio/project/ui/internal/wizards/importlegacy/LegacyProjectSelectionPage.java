package com.ti.ccstudio.project.ui.internal.wizards.importlegacy;

import com.ti.ccstudio.project.core.internal.legacy.PJTFileParser;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * This page allows the user to control which legacy Code Composer Studio projects will be imported.
 */
public class LegacyProjectSelectionPage extends WizardPage
{
    public static final String PAGE_NAME = "CCE.LegacyProjectSelectionPage"; //$NON-NLS-1$
    
    //Settings used to find/store user selections between wizard invocations
    private static final String STG__SELECT_DIRECTORY = "LegacyProjectSelectionPage.SELECT_DIRECTORY"; //$NON-NLS-1$
    private static final String STG__BROWSE_FILE_FILTER = "LegacyProjectSelectionPage.BROWSE_FILE_FILTER"; //$NON-NLS-1$
    private static final String STG__BROWSE_DIR_FILTER = "LegacyProjectSelectionPage.BROWSE_DIR_FILTER"; //$NON-NLS-1$
    private static final String STG__COPY_INTO_WORKSPACE = "LegacyProjectSelectionPage.COPY_INTO_WORKSPACE"; //$NON-NLS-1$
    private static final String STG__CREATE_SUBDIRECTORY = "LegacyProjectSelectionPage.CREATE_SUBDIRECTORY"; //$NON-NLS-1$
    
    private static final File[] NO_PROJECTS = new File[0];
    
    //Project selection
    private File[] selectedProjects = NO_PROJECTS;
    
    //Project import options
    private boolean copyIntoWorkspace;
    private boolean createSubdirectory;
    
    //
    //main controls
    //
    private Composite clientArea;
    private Button radSelectSingleProject;
    private Text txtSelectSingleProject;
    private Button btnSelectSingleProjectBrowse;
    private Button radSelectSearchDirectory;
    private Text txtSelectSearchDirectory;
    private Button btnSelectSearchDirectoryBrowse;
    private Composite cmpDiscoveredProjects;
    private CheckboxTreeViewer lstDiscoveredProjects;
    private Button radCopyIntoWorkspace;
    private Button radKeepOriginalLocation;
    private Button chkCreateSubdirectory;
    
    //The current error
    private String projectSelectionError;
    
    //
    //constructor(s)
    //
    /**
     * Construct a new page instance.
     */
    public LegacyProjectSelectionPage()
    {
        super(PAGE_NAME);
        // The page starts incomplete until a project file or a directory containing projects has
        // been verified.
        setPageComplete(false);
        setTitle(ProjectUIMessages.legacyProjectSelectionPage_title);
        setMessage(ProjectUIMessages.legacyProjectSelectionPage_message);
    }
    
    //
    //public interface
    //
    /**
     * Gets the selected legacy projects.
     * 
     * @return The selected legacy projects, never <code>null</code> since no projects will return an empty array.
     */
    public File[] getSelectedProjects()
    {
        // This returns the page's own array, which is replaced, not modified, when the selection
        // changes.
        return selectedProjects;
    }
    
    /**
     * Whether or not the user chose to copy project files into the workspace.
     * 
     * @return Whether or not the user chose to copy project files into the workspace.
     */
    public boolean copyIntoWorkspace()
    {
        return copyIntoWorkspace;
    }
    
    /**
     * Whether or not the user chose to create a subdirectory for projects not copied into the workspace.
     * 
     * @return Whether or not the user chose to create a subdirectory for projects not copied into the workspace.
     */
    public boolean createSubdirectory()
    {
        return createSubdirectory;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent)
    {
        //Initialize dialog units
        initializeDialogUnits(parent);
        
        //Create the client area
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayout(new GridLayout());
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setControl(clientArea);
        
        //
        //Create main selection area
        //
        Composite cmpSelectionArea = new Composite(clientArea, SWT.NONE);
        cmpSelectionArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout glCmpSelectionArea = new GridLayout(3, false);
        glCmpSelectionArea.marginWidth = 0;
        cmpSelectionArea.setLayout(glCmpSelectionArea);
        
        //Create select via file row
        radSelectSingleProject = new Button(cmpSelectionArea, SWT.RADIO);
        radSelectSingleProject.setText(ProjectUIMessages.legacyProjectSelectionPage_selectFile);
        radSelectSingleProject.setSelection(true);
        radSelectSingleProject.addSelectionListener(new SelectionAdapter(){
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Radio buttons fire selection events for both the button that is deselected and
                // the one that is selected, so only the newly selected button acts.
                if (!radSelectSingleProject.getSelection())
                {
                    return;
                }
                
                updateEnablement();
                verifySelectedProject();
            }
        });
        txtSelectSingleProject = new Text(cmpSelectionArea, SWT.BORDER);
        txtSelectSingleProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtSelectSingleProject.addModifyListener(new ModifyListener()
        {
            @Override
            public void modifyText(ModifyEvent e)
            {
                verifySelectedProject();
            }
        });
        btnSelectSingleProjectBrowse = new Button(cmpSelectionArea, SWT.PUSH);
        btnSelectSingleProjectBrowse.setText(CommonUIMessages.btnBrowse_label);
        btnSelectSingleProjectBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnSelectSingleProjectBrowse), -1));
        btnSelectSingleProjectBrowse.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
                
                //Set the filter path based on current text or saved setting
                String filterPath;
                // The current text is used as the starting path when it is not blank. Otherwise
                // the last browsed path is restored from the dialog settings.
                if ((filterPath = txtSelectSingleProject.getText().trim()).length() == 0)
                {
                    filterPath = getDialogSettings().get(STG__BROWSE_FILE_FILTER);
                }
                dialog.setFilterPath(filterPath);
                dialog.setFilterExtensions(new String[] {"*.pjt"}); //$NON-NLS-1$
                String file = dialog.open();
                if (file != null)
                {
                    //Update text and dialog settings
                    txtSelectSingleProject.setText(file);
                    getDialogSettings().put(STG__BROWSE_FILE_FILTER, file);
                }
            }
        });
        
        //Create select via directory row
        radSelectSearchDirectory = new Button(cmpSelectionArea, SWT.RADIO);
        radSelectSearchDirectory.setText(ProjectUIMessages.legacyProjectSelectionPage_selectSearchDir);
        radSelectSearchDirectory.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (!radSelectSearchDirectory.getSelection())
                {
                    return;
                }
                
                updateEnablement();
                verifySelectedSearchDirectory();
            }
        });
        txtSelectSearchDirectory = new Text(cmpSelectionArea, SWT.BORDER);
        txtSelectSearchDirectory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        txtSelectSearchDirectory.addFocusListener(new FocusAdapter(){
            
            private String text;
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
             */
            @Override
            public void focusLost(FocusEvent e)
            {
                // This listener remembers the text it last verified, so changing focus without
                // editing does not rescan the directory tree. Scanning can be slow, so it runs on
                // focus loss rather than on every keystroke as the file field does.
                if (txtSelectSearchDirectory.getText().equals(text))
                {
                    return;
                }
                
                text = txtSelectSearchDirectory.getText();
                verifySelectedSearchDirectory();
            }
        });
        
        btnSelectSearchDirectoryBrowse = new Button(cmpSelectionArea, SWT.PUSH);
        btnSelectSearchDirectoryBrowse.setText(CommonUIMessages.btnBrowse_label);
        // The width hint is taken from the single-project Browse button, so both Browse buttons
        // share the same width.
        btnSelectSearchDirectoryBrowse.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnSelectSingleProjectBrowse), -1));
        btnSelectSearchDirectoryBrowse.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.NONE);
                
                //Set the filter path based on current text or saved setting
                String filterPath;
                if ((filterPath = txtSelectSearchDirectory.getText().trim()).length() == 0)
                {
                    filterPath = getDialogSettings().get(STG__BROWSE_DIR_FILTER);
                }
                dialog.setFilterPath(filterPath);
                String dir = dialog.open();
                if (dir != null)
                {
                    //Update text and dialog settings
                    txtSelectSearchDirectory.setText(dir);
                    getDialogSettings().put(STG__BROWSE_DIR_FILTER, dir);
                    
                    //Recalculate error message/completeness
                    verifySelectedSearchDirectory();
                }
            }
        });
        
        //
        //Create discovered projects area
        //
        Label lbl = new Label(clientArea, SWT.NONE);
        lbl.setText(ProjectUIMessages.legacyProjectSelectionPage_discoveredProjects);
        
        cmpDiscoveredProjects = new Composite(clientArea, SWT.NONE);
        cmpDiscoveredProjects.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout glCmpDiscoveredProjects = new GridLayout(2, false);
        glCmpDiscoveredProjects.marginWidth = 0;
        cmpDiscoveredProjects.setLayout(glCmpDiscoveredProjects);
        
        //Create discovered projects list displayed via checkbox tree viewer
        lstDiscoveredProjects = new CheckboxTreeViewer(cmpDiscoveredProjects, SWT.BORDER);
        GridData gdDiscoveredProjects = new GridData(SWT.FILL, SWT.FILL, true, true);
        gdDiscoveredProjects.widthHint = 200;
        gdDiscoveredProjects.heightHint = 200;
        lstDiscoveredProjects.getControl().setLayoutData(gdDiscoveredProjects);
        lstDiscoveredProjects.setContentProvider(new ITreeContentProvider(){
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
             */
            public Object[] getElements(Object inputElement)
            {
                // A null input shows an empty list instead of failing on the cast. Any other input
                // must be an Object[] of File, which is what verifySelectedSearchDirectory sets.
                return inputElement != null ? (Object[])inputElement : NO_PROJECTS;
            }
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
             */
            public Object[] getChildren(Object parentElement)
            {
                // The tree is flat: every element is a top-level PJT file with no children or
                // parent.
                return null;
            }
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
             */
            public Object getParent(Object element)
            {
                return null;
            }
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
             */
            public boolean hasChildren(Object element)
            {
                return false;
            }
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
             *      java.lang.Object, java.lang.Object)
             */
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {
            }
            
            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.jface.viewers.IContentProvider#dispose()
             */
            public void dispose()
            {
            }
        });
        lstDiscoveredProjects.setLabelProvider(new LabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                File pjtFile = (File)element;
                // Each entry shows the file name followed by its absolute path, so projects with
                // the same name can be told apart.
                return MessageFormat.format("{0}  ({1})", pjtFile.getName(), pjtFile.getAbsolutePath()); //$NON-NLS-1$
            }
            
            @Override
            public Image getImage(Object element)
            {
                return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_PROJECT_CLOSED"); //$NON-NLS-1$
            }
        });
        lstDiscoveredProjects.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // Checking or unchecking an entry changes the selection and can create or remove a
                // parent collision, so completeness is checked again.
                updateIsPageComplete();
            }
        });
        
        //
        //Create Select/Deselect buttons
        //
        Composite cmp = new Composite(cmpDiscoveredProjects, SWT.NONE);
        cmp.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        GridLayout gl = new GridLayout();
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        cmp.setLayout(gl);
        
        Button btnSelectAll = new Button(cmp, SWT.PUSH);
        btnSelectAll.setText(CommonUIMessages.btnSelectAll_label);
        btnSelectAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnSelectAll), -1));
        btnSelectAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                lstDiscoveredProjects.setAllChecked(true);
                updateIsPageComplete();
            }
        });
        
        Button btnDeselectAll = new Button(cmp, SWT.PUSH);
        btnDeselectAll.setText(CommonUIMessages.btnDeselectAll_label);
        btnDeselectAll.setLayoutData(new GridData(CommonUIUtil.computeWidthHint(btnDeselectAll), -1));
        btnDeselectAll.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                lstDiscoveredProjects.setAllChecked(false);
                updateIsPageComplete();
            }
        });
        
        //
        //Create options area
        //
        Composite cmp1 = new Composite(clientArea, SWT.NONE);
        cmp1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cmp1.setLayout(new GridLayout());
        
        //Create copy into workspace radio button
        radCopyIntoWorkspace = new Button(cmp1, SWT.RADIO);
        radCopyIntoWorkspace.setText(ProjectUIMessages.legacyProjectSelectionPage_copyIntoWorkspace);
        radCopyIntoWorkspace.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                //Only update on final selection
                if (!radCopyIntoWorkspace.getSelection())
                {
                    return;
                }
                
                //Save setting for restoration later
                getDialogSettings().put(STG__COPY_INTO_WORKSPACE, copyIntoWorkspace = radCopyIntoWorkspace.getSelection());
                
                //Update enablement
                updateEnablement();
                
                //Update completeness
                updateIsPageComplete();
            }
        });
        
        //Create keep original location radio button
        radKeepOriginalLocation = new Button(cmp1, SWT.RADIO);
        radKeepOriginalLocation.setText(ProjectUIMessages.legacyProjectSelectionPage_keepLocation);
        radKeepOriginalLocation.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                //Only update on final selection
                if (!radKeepOriginalLocation.getSelection())
                {
                    return;
                }
                
                //Save setting for restoration later
                getDialogSettings().put(STG__COPY_INTO_WORKSPACE, copyIntoWorkspace = radCopyIntoWorkspace.getSelection());
                
                //Update enablement
                updateEnablement();
                
                //Update completeness
                updateIsPageComplete();
            }
        });
        
        //Create subdirectory check box
        chkCreateSubdirectory = new Button(cmp1, SWT.CHECK);
        chkCreateSubdirectory.setText(ProjectUIMessages.legacyProjectSelectionPage_createSubfolder);
        chkCreateSubdirectory.setEnabled(false);
        GridData gd = new GridData();
        gd.horizontalIndent = 20;
        chkCreateSubdirectory.setLayoutData(gd);
        chkCreateSubdirectory.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter(){
            
            @Override
            public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
            {
                // The field and the stored setting are updated together. Completeness is checked
                // again because this option decides whether a parent collision blocks the page.
                getDialogSettings().put(STG__CREATE_SUBDIRECTORY, createSubdirectory = chkCreateSubdirectory.getSelection());
                updateIsPageComplete();
            }
        });
        
        //
        //Initialize controls and dependent data
        //
        initializeControls();
        // Enablement is set after the controls are restored, so it reflects the stored mode and
        // option choices.
        updateEnablement();
        
        //
        //Initialize dialog font
        //
        Dialog.applyDialogFont(clientArea);
    }
    
    //
    //private helpers
    //
    /**
     * Restores the control states from the dialog settings.
     */
    private void initializeControls()
    {
        //
        //Restore main selection
        //
        radSelectSearchDirectory.setSelection(getDialogSettings().getBoolean(STG__SELECT_DIRECTORY));
        radSelectSingleProject.setSelection(!radSelectSearchDirectory.getSelection());
        
        //
        //Restore import options
        //
        copyIntoWorkspace = getDialogSettings().getBoolean(STG__COPY_INTO_WORKSPACE);
        // The subdirectory option defaults to true when no setting has been stored yet. getBoolean
        // would give false for a missing key, which is why the key is tested first.
        createSubdirectory = true;
        if (getDialogSettings().get(STG__CREATE_SUBDIRECTORY) != null)
        {
            createSubdirectory = getDialogSettings().getBoolean(STG__CREATE_SUBDIRECTORY);
        }
        radCopyIntoWorkspace.setSelection(copyIntoWorkspace);
        radKeepOriginalLocation.setSelection(!copyIntoWorkspace);
        chkCreateSubdirectory.setSelection(createSubdirectory);
    }
    
    /**
     * Maintains the enablement state on all controls based off of user activity and chosen selection type.
     */
    private void updateEnablement()
    {
        //Handle the controls that should always be enabled
        CommonUIUtil.setEnabled(clientArea, true);
        
        //Handle the file or directory selection
        if (radSelectSingleProject.getSelection())
        {
            CommonUIUtil.setEnabled(txtSelectSearchDirectory, false);
            CommonUIUtil.setEnabled(btnSelectSearchDirectoryBrowse, false);
            CommonUIUtil.setEnabled(cmpDiscoveredProjects, false);
        }
        else
        {
            CommonUIUtil.setEnabled(txtSelectSingleProject, false);
            CommonUIUtil.setEnabled(btnSelectSingleProjectBrowse, false);
        }
        
        //Handle import options
        if (radCopyIntoWorkspace.getSelection())
        {
            CommonUIUtil.setEnabled(chkCreateSubdirectory, false);
        }
    }
    
    /**
     * Verifies the currently selected project and updates the page completeness and error message.
     */
    private void verifySelectedProject()
    {
        String selectedFile = txtSelectSingleProject.getText().trim();
        projectSelectionError = null;
        // The selection is reset before validation, so an empty path gives no projects and no
        // error. updateIsPageComplete then treats the empty text as incomplete rather than as an
        // error.
        selectedProjects = NO_PROJECTS;
        
        //Verify path exists
        if (selectedFile.length() > 0)
        {
            File file = new File(selectedFile);
            if (file.isFile())
            {
                //Ensure selected file is actually a valid PJT file
                if (PJTFileParser.isPJTFile(file))
                {
                    selectedProjects = new File[] {
                        file
                    };
                }
                else
                {
                    projectSelectionError = ProjectUIMessages.legacyProjectSelectionPage_msg_badFile;
                }
            }
            else
            {
                projectSelectionError = ProjectUIMessages.legacyProjectSelectionPage_msg_badFilePath;
            }
        }
        
        //Update page completion
        updateIsPageComplete();
    }
    
    /**
     * Verifies the current selected directory and updates the page completeness, error message and discovered projects
     * list accordingly.
     */
    private void verifySelectedSearchDirectory()
    {
        //Handle the directory text
        String searchDir = txtSelectSearchDirectory.getText().trim();
        projectSelectionError = null;
        // The list is cleared before validation so that an empty, missing or project-free
        // directory never leaves stale projects checked.
        lstDiscoveredProjects.setInput(NO_PROJECTS);
        
        //Verify path exists
        if (searchDir.length() > 0)
        {
            File dir = new File(searchDir);
            if (dir.isDirectory())
            {
                //Update discovered project list
                List<File> projects = findLegacyCCSProjects(dir);
                if (!projects.isEmpty())
                {
                    lstDiscoveredProjects.setInput(projects.toArray());
                    // Every project found is checked by default, so a successful scan completes
                    // the page unless projects collide.
                    lstDiscoveredProjects.setAllChecked(true);
                }
                else
                {
                    projectSelectionError = ProjectUIMessages.legacyProjectSelectionPage_msg_badDir;
                }
            }
            else
            {
                projectSelectionError = ProjectUIMessages.legacyProjectSelectionPage_msg_badDirPath;
            }
        }
        
        //Update page completion
        updateIsPageComplete();
    }
    
    /**
     * Determines if this page is complete, allowing the user to proceed to the next wizard page.
     */
    private void updateIsPageComplete()
    {
        //Verify no errors
        setErrorMessage(projectSelectionError);
        // The error is set first and read back, so any error from verification makes the page
        // incomplete before the selection rules are checked. A later collision error replaces this
        // message without changing projectSelectionError.
        boolean isPageComplete = getErrorMessage() == null;
        
        //Check main selection
        if (isPageComplete)
        {
            //Verify file or directory choice
            if (radSelectSingleProject.getSelection())
            {
                //A file path is entered
                isPageComplete = txtSelectSingleProject.getText().trim().length() > 0;
            }
            else
            {
                //Verify projects list not empty
                isPageComplete = lstDiscoveredProjects.getCheckedElements().length > 0;
                
                //Update selected project list
                if (isPageComplete)
                {
                    Object[] selection = lstDiscoveredProjects.getCheckedElements();
                    // A project is imported into a folder named after its parent directory, so two
                    // checked PJT files in the same directory would land in the same place. The
                    // set records each parent seen, and any repeat flags a collision.
                    Set<File> parents = new HashSet<File>();
                    boolean hasParentCollision = false;
                    
                    //Create new file array
                    selectedProjects = new File[selection.length];
                    for (int i = 0; i < selection.length; i++)
                    {
                        File pjtFile = (File)selection[i];
                        selectedProjects[i] = pjtFile;
                        
                        //Verify no duplicate parents would cause an overwrite
                        if (parents.contains(pjtFile.getParentFile()))
                        {
                            hasParentCollision = true;
                        }
                        else
                        {
                            parents.add(pjtFile.getParentFile());
                        }
                    }
                    
                    //Complete check on collisions
                    if (hasParentCollision && !radCopyIntoWorkspace.getSelection()
                        && !chkCreateSubdirectory.getSelection())
                    {
                        setErrorMessage(ProjectUIMessages.legacyProjectSelectionPage_msg_locationCollision);
                        isPageComplete = false;
                    }
                }
            }
        }
        
        //Update completeness and save selection type to dialog settings
        setPageComplete(isPageComplete);
        // The selection mode is saved on every completeness check, not only when the wizard
        // finishes. This lets the next invocation reopen in the same mode.
        getDialogSettings().put(STG__SELECT_DIRECTORY, radSelectSearchDirectory.getSelection());
    }
    
    /**
     * Returns the list of projects in the directory and its subdirectories, sorted by name.
     * 
     * @param dir
     *            The directory to search for PJT files in.
     * @return A non null list.
     */
    private List<File> findLegacyCCSProjects(final File dir)
    {
        final List<File> result = new LinkedList<File>();
        try
        {
            // The search runs forked and can be cancelled through the wizard's progress area. Any
            // failure or cancellation is swallowed, so the caller only sees the partial result. An
            // empty result is then reported as a directory with no projects.
            getContainer().run(true, true, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    monitor.beginTask(ProjectUIMessages.legacyProjectSelectionPage_task_searching, IProgressMonitor.UNKNOWN);
                    result.addAll(doFindLegacyCCSProjects(dir, monitor));
                }
            });
        }
        catch (Exception e)
        {
            //Search failed or was cancelled; keep whatever was found
        }
        
        //Sort projects alphabetically
        Collections.sort(result, new Comparator<File>()
        {
            @Override
            public int compare(File o1, File o2)
            {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return result;
    }
    
    /**
     * Returns the list of projects in the directory and its subdirectories.
     * 
     * @param dir
     *            The directory to search for PJT files in.
     * @param monitor
     *            The progress monitor.
     * @return A non null list.
     */
    private List<File> doFindLegacyCCSProjects(File dir, IProgressMonitor monitor)
    {
        List<File> projects = new LinkedList<File>();
        
        //Search the specified directory first
        monitor.subTask(NLS.bind(ProjectUIMessages.legacyProjectSelectionPage_task_checking, dir.getPath()));
        File[] pjtFiles = PJTFileParser.findPJTFiles(dir);
        // A null result from the PJT lookup is treated as finding nothing in this directory.
        if (pjtFiles != null)
        {
            projects.addAll(Arrays.asList(pjtFiles));
        }
        
        //Find child directories
        File[] childDirs = dir.listFiles(new FileFilter()
        {
            public boolean accept(File child)
            {
                return child.isDirectory();
            }
        });
        // listFiles returns null when the directory cannot be read, and that directory is skipped.
        if (childDirs != null)
        {
            //Parse child directories
            for (File childDir : childDirs)
            {
                //Check cancellation
                if (monitor.isCanceled())
                {
                    return projects;
                }
                
                //Search them as well
                projects.addAll(doFindLegacyCCSProjects(childDir, monitor));
            }
        }
        
        return projects;
    }
}

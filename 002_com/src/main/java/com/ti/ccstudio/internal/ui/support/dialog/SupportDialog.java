/*
 * Shows a resizable dialog with forum links above a three-column tree (name, log location,
 * enabled) listing each activity from SupportActivityManager, with Email, View, Clear and
 * Properties buttons beside it. Selecting a row enables each side button from the selected
 * activity's canEmailLog, canViewLog, canClearLog and hasProperties answers. Archive Logs and
 * Email run as background Jobs: they disable the buttons through enableButtons, zip attachments
 * into the system temp directory with doZip, and re-enable the buttons in a finally block. Archive
 * then zips the per-activity zips into one file the user picks. Email hands its zip to an external
 * reporting tool that is launched only on win32.
 */
package com.ti.ccstudio.internal.ui.support.dialog;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.internal.ui.support.SupportActivityManager;
import com.ti.ccstudio.ui.CCStudioUIMessages;
import com.ti.ccstudio.ui.CCStudioUIPlugin;
import com.ti.ccstudio.ui.internal.util.EditorHelper;
import com.ti.ccstudio.ui.support.ILogOpener;
import com.ti.ccstudio.ui.support.ISupportActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * This class is about the Support functionality of the product.
 */
public class SupportDialog extends TitleAreaDialog
{
    /**
     * A caption and target pair; createForumLinksArea skips any link whose label or URL is null.
     */
    public interface IForumLink
    {
        String getLabel();
        URL getUrl();
    }
    
    /**
     * CLIENT_ID + 1 lies outside the standard JFace button ids, so buttonPressed can tell this
     * button apart from Close.
     */
    private final int ARCHIVE_LOGS_ID = IDialogConstants.CLIENT_ID + 1;
    /**
     * Each row carries its ISupportActivity as item data; getSelectedActivity and updateActivity
     * both rely on that.
     */
    private Tree logTree;
    /**
     * The four side buttons are created in createLogsArea and toggled by updateButtons and
     * enableButtons. Those methods check isDisposed because a Job can call enableButtons after the
     * dialog has closed.
     */
    private Button emailBtn;
    private Button viewBtn;
    private Button clearBtn;
    private Button propertiesBtn;

    /**
     * Creates an instance of a SupportDialog
     * 
     * @param shell parent shell
     */
    public SupportDialog( Shell shell )
    {
        super( shell );
        // Adds SWT.RESIZE to the default style; the client area and the tree use FILL_BOTH, so
        // they grow with the shell.
        setShellStyle( getShellStyle() | SWT.RESIZE );
    }

    /**
     * Sets the dialog's window title.
     * 
     * @param newShell the dialog shell.
     */
    @Override
    protected void configureShell( Shell newShell )
    {
        super.configureShell( newShell );
        newShell.setText( CCStudioUIMessages.Support_dialog_title );
    }

    /**
     * Creates the "Archive Logs" and "Close" buttons in the button bar.
     * 
     * @param parent the button bar.
     */
    @Override
    protected void createButtonsForButtonBar( Composite parent )
    {
        createButton( parent, ARCHIVE_LOGS_ID, CCStudioUIMessages.Support_activity_button_archive_logs, true );
        createButton( parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true );
    }

    /**
     * Archives the logs when the "Archive Logs" button is pressed and closes the dialog on "Close".
     * 
     * @param buttonId indicates which button was pressed.
     */
    @Override
    protected void buttonPressed( int buttonId )
    {
        // Archive Logs leaves the dialog open while its Job runs. Close calls close directly. Any
        // other id falls through to the default Dialog handling.
        if( buttonId == ARCHIVE_LOGS_ID )
        {
            archiveLogs();
        }
        else if( buttonId == IDialogConstants.CLOSE_ID )
        {
            super.close();
        }
        else
        {
            super.buttonPressed( buttonId );
        }
    }

    /**
     * Overriding this method allows us to set the title area text, as well as the pane text,
     * We also use this opportunity to fill the log list with the registered support activities.
     * 
     * @param parent the parent composite.
     * 
     * @return the client area composite.
     */
    @Override
    protected Control createDialogArea( Composite parent )
    {
        setTitle( CCStudioUIMessages.Support_dialog_text );
        setMessage( CCStudioUIMessages.Support_dialog_sub_text );

        Composite control = (Composite) super.createDialogArea( parent );

        // //////////////////////////////////////////////////////
        // Create main composite
        // //////////////////////////////////////////////////////
        Composite clientArea = new Composite( control, SWT.NONE );
        GridLayout layout = new GridLayout();
        // Margins and spacing are given in dialog units and converted to pixels, so they scale
        // with the dialog font.
        layout.marginHeight = convertVerticalDLUsToPixels( 7 );
        layout.marginWidth = convertHorizontalDLUsToPixels( 7 );
        layout.verticalSpacing = convertVerticalDLUsToPixels( 2 );
        layout.horizontalSpacing = 0;
        clientArea.setLayout( layout );
        clientArea.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        // The grid has a single column, so the links created here appear above the logs area.
        createForumLinksArea( clientArea );
        
        createLogsArea( clientArea );

        // create a horizontal separator
        Label titleBarSeparator = new Label( control, SWT.HORIZONTAL | SWT.SEPARATOR );
        titleBarSeparator.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        
        // Must run after createLogsArea, because it fills logTree and sets the side buttons that
        // method creates.
        insertActivities();
        
        applyDialogFont( clientArea );

        // Returns clientArea rather than the composite from super; the separator added to control
        // sits below it.
        return clientArea;
    }
    
    /**
     * Sets each side button from the given activity's capabilities. A null activity, meaning no
     * selection, leaves the buttons as they were.
     */
    private void updateButtons( ISupportActivity activity )
    {
        if( activity != null )
        {
            if( !emailBtn.isDisposed() )
                emailBtn.setEnabled( activity.canEmailLog() );
            
            if( !viewBtn.isDisposed() )
                viewBtn.setEnabled( activity.canViewLog() );
            
            if( !clearBtn.isDisposed() )
                clearBtn.setEnabled( activity.canClearLog() );
            
            if( !propertiesBtn.isDisposed() )
                propertiesBtn.setEnabled( activity.hasProperties() );
        }
    }
    
    private void enableButtons( final boolean enabled )
    {
        // syncExec runs the body on the UI thread and blocks the caller until it finishes. This is
        // needed because the method is called from Job threads as well as the UI thread, and SWT
        // widgets may only be touched on the UI thread.
        PlatformUI.getWorkbench().getDisplay().syncExec( new Runnable()
        {
            public void run()
            {
                try
                {
                    // Once the dialog has closed, the archive button is null or disposed and this
                    // call throws. The empty catch below absorbs that, so a Job's finally block
                    // still completes.
                    Button archiveBtn = getButton( ARCHIVE_LOGS_ID );
                    archiveBtn.setEnabled( enabled );
                    if( !enabled )
                    {
                        if( !emailBtn.isDisposed() )
                            emailBtn.setEnabled( false );
                        
                        if( !viewBtn.isDisposed() )
                            viewBtn.setEnabled( false );
                        
                        if( !clearBtn.isDisposed() )
                            clearBtn.setEnabled( false );
                        
                        if( !propertiesBtn.isDisposed() )
                            propertiesBtn.setEnabled( false );
                    }
                    else
                    {
                        // Re-enabling restores the per-activity states of the current selection
                        // instead of turning every button on.
                        updateButtons( getSelectedActivity() );
                    }
                    
                }
                catch( Exception e )
                {
                }
            }
        });
    }
    
    /**
     * Finds the row whose data equals the activity and rewrites its three columns from the
     * activity's current name, location and enabled flag. It stops at the first match and does
     * nothing when no row matches. For example, an enabled activity shows "true" in the third
     * column.
     */
    private void updateActivity( ISupportActivity activity )
    {
        if( logTree != null )
        {
            for( TreeItem item : logTree.getItems() )
            {
                if( activity.equals( item.getData() ) )
                {
                    String name = activity.getName();
                    String location = activity.getLogLocation();
                    String enabled = Boolean.toString( activity.isEnabled() );
                    
                    item.setText( new String[] { name, location, enabled } );
                    break;
                }
            }
        }
    }
    
    private void insertActivities()
    {
        if( logTree != null )
        {
            // Rows follow the order of the manager's list.
            List<ISupportActivity> activities = SupportActivityManager.INSTANCE.getActivities();
            for( final ISupportActivity activity : activities )
            {
                TreeItem item = new TreeItem( logTree, SWT.NONE );
                item.setData( activity );
                // Called after setData, because updateActivity finds the row by its data.
                updateActivity( activity );
                
                // Only the first inserted row is selected, so the buttons start out reflecting the
                // first activity. With an empty list nothing is selected and the buttons keep
                // their initial enabled state.
                if( logTree.getSelection().length <= 0 )
                {
                    logTree.select( item );
                    updateButtons( activity );
                }
            }
        }
    }

    private void createLogsArea( Composite parent )
    {
        // //////////////////////////////////////////////////////
        // Create main composite
        // //////////////////////////////////////////////////////
        Composite composite = new Composite( parent, SWT.NONE );
        // Two columns: the tree on the left and the button column on the right.
        GridLayout layout = new GridLayout( 2, false );
        layout.marginHeight = convertVerticalDLUsToPixels( 7 );
        layout.marginWidth = 0;
        composite.setLayout( layout );
        composite.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        
        // SWT.SINGLE allows one selected row at most, which is why the selection readers look only
        // at index 0.
        logTree = new Tree( composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION );
        logTree.setLayoutData( new GridData( GridData.FILL_BOTH ) );
        logTree.setHeaderVisible( true );
        logTree.setLinesVisible( false );
        logTree.addSelectionListener( new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                TreeItem[] items = logTree.getSelection();
                updateButtons( (ISupportActivity)items[0].getData() );
            }
        });
        // A context menu with one Copy item that puts the selected activity's log location on the
        // clipboard as plain text.
        Menu menu = new Menu( logTree );
        MenuItem copyItem = new MenuItem( menu, SWT.NONE );
        copyItem.setText( "Copy" );
        copyItem.addSelectionListener( new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                try
                {
                    Clipboard clipboard = new Clipboard( getShell().getDisplay() );
                    clipboard.setContents( new Object[]{ getSelectedActivity().getLogLocation()}, new Transfer[]{TextTransfer.getInstance()} );
                    // The clipboard holds native resources, so it is disposed right after use. Any
                    // failure is logged instead of reaching the event loop.
                    clipboard.dispose();
                    
                }
                catch( Exception x )
                {
                    CCStudioUIPlugin.log( x.getMessage(), x );
                }
            }
        });
        logTree.setMenu( menu );

        TreeColumn activityColumn = new TreeColumn( logTree, SWT.LEFT );
        activityColumn.setText( CCStudioUIMessages.Support_activity_list_label_activity );
        // Fixed initial widths in pixels; the columns do not resize themselves with the tree.
        activityColumn.setWidth( 150 );
        
        TreeColumn locationColumn = new TreeColumn( logTree, SWT.LEFT );
        locationColumn.setText( CCStudioUIMessages.Support_activity_list_label_locaiton );
        locationColumn.setWidth( 250 );
        
        TreeColumn enabledColumn = new TreeColumn( logTree, SWT.LEFT );
        enabledColumn.setText( CCStudioUIMessages.Support_activity_list_label_enabled );
        enabledColumn.setWidth( 60 );

        Composite btnComposite = new Composite( composite, SWT.NONE );
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        btnComposite.setLayout( layout );
        // VERTICAL_ALIGN_BEGINNING keeps the button column at the top beside the tree.
        btnComposite.setLayoutData( new GridData( GridData.VERTICAL_ALIGN_BEGINNING ) );
        
        // //////////////////////////////////////////////////////
        // Email
        // //////////////////////////////////////////////////////
        this.emailBtn = new Button( btnComposite, SWT.NONE );
        // HORIZONTAL_ALIGN_FILL stretches each button to the width of the widest one, so the
        // column looks even.
        GridData gd = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
        emailBtn.setLayoutData( gd );
        emailBtn.setText( CCStudioUIMessages.Support_activity_button_email );
        emailBtn.setFocus();
        emailBtn.addSelectionListener( new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                ISupportActivity activity = getSelectedActivity();
                // emailSupport returns right away; the zipping and the tool launch happen in a
                // Job.
                emailSupport( activity );
            }
        });
        
        // //////////////////////////////////////////////////////
        // View
        // //////////////////////////////////////////////////////
        this.viewBtn = new Button( btnComposite, SWT.NONE );
        gd = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
        viewBtn.setLayoutData( gd );
        viewBtn.setText( CCStudioUIMessages.Support_activity_button_view );
        viewBtn.addSelectionListener( new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                ISupportActivity activity = getSelectedActivity();
                // If the activity adapts to ILogOpener, that opener handles the file and the
                // listener returns. Otherwise EditorHelper opens the path as an external file.
                Path path = new Path( activity.getLogLocation() );
                if( activity instanceof IAdaptable )
                {
                    Object adapter = ((IAdaptable)activity).getAdapter( ILogOpener.class );
                    if( adapter instanceof ILogOpener )
                    {
                        ((ILogOpener)adapter).openLogFile( path );
                        return;
                    }
                }
                EditorHelper.openExternalFile( path );
            }
        });
        
        // //////////////////////////////////////////////////////
        // Clear
        // //////////////////////////////////////////////////////
        this.clearBtn = new Button( btnComposite, SWT.NONE );
        gd = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
        clearBtn.setLayoutData( gd );
        clearBtn.setText( CCStudioUIMessages.Support_activity_button_clear );
        clearBtn.addSelectionListener( new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                ISupportActivity activity = getSelectedActivity();
                // The row's text is not refreshed after clearing.
                activity.clearLog();
            }
        });
        
        // //////////////////////////////////////////////////////
        // Properties
        // //////////////////////////////////////////////////////
        propertiesBtn = new Button( btnComposite, SWT.NONE );
        gd = new GridData( GridData.HORIZONTAL_ALIGN_FILL );
        propertiesBtn.setLayoutData( gd );
        propertiesBtn.setText( CCStudioUIMessages.Support_activity_button_properties );
        propertiesBtn.addSelectionListener( new SelectionAdapter()
        {
            /* (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                ISupportActivity activity = getSelectedActivity();
                try
                {
                    // A failing onProperties is only logged. The row and buttons are refreshed
                    // either way, because the properties step can change the activity's location,
                    // enabled flag or capabilities.
                    activity.onProperties( getShell() );
                }
                catch( Exception x )
                {
                    CCStudioUIPlugin.log( "Exception occured calling activity onProperties", x );
                }
                updateActivity( activity );
                updateButtons( activity );
            }
        });
    }

    private void createForumLinksArea( Composite parent )
    {
        IForumLink[] links = getForumLinks();
        // The banner heading appears only when there is at least one link; getForumLinks always
        // returns two, so it is always shown.
        if( links.length > 0 )
        {
            Label label = new Label( parent, SWT.NONE );
            label.setFont( JFaceResources.getBannerFont() );
            label.setText( CCStudioUIMessages.Support_dialog_forum_message );
        }
        
        for( IForumLink l : links )
        {
            final String label = l.getLabel();
            final URL url = l.getUrl();
            // getUrl returns null when its message string is not a valid URL, so such a link is
            // dropped instead of being shown.
            if( url == null || label == null )
                continue;
            
            Link link = new Link( parent, SWT.NONE );
            // The anchor tags make the whole label the clickable part of the SWT Link.
            link.setText( "<a>" + label + "</a>" );
            link.addSelectionListener( new SelectionListener()
            {
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetDefaultSelected( SelectionEvent e ) { }
                /* (non-Javadoc)
                 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetSelected( SelectionEvent e )
                {
                    openBrowser( url );
                }
            });
        }
    }

    private ISupportActivity getSelectedActivity()
    {
        // Returns the data of the first selected row, or null when nothing is selected.
        TreeItem[] selection = logTree.getSelection();
        if( selection.length > 0 )
            return (ISupportActivity)selection[0].getData();

        return null;
    }

    private void openBrowser( URL url )
    {
        try
        {
            IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
            // Opens the URL in the external browser. A null browser shows an error dialog, and any
            // exception is logged rather than thrown.
            IWebBrowser browser = browserSupport.getExternalBrowser();
            if( browser != null )
                browser.openURL( url );
            else
            {
                MessageDialog.openError( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        CCStudioUIMessages.Support_dialog_title,
                        CCStudioUIMessages.Support_dialog_error_no_default_browser );
            }
        }
        catch( Exception e )
        {
            CCStudioUIPlugin.log( "Failed to open external browser.", e );
        }
    }

    private IForumLink[] getForumLinks()
    {
        // Builds two fixed links from message strings. A malformed URL string makes getUrl swallow
        // the exception and return null.
        return new IForumLink[] {
            new IForumLink()
            {
                public String getLabel()
                {
                    return CCStudioUIMessages.Support_activity_forum_ide_desc;
                }
    
                public URL getUrl()
                {
                    try
                    {
                        return new URL( CCStudioUIMessages.Support_activity_forum_ide_link );
                    }
                    catch( Exception e )
                    {}
                    return null;
                }
            },
            new IForumLink()
            {
                public String getLabel()
                {
                    return CCStudioUIMessages.Support_activity_forum_compiler_desc;
                }
    
                public URL getUrl()
                {
                    try
                    {
                        return new URL( CCStudioUIMessages.Support_activity_forum_compiler_link );
                    }
                    catch( Exception e )
                    {}
                    return null;
                }
            }
        };
    }

    /**
     * Runs bin/ErrorReportingTool.exe from the debug server directory, but only on win32 and only
     * if that file exists. A missing file is logged, and any other failure is logged too, so the
     * calling Job never receives an exception.
     */
    private void execErrorReportingTool( File[] attachements )
    {
        try
        {
            if( isEmailSupported() )
            {
                IPath dsDir = PathManager.INSTANCE.getDebugServerDir();
                IPath toolPath = dsDir.append( "bin/ErrorReportingTool.exe" );
                File exeFile = new File( toolPath.toOSString() );
                if( exeFile.exists() )
                {
                    // Size: the executable and /c always, plus /f and one slot per attachment when
                    // there are any. For example, one zip gives 2 + 2 = 4 slots (exe, /c, /f, zip
                    // path), while no attachments gives only exe and /c.
                    String[] commandArray = new String[2 + (attachements.length>0? attachements.length+1: 0 )];
                    commandArray[0] = exeFile.getAbsolutePath();
                    commandArray[1] = "/c";
                    if( attachements.length > 0 )
                    {
                        commandArray[2] = "/f";
                    }
                    
                    for( int i = 0; i < attachements.length; i++ )
                    {
                        // Offset by 3 to skip the executable, /c and /f slots.
                        commandArray[i+3] = attachements[i].getPath();
                    }
                    
                    Map<String, String> env = new HashMap<String, String>( System.getenv() );
                    // Uses the PATH key if it is present and otherwise Path, so the existing entry
                    // is extended instead of a second one being added.
                    String pathKey = (env.get( "PATH" ) != null)? "PATH": "Path";
                    env.put(
                            pathKey, 
                            env.get( pathKey ) + ';' + dsDir.append( "../common/bin" ).toString() );
                    int i = 0;
                    String[] envArray = new String[env.size()];
                    for( Map.Entry<String, String> e: env.entrySet() )
                    {
                        // Runtime.exec takes the environment as name=value strings and uses them
                        // as the child's whole environment, which is why the full inherited map
                        // was copied before being flattened here.
                        envArray[i++] = e.getKey() + '=' + e.getValue();
                    }
                    // The process is started but not waited on, so the Job finishes as soon as it
                    // is launched.
                    Runtime.getRuntime().exec( commandArray, envArray );
                    return;
                }
                else
                {
                    CCStudioUIPlugin.log( "ErrorReportingTool.exe not found.", null );
                }
            }
        }
        catch( Exception e )
        {
            CCStudioUIPlugin.log( e.getMessage(), e );
        }
    }

    /**
     * Asks for a target zip file, and cancelling does nothing. Otherwise the buttons are disabled
     * on the UI thread and a Job builds the archive off it.
     */
    private void archiveLogs()
    {
        FileDialog fileDialog = new FileDialog( getShell(), SWT.SAVE );
        fileDialog.setText( CCStudioUIMessages.Support_activity_archive_logs_dialog_title );
        fileDialog.setFilterExtensions( new String[] { "*.zip", "*" } );
        fileDialog.setFilterNames( new String[] { "Zip Files (*.zip)", "All Files (*)" } );
        final String containerZipPath = fileDialog.open();
        if( containerZipPath != null )
        {
            enableButtons( false );
            Job job = new Job( CCStudioUIMessages.Support_activity_job_archive_title )
            {
                @Override
                protected IStatus run( IProgressMonitor monitor )
                {
                    try
                    {
                        monitor.beginTask( CCStudioUIMessages.Support_activity_job_archive_title, IProgressMonitor.UNKNOWN );
                        List<ISupportActivity> activities = SupportActivityManager.INSTANCE.getActivities();
                        List<File> zipFiles = new ArrayList<File>();
                        for( ISupportActivity activity : activities )
                        {
                            String name = activity.getName();
                            File[] attachements = activity.getEmailAttachments();
                            if( attachements != null && attachements.length > 0 )
                            {
                                // Each activity's attachments go into a zip in the temp directory
                                // named after the activity.
                                File file = new File( getTempDir(), name + ".zip" );
                                monitor.setTaskName( CCStudioUIMessages.Support_activity_job_zip
                                        + " " + file.getName() );
                                zipFiles.add( file );
                                doZip( attachements, file );
                            }
                        }
    
                        // When no activity has attachments, no container file is written and the
                        // Job still returns OK.
                        if( zipFiles.size() > 0 )
                        {
                            File containerZipFile = new File( containerZipPath );
                            monitor.setTaskName( CCStudioUIMessages.Support_activity_job_zip
                                    + " " + containerZipFile.getName() );
                            doZip( zipFiles.toArray( new File[0] ), containerZipFile );
                        }
                        return Status.OK_STATUS;
                    }
                    finally
                    {
                        // Runs even when doZip throws, so the buttons are always re-enabled.
                        enableButtons( true );
                    }
                }
            };
            job.schedule();
        }
    }

    private boolean isEmailSupported()
    {
        // Email goes out only on win32; on other systems execErrorReportingTool does nothing.
        return "win32".equals( Platform.getOS() );
    }

    private void emailSupport( final ISupportActivity activity )
    {
        // Disabled before the Job is scheduled, so a second email cannot start while this one
        // runs.
        enableButtons( false );
        
        Job job = new Job( CCStudioUIMessages.Support_activity_job_email_title )
        {
            @Override
            protected IStatus run( IProgressMonitor monitor )
            {
                try
                {
                    monitor.beginTask( CCStudioUIMessages.Support_activity_job_email_title, IProgressMonitor.UNKNOWN );
                    monitor.setTaskName( CCStudioUIMessages.Support_activity_job_search_logs );
                    // Attachments are zipped into attachement.zip in the temp directory, and that
                    // single zip replaces the array passed on. With no attachments, the empty
                    // array reaches the tool, which then runs with only /c.
                    File[] tmp = activity.getEmailAttachments();
                    if( tmp.length > 0 )
                    {
                        String tempDir = getTempDir();
                        File zipFile = new File( tempDir, "attachement.zip" );
    
                        if( tempDir != null )
                        {
                            monitor.setTaskName( CCStudioUIMessages.Support_activity_job_zip );
                            doZip( tmp, zipFile );
                            tmp = new File[] { zipFile };
                        }
                    }
    
                    monitor.setTaskName( CCStudioUIMessages.Support_activity_job_email );
                    execErrorReportingTool( tmp );
                    
                    return Status.OK_STATUS;
                }
                finally
                {
                    enableButtons( true );
                }
            }
        };
        job.schedule();
    }

    /**
     * Writes each file as a top-level entry named by its file name at best compression, copying
     * through a 1024-byte buffer. A file that cannot be opened is skipped and the rest are still
     * added. Failing to create or close the zip itself is rethrown as a RuntimeException, which
     * leaves the calling Job's finally block to re-enable the buttons.
     */
    private void doZip( File [] files, File zipFile )
    {
        try
        {
            byte[] buf = new byte[1024];
            ZipOutputStream os = new ZipOutputStream( new FileOutputStream( zipFile ) );
            os.setLevel( Deflater.BEST_COMPRESSION );
            try
            {
                for( File file: files )
                {
                    try
                    {
                        FileInputStream is = new FileInputStream( file );
                        ZipEntry entry = new ZipEntry( file.getName() );
                        os.putNextEntry( entry );
                        try
                        {
                            int len;
                            while( (len = is.read( buf )) > 0 )
                            {
                                os.write( buf, 0, len );
                            }
                        }
                        finally
                        {
                            // In a finally block, so a read error still ends the entry before the
                            // loop moves to the next file.
                            os.closeEntry();
                        }
                        
                        is.close();
                    }
                    catch( Exception e )
                    {
                        // nothing to do here.
                    }
                }
            }
            finally
            {
                os.close();
            }
        }
        catch( Exception e )
        {
            // The zip could not be created or written, so the calling job must fail.
            throw new RuntimeException( e.getMessage(), e );
        }
    }
    private String getTempDir()
    {
        // Uses the JVM's java.io.tmpdir; files written there are not deleted by this class.
        return System.getProperty( "java.io.tmpdir" );
    }
}

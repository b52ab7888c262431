/*
 * Shows a small settings dialog with a checkbox and a log-file path field with a Browse button,
 * both seeded from the constructor arguments. The checkbox listener writes enabled as soon as the
 * box is toggled. The text field is copied into location only in okPressed. So after Cancel,
 * getLocation still returns the constructor's path, while getEnabled returns whatever the checkbox
 * last held. The Browse button opens a file chooser and, when a file is picked, replaces the
 * field's text. Callers read getEnabled and getLocation once the dialog has closed.
 */
package com.ti.ccstudio.internal.ui.support.dialog;

import com.ti.ccstudio.ui.CCStudioUIMessages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Edit DebugServerPropertiesDialog properties
 */
public class DebugServerPropertiesDialog extends Dialog
{
    /**
     * Holds the constructor's path until OK is pressed, then the text field's content; stays null
     * if the caller passed null and the dialog is cancelled.
     */
    private String location;
    private boolean enabled;
    /**
     * Kept as a field so okPressed and the Browse listener can reach the widget built in
     * createDialogArea.
     */
    private Text logText;
    
    /**
     * Creates an instance of a DebugServerPropertiesDialog
     * 
     * @param parentShell parent parentShell
     * @param enabled whether the DS log is enabled
     * @param location DebugServerPropertiesDialog log location
     */
    public DebugServerPropertiesDialog( Shell parentShell, boolean enabled, String location )
    {
        super( parentShell );
        this.enabled = enabled;
        this.location = location;
    }

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell( newShell );
        newShell.setText( CCStudioUIMessages.Support_activity_properties_debug_server_dialog_title );
    }

    @Override
    protected Control createDialogArea( final Composite parent )
    {
        Composite composite = (Composite) super.createDialogArea( parent );
        
        GridData gd = new GridData( SWT.FILL, SWT.FILL, true, true );
        // A minimum width of 500 pixels leaves room for long log paths in the text field.
        gd.minimumWidth = 500;
        composite.setLayoutData( gd );

        //Enable support activity
        final Button enableCheckBox = new Button(composite,SWT.CHECK);
        enableCheckBox.setText( CCStudioUIMessages.Support_activity_enable_ds_log );
        enableCheckBox.setSelection( enabled );
        enableCheckBox.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                enabled = enableCheckBox.getSelection();
            }
        });
        

        //DS Log file
        Composite dsLogComposite = new Composite( composite, SWT.NONE );
        dsLogComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        // Three columns put the label, the stretching text field and the Browse button on one row;
        // zero margins line the row up with the checkbox above.
        GridLayout gl = new GridLayout( 3, false );
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        dsLogComposite.setLayout( gl );

        Label label = new Label( dsLogComposite, SWT.NONE );
        // The leading ampersand turns the label's first character into a mnemonic, which in SWT
        // moves focus to the next control, the text field.
        label.setText( '&' + CCStudioUIMessages.Support_activity_log_label );

        logText = new Text( dsLogComposite, SWT.BORDER );
        logText.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_LIST_BACKGROUND ) );
        logText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
        
        // A null location leaves the field empty rather than passing null to setText.
        if( location != null )
            logText.setText( location );
        
        // //////////////////////////////////////////////////////
        // Browse button
        // ////////////////////////////////////////////////////// 
        Button browseBtn = new Button( dsLogComposite, SWT.NONE );
        browseBtn.setText( CCStudioUIMessages.Support_activity_button_browse );
        browseBtn.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {
                FileDialog fileDialog = new FileDialog( parent.getShell() );
                
                fileDialog.setText( CCStudioUIMessages.Support_activity_log_browse_dialog_title );
                // Extensions and names are parallel arrays: the first filter shows only .log
                // files, the second shows every file.
                fileDialog.setFilterExtensions( new String[] { "*.log", "*" } );
                fileDialog.setFilterNames( new String[] { "Log Files (*.log)", "All Files (*)" } );
                
                String path = fileDialog.open();
                // open returns null when the user cancels, which leaves the current text
                // unchanged.
                if( path != null )
                    logText.setText( path );
            }
        });
        
        return composite;
    }
    
    @Override
    protected void okPressed()
    {
        // Read before super.okPressed closes the dialog and disposes the widgets, after which
        // logText can no longer be read.
        location = logText.getText();
        super.okPressed();
    }
    
    /**
     * Retrieve DS log location property
     * 
     * @return DS Log file location
     */
    public String getLocation()
    {
        return location;
    }
    
    /**
     * Retrieve DS enabled property
     * 
     * @return enabled
     */
    public boolean getEnabled()
    {
        return enabled;
    }
}

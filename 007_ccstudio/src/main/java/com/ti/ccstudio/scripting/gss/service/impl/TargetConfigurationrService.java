/*
 * Drives the IDE's target-configuration UI through scripted widget actions: it creates a
 * configuration file through the New wizard, deletes one through the target configuration view,
 * and reads or writes the connection and device on the basic page and component properties on the
 * Advanced tab. Methods that take a file path get an editor from getEditor, which opens the file
 * if needed and waits for the quick-diff initialization job to finish. The path-based setters and
 * getAdvanceConfigProperties close the editor afterwards only when getEditor reports that it had
 * to open it. Editor-based setters finish with saveContent. Advanced-tab work always first
 * switches to that tab and selects the component in its tree.
 */
package com.ti.ccstudio.scripting.gss.service.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService;
import com.ti.ccstudio.scripting.gss.view.ITargetConfigurationView;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IButton;
import com.ti.ccstudio.scripting.ui.control.ICombo;
import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.control.ITabFolder;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.control.ITree;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;
import com.ti.ccstudio.scripting.ui.view.IEditor;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor;
import com.ti.ccstudio.system.setup.ui.editors.internal.MultiPageXMLEditor.IEditorListener;
import com.ti.ccstudio.system.setup.ui.views.internal.TargetConfigurationContentProvider;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.texteditor.quickdiff.QuickDiffMessages;

public class TargetConfigurationrService implements ITargetConfigurationService
{
    /**
     * Window through which every method runs menu actions, waits for dialogs, opens files and
     * finds open editors.
     */
    protected IWorkbenchWindow fWorkbenchWindow;

    public TargetConfigurationrService(IWorkbenchWindow wb)
    {
        fWorkbenchWindow = wb;
    }
    
    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#createTargetConfigWithBasicConfig(java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    @Override
    public void createTargetConfigWithBasicConfig(String configFilePath, String connection, String device, boolean closeEditorWhenDone)
            throws ScriptingException
    {
        UIScripting.log();
        
        // Splits the path into file name and parent folder, e.g. "/work/cfg/my.ccxml" gives
        // "my.ccxml" and "/work/cfg" (the folder in the OS's separator form).
        String targetConfigFileName = (new Path(configFilePath)).lastSegment();
        String targetConfigFileFolder = (new Path(configFilePath)).removeLastSegments(1).toOSString();
        
        // Create new configuration file
        fWorkbenchWindow.getMenuAction("File/New/Target Configuration File").run();
        // The dialog must be found by title before any of its controls can be looked up.
        IDialog newConfigDialog = fWorkbenchWindow.waitUntilDialogOpens("New Target Configuration");
        
        // Set the file name
        IText text = newConfigDialog.findControlByLabel(IText.class, "File name:");
        text.setText(targetConfigFileName);
        
        // Select the folder location
        if (targetConfigFileFolder != null)
        {
            IButton button = newConfigDialog.findControlByText(IButton.class, "Use shared location");
            // Unchecking "Use shared location" is what lets the "File System..." button become
            // enabled, which is then waited for before it is used.
            button.setChecked(false);
            IButton fileSystemButton = newConfigDialog.findControlByText(IButton.class, "File System...");
            
            fileSystemButton.waitUntilEnabled(true);
            
            // Set before the click, so the value is already in place when the click's handler
            // opens the directory browser.
            UIScripting.setOpenBrowseDirByPass(targetConfigFileFolder);
            fileSystemButton.click();
        }
        
        // Finish and close the new configuration dialog
        newConfigDialog.pressButton("Finish");
        // Waiting for the dialog to close ensures the new file's editor exists before getEditor
        // searches for it by path.
        newConfigDialog.waitUntilClosed();
        
        // Set the basic tab options
        IEditor editor = getEditor(configFilePath, null);
        // getEditor gets a null flag here, so whether the editor was already open is not tracked;
        // closing depends only on closeEditorWhenDone.
        setBasicConfig(editor, connection, device, true);
        
        if (closeEditorWhenDone)
        {
            editor.close(false);
        }
    }
    
    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#deleteTargetConfig(java.lang.String)
     */
    @Override
    public void deleteTargetConfig(String configFilePath) throws ScriptingException
    {
        UIScripting.log();
        
        String targetConfigFileName = (new Path(configFilePath)).lastSegment();
        
        // Launch system setup view
        ITargetConfigurationView targetConfigurationView = (ITargetConfigurationView) fWorkbenchWindow
                .openView("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView");
        
        // Only the file name reaches the view, so the folder part of configFilePath plays no part
        // in choosing what is deleted.
        targetConfigurationView.deleteTargetConfig(targetConfigFileName);
    }
    
    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#setBasicConfig(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void setBasicConfig(String configFilePath, String connection, String device) throws ScriptingException
    {
        UIScripting.log();
        
        // Single-element array used as an out-parameter: getEditor sets it to false when it had to
        // open the file itself.
        Boolean[] editorAlreadyOpen = {
            true
        };
        
        IEditor editor = getEditor(configFilePath, editorAlreadyOpen);
        
        setBasicConfig(editor, connection, device, true);
        
        // Closes only an editor that this call opened, leaving an editor the user already had open
        // as it was.
        if (editorAlreadyOpen[0] == false)
        {
            editor.close(false);
        }
    }
    
    /**
     * Sets the combo labelled "Connection", types the device into a text field, waits for the
     * device table to fill, then checks the row whose column 0 matches the device. With
     * saveChanges it saves and waits for the table to be non-empty again before returning.
     */
    @Override
    public void setBasicConfig(IEditor editor, String connection, String device, boolean saveChanges)
            throws ScriptingException
    {
        UIScripting.log();
        
        // Set connection
        IComposite comp = (IComposite) editor.getControl();
        
        ICombo connectionCombo = comp.findControlByLabel(ICombo.class, "Connection");
        connectionCombo.setText(connection);
        
        // Set device
        IText text = comp.findControlSkip(IText.class, 1);
        // The device field is found by position: findControlSkip with 1 passes over the first text
        // control, so adding or reordering text fields ahead of it changes which field receives
        // the device name.
        text.setText(device);
        
        // Check device in table
        ITable deviceTable = comp.findControl(ITable.class);
        deviceTable.waitUntilNotEmpty();
        // The row is matched against column 0; the result feeds setChecked directly.
        int row = deviceTable.findRow(device, 0);
        deviceTable.setChecked(row, true);
        
        if (saveChanges)
        {
            saveContent(editor);
            deviceTable.waitUntilNotEmpty();
        }
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#getBasicConfig(java.lang.String, java.lang.String[], java.lang.String[], boolean)
     */
    @Override
    public void getBasicConfig(String configFile, String[] connection, String[] device, boolean closeEditorWhenDone) throws ScriptingException
    {
        UIScripting.log();
        
        // Results go back through index 0 of the caller's arrays; an entry is left unchanged when
        // its control is not found (null).
        IEditor editor = getEditor(configFile, null);
        
        // Get connection
        IComposite comp = (IComposite) editor.getControl();
        
        ICombo connectionCombo = comp.findControlByLabel(ICombo.class, "Connection");
        if (connectionCombo!= null)
        {
            connection[0] = connectionCombo.getText();
        }
        
        // Get device
        ITable deviceTable = comp.findControl(ITable.class);
        if (deviceTable != null)
        {
            // The device reported is the label of checked item 0 in the table.
            device[0] = deviceTable.getCheckedItemLabel(0);
        }
        
        if (closeEditorWhenDone)
        {
            editor.close(false);
        }
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#setAdvanceConfigProperties(java.lang.String, com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService.AdvancedConfigProperties[])
     */
    @Override
    public void setAdvanceConfigProperties(String configFile, AdvancedConfigProperties[] configProperties) throws ScriptingException 
    {
        UIScripting.log();

        // Test if editor already opened
        Boolean[] editorAlreadyOpen = {
            true
        };
        IEditor editor = getEditor(configFile, editorAlreadyOpen);
        
        setAdvanceConfigProperties(editor, configProperties, true);

        if (editorAlreadyOpen[0] == false)
        {
            editor.close(false);
        }
    }

    /**
     * For each component, selects it in the Advanced tree, then sets each property according to
     * its type: IButton values are cast to Boolean, IText and ICombo values to String, and
     * properties of any other type are passed over. Saving happens once, after all components.
     */
    @Override
    public void setAdvanceConfigProperties(IEditor editor, AdvancedConfigProperties[] configProperties, boolean saveChanges)
            throws ScriptingException
    {
        UIScripting.log();

        for (AdvancedConfigProperties configProperty : configProperties)
        {
            selectComponentInAdvancedConfig(editor, configProperty.component);
            // Set the component either by text or label
            for (ComponentProperty property : configProperty.properties)
            {
                if (property.type.equals(IButton.class))
                {
                    setAdvanceConfigCheckButtonProperty(editor, configProperty.component, property.label, (Boolean) property.value);
                }
                else if (property.type.equals(IText.class))
                {
                    setAdvanceConfigTextFieldProperty(editor, configProperty.component, property.label, (String) property.value);
                }
                else if (property.type.equals(ICombo.class))
                {
                    setAdvanceConfigChoiceDropListProperty(editor, configProperty.component, property.label, (String) property.value);
                }
            }
        }

        if (saveChanges)
        {
            saveContent(editor);
        }
    }        
    
    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#setAdvanceConfigProperties(com.ti.ccstudio.scripting.ui.view.IEditor, java.lang.String, com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService.ComponentProperty, boolean)
     */
    @Override
    public void setAdvanceConfigProperties(IEditor editor, String component, ComponentProperty property, boolean saveChanges)
            throws ScriptingException
    {
        // Same dispatch as the array version, for a single property of one component.
        UIScripting.log();

        selectComponentInAdvancedConfig(editor, component);

        // Set the component either by text or label
        if (property.type.equals(IButton.class))
        {
            setAdvanceConfigCheckButtonProperty(editor, component, property.label, (Boolean) property.value);
        }
        else if (property.type.equals(IText.class))
        {
            setAdvanceConfigTextFieldProperty(editor, component, property.label, (String) property.value);
        }
        else if (property.type.equals(ICombo.class))
        {
            setAdvanceConfigChoiceDropListProperty(editor, component, property.label, (String) property.value);
        }

        if (saveChanges)
        {
            saveContent(editor);
        }
    }        
    
    private void setAdvanceConfigTextFieldProperty(IEditor editor, String componentLabel, String propertyLabel, String propertyValue) 
        throws ScriptingException 
    {
        UIScripting.log();

        IComposite comp = (IComposite) editor.getControl();
        // Looked up by label across the whole editor composite, so it depends on the preceding
        // component selection having brought that component's fields into view.
        IText textField = comp.findControlByLabel(IText.class, propertyLabel);
        textField.setText(propertyValue);
    }
    
    private void setAdvanceConfigChoiceDropListProperty(IEditor editor, String componentLabel, String propertyLabel, String propertyValue) 
        throws ScriptingException
    {
        UIScripting.log();
        
        IComposite comp = (IComposite) editor.getControl();
        ICombo comboField = comp.findControlByLabel(ICombo.class, propertyLabel);
        comboField.setText(propertyValue);
    }

    private void setAdvanceConfigCheckButtonProperty(IEditor editor, String componentLabel, String propertyLabel, boolean propertyValue)
        throws ScriptingException
    {
        UIScripting.log();

        IComposite comp = (IComposite) editor.getControl();
        // Check buttons are found by their own text, unlike text and combo fields, which are found
        // by label.
        IButton button = comp.findControlByText(IButton.class, propertyLabel);
        button.setChecked(propertyValue);
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService#getAdvanceConfigProperties(java.lang.String, com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService.AdvancedConfigProperties[])
     */
    @Override
    public void getAdvanceConfigProperties(String configFile, AdvancedConfigProperties[] configProperties) throws ScriptingException
    {
        UIScripting.log();
        
        // Test if editor already opened
        Boolean[] editorAlreadyOpen = {true};
        // The flag decides at the end whether the editor is closed again.
        IEditor editor = getEditor(configFile, editorAlreadyOpen);
        
        // Taken once, before the loops, and read by each polling condition below.
        IComposite comp = (IComposite) editor.getControl();
        
        for (AdvancedConfigProperties configProperty : configProperties)
        {
            selectComponentInAdvancedConfig(editor, configProperty.component);
            // Get the value for each properties of Advanced Configuration
            for (final ComponentProperty property : configProperty.properties)
            {
                // Select the component and get the control either by text or label
                Waiter.waitUntilConditionOrTimeout(new ICondition() {
                    // Tries button by text, then combo by label, then text field by label, and
                    // fills type and value in place on the first hit. Order matters: a label
                    // matching both a button's text and a field resolves to the button. A lookup
                    // that throws is treated as not found. If all three fail, the condition is
                    // checked again until it times out, and then fail reports the label.
                    public boolean check() throws Exception
                    {
                        IControl control = null;
                        
                        // If the component is a button
                        try
                        {
                            control = comp.findControlByText(IButton.class, property.label, false);
                            property.type = IButton.class;
                            property.value = ((IButton)control).isChecked();
                        }
                        catch (ScriptingException e)
                        {
                        }
                        if (control != null)
                        {
                            return true;
                        }

                        // If component is a list box
                        try
                        {
                            control = comp.findControlByLabel(ICombo.class, property.label, false);
                            // A label match that is not a combo is discarded so that the
                            // text-field lookup still gets its turn.
                            if (control instanceof ICombo)
                            {
                                property.type = ICombo.class;
                                property.value = ((ICombo)control).getText();
                            }
                            else
                            {
                                control = null;
                            }
                        }
                        catch (ScriptingException e)
                        {
                        }
                        if (control != null)
                        {
                            return true;
                        }
                        
                        // If component is a text field
                        try
                        {
                            control = comp.findControlByLabel(IText.class, property.label, false);
                            property.type = IText.class;
                            property.value = ((IText)control).getText();
                        }
                        catch (ScriptingException e)
                        {
                        }
                        if (control != null)
                        {
                            return true;
                        }
                        
                        return false;
                    }

                    @Override
                    public void fail() throws ScriptingException
                    {
                        UIScripting.throwException("Wait condition time out.", "Not able to find a control with label: " + property.label);
                    }
                });
            }
        }


        if (editorAlreadyOpen[0] == false)
        {
            editor.close(false);
        }
    }

    @Override
    public String getUserSharedConfigDir() throws ScriptingException
    {
        // Returns the user configuration directory from the content provider as a string.
        return TargetConfigurationContentProvider.getUserConfigDir().toString();
    }

    /**
     * Returns the open editor for the path, opening the file first when none is found. When it
     * opens the file, it waits until no job named like quick-diff initialization remains. The
     * optional flag is set to true, then to false if the file had to be opened; a null or empty
     * array is ignored. The second findOpenEditor picks up the editor that openFile created.
     */
    private IEditor getEditor(String configFilePath, Boolean[] editorAlreadyOpen) throws ScriptingException
    {
        IEditor editor = fWorkbenchWindow.findOpenEditor(configFilePath);
        
        if (editorAlreadyOpen != null && editorAlreadyOpen.length > 0)
        {
            // Set the flag that the editor has been opened
            editorAlreadyOpen[0] = true;
        }
        
        if (editor == null)
        {
            // Set the flag that the editor was not already open
            if (editorAlreadyOpen != null && editorAlreadyOpen.length > 0)
            {
                editorAlreadyOpen[0] = false;
            }
            
            fWorkbenchWindow.openFile(configFilePath);
            
            /* Give the quickdiff job some time to collect the information on the 
             * editor before doing anything.
             */
            Waiter.waitUntilConditionOrTimeout(new ICondition() {
                public boolean check() throws Exception
                {
                    // find(null) returns every job known to the job manager, so the quick-diff job
                    // is searched among all of them.
                    Job[] jobs = Job.getJobManager().find(null);
                    if (jobs == null || jobs.length == 0)
                    {
                        return true;
                    }
                    for (Job job : jobs)
                    {
                        // Matched by the job's display name, the same localized message the
                        // quick-diff job is named with.
                        if (job.getName().equals(QuickDiffMessages.quickdiff_initialize))
                        {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public void fail() throws ScriptingException
                {
                    UIScripting.throwException("Wait condition time out.", QuickDiffMessages.quickdiff_initialize + "is still running");
                }
            });
        }
        
        return fWorkbenchWindow.findOpenEditor(configFilePath);
    }

    // Helper function to select the Advanced tab
    private void gotoAdvancedConfig(IEditor editor) throws ScriptingException
    {
        IComposite comp = (IComposite) editor.getControl();
        
        ITabFolder tab = comp.findControl(ITabFolder.class);
        
        // Activates the tab only if "Advanced" is not already the active one.
        if (!tab.getActiveTabText().equals("Advanced"))
        {
            tab.activateTab("Advanced");
        }
    }

    // Helper function to select a component in the Advanced tab
    private void selectComponentInAdvancedConfig(IEditor editor, String componentLabel) throws ScriptingException 
    {
        // Go to Advanced tab first
        gotoAdvancedConfig(editor);

        IComposite comp = (IComposite) editor.getControl();

        ITree tree = comp.findControl(ITree.class);
        tree.waitUntilNotEmpty();
        // Expanding everything makes nested component nodes reachable by name; the tree is waited
        // on again before the selection.
        tree.expandAll(true);
        tree.waitUntilNotEmpty();

        tree.selectNodeByName(componentLabel, false, true);
    }

    /**
     * Clicks the editor's Save button. If the button is disabled there is nothing to save and it
     * returns at once. For MultiPageXMLEditor it blocks until the editor's contentSaved callback
     * fires, throwing on timeout; for other editor parts it returns right after the click.
     */
    private void saveContent(IEditor editor) throws ScriptingException
    {
        IComposite comp = (IComposite) editor.getControl();
        IButton saveButton = comp.findControlByText(IButton.class, "Save", true);
        if (!saveButton.isEnabled())
        {
            return;
        }
        IEditorPart editorPart = editor.getEditorPart();
        
        // An array so the anonymous listener can set the flag that the wait condition reads.
        final Boolean[] saved = { false };
        IEditorListener listener = new IEditorListener()
        {
            public void contentSaved(IPath path)
            {
                saved[0] = true;
            }
        };
        if (editorPart instanceof MultiPageXMLEditor)
        {
            MultiPageXMLEditor multiPageEditor = (MultiPageXMLEditor) editorPart;
            // Registered before the click so a save reported during the click itself is not
            // missed.
            multiPageEditor.addListener(listener);
        }
        
        saveButton.click();
        
        if (editorPart instanceof MultiPageXMLEditor)
        {
            // Wait until file is really saved
            Waiter.waitUntilConditionOrTimeout(new ICondition() {
                public boolean check() throws Exception
                {
                    return saved[0];
                }

                @Override
                public void fail() throws ScriptingException
                {
                    UIScripting.throwException("Wait condition time out.", "file is not saved");
                }
            });
            
            MultiPageXMLEditor multiPageEditor = (MultiPageXMLEditor) editorPart;
            // Removed after the wait so the listener does not stay attached to the editor after
            // this save.
            multiPageEditor.removeListener(listener);
        }
    }
}

package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.launch.DynamicVariableResolver;

import java.io.File;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.navigator.ResourceComparator;

/**
 * This class represents a control group with a text entry area
 * and two browse buttons.  The first button brings up a file selection
 * dialog, and the second opens a workspace navigation dialog.
 */
class BrowseGroup extends BaseControl
{
    /**
     * Text entry with optional Clear, "File System..." and "Workspace..." buttons, bound to one
     * string attribute through valueHolder.
     */
    Text text;
    Button fileBrowseButton;
    Button workspaceBrowseButton;
    boolean required;
    ViewerFilter filter;
    String[] fileFilterExtensions;
    String[] fileFilterNames;
    String fileDefaultPath;
    boolean workspaceOnly;
    boolean allowVariables = false;
    /**
     * While false, text edits do not notify the tab; setValueWithoutUpdate turns it off for the
     * length of one call.
     */
    boolean updateWhenChanged = true; // flag used to supress update, for setValueWithoutUpdate
    /**
     * Read only when createControl runs, so it has to be set before the control is created; the
     * same is true of hasClear and workspaceOnly.
     */
    boolean textReadOnly = false;
    boolean hasClear = false;

    /**
     * Construct a browse group.
     * @param tab - owning tab of this control group
     * @param attr - attribute name, the key into the configuration tables
     * @param label - text to use as the label
     */
    BrowseGroup(CommonLaunchTab tab, String attr, String label, boolean required)
    {
        super(tab, attr, label, String.class);
        this.required = required;
    }

    void setWorkspaceFilter(ViewerFilter filter)
    {
        this.filter = filter;
    }

    void setWorkspaceOnly(boolean workspaceOnly)
    {
        this.workspaceOnly = workspaceOnly;
    }

    void setAllowVariables(boolean allowVariables)
    {
        this.allowVariables = allowVariables;
    }

    void setFileFilter(String[] description, String[] ext)
    {
        this.fileFilterExtensions = ext;
        this.fileFilterNames = description;
    }

    void setFileDefaultPath(String path)
    {
        this.fileDefaultPath = path;
    }

    /**
     * @see BaseControl#createControl(Composite, Font)
     */
    @Override
    void createControl(Composite comp, Font font) {
        Label browseLabel = new Label(comp, SWT.NONE);
        browseLabel.setText(label);
        GridData gd = new GridData(GridData.BEGINNING);
        browseLabel.setLayoutData(gd);
        browseLabel.setFont(font);

        text = new Text(comp, SWT.SINGLE | SWT.BORDER | (textReadOnly ? SWT.READ_ONLY : 0));
        gd = new GridData(GridData.FILL_HORIZONTAL);

        // leave room for either one or two buttons as required
        if (workspaceOnly && !hasClear) {
            gd.horizontalSpan = this.tab.getNumColumns() - 2;
        }

        text.setLayoutData(gd);
        text.setFont(font);
        text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                if (updateWhenChanged) {
                    tab.updateLaunchConfigurationDialog();
                }
            }
        });

        if(hasClear)
        {
            Button button = tab.createPushButton(comp, "Clear", null); //$NON-NLS-1$
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                @SuppressWarnings("synthetic-access")
                public void widgetSelected(SelectionEvent e) {
                    if(text == null) return;
                    String arg = text.getText();
                    if(arg == null) return;
                    // Clearing text that is already empty is skipped, since setText would still
                    // fire the modify listener and trigger a tab update.
                    if(!arg.equals("")) //$NON-NLS-1$
                    {
                        text.setText(""); //$NON-NLS-1$
                    }
                }
            });
        }

        if (!workspaceOnly) {
            fileBrowseButton = tab.createPushButton(comp, "File System...", null); //$NON-NLS-1$
            fileBrowseButton.addSelectionListener(new SelectionAdapter() {
                @Override
                @SuppressWarnings("synthetic-access")
                public void widgetSelected(SelectionEvent e) {
                    // initialize the filter
                    String filePath = text.getText();
                    FileDialog dialog = new FileDialog(tab.getShell(), SWT.OPEN);
                    if (fileFilterExtensions != null) {
                        dialog.setFilterExtensions(fileFilterExtensions);
                    }
                    if (fileFilterNames != null) {
                        dialog.setFilterNames(fileFilterNames);
                    }

                    // if the text filed contains an absolute path + file name then pull out the name
                    String path = null;
                    String name = null;
                    if (filePath != null && filePath.length() > 0) {
                        // Both '/' and '\\' are accepted as separators, '/' being tried first. For
                        // "C:\\a\\b.out" this gives path "C:\\a" and name "b.out". A value with no
                        // separator leaves path null, so fileDefaultPath is used and the name is
                        // not pre-filled.
                        int slash = filePath.lastIndexOf('/');
                        if (slash < 0) {
                            slash = filePath.lastIndexOf('\\');
                        }
                        if (slash >= 0) {
                            name = filePath.substring(slash + 1);
                            path = filePath.substring(0, slash);
                        }
                    }
                    if (path == null) {
                        path = fileDefaultPath;
                    }
                    if (path != null) {
                        dialog.setFilterPath(path);
                    }
                    if (name != null) {
                        dialog.setFileName(name);
                    }

                    // update text field with selected path
                    filePath = dialog.open();
                    if (filePath != null) {
                        text.setText(filePath);
                    }
                }
            });
        }

        workspaceBrowseButton = tab.createPushButton(comp, "Workspace...", null); //$NON-NLS-1$
        workspaceBrowseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            @SuppressWarnings("synthetic-access")
            public void widgetSelected(SelectionEvent e) {
                ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(tab.getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
                dialog.setTitle("Select " + label); //$NON-NLS-1$
                dialog.setMessage(""); //$NON-NLS-1$
                dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
                if (filter != null) {
                    dialog.addFilter(filter);
                }
                dialog.setComparator(new ResourceComparator(ResourceComparator.NAME));
                if (dialog.open() == Window.OK) {
                    IResource resource = (IResource)dialog.getFirstResult();
                    IPath path = resource.getFullPath();
                    // A workspace-only value is the full workspace path with its leading '/'
                    // removed, for example "/proj/x.out" becomes "proj/x.out". Otherwise the
                    // resource's local file system location is stored.
                    if (workspaceOnly) {
                        // workspace relative path to the file/folder
                        String arg = path.toString().replaceFirst("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
                        // The text is set only when it actually changes, to avoid a needless
                        // modify event and dialog update.
                        if (!arg.equals(text.getText())) {
                            text.setText(arg);
                        }
                    }
                    else {
                        // full local path to the file/folder
                        String arg = resource.getLocation().toOSString();
                        if (!arg.equals(text.getText())) {
                            text.setText(arg);
                        }
                    }
                }
            }
        });
    }

    /**
     * @see BaseControl#initializeFrom(ILaunchConfiguration)
     */
    @Override
    @SuppressWarnings("synthetic-access")
    void initializeFrom(ILaunchConfiguration configuration)
    {
        String attr = (String) valueHolder.initializeFrom(configuration);
        if (attr == null) {
            // A null attribute is shown as an empty field.
            attr = "";
        }
        if (!text.getText().equals(attr)) {
            text.setText(attr);
        }
    }

    /**
     * @see BaseControl#performApply(ILaunchConfigurationWorkingCopy)
     */
    @Override
    @SuppressWarnings("synthetic-access")
    void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        String attribute = getControlValue();
        valueHolder.performApply(configuration, attribute);
    }

    /**
     * @see BaseControl#isValid(ILaunchConfiguration)
     */
    @Override
    boolean isValid(ILaunchConfiguration launchConfig)
    {
        return isValid(true);
    }

    /**
     * Return the control value.
     * @return current edit field value
     */
    @SuppressWarnings("synthetic-access")
    String getControlValue() {
        // Leading and trailing blanks are dropped from the value, both when it is checked and when
        // it is stored.
        return text.getText().trim();
    }

    /**
     * Check if the current text box contents points to a valid path.
     * @param showError if true set error messages on invalid paths found.
     * @return true if valid, false otherwise.
     */
    boolean isValid(boolean showError)
    {
        // extract the name from the edit control
        String textValue = getControlValue();

        // if path variables are allowed, replace them in the result string
        if (allowVariables) {
            // Variables are resolved only for this check; the unresolved text is what gets stored.
            textValue = DynamicVariableResolver.performStringSubstitution(textValue);
        }

        if (textValue != null && textValue.length() > 0) {
            // if the path points to a file system object, make sure it is valid
            if (!workspaceOnly) {
                // Only existence is checked, so a directory passes as well as a file.
                // Workspace-only values are not checked at all.
                File file = new File(textValue);
                if (!file.exists()) {
                    if (showError) {
                        // extract the error message decoration (knows which value had been modified that caused the error)
                        String decoration = valueHolder.getInvalidValueDecoration();

                        // create a full message from decoration and label and error text strings
                        String errorMessage = Messages.CCSMainTab_7 + label + decoration + Messages.CCSMainTab_8;

                        // add the invalid value record
                        valueHolder.addInvalidValue(textValue, errorMessage);

                        // tell the tab about the current error
                        tab.setErrorMessage(errorMessage);
                    }
                    if (CCSDebugPlugin.DEBUG) {
                        CCSDebugPlugin.debug("BrowseGroup.isValid(" + label + ")=false", IDebugFilter.LAUNCH_DIALOG); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    return false;
                }
            }
        }
        else {
            // entry can be empty if not required
            if (required) {
                if (showError) {
                    // extract the error message decoration (knows which value had been modified that caused the error)
                    String decoration = valueHolder.getInvalidValueDecoration();

                    // create a full message from decoration and label and error text strings
                    String errorMessage = Messages.CCSMainTab_9 + label + decoration;

                    // add the invalid value record
                    valueHolder.addInvalidValue(textValue, errorMessage);

                    // tell the tab about the current error
                    tab.setErrorMessage(errorMessage);
                }
                if (CCSDebugPlugin.DEBUG) {
                    CCSDebugPlugin.debug("BrowseGroup.isValid(" + label + ")=false", IDebugFilter.LAUNCH_DIALOG); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return false;
            }
        }

        // Since the control is valid, check if the invalid value list is empty.
        // If it isn't then call setMessage() with one of those error messages.
        valueHolder.removeInvalidValue();
        if (valueHolder.hasInvalidValue()) {
            String errorMessage = valueHolder.getLastInvalidMessage();
            tab.setErrorMessage(errorMessage);
            return false;
        }

        if (CCSDebugPlugin.DEBUG) {
            CCSDebugPlugin.debug("BrowseGroup.isValid(" + label + ")=true", IDebugFilter.LAUNCH_DIALOG); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return true;
    }


    /**
     * @see BaseControl#setEnabled(boolean)
     */
    @Override
    void setEnabled(boolean enabled) {
        if(text != null) {
            text.setEnabled(enabled);
        }
        if (fileBrowseButton != null) {
            fileBrowseButton.setEnabled(enabled);
        }
        if (workspaceBrowseButton != null) {
            workspaceBrowseButton.setEnabled(enabled);
        }
    }

    /**
     * Set the control without updating.
     */
    void setValueWithoutUpdate(ILaunchConfigurationWorkingCopy configuration, String newValue) {
        if (newValue == null) {
            newValue = ""; //$NON-NLS-1$
        }
        // The finally block restores updates even if setText or performApply throws, otherwise the
        // field would stop notifying the tab for good.
        try {
            updateWhenChanged = false;
            text.setText(newValue);
            performApply(configuration);
        } finally {
            updateWhenChanged = true;
        }
    }

    /**
     * Set the control to read-only
     * @param readOnly
     */
    void setReadOnly(boolean readOnly) {
        textReadOnly = readOnly;
    }

    /**
     * Set the control to have an extra clear button
     * @param hasClearButton
     */
    void setHasClearButton(boolean hasClearButton) {
        hasClear = hasClearButton;
    }
}

/*
 * Provides the settings page for one build tool in a configuration. It can show a checkbox to turn
 * the tool on or off, editors for the tool command and command-line pattern, a read-only summary
 * of all flags, and a button that opens a dialog for editing those flags. When the dialog is
 * confirmed, the old and new flag text are each parsed into option maps. Only the differences are
 * written to the tool. Tokens the parser cannot match to an option are kept in the configuration's
 * additional-flags setting. The field editors must exist before setValues or updateFields run,
 * since both call load on them.
 */
package com.ti.ccstudio.project.ui.internal.properties.temp;

import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.properties.BaseBuildOptionsPropertiesPage;
import com.ti.ccstudio.project.ui.internal.properties.DynamicPropertiesPageManager;
import com.ti.ccstudio.project.ui.internal.properties.XToolSettingsPrefStore;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.ui.util.CommonUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractToolSettingUI;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.preferences.IWorkbenchPreferenceContainer;

public class BuildToolSettingUI extends AbstractToolSettingUI
{
    /**
     * The tool this page edits. isFor matches against it, and its id prefixes the preference keys
     * of the command and pattern editors.
     */
    private final ITool tool;

    /**
     * Created only when the tool has an enable option, so it stays null otherwise; setValues
     * checks for that.
     */
    private Button chkEnableTool;

    /**
     * Read-only flag summary; its current text is what the add-flags dialog starts from and what
     * the diff treats as the old state.
     */
    private MultiLineTextFieldEditor allOptionFieldEditor;

    private StringFieldEditor commandStringField;
    private StringFieldEditor commandLinePatternField;

    /**
     * Used to reach the tool chain (secondary outputs, linker lookup) and as the target of the
     * additional-flags setting.
     */
    private IConfiguration configuration;

    //Add new flags dialog
    public class AddFlagstDialog extends Dialog
    {
        /**
         * Created in createDialogArea, so it only exists once the dialog has been opened.
         */
        private Text fTextBox;
        /**
         * Stays null unless OK is pressed, so getText returns null after a cancel.
         */
        private String text;
        /**
         * Initial text for the box; SWT's Text.setText rejects null, and the one caller shown
         * always passes a non-null string.
         */
        private String defaultValue;

        /**
         * The text argument only pre-fills the box; the edited result comes from getText.
         */
        public AddFlagstDialog(Shell activeShell, String text) {
            super(activeShell);
            this.defaultValue = text;
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            // The base dialog creates the composite, so the text box sits above the OK/Cancel
            // buttons it adds.
            Composite composite = (Composite) super.createDialogArea(parent);
            this.getShell().setText(ProjectUIMessages.toolSettingsViewer_addFlagsDialog_Title);

            this.fTextBox = new Text(composite, SWT.MULTI | SWT.RESIZE | SWT.WRAP | SWT.V_SCROLL
                  | SWT.H_SCROLL | SWT.BORDER);
            this.fTextBox.setText(this.defaultValue);
            fTextBox.setEditable(true);

            // you can raise or lower both numbers as needed
            GridData data = new GridData();
            data.heightHint = 100;
            data.widthHint = 700;
            this.fTextBox.setLayoutData(data);

            return composite;
        }

        @Override
        protected void okPressed()
        {
            // The text is read before super.okPressed, which closes the dialog and disposes the
            // widget; reading it afterwards would fail.
            this.text = this.fTextBox.getText();
            super.okPressed();
        }

        public String getText()
        {
            return this.text;
        }
    }

    /**
     * Every instance returns the same shared store from getDefault.
     */
    protected XToolSettingsPrefStore getToolSettingsPrefStore()
    {
        return XToolSettingsPrefStore.getDefault();
    }

    protected void setControl(Control newControl)
    {
        super.setControl(newControl);
        // Makes the page's control fill the space available in both directions.
        final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        newControl.setLayoutData(gd);
    }

    protected Control createContents(Composite parent)
    {
        // The checkbox and the separator that follows it are added only when the tool has an
        // enable option.
        IOption optEnable = ProjectCoreUtils.getToolEnableOption(tool);
        if( optEnable != null )
        {
            chkEnableTool = new Button(parent, SWT.CHECK);
            chkEnableTool.setText("Enable " + tool.getName());

            chkEnableTool.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    try
                    {
                        boolean doEnable = chkEnableTool.getSelection();
                        if( doEnable )
                        {
                            // Enabling registers a secondary output named after the tool's
                            // superclass id plus ".outputType__BIN" on the tool chain, and
                            // disabling clears it. This happens before the enable option itself is
                            // stored.
                            configuration.getToolChain().setSecondaryOutputs( tool.getSuperClass().getId()+".outputType__BIN" );
                        }
                        else
                        {
                            configuration.getToolChain().setSecondaryOutputs(null);
                        }
                        CTIProjectCoreUtils.setBuildOption(tool, ProjectCoreUtils.getToolEnableOption(tool), doEnable);
                        // Greys out or restores all field editors so they match the tool's new
                        // state.
                        CommonUIUtil.setEnabled( getFieldEditorParent(), doEnable );

                        // Lets other dynamic property pages pick up the change in enablement and
                        // outputs.
                        DynamicPropertiesPageManager.INSTANCE.refresh();

                    }
                    catch( BuildException e1 )
                    {
                    }
                }
            });
            CommonUIUtil.createSpace(parent);

            Label spacer = new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL);
            spacer.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, true, false ) );

            CommonUIUtil.createSpace(parent);
        }

        // The base class builds the field-editor area; the link is added below it, but the base
        // control is what gets returned.
        Control super_contents = super.createContents(parent);
        // Create a spacer
        CommonUIUtil.createSpace(parent);
        // Get a link to the common settings page
        Link lnk = new Link(parent, SWT.NULL);
        // The message template gets the general page title bound into it, so the link names its
        // target page.
        lnk.setText(NLS.bind(ProjectUIMessages.generalSettingsPage_link,
            ProjectUIMessages.generalSettingsPage_title));
        // Spans two grid columns and sits at the bottom of the page.
        lnk.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 2, 1));
        lnk.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Assumes the container is a BaseBuildOptionsPropertiesPage whose own container
                // can open preference pages; the general settings page is then opened by id with
                // no extra data.
                BaseBuildOptionsPropertiesPage hostPage =
                        (BaseBuildOptionsPropertiesPage) getContainer();
                ((IWorkbenchPreferenceContainer) hostPage.getContainer()).openPage(
                    "com.ti.ccstudio.project.ui.properties.general",//$NON-NLS-1$
                    null);
            }
        });
        return super_contents;
    }

    protected void createFieldEditors()
    {
        // The base class editors come first, then the ones added here, in the same parent.
        super.createFieldEditors();

        Composite parent = getFieldEditorParent();

        // Keyed by the tool id alone; an empty command is rejected by the editor.
        commandStringField = new StringFieldEditor(tool.getId(), Messages.BuildToolSettingsPage_tool_command, parent);
        commandStringField.setEmptyStringAllowed(false);
        // The field editor already sets GridData on its text control; this widens it to take spare
        // horizontal space.
        final GridData gd = (GridData) commandStringField.getTextControl(parent).getLayoutData();
        gd.grabExcessHorizontalSpace = true;
        addField(commandStringField);

        // Uses a different key from the command field (tool id plus a suffix), so both values can
        // sit in the same store.
        commandLinePatternField = new StringFieldEditor(tool.getId() + "org.eclipse.commandLinePatternId",
          Messages.BuildToolSettingsPage_tool_commandLinePattern, parent);
        final GridData gd1 = (GridData) commandLinePatternField.getTextControl(parent).getLayoutData();
        gd1.grabExcessHorizontalSpace = true;
        addField(commandLinePatternField);

        CommonUIUtil.createSpace(parent);

        // create all option field
        Composite cmp = new Composite(parent, SWT.NONE);
        // Spans both columns and grows in both directions so the multi-line summary gets the spare
        // room.
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        cmp.setLayout(new GridLayout());
        allOptionFieldEditor = new MultiLineTextFieldEditor(XToolSettingsPrefStore.ALL_OPTIONS_ID,
            ProjectUIMessages.toolSettingsViewer_flagSummary, cmp);
        // The summary is read-only; flag edits go through the dialog so they can be diffed.
        allOptionFieldEditor.getTextControl(cmp).setEditable(false);
        addField(allOptionFieldEditor);

        // add new flag button
        Button editButton = new Button(parent, SWT.NONE);
        editButton.setText(ProjectUIMessages.toolSettingsViewer_addFlagsButton);
        // Right-aligned under the summary, spanning both columns.
        editButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        editButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                // A normal selection and a default selection both run the same handler.
                handleSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                handleSelection();
            }

            private void handleSelection()
            {
                // The name of the additional-flags setting for this tool; unknown tokens are
                // stored under it.
                String additionalFlagsSetting = CCSConfigurationSettings.STG__ADDITIONAL_FLAGS(tool);
                CCSConfigurationSettings ccsConfigurationSettings = new CCSConfigurationSettings(configuration);
                String additionalFlags = null;
                if (allOptionFieldEditor != null)
                {
                    additionalFlags = allOptionFieldEditor.getTextControl().getText();
                }
                // An absent or empty summary becomes "", which also gives the dialog a non-null
                // starting text.
                if (additionalFlags == null || additionalFlags.isEmpty())
                {
                    additionalFlags = "";
                }
                else if (tool.equals(CTIProjectCoreUtils.getLinkerTool(configuration.getToolChain())))
                {
                    // For the linker tool, everything up to and including the first "-z " is
                    // dropped, but only when it is found after position 0. "--a -z --b" has index
                    // 4, so "--b" remains. "-z --b" has index 0 and is left whole.
                    int index = additionalFlags.indexOf("-z ");
                    if (index > 0)
                    {
                        additionalFlags = additionalFlags.substring(index + 3);
                    }
                }

                Map<IOption, Object> oldOptions = new HashMap<IOption, Object>();
                // Single-element arrays act as mutable string holders that processOptionValues
                // appends unknown tokens to.
                String[] oldMiscOptions = {""};
                processOptionValues(additionalFlags, oldOptions, oldMiscOptions);

                Map<IOption, Object> newOptions = null;
                String[] newMiscOptions = null;

                // The dialog is pre-filled with the old flag text, so the user edits the current
                // state rather than starting blank.
                AddFlagstDialog dialog = new AddFlagstDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), additionalFlags);

                // Cancelling returns before anything is parsed or written.
                if (dialog.open() != Window.OK)
                {
                    // User cancelled dialog
                    return;
                }
                String flags = dialog.getText();

                //parse new options
                newOptions = new HashMap<IOption, Object>();
                newMiscOptions = new String[] {""};
                // The edited text is parsed into fresh containers, independent of the old ones.
                processOptionValues(flags, newOptions, newMiscOptions);

                //parse for removed options, these will be flagged with !command
                String removedOptions = "";
                // Each option parsed from the old text but missing from the new one becomes a
                // "!"+command token. For example, if the old text had options "-a" and "-b" and
                // the new text only "-a", removedOptions is "!-b".
                for (Iterator<IOption> iter = oldOptions.keySet().iterator(); iter.hasNext(); )
                {
                    IOption option = iter.next();
                    if (!newOptions.containsKey(option))
                    {
                        if (!removedOptions.isEmpty())
                        {
                            removedOptions += " ";
                        }
                        removedOptions += "!" + option.getCommand();
                    }
                }
                //process removed options
                processOptionValues(removedOptions, newOptions, newMiscOptions);


                // The set holds only newOptions, so the loop below runs once.
                ArrayList<Map> optionsSet = new ArrayList<Map>();
                optionsSet.add(newOptions);

                //process each new IOption value, check if it exists in old options
                for (Map options : optionsSet)
                {
                    for (Iterator<IOption> iter = options.keySet().iterator(); iter.hasNext(); )
                    {
                        IOption option = iter.next();
                        // Options present in both maps are written only when their value differs.
                        if (oldOptions.containsKey(option))
                        {
                            Object oldValue = oldOptions.get(option);
                            Object newValue = options.get(option);
                            // List values are compared element by element and then copied into a
                            // String[] before being set on the tool.
                            if (oldValue instanceof Object[])
                            {
                                if (!Arrays.equals((Object[]) oldValue, (Object[]) newValue))
                                {
                                    System.out.println("option changed: " + option.toString());
                                    try {
                                        CTIProjectCoreUtils.setBuildOption(tool,option, Arrays.asList(
                                            (Object[]) newValue).toArray(new String[((Object[]) newValue).length]));
                                    }
                                    catch (BuildException e)
                                    {
                                    MessageDialog.openError( PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.BuildOptionErrorDialg_title,e.getMessage());
                                    }

                                }
                            }
                            else
                            {
                                // Scalar values are compared with equals.
                                if (!oldValue.equals(newValue))
                                {
                                    System.out.println("option changed: " + option.toString());
                                    try {
                                        CTIProjectCoreUtils.setBuildOption(tool, option, newValue);
                                    }
                                    catch (BuildException e)
                                    {
                                    MessageDialog.openError( PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.BuildOptionErrorDialg_title,e.getMessage());
                                    }

                                }
                            }
                        }
                        else
                        {
                            try
                            {
                                // Options that appear only in the new map are always written, with
                                // list values converted to String[] in the same way.
                                Object newValue = options.get(option);
                                if (newValue instanceof Object[])
                                {
                                    CTIProjectCoreUtils.setBuildOption(tool, option, Arrays.asList( (Object[]) newValue).toArray(new String[((Object[]) newValue).length]));
                                }
                                else
                                {
                                    CTIProjectCoreUtils.setBuildOption(tool, option, newValue);
                                }
                            }
                            catch (BuildException e)
                            {
                                MessageDialog.openError( PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.BuildOptionErrorDialg_title,e.getMessage());
                            }
                        }
                    }
                }

                //check if miscellaneous options are diff
                if (!oldMiscOptions[0].equals(newMiscOptions[0]))
                {
                    System.out.println("misc option changed ");
                    ccsConfigurationSettings.set(additionalFlagsSetting,newMiscOptions[0]);
                }

                // Reloads the summary from the store so it shows what was just applied.
                updateFields();
            }
        });
    }

    // Parses in a command line string into toolOptions Map and add unknown additional flags
    // toolOptions -- an empty map
    // miscOptions -- an empty string container
    private void processOptionValues(String flags, Map<IOption, Object> toolOptions, String[] miscOptions)
    {
        ToolArgumentParser parser = new ToolArgumentParser(flags, tool);

        ArrayList<String> unknownArgs = new ArrayList<String>();

        for(ToolArgumentParser.Arg arg: parser.parseAll())
        {
            IOption option = arg.getOption();
            if (option != null)
            {
                updateOptionValue(toolOptions, option, arg);
            }
            else
            {
                unknownArgs.add(arg.toString());
            }
        }

        for (String arg : unknownArgs)
        {
            // A null or empty holder drops unknown arguments silently; the option map is still
            // filled.
            if (miscOptions != null && miscOptions.length > 0)
            {
                if (!miscOptions[0].isEmpty())
                {
                    miscOptions[0] += " ";
                }
                miscOptions[0] += arg;
            }
        }
    }

    private void updateOptionValue(Map<IOption, Object> optionsContainer, IOption option, ToolArgumentParser.Arg arg)
    {
        // A null container makes this a no-op.
        if (optionsContainer == null)
        {
            return;
        }

        try
        {
            switch (option.getValueType())
            {
            case IOption.BOOLEAN:
                // Boolean.valueOf gives true only for "true", ignoring case; any other value, null
                // included, gives false.
                optionsContainer.put(option, Boolean.valueOf(arg.getValue()));
                break;

            case IOption.ENUMERATED:
                // prefer the enumerated id when the value names one
                String name = arg.getValue();
                String enumId = option.getEnumeratedId(name);
                // If the option has no enumerated id for the name, or the id is empty, the raw
                // name is stored.
                optionsContainer.put(option, enumId != null && enumId.length() > 0 ? enumId : name);
                break;

            case IOption.STRING:
                optionsContainer.put(option, arg.getValue());
                break;

            case IOption.STRING_LIST:
            case IOption.INCLUDE_PATH:
            case IOption.PREPROCESSOR_SYMBOLS:
            case IOption.LIBRARIES:
            case IOption.OBJECTS:
            case IOption.INCLUDE_FILES:
            case IOption.LIBRARY_PATHS:
            case IOption.LIBRARY_FILES:
            case IOption.MACRO_FILES:
            case IOption.UNDEF_INCLUDE_PATH:
            case IOption.UNDEF_PREPROCESSOR_SYMBOLS:
            case IOption.UNDEF_INCLUDE_FILES:
            case IOption.UNDEF_LIBRARY_PATHS:
            case IOption.UNDEF_LIBRARY_FILES:
            case IOption.UNDEF_MACRO_FILES:
                // List-valued options build up over repeated arguments. The stored array is copied
                // into an ArrayList because Arrays.asList is fixed-size. For example, "-I a" then
                // "-I b" give {a, b}.
                Object value[] = (Object[]) optionsContainer.get(option);
                ArrayList<Object> list = null;
                if (value != null)
                {
                    list = new ArrayList<Object>(Arrays.asList(value));
                }
                else
                {
                    list = new ArrayList<Object>();
                }
                try
                {
                    // The parser gives a removed entry as "!" + entry: it is taken out, not added.
                    if (arg.toUnset())
                    {
                        // List.remove takes out only the first equal entry and leaves the list as
                        // it was when there is no match.
                        list.remove(arg.getValue().substring(1));
                    }
                    else
                    {
                        list.add(arg.getValue());
                    }
                }
                catch (BuildException e)
                {
                }
                // Stored as Object[], which is what the instanceof Object[] checks in the dialog
                // handler rely on.
                optionsContainer.put(option, list.toArray());
                break;
            // Other value types are recorded neither in the map nor in the misc string.
            default:
                break;
            }
        }
        catch (BuildException e)
        {
        }
    }

    public boolean isFor(Object tool, Object extra)
    {
        // The instanceof test already rules out null. A match needs an ITool equal to this page's
        // tool and no extra object.
        if (tool != null && tool instanceof ITool && extra == null)
        {
            return tool.equals(this.tool);
        }
        return false;
    }

    /**
     * Only stores its arguments; widgets are built later by the page.
     */
    public BuildToolSettingUI(IConfiguration configuration, IResourceInfo info, ITool tool)
    {
        super(info);
        this.tool = tool;
        this.configuration = configuration;
    }


    /**
     * Reloads only the summary, not the command or pattern fields.
     */
    public void updateFields() {
        allOptionFieldEditor.load();
    }

    public void setValues()
    {
        if( chkEnableTool != null )
        {
            // Reads the enable option's value as a Boolean and greys out the editors to match it.
            chkEnableTool.setSelection((Boolean) ProjectCoreUtils.getToolEnableOption(tool).getValue() );
            CommonUIUtil.setEnabled(getFieldEditorParent(), chkEnableTool.getSelection() );
        }
        // The editors must already have been created here, since they are not null-checked.
        commandStringField.load();
        commandLinePatternField.load();
        updateFields();
    }

    // Method that is called when a property value is changed.
    public void propertyChange(PropertyChangeEvent event)
    {
        // The base class handling runs first.
        super.propertyChange(event);
        // Apply command and command line pattern edits directly to the tool
        if (event.getSource() == commandStringField)
        {
            // After a command change the summary is reloaded; after a pattern change it is not.
            tool.setToolCommand(commandStringField.getStringValue());
            updateFields();
        }
        else if (event.getSource() == commandLinePatternField)
        {
            // The pattern goes straight onto the tool, with no check on its content.
            tool.setCommandLinePattern(commandLinePatternField.getStringValue());
        }
    }

}

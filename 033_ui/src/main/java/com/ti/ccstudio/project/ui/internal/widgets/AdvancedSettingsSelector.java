/*
 * Builds and drives one group of SWT combos for output type, output format, endianness, linker
 * command file and runtime support library, used both when creating a project and when editing an
 * existing build configuration. An init method first records initial values from a creation
 * command, saved dialog settings or a configuration. handleChange then rebuilds the combos from
 * the device and the current project attributes, always in the order output type, endianness,
 * output format, linker command file, runtime library, because the last two read the selected
 * output type. Modify listeners report edits to the viewer by property name. persistPageSettings
 * and captureUserInput read the selections back out through the getSelected methods.
 */
package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.tools.CodegenToolDiscoveryManager;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.wizards.project.ProjectCreationAttributesProvider;
import com.ti.ccstudio.project.ui.internal.wizards.project.ProjectModificationAttributesProvider;
import com.ti.ccstudio.project.ui.internal.wizards.project.ProjectSettingsPageViewer;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.IProjectAttributesProvider;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;
import com.ti.common.ui.internal.CommonUIMessages;
import com.ti.common.ui.util.CommonUIUtil;
import com.ti.common.ui.util.CommonUIUtil.XCombo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Provides for selection of the advanced settings. Advanced settings are those properties that are
 * directly related to the project settings page, such as the command file and rts library that the
 * build system will use.
 */
public class AdvancedSettingsSelector extends AbstractModificationSettingsSelector
                                      implements ICreationSettingsSelector {
    
    /**
     * Side-effect name accepted by handleSideEffect; its first argument is the text to put into
     * the linker command file combo.
     */
    public static final String SEF__SET_LINKER_COMMAND_FILE = "SET_LINKER_COMMAND_FILE"; //$NON-NLS-1$
    /**
     * The PROP__ names go to viewer.notifyChange from the listeners and come back through
     * handleChange, where each update method decides from the name whether to rebuild its combo.
     */
    private static final String PROP__OUTPUT_TYPE = "OUTPUT_TYPE"; //$NON-NLS-1$
    private static final String PROP__DEVICE_ENDIANNESS = "DEVICE_ENDIANNESS"; //$NON-NLS-1$
    private static final String PROP__OUTPUT_FORMAT = "OUTPUT_FORMAT"; //$NON-NLS-1$
    private static final String PROP__LINKER_COMMAND_FILE = "LINKER_COMMAND_FILE"; //$NON-NLS-1$
    private static final String PROP__RUNTIME_SUPPORT_LIB = "RUNTIME_SUPPORT_LIB"; //$NON-NLS-1$
    /**
     * Pseudo-property used only by initializeControls to force every combo to be built, even
     * before isInitialized is set.
     */
    private static final String PROP__INITIALIZE_ME = "INIT_AdvancedSettingsSelector"; //$NON-NLS-1$
    /**
     * Dialog-settings keys are the property names with the prefix "CCS.", so the output type is
     * stored under CCS.OUTPUT_TYPE and restored from it by the creation-time init.
     */
    private static final String STG__OUTPUT_TYPE = "CCS" + "." + PROP__OUTPUT_TYPE; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String STG__DEVICE_ENDIANNESS = "CCS" + "." + PROP__DEVICE_ENDIANNESS; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String STG__OUTPUT_FORMAT = "CCS" + "." + PROP__OUTPUT_FORMAT; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String STG__LINKER_COMMAND_FILE = "CCS" + "." + PROP__LINKER_COMMAND_FILE; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String STG__RUNTIME_SUPPORT_LIB = "CCS" + "." + PROP__RUNTIME_SUPPORT_LIB; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Combo data key under which the linker and library update methods store the directory that
     * the Browse dialogs open in; the stored value is null when that directory does not exist.
     */
    private static final String DATA__LIB_DIR = "LIB_DIR"; //$NON-NLS-1$
    /**
     * Display text of the last endianness and output format the listeners reported. Being static,
     * these are shared by every instance, and both init methods clear them. The update methods
     * reuse them only when editing an existing configuration, as a fallback after the initial
     * value.
     */
    private static String lastEndianness;
    private static String lastOutputFormat;
    private final Device                      device;
    private final IProjectAttributesProvider  contextProvider;
    private CoreSettingsSelector              coreSettingsSelector;
    /**
     * Initial values take priority over defaults in the update methods. The forgetInitialValues
     * methods null groups of them, and the endianness and format listeners null their own one
     * after a user change, so later rebuilds fall back to other choices.
     */
    private OutputTypeReference               initialOutputType;
    private Endianness                        initialEndianness;
    private OutputFormat                      initialOutputFormat;       // may be wizard attribute, may be a build system attribute
    private IPath                             initialLinkerCommandFile;  // may be wizard attribute, may be a build system attribute
    private IPath                             initialRuntimeSupportLibrary;  // may be wizard attribute, may be a build system attribute
    private Group                         clientArea;
    private XCombo                            cboOutputType;
    private XCombo                            cboDeviceEndianness;
    private XCombo                            cboOutputFormat;
    private Label                             lblLinkerCommandFile;
    private XCombo                            cboLinkerCommandFile;
    private Button                            btnBrowseLinkerCommandFile;
    private Label                             lblRuntimeSupportLibrary;
    private XCombo                            cboRuntimeSupportLibrary;
    private Button                            btnBrowseRuntimeSupportLibrary;
    /**
     * Set from the bit with value 4 of the creation command's wizardFlags; when true,
     * createControls disables the output type combo after building it.
     */
    private boolean                           flag_disallowTypeEdit;
    /**
     * Last project attributes seen by handleChange, used to detect a context change and read by
     * the Browse buttons for the tool version.
     */
    private ProjectAttributes                 context;
    
    /**
     * Chooses the attributes provider by viewer kind: the modification provider for a
     * configuration properties page, the creation provider (which also receives the device) for
     * the project settings page, and null for any other viewer. handleChange calls the provider on
     * every relevant property.
     */
    public AdvancedSettingsSelector(BasePropertiesPageViewer viewer, Device device) {
        super(viewer);
        this.device = device;
        if (viewer instanceof ConfigurationPropertiesPageViewer) {
            contextProvider = new ProjectModificationAttributesProvider(
                                 (ConfigurationPropertiesPageViewer) viewer);
        } else if (viewer instanceof ProjectSettingsPageViewer) {
            contextProvider = new ProjectCreationAttributesProvider(
                                 (ProjectSettingsPageViewer) viewer, device);
        } else {
            contextProvider = null;
        }
    }
    
    /**
     * Uses the command's values only when the command was made for this very device object,
     * compared by reference. Otherwise it restores what persistPageSettings last stored, where a
     * linker or library entry of "null" becomes a null path through toPath. The type-edit flag is
     * set only on the command branch and keeps its earlier value otherwise.
     */
    @Override
    public Object init(CCSProjectCreationCommand cmd, IDialogSettings pageSettings) {
        // Clears the static fallbacks so text from an earlier page or configuration is not reused
        // for this one.
        lastEndianness = null;
        lastOutputFormat = null;
        if (cmd != null && cmd.device == device) {
            initialOutputType = cmd.outputType;
            initialEndianness = cmd.endianness;
            initialOutputFormat = cmd.outputFormat;
            initialLinkerCommandFile = CTIProjectCoreUtils.asPath(cmd.getLinkerCommandFile());
            initialRuntimeSupportLibrary = CTIProjectCoreUtils.asPath(cmd.getRuntimeSupportLibrary());
            flag_disallowTypeEdit = (cmd.wizardFlags & 4) != 0;
        } else {
            initialOutputType = OutputTypeReference.fromString(pageSettings.get(STG__OUTPUT_TYPE));
            initialEndianness = Endianness.fromString(pageSettings.get(STG__DEVICE_ENDIANNESS));
            initialOutputFormat = OutputFormat.fromString(pageSettings.get(STG__OUTPUT_FORMAT));
            initialLinkerCommandFile = toPath(pageSettings.get(STG__LINKER_COMMAND_FILE));
            initialRuntimeSupportLibrary = toPath(pageSettings.get(STG__RUNTIME_SUPPORT_LIB));
        }
        
        return null;
    }
    
    /**
     * Reads every initial value from the existing configuration after the base class has been
     * given it, so the update methods select what the configuration already uses.
     */
    @Override
    public Object init(IConfiguration configuration) {
        super.init(configuration);
        lastEndianness = null;
        lastOutputFormat = null;
        initialOutputType = CTIProjectCoreUtils.getOutputType(configuration);
        initialEndianness = CTIProjectCoreUtils.getEndianness(configuration);
        initialOutputFormat = CTIProjectCoreUtils.getOutputFormat(configuration);
        initialLinkerCommandFile = ProjectCoreUtils.getLinkerCommandFile(configuration);
        initialRuntimeSupportLibrary = ProjectCoreUtils.getRuntimeSupportLibrary(configuration);
        return null;
    }

    /**
     * Only the output type is refreshed here; the other initial values stay as they were, so the
     * update methods fall back to whatever those fields already hold.
     */
    @Override
    public Object initWithDefaults(IConfiguration configuration) {
        super.initWithDefaults(configuration);
        initialOutputType = CTIProjectCoreUtils.getOutputType(configuration);
        return null;
    }
    
    /**
     * Must be called before createControls for the core settings controls to be created at the top
     * of this group; a later call has no effect on layout.
     */
    public void setCoreSettingsSelector(CoreSettingsSelector coreSettingsSelector) {
        this.coreSettingsSelector = coreSettingsSelector;
    }
    
    /**
     * Drops the values tied to a device: endianness, output format and linker command file. The
     * runtime library and output type survive, and the next rebuild falls back to last-used or
     * default values for the dropped ones.
     */
    @Override
    public void forgetInitialValues_deviceSpecific() {
        initialEndianness = null;
        initialOutputFormat = null;
        initialLinkerCommandFile = null;
    }
    
    /**
     * Drops the values tied to a tool chain: output format, linker command file and runtime
     * library; endianness and output type are kept.
     */
    @Override
    public void forgetInitialValues_toolChainSpecific() {
        initialOutputFormat = null;
        initialLinkerCommandFile = null;
        initialRuntimeSupportLibrary = null;
    }
    
    /**
     * Lays out a three-column grid where each row is a label, a combo and either a Browse button
     * or an empty filler label, which keeps the rows aligned. The linker and library rows exist
     * only outside basic mode, so those fields stay null in basic mode. The combos start empty;
     * initializeControls fills them through handleChange.
     */
    @Override
    public void createControls(Composite parent) {
        clientArea = new Group(parent, SWT.NONE);
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        clientArea.setLayout(new GridLayout(3, false));
        // The group gets a title only when an existing configuration is displayed.
        if (displayedConfiguration != null) {
            clientArea.setText(ProjectUIMessages.
                                   configurationPropertiesPageContribution_advanced);
        }
        
        if (coreSettingsSelector != null) {
            coreSettingsSelector.createControls(clientArea);
        }
        
        Label outputTypeLabel = new Label(clientArea, SWT.NONE);
        outputTypeLabel.setText(CommonProjectUIMessages.configurationPropertiesPage_outputType);
        cboOutputType = CommonUIUtil.createCombo(clientArea, SWT.BORDER | SWT.READ_ONLY, true);
        cboOutputType.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cboOutputType.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Returns without notifying when isIgnoreEvents is true for this combo; otherwise
                // the viewer learns the output type changed, which makes the linker and library
                // combos rebuild.
                if (isIgnoreEvents(cboOutputType)) {
                    return;
                }
                viewer.notifyChange(PROP__OUTPUT_TYPE);
            }
        });
        
        // The output type of an existing configuration can't be changed
        if (displayedConfiguration != null) {
            cboOutputType.getControl().setEnabled(false);
        }
        
        // Empty third cell of the output type row.
        new Label(clientArea, SWT.NONE); // filler
        
        Label outputFormatLabel = new Label(clientArea, SWT.NONE);
        outputFormatLabel.setText(ProjectUIMessages.
                                      configurationPropertiesPageContribution_outputFormat);
        cboOutputFormat = CommonUIUtil.createCombo(clientArea, SWT.BORDER | SWT.READ_ONLY, true);
        cboOutputFormat.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The listener keeps the last format it reported, so modify events that leave the mapped
        // value unchanged send nothing and do not mark the page dirty.
        cboOutputFormat.addModifyListener(new ModifyListener() {
            private OutputFormat outputFormat;
            public void modifyText(ModifyEvent e) {
                if (isIgnoreEvents(cboOutputFormat)) {
                    return;
                }
                OutputFormat newOutputFormat = getSelectedOutputFormat();
                if (newOutputFormat != outputFormat) {
                    // A change away from an earlier value after initialization counts as a user
                    // choice, so the initial format is dropped and a later rebuild does not
                    // restore it. The very first value seen (earlier value null) leaves the
                    // initial format in place.
                    if (outputFormat != null && isInitialized) {
                        // We are uninitialized as far as OutputFormat goes
                        initialOutputFormat = null;
                    }
                    outputFormat = newOutputFormat;
                    viewer.notifyChange(PROP__OUTPUT_FORMAT);
                    setIsDirty();
                    // Saves the display text for updateOutputFormat to reuse when it rebuilds for
                    // an existing configuration.
                    lastOutputFormat = cboOutputFormat.getText();
                }
            }
        });
        
        new Label(clientArea, SWT.NONE);
        
        Label endiannessLabel = new Label(clientArea, SWT.NONE);
        endiannessLabel.setText(ProjectUIMessages.
                                    configurationPropertiesPageContribution_endianness);
        cboDeviceEndianness = CommonUIUtil.createCombo(clientArea, SWT.BORDER | SWT.READ_ONLY, true);
        cboDeviceEndianness.getControl().setLayoutData(
                CommonUIUtil.createGridData(cboDeviceEndianness.getControl(), true, false));
        // Same pattern as the format listener: report only real changes, drop the initial
        // endianness once it changes after initialization, and remember the display text for later
        // rebuilds.
        cboDeviceEndianness.addModifyListener(new ModifyListener() {
            private Endianness endianness;
            public void modifyText(ModifyEvent e) {
                if (isIgnoreEvents(cboDeviceEndianness)) {
                    return;
                }
                Endianness newEndianness = getSelectedEndianness();
                if (newEndianness != endianness) {
                    if (endianness != null && isInitialized) {
                        // We are uninitialized as far as Endianness goes
                        initialEndianness = null;   
                    }
                    endianness = newEndianness;
                    viewer.notifyChange(PROP__DEVICE_ENDIANNESS);
                    setIsDirty();
                    lastEndianness = cboDeviceEndianness.getText();
                }
            }
        });
        
        new Label(clientArea, SWT.NONE);
        
        // In basic mode no linker or library controls are created, and every later method that
        // touches them checks the same mode first.
        if (!this.viewer.isBasicMode()) {
          lblLinkerCommandFile = new Label(clientArea, SWT.NONE);
          lblLinkerCommandFile.setText(ProjectUIMessages.
                                       configurationPropertiesPageContribution_cmd);
          // Unlike the first three combos, this one is editable, so any path can be typed; the
          // listener compares the raw text with the last text it reported.
          cboLinkerCommandFile = CommonUIUtil.createCombo(clientArea, SWT.BORDER);
          cboLinkerCommandFile.getControl().setLayoutData(
                  CommonUIUtil.createGridData(cboLinkerCommandFile.getControl(), true, false));
          cboLinkerCommandFile.addModifyListener(new ModifyListener() {
              private String text;
              @Override
              public void modifyText(ModifyEvent e) {
                  if (isIgnoreEvents(cboLinkerCommandFile)) {
                      return;
                  }
                  if (!cboLinkerCommandFile.getText().equals(text)) {
                      text = cboLinkerCommandFile.getText();
                      viewer.notifyChange(PROP__LINKER_COMMAND_FILE);
                      setIsDirty();
                  }
              }
          });
          btnBrowseLinkerCommandFile = new Button(clientArea, SWT.NONE);
          btnBrowseLinkerCommandFile.setText(CommonUIMessages.btnBrowse_label);
          btnBrowseLinkerCommandFile.setLayoutData(new GridData(
                  CommonUIUtil.computeWidthHint(btnBrowseLinkerCommandFile), -1));
          btnBrowseLinkerCommandFile.addSelectionListener(new SelectionAdapter() {
              @Override
              public void widgetSelected(SelectionEvent e) {
                  // Prepare file extension filter
                  Version codegenVersion = context.toolVersion;
                  // Resolves the tool from the device's ISA family and the context's tool version,
                  // as updateLinkerCommandFile does; with no tool no dialog is shown.
                  codegenVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
                                       device.getISAFamily(), codegenVersion);
                  CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                                                   device.getISAFamily(), codegenVersion);
                  if (tool == null) {
                      return; // disregard if tool is not found
                  }
                  // Joins the tool's default extensions into one filter, so extensions x and y
                  // give "*.x;*.y;", offered ahead of an all-files filter.
                  StringBuilder extensionsFilter = new StringBuilder();
                  for (String ext : tool.getDefinition().getType().
                                          getDefaultLinkerCommandFileExtensions()) {
                      extensionsFilter.append("*." + ext + ';'); //$NON-NLS-1$
                  }
                  
                  // Open file dialog
                  FileDialog dlg = new FileDialog(clientArea.getShell());
                  dlg.setText(ProjectUIMessages.
                                  configurationPropertiesPageContribution_dlgTitle_selectCmd);
                  dlg.setFilterExtensions(new String[] {
                                              extensionsFilter.toString(), 
                                              "*.*" }); //$NON-NLS-1$
                  
                  // Opens the dialog in the directory stored by updateLinkerCommandFile when that
                  // directory existed; otherwise the dialog uses its own start location.
                  File libDir = (File) cboLinkerCommandFile.getData(DATA__LIB_DIR);
                  if (libDir != null) {
                      dlg.setFilterPath(libDir.getAbsolutePath());
                  }
                  
                  // Handle the open file dialog
                  String linkerCmdFile = dlg.open();
                  // FileDialog.open returns null on cancel, which leaves the combo unchanged; a
                  // chosen path is put in as text and reported by the modify listener above.
                  if (linkerCmdFile != null) {
                      cboLinkerCommandFile.setText(linkerCmdFile);
                  }
              }
          });
        }
        
        if (!this.viewer.isBasicMode()) {
          lblRuntimeSupportLibrary = new Label(clientArea, SWT.NONE);
          lblRuntimeSupportLibrary.setText(ProjectUIMessages.
                                           configurationPropertiesPageContribution_rts);
          cboRuntimeSupportLibrary = CommonUIUtil.createCombo(clientArea, SWT.BORDER);
          cboRuntimeSupportLibrary.getControl().setLayoutData(
                  CommonUIUtil.createGridData(cboRuntimeSupportLibrary.getControl(), true, false));
          // Same change tracking as the linker combo: only a different text is reported and marks
          // the page dirty.
          cboRuntimeSupportLibrary.addModifyListener(new ModifyListener() {
              private String text;
              @Override
              public void modifyText(ModifyEvent e) {
                  if (isIgnoreEvents(cboRuntimeSupportLibrary)) {
                      return;
                  }
                  if (!cboRuntimeSupportLibrary.getText().equals(text)) {
                      text = cboRuntimeSupportLibrary.getText();
                      viewer.notifyChange(PROP__RUNTIME_SUPPORT_LIB);
                      setIsDirty();
                  }
              }
          });
          btnBrowseRuntimeSupportLibrary = new Button(clientArea, SWT.NONE);
          btnBrowseRuntimeSupportLibrary.setText(CommonUIMessages.btnBrowse_label);
          btnBrowseRuntimeSupportLibrary.setLayoutData(new GridData(
                  CommonUIUtil.computeWidthHint(btnBrowseRuntimeSupportLibrary), -1));
          btnBrowseRuntimeSupportLibrary.addSelectionListener(new SelectionAdapter() {
              @Override
              public void widgetSelected(SelectionEvent e) {
                  // Mirrors the linker Browse button but filters by the tool's single static
                  // library extension, so extension x gives "*.x", then all files.
                  Version codegenVersion = context.toolVersion;
                  codegenVersion = CodegenToolDiscoveryManager.INSTANCE.
                          findSupportedCodegenToolVersion(device.getISAFamily(), codegenVersion);
                  CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                          device.getISAFamily(), codegenVersion);
                  if (tool == null) {
                      return; // disregard if tool is not found
                  }
                  FileDialog dlg = new FileDialog(clientArea.getShell());
                  dlg.setText(ProjectUIMessages.
                                  configurationPropertiesPageContribution_dlgTitle_selectRts);
                  dlg.setFilterExtensions(new String[] {
                          "*." + tool.getDefinition().getType().getDefaultStaticLibraryExtension(),  //$NON-NLS-1$
                          "*.*" }); //$NON-NLS-1$
                  
                  File libDir = (File) cboRuntimeSupportLibrary.getData(DATA__LIB_DIR);
                  if (libDir != null) {
                      dlg.setFilterPath(libDir.getAbsolutePath());
                  }
                  
                  // Handle the open file dialog
                  String runtimeSupportLibrary = dlg.open();
                  if (runtimeSupportLibrary != null) {
                      cboRuntimeSupportLibrary.setText(runtimeSupportLibrary);
                  }
              }
          });
        }
        
        // Applied last so it overrides the enabled state of the output type combo set earlier.
        if (flag_disallowTypeEdit) {
            cboOutputType.getControl().setEnabled(false);
        }
    }
    
    /**
     * Stores the current choices for the creation-time init to restore next time. Endianness and
     * format are stored only when the user modified them and they map to a value, otherwise null,
     * so an untouched endianness combo stores null. The linker and library entries store the
     * literal text "null" when unmodified or in basic mode, which toPath turns back into a null
     * path.
     */
    @Override
    public void persistPageSettings(IDialogSettings pageSettings) {
        // updateOutputType always leaves one of its mapped entries selected, so the selected
        // reference is available here.
        pageSettings.put(STG__OUTPUT_TYPE, getSelectedOutputType().getReference().toString());
        
        // null indicates "leave as it currently is"
        String endiannessString = null;
        Endianness endianness = getSelectedEndianness();
        if (isUserModified(cboDeviceEndianness) && endianness != null) {
            endiannessString = endianness.toString();
        }
        pageSettings.put(STG__DEVICE_ENDIANNESS, endiannessString);
        
        // null indicates "leave as it currently is"
        String outputFormatString = null;
        OutputFormat outputFormat = getSelectedOutputFormat();
        if (isUserModified(cboOutputFormat) && outputFormat != null) {
            outputFormatString = outputFormat.toString();
        }
        pageSettings.put(STG__OUTPUT_FORMAT, outputFormatString);
        
        String linkerCommandFileString = "null"; // indicate "not in use" if not valid //$NON-NLS-1$
        if (!this.viewer.isBasicMode()) {
          if (isUserModified(cboLinkerCommandFile)) {
              linkerCommandFileString = cboLinkerCommandFile.getText();
          }
        }
        pageSettings.put(STG__LINKER_COMMAND_FILE, linkerCommandFileString);
        
        String runtimeSupportLibString = "null"; // indicate "not in use" if not valid //$NON-NLS-1$
        if (!this.viewer.isBasicMode()) {
          if (isUserModified(cboRuntimeSupportLibrary)) {
              runtimeSupportLibString = cboRuntimeSupportLibrary.getText();
          }
        }
        pageSettings.put(STG__RUNTIME_SUPPORT_LIB, runtimeSupportLibString);
    }
    
    /**
     * handleChange accepts the init pseudo-property regardless of isInitialized, so every combo is
     * filled before the base class runs its own initialization.
     */
    @Override
    public void initializeControls() {
        handleChange(PROP__INITIALIZE_ME);
        super.initializeControls();
    }

    /**
     * Ignores every property until initialized, except the init pseudo-property. It refreshes the
     * cached attributes, then rebuilds in dependency order: output type first, because the linker
     * and library updates read the selected type, then endianness and format, whose property names
     * also trigger the linker and library rebuilds. The base class handles the property last.
     */
    @Override
    public void handleChange(String property) {
        boolean isRelevant = isInitialized || property.equals(PROP__INITIALIZE_ME);
        if (!isRelevant) {
            return;
        }
        
        boolean contextChanged = false;
        // Only a non-null attribute set that is not equal to the cached one counts as a context
        // change; a null or equal set leaves the cache alone, and then only the property name
        // decides what rebuilds.
        ProjectAttributes context = contextProvider.getProjectAttributes();
        if (context != null && !context.equals(this.context)) {
            this.context = context;
            contextChanged = true;
        }

        updateOutputType(property);
        updateDeviceEndianness(property);
        updateOutputFormat(property, contextChanged);
        updateLinkerCommandFile(property, contextChanged);
        updateRuntimeSupportLibrary(property, contextChanged);
        
        super.handleChange(property);
    }
    
    /**
     * The text is applied only while the combo is enabled, so it is ignored for static library
     * output, where updateLinkerCommandFile disables the combo.
     */
    @Override
    public void handleSideEffect(String sideEffect, Object ... args) {
        if (SEF__SET_LINKER_COMMAND_FILE.equals(sideEffect)) { 
            if (cboLinkerCommandFile.getControl().isEnabled()) {
                cboLinkerCommandFile.setText((String) args[0]);
            }
        }
    }

    /**
     * Built only for the init pseudo-property. Every output type except DEFAULT and
     * template-driven ones is listed under its name, plus an Other entry mapped to a DEFAULT
     * reference. The initial type is selected by name; an empty text afterwards means no entry
     * matched, and the first entry is used, as it is with no initial type.
     */
    private void updateOutputType(String property) {
        // We update this widget only once when the viewer is first created
        if (!property.equals(PROP__INITIALIZE_ME)) {
            return;
        }
        
        // startUpdate and endUpdate bracket the refill, and the finally block runs endUpdate even
        // if filling throws.
        startUpdate(cboOutputType);
        try {
            cboOutputType.removeAll();
            for (OutputType outputType : OutputType.values()) {
                if (   outputType == OutputType.DEFAULT
                    || outputType.isTemplateDriven()) {
                    continue;
                }
                String displayString = outputType.getName();
                cboOutputType.add(displayString);
                cboOutputType.setData(displayString, outputType.createReference());
            }
            cboOutputType.add(CommonUIMessages.label_other);
            cboOutputType.setData(CommonUIMessages.label_other, OutputType.DEFAULT.createReference());
            
            if (initialOutputType != null) {
                cboOutputType.setText(initialOutputType.getReference().getName());
                if (cboOutputType.getText().length() == 0) {
                    cboOutputType.select(0);
                }
            } else {
                cboOutputType.select(0);
            }
            // Sizes the drop-down from the number of entries just added.
            cboOutputType.setVisibleItemCount(CommonUIUtil.computeListHeight(cboOutputType.getItemCount()));
        } finally {
            endUpdate(cboOutputType);
        }
    }

    /**
     * Built only at init. The choice order is the initial value, then the last text (only for an
     * existing configuration), then the device default, then the first entry; each setText is
     * judged by whether the text is non-empty afterwards. When the ISA lists no endianness, the
     * device default alone is offered. The combo is enabled only with more than one entry and
     * stays empty without a device.
     */
    private void updateDeviceEndianness(String property) {
        // We update this widget only once when the viewer is first created
        if (!property.equals(PROP__INITIALIZE_ME)) {
            return;
        }
        
        startUpdate(cboDeviceEndianness);
        try {
            cboDeviceEndianness.removeAll();
            cboDeviceEndianness.setText(""); // do not init the field with previous field's value //$NON-NLS-1$
            if (device != null) {
                Set<Endianness> endiannessTypes = device.getISA().getSupportedEndiannessTypes();
                if (!endiannessTypes.isEmpty()) {
                    // First, fill in the supported choices
                    for (Endianness endianness : endiannessTypes) {
                        String displayString = endianness.toString();
                        cboDeviceEndianness.add(displayString);
                        cboDeviceEndianness.setData(displayString, endianness);
                    }
                    
                    // Get the default value and save it off for other class methods
                    Endianness defaultValue = this.device.getDefaultEndianness();
                    // The default is kept under DEFAULT_VALUE on the combo; here it also decides
                    // the last-resort selection.
                    cboDeviceEndianness.setData("DEFAULT_VALUE", defaultValue); //$NON-NLS-1$
                    
                    // Next, apply the saved settings first, and only if necessary apply the
                    // defaults next.
                    boolean hasSelectionBeenMade = false;
                    if (initialEndianness != null) {
                        cboDeviceEndianness.setText(initialEndianness.toString());
                        
                        // If the user's old value is available, use it.
                        // Else, use let the next algorithm select a default value.
                        hasSelectionBeenMade = (cboDeviceEndianness.getText().length() != 0);
                    }
                    
                    // The last-used text applies only to an existing configuration; a new project
                    // goes straight to the device default.
                    if (   !hasSelectionBeenMade
                        && displayedConfiguration != null
                        && lastEndianness != null && !lastEndianness.isEmpty()) {
                        cboDeviceEndianness.setText(lastEndianness);
                        
                        // If the user's old value is available, use it.
                        // Else, use let the next algorithm select a default value.
                        hasSelectionBeenMade = (cboDeviceEndianness.getText().length() != 0);                       
                    }
                    
                    if (!hasSelectionBeenMade) {
                        if (defaultValue != null) {
                            cboDeviceEndianness.setText(defaultValue.toString());
                        } else {
                            cboDeviceEndianness.select(0);
                        }
                    }
                } else {
                    Endianness defaultValue = this.device.getDefaultEndianness();
                    cboDeviceEndianness.setData("DEFAULT_VALUE", defaultValue); //$NON-NLS-1$
                    if (defaultValue != null) {
                        String displayString = defaultValue.toString();
                        cboDeviceEndianness.add(displayString);
                        cboDeviceEndianness.setData(displayString, defaultValue);
                        cboDeviceEndianness.setText(defaultValue.toString());
                    }
                }
                cboDeviceEndianness.getControl().setEnabled(cboDeviceEndianness.getItemCount() > 1);
            }
        } finally {
            endUpdate(cboDeviceEndianness);
        }
    }

    /**
     * Rebuilt at init or on a context change, but not when the property is the format itself, so
     * the event from a user's pick does not rebuild the combo. Choices need a device, a tool
     * version, a build definition version and the compiler tool found by its composed id;
     * otherwise the combo is left empty.
     */
    private void updateOutputFormat(String property, boolean contextChanged) {
        // Handle non-actionable change events
        if (   !property.equals(PROP__INITIALIZE_ME)
            && !contextChanged) {
            return;
        }
        if (property.equals(PROP__OUTPUT_FORMAT)) {
            return;
        }
        
        startUpdate(cboOutputFormat);
        try {
            cboOutputFormat.removeAll();
            cboOutputFormat.setText(""); // do not init the field with previous field's value //$NON-NLS-1$
            
            ProjectAttributes context = contextProvider.getProjectAttributes();
            // A null context is treated like a missing tool version, as in the linker and library
            // updates.
            Version codegenVersion = context != null ? context.toolVersion : null;
            if (device != null && codegenVersion != null) {
                // First, determine the available choices
                Version toolDefinitionVersion = CodegenToolDiscoveryManager.INSTANCE.
                                                    getBuildDefinitionVersion(
                                                        device.getISAFamily(), codegenVersion);
                if (toolDefinitionVersion != null) {
                    ITool compilerTool = ManagedBuildManager.getExtensionTool(
                        ProjectCoreUtils.composeToolId(device.getISAFamily().getId(), toolDefinitionVersion, "compilerID")); //$NON-NLS-1$
                    if (compilerTool != null) {
                        String coffDisplayString = ProjectUIMessages.
                                configurationPropertiesPageContribution_outputFormat_coff;
                        String elfDisplayString = ProjectUIMessages.
                                configurationPropertiesPageContribution_outputFormat_elf;
                        
                        // With ELF support, TI tool chains offer COFF then ELF and other chains
                        // offer ELF only; without ELF support no entry is added. So a GNU version
                        // with ELF support gives one entry, and the combo is disabled below.
                        boolean supportsElf = ProjectCoreUtils.supportsElf(device, compilerTool);
                        if (supportsElf) {
                            if (codegenVersion.toolChain == ToolChain.TI) {
                                cboOutputFormat.add(coffDisplayString);
                                cboOutputFormat.setData(coffDisplayString, OutputFormat.COFF);
                            }
                            cboOutputFormat.add(elfDisplayString);
                            cboOutputFormat.setData(elfDisplayString, OutputFormat.ELF);
                        }
                        
                        // Get the default value and save it off for other class methods
                        OutputFormat defaultValue = this.device.getDefaultOutputFormat(supportsElf);
                        cboOutputFormat.setData("DEFAULT_VALUE", defaultValue); //$NON-NLS-1$
                        
                        // Next, apply the saved settings first, and only if necessary apply the
                        // defaults next.
                        boolean hasSelectionBeenMade = false;
                        // Selection order: initial format, then the last text for an existing
                        // configuration, then the default, then the first entry. A format with no
                        // entry in the list leaves the text empty, which moves on to the next
                        // step.
                        if (initialOutputFormat != null) {
                            if (initialOutputFormat == OutputFormat.COFF ) {
                                cboOutputFormat.setText(coffDisplayString);
                            } else if (initialOutputFormat == OutputFormat.ELF) {
                                cboOutputFormat.setText(elfDisplayString);
                            }
                            hasSelectionBeenMade = (cboOutputFormat.getText().length() != 0);
                        }
                        
                        if (   !hasSelectionBeenMade
                            && displayedConfiguration != null
                            && lastOutputFormat != null && !lastOutputFormat.isEmpty()) {
                            cboOutputFormat.setText(lastOutputFormat);
                            
                            // If the user's old value is available, use it.
                            // Else, use let the next algorithm select a default value.
                            hasSelectionBeenMade = (cboOutputFormat.getText().length() != 0);                       
                        }
                        
                        if (!hasSelectionBeenMade) {
                            if (defaultValue == OutputFormat.COFF) {
                                cboOutputFormat.setText(coffDisplayString);
                            } else if (defaultValue == OutputFormat.ELF) {
                                cboOutputFormat.setText(elfDisplayString);
                            }
                            hasSelectionBeenMade = (cboOutputFormat.getText().length() != 0);
                        }
                        
                        if (!hasSelectionBeenMade) {
                            cboOutputFormat.select(0);
                        }
                    }
                }
                // Enabled only when there is a real choice; this runs whenever a device and tool
                // version exist, even if no compiler tool was found.
                cboOutputFormat.getControl().setEnabled(cboOutputFormat.getItemCount() > 1);
            }
        } finally {
            endUpdate(cboOutputFormat);
        }
    }

    /**
     * Rebuilt at init, on output type, endianness or format changes, or on a context change, but
     * never for its own property. For static library output the controls are disabled first, and
     * the selection step below then leaves the text empty because it runs only while the combo is
     * enabled.
     */
    private void updateLinkerCommandFile(String property, boolean contextChanged) {
      if (this.viewer.isBasicMode()) {
        return;  // Command file selection isn't allowed for BASIC mode..
      }
      
        if (   !property.equals(PROP__INITIALIZE_ME)
            && !property.equals(PROP__OUTPUT_TYPE)
            && !property.equals(PROP__DEVICE_ENDIANNESS)
            && !property.equals(PROP__OUTPUT_FORMAT)
            && !contextChanged) {
            return;
        }

        if (property.equals(PROP__LINKER_COMMAND_FILE)) {
            return;
        }
        
        if (getSelectedOutputType().isSubTypeOf(OutputType.STATIC_LIBRARY)) {
            disableLinkerCommandFileControls();
        } else {
            enableLinkerCommandFileControls();
        }
        
        startUpdate(cboLinkerCommandFile);
        try {
            String currentValue = null;
            // When editing an existing configuration, a value that differs from the default stored
            // by the previous rebuild is kept in currentValue and restored below. On the first
            // rebuild no default is stored yet, so nothing is kept.
            if (displayedConfiguration != null) {
                Object oldDefaultValue = cboLinkerCommandFile.getData("DEFAULT_VALUE"); //$NON-NLS-1$
                if (   oldDefaultValue != null
                    && !oldDefaultValue.equals(getSelectedLinkerCommandFile())) {
                    currentValue = cboLinkerCommandFile.getText();
                }
            }

            cboLinkerCommandFile.removeAll();
            cboLinkerCommandFile.setText(""); // do not init the field with previous field's value //$NON-NLS-1$
            
            ProjectAttributes context = contextProvider.getProjectAttributes();
            Version codegenVersion = context != null ? context.toolVersion : null;
            // Finds the supported codegen version for the ISA family and then its tool; without a
            // tool the combo stays empty.
            if (device != null && context != null && codegenVersion != null) {
                codegenVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
                        device.getISAFamily(), codegenVersion);
                CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                        device.getISAFamily(), codegenVersion);
                if (tool != null) {
                    File libDir = getLinkerCommandFileDirectory(context, device, tool);
                    cboLinkerCommandFile.setData(DATA__LIB_DIR, libDir);

                    // The device default counts only if it names an existing file in the command
                    // file directory; otherwise it becomes null, which also removes the Automatic
                    // entry below.
                    IPath defaultValue = device.getDefaultLinkerCommandFile(context);
                    if (defaultValue != null) {
                        if (!new File(getLinkerCommandFileDirectory(context, device, tool),
                                      defaultValue.toString()).isFile()) {
                            defaultValue = null;
                        }
                    }
                    cboLinkerCommandFile.setData("DEFAULT_VALUE", defaultValue); //$NON-NLS-1$
                    
                    // Automatic selection of the command file is offered only when creating
                    // a project and only if a default command file exists
                    boolean supportsAutoCmd = false;
                    // Automatic is offered only for a new project with a usable default. None is
                    // always offered, followed by the file names found in the directory.
                    if (   defaultValue != null
                        && displayedConfiguration == null) {
                        cboLinkerCommandFile.add(ProjectUIMessages.entry_automatic);
                        supportsAutoCmd = true;
                    }
                    cboLinkerCommandFile.add(ProjectUIMessages.entry_none);
                    String[] cmds = getAvailableLinkerCommandFileNames(context, device, tool);
                    for (int i = 0; cmds != null && i < cmds.length; i++) {
                        cboLinkerCommandFile.add(cmds[i]);
                    }
                    
                    // Selection order: the initial file, then the kept user value, then Automatic,
                    // then the default path or empty text. For an existing configuration the
                    // initial file is resolved inside the project and shown project-relative, or
                    // left empty if it cannot be resolved. So a new project with no initial file
                    // and a valid default shows Automatic.
                    if (cboLinkerCommandFile.getControl().isEnabled()) {
                        if (initialLinkerCommandFile != null) {
                            if (displayedConfiguration != null) {
                                IFile resolvedFile = resolveLinkerCommandFile(initialLinkerCommandFile,
                                                                              displayedConfiguration);
                                if (resolvedFile != null) {
                                    cboLinkerCommandFile.setText(resolvedFile.getProjectRelativePath().toString());
                                }
                            } else {
                                cboLinkerCommandFile.setText(initialLinkerCommandFile.toString());
                            }
                        } else if (currentValue != null) {
                            cboLinkerCommandFile.setText(currentValue);
                        } else if (supportsAutoCmd) {
                            cboLinkerCommandFile.setText(ProjectUIMessages.entry_automatic);
                        } else {
                            cboLinkerCommandFile.setText(defaultValue != null ?
                                                             defaultValue.toString() : ""); //$NON-NLS-1$
                        }
                    }
                    
                    cboLinkerCommandFile.setVisibleItemCount(
                            CommonUIUtil.computeListHeight(cboLinkerCommandFile.getItemCount()));
                }
            }
        } finally {
            endUpdate(cboLinkerCommandFile);
        }
    }
    
    /**
     * Rebuilt on the same properties as the linker file, with the same static library disabling
     * and kept user value. Automatic is offered when supportsAutoRts allows it for the ISA family
     * and version, and the device's default is asked for with that same flag.
     */
    private void updateRuntimeSupportLibrary(String property, boolean contextChanged) {
      if (this.viewer.isBasicMode()) {
        return;  // RTS selection is not allowed for BASIC mode
      }
      
        if (   !property.equals(PROP__INITIALIZE_ME)
            && !property.equals(PROP__OUTPUT_TYPE)
            && !property.equals(PROP__DEVICE_ENDIANNESS)
            && !property.equals(PROP__OUTPUT_FORMAT)
            && !contextChanged) {
            return;
        }
        if (property.equals(PROP__RUNTIME_SUPPORT_LIB)) {
            return;
        }
        
        if (getSelectedOutputType().isSubTypeOf(OutputType.STATIC_LIBRARY)) {
            disableRuntimeSupportLibraryControls();
        } else {
            enableRuntimeSupportLibraryControls();
        }
        
        startUpdate(cboRuntimeSupportLibrary);
        try {
            String currentValue = null;
            if (displayedConfiguration != null) {
                Object oldDefaultValue = cboRuntimeSupportLibrary.getData("DEFAULT_VALUE"); //$NON-NLS-1$
                if (   oldDefaultValue != null
                    && !oldDefaultValue.equals(getSelectedRuntimeSupportLibrary())) {
                    currentValue = cboRuntimeSupportLibrary.getText();
                }
            }

            cboRuntimeSupportLibrary.removeAll();
            cboRuntimeSupportLibrary.setText(""); // do not init the field with previous field's value //$NON-NLS-1$
            ProjectAttributes context = contextProvider.getProjectAttributes();
            Version codegenVersion = context != null ? context.toolVersion : null;
            if (device != null && context != null && codegenVersion != null) {
                codegenVersion = CodegenToolDiscoveryManager.INSTANCE.findSupportedCodegenToolVersion(
                        device.getISAFamily(), codegenVersion);
                CodegenToolDescriptor tool = CodegenToolDiscoveryManager.INSTANCE.getCodegenTool(
                        device.getISAFamily(), codegenVersion);
                if (tool != null) {
                    File libDir = getRuntimeSupportLibraryDirectory(device, tool);
                    cboRuntimeSupportLibrary.setData(DATA__LIB_DIR, libDir);
                    boolean supportsAutoRts = false;
                    if (ProjectCoreUtils.supportsAutoRts(device.getISAFamily(), codegenVersion)) {
                        cboRuntimeSupportLibrary.add(ProjectUIMessages.entry_automatic);
                        supportsAutoRts = true;
                    }
                    cboRuntimeSupportLibrary.add(ProjectUIMessages.entry_none);

                    IPath defaultValue = device.getDefaultRuntimeSupportLibrary(context,
                                                                                supportsAutoRts);
                    cboRuntimeSupportLibrary.setData("DEFAULT_VALUE", defaultValue); //$NON-NLS-1$

                    String[] libs = getAvailableRuntimeSupportLibraryNames(device, tool);
                    for (int i = 0; libs != null && i < libs.length; i++) {
                        cboRuntimeSupportLibrary.add(libs[i]);
                    }

                    // Selection order, first match wins: a TI initial equal to Device.LIB_C shows
                    // Automatic if offered, else that path; a GNU null initial shows Automatic;
                    // any other initial shows its path; then the kept user value; then the same TI
                    // and GNU rules applied to the default; then the default path or empty text.
                    // So GNU with no initial value shows Automatic.
                    if (cboRuntimeSupportLibrary.getControl().isEnabled()) {
                        if (   codegenVersion.toolChain == ToolChain.TI
                            && Device.LIB_C.equals(initialRuntimeSupportLibrary)) {
                            cboRuntimeSupportLibrary.setText(supportsAutoRts ?
                                                                 ProjectUIMessages.entry_automatic :
                                                                 initialRuntimeSupportLibrary.toString()
                                                            );
                        } else if (   codegenVersion.toolChain == ToolChain.GNU
                                   && initialRuntimeSupportLibrary == null) {
                            cboRuntimeSupportLibrary.setText(ProjectUIMessages.entry_automatic);
                        } else if (initialRuntimeSupportLibrary != null) {
                            cboRuntimeSupportLibrary.setText(initialRuntimeSupportLibrary.toString());
                        } else if (currentValue != null) {
                            cboRuntimeSupportLibrary.setText(currentValue);
                        } else if (   codegenVersion.toolChain == ToolChain.TI
                                   && Device.LIB_C.equals(defaultValue)) {
                            cboRuntimeSupportLibrary.setText(supportsAutoRts ?
                                                                 ProjectUIMessages.entry_automatic :
                                                                 defaultValue.toString()
                                                            );
                        } else if (   codegenVersion.toolChain == ToolChain.GNU
                                   && defaultValue == null) {
                            cboRuntimeSupportLibrary.setText(ProjectUIMessages.entry_automatic);
                        } else {
                            cboRuntimeSupportLibrary.setText(defaultValue != null ?
                                                                 defaultValue.toString() : ""); //$NON-NLS-1$
                        }
                    }
                    
                    cboRuntimeSupportLibrary.setVisibleItemCount(
                                                 CommonUIUtil.
                                                     computeListHeight(cboRuntimeSupportLibrary.
                                                                           getItemCount()));
                }
            }
        } finally {
            endUpdate(cboRuntimeSupportLibrary);
        }
    }

    /**
     * Copies the selections into the command. The linker and library paths are skipped in basic
     * mode and otherwise go with a flag telling whether the user modified them.
     */
    @Override
    public void captureUserInput(CCSProjectCreationCommand cmd) {
        cmd.endianness = getSelectedEndianness();
        cmd.outputFormat = getSelectedOutputFormat();
        if (!this.viewer.isBasicMode()) {
          cmd.setLinkerCommandFile(getSelectedLinkerCommandFile(),
                                   isUserModified(cboLinkerCommandFile));
        }
        if (!this.viewer.isBasicMode()) {
          cmd.setRuntimeSupportLibrary(getSelectedRuntimeSupportLibrary(),
                                       isUserModified(cboRuntimeSupportLibrary));
        }
    }
    
    /**
     * Maps the displayed text back to the reference that updateOutputType stored for it.
     */
    public OutputTypeReference getSelectedOutputType() {
        return (OutputTypeReference) cboOutputType.getData(cboOutputType.getText());
    }
    
    public Endianness getSelectedEndianness() {
        return (Endianness) cboDeviceEndianness.getData(cboDeviceEndianness.getText());
    }
    
    public OutputFormat getSelectedOutputFormat() {
        return (OutputFormat) cboOutputFormat.getData(cboOutputFormat.getText());
    }
    
    /**
     * None maps to an empty path, Automatic to the stored default (null if none), and any other
     * text is read as an OS path, so typed text c.cmd gives the relative path c.cmd.
     */
    public IPath getSelectedLinkerCommandFile() {
        String stringValue = cboLinkerCommandFile.getText();
        if (ProjectUIMessages.entry_none.equals(stringValue)) {
            return Path.EMPTY;
        } else if (ProjectUIMessages.entry_automatic.equals(stringValue)) {
            return (IPath) cboLinkerCommandFile.getData("DEFAULT_VALUE"); // may be null //$NON-NLS-1$
        } else {
            return Path.fromOSString(stringValue);
        }
    }
    
    /**
     * Like the linker getter, except that Automatic always maps to Device.LIB_C instead of a
     * stored default.
     */
    public IPath getSelectedRuntimeSupportLibrary() {
        String stringValue = cboRuntimeSupportLibrary.getText();
        if (ProjectUIMessages.entry_none.equals(stringValue)) {
            return Path.EMPTY;
        } else if (ProjectUIMessages.entry_automatic.equals(stringValue)) {
            return Device.LIB_C;
        } else {
            return Path.fromOSString(stringValue);
        }
    }
    
    /**
     * These helpers switch the label, combo and Browse button of one row together.
     */
    private void disableLinkerCommandFileControls() {
        disable(cboLinkerCommandFile, lblLinkerCommandFile, btnBrowseLinkerCommandFile);
    }
    
    private void enableLinkerCommandFileControls() {
        enable(cboLinkerCommandFile, lblLinkerCommandFile, btnBrowseLinkerCommandFile);
    }
    
    private void disableRuntimeSupportLibraryControls() {
        disable(cboRuntimeSupportLibrary, lblRuntimeSupportLibrary, 
                btnBrowseRuntimeSupportLibrary);
    }
    
    private void enableRuntimeSupportLibraryControls() {
        enable(cboRuntimeSupportLibrary, lblRuntimeSupportLibrary, 
               btnBrowseRuntimeSupportLibrary);
    }
    
    /**
     * Lists file names, not full paths, in the tool's library directory that end with the static
     * library extension; null when the directory is missing or File.list fails.
     */
    private static String[] getAvailableRuntimeSupportLibraryNames(Device device, 
                                                                   CodegenToolDescriptor tool) {
        File libDir = getRuntimeSupportLibraryDirectory(device, tool);
        if (libDir == null) {
            return null;
        }
        final String runtimeSupportLibraryExtension =
                ("." + tool.getDefinition().getType().getDefaultStaticLibraryExtension()); //$NON-NLS-1$
        return libDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(runtimeSupportLibraryExtension);
            }
        });
    }

    /**
     * Lists file names in the device's command file directory that match any of the tool's
     * extensions, so for extensions x and y, a.x and b.y match and c.z does not; null when the
     * directory is missing or listing fails.
     */
    private static String[] getAvailableLinkerCommandFileNames(ProjectAttributes context, 
                                                               final Device device, 
                                                               CodegenToolDescriptor tool) {
        File libDir = getLinkerCommandFileDirectory(context, device, tool);
        if (libDir == null) {
            return null;
        }
        final String[] linkerCommandFileExtensions =
                   tool.getDefinition().getType().getDefaultLinkerCommandFileExtensions();
        return libDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                for (String ext : linkerCommandFileExtensions) {
                    if (name.endsWith("." + ext)) { //$NON-NLS-1$
                        return true;
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Returns the tool's library directory only if it exists as a directory, otherwise null.
     */
    private static File getRuntimeSupportLibraryDirectory(Device device, 
                                                          CodegenToolDescriptor tool) {
        File libDir = tool.getLibDirectory().toFile();
        if (!libDir.isDirectory()) {
            return null;
        }
        return libDir;
    }
    
    /**
     * The location comes from the device for these attributes and tool; the result is null unless
     * it is an existing directory.
     */
    private static File getLinkerCommandFileDirectory(ProjectAttributes context, 
                                                      Device device, 
                                                      CodegenToolDescriptor tool) {
        File libDir = device.getLinkerCommandFileLocation(context, tool).toFile();
        if (!libDir.isDirectory()) {
            return null;
        }
        return libDir;
    }
    
    /**
     * Finds the command file for an existing configuration: first the given path inside the
     * project, kept only if it is a file; else the first root-level file of the linker command
     * file content type. A CoreException while listing leaves no match. A match excluded from the
     * build for this configuration is rejected, giving null.
     */
    private static IFile resolveLinkerCommandFile(IPath cmdFilePath, IConfiguration configuration) {
        IProject project = configuration.getOwner().getProject();
        
        /* First, try current path */
        IResource cmdFile = project.findMember(cmdFilePath);
        if (cmdFile != null && cmdFile.getType() != IResource.FILE) {
            cmdFile = null;
        }
        
        /* Then, look for a linker command file at the project root */
        if (cmdFile == null) {
            try {
                for (IResource c : project.members()) {
                    if (   c.getType() == IResource.FILE
                        && CommonCorePlugin.isFileOfContentType(c.getName(),
                                                                "com.ti.common.core.linkerCommandFile")) { //$NON-NLS-1$
                        cmdFile = c;
                        break;
                    }
                }
            } catch (CoreException e) {
                // ignore
            }
        }
        
        if (   cmdFile != null
            && cmdFile.getType() == IResource.FILE
            && !CTIProjectCoreUtils.isExcludedFromBuild(cmdFile, configuration)) {
            return (IFile) cmdFile;
        } else {
            return null;
        }
    }
    
    /*
     * This method is used to convert the string that we store within a
     * dialog settings object back to a Runtime Support Library or linker command 
     * file instance.
     */
    private static IPath toPath(String pathString) {
        // Both a missing key and the text "null" that persistPageSettings writes for unused
        // entries give null; any other text becomes an OS path.
        if (pathString == null) {
            return null;
        } else if ("null".equals(pathString)) { //$NON-NLS-1$
            return null;
        } else {
            return Path.fromOSString(pathString);
        }
    }
    
}

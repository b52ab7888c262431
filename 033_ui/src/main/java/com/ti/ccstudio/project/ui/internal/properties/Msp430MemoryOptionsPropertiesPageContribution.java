/*
 * Builds a properties-page section that turns memory access protection on or off for a device, and
 * stores the user's choices in two places: a compact option string, and linker define symbols plus
 * a linker library entry. init reads the saved option string and the linker's --define values, and
 * loadOptions parses the device's AccessManagementOptions property into option objects.
 * contributeControls then builds the widgets, and initializeControls pushes the loaded state into
 * them. Subclasses supply the option types, the table of linker variable names, the init library
 * and the segment widgets; addressRangeControls and accessControls are only cleared here, so their
 * entries come from subclass code. saveCustomModifications rewrites the tools' define and library
 * options and then the option string, and a device or tool-chain change rebuilds the whole
 * section.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.properties.temp.Messages;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;
import com.ti.common.project.ui.internal.CommonProjectUIMessages;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;
import com.ti.common.project.ui.internal.properties.IConfigurationPropertiesPageContribution;
import com.ti.common.project.ui.internal.properties.Msp430MemoryConfigurationPropertiesPage;
import com.ti.common.ui.util.CommonUIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Configuration properties page that allows the user to enable MPU or eIPE
 * and define memory segments manually.
 */
public abstract class Msp430MemoryOptionsPropertiesPageContribution implements
        IConfigurationPropertiesPageContribution
{
    /**
     * Option parameter.
     */
    public static abstract class AParam
    {
        /**
         * Apply changes made to this parameter to the viewer (if possible).
         *
         * @param viewer
         *            Viewer object to which changes are applied to; cannot be
         *            <code>null</code>.
         */
        public void applyToViewer(ConfigurationPropertiesPageViewer viewer)
        {
        }

        /**
         * Apply changes made to this parameter to an initializer command that
         * has user data assigned to be applied to the build options.
         *
         * @param userData
         *            Contains the configuration's custom user data; cannot be
         *            <code>null</code>.
         */
        public void applyToInitializerCommand(Map<String, Object> userData)
        {
        }
    }

    /**
     * Memory Access parameters.
     */
    public static class MemoryAccessType
    {
        /**
         * id holds the type_segment_accessN key built by formatAccessId, name holds the text
         * before any bracket in the access entry, and value holds the bracketed text, or the same
         * text as name when there are no brackets.
         */
        String id = null;
        String name = null;
        String value = null;
        /**
         * Set only by a "default=" parameter in the device string; initializeControls uses it to
         * check a box when no ACCESS value is stored in the linker defines.
         */
        boolean defaultAccess = false;

        public MemoryAccessType(String id, String name, String value)
        {
            this.id = id;
            this.name = name;
            this.value = value;
        }

        public void setDefault(boolean isDefault)
        {
            this.defaultAccess = isDefault;
        }

        /**
         * Returns the bracketed part of the access entry, for example "Read" for the entry
         * "r[Read]".
         */
        public String serializeValue()
        {
            return this.value;
        }
    }

    /**
     * Memory Segment parameters.
     */
    public static class MemorySegmentParam extends AParam
    {

        /**
         * Raw address text from the device string's start= and end= parameters, or null when a
         * parameter is absent; initAddressControls falls back to these when no SEGMENT value is
         * stored.
         */
        final String start;
        final String end;
        /**
         * Keyed by access-type name in the order declared in the device string; that order
         * matters, because initializeControls maps positions 0 to 3 to the read, write, exec and
         * PUC bits.
         */
        final Map<String, MemoryAccessType> accessTypes;

        public MemorySegmentParam(String start, String end,
                Map<String, MemoryAccessType> accessTypes)
        {
            this.start = start;
            this.end = end;
            this.accessTypes = accessTypes;
        }

    }

    /**
     * Memory Segment Range Controls
     */
    public static class MemorySegmentRangeControl
    {
        /**
         * The segment whose param supplies default addresses, plus its start field and an optional
         * end field; when end is null, validation pairs this start with the previous entry's start
         * to form a range.
         */
        Value segment;
        Text start;
        Text end;

        /**
         * Leaves end null, which marks an entry whose range is closed by a neighbouring start
         * field rather than its own end field.
         */
        public MemorySegmentRangeControl(Value segment, Text start)
        {
            this.segment = segment;
            this.start = start;
        }

        public MemorySegmentRangeControl(Value segment, Text start, Text end)
        {
            this.segment = segment;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Keys of the stored option string
     */
    private static final String OPTIONS_ENABLED = "enabled";
    private static final String OPTIONS_MODE = "mode";
    private static final String OPTIONS_LOCKED = "lock";
    private static final String OPTIONS_NMI = "NMI";

    /**
     * Mode values
     */
    private static final String USE_LINK_CMD = "0"; //$NON-NLS-1$
    /**
     * Only these two values are written under the mode key, and initializeControls treats any
     * stored mode other than USER_DEFINED as linker-command mode; a saved string looks like
     * "enabled:true;lock:false;NMI:true;mode:1;".
     */
    private static final String USER_DEFINED = "1"; //$NON-NLS-1$

    /**
     * Linker option "--library"
     */
    protected final static String LINKER_OPT_LIBRARY = "--library"; //$NON-NLS-1$

    /**
     * Linker option "--define"
     */
    protected final static String LINKER_OPT_DEFINE = "--define"; //$NON-NLS-1$

    /**
     * Linker variables
     *
     * <p>
     * These are used for storing variables that will be used by the library
     * files to initialize the MPU/eIPE.
     * </p>
     */
    protected final static String LINKER_VAR_ID_ENABLE = "ENABLE"; //$NON-NLS-1$
    protected final static String LINKER_VAR_ID_LOCK = "LOCK"; //$NON-NLS-1$
    /**
     * SEGMENT and ACCESS are the only ids that carry a numeric index: getLinkerVariableId appends
     * a trailing digit to them, giving keys such as SEGMENT1 or ACCESS0, and loadValues keeps only
     * values under these two prefixes.
     */
    protected final static String LINKER_VAR_ID_SEGMENT = "SEGMENT"; //$NON-NLS-1$
    protected final static String LINKER_VAR_ID_MANUAL = "MANUAL"; //$NON-NLS-1$
    protected final static String LINKER_VAR_ID_ACCESS_RIGHTS = "ACCESS"; //$NON-NLS-1$
    protected final static String LINKER_VAR_ID_SEGIE = "SEGIE "; //$NON-NLS-1$
    protected final static String LINKER_VAR_ID_NMI = "NMI"; //$NON-NLS-1$

    /**
     * Joins type, segment and access index in formatAccessId, for example
     * "IPE_MEMORYSEGMENTS_seg1_access0".
     */
    protected static final String SEPARATOR = "_";

    /**
     * Keys for SWT widget data: a Text may carry a linked Text under SIDE_EFFECT_CONTROL that is
     * kept in step with it, and each access checkbox must carry an AOption.Type, an Integer
     * segment index and an Integer right, because saving casts and unboxes those values.
     */
    protected static final String DATA_KEY_SIDE_EFFECT_CONTROL = "SIDE_EFFECT_CONTROL"; //$NON-NLS-1$
    protected static final String DATA_KEY_SEG_TYPE = "SEGMENT_TYPE"; //$NON-NLS-1$
    protected static final String DATA_KEY_SEG_INDEX = "SEGMENT_INDEX"; //$NON-NLS-1$
    protected static final String DATA_KEY_ACCESS_RIGHT = "ACCESS_RIGHT"; //$NON-NLS-1$

    /**
     * Builds the source file name from the device id, for example "dev1" gives "init_dev1.c".
     */
    public static String MEMORY_ACCESS_SPECIAL_FILE(String deviceId)
    {
        return "init_" + deviceId + ".c"; //$NON-NLS-1
    }

    /**
     * Base for an entry parsed from the device's option list; equality and hashing depend on id
     * alone, and subclasses pass an id that must match an AOption.Type constant name because they
     * call Type.valueOf on it.
     */
    public static abstract class AOption
    {

        /**
         * All possible types of options.
         */
        public enum Type
        {
            /**
             * MPU memory segments. Requires {@link MemorySegmentParam} as
             * segment parameter.
             */
            MPU_MEMORYSEGMENTS,

            /**
             * eIPE memory segments. Requires {@link MemorySegmentParam} as
             * segment parameter.
             */
            IPE_MEMORYSEGMENTS,

            /**
             * MPU information memory. Requires {@link MemorySegmentParam} as
             * segment parameter.
             */
            MPU_INFOMEMORYLIST,

            /**
             * eIPE information memory. Requires {@link MemorySegmentParam} as
             * segment parameter.
             */
            IPE_INFOMEMORYLIST,

            /**
             * Properties supported by the MPU.
             */
            MPU_PROPERTIES,

            /**
             * Properties supported by the eIPE.
             */
            IPE_PROPERTIES;
        }

        public final String id;
        public final String name;
        public final Type type;

        protected AOption(String id, String name, Type type)
        {
            // Normalizes the label to end in a colon, so "Segments" becomes "Segments:" and
            // "Segments:" is left as it is; a null name throws here.
            if (!name.endsWith(":")) //$NON-NLS-1$
            {
                name += ':';
            }

            this.id = id;
            this.name = name;
            this.type = type;
        }

        public abstract String serializeValue(Value value);

        public abstract Value deserializeValue(String serialized);

        @Override
        public int hashCode()
        {
            return this.id.hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
                return false;
            if (obj == this)
                return true;
            // Comparing runtime classes means two options with the same id but of different
            // subclasses are never equal.
            if (obj.getClass() != this.getClass())
                return false;

            AOption rhs = (AOption) obj;

            return this.id.equals(rhs.id);

        }

    }

    /**
     * Holds the segments of one memory type keyed by segment id in declaration order;
     * parseAccessManagementOptionString passes type.name() as id and the raw text inside the
     * parentheses as name.
     */
    public static class SegmentListOption extends AOption
    {

        public final Map<String, Value> segments;

        public SegmentListOption(String id, String name,
                Map<String, Value> choices)
        {
            super(id, name, Type.valueOf(id));

            segments = choices;
        }

        @Override
        public String serializeValue(Value value)
        {
            return value.id;
        }

        @Override
        public Value deserializeValue(String serialized)
        {
            // Looks the segment up by the id that serializeValue returned; an unknown id gives
            // null.
            return segments.get(serialized);
        }
    }

    /**
     * Holds the colon-separated feature tokens of an MPU or eIPE properties entry, for example
     * "lock:nmi" gives the list [lock, nmi].
     */
    public static class MemoryProperties extends AOption
    {

        public final List<String> properties;

        public MemoryProperties(String id, String name,
                List<String> properties)
        {
            super(id, name, Type.valueOf(id));

            this.properties = properties;
        }

        @Override
        public String serializeValue(Value value)
        {
            return value.id;
        }

        @Override
        public Value deserializeValue(String serialized)
        {
            return null;
        }

        /**
         * Exact, case-sensitive list lookup, so "Lock" would not match
         * PROP_KEY_SUPPORT_LOCK_CONFIG.
         */
        public boolean containProperty(String property)
        {
            return this.properties.contains(property);
        }
    }

    /**
     * Represents the value of an option.
     */
    protected static class Value
    {

        /**
         * id is the segment key used in SegmentListOption.segments, name is its display text from
         * the brackets, and param is the parsed MemorySegmentParam that initialization casts to.
         */
        public final String id;
        public final String name;
        public final AParam param;

        public Value(String id, String name, AParam param)
        {
            this.id = id;
            this.name = name;
            this.param = param;
        }

    }

    /**
     * Tokens that a properties entry must contain for the lock and NMI checkboxes to become
     * usable.
     */
    private static final String PROP_KEY_SUPPORT_LOCK_CONFIG = "lock"; //$NON-NLS-1$
    private static final String PROP_KEY_SUPPORT_NMI = "nmi"; //$NON-NLS-1$

    /**
     * Bit flags that saving combines with OR per segment; for example, read plus exec gives 0x01 |
     * 0x04 = 5, written as a value such as ACCESS1=5, and initializeControls tests the same bits
     * when reading the value back.
     */
    protected static int READ_ACCESS = 0x01;
    protected static int WRITE_ACCESS = 0x02;
    protected static int EXEC_ACCESS = 0x04;
    protected static int PUC_ACCESS = 0x08;

    protected ConfigurationPropertiesPage page;
    private Composite parent;
    private IProject project;
    protected IConfiguration displayedConfiguration;
    private Device device;
    private boolean isUsingTIToolChain;
    private ProjectAttributes context;
    protected Map<String, AOption> options;
    /**
     * Entry positions matter: with several entries, index 0 is never read or written, and index i
     * maps to SEGMENTi; with exactly one entry, its start and end map to SEGMENT1 and SEGMENT2.
     * Validation and initialization skip null entries.
     */
    protected final List<MemorySegmentRangeControl> addressRangeControls = new ArrayList<MemorySegmentRangeControl>(
            50); // should be enough address ranges
    /**
     * Keyed by MemoryAccessType instance, and iterated in insertion order when saving;
     * initializeAccessControls casts each value to Button.
     */
    protected final Map<MemoryAccessType, Control> accessControls = new LinkedHashMap<MemoryAccessType, Control>();
    /**
     * Linker variable id to stored value, for example "SEGMENT1" to "0x4400", filled by loadValues
     * in init and emptied by initWithDefaults and updatePage.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    protected boolean enableConfig = false;

    private Group manualConfigGroup;
    private Group contributedArea;

    /**
     * Starts as USE_LINK_CMD and holds whatever string was stored under the mode key, until a
     * radio button handler overwrites it.
     */
    private String mode;

    private Button manualConfigButton;
    private Button useLinkerCmdButton;
    private Button lockConfigButton;
    private Button enableNmiButton;
    /**
     * Consumed by updateAddressControls, which copies its text to the linked control and then
     * resets it to null.
     */
    protected Text modifiedAddress;

    protected boolean lockConfiguration;
    protected boolean enabledNMI;
    /**
     * Set from the device's properties entry in initializeControls; lock and NMI are written to
     * the linker only when the matching allow flag is also true.
     */
    protected boolean allowLockConfiguration;
    protected boolean allowNMI;
    /**
     * True only while initializeControls is pushing stored state into the widgets.
     */
    protected boolean initializing = false;

    protected abstract void setOptions(IConfiguration config, String option);

    protected abstract String serializeEnableFlag(boolean enable);

    public abstract Msp430MemoryConfigurationPropertiesPage getPropertyPage();

    protected abstract AOption.Type[] getOptionTypes();

    /**
     * Maps the LINKER_VAR_ID_* ids to the define names the linker sees; getLinkerVariableId walks
     * it in reverse to recognize defines that belong to this page.
     */
    protected abstract Map<String, String> getLinkerVariables();

    protected abstract String getOptons(IConfiguration config);

    /**
     * Called once per type from contributeControls, in getOptionTypes order, with the manual
     * configuration group as parent.
     */
    protected abstract void createMemorySegmentControls(Composite parent,
            AOption.Type type);

    /**
     * Null until contributeControls injects a page, and it stays null when the tool chain or
     * device options rule the section out; the message getters then return null and saving does
     * nothing.
     */
    protected Msp430MemoryConfigurationPropertiesPage propertyPage;
    private Button enabledConfigButton;
    private Composite manualConfigComp;

    /**
     * Library name that saving adds to or removes from the --library option, depending on
     * enableConfig.
     */
    protected abstract String getInitLibrary();

    /**
     * Resets every flag to its default, loads the device options, and then parses the stored
     * option string by splitting on ";" and then on the first ":", so a value may itself contain
     * colons. Unknown keys and entries without a colon are ignored, and Boolean.valueOf treats
     * anything other than "true", in any case, as false. Linker values are loaded only when an
     * option string exists.
     */
    @Override
    public void init(ConfigurationPropertiesPage propertiesPage,
            IConfiguration configuration)
    {
        this.page = propertiesPage;
        this.displayedConfiguration = configuration;
        this.device = ProjectCoreUtils.getDevice(configuration);
        this.isUsingTIToolChain = ProjectCoreUtils
                .isUsingTIToolChain(configuration);
        this.context = ProjectAttributes.createFrom(configuration);
        this.project = configuration.getOwner().getProject();

        // Defaults
        this.mode = USE_LINK_CMD;

        this.enableConfig = false;
        this.lockConfiguration = false;
        this.allowLockConfiguration = false;
        this.enabledNMI = false;
        this.allowNMI = false;

        // Null when the device is null or lacks the AccessManagementOptions property;
        // contributeControls and initializeControls then return early.
        this.options = loadOptions(device, getOptionTypes());

        values.clear();

        String options = this.getOptons(configuration);
        if (options != null)
        {
            /* Get selected option values from the MPU string (this) */
            for (String option : options.split(";"))
            {
                String[] pair = option.split(":", 2);
                if (pair.length == 2)
                {
                    if (pair[0].equals(OPTIONS_ENABLED))
                    {
                        this.enableConfig = Boolean.valueOf(pair[1]);
                    }
                    if (pair[0].equals(OPTIONS_MODE))
                    {
                        mode = pair[1];
                    }
                    if (pair[0].equals(OPTIONS_LOCKED))
                    {
                        this.lockConfiguration = Boolean.valueOf(pair[1]);
                    }
                    if (pair[0].equals(OPTIONS_NMI))
                    {
                        this.enabledNMI = Boolean.valueOf(pair[1]);
                    }
                }
            }
            values.putAll(this.loadValues(configuration, this.options));
        }
    }

    /**
     * Only the device options are reloaded and values is emptied; the saved option string and
     * linker defines are not read, and the mode, flags and tool-chain field keep their current
     * values.
     */
    @Override
    public void initWithDefaults(ConfigurationPropertiesPage propertiesPage,
            IConfiguration configuration)
    {
        this.page = propertiesPage;
        this.displayedConfiguration = configuration;
        this.device = ProjectCoreUtils.getDevice(configuration);
        this.context = ProjectAttributes.createFrom(configuration);
        this.options = loadOptions(device, getOptionTypes());

        values.clear();
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void forgetInitialValues_deviceSpecific()
    {
        // Nothing to do here
    }

    @Override
    public void forgetInitialValues_toolChainSpecific()
    {
        // Nothing to do here
    }

    @Override
    public String getErrorMessage()
    {
        if (propertyPage != null)
        {
            return propertyPage.getErrorMessage();
        }

        return null;
    }

    @Override
    public String getWarningMessage()
    {
        if (propertyPage != null)
        {
            return propertyPage.getWarningMessage();
        }

        return null;
    }

    @Override
    public String getInfoMessage()
    {
        return null;
    }

    /**
     * Removes any previously injected page first, so that repeated calls from updatePage do not
     * stack pages. It returns before creating any widget when the tool chain is not the expected
     * one or there are no device options; the button fields then stay null, and initializeControls
     * uses the same guard so it never touches them.
     */
    @Override
    public void contributeControls(Composite parent)
    {
        this.parent = parent;
        if (propertyPage != null)
        {
            page.removeInjectedPage(propertyPage);
            propertyPage = null;
        }

        if (!isUsingTIToolChain || options == null || options.isEmpty())
        {
            return;
        }

        propertyPage = this.getPropertyPage();

        page.addInjectedPage(propertyPage);

        /* Create main group */
        contributedArea = new Group(propertyPage.getControl(), SWT.NONE);
        contributedArea.setLayout(new GridLayout());
        contributedArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));
        contributedArea.setText(ProjectUIMessages.msp430_MemoryAccess_Title);

        // Default: Config disabled
        // Default: Use Linker Command option selected
        // Default: Manual Config not selected

        // Create checkbox for enable option
        enabledConfigButton = new Button(contributedArea, SWT.CHECK);
        // Any page type other than the eIPE type string gets the MPU label; the same comparison
        // picks the tooltip and the column count below.
        enabledConfigButton
                .setText(propertyPage
                        .getType()
                        .equals(
                                CommonProjectUIMessages.configurationPropertiesPage_msp430Ipe_type) ? ProjectUIMessages.msp430_MemoryAccess_enable_button_ipe
                        : ProjectUIMessages.msp430_MemoryAccess_enable_button_mpu);
        // These selections are only placeholders; initializeControls overwrites all of them from
        // the loaded state.
        enabledConfigButton.setSelection(false);

        CommonUIUtil.createSpace(contributedArea);

        // Create radio button for linker command option
        useLinkerCmdButton = new Button(contributedArea, SWT.RADIO);
        useLinkerCmdButton
                .setText(propertyPage
                        .getType()
                        .equals(
                                CommonProjectUIMessages.configurationPropertiesPage_msp430Ipe_type) ? ProjectUIMessages.msp430_MemoryAccess_useLinkerCmdFile_button_ipe
                        : ProjectUIMessages.msp430_MemoryAccess_useLinkerCmdFile_button_mpu);
        useLinkerCmdButton.setSelection(true);

        if (propertyPage
                .getType()
                .equals(
                        CommonProjectUIMessages.configurationPropertiesPage_msp430Ipe_type))
        {
            useLinkerCmdButton
                    .setToolTipText(ProjectUIMessages.msp430_MemoryAccess_useLinkerCmdFile_button_tooltip_ipe);
        }

        // Create radio button for manual config option
        manualConfigButton = new Button(contributedArea, SWT.RADIO);
        manualConfigButton
                .setText(ProjectUIMessages.msp430_MemoryAccess_manualConfig_button);
        manualConfigButton.setSelection(false);

        // Create composite that will hold all manual configuration controls
        manualConfigComp = new Composite(contributedArea, SWT.NONE);
        final GridLayout tableCompLayout = new GridLayout();
        // The left margin indents the manual controls under the radio button that enables them.
        tableCompLayout.marginLeft = 18;
        tableCompLayout.marginHeight = 0;
        tableCompLayout.marginTop = 0;
        tableCompLayout.marginRight = 0;
        tableCompLayout.marginWidth = 0;
        tableCompLayout.marginBottom = 0;
        tableCompLayout.horizontalSpacing = 0;
        manualConfigComp.setLayout(tableCompLayout);

        // All config settings will be inside this group
        manualConfigGroup = new Group(manualConfigComp, SWT.NONE);
        // Two columns for the eIPE page and three otherwise; the widgets created by
        // createMemorySegmentControls have to fill cells in that grid.
        final GridLayout tableCompGroupLayout = new GridLayout(propertyPage
                .getType().equals(
                        CommonProjectUIMessages.configurationPropertiesPage_msp430Ipe_type) ? 2
                : 3, false);
        tableCompGroupLayout.horizontalSpacing = 10;
        tableCompGroupLayout.verticalSpacing = 0;
        manualConfigGroup.setLayout(tableCompGroupLayout);
        manualConfigGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                false));

        // Loop through option data and create controls
        for (AOption.Type type : this.getOptionTypes())
        {
            this.createMemorySegmentControls(manualConfigGroup, type);
        }

        // Check box for locking configuration after applied
        lockConfigButton = new Button(contributedArea, SWT.CHECK);
        lockConfigButton.setText(ProjectUIMessages.msp430_MemoryAccess_lockConfig_button);
        lockConfigButton.setSelection(false);
        
        // Check box for enable NMI
        enableNmiButton = new Button(contributedArea, SWT.CHECK);
        enableNmiButton.setText(ProjectUIMessages.msp430_MemoryAccess_nmi_button);
        enableNmiButton.setSelection(false);

        // Enabling the section enables both radio buttons, while the manual composite is enabled
        // only when the manual radio is also selected.
        this.enabledConfigButton.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                handleSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                handleSelection();
            }

            private void handleSelection()
            {
                setMemoryOptionsEnablement(enabledConfigButton.getSelection());

                enableConfig = enabledConfigButton.getSelection();
                
                setUIControlEnabledRecursive(manualConfigComp,
                        enabledConfigButton.getSelection()
                                & manualConfigButton.getSelection());
                
                // validateAddressesControls returns early when the section is disabled, so any
                // stale range error has to be cleared here.
                if(!enableConfig)
                {
                    propertyPage.setErrorMessage(null);
                    propertyPage.synchronize();
                }
                else
                {
                    validateAddressesControls();
                }
            }
        });

        // Leaves the manual composite enabled only if the manual radio is still selected, and
        // disables lock and NMI because they apply only to manual mode.
        this.useLinkerCmdButton.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                handleSelection();
            }

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                handleSelection();
            }

            private void handleSelection()
            {
                setUIControlEnabledRecursive(manualConfigComp,
                        manualConfigButton.getSelection());
                mode = USE_LINK_CMD;
                
                lockConfigButton.setEnabled(false);
                enableNmiButton.setEnabled(false);
                
                // Address ranges are not used in this mode, so any range error is cleared and the
                // page is refreshed.
                propertyPage.setErrorMessage(null);
                propertyPage.synchronize();
            }
        });

        this.manualConfigButton.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                handleSelection();
            }

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                handleSelection();
            }

            // Validates immediately, so bad address text shows an error as soon as manual mode is
            // chosen; lock and NMI become usable only if the device allows them.
            private void handleSelection()
            {
                setUIControlEnabledRecursive(manualConfigComp,
                        manualConfigButton.getSelection());
                mode = USER_DEFINED;
                
                validateAddressesControls();
                
                lockConfigButton.setEnabled(allowLockConfiguration && manualConfigButton.getSelection());
                enableNmiButton.setEnabled(allowNMI && manualConfigButton.getSelection());
            }
        });

        this.lockConfigButton.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                handleSelection();
            }

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                handleSelection();
            }

            // Only records the choice; saving reads lockConfiguration together with
            // allowLockConfiguration.
            private void handleSelection()
            {
                lockConfiguration = lockConfigButton.getSelection();
            }
        });
        
        this.enableNmiButton.addSelectionListener(new SelectionListener()
        {

            @Override
            public void widgetDefaultSelected(SelectionEvent event)
            {
                handleSelection();
            }

            @Override
            public void widgetSelected(SelectionEvent event)
            {
                handleSelection();
            }

            private void handleSelection()
            {
                enabledNMI = enableNmiButton.getSelection();
            }
        });

        // Set initial enablement of manual controls
        setMemoryOptionsEnablement(this.enabledConfigButton.getSelection());
        // With the default selections this leaves the manual composite disabled until
        // initializeControls applies the stored state.
        setUIControlEnabledRecursive(manualConfigComp,
                this.enabledConfigButton.getSelection()
                        & manualConfigButton.getSelection());
    }

    /**
     * Set enablement of memory access and address range controls
     *
     * @param enabled
     */
    private void setMemoryAccessControlsEnablement(boolean enabled)
    {
        for (Control control : accessControls.values())
        {
            control.setEnabled(enabled);
        }

        for (MemorySegmentRangeControl segRange : addressRangeControls)
        {
            if (segRange != null)
            {
                if (segRange.start != null)
                {
                    segRange.start.setEnabled(enabled);
                }
                if (segRange.end != null)
                {
                    segRange.end.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Set linker option enablement of controls
     *
     * @param enabled
     */
    private void setMemoryOptionsEnablement(boolean enabled)
    {
        useLinkerCmdButton.setEnabled(enabled);
        manualConfigButton.setEnabled(enabled);
        lockConfigButton.setEnabled(enabled && allowLockConfiguration && mode.equals(USER_DEFINED));
        enableNmiButton.setEnabled(enabled && allowNMI && mode.equals(USER_DEFINED));
    }

    /**
     * Utility method that enables or disables an entire group of composites and
     * controls recursively.
     *
     * @param comp
     * @param enabled
     */
    private void setUIControlEnabledRecursive(Composite comp, boolean enabled)
    {
        for (Control control : comp.getChildren())
        {
            if (control instanceof Composite)
            {
                setUIControlEnabledRecursive((Composite) control, enabled);
            }
            else
            {
                control.setEnabled(enabled);
            }
        }

        comp.setEnabled(enabled);
    }

    /**
     * Rounds to the nearest multiple of 1024 with halves rounding up: "0x4500" is 17664, which
     * gives 17.25 blocks, rounded to 17, so 17408 or "0x4400"; "0x4600" gives 17.5 blocks, rounded
     * to 18, so "0x4800". Aligned or non-numeric text is left untouched.
     */
    protected void roundToBoundary(Text address)
    {
        String addressString = address.getText();
        if (!addressString.isEmpty())
        {
            try
            {
                int align = 1024;
                // Long.decode accepts "0x", "#" and leading-zero octal forms, so "0x400", "#400"
                // and "02000" all give 1024.
                int addressValue = Long.decode(addressString).intValue();
                int remainder = addressValue % align;
                if (remainder != 0)
                {
                    addressValue = (int) Math.round(addressValue
                            / (double) align)
                            * align;
                    address.setText("0x" + Long.toHexString(addressValue));
                }
            }
            catch (NumberFormatException e)
            {
                // Don't do anything, just keep going.
            }
        }
    }

    /**
     * Copies the text of the last edited address field into its linked Text, if it has one, clears
     * the marker, and revalidates; nothing happens when no field is marked.
     */
    protected void updateAddressControls()
    {

        /* Update the addresses displayed */
        if (modifiedAddress != null)
        {
            Object data = modifiedAddress.getData(DATA_KEY_SIDE_EFFECT_CONTROL);
            if (data instanceof Text)
            {
                ((Text) data).setText(modifiedAddress.getText());
            }

            modifiedAddress = null;

            validateAddressesControls();
        }
    }

    /**
     * Checks that the address ranges are valid numbers and that each range
     * ends after it starts. If there is something wrong it displays an error
     * message.
     */
    private void validateAddressesControls()
    {
        if (!enableConfig || useLinkerCmdButton.getSelection())
        {
            return;
        }

        boolean invalid = false;
        String prevStartAddrString = null;
        String startAddrString = null;
        String endAddrString = null;

        for (int i = 0; i < addressRangeControls.size(); i++)
        {
            MemorySegmentRangeControl control = addressRangeControls.get(i);
            if (control == null)
            {
                continue;
            }

            endAddrString = null;
            startAddrString = control.start.getText();

            // If this entry has no separate end field, use the previous start
            // field to create a range.
            if (control.end == null)
            {
                if (prevStartAddrString == null)
                {
                    prevStartAddrString = startAddrString;
                    continue;
                }
                else
                {
                    endAddrString = startAddrString;
                    startAddrString = prevStartAddrString;
                }
            }
            else
            {
                endAddrString = control.end.getText();
            }

            try
            {
                int startAddress = Long.decode(startAddrString).intValue();
                int endAddress = Long.decode(endAddrString).intValue();

                // An equal start and end, such as 0x8000 to 0x8000, counts as invalid, as does any
                // negative value.
                if (startAddress < 0 || endAddress < 0
                        || endAddress <= startAddress)
                {
                    invalid = true;
                    break;
                }
            }
            catch (NumberFormatException e)
            {
                invalid = true;
            }

            prevStartAddrString = startAddrString;
        }

        if (invalid)
        {
            propertyPage
                    .setErrorMessage(ProjectUIMessages.msp430_MemoryAccess_error_invalidRange);
        }
        else
        {
            propertyPage.setErrorMessage(null);
        }

        propertyPage.synchronize();
    }

    /**
     * Returns under the same guard as contributeControls, because the widgets exist only when that
     * method got past it. It restores the buttons, then the addresses and access checkboxes for
     * each segment option, and then the lock and NMI availability, before applying the final
     * enablement and validation.
     */
    @Override
    public void initializeControls()
    {
        if (!isUsingTIToolChain || options == null || options.isEmpty())
        {
            return;
        }

        initializing = true;

        this.lockConfigButton.setSelection(lockConfiguration);
        this.enableNmiButton.setSelection(enabledNMI);

        this.enabledConfigButton.setSelection(enableConfig);
        this.useLinkerCmdButton.setSelection(!mode.equals(USER_DEFINED));
        this.manualConfigButton.setSelection(mode.equals(USER_DEFINED));

        /* Restore selected option values */
        for (AOption option : options.values())
        {
            switch (option.type)
            {
            case MPU_MEMORYSEGMENTS:
            case IPE_MEMORYSEGMENTS:
            case MPU_INFOMEMORYLIST:
            case IPE_INFOMEMORYLIST:
                this.initAddressControls(option.type);

                // Get segment options
                SegmentListOption segmentOption = (SegmentListOption) option;
                int segIndex = 0;
                for (Value value : segmentOption.segments.values())
                {
                    Collection<MemoryAccessType> accessValues = ((MemorySegmentParam) value.param).accessTypes
                            .values();
                    Iterator<MemoryAccessType> accessIterator = accessValues
                            .iterator();

                    // Memory segments read ACCESS1, ACCESS2 and so on by position, while every
                    // info-memory list reads ACCESS0; for example, the second memory segment reads
                    // ACCESS2.
                    String accessRightVariableId = LINKER_VAR_ID_ACCESS_RIGHTS;
                    if (option.type.equals(AOption.Type.MPU_MEMORYSEGMENTS)
                            || option.type.equals(AOption.Type.IPE_MEMORYSEGMENTS))
                    {
                        accessRightVariableId += segIndex + 1;
                    }
                    else if (option.type.equals(AOption.Type.MPU_INFOMEMORYLIST)
                            || option.type.equals(AOption.Type.IPE_INFOMEMORYLIST))
                    {
                        accessRightVariableId += 0;
                    }
                    String accessValueString = this.values
                            .get(accessRightVariableId);
                    int i = 0;
                    while (accessIterator.hasNext())
                    {
                        MemoryAccessType accessType = accessIterator.next();
                        boolean checked = false;
                        if (accessValueString == null)
                        {
                            // no access rights stored in the linker options,
                            // so use default values
                            checked = accessType.defaultAccess;
                        }
                        else
                        {
                            // The position of the access type within the segment picks the bit: 0
                            // is read, 1 write, 2 exec and 3 PUC, and any later position keeps
                            // READ_ACCESS. With the order read, write, exec and a stored "5", read
                            // is checked (5 & 1), write is not (5 & 2 = 0) and exec is checked (5
                            // & 4).
                            int accessRight = READ_ACCESS;
                            switch (i)
                            {
                            case 0:
                                accessRight = READ_ACCESS;
                                break;
                            case 1:
                                accessRight = WRITE_ACCESS;
                                break;
                            case 2:
                                accessRight = EXEC_ACCESS;
                                break;
                            case 3:
                                accessRight = PUC_ACCESS;
                                break;
                            }

                            // NOTE: This is a hack to handle the eIPE info
                            // memory
                            // So since there is only one memory configured and
                            // it
                            // only has given a PUC bit we need to force it so
                            // that
                            // the checkbox will be checked.
                            if (accessValues.size() == 1)
                            {
                                accessRight = PUC_ACCESS;
                            }

                            // A segment with exactly one access type is tested against PUC_ACCESS
                            // instead, so a stored "8" checks its box.
                            checked = (Integer.valueOf(accessValueString)
                                    .intValue() & accessRight) != 0;
                        }

                        this.initializeAccessControls(accessType, checked);
                        i++;
                    }

                    segIndex++;
                }
                break;
            case MPU_PROPERTIES:
            case IPE_PROPERTIES:
                // The button enablement set here is provisional; setMemoryOptionsEnablement below
                // also requires the section to be enabled and the mode to be manual.
                allowLockConfiguration = ((MemoryProperties) option)
                        .containProperty(PROP_KEY_SUPPORT_LOCK_CONFIG);
                allowNMI = ((MemoryProperties) option)
                        .containProperty(PROP_KEY_SUPPORT_NMI);
                
                lockConfigButton.setEnabled(allowLockConfiguration);
                enableNmiButton.setEnabled(allowNMI);
                
                break;
            }
        }

        // Applied after the loop so that the result does not depend on the order in which the
        // option types were processed.
        setMemoryOptionsEnablement(enableConfig);
        this.setUIControlEnabledRecursive(manualConfigComp, enableConfig
                && mode.equals(USER_DEFINED));
        setMemoryAccessControlsEnablement(enableConfig
                && mode.equals(USER_DEFINED));
        
        validateAddressesControls();
        
        initializing = false;
    }

    /**
     * Only memory segment types with at least one range entry are handled, and info lists change
     * nothing. Several entries take SEGMENTi, or the segment's default start, for each index from
     * 1 and mirror the text into the linked control. A single entry takes SEGMENT1 and SEGMENT2
     * for its start and end, or the device defaults.
     */
    private void initAddressControls(AOption.Type type)
    {
        if ((type.equals(AOption.Type.IPE_MEMORYSEGMENTS)
                || type.equals(AOption.Type.MPU_MEMORYSEGMENTS))
                && (addressRangeControls.size() > 0))
        {
            if (addressRangeControls.size() != 1)
            {
                // eIPE--Check if linker options were used to override address
                // ranges
                for (int i = 0; i < addressRangeControls.size(); i++)
                {
                    // MPU will not use this
                    if (i <= 0)
                    {
                        continue;
                    }

                    String variableId = LINKER_VAR_ID_SEGMENT + i;
                    String border = this.values.get(variableId);

                    MemorySegmentRangeControl addressControls = addressRangeControls
                            .get(i);
                    if (addressControls == null)
                    {
                        continue;
                    }

                    Text addressField = addressControls.start;

                    String addressString = (border != null) ? border
                            : ((MemorySegmentParam) addressControls.segment.param).start;

                    addressField.setText(addressString);

                    // Update control and its reference together
                    Object controlToUpdate = addressField
                            .getData(DATA_KEY_SIDE_EFFECT_CONTROL);
                    if (controlToUpdate instanceof Text)
                    {
                        ((Text) controlToUpdate).setText(addressString);
                    }

                    if (i == addressRangeControls.size() - 1)
                    {
                        addressField = addressControls.end;
                    }
                }

            }
            else
            {
                // MPU--Check if linker options were used to override address
                // ranges
                String idStart = LINKER_VAR_ID_SEGMENT + 1;
                String idEnd = LINKER_VAR_ID_SEGMENT + 2;
                String start = this.values.get(idStart);
                String end = this.values.get(idEnd);

                MemorySegmentRangeControl addressControls = addressRangeControls
                        .get(0);
                addressControls.start
                        .setText((start != null) ? start
                                : ((MemorySegmentParam) addressControls.segment.param).start);
                addressControls.end
                        .setText((end != null) ? end
                                : ((MemorySegmentParam) addressControls.segment.param).end);
            }
        }
    }

    /**
     * The lookup uses the MemoryAccessType instance as key, so only checkboxes registered for that
     * exact object are updated; a missing entry means no checkbox exists.
     */
    private void initializeAccessControls(MemoryAccessType accessType,
            boolean checked)
    {
        // Update check box states
        Object value = accessControls.get(accessType);
        if (value == null)
        {
            // no control for this access type
            return;
        }

        Button checkBox = (Button) value;
        checkBox.setSelection(checked);
    }

    /**
     * When the device differs, only the device branch runs; the tool-chain flag is compared only
     * while the device is unchanged. Both branches rebuild the section through updatePage, and
     * nothing happens if the page has no project attributes.
     */
    @Override
    public void handleChange(String id)
    {
        ProjectAttributes context = page.getProjectAttributes();
        if (context == null)
        {
            return;
        }

        this.context = context;

        Device device = Device.getInstance(context.deviceId);

        boolean isUsingTIToolChain = context.toolChain == ICommonTypes.ToolChain.TI;

        // The devices are compared by reference, not with equals.
        if (this.device != device)
        {
            this.device = device;
            this.onDeviceChanged();
        }
        else if (this.isUsingTIToolChain != isUsingTIToolChain)
        {
            this.isUsingTIToolChain = isUsingTIToolChain;

            this.onToolChainChange();
        }
    }

    /**
     * Options depend on the device, so they are reloaded before the rebuild; a device without the
     * property leaves options null and the rebuilt section empty.
     */
    private void onDeviceChanged()
    {
        this.options = loadOptions(this.device, this.getOptionTypes());

        updatePage();
    }

    private void onToolChainChange()
    {
        updatePage();
    }

    /**
     * Clearing values drops the stored linker values, so the rebuilt controls fall back to device
     * defaults and default access rights, while enableConfig, mode, lock and NMI keep their
     * current values. The lists are cleared before contributeControls so that the subclass's new
     * widgets are the only entries.
     */
    private void updatePage()
    {
        this.values.clear();
        this.addressRangeControls.clear();
        this.accessControls.clear();

        if (contributedArea != null)
        {
            contributedArea.dispose();
            contributedArea = null;
        }

        this.contributeControls(parent);
        this.initializeControls();
        CommonUIUtil.repack(parent);
    }

    /**
     * Reads the linker's --define symbols and keeps only those that getLinkerVariableId maps to an
     * ACCESS or SEGMENT id. For example, the SEGMENT variable's name followed by "1", with value
     * 0x4400, gives SEGMENT1 mapped to "0x4400". A define without "=" is stored as null, a
     * BuildException leaves what was collected so far, and a value type other than symbols gives
     * an empty map.
     */
    private Map<String, String> loadValues(IConfiguration configuration,
            Map<String, AOption> options)
    {
        if (options == null)
        {
            return Collections.emptyMap();
        }

        ITool tool = ProjectCoreUtils.getLinkerTool(configuration
                .getToolChain());

        Map<String, String> values = new LinkedHashMap<String, String>();
        ToolArgumentParser argParser = new ToolArgumentParser(
                LINKER_OPT_DEFINE, tool);
        ToolArgumentParser.Arg optionArg = argParser.parseAll().get(0);

        IOption option = optionArg.getOption();
        if (option != null)
        {
            Object obj;
            try
            {
                obj = option.getValue();
                if (option.getValueType() == IOption.PREPROCESSOR_SYMBOLS)
                {
                    @SuppressWarnings("unchecked")
                    List<String> list = (List<String>) obj;
                    if (list.isEmpty())
                    {
                        return values;
                    }

                    for (String optVal : list)
                    {
                        // Splitting on every "=" means only the text between the first and second
                        // "=" becomes the value.
                        String[] pair = optVal.split("=");
                        String id = getLinkerVariableId(pair[0]);
                        if (id != null
                                && (id.startsWith(LINKER_VAR_ID_ACCESS_RIGHTS) || id
                                        .startsWith(LINKER_VAR_ID_SEGMENT)))

                        {
                            values.put(id, pair.length < 2 ? null : pair[1]);
                        }
                    }
                }

            }
            catch (BuildException e)
            {
            }
        }

        return values;
    }

    @Override
    public void handleSideEffect(String id, Object... params)
    {
    }

    /**
     * Splits the device property on ";" with surrounding whitespace ignored and parses each part,
     * dropping those that fail. Keys are the option type names, so a repeated type replaces the
     * earlier value while keeping the first position. An empty property gives an empty map, which
     * callers treat like null.
     */
    private static Map<String, AOption> loadOptions(Device device,
            AOption.Type[] typeList)
    {
        if (device == null)
        {
            return null;
        }

        final String optionListString = device
                .getStringProperty("AccessManagementOptions"); //$NON-NLS-1$

        if (optionListString == null)
        {
            return null;
        }

        final Map<String, AOption> options = new LinkedHashMap<String, AOption>();

        final String[] optionStrings = optionListString.split("\\s*;\\s*"); //$NON-NLS-1$
        for (String optionString : optionStrings)
        {
            AOption option = parseAccessManagementOptionString(optionString,
                    typeList);
            if (option != null)
            {
                options.put(option.id, option);
            }
        }

        return options;
    }

    /**
     * Expects "type(body)", for example "mpu_memorysegments(seg1[Seg
     * 1]{start=0x4400@end=0xFFFF@access=r[R]:w[W]})". The type is upper-cased with the English
     * locale, so its case does not matter; a name that is not an AOption.Type makes valueOf throw,
     * and the catch turns that into null. The body ends at the first ")", and types not in
     * allowedTypes are rejected.
     */
    private static AOption parseAccessManagementOptionString(String s,
            AOption.Type[] allowedTypes)
    {
        if (s == null)
        {
            return null;
        }

        try
        {
            List<AOption.Type> typeList = Arrays.asList(allowedTypes);

            int i_braceOpen = s.indexOf('(');
            int i_braceClose = s.indexOf(')', i_braceOpen + 1);

            if (i_braceOpen < 0 || i_braceClose < 0)
            {
                return null;
            }

            AOption.Type type = AOption.Type.valueOf(s.substring(0,
                    i_braceOpen).toUpperCase(Locale.ENGLISH));
            String typeString = s.substring(i_braceOpen + 1, i_braceClose);

            if (!typeList.contains(type))
            {
                return null;
            }

            switch (type)
            {
            case MPU_MEMORYSEGMENTS:
            case IPE_MEMORYSEGMENTS:
            case MPU_INFOMEMORYLIST:
            case IPE_INFOMEMORYLIST:
                Map<String, Value> segments = new LinkedHashMap<String, Value>();
                // Segments are separated by commas, and each one must be "id[name]{params}"; a
                // segment without both curly braces is skipped.
                final String[] memorySegments = typeString
                        .split("\\s*,\\s*"); //$NON-NLS-1$

                for (int i = 0; i < memorySegments.length; i++)
                {
                    String memorySegment = memorySegments[i];
                    int i_curlyBraceOpen = memorySegment.indexOf('{');
                    int i_curlyBraceClose = memorySegment.indexOf('}',
                            i_curlyBraceOpen + 1);

                    if (i_curlyBraceOpen < 0 || i_curlyBraceClose < 0)
                    {
                        continue;
                    }

                    String[] segmentIdAndName = parseId(memorySegment
                            .substring(0, i_curlyBraceOpen));

                    String segmentId = segmentIdAndName[0];
                    String segName = segmentIdAndName[1];

                    AParam param = parseParamListString(type.name(), segmentId,
                            memorySegment.substring(i_curlyBraceOpen + 1,
                                    i_curlyBraceClose));

                    if (param != null)
                    {
                        segments.put(segmentId, new Value(segmentId, segName,
                                param));
                    }
                }

                // A segment list with no usable segment falls through to the final return, so the
                // whole option is dropped.
                if (!segments.isEmpty())
                {
                    // Create the segment list object
                    return new SegmentListOption(type.name(), typeString,
                            segments);
                }
                break;
            case MPU_PROPERTIES:
            case IPE_PROPERTIES:
                // get array of properties
                List<String> properties = new ArrayList<String>();
                // Tokens are split on ":" with surrounding whitespace ignored; an empty body
                // yields a single empty token, which matches neither lock nor nmi.
                final String[] tokens = typeString.split("\\s*:\\s*");
                if (tokens.length > 0)
                {
                    properties = Arrays.asList(tokens);
                }

                return new MemoryProperties(type.name(), typeString, properties);
            default:
                break;
            }
        }
        catch (Exception e)
        {
            return null;
        }

        return null;
    }

    /**
     * Creates <code>MemorySegmentParam</code> from a parameter list string.
     *
     * @param s
     *            <code>prop1=val1@prop2=val2...</code>
     * @return MemorySegmentParam
     */
    private static MemorySegmentParam parseParamListString(String type,
            String segment, String s)
    {

        Map<String, MemoryAccessType> accessTypeList = new LinkedHashMap<String, MemoryAccessType>();
        String start = null, end = null;

        for (String paramString : s.split("\\s*\\@\\s*")) //$NON-NLS-1$
        {
            String[] paramTokens = paramString.split("\\s*=\\s*", 2); //$NON-NLS-1$
            if (paramTokens.length != 2)
            {
                continue;
            }

            if (paramTokens[0].equals("start")) //$NON-NLS-1$
            {
                start = paramTokens[1];
            }
            else if (paramTokens[0].equals("end")) //$NON-NLS-1$
            {
                end = paramTokens[1];
            }
            else if (paramTokens[0].equals("access")) //$NON-NLS-1$
            {
                String[] accessTypes = paramTokens[1].split("\\s*\\:\\s*");
                if (accessTypes == null || accessTypes.length <= 0)
                {
                    continue;
                }

                for (int i = 0; i < accessTypes.length; i++)
                {
                    String accessType = accessTypes[i];
                    String[] accessTypeAndCmd = parseId(accessType);
                    String accessTypeName = accessTypeAndCmd[0];
                    String accessCmd = accessTypeAndCmd[1];
                    if (!accessTypeList.containsKey(accessTypeName))
                    {
                        String accessId = formatAccessId(type, segment,
                                "access" + i);
                        MemoryAccessType memAccess = new MemoryAccessType(
                                accessId, accessTypeName, accessCmd);
                        accessTypeList.put(accessTypeName, memAccess);
                    }
                }
            }
            else if (paramTokens[0].equals("default"))
            {
                String[] defaultAccessTypes = paramTokens[1]
                        .split("\\s*\\:\\s*");
                if (defaultAccessTypes == null || defaultAccessTypes.length <= 0)
                {
                    continue;
                }

                for (int i = 0; i < defaultAccessTypes.length; i++)
                {
                    String accessType = defaultAccessTypes[i];
                    MemoryAccessType memoryAccessType = accessTypeList
                            .get(accessType);
                    if (memoryAccessType != null)
                    {
                        memoryAccessType.setDefault(true);
                    }
                }
            }
        }

        return new MemorySegmentParam(start, end, accessTypeList);
    }

    private static String formatAccessId(String type, String segment,
            String accessId)
    {
        return type + SEPARATOR + segment + SEPARATOR + accessId;
    }

    /**
     *
     * @param s
     *            <code>id[displayName]</code>
     * @return String[] { id, displayName }
     */
    private static String[] parseId(String s)
    {
        // The regex requires the text to end with "]" after a "["; "r[Read]" gives {"r", "Read"},
        // while "r" gives {"r", "r"}. The id ends at the first "[" and the display text at the
        // first "]" after it.
        if (s.matches(".*\\[.*\\]")) //$NON-NLS-1$
        {
            int i_bracketOpen = s.indexOf('[');
            int i_bracketClose = s.indexOf(']', i_bracketOpen + 1);

            return new String[] { s.substring(0, i_bracketOpen),
                    s.substring(i_bracketOpen + 1, i_bracketClose) };
        }

        return new String[] { s, s };
    }

    /**
     * Reporting every change as trivial routes saving through saveCustomModifications, which
     * writes all of this page's state.
     */
    @Override
    public boolean areAllModificationsTrivial()
    {
        // always handle new changes in saveCustomModifications
        return true;
    }

    @Override
    public boolean saveTrivialModifications()
    {
        // nothing to do here.
        return true;
    }

    /**
     * Does nothing when no page was injected. Otherwise it rewrites the defines and libraries of
     * the linker tool and then of the compiler tool, and finally stores the option string. Enabled
     * in manual mode with NMI checked, this gives "enabled:true;lock:false;NMI:true;mode:1;";
     * disabled, it gives only "enabled:false;", so the next init keeps the default mode and false
     * lock and NMI.
     */
    @Override
    public void saveCustomModifications()
    {
        if (propertyPage == null)
        {
            return;
        }

        this.saveCustomModifications(ProjectCoreUtils
                .getLinkerTool(displayedConfiguration.getToolChain()));
        this.saveCustomModifications(ProjectCoreUtils
                .getTICompilerTool(displayedConfiguration.getToolChain()));

        /* options */
        String mpuOPtionString = OPTIONS_ENABLED + ":"
                + Boolean.valueOf(this.enableConfig).toString() + ";";

        if (enableConfig)
        {
            mpuOPtionString += OPTIONS_LOCKED + ":"
                    + Boolean.valueOf(this.lockConfiguration).toString() + ";";
            mpuOPtionString += OPTIONS_NMI + ":"
                    + Boolean.valueOf(this.enabledNMI).toString() + ";";
            mpuOPtionString += OPTIONS_MODE + ":" + mode + ";";
        }

        setOptions(this.displayedConfiguration, mpuOPtionString);
    }

    /**
     * Keeps every existing define that getLinkerVariableId does not recognize, drops all
     * recognized ones and then re-adds the current state, so disabling the section removes this
     * page's defines entirely. The define option is written first and the library option second,
     * and a BuildException from either is shown in an error dialog.
     */
    private void saveCustomModifications(ITool tool)
    {
        if (tool == null || options == null || options.isEmpty())
        {
            return;
        }
        ToolArgumentParser argParser = new ToolArgumentParser(
                LINKER_OPT_DEFINE, tool);
        List<String> newBuildOption = new ArrayList<String>();
        ToolArgumentParser.Arg optionArg = argParser.parseAll().get(0);
        /* Get all current linker options and save the ones we don't deal with */
        IOption option = optionArg.getOption();
        Object buildOpton;
        try
        {
            if (option != null)
            {
                int type = option.getValueType();
                buildOpton = option.getValue();
                if (type != IOption.PREPROCESSOR_SYMBOLS || ((List<?>) buildOpton).isEmpty())
                {
                    // nothing to do
                }
                else
                {
                    @SuppressWarnings("unchecked")
                    List<String> optList = (List<String>) buildOpton;
                    for (String optVal : optList)
                    {
                        String[] pair = optVal.split("=");
                        String id = getLinkerVariableId(pair[0]);
                        if (id == null)
                        {
                            newBuildOption.add(optVal);
                        }
                    }
                }
            }
        }
        catch (BuildException e)
        {
            // DO NOTHING
        }

        if (this.enableConfig)
        {
            // ENABLE is written whenever the section is enabled; LOCK and NMI are written only
            // when the device allows them and the user checked them.
            newBuildOption.add(this.getLinkerVariable(LINKER_VAR_ID_ENABLE));

            if (allowLockConfiguration && lockConfiguration)
            {
                newBuildOption.add(this
                        .getLinkerVariable(LINKER_VAR_ID_LOCK));
            }

            if (allowNMI && enabledNMI)
            {
                newBuildOption.add(this.getLinkerVariable(LINKER_VAR_ID_NMI));
            }

            if (mode.equals(USER_DEFINED))
            {
                newBuildOption.add(getLinkerVariable(LINKER_VAR_ID_MANUAL));

                // Only the eIPE can have multiple address sets.
                if (addressRangeControls.size() != 1)
                {
                    for (int i = 1; i < addressRangeControls.size(); i++)
                    {
                        MemorySegmentRangeControl addressControls = addressRangeControls
                                .get(i);

                        newBuildOption
                                .add(getLinkerVariable(LINKER_VAR_ID_SEGMENT)
                                        + i
                                        + "="
                                        + addressControls.start.getText());
                    }
                }
                else
                {
                    // MPU boundaries.
                    MemorySegmentRangeControl addressControls = addressRangeControls
                            .get(0);

                    // start
                    newBuildOption
                            .add(getLinkerVariable(LINKER_VAR_ID_SEGMENT) + 1
                                    + "=" + addressControls.start.getText());

                    // end
                    newBuildOption.add(getLinkerVariable(LINKER_VAR_ID_SEGMENT)
                            + 2 + "=" + addressControls.end.getText());
                }

                // Sizes one zeroed rights array for memory segments and one for info memory from
                // the number of segments of each type, skipping the properties types.
                AOption.Type[] optionTypes = getOptionTypes();
                // save all access controls
                Integer[] memorySegAccessRights = null;
                Integer[] infoAccessRights = null;

                for (AOption.Type type : optionTypes)
                {
                    if (type.equals(AOption.Type.IPE_PROPERTIES)
                            || type.equals(AOption.Type.MPU_PROPERTIES))
                    {
                        continue;
                    }

                    AOption opt = options.get(type.name());

                    int size = 0;

                    if (opt instanceof SegmentListOption)
                    {
                        SegmentListOption segOpt = (SegmentListOption) opt;
                        size = segOpt.segments.values().size();
                    }

                    if (size > 0)
                    {
                        if (type.equals(AOption.Type.IPE_MEMORYSEGMENTS)
                                || type.equals(AOption.Type.MPU_MEMORYSEGMENTS))
                        {
                            memorySegAccessRights = new Integer[size];
                            for (int i = 0; i < memorySegAccessRights.length; i++)
                            {
                                memorySegAccessRights[i] = 0;
                            }
                        }
                        else
                        {
                            infoAccessRights = new Integer[size];
                            for (int i = 0; i < infoAccessRights.length; i++)
                            {
                                infoAccessRights[i] = 0;
                            }
                        }
                    }
                }

                AOption.Type type = null;

                // Each checked box ORs its right into the slot for its segment index; for example,
                // read (1) and exec (4) checked at index 1 give 5, later written as ACCESS2=5.
                // Indexes outside the array are ignored.
                for (Map.Entry<MemoryAccessType, Control> e : accessControls
                        .entrySet())
                {
                    Button control = ((Button) e.getValue());
                    if (control.getSelection())
                    {

                        // get the access in question
                        int right = (Integer) control
                                .getData(DATA_KEY_ACCESS_RIGHT);
                        int index = (Integer) control
                                .getData(DATA_KEY_SEG_INDEX);
                        type = (AOption.Type) control
                                .getData(DATA_KEY_SEG_TYPE);

                        if (type.equals(AOption.Type.IPE_MEMORYSEGMENTS)
                                || type.equals(AOption.Type.MPU_MEMORYSEGMENTS))
                        {
                            if (memorySegAccessRights != null
                                    && index < memorySegAccessRights.length)
                            {
                                memorySegAccessRights[index] = memorySegAccessRights[index] == null ? right
                                        : memorySegAccessRights[index]
                                                .intValue()
                                                | right;
                            }
                        }
                        else
                        {
                            if (infoAccessRights != null
                                    && index < infoAccessRights.length)
                            {
                                infoAccessRights[index] = infoAccessRights[index] == null ? right
                                        : infoAccessRights[index].intValue()
                                                | right;
                            }
                        }
                    }
                }

                boolean pucSet = false;
                if (memorySegAccessRights != null
                        && memorySegAccessRights.length > 0)
                {
                    for (int i = 0; i < memorySegAccessRights.length; i++)
                    {
                        // pucSet becomes true if any saved slot, in memory segments or info
                        // memory, has the PUC bit.
                        pucSet |= (memorySegAccessRights[i] & PUC_ACCESS) > 0;

                        String variableName = getLinkerVariable(LINKER_VAR_ID_ACCESS_RIGHTS);
                        variableName = variableName + (i + 1);
                        newBuildOption.add(variableName + "="
                                + memorySegAccessRights[i]);
                    }
                }

                if (infoAccessRights != null && infoAccessRights.length > 0)
                {
                    for (int i = 0; i < infoAccessRights.length; i++)
                    {
                        pucSet |= (infoAccessRights[i] & PUC_ACCESS) > 0;

                        String variableName = getLinkerVariable(LINKER_VAR_ID_ACCESS_RIGHTS);
                        // Every info-memory slot is written under the ACCESS name with suffix 0,
                        // matching the single ACCESS0 key that initializeControls reads for info
                        // lists.
                        variableName = variableName + (0);
                        newBuildOption.add(variableName + "="
                                + infoAccessRights[i]);
                    }
                }

                // if nothing is set to PUC, then set segment IE.
                if (!pucSet)
                {
                    // Written only when no slot has PUC and the subclass's variable table has a
                    // SEGIE entry, since getLinkerVariable returns null otherwise.
                    String variable = this.getLinkerVariable(LINKER_VAR_ID_SEGIE);
                    if (variable != null)
                    {
                        newBuildOption.add(variable);
                    }
                }

            }
        }

        try
        {
            CTIProjectCoreUtils.setBuildOption(tool, option, newBuildOption,
                    false);
        }
        catch (BuildException e)
        {
            MessageDialog
                    .openError(
                            PlatformUI.getWorkbench().getDisplay()
                                    .getActiveShell(),
                            Messages.BuildOptionErrorDialg_title,
                            e.getMessage());
        }
        
        // Add/Remove initialization library
        argParser = new ToolArgumentParser(LINKER_OPT_LIBRARY, tool);
        optionArg = argParser.parseAll().get(0);
        
        option = optionArg.getOption();
        try
        {
            newBuildOption.clear();
            if (option != null)
            {
                int type = option.getValueType();
                buildOpton = option.getValue();
                if (type != IOption.LIBRARIES)
                {
                    // nothing to do
                }
                else 
                {
                    @SuppressWarnings("unchecked")
                    List<String> libraryList = (List<String>) buildOpton;
                    String initLib = getInitLibrary();
                    
                    if(!enableConfig)
                    {
                        libraryList.remove(initLib);
                    }
                    else if(propertyPage.getType().equals(CommonProjectUIMessages.configurationPropertiesPage_msp430Mpu_type))
                    {
                        newBuildOption.add(initLib);
                    }
                    
                    for(String library : libraryList)
                    {
                        if (library.equals(initLib) &&
                                !propertyPage.getType().equals(CommonProjectUIMessages.configurationPropertiesPage_msp430Ipe_type))
                        {
                            continue;
                        }
                        
                        newBuildOption.add(library);
                    }
                    
                    if (enableConfig && !newBuildOption.contains(initLib))
                    {
                        newBuildOption.add(initLib);
                    }
                }
                
                CTIProjectCoreUtils.setBuildOption(tool, option, newBuildOption,
                        false);
            }
        }
        catch (BuildException e1)
        {
            MessageDialog
            .openError(
                    PlatformUI.getWorkbench().getDisplay()
                            .getActiveShell(),
                    Messages.BuildOptionErrorDialg_title,
                    e1.getMessage());
        }
    }
    
    /**
     * Maps a define name back to its id by walking the subclass table in iteration order, so the
     * first matching entry wins. An exact name match returns its id; for SEGMENT and ACCESS, a
     * name that starts with the variable's name and ends in a digit gets that digit appended, for
     * example the SEGMENT name plus "3" gives "SEGMENT3". Unrecognized names give null, which
     * saving preserves.
     */
    private String getLinkerVariableId(String buildOptionName)
    {
        if (buildOptionName == null || buildOptionName.isEmpty())
        {
            return null;
        }
        Iterator<Map.Entry<String, String>> iter = getLinkerVariables().entrySet()
                .iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            String id = entry.getKey();
            String name = entry.getValue();
            if (name.equals(buildOptionName))
            {
                return id;
            }
            // Numbered variables carry their index as last character
            if ((id.equals(LINKER_VAR_ID_SEGMENT) || id
                    .equals(LINKER_VAR_ID_ACCESS_RIGHTS)) && buildOptionName
                    .startsWith(name))
            {
                char suffix = buildOptionName.charAt(buildOptionName.length() - 1);
                if (Character.isDigit(suffix))
                {
                    id = id + suffix;
                }
                return id;
            }
        }

        return null;
    }

    /**
     * Returns null when the id is missing from the subclass's table.
     */
    private String getLinkerVariable(String variableId)
    {
        return getLinkerVariables().get(variableId);
    }

    /**
     * Creates a file in the project root named after the path's last segment, and leaves an
     * existing file untouched. A relative path is resolved against searchDirectory, a missing
     * source is logged, and the input stream is closed in every case.
     */
    private static void copyFile(IPath filePath, IPath searchDirectory,
            IProject project)
    {
        if (filePath == null || filePath.isEmpty())
        {
            return;
        }

        IFile targetResource = project.getFile(filePath.lastSegment());
        if (targetResource.exists())
        {
            return;
        }

        if (!filePath.isAbsolute() && searchDirectory != null)
        {
            filePath = searchDirectory.append(filePath);
        }

        File file = filePath.toFile();

        if (!file.exists())
        {
            ProjectCorePlugin.log(MessageFormat.format(
                    ProjectUIMessages.msp430_MemoryAccess_fileNotFound,
                    filePath.toOSString()), null);
            return;
        }

        InputStream contentStream = null;
        try
        {
            contentStream = new FileInputStream(file);
            targetResource.create(contentStream, false, null);
        }
        catch (Exception e)
        {
            ProjectCorePlugin.log(e);
        }
        finally
        {
            if (contentStream != null)
            {
                try
                {
                    contentStream.close();
                    contentStream = null;
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Resolves the source path against the device's include location for the given project
     * attributes before copying it into the project.
     */
    private static void importDeviceSourceFile(IPath sourceFilePath,
            IProject project, Device device, ProjectAttributes projectAttribs)
    {
        IPath deviceSearchLocation = device.getIncludeLocation(projectAttribs);

        // Copy source file
        copyFile(sourceFilePath, deviceSearchLocation, project);
    }

    /**
     * Contributes no user data; Collections.emptyMap returns an immutable empty map.
     */
    @Override
    public Map<String, Object> getUserData()
    {
        return Collections.emptyMap();
    }
}

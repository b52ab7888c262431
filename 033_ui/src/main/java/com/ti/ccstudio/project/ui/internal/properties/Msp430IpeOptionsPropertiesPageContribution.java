/*
 * Adds IPE (Intellectual Property Encapsulation) settings for MSP430 devices to the memory options
 * page of its base class. It stores its option string per build configuration, under a key derived
 * from the linker tool. It builds begin/end address fields and access check boxes for each IPE
 * segment. It also supplies the linker symbol names, the enable define and the init library that
 * the base class uses. A separate IPE properties page is created lazily by getPropertyPage,
 * injected by the caller, and removed and disposed in dispose.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.common.project.ui.internal.properties.Msp430IpeConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.Msp430MemoryConfigurationPropertiesPage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Class <code>Msp430IpeOptionsPropertiesPageContribution</code> handle IPE 
 * memory segments display.
 */
public class Msp430IpeOptionsPropertiesPageContribution extends
        Msp430MemoryOptionsPropertiesPageContribution {
    /** IPE enable linker variable name */
    private static final String LINKER_VAR_NAME_ENABLE = "_IPE_ENABLE";
    /** IPE lock linker variable name */
    private static final String LINKER_VAR_NAME_LOCK = "_IPE_LOCK";
    /** IPE NMI enable linker variable name */
    private static final String LINKER_VAR_NAME_NMI = "_IPE_ENABLE_NMI";
    /** IPE memory segment linker variable name */
    private static final String LINKER_VAR_NAME_SEGMENT = "_IPE_SEGB";
    /** IPE manual reset linker variable name */
    private static final String LINKER_VAR_NAME_MANUAL = "_IPE_MANUAL";
    /** IPE enable assert puc linker variable name */
    private static final String LINKER_VAR_NAME_ACCESS_RIGHTS = "_IPE_ASSERTPUC";
    /** IPE enabled define option */
    private static final String IPE_ENABLED = "--define_IPE_ENABLED";
    /** IPE initialization library */
    private static final String INIT_LIBRARY = "libipe_init.a";

    /**
     * Lazily created by getPropertyPage; dispose removes it from the page and clears it, so a
     * later call builds a new one.
     */
    private Msp430IpeConfigurationPropertiesPage propertiesPage;
    /**
     * Built on the first call to getLinkerVariables and reused on later calls.
     */
    private Map<String, String> linkerVariables;

    /**
     * Returns storage name used to store option value.
     * 
     *@param root linker tool
     *@return storage name
     */
    public static String STG__IPE_OPTIONS(final ITool root) {
        // Locale.ENGLISH keeps upper-casing the same under every default locale. For a root tool
        // named "linker", the key is "IPE_OPTION__LINKER".
        return new StringBuilder("IPE_OPTION__").append(
            ProjectCoreUtils.getRootSuperClass(root).getName().toUpperCase(Locale.ENGLISH)).toString();
    }

    @Override
    protected String getOptons(final IConfiguration config) {
        // With no linker tool there is no storage key, so null is returned and nothing is read.
        final ITool linker = ProjectCoreUtils.getLinkerTool(config.getToolChain());
        if (linker == null) {
            return null;
        }
        return new CCSConfigurationSettings(config).get(STG__IPE_OPTIONS(linker));
    }

    @Override
    public void dispose() {
        // The base class is disposed first; the injected IPE page is then removed from the page
        // before it is itself disposed.
        super.dispose();
        if (propertiesPage != null) {
            page.removeInjectedPage(propertiesPage);
            propertiesPage.dispose();
            // Clearing the field lets getPropertyPage build a fresh page if one is requested
            // again.
            propertiesPage = null;
        }
    }

    @Override
    protected void createMemorySegmentControls(final Composite parent,
            final AOption.Type segmentType) {
        // Options are keyed by the enum constant name of the segment type. A missing entry gives
        // null, which the instanceof check below also rejects.
        AOption memorySegments = options.get(segmentType.name());

        if (!(memorySegments instanceof SegmentListOption)) {
            return;
        }

        SegmentListOption option = (SegmentListOption) memorySegments;
        // Segments are read in the collection's iteration order, and segIndex counts them in that
        // order. Entries without a parameter are skipped before segIndex is incremented.
        Collection<Value> segments = option.segments.values();
        Iterator<Value> iter = segments.iterator();
        int segIndex = 0;
        while (iter.hasNext()) {
            final Value value = iter.next();
            if (value.param == null) {
                continue;
            }
            final MemorySegmentParam param = (MemorySegmentParam) value.param;

            // First row: a margin-free composite spanning two columns of the parent grid, holding
            // only the segment description label.
            Composite segmentSizeDescComp = new Composite(parent, SWT.NONE);
            GridLayout segmentSizeDescCompLayout = new GridLayout(1, false);
            segmentSizeDescCompLayout.marginHeight = 0;
            segmentSizeDescCompLayout.marginTop = 0;
            segmentSizeDescCompLayout.marginRight = 0;
            segmentSizeDescCompLayout.marginLeft = 0;
            segmentSizeDescCompLayout.marginWidth = 0;
            segmentSizeDescCompLayout.marginBottom = 0;
            segmentSizeDescComp.setLayout(segmentSizeDescCompLayout);
            GridData segmentSizeDescGridData = new GridData();
            segmentSizeDescGridData.horizontalSpan = 2;
            segmentSizeDescComp.setLayoutData(segmentSizeDescGridData);

            Label segmentInfo = new Label(segmentSizeDescComp, SWT.NONE);
            segmentInfo.setText(ProjectUIMessages.msp430_MemoryAccess_segment_size_desc_ipe);

            // Second row: four columns holding the begin label, begin field, end label and end
            // field, in that order.
            Composite segmentDescComp = new Composite(parent, SWT.NONE);
            GridLayout segmentDescCompLayout = new GridLayout(4, false);
            segmentDescCompLayout.marginHeight = 0;
            segmentDescCompLayout.marginTop = 0;
            segmentDescCompLayout.marginRight = 0;
            segmentDescCompLayout.marginLeft = 0;
            segmentDescCompLayout.marginWidth = 0;
            segmentDescCompLayout.marginBottom = 0;
            segmentDescCompLayout.horizontalSpacing = 10;
            segmentDescComp.setLayout(segmentDescCompLayout);

            Label segmentName = new Label(segmentDescComp, SWT.NONE);
            segmentName.setText(new StringBuilder(String.valueOf(value.name)).append(" Begin:").toString());

            // Address fields are built only when both bounds are present; otherwise the segment
            // shows just its label and access check boxes.
            if (param.start != null && param.end != null) {
                // Single address text field
                final Text addrFrom = new Text(segmentDescComp, SWT.SINGLE | SWT.BORDER);
                addrFrom.setText(param.start);
                // Fixed width of 60 pixels; -1 (SWT.DEFAULT) leaves the height to the widget.
                addrFrom.setLayoutData(new GridData(60, -1));
                // The segment index is stored on the widget so code that receives only the control
                // can tell which segment it belongs to.
                addrFrom.setData("SEGMENT_INDEX", segIndex);
                addrFrom.setToolTipText(ProjectUIMessages.msp430_MemoryAccess_begin_address_tooltip_ipe);

                // End address label
                Label label;
                label = new Label(segmentDescComp, SWT.NONE);
                label.setText(new StringBuilder(String.valueOf(value.name)).append(" End:").toString());

                // Single address text field
                final Text addrTo = new Text(segmentDescComp, SWT.SINGLE | SWT.BORDER);
                addrTo.setText(param.end);
                addrTo.setLayoutData(new GridData(60, -1));
                addrTo.setData("SEGMENT_INDEX", segIndex);
                addrTo.setToolTipText(ProjectUIMessages.msp430_MemoryAccess_end_address_tooltip_ipe);

                // With several segments, the first and last segments have
                // fixed addresses; only the begin address of the last of two
                // segments stays editable.
                if (option.segments.values().size() > 1
                    && (segIndex == 0 || segIndex >= segments.size() - 1)) {
                    // The begin field stays editable only for the last of exactly two segments.
                    // With two segments, index 0 is fully fixed and index 1 keeps an editable
                    // begin. With three segments, indices 0 and 2 are fixed and index 1 is fully
                    // editable. A single segment is never locked.
                    if (segIndex == 0 || segments.size() != 2) {
                        addrFrom.setEditable(false);
                    }
                    addrTo.setEditable(false);
                }

                addrFrom.addModifyListener(new ModifyListener() {

                    public void modifyText(final ModifyEvent event) {
                        // Changes made while the base class is initializing the controls do not
                        // trigger an update.
                        if (initializing) {
                            return;
                        }
                        // The first field the user edits becomes modifiedAddress. Modify events
                        // from any other field are then ignored, so only that field drives
                        // updateAddressControls.
                        if (modifiedAddress == null || modifiedAddress.equals(event.getSource())) {
                            modifiedAddress = addrFrom;
                            updateAddressControls();
                        }
                    }
                });

                addrFrom.addFocusListener(new FocusListener() {

                    public void focusLost(final FocusEvent event) {
                        // The value is rounded to a boundary only when the field loses focus, not
                        // while the user is typing.
                        roundToBoundary(addrFrom);
                    }

                    public void focusGained(final FocusEvent event) {
                        // NOP
                    }
                });

                addrTo.addModifyListener(new ModifyListener() {
                    public void modifyText(final ModifyEvent event) {
                        if (initializing) {
                            return;
                        }
                        if (modifiedAddress == null || modifiedAddress.equals(event.getSource())) {
                            modifiedAddress = addrTo;
                            updateAddressControls();
                        }
                    }
                });

                addrTo.addFocusListener(new FocusListener() {

                    public void focusLost(final FocusEvent event) {
                        roundToBoundary(addrTo);
                    }

                    public void focusGained(final FocusEvent event) {
                        // NOP
                    }
                });

                // Controls are appended in segment order, which the previous-segment lookup below
                // relies on.
                addressRangeControls.add(new MemorySegmentRangeControl(value, addrFrom, addrTo));

                // Each begin field is linked both ways to the previous segment's end field, so the
                // two adjacent addresses can be kept in step.
                if (segIndex > 0) {
                    MemorySegmentRangeControl previous = addressRangeControls.get(segIndex - 1);
                    addrFrom.setData("SIDE_EFFECT_CONTROL", previous.end);
                    previous.end.setData("SIDE_EFFECT_CONTROL", addrFrom);
                }
            }

            Composite accessComp = new Composite(parent, SWT.NONE);
            // One grid column per access type, so the optional label row lines up with the check
            // box row below it.
            GridLayout accessCompLayout = new GridLayout(param.accessTypes.size(), false);
            accessCompLayout.marginHeight = 5;
            accessCompLayout.marginTop = 5;
            accessCompLayout.marginRight = 0;
            accessCompLayout.marginLeft = 0;
            accessCompLayout.marginWidth = 5;
            accessCompLayout.marginBottom = 5;
            accessCompLayout.horizontalSpacing = 10;
            accessComp.setLayout(accessCompLayout);
            accessComp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true));

            Iterator<MemoryAccessType> iterator = param.accessTypes.values().iterator();

            // Show labels
            if (param.accessTypes.size() > 1) {
                // The label row appears only when there are several access types. A single type
                // carries its name on the check box instead.
                while (iterator.hasNext()) {
                    MemoryAccessType memoryAccessType = iterator.next();
                    Label accessType = new Label(accessComp, SWT.NONE);
                    accessType.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false));
                    // Names starting with "Assert" get an empty column label, because that check
                    // box shows its own text (case 3).
                    accessType.setText(!memoryAccessType.name.startsWith("Assert")?memoryAccessType.name:"");
                }
            }

            // Show access
            Collection<MemoryAccessType> accessTypeValues = param.accessTypes.values();
            // The iterator is recreated because the label loop above may already have consumed it.
            iterator = accessTypeValues.iterator();
            int accessIndex = 0;
            while (iterator.hasNext()) {
                MemoryAccessType memoryAccessType = iterator.next();
                Button accessButton = new Button(accessComp, SWT.CHECK);
                accessButton.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false));
                // The untyped data holds the access type itself; the keyed entries record segment,
                // segment type and access right for later lookup.
                accessButton.setData(memoryAccessType);
                accessButton.setData("SEGMENT_INDEX", segIndex);
                accessButton.setData("SEGMENT_TYPE", segmentType);
                int accessRight;
                String tooltipText;
                // The position of the access type decides the right. For example, with four types,
                // index 0 is read, 1 write, 2 execute and 3 PUC.
                switch (accessIndex) {
                case 0:
                    accessRight = READ_ACCESS;
                    tooltipText = ProjectUIMessages.msp430_MemoryAccess_read_access_tooltip_mpu;
                    break;
                case 1:
                    accessRight = WRITE_ACCESS;
                    tooltipText = ProjectUIMessages.msp430_MemoryAccess_write_access_tooltip_mpu;
                    break;
                case 2:
                    accessRight = EXEC_ACCESS;
                    tooltipText = ProjectUIMessages.msp430_MemoryAccess_exec_access_tooltip_mpu;
                    break;
                case 3:
                    accessRight = PUC_ACCESS;
                    tooltipText = ProjectUIMessages.msp430_MemoryAccess_assert_puc_tooltip_ipe;
                    // The PUC access shows its name as label
                    accessButton.setText(memoryAccessType.name);
                    break;
                // Any fifth or later access type falls back to read access.
                default:
                    accessRight = READ_ACCESS;
                    tooltipText = ProjectUIMessages.msp430_MemoryAccess_read_access_tooltip_mpu;
                }
                // If we have only one access, show label
                if (accessTypeValues.size() == 1) {
                    // A lone access type is always treated as the PUC assertion, whatever its
                    // position-based right was.
                    accessRight = PUC_ACCESS;
                    tooltipText = ProjectUIMessages.msp430_MemoryAccess_assert_puc_tooltip_ipe;
                    accessButton.setText(memoryAccessType.name);
                }
                accessButton.setToolTipText(tooltipText);
                accessButton.setData("ACCESS_RIGHT", accessRight);
                accessButton.pack();
                // Buttons are keyed by their access type, so a type that appears again replaces
                // the earlier entry.
                accessControls.put(memoryAccessType, accessButton);
                accessIndex++;
            }
            accessComp.pack();
            // Incremented only for segments that have a parameter, so indexes stay contiguous.
            segIndex++;
        }
    }

    @Override
    public Msp430MemoryConfigurationPropertiesPage getPropertyPage() {
        // Created on first request and kept until dispose.
        if (propertiesPage == null) {
            propertiesPage = new Msp430IpeConfigurationPropertiesPage(page);
        }
        return propertiesPage;
    }

    @Override
    protected void setOptions(final IConfiguration config, final String value) {
        final ITool linker = ProjectCoreUtils.getLinkerTool(config.getToolChain());
        // Without a linker tool the value is dropped silently, mirroring getOptons returning null.
        if (linker == null) {
            return;
        }
        CCSConfigurationSettings ccsConfigurationSettings = new CCSConfigurationSettings(config);
        ccsConfigurationSettings.set(STG__IPE_OPTIONS(linker), value);
    }

    @Override
    protected String serializeEnableFlag(final boolean enabled) {
        // The same define is returned for both values of the flag.
        return IPE_ENABLED;
    }

    @Override
    protected AOption.Type[] getOptionTypes() {
        // The order of this array is the order the base class receives the three IPE option groups
        // in.
        return new AOption.Type[] {AOption.Type.IPE_MEMORYSEGMENTS, AOption.Type.IPE_INFOMEMORYLIST, AOption.Type.IPE_PROPERTIES};
    }

    @Override
    public Map<String, Object> getUserData() {
        // A new empty map on every call, so callers never share or modify stored state through it.
        return new LinkedHashMap<String, Object>();
    }

    @Override
    protected Map<String, String> getLinkerVariables() {
        // Maps the short keys used by the base class to the IPE linker symbol names declared
        // above.
        if (linkerVariables == null) {
            linkerVariables = new HashMap<String, String>();
            linkerVariables.put("ENABLE", LINKER_VAR_NAME_ENABLE);
            linkerVariables.put("LOCK", LINKER_VAR_NAME_LOCK);
            linkerVariables.put("MANUAL", LINKER_VAR_NAME_MANUAL);
            linkerVariables.put("SEGMENT", LINKER_VAR_NAME_SEGMENT);
            linkerVariables.put("ACCESS", LINKER_VAR_NAME_ACCESS_RIGHTS);
            linkerVariables.put("NMI", LINKER_VAR_NAME_NMI);
        }

        return linkerVariables;
    }

    @Override
    protected String getInitLibrary() {
        // Only the archive file name is returned; no path is attached here.
        return INIT_LIBRARY;
    }
}

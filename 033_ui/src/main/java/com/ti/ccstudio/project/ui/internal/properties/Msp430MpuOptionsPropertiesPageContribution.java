/*
 * Draws and stores the MSP430 MPU settings that feed the linker, on top of the general
 * memory-options contribution it extends. The option string for each build configuration is kept
 * in CCSConfigurationSettings under a key derived from the linker tool, read by getOptons and
 * written by setOptions, and both do nothing useful when the toolchain has no linker tool.
 * createMemorySegmentControls runs once per option type and fills a three-column grid: a
 * boundary-address column (main segments only), a segment-name column and an access-check-box
 * column. While doing so it fills the inherited addressRangeControls and accessControls
 * collections. The injected MPU property page is created on first request and removed from the
 * host page and disposed in dispose, and the linker symbol names and init library are handed to
 * the base class through overrides.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.project.core.internal.settings.CCSConfigurationSettings;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.properties.Msp430MemoryOptionsPropertiesPageContribution.AOption.Type;
import com.ti.common.project.ui.internal.properties.Msp430MemoryConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.Msp430MpuConfigurationPropertiesPage;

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
 * Capable of drawing the controls for configuring the MSP430 MPU.
 */
public class Msp430MpuOptionsPropertiesPageContribution extends Msp430MemoryOptionsPropertiesPageContribution
{
	/**
	 * Linker symbol names; the ones used are returned by getLinkerVariables keyed by short names
	 * such as "ENABLE" or "ACCESS".
	 */
	private static final String LINKER_VAR_NAME_ENABLE = "_MPU_ENABLE";
	private static final String LINKER_VAR_NAME_LOCK = "_MPU_LOCK";
	private static final String LINKER_VAR_NAME_NMI = "_MPU_ENABLE_NMI";
	private static final String LINKER_VAR_NAME_SEGMENT = "_MPU_SEGB";
	private static final String LINKER_VAR_NAME_INFOSAM = "_MPU_INFO_SAM";
	private static final String LINKER_VAR_NAME_MANUAL = "_MPU_MANUAL";
	private static final String LINKER_VAR_NAME_ACCESS_RIGHTS = "_MPU_SAM";
	private static final String LINKER_VAR_NAME_SEGIE = "_MPU_SEGIE";
	
	private static final String MPU_OPTIONS_ENABLED	= "enabled";
	private static final String MPU_OPTIONS_MODE	= "mode";
	private static final String MPU_OPTIONS_LOCKED	= "lock";
	
	private static final String USE_LINK_CMD = "0";
	private static final String USE_SYS_DEFAULTS = "1";
	private static final String USEER_DEFINED = "2";
	
	/**
	 * Returned by serializeEnableFlag whatever the enabled flag is.
	 */
	private static final String MPU_ENABLED = "--define_MPU_ENABLED";
	/**
	 * Library name handed to the base class through getInitLibrary.
	 */
	private static final String INIT_LIBRARY = "libmpu_init.a";
	
	/**
	 * Composes the name of the storage that will be used to store the options.
	 */
	public static String STG__MPU_OPTIONS(ITool tool)
	{
		// The key is the prefix plus the upper-cased name of the tool's root superclass, so every
		// tool derived from the same root shares one key; for a root named "Linker" the key is
		// "MPU_OPTION__LINKER". Locale.ENGLISH keeps the upper-casing independent of the user's
		// default locale.
		return new StringBuilder("MPU_OPTION__")
			.append(ProjectCoreUtils.getRootSuperClass(tool).getName().toUpperCase(Locale.ENGLISH))
			.toString();
		
	}
	
	/**
	 * Created lazily by getPropertyPage and set back to null by dispose, so a later request builds
	 * a fresh page.
	 */
	private Msp430MpuConfigurationPropertiesPage msg430PropertiesPage;
	/**
	 * Built on the first getLinkerVariables call and reused afterwards.
	 */
	private Map<String, String> linkerVariables;

	@Override
	protected String getOptons(IConfiguration configuration)
	{
		// Without a linker tool there is no storage key, so null is returned instead of a stored
		// string.
		ITool tool = ProjectCoreUtils.getLinkerTool(configuration.getToolChain());
		if(tool == null)
			return null;
			
		return new CCSConfigurationSettings(configuration).get(
				STG__MPU_OPTIONS(tool));
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		if(msg430PropertiesPage != null)
		{
			// The page is detached from the host before it is disposed, so the host never keeps a
			// disposed page.
			page.removeInjectedPage(msg430PropertiesPage);
			msg430PropertiesPage.dispose();
			msg430PropertiesPage = null;
		}
	}

	/**
	 * Draws one option type into parent. If the option for that type is absent or is not a
	 * SegmentListOption, only the three-column layout is set and nothing is drawn.
	 */
	@Override
	protected void createMemorySegmentControls(Composite parent, Type type)
	{
		AOption memorySegments = options.get(type.name());

		GridLayout parentLayout = new GridLayout(3, false);
		parentLayout.horizontalSpacing = 0;
		parentLayout.verticalSpacing = 0;
		parent.setLayout(parentLayout);

		if(memorySegments instanceof SegmentListOption)
		{
			SegmentListOption option = (SegmentListOption)memorySegments;
			
			// Segments come in the map's iteration order; the loop below walks them from last to
			// first, so the last segment is drawn at the top and values[0] at the bottom.
			Collection<Value> segments = option.segments.values();
			Object[] values = segments.toArray();
			Composite segmentBoundaryComp = null;
			
			if(type.equals(Type.MPU_MEMORYSEGMENTS))
			{			
				segmentBoundaryComp = new Composite(parent, SWT.NONE);
				GridLayout segmentBoundaryComppLayout = new GridLayout(1, false);
				segmentBoundaryComppLayout.marginHeight = 0;
				segmentBoundaryComppLayout.marginTop = 0;
				segmentBoundaryComppLayout.marginRight = 5;
				segmentBoundaryComppLayout.marginLeft = 5;
				segmentBoundaryComppLayout.marginBottom = 8;
				segmentBoundaryComppLayout.marginWidth = 0;
				segmentBoundaryComppLayout.horizontalSpacing = 0;
				segmentBoundaryComppLayout.verticalSpacing = 0;
				segmentBoundaryComp.setLayout(segmentBoundaryComppLayout);
				segmentBoundaryComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}
			
			Composite segmentDescComp = new Composite(parent, SWT.NONE);
			GridLayout segmentDescCompLayout = new GridLayout(1, false);
			segmentDescCompLayout.marginTop = 10;
			segmentDescCompLayout.marginHeight = 0;
			segmentDescCompLayout.marginRight = 0;
			segmentDescCompLayout.marginLeft = 0;
			segmentDescCompLayout.marginBottom = 0;
			segmentDescCompLayout.marginWidth = 0;
			segmentDescCompLayout.horizontalSpacing = 0;
			segmentDescCompLayout.verticalSpacing = 0;
			GridData segmentDescCompGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			
			// Info memory has no boundary column, so the name column spans two cells and each row
			// still fills all three grid columns.
			if(type.equals(Type.MPU_INFOMEMORYLIST))
			{
				segmentDescCompLayout.marginTop = 0;
				segmentDescCompGridData.horizontalSpan = 2;
			}
			
			segmentDescComp.setLayout(segmentDescCompLayout);
			segmentDescComp.setLayoutData(segmentDescCompGridData);
			
			
			Composite accessComp = new Composite(parent, SWT.NONE);
			GridLayout accessCompLayout = new GridLayout(1, false);
			accessCompLayout.marginTop = 10;
			accessCompLayout.marginHeight = 0;
			accessCompLayout.marginRight = 0;
			accessCompLayout.marginLeft = 0;
			accessCompLayout.marginWidth = 0;
			accessCompLayout.marginBottom = 0;
			accessCompLayout.horizontalSpacing = 0;
			accessCompLayout.verticalSpacing = 0;
			
			if(type.equals(Type.MPU_INFOMEMORYLIST))
				accessCompLayout.marginTop = 0;
			
			accessComp.setLayout(accessCompLayout);
			accessComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			// One null slot per segment lets set(i - 1, ...) below replace entries by index. With
			// three segments, slots 2 and 1 get range controls and slot 0 stays null, because the
			// start of the first segment is a fixed label.
			if(type.equals(Type.MPU_MEMORYSEGMENTS))
			{
				for(int i = 0; i < values.length; i++)
					addressRangeControls.add(null); // add empty spots so it can be replaced
			}
			
			for(int i = values.length; i > 0; i--)
			{
				Value value = (Value)values[i - 1];
				// Values without a parameter get no row, no name and no access buttons.
				if(value.param == null)
					continue;
				
				MemorySegmentParam param = (MemorySegmentParam)value.param;
				
				if(segmentBoundaryComp != null)
				{
					// Only the top row shows the end of the last segment, as a read-only label. It
					// is not drawn if the last value has no parameter.
					if(i == values.length)
					{
						//draw label only once with the end of the last segment
						Composite segmentBoundaryLabelComp = new Composite(segmentBoundaryComp, SWT.NONE);
						GridLayout segmentBoundaryLabelCompLayout = new GridLayout(1, false);
						segmentBoundaryLabelCompLayout.marginHeight = 0;
						segmentBoundaryLabelCompLayout.marginTop = 0;
						segmentBoundaryLabelCompLayout.marginRight = 0;
						segmentBoundaryLabelCompLayout.marginLeft = 0;
						segmentBoundaryLabelCompLayout.marginWidth = 0;
						segmentBoundaryLabelCompLayout.marginBottom = 0;
						segmentBoundaryLabelCompLayout.horizontalSpacing = 20;
						segmentBoundaryLabelComp.setLayout(segmentBoundaryLabelCompLayout);
						segmentBoundaryLabelComp.setLayoutData(new GridData(GridData.END, SWT.FILL, true, true));
						
						Label addrFrom1 = new Label(segmentBoundaryLabelComp, SWT.NONE);
						addrFrom1.setText(param.end);
					}
					
					// For every segment but the first, its start address is the boundary it shares
					// with the segment below, and it is editable. The tooltip is the end-address
					// text only for the boundary above the first segment (i == 2) and the
					// begin-address text for the others.
					if(i > 1)
					{
						// shared boundary between adjacent segments; add editable address field
						Composite segmentBoundaryLabelComp = new Composite(segmentBoundaryComp, SWT.NONE);
						GridLayout segmentBoundaryLabelCompLayout = new GridLayout(1, false);
						segmentBoundaryLabelCompLayout.marginHeight = 0;
						segmentBoundaryLabelCompLayout.marginTop = 0;
						segmentBoundaryLabelCompLayout.marginRight = 0;
						segmentBoundaryLabelCompLayout.marginLeft = 0;
						segmentBoundaryLabelCompLayout.marginWidth = 0;
						segmentBoundaryLabelCompLayout.marginBottom = 0;
						segmentBoundaryLabelCompLayout.horizontalSpacing = 20;
						segmentBoundaryLabelComp.setLayout(segmentBoundaryLabelCompLayout);
						segmentBoundaryLabelComp.setLayoutData(new GridData(GridData.END, SWT.FILL, true, true));
						
						final Text address = new Text(segmentBoundaryLabelComp, SWT.BORDER | SWT.SINGLE);
						address.setText(param.start);
						address.setToolTipText(i == 2 ? ProjectUIMessages.msp430_MemoryAccess_end_address_tooltip_mpu : ProjectUIMessages.msp430_MemoryAccess_begin_address_tooltip_mpu);
						address.addModifyListener(new ModifyListener()
						{
							public void modifyText(ModifyEvent event)
							{
								// Edits made while the controls are being filled are ignored.
								if(initializing)
									return;
				
								// A field is handled only when no field is recorded yet or the
								// recorded field is the one firing. A modify event from a
								// different field while one is recorded does nothing here.
								if(modifiedAddress == null || modifiedAddress.equals(event.getSource()))
								{
									modifiedAddress = address;
									updateAddressControls();
								}
							}
						});
						
						address.addFocusListener(new FocusListener()
						{
							public void focusLost(FocusEvent event)
							{
								// Leaving the field passes it to the inherited roundToBoundary.
								roundToBoundary(address);
							}
							public void focusGained(FocusEvent event) {}
						});
						
						addressRangeControls.set((i - 1), new MemorySegmentRangeControl(value, address));
					}
				}
				
				//draw segment name
				Composite segmentNamecComp = null;
				
				// Info-memory names are drawn without a border; main segments get a bordered cell.
				if(type.equals(Type.MPU_INFOMEMORYLIST))
				{
					segmentNamecComp = new Composite(segmentDescComp, SWT.NONE);
				}else
				{
					segmentNamecComp = new Composite(segmentDescComp, SWT.BORDER);
				}
				
				GridLayout segmentNameCompLayout = new GridLayout(1, false);
				segmentNameCompLayout.marginTop = 15;
				segmentNameCompLayout.marginHeight = 0;
				segmentNameCompLayout.marginRight = 15;
				segmentNameCompLayout.marginLeft = 15;
				segmentNameCompLayout.marginBottom = 15;
				segmentNameCompLayout.marginWidth = 0;
				segmentNameCompLayout.horizontalSpacing = 20;
				segmentNameCompLayout.verticalSpacing = 0;
				segmentNamecComp.setLayout(segmentNameCompLayout);
				segmentNamecComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				Label segmentName = new Label(segmentNamecComp, SWT.NONE);
				segmentName.setText(value.name);
				Composite accessControlsComp = new Composite(accessComp, SWT.NONE);
				// One column per access type, so the header labels fill the first row and the
				// check boxes the second, each box under its label.
				GridLayout accessControlsCompLayout = new GridLayout(param.accessTypes.size(), false);
				accessControlsCompLayout.marginTop = 0;
				accessControlsCompLayout.marginLeft = 0;
				accessControlsCompLayout.marginBottom = 0;
				accessControlsCompLayout.horizontalSpacing = 20;
				accessControlsCompLayout.verticalSpacing = 0;
				accessControlsComp.setLayout(accessControlsCompLayout);
				accessControlsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				Iterator<MemoryAccessType> iterator = param.accessTypes.values().iterator();
				
				// Headers are drawn only when there are several access types. Names starting with
				// "Assert" get an empty header because that check box carries its own text.
				if(param.accessTypes.size() > 1)
				{
					for(MemoryAccessType memoryAccessType; iterator.hasNext();)
					{
						memoryAccessType = iterator.next();
						Label accessType = new Label(accessControlsComp, SWT.NONE);
						accessType.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
						accessType.setText(memoryAccessType.name.startsWith("Assert") ? "" : memoryAccessType.name);
					}
				}
				
				Collection<MemoryAccessType> accessTypeValues = param.accessTypes.values();
				
				iterator = accessTypeValues.iterator();
				int accessIndex = 0;
				while(iterator.hasNext())
				{
					MemoryAccessType memoryAccessType = iterator.next();
					int accessRight = READ_ACCESS;
					String tooltipText = ProjectUIMessages.msp430_MemoryAccess_read_access_tooltip_mpu;
								
					final Button accessButton = new Button(accessControlsComp, SWT.CHECK);
					accessButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
					accessButton.setData(memoryAccessType);
					accessButton.setData("SEGMENT_INDEX", i - 1);
					accessButton.setData("SEGMENT_TYPE", type);
					
					// The access right is chosen by position in the access-type order: 0 read, 1
					// write, 2 execute, 3 PUC. Any later position keeps the read default. With
					// four types R, W, X, Assert, the fourth box gets PUC_ACCESS and shows its own
					// name.
					switch(accessIndex)
					{
					case 0: // Read
						accessRight = READ_ACCESS;
						tooltipText = ProjectUIMessages.msp430_MemoryAccess_read_access_tooltip_mpu;
						break;
					case 1: // Write
						accessRight = WRITE_ACCESS;
						tooltipText = ProjectUIMessages.msp430_MemoryAccess_write_access_tooltip_mpu;
						break;
					case 2: // Exec
						accessRight = EXEC_ACCESS;
						tooltipText = ProjectUIMessages.msp430_MemoryAccess_exec_access_tooltip_mpu;
						break;
					case 3: // Assert PUC
						accessRight = PUC_ACCESS;
						tooltipText = ProjectUIMessages.msp430_MemoryAccess_assert_puc_tooltip_mpu;
						accessButton.setText(memoryAccessType.name);
						break;
					}
					
					// A segment with a single access type is always treated as the PUC assertion,
					// whatever its position.
					if(accessTypeValues.size() == 1) //assert access
					{
						accessRight = PUC_ACCESS;
						tooltipText = ProjectUIMessages.msp430_MemoryAccess_assert_puc_tooltip_mpu;
						accessButton.setText(memoryAccessType.name);
					}
					
					accessButton.setToolTipText(tooltipText);
					// The button carries its MemoryAccessType, segment index, option type and
					// access right as data. accessControls is keyed by the access type, so an
					// equal key replaces the earlier button.
					accessButton.setData("ACCESS_RIGHT", accessRight);					
					accessButton.pack();
					accessControls.put(memoryAccessType, accessButton);	
					accessIndex++;
				}
			}
			
			// The bottom row shows the start of the first segment as a fixed label. It also gets a
			// hidden name cell and a hidden access stub so the name and access columns have as
			// many rows as the boundary column and stay aligned.
			if(segmentBoundaryComp != null)
			{
				// Draw begin address of the first segment
				Composite segmentBoundaryLabelComp = new Composite(segmentBoundaryComp, SWT.NONE);
				GridLayout segmentBoundaryLabelCompLayout = new GridLayout(1, false);
				segmentBoundaryLabelCompLayout.marginHeight = 0;
				segmentBoundaryLabelCompLayout.marginTop = 0;
				segmentBoundaryLabelCompLayout.marginRight = 0;
				segmentBoundaryLabelCompLayout.marginLeft = 0;
				segmentBoundaryLabelCompLayout.marginWidth = 0;
				segmentBoundaryLabelCompLayout.marginBottom = 0;
				segmentBoundaryLabelCompLayout.horizontalSpacing = 20;
				segmentBoundaryLabelComp.setLayout(segmentBoundaryLabelCompLayout);
				segmentBoundaryLabelComp.setLayoutData(new GridData(GridData.END, SWT.FILL, true, true));
				
				Label addrFrom1 = new Label(segmentBoundaryLabelComp, SWT.NONE);
				addrFrom1.setText(((MemorySegmentParam)((Value)values[0]).param).start);

				// Draw place for segment name
				Composite segmentNamecComp = new Composite(segmentDescComp, SWT.BORDER);
				// Hidden controls still take space in a GridLayout unless excluded, which is what
				// keeps the row height.
				segmentNamecComp.setVisible(false);
				GridLayout segmentNameCompLayout = new GridLayout(1, false);
				segmentNameCompLayout.marginTop = 15;
				segmentNameCompLayout.marginHeight = 0;
				segmentDescCompLayout.marginRight = 15;
				segmentNameCompLayout.marginLeft = 15;
				segmentNameCompLayout.marginBottom = 15;
				segmentNameCompLayout.marginWidth = 0;
				segmentNameCompLayout.horizontalSpacing = 20;
				segmentNameCompLayout.verticalSpacing = 0;
				segmentNamecComp.setLayout(segmentNameCompLayout);
				segmentNamecComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				Label segmentName = new Label(segmentNamecComp, SWT.NONE);
				segmentName.setText("dummy");
				segmentName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				segmentName.setVisible(true);			
				
				// Draw hidden access stub to keep the rows aligned
				Composite accessControlsComp = new Composite(accessComp, SWT.BORDER);
				accessControlsComp.setVisible(false);
				GridLayout accessControlsCompLayout = new GridLayout(1, false);
				accessControlsCompLayout.marginTop = 0;
				accessControlsCompLayout.marginLeft = 0;
				accessControlsCompLayout.marginBottom = 0;
				accessControlsCompLayout.horizontalSpacing = 20;
				accessControlsCompLayout.verticalSpacing = 0;
				accessControlsComp.setLayout(accessControlsCompLayout);
				accessControlsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
				
				Label accessType = new Label(accessControlsComp, SWT.NONE);
				accessType.setText("R");
				accessType.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
				accessType.setVisible(false);
				
				// The hidden check box gives the stub the same height as a real access row.
				final Button accessButton = new Button(accessControlsComp, SWT.CHECK);
				accessButton.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
				accessButton.pack();
				accessButton.setVisible(false);
				accessControlsComp.pack();
			}
		}
		
		return;
	}
	
	@Override
	public Msp430MemoryConfigurationPropertiesPage getPropertyPage()
	{
		// Built with the host page on first use and cached until dispose.
		if(msg430PropertiesPage == null)
			msg430PropertiesPage = new Msp430MpuConfigurationPropertiesPage(page);
		
		return msg430PropertiesPage;
	}
	
	@Override
	protected void setOptions(IConfiguration configuration, String options) {
		ITool tool = ProjectCoreUtils.getLinkerTool(configuration.getToolChain());
		// Nothing is stored when the toolchain has no linker tool.
		if(tool == null)
			return;
		CCSConfigurationSettings ccsConfigurationSettings = new CCSConfigurationSettings(configuration);
		ccsConfigurationSettings.set(
			STG__MPU_OPTIONS(tool),
			options);		
	}

	@Override
	protected String serializeEnableFlag(boolean enabled) {
		return MPU_ENABLED;
	}

	@Override
	protected Type[] getOptionTypes() {
		// The three option types this contribution handles: main segments, info memory and MPU
		// properties.
		return new Type[] {
			Type.MPU_MEMORYSEGMENTS,
			Type.MPU_INFOMEMORYLIST,
			Type.MPU_PROPERTIES
		};
	}

	@Override
	public Map<String, Object> getUserData() {
		// Each call returns a new, empty, insertion-ordered map.
		return new LinkedHashMap<String, Object>();
	}

	@Override
	protected Map<String, String> getLinkerVariables() {
		if(linkerVariables == null)
		{
			// Filled only once; later calls return the same map instance.
			linkerVariables = new HashMap<String, String>();
			linkerVariables.put("ENABLE", LINKER_VAR_NAME_ENABLE);
			linkerVariables.put("LOCK", LINKER_VAR_NAME_LOCK);
			linkerVariables.put("MANUAL", LINKER_VAR_NAME_MANUAL);
			linkerVariables.put("SEGMENT", LINKER_VAR_NAME_SEGMENT);
			linkerVariables.put("SEGIE ", LINKER_VAR_NAME_SEGIE);
			linkerVariables.put("ACCESS", LINKER_VAR_NAME_ACCESS_RIGHTS);
			linkerVariables.put("NMI", LINKER_VAR_NAME_NMI);
		}
				
		return linkerVariables;
	}

	@Override
	protected String getInitLibrary() {
		// Library name passed to the base class.
		return INIT_LIBRARY;
	}
}

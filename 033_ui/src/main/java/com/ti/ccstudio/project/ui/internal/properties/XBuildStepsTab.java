/*
 * Extends the build-steps tab with layout tweaks, a pre-defined post-build step picker and checks
 * on per-file custom build steps. createControls runs the base UI, then adjusts margins. On
 * project pages whose toolchain check passes and that have no hex tool, it adds a combo that fills
 * the post-build command and announcement fields. On file pages, performApply and performOK first
 * validate the file's custom build tool, creating one through getRcbsTool if none exists. They
 * show an error dialog when its output names or command are missing, then always run the base
 * logic.
 */
package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISA;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.project.ui.internal.ProjectUIPlugin;
import com.ti.ccstudio.project.ui.internal.properties.temp.BuildStepsTab;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class XBuildStepsTab extends BuildStepsTab {
	// Custom build step constants
	private static final String rcbsToolId = new String(
			"org.eclipse.cdt.managedbuilder.ui.rcbs"); //$NON-NLS-1$
	private static final String rcbsToolName = new String(
			"Resource Custom Build Step"); //$NON-NLS-1$
	private static final String rcbsToolInputTypeId = new String(
			"org.eclipse.cdt.managedbuilder.ui.rcbs.inputtype"); //$NON-NLS-1$
	private static final String rcbsToolInputTypeName = new String(
			"Resource Custom Build Step Input Type"); //$NON-NLS-1$
	private static final String rcbsToolOutputTypeId = new String(
			"org.eclipse.cdt.managedbuilder.ui.rcbs.outputtype"); //$NON-NLS-1$
	private static final String rcbsToolOutputTypeName = new String(
			"Resource Custom Build Step Output Type"); //$NON-NLS-1$

	
	@Override
	public void createControls(Composite parent) {
		super.createControls(parent);
		// The casts assume the base class gave these composites GridLayouts. Any mismatch throws,
		// and the empty catch skips the remaining tweaks, leaving the base layout in place.
		try {
			GridLayout glParent = (GridLayout) usercomp.getParent().getLayout();
			glParent.marginHeight = 10;
			glParent.marginLeft = 5;

			GridLayout gl = (GridLayout)usercomp.getLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;

			// Make Buttons align to the top
			gl = new GridLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			buttoncomp.setLayout(gl);
		}
		catch (Exception e) {
			//
		}
		
        // The picker is offered only on project-level pages whose configuration reports the
        // matching toolchain kind.
        if(this.page.isForProject()) {
	        if(ProjectCoreUtils.getToolChain(this.getCfg()) == ICommonTypes.ToolChain.TI){
	        	ITool hexTool = CTIProjectCoreUtils.getFirstToolBySuperClassId(this.getCfg().getToolChain().getTools(), "com.ti.ccstudio.buildDefinitions.baseHexTool");
				// The picker is added only when no tool in the toolchain derives from the base hex
				// tool.
				if (hexTool == null) {
					try {
						// The picker goes into the same group as the post-build command text,
						// below an empty label.
						final Group postBuildStepGroup = (Group) this.txtPostBuildCommands.getParent();

						// add separator
						new Label(postBuildStepGroup, SWT.NONE);
						
						Composite comPredefinedSteps = new Composite(postBuildStepGroup, SWT.NONE);
						// Two columns: the label, then the combo, which takes the remaining width.
						GridLayout gl = new GridLayout(2, false);
						gl.marginHeight = 0;
						gl.marginWidth = 0;
						comPredefinedSteps.setLayout(gl);
						comPredefinedSteps.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
						
						Label lblPredefinedSteps = new Label(comPredefinedSteps, SWT.LEFT);
						lblPredefinedSteps.setFont(postBuildStepGroup.getFont());
						lblPredefinedSteps.setText("Use pre-defined step:");
						
						// Read-only, so only the three listed entries can be chosen. The listener
						// below matches on their exact text.
						final Combo cboPredefinedSteps = new Combo(comPredefinedSteps, SWT.READ_ONLY);
						cboPredefinedSteps.setFont(postBuildStepGroup.getFont());
						cboPredefinedSteps.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
						cboPredefinedSteps.add("Clear all");
						cboPredefinedSteps.add("Create flash image: TI-TXT");
						cboPredefinedSteps.add("Create flash image: Intel-HEX");
						
						cboPredefinedSteps.addSelectionListener(new SelectionAdapter () {
							public void widgetSelected(SelectionEvent e) {
								String selection = cboPredefinedSteps.getText();
								
								// The device is looked up on every selection. ROM width stays 16
								// unless the device ISA is one of the two checked instances, in
								// which case it becomes 32.
								String romWidth = "16";
								Device device = ProjectCoreUtils.getDevice(XBuildStepsTab.this.getCfg().getOwner().getProject());
								// == compares identity, so this depends on getInstance returning a
								// shared instance per name. Example: for a matching ISA, the
								// TI-TXT entry yields a command ending in "-romwidth 32".
								if (device.getISA() == ISA.getInstance("Cortex M") || device.getISA() == ISA.getInstance("Cortex R")) {
									romWidth = "32";
								}

								// "Clear all" empties both fields. Each other entry overwrites any
								// command already typed and puts its own entry text in the
								// announcement field.
								if (selection.equals("Clear all")) {
									XBuildStepsTab.this.txtPostBuildCommands.setText("");
									XBuildStepsTab.this.txtPostBuildAnnouncement.setText("");
								} else if (selection.matches(".*TI-TXT.*")) {
									XBuildStepsTab.this.txtPostBuildCommands.setText(
											  "\"${CG_TOOL_HEX}\" --ti_txt \"${BuildArtifactFileName}\" -o \"${BuildArtifactFileBaseName}.txt\" -order MS -romwidth " + romWidth);
									XBuildStepsTab.this.txtPostBuildAnnouncement.setText(selection);
								} else if (selection.matches(".*Intel-HEX.*")) {
									XBuildStepsTab.this.txtPostBuildCommands.setText(
											  "\"${CG_TOOL_HEX}\" -i \"${BuildArtifactFileName}\" -o \"${BuildArtifactFileBaseName}.hex\" -order MS -romwidth " + romWidth);
									XBuildStepsTab.this.txtPostBuildAnnouncement.setText(selection);
								}
							}
						});
						
						
					} catch (Exception ex) {
						// If building the picker fails, the error is logged and the tab stays
						// usable without it.
						ProjectUIPlugin.log(ex);
					}
	            }
	        }
		}
	}
	
	@Override
	public void performApply(ICResourceDescription src, ICResourceDescription dst) {
		// Only file-level pages have a per-file custom build step to check. Validation only
		// reports a problem, so the base apply always runs.
		if (page.isForFile()) {
			validateCustomBuildParameters(src);
		}

		// run the original logic
		super.performApply(src, dst);
	}	

	@Override
	public void performOK() {
		if (page.isForFile()) {
			validateCustomBuildParameters(getResDesc());
		}

		// run the original logic
		super.performOK();
	}
	
	private void validateCustomBuildParameters(ICResourceDescription src) {
		// The cast depends on getResCfg returning an IFileInfo, which holds for the file pages
		// that reach this method.
		IFileInfo fileInfo = (IFileInfo) getResCfg(src);
		boolean valid = true;
		
		// custom build step not applied - no checks needed
		if (fileInfo.getRcbsApplicability() == 4) {
			return;
		}
		
		// get tool
		ITool tool = getRcbsTool(fileInfo);
		
		// check output type
		IOutputType[] outputTypes = tool.getOutputTypes();
		// Each later check runs only while valid is still true, so the first failure decides and
		// at most one dialog is shown.
		if (outputTypes == null || outputTypes.length == 0) {
			valid = false;
		}
		// extensions
		if (valid) {
			// Only the first output type is checked. Every name in it must be non-empty, and a
			// null array also fails. Example: names {"a.out", ""} fail on the second entry.
			String[] outputNames = outputTypes[0].getOutputNames();
			if (outputNames != null) {
				for (String name : outputNames) {
					if (name == null || name.length() == 0) {
						valid = false;
						break;
					}
				}
			} else {
				valid = false;
			}
		}
		
		// build command
		if (valid) {
			// The last check rejects a null or empty tool command.
			if (tool.getToolCommand() == null || tool.getToolCommand().length() == 0) {
				valid = false;	
			}
		}

		if (!valid) {
			MessageDialog.openError(
					usercomp.getShell(),
					ProjectUIMessages.MessageBox_errorTitle, 
					ProjectUIMessages.XBuildStepsTab_custom_build_params_error);
		}		
	}
	
	private ITool  getRcbsTool(IFileInfo rcConfig) {
		ITool[] rcbsTools = getRcbsTools(rcConfig);
		ITool rcbsTool = null;
		// Create a new RCBS tool if one is not found
		if (rcbsTools != null) {
			// When several matching tools exist, only the first is used.
			rcbsTool = rcbsTools[0];
			// We do have a tool, make sure any additional inputs are of the
			// expected kind
			for (IInputType inputType : rcbsTool.getInputTypes()) {
				// Lookup also rewrites the kind of matching additional inputs on every input type,
				// so it changes an existing tool as a side effect.
				for (IAdditionalInput additionalInput : inputType
						.getAdditionalInputs()) {
					if (additionalInput.getKind() == 3) {
						// if we find one set as an additional input, turn it
						// into an additional dependency
						additionalInput.setKind(2);
					}
				}
			}
		} else {
			// The new tool is flagged as a custom build step so that getRcbsTools, which filters
			// on that flag, finds it on the next lookup.
			rcbsTool = rcConfig.createTool(null, rcbsToolId + "."
					+ ManagedBuildManager.getRandomNumber(),
					rcbsToolName, false);
			rcbsTool.setCustomBuildStep(true);
			IInputType rcbsToolInputType = rcbsTool.createInputType(null,
					rcbsToolInputTypeId + "."
							+ ManagedBuildManager.getRandomNumber(),
					rcbsToolInputTypeName, false);

			// initialize the tool with an empty additional dependency
			IAdditionalInput rcbsToolInputTypeAdditionalInput = rcbsToolInputType
					.createAdditionalInput(new String());
			
			// The new input type starts with one additional input whose name is an empty string,
			// set to kind 2. An output type is then created with no names set.
			rcbsToolInputTypeAdditionalInput.setKind(2);
			
			rcbsTool.createOutputType(null, rcbsToolOutputTypeId + "."
					+ ManagedBuildManager.getRandomNumber(),
					rcbsToolOutputTypeName, false);
		}

		return rcbsTool;
	}
	
	/**
	 * @param rcConfig
	 *            the RC build info instance to retrieve the RCBS tools for
	 * @return ITool[] of the tools or null
	 */
	private ITool[] getRcbsTools(IResourceInfo rcConfig) {
		List<ITool> list = new ArrayList<ITool>();
		ITool[] tools = rcConfig.getTools();
		// Keeps tools flagged as custom build steps that are not extension elements.
		for (int i = 0; i < tools.length; i++) {
			ITool tool = tools[i];
			if (tool.getCustomBuildStep()) {
				if (!tool.isExtensionElement()) {
					list.add(tool);
				}
			}
		}
		if (list.size() != 0) {
			return list.toArray(new ITool[list.size()]);
		}
		// Returns null rather than an empty array when nothing matches, and getRcbsTool treats
		// null as the signal to create a tool.
		return null;
	}		
}

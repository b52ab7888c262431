package com.ti.ccstudio.project.core.tests;

import com.ti.ccstudio.buildmodel.BuildModelLoader;
import com.ti.ccstudio.buildmodel.CodegenToolDefinition;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Asks the device and build models of the running program.
 */
public final class ModelScenarios {

	private ModelScenarios() {
	}

	/**
	 * @return the family's devices, "id name/isa"
	 */
	public static String devices(String familyId) {
		// Each entry reads "id name/isa", and the result is List.toString, as in "[a, b]".
		List<String> devices = new ArrayList<String>();
		for (Device device : Device.getInstances(ISAFamily.getInstance(familyId))) {
			devices.add(device.getId() + ' ' + device.getName() + '/' + device.getISA().getId());
		}
		return devices.toString();
	}

	/**
	 * Loads the build definitions of the family's tool install.
	 *
	 * @return the project type of the family, the tool chains of the family's tool types and the
	 *         compiler tool of the install's definition
	 */
	public static String buildModel(String familyId, String toolDirectory, String toolVersion) {
		// the managed build model starts, and with it the build model loader
		BuildModelLoader.initialize();
		ISAFamily family = ISAFamily.getInstance(familyId);
		// The TI tool type of the family. The GNU one is fetched below by getInstance.
		CodegenToolType ti = BuildModelLoader.INSTANCE.loadFamilyDefinition(family);
		CodegenToolDefinition definition = BuildModelLoader.INSTANCE.loadToolDefinition(
				Version.parseVersion(toolVersion), new File(toolDirectory), ti);
		// The compiler's id is built from the basic version, not the full version passed in.
		String basic = Version.parseVersion(toolVersion).getBasicEquivalent().toString();
		return ManagedBuildManager.getExtensionProjectType("com.ti.ccstudio.buildDefinitions." + familyId + ".ProjectType")
				.getName() + "; " + ti.getToolChain() + ' '
				+ CodegenToolType.getInstance(family, ICommonTypes.ToolChain.GNU).getToolChain() + "; "
				+ definition.getVersion() + ' ' + ManagedBuildManager.getExtensionTool(
						"com.ti.ccstudio.buildDefinitions." + familyId + '_' + basic + ".compilerID").getName();
	}
}

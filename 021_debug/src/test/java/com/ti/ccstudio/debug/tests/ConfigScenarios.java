package com.ti.ccstudio.debug.tests;

import java.io.File;
import java.util.Collections;

import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.DirectorySourceContainer;

/**
 * Scenarios of the launch-configuration model and the source lookup, run inside the platform.
 */
public class ConfigScenarios {

	private static ILaunchConfigurationWorkingCopy newConfiguration() throws Exception {
		return DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE)
				.newInstance(null, "model"); //$NON-NLS-1$
	}

	/**
	 * Sets a target configuration, a program remembered for a CPU and script variables through
	 * the working copy, then reads them through the configuration.
	 *
	 * @return "<target configuration>; <program>; <script variables>"
	 */
	public static String configModel(String targetConfigFile) throws Exception {
		ILaunchConfigurationWorkingCopy wc = newConfiguration();
		CCSLaunchConfigWorkingCopy ccs = new CCSLaunchConfigWorkingCopy(wc);
		ccs.setTargetConfigFile(targetConfigFile);
		ccs.setMRUProgram("C28xx_CPU1", "/work/app.out"); //$NON-NLS-1$ //$NON-NLS-2$
		ccs.setScriptVars(Collections.singletonMap("board", "rev2")); //$NON-NLS-1$ //$NON-NLS-2$
		CCSLaunchConfig config = new CCSLaunchConfig(wc.doSave());
		return new File(config.getTargetConfigFile()).getName() + "; " + config.getMRUProgram("C28xx_CPU1") + "; "
				+ config.getScriptVars();
	}

	/**
	 * Adds a source folder for one CPU to a configuration's source lookup director and reads
	 * the director back from its memento.
	 *
	 * @return the names of the CPU's containers read back, or "none"
	 */
	public static String cpuSourceFolder(String folder) throws Exception {
		CCSLaunchConfig config = new CCSLaunchConfig(newConfiguration());
		CCSSourceLookupDirector director = config.getSourceLookupDirector();
		director.initCPUSpecificContanier("C28xx_CPU1"); //$NON-NLS-1$
		director.addToCPUSpecificContainer(new ISourceContainer[] { new DirectorySourceContainer(new File(folder), false) },
				"C28xx_CPU1", true); //$NON-NLS-1$
		String memento = director.getMemento();

		CCSSourceLookupDirector read = config.getSourceLookupDirector();
		read.initializeFromMemento(memento);
		ISourceContainer[] containers = read.getCPUSpecificContainers("C28xx_CPU1"); //$NON-NLS-1$
		if (containers == null) {
			return "none"; //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (ISourceContainer c : containers) {
			sb.append(c.getType().getId()).append(':').append(c.getName()).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Sets a project on the only CPU of the target configuration, then unsets it, and saves.
	 *
	 * @return "<CPUs with project after set>; <after unset>" as the saved attribute reads
	 */
	public static String unsetOnlyProject(String targetConfigFile) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("unsetOnly"); //$NON-NLS-1$
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		ILaunchConfigurationWorkingCopy wc = newConfiguration();
		CCSLaunchConfigWorkingCopy ccs = new CCSLaunchConfigWorkingCopy(wc);
		ccs.setTargetConfigFile(targetConfigFile);
		CPUWrapper cpu = CPUWrapper.newCPUWrappers(targetConfigFile, false)[0];
		ccs.setProject(project, cpu, "/work/app.out"); //$NON-NLS-1$
		String attr = "com.ti.ccstudio.debug.debugModel.ATTR_CPUS_WITH_PROJECT"; //$NON-NLS-1$
		boolean afterSet = wc.hasAttribute(attr);
		ccs.unsetProject(cpu);
		return afterSet + "; " + wc.doSave().hasAttribute(attr);
	}
}

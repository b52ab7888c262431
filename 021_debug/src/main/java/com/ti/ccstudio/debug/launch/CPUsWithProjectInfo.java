package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupReader;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Objects;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.core.XMLMemento;

/**
 * This class wraps a group of CPUs with the active project.
 */
public class CPUsWithProjectInfo {

	/**
	 * Holds one CPU as its full path in the target configuration plus the ISA recorded for it. The
	 * ISA field is left non-final so add() can update it in place.
	 */
	private static class CPUInfo implements ICPUInfo {
		CPUInfo(String core, String isa) {
			this.fullPath = core;
			this.isa = isa;
		}

		String fullPath;
		String isa;
		public String getFullPath() {
			return fullPath;
		}
		public String getISA() {
			return isa;
		}
	}
	
	ArrayList<ICPUInfo> cpus = new ArrayList<ICPUInfo>();
	
	// should match what CCSLaunchConfig returns for project name
	String projectName = null;
	// set when associated with projectName
	String projectISA = null;
	// candidates for new CPUs which got added to the active project
	ArrayList<ICPUInfo> matchingCandidates = new ArrayList<ICPUInfo>();  
	// the ones which are not in the target configuration
	ArrayList<ICPUInfo> unmatchedCPUs = new ArrayList<ICPUInfo>();
	// candidate cpus which are already associated with a project
	ArrayList<ICPUInfo> previouslyMatched = new ArrayList<ICPUInfo>();

	
	CPUsWithProjectInfo() {
		this(null);
	}

	/**
	 * Rebuilds the CPU list from XML written by getMemento(). A null memento gives an empty list.
	 * A parse failure keeps whatever CPUs were read before the failure and raises nothing.
	 */
	CPUsWithProjectInfo(String memento) {
		if (memento == null)
			return;
		try {
			XMLMemento root = XMLMemento.createReadRoot(new StringReader(memento));
			for (XMLMemento cpuMemento: root.getChildren("id")) {
				String fullPath = cpuMemento.getID();
				String isa = cpuMemento.getString("isa");
				cpus.add(new CPUInfo(fullPath, isa));
			}
		}
		catch(Exception e) {
			// don't clutter the caller with exception
		}
		
	}
	/**
	 * Serializes the CPU list as a "cpus_with_project" root with one "id" child per CPU, keyed by
	 * full path and carrying an "isa" attribute. An empty list gives null rather than an empty
	 * root. If the save fails, the writer's partial content is still returned.
	 */
	String getMemento() {
		if (isEmpty())
			return null;
		XMLMemento rootMemento = XMLMemento.createWriteRoot("cpus_with_project");

		for (ICPUInfo cpu: cpus) {
			XMLMemento groupMemento = rootMemento.createChild("id", cpu.getFullPath());
			groupMemento.putString("isa", cpu.getISA());
		}

		String memento = null;
		StringWriter sw = new StringWriter(1024);
		try {
			rootMemento.save(sw);
		} catch (IOException e) {
			// don't clutter the caller with exception
		}
		memento = sw.toString();
		return memento;
	}
	
	private boolean isEmpty() {
		if (cpus.size() == 0)
			return true;
		return false;
	}
	
	ArrayList<ICPUInfo> getCPUs() {
		return this.cpus;
	}
	
	ArrayList<ICPUInfo> getMatchingCandidates() {
		return this.matchingCandidates;
	}

	private void replaceMatchingCandidates(ICPUInfo[] cpuInfo) {
		matchingCandidates = new ArrayList<ICPUInfo>();
		for (ICPUInfo current: cpuInfo) {
			matchingCandidates.add(current);
		}
	}
	
	ArrayList<ICPUInfo> getUnmatchedCPUs() {
		return this.unmatchedCPUs;
	}

	private String getProject() {
		return this.projectName;
	}
	
	
	/**
	 * Adds a CPU or updates the ISA of the entry with the same full path. Returns false only when
	 * that exact path and ISA pair is already present. An existing entry must be a CPUInfo for the
	 * cast to succeed.
	 */
	boolean add(String fullPath, String isa) {
		boolean exists = false;
		for (ICPUInfo info: cpus) {
			if (!info.getFullPath().equals(fullPath))
				continue;
			if (info.getISA().equals(isa))
				return false;
			((CPUInfo)info).isa = isa;
			exists = true;
			break;
		}
		if (!exists)
			cpus.add(new CPUInfo(fullPath, isa));
		return true;
	}
	
	boolean remove(String fullPath, String isa) {
		// Both path and ISA must match for an entry to be removed. Nulls are compared by value.
		return cpus.removeIf(info -> Objects.equals(info.getFullPath(), fullPath) && Objects.equals(info.getISA(), isa));
	}

	/**
	 * Keeps only the CPUs that config maps to the named project. A null project name or config
	 * leaves this.projectName unchanged. The loop then dereferences both arguments, so neither may
	 * be null if the list is non-empty.
	 */
	void filterByProject(String projectName, CCSLaunchConfig config) {
		ArrayList<ICPUInfo> newList = new ArrayList<ICPUInfo>();
		if (projectName != null && config != null){
			this.projectName = projectName;
		}
		// Runs after projectName may have changed, so the cached project ISA follows the current
		// project.
		resetProjectISA();
		// match requested project
		for (ICPUInfo info: cpus) {
			IProject project = config.getProject(info);
			if (project == null)
				continue;
			if (projectName.equals(project.getName())) {
				newList.add(info);
			}
		}
		cpus = newList;
	}
	
	/**
	 * Derives projectISA from the device of the named workspace project. It stays null when there
	 * is no name, no accessible project, or no device.
	 */
	private void resetProjectISA() {
		// reset isa
		this.projectISA = null;

		if (projectName == null)
			return;
		
		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
		if (res == null)
			return;
		if (!(res instanceof IProject))
			return;
		IProject proj = (IProject) res;
		if (!proj.isAccessible())
			return;
		Device device = ProjectCoreUtils.getDevice(proj);
		if (device == null)
			return;
		projectISA = device.getISAFamily().getName();
	}

	/**
	 * Sorts the stored CPUs against the CPUs of the current target configuration. Stored CPUs
	 * whose full path is gone become unmatched. Same-ISA CPUs that are not yet stored become
	 * candidates, or go to previouslyMatched when another project already owns them. Both output
	 * lists are reset first, so each call starts clean. previouslyMatched is not reset and
	 * accumulates across calls.
	 */
	private void matchCPUs(CCSLaunchConfig config) {
		matchingCandidates = new ArrayList<ICPUInfo>();
		unmatchedCPUs = new ArrayList<ICPUInfo>();
		
		if (config == null)
			return;
		if (cpus.size() == 0)
			return;
		// if no project specified then we can not determine the isa
		if (projectName == null)
			return;
		
		// calculate unmatchedCPUs
		String configName = config.getTargetConfigFile();
		CPUWrapper[] newCPUs = CPUWrapper.newCPUWrappers(configName, false);
		for (ICPUInfo current: cpus) {
			if (!find(current, newCPUs)) {
				unmatchedCPUs.add(current);
			}
		}
		// if all cpus have matched then we don't need to do the rest
		if (unmatchedCPUs.size() == 0)
			return;
		
		// calculate matches which are to be checked against project ISA
		String isa = unmatchedCPUs.get(0).getISA();
		// Uses the first unmatched ISA as the reference. Any disagreement among unmatched CPUs
		// clears the list, so the caller sees nothing to update.
		for (ICPUInfo curent: unmatchedCPUs) {
			// if all were left over then it is the same ISA
			if (isa.equals(curent.getISA()))
				continue;
			// as the oldCPUs are mixed and matched ISAs then we may be in trouble
			// as we don't know who is current. Leave everything untouched!!
			unmatchedCPUs = new ArrayList<ICPUInfo>();
			return;
		}
		// find those who match the same ISA in current config
		for (CPUWrapper currentNew: newCPUs) {
			// also accept CPUs matching the project's ISA, as the same IP may be
			// available multiple times with different instruction sets
			if (!isa.equals(currentNew.getISA()) && !matchProjectISA(currentNew))
				continue;
			// but skip if it was already selected
			if (find(currentNew, cpus))
				continue;
			
			
			
			// if this cpu is part of another project then add it to following category
			IProject project = config.getProject(currentNew);
			if (project != null) {
				previouslyMatched.add(currentNew);
			}
			else
				// add to candidates for messaging
				matchingCandidates.add(currentNew);
		}
	}
	
	/**
	 * Non-debug and router CPUs never match. A null projectISA makes equalsIgnoreCase return
	 * false.
	 */
	private boolean matchProjectISA(CPUWrapper cpuWrapper){
		SystemSetupReader.Cpu cpu = cpuWrapper.getCpu();
		if (cpu.getProcID().isNonDebug() || cpu.isRouter())
			return false;
		String cpuISA = cpu.getProcID().toStringProjectType();
		return cpuISA.equalsIgnoreCase(projectISA);
	}
	
	/**
	 * Rebuilds the list in this order: surviving old CPUs, then the new candidates, then CPUs
	 * already owned by another project. Must run after matchCPUs() so that unmatchedCPUs reflects
	 * the current configuration.
	 */
	private void udateCPUsListBasedOnMatched() {
		ArrayList<ICPUInfo> newCpus = new ArrayList<ICPUInfo>();
		
		// add old cpus which matched
		for (ICPUInfo current: cpus) {
			if (!find(current, unmatchedCPUs)) {
				newCpus.add(current);
			}
		}
		// add new cpus
		for (ICPUInfo current: matchingCandidates) {
			newCpus.add(current);
		}
		// add previous
		for (ICPUInfo current: previouslyMatched) {
			newCpus.add(current);
		}
		cpus = newCpus;
	}
	
	private int getCandidateAndPrevouslyMatchedCount() {
		return matchingCandidates.size() + previouslyMatched.size();
	}

	/**
	 * Identity is the full path only. The ISA is ignored.
	 */
	private static boolean find(ICPUInfo cpuInfo, ICPUInfo[] list) {
		for (ICPUInfo cpu: list) {
			if (cpuInfo.getFullPath().equals(cpu.getFullPath()))
				return true;
		}
		return false;
	}
	
	private static boolean find(ICPUInfo cpuInfo, ArrayList<ICPUInfo> list) {
		return find (cpuInfo, list.toArray(new ICPUInfo[0]));
	}
	
	
	/**
	 * If the targetConfig has changed then it may render current project specific data to be calculated incorrectly. 
	 * - there is an option to move CPUs into the new group
	 * - or prompts the user to associate CPU with a project
	 * @param configuration
	 * @throws CoreException
	 */
	public static void updateLaunchConfigIfTargetConfigChanged(ILaunchConfiguration configuration) throws CoreException {
		CCSLaunchConfig ccsConfig = new CCSLaunchConfig(configuration);

		// Argument true is passed through unchanged. An empty result means there is nothing to
		// migrate.
		CPUsWithProjectInfo cpusWithProjectInfo = ccsConfig.getCPUsWithProjectInfo(true);
		if (cpusWithProjectInfo.isEmpty())
			return;

		// find matching candidates -- this includes unmatchedCPUs if ISA is the same (which most likely will be)
		cpusWithProjectInfo.matchCPUs(ccsConfig);

		// none to match, no problem, leave the user alone
		if (cpusWithProjectInfo.getUnmatchedCPUs().size() == 0)
			return;

		int newCPUSetCount = cpusWithProjectInfo.getCandidateAndPrevouslyMatchedCount();
		int candidateCount = cpusWithProjectInfo.getMatchingCandidates().size();
		
		// no match
		if (newCPUSetCount == 0) {
			// no matching cpus for this project
			Boolean answer = ccsConfig.promptYesNoQuestion(CCSLaunchConfig.ID_CONTINUE_LAUNCH_WITH_NO_PROJECT, new Object[]{cpusWithProjectInfo.getProject()});
			// do not continue
			if (answer != null && !answer) {    
				// An OK-severity status with this code ends the launch without an error dialog.
				IStatus _status = new Status(IStatus.OK, "com.ti.ccstudio.debug",
                        CCSLaunchConfig.ID_LAUNCH_TERMIANTED_NO_ERROR_DIALOG, "", null); //$NON-NLS-1$  
				throw new CoreException(_status);
			}
			// if continue is allowed, of course ignore whatever is coming up
		}
		// more than one candidate matched
		else if (candidateCount > 1) {
			// more than one cpu matches, ask for user response
			String projectName = cpusWithProjectInfo.getProject();
			ArrayList<ICPUInfo> candidates = cpusWithProjectInfo.getMatchingCandidates();
			ICPUInfo userSelection[] = ccsConfig.chooseTarget(projectName, candidates, CCSLaunchConfig.ID_PROMPT_SELECT_CPUS_CHANGED);
			// whatever we do, if cancelled we are out of here. Otherwise, we will try to do the best and match all CPUs
			if ( userSelection == null) {
				IStatus _status = new Status(IStatus.OK, "com.ti.ccstudio.debug",
                        CCSLaunchConfig.ID_LAUNCH_TERMIANTED_NO_ERROR_DIALOG, "", null); //$NON-NLS-1$  
				throw new CoreException(_status);
			}
			cpusWithProjectInfo.replaceMatchingCandidates(userSelection);
		}
		
		// at this point we have to deal with possible multiple candidates and CPUs to match current project
		
		ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
		CCSLaunchConfigWorkingCopy workingCopy = new CCSLaunchConfigWorkingCopy(wc);
		// adjust projects, cpus related attributes -  most likely propagate attributes to the new core
		workingCopy.adjustProjectSpecificData(cpusWithProjectInfo);

		// adjust our internal CPUs information. No project associated with them at this point
		cpusWithProjectInfo.udateCPUsListBasedOnMatched();
		workingCopy.setCPUsWithProjectInfo(cpusWithProjectInfo);
		wc.doSave();
	}
	
	/**
	 * Same as the above method, but
	 * do not prompt or throw exceptions
	 * 
	 * @param configuration
	 */
	public static void updateLaunchConfigIfTargetConfigChangedNoUIOrThorw(ILaunchConfiguration configuration) {
		CCSLaunchConfig ccsConfig = new CCSLaunchConfig(configuration);

		CPUsWithProjectInfo cpusWithProjectInfo = ccsConfig.getCPUsWithProjectInfo(true);
		if (cpusWithProjectInfo.isEmpty())
			return;

		// find matching candidates -- this includes unmatchedCPUs if ISA is the same (which most likely will be)
		cpusWithProjectInfo.matchCPUs(ccsConfig);

		// none to match, no problem, leave the user alone
		if (cpusWithProjectInfo.getUnmatchedCPUs().size() == 0)
			return;

		// at this point we have to deal with possible multiple candidates and CPUs to match current project
		try {
		ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
		CCSLaunchConfigWorkingCopy workingCopy = new CCSLaunchConfigWorkingCopy(wc);
		// adjust projects, cpus related attributes -  most likely propagate attributes to the new core
		workingCopy.adjustProjectSpecificData(cpusWithProjectInfo);

		// adjust our internal CPUs information. No project associated with them at this point
		cpusWithProjectInfo.udateCPUsListBasedOnMatched();
		workingCopy.setCPUsWithProjectInfo(cpusWithProjectInfo);
		wc.doSave();
		}
		catch(CoreException e) {
			// very unlikely
		}
	}

}

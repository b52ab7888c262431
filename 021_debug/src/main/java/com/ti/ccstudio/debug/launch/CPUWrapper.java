package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.internal.PerformanceTraceProbe;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.IFlatSystemSetupFile;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupWriter;

import java.util.ArrayList;

/**
 * <p>Wraps a SystemSetupReader.Cpu and exposes it through the ICPUInfo
 * interface, identified by its full name (board name / cpu name).
 */
public class CPUWrapper implements ICPUInfo {
	
	private SystemSetupReader.Cpu cpu;
	
	// Never displayed. For disambiguation only.
	private String fullName;
	
	private CPUWrapper parent;
	private int subpathPort;
	private String subpathType;

	public CPUWrapper(SystemSetupReader.Cpu cpu) {
		this.cpu = cpu;
		setFullName();
	}

	@Override
	public String getFullPath() {
		return fullName;
	}
	
	private static String constructFullName(SystemSetupReader.Cpu cpu) {
	  String fullName = null;

	  String boardName = cpu.getBoardName();
	  String cpuName = cpu.getName();
		
	  // Empty and null names are treated the same, so a missing part never yields a leading or
	  // trailing "/".
	  boolean boardNameEmptry = boardName == null || boardName.length() == 0;
	  boolean cpuNameEmpty = cpuName == null || cpuName.length() == 0;
	  if (!boardNameEmptry && !cpuNameEmpty) {
	    // For example, board "b1" and cpu "c0" give "b1/c0".
	    fullName = boardName + "/" + cpuName;
	  } else if (!cpuNameEmpty) {
	    fullName = cpuName;
	  } else { // no cpu name
	    // Falls back to the board name, which may itself be null or empty when both names are
	    // missing.
	    fullName = boardName;
	  }
	  assert fullName != null;
	  return fullName;
	}
	
	private void setFullName() {
	  this.fullName = constructFullName(cpu); 
	}
	public SystemSetupReader.Cpu getCpu() {
		return cpu;
	}

	@Override
	public String getISA() {
		return cpu.isa;
	}
	
	public boolean isDebuggalbe() {
		return !cpu.getProcID().isNonDebug() && !cpu.isRouter();
	}

	public boolean isRouter() {
		return cpu.isRouter();
	}

	public CPUWrapper getParent() {
		return parent;
	}

	public int getSubpathPort() {
		return subpathPort;
	}

	public String getSubpathType() {
		return subpathType;
	}

	/**
	 * This method requires that the system setup file exists in local files
	 * system for advanced parent information - parent cpu, subpath port and 
	 * subpath type, determined by the readDetailedInfo
	 * 
	 * @param targetConfigName absolute path to the target configuration (system setup) file
	 * @param readDetailedInfo to show whether to read the parent information
	 * @return the wrappers of the CPUs of the target configuration
	 */
	public static CPUWrapper[] newCPUWrappers(String targetConfigName, boolean readDetailedInfo)
	{
		PerformanceTraceProbe probe = new PerformanceTraceProbe("CPUWrappernewCPUWrappers");
		
		ArrayList<SystemSetupReader.Cpu> cpus = TargetConfigurationManager.INSTANCE.getTargets(targetConfigName);

	    // create CPUWrapper array
		CPUWrapper[] cpuWrappers =new CPUWrapper[cpus.size()];
		// Wrappers keep the order of the CPUs returned by the target configuration manager.
		for (int i = 0; i < cpus.size(); i++) {
			cpuWrappers[i]= new CPUWrapper(cpus.get(i));
		}
		
		if (readDetailedInfo)
		{
			try {
				SystemSetupWriter systemSetupWriter = CCStudioPlugin.getDefault().getSystemSetupWriter();    
				IFlatSystemSetupFile flatFile = systemSetupWriter.openFlatSystemSetupFile(targetConfigName);
        
			    // read the subpath properties and resolve the parent wrappers
	              for (CPUWrapper cpuWrapper : cpuWrappers) {
	                    // A parent is linked only if it is one of the wrappers of the same file,
	                    // matched by full name. If two CPUs share a full name, the first one wins.
	                    SystemSetupReader.Cpu parentCPU = flatFile.getParentCpu(cpuWrapper.cpu);
	                    cpuWrapper.subpathPort = flatFile.getSubpathPortProperty(cpuWrapper.cpu);
	                    cpuWrapper.subpathType = flatFile.getSubpathTypeProperty(cpuWrapper.cpu);
	                    if (parentCPU != null) {
	                      CPUWrapper parentWrapper = find(constructFullName(parentCPU), cpuWrappers);
	                      if (parentWrapper != null) {
	                          cpuWrapper.parent = parentWrapper;
	                      }
	                    }
	              }
	        } catch (HardwareDbException e) {}
		}
		
		probe.complete();
		return cpuWrappers;
	}
	
	
	public static CPUWrapper find(String fullPath, CPUWrapper[] wrappers)
	{
	    if (wrappers != null) {
	      for (CPUWrapper current : wrappers) {
	        // fullPath must not be null. A null wrappers array returns null.
	        if (fullPath.equals(current.getFullPath())) {
	          return current;
	        }
	      } 
	    }
	    return null;
	}
}

/*
 * Represents one CPU of a debug launch as a scripting debug context. It holds the CPU description,
 * the owning context collection, and two strings set by scripts: a project name and a top stack
 * frame pattern. The constructor keeps an ICpu as it is and adapts a setup-reader Cpu through the
 * inner delegate. Any other object leaves fCpuInfo null, and getQualifiedCpuName then throws
 * NullPointerException.
 */
package com.ti.ccstudio.scripting.gss.internal;

import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.ICCSDebugContexts;
import com.ti.ccstudio.scripting.ui.internal.PathUtils;
import com.ti.ccstudio.system.ICpu;
import com.ti.ccstudio.system.setup.ProcessorID;
import com.ti.ccstudio.system.setup.SystemSetupReader;

public class CCSDebugContext implements ICCSDebugContext
{

    protected final ICCSDebugContexts fParent;

    protected final ICpu fCpuInfo;

    private String fProject;

    private String fTopStackFrame;
    
    /**
     * Adapts a setup-reader Cpu to ICpu. Name, board, router and processor ID values come from the
     * Cpu. Subpath, bypassed and missing-driver are fixed to false, debuggable is fixed to true,
     * and endianness is null.
     */
    protected class ICpuDelegate implements ICpu
    {
        SystemSetupReader.Cpu cpu;
        String name;
        /**
         * The fully qualified name is computed once here through CPUWrapper.getFullPath and
         * cached, so later changes to the Cpu do not alter it.
         */
        ICpuDelegate(SystemSetupReader.Cpu x){cpu = x; name= new CPUWrapper(cpu).getFullPath();}
		@Override
		public String getFullyQualifiedName() {
			return name;
		}
		public String getBoardName() {
			return cpu.getBoardName();
		}
		public String getName() {
			return cpu.getName();
		}
		public boolean isSubpath() {
			return false;
		}

		public boolean isDebuggable() {
			return true;
		}

		public boolean isBypassed() {
			return false;
		}

		public boolean isMissingDriver() {
			return false;
		}

		public boolean isRouter() {
			return cpu.isRouter();
		}

		public long getProcessorID() {
			return cpu.getProcID().getProcessorID();
		}

		public long getFamily() {
			return cpu.getProcID().getFamily();
		}

		public long getSubFamily() {
			return cpu.getProcID().getSubFamily();
		}

		public long getRevision() {
			return cpu.getProcID().getRevision();
		}

		public long getType() {
			return cpu.getProcID().getType();
		}

		public ICpu.Endianness getEndianness() {
			return null;
		}

		@Override
		public ProcessorID getProcID() {
			return cpu.getProcID();
		}
        
    }

    public CCSDebugContext(ICCSDebugContexts parent, Object cpu)
    {
        fParent = parent;
        if (cpu instanceof ICpu){
        	fCpuInfo = (ICpu)cpu;
        } else if (cpu instanceof SystemSetupReader.Cpu){
        	fCpuInfo = new ICpuDelegate((SystemSetupReader.Cpu)cpu);
        }
        else {
        	fCpuInfo = null;
        }
    }

    @Override
    public ICCSDebugContexts getParentContainer()
    {
        return fParent;
    }

    @Override
    public ICpu getCpuInfo()
    {
        return fCpuInfo;
    }

    @Override
    public String getQualifiedCpuName(boolean isRegExp)
    {
        String name = fCpuInfo.getFullyQualifiedName();
        if (isRegExp)
        {
            // In regexp form, each slash becomes <fs> before PathUtils.quotePath, and the result
            // gets a <regexp> prefix. For example, a/b is quoted as a<fs>b behind that prefix.
            name = "<regexp>" + PathUtils.quotePath(name.replaceAll("/", "<fs>"));
        }
        return name;
    }

    @Override
    public void setProject(String project)
    {
        fProject = project;
    }

    @Override
    public String getProject()
    {
        return fProject;
    }

    @Override
    public void setTopStackFrame(String patten)
    {
        // Stored unchanged with no validation; null is accepted.
        fTopStackFrame = patten;
    }
    
    @Override
    public String getTopStackFrame()
    {
        return fTopStackFrame;
    }
}

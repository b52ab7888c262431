/*
 * Holds the CPU debug contexts for one launch configuration and target configuration path, and
 * filters or searches them for scripts. setContexts must run before any method that iterates,
 * because the array starts null. getContexts keeps contexts by processor type through a bit mask
 * of purposes. getNonDebuggableAndDebuggableContexts copies all of them. findDebugContext matches
 * slash-separated debug view paths against the launch name and the qualified CPU names.
 */
package com.ti.ccstudio.scripting.gss.internal;

import com.ti.ccstudio.scripting.gss.ICCSDebugContext;
import com.ti.ccstudio.scripting.gss.ICCSDebugContexts;
import com.ti.ccstudio.scripting.gss.IDebugContext;
import com.ti.ccstudio.system.ICpu;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CCSDebugContexts implements ICCSDebugContexts
{
    protected final IPath fTargetConfigPath;

    protected final String fLaunchConfigName;

    protected ICCSDebugContext[] fDebugContexts;

    /**
     * Purpose bits are combined into the mask for getContexts(long). justgiveme needs the 1L
     * literal because int shift counts wrap at 32.
     */
    final static long ctx_purpose_project = 1;
    final static long ctx_purpose_program = 1<<1;
    final static long ctx_purpose_execstep = 1<<2;
    final static long ctx_purpose_damem = 1<<3;
    final static long ctx_purpose_justgiveme = 1L<<63;

    public CCSDebugContexts(String launchConfigName, IPath targetConfigPath)
    {
        fTargetConfigPath = targetConfigPath;
        fLaunchConfigName = launchConfigName;
    }

    public void setContexts(ICCSDebugContext[] debugContexts)
    {
        fDebugContexts = debugContexts;
    }

    @Override
    public IPath getTargetConfigPath()
    {
        return fTargetConfigPath;
    }

    @Override
    public IPath getInitScriptPath()
    {
        // Always an empty path, whatever the launch.
        return new Path("");
    }

    @Override
    public String getLaunchConfigName()
    {
        return fLaunchConfigName;
    }

    @Override
    public ICCSDebugContext[] getContexts()
    {
        // The default mask is project, program and execstep. All three accept type <= 2, so
        // damem's looser bound of 4 never applies here.
        return getContexts(
                ctx_purpose_project|ctx_purpose_program|ctx_purpose_execstep);
    }
    
    private ICCSDebugContext[] getContexts(long ctx_purpose){
        List<ICCSDebugContext> ans = new ArrayList<ICCSDebugContext>(fDebugContexts.length);
        for (int i = 0; i < fDebugContexts.length; i++)
        {
            ICCSDebugContext ctx = fDebugContexts[i];
            // With the justgiveme bit set, every context is kept without reading its CPU.
            if ((ctx_purpose&ctx_purpose_justgiveme)!=0){
                ans.add(ctx);
            }
            else{
                boolean add = false;
                ICpu cpu = ctx.getCpuInfo();
                // Requires non-null CPU info and processor ID. Each later test runs only while add
                // is still false. For example, with a project|damem mask, a type 3 CPU fails
                // project but passes damem, because 3 <= 4.
                long type = cpu.getProcID().getType();
                if (!add && ((ctx_purpose&ctx_purpose_project)!=0)){
                    if (type <= 2){
                        add = true;
                    }
                }
                if (!add && ((ctx_purpose&ctx_purpose_program)!=0)){
                    if (type <= 2){
                        add = true;
                    }
                }
                if (!add && ((ctx_purpose&ctx_purpose_execstep)!=0)){
                    if (type <= 2){
                        add = true;
                    }
                }
                if (!add && ((ctx_purpose&ctx_purpose_damem)!=0)){
                    if (type <= 4){
                        add = true;
                    }
                }
                if (add){
                    ans.add(ctx);
                }
            }

        }
        // The result is a new array, so callers cannot change the stored contexts array through
        // it.
        return ans.toArray(new ICCSDebugContext[ans.size()]);
    }

    @Override
    public ICCSDebugContext[] getNonDebuggableAndDebuggableContexts()
    {
        // Copies every context in order with no filtering, so CPUs of any type are included.
        List<ICCSDebugContext> ans = new ArrayList<ICCSDebugContext>(fDebugContexts.length);
        for (int i = 0; i < fDebugContexts.length; i++)
        {
            ICCSDebugContext ctx = fDebugContexts[i];
            ans.add(ctx);
        }
        return ans.toArray(new ICCSDebugContext[ans.size()]);
    }

    @Override
    public IDebugContext[] findDebugContext(String[] debugViewFullPaths)
    {
        ArrayList<IDebugContext> ret = new ArrayList<IDebugContext>();

        for(String path : debugViewFullPaths)
        {
            // Nodes are separated by slash, and <fs> inside a node stands for a literal slash, the
            // same encoding that getQualifiedCpuName(true) produces.
            String[] nodes = path.split("/");
            if (nodes.length > 0)
            {
                String root = nodes[0].replace("<fs>", "/");
                // Prefix match: the first node only has to start with the launch name.
                if (root.startsWith(getLaunchConfigName()))
                {
                    if (nodes.length > 1)
                    {
                        String core = nodes[1].replace("<fs>", "/");
                        ICCSDebugContext[] potentialResults = 
                                getNonDebuggableAndDebuggableContexts();
                        for (ICCSDebugContext current : potentialResults)
                        {
                            // Under Non Debuggable Devices, the CPU sits in the third node. After
                            // the first swap, core no longer starts with that label, so the swap
                            // happens once. For example, launch/Non Debuggable Devices/cpuA
                            // compares cpuA with each qualified name.
                            if (core.startsWith("Non Debuggable Devices") 
                            		&& nodes.length > 2)
                            {
                                core = nodes[2].replace("<fs>", "/");
                            }
                            // Prefix match, so one core node can match every context whose
                            // qualified name it starts with.
                            if (core.startsWith(current.getQualifiedCpuName(false)))
                            {
                                // Matches found through several paths are added once, in
                                // first-found order.
                                if (!ret.contains(current))
                                {
                                    ret.add(current);
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret.toArray(new IDebugContext[0]);
    }
}

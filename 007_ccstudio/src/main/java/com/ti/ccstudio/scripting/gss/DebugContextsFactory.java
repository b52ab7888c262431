package com.ti.ccstudio.scripting.gss;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.internal.CCSDebugContext;
import com.ti.ccstudio.scripting.gss.internal.CCSDebugContexts;
import com.ti.ccstudio.system.setup.SystemSetupReader;
import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Factory class for creating Debug Contexts. </br></br>
 * <b>NOTE:</b> Debug Contexts are obtained based on configuration of CCS using
 * setup database. Hence, the ccxml file passed while creating debug context
 * should be the ccxml file used for any code development session.
 */
public class DebugContextsFactory {
    /*
     * Reader for connections and CPU in the user setup
     */
    protected SystemSetupReader gsSetupReader;
    /**
     * Lazily created by getInstance(); stays null until the first call, and a protected
     * constructor lets subclasses override the newDebugContext/newDebugContexts hooks.
     */
    private static DebugContextsFactory INSTANCE = null;

    /**
     * Default constructor.
     */
    protected DebugContextsFactory() {
        // The reader is bound to the setup database directory once, when the factory is built, so
        // later changes to that path do not reach an existing instance.
        gsSetupReader = new SystemSetupReader(PathManager.INSTANCE
                .getSystemSetupDatabaseDir().toString());
    }

    /**
     * Return the instance of factory class.
     * 
     * @return A reference to the instance of factory class.
     */
    public synchronized static DebugContextsFactory getInstance() {
        // The method is synchronized, so concurrent first calls still create only one factory.
        if (INSTANCE == null) {
            INSTANCE = new DebugContextsFactory();
        }
        return INSTANCE;
    }

    /**
     * Creates a new instance of Debug Contexts.
     * 
     * @param launchConfigName
     *            The name of the launch configuration. It need not exist when
     *            the entity is created.
     * @param targetConfigPath
     *            The path to target config file.
     * @return A reference to the debug contexts.
     */
    protected CCSDebugContexts newDebugContexts(String launchConfigName,
            IPath targetConfigPath) {
        // The name is trimmed here as well as by callers, so every contexts object stores it
        // without surrounding blanks.
        return new CCSDebugContexts(launchConfigName.trim(), targetConfigPath);
    }

    /**
     * Creates a new instance of Debug Context.
     * 
     * @param parent
     *            A reference to parent debug contexts.
     * @param cpu
     *            The cpu information.
     * @return A reference to the debug context.
     */
    protected CCSDebugContext newDebugContext(CCSDebugContexts parent,
            Object cpu) {
        return new CCSDebugContext(parent, cpu);
    }

    /**
     * Creates a debug contexts based on passed launch configuration name and
     * target configuration path.
     * 
     * @param launchConfigName
     *            The name of the launch configuration.
     * @param targetConfigPath
     *            The path to target configuration.
     * @return A reference to debug contexts (containing debug contexts
     *         corresponding to all the CPUs in target config file) based on
     *         passed in ccxml.
     * @throws ScriptingException
     *             If there is an error creating contexts.
     */
    public ICCSDebugContexts createContexts(String launchConfigName,
            IPath targetConfigPath) throws ScriptingException {
        // Any failure, including a null name or path, is wrapped as ScriptingException code 9000
        // with the cause kept.
        try {
            ArrayList<IDebugContext> contexts = new ArrayList<IDebugContext>();
            // create the collection of debug contexts
            CCSDebugContexts debugContexts = newDebugContexts(
                    launchConfigName.trim(), targetConfigPath);

            // get the list of CPUs
            List<Cpu> cpus = gsSetupReader.getListOfCpus(targetConfigPath
                    .toString(), true);

            // create a debug context per CPU
            Iterator<Cpu> it = cpus.iterator();
            while (it.hasNext()) {
                // Contexts are created in the order the reader returns CPUs; an empty CPU list
                // yields a contexts object with no entries rather than an error.
                Cpu cpu = it.next();
                contexts.add(newDebugContext(debugContexts, cpu));
            }

            // add the newly created debug contexts to the
            // collection
            debugContexts
                    .setContexts(contexts.toArray(new ICCSDebugContext[0]));

            return debugContexts;
        } catch (Exception e) {
            throw new ScriptingException(9000, e);
        }
    }

    /**
     * Creates a debug contexts containing debug contexts for all cpu
     * corresponding to the given project.
     * 
     * @param project
     *            The name of the project.
     * @return A reference to debug contexts.
     * @throws ScriptingException
     *             If the project is not accessible or the contexts cannot be
     *             created.
     */
    public ICCSDebugContexts createContexts(String project)
            throws ScriptingException {
        // findMember returns null for an unknown name; the later checks send both that case and
        // non-project resources to the "not accessible" error below.
        IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(
                project);
        if (res != null && res instanceof IProject) {
            IProject proj = (IProject) res;
            if (proj.isAccessible()) {
                IPath ccxmlFile = TargetConfigurationManager.INSTANCE
                        .getTargetConfigurationLocation(proj);
                try {
                    // Unlike the other overload, this path uses the OS-specific string form of the
                    // location.
                    List<Cpu> cpus = gsSetupReader.getListOfCpus(ccxmlFile
                            .toOSString(), true);

                    /*
                     * find matching target CPUs i.e., CPUs which match the
                     * target of the project
                     */
                    cpus = CCSUtil.findMatchingTargets(cpus, proj);

                    // create the collection of debug contexts
                    CCSDebugContexts debugContexts = newDebugContexts(project,
                            ccxmlFile);

                    // create a debug context per CPU
                    ArrayList<IDebugContext> contexts = new ArrayList<IDebugContext>();
                    // A null list from the match step falls out of the try block and ends in the
                    // "not accessible" error, not the "no compatible" one.
                    if (cpus != null) {
                        for (Iterator<Cpu> it = cpus.iterator(); it.hasNext();) {
                            Cpu cpu = it.next();
                            CCSDebugContext context = newDebugContext(
                                    debugContexts, cpu);
                            // save project name in context
                            context.setProject(project);
                            contexts.add(context);
                        }

                        // An empty match is an error here, while the other createContexts accepts
                        // zero CPUs.
                        if (contexts.size() == 0) {
                            // Thrown inside the try block, so the catch below wraps it again in a
                            // second ScriptingException with code 9000.
                            throw new ScriptingException(9000,
                                    "No compatible debug context for project '"
                                    + project + "'");
                        }

                        // add the newly created debug contexts to the
                        // collection
                        debugContexts.setContexts(contexts
                                .toArray(new ICCSDebugContext[0]));

                        return debugContexts;
                    }
                } catch (Exception e) {
                    throw new ScriptingException(9000, e);
                }
            }
        }
        // Reached for a missing, non-project or closed resource, and also when the matching step
        // returned null.
        throw new ScriptingException(9000, "Project '" + project
                + "' is not accessible.");
    }
}

package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSUtil;
import com.ti.ccstudio.debug.sourcelookup.CCSSourceLookupDirector;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.ccstudio.system.setup.SystemSetupReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * This class provides a convenient API for CCS launches to work with debug
 * launch configuration working copies. In particular, it provides methods to
 * manage launch configuration attributes. It basically extends {@link
 * CCSLaunchConfig} with the methods for attribute setting.
 * <P> All methods that modify attributes use no notifications (except asserts
 * as described in {@link #setValidate(boolean)}). The user is expected to call
 * {@link ILaunchConfigurationWorkingCopy#doSave doSave}  when appropriate.
 */
public class CCSLaunchConfigWorkingCopy extends CCSLaunchConfig
{
	/**Energia project nature**/
	private static String ENERGIA_PROJECT_NATURE = "com.ti.ccstudio.energia.sketchNature"; //$NON-NLS-1$
	/**Energia entry function**/
	private static String ENERGIA_ENTRY_FUNCTIKON = "setup"; //$NON-NLS-1$
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * Static, so these flags are shared by all instances and consumed by the next multi-CPU
	 * setBasedOnProject.
	 */
	static private boolean createLoadGroup = false;
	static private boolean loadGroupSync = false;	
    /**
     * If true, then verify arguments passed to the the functions in this class
     * and throw exceptions if an error discovered. If false, we assume the
     * calling code does all the error checking, so we do not duplicate the
     * effort.
     */
    boolean validate = true;

    /**
     * @param configWorkingCopy must not be null.
     */
    public CCSLaunchConfigWorkingCopy(ILaunchConfigurationWorkingCopy
            configWorkingCopy)
    {
        super(configWorkingCopy);
    }

    @Override
    public ILaunchConfigurationWorkingCopy getConfig()
    {
        // Safe cast because the only constructor takes a working copy.
        return (ILaunchConfigurationWorkingCopy)config;
    }

    /**
     * If validate is true (e.g., by default), then asserts that the value of
     * value of <code>IDebugUIConstants.ATTR_TARGET_CONFIG</code>
     * is not empty, that it refers to an existing file, and that the existing
     * file is a valid system setup file. (Note that it does not assert that
     * the system setup file containing a given CPU is not valid for a given
     * project.)
     * <p> {@inheritDoc}
     */
    @SuppressWarnings("nls")
	public void setTargetConfigFile(String targetConfigFile)
        throws LaunchValidationException
    {   	
    	setTargetConfigFile(targetConfigFile, false);
    }
    
    /**
     * If validate is true (e.g., by default), then asserts that the value of
     * value of <code>IDebugUIConstants.ATTR_TARGET_CONFIG</code>
     * is not empty, that it refers to an existing file, and that the existing
     * file is a valid system setup file. (Note that it does not assert that
     * the system setup file containing a given CPU is not valid for a given
     * project.)
     * <p> {@inheritDoc}
     */
    @SuppressWarnings("nls")
    public void setTargetConfigFile(String targetConfigFile, boolean scriptBased)
            throws LaunchValidationException
    {
        // Asserts fails if targetConfiLocationg does not exist;
        // Compare with DebugUITools.getTargetConfigFileNoFailValidation().
        if (validate)
            validateTargetConfigFile(targetConfigFile);

        // The path is stored before the CPUs are read, so fillDebuggerProperty, which calls
        // getTargetConfigFile, reads this new value.
        AttributeUtil.set(getConfig(),
                          "com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG",
                          targetConfigFile);
        ArrayList<SystemSetupReader.Cpu> cpus =
            TargetConfigurationManager.INSTANCE.getTargets(targetConfigFile);
        // Every CPU in the target config gets source lookup; debugger properties are filled only
        // for non-script launches.
        for (int i = 0; i < cpus.size(); i++)
        {
            // We generate a debugger properties file for each
            // CPU in the Debug View.
        	CPUWrapper cpu = new CPUWrapper(cpus.get(i));
            String         cpuName = cpu.getFullPath();
            String         isa = cpu.getISA();

            // Script-based launches skip generating debugger properties from the target config.
            if (!scriptBased)
            	fillDebuggerProperty(cpuName, isa);
            
            addSourceLookup(cpuName);
        }
    }
    
    public void setBasedOnProject(IProject project, boolean allowPrompt)
        throws LaunchValidationException
    {
        // allowPrompt false maps to no prompting, so more than one matching CPU becomes an error
        // instead of a dialog.
        setBasedOnProject(project, (allowPrompt) ? ID_PROMPT_SELECT_CPUS_INITIAL : 
            ID_PROMPT_SELECT_CPUS_DO_NOT_PROMPT);
    }

    /**
     * Sets on appropriate project specific launch configuration attributes
     * properly to make the CPU in the active Target Configuration file that
     * matches the given project and SourceLook to that CPU.
     * If there is more than one matching CPU, this function interacts with
     * user to get the CPU to use.
     * project attributes 
     * @param project Must not be null.
     * @param status The allowed values are ID_PROMPT_SELECT_CPUS_INITIAL
     *               (prompt only if matched more than one CPU), 
     *               ID_PROMPT_SELECT_CPUS_MATCHED (prompt if matched more than one CPU,
                     but start with previously selected ones, if any, selected. 
                     (Used when reselecting.)),
     *               ID_PROMPT_SELECT_CPUS_ALL (do not prompt by just returning all CPUs),
     *               ID_PROMPT_SELECT_CPUS_DO_NOT_PROMPT (return null if matched more than 
                     one CPU).
     * @throws LaunchValidationException if validate is true and something goes
     * wrong.
     * <p> Error checking depends upon <code>validate</code>, which see.
     */
    @SuppressWarnings("nls")
    void setBasedOnProject(IProject project, int status)
        throws LaunchValidationException
    {
    	setBasedOnProject(project, status, null);
    }
    
    /**
     * Sets on appropriate project specific launch configuration attributes
     * properly to make the CPU in the active Target Configuration file that
     * matches the given project and SourceLook to that CPU.
     * If there is more than one matching CPU, this function interacts with
     * user to get the CPU to use.
     * project attributes 
     * @param project Must not be null.
     * @param status The allowed values are ID_PROMPT_SELECT_CPUS_INITIAL
     *               (prompt only if matched more than one CPU), 
     *               ID_PROMPT_SELECT_CPUS_MATCHED (prompt if matched more than one CPU,
                     but start with previously selected ones, if any, selected. 
                     (Used when reselecting.)),
     *               ID_PROMPT_SELECT_CPUS_ALL (do not prompt by just returning all CPUs),
     *               ID_PROMPT_SELECT_CPUS_DO_NOT_PROMPT (return null if matched more than 
                     one CPU).
     * @param programPath path of the program to be set; if null, the
     * project's program substitution is used.
     * @throws LaunchValidationException if validate is true and something goes
     * wrong.
     * <p> Error checking depends upon <code>validate</code>, which see.
     */
    @SuppressWarnings("nls")
    void setBasedOnProject(IProject project, int status, String programPath)
        throws LaunchValidationException
    {
        // The target config name attribute may contain variable
        // so we need to resolve it first.
        String expr =
        		DynamicVariableResolver.getActiveOrDefaultTargetConfigExpression(project);
        // The unresolved expression is stored, not the substituted path, so the configuration
        // follows later changes of the active or default target config.
        AttributeUtil.set(getConfig(), "com.ti.ccstudio.debug.debugModel.ATTR_TARGET_CONFIG",
                            expr);
        String configLocationStr =
            DynamicVariableResolver.performStringSubstitution(expr);
        // The expression is stored before it is checked, so even when substitution yields nothing
        // the attribute keeps the unresolved expression; with validate false the code continues
        // with an empty location.
        if (configLocationStr == null || configLocationStr.length() == 0)
            throwNoActiveOrDefaultConfigFileError(project);

        // Assert fails if targetConfigLocation does not exist.
        if (validate)
            validateTargetConfigFile(configLocationStr);

        // These calls must come after optional validation of the
        // project and target config file because they throw exceptions
        // of their own.
        ArrayList<SystemSetupReader.Cpu> cpus = TargetConfigurationManager.INSTANCE.getTargets(configLocationStr);
        Device device = ProjectCoreUtils.getDevice(project);
        // With validate false a null device is not an error here; matching below still proceeds on
        // the project.
        if (device == null)
            throwError(LaunchValidationException.AttributeError.PROJECT_IS_NOT_DEVICE_SPECIFIC, project.getName());

        List<SystemSetupReader.Cpu> matched = CCSUtil.findMatchingTargets(
        			cpus, project);
        // When validate is false throwError returns normally, so an empty match list simply falls
        // through: none of the size branches run and only the mapped resource is set.
        if (matched.size() == 0)
        	throwError(LaunchValidationException.AttributeError.PROJECT_ISA_DOES_NOT_MATCH_ANY_CPU,
        			   project.getName());
        if (matched.size() == 1)
        {
        	setProject(project, new CPUWrapper(matched.get(0)), programPath);
        }
        // Only one of the size branches can run; a single match is applied without prompting,
        // whatever the status.
        if (matched.size() > 1)
        {
        	ICPUInfo[] chosen = null;
        	if (status != ID_PROMPT_SELECT_CPUS_DO_NOT_PROMPT)
        	{
        		ArrayList<ICPUInfo> wrappers = new ArrayList<ICPUInfo>();
        		for (int i = 0; i < matched.size(); i++)
        			wrappers.add(new CPUWrapper(matched.get(i)));
        		// project was already dereferenced above, so this null check never takes its null
        		// branch.
        		String projectName = (project != null) ? project.getName() : null;
        		chosen = chooseTarget(projectName, wrappers, status);
        	}
        	// With ID_PROMPT_SELECT_CPUS_DO_NOT_PROMPT, chosen stays null and this falls through
        	// to the "more than one CPU" error; when validate is false that error is silent, so no
        	// CPU gets a project but the mapped resource is still set below.
        	if (chosen != null)
        	{
        		for (int i = 0; i < chosen.length; i++)
        		 	setProject(project, chosen[i], programPath);
        		if (createLoadGroup)
        		{
        			GroupInfo groupInfo = createLoadGroupInfo("Group 1", //$NON-NLS-1$
        													chosen,
        													loadGroupSync);
        			setGroupInfo(groupInfo);
        			// The flags are static and reset only after a group was built, so a
        			// setCreateLoadGroup(true) call affects just the next multi-CPU selection that
        			// returns a choice, in any instance; if no choice is made or only one CPU
        			// matches, the flags stay set for a later call.
        			createLoadGroup = false;
        			loadGroupSync = false;
        		}
        	}
        	else
        	{
        		throwError(LaunchValidationException.AttributeError.PROJECT_ISA_MATCHES_MORE_THAN_ONE_CPU,
        				   project.getName());
        	}
        }
        getConfig().setMappedResources(new IResource[] {project});
    }

	public static void setCreateLoadGroup(boolean value)
	{
		createLoadGroup  = value;
	}

	public static void setLoadGroupSync(boolean value)
	{
		loadGroupSync  = value;
	}

	/**
     * @param project must not be null.
     * @param cpuWrapper Must not be null, and its name must end with either the
     * ISA or EXPLICITLY_SPECIFED_CPU_FILENAME_SUFFIX.
     * @param programPath if null, the project's program substitution is used.
     * @throws LaunchValidationException if validate is true and something goes
     * wrong
     * <p> The caller must have called the other setProjectXXX functions before
     * calling this because these other functions specify CCS to debugger
     * communication parameters as launch configuration attributes and other
     * functions make use of these attributes.
     */
    @SuppressWarnings("nls")
    public void setProject(IProject project, ICPUInfo cpuWrapper, String programPath)
        throws LaunchValidationException
    {
        String cpuName = cpuWrapper.getFullPath();
        String isa = cpuWrapper.getISA(); 
        String projectName = project.getName();
        
        setCPUSpecificStringAttribute(cpuName,
                "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT",
                projectName);
        // A null programPath falls back to the project's program substitution rather than clearing
        // the attribute.
        String programName = (programPath != null) ? programPath
        		: DynamicVariableResolver.getProgramSubstitution(project);
        setCPUSpecificStringAttribute(cpuName,
                "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM",
                programName);

        // Debugger properties and source lookup depend on the project attributes just written, so
        // those are set first.
        setProjectDebugProperties(cpuName, isa, project);
        addSourceLookup(project, cpuName);

        // Recorded last, after every other step has succeeded, so a thrown error leaves the CPU
        // out of the CPUs-with-project list.
        addCPUWithProject(cpuName, isa);
    }

    /**
     * @param cpuWrapper must not be null.
     * @throws LaunchValidationException if validate is true and something goes
     * wrong
     * <p> The caller must have called the other setProjectXXX functions before
     * calling this because these other functions specify CCS to debugger
     * communication parameters as launch configuration attributes and other
     * functions make use of these attributes.
     */
    @SuppressWarnings("nls")
    public void unsetProject(ICPUInfo cpuWrapper)
        throws LaunchValidationException
    {
        String cpuName = cpuWrapper.getFullPath();
        String isa = cpuWrapper.getISA();
        // The old project name is read before the attribute is cleared, because it is needed to
        // remove that project's source container.
        String oldProject = (String)getCPUSpecificAttribute(cpuName,
                "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT");
        setCPUSpecificStringAttribute(cpuName,
                "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT",
                null);
        setCPUSpecificStringAttribute(cpuName,
                "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM",
                null);

        // remove CCSProject specific debug properties
        unsetProjectDebugProperties(cpuName, isa);
        // A null new project removes the old container; what addProjectContainer does with null is
        // left to the director.
        changeProjectSourceContainer(null, oldProject, cpuName);

        removeCPUWithProject(cpuName, isa);
    }

    /**
     * Copies the project specific attributes of the first unmatched CPU to
     * each of the matching candidates.
     */
    public void adjustProjectSpecificData(CPUsWithProjectInfo cpusWithProjectInfo)
    {
    	// At least in Energia, where you can change the ISA, we may determine
    	// that another CPU now matches a project.  However, in this function,
    	// we really don't want to screw around with CPUs with no project
    	// associated with them (since we have not project files to use), and
    	// in this particular problem was used on the overview page, when we
    	// are still associating a CPU to a project, so associating another CPU
    	// to that project is just confusing; so we better off doing nothing if
    	// we are in such a situation.
    	if (cpusWithProjectInfo.getUnmatchedCPUs().size() == 0)
    		return;
    	// Every candidate gets the attributes of the first unmatched CPU only; other unmatched
    	// CPUs are ignored.
    	for (ICPUInfo current : cpusWithProjectInfo.getMatchingCandidates())
    	{
    		copyProjectSpecificAttributes(cpusWithProjectInfo.getUnmatchedCPUs().get(0), current);
    	}
    }

    /**
     * @param from Must not be null, and must have attributes associated with a
     * project.
     * @param to Must not be null
     */
    @SuppressWarnings("nls")
	private void copyProjectSpecificAttributes(ICPUInfo from, ICPUInfo to)
    {
    	IProject project = getProject(from);
    	// No project on the source CPU means nothing to copy, so the target is left untouched.
    	if (project == null)
    		return;
    	String projectName = project.getName();
        setCPUSpecificStringAttribute(to.getFullPath(),
                "com.ti.ccstudio.debug.debugModel.ATTR_PROJECT",
                projectName);
        String programName = (String)getCPUSpecificAttribute(from,
                "com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM");
        setCPUSpecificStringAttribute(to,
        		"com.ti.ccstudio.debug.debugModel.ATTR_PROGRAM",
        		programName);
        // Debugger properties are only set when the target CPU has none yet.
        try
        {
			String  debuggerProps = getDebuggerProperties(to);
	        // Existing debugger properties on the target are kept; only a CPU with none gets
	        // project defaults.
	        if (debuggerProps == null)
	        	setProjectDebugProperties(to.getFullPath(), to.getISA(), project);
	        // Failures here are swallowed, so the project and program attributes above stay set
	        // even if source lookup or properties fail.
	        addSourceLookup(project, to.getFullPath());
        }
        catch (LaunchValidationException e)
        {
        }
    }

    /**
     * Not very efficient, but the CPU list will be small, and it probably
     * better not to have memento kept in synch with working copy.
     */
    private void addCPUWithProject(String cpuName, String isa)
    {
        CPUsWithProjectInfo info = getCPUsWithProjectInfo(false);
        // The attribute is rewritten only when add reports a change, so a duplicate CPU leaves it
        // as is.
        if (info.add(cpuName, isa))
            setCPUsWithProjectInfo(info);
    }

    /**
     * Not very efficient, but the CPU list will be small, and it probably
     * better not to have memento kept in synch with working copy.
     */
    private void removeCPUWithProject(String cpuName, String isa)
    {
        CPUsWithProjectInfo info = getCPUsWithProjectInfo(false);
        // Removing an absent CPU reports no change and skips the write.
        if (info.remove(cpuName, isa))
            setCPUsWithProjectInfo(info);
    }

    /**
     * @param project Must not be null
     * @throws LaunchValidationException if fail to add a project container.
     */
    private void addSourceLookup(IProject project, String cpu)
        throws LaunchValidationException
    {
        try
        {
            CCSSourceLookupDirector director = getSourceLookupDirector();
            director.addProjectContainer(project, cpu);
            String memento = director.getMemento();
            // The memento and director id are written together so a reopened configuration can
            // rebuild the same director.
            AttributeUtil.set(getConfig(),
                    ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
                    memento);
            AttributeUtil.set(getConfig(),
                    ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID,
                    director.getId());
        } catch (CoreException e) {
            throwError(LaunchValidationException.AttributeError.SOURCE_LOOKUP_CANNOT_BE_SET, e);
        }
    }

    /**
     * @param groupInfo must not be null.
     */
    @SuppressWarnings("nls")
    public void setGroupInfo(GroupInfo groupInfo)
    {
        String memento = groupInfo.getMemento();
        AttributeUtil.set(getConfig(),
                "com.ti.ccstudio.debug.debugModel.ATTR_GROUP_LIST",
                memento);
    }

    /**
     *  Simply create a new groupInfo.
     */
    private GroupInfo createLoadGroupInfo(String loadGroupName, ICPUInfo[] cpuInfo, boolean synch)
    {
        return new GroupInfo(loadGroupName, cpuInfo, synch);
    }

    /**
     * @param info must not be null.
     */
    @SuppressWarnings("nls")
    public void setCPUsWithProjectInfo(CPUsWithProjectInfo info)
    {
        // An empty list gives a null memento, which removes the attribute, so removing the last
        // CPU clears it.
        String memento = (info.getCPUs().size() > 0) ?
            info.getMemento() : null;
        // A null memento does not create the attribute if there is not
        // at least one CPU to put in it.
        AttributeUtil.set(getConfig(),
                    "com.ti.ccstudio.debug.debugModel.ATTR_CPUS_WITH_PROJECT",
                    memento);
    }

    /**
     * @throws LaunchValidationException if fail to add a project container.
     */
    @SuppressWarnings("nls")
    private void addSourceLookup(String cpu)
        throws LaunchValidationException
    {
        try
        {
            CCSSourceLookupDirector director = getSourceLookupDirector();
            director.initCPUSpecificContanier(cpu);
            String memento = director.getMemento();
            AttributeUtil.set(getConfig(),
                    ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
                    memento);
            AttributeUtil.set(getConfig(),
                    ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID,
                    director.getId());
        } catch (CoreException e) {
            throwError(LaunchValidationException.AttributeError.SOURCE_LOOKUP_CANNOT_BE_SET, e);
        }
    }

    /**
     * Replace the directory with new project.
     */
    public void changeProjectSourceContainer(IProject newProject, String oldProject, String cpu)
        throws LaunchValidationException
    {
        try
        {
            CCSSourceLookupDirector director = getSourceLookupDirector();
            director.removeProjectContainer(oldProject, cpu);
            director.addProjectContainer(newProject, cpu);
            String memento = director.getMemento();
            AttributeUtil.set(getConfig(),
                    ILaunchConfiguration.ATTR_SOURCE_LOCATOR_MEMENTO,
                    memento);
            AttributeUtil.set(getConfig(),
                    ILaunchConfiguration.ATTR_SOURCE_LOCATOR_ID,
                    director.getId());
        } catch (CoreException e) {
            throwError(LaunchValidationException.AttributeError.SOURCE_LOOKUP_CANNOT_BE_SET, e);
        }
    }

    /**
     * Sets the config element types whose visibility in "Supported Devices"
     * tree view is <b>false</b>.
     * @param values may be empty or null, both cases mean all ConfigElementTypes
     * are visible.
     */
    @SuppressWarnings("nls")
    public void setHiddenConfigElementTypes(HashSet<ConfigElementType> values)
    {
        Set<String> answer = toElementTypes(values);
        // The default hidden set is passed alongside, so a value equal to the defaults can be
        // treated as the default by AttributeUtil.
        AttributeUtil.set(getConfig(),
                          "com.ti.ccstudio.debug.debugModel.ATTR_HIDE_CONFIG_ELEMENT_TYPES",
                          answer, toElementTypes(getDefaultHiddenConfigElementTypes()));
    }

    /**
     * Sets the config element types whose visibility in "Supported Devices"
     * tree view is <b>true</b>. This method is the inverse method of {@link
     * #setHiddenConfigElementTypes setHiddenConfigElementTypes}.
     * @param values may be empty, which means no ConfigElementTypes
     * are visible.
     */
    public void setVisibleConfigElementTypes(ConfigElementType[] values)
    {
        HashSet<ConfigElementType> types = new HashSet<ConfigElementType>(Arrays.asList(allConfigElementTypes));
        // Hidden types are the complement of the given visible ones; an empty array hides every
        // type.
        types.removeAll(Arrays.asList(values));
        setHiddenConfigElementTypes(types);
    }
    
    /**
     * @param values may be null, which gives an empty set
     * @return a modifiable set containing the names of all the values
     */
    public static Set<String> toElementTypes(HashSet<ConfigElementType> values)
    {
        if (values != null)
        {
            HashSet<String> answer = new HashSet<String>(values.size());
            for (Iterator<ConfigElementType> it = values.iterator(); it.hasNext();)
                answer.add(it.next().name());
            return answer;
        }
        // A fresh modifiable empty set, so callers may add to it.
        return new HashSet<String>(0);
    }

    /**
     * Use this method instead of
     * setCPUSpecificStringAttribute(ICPUInfo, String, String) when the
     * <code>ICPUInfo</code> object is not at hand.
     * @param cpuorISA if ends with
     * <code>EXPLICITLY_SPECIFED_CPU_FILENAME_SUFFIX</code>, it is assumed to
     * be a CPU. Otherwise it is assumed to be an ISA. The ser of characters
     * <code>EXPLICITLY_SPECIFED_CPU_FILENAME_SUFFIX</code> may not exist in an ISA,
     * so there is no chance for confusion.
     */
    private void setCPUSpecificStringAttribute(String cpuorISA, String attrName,
            String value)
    {
        AttributeUtil.set(getConfig(),
                makeAttributeComposite(cpuorISA, attrName),
                value);
    }

    private void setCPUSpecificStringAttribute(ICPUInfo cpuInfo,
            String attrName, String value)
    {
        AttributeUtil.set(getConfig(),
                makeAttributeComposite(cpuInfo, attrName),
                value);
    }

    /**
     * @param validate assertions are made only if validate is true (the default)
     * on the assignment to <code>value</code> as follows:
     * <ul>
     * <li>The given attribute value must not be null and must not have zero length</li>
     * <li>If an attribute value refers to a CPU in the active target config.
     * file (e.g., <code>com.ti.ccstudio.debug.debugModel.cpuName</code>),
     * then that CPU must exist in the active target config file.</li>
     * </ul>
     * The attribute value assignment is made regardless of whether validate is
     * true or false.
     * <p> When setting a Project attribute, there is no way to assert that a
     * matching a matching CPU exists. We can just check that we are setting
     * a project attribute.
     */
    public void setValidate(boolean validate)
    {
        this.validate = validate;
    }

    /**
     * @return true if error checking should be done.
     */
    public boolean getValidate()
    {
        return this.validate;
    }

    /**
     * @throws LaunchValidationException if validate is true
     */
    private void throwError(LaunchValidationException.AttributeError error,
        String errorString)
        throws LaunchValidationException
    {
        // With validate false every error is silently skipped and the caller continues as if it
        // succeeded.
        if (validate)
            throw new LaunchValidationException(error, errorString);
    }

    /**
     * @throws LaunchValidationException if validate is true
     */
    private void throwError(LaunchValidationException.AttributeError error,
        Throwable cause)
        throws LaunchValidationException
    {
        if (validate)
            throw new LaunchValidationException(error, cause);
    }

    private void throwNoActiveOrDefaultConfigFileError(IProject project)
        throws LaunchValidationException
    {
        // Same rule as throwError: no exception at all when validate is false.
        if (validate)
            throw new NoActiveOrDefaultConfigFileException(project);
    }
    
    /**
     * 
     * @param keyName the key to this property
     * @param isa the isa related to this property
     */
    private void fillDebuggerProperty(String keyName, String isa) 
    {   
    	LaunchConfigurationStore launchStore = new LaunchConfigurationStore();
    	DebugPropertiesStore store = new DebugPropertiesStore(launchStore);
    	
    	// Source and target are the same working copy, so the store reads and writes properties in
    	// place.
    	launchStore.setSource(getConfig()); 
    	launchStore.setTarget(getConfig());
    	
    	store.setPersistKeyName(keyName);    	
    	store.setInput(getTargetConfigFile(), keyName, isa);
    	// This path uses save2 and ignores failures, unlike setDebuggerProperty.
    	store.save2();
    	store.dispose();
    	
    }
    
    /**
     * @param keyName the key to this property
     * @param isa the isa related to this property
     * @param propertyName Must not be null.
     * @param value Must not be null. Its elements may be of types Integer, Boolean or String.
     * @throws LaunchValidationException if validate is true and something goes wrong
     */
    public void setDebuggerProperty(String keyName, String isa, String[] propertyName, 
    								Object[] value)
    	throws LaunchValidationException
    {			
    	LaunchConfigurationStore launchStore = new LaunchConfigurationStore();
    	DebugPropertiesStore store = new DebugPropertiesStore(launchStore);
    	launchStore.setSource(getConfig());
    	launchStore.setTarget(getConfig());
    	store.setPersistKeyName(keyName);    	
    	store.setInput(getTargetConfigFile(), keyName, isa);
    	// Pairs are applied up to the shorter array, so extra names or values are ignored.
    	for (int i = 0; i < (propertyName.length) && (i < value.length); i++)
    	{
	    	// A null value is passed on as a null String; values of any type other than String,
	    	// Boolean or Integer are skipped.
	    	if ((value[i] == null) || ((value[i] instanceof String)))
	    		store.setValue(propertyName[i], (String)(value[i]));
	    	else if (value[i] instanceof Boolean)
	    		store.setValue(propertyName[i], ((Boolean)value[i]).booleanValue());
	    	else if (value[i] instanceof Integer)
	    		store.setValue(propertyName[i], ((Integer)value[i]).intValue());
    	}
    	try
    	{
    		store.save();
    		store.dispose();
    	}
    	catch (IOException e)
    	{
    		// The store is disposed on both success and failure before any error is reported.
    		store.dispose();
    		if (validate)
    			throwError(LaunchValidationException.AttributeError.PROJECT_PROPERTY_CANNOT_BE_SET, e);
    	}
    }
    
    /**
     * Sets the value of debugger property with a CCSProject.
     * @param keyName Must not be null.
     * @param isa
     * @param project Must not be null.
     * @throws LaunchValidationException 
     */
    public void setProjectDebugProperties(String keyName, String isa, IProject project)
    	throws LaunchValidationException
    {
    	List<String>  names = new LinkedList<String>(Arrays.asList("ConnectOnStartup", 															
    															"IgnoreSoftLaunchFailures", 															
    															"EnableInstalledBreakpoint"));
    	List<Object>  values = new LinkedList<Object>(Arrays.asList(Boolean.TRUE, 														
																	Boolean.FALSE,														
																	Boolean.TRUE));
    	// Assembly-only projects get auto-run to a label turned off and an empty label name.
    	if (ProjectCoreUtils.isAssemblyOnly(project))
    	{
    		names.add("AutoRunToLabelOnRestart");
    		values.add(Boolean.FALSE);
    		names.add("AutoRunToLabelOnReset");
    		values.add(Boolean.FALSE);
    		names.add("AutoRunToLabelName");
    		values.add(EMPTY_STRING);
    	}
    	try {
			// An Energia project appends a second AutoRunToLabelName entry; as it comes later it
			// is applied after any empty name added above.
			if (project.hasNature(ENERGIA_PROJECT_NATURE))
	    	{
	    		names.add("AutoRunToLabelName");
	    		values.add(ENERGIA_ENTRY_FUNCTIKON);
	    	}
		} catch (CoreException e) {			
		}
    	setDebuggerProperty(keyName, isa, names.toArray(new String[names.size()]), values.toArray());
    }
    
    /**
     * Sets the debugger properties attribute of the given CPU.
     * @param cpuInfo Must not be null.
     * @param value may be null.
     */
    @SuppressWarnings("nls")
    public void setDebuggerProperties(ICPUInfo cpuInfo, String value)
    {
    	setCPUSpecificStringAttribute(cpuInfo, 
    			  "com.ti.ccstudio.debug.debugModel.ATTR_DEBUGGER_PROPERTIES", value);
    }
    
    /**
     * Resets the project specific debugger properties.
     * @param keyName Must not be null.
     * @param isa
     * @throws LaunchValidationException 
     */
    public void unsetProjectDebugProperties(String keyName, String isa)
    	throws LaunchValidationException
    {
    	// Unsetting only resets IgnoreSoftLaunchFailures to true; the other project properties
    	// keep their values.
    	setDebuggerProperty(keyName, isa,
    						new String[] {"IgnoreSoftLaunchFailures"},
    						new Object[] {Boolean.TRUE});
    }
    
    @SuppressWarnings("nls")
    public void clearDebuggerProperties(String cpuorISA)
    {
        setCPUSpecificStringAttribute(cpuorISA, 
                "com.ti.ccstudio.debug.debugModel.ATTR_DEBUGGER_PROPERTIES", null);
    }

    @SuppressWarnings("nls")
	public void setScriptVars(Map<String, String> vars) 
    {
    	ArrayList<String> nameValuePairs = new ArrayList<String>();
    	for (Map.Entry<String, String> entry : vars.entrySet()) 
    	{
			// Each entry is stored as "name=value"; a null value becomes the text "null" and map
			// order decides list order.
			String nameValue = entry.getKey() + "=" + entry.getValue();
			nameValuePairs.add(nameValue); 
		}
    	AttributeUtil.set(getConfig(),
                "com.ti.ccstudio.debug.debugModel.ATTR_LAUNCH_SCRIPT_VARS", nameValuePairs);
    }

    @SuppressWarnings("nls")
    public void setMRUProgram(String cpuorISA, String program)
    {
    	setCPUSpecificStringAttribute(cpuorISA, 
    			"com.ti.ccstudio.debug.debugModel.MRU_PROGRAM", program);
    }
}

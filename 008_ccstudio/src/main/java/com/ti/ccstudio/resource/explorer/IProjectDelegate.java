package com.ti.ccstudio.resource.explorer;

import org.eclipse.core.runtime.IPath;

/**
 * This interface provides a way for the Resource Explorer
 * to interoperate with the CCS's Project API without introducing
 * a direct dependency on the CCS project plug-in.
 */
public interface IProjectDelegate {
    /**
     * Method used by the Resource Explorer to import a CCS project
     * @param file the file path to use to import
     */
    void importProject(final IPath file);
    /**
	 * Method used by the Resource Explorer to create a CCS project
	 * @param deviceName the name of the device
	 * @param cpuName the name of the CPU
	 * @param script the script file name used to create the project
	 */
	public void createProject(final String deviceName, final String cpuName, final IPath script);

    /**
	 * Method used by the Resource Explorer to create a CCS project from an existing project
	 * @param projectSourceLocation path to source project
	 * @param newProjectName name of project to be created
	 * @param newProjectLocation path where new project will be created
	 */
	public void createProjectFromSpec(final IPath projectSourceLocation, final String newProjectName, final String newProjectLocation) ;

	/**
     * Method used by the Resource Explorer to build a CCS project
     * @param project the name of the CCS project to build
     */
    void buildProject(final String project);
 
	/**
     * Method used by the Resource Explorer to get a list of the
     * installed ISA architecture family support
     * @return an array of supported ISA architectures...example: arm, msp430
     */
    public String[] getIntalledISAFamily();

    /**
     * Method used by the Resource Explorer to get a list
     * of device variants supported for a given ISA architecture family
     * @param arch the architecture family name
     * @return an array
     */
    String[] getDeviceVariants(String arch);

    /**
     * Method used by the Resource Explorer to get a list of CCS projects
     * imported within CCS
     * @return a list of the imported project names
     */
    public String[] getImportedProjects();
    
    /**
     * Method used by the Resource Explorer to get a list of CCS projects
     * built within CCS
     * @return a list of the built project names
     */
    public String[] getBuiltProjects();
    
    /**
     * Method used by the Resource Explorer to get a list of the
     * available target configurations for a given device
     * @param deviceId the device to get the configurations for
     * @return an array of configuration names for the device
     */
    String[] getAvailableConnections(final String deviceId);

    /**
     * Method used by the Resource Explorer to get the selected
     * connection for a given CCS project
     * @param projectName the project name
     * @return the target configuration selected for the project name
     */
    String getConnection(final String projectName);

    /**
     * Method used by the Resource Explorer to set a particular
     * target configuration within a CCS project
     * @param projectName the project to configure
     * @param connectionName the target configuration for the project
     */
    void setConnection(final String projectName, final String connectionName);
    
	/**
     * Add a project listener
     * @param listener
     */
    void addProjectListener(final IProjectListener listener);

    /**
     * Remove a project listener
     * @param listener
     */
    void removeProjectListener(final IProjectListener listener);

    /**
     * Project listener interface
     */
    public interface IProjectListener {
        /**
         * Takes no arguments, so a listener learns only that something changed. To see what
         * changed, it has to query getImportedProjects(), getBuiltProjects() or getConnection()
         * again.
         */
        public void onProjectChanged();
    }


}

package com.ti.ccstudio.resource.explorer;

/**
 * This interface provides a way for the Resource Explorer
 * to interoperate with the CCS's Debug API without introducing
 * a direct dependency on the CCS debug plug-in.
 */
public interface IDebugDelegate {
    /**
     * Method used by the Resource Explorer to request that a
     * a CCS project be launched for debug
     * @param project the name of the CCS project to launch
     */
    public void debugProject(final String project);
    
    /**
     * Method used by the Resource Explorer to get the list of 
     * currently active/launched debug projects within CCS
     * @return an array of project names
     */
    public String[] getLaunchedProjects();
 
    /**
     * Add launch listener
     * @param listener
     */
    public void addLaunchListener(final ILaunchListener listener);

    /**
     * Remove launch listener
     * @param listener
     */
    public void removeLaunchListener(final ILaunchListener listener);
    
    /**
     * Launch listener interface
     */
    public interface ILaunchListener {
        /**
         * Carries no details, so a listener has to call getLaunchedProjects() again to learn the
         * current state.
         */
        public void onLaunchChanged();
    }
}

/*
 * Keeps the analysis solutions a provider has opened, grouped by session name, and drives them
 * through their lifecycle in response to profile metadata and target events. setProfileMetaData or
 * loadSolution registers a list under a name and fills it. The name is the CPU string for live
 * sessions, or the data file name otherwise. The list gets an already open solution with the
 * matching name, or one opened from the provider's solution file paths. The target callbacks look
 * that list up to halt, stop or run each solution, while closeSolution and dispose stop, reset and
 * close solutions through the shared SolutionManager.
 */
package com.ti.dvt.profileanalysisprovider;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.actions.SolutionAction;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.util.install.Install;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public abstract class AbstractProfileAnalysisProvider implements
		IProfileAnalysisProvider {
	/**
	 * Session name to the solutions loaded for it; each loadSolution call puts a fresh list under
	 * the name, replacing any list already stored there.
	 */
	private HashMap<String, ArrayList<Solution>> m_mapSolutions = null;


	public AbstractProfileAnalysisProvider()
    {
        super();
        m_mapSolutions = new HashMap<String, ArrayList<Solution>>();
    }



    protected void finalize() throws Throwable 
    {
        super.finalize();
        dispose();
    }



    /**
     * Stops, resets and closes every solution of every session, then clears and drops the map; a
     * second call does nothing because of the null check.
     */
    public void dispose()
    {
        if (m_mapSolutions != null)
        {
            Collection<ArrayList<Solution>> caSolutions = m_mapSolutions.values();
            if (caSolutions != null)
            {
                for (ArrayList<Solution> aSolutions : caSolutions)
                {
                    closeSolutions(aSolutions);
                }
            }
            m_mapSolutions.clear();
            m_mapSolutions = null;
        }
    }



    /**
     * Enabled metadata with a CPU loads and configures a live session; without a CPU it needs a
     * data file name, then loads and configures that file session and starts its solutions.
     * Metadata with neither a CPU nor a file name is ignored.
     */
    public void setProfileMetaData(IDECPUProfileMetaData metaData)
    {    	
        IDECPU   ideCPU = metaData.getCPU();

        // Disabled metadata closes the solution keyed by the CPU name, or by the file name in file mode.
        if (metaData.getEnabled())
        {
        	if (ideCPU != null)
            {
                String   sessionName = ideCPU.toString();
                
                loadSolution(sessionName);
                configureLive(metaData);
            }            
            else
            {
                String   profileDataFileName = metaData.getProfileDataFileName();

                if (profileDataFileName != null)
                {
                    loadSolution(profileDataFileName);
                    configureFile(metaData);
                    
                    // Only the file branch starts solutions here; live solutions are started later
                    // by targetRunning.
                    for (Solution s : getSolutions(profileDataFileName))
                    {
                        if (s != null && (false == s.isRunning()))
                        {
                    		// Boolean.valueOf yields false when the property is unset, so jobs are
                    		// scheduled unless scripting is set to true.
                    		if (!Boolean.valueOf(System.getProperty("scripting")))
                        	SolutionAction.scheduleJobs(s.getDataModel());
                            s.run();
                        }
                    }
                }
            }
        }
        else
        {
            closeSolution(ideCPU != null ? ideCPU.toString() : metaData.getProfileDataFileName());
        }
    }



    /**
     * Stops each running solution, resets it only if it then reports not running, closes it in
     * SolutionManager and empties the list; a null list or null entries are skipped.
     */
    public static void closeSolutions( ArrayList<Solution> aSolutions )
    {
        if (aSolutions != null)
        {
            for (Solution s : aSolutions)
            {
                if (s != null)
                {
                    if (s.isRunning())
                    {
                        s.stop();
                    }
                    if (false == s.isRunning())
                    {
                    	if (!Boolean.valueOf(System.getProperty("scripting")))
                    	SolutionAction.resetJobs(s.getDataModel());
                        s.reset();                
                    }
                    SolutionManager.getDefault().closeSolution(s);
                }
            }
            aSolutions.clear();
        }
    }



    /**
     * Returns the session's solutions as a new array, or an empty array for an unknown name, so
     * callers do not get null.
     */
    public Solution[] getSolutions( String sessionName )
    {
    	if (m_mapSolutions.get(sessionName) != null)
    	{
    		return m_mapSolutions.get(sessionName).toArray(new Solution[0]);    	
    	}
    	else
    	{
    		return new Solution[0];    		
    	}
    }
 


    /**
     * Flattens all sessions' lists into one array in HashMap iteration order, which is
     * unspecified.
     */
    public Solution[] getSolutions()
    {    	
        ArrayList<Solution> solutions = new ArrayList<Solution>();
        for (ArrayList<Solution> solArray : m_mapSolutions.values())
        {
            solutions.addAll(solArray);
        }
        return solutions.toArray(new Solution[0]);
    }



    /**
     * Adds at most one solution for the name, called name + SESSION_NAME_SEPARATOR + the concrete
     * class's simple name, so each provider class gets its own solution per session.
     */
    protected void loadSolution(String   name)
    {
        ArrayList<Solution>     solutions = new ArrayList<Solution>();
        
        // The list is mapped before filling, so the name is registered even when no solution is
        // found or opened.
        m_mapSolutions.put(name, solutions);
        
        Solution s = null;
        String   solutionRootName = this.getClass().getSimpleName(); 
        String   solutionName = name + ProfileAnalysisManager.SESSION_NAME_SEPARATOR + solutionRootName;
        int solIndex = SolutionManager.getDefault().findSolution(solutionName);
        
        // Reuse an already opened solution of the same name if there is one
        if (solIndex >=0)
        	s = SolutionManager.getDefault().getSolution(solIndex);

        if (s == null)
        { 	
	        String[] aSolutionPaths = getSolutionFilePaths();
	        if (aSolutionPaths != null)
	        {
		        // Each path is opened in turn but s keeps only the last result, so with several
		        // paths only the last opened solution is stored.
		        for (String solutionPath : aSolutionPaths)
		        {		
			    	// Paths are appended to the DVT install directory, or used as given when that
			    	// is null.
			    	String	binPath = Install.getDVTDirectory();
			        if (binPath == null)
			        {
			        	binPath = new String("");
			        }
					binPath = binPath + solutionPath;
					s = SolutionManager.getDefault().openSolution(binPath);
		        }                
	        }
        }

        if (s != null)
        {
	        solutions.add(s);
	        // Naming the solution this way lets a later findSolution with the same name reuse it.
	        s.setName(solutionName);
        }
    }

    
    
    /**
     * Removing the entry first makes later getSolutions calls for the name return an empty array;
     * an unknown name gives null, which closeSolutions ignores.
     */
    protected void closeSolution(String   name)
    {
        ArrayList<Solution> aSolutions = m_mapSolutions.remove(name);

        closeSolutions(aSolutions);
   }  

    public void debugSessionAttached(String sessionName) {
		if (sessionName == null) {
			loadSolution(sessionName);
		}
	}

	public void debugSessionDetached(String sessionName) {
		if (sessionName != null) {
			closeSolution(sessionName);
		}
	}

	/**
	 * Stops every solution of the session and resets its jobs, but does not reset the solution
	 * itself; they stay stopped until targetRunning runs them again.
	 */
	public void targetRestart(String sessionName) {
		Solution[] solutions = getSolutions(sessionName);
		if (solutions != null && solutions.length != 0) {
			for (Solution s : solutions) {
				if (s != null) {
					s.stop();
					if (!Boolean.valueOf(System.getProperty("scripting")))
					SolutionAction.resetJobs(s.getDataModel());
				}
			}
		}
	}

	/**
	 * First halts all running solutions, then runs every one not running, so all of the session's
	 * solutions end up restarted together.
	 */
	public void targetRunning(String sessionName) {
		Solution[] solutions = getSolutions(sessionName);
		if (solutions != null && solutions.length != 0) {
			for (Solution s : solutions) {
				if (s != null) {
					if (s.isRunning())
						s.halt();
				}
			}
			for (Solution s : solutions) {
				if (s != null) {
					if (false == s.isRunning()) {
						if (!Boolean.valueOf(System.getProperty("scripting")))
						SolutionAction.scheduleJobs(s.getDataModel());
						s.run();
					}
				}
			}
		}
	}

	/**
	 * Halts running solutions and leaves stopped ones and their jobs untouched.
	 */
	public void targetHalted(String sessionName) {
		Solution[] solutions = getSolutions(sessionName);
		if (solutions != null && solutions.length != 0) {
			for (Solution s : solutions) {
				if (s != null) {
					if (s.isRunning())
						s.halt();
				}
			}
		}
	}
}

package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.BaseTempStorageManager;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.XMLSerializer;
import com.ti.dvt.datamodel.ui.RtaPlugin;

import java.beans.ExceptionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The Solution manager manages life-cycle of a solution.
 * 
 * By default only a single solution is kept open; multiple
 * solutions can be allowed with setAllowMultiple.
 * 
 * The list of opened solutions and the active solution are persisted
 * on shut down and restored on start up.
 */
public class SolutionManager implements PropertyChangeListener {
    /**
     * Eager singleton: the constructor, and with it SaveJob creation, runs when the class is
     * loaded.
     */
    private static SolutionManager smgr = new SolutionManager();
    private static boolean allowMultiple = false;
    private ArrayList<Solution> solutions;   // all opened solutions
    /**
     * -1 means there is no active solution.
     */
    private int activeSolIndex = -1;     // current active solution
    private PropertyChangeSupport solutionListeners; // support solution property change
    private PropertyChangeSupport propertyChangeListeners; // support solution manager property change
    private boolean restoreEnabled = true;
    private boolean startedUp = false;
    private SaveJob saveJob;
    private BaseTempStorageManager tempStorageMgr;
    
    public void addSolutionListener(PropertyChangeListener listener) {
        solutionListeners.addPropertyChangeListener(listener);
    }
    
    public void removeSolutionListener(PropertyChangeListener listener) {
        solutionListeners.removePropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeListeners.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeListeners.removePropertyChangeListener(listener);
    }
    
    /**
     * Relays events from solutions, which register this manager in createSolution, to the solution
     * listeners; other sources are ignored.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() instanceof Solution) {
            solutionListeners.firePropertyChange(event);
        }
    }

    public int getActiveSolIndex() { return activeSolIndex; }
    /**
     * Fires "activeSolIndex" only on a real change to a valid index or -1; other values are
     * ignored. Also marks start-up done so getActiveSolution does not later restore state over an
     * explicit choice.
     */
    public void setActiveSolIndex(int index) {
        if (index==activeSolIndex)
            return;
        if (isValidIndex(index) || index==-1) {
            int oldIndex = activeSolIndex;
            activeSolIndex = index;
            propertyChangeListeners.firePropertyChange("activeSolIndex", oldIndex, activeSolIndex);
        }
        if (!startedUp)
            startedUp = true;
    }
    
    /**
     * With the "scripting" property true or no plugin, neither the save job nor temp storage is
     * created.
     */
    public SolutionManager() {
        solutions = new ArrayList<Solution>();
        solutionListeners = new PropertyChangeSupport(this);
        propertyChangeListeners = new PropertyChangeSupport(this);

        // Don't want to initialize the temp storage folder in script mode.
        String property = System.getProperty("scripting");
        boolean isScripting = false;
        if( property != null){
            isScripting = Boolean.valueOf(property);
        }
        if( !isScripting && (RtaPlugin.getDefault() != null) ){

            if (saveJob == null)
                saveJob = new SaveJob();
            else
                saveJob.init();
            
            // Create the temp file manager.
            try {
                tempStorageMgr = new BaseTempStorageManager(getDefaultTempDirPath()); 
                DataModel.setTempStorageManager(tempStorageMgr);
            } catch (IOException e) {
                // If the temp directory cannot be set up, data models get no temp storage manager.
                DataModel.setTempStorageManager(null);
            }
        }
    }
    
    private String getDefaultTempDirPath(){
        String dir = RtaPlugin.getDefault().getPreferenceStore().
                getString("tempDirectory");
        return dir;
    }
    
    public void startUp() {
        if (Boolean.valueOf(System.getProperty("scripting")) || RtaPlugin.getDefault()==null) 
            return;
        restoreState();
        startedUp = true;
    }

    /**
     * Stop the save job and persist the list before closeAll empties it.
     */
    public void shutDown() {
        if (Boolean.valueOf(System.getProperty("scripting")) || RtaPlugin.getDefault()==null) 
            ;   // do nothing
        else {
            if (saveJob != null)
                saveJob.terminate();
            saveState();
        }
        closeAll(true);
        
        // Release the temporary storage
        if( !Boolean.valueOf(System.getProperty("scripting")) && RtaPlugin.getDefault() != null
                && tempStorageMgr != null ){
            tempStorageMgr.close();
        }
    }
    
    public static SolutionManager getDefault() { return smgr; }
    
    /**
     * The first call triggers start-up, which restores the persisted solutions.
     */
    public Solution getActiveSolution() {
        if (!startedUp) {
            startUp();
        }
        return getSolution(activeSolIndex); 
    }
    public String getActiveSoltionPath() {
        Solution activeSolution = getActiveSolution();
        return (activeSolution==null? "" : activeSolution.getPath());
    }
    
    /**
     * Converts a relative filename to an absolute path based on the
     * path of the active solution.
     * @param fileName  filename to be converted
     * 
     * @return Solution Path + Filename, or the filename unchanged if it is
     *         already absolute or there is no active solution path
     */
    @Deprecated
    public String findAbsoluteFileName(String fileName) {
    	// Treated as absolute if it has a colon (drive letter), a UNC prefix or a leading slash.
    	// E.g. "a.bin" with active path "C:\p" gives "C:\p" + File.separator + "a.bin".
    	if (( fileName.indexOf(":") == -1) && (!fileName.startsWith("\\\\")) && (!fileName.startsWith("/"))) {
            String activeSolutionPath = getActiveSoltionPath();
            if (activeSolutionPath.equals("")) return fileName;
            String newFileName = new StringBuffer(activeSolutionPath).
                append(File.separator).append(fileName).toString();
            return newFileName;
        } else
            return fileName;
    }


    @Deprecated
    public String findAbsoluteFileName(String fileName, DataModel datamodel) {
        if (fileName == null || fileName.length()==0)
            return fileName;
        if (datamodel == null)
            return getDefault().findAbsoluteFileName(fileName);
            
        // First try to find the absolute file (relative to datamodel)
        String absFileName = datamodel.findAbsoluteFileName(fileName);
        
        // If not found, then search the solution manager.
        if (absFileName == null || 
            !((absFileName.indexOf(":") != -1) || (absFileName.startsWith("\\\\")) || (absFileName.startsWith("/")))) {
            absFileName = getDefault().findAbsoluteFileName(fileName);
        }
        return absFileName;
    }

    
    /**
     * Case-insensitive, first match wins; unnamed solutions are skipped and null or no match gives
     * -1.
     */
    public synchronized int findSolution(String name) {
        if (name == null)
            return -1;
        for(int i = 0; i < solutions.size(); i++) {
            String solutionName = solutions.get(i).getName();
            if (solutionName==null)
                continue;
            if (solutionName.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Makes the solution at the given index active.
     * @return the active solution, or null if the index is invalid
     */
    public Solution selectSolution(int index) {
        if (isValidIndex(index)) {
            setActiveSolIndex(index);
            return getActiveSolution();
        }
        return null;
    }
    
    /**
     * @return int  number of opened solutions
     */
    public synchronized int getNumSolution() {
        return solutions.size();
    }
    /**
     * Returns the Solution specified by its index
     */
    public synchronized Solution getSolution(int index) {
        if (isValidIndex(index))
            return solutions.get(index);
        return null;
    }

    /**
     * Creates a new solution and opens it from the given file.
     * @param filename  the solution file
     * @return Solution, or null if the file was not found
     */
    public Solution openSolution(String filename) {
    	return openSolution(filename, false);
    }
    /**
     * createSolution makes the new solution active before it is opened; if the file is missing it
     * is removed and the previous index is restored, which setActiveSolIndex only accepts if still
     * valid.
     */
    public synchronized Solution openSolution(String filename, boolean skipViews) {
    	int currentActive = getActiveSolIndex();
    
    	Solution s = createSolution(filename);
    	try {
    		s.open(filename, skipViews);
    	} catch (FileNotFoundException e) {
            solutions.remove(s);
            setActiveSolIndex(currentActive);
            s = null;
        }
    	return s;
    }
    
    /**
     * Closes the solution at the given index.
     * 
     * @param index	the index of the solution to close
     */
    public void closeSolution(int index) {
    	close(index, false);
    }
    public synchronized void closeSolution(Solution solution) {
        closeSolution(solution, true);
    }
    /**
     * Matches by identity, not by name, and closes only the first match.
     */
    public synchronized void closeSolution(Solution solution, boolean closeViews) {
    	for( int i=0; i<solutions.size(); i++ ) {
            if( solutions.get(i) == solution ) {
            	close(i, false, closeViews);
            	
            	break;
            }
    	}     
    }
    
    /**
     * Creates a new solution in solution list and makes it active.
     * Unless multiple solutions are allowed, all opened solutions are closed first.
     * @param name of solution
     * @return Solution, or null if it could not be added
     */
    public synchronized Solution createSolution(String name) {
        // Unless multiple solutions are allowed, all open solutions are fully closed first; the
        // new one is appended and becomes active.
        Solution s = new Solution();
    	s.init(name);
    	if( !allowMultiple )
    	    closeAll(false); // close all solutions opened currently.
    	if( solutions.add(s) ) {
            s.addPropertyChangeListener(this);
            setActiveSolIndex(solutions.size()-1);
    	} else
    	    s = null;
        return s;
    }
    
    public boolean canOpenMultiSolution() {
        return allowMultiple;
    }
    public void setAllowMultiple(boolean flag) {
        allowMultiple = flag;
    }

    public void exceptionThrown(Exception e) {
    }
    
    /**
     * Inner class to save states of the solutions by keeping a list of 
     * opened solutions and the active solution.
     */
    public static class PersistState implements ExceptionListener {
        private boolean rwOK = true;
        public String defaultSolution;
        public ArrayList<String> openedSolutions;
        
        public PersistState() {
            // Kept non-null so the default name can be passed on as read.
            defaultSolution = new String("");        // init with empty string (not null!)
            openedSolutions = new ArrayList<String>();
        }
        /**
         * The state file lives in the plugin's state location; there is none in scripting mode or
         * without the plugin.
         */
        public static String getFileName() {
			if (Boolean.valueOf(System.getProperty("scripting")) || RtaPlugin.getDefault()==null) 
				return null;
			return RtaPlugin.getDefault().getStateLocation().toOSString() + File.separator + "SolutionMgr.xml";
        }
        public String getDefaultSolution() { return defaultSolution; }
        public void setDefaultSolution(String defaultSolution) { this.defaultSolution = defaultSolution; }
        public ArrayList<String> getOpenedSolutions() { return openedSolutions; }
        public void setOpenedSolutions(ArrayList<String> openedSolutions) { this.openedSolutions = openedSolutions; }
        public void exceptionThrown(Exception e) {
            rwOK = false;
        }
        /**
         * XMLEncoder reports write errors through exceptionThrown instead of throwing; on any
         * error the file is deleted and false returned.
         */
        public boolean save() {
			rwOK = true;
			String filePath = getFileName();
			if (filePath==null)
				return false;
			File file = new File(filePath);
            if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					return false;
				}   
            }
            XMLEncoder e;
            OutputStream sout = null;
            try {
                sout = new BufferedOutputStream(new FileOutputStream(file));
            } catch (FileNotFoundException fnf) {
               throw new RuntimeException();    
            }
            e = new XMLEncoder(sout);
            e.setExceptionListener(this);
            e.writeObject(this);
            e.close();
            if (!rwOK) {
                file.delete();
                return false;
            }
            return true;
        }
        /**
         * A missing file, as on first run, or content that is not a PersistState gives null.
         */
        public static PersistState load() {
			String filePath = getFileName();
			if (filePath==null)
				return null;
			File file = new File(filePath);
            InputStream sin = null;
            try {
                sin = new BufferedInputStream(new FileInputStream(file));
            } catch (FileNotFoundException fnf) {
                // It may be the first time for the application but that's
                // fine, just return null;
                return null;
            }
            byte[] xml = XMLSerializer.check(sin, null, PersistState.class.getName());
            if (xml == null)
                return null;
            XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml));
            Object robj;
            try {
                robj = d.readObject();
            } catch (RuntimeException ex) {
                return null;
            } finally {
                d.close();
            }
            if ( robj==null || !(robj instanceof PersistState) )
                return null;
            return (PersistState)robj;
        }
    }
    
    /**
     * Records absolute names of all open solutions, with the active one as the default.
     */
    public synchronized void saveState() {
        if (!restoreEnabled)
            return;
        if (Boolean.valueOf(System.getProperty("scripting")) || RtaPlugin.getDefault()==null) 
            return;
        PersistState states = new PersistState();
        Solution sol = getActiveSolution();
        if (sol != null)
            states.setDefaultSolution(getActiveSolution().getAbsoluteName());
        int numSol = solutions.size();
        for(int i = 0; i < numSol; i++) {
            sol = solutions.get(i);
            if (sol != null)
                states.getOpenedSolutions().add(sol.getAbsoluteName());
        }
        states.save();
    }

    private synchronized void close(int idx, boolean dmOnly) {
    	close( idx, dmOnly, true );
    }
    /**
     * Closes the solution, then drops it from the list; an active solution after it stays active
     * at its shifted index. If the old active index is now out of range, the first remaining
     * solution becomes active, or -1 when none remain.
     */
    private synchronized void close(int idx, boolean dmOnly, boolean closeViews) {
    	if ( !isValidIndex(idx) )
    		return;
        int currentActive = getActiveSolIndex();
        Solution sol = solutions.get(idx); 
        if (dmOnly)
            sol.clearDataModel();
        else
            sol.close( closeViews );

        solutions.remove(idx);

        // Keep the same solution active when the list shifts below it;
        // otherwise pick a new active solution if the previous one is no longer valid
        if (idx < currentActive) {
            setActiveSolIndex(currentActive-1);
        } else if (!isValidIndex(currentActive)) {
            if (solutions.size()>0) {
                setActiveSolIndex(0);
            } else {
                setActiveSolIndex(-1);
            }
        }
    }
    /**
     * Always closes index 0 because the list shifts down after each removal; the active index is
     * then reset without firing an event.
     */
    private synchronized void closeAll(boolean dmOnly) {
        int numSol = solutions.size();
        for(int i = 0; i < numSol; i++) {
            close(0, dmOnly);
        }
        activeSolIndex = -1;
        if (solutions.size()!=0)
            throw new RuntimeException();
    }

    /**
     * Replaces the open list with the persisted one; views are skipped and missing files are
     * dropped. The default is matched by name without regard to case.
     */
    public synchronized void restoreState() {
        if (!restoreEnabled)
            return;
        if (Boolean.valueOf(System.getProperty("scripting")) || RtaPlugin.getDefault()==null) 
            return;
        PersistState states = PersistState.load();
        if (states==null)
            return;
        closeAll(false);
        for(int i = 0; i < states.getOpenedSolutions().size(); i++) {
            String sname = states.getOpenedSolutions().get(i);
            if (sname != null) {
                Solution sol = createSolution(sname);
                try {
                    sol.open(sname, true);
                } catch (FileNotFoundException e) {
                    solutions.remove(sol);
                    sol = null;
                }
            }
        }
        String defaultSol = states.getDefaultSolution();
        int idx = findSolution(defaultSol);
        if (isValidIndex(idx))
            selectSolution(idx);
    }

    private synchronized boolean isValidIndex(int index) {
        if (index>=0 && index<solutions.size())
            return true;
        return false;
    }
}

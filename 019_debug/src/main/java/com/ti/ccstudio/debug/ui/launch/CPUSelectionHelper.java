package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;
import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.launch.CPUWrapper;
import com.ti.ccstudio.system.setup.SystemSetupReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * CPU Selection helper class for MainLaunchTab
 * 
 * Manages selected CPU (or CPU Group (ISA)) and currently visible CPU /
 * CPUGroup names Provides switchable selected CPU or CPUGroup mode Manages
 * visibility wrt GroupBy switch
 * 
 */
class CPUSelectionHelper
{
    /**
     * Call-back interface to UI object that owns instances of this class
     */
    interface CPUSelectionHelperOwner
    {
        /**
         * Inform owner that state of UI has changed
         */
        public void setDirty(boolean isDirty);
    
        /**
         * Inform owner that there is a new target database name to be acted on
         */
        public void onNewValidTargetDBName();
    
        /**
         * Inform owner that there is no longer a valid target database name
         */
        public void onInvalidTargetDBname();
    }

    // Delegate object
    CPUSelectionHelperOwner owner;
    
    /**
     * Starts empty rather than null, so length checks work before any target database has been
     * read.
     */
    CPUWrapper[] filteredCPUList = new CPUWrapper[0];
    /**
     * Null means no mode has been chosen yet, for example after the CPU list changes; the query
     * methods then report no CPUs or groups.
     */
    Boolean groupOn; // can be true, false, null
    CPUWrapper selectedCPU;
    ArrayList<String> groupNames;
    String selectedGroup;
    ArrayList<String> cpuNames;
    /**
     * Holds the last applied selection and is updated only in applySelectedCPU when the selection
     * is dirty.
     */
    String persistedCPUorGroup = "";
    boolean selectedCPUDirty;
    String targetDBPath = "";
    boolean isTargetDBPathValid = false;
    
    /***************************************************************************
     * Constructor
     **************************************************************************/
    CPUSelectionHelper(CPUSelectionHelperOwner ownerIn)
    {
        owner = ownerIn;
    }

    /***************************************************************************
     * Chooses the CPU or group to select.
     * 
     * In group mode: the group named idealCPUorGroup if it exists, otherwise
     * the first group.
     * 
     * In CPU mode:
     * 1. (optional) if idealCPUorGroup is not a visible CPU in fromConfig,
     *    the first visible CPU
     * 2. if no name is given, the currently selected CPU
     * 3. the CPU with the chosen name if it exists, otherwise the first CPU
     * 
     * "visible" means the CPU is debuggable and not excluded from view in the config.
     * 
     * The selection is marked dirty when the chosen name differs from the
     * requested one.
     **************************************************************************/
    void updateSelectedCPUorGroup(String idealCPUorGroup, boolean newGroupOn, boolean selectVisibleCPU, ILaunchConfiguration fromConfig)
    {
        String attributeValue = idealCPUorGroup;
        String requestedValue = idealCPUorGroup;
        String attributeFinalValue = "";
        int indexSelected;
        int i;
        // An empty list clears every selection and sets the mode back to null; attributeFinalValue
        // stays "", so the dirty flag follows only from whether a name was requested.
        CPUWrapper[] newCPUlist = getFilteredCPUList();
        if (newCPUlist.length == 0)
        {
            selectedCPU = null;
            groupNames = null;
            selectedGroup = null;
            groupOn = null;
        }
        else
        {
            // Group names are rebuilt from the CPU list in first-seen order, each ISA once; for
            // example ISAs A, B, A give groups [A, B].
            if (groupNames == null)
            {
                // cache of groupNames gets cleared when Target path changes
                // if we're here, it is because our cache has been cleared.
                HashSet<String> isas = new HashSet<String>();
                groupNames = new ArrayList<String>();
                for (i=0; i<filteredCPUList.length; ++i)
                {
                    String isa = filteredCPUList[i].getISA();
                    if(!isas.contains(isa))
                    {
                        isas.add(isa);
                        groupNames.add(isa);
                    }
                }
            }
            
            if (newGroupOn)
            {
                // An unknown or empty name falls back to the first group.
                indexSelected = groupNames.indexOf(idealCPUorGroup);
                if (indexSelected >= 0)
                    selectedGroup = groupNames.get(indexSelected);
                else if (groupNames.size() > 0)
                    selectedGroup = groupNames.get(0);
                else
                    selectedGroup = "";
                attributeFinalValue = selectedGroup;
                selectedCPU = null;
                groupOn = Boolean.TRUE;
            }
            else
            {
                // case when groupOn poss. changing from null to false.
                // goal, find and select a visible cpu
                if (selectVisibleCPU && (fromConfig != null))
                {
                    CCSLaunchConfig lc = new CCSLaunchConfig(fromConfig);
                    List<String> vThreads = lc.getVisibleThreads();
                    // When the requested CPU is hidden or not debuggable, the first visible CPU is
                    // used; if none is visible, the requested name stays as it is.
                    if (!isVisibleCPU(attributeValue, vThreads))
                    {
                        // need to choose a new cpu
                        // pick any other cpu that doesn't have exclusion set
                        for (CPUWrapper node : filteredCPUList) 
                        {
                            if (isVisibleCPU(	node.getFullPath(), vThreads))
                            {
                                attributeValue = node.getFullPath();
                                break;
                            }
                       }
                    }
                }
                // An empty name keeps the current CPU, which is the case when the mode moves from
                // group back to CPU.
                if ((attributeValue.length() == 0) && (selectedCPU != null)) {
                    attributeValue = selectedCPU.getFullPath();
                    requestedValue = attributeValue;
                }
                indexSelected = indexOfCPU(attributeValue);
                if (indexSelected != -1)
                {
                    selectedCPU = newCPUlist[indexSelected];
                }
                else if (newCPUlist.length > 0)
                {
                    selectedCPU = newCPUlist[0];
                }
                else
                {
                    selectedCPU = null;
                }
                // selectedCPU cannot be null here, since the list is not empty and the fallback
                // picks index 0.
                attributeFinalValue = selectedCPU.getFullPath();
                selectedGroup = null;
                groupOn = Boolean.FALSE;
            }
        }

        // A fallback makes the chosen name differ from the requested one, so the owner is told the
        // dialog is dirty and the new choice will be saved.
        if (!attributeFinalValue.equals(requestedValue))
        {
            selectedCPUDirty = true;
            owner.setDirty(true);
        }
    }

    /**
     * A CPU is visible only when it is in the list and debuggable; an empty visible-thread list
     * means no CPU is excluded.
     */
    private boolean isVisibleCPU(String fullPath, List<String> vThreads)
    {
        int idx = indexOfCPU(fullPath);
        if (idx == -1)
            return false;
        else if (!filteredCPUList[idx].isDebuggalbe())
            return false;
        else
        {
            // return false if fullPath is excluded otherwise true
            if (vThreads.size() > 0)
                return vThreads.contains(fullPath);
            else
                return true;
        }
    }

    /***************************************************************************
     * applySelectedCPU(ILaunchConfigurationWorkingCopy configuration);
     * 
     * Adopt the selected CPU / CPUGroup as the persisted choice.
     * This exists independently of whether group mode is active or not.
     * 
     * This action only occurs if 
     * 1. there is a currently selected CPU/CPUGroup (selectedCPU is dirty)
     * 
     * @param configuration the launch configuration that is active
     **************************************************************************/
    void applySelectedCPU(ILaunchConfigurationWorkingCopy configuration)
    {
        if (CCSDebugPlugin.DEBUG)
        {
            String project = configuration.getName();
            CCSDebugPlugin.debug("MainLaunchTab.applySelectedCPU:" + project,
                    IDebugFilter.LAUNCH_DIALOG);
        }

        // The persisted name changes only after a selection change, so repeated applies without a
        // change keep it.
        if (selectedCPUDirty)
        {
            persistedCPUorGroup = getSelectedCPUorGroup();
            selectedCPUDirty = false;
        }
    }

    /**************************************************************************
     * hasCPUsorGroups()
     * 
     * Returns true if there are supported CPU's and/or groups in this target
     * database Returns false if target database has problems or contains only
     * unsupported CPUs
     **************************************************************************/
    boolean hasCPUsorGroups()
    {
        // Uses reference comparison against the Boolean constants; it relies on groupOn being set
        // only to Boolean.TRUE, Boolean.FALSE or null.
        if (groupOn == Boolean.TRUE)
        {
            if ((groupNames != null) && (groupNames.size() > 0))
                return true;
            else
                return false;
        }
        else if (groupOn == Boolean.FALSE)
        {
            if ((filteredCPUList != null) && (filteredCPUList.length > 0))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    /**************************************************************************
     * getCPUsorGroups()
     * 
     * Returns an ArrayList of the names of visible CPU's or groups. Not safe to
     * call when hasCPUsorGroups()==false
     **************************************************************************/
    ArrayList<String> getCPUsorGroups()
    {
        if (groupOn == Boolean.TRUE)
            return groupNames;
        else if (groupOn == Boolean.FALSE)
        {
            // The CPU name list is built lazily and is reset by setFilteredCPUList, so it follows
            // the order of the CPU list, the same as the indexes used by changeSelectedCPUorGroup.
            if (cpuNames == null)
            {
                cpuNames = new ArrayList<String>(filteredCPUList.length);
                for (int i = 0; i < filteredCPUList.length; ++i)
                {
                    cpuNames.add(filteredCPUList[i].getFullPath());
                }
            }
            return cpuNames;
        }
        else
            return null;
    }

    /**************************************************************************
     * getISAofSelectedCPUorGroup()
     * 
     * Returns the ISA string of the CPU or group that is currently selected. 
     * Returns null if no group selected or groups are configured off
     *************************************************************************/
    String getISAofSelectedCPUorGroup()
    {
        String isa = null;
        if (groupOn == Boolean.TRUE)
            isa = selectedGroup;
        else if (groupOn == Boolean.FALSE && selectedCPU != null)
            isa = selectedCPU.getISA();
        return isa;
    }

    /**************************************************************************
     * getSelectedCPUorGroup()
     * 
     * Returns the name of the CPU or group that is currently selected. Returns
     * "" if no group selected or groups are configured off
     **************************************************************************/
    String getSelectedCPUorGroup()
    {
        String cpuOrGroupName = "";
        if (groupOn == Boolean.TRUE)
            cpuOrGroupName = selectedGroup;
        else if (groupOn == Boolean.FALSE && selectedCPU != null)
            cpuOrGroupName = selectedCPU.getFullPath();
        return cpuOrGroupName;
    }

    /**************************************************************************
     * getSelectedCPUorGroupIndex()
     * 
     * Returns the index of the currently selected CPU or group name. 0 <=
     * return value < CPUGroup.count. May point to group not currently visible
     **************************************************************************/
    int getSelectedCPUorGroupIndex()
    {
        int index = -1;
        if (groupOn == Boolean.TRUE)
            index = groupNames.indexOf(selectedGroup);
        else if (groupOn == Boolean.FALSE && selectedCPU != null)
            index = indexOfCPU(selectedCPU.getFullPath());
        // A missing selection maps to index 0 rather than -1, so a caller always gets a usable
        // index for the drop-down.
        return (index < 0) ? 0 : index;
    }

    /**************************************************************************
     * changeSelectedCPUorGroup()
     * 
     * Sets the name of the CPU or group that is selected by index
     **************************************************************************/
    void changeSelectedCPUorGroup(int newValue)
    {
        if (groupOn == Boolean.TRUE)
        {
            // Out-of-range indexes are ignored without an error, and the selection stays as it
            // was.
            if (newValue >= 0 && newValue < groupNames.size())
            {
                selectedGroup = groupNames.get(newValue);
                selectedCPUDirty = true;
            }
        }
        else if (groupOn == Boolean.FALSE)
        {
            if (newValue >= 0 && newValue < filteredCPUList.length)
            {
                selectedCPU = filteredCPUList[newValue];
                selectedCPUDirty = true;
            }
        }
    }

    /***************************************************
     * private methods
     ***************************************************/

    // access routines to cached filtered CPU list
    private CPUWrapper[] getFilteredCPUList()
    {
        return filteredCPUList;
    }

    void setFilteredCPUList(CPUWrapper[] newList)
    {
        filteredCPUList = newList;
        // reset CPU names cache
        cpuNames = null;
    }

    /**************************************************************************
     * setFilteredCPUList()
     * 
     * Call this method when targetDbFile name changes. It updates local cache
     * of target CPUs.
     *************************************************************************/
    void setFilteredCPUList()
    {
    
        // Every CPU of the target database is wrapped in order; the wrapper order sets the indexes
        // used everywhere else.
        ArrayList<SystemSetupReader.Cpu> targets = TargetConfigurationManager.INSTANCE.getTargets(targetDBPath);
        int i;
        CPUWrapper[] cpuList = new CPUWrapper[targets.size()];
        Iterator<SystemSetupReader.Cpu> it = targets.iterator();
        i = 0;
        while (it.hasNext())
        {
            cpuList[i++] = new CPUWrapper(it.next());
        }

        setFilteredCPUList(cpuList);
    
        // changing CPU list zeros our groupNames index and selections.
        selectedCPU = null;
        // Clearing the groups and setting the mode to null forces the next
        // updateSelectedCPUorGroup to rebuild the groups and choose a selection again.
        groupNames = null;
        selectedGroup = null;
        groupOn = null;        
    }
    
    /********************************************************************
     * indexOfCPU(String cpuName) 
     * Returns index of the CPU whose name is cpuName
     * Returns -1 if cpuName is not in the list
     **********************************************************************/
    private int indexOfCPU(String cpuName)
    {
        for (int i = 0; i < filteredCPUList.length; ++i)
        {
            if (filteredCPUList[i].getFullPath().equals(cpuName))
                return i;
        }
        return -1;
    }

    /**************************************************************************
     * isSelectedCPUDirty()
     * 
     * Has selected CPU changed since since last persisting of selection?
     **************************************************************************/
    boolean isSelectedCPUDirty()
    {
        return selectedCPUDirty;
    };

    /**************************************************************************
     * setTargetDBPath(String newValue, boolean isValid)
     * 
     * Process change to the target database path. Informs the owner when the
     * path becomes valid, changes or becomes invalid, and clears the group
     * names cache.
     **************************************************************************/
    void setTargetDBPath(String newValue, boolean isValid)
    {
        // Only changes of state notify the owner: becoming valid, becoming invalid, or a new valid
        // path; passing the same valid path again does nothing.
        if (!isTargetDBPathValid && isValid)
        {
            isTargetDBPathValid = true;
            targetDBPath = newValue;
            owner.onNewValidTargetDBName();
            // The group cache is cleared after the owner is notified, so an owner that reads the
            // groups during the callback still sees the old ones.
            groupNames = null;
        }
        else if (isTargetDBPathValid && !isValid)
        {
            isTargetDBPathValid = false;
            targetDBPath = "";
            owner.onInvalidTargetDBname();
            groupNames = null;
        }
        else if (isTargetDBPathValid && isValid && !newValue.equals(targetDBPath))
        {
            targetDBPath = newValue;
            owner.onNewValidTargetDBName();
            groupNames = null;
        }
    }
    
    /**
     * Keeps the current selection where possible and always looks for a visible CPU when the mode
     * is CPU.
     */
    void updateSelectedCPUorGroup(boolean newGroupOn, ILaunchConfiguration fromConfig)
    {
        updateSelectedCPUorGroup(
            getSelectedCPUorGroup(),
            newGroupOn,
            true,
            fromConfig);
    }

    String getTargetDBPath()
    {
        return targetDBPath;    // may be empty string or well-formed path to a database file
    }

    /******************************************************************************
     * getISAFor(String cpuName or selectedCPUorGroup)
     * 
     * @return the group name itself in group mode, the ISA of the named CPU,
     *         or null if there is no such CPU.
     * 
     *****************************************************************************/
    String getISAFor(String cpuOrGroup)
    {
        if (groupOn == Boolean.TRUE)
        {
            // In group mode the name already is an ISA, so it is returned unchanged.
            return cpuOrGroup;
        }
        else
        {
            int selected = indexOfCPU(cpuOrGroup);
            if (selected != -1)
                return filteredCPUList[selected].getISA() ;
        }
        return null;
    }
}

package com.ti.ccstudio.debug.launch;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.eclipse.debug.internal.core.XMLMemento;

/**
 * Object contains the information on groups that should be preserved in a launch
 * configuration.
 * 
 */
public class GroupInfo {
    
    // Class compares only user-created groups. Auto-created are not persisted in launch configs.
    class Group {
        String id = "";                     // ID of Group
        String dislayName = null;           // Overridden display name (null if not specified)
        boolean sync = false;               // True if the group is a sync group
        boolean autoload = false;           // True if the group is an autoload group
        ArrayList<String> threads = new ArrayList<String>();
                                            // List of threads (CPU path strings) within the group
        /** Equals 
         * Consider equal if both threads Lists contain the exact same cpus, and have 
         * the same display name and the same sync and autoload flags.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof Group)) {
                return false;
            }
            Group aGroup = (Group)obj;
            if (!getDisplayName().equals(aGroup.getDisplayName())) {
                return false;
            }
            if (threads.size() != aGroup.threads.size()) {
                return false;
            }
            if (sync != aGroup.sync) {
                return false;
            }
            if (autoload != aGroup.autoload) {
                return false;
            }
            // Sizes match and every thread here is in the other list, so order is ignored;
            // duplicates can make lists with different contents compare equal.
            for (String thread : threads) {
                if (!aGroup.threads.contains(thread)) {
                    return false;
                }
            }
            return true;
        }
        /** Hash Code 
         * We use XOR of all hashcodes here as it is commutative.
         */
        public int hashCode() {
            int hash = id.hashCode();
            // Uses id while equals compares the display name, so two groups equal by display name
            // but with different ids may hash differently.
            hash ^= (new Boolean(sync)).hashCode();
            hash ^= (new Boolean(autoload)).hashCode();
            // XOR over threads makes the hash independent of thread order, matching equals, which
            // compares threads as unordered membership.
            for (String thread : threads) {
                hash ^= thread.hashCode();
            }
            return hash;
        }
        /** Get DiffDisplayName 
         * If this group has a display name that is different from it's id, then return the display 
         * name, otherwise returns null.
         */
        String getDiffDisplayName() {
            // A display name equal to the id is treated as not overridden, so it is not written to
            // the memento.
            if (dislayName != null && !dislayName.equals(id)) {
                return dislayName;
            } else {
                return null;
            }
        }
        /** Get DisplayName 
         * Returns the display name, or the id if none is set
         */
        String getDisplayName() {
            return dislayName != null ? dislayName : id;
        }
    }

    public ArrayList<Group> groups = new ArrayList<Group>();
    
    /** Create Object from Memento 
     * 
     * @param memento string read from Launch Configuration (or null)
     */
    public GroupInfo(String memento) {
        if (memento == null) {
            return;
        }
        try {
            XMLMemento rootMemento = XMLMemento.createReadRoot(new StringReader(memento));
            // Missing sync_group or autoload_group attributes default to false; groups with no
            // thread children are dropped.
            for (XMLMemento groupMemento : rootMemento.getChildren("group")) {
                Group group = new Group();
                group.id = groupMemento.getID();
                group.dislayName = groupMemento.getString("display_name");
                {   // Sync Flag
                    Boolean synchObj = groupMemento.getBoolean("sync_group");
                    group.sync = (synchObj != null ? synchObj.booleanValue() : false);
                }
                {   // Autoload Flag
                    Boolean autoloadObj = groupMemento.getBoolean("autoload_group");
                    group.autoload = (autoloadObj != null ? autoloadObj.booleanValue() : false);
                }
                group.threads = new ArrayList<String>();
                for (XMLMemento threadMemento : groupMemento.getChildren("thread")) {
                    group.threads.add(threadMemento.getID());
                }
                // Empty groups are ignored
                if (group.threads.size() > 0) {
                    groups.add(group);
                }
            }
        } catch(Exception e) {
            // Ignore bad XML
        }
    }

    /** Create Object from Application Context
     * 
     * @param appDMContext Application Context from Eclipse persistence (getGroupInfo() Service).
     */
    public GroupInfo(ApplicationDMContext appDMContext) {
        for (ContainerXDMContext groupCtx : appDMContext.getContainers()) { 
            // Auto-created groups are skipped because they are not persisted in launch
            // configurations.
            if (!groupCtx.isAutomaticallyCreated()) {
                // Ignore auto-created groups
                ThreadDMContext[] threads = groupCtx.getThreads();  
                // Empty groups are ignored
                if (threads.length > 0) {
                    Group group = new Group();
                    group.id = groupCtx.getId();
                    group.autoload = groupCtx.isAutoload(); 
                    // Overridden Display Name, or null if none
                    String displayName =  groupCtx.getDisplayName();
                    // Stores the display name only when it differs from the id, so
                    // getDiffDisplayName and the memento omit redundant names.
                    if (!group.id.equals(displayName)) {
                        group.dislayName = displayName;
                    }
                    group.sync = groupCtx.isSyncGroup();
                    group.threads = new ArrayList<String>();
                    for (ThreadDMContext threadCtx : threads) {
                        group.threads.add(threadCtx.getId());
                    }              
                    groups.add(group);
                }
            }
        }
    }
    
    /** Create Object for a Load Group
     * 
     * @param loadGroupName  Name of Group
     * @param cpuInfo        Cores in the group
     * @param sync           True if group is a sync group
     * 
     * This Constructor creates a single autoload group containing the given cores.
     */
    public GroupInfo(String loadGroupName, ICPUInfo[] cpuInfo, boolean sync) {
        // Unlike the other constructors, the group is added even when cpuInfo is empty, so isEmpty
        // can be false with no threads.
        Group group = new Group();
        group.id = loadGroupName;
        group.autoload = true;  // New load groups are autoload groups
        group.sync = sync;
        groups.add(group);
        for (ICPUInfo info : cpuInfo) {
            group.threads.add(info.getFullPath());
        }
    }

    /** Equals */
    public boolean equals(Object obj) {
        if (!(obj instanceof GroupInfo)) {
            return false;
        }
        GroupInfo groupData = (GroupInfo)obj;
        if (groups.size() != groupData.groups.size()) {
            return false;
        }
        for (Group group : groups) {
            // Relies on Group.equals, so matching ignores group order and thread order.
            if (!groupData.groups.contains(group)) {
                return false;
            }
        }
        return true;
    }
    
    /** Hash Code */
    public int hashCode() {
        int hash = 0;
        for (Group group : groups) {
            hash ^= group.hashCode();
        }
        return hash;
    }
    
    /** Is Empty
     * 
     * @return True if this object contains no user-created groups.  
     */
    public boolean isEmpty() {
        return (groups.size() == 0);
    }
    
    /** Get Group 
     * 
     * @param thread  CPU Path of the thread to search for
     * @return  The Group name containing the given CPU, or null.
     * 
     * Returns the name of the group containing the given CPU, or null if none found. 
     */
    public String getGroup(String thread) {
        // Returns the first group containing the thread; if a thread sits in several groups, list
        // order decides.
        if (isEmpty()) {
            return null;
        }
        for (Group group : groups) {
            if (group.threads.contains(thread)) {
                return group.id;
            }
        }
        return null;
    }

    /** Get DiffDisplayName 
     * 
     * @param groupId  The ID of the group to search for.
     * @return  The Diff Display Name for the group, or null.
     * 
     * The Diff Display Name is the Display Name, if different from ID, or else null.
     */
    public String getDiffDisplayName(String groupId) {
        for (Group group : groups) {
            if (group.id.equals(groupId)) {
                return group.getDiffDisplayName();
            }
        }
        return null;
    }
    
    /** IsAutoload */
    public boolean isAutoload(String groupId) {
        for (Group group : groups) {
            if (group.id.equals(groupId)) {
                return group.autoload;
            }
        }
        return false;
    }

    /** Get Memento 
     * 
     * @return XML representation of this object, or null
     */
    public String getMemento() {
        // Null rather than an empty document, so no groups means nothing is stored.
        if (isEmpty()) {
            return null;
        }
        XMLMemento rootMemento = XMLMemento.createWriteRoot("groupInfoData");
        for (Group group : groups) {
            XMLMemento groupMemento = rootMemento.createChild("group", group.id);
            // Writes null when the name is not overridden, which reads back as a null display name
            // in the memento constructor.
            groupMemento.putString("display_name", group.getDiffDisplayName());
            groupMemento.putBoolean("sync_group", group.sync);
            groupMemento.putBoolean("autoload_group", group.autoload);
            for (String thread : group.threads) {
                groupMemento.createChild("thread", thread);
            }
        }
        String memento = null;
        StringWriter sw = new StringWriter(1024);
        try {
            // A save failure is ignored and whatever was written so far is returned.
            rootMemento.save(sw);
        } catch (IOException e) {
            // Ignore
        }
        memento = sw.toString();
        return memento;
    }
    
    /** Get Sync Group IDs 
     * 
     * @return  A ordered list of sync group IDs, as an array.
     */
    public String[] getSyncGroupIds() {
        ArrayList<String> ret = new ArrayList<String>();
        for (Group group : groups) {
            // Keeps the order of groups, which follows memento or container order.
            if (group.sync) {
                ret.add(group.id);
            }
        }
        return ret.toArray(new String[0]);
    }

}

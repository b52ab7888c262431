/*
 * Models the threads of a ti.sysbios target as state machines. Task, software-interrupt and
 * hardware-interrupt machines are created on demand from event handles through findOrAddTask. They
 * are kept in one list and indexed by name and by handle. A scheduler pseudo-task, added in the
 * constructor, stands in as the running thread when none is Running but some are ready. Interrupt
 * machines consult it when they finish, to choose what resumes. Running-task changes are cached
 * here and forwarded to the data preparator. With task profiling on, each task machine accumulates
 * per-state time statistics into profiles keyed by task name.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.analysis.prototyping.NewBios6SysFSMs.NewBios6FSM;
import com.ti.dvt.datamodel.core.FSM;

import java.util.ArrayList;
import java.util.HashMap;

public class NewBios6Sys implements IDataPreparatorBase
{
    /**
     * Declaration order fixes each bucket's index in the NewProfile arrays; MAXDuration is only
     * the array length, not a bucket.
     */
    enum Duration
    {
        ReadyDuration,
        RunningDuration,
        BlockedDuration,
        PreemptedDuration,
        YieldDuration,
        SleepDuration,
        UnknownDuration,
        MAXDuration
    };

    public static enum ExeType {
        Task,
        Hwi,
        Swi
    };

    /**
     * findOrAddTask checks only Hwi and Swi; every other module, including Unknown, yields a Task
     * machine.
     */
    public static enum ModuleID {
        Unknown,
        Idle,
        Swi,
        Clock,
        Task,
        Hwi,
        Timer,
        Semaphore,
        Event,
        Load,
        Create
    };

    enum ProfileState {
        Unknown,
        Create,
        Enter,
        Halt,
        Resume,
        Exit,
        Terminate
    };

    // RTOS and its objects instantiation and initialization.
    public String packageName = "ti.sysbios";

    /**
     * Every known machine in insertion order, with the scheduler first. The scans in
     * getRunningTask and KnlScheduler walk it in this order, so order decides ties.
     */
    ArrayList<NewBiosFSM> exeObjs = new ArrayList<NewBiosFSM>();

    /**
     * Cache written by setRunningTask; while non-null, getRunningTask returns it without scanning.
     */
    NewBios6SysFSMs.NewBios6FSM runningTask = null;

    //Kernel Scheduler is created on construction
    KnlScheduler kernelScheduler = null;

    /**
     * A second machine with the same name replaces the first here, though both stay in exeObjs.
     */
    private HashMap<String,NewBios6SysFSMs.NewBios6FSM> mapFSMname = new HashMap<String, NewBios6SysFSMs.NewBios6FSM>();
    /**
     * The scheduler sits under handle -1, so after construction both maps are non-empty and
     * findTask uses them rather than the list scan.
     */
    private HashMap<Long,NewBios6SysFSMs.NewBios6FSM> mapFSMhandle = new HashMap<Long, NewBios6SysFSMs.NewBios6FSM>();

    IDataPreparatorBase dp = null;

    boolean task_profile = false;
    /*************************************************************************
     * Public APIs for BIOS Object manipulation
     ************************************************************************/
    public NewBios6Sys(IDataPreparatorBase dp, boolean task_profile)
    {
        // The scheduler is built while task_profile still holds its default false, because the
        // field is assigned below. So its TskFSM constructor creates no profile for it.
        kernelScheduler = new KnlScheduler(NewBios6Sys.STR_BIOS_SCHEDULER);
        kernelScheduler.setParentSys(this);
        addTask(kernelScheduler);
        this.dp = dp;
        this.task_profile = task_profile;
    }


    /**
     * Looks the handle up in the map; the linear scan runs only while the map is empty and returns
     * the first list match.
     */
    public NewBios6SysFSMs.NewBios6FSM findTask(long handle)
    {
        if (mapFSMhandle.isEmpty()) {
            for (NewBiosFSM fsm : exeObjs) {
                if (fsm.getObjHandle() == handle) {
                    return (NewBios6FSM) fsm;
                }
            }
            return null;
        }

        return mapFSMhandle.get(handle);
    }

    public NewBios6SysFSMs.NewBios6FSM findTask(String name)
    {
        if (mapFSMname.isEmpty()) {
            for (NewBiosFSM fsm : exeObjs) {
                if (fsm.getName().compareTo(name) == 0) {
                    return (NewBios6FSM) fsm;
                }
            }
            return null;
        }

        return mapFSMname.get(name);
    }

    /**
     * Falls back to a scan when nothing is cached. For example, with no Running machine and one
     * task Blocked, this returns the scheduler. If all machines are Idle, Terminated or Unknown,
     * it returns null.
     */
    public NewBios6SysFSMs.NewBios6FSM getRunningTask()
    {
        if (runningTask != null) return runningTask;

        NewBiosFSM runner = null;
        boolean haveReadyTask = false;

        for (NewBiosFSM fsm : exeObjs) {
            int state = fsm.getCurrState();
            if (state == NewBios6SysFSMs.NewBios6FSM.StateID.Running.ordinal()) {
                runner = fsm;
                break;
            } else if (state != NewBios6SysFSMs.NewBios6FSM.StateID.Idle.ordinal() &&
                    state != NewBios6SysFSMs.NewBios6FSM.StateID.Terminated.ordinal() &&
                    state != NewBios6SysFSMs.NewBios6FSM.StateID.Unknown.ordinal()) {
                haveReadyTask = true;
            }
        }

        if (runner == null && haveReadyTask) {
            runner = kernelScheduler;
        }

        return (NewBios6FSM) runner;
    }

    public ArrayList<NewBiosFSM> getAllTasks()
    {
        return exeObjs;
    }

    public String [] getBuiltinTaskNames() {
        String []builtinTasks = {"Unknown", NewBios6Sys.STR_BIOS_SCHEDULER};
        return builtinTasks;
    }


    /**
     * Clears the profile maps, then the machines. The scheduler is dropped from the list and maps
     * too, while kernelScheduler still holds the object.
     */
    public void reset() {
        mapTaskToProf.clear();
        prof_data_updated.clear();

        resetFSMs();
    }

    public void resetFSMs() {
        runningTask = null;
        exeObjs.clear();
        mapFSMhandle.clear();
        mapFSMname.clear();
    }

    /*************************************************************************
     * Hooks required by BiosFSMs
     ************************************************************************/
    public void setRunningTask(NewBiosFSM task, boolean preemption)
    {
        runningTask = (NewBios6FSM) task;
        dp.setRunningTask(task, preemption);
    }

    /*************************************************************************
     * Internal utilities
     ************************************************************************/
    public NewBios6FSM addTask(ExeType exeType, String name, long handle)
    {
        // Returns any existing machine with this handle unchanged, ignoring exeType and name, so
        // repeated calls for one handle yield one machine.
        NewBios6FSM newObj = findTask(handle);

        if (newObj != null)
        {
            return newObj;
        }

        if (exeType == ExeType.Task) {
            newObj = new TskFSM(name);
        } else if (exeType == ExeType.Hwi) {
            newObj = new HwiFSM(name);
        } else if (exeType == ExeType.Swi) {
            newObj = new SwiFSM(name);
        } else {
            // Reached when exeType is null, since only the three constants are matched above.
            throw new RuntimeException();
        }

        newObj.setParentSys(this);
        // Must be set before addTask, which keys the handle map by getObjHandle().
        newObj.objHandle = handle;
        addTask(newObj);
        return newObj;
    }

    /**
     * Does no duplicate check; callers rely on the handle lookup in the public addTask.
     */
    private void addTask(NewBiosFSM newTask)
    {
        if (newTask == null) return;

        exeObjs.add(newTask);
        mapFSMname.put(newTask.getName(), (NewBios6FSM) newTask);
        mapFSMhandle.put(newTask.getObjHandle(), (NewBios6FSM) newTask);
    }

    private void removeTask(NewBiosFSM targetTask)
    {
        if (targetTask == null) return;

        mapFSMname.remove(targetTask.getName());
        mapFSMhandle.remove(targetTask.getObjHandle());
        exeObjs.remove(targetTask);
    }

    /**
     * An unknown name gives null from findTask, which the private removeTask ignores.
     */
    public void removeTask(String targetTaskName)
    {
        NewBios6FSM obj = findTask(targetTaskName);
        removeTask(obj);
        return;
    }

    public void removeTask(long targetTaskHandle)
    {
        NewBios6FSM obj = findTask(targetTaskHandle);
        removeTask(obj);
        return;
    }

    // Masks the value to the target's long size (4 bytes) so it reads as unsigned.
    private long toUnsigned(long value) {
        try {
            // mod is fixed at 4, so every call returns the low 32 bits. For example, -1 becomes
            // 0xffffffff, which is 4294967295.
            int mod = 4;

            if (mod == 1) {
                return value & 0xff;
            }
            if (mod == 2) {
                return value & 0xffff;
            }
            if (mod == 4) {
                return value & 0xffffffffL;
            }
        } catch (Exception e) {
        }
        ;
        return value;
    }

    /**
     * Acts only while funcHandle still equals Long.MIN_VALUE, so it takes effect once per machine.
     * For example, funcHandle 0x80001234 gives the name "func@80001234". A placeholder task name
     * from findOrAddTask is replaced by re-keying only the name map; the handle map is unaffected.
     */
    protected void updateFuncInfo(NewBios6FSM newObj, String taskName, long funcHandle) {
        if (newObj.funcHandle == Long.MIN_VALUE) {
            String funcName = "func@" + Long.toHexString(toUnsigned(funcHandle));
            newObj.setFuncInfo(funcHandle, funcName);
            // Replace a placeholder name derived from the handle
            if (newObj.getName().startsWith("@")) {
                mapFSMname.remove(newObj.getName());
                newObj.setName(taskName);
                mapFSMname.put(newObj.getName(), newObj);
            }
        }
    }

    /**
     * The cast keeps the low 32 bits of the value; setPriority is called only when the value
     * differs.
     */
    protected void updatePriorityInfo(NewBios6FSM newObj, long priority_long) {
        int priority_int = (int) priority_long;
        if (newObj.priority != priority_int) {
            newObj.setPriority(priority_int);
        }
    }

    /**
     * Method: findOrAddTask(long objH, ModuleID modID, String name)
     * Find and then add a new task if necessary.
     * Update handle in Task Object if new task is added.
     */
    protected NewBios6FSM findOrAddTask(long objH, ModuleID modID, String name) {
        // Handle 0 never creates a machine and yields null. For example, objH 0x1000 with modID
        // Semaphore and an empty name creates a Task named "@1000".
        NewBios6FSM trigTsk = findTask(objH);
        if (trigTsk == null) {
            /*
             * Add new task when objH !=0
             */
            if (objH != 0L) {
                ExeType exeType = ExeType.Task;
                if (modID != ModuleID.Task) {
                    if (modID == ModuleID.Hwi) {
                        exeType = ExeType.Hwi;
                    }
                    else if (modID == ModuleID.Swi) {
                        exeType = ExeType.Swi;
                    }
                }
                if (name == null) {
                    name = "@" + Long.toHexString(toUnsigned(objH));
                }
                else if (name.equals("")) {
                    name = "@" + Long.toHexString(toUnsigned(objH));
                }
                trigTsk = addTask(exeType, name, objH);
            }
            else {
                trigTsk = null;
            }
        }

        return trigTsk;
    }

    /**************************ScT Classes*******************************/
    public class TskFSM extends NewBios6FSM{

        /**
         * Stays null when task_profile is off.
         */
        NewProfile prof;

        public TskFSM(String name)
        {
            super(name);
            this.exeType = ExeType.Task;

            super.defineDefaultTable(this);
            // Reuses an existing profile of the same name, so a recreated task keeps accumulating.
            // A new profile is stored in the maps only in postAction.
            if (task_profile) {
                if (mapTaskToProf.containsKey(name)) {
                    prof = mapTaskToProf.get(name);
                } else {
                    prof = new NewProfile(name);
                }
            }
        }

        /**
         * Events whose data is null carry no timestamp. A Ready event without time resets the
         * profile, and no duration is recorded. Otherwise data must be a Long.
         */
        public void preAction(FSM.Event event) {
            long event_time = Long.MIN_VALUE;

            if (task_profile) {
                if (event.data == null) {
                    //No time-info event, return
                    if (event.id == EventID.Ready.ordinal())
                        prof.reset();
                    return;
                }
                event_time = (Long) event.data; //get time
                int fromState = this.getCurrState();

                // The profile is fetched again by name because updateFuncInfo may have renamed the
                // task since construction. The state being left is recorded so postAction can
                // charge the elapsed time to it.
                if (task_profile) {
                    String taskName = this.getName();
                    if (mapTaskToProf.containsKey(taskName)) {
                        prof = mapTaskToProf.get(taskName);
                    } else {
                        prof = new NewProfile(taskName);
                    }
                    //remember the state being left for the duration calculation
                    prof.setFromState(fromState);
                }
            }

        }

        /**
         * After super.postAction the current state is the new one, so the interval ends at this
         * event's time. The scheduler is excluded by its name.
         */
        public void postAction(FSM.Event event) {
            super.postAction(event);
            if (task_profile && !getName().equals(STR_BIOS_SCHEDULER) && event.data != null) {
                long event_time = (Long) event.data;
                prof.calculateDuration(getCurrState(), event_time);

                mapTaskToProf.put(this.getName(), prof);
                prof_data_updated.put(this.getName(), prof);
            }
        }

        /**
         * Fires Ready without data, so with profiling on preAction takes its reset path rather
         * than timing the transition.
         */
        public void reset() {
            super.reset();
            prof.reset();
            super.fireEvent(EventID.Ready.ordinal());
        }

        public int getErrorState()
        {
            return NewBios6FSM.StateID.Unknown.ordinal();
        }

    }

    /**
     * Starts Ready and labelled Swi; SwiFSM and HwiFSM overwrite exeType after this constructor.
     */
    public class InterruptFSM extends NewBios6FSM {

        public InterruptFSM(String name) {
            super(name);
            this.exeType = ExeType.Swi;

            super.defineDefaultTable(this);
            super.setCurrState(StateID.Ready.ordinal());
        }

        public void preAction(FSM.Event event)
        {
            // On Run, the interrupt switches out whatever thread is running.
            if(event.id == EventID.Run.ordinal()) {
                prePreemption(event.data);
            }
        }

        public void postAction(FSM.Event event)
        {
            if(event.id == EventID.Done.ordinal()){
                postPreemption(event.data);
            } else if (event.id == EventID.Error.ordinal()) {
                resetPreemption(event.data);
            }
        }

        public void reset() {
            super.reset();
            resetPreemption(null);
            super.fireEvent(EventID.Done.ordinal());
        }

        public int getErrorState()
        {
            return NewBios6FSM.StateID.Unknown.ordinal();
        }

        /**
         * Switches the current thread out only when this interrupt starts fresh from Ready, Idle
         * or Unknown. A Run fired at a Preempted interrupt, as postPreemption does, leaves the
         * running thread alone.
         */
        private void prePreemption(Object data)
        {
            if ((getCurrState() == StateID.Ready.ordinal()) || (getCurrState() == StateID.Idle.ordinal()) || (getCurrState() == StateID.Unknown.ordinal()))
            {
                NewBios6FSM curTask = parentSys.getRunningTask();
                if (curTask != null)
                    curTask.fireEvent(EventID.SwitchOut.ordinal(), data);
            }
        }

        /**
         * Resolution order is: most recently preempted interrupt first, then the scheduler if any
         * Swi is Ready. Next comes a preempted task, unless a different ready task is found, which
         * hands over to the scheduler. With nothing preempted, running is set to null.
         */
        private void postPreemption(Object data)
        {
            NewBios6FSM nextPreemptTsk = (NewBios6FSM) kernelScheduler.findNextPreempted();
            if (nextPreemptTsk != null)
            {
                if(nextPreemptTsk.exeType == ExeType.Hwi) {
                    nextPreemptTsk.fireEvent(EventID.Run.ordinal(), data);
                    return;
                } else if (nextPreemptTsk.exeType == ExeType.Swi) {
                    nextPreemptTsk.fireEvent(EventID.Run.ordinal(), data);
                    return;
                }
            }

            if(kernelScheduler.hasReadySwi()){
                parentSys.setRunningTask(kernelScheduler, true);
            } else {
                NewBios6FSM nextReadyTsk = (NewBios6FSM) kernelScheduler.findNextReadyTask();
                if (nextPreemptTsk != null) {
                    if (nextReadyTsk == null || nextReadyTsk == nextPreemptTsk)
                        nextPreemptTsk.fireEvent(EventID.Run.ordinal(), data);
                    else
                        parentSys.setRunningTask(kernelScheduler, true);
                } else {
                    parentSys.setRunningTask(null, true);
                }
            }

        }

        private void resetPreemption(Object data)
        {

        }
    }

    /**
     * Adds nothing to InterruptFSM but the Swi type.
     */
    public class SwiFSM extends InterruptFSM {

        public SwiFSM(String name) {
            super(name);
            super.exeType = ExeType.Swi;
        }

        public void preAction(FSM.Event event)
        {
            super.preAction(event);
        }

        public void postAction(FSM.Event event)
        {
            super.postAction(event);
        }
    }

    /**
     * Adds nothing to InterruptFSM but the Hwi type.
     */
    public class HwiFSM extends InterruptFSM {

        public HwiFSM(String name) {
            super(name);
            super.exeType = ExeType.Hwi;
        }

        public void preAction(FSM.Event event)
        {
            super.preAction(event);
        }

        public void postAction(FSM.Event event)
        {
            super.postAction(event);
        }
    }


    /**
     * The TSK_Scheduler is a special case of a task and needs to be
     * implemented as one for general purposes.
     */
    class KnlScheduler extends TskFSM {

        public KnlScheduler(String name)
        {
            super(name);
            // Set after the TskFSM constructor and before the NewBios6Sys constructor adds it, so
            // the handle map keys it under -1.
            this.objHandle = -1L;
        }

        /**
         * Empty, so the scheduler skips TskFSM.reset and fires no Ready event.
         */
        public void reset() {
        }

        /**
         * Picks the highest priority among Task-type machines in Ready or Preempted; the scheduler
         * itself is Task-type and can qualify. On equal priority a Preempted machine replaces the
         * current pick, so the last Preempted one in list order wins. For example, priorities 3
         * Ready, 5 Ready and 5 Preempted yield the 5 Preempted machine.
         */
        public NewBiosFSM findNextReadyTask()
        {
            NewBiosFSM nextReady = null;
            for (NewBiosFSM fsm : exeObjs) {
                if ((fsm.exeType == ExeType.Task) &&
                        ((fsm.getCurrState() == StateID.Ready.ordinal()) || (fsm.getCurrState() == StateID.Preempted.ordinal()))) {
                    if (nextReady == null) {
                        nextReady = fsm;
                    } else if (fsm.priority > nextReady.priority) {
                        nextReady = fsm;
                    } else if (fsm.priority == nextReady.priority) {
                        if (fsm.getCurrState() == StateID.Preempted.ordinal())
                            nextReady = fsm;
                    }
                }
            }
            return nextReady;
        }

        public boolean hasReadySwi()
        {
            for (NewBiosFSM fsm : exeObjs) {
                if (fsm.exeType == ExeType.Swi && fsm.getCurrState() == StateID.Ready.ordinal()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Considers every machine type and keeps the one whose state changed latest; on equal
         * times the earlier one in the list stays.
         */
        public NewBiosFSM findNextPreempted()
        {
            NewBiosFSM nextPreempted = null;
            for (NewBiosFSM fsm : exeObjs) {
                if(fsm.getCurrState() == StateID.Preempted.ordinal()) {
                    if (nextPreempted == null) {
                        nextPreempted = fsm;
                    } else if (fsm.getStateChangeTime() > nextPreempted.getStateChangeTime()) {
                        nextPreempted = fsm;
                    }
                }
            }

            return nextPreempted;
        }
    }

    /**
     * Profiles keyed by task name; resetFSMs leaves them, only reset() clears them.
     */
    protected HashMap<String, NewProfile> mapTaskToProf
                 = new HashMap<String, NewProfile>();
    /**
     * Names whose profile was updated by postAction; cleared only by reset().
     */
    protected HashMap<String, NewProfile> prof_data_updated
                 = new HashMap<String, NewProfile>();

    /**
     * Per-state statistics for one task, each array indexed by Duration ordinal.
     */
    public class NewProfile {
        private String name;

        protected long[] count;
        protected long[] min;
        protected long[] max;
        protected long[] total;

        /**
         * Long.MIN_VALUE means no timestamp has been seen yet.
         */
        protected long last_state_time;
        private int from_state;
        /**
         * Bucket of the state just entered, or -1 when that state has none.
         */
        protected int current_duration_index;

        public NewProfile(String name) {
            count = new long[Duration.MAXDuration.ordinal()];
            min = new long[Duration.MAXDuration.ordinal()];
            max = new long[Duration.MAXDuration.ordinal()];
            total = new long[Duration.MAXDuration.ordinal()];
            this.name = name;

            // min starts at Long.MAX_VALUE and max at Long.MIN_VALUE, so the first recorded
            // duration sets both.
            last_state_time = Long.MIN_VALUE;
            for (int i = 0; i < total.length; i++) {
                total[i] = 0;
                min[i] = Long.MAX_VALUE;
                max[i] = Long.MIN_VALUE;
            }
        }

        public void reset() {
            
        }

        public void setFromState(int fromState) {
            this.from_state = fromState;
        }

        /**
         * Idle and Unknown share UnknownDuration; any other state, such as Terminated, gives -1.
         */
        private int getDurationIndex(int state) {
            int duration_index = -1;

            if (state == NewBios6FSM.StateID.Blocked.ordinal()) {
                duration_index = Duration.BlockedDuration.ordinal();
            } else if (state == NewBios6FSM.StateID.Ready.ordinal()) {
                duration_index = Duration.ReadyDuration.ordinal();
            } else if (state == NewBios6FSM.StateID.Running.ordinal()) {
                duration_index = Duration.RunningDuration.ordinal();
            } else if (state == NewBios6FSM.StateID.Preempted.ordinal()) {
                duration_index = Duration.PreemptedDuration.ordinal();
            } else if (state == NewBios6FSM.StateID.Idle.ordinal()
                    || state == NewBios6FSM.StateID.Unknown.ordinal()) {
                duration_index = Duration.UnknownDuration.ordinal();
            }

            return duration_index;
        }

        /**
         * The first timed event only stores its time. For example, an event at 100 and then one
         * leaving Ready at 250 add 150 to the Ready total and count, and set min and max to 150.
         * When the state left has no bucket, last_state_time is not advanced, so the next interval
         * also spans that state.
         */
        private void calculateDuration(int toState, long eventTime) {
            this.current_duration_index = getDurationIndex(toState);
            if (last_state_time == Long.MIN_VALUE) {
                last_state_time = eventTime;
                return;
            }

            int index = getDurationIndex(from_state);
            if (index == -1) return;
            long duration = eventTime - last_state_time;

            total[index] += duration;
            count[index] ++;
            if (duration < min[index]) min[index] = duration;
            if (duration > max[index]) max[index] = duration;

            last_state_time = eventTime;
        }
    }

    /**
     * Returns the live map, so later postAction calls change what the caller holds.
     */
    public HashMap<String, NewProfile> getModifiedProfileData() {
        return prof_data_updated;
    }

    public HashMap<String, NewProfile> getAllProfileData() {
        return mapTaskToProf;
    }

    public static final String STR_UNKNOWN = "Unknown";
    /**
     * Also the name postAction checks to skip profiling the scheduler.
     */
    public static final String STR_BIOS_SCHEDULER = "BIOS Scheduler";
}

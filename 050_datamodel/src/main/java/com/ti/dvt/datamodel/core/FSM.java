/*
 * Runs a table-driven state machine whose transitions can call methods on itself or on other
 * machines registered as listeners. The table is indexed [event][state]. event() looks up the
 * Transition for the current state and runs its pre-action calls. It then moves to the
 * transition's next state if that lies in 0..numStates-1, runs the post-action calls and returns
 * the new state; the preAction and postAction hooks wrap the whole step. Action strings such as
 * "*.action(T0); this.action(T1)" are parsed on first use into EmbbedExecutable objects, which
 * call a named method by reflection.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FSM {

    /**
     * One parsed action call. If the target is null or no matching method exists, fsmObj is left
     * null and execute() does nothing, so an action that cannot be resolved is skipped on every
     * event.
     */
    public class EmbbedExecutable {
        public FSM fsmObj = null;
        public Method method = null;
        public Object[] args;

        public EmbbedExecutable(FSM parent, String sMethod, String sArgs) {
            fsmObj = null;
            method = null;

            if (parent == null)
                return;

            // e.g. InputMsg.action("T0");
            fsmObj = parent;

            try {
                // Empty argument text selects a method with no parameters. Any other text selects
                // a one-String method and is passed exactly as written between the parentheses,
                // including quotes if present.
                if (sArgs == null || sArgs.length() == 0) {
                    // The runtime class and then its superclasses are searched, so a method
                    // inherited from FSM (such as action) is found as well.
                    method = findMethod(fsmObj.getClass(), sMethod);
                    args = null;
                }
                else {
                    method = findMethod(fsmObj.getClass(), sMethod, String.class); // only support string args for now
                    args = new Object[1];
                    args[0] = sArgs;
                }
            }
            catch (SecurityException e) {
            }
            catch (NoSuchMethodException e) {
            }

            if (method == null) {
                fsmObj = null;
                return;
            }
        }

        /**
         * Walks from cls up through its superclasses and returns the first declared method with
         * this name and these parameter types. getDeclaredMethod also sees non-public methods.
         * NoSuchMethodException is thrown only after Object has been checked.
         */
        private Method findMethod(Class<?> cls, String sMethod, Class<?>... types) throws NoSuchMethodException {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    return c.getDeclaredMethod(sMethod, types);
                }
                catch (NoSuchMethodException e) {
                }
            }
            throw new NoSuchMethodException(sMethod);
        }

        /**
         * Passes null args for a no-parameter method. Every reflection failure is swallowed and
         * reported once through the enclosing machine's error(), including an exception thrown by
         * the action itself (InvocationTargetException).
         */
        public void execute() {
            if (fsmObj == null || method == null)
                return;

            boolean methodErr = true;

            try {
                method.invoke(fsmObj, args);
                methodErr = false;
            }
            catch (IllegalArgumentException e) {
            }
            catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }

            if (methodErr)
                error("FSM can't invoke method: " + fsmObj.name + "." + method.getName() + "(String)");
        }
    }

    /**
     * One table cell: a target state and two action strings. The strings are parsed only the first
     * time they run, and the result is cached. After that, set() or changes to the listener list
     * do not affect actions that are already parsed.
     */
    public class Transition {
        public FSM parent = null;
        public String name = null;
        public String preActions = null;
        public String postActions = null;
        public int nextState = 0;
        public ArrayList<EmbbedExecutable> preActionsExec = null;
        public ArrayList<EmbbedExecutable> postActionsExec = null;

        public Transition(FSM parent, String name, int nextState, String preActions, String postActions) {
            set(parent, name, nextState, preActions, postActions);
        }

        public void set(FSM parent, String name, int nextState, String preActions, String postActions) {
            this.parent = parent;
            this.name = name;
            this.nextState = nextState;
            this.preActions = preActions;
            this.postActions = postActions;
        }

        /**
         * Splits on ';' and puts one back on each piece, so "this.action(A); *.action(B)" becomes
         * "this.action(A);" and "*.action(B);". A trailing ';' adds nothing, because split drops
         * trailing empty strings. An empty piece between two separators becomes ";", which fails
         * the pattern and is logged as invalid.
         */
        private void parseActions(String actions, ArrayList<EmbbedExecutable> eobjs) {
            eobjs.clear();

            if (actions == null || actions.length() == 0)
                return;

            String cmds[] = actions.split(";");
            for (int i = 0; i < cmds.length; i++) {
                String act = cmds[i].trim() + ";"; // parseAction requires ';' as the last char, split(";") drops it
                parseAction(act, eobjs);
            }
        }

        /**
         * The receiver prefix picks the targets. "*" adds one call for each non-null listener
         * present at parse time. "this" targets the transition's owner. Any other name is looked
         * up among the listeners, and the action is dropped without a message if none matches.
         */
        private void parseAction(String action, ArrayList<EmbbedExecutable> eobjs) {
            Pattern p = Pattern.compile("(.*)\\.(.*)\\((.*)\\);"); // e.g. InputMsg.action("T0");
            Matcher m = p.matcher(action);
            EmbbedExecutable obj = null;

            // groupCount comes from the pattern, not the input, so it is always 3 and only
            // matches() decides.
            int gc = m.groupCount();
            if (m.matches() && gc == 3) {
                String sObj = m.group(1); // *,InputMsg,this or name of the object
                String sMethod = m.group(2); // e.g. action
                String sArgs = m.group(3); // e.g. T0

                if (sObj.equalsIgnoreCase("*")) {
                    for (int i = 0; i < eventListeners.size(); i++) {
                        FSM fsmObj = eventListeners.get(i);
                        if (fsmObj != null) {
                            obj = new EmbbedExecutable(fsmObj, sMethod, sArgs);
                            eobjs.add(obj);
                        }
                    }
                }
                else if (sObj.equalsIgnoreCase("this")) {
                    obj = new EmbbedExecutable(parent, sMethod, sArgs);
                    eobjs.add(obj);
                }
                else { // object name
                    FSM fsmObj = findListener(sObj);
                    if (fsmObj == null)
                        return;

                    obj = new EmbbedExecutable(fsmObj, sMethod, sArgs);
                    eobjs.add(obj);
                }
            }
            else {
                error("Invalid FSM action: " + action);
            }
        }

        /**
         * An empty or null action string caches an empty list, so later calls loop over nothing.
         */
        public void executePreActions() {
            if (preActionsExec == null) {
                preActionsExec = new ArrayList<EmbbedExecutable>();
                parseActions(preActions, preActionsExec);
            }

            for (int i = 0; i < preActionsExec.size(); i++) {
                EmbbedExecutable eobj = preActionsExec.get(i);
                eobj.execute();
            }
        }

        public void executePostActions() {
            if (postActionsExec == null) {
                postActionsExec = new ArrayList<EmbbedExecutable>();
                parseActions(postActions, postActionsExec);
            }

            for (int i = 0; i < postActionsExec.size(); i++) {
                EmbbedExecutable eobj = postActionsExec.get(i);
                eobj.execute();
            }
        }
    }

    /**
     * id indexes the event dimension of the table. idStr is set only by createEvent(String). data
     * reaches the preAction and postAction hooks unchanged.
     */
    public class Event {
        public int id = 0;
        public String idStr = null;
        public Object data = null;
    }

    private String name = null;
    private int numStates = 0;
    private int numEvents = 0;
    private int currState = 0;
    private long localData = 0;
    private Transition stateTable[][] = null;
    private ArrayList<FSM> eventListeners = new ArrayList<FSM>();
    protected ArrayList<String> stateNames = new ArrayList<String>();

    /**
     * Type codes for createTable: TYP_LINEAR makes every transition advance to the next state,
     * wrapping to 0; any other value keeps the machine where it is.
     */
    public static int TYP_DEFAULT = 0;
    public static int TYP_LINEAR = 1;

    public FSM() {
    }

    public FSM(String name, int numStates, int numEvents, int type) {
        this.name = name;
        this.numStates = numStates;
        this.numEvents = numEvents;
        createTable(type);
    }

    /**
     * Copies sizes, state names and each transition's target and action strings into new
     * Transition objects owned by this machine. Parsed actions, listeners, current state and local
     * data are not copied, so actions are re-parsed against this machine's own listener list,
     * which starts empty.
     */
    public FSM(FSM src) {
        name = src.name;
        numStates = src.numStates;
        numEvents = src.numEvents;

        stateNames.clear();
        for (String name : src.stateNames) {
            stateNames.add(name);
        }

        stateTable = new Transition[numEvents][numStates];
        Transition srcTable[][] = src.getStateTable();

        for (int state = 0; state < src.numStates; state++) {
            for (int event = 0; event < src.numEvents; event++) {
                Transition trans = srcTable[event][state];
                if (trans != null) {
                    setTransition(event, state, new Transition(this, trans.name, trans.nextState, trans.preActions, trans.postActions));
                }
            }
        }
    }

    public void reset() {
        currState = 0;
    }

    public Event createEvent(int id) {
        Event simpleEvent = new Event();
        simpleEvent.id = id;
        return simpleEvent;
    }

    /**
     * Integer.parseInt throws NumberFormatException unless the string is a decimal integer.
     */
    public Event createEvent(String idStr) {
        Event simpleEvent = new Event();
        simpleEvent.idStr = idStr;
        simpleEvent.id = Integer.parseInt(idStr);
        return simpleEvent;
    }

    public int event(int id) {
        Event simpleEvent = createEvent(id);
        return event(simpleEvent);
    }

    public int event(String idStr) {
        Event simpleEvent = createEvent(idStr);
        return event(simpleEvent);
    }

    public int event(int id, Object data) {
        Event simpleEvent = createEvent(id);
        simpleEvent.data = data;
        return event(simpleEvent);
    }

    public int event(String idStr, Object data) {
        Event simpleEvent = createEvent(idStr);
        simpleEvent.data = data;
        return event(simpleEvent);
    }

    /**
     * Pre-actions run while currState is still the old state; post-actions run after the move. A
     * nextState outside 0..numStates-1 leaves the state unchanged, but both action lists still
     * run. event.id and currState must address a non-null cell. Example: TYP_LINEAR with 3 states,
     * in state 2, moves to (2+1)%3 = 0 and returns 0.
     */
    public int event(Event event) {
        preAction(event);
        Transition trans = stateTable[event.id][currState];
        trans.executePreActions();
        // The cell is read again, so if a pre-action replaced it through setTransition, the new
        // cell's target is used while the old cell's post-actions still run.
        int nextState = stateTable[event.id][currState].nextState;
        if (nextState >= 0 && nextState < numStates)
            currState = nextState;
        trans.executePostActions();
        postAction(event);
        return currState;
    }

    /**
     * Only the exact, case-sensitive "this" returns this machine. Otherwise the first listener
     * whose name matches ignoring case is returned, or null if none matches.
     */
    private FSM findListener(String name) {
        FSM result = null;
        if (name.compareTo("this") == 0)
            return this;

        for (FSM listener : eventListeners) {
            if (listener.name.equalsIgnoreCase(name)) {
                result = listener;
                break;
            }
        }

        return result;
    }

    /**
     * A listener already in the list (by equals) is ignored, so a broadcast reaches it once. The
     * list overload below appends without this check.
     */
    public void addListener(FSM listener) {
        if (eventListeners.contains(listener))
            return;

        eventListeners.add(listener);
    }

    public void removeListener(FSM listener) {
        eventListeners.remove(listener);
    }

    public void removeAllListeners() {
        eventListeners.clear();
    }

    public void addListener(ArrayList<FSM> list) {
        for (FSM fsm : list)
            eventListeners.add(fsm);
    }

    /**
     * A null name sends the same Event object to every listener in list order. Each listener
     * finishes its own event() before the next one starts. An unknown name does nothing.
     */
    public void notifyListener(String name, Event event) {
        if (name == null) {
            for (FSM listener : eventListeners) {
                listener.event(event);
            }
        }
        else {
            FSM listener = findListener(name);
            if (listener != null) {
                listener.event(event);
            }
        }
    }

    /**
     * Out-of-range indices and null transitions are ignored, so this method can never clear a
     * cell.
     */
    public void setTransition(int event, int state, Transition trans) {
        if (event >= 0 && event < numEvents && state >= 0 && state < numStates && trans != null)
            stateTable[event][state] = trans;
    }

    public void setStateName(int state, String name) {
        if (state >= 0 && state < stateNames.size())
            stateNames.set(state, name);
    }

    public String getStateName(int state) {
        if (state >= 0 && state < stateNames.size())
            return stateNames.get(state);
        return null;
    }

    /**
     * Every cell gets an action-free transition named "t"+event+state; for example, event 1 in
     * state 2 is "t12". With TYP_LINEAR and 4 states, state 3 goes to (3+1)%4 = 0. Otherwise
     * state%numStates is the state itself. State names are reset to state0..state(n-1).
     */
    private void createTable(int type) {
        if (numStates <= 0 || numEvents <= 0)
            return;

        stateTable = null;

        stateTable = new Transition[numEvents][numStates];

        for (int state = 0; state < numStates; state++) {
            for (int event = 0; event < numEvents; event++) {
                Transition trans = null;
                if (type == TYP_LINEAR)
                    trans = new Transition(this, "t" + event + state, ((state + 1) % numStates), null, null);
                else
                    trans = new Transition(this, "t" + event + state, (state % numStates), null, null);

                setTransition(event, state, trans);
            }
        }

        stateNames.clear(); // reset state names
        for (int i = 0; i < numStates; i++) {
            String defaultName = "state" + i;
            stateNames.add(defaultName);
        }
    }

    public void criticalError(String msg) {
        Logger.error(msg, new RuntimeException(), this.name);
    }

    public void error(String msg) {
        Logger.error(msg, this.name);
    }

    public void warn(String msg) {
        Logger.warn(msg, this.name);
    }

    public void log(String msg) {
        Logger.log(msg, this.name);
    }

    public void preAction(Event event) {
    }

    public void postAction(Event event) {
    }

    public void action(String id) {
    }

    public int getNumEvents() {
        return numEvents;
    }

    public int getNumStates() {
        return numStates;
    }

    public Transition[][] getStateTable() {
        return stateTable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sizes are taken from the array, so it needs at least one event row. State names are left as
     * they were.
     */
    public void setStateTable(Transition[][] table) {
        stateTable = null;
        stateTable = table;
        numEvents = table.length;
        numStates = table[0].length;
    }

    public int getCurrState() {
        return currState;
    }

    public void setCurrState(int currState) {
        this.currState = currState;
    }

    public void setCurrState(String currState) {
        setCurrState(Integer.parseInt(currState));
    }

    public long getLocalData() {
        return localData;
    }

    public void setLocalData(long localData) {
        this.localData = localData;
    }

    public void setLocalData(String localData) {
        setLocalData(Long.parseLong(localData));
    }

    /**
     * Returns the live list that action parsing and notifyListener use.
     */
    public ArrayList<FSM> getEventListeners() {
        return eventListeners;
    }

    public void setEventListeners(ArrayList<FSM> eventListeners) {
        this.eventListeners = eventListeners;
    }
}

package com.ti.dvt.datamodel.analysis.prototyping2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StateMachine extends ExecNode {

	//------------------------------------------------------------------------
	// Subclasses
	//------------------------------------------------------------------------

	// This is the Finite State Machine (FSM) API.
	// This class, and the nested classes, represent a simple framework
	// for experimenting with various FSM models.

	// Type of state model.
	public enum TableType {
		Default, // Every event keeps the current state.
		Linear, // Sequentially-connected model.

		// This maps states to corresponding events. I.e, Event0 always leads
		// to State0,
		// Event1 always leads to State1, etc.
		Simple, // 1-1 State->Event
		User
		// User defined model in constructor.
	}

	//------------------------------------------------------------------------
	// FSM Action Data Structures
	//------------------------------------------------------------------------
	// A few basic elements (i.e, state, event, transition) of any reasonable
	// FSM implementation.

	// A single element in a list of arbitrary user actions associated with a State or Transition.
	// Actions are specified using the following Java-like syntax.
	// Each EmbeddedExecutable is an instance of the following:
	//
	// [targetAgent].[method](String params);
	//
	// Actions support the following targetAgent values:
	// - "this" - any methods that are contained in StateMachine class or subclasses
	// - "somelabel" - a registered event listener with that name (see eventListeners)
	// - "*" - every registered event listener
	//
	// The parameter (method argument) is optional and is passed as a String.
	// If specified, then the method must have the following signature:
	// [method](String args), else must have the signature: [method]().
	//
	// The method is looked up when the EmbeddedExecutable is constructed;
	// if it can't be found, executing it does nothing.


	public static class EmbeddedExecutable {
		StateMachine parent = null;
		Object[] args;
		Method method = null;

		/**
		 * getMethod only finds public methods, inherited ones included. A non-empty argument
		 * string selects the (String) overload; an empty or null one selects the no-arg form.
		 */
		public EmbeddedExecutable(StateMachine parent, String sMethod,
				String sArgs) {

			// Look up the requested method and signature on "parent"
			// via reflection.
			if (parent == null) {
				return;
			}

			this.parent = parent;
			boolean errFlag = false;
			try {
				if (sArgs != null && sArgs.length() != 0) {
					// set method to find method that takes an argument
					method = this.parent.getClass().getMethod(sMethod,
							String.class);
					args = new Object[1];

					args[0] = sArgs;
				} else {
					// set method to find a method that takes NO args
					method = this.parent.getClass().getMethod(sMethod);
					args = null;
				}
			} catch (SecurityException e) {
				errFlag = true;
			} catch (NoSuchMethodException e) {
				errFlag = true;
			}

			// A failed lookup clears parent, so execute() becomes a silent no-op for this action.
			if (errFlag || method == null) {
				this.parent = null;
				return;
			}
		}

		// Invokes the specified method. Assumes String params.
		public void execute() {
			if (parent == null || method == null) {
				return;
			}

			boolean errFlag = false;
			try {
				// A null args array is accepted for no-arg methods. The invoked method's
				// exceptions are caught, not propagated.
				method.invoke(parent, args);

			} catch (IllegalArgumentException e) {
				errFlag = true;
			} catch (IllegalAccessException e) {
				errFlag = true;
			} catch (InvocationTargetException e) {
				errFlag = true;
			}

			if (errFlag) {
				// The message always shows "(String)", whichever overload was bound.
				String err = "StateMachine can't invoke method: "
						+ parent.name.getId() + "." + method.getName() + "(String)";
				error(err);
			}
		}

	}

	// Container for a list of EmbeddedExecutable objects. an Actions object can
	// be
	// associated with a State, or it can be associated with a Transition.
	// Actions objects contain arbitrary (java/String based) semicolon-delimited
	// statements.

	public static class Actions {
		private StateMachine parent = null;
		// Note: the actions ArrayList is built from the statement lazily,
		// on the first execute() after setStatement().
		String statement = null;
		ArrayList<EmbeddedExecutable> actions = null;

		public Actions(StateMachine parent) {
			setParent(parent);
		}

		public Actions(String statement, StateMachine parent) {
			this.statement = statement;
			setParent(parent);
		}

		public void setStatement(String text) {
			statement = text;
			// Clearing the parsed list makes the next execute() reparse the new text.
			actions = null;
		}

		public StateMachine getParent() {
			return parent;
		}

		public void setParent(StateMachine parent) {
			this.parent = parent;
		}

		/**
		 * A non-empty statement always gets a list, even if every action in it fails to parse.
		 */
		private void parseActions() {
			if (statement == null || statement.length() == 0) {
				return;
			}

			if (actions == null) {
				actions = new ArrayList<EmbeddedExecutable>();
			} else {
				actions.clear();
			}

			// Split on the ';' token and re-append it to each action.
			String[] ss = statement.split(";");
			for (int i = 0; i < ss.length; i++) {
				String act = ss[i].trim() + ";";
				parseAction(act);
			}
		}

		// Parses a single "[target].[method]([args]);" action; invalid
		// actions are reported through error().
		private void parseAction(String action) {
			if (parent == null) {
				return;
			}

			// The groups are greedy. "a.b.c(x);" gives target "a.b", method "c" and args "x".
			// groupCount() is always 3 for this pattern, so only matches() decides validity.
			Pattern p = Pattern.compile("(.*)\\.(.*)\\((.*)\\);");
			Matcher m = p.matcher(action);

			int gc = m.groupCount();

			if (!m.matches() || gc != 3) {
				String err = "Invalid StateMachine action: " + action;
				error(err);
				return;
			}

			String sObj = m.group(1);
			String sMethod = m.group(2);
			String sArgs = m.group(3);

			// add to actions array
			if (sObj.equalsIgnoreCase("*")) {
				for (int i=0; i<parent.eventListeners.size(); i++) {
					StateMachine fsmObj = parent.eventListeners.get(i);
					if (fsmObj != null) {
						actions.add(new EmbeddedExecutable(fsmObj, sMethod,
								sArgs));
					}
				}
				return;
			} else if (sObj.equalsIgnoreCase("this")) {
				EmbeddedExecutable exeObj = new EmbeddedExecutable(parent,
						sMethod, sArgs);
				actions.add(exeObj);
				return;
			} else {
				// StateMachine instance registered as a listener?
				StateMachine fsmObj = parent.findListener(sObj);
				// An unknown target name is dropped without reporting an error.
				if (fsmObj == null) {
					return;
				} else {
					actions.add(new EmbeddedExecutable(fsmObj, sMethod, sArgs));
					return;
				}
			}
		}

		// Execute all arbitrary actions contained in this object.
		void execute(Transition transition, Event event) {
			// This parses lazily on first use. An empty statement leaves actions null, so parsing
			// is retried on every call and does nothing.
			if (statement != null && actions == null) {
				parseActions();
			}

			if (actions == null) {
				return;
			}

			// Execute each embedded object's referenced method.
			// NOTE: the invoked method does not receive transition or event; we
			// could add
			// fields to the EmbeddedExecutable object otherwise.
			Iterator<EmbeddedExecutable> iterator = actions.iterator();

			while (iterator.hasNext()) {
				EmbeddedExecutable eobj = iterator.next();
				eobj.execute();
			}
		}

	}

	// A single element of a Finite State Machine.
	public static class State {
		ExecNode.Name name = null;
		int id = -1; // convenience

		// Whether this state is hidden in views.
		boolean hidden = false;

		// The containing StateMachine object.
		StateMachine parent = null;

		// Arbitrary actions (java/String based) to be carried out on entry,
		// do, and on exit of each State.
		Actions entryActions = null;
		Actions doActions = null;
		Actions exitActions = null;

		// How many times this state has been entered. Does not factor into
		// calculations.
		Counter counter = new Counter();

		// Time that this state was last entered and exited.
		Timer enterTime = new Timer();
		Timer exitTime = new Timer();

		boolean active = false; // true if this state is currently active

		// All total, complete execution times for this state.
		Stats execStats = new Stats();

		// Total, complete execution times for this state, only if it is
		// recursive
		Stats recursiveExecStats = new Stats();
		boolean recursive = false;

		// All partial execution times for this state. A partial execution occurs
		// when there's a gap in time which isn't reflected by the underlying
		// model.
		Stats leadingPartialStats = new Stats(); // partial exec time from first
		// partial update until exit without a known entry.
		Stats trailingPartialStats = new Stats(); // partial exec after last
		// entry.
		Timer partialEnterTime = new Timer();
		Timer partialExitTime = new Timer();

		public State(StateMachine parent, int id, String name) {
			this.name = new ExecNode.Name(name);
			this.id = id;
			this.parent = parent;
		}

		// A null time updates the state without touching the timers.

		public void enter(Long time) {
			if (time != null) {
				enterTime.setTime(time);
			}
			// A real entry replaces any pending unanchored start, so partial time is not counted
			// twice.
			partialEnterTime.reset();

			counter.inc();
			active = true;
		}

		public void exit(Long time) {
			if (time != null) {
				exitTime.setTime(time);

				if (!enterTime.isUninitialized()
						&& !exitTime.isUninitialized()) {
					// One complete run: an entry at 100 and an exit at 250 push 150 into
					// execStats. It is pushed into recursiveExecStats as well only if the state is
					// flagged recursive.
					long execTime = getExitTime() - getEnterTime();
					execStats.push(execTime);

					if (recursive) {
						recursiveExecStats.push(execTime);
					}
				} else if (!partialEnterTime.isUninitialized()) {
					leadingPartialStats.push(getExitTime()
							- partialEnterTime.getTime());
					partialEnterTime.reset();
				}
			}

			// This is cleared so a later terminate() does not count a trailing partial for a run
			// that has already closed.
			partialExitTime.reset();
			active = false;
		}

		public void terminate ( Long time ) {
			if (time != null) {
				partialUpdate(time);
			}
			
			// This is an entry with a later partial update but no exit. An entry at 100 and a last
			// partial at 180 push 80 into trailingPartialStats.
			if (!enterTime.isUninitialized() && !partialExitTime.isUninitialized()) {
				// Entry without corresponding exit - calculate partial execution time.
				long diff = partialExitTime.getTime() - enterTime.getTime();
				trailingPartialStats.push(diff);
				partialExitTime.reset();
			}
		}
		
		// Records a time observed while this state stays active.
		public void partialUpdate(Long time) {
			if (time == null) {
				return;
			}

			// no known entry time yet
			if (enterTime.isUninitialized() && partialEnterTime.isUninitialized()) {
				partialEnterTime.setTime(time);
			}
			partialExitTime.setTime(time);
		}

		public boolean isNamed(String otherName) {
			if (name.getId().compareToIgnoreCase(otherName) == 0) {
				return true;
			}

			return false;
		}

		public long getEnterTime() {
			return enterTime.time;
		}

		public long getExitTime() {
			return exitTime.time;
		}

		public long getLastExecTime() {
			return (long) execStats.getLastEntry();
		}

		public long getPartialExecTime() {
			long sum = 0;

			//pick up where last left off
			if (!partialEnterTime.isUninitialized() && !partialExitTime.isUninitialized()) {
				sum = partialExitTime.getTime() - partialEnterTime.getTime();
			} 
			// active since a known entry
			else if (!partialExitTime.isUninitialized() && !enterTime.isUninitialized()) {
				sum = partialExitTime.getTime() - enterTime.getTime();
			}

			sum += leadingPartialStats.sum();

			sum += trailingPartialStats.sum();

			return sum;
		}

		public long getTotalExecTime() {
			return getTotalExecTime(true);
		}

		public long getTotalExecTime(boolean withPartial) {
			// The cast truncates any fractional part of the Stats sum.
			long sum = (long) execStats.sum();

			if (withPartial) {
				sum += getPartialExecTime();
			}

			return sum;
		}

		public long getRecursiveExecTime() {
			return (long) recursiveExecStats.sum();
		}

		public Stats getExecStats() {
			return execStats;
		}

		//------------------------------------------------------------------------
		// Accessors
		//------------------------------------------------------------------------
		
		public ExecNode.Name getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public long getCounter() {
			return counter.count;
		}

		public boolean isHidden() {
			return hidden;
		}

		public void setHidden(boolean hidden) {
			this.hidden = hidden;
		}

		public void setRecursive(boolean flag) {
			recursive = flag;
		}

	}

	// A class to represent a single record in the transition table.
	public static class Transition {
		// name = combo of event.id and sourceState.id.
		private ExecNode.Name name = null;

		private StateMachine parent = null;

		// Arbitrary actions to be applied before a state transition occurs.
		private Actions preActions = null;

		// Arbitrary actions to be applied after a state transition occurs.
		private Actions postActions = null;

		// next state.
		private int targetState = 0;

		private int sourceState = -1;

		private int event = -1;

		/**
		 * Both Actions objects always exist after construction, even for null statements; copy()
		 * relies on this.
		 */
		public Transition(StateMachine parent, String name, int sourceState,
				int event, int targetState, String preActions,
				String postActions) {
			this.name = new ExecNode.Name(name);
			set(parent, name, sourceState, event, targetState, preActions,
					postActions);
		}

		private void set(StateMachine parent, String name, int sourceState,
				int event, int targetState, String preActions,
				String postActions) {
			this.parent = parent;
			this.name = new ExecNode.Name(name);

			this.sourceState = sourceState;
			this.event = event;
			this.targetState = targetState;

			this.preActions = new Actions(preActions, this.parent);
			this.postActions = new Actions(postActions, this.parent);
		}

		private void executeActions(Actions actionsObj, Event event) {
			if (actionsObj == null) {
				return;
			}

			actionsObj.execute(this, event);
		}

		public void executePreActions(Event event) {
			executeActions(preActions, event);
		}

		public void executePostActions(Event event) {
			executeActions(postActions, event);
		}

		public int getSourceState() {
			return sourceState;
		}

		public void setSourceState(int sourceState) {
			this.sourceState = sourceState;
		}

		public int getTargetState() {
			return targetState;
		}

		public void setTargetState(int targetState) {
			this.targetState = targetState;
		}

		public ExecNode.Name getName() {
			return name;
		}

		public void setPreActions(Actions preActions) {
			this.preActions = preActions;
			if (preActions == null) {
				return;
			}

			// An Actions object with no parent is adopted by this transition's machine. One that
			// has a parent keeps it.
			if (preActions.getParent() == null) {
				preActions.setParent(parent);
			}
		}

		/**
		 * This reuses the existing Actions object, so another transition that shares it changes
		 * too.
		 */
		public void setPreActions(String expr) {
			if (preActions == null) {
				preActions = new Actions(parent);
			}

			preActions.setStatement(expr);
		}

		public void setPostActions(Actions postActions) {
			this.postActions = postActions;
			if (postActions == null) {
				return;
			}

			if (postActions.getParent() == null) {
				postActions.setParent(parent);
			}
		}

		public void setPostActions(String expr) {
			if (postActions == null) {
				postActions = new Actions(parent);
			}

			postActions.setStatement(expr);
		}

	}

	// Event data structure. May contain arbitrary properties, which is
	// why we have the simple key/value pair.
	public static class Event {
		public int id = 0;
		// Convenience: the event id as a String.
		public String idStr = null;

		// The onset time of this event; null if the event carries no time.
		public Long time = null;

		// Optional arbitrary data structure associated with an event.
		public Object data = null;

		// Key-value pairs; up to each component to decode.
		Properties properties = new Properties();

		public Event(int id, String idStr) {
			this.id = id;
			this.idStr = idStr;
		}

		public Properties getProperties() {
			return properties;
		}

	}

	// A generic timer; Long.MIN_VALUE marks it as uninitialized.
	public static class Timer {
		String name = null;
		long time = Long.MIN_VALUE;

		public Timer() {
		}

		public Timer(long initVal) {
			time = initVal;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void addTime(long delta) {
			// On an unset timer this adds to Long.MIN_VALUE and leaves the unset state.
			this.time += delta;
		}

		public void reset() {
			time = Long.MIN_VALUE;
		}

		public boolean isUninitialized() {
			if (time == Long.MIN_VALUE) {
				return true;
			}

			return false;
		}
	}

	// A generic counter.
	public static class Counter {
		String name = null;
		long count = 0;

		public long getCount() {
			return count;
		}

		public void setCount(long count) {
			this.count = count;
		}

		public void reset() {
			this.count = 0;
		}

		public long inc() {
			count++;
			return count;
		}

		public long inc(int delta) {
			count += delta;
			return count;
		}

		public long dec() {
			count--;
			return count;
		}

		public long dec(int delta) {
			count -= delta;
			return count;
		}
	}

	// Just to ease use (and code reading).
	public static class States extends ArrayList<State> {
		private static final long serialVersionUID = 1L;
	}

	public static class Events extends ArrayList<Event> {
		private static final long serialVersionUID = 1L;
	}

	//------------------------------------------------------------------------
	// Class Data Members
	//------------------------------------------------------------------------

	private int currState = 0; // Current state.
	private int lastState = -1; // Previous state.

	Timer currentEventTime = new Timer();
	Timer lastEventTime = new Timer();
	Timer lastStateChangeTime = new Timer(); // represents last actual change

	Timer timer = new Timer();

	Counter counter = new Counter();

	// Transition table, indexed as [event][state].
	private Transition[][] transitions = null;
	private States states = new States();
	private Events events = new Events();

	private ArrayList<StateMachine> eventListeners = new ArrayList<StateMachine>();

	String errorMsg = null;
	private IFSMTemplate fsmTemplate = null;

	//------------------------------------------------------------------------
	// FSMs are Graph Nodes, too.
	//------------------------------------------------------------------------

	final static String nameSeparator = ".";

	public StateMachine() {
		reset();
	}

	public StateMachine(String name) {
		super(name);
		reset();
	}

	// Builds the transitions, states and events from the given template.
	public StateMachine(String name, IFSMTemplate template) {
		// The table is built before reset(), so the bookkeeping starts clear for the new model.
		super(name);
		createTable(template);
		reset();
	}

	/**
	 * copy() runs before reset(), so timers start unset while the current state is carried over
	 * from src only if it matched by default.
	 */
	public StateMachine(StateMachine src) {
		copy(src);
		reset();
	}

	/**
	 * State and Event objects are shared with src, not duplicated, so counters and timers are
	 * common to both machines. Transitions are rebuilt with this machine as parent and re-parse
	 * their action text.
	 */
	public void copy(StateMachine src) {
		super.copy(src);
		this.fsmTemplate = src.fsmTemplate;

		states.clear();
		Iterator<?> iterator = src.states.iterator();
		while (iterator.hasNext()) {
			State state = (State) iterator.next();
			this.states.add(state);
		}

		this.events.clear();
		iterator = src.events.iterator();
		while (iterator.hasNext()) {
			Event event = (Event) iterator.next();
			this.events.add(event);
		}

		// Assuming correct (i.e., non-broken) objects per the constructors...

		int numEvents = this.events.size();
		int numStates = this.states.size();
		// src's table must be at least events x states in size. Null cells stay null here.
		this.transitions = new Transition[numEvents][numStates];

		Transition[][] srcTransitions = src.getTransitions();
		for (int state = 0; state < numStates; state++) {
			for (int event = 0; event < numEvents; event++) {
				Transition trans = srcTransitions[event][state];
				if (trans != null) {
					this.transitions[event][state] = new Transition(this,
							trans.name.getId(), trans.sourceState, trans.event,
							trans.targetState, trans.preActions.statement,
							trans.postActions.statement);
				}
			}
		}
	}

	public void reset() {
		lastState = -1;
		currentEventTime.reset();
		lastEventTime.reset();
		lastStateChangeTime.reset();
	}

	//------------------------------------------------------------------------
	// This is what everything's really about ..
	//------------------------------------------------------------------------

	// Factory methods for events. Unless a time is given, the event "time"
	// is null and event() leaves the time keeping untouched.
	public Event createEvent(int id) {
		return new Event(id, null);
	}

	public Event createEvent(int id, long time) {
		Event simpleEvent = createEvent(id);
		simpleEvent.time = new Long(time);
		return simpleEvent;
	}

	public Event createEvent(String idStr) {
		// A non-numeric id string throws NumberFormatException.
		return new Event(Integer.parseInt(idStr), idStr);
	}

	public Event createEvent(int id, String idStr) {
		return new Event(id, idStr);
	}

	// ////////////////////
	// Basic APIs only update this FSM
	// (use broadcastEvent to update its children)
	// ////////////////////
	
	// ----------
	// Event APIs for basic event IDs
	// ----------
	
	public int event(int id) {
		Event simpleEvent = createEvent(id);
		return event(simpleEvent);
	}

	// The String (event id) is parsed as an integer event id.
	public int eventWithCurrentTime(String idStr) {
		int id = Integer.parseInt(idStr);
		return eventWithCurrentTime(id);
	}

	public int eventWithCurrentTime(int id) {
		Event simpleEvent = createEvent(id);
		// If no timed event has been seen yet, this passes Long.MIN_VALUE, which the state timers
		// read as unset.
		simpleEvent.time = new Long(getCurrentEventTime());
		return event(simpleEvent);
	}

	public int event(int id, long time) {
		Event simpleEvent = createEvent(id, time);
		return event(simpleEvent);
	}

	// The String (event id) is parsed as an integer event id.
	public int event(String idStr) {
		Event simpleEvent = createEvent(idStr);
		return event(simpleEvent);
	}

	// ----------
	// Event APIs for Data Objects
	// ----------
	
	public int event(int id, Object data) {
		Event simpleEvent = createEvent(id);
		simpleEvent.data = data;
		return event(simpleEvent);
	}

	// The String (event id) is parsed as an integer event id.
	public int event(String idStr, Object data) {
		Event simpleEvent = createEvent(idStr);
		simpleEvent.data = data;
		return event(simpleEvent);
	}


	// ////////////////////
	// Basic event()	
	// Transitions FSM and calls pre-/post- Action methods
	// WARNING: may alter Time state
	// ////////////////////

	public int event(Event event) {
		// Transitions are indexed [event id][current state]. The assert only runs with assertions
		// enabled, so the event id must already be in range and the table must hold a transition
		// for this cell.
		assert (event.id >= 0 && event.id < events.size());

		// NOTE: override "current time" if incoming event's time is available 
		if (event.time != null) {
			// Timed events move the clock forward. Untimed events (time null) leave it as it is,
			// so later eventWithCurrentTime calls reuse the last time seen.
			currentEventTime.setTime(event.time);
		}

		// ----------------------------------------------
		// Execute current (source) transition
		
		// Extract and apply preprocessor actions to event.
		Transition trans = transitions[event.id][currState];
		preAction(event, trans);
		trans.executePreActions(event);
		int nextState = trans.targetState;

		// ----------------------------------------------
		// Jump to target state and execute onEntry or onExit actions

		// Reentrant transition - don't do any enter/exit logic; only introduce
		// an artificial delta to the view.
		if (currState == nextState) {
			State aState = states.get(currState);
			aState.partialUpdate(event.time);
		}

		// Actual state change
		else {
			// this is the PREVIOUS state
			int savedLastState = lastState;

			// Previous state dictates the exit condition.
			if (currState >= 0 && currState < states.size()) {
				State aState = states.get(currState);
				aState.exit(event.time);
				lastState = currState;
			}

			// a target of -1 returns to the previous state
			if (nextState == -1) {
				nextState = savedLastState;
			}

			// Next state dictates the enter condition.
			if (nextState >= 0 && nextState < states.size()) {
				currState = nextState;
				State aState = states.get(currState);
				aState.enter(event.time);
			}
		}

		// Extract and apply postprocessor actions to event.
		trans.executePostActions(event);
		postAction(event, trans);

		// update internal bookkeeping
		if (event.time != null) {
			lastEventTime.setTime(event.time);
			
			// This compares lastState with currState as they stand after this event.
			if (stateChanged()) {
				lastStateChangeTime.setTime(event.time);
			}
		}

		return currState;
	}

	
	// ----------
	// Event APIs with Broadcast Support - sends the event to all child FSMs
	// Used to transition multiple FSMs based on the same event input.
	// ----------

	public void broadcastEvent(int id, long time) {
		Event event = createEvent(id, time);
		broadcastEvent(event);
	}

	// the same event object is passed to every child FSM
	public void broadcastEvent( Event event ) {
		// A child that is not a StateMachine causes a ClassCastException. Every child receives the
		// same Event instance, including its data and properties.
		for (ExecNode child : getChildren()) {
			// children are expected to be StateMachine instances
			StateMachine smChild = (StateMachine) child;
			smChild.event(event);
		}
	}
	
	
	// See if the event caused a state transition.
	public boolean stateChanged() {
		if (lastState != currState) {
			return true;
		} else {
			return false;
		}
	}

	//------------------------------------------------------------------------
	// Event Listeners
	//------------------------------------------------------------------------
	
	// Finds a listener by name (case-insensitive); "this" is this FSM.
	private StateMachine findListener(String name) {
		StateMachine result = null;

		// This case-sensitive check is followed by a case-insensitive search by name. The first
		// listener that matches wins.
		if (name.compareTo("this") == 0) {
			return this;
		}

		for (StateMachine listener : eventListeners) {
			if (listener.name.getId().equalsIgnoreCase(name)) {
				result = listener;
				break;
			}
		}

		return result;
	}

	// Trigger events on these other state machines.
	public void addListener(StateMachine listener) {
		// Duplicates are detected with equals(). The list overload below adds without this check.
		if (eventListeners.contains(listener)) {
			return;
		}

		eventListeners.add(listener);
	}

	public void removeListener(StateMachine listener) {
		eventListeners.remove(listener);
	}

	public void removeAllListeners() {
		eventListeners.clear();
	}

	public void addListener(ArrayList<StateMachine> list) {
		Iterator<StateMachine> iterator = list.iterator();

		while (iterator.hasNext()) {
			StateMachine fsm = iterator.next();
			eventListeners.add(fsm);
		}
	}

	/**
	 * A null name sends the event to every listener. An unknown name sends it to none.
	 */
	public void notifyListener(String name, Event event) {
		// If no name specified, notify all listeners of this event.
		if (name == null) {
			Iterator<StateMachine> iterator = eventListeners.iterator();

			while (iterator.hasNext()) {
				StateMachine listener = iterator.next();
				listener.event(event);
			}
			return;
		}

		StateMachine listener = findListener(name);
		if (listener != null) {
			listener.event(event);
		}
	}

	//------------------------------------------------------------------------
	// States
	//------------------------------------------------------------------------

	public int getStateID(State name) {
		Iterator<State> iterator = states.iterator();
		while (iterator.hasNext()) {
			State state = iterator.next();
			if (state.name.getId().equals(name.name.getId())) {
				return state.id;
			}
		}
		return -1;
	}

	public State getState(int id) {
		if (id >= 0 && id < states.size()) {
			return states.get(id);
		}
		return null;
	}

	public void setStateName(int state, String name) {
		if (state < 0 || state >= states.size()) {
			return;
		}

		State stateObj = states.get(state);
		stateObj.name.setId(name);
	}

	public String getStateName(int state) {
		if (state < 0 || state >= states.size()) {
			return null;
		}

		State stateObj = states.get(state);
		return stateObj.name.getId();
	}

	//------------------------------------------------------------------------
	// FSM Graph Navigation
	//------------------------------------------------------------------------

	// Joins the tokens with "."; consumes the list.
	public static String detokenize(ArrayList<String> tokens) {
		String result = "";
		int len = tokens.size();
		for (int i = 0; i < len; i++) {
			// This always removes the head, so the caller's list is emptied. ["a","b"] gives
			// "a.b".
			result += tokens.remove(0);
			if (!tokens.isEmpty()) {
				result += ".";
			}
		}
		return result;
	}

	// Splits a dotted name into its parts.
	public static ArrayList<String> tokenize(String name) {
		ArrayList<String> list = new ArrayList<String>();
		// split takes a regex, hence the escaped dot. Trailing empty parts are dropped, so "a.b."
		// yields [a, b].
		String[] ss = name.split("\\.");
		for (int i = 0; i < ss.length; i++) {
			list.add(ss[i]);
		}
		return list;
	}

	public StateMachine getNode(String name) {
		return getNode(tokenize(name));
	}

	// Walks down the children along the name parts; consumes the list.
	public StateMachine getNode(ArrayList<String> name) {
		// The list must be non-empty. Each part is looked up among the direct children of the
		// previous match.
		String head = name.remove(0);
		StateMachine sm = getChild(head);
		if (sm == null) {
			return null;
		}
		if (name.isEmpty()) {
			return sm;
		}
		return sm.getNode(name);
	}

	public static void criticalError(String msg) {

	}

	public static void error(String msg) {

	}

	public static void warn(String msg) {

	}

	public static void log(String msg) {
	}

	// optionally implemented by subclass
	public void preAction(Event event, Transition trans) {

	}

	// optionally implemented by subclass
	public void postAction(Event event, Transition trans) {

	}

	//------------------------------------------------------------------------
	// Table Constructor
	//------------------------------------------------------------------------

	/**
	 * Convenience method to add a child that is a copy of this FSM.
	 */
	public StateMachine addChild(String name) {
		StateMachine child = new StateMachine(this);
		child.setNameId(name);
		addChild(child);
		return child;
	}

	/**
	 * convenience method to find child
	 * @param name
	 * @return
	 */
	@Override
	public StateMachine getChild(String name) {
		return (StateMachine) super.getChild(name);
	}

	/**
	 * convenience method to add child, if doesn't exist
	 * @param name
	 * @return
	 */
	@Override
	public StateMachine getOrAddChild(String name) {
		StateMachine child = getChild(name);
		if (child == null) {
			child = addChild(name);
		}
		return child;
	}

	/**
	 * Build the FSM from an externally defined template
	 * @param template: supplies the transitions, states and events
	 */
	void createTable(IFSMTemplate template) {
		setFsmTemplate(template);
		createTable();
	}

	/**
	 * Build the FSM from the set FSMTemplate
	 */
	void createTable() {
		if( fsmTemplate == null ) {
			return;
		}
		
		IFSMTemplate template = fsmTemplate;
		// The three tables come from the template and replace the current ones. The template must
		// keep their sizes consistent, because event() indexes states by the table's state index.
		transitions = template.getTransitions(this);
		states = template.getStates(this);
		events = template.getEvents(this);
	}

	static class DefaultFSM implements IFSMTemplate {
		Vector<String> stateNames;
		Vector<String> eventNames;

		public DefaultFSM(int numStates, int numEvents) {
			// Zero sizes are rejected only when assertions are enabled; otherwise empty tables
			// result.
			assert (numStates > 0 && numEvents > 0);
			stateNames = createDefaultStateNames(numStates);
			eventNames = createDefaultEventNames(numEvents);
		}

		public DefaultFSM(Vector<String> stateNames, Vector<String> eventNames) {
			this.stateNames = stateNames;
			this.eventNames = eventNames;
		}

		public Transition[][] getTransitions(StateMachine parent) {
			return constructTransitions(parent);
		}
		
		public Transition[][] constructTransitions(StateMachine parent) {
			int numStates = stateNames.size();
			int numEvents = eventNames.size();
			Transition[][] transitions = new Transition[numEvents][numStates];

			for (int state = 0; state < numStates; state++) {
				for (int event = 0; event < numEvents; event++) {
					Transition trans = new Transition(parent, "t" + event
							+ state, state, event, state, null, null);
					transitions[event][state] = trans;
				}
			}
			return transitions;
		}
		
		public States getStates( StateMachine parent ) {
			return constructStates(parent);
		}
		
		public States constructStates( StateMachine parent ) {
			States states = new States();
			int numStates = stateNames.size();
			for (int i = 0; i < numStates; i++) {
				states.add(new State(parent, i, stateNames.get(i)));
			}
			return states;
		}

		public Vector<String> createDefaultStateNames(int numStates) {
			Vector<String> names = new Vector<String>();
			for (int i = 0; i < numStates; i++) {
				String name = "state" + i;
				names.add(name);
			}
			return names;
		}
		
		public Events getEvents( StateMachine parent) {
			return constructEvents();
		}
		
		public Events constructEvents() {
			Events events = new Events();
			int numEvents = eventNames.size();
			for (int i = 0; i < numEvents; i++) {
				events.add(new Event(i, eventNames.get(i)));
			}
			return events;
		}
		
		public Vector<String> createDefaultEventNames(int numEvents) {
			Vector<String> names = new Vector<String>();
			for (int i = 0; i < numEvents; i++) {
				String name = "event" + i;
				names.add(name);
			}
			return names;
		}
	}

	class LinearFSM extends DefaultFSM {

		public LinearFSM(int numStates, int numEvents) {
			super(numStates, numEvents);
		}

		public LinearFSM(Vector<String> states, Vector<String> events) {
			super(states, events);
		}

		@Override
		public Transition[][] constructTransitions(StateMachine parent) {
			int numStates = stateNames.size();
			int numEvents = eventNames.size();
			Transition[][] transitions = new Transition[numEvents][numStates];

			for (int state = 0; state < numStates; state++) {
				for (int event = 0; event < numEvents; event++) {
					Transition trans = new Transition(parent, "t" + event
							+ state, state, event, ((state + 1) % numStates),
							null, null);
					transitions[event][state] = trans;
				}
			}
			return transitions;
		}
	}

	class SimpleFSM extends DefaultFSM {
		public SimpleFSM(int numStates, int numEvents) {
			super(numStates, numEvents);
			assert (numStates == numEvents);
		}

		public SimpleFSM(Vector<String> states, Vector<String> events) {
			super(states, events);
		}

		@Override
		public Transition[][] constructTransitions(StateMachine parent) {
			int numStates = stateNames.size();
			int numEvents = eventNames.size();
			Transition[][] transitions = new Transition[numEvents][numStates];

			for (int state = 0; state < numStates; state++) {
				for (int event = 0; event < numEvents; event++) {
					// The target is the event index whatever the source. This needs numStates >=
					// numEvents so every target is a valid state.
					Transition trans = new Transition(parent, "t" + event
							+ state, state, event, event, null, null);
					transitions[event][state] = trans;
				}
			}
			return transitions;
		}
	}

	static class UndefinedFSM extends DefaultFSM {
		int errorState;

		static class ErrorActions extends Actions {
			public ErrorActions(StateMachine parent) {
				super(parent);
			}

			void execute(Transition transition, Event event) {
				StateMachine.error("Undefined FSM transition.");
				assert (false);
			}
		}

		public UndefinedFSM(int numStates, int numEvents, int errorState) {
			super(numStates, numEvents);
			this.errorState = errorState;
		}

		@Override
		public Transition[][] constructTransitions(StateMachine parent) {
			int numStates = stateNames.size();
			int numEvents = eventNames.size();
			Transition[][] transitions = new Transition[numEvents][numStates];

			ErrorActions errorActions = new ErrorActions(parent);
			for (int state = 0; state < numStates; state++) {
				for (int event = 0; event < numEvents; event++) {
					Transition trans = new Transition(parent, "t" + event
							+ state, state, event, errorState, null, null);
					// One ErrorActions instance is shared by every cell. Any transition taken
					// reports an error, and fails outright when assertions are enabled.
					trans.postActions = errorActions;
					transitions[event][state] = trans;
				}
			}
			return transitions;
		}
	}

	//------------------------------------------------------------------------
	// Accessors
	//------------------------------------------------------------------------

	public int getNumEvents() {
		return events.size();
	}

	public int getNumStates() {
		return states.size();
	}

	public Transition[][] getTransitions() {
		return transitions;
	}
	public States getStates() {
		return states;
	}
	
	public Events getEvents() {
		return events;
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
	
	public int getLastState() {
		return lastState;
	}

	public ArrayList<StateMachine> getEventListeners() {
		return eventListeners;
	}

	/**
	 * The given list is kept by reference, so later changes to it change the listeners.
	 */
	public void setEventListeners(ArrayList<StateMachine> eventListeners) {
		this.eventListeners = eventListeners;
	}

	public long getCurrentEventTime() {
		return currentEventTime.time;
	}

	public long getLastEventTime() {
		return lastEventTime.time;
	}

	@Override
	public StateMachine getParent() {
		return (StateMachine) parent;
	}

	
	/**
	 * Meta API for defining FSM models
	 */

	// Supplies the transitions, states and events of an FSM.
	public interface IFSMTemplate {
		
		public Transition[][] getTransitions( StateMachine parent );
		
		public States getStates( StateMachine parent );
		
		public Events getEvents( StateMachine parent );
		
	}

	public IFSMTemplate getFsmTemplate() {
		return fsmTemplate;
	}

	public void setFsmTemplate(IFSMTemplate template) {
		fsmTemplate = template;
	}
}

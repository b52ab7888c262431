/*
 * Profiles execution units as a tree of state machines whose states mimic task scheduling (Idle,
 * Ready, Running, Preempted, Blocked and so on), each moved by events through a transition table
 * that ExecUnitFSM builds. A parent's childRun chooses which child runs and keeps activeNodeStack
 * with the running child on top. It sends Enter, Exit, Block, Run, Preempt or Restore events to
 * the children, following the parent's ExecMode: Stack nests calls, Serial moves a resumed node to
 * the top. On Idle→Ready, Blocked→Ready and Running→Exit, ProfileAction takes per-state time
 * snapshots through ExecTimeSnapshot and pushes exclusive and inclusive deltas into two Stats
 * objects stored as the node's ref objects. When a node is re-entered recursively, RecursiveStack
 * and the snapshot stack save its timers and restore them on exit, and any undefined transition
 * triggers ErrorAction's assertion.
 */
package com.ti.dvt.datamodel.analysis.prototyping2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class ProfilerFSM extends StateMachine {

	/**
	 * Selects how childRun maintains activeNodeStack for this node's children; addChild sets Stack
	 * for Task, Hwi and Swi nodes and Serial for Function nodes.
	 */
	ExecMode execMode = ExecMode.Serial;
	/**
	 * Children that have been entered and not yet exited, with the one currently running on top;
	 * in Stack mode each nesting level adds an entry, so a recursive child can appear several
	 * times.
	 */
	CallStack activeNodeStack = new CallStack();

	/**
	 * State this node was in when its last Preempt event arrived, or -1 before any; preAction uses
	 * it as the target of Restore from Preempted.
	 */
	int preemptedState = -1;

	/**
	 * Keys under which ProfileAction stores the exclusive and inclusive Stats in the node's ref
	 * objects, so every ProfileAction created for the same node shares them.
	 */
	public static String P_ExclProfiler = "__ProfilerFSM_ExclProfiler";
	public static String P_InclProfiler = "__ProfilerFSM_InclProfiler";
	static String prop_ExecType = "ExecType";

	// / Flag to indicate if the FSM is in the exiting process.
	boolean exiting = false;

	/**
	 * Keep track of the recursively execution of modules, like recursive functions
	 */
	RecursiveStack recursiveStack = new RecursiveStack();

	/**
	 * When true, time spent Preempted is left out of inclusive time, both in
	 * ExecTimeSnapshot.calInclusive and in calIncludsive().
	 */
	boolean excludePreemptedInInclusive = true;

	public enum ExecMode {
		Serial, Parallel, Stack
	}

	/**
	 * Ids are ordinals; they index the columns of the transition table and serve as State ids, so
	 * reordering the constants changes every id.
	 */
	public enum EnumState {
		Idle, Unknown, Terminated, Ready, Preempted, Yielded, Pending, Sleeping, Blocked, Running, Exit;
		/**
		 * Reverse lookup from id to constant; fromID returns null for an id with no constant, such
		 * as -1.
		 */
		private static final HashMap<Integer, EnumState> mapOrdinal = new HashMap<Integer, EnumState>();
		static {
			for (EnumState elm : values()) {
				mapOrdinal.put(elm.getID(), elm);
			}
		}

		public static EnumState fromID(int id) {
			return mapOrdinal.get(id);
		}

		int getID() {
			return ordinal();
		}
	};

	/**
	 * Ids are ordinals and index the rows of the transition table, so the constant order fixes the
	 * table layout.
	 */
	public enum EnumEvent {
		Error, Delete, // / When a task is deleted, regardless its current status
		Terminate, Enter, Exit, Preempt, Restore, Ready, // / When a task should start running, e.g. posted, unblocked,
															// initialize startup
		Run, // / When a task is running, e.g. returned from an internal block, scan running tasks' current execution
				// time
		Idle, Interrupt, Yield, EvtPend, // / EVENT_Pend()
		SemPend, // / SEM_Pend()
		Sleep, Block; // / Indicate a running task is to be blocked. This can be triggered by Event_Pend(),
						// Sem_pend(), TSK_sleep()
		private static final HashMap<Integer, EnumEvent> mapOrdinal = new HashMap<Integer, EnumEvent>();
		static {
			for (EnumEvent elm : values()) {
				mapOrdinal.put(elm.getID(), elm);
			}
		}

		public static EnumEvent fromID(int id) {
			return mapOrdinal.get(id);
		}

		int getID() {
			return ordinal();
		}
	};

	/**
	 * An indicator received by ProfilerFSMs during {@link ProfilerFSM#childRun(ProfilerFSM, long, RunHint)} operations.
	 * 
	 * @see ProfilerFSM#childRun(ProfilerFSM, long)
	 */
	public enum RunHint {
		/**
		 * Run continues the current node, Enter starts a new level, Exit ends the current one now,
		 * DeferExit marks it to end at the next switch, and EnterExit enters and marks the new
		 * node that way.
		 */
		Run, Enter, Exit, DeferExit, EnterExit,
	}

	public class CallStack extends Stack<ProfilerFSM> {
		private static final long serialVersionUID = 1L;

		/**
		 * Check if the specified node is currently on top of stack. This essentially is peek() == target. But just
		 * easier to read and handles a few special cases.
		 * 
		 * @see Stack#peek()
		 * @param element
		 * @return true if top of stack, otherwise false
		 */
		boolean isCurrentActive(ProfilerFSM element) {
			// Returns false on an empty stack instead of letting peek throw EmptyStackException.
			if (isEmpty())
				return false;

			if (element == peek()) {
				return true;
			}
			return false;
		}

		/**
		 * Get the last caller, basically for context switch.
		 * 
		 * @return the element below the top of stack, or null if there is none
		 */
		ProfilerFSM getLastCaller() {
			// For a stack [A, B, C], size is 3 and elementAt(1) returns B, the node that called
			// the top one.
			int len = size();
			if (len < 2)
				return null;

			return elementAt(len - 2);
		}

		/**
		 * Convenient method to check if the element is the last caller.
		 */
		boolean isLastCaller(StateMachine element) {
			StateMachine lastCaller = getLastCaller();
			if (lastCaller == null)
				return false;

			if (element == lastCaller) {
				return true;
			}
			return false;
		}

		@Override
		public int indexOf(Object o) {
			return super.indexOf(o);
		}

		/**
		 * Add an element. If the element already exists in the stack, operation is ignored.
		 * 
		 * @see java.util.Vector#addElement(java.lang.Object)
		 */
		@Override
		public synchronized boolean add(ProfilerFSM e) {
			if (indexOf(e) >= 0)
				return false;

			return super.add(e);
		}

		/**
		 * Brings the State object for each stacked node's current state up to time, so time
		 * already spent is accounted for before childRun changes any state.
		 */
		void partialUpdate(long time) {
			for (ProfilerFSM node : this) {
				node.getState(node.getCurrState()).partialUpdate(time);
			}
		}

		/**
		 * Invariant checked at the end of childRun: returns false only when two different nodes on
		 * the stack are both Running; the same node listed twice, as happens in recursion, is
		 * allowed.
		 */
		boolean inv_RunningNodes() {
			ProfilerFSM runningNode = null;
			for (ProfilerFSM node : this) {
				if (node.getCurrState() == EnumState.Running.getID()) {
					if (runningNode == null) {
						runningNode = node;
					} else {
						if (node != runningNode) {
							return false;
						}
					}
				}
			}

			return true;
		}
	}

	/**
	 * Describes one switch made by childRun: type tells whether the stack grew, shrank or stayed,
	 * and from/to give the nodes before and after.
	 */
	public class ChildRunResult {
		/**
		 * 0: returns the same as "tos"<br>
		 * -1: The call stack unrolled one level<br>
		 * 1: The call stack substantiated one level
		 */
		int type = 0;
		StateMachine from = null; // previously executing FSM
		StateMachine to = null; // currently executing FSM
		/**
		 * One -1 entry for each level closed along the way, filled during multi-level exits and
		 * when a deferred exit is closed before entering a new child.
		 */
		ArrayList<ChildRunResult> exited = new ArrayList<ChildRunResult>();

		void set(int type, StateMachine from, StateMachine to) {
			this.type = type;
			this.from = from;
			this.to = to;
		}

		ChildRunResult addExited(StateMachine from, StateMachine to) {
			ChildRunResult exit = new ChildRunResult();
			exit.set(-1, from, to);
			exited.add(exit);
			return exit;
		}

		ArrayList<ChildRunResult> getExited() {
			return exited;
		}
	}

	/**
	 * Template that supplies every state, every event and the events × states transition table
	 * used by ProfilerFSM nodes.
	 */
	public class ExecUnitFSM implements IFSMTemplate {

		private void setTransition(Transition[][] table, EnumEvent event, EnumState source, EnumState target) {
			setTransition(table, event, source, target, null, null);
		}

		/**
		 * Overwrites the cell [event][source]; a null target is stored as -1 so that preAction can
		 * fill it in at run time. Null action arguments keep the existing actions, so the
		 * ErrorAction pre-action set at initialization stays on every cell; it reports an error
		 * only while the cell's target is still Unknown.
		 */
		private void setTransition(Transition[][] table, EnumEvent event, EnumState source, EnumState target,
				Actions preActions, Actions postActions) {
			Transition trans = table[event.getID()][source.getID()];
			trans.setSourceState(source.getID());
			if (target == null) {
				trans.setTargetState(-1);
			} else {
				trans.setTargetState(target.getID());
			}

			if (preActions != null)
				trans.setPreActions(preActions);
			if (postActions != null)
				trans.setPostActions(postActions);
		}

		@Override
		public Transition[][] getTransitions(StateMachine parent) {
			// One row per event and one column per state; both sizes come from the enums, so
			// adding a constant grows the table automatically.
			Transition[][] transTable = new Transition[EnumEvent.values().length][EnumState.values().length];

			// initialize table with guards
			ErrorAction errorAction = ((ProfilerFSM) parent).new ErrorAction(parent);
			// Every event/state pair starts out targeting Unknown, with ErrorAction as its
			// pre-action, so any pair not defined below is reported as an undefined transition
			// when it fires.
			for (EnumState state : EnumState.values()) {
				for (EnumEvent event : EnumEvent.values()) {
					Transition transition = new Transition(parent, event.name() + ":" + state.name(), state.getID(),
							event.getID(), EnumState.Unknown.getID(), null, null);
					transition.setPreActions(errorAction);
					transTable[event.getID()][state.getID()] = transition;
				}
			}

			// register profile action for major state transitions
			ProfileAction profileAction = ((ProfilerFSM) parent).new ProfileAction(parent);

			// define event => enter-state => exit-state
			// rules

			// Unknown state => Terminated
			setTransition(transTable, EnumEvent.Terminate, EnumState.Unknown, EnumState.Terminated);
			// Running state => Terminated
			setTransition(transTable, EnumEvent.Terminate, EnumState.Running, EnumState.Terminated);

			// Ready/Blocked state => Terminated
			setTransition(transTable, EnumEvent.Delete, EnumState.Ready, EnumState.Terminated);
			// Delete from any state other than Ready or Blocked keeps the Unknown target and
			// raises the error.
			setTransition(transTable, EnumEvent.Delete, EnumState.Blocked, EnumState.Terminated);

			// => ready state
			setTransition(transTable, EnumEvent.Ready, EnumState.Idle, EnumState.Ready);
			setTransition(transTable, EnumEvent.Ready, EnumState.Unknown, EnumState.Ready);
			setTransition(transTable, EnumEvent.Ready, EnumState.Running, EnumState.Ready);
			setTransition(transTable, EnumEvent.Ready, EnumState.Pending, EnumState.Ready);
			setTransition(transTable, EnumEvent.Ready, EnumState.Sleeping, EnumState.Ready);
			setTransition(transTable, EnumEvent.Ready, EnumState.Blocked, EnumState.Ready);

			// => running state
			setTransition(transTable, EnumEvent.Run, EnumState.Idle, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Unknown, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Ready, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Preempted, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Yielded, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Pending, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Sleeping, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Blocked, EnumState.Running);
			setTransition(transTable, EnumEvent.Run, EnumState.Running, EnumState.Running);

			// => idle state
			setTransition(transTable, EnumEvent.Idle, EnumState.Exit, EnumState.Idle);
			setTransition(transTable, EnumEvent.Idle, EnumState.Ready, EnumState.Idle);

			// => ready state on enter, with profiling
			setTransition(transTable, EnumEvent.Enter, EnumState.Idle, EnumState.Ready, null, profileAction);
			setTransition(transTable, EnumEvent.Enter, EnumState.Blocked, EnumState.Ready, null, profileAction);

			// => exit state.
			setTransition(transTable, EnumEvent.Exit, EnumState.Running, EnumState.Exit, null, profileAction);

			// => preempted state
			setTransition(transTable, EnumEvent.Preempt, EnumState.Idle, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Terminated, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Ready, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Preempted, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Yielded, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Pending, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Sleeping, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Blocked, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Preempt, EnumState.Running, EnumState.Preempted);

			setTransition(transTable, EnumEvent.Interrupt, EnumState.Running, EnumState.Preempted);

			setTransition(transTable, EnumEvent.Yield, EnumState.Running, EnumState.Yielded);

			setTransition(transTable, EnumEvent.EvtPend, EnumState.Running, EnumState.Pending);
			setTransition(transTable, EnumEvent.SemPend, EnumState.Running, EnumState.Pending);

			setTransition(transTable, EnumEvent.Sleep, EnumState.Running, EnumState.Sleeping);
			setTransition(transTable, EnumEvent.Sleep, EnumState.Blocked, EnumState.Sleeping);

			setTransition(transTable, EnumEvent.Block, EnumState.Running, EnumState.Blocked);

			// Block will not carry on to the actual blocking state if a block is already pending.
			setTransition(transTable, EnumEvent.Block, EnumState.Pending, EnumState.Pending);
			setTransition(transTable, EnumEvent.Block, EnumState.Sleeping, EnumState.Sleeping);
			setTransition(transTable, EnumEvent.Block, EnumState.Terminated, EnumState.Terminated);
			// Used by ProfileAction after an inner recursive level exits; the outer level waits in
			// Blocked until childExitStack sends it Run.
			setTransition(transTable, EnumEvent.Block, EnumState.Exit, EnumState.Blocked);

			/* Special rule to correctly handle Task switching */
			setTransition(transTable, EnumEvent.Restore, EnumState.Preempted, null); // target is set in preAction
			setTransition(transTable, EnumEvent.Restore, EnumState.Yielded, EnumState.Yielded);
			// Restore reaching a node that is still Running moves it to Preempted.
			setTransition(transTable, EnumEvent.Restore, EnumState.Running, EnumState.Preempted);
			setTransition(transTable, EnumEvent.Restore, EnumState.Pending, EnumState.Pending);
			setTransition(transTable, EnumEvent.Restore, EnumState.Sleeping, EnumState.Sleeping);
			setTransition(transTable, EnumEvent.Restore, EnumState.Blocked, EnumState.Blocked);
			setTransition(transTable, EnumEvent.Restore, EnumState.Terminated, EnumState.Terminated);
			setTransition(transTable, EnumEvent.Restore, EnumState.Idle, EnumState.Idle);
			setTransition(transTable, EnumEvent.Restore, EnumState.Ready, EnumState.Ready);

			return transTable;
		}

		@Override
		public States getStates(StateMachine parent) {
			States states = new States();
			for (EnumState eState : EnumState.values()) {
				states.add(new State(parent, eState.getID(), eState.name()));
			}

			return states;
		}

		@Override
		public Events getEvents(StateMachine parent) {
			Events events = new Events();
			for (EnumEvent eEvent : EnumEvent.values()) {
				events.add(new Event(eEvent.getID(), eEvent.name()));
			}

			return events;
		}
	}

	public class ErrorAction extends Actions {
		String message = "";

		public ErrorAction(StateMachine parent) {
			super(parent);
		}

		@Override
		void execute(Transition transition, Event event) {
			// The check runs only when Java assertions are enabled; with them disabled neither
			// isError nor the message is evaluated.
			assert (!isError(transition, event)) : message;
		}

		/**
		 * Builds the message from this node's name, the source state and the event, for a
		 * transition whose target was never defined.
		 */
		boolean isError(Transition transition, Event event) {
			message = "";
			// Rule: last checking the transition:
			if ((transition.getTargetState() == EnumState.Unknown.getID())) {
				message = "DVT profiler data error: undefined transition, source = " + getParent().getNameId() + //
						", state = " + EnumState.fromID(transition.getSourceState()).name() + //
						", event = " + EnumEvent.fromID(event.id).name();
				return true;
			}

			return false;
		}
	}

	/**
	 * Post-action for Enter and Exit that feeds the exclusive and inclusive Stats. Because it is
	 * created as an inner instance of the node it profiles, recursiveStack, nodeType and exiting
	 * below refer to that node.
	 */
	public class ProfileAction extends Actions {

		Stats inclStats = null;
		Stats exclStats = null;
		ExecTimeSnapshot snapshot = null;

		public ProfileAction(StateMachine parent) {
			super(parent);

			// The first ProfileAction for a node creates the Stats and stores them; later ones
			// reuse the stored objects.
			exclStats = (Stats) parent.getRefObj(P_ExclProfiler);
			if (exclStats == null) {
				exclStats = new Stats(P_ExclProfiler, Stats.Mode.Snapshot);
				parent.putRefObj(P_ExclProfiler, exclStats);
			}

			inclStats = (Stats) parent.getRefObj(P_InclProfiler);
			if (inclStats == null) {
				inclStats = new Stats(P_InclProfiler, Stats.Mode.Snapshot);
				parent.putRefObj(P_InclProfiler, inclStats);
			}

			snapshot = new ExecTimeSnapshot(parent);
		}

		@Override
		void execute(Transition transition, Event event) {
			EnumState sourceState = EnumState.fromID(transition.getSourceState());
			EnumState targetState = EnumState.fromID(transition.getTargetState());

			// Idle→Ready is a fresh entry: take the enter snapshot and start Running.
			if (sourceState == EnumState.Idle && targetState == EnumState.Ready) {
				enter();
				runT();
			} else if (sourceState == EnumState.Blocked && targetState == EnumState.Ready) {
				// Blocked→Ready is a re-entry. For non-Module nodes the current timers and enter
				// snapshot are saved as a new recursion level; Modules skip this, so a repeated
				// enter restarts timing on the same level.
				if (nodeType != ExecNode.NodeType.Module) {
					recursiveStack.push();
					snapshot.push();
				}
				enter();
				runT();
			} else if (sourceState == EnumState.Running && targetState == EnumState.Exit) {
				// Records the statistics and clears any deferred exit, since the exit has now
				// happened.
				exit();
				exiting = false;
				// If recursion levels remain, restore the outer level and wait in Blocked;
				// otherwise the node returns to Idle.
				if (!recursiveStack.isEmpty()) {
					if (nodeType != ExecNode.NodeType.Module) {
						recursiveStack.pop();
						snapshot.pop();
					}
					blockT();
				} else {
					idleT();
				}
			}
		}

		/**
		 * Fills the map with each state's getTotalExecTime(true), clearing it first so no stale
		 * entries stay behind.
		 */
		void snapshot(HashMap<EnumState, Long> snapshot) {
			snapshot.clear();
			for (EnumState state : EnumState.values()) {
				long time = getParent().getState(state.getID()).getTotalExecTime(true);
				snapshot.put(state, time);
			}
		}

		void enter() {
			snapshot.enter();
		}

		/**
		 * Exclusive time is the growth of Running time between the two snapshots, e.g. Running 100
		 * at enter and 160 at exit gives 60. The loop then calls completePartial(0) on every
		 * measurement of the node that still has a partial value.
		 */
		void exit() {
			snapshot.exit();
			long delta = snapshot.calExclusive();
			exclStats.push(delta);

			delta = snapshot.calInclusive();
			inclStats.push(delta);

			for (Stats meas : getParent().measurements.values()) {
				if (meas.partial > 0) {
					meas.completePartial(0);
				}
			}

		}
	}

	/**
	 * Execution time statistics are maintained in a stack for recursive function calls and module calls
	 */
	public class RecursiveStack {
		/**
		 * Saved copies of the node's States, one entry per open recursion level.
		 */
		Stack<States> stack = new Stack<States>();

		int maxSize = 0;
		long count = 0;

		/**
		 * Copies each state's enter, exit and partial times into a new State, then resets the
		 * originals and marks them recursive, so the inner level times from scratch while the
		 * outer values wait on the stack; count tallies pushes and maxSize the deepest level.
		 */
		public States push() {
			States states = getStates();
			assert (states != null);
			States newStates = new States();
			for (State state : states) {
				State newState = new State(state.parent, state.id, state.name.getId());
				newState.enterTime.setTime(state.getEnterTime());
				newState.exitTime.setTime(state.getExitTime());

				newState.partialEnterTime.setTime(state.partialEnterTime.time);
				newState.partialExitTime.setTime(state.partialExitTime.time);
				newStates.add(newState);

				// reset origin values
				state.enterTime.reset();
				state.exitTime.reset();
				state.partialEnterTime.reset();
				state.partialExitTime.reset();
				state.setRecursive(true);
			}

			stack.push(newStates);
			maxSize = Math.max(maxSize, stack.size());

			count += 1;
			return newStates;
		}

		/**
		 * Writes the saved times back into the node's states by position, so both lists must hold
		 * the same states in the same order; the recursive flag is cleared only when the last
		 * level is popped. Returns null when nothing was pushed.
		 */
		public synchronized States pop() {
			if (stack.isEmpty())
				return null;

			States states = stack.pop();
			States toStates = getStates();
			assert (toStates != null);
			assert (states.size() == toStates.size());

			boolean root = stack.empty();
			for (int i = 0; i < states.size(); i++) {
				State state = states.get(i);
				State toState = toStates.get(i);
				toState.enterTime.setTime(state.getEnterTime());
				toState.exitTime.setTime(state.getExitTime());

				toState.partialEnterTime.setTime(state.partialEnterTime.time);
				toState.partialExitTime.setTime(state.partialExitTime.time);
				if (root)
					toState.setRecursive(false);
			}

			return states;
		}

		public synchronized States peek() {
			return stack.peek();
		}

		public int size() {
			return stack.size();
		}

		public boolean isEmpty() {
			return stack.isEmpty();
		}

		public int getMaxSize() {
			return maxSize;
		}

		public long getCount() {
			return count;
		}
	}

	public class SourceContainer {
		ExecNode.Name name = null;
		SourceContainer parent = null;
		HashMap<String, SourceContainer> children = null;
	}

	/**
	 * Records each state's total time at enter and at exit, and keeps a stack of enter snapshots
	 * for recursive entries.
	 */
	class ExecTimeSnapshot {

		StateMachine parent;

		class Snapshot extends HashMap<EnumState, Long> {
			private static final long serialVersionUID = 1L;

			public Snapshot(int initCapacity) {
				super(initCapacity);
			}

			/**
			 * Copies every entry into a new map, so later changes to the original map do not reach
			 * the copy.
			 */
			@Override
			public Snapshot clone() {
				Snapshot cloned = new Snapshot(keySet().size());
				for (EnumState key : keySet()) {
					cloned.put(key, get(key));
				}
				return cloned;
			}
		}

		class SnapshotStack extends Stack<Snapshot> {
			private static final long serialVersionUID = 1L;
		}

		Snapshot enterSnapshot = new Snapshot(EnumState.values().length);
		Snapshot exitSnapshot = new Snapshot(EnumState.values().length);
		SnapshotStack enterStack = new SnapshotStack();
		SnapshotStack exitStack = new SnapshotStack();

		public ExecTimeSnapshot(StateMachine parent) {
			this.parent = parent;
		}

		void snapshot(HashMap<EnumState, Long> snapshot) {
			snapshot.clear();
			for (EnumState state : EnumState.values()) {
				long time = parent.getState(state.getID()).getTotalExecTime(true);
				snapshot.put(state, time);
			}
		}

		void enter() {
			snapshot(enterSnapshot);
		}

		void exit() {
			snapshot(exitSnapshot);
		}

		/**
		 * Requires enter() and exit() to have run first, so that both maps hold a Running entry.
		 */
		long calExclusive() {
			Long enterRun = enterSnapshot.get(EnumState.Running);
			Long exitRun = exitSnapshot.get(EnumState.Running);
			assert enterRun != null && exitRun != null;
			return exitRun - enterRun;
		}

		/**
		 * Sums every state except Idle, and except Preempted when excludePreemptedInInclusive is
		 * set. Example: enter Running 100, Blocked 20, Preempted 5 and exit Running 160, Blocked
		 * 50, Preempted 30 give (160+50)-(100+20) = 90.
		 */
		long calInclusive() {
			long enterTotal = 0, exitTotal = 0;
			for (EnumState state : EnumState.values()) {
				assert (enterSnapshot.get(state) != null);
				if (state == EnumState.Idle) {
					continue;
				}
				if (excludePreemptedInInclusive && state == EnumState.Preempted) {
					continue;
				}

				enterTotal += enterSnapshot.get(state);
				exitTotal += exitSnapshot.get(state);
			}
			return exitTotal - enterTotal;
		}

		/**
		 * Push current snapshot on the stack to preserve the "Enter" snapshot in recursive enters. In other words, an
		 * "enter" deferred for later processing
		 */
		void push() {
			// Stores a clone because snapshot() clears and refills the same enterSnapshot map,
			// which would overwrite an entry pushed by reference.
			Snapshot cloned = enterSnapshot.clone();
			enterStack.push(cloned);
		}

		/**
		 * Pop entry from stack. Adjust stored entries with the delta since last enter action.
		 */
		void pop() {
			if (enterStack.empty()) {
				assert (false);
				return;
			}

			// Adds the finished inner level's delta to each saved enter value and makes that the
			// current enter snapshot. Example: saved Running 100, inner enter 150, inner exit 170
			// give 100 + 20 = 120.
			Snapshot snapshot = enterStack.pop();
			for (EnumState state : EnumState.values()) {
				Long enter = enterSnapshot.get(state);
				Long exit = exitSnapshot.get(state);
				long delta = exit - enter;
				long adjusted = snapshot.get(state) + delta;
				snapshot.put(state, adjusted);
			}
			enterSnapshot = snapshot;
		}
	};

	public ExecMode getExecMode() {
		return execMode;
	}

	/**
	 * Clearing the stack and preemptedState means a mode change drops every entered child and the
	 * saved preemption state.
	 */
	public void setExecMode(ExecMode execMode) {
		this.execMode = execMode;

		assert activeNodeStack != null;
		activeNodeStack.clear();
		preemptedState = -1;
	}

	/**
	 * Starts from the copied node's tables and resets it, so the copy begins Idle.
	 */
	public ProfilerFSM(ProfilerFSM profilerFSM) {
		copy(profilerFSM);
		reset();
	}

	public ProfilerFSM(String name) {
		super(name);

		// The default template is ExecUnitFSM; the table must be created before reset sets the
		// current state.
		setFsmTemplate(new ExecUnitFSM());
		createTable();

		reset();
	}

	public ProfilerFSM(String name, IFSMTemplate template) {
		super(name, template);

		reset();
	}

	/**
	 * \brief Reset states and runtime execution status, and respective child instances.
	 */
	public void reset() {
		super.reset();

		int initState = EnumState.Idle.getID();
		// Idle is the only state where Enter takes the profiled path without recursion, so every
		// node starts there.
		setCurrState(initState);
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Runs before each transition. Preempt stores the current state; for example, Running is
	 * stored, and a later Restore returns the node from Preempted to Running. Restore rewrites the
	 * Preempted cell's target before that cell is used and passes Restore on via broadcastEvent.
	 */
	public void preAction(Event event, Transition trans) {
		super.preAction(event, trans);

		if (event.id == EnumEvent.Preempt.getID()) {
			preemptedState = getCurrState();
		} else if (event.id == EnumEvent.Restore.getID()) {
			// dynamically update the target state depending on where the task was preempted
			getTransitions()[event.id][EnumState.Preempted.getID()].setTargetState(preemptedState);

			broadcastEvent(EnumEvent.Restore.getID(), event.time);
		} else if (event.id == EnumEvent.Enter.getID()) {
			getCurrState();
		}
	}

	public void postAction(Event event, Transition trans) {
		super.postAction(event, trans);

		// Nothing is forwarded unless the transition actually changed the state.
		if (!stateChanged())
			return;

		State currState = getState(getCurrState());
		EnumState eCurrState = EnumState.fromID(getCurrState());
		assert (currState != null);

		// Reaching Terminated or Preempted passes the matching event on via broadcastEvent with
		// the same time.
		switch (eCurrState) {
		case Terminated:
			broadcastEvent(EnumEvent.Terminate.getID(), event.time);
			break;
		case Preempted:
			broadcastEvent(EnumEvent.Preempt.getID(), event.time);
			break;
		default:
			break;
		}
	}

	/**
	 * Add a new child to this node
	 */
	public ProfilerFSM addChild(String name) {
		// The child starts with the default template, then its table is rebuilt from this node's
		// template, so children use the same rules as their parent.
		ProfilerFSM child = new ProfilerFSM(name);
		child.createTable(getFsmTemplate());
		addChild(child);
		return child;
	}

	public ProfilerFSM addChild(String name, ExecNode.NodeType type) {
		ProfilerFSM child = addChild(name);
		// Mode is set only when a type is given and differs from the child's current nodeType;
		// types other than those listed leave the child's mode as it is.
		if (type != null && child.nodeType != type) {
			child.nodeType = type;
			switch (type) {
			case Task:
			case Hwi:
			case Swi:
				child.setExecMode(ExecMode.Stack);
				break;
			case Function:
				child.setExecMode(ExecMode.Serial);
				break;
			default:
				break;
			}
		}
		return child;
	}

	public ProfilerFSM getChild(String name) {
		return (ProfilerFSM) super.getChild(name);
	}

	@Override
	public ProfilerFSM getOrAddChild(String name) {
		return getOrAddChild(name, null);
	}

	public ProfilerFSM getOrAddChild(String name, ExecNode.NodeType type) {
		// An existing child is returned unchanged, even if its type differs from the one
		// requested.
		ProfilerFSM child = getChild(name);
		if (child == null) {
			child = addChild(name, type);
		}
		return child;
	}

	/**
	 * A convenient wrapper to populate an event with current data
	 * 
	 * @param id
	 */
	public int eventWithCurrentTime(int id) {
		return super.eventWithCurrentTime(id);
	}

	/**
	 * Stack-mode entry. Returns the former top node, which is sent Block, or null when the stack
	 * was empty or child is the active Module. A recursive entry blocks the top, which may be
	 * child itself, so child's Enter then runs from Blocked and opens a new recursion level.
	 */
	private ProfilerFSM childEnterStack(ProfilerFSM child, long time) {
		ProfilerFSM retNode = null;
		assert (execMode == ExecMode.Stack);
		if (execMode != ExecMode.Stack)
			return null;

		if (!activeNodeStack.isEmpty()) {
			if (activeNodeStack.isCurrentActive(child) && child.nodeType == ExecNode.NodeType.Module) {
				// An active module on top of the stack needs no change
				return retNode;
			} else {
				// The stack is not empty
				if (activeNodeStack.indexOf(child) >= 0) {
					retNode = activeNodeStack.peek();
					// Recursive calls (perfect match)
					retNode.event(EnumEvent.Block.getID(), time);
				} else {
					// New preemption, which might be 1 or many-level of preemption
					retNode = activeNodeStack.peek();
					retNode.event(EnumEvent.Block.getID(), time);
				}

				child.event(EnumEvent.Enter.getID(), time);
				activeNodeStack.push(child);
			}
		} else {
			child.event(EnumEvent.Enter.getID(), time);
			activeNodeStack.push(child);
		}

		return retNode;
	}

	/**
	 * Pops the top whatever child is (child is only checked by the assertion), sends it Exit, and
	 * sends Run to the new top so the caller resumes. Returns the new top, or null when the stack
	 * is empty.
	 */
	private ProfilerFSM childExitStack(ProfilerFSM child, long time) {
		ProfilerFSM retNode = null;
		assert (execMode == ExecMode.Stack);
		if (execMode != ExecMode.Stack)
			return null;

		ProfilerFSM currentActive = null;
		if ((child == null || activeNodeStack.isCurrentActive(child)) == false) {
			assert false : "Profiler error: exiting a non-active itme";
		}

		// First, peel off the completed entry for "exit". The parent resumes execution on exit
		currentActive = activeNodeStack.pop();
		currentActive.event(EnumEvent.Exit.getID(), time);
		if (!activeNodeStack.isEmpty()) {
			currentActive = activeNodeStack.peek();
			currentActive.event(EnumEvent.Run.getID(), time);
			retNode = currentActive;
		}

		return retNode;
	}

	public ChildRunResult childRun(ProfilerFSM child, long time) {
		return childRun(child, time, RunHint.Run);
	}

	/**
	 * Let a child node run, updating the active node stack and the states of the affected nodes according to the
	 * execution mode of this node.
	 * 
	 * @param child
	 * @param time
	 * @param hint
	 *            - A hint to help collecting correct data and complete call stack. An exit is passed in to exit
	 *            currently running node.
	 * @return the result of the switch, or null if child is null
	 */
	public ChildRunResult childRun(ProfilerFSM child, long time, RunHint hint) {
		ChildRunResult ret = new ChildRunResult();
		if (child == null) {
			assert (false);
			return null;
		}

		// This node is sent Run before any child switch.
		event(EnumEvent.Run.getID(), time);
		if (execMode == ExecMode.Stack) {
			activeNodeStack.partialUpdate(time);

			if (activeNodeStack.isCurrentActive(child)) {
				if (hint == RunHint.Enter) {
					ProfilerFSM retNode = childEnterStack(child, time);
					ret.set(1, retNode, child);
				} else if (hint == RunHint.Exit) {
					ProfilerFSM retNode = childExitStack(child, time);
					ret.set(-1, child, retNode);
				} else if (hint == RunHint.DeferExit) {
					// The exit is only marked here; it is carried out when a child that is not on
					// the stack is entered next.
					child.exiting = true;
					ret.set(0, child, child);
				} else {
					// A plain Run cancels a pending deferred exit.
					if (child.exiting) {
						child.exiting = false;
					}
					child.event(EnumEvent.Run.getID(), time);
					ret.set(0, child, child);
				}
			} else if (activeNodeStack.isLastCaller(child)) {
				if (hint == RunHint.Enter) {
					ProfilerFSM retNode = childEnterStack(child, time);
					ret.set(1, retNode, child);
				} else {
					// The callee on top has completed, control returns to the caller
					ProfilerFSM currentActive = activeNodeStack.peek();
					ProfilerFSM retNode = childExitStack(currentActive, time);
					ret.set(-1, currentActive, retNode);
				}
			} else if (hint != RunHint.Enter && activeNodeStack.size() == 1) {
				ProfilerFSM currentActive = activeNodeStack.peek();
				childExitStack(currentActive, time);
				childEnterStack(child, time);
				ret.set(-1, currentActive, child);
			} else {
				int idx = activeNodeStack.indexOf(child);
				if (idx >= 0) {
					if (hint == RunHint.Enter) {
						ProfilerFSM retNode = childEnterStack(child, time);
						ret.set(1, retNode, child);
					} else {
						ProfilerFSM currentActive = activeNodeStack.peek();

						int recursiveStackSize = currentActive.recursiveStack.size();
						// Unwinds when every level above idx belongs to the current node's
						// recursion. Example: stack [P, C, C, C], child P at idx 0, and C with 2
						// saved levels give 2+1+0+1 = 4 = size; the loop exits C until the new top
						// is P.
						if (recursiveStackSize > 0
								&& activeNodeStack.size() == (recursiveStackSize + 1 + idx + 1)) {
							// unwind all recursive levels of the current node
							ProfilerFSM retNode;
							do {
								retNode = childExitStack(currentActive, time);
							} while (retNode == currentActive);
							ret.set(-1, currentActive, child);
						} else {
							ProfilerFSM current = currentActive;
							// Number of levels above the target. Example: stack [A, B, C, D] with
							// child B at idx 1 gives 4-1-1 = 2, so D and C are exited and each is
							// recorded in exited.
							int xsteps = activeNodeStack.size() - idx - 1;
							if (xsteps > 1) {
								// Multi-level exit down to the target node
								for (int i = 0; i < xsteps; i++) {
									ProfilerFSM retNode = childExitStack(current, time);
									ret.addExited(current, retNode);
									current = retNode;
								}

								// from and to are null because several levels were crossed; the
								// details are in getExited().
								ret.set(-1, null, null);
							} else {
								// Typical, single-level exit
								ProfilerFSM retNode = childExitStack(current, time);
								ret.set(-1, currentActive, retNode);
							}
						}
					}
				} else {
					// The child is not on the stack: close a deferred exit, then enter the child
					if (!activeNodeStack.isEmpty()) {
						ProfilerFSM lastNode = activeNodeStack.peek();
						if (lastNode.exiting) {
							ProfilerFSM retNode = childExitStack(lastNode, time);
							lastNode.exiting = false;
							ret.addExited(lastNode, retNode);
						}
					}

					ProfilerFSM retNode = childEnterStack(child, time);
					ret.set(1, retNode, child);
					// The new child exits at the next switch, as if DeferExit had followed the
					// Enter.
					if (hint == RunHint.EnterExit) {
						child.exiting = true;
					}
				}
			}
		} else if (execMode == ExecMode.Serial) {
			activeNodeStack.partialUpdate(time);

			int idxElm = activeNodeStack.indexOf(child);
			ProfilerFSM retNode = null;
			// Not on the stack yet: the top either carries out its deferred exit or is preempted,
			// then the child is entered and pushed.
			if (idxElm < 0) {
				// 1st time for this node
				if (!activeNodeStack.isEmpty()) {
					retNode = activeNodeStack.peek();
					if (retNode.exiting) {
						retNode.event(EnumEvent.Exit.getID(), time);
						retNode.exiting = false;
					} else {
						retNode.event(EnumEvent.Preempt.getID(), time);
					}
				}

				child.event(EnumEvent.Enter.getID(), time);
				activeNodeStack.push(child);

				ret.set(1, retNode, child);
			} else if (idxElm == activeNodeStack.size() - 1) {
				// Exit and DeferExit apply only to non-Module nodes; for Modules and all other
				// hints the node is started (from Idle) or kept running.
				if ((hint != RunHint.DeferExit && hint != RunHint.Exit) || child.nodeType == ExecNode.NodeType.Module) {
					if (child.getCurrState() == EnumState.Idle.getID()) {
						child.event(EnumEvent.Enter.getID(), time);
					} else {
						if (child.exiting) {
							child.exiting = false;
						}
						child.event(EnumEvent.Run.getID(), time);
					}
				} else {
					if (hint == RunHint.DeferExit) {
						child.exiting = true;
					}
					if (hint == RunHint.Exit) {
						child.event(EnumEvent.Exit.getID(), time);
					}
				}
				retNode = child;
				ret.set(0, child, child);
			} else {
				// resumes execution of a node further down the stack
				if (child.getCurrState() == EnumState.Preempted.getID()) {
					if (!activeNodeStack.isEmpty()) {
						retNode = activeNodeStack.peek();
						if (retNode.exiting) {
							retNode.event(EnumEvent.Exit.getID(), time);
							retNode.exiting = false;
						} else {
							retNode.event(EnumEvent.Preempt.getID(), time);
						}
					}
					child.event(EnumEvent.Restore.getID(), time);

					if (hint == RunHint.DeferExit && child.nodeType != ExecNode.NodeType.Module) {
						child.exiting = true;
					} else if (hint == RunHint.Run && child.exiting) {
						child.exiting = false;
					}
				} else if (!activeNodeStack.isEmpty()) {
					retNode = activeNodeStack.peek();
					if (retNode.exiting) {
						retNode.event(EnumEvent.Exit.getID(), time);
						retNode.exiting = false;
					} else {
						retNode.event(EnumEvent.Preempt.getID(), time);
					}
				}

				// After Restore, or when the child was not preempted, an Idle child is entered and
				// any other child is sent Run.
				if (child.getCurrState() == EnumState.Idle.getID()) {
					child.event(EnumEvent.Enter.getID(), time);
					if (hint == RunHint.EnterExit) {
						child.exiting = true;
					}
				} else {
					child.event(EnumEvent.Run.getID(), time);
				}

				// Removing by index and pushing moves the child to the top while keeping the order
				// of the nodes below it.
				activeNodeStack.remove(idxElm);
				activeNodeStack.push(child);

				ret.set(1, retNode, child);
			}
		} else {
			assert (false);
		}

		// Only checked when assertions are enabled.
		assert (activeNodeStack.inv_RunningNodes());
		return ret;
	}

	/**
	 * A null node means this node; the result is the sum of total time over all states.
	 */
	double getExecSum(ProfilerFSM node) {
		if (node == null)
			node = this;

		double sum = 0;
		for (State state : node.getStates()) {
			sum += state.getTotalExecTime();
		}

		return sum;
	}

	double getRecursiveExecSum(ProfilerFSM node) {
		if (node == null)
			node = this;

		double sum = 0;
		for (State state : node.getStates()) {
			sum += state.getRecursiveExecTime();
		}

		return sum;
	}

	/**
	 * Exclusive time is the total time spent Running.
	 */
	double calExcludsive() {
		return getState(EnumState.Running.getID()).getTotalExecTime();
	}

	double calIncludsive() {
		return calIncludsive(excludePreemptedInInclusive);
	}

	double calRecursiveIncludsive() {
		return calRecursiveIncludsive(excludePreemptedInInclusive);
	}

	/**
	 * Example: state totals 500, Idle 200, Preempted 50 give 250 when Preempted is excluded and
	 * 300 otherwise.
	 */
	double calIncludsive(boolean excludePreempted) {
		// The incl time should be sum of all state times, except Idle
		double total = getExecSum(null);
		long idle = getState(EnumState.Idle.getID()).getTotalExecTime();
		total -= idle;

		if (excludePreempted) {
			long preempted = getState(EnumState.Preempted.getID()).getTotalExecTime();
			total -= preempted;
		}

		return total;
	}

	/**
	 * Same subtraction as calIncludsive, applied to the recursive execution times.
	 */
	double calRecursiveIncludsive(boolean excludePreempted) {
		// The incl time should be sum of all state times, except Idle
		double total = getRecursiveExecSum(null);
		long idle = getState(EnumState.Idle.getID()).getRecursiveExecTime();
		total -= idle;

		if (excludePreempted) {
			long preempted = getState(EnumState.Preempted.getID()).getRecursiveExecTime();
			total -= preempted;
		}

		return total;
	}

	/**
	 * A null time leaves the event's time as the Event constructor set it; Long.MIN_VALUE stamps
	 * the event with getCurrentEventTime(); any other value is used as given.
	 */
	public void eventX(EnumEvent event, Long time) {
		if (event == null) {
			assert (false);
			return;
		}

		Event simpleEvent = new Event(event.getID(), event.name());
		if (time != null) {
			if (time == Long.MIN_VALUE) {
				simpleEvent.time = getCurrentEventTime(); // this means auto-populate the event with current time
			} else {
				simpleEvent.time = time;
			}
		}

		event(simpleEvent);
	}

	/**
	 * Each plain method sends its event without a time, and each T variant stamps it with the
	 * current event time.
	 */
	public void enter() {
		eventX(EnumEvent.Enter, null);
	}

	public void enterT() {
		eventX(EnumEvent.Enter, Long.MIN_VALUE);
	}

	public void exit() {
		eventX(EnumEvent.Exit, null);
	}

	public void exitT() {
		eventX(EnumEvent.Exit, Long.MIN_VALUE);
	}

	public void run() {
		eventX(EnumEvent.Run, null);
	}

	public void runT() {
		eventX(EnumEvent.Run, Long.MIN_VALUE);
	}

	public void idle() {
		eventX(EnumEvent.Idle, null);
	}

	public void idleT() {
		eventX(EnumEvent.Idle, Long.MIN_VALUE);
	}

	public void ready() {
		eventX(EnumEvent.Ready, null);
	}

	public void readyT() {
		eventX(EnumEvent.Ready, Long.MIN_VALUE);
	}

	public void error() {
		eventX(EnumEvent.Error, null);
	}

	public void errorT() {
		eventX(EnumEvent.Error, Long.MIN_VALUE);
	}

	public void preempt() {
		eventX(EnumEvent.Preempt, null);
	}

	public void preemptT() {
		eventX(EnumEvent.Preempt, Long.MIN_VALUE);
	}

	public void restore() {
		eventX(EnumEvent.Restore, null);
	}

	public void restoreT() {
		eventX(EnumEvent.Restore, Long.MIN_VALUE);
	}

	public void block() {
		eventX(EnumEvent.Block, null);
	}

	public void blockT() {
		eventX(EnumEvent.Block, Long.MIN_VALUE);
	}

	public void sleep() {
		eventX(EnumEvent.Sleep, null);
	}

	public void sleepT() {
		eventX(EnumEvent.Sleep, Long.MIN_VALUE);
	}

	public void yield() {
		eventX(EnumEvent.Yield, null);
	}

	public void yieldT() {
		eventX(EnumEvent.Yield, Long.MIN_VALUE);
	}

	public void terminate() {
		eventX(EnumEvent.Terminate, null);
	}

	public void terminateT() {
		eventX(EnumEvent.Terminate, Long.MIN_VALUE);
	}
}

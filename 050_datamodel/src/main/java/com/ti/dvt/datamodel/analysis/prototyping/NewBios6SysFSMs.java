/*
 * Models a task's life cycle as a table-driven state machine. defineDefaultTable fills an
 * event-by-state transition table in which every pair not listed leads to Unknown, builds one
 * reusable event object per EventID, and hands the table to the base class. Callers then fire
 * events by EventID ordinal. fireEvent runs the base-class transition, tells the parent system
 * when this task starts or stops running, and records the event's timestamp whenever the state
 * changes. defineDefaultTable must run before the int-based fireEvent overloads, because those
 * look up the pre-built event objects.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.FSM;

import java.util.ArrayList;

public class NewBios6SysFSMs {
	
    public static abstract class NewBios6FSM extends NewBiosFSM {
        
        /**
         * Each ordinal is both the first index of the transition table and the index into
         * fsmEventObjs, so reordering the constants changes which event an int id means.
         */
        public enum EventID { Error, Exit, Delete, Ready, Run, Done, SwitchOut, Interrupt, Yield, EvtPend, SemPend, Sleep, Block }
        
        /**
         * Ordinals are the state numbers stored in the base class; 13 events by 10 states gives a
         * 13 x 10 table.
         */
        public enum StateID { Idle, Terminated, Unknown, Ready, Preempted, Yielded, Running, Pending, Sleeping, Blocked }
        
        /**
         * Starts in Idle; neither the transition table nor the event objects are built here.
         */
        public NewBios6FSM(String name) {
        	super.setName(name);
            super.setCurrState(StateID.Idle.ordinal());
        }
        

        @Override
        public void reset() {
        	super.setCurrState(StateID.Idle.ordinal());
        }
        
        // Just one event object for each event, thus pre-define them:
        ArrayList<FSM.Event> fsmEventObjs = new ArrayList<FSM.Event>();

        /**
         * Builds one Event per EventID in ordinal order, so list index equals EventID ordinal;
         * clearing first keeps a repeated table definition from growing the list.
         */
        private void createEventObjs() {
        	
            EventID[] events = EventID.values();
            int nEvents = events.length;
            
            fsmEventObjs.clear();
            for (int e = 0; e < nEvents; e++) {
            	FSM.Event eventObj = createEvent(e);
            	fsmEventObjs.add(eventObj);
            }
        }
        
        protected void defineDefaultTable(NewBiosFSM parent) {
            StateID[] states = StateID.values();
            EventID[] events = EventID.values();
            int nStates = states.length; int nEvents = events.length;
            
            // Indexed [event][state]; for example, Run while Preempted is transTable[4][4].
            FSM.Transition[][] transTable = new FSM.Transition[nEvents][nStates];
            
            // Note: table API puts event first in indices into the table
            
            // First, set all transitions to Unknown:
            stateNames.clear();
            // stateNames is refilled at ordinal positions so that index s names state s. Every
            // cell starts with Unknown as its next state and an "Event:State" label, so any pair
            // not set below, such as Block while Ready or any Error event, lands in Unknown.
            for (int s = 0; s < nStates; s++) {
            	stateNames.add(s, states[s].name());
            	
                for (int e = 0; e < nEvents; e++)
                  transTable[e][s] = new FSM.Transition(parent,
                		  						 events[e].name() + ":" + states[s].name(), StateID.Unknown.ordinal(), null, null);
            }
            
            createEventObjs();
            
            // Then set the known transitions:
            transTable[EventID.Exit.ordinal()][StateID.Unknown.ordinal()].nextState  = StateID.Terminated.ordinal();
            transTable[EventID.Exit.ordinal()][StateID.Running.ordinal()].nextState   = StateID.Terminated.ordinal();
            transTable[EventID.Delete.ordinal()][StateID.Ready.ordinal()].nextState   = StateID.Terminated.ordinal();	// Delete of non-running tasks only
            transTable[EventID.Delete.ordinal()][StateID.Blocked.ordinal()].nextState = StateID.Terminated.ordinal();
            
            transTable[EventID.Ready.ordinal()][StateID.Idle.ordinal()].nextState  	 = StateID.Ready.ordinal();
            // Unknown can be left again: Ready, Run and Exit all have transitions out of it, so a
            // task whose state was lost resumes on its next scheduling event.
            transTable[EventID.Ready.ordinal()][StateID.Unknown.ordinal()].nextState   = StateID.Ready.ordinal();
            transTable[EventID.Ready.ordinal()][StateID.Running.ordinal()].nextState   = StateID.Ready.ordinal();
            transTable[EventID.Ready.ordinal()][StateID.Pending.ordinal()].nextState   = StateID.Ready.ordinal();
            transTable[EventID.Ready.ordinal()][StateID.Sleeping.ordinal()].nextState  = StateID.Ready.ordinal();
            transTable[EventID.Ready.ordinal()][StateID.Blocked.ordinal()].nextState   = StateID.Ready.ordinal();
            
            transTable[EventID.Run.ordinal()][StateID.Idle.ordinal()].nextState      = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Unknown.ordinal()].nextState   = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Ready.ordinal()].nextState     = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Preempted.ordinal()].nextState = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Yielded.ordinal()].nextState   = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Pending.ordinal()].nextState   = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Sleeping.ordinal()].nextState  = StateID.Running.ordinal();
            transTable[EventID.Run.ordinal()][StateID.Blocked.ordinal()].nextState   = StateID.Running.ordinal();
            
            transTable[EventID.Done.ordinal()][StateID.Running.ordinal()].nextState  = StateID.Idle.ordinal();
            
            // Trace: Running plus SwitchOut goes to Preempted, then Run returns it to Running; a
            // Yielded task stays Yielded on SwitchOut.
            transTable[EventID.SwitchOut.ordinal()][StateID.Yielded.ordinal()].nextState    = StateID.Yielded.ordinal();
            transTable[EventID.SwitchOut.ordinal()][StateID.Running.ordinal()].nextState    = StateID.Preempted.ordinal();
            // Switching out of a non-running state keeps that state:
            transTable[EventID.SwitchOut.ordinal()][StateID.Pending.ordinal()].nextState    = StateID.Pending.ordinal();
            transTable[EventID.SwitchOut.ordinal()][StateID.Sleeping.ordinal()].nextState    = StateID.Sleeping.ordinal();
            transTable[EventID.SwitchOut.ordinal()][StateID.Blocked.ordinal()].nextState     = StateID.Blocked.ordinal();
            transTable[EventID.SwitchOut.ordinal()][StateID.Terminated.ordinal()].nextState = StateID.Terminated.ordinal();
            
            transTable[EventID.Interrupt.ordinal()][StateID.Running.ordinal()].nextState = StateID.Preempted.ordinal();
            transTable[EventID.Yield.ordinal()][StateID.Running.ordinal()].nextState     = StateID.Yielded.ordinal();
            transTable[EventID.EvtPend.ordinal()][StateID.Running.ordinal()].nextState   = StateID.Pending.ordinal();
            transTable[EventID.SemPend.ordinal()][StateID.Running.ordinal()].nextState   = StateID.Pending.ordinal();

            transTable[EventID.Sleep.ordinal()][StateID.Running.ordinal()].nextState   = StateID.Sleeping.ordinal();
            // A blocked task that sleeps becomes Sleeping rather than falling into Unknown.
            transTable[EventID.Sleep.ordinal()][StateID.Blocked.ordinal()].nextState   = StateID.Sleeping.ordinal();
            transTable[EventID.Block.ordinal()][StateID.Running.ordinal()].nextState   = StateID.Blocked.ordinal();
            // Blocking while pending, sleeping or terminated keeps the current state:
            transTable[EventID.Block.ordinal()][StateID.Pending.ordinal()].nextState   = StateID.Pending.ordinal();
            transTable[EventID.Block.ordinal()][StateID.Sleeping.ordinal()].nextState   = StateID.Sleeping.ordinal();
            transTable[EventID.Block.ordinal()][StateID.Terminated.ordinal()].nextState   = StateID.Terminated.ordinal();
            super.setStateTable(transTable);
        }
        
        /**
         * id is an EventID ordinal; an id outside 0..12, or a call before defineDefaultTable has
         * filled the list, makes get throw. The data field of the per-event object is overwritten
         * on every call, so it only holds the value for this firing.
         */
        public boolean fireEvent(int id, Object data) {
        	
        	FSM.Event e = fsmEventObjs.get(id);
        	e.data = data;
        	
        	return fireEvent(e);
        }
        
        public boolean fireEvent(int id) {
        	
        	return fireEvent(id, null);
        }
                
        /**
         * Returns true only when the state number differs after the base-class event call; for
         * example, Block while Sleeping stays Sleeping and returns false.
         */
        public boolean fireEvent(FSM.Event e) {
        	
        	int prevState = getCurrState();
        	
            super.event(e);
            
            int currState = getCurrState();

            // Keep the parent system's running task in sync with this FSM:
            if (parentSys != null) {
            	// Entering Running registers this task with the parent, and leaving Running clears
            	// the parent's running task. A Run fired while already Running registers it again.
            	if (currState == StateID.Running.ordinal()) {
            		
            		parentSys.setRunningTask(this, false);
            		
            	} else if (prevState == StateID.Running.ordinal() && currState != StateID.Running.ordinal()) {

            		parentSys.setRunningTask(null, false);
            	}
            }
            
            boolean stateChanged = currState != prevState;

            // Event data, when present, is the event's timestamp:
            if (stateChanged && e.data != null) {

            	// Data must be a Long, or this cast throws ClassCastException; the time is stored
            	// only when the state actually changed, so events that keep the state leave the
            	// last change time alone.
            	long eventTime = (Long) e.data;
            	setStateChangeTime(eventTime);
            }
        	
        	return stateChanged;
        }
        
        public NewBios6Sys getParentSys() { return parentSys; }
        /**
         * A null parent turns off running-task syncing in fireEvent.
         */
        public void setParentSys(NewBios6Sys parentSys) { this.parentSys = parentSys; }
        
		@Override
		public int getPriority() {
			return priority;
		}
		
		@Override
		public void setPriority(int priority) {
			this.priority = priority;
		}
    }
}

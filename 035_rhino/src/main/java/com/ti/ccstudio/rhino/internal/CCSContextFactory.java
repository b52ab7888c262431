package com.ti.ccstudio.rhino.internal;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Scriptable;

/**
 * Helper class that controls the behavior of the
 * Rhino scripting engine to be initialized to act
 * as a scripting shell similar to the interpreted
 * shell
 *
 */
public class CCSContextFactory extends ContextFactory{

    public static boolean interrupt = false;
    
	@Override
	protected Context makeContext() {
		Context cx = super.makeContext();
		// Level -1 runs the interpreter, which is needed for instruction counting.
		cx.setOptimizationLevel(-1); //set to interpreter
		cx.setInstructionObserverThreshold(500); //observe every 500 instructions
		return cx;
	}

	@Override
	protected void observeInstructionCount(Context cx, int instructionCount) {
		if (interrupt) {
            // Error is used so that script catch blocks do not trap the interrupt.
            throw new Error(new InterruptedException("Execution interrupted!"));
        }
		super.observeInstructionCount(cx, instructionCount);
	}

	@Override
	protected Object doTopCall(Callable callable, Context cx,
			Scriptable scope, Scriptable thisObj, Object[] args) {
		try{
		    // Each top call clears the flag and the js.interrupt property that the UI scripting's
		    // waits read, so an interrupt raised before a call starts is dropped.
		    interrupt = false;
		    System.setProperty("js.interrupt", "false");
		    return super.doTopCall(callable, cx, scope, thisObj, args);
		}catch(Error error){
			if(error.getCause() instanceof InterruptedException)
			{
				// An interrupted script returns the message text as its result and does not throw.
				return error.getCause().getMessage();
			}
			throw error;
		}
	}

}

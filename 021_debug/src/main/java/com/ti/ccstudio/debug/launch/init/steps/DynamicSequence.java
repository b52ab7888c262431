/*
 * A DSF sequence whose steps are supplied at run time: callers add steps in order, and getSteps
 * hands them to the base class as an array in the order they were added.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import java.util.ArrayList;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Sequence;

public class DynamicSequence extends Sequence{

	ArrayList<DynamicStep> steps = new ArrayList<DynamicStep>();

	public DynamicSequence(DsfExecutor executor, RequestMonitor requestMonitor) {
		super(executor, requestMonitor);
	}

	public void add(DynamicStep dynamicStep) {
		steps.add(dynamicStep);
	}

	@Override
	public Step[] getSteps() {
		return steps.toArray(new Step[0]);
	}
	
}

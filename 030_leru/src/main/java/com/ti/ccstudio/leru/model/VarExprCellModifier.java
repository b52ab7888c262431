/*
 * Edits a variable or expression cell by running the base modifier's modify in a background job,
 * so the calling thread returns at once and the write happens later.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.SyncVariableDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableCellModifier;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Light weight cell editor for expression
 */
class VarExprCellModifier extends VariableCellModifier {
	
	public VarExprCellModifier(AbstractCachingVMProvider provider, SyncVariableDataAccess access) {
		super(provider, access);
	}
	
	@Override
	public void modify(final Object element, final String property, final Object value) {
		// perform the modification in a background system job
		Job job = new Job("") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				VarExprCellModifier.super.modify(element, property, value);
				return Status.OK_STATUS;
			}
		};
		// Interactive priority favors the job over longer-running work. As a system, non-user job
		// it shows no progress dialog, and it returns OK once the base modify call returns.
		job.setPriority(Job.INTERACTIVE);
		job.setSystem(true);
		job.setUser(false);
		job.schedule();
	}
}

/*
 * Register bit-field edits run in a background job, so the superclass's modify executes on a
 * worker thread rather than the caller's; the constructor only forwards its arguments.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterBitFieldCellModifier;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Register bit field editing that runs the modification in a background job
 */
@SuppressWarnings("restriction")
class RegBitFieldCellModifier
extends RegisterBitFieldCellModifier {

	/**
	 * Constructor
	 */
	public RegBitFieldCellModifier(AbstractCachingVMProvider provider, BitFieldEditorStyle style,
			SyncRegisterDataAccess access) {
		super(provider, style, access);
	}

	@Override
	public void modify(final Object element, final String property, final Object value) {
		Job job = new Job("") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				// The qualified super is needed because a plain super inside the anonymous Job
				// would call Job's methods, not the register modifier's.
				RegBitFieldCellModifier.super.modify(element,property,value);
				return Status.OK_STATUS;
			}
		};	
		job.setPriority(Job.INTERACTIVE);
		// As a system, non-user job it runs without a progress dialog.
		job.setSystem(true);
		job.setUser(false);
		// modify returns right after scheduling, before the value is written.
		job.schedule();
	}


}

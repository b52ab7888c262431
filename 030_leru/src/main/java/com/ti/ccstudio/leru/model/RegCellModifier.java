/*
 * Register cell modifier that runs the base class's modify in a background job, so modify returns
 * before the value is written.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterCellModifier;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Register cell modifier for use with the SyncRegisterDataAccess class
 * 
 */
class RegCellModifier extends RegisterCellModifier {
    public RegCellModifier(AbstractCachingVMProvider provider, SyncRegisterDataAccess access) {
        super(provider, access);
    }

    /*
     * Applies the modification in a background system job.
     */
    @Override
    public void modify(final Object element, final String property, final Object value) {
	// The job is unnamed and scheduled at interactive priority as a system, non-user job, so no
	// progress UI appears. It returns OK whenever the base modify returns normally.
	Job j = new Job("") {
	    protected IStatus run(IProgressMonitor monitor) {
		RegCellModifier.super.modify(element, property, value);
		return Status.OK_STATUS;
	    }
	};

	j.setPriority(Job.INTERACTIVE);
	j.setSystem(true);
	j.setUser(false);

	j.schedule();
    }
}

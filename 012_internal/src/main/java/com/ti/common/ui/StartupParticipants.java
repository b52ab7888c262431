package com.ti.common.ui;

import com.ti.ccstudio.app.center.internal.CCSAppCenter;
import com.ti.common.ui.IStartupParticipant.StartupGroup;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Runs the program's startup participants (extension point
 * com.ti.ccstudio.app.center.startupParticipants) once the workbench has started, each in a job
 * whose rule is its group, so that the participants of a group run one after another.
 */
public class StartupParticipants implements IStartup {

	public void earlyStartup() {
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ti.ccstudio.app.center.startupParticipants")) { //$NON-NLS-1$
			try {
				final IStartupParticipant participant = (IStartupParticipant) element.createExecutableExtension("class"); //$NON-NLS-1$
				// A missing or unknown group makes valueOf throw. That participant is logged and
				// skipped, and the others are still scheduled.
				final StartupGroup group = StartupGroup.valueOf(element.getAttribute("group")); //$NON-NLS-1$
				Job job = new Job(element.getAttribute("class")) { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						participant.startup(group);
						return Status.OK_STATUS;
					}
				};
				// System jobs are not shown in the progress UI.
				job.setSystem(true);
				// Participants of the same group share this rule and so run one after another.
				job.setRule(group);
				job.schedule();
			} catch (Exception e) {
				CCSAppCenter.log(e);
			}
		}
	}
}

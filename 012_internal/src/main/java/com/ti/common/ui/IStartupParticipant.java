package com.ti.common.ui;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Work that runs when the IDE starts, in a startup group. The groups are scheduling rules, so
 * jobs that hold the same group run one after another.
 */
public interface IStartupParticipant {

	/**
	 * Each group conflicts only with itself. Jobs of one group therefore run one at a time, and
	 * different groups never block each other.
	 */
	enum StartupGroup implements ISchedulingRule {
		APP_CENTER;

		@Override
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		@Override
		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	}

	void startup(StartupGroup group);
}

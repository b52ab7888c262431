/*
 * Checks that removing one session copy of an activity leaves the session's other copy listed by
 * the activity manager.
 */
package com.ti.dvt.control.engine.activities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.dvt.analysis.framework.AnalysisSession;

public class ActivityTest {

	@Test
	public void removingATopLevelSessionCopyTakesItOutOfTheSession() {
		Activity activity = new Activity() {
		};
		activity.setName("Activity");
		AnalysisSession session = new AnalysisSession("Session");
		activity.addToSession(session);
		// The copy returned by the second addition is removed at once, so only the first
		// addition's copy should remain, expected as "Activity (1)".
		activity.addToSession(session).removeFromSession();
		assertEquals("[Activity (1)]", ActivityManager.get().getSessionActivities(session).toString());
	}
}

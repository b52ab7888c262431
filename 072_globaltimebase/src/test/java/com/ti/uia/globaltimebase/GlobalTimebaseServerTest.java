/*
 * Tests the global timebase server's named sessions and the timeline arithmetic. Sessions come
 * from the GlobalTimebaseServer singleton, which all the tests share. Each test therefore uses its
 * own session name and releases the session at the end. The timeline tests create a timebase and a
 * timeline with a rate, then convert between tick counts and times, both with and without a global
 * timeline or a sync point. One test builds a Session directly to check that a listener can remove
 * itself while the listeners are being notified.
 */
package com.ti.uia.globaltimebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.ti.uia.globaltimebase.session.Session;
import com.ti.uia.globaltimebase.timeline.EnumClockFormat;
import com.ti.uia.globaltimebase.timeline.SyncPointEvent;
import com.ti.uia.globaltimebase.timeline.Timeline;

public class GlobalTimebaseServerTest {

	@Test
	public void sessionsAreReferenceCounted() {
		GlobalTimebaseServer server = GlobalTimebaseServer.getInstance();
		// Creating a name that already exists returns the same session and adds a reference, so it
		// takes two releases before doesSessionExist turns false.
		ISession first = server.createSession("counted");
		assertSame(first, server.createSession("counted"));
		server.releaseSession(first);
		assertTrue(server.doesSessionExist("counted"));
		server.releaseSession(first);
		assertFalse(server.doesSessionExist("counted"));
	}

	@Test
	public void timelineConvertsTicksToTime() throws Exception {
		ISession session = GlobalTimebaseServer.getInstance().createSession("convert");
		ITimebase timebase = session.createTimebase("cpu", false);
		Timeline timeline = timebase.createTimeline("core0", EnumClockFormat.TICKS, 1000000.0, 0, true);
		// At a rate of 1000000.0, 2000000 ticks are 2 s, which reads as 2000.0 ms.
		assertEquals(2000.0, timeline.getTime(2000000L, EnumTimeUnits.MILLISECONDS, false), 1e-9);
		try {
			// A second timeline named core0 on the same timebase must throw
			// TimelineNameAlreadyInUseException.
			timebase.createTimeline("core0", EnumClockFormat.TICKS, 1000000.0, 0, true);
			fail("a timeline name is used once per timebase");
		} catch (TimelineNameAlreadyInUseException expected) {
		}
		GlobalTimebaseServer.getInstance().releaseSession(session);
	}

	@Test
	public void listenerMayUnregisterWhileNotified() {
		Session session = new Session("listeners", true);
		final int[] calls = {0};
		session.registerForNowEvent(new IGlobalTimebaseNowListener() {
			// The first listener removes itself inside its own callback. The second listener must
			// still run exactly once, so removing a listener during firing neither skips the
			// others nor throws.
			public void onTimebaseNowChanged(ISession s) { s.unregisterForNowEvent(this); }
		});
		session.registerForNowEvent(s -> calls[0]++);
		session.fireNowChangedEvent();
		assertEquals(1, calls[0]);
		session.dispose();
	}

	@Test
	public void nowIsSetWithoutGlobalTimeline() throws Exception {
		ISession session = GlobalTimebaseServer.getInstance().createSession("noglobal");
		Timeline timeline = session.createTimebase("cpu", false).createTimeline("core0", EnumClockFormat.TICKS, 1000.0, 1, false);
		// This timebase has only the one timeline, created with false as its last argument, and no
		// timeline created with true. The 100 ticks set as now are read back unchanged.
		timeline.setNow(100L, EnumTickCountUnits.TICKS, false, true, null);
		assertEquals(100L, timeline.getNowTickCount(EnumTickCountUnits.TICKS, false, null));
		GlobalTimebaseServer.getInstance().releaseSession(session);
	}

	@Test
	public void syncPointAnchorsLocalTimeline() throws Exception {
		ISession session = GlobalTimebaseServer.getInstance().createSession("sync");
		ITimebase timebase = session.createTimebase("cpu", false);
		timebase.createTimeline("global", EnumClockFormat.TICKS, 1000.0, 1, true);
		Timeline local = timebase.createTimeline("core0", EnumClockFormat.TICKS, 1000.0, 1, false);
		// The sync point pairs local tick 1000 with global tick 5000. Local tick 2000 therefore
		// maps to 5000 + (2000 - 1000) = 6000, while the value of 5000 as the local tick would
		// give -2000.
		local.addSyncPointEvent(new SyncPointEvent(1, 1000, 5000, null), false);
		assertEquals(6000L, local.getGlobalTickCount(2000));
		// In this call the local count 2000 at 1000.0 ticks per second reads as 2.0 s.
		assertEquals(2.0, local.getTime(2000L, EnumTickCountUnits.TICKS, false, EnumTimeUnits.SECONDS, null), 1e-9);
		GlobalTimebaseServer.getInstance().releaseSession(session);
	}

	@Test
	public void zeroSetFromALocalTickCountOffsetsTimes() throws Exception {
		ISession session = GlobalTimebaseServer.getInstance().createSession("zero");
		Timeline timeline = session.createTimebase("cpu", false).createTimeline("core0", EnumClockFormat.TICKS, 1000.0, 1, true);
		timeline.setZero(2000L, false);
		assertEquals(3.0, timeline.getTime(3000L, EnumTickCountUnits.TICKS, true, EnumTimeUnits.SECONDS, null), 1e-9);
		GlobalTimebaseServer.getInstance().releaseSession(session);
	}

	@Test
	public void nowIsSetInTheGivenUnits() throws Exception {
		ISession session = GlobalTimebaseServer.getInstance().createSession("units");
		Timeline timeline = session.createTimebase("cpu", false).createTimeline("core0", EnumClockFormat.TICKS, 1000000.0, 1, true);
		// At 1000000.0 ticks per second, 1500 ms is 1.5 s, or 1500000 ticks, and the two reads
		// below check both forms.
		timeline.setNow(1500.0, EnumTimeUnits.MILLISECONDS, false, false);
		assertEquals(1.5, timeline.getNowTime(EnumTimeUnits.SECONDS, false, null), 1e-9);
		assertEquals(1500000L, timeline.getNowTickCount(EnumTickCountUnits.TICKS, false, null));
		GlobalTimebaseServer.getInstance().releaseSession(session);
	}
}

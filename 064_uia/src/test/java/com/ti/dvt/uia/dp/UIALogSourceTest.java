package com.ti.dvt.uia.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.uia.core.UIAEngineTest;
import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * In a data model, the UIA log source connects its session when it starts, turns the session's
 * event records into the records of its event log output, with the message formatted from the
 * metadata's format string, and disconnects the session when it stops; started again, it reads
 * the session anew.
 */
public class UIALogSourceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logSourceFeedsFormattedEventsToTheModel() throws Exception {
		Session.Config cfg = UIAEngineTest.fileSession(tmp.getRoot());

		DataModel dm = new DataModel();
		dm.setFilePath(tmp.getRoot().getPath());
		UIALogSource source = new UIALogSource();
		source.setName("uia");
		dm.addSource(source);
		source.setUiaSessionConfig(cfg);
		UnlimitedBuffer log = new UnlimitedBuffer();
		log.setName("log");
		dm.addProcessor(log);
		dm.connectOutput(source.getOutput(0), log.getInput(0));
		dm.configureProcessor(null);
		// Configuring registers the session under the source's name "uia"; it stays unconnected
		// until the source starts.
		Session session = SessionManager.getDefault().getSession("uia");
		assertFalse(session.isConnected());

		dm.startAllSources();
		for (int i = 0; i < 200 && log.count() < 2; i++)
			Thread.sleep(50);
		assertTrue(session.isConnected());
		dm.stopAllSources();
		// Disconnecting is asynchronous, so this polls for up to 100 × 50 ms.
		for (int i = 0; i < 100 && session.isConnected(); i++)
			Thread.sleep(50);
		assertFalse(session.isConnected());
		assertEquals(2, log.count());

		// A restart reads the capture again from its start, so the log grows to 4 records.
		dm.startAllSources();
		for (int i = 0; i < 200 && log.count() < 4; i++)
			Thread.sleep(50);
		dm.stopAllSources();
		// The session registered under "uia" is looked up again for closing.
		session = SessionManager.getDefault().getSession("uia");
		for (int i = 0; i < 100 && session.isConnected(); i++)
			Thread.sleep(50);
		// Closed and removed so a later test can use the name "uia" afresh.
		session.close();
		SessionManager.getDefault().removeSession(session);

		assertEquals(4, log.count());
		int msg = log.getFormat().findField("formattedMsg");
		int evt = log.getFormat().findField("event");
		// Records 0 and 1 come from the first run, with arguments 10 and 20.
		assertEquals("value 10", log.getField(0, msg).toString());
		assertEquals("value 20", log.getField(1, msg).toString());
		assertEquals("L_info", log.getField(0, evt).toString());
	}
}

/*
 * Wires a three-stage data model over the two-record file session: the log source feeds the
 * preprocessor, which feeds a capturing sink. The test checks that the sink receives each record's
 * message and first argument. The session is connected before the sources start. After they stop,
 * it is closed and removed from the session manager, so the name uia is left free.
 */
package com.ti.dvt.uia.dp;

import static org.junit.Assert.assertEquals;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Sink;
import com.ti.dvt.uia.core.UIAEngineTest;
import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Behind the log source, the preprocessor turns each event record, which it reaches through the
 * record's raw data field, into an analysis log record.
 */
public class UIAPreprocessorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps each record's message and first argument as text. */
	static class Capture extends Sink {
		/**
		 * Records come from the model's side while the test polls the size, so each add takes the
		 * list's lock.
		 */
		final List<String> messages = new ArrayList<String>();
		IChannelDescriptor format;

		/**
		 * The descriptor is kept so that each record's field indexes can be found by name.
		 */
		public void configure(IChannelDescriptor fmt) {
			format = fmt;
		}

		public void processInput(IDataField[] data) {
			try {
				synchronized (messages) {
					// Fields are looked up on every record; the text joins message and Arg1 with a
					// slash, e.g. value 10/10.
					messages.add(data[format.findField("Message")] + "/" + data[format.findField("Arg1")]);
				}
			} catch (NoSuchFieldException e) {
				// processInput cannot throw the checked exception, so it is wrapped.
				throw new RuntimeException(e);
			}
		}

		public void processDiscontinuity(String discontinuity) {
		}

		public void reset() {
		}
	}

	@Test
	public void preprocessorTurnsEventsIntoAnalysisRecords() throws Exception {
		Session.Config cfg = UIAEngineTest.fileSession(tmp.getRoot());

		DataModel dm = new DataModel();
		dm.setFilePath(tmp.getRoot().getPath());
		UIALogSource source = new UIALogSource();
		source.setName("uia");
		dm.addSource(source);
		source.setUiaSessionConfig(cfg);
		UIAPreprocessor pre = new UIAPreprocessor();
		pre.setName("pre");
		dm.addProcessor(pre);
		dm.connectOutput(source.getOutput(0), pre.getInput(0));
		Capture capture = new Capture();
		capture.setName("capture");
		dm.addProcessor(capture);
		dm.connectOutput(pre.getOutput(0), capture.getInput(0));
		// Configured only after every connection is made, so each stage sees the format of its
		// input.
		dm.configureProcessor(null);
		List<String> messages = capture.messages;
		Session session = SessionManager.getDefault().getSession("uia");
		session.connect();

		dm.startAllSources();
		// Up to 200 polls, 50 ms apart, ending once both records arrive.
		for (int i = 0; i < 200 && messages.size() < 2; i++)
			Thread.sleep(50);
		dm.stopAllSources();
		session.close();
		SessionManager.getDefault().removeSession(session);

		// A List prints as its elements in brackets, in arrival order.
		assertEquals("[value 10/10, value 20/20]", messages.toString());
	}
}

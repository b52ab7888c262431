/*
 * Drives SolutionAction against a solution created through the shared manager, with a CSV reader
 * feeding a buffer. Three JFace actions whose ids end in start, stop and reset are registered on
 * one delegate. After each run the test checks the solution's running state, the buffer and the
 * actions' enablement.
 */
package com.ti.dvt.datamodel.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.action.Action;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;

/**
 * The solution actions of the workbench menu run the active solution: start runs it, stop halts
 * it, reset clears its buffers, each switching the enablement of the others (headless, as under
 * scripting).
 */
public class SolutionActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Action is abstract, hence the empty subclass; its id is the delegate's class name, ':' and
	 * the suffix, and init hands it to the delegate.
	 */
	private static Action action(SolutionAction delegate, String suffix) {
		Action a = new Action() {
		};
		a.setId(SolutionAction.class.getName() + ":" + suffix);
		delegate.init(a);
		return a;
	}

	@Test
	public void startStopResetActiveSolution() throws Exception {
		System.setProperty("scripting", "true");
		// dirPath points at the temporary folder, where in.csv is written next.
		System.setProperty("dirPath", tmp.getRoot().getPath());
		Files.write(new File(tmp.getRoot(), "in.csv").toPath(), "Time:ulong\n1\n2\n3\n".getBytes());
		Solution sol = SolutionManager.getDefault().createSolution(new File(tmp.getRoot(), "demo").getPath());
		sol.createDP(CSVFileReader.class, null, 0, "reader", false);
		CSVFileReader reader = (CSVFileReader) sol.getDataModel().findProcessorByName("reader");
		reader.setFileName("in.csv");
		sol.createDP(UnlimitedBuffer.class, reader, 0, "records", false);
		IBuffer records = (IBuffer) sol.getDataModel().findProcessorByName("records");

		SolutionAction delegate = new SolutionAction();
		Action start = action(delegate, "start");
		Action stop = action(delegate, "stop");
		Action reset = action(delegate, "reset");

		// Start runs the solution and disables itself; the poll then waits up to about 5 s for all
		// three CSV rows.
		delegate.run(start);
		assertTrue(sol.isRunning());
		assertFalse(start.isEnabled());
		for (int i = 0; i < 100 && records.count() < 3; i++) {
			Thread.sleep(50);
		}
		assertEquals(3, records.count());

		// After stop, start and reset are enabled again.
		delegate.run(stop);
		assertFalse(sol.isRunning());
		assertTrue(start.isEnabled());
		assertTrue(reset.isEnabled());

		// Reset empties the buffer and leaves stop disabled.
		delegate.run(reset);
		assertEquals(0, records.count());
		assertFalse(stop.isEnabled());
		// The manager is shared between tests, so the solution is closed again.
		SolutionManager.getDefault().closeSolution(sol, false);
	}
}

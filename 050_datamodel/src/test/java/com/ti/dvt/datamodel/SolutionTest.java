/*
 * Exercises Solution and the shared SolutionManager without a workbench, with the scripting
 * property set for the whole class. One test builds a reader-to-buffer chain, saves it, reopens it
 * from its .sol file and runs it. The others check which flags the two-argument open passes on,
 * which solution stays active when another closes, and a user-action statement calling a method.
 * Tests that create solutions through the manager close them again, since the manager is shared.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.solution.SolutionUserAction;

/**
 * Solutions: a solution built from a CSV file is saved (XMLEncoder), opened again (XMLDecoder)
 * and runs its chain. Headless, as under scripting.
 */
public class SolutionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void headless() {
		// Set once before all tests, so solutions run as under scripting, without a display.
		System.setProperty("scripting", "true");
	}

	@Test
	public void savedSolutionReopensAndRuns() throws Exception {
		File csv = tmp.newFile("log.csv");
		Files.write(csv.toPath(), ("Time:ulong,Event\n10,start\n20,stop\n30,start\n").getBytes());

		Solution sol = new Solution();
		sol.init(new File(tmp.getRoot(), "demo").getPath());
		// Adds a CSV reader as a source named reader; its file name is then given relative.
		sol.createDP(CSVFileReader.class, null, 0, "reader", false);
		CSVFileReader reader = (CSVFileReader) sol.getDataModel().findProcessorByName("reader");
		reader.setFileName("log.csv");
		// Passing the reader and output 0 puts the buffer after the reader.
		sol.createDP(UnlimitedBuffer.class, reader, 0, "records", false);
		assertTrue(sol.save());
		// Saving writes the model file demo.sol.dm beside the solution.
		assertTrue(new File(tmp.getRoot(), "demo.sol.dm").isFile());

		Solution reopened = new Solution();
		assertTrue(reopened.open(new File(tmp.getRoot(), "demo.sol").getPath()));
		reopened.run();
		IBuffer records = (IBuffer) reopened.getDataModel().findProcessorByName("records");
		DataFlowTest.waitForCount(records, 3);
		reopened.stop();

		assertEquals(3, records.count());
		assertEquals("30", records.getField(2, 0).toString());
		assertEquals("start", records.getField(2, 1).toString());
	}

	@Test
	public void openingASolutionForItsViewsDoesNotSkipThem() throws Exception {
		// Both start true, so the assertions fail if the three-argument open is never reached.
		final boolean[] skipped = { true, true };
		Solution sol = new Solution() {
			@Override
			public boolean open(String fileName, boolean skipViews, boolean skipVml) throws FileNotFoundException {
				skipped[0] = skipViews;
				skipped[1] = skipVml;
				return true;
			}
		};
		assertTrue(sol.open("demo.sol", false));
		assertFalse(skipped[0]);
		assertFalse(skipped[1]);
	}

	@Test
	public void closingAnEarlierSolutionKeepsTheActiveOne() {
		SolutionManager m = SolutionManager.getDefault();
		m.setAllowMultiple(true);
		Solution a = m.createSolution(new File(tmp.getRoot(), "a").getPath());
		Solution b = m.createSolution(new File(tmp.getRoot(), "b").getPath());
		Solution c = m.createSolution(new File(tmp.getRoot(), "c").getPath());
		// With a, b and c as the last three solutions, count − 2 is b's index. Closing a shifts
		// the indices after it, and b must stay active.
		m.selectSolution(m.getNumSolution() - 2);
		m.closeSolution(a, false);
		assertSame(b, m.getActiveSolution());
		m.closeSolution(b, false);
		m.closeSolution(c, false);
		m.setAllowMultiple(false);
	}

	@Test
	public void userActionCallsAMethodWithoutArguments() {
		Solution sol = SolutionManager.getDefault().createSolution(new File(tmp.getRoot(), "acts").getPath());
		// Statement is an inner class, so it needs a SolutionUserAction instance.
		SolutionUserAction.Statement statement = new SolutionUserAction().new Statement();
		// "@SOL.getName();" is expected to call getName on the solution just created and return
		// its name.
		assertTrue(statement.parse("@SOL.getName();"));
		assertEquals(sol.getName(), statement.execute());
		SolutionManager.getDefault().closeSolution(sol, false);
	}
}

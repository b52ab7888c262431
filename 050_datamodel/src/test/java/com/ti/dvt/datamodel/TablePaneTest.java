/*
 * Fills a buffer from a two-record CSV file with a headless run, then shows that buffer in a
 * TablePane on an SWT shell and checks the table widget's columns and rows.
 */
package com.ti.dvt.datamodel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.ui.views.DataModelAdapter;
import com.ti.dvt.ui.views.core.TablePane;

/**
 * A table pane shows the records of a buffer of a data model, one column a field, through the
 * data provider the model's adapter gives the views. Needs a display (Xvfb).
 */
public class TablePaneTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void tableShowsBufferRecords() throws Exception {
		Files.write(new File(tmp.getRoot(), "in.csv").toPath(), "Time:ulong,Task\n10,rx\n20,tx\n".getBytes());
		DataModel dm = new DataModel();
		dm.setFilePath(tmp.getRoot().getPath());
		CSVFileReader reader = new CSVFileReader();
		reader.setName("reader");
		dm.addSource(reader);
		reader.setFileName("in.csv");
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("records");
		dm.addProcessor(buffer);
		dm.connectOutput(reader.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);
		dm.startAllSources();
		// Waits up to about 5 s for both records; the table is built only after the sources have
		// stopped.
		for (int i = 0; i < 100 && buffer.count() < 2; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			DataModelAdapter adapter = new DataModelAdapter(dm);
			// The instance object for the buffer named records serves both to get the data
			// provider and as the pane's input.
			Object input = adapter.findInstanceByName("records");
			TablePane pane = new TablePane();
			pane.createControl(shell);
			pane.setDataProvider(adapter.getDataProvider(input));
			pane.setInput(input);
			shell.open();
			// Dispatches pending events until none are left, so the viewer has filled its rows
			// before the checks.
			while (display.readAndDispatch()) {
				// let the table fill its rows
			}
			Table table = pane.getTableViewer().getTable();
			assertEquals(2, table.getColumnCount());
			// Column 1 is the second CSV column, headed by its name alone.
			assertEquals("Task", table.getColumn(1).getText());
			assertEquals(2, table.getItemCount());
			assertEquals("tx", table.getItem(1).getText(1));
		} finally {
			// The shell is disposed even when an assertion fails.
			shell.dispose();
		}
	}
}

package com.ti.dvt.graph.visualization.actions;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.ti.dvt.datamodel.ccsgraphs.CCSGraphsJtagDataSource;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.ui.views.DataProvider;
import com.ti.dvt.graph.visualization.GraphPaneView;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.core.GraphPane;
import com.ti.dvt.ui.views.core.PaneView;

/**
 * Opens a graph of target memory. The graph's settings come from a property file: each key names
 * a property of the memory reader or of the graph's decoder (for example
 * <code>StartAddress1Expr</code>, <code>BlockSize1</code>, <code>DspDataType</code>,
 * <code>QValue</code>, <code>IndexIncrement</code>, <code>InterleavedData</code>,
 * <code>SignalType</code>, <code>FftFrameSize</code>), its value is the value to set. The graph
 * reads the memory of the CPU of the current debug context, once when it opens and again on each
 * refresh.
 */
public abstract class GraphAction
{
	/**
	 * One counter shared by every graph type, read and increased under the class lock, so
	 * secondary ids never repeat within a run.
	 */
	private static int graphCount;

	/** @return the graph type, one of the data model's graph names */
	protected abstract String getGraphType();

	/** @return a new decoder that turns the memory blocks into the graph's records */
	protected abstract IDataProcessor createDecoder();

	/** @return a new pane to draw the graph */
	protected abstract GraphPane createPane();

	/**
	 * Opens a new graph with the settings of the property file.
	 *
	 * @return the view of the new graph
	 * @throws Exception if the file can't be read, names an unknown property or a wrong value,
	 *             no CPU is being debugged, or the view can't open
	 */
	public PaneView[] createGraph(String propertyFile) throws Exception
	{
		Properties properties = new Properties();
		InputStream in = new FileInputStream(propertyFile);
		try
		{
			// Properties.load reads ISO 8859-1 text with backslash escapes. The stream is closed
			// even when loading fails.
			properties.load(in);
		}
		finally
		{
			in.close();
		}
		return createGraph(properties);
	}

	/**
	 * Opens a new graph with the given settings.
	 *
	 * @return the view of the new graph
	 * @throws Exception if a setting names an unknown property or a wrong value, no CPU is being
	 *             debugged, or the view can't open
	 */
	public PaneView[] createGraph(Properties properties) throws Exception
	{
		// The pane, and its first read, come before the view opens: the view takes its pane while
		// it is being created.
		final GraphPane pane = createGraphPane(properties);
		final String secondaryId = nextSecondaryId();
		// Must come before showView, or the view finds no pending pane and shows an empty graph.
		GraphPaneView.setPendingPane(secondaryId, pane);
		final IViewPart[] view = new IViewPart[1];
		final Exception[] failure = new Exception[1];
		// showView must run on the display thread; its failure is carried back and thrown here.
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			public void run()
			{
				try
				{
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// A new secondary id on every call, so each graph opens in a view of its own.
					view[0] = page.showView(GraphPaneView.ID, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		});
		if (failure[0] != null)
			throw failure[0];
		return new PaneView[] { (PaneView) view[0] };
	}

	private String nextSecondaryId()
	{
		synchronized (GraphAction.class)
		{
			// Post-increment, so the first id ends in " - 0". Each "&" becomes "and": for example
			// "A & B" with a count of 3 gives "A and B - 3".
			return getGraphType().replace("&", "and") + " - " + graphCount++;
		}
	}

	/**
	 * Builds the graph's data model (memory reader, decoder, buffer) with the given settings and
	 * a pane that shows the buffer, and makes the first read.
	 *
	 * @return the pane; its Refresh reads the memory again
	 */
	protected GraphPane createGraphPane(Properties properties) throws Exception
	{
		IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
		// Fails before any part of the data model is built.
		if (cpu == null)
			throw new IllegalStateException("No CPU is being debugged: a graph shows target memory");
		final CCSGraphsJtagDataSource source = new CCSGraphsJtagDataSource();
		IDataProcessor decoder = createDecoder();
		source.setName("Memory");
		decoder.setName("Decoder");
		// Set before the file's keys, so a GraphType key in the file overrides it.
		setProperty(source, "GraphType", getGraphType());
		setProperty(decoder, "GraphType", getGraphType());
		for (String key : properties.stringPropertyNames())
		{
			// Each key goes to both the memory reader and the decoder, and both get it when both
			// have the setter. It is unknown only when neither does. Values are trimmed of
			// surrounding spaces.
			boolean known = setProperty(source, key, properties.getProperty(key).trim());
			// The non-short-circuit |= makes sure the decoder gets the value even when the reader
			// already took it.
			known |= setProperty(decoder, key, properties.getProperty(key).trim());
			if (!known)
				throw new IllegalArgumentException("Unknown graph property: " + key);
		}
		// Called only once all the settings are in.
		source.changeFormat();
		source.setCpu(cpu);

		DataModel dm = new DataModel();
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("Graph");
		dm.addSource(source);
		dm.addProcessor(decoder);
		dm.addProcessor(buffer);
		// Data flows from the memory reader through the decoder into the buffer the pane shows.
		dm.connectOutput(source.getOutput(0), decoder.getInput(0));
		dm.connectOutput(decoder.getOutput(0), buffer.getInput(0));
		dm.configureOutput(source.getOutput(0));

		GraphPane pane = createPane();
		pane.setDataProvider(new DataProvider());
		pane.setInput(buffer);
		pane.setRefreshHandler(new Runnable() {
			public void run()
			{
				source.targetEventReceived(4, false);
			}
		});
		// The first read is made here, on the calling thread, with the same call that Refresh
		// uses.
		source.targetEventReceived(4, false);
		return pane;
	}

	/**
	 * Sets a property through the processor's setter of that name, converting the text to the
	 * setter's type.
	 *
	 * @return false when the processor has no such property
	 */
	private static boolean setProperty(Object processor, String name, String value) throws Exception
	{
		// getMethods gives public methods only, inherited ones included. The first one-argument
		// setter of a supported type wins; setters of other types are skipped.
		for (Method method : processor.getClass().getMethods())
		{
			if (!method.getName().equals("set" + name) || method.getParameterTypes().length != 1)
				continue;
			Class<?> type = method.getParameterTypes()[0];
			Object arg;
			if (type == String.class)
				arg = value;
			else if (type == int.class)
				arg = Long.decode(value).intValue();
			else if (type == long.class)
				arg = Long.decode(value);
			else if (type == boolean.class)
				arg = Boolean.valueOf(value);
			else if (type == double.class)
				arg = Double.valueOf(value);
			else if (type.isEnum())
				arg = Enum.valueOf(type.asSubclass(Enum.class), value);
			else
				continue;
			// An exception thrown by the setter comes out wrapped in InvocationTargetException.
			method.invoke(processor, arg);
			return true;
		}
		return false;
	}
}

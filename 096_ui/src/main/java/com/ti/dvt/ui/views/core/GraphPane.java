/*
 * Draws one frame of a data provider's records as line graphs on a double-buffered SWT canvas, one
 * polyline per channel. setInput registers a listener on the input whose discontinuity callback
 * runs update. update copies the records from frameStart up to the current count into xData and
 * yData under the pane's lock, recomputes the visible range, then queues a redraw on the display
 * thread. paint and getTooltipAt take the same lock, so they never see a frame half copied. When
 * test mode is on, the ranges, labels, tooltips and data arrays are also stored in a property map.
 */
package com.ti.dvt.ui.views.core;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IPaneViewPart;
import com.ti.dvt.ui.views.ITestable;

/**
 * A pane that draws the records of its input as a graph: field 0 of each record is the X value,
 * every further field is one channel's Y value. It shows the records that arrived since the
 * previous discontinuity (one frame of the data source), and is redrawn after each frame.
 */
public abstract class GraphPane implements IPane, ITestable
{
	/**
	 * Keys of the map that getTestableProperties returns; recordTestableProperties fills each one.
	 */
	public static final String X_VISIBLE_START = "xVisibleStart";
	public static final String X_VISIBLE_END = "xVisibleEnd";
	public static final String Y_VISIBLE_START = "yVisibleStart";
	public static final String Y_VISIBLE_END = "yVisibleEnd";
	public static final String X_LABEL_TEXT = "xLabelText";
	public static final String Y_LABEL_TEXT = "yLabelText";
	public static final String TOOLTIPS = "Tooltips";
	public static final String X_DATA = "xData";
	public static final String Y_DATA = "yData";

	/** the number of intervals between the tick labels of an axis */
	private static final int TICKS = 5;
	/**
	 * Pixels kept free around the plot area: room for the Y tick labels at the left, the X labels
	 * and axis title at the bottom, and a small margin on the other sides.
	 */
	private static final int LEFT_MARGIN = 70;
	private static final int BOTTOM_MARGIN = 40;
	private static final int MARGIN = 10;
	/**
	 * Channel c uses color c modulo six, so a seventh channel is blue again.
	 */
	private static final int[] CHANNEL_COLORS = { SWT.COLOR_BLUE, SWT.COLOR_RED, SWT.COLOR_DARK_GREEN,
			SWT.COLOR_MAGENTA, SWT.COLOR_DARK_YELLOW, SWT.COLOR_CYAN };

	private AbstractDataProvider dataProvider;
	private Object input;
	private String id;
	private IPaneViewPart viewPart;
	private Canvas canvas;
	private Runnable refreshHandler;

	/** the first record of the frame that is arriving */
	private int frameStart;
	private String[] channelNames = new String[0];
	/**
	 * xData[c][i] and yData[c][i] are point i of channel c; each channel gets its own copy of
	 * field 0 as X, so every row of xData holds the same values.
	 */
	private double[][] xData = new double[0][];
	private double[][] yData = new double[0][];
	/**
	 * The initial range of 0 to 1 keeps the divisors in toPixelX and toPixelY nonzero before the
	 * first frame arrives.
	 */
	private double xStart, xEnd = 1, yStart, yEnd = 1;
	private boolean testEnabled;
	private final HashMap<String, Object> testableProperties = new HashMap<String, Object>();

	/**
	 * onUpdate does nothing, so single records never redraw the graph; only the end of a frame
	 * does.
	 */
	private final IDataProvider.IDataListener dataListener = new IDataProvider.IDataListener() {
		public void onNewFormat(IDataProvider.IFormat format)
		{
			// A new format or a reset starts the next frame at record 0.
			frameStart = 0;
		}

		public void onUpdate(Object input, int index, int hint)
		{
		}

		public void onDiscontinuity()
		{
			update();
		}

		public void onReset()
		{
			frameStart = 0;
		}
	};

	/** @return the title of the X axis */
	protected abstract String getXAxisTitle();

	public void createControl(Composite parent)
	{
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e)
			{
				paint(e.gc, canvas.getClientArea());
			}
		});
		canvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e)
			{
				canvas.setToolTipText(getTooltipAt(e.x, e.y));
			}
		});
		MenuManager menu = new MenuManager();
		menu.add(new Action("Refresh") {
			@Override
			public void run()
			{
				if (refreshHandler != null)
					refreshHandler.run();
			}
		});
		canvas.setMenu(menu.createContextMenu(canvas));
	}

	/** @return the canvas the graph is drawn on (it holds the context menu) */
	public Canvas getRootCanvas()
	{
		return canvas;
	}

	/**
	 * Sets what the context menu's Refresh does: read the data again.
	 */
	public void setRefreshHandler(Runnable refreshHandler)
	{
		this.refreshHandler = refreshHandler;
	}

	public void setDataProvider(AbstractDataProvider dataProvider)
	{
		this.dataProvider = dataProvider;
	}

	public AbstractDataProvider getDataProvider()
	{
		return dataProvider;
	}

	public Object getInput()
	{
		return input;
	}

	/**
	 * Moves the listener from the old input to the new one, so only the current input triggers
	 * updates; frameStart resets because the new input's records are counted from 0.
	 */
	public void setInput(Object newInput)
	{
		if (input != null && dataProvider != null)
			dataProvider.unregisterListener(input, dataListener);
		input = newInput;
		frameStart = 0;
		if (input != null && dataProvider != null)
			dataProvider.registerListener(input, dataListener);
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public IPaneViewPart getViewPart()
	{
		return viewPart;
	}

	public void setViewPart(IPaneViewPart viewPart)
	{
		this.viewPart = viewPart;
	}

	public void setFocus()
	{
		if (canvas != null && !canvas.isDisposed())
			canvas.setFocus();
	}

	public void dispose()
	{
		// Passing null unregisters the data listener before the canvas is disposed.
		setInput(null);
		if (canvas != null && !canvas.isDisposed())
			canvas.dispose();
	}

	public synchronized void setTestEnabled(boolean enabled)
	{
		testEnabled = enabled;
		// The map is emptied and, when enabled, refilled with a snapshot of the current frame.
		testableProperties.clear();
		if (enabled)
			recordTestableProperties();
	}

	public synchronized HashMap<String, Object> getTestableProperties()
	{
		return testableProperties;
	}

	/**
	 * Takes the records that arrived since the previous frame as the frame shown, and redraws.
	 */
	public void update()
	{
		synchronized (this)
		{
			if (dataProvider == null || input == null)
				return;
			int count = dataProvider.getItemCount(input);
			// A count below frameStart means the provider now holds fewer records, so the frame
			// restarts at 0: frameStart 100 and count 40 give n = 40.
			if (count < frameStart)
				frameStart = 0;
			int n = count - frameStart;
			IDataProvider.IFormat format = dataProvider.getFormat(input);
			// At least an X field and one channel are needed; when nothing new arrived, the
			// previous frame stays shown and frameStart is unchanged.
			if (n <= 0 || format == null || format.getFieldCount() < 2)
				return;
			int channels = format.getFieldCount() - 1;
			channelNames = new String[channels];
			xData = new double[channels][n];
			yData = new double[channels][n];
			for (int c = 0; c < channels; c++)
			{
				channelNames[c] = format.getFieldName(c + 1);
				for (int i = 0; i < n; i++)
				{
					xData[c][i] = dataProvider.convertToDouble(dataProvider.getDataField(input, frameStart + i, 0));
					yData[c][i] = dataProvider.convertToDouble(dataProvider.getDataField(input, frameStart + i, c + 1));
				}
			}
			// The next frame begins after these records: frameStart 0 and count 256 show records 0
			// to 255, and the next frame starts at 256.
			frameStart = count;
			computeVisibleRange();
			if (testEnabled)
				recordTestableProperties();
		}
		// Canvas calls must run on the display thread, so the redraw is queued with asyncExec; the
		// disposed check is repeated inside because the canvas can be disposed before the runnable
		// runs.
		if (canvas != null && !canvas.isDisposed())
		{
			Display display = canvas.getDisplay();
			display.asyncExec(new Runnable() {
				public void run()
				{
					if (!canvas.isDisposed())
						canvas.redraw();
				}
			});
		}
	}

	/** Shows all of the frame: from its least to its greatest X and Y. */
	private void computeVisibleRange()
	{
		xStart = yStart = Double.MAX_VALUE;
		xEnd = yEnd = -Double.MAX_VALUE;
		for (int c = 0; c < xData.length; c++)
		{
			for (int i = 0; i < xData[c].length; i++)
			{
				xStart = Math.min(xStart, xData[c][i]);
				xEnd = Math.max(xEnd, xData[c][i]);
				yStart = Math.min(yStart, yData[c][i]);
				yEnd = Math.max(yEnd, yData[c][i]);
			}
		}
		// A degenerate range is widened so the pixel mapping never divides by zero: a single X
		// value of 7 gives 7 to 8, and a flat Y line at 3 gives 2 to 4, which draws it mid-height.
		if (xEnd <= xStart)
			xEnd = xStart + 1;
		if (yEnd <= yStart)
		{
			yStart -= 1;
			yEnd += 1;
		}
	}

	private void recordTestableProperties()
	{
		testableProperties.put(X_VISIBLE_START, xStart);
		testableProperties.put(X_VISIBLE_END, xEnd);
		testableProperties.put(Y_VISIBLE_START, yStart);
		testableProperties.put(Y_VISIBLE_END, yEnd);
		testableProperties.put(X_LABEL_TEXT, getLabels(xStart, xEnd));
		testableProperties.put(Y_LABEL_TEXT, getLabels(yStart, yEnd));
		testableProperties.put(TOOLTIPS, getTooltips());
		testableProperties.put(X_DATA, xData);
		testableProperties.put(Y_DATA, yData);
	}

	/** @return the tooltips of every point, by channel name */
	private HashMap<String, ArrayList<DVTGraphPane.TooltipInfo>> getTooltips()
	{
		HashMap<String, ArrayList<DVTGraphPane.TooltipInfo>> tooltips = new HashMap<String, ArrayList<DVTGraphPane.TooltipInfo>>();
		for (int c = 0; c < channelNames.length; c++)
		{
			ArrayList<DVTGraphPane.TooltipInfo> list = new ArrayList<DVTGraphPane.TooltipInfo>();
			for (int i = 0; i < xData[c].length; i++)
				list.add(new DVTGraphPane.TooltipInfo(xData[c][i], yData[c][i], tooltipText(c, i)));
			tooltips.put(channelNames[c], list);
		}
		return tooltips;
	}

	private String tooltipText(int channel, int i)
	{
		return channelNames[channel] + ": (" + format(xData[channel][i]) + ", " + format(yData[channel][i]) + ")";
	}

	/** @return the tick labels of an axis from start to end */
	private static String[] getLabels(double start, double end)
	{
		String[] labels = new String[TICKS + 1];
		for (int i = 0; i <= TICKS; i++)
			labels[i] = format(start + (end - start) * i / TICKS);
		return labels;
	}

	private static String format(double value)
	{
		// Whole values below 1e15 print without decimals (42.0 gives "42"); others use four
		// significant digits (0.12345 gives "0.1235").
		if (value == Math.rint(value) && Math.abs(value) < 1e15)
			return Long.toString((long) value);
		return String.format("%.4g", value);
	}

	private Rectangle getPlotArea(Rectangle client)
	{
		// Math.max keeps the plot at least one pixel wide and high when the canvas is smaller than
		// the margins.
		return new Rectangle(client.x + LEFT_MARGIN, client.y + MARGIN, Math.max(1, client.width - LEFT_MARGIN - MARGIN),
				Math.max(1, client.height - BOTTOM_MARGIN - MARGIN));
	}

	private int toPixelX(Rectangle plot, double x)
	{
		// Linear map from data to pixels: with xStart 0, xEnd 10, plot.x 70 and width 200, x = 5
		// lands at 170.
		return plot.x + (int) Math.round((x - xStart) / (xEnd - xStart) * plot.width);
	}

	private int toPixelY(Rectangle plot, double y)
	{
		// Pixel rows grow downward, so yStart maps to the bottom edge and yEnd to the top.
		return plot.y + plot.height - (int) Math.round((y - yStart) / (yEnd - yStart) * plot.height);
	}

	/** @return the tooltip of the point nearest to the pixel, or null when none is near */
	private synchronized String getTooltipAt(int px, int py)
	{
		Rectangle plot = getPlotArea(canvas.getClientArea());
		String best = null;
		// Squared pixel distance: only points closer than 5 pixels qualify, the nearest wins, and
		// on a tie the point found first is kept.
		int bestDistance = 25;
		for (int c = 0; c < xData.length; c++)
		{
			for (int i = 0; i < xData[c].length; i++)
			{
				int dx = toPixelX(plot, xData[c][i]) - px;
				int dy = toPixelY(plot, yData[c][i]) - py;
				if (dx * dx + dy * dy < bestDistance)
				{
					bestDistance = dx * dx + dy * dy;
					best = tooltipText(c, i);
				}
			}
		}
		return best;
	}

	private synchronized void paint(GC gc, Rectangle client)
	{
		Display display = canvas.getDisplay();
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(client);
		Rectangle plot = getPlotArea(client);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.drawRectangle(plot);
		String[] xLabels = getLabels(xStart, xEnd);
		String[] yLabels = getLabels(yStart, yEnd);
		int textHeight = gc.getFontMetrics().getHeight();
		for (int i = 0; i <= TICKS; i++)
		{
			// Tick pixels use integer division, matching the TICKS + 1 labels from getLabels one
			// for one.
			int x = plot.x + plot.width * i / TICKS;
			gc.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
			gc.drawString(xLabels[i], x - gc.textExtent(xLabels[i]).x / 2, plot.y + plot.height + 4, true);
			int y = plot.y + plot.height - plot.height * i / TICKS;
			gc.drawLine(plot.x - 3, y, plot.x, y);
			gc.drawString(yLabels[i], plot.x - 5 - gc.textExtent(yLabels[i]).x, y - textHeight / 2, true);
		}
		String title = getXAxisTitle();
		gc.drawString(title, plot.x + (plot.width - gc.textExtent(title).x) / 2, plot.y + plot.height + 4 + textHeight, true);
		// Clipped to the plot rectangle, one pixel wider and higher to include its border, so
		// lines never cover the tick labels.
		gc.setClipping(plot.x, plot.y, plot.width + 1, plot.height + 1);
		for (int c = 0; c < xData.length; c++)
		{
			gc.setForeground(display.getSystemColor(CHANNEL_COLORS[c % CHANNEL_COLORS.length]));
			// drawPolyline takes x and y interleaved, so point i sits at indices 2i and 2i + 1.
			int[] points = new int[xData[c].length * 2];
			for (int i = 0; i < xData[c].length; i++)
			{
				points[2 * i] = toPixelX(plot, xData[c][i]);
				points[2 * i + 1] = toPixelY(plot, yData[c][i]);
			}
			gc.drawPolyline(points);
		}
		// Resets the clip so later drawing on the same GC is not limited to the plot.
		gc.setClipping((Rectangle) null);
	}
}

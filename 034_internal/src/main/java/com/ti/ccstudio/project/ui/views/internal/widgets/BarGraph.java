package com.ti.ccstudio.project.ui.views.internal.widgets;

import com.ti.ccstudio.project.ui.views.internal.ProjectViewsImages;
import com.ti.ccstudio.project.ui.views.internal.tooltips.ActionTooltip;
import com.ti.ccstudio.project.ui.views.internal.tooltips.ActionTooltip.ActionData;
import com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip;
import com.ti.ccstudio.project.ui.views.internal.tooltips.InfoTooltip;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BarGraph
    extends BaseGraphicalViewer
{

    // SECTION: Constants

    /**
     * Margin reserved around the graph area, in pixels
     */
    private final static int MIN_X_MARGIN = 10;
    private final static int MIN_Y_MARGIN = 10;

    /**
     * Minimum bar height, in pixels
     */
    private final static int MIN_BAR_HEIGHT = 17;

    /**
     * Spacing between bars, in pixels
     */
    private final static int MIN_BAR_SPACING = 1;

    /**
     * Keys in data Maps for storing bar bounds
     */
    private final static String DATA__BAR_BOUNDS = "BAR_BOUNDS";

    /**
     * Keys in canvas data for storing Y-axis label and scale bounds
     */
    private final static String DATA__Y_AXIS_LABEL_BOUNDS = "Y_AXIS_LABEL_BOUNDS";

    private final static String DATA__Y_AXIS_SCALE_BOUNDS = "Y_AXIS_SCALE_BOUNDS";

    // SECTION: Constructors

    /**
     * Creates a new bar graph.
     * @param parent parent <code>Composite</code> for the viewer controls
     */

    public BarGraph(Composite parent) {
        super(parent);
        // The transform belongs to the display and is created once per graph, then reused for
        // every paint of the Y-axis label.
        t270 = new Transform(parent.getDisplay());
        t270.rotate(270f);
    }

    // SECTION: BaseGraphicalViewer methods, overrides and implementation

    /* (non-Javadoc)
     * @see com.ti.ccstudio.project.ui.views.internal.widgets.BaseGraphicalViewer#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createControl(final Composite parent) {
        canvas = new Canvas(parent, SWT.NONE);
        canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tooltipProvider = new TooltipProvider(canvas);
        return canvas;
    }

    /* (non-Javadoc)
     * @see com.ti.ccstudio.project.ui.views.internal.widgets.BaseGraphicalViewer#dispose()
     */
    @Override
    public void dispose() {
        try {
            // Resources are released here. super.dispose() still runs if releasing either of them
            // throws.
            t270.dispose();
            tooltipProvider.dispose();
        }
        finally {
            super.dispose();
        }
    }

    // SECTION: Methods

    /**
     * @return graph control
     */
    public Canvas getControl() {
        return canvas;
    }

    /**
     * @param titleText graph title text
     */
    public void setTitle(final String titleText) {
        this.state.title = titleText;
    }

    /**
     * @param labelText label on X-axis
     */
    public void setXAxisLabel(final String labelText) {
        this.state.xAxisLabel = labelText;
    }

    /**
     * @param labelText label on Y-axis
     */
    public void setYAxisLabel(final String labelText) {
        this.state.yAxisLabel = labelText;
    }

    /**
     * @param tooltipText tooltip on Y-axis label
     */
    public void setYAxisTooltip(final String tooltipText) {
        this.state.yAxisTooltip = tooltipText;
    }

    /**
     * Sets action to be performed when user double-clicks on Y axis label.
     * @param action
     */
    public void setYAxisDoubleclickAction(final Runnable action) {
        this.state.yAxisDoubleclickAction = action;
    }

    /**
     * @param value memory threshold, drawn as a line across the bars
     */
    public void setThreshold(final long value) {
        this.state.threshold = value;
        this.state.maxSize = Math.max(state.maxSize, value);
        if (value > 0) {
            this.state.minSize = Math.min(this.state.minSize, value);
            // minSize starts at 0, which means "unset". Math.min with 0 keeps 0, so the first
            // positive value has to be stored here directly. Non-positive values never lower
            // minSize.
            if (this.state.minSize == 0) {
                this.state.minSize = value;
            }
        }
    }

    /**
     * Adds memory statistics to graph.
     * @param label label or <code>null</code>, if label is showing memory segment name, it
     *        can be suffixed with percentage of used space
     * @param tooltip tooltip or <code>null</code>
     * @param colour bar colour or <code>null</code> if this bar does not have used space
     * @param size memory size in U.A. (units of address) or negative number if this bar does
     *        not have accurate size information
     * @param actions actions to be shown as tooltips
     * @param checked whether this Bar is checked. Checked Bar will have a small "check mark" image displayed just after it.
     */
    public void addBar(final String label, final String tooltip, final RGB colour, final long size, final List<ActionData> actions, final boolean checked) {
        this.state.bars.add(new Bar(label == null ? "" : label, tooltip, colour, size, actions, checked));
        this.state.maxLabelWidth = Math.max(this.state.maxLabelWidth, label == null ? 0 : gc.stringExtent(label).x);
        // A negative size never raises maxSize, so bars without accurate size information do not
        // stretch the scale.
        this.state.maxSize = Math.max(this.state.maxSize, size);
        if (size > 0) {
            this.state.minSize = Math.min(this.state.minSize, size);
            // Same rule as in setThreshold: a minSize of 0 means no positive size has been seen
            // yet, so the first positive size becomes the minimum.
            if (this.state.minSize == 0) {
                this.state.minSize = size;
            }
        }
    }

    /**
     * Clears the state of graphic viewer.
     */
    @Override
    public void clear() {
        this.state = new State();
        this.gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
        this.gc.fillRectangle(this.canvas.getBounds());
    }

    /**
     * Paints the graph.
     */
    @Override
    protected void paint() {
        this.gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
        this.gc.fillRectangle(this.canvas.getBounds());
        if (this.state.bars.isEmpty()) {
            return;
        }
        // Canvas area calculation
        final Rectangle bounds = this.canvas.getBounds();
        final int xMargin = Math.max(BarGraph.MIN_X_MARGIN, (int)(bounds.width * 0.05));
        final int yMargin = Math.max(BarGraph.MIN_Y_MARGIN, (int)(bounds.height * 0.15));
        // The height is at least 18 pixels per bar (minimum bar height plus spacing), so with many
        // bars the area can extend past the canvas. The width never drops below 200 pixels.
        final Rectangle graphicArea =
            new Rectangle(
                xMargin + this.labelHeight + this.state.maxLabelWidth + 15, yMargin + this.labelHeight,
                Math.max(bounds.width - 2 * xMargin - this.labelHeight - this.state.maxLabelWidth - 20, 200),
                Math.max(
                    bounds.height - 2 * yMargin - 2 * this.labelHeight, 
                    this.state.bars.size() * (BarGraph.MIN_BAR_HEIGHT + BarGraph.MIN_BAR_SPACING)));
        final long xShift = this.state.normalize();
        // The divisor is at least 1, so the scale stays finite when every size equals the shift or
        // maxSize is still 0 (for example, when only negative sizes were added).
        final double xScale = (double)graphicArea.width / Math.max(this.state.maxSize - xShift, 1);
        // Each bar takes 70% of its share of the height, and never less than 17 pixels. Example: a
        // height of 300 with 5 bars gives 60 * 0.7 = 42.
        final int barHeight =
            Math.max(
                BarGraph.MIN_BAR_HEIGHT, (int)((graphicArea.height / this.state.bars.size()) * 0.7));
        // A single bar has no spacing
        final int barSpacing = this.state.bars.size() > 1
            ? (graphicArea.height - this.state.bars.size() * barHeight) / (this.state.bars.size() - 1)
            : 0;
        // Draw axes and auxiliary lines
        gc.setForeground(PALETTE.get(GraphPalette.RGB__GRID_LINE));
        gc.setLineStyle(SWT.LINE_SOLID);
        gc.setLineWidth(1);
        gc.drawLine(graphicArea.x, graphicArea.y, graphicArea.x, graphicArea.y + graphicArea.height);
        if (this.state.threshold != 0) {
            gc.setForeground(PALETTE.get(GraphPalette.RGB__THRS_LINE));
            gc.setLineStyle(SWT.LINE_DOT);
            gc.setLineWidth(2);
            gc.drawLine(
                graphicArea.x + (int)((this.state.threshold - xShift) * xScale), graphicArea.y,
                graphicArea.x + (int)((this.state.threshold - xShift) * xScale),
                graphicArea.y + graphicArea.height);
            final String thresholdLabel = BaseGraphicalViewer.toDisplayString(this.state.threshold);
            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));
            gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
            gc.drawString(thresholdLabel, graphicArea.x + (int)((this.state.threshold - xShift) * xScale) + 5, graphicArea.y + (barHeight - this.labelHeight) / 2);
        }
        // Draw labels and paint bars
        int y = graphicArea.y;
        for (final Iterator<Bar> bi = this.state.bars.iterator(); bi.hasNext();) {
            final Bar bar = bi.next();
            int barSize = (int)((bar.size - xShift) * xScale);
            RGB barColour = bar.colour;
            // A negative size means the size is unknown. Such a bar is drawn grey across the full
            // width instead of being scaled.
            if (bar.size < 0) {
                barSize = graphicArea.width;
                barColour = GraphPalette.RGB__GREY;
            }
            if (barSize > 0) {
                // Paint bar
                if (barColour == GraphPalette.RGB__GREY) {
                    gc.setForeground(PALETTE.getShadow(barColour));
                    gc.setLineStyle(SWT.LINE_SOLID);
                    gc.setLineWidth(1);
                    gc.drawRectangle(
                        graphicArea.x + 1, y, barSize, barHeight);
                    gc.setForeground(PALETTE.getHighlight(barColour));
                    gc.setBackground(PALETTE.get(barColour));
                    gc.fillGradientRectangle(
                        graphicArea.x + 1, y, barSize, barHeight, false);
                } else {
                    gc.setForeground(PALETTE.getShadow(barColour));
                    gc.setLineStyle(SWT.LINE_SOLID);
                    gc.setLineWidth(1);
                    gc.drawRectangle(
                        graphicArea.x + 1, y, barSize, barHeight);
                    gc.setBackground(PALETTE.getNeutral(barColour));
                    gc.fillRectangle(
                        graphicArea.x + 1, y, barSize, barHeight);
                    // Cache bar bounds for tooltips
                    bar.data.put(
                        BarGraph.DATA__BAR_BOUNDS,
                        new Rectangle(graphicArea.x + 1, y, barSize, barHeight));
                    if(bar.isChecked) {
                        gc.drawImage(ProjectViewsImages.getImage("icons/elcl16/complete_status.gif"), graphicArea.x + barSize + 10, y + (barHeight - 16) / 2);
                    }
                }
            }
            // Print label
            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));
            gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
            gc.drawString(bar.label, graphicArea.x - 5 - gc.stringExtent(bar.label).x, y + (barHeight - this.labelHeight) / 2);
            // Print size data
            if (barSize > 0) {
                // A grey bar with unknown size gets an empty size label.
                String sizeLabel = "";
                if (bar.size > 0) {
                    sizeLabel = BaseGraphicalViewer.toDisplayString(bar.size);
                    if (this.state.threshold != 0) {
                        sizeLabel =
                            sizeLabel
                            + MessageFormat.format(
                                " ({0}%)", Long.valueOf(bar.size * 100 / this.state.threshold)); 
                    }
                }
                int xOffset = graphicArea.x + barSize - gc.stringExtent(sizeLabel).x - 10;
                // The size text is placed inside the right end of the bar. If the bar is narrower
                // than the text plus 15 pixels, the text goes just past the bar's end instead.
                if (barSize < gc.stringExtent(sizeLabel).x + 15) {
                    xOffset = graphicArea.x + barSize + 5; 
                }
                gc.drawString(sizeLabel, xOffset, y + (barHeight - this.labelHeight) / 2, true);
            }
            y += barHeight + barSpacing;
        }
        // Draw axes labels
        if (this.state.title != null) {
            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));
            gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
            gc.setFont(
                JFaceResources.getFontRegistry().getItalic(
                    JFaceResources.getDefaultFont().toString()));
            gc.drawString(
                this.state.title,
                graphicArea.x + (graphicArea.width - gc.stringExtent(this.state.title).x) / 2,
                graphicArea.y - this.labelHeight - 8);
            // Setting the font to null goes back to the default font, so the axis labels are not
            // drawn in italics.
            gc.setFont(null);
        }
        if (this.state.xAxisLabel != null) {
            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));
            gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
            gc.drawString(
                this.state.xAxisLabel,
                graphicArea.x
                + (graphicArea.width - gc.stringExtent(this.state.xAxisLabel).x) / 2,
                graphicArea.y + graphicArea.height + 5);
        }
        if (this.state.yAxisLabel != null) {
            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));
            gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
            // A 270 degree rotation maps drawing point (x, y) to device point (y, -x). So x =
            // -(centre + half the text length) puts the text's start at the lower end, and the
            // text reads upward, centred on the graph area.
            gc.setTransform(t270);
            gc.drawString(
                this.state.yAxisLabel,
                -(graphicArea.y + (graphicArea.height + gc.stringExtent(this.state.yAxisLabel).x) / 2),
                graphicArea.x - this.state.maxLabelWidth - this.labelHeight - 15);
            gc.setTransform(null);
            // The transform is reset before the next paint step. Advanced mode is then turned off
            // so later drawing does not keep using advanced graphics.
            gc.setAdvanced(false);
            // Cache label bounds for tooltips
            canvas.setData(
                BarGraph.DATA__Y_AXIS_LABEL_BOUNDS,
                new Rectangle(
                        graphicArea.x - this.state.maxLabelWidth - this.labelHeight - 15,
                        graphicArea.y + (graphicArea.height - gc.stringExtent(this.state.yAxisLabel).x) / 2, 
                        this.labelHeight, gc.stringExtent(this.state.yAxisLabel).x));
            canvas.setData(
                    BarGraph.DATA__Y_AXIS_SCALE_BOUNDS,
                    new Rectangle(
                            graphicArea.x - this.state.maxLabelWidth - 5,
                            graphicArea.y, 
                            this.state.maxLabelWidth, graphicArea.height));
        }
    }

    private TooltipProvider tooltipProvider;

    // SECTION: Private properties

    /**
     * Canvas control
     */
    private Canvas canvas;

    /**
     * SWT clockwise 270-degree transformation
     */
    private final Transform t270;

    /**
     * A single listener handles hover, move, enter and double-click on the canvas. It keeps at
     * most one visible tooltip, either the action or the info tooltip.
     */
    private class TooltipProvider
        extends MouseTrackAdapter
        implements MouseMoveListener, MouseListener
    {

        private IViewTooltip tooltip;

        private ActionTooltip actionTooltip;

        private InfoTooltip infoTooltip;

        private Rectangle currentTooltipSource;

        public TooltipProvider(Canvas canvas) {
            actionTooltip = new ActionTooltip(canvas);
            infoTooltip = new InfoTooltip(canvas);
            canvas.addMouseMoveListener(this);
            canvas.addMouseTrackListener(this);
            canvas.addMouseListener(this);
        }

        public void dispose() {
            actionTooltip.dispose();
            infoTooltip.dispose();
        }

        /**
         * A tooltip left over from an earlier visit is hidden when the pointer re-enters, so a
         * stale tooltip never stays shown.
         */
        public void mouseEnter(MouseEvent e) {
            if (tooltip != null) {
                tooltip.hide();
                tooltip = null;
                currentTooltipSource = null;
            }
        }

        public void mouseHover(MouseEvent e) {
            updateTooltip(e);
            if (tooltip != null) {
                tooltip.show();
            }
        }

        /**
         * While a tooltip is shown, moving the pointer into the tooltip's focusable area keeps it,
         * so the user can reach its actions. Any other move re-evaluates which tooltip applies.
         */
        public void mouseMove(MouseEvent e) {
            if (tooltip != null) {
                Rectangle tooltipFocusableArea = tooltip.getFocusableArea();
                if (tooltipFocusableArea != null) {
                    if (tooltipFocusableArea.contains(canvas.toDisplay(e.x, e.y))) {
                        return;
                    }
                }
                updateTooltip(e);
            }
        }

        public void mouseDoubleClick(MouseEvent e) {
            // A double-click does nothing unless an action is set. Otherwise the action runs when
            // the pointer's tooltip resolves to the info tooltip.
            if (state.yAxisDoubleclickAction == null) {
                return;
            }
            updateTooltip(e);
            if (tooltip == infoTooltip) {
                // Y-axis label doubleclick handler
                state.yAxisDoubleclickAction.run();
            }
        }

        public void mouseDown(MouseEvent e) {
        }
        public void mouseUp(MouseEvent e) {
        }

        private void updateTooltip(MouseEvent e) {
            String tooltipText = null;
            List<ActionData> tooltipActions = null;
            Rectangle newTooltipSource = null;
            // Check for Y-axis label bounds
            if (state.yAxisTooltip != null) {
                Rectangle yAxisLabelBounds =
                    (Rectangle)canvas.getData(BarGraph.DATA__Y_AXIS_LABEL_BOUNDS);
                if (yAxisLabelBounds != null && yAxisLabelBounds.contains(e.x, e.y)) {
                    tooltipText = state.yAxisTooltip;
                    newTooltipSource = yAxisLabelBounds;
                }
                if (newTooltipSource == null) {
                    Rectangle yAxisScaleBounds =
                        (Rectangle)canvas.getData(BarGraph.DATA__Y_AXIS_SCALE_BOUNDS);
                    if (yAxisScaleBounds != null && yAxisScaleBounds.contains(e.x, e.y)) {
                        tooltipText = state.yAxisTooltip;
                        newTooltipSource = yAxisScaleBounds;
                    }
                }
            }
            // The first bar whose cached bounds contain the pointer wins.
            if (newTooltipSource == null) {
                // Y-axis label bounds not found, search for other tooltips
                Bar bar = null;
                Rectangle barBounds = null;
                for (ListIterator<Bar> it = state.bars.listIterator(); it.hasNext();) {
                    bar = it.next();
                    barBounds = (Rectangle)bar.data.get(BarGraph.DATA__BAR_BOUNDS);
                    if (barBounds != null && barBounds.contains(e.x, e.y)) {
                        tooltipText = bar.tooltip;
                        tooltipActions = bar.actions;
                        newTooltipSource = barBounds;
                        break;
                    }
                }
            }
            // The tooltip changes only when the pointer moves to a different source. The first
            // branch compares by value and the second handles a null source on both sides, so
            // moving within one bar does not re-create the tooltip.
            if (newTooltipSource != null
                ? !newTooltipSource.equals(currentTooltipSource)
                : newTooltipSource != currentTooltipSource)
            {
                currentTooltipSource = newTooltipSource;
                // A source without tooltip text hides any current tooltip instead of showing an
                // empty one.
                if (tooltipText != null) {
                    if (tooltipActions != null) {
                        actionTooltip.setActions(tooltipActions);
                        tooltip = actionTooltip;
                    }
                    else {
                        tooltip = infoTooltip;
                    }
                    tooltip.setText(tooltipText);
                    // The tooltip is placed 20 pixels below the pointer, in display coordinates.
                    tooltip.setLocation(canvas.toDisplay(e.x, e.y + 20));
                }
                else if (tooltip != null) {
                    tooltip.hide();
                    tooltip = null;
                }
            }
        }

    }

    /**
     * All graph content lives in this one object, so clear() resets bars, labels, threshold and
     * size range together by replacing it.
     */
    private State state = new State();

    private class State {

        /**
         * List of bars
         */
        public final List<Bar> bars = new LinkedList<>();
        /**
         * Graph title text
         */
        public String title;
        /**
         * X-axis label
         */
        public String xAxisLabel;
        /**
         * Y-axis label
         */
        public String yAxisLabel;
        /**
         * Tooltip on Y-axis label
         */
        public String yAxisTooltip;
        /**
         * Action to perform when user double-clicks on Y axis label
         */
        public Runnable yAxisDoubleclickAction;
        /**
         * Memory threshold, drawn as a line across the bars
         */
        public long threshold;
        /**
         * Maximum text length of left bar labels, in pixels
         */
        public int maxLabelWidth;
        /**
         * Maximum size of memory
         */
        public long maxSize;
        /**
         * Minimum size of memory
         */
        public long minSize;

        /**
         * Returns the shift applied to sizes so that close values remain distinguishable
         * @return size shift
         */
        public long normalize() {
            // Returns the amount subtracted from every size before scaling, or 0 when no shift is
            // needed.
            long shift = 0;
            // Shift the graph when all sizes lie within 10% of the maximum
            if (minSize != maxSize && (double)minSize / maxSize > 0.9) {
                shift = (long)((minSize - 0.9 * maxSize) / 0.1);
            }
            return shift;
        }
    }


    /**
     * Memory bar description
     */
    private class Bar {

        /**
         * Bar label text
         */
        public final String label;

        /**
         * Bar tooltip text or <code>null</code>
         */
        public final String tooltip;

        /**
         * Bar colour
         */
        public final RGB colour;

        /**
         * Bar length in U.A. (units of address)
         */
        public final long size;

        /**
         * Bar tooltip actions or <code>null</code>
         */
        public final List<ActionData> actions;

        /**
         * Whether the current Bar is checked. Checked Bar will have a small "check mark" image displayed just after it.
         */
        public final boolean isChecked;

        /**
         * Storage for temporary internal data
         */
        public final Map<String, Object> data = new HashMap<>();

        public Bar(final String label, final String tooltip, final RGB colour, final long size, final List<ActionData> actions, final boolean isChecked) {
            this.label = label;
            this.tooltip = tooltip;
            this.colour = colour;
            this.size = size;
            this.actions = actions;
            this.isChecked = isChecked;
        }

    }

}

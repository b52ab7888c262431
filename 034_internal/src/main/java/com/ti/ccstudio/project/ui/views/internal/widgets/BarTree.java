/*
 * Draws a horizontal bar chart inside an SWT tree. Top-level items are sections with a size and a
 * capacity, their children are groups, and grandchildren are leaves whose size shows as text in
 * the second column. Size, capacity and colour are stored on each TreeItem under the DATA__ keys,
 * and an item given size zero reports the sum of its children instead. addItem widens the
 * per-level label maxima in State and resizes the columns; paint walks expanded items, draws bars
 * after the widest label and records each bar's rectangle, which the mouse listener uses to pick a
 * tooltip.
 */
package com.ti.ccstudio.project.ui.views.internal.widgets;

import com.ti.ccstudio.project.ui.views.internal.ProjectViewsMessages;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class BarTree extends BaseGraphicalViewer {

    // ===============================================================================================================
    // ----- Private Types

    private class State {
        /**
         * Widest label per nesting level in pixels, indent allowance included; getMaxLabelWidth
         * folds in the shallower levels when it reads this.
         */
        public final Map<Integer, Integer> maxLabelWidths      = new HashMap<>();
        /**
         * Widest size text per nesting level; only level 2 feeds the size column width.
         */
        public final Map<Integer, Integer> maxSizeLabelWidths  = new HashMap<>();
    }

    // ===============================================================================================================
    // ----- Private Data

    private static final String        DATA__SIZE              = "SIZE"; //$NON-NLS-1$
    private static final String        DATA__CAPACITY          = "CAPACITY"; //$NON-NLS-1$
    private static final String        DATA__COLOUR            = "COLOUR"; //$NON-NLS-1$

    /**
     * Running sum of children's sizes, kept only on items whose own size is zero.
     */
    private static final String        DATA__DERIVED_SIZE      = "DERIVED_SIZE"; //$NON-NLS-1$
    /**
     * Rectangle of the bar last painted for the item, or null; hover hit-tests use it, so it is
     * only as current as the last paint.
     */
    private static final String        DATA__BAR_BOUNDS       = "BAR_BOUNDS"; //$NON-NLS-1$

    private static final int           COL__OBJECT = 0;
    private static final int           COL__SIZE   = 1;

    // ===============================================================================================================
    // ----- Private Attributes

    private Tree                       tree;

    /**
     * Unit text for tooltips; stays null until setUnits is called or the first tooltip fills in
     * the default message.
     */
    private String                     units;

    /**
     * Replaced rather than emptied by clear, so widths from earlier content do not carry into new
     * column sizes.
     */
    private State                      state                   = new State();

    // ===============================================================================================================
    // ----- LifeCycle

    public BarTree(Composite parent) {
        super(parent);
    }

    @Override
    protected Control createControl(Composite parent) {
        // Assigned here because the base constructor calls createControl before this class's field
        // initializers run.
        tree = new Tree(parent, SWT.MULTI);

        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        tree.addMouseMoveListener(new MouseMoveListener() {
            // Item the tooltip was last set for; repeated moves over the same target skip
            // recomputing the text.
            private TreeItem currentItem;
            @Override
            public void mouseMove(MouseEvent e) {
                TreeItem ti = tree.getItem(new Point(e.x, e.y));
                if (ti == null) { // Could be mouse over bar
                    // Bars are drawn right of the item's cell, where getItem finds nothing, so
                    // step left 10 pixels at a time until the row's item is hit or x reaches 0.
                    for (int x = e.x; (x > 0) && (ti == null); x -= 10) {
                        ti = tree.getItem(new Point(x, e.y));
                    }
                }

                // Ensure mouse is over bar (leaf node) or text (group record)

                int nestingLevel = -1;
                Rectangle barBounds = null;
                if (ti != null) {
                    nestingLevel = getNestingLevel(ti);

                    // Leaves have no bar: keep the item only when the pointer is on the item
                    // itself or on its size text.
                    if (nestingLevel == 2) {
                        if ((ti != tree.getItem(new Point(e.x, e.y)))
                                && (!ti.getTextBounds(COL__SIZE).contains(e.x, e.y))) {
                            ti = null;
                        }
                    } else {
                        // Sections and groups: a point reached only by the leftward scan must lie
                        // inside the recorded bar; with no bar recorded the item is kept.
                        barBounds = (Rectangle)ti.getData(DATA__BAR_BOUNDS);

                        if ((barBounds != null)
                                && (ti != tree.getItem(new Point(e.x, e.y)))
                                && (!barBounds.contains(e.x, e.y))) {
                            ti = null;
                        }
                    }

                }

                // We're still over the same item: ignore
                if (ti == currentItem) {
                    return;
                }
                currentItem = ti;

                String tooltipText = null;
                if (ti != null) {
                    // The default is filled in lazily, and a later setUnits still replaces it.
                    if (units == null) {
                        units = ProjectViewsMessages.baseGraphicalViewer_lbl_units;
                    }

                    // Explicit size, else the children's derived sum, else 0.
                    Long size = getSizeData(ti, 0L);
                    tooltipText = NLS.bind(ProjectViewsMessages.baseGraphicalViewer_tooltip_size, toDisplayString(size, false), units);

                    if (nestingLevel == 0) { // Whole section
                        Long capacity = getCapacityData(ti);

                        // Usage text needs a positive capacity; the percent truncates, e.g. 750 of
                        // 1000 gives 75 and 999 of 1000 gives 99.
                        if ((capacity != null) && (capacity > 0L)) {
                            tooltipText = NLS.bind(ProjectViewsMessages.baseGraphicalViewer_tooltip_usage, new Object[] {
                                    toDisplayString(size, false), toDisplayString(capacity, false), units,
                                    size * 100L / capacity });
                        }
                    }
                }

                // A null text removes the tooltip when the pointer is over no target.
                tree.setToolTipText(tooltipText);
            }
        });

        // Widths are set later by addItem from the recorded label maxima.
        new TreeColumn(tree, SWT.LEFT,  COL__OBJECT);
        new TreeColumn(tree, SWT.RIGHT, COL__SIZE);

        return tree;
    }

    // ===============================================================================================================
    // ----- Interface Methods

    public void setUnits(String units) {
        this.units = units;
    }

    public TreeItem addItem(String label, long size, long capacity) {
        return addItem(label, size, capacity, null);
    }

    /**
     * Adds a top-level section. A negative size is stored as 0, which getSizeData reads as unset
     * and replaces with the children's derived sum.
     */
    public TreeItem addItem(String label, long size, long capacity, RGB colour) {
        TreeItem ti = new TreeItem(tree, SWT.NONE);

        ti.setText(label);
        ti.setData(DATA__SIZE,     Math.max(size, 0));
        // Capacity 0 or below is kept; paint then treats it as unknown and the tooltip shows plain
        // size.
        ti.setData(DATA__CAPACITY, capacity);
        ti.setData(DATA__COLOUR,   colour);

        // Top-level labels get no indent allowance, unlike child levels.
        state.maxLabelWidths.put(COL__OBJECT, Math.max(getMaxLabelWidth(0), gc.stringExtent(label).x));
        // Sized from the level-2 maximum, which by recursion covers levels 0 to 2, plus 30 pixels.
        tree.getColumn(COL__OBJECT).setWidth(getMaxLabelWidth(2) + 30);

        return ti;
    }

    public TreeItem addItem(String label, long size, TreeItem parent) {
        return addItem(label, size, null, parent);
    }

    /**
     * Adds a child under parent; the level is counted from the new item, so 1 is a group and 2 a
     * leaf.
     */
    public TreeItem addItem(String label, long size, RGB colour, TreeItem parent) {
        TreeItem ti = new TreeItem(parent, SWT.NONE);

        ti.setText(COL__OBJECT, label);
        ti.setData(DATA__SIZE, Math.max(size, 0));
        ti.setData(DATA__COLOUR, colour);

        int nestingLevel = getNestingLevel(ti);
        // Only leaves show size as text; sections and groups show it on their bar.
        if (nestingLevel == 2) {
            ti.setText(COL__SIZE, toDisplayString(size));
        }

        { // Increase parent derived size
            Long parentSize = (Long)parent.getData(DATA__SIZE);
            // Only a parent with no explicit size accumulates: a group added with 0 and children
            // of 40 and 60 reports 100, while one added with 500 keeps 500. Only the direct parent
            // is updated, with the raw size argument, so a group passed 0 adds 0 to its section.
            if (parentSize == 0L) { // Parent size not explicitly set
                Long derivedParentSize = (Long) parent.getData(DATA__DERIVED_SIZE);
                if (derivedParentSize == null) {
                    derivedParentSize = 0L;
                }
                parentSize = derivedParentSize + size;

                parent.setData(DATA__DERIVED_SIZE, parentSize);
            }
        }

        // Levels 0 and 1 share one width so section and group bars start at the same x; group
        // labels get a 20-pixel indent allowance.
        if (nestingLevel == 1) {
            int maxLabelWidth = Math.max(getMaxLabelWidth(0), getMaxLabelWidth(1));
            maxLabelWidth = Math.max(maxLabelWidth, gc.stringExtent(label).x + 20);

            state.maxLabelWidths.put(0, maxLabelWidth);
            state.maxLabelWidths.put(1, maxLabelWidth);

        } else {
            // Deeper levels allow 20 pixels of indent per level.
            state.maxLabelWidths.put(nestingLevel, Math.max(getMaxLabelWidth(nestingLevel),
                    gc.stringExtent(label).x + (20 * nestingLevel)));
        }

        // Measures the shortened display text, the same text setText shows for leaves.
        state.maxSizeLabelWidths.put(nestingLevel, Math.max(getMaxSizeLabelWidth(nestingLevel),
                gc.stringExtent(toDisplayString(size)).x));

        tree.getColumn(COL__OBJECT).setWidth(getMaxLabelWidth(2) + 30);
        // Size column fits the widest leaf size text plus 30 pixels.
        tree.getColumn(COL__SIZE).setWidth(getMaxSizeLabelWidth(2) + 30);

        return ti;
    }

    public Tree getTree() {
        return tree;
    }

    @Override
    public void clear() {
        // A fresh State drops every recorded width; the columns keep their current widths until
        // the next addItem.
        state = new State();
        tree.removeAll();
    }

    // ===============================================================================================================
    // ----- Inherited Methods

    @Override
    protected void paint() {
        // Also protects paint(ti), which reads item 0 for the bar origin.
        if (tree.getItemCount() == 0) { // Nothing to do
            return;
        }

        // Only top-level items are passed here; paint(ti) recurses into expanded children.
        for (TreeItem ti : tree.getItems()) {
            paint(ti);
        }
    }

    // ===============================================================================================================
    // ----- Private Methods

    private void paint(TreeItem ti) {
        Rectangle tBounds  = tree.getBounds();
        Rectangle tiBounds = ti.getBounds();
        // Item 0's x anchors every bar so bars line up across levels whatever the tree indent.
        Rectangle ti1Bounds = tree.getItem(0).getBounds();

        int nestingLevel = getNestingLevel(ti);

        int maxLabelWidth = getMaxLabelWidth(nestingLevel);

        if (nestingLevel != 2) { // Erase the bar area right of the label
            gc.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));
            gc.fillRectangle(tiBounds.x + tiBounds.width + 2, tiBounds.y, tBounds.width, tiBounds.height);

            // Cleared first so an item whose bar is not redrawn, such as one of size 0, stops
            // catching hover tooltips.
            ti.setData(DATA__BAR_BOUNDS, null);
        }

        Long size = getSizeData(ti, 0L);
        // Own capacity, else the parent's size, so a child bar is scaled against its parent's
        // total.
        Long capacity = getCapacityData(ti);

        boolean unknownCapacity = false;

        if ( (capacity == null)
                || (capacity <= 0L) ) { // Capacity unknown

            // With unknown capacity the bar is scaled to itself and fills the full width.
            capacity = size;
            unknownCapacity = true; // To ensure no capacity displayed

            if (capacity == 0L) { // Must be at least 1
                // Keeps xScale finite; the bar then shows a full-width 1.
                size = capacity = 1L;
            }
        }

        RGB colour = (RGB)ti.getData(DATA__COLOUR);
        if (colour == null) {
            colour = GraphPalette.RGB__GREY;
        }

        // Bar area is the larger of the tree width or the two column widths, each less the label
        // area and a margin; e.g. a 600-pixel tree with 150-pixel labels gives at least 395
        // pixels.
        int graphicWidth = Math.max(tBounds.width - maxLabelWidth - 55,
                tree.getColumn(COL__OBJECT).getWidth() + tree.getColumn(COL__SIZE).getWidth() - maxLabelWidth - 30);
        // Pixels per size unit; e.g. capacity 1000 over 400 pixels gives 0.4, so size 250 draws
        // 100 pixels.
        double xScale = (double)graphicWidth / capacity;

        int barCapacity = (int)(capacity * xScale);
        int barHeight   = tiBounds.height - 1;
        int barSize     = (int)(size * xScale);

        // Bars start 10 pixels past the widest label at this level and are centred vertically on
        // the text height.
        Point barOrigin = new Point(ti1Bounds.x + maxLabelWidth + 10, tiBounds.y + ((labelHeight - barHeight) / 2));

        if (nestingLevel == 0) { // Draw capacity
            gc.setForeground(PALETTE.getShadow(GraphPalette.RGB__GRID_LINE));
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.drawRectangle(barOrigin.x + 1, barOrigin.y + 1, barCapacity, barHeight);

            gc.setForeground(PALETTE.getHighlight(GraphPalette.RGB__GREY));
            gc.setBackground(PALETTE.get(GraphPalette.RGB__GREY));
            gc.fillGradientRectangle(barOrigin.x + 1, barOrigin.y + 1, barCapacity, barHeight, false);

            // Overlay text

            String capacityLabel = toDisplayString(capacity);

            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));

            gc.drawString(capacityLabel, barOrigin.x + barCapacity - gc.stringExtent(capacityLabel).x - 5, barOrigin.y + ((barHeight - labelHeight) / 2), true);

            // Sections hit-test against the whole capacity rectangle, not just the filled part.
            ti.setData(DATA__BAR_BOUNDS, new Rectangle(barOrigin.x + 1, barOrigin.y + 1, barCapacity, barHeight));
        }

        if ( (nestingLevel < 2)
                && (size > 0) ) { // Draw contents

            gc.setForeground(PALETTE.get(GraphPalette.RGB__GRID_LINE));
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setLineWidth(1);
            gc.drawLine(barOrigin.x, barOrigin.y, barOrigin.x, barOrigin.y + barHeight);

            gc.setForeground(PALETTE.getShadow(colour));
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.drawRectangle(barOrigin.x + 1, barOrigin.y + 1, barSize, barHeight);

            gc.setBackground(PALETTE.getNeutral(colour));
            gc.fillRectangle(barOrigin.x + 1, barOrigin.y + 1, barSize, barHeight);

            // Overlay text

            String sizeLabel = toDisplayString(size);

            // The percent appears only on sections with a real capacity; e.g. 250 of 1000 appends
            // 25%.
            if ( (nestingLevel == 0)
                    && (!unknownCapacity) ) {
                sizeLabel += MessageFormat.format(" ({0}%)", size * 100L / capacity); //$NON-NLS-1$
            }

            int x = barOrigin.x + barSize - gc.stringExtent(sizeLabel).x - 5;
            // Text sits inside the bar's right end when the bar is at least the text width plus 10
            // pixels; otherwise it goes 5 pixels past the bar.
            if (barSize < (gc.stringExtent(sizeLabel).x + 10)) {
                x = barOrigin.x + barSize + 5;
            }

            gc.setForeground(PALETTE.get(GraphPalette.RGB__TEXT));
            gc.drawString(sizeLabel, x, barOrigin.y + ((barHeight - labelHeight) / 2), true);

            // Groups use the filled bar as their hover target; sections keep the capacity
            // rectangle set above.
            if (nestingLevel != 0) {
                ti.setData(DATA__BAR_BOUNDS, new Rectangle(barOrigin.x + 1, barOrigin.y + 1, barSize, barHeight));
            }
        }

        // Only visible descendants are drawn.
        if (ti.getExpanded()) {
            for (TreeItem child : ti.getItems()) {
                paint(child);
            }
        }
    }

    /**
     * Largest recorded width at this level or any shallower one, so deeper bars never start left
     * of shallower ones; 0 when nothing is recorded.
     */
    private int getMaxLabelWidth(int nestingLevel) {
        int maxWidth = 0;

        Object maxWidthObject = state.maxLabelWidths.get(nestingLevel);
        if (maxWidthObject != null) {
            maxWidth = (Integer)maxWidthObject;
        }

        if (nestingLevel != 0) { // Get maximum parental width
            maxWidth = Math.max(maxWidth, getMaxLabelWidth(nestingLevel - 1));
        }

        return maxWidth;
    }

    /**
     * Unlike getMaxLabelWidth, reads only the given level.
     */
    private int getMaxSizeLabelWidth(int nestingLevel) {
        int maxWidth = 0;

        Object maxWidthObject = state.maxSizeLabelWidths.get(nestingLevel);
        if (maxWidthObject != null) {
            maxWidth = (Integer)maxWidthObject;
        }

        return maxWidth;
    }

    /**
     * Counts ancestors: 0 for top-level items, 1 for their children, 2 for grandchildren.
     */
    private static int getNestingLevel(TreeItem ti) {
        int nestingLevel = 0;

        TreeItem parent = ti.getParentItem();
        while (parent != null) {
            nestingLevel++;
            parent = parent.getParentItem();
        }

        return nestingLevel;
    }

    /**
     * A stored size of 0 means use the children's sum; with no children yet the default is
     * returned, which getCapacityData passes as null.
     */
    private static Long getSizeData(TreeItem ti, Long defaultValue) {
        Long size = (Long)ti.getData(DATA__SIZE);

        if (size == 0) { // Size not explicitly set
            size = (Long)ti.getData(DATA__DERIVED_SIZE);
            if (size == null) {
                size = defaultValue;
            }
        }

        return size;
    }

    /**
     * Children carry no capacity of their own and inherit the parent's explicit or derived size;
     * top-level items return their stored value.
     */
    private static Long getCapacityData(TreeItem ti) {
        Long capacity = (Long)ti.getData(DATA__CAPACITY);

        if ( (capacity == null)
                && (ti.getParentItem() != null) ) {
            capacity = getSizeData(ti.getParentItem(), null);
        }

        return capacity;
    }

}

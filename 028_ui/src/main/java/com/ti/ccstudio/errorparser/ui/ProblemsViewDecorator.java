/*
 * Adds clickable hyperlinks to marker support views. When such a view opens, handlePartOpened
 * reads the view's non-public viewer field by reflection. It replaces the label provider of the
 * two severity/description columns with MarkerColumnStyledLabelProvider and attaches a mouse
 * listener to the tree. That label provider stores an IMarkerHyperlinks object on each tree item
 * under a per-column key. The listener reads it back, lays out the cell text to find which style
 * range is under the pointer, and then shows the hand cursor or activates the link. The providers
 * are also reapplied after each successful run of the configure-columns command.
 */
package com.ti.ccstudio.errorparser.ui;

import com.ti.ccstudio.ui.internal.decorations.IDecorationDelegate;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IExecutionListener;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class ProblemsViewDecorator implements IDecorationDelegate {

    /**
     * A single listener instance per decorator, added to the configure-columns command of every
     * opened marker view; its view field holds whichever marker view was active when the command
     * last started.
     */
    MyExecutionListener execlistener = new MyExecutionListener();

    /**
     * preExecute records the target view so that postExecuteSuccess knows which view to
     * re-decorate; failed or unhandled runs leave the columns as they are.
     */
    static class MyExecutionListener implements IExecutionListener {
        MarkerSupportView view;
        public void notHandled(String commandId, NotHandledException exception) {

        }

        public void postExecuteFailure(String commandId, ExecutionException exception) {

        }

        public void postExecuteSuccess(String commandId, Object returnValue) {
            if (view != null)
                adjustLabelProviders(view);
        }

        /**
         * Setting view to null when another part is active keeps postExecuteSuccess from
         * re-decorating a view left over from an earlier run.
         */
        public void preExecute(String commandId, ExecutionEvent event) {
            IWorkbenchPart part = HandlerUtil.getActivePart(event);
            if (part instanceof MarkerSupportView) {
                view = (MarkerSupportView) part;
            }
            else {
                view = null;
            }
        }

    }

    /**
     * Registers itself on the tree for mouse, move, track and dispose events, and keeps one
     * TextLayout that is reused for every hit test until the tree is disposed.
     */
    static class MyHyperlinkListener implements DisposeListener, MouseListener, MouseTrackListener, MouseMoveListener
    {
        TreeViewer viewer;
        TextLayout cachedTextLayout;

        MyHyperlinkListener(TreeViewer v)
        {
            viewer = v;

            Tree tree = viewer.getTree();
            if (tree != null) {
                tree.addMouseListener(this);
                tree.addMouseMoveListener(this);
                tree.addMouseTrackListener(this);
                tree.addDisposeListener(this);
            }
        }

        // DisposeListener
        public void widgetDisposed(DisposeEvent e) {
            // The TextLayout holds a native resource, so it is released here; removing the
            // listeners and clearing viewer stops later events and layout creation on the disposed
            // tree.
            if (cachedTextLayout != null) {
                cachedTextLayout.dispose();
                cachedTextLayout = null;
            }
            // Exceptions from a tree that is already disposed are swallowed, so cleanup still
            // reaches the viewer = null line.
            try {
                Tree tree = viewer.getTree();
                tree.removeMouseListener(this);
                tree.removeMouseMoveListener(this);
                tree.removeMouseTrackListener(this);
                tree.removeDisposeListener(this);
            } catch (Exception exception) {
            }
            viewer = null;
        }

        private TextLayout getSharedTextLayout(Display display) {
            if (cachedTextLayout == null && viewer != null) {
                // Only the text-direction bits of the control's style are copied, so the measured
                // link bounds follow the tree's left-to-right or right-to-left layout.
                int orientation = viewer.getControl().getStyle() & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT);
                cachedTextLayout = new TextLayout(display);
                cachedTextLayout.setOrientation(orientation);
            }
            return cachedTextLayout;
        }

        /**
         * Rebuilds the shared layout from the cell's text, font and style ranges after clearing
         * earlier styles. SWT's setStyle takes an inclusive end, so a range with start 4 and
         * length 3 styles characters 4 to 6. Returns how much ranges with their own font widen the
         * text; findHyperlink ignores this value.
         */
        private static int updateTextLayout(TextLayout layout, ViewerCell cell) {
            layout.setStyle(null, 0, Integer.MAX_VALUE);
            layout.setText(cell.getText());
            layout.setFont(cell.getFont());
            // The width is measured before any range is applied, so the returned delta covers only
            // the widening caused by range fonts.
            int originalTextWidth = layout.getBounds().width;
            boolean containsOtherFont = false;
            StyleRange[] styleRanges = cell.getStyleRanges();
            if (styleRanges != null) {
                for (int i = 0; i < styleRanges.length; i++) {
                    StyleRange curr = styleRanges[i];
                    layout.setStyle(curr, curr.start, curr.start + curr.length - 1);
                    if (curr.font != null) {
                        containsOtherFont = true;
                    }
                }
            }
            int textWidthDelta = 0;
            if (containsOtherFont) {
                textWidthDelta = layout.getBounds().width - originalTextWidth;
            }
            return textWidthDelta;
        }

        /**
         * Finds the cell under the mouse and fetches the links that
         * MarkerColumnStyledLabelProvider.update stored under the same column key. It then checks
         * each range's laid-out rectangle against the point. On a hit it writes the range index
         * into styleRangeIndex[0] and returns the links; otherwise it returns null and leaves the
         * array untouched.
         */
        IMarkerHyperlinks findHyperlink(MouseEvent e, int[] styleRangeIndex) {
            // Found target (cell) where mouse lies.
            Point point = new Point(e.x, e.y);
            ViewerCell cell = viewer != null ? viewer.getCell(point) : null;
            if (cell == null)
                return null;

            // Check if the cell contains any hyperlinks.
            String key = MarkerColumnStyledLabelProvider.getHyperlinksDataKey(cell);
            Object d = cell.getItem().getData(key);
            if(d instanceof IMarkerHyperlinks) {
                IMarkerHyperlinks links = (IMarkerHyperlinks)d;
                ArrayList<?> styleRanges = links.getStyleRanges();
                if (styleRanges == null || styleRanges.size() < 1)
                    return null;  // Cell does not contain any hyperlinks

                // Calculate the dimensions of the cell
                Rectangle textBounds = cell.getTextBounds();
                if (textBounds == null)
                    return null;
                TextLayout textLayout = null;
                int x = 0;
                int y = 0;

                // Iterate through each hyper link and find the one that is hovered on
                for (int i = 0; i < styleRanges.size(); i++) {
                    StyleRange stylerange = (StyleRange) styleRanges.get(i);
                    int start = stylerange.start;
                    int end = stylerange.start + stylerange.length - 1;
                    // Ranges with a negative start or zero length are skipped, because they have
                    // no characters to measure.
                    if (start >= 0 && end >= start) {
                        // The layout is built lazily, once per call, at the first usable range, so
                        // cells without valid ranges never touch the layout.
                        if (textLayout == null) {
                            textLayout = getSharedTextLayout(e.display);
                            updateTextLayout(textLayout, cell);
                            Rectangle layoutBounds = textLayout.getBounds();
                            x = textBounds.x;
                            // Text is centred vertically within the text bounds: a height of 20
                            // with a layout height of 14 gives an offset of 3. Math.max keeps a
                            // taller layout at offset 0 instead of a negative one.
                            y = textBounds.y + Math.max(0, (textBounds.height - layoutBounds.height) / 2);
                        }

                        // Calculate a bounding rectangle of the current style range
                        Rectangle bounds = textLayout.getBounds(start, end);
                        // getBounds returns coordinates relative to the layout; adding the text
                        // origin moves them into tree coordinates, the same space as the mouse
                        // point.
                        bounds.x += x;
                        bounds.y += y;

                        // Hovered on current style range
                        boolean inside = bounds.contains(point);
                        if (inside) {
                            if (styleRangeIndex != null && styleRangeIndex.length > 0)
                                styleRangeIndex[0] = i;
                            return links;
                        }
                    }
                }
            }
            return null;
        }

        // MouseTrackListener
        public void mouseHover(MouseEvent e) {
        }

        public void mouseExit(MouseEvent e) {
            if(e.widget instanceof Control) {
                Control control = (Control)e.widget;
                // Restores the default cursor so the hand does not stay after the pointer leaves
                // the tree over a link.
                control.setCursor(null);
            }
        }

        public void mouseEnter(MouseEvent e) {
        }

        // MouseMoveListener
        public void mouseMove(MouseEvent e) {
            if(e.widget instanceof Control) {
                Control control = (Control)e.widget;
                int[] index = new int[1];
                IMarkerHyperlinks links = findHyperlink(e, index);
                // The cursor is set on every move, so leaving a link resets it to the default
                // straight away.
                if (links != null && index[0] >= 0)
                    control.setCursor(e.display.getSystemCursor(SWT.CURSOR_HAND));
                else
                    control.setCursor(null);
            }
        }

        // MouseListener
        public void mouseUp(MouseEvent e) {
        }

        public void mouseDown(MouseEvent e) {
            int[] index = new int[1];
            IMarkerHyperlinks links = findHyperlink(e, index);
            // Links open on mouse down; the hit range index selects the matching URL from the list
            // kept parallel to the style ranges.
            if (links != null && index[0] >= 0)
                links.activate(index[0]);
        }

        // MouseListener
        public void mouseDoubleClick(MouseEvent e) {
        }
    }

    /**
     * Nothing to release here; each MyHyperlinkListener unregisters itself when its tree is
     * disposed.
     */
    public void dispose() {
    }

    public void init(IWorkbenchWindow window) {
    }

    public void handlePartActivated(IWorkbenchPart part) {
    }

    public void handlePartDeactivated(IWorkbenchPart part) {
    }

    public void handlePartOpened(IWorkbenchPart part) {
        if (part instanceof MarkerSupportView) {
            MarkerSupportView pv = (MarkerSupportView) part;
            // Providers are swapped before the hyperlink listener is attached, and the listener is
            // only attached when reflection found a TreeViewer; it stays reachable through the
            // tree's listener lists.
            TreeViewer viewer = adjustLabelProviders(pv);
            if (viewer != null) {
                new MyHyperlinkListener(viewer);
            }

            // The command listener is added even if the viewer lookup failed, so a later column
            // configuration can still decorate the view.
            IWorkbenchPartSite site = pv.getSite();
            if (site != null) {
                ICommandService cmdsvc = site.getService(ICommandService.class);
                if (cmdsvc != null) {
                    Command cmd = cmdsvc.getCommand(configureCmdId);
                    if (cmd != null) {
                        cmd.addExecutionListener(execlistener);
                    }
                }
            }
        }
    }

    /**
     * Matched against the id attribute of each field's configuration element; only columns with
     * these ids get hyperlink rendering.
     */
    static String FieldId1 = "org.eclipse.ui.ide.severityAndDescriptionField";
    static String FieldId2 = "org.eclipse.ui.ide.allSeverityField";
    static String configureCmdId = "org.eclipse.ui.ide.configureColumns";
    /**
     * Reads the MarkerField and ViewerColumn stored in each tree column's data and installs a new
     * hyperlink-aware label provider on each matching column. Returns the viewer, or null when the
     * view has no TreeViewer in a field named viewer.
     */
    static TreeViewer adjustLabelProviders(MarkerSupportView view) {
        Object x = getDataMemeber(view, "viewer");
        if (!(x instanceof TreeViewer)) return null;

        TreeViewer viewer = (TreeViewer)x;
        Tree tree = viewer.getTree();
        TreeColumn[] columns = tree != null ? tree.getColumns() : null;
        boolean changed = false; // whether any label provider was replaced

        if (columns != null)
        for (int i = 0; i < columns.length; i++) {
            // Columns with no value under this key are skipped; any value found is cast to
            // MarkerField.
            MarkerField mf = (MarkerField) columns[i].getData("MARKER_FIELD");
            if (mf != null) {
                IConfigurationElement cfgelement = mf.getConfigurationElement();
                if (cfgelement != null) {
                    String id = cfgelement.getAttribute("id");
                    if (FieldId1.equals(id) || FieldId2.equals(id)) {
                        ViewerColumn viewercolumn = (ViewerColumn)columns[i].getData("org.eclipse.jface.columnViewer");
                        if (viewercolumn != null) {
                            viewercolumn.setLabelProvider(new MarkerColumnStyledLabelProvider(mf));
                            changed = true;
                        }
                    }
                }
            }
        }

        if (changed) {
            // Refreshes only when a provider was replaced, so the existing rows are drawn again
            // through the new providers.
            viewer.refresh();
        }
        return viewer;
    }

    // Reads a declared field of the instance (or of one of its superclasses)
    // via reflection, since MarkerSupportView offers no public accessor
    // for its viewer.
    static Object getDataMemeber(Object instance, String fieldname) {
        Field f = null;
        // Walks from the runtime class up through its superclasses, because getDeclaredField only
        // sees fields declared by that exact class; the first class that declares the name wins. A
        // missing field moves on to the superclass, while any other failure, such as denied
        // access, ends the search with null.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                f = clazz.getDeclaredField(fieldname);
                if (f == null) continue;
                f.setAccessible(true);
                return f.get(instance);
            } catch (NoSuchFieldException exception) {
                continue;
            } catch (Exception exception) {
                return null;
            }
        }
        return null;
    }

    /**
     * Closing needs no work here, since per-tree state is cleared through the dispose listener.
     */
    public void handlePartClosed(IWorkbenchPart part) {
    }

    public void handlePartHidden(String id) {
    }

    public void handlePartShown(String id) {
    }
}

/*
 * Shows a JFace tooltip with a line of text, a separator and a column of clickable link actions,
 * each with an optional image, and adapts it to IViewTooltip. Callers set the text and actions
 * first. createToolTipContentArea reads both whenever JFace builds the tip's content. show and
 * hide map to activate and deactivate. Clicking a link hides the tip before running its Runnable.
 * getFocusableArea reports the content's display bounds, stretched upward over the shift gap, so
 * callers can keep the tip open while the mouse moves into it.
 */
package com.ti.ccstudio.project.ui.views.internal.tooltips;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class ActionTooltip extends ToolTip implements IViewTooltip {

    /**
     * Object containing data about an action
     */
    public static class ActionData {

        /**
         * The label to display
         */
        public final String label;

        /**
         * The (optional) associated image
         */
        public final Image image;

        /**
         * The associated action
         */
        public final Runnable action;

        /**
         * Constructor
         * @param label
         * @param image
         * @param action
         */
        public ActionData(String label, Image image, Runnable action) {
            this.label = label;
            this.image = image;
            this.action = action;
        }
    }

    /** The text. */
    private String text;

    /** The actions. */
    private final List<ActionData> actions = new LinkedList<>();

    private Composite cmpContent;

    /**
     * Constructor.
     *
     * @param c
     *            the c
     */
    public ActionTooltip(Control c) {
        // NO_RECREATE keeps the existing tip instead of rebuilding it on mouse moves within the
        // same area. The true flag means manual activation, so hover handling starts only when
        // show calls activate.
        super(c, ToolTip.NO_RECREATE, true);
        // Places the tip 20 pixels below the cursor. getFocusableArea adds the same 20 pixels
        // above the content so that gap counts as part of the tip.
        setShift(new Point(0, 20));
        // Keeps the tip open on mouse down so a click on one of its links reaches the link's
        // selection listener.
        setHideOnMouseDown(false);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#setText(java.lang.String)
     */
    @Override
    public void setText(final String text) {
        this.text = text;
    }

    /**
     * @param actions
     */
    public void setActions(final List<ActionData> actions) {
        // Copies the entries into the tip's own list, so later changes to the caller's list do not
        // alter the tip; null just leaves the tip with no actions.
        this.actions.clear();
        if (actions != null) {
            this.actions.addAll(actions);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#setLocation(org.eclipse.swt.graphics.Point)
     */
    @Override
    public void setLocation(final Point p) {
        // ignore
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#show()
     */
    @Override
    public void show() {
        activate();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#hide()
     */
    @Override
    public void hide() {
        // Deactivating first stops JFace hover handling, so the hidden tip does not reappear on
        // the next hover until show is called again.
        deactivate();
        super.hide();
    }

    @Override
    public Rectangle getFocusableArea() {
        // Yields null while the content composite has not been created yet or once it is
        // disposed.
        if (cmpContent == null || cmpContent.isDisposed()) {
            return null;
        }
        Rectangle bounds = cmpContent.getBounds();
        // Bounds are relative to the parent and are converted to display coordinates. Example: if
        // the parent maps (0,0) to display (100,200), a 300x80 content gives (100,180,300,100).
        Point origin = cmpContent.getParent()
                .toDisplay(bounds.x, bounds.y);
        return new Rectangle(origin.x, origin.y - 20, bounds.width,
                bounds.height + 20);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.project.ui.views.internal.tooltips.IViewTooltip#dispose()
     */
    @Override
    public void dispose() {
        // nothing to do
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.window.ToolTip#createToolTipContentArea(org.eclipse.swt.widgets.Event,
     * org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Composite createToolTipContentArea(final Event e,
            final Composite parent) {

        // Rebuilt each time JFace creates the tip. The field is overwritten so getFocusableArea
        // measures the newest content.
        cmpContent = new Composite(parent, SWT.NONE);
        GridLayout glCmp = new GridLayout();
        glCmp.verticalSpacing = 0;
        glCmp.marginWidth = 0;
        glCmp.marginHeight = 0;
        cmpContent.setLayout(glCmp);
        cmpContent.setBackground(parent.getDisplay()
                .getSystemColor(SWT.COLOR_INFO_BACKGROUND));

        Composite cmpLabel = new Composite(cmpContent, SWT.NONE);
        cmpLabel.setLayout(new GridLayout());
        cmpLabel.setBackground(cmpContent.getBackground());
        Label l = new Label(cmpLabel, SWT.NONE);
        // setText must be called before the tip appears, because SWT labels reject null text.
        l.setText(text);
        l.setBackground(cmpContent.getBackground());

        // A full-width horizontal separator splits the text from the action list.
        Label sep = new Label(cmpContent, SWT.HORIZONTAL | SWT.SEPARATOR);
        sep.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Composite cmpActions = new Composite(cmpContent, SWT.NONE);
        GridLayout glCmpActions = new GridLayout();
        glCmpActions.marginWidth = 10;
        glCmpActions.marginHeight = 10;
        cmpActions.setLayout(glCmpActions);
        cmpActions.setBackground(cmpContent.getBackground());

        // Each action becomes a two-column row: an image label followed by its link.
        for (ActionData ad : actions) {

            Composite cmpAction = new Composite(cmpActions, SWT.NONE);
            GridLayout glCmpAction = new GridLayout(2, false);
            glCmpAction.marginWidth = 0;
            glCmpAction.marginHeight = 0;
            cmpAction.setLayout(glCmpAction);
            cmpAction.setBackground(cmpContent.getBackground());

            Label lbl = new Label(cmpAction, SWT.NONE);
            // The image may be null, leaving an empty first column.
            lbl.setImage(ad.image);
            lbl.setBackground(cmpContent.getBackground());

            Link lnkAction = new Link(cmpAction, SWT.NONE);
            // Link only makes text inside <a> tags clickable, so a label without anchors shows as
            // plain text and never fires the listener.
            lnkAction.setText(ad.label);
            lnkAction.setBackground(cmpContent.getBackground());
            lnkAction.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Hides first so the tip is gone before the action runs. A null action just
                    // closes the tip.
                    hide();
                    if (ad.action != null) {
                        ad.action.run();
                    }
                }
            });
        }

        return cmpContent;
    }
}

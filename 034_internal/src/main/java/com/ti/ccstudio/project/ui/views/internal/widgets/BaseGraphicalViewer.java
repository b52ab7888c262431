/*
 * Base for viewers that draw custom graphics onto an SWT control. The constructor has the subclass
 * build the control, then creates the one GC subclasses draw with and routes every paint event to
 * paint(). startUpdate suspends redraw and clears content; endUpdate resumes it.
 */
package com.ti.ccstudio.project.ui.views.internal.widgets;

import java.text.NumberFormat;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class BaseGraphicalViewer {

    // ===============================================================================================================
    // ----- Data

    protected static final GraphPalette PALETTE   = GraphPalette.INSTANCE;

    // ===============================================================================================================
    // ----- Attributes

    private Control control;

    // ===============================================================================================================
    // ----- LifeCycle

    protected final GC  gc;

    /**
     * Pixel height of one text line in the control's font, used to centre drawn text and bars.
     */
    protected final int labelHeight;

    protected BaseGraphicalViewer(Composite parent) {
        parent.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));

        // Runs before subclass field initializers, so createControl cannot rely on them, and a
        // field it assigns must not also have an initializer.
        control = createControl(parent);
        control.setBackground(PALETTE.get(GraphPalette.RGB__BACKGROUND));

        gc = new GC(control);
        labelHeight = gc.stringExtent("O").y; //$NON-NLS-1$

        control.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                paint();
            }
        });
        // The GC is released with its control, which a view may dispose before the viewer.
        control.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                gc.dispose();
            }
        });
    }

    public void dispose() {
        /* Do nothing */
    }

    // ===============================================================================================================
    // ----- Abstract Methods

    protected abstract Control createControl(Composite parent);

    /**
     * Pair with endUpdate around refilling the viewer so half-built content is not repainted.
     */
    public void startUpdate() {
        control.setRedraw(false);

        clear();
    }

    public void endUpdate() {
        control.setRedraw(true);
    }

    protected abstract void clear();

    protected abstract void paint();

    // ===============================================================================================================
    // ----- Utility Methods

    protected static String toDisplayString(long value) {
        return toDisplayString(value, true);
    }

    /**
     * Above 99,999, divides by 1000 per step up to four times and appends the last suffix reached;
     * e.g. 123,456,789 becomes 123,456.789k, then 123.456789M, printed as 123M. Smaller values
     * print whole in the default locale's integer format.
     */
    public static String toDisplayString(long value, boolean shorten) {
        double scaled = value;
        char   magnitude = 0;

        if (shorten) {
            char magnitudes[] = new char[] { 'k', 'M', 'G', 'T' };

            for (int i = 0; i < magnitudes.length; i++) {
                if (scaled >= 100000) {
                    scaled /= 1000;
                    magnitude = magnitudes[i];
                }
            }
        }

        String text = NumberFormat.getIntegerInstance().format(scaled);

        if (magnitude != 0) {
            text = text + magnitude;
        }

        return text;
    }

}

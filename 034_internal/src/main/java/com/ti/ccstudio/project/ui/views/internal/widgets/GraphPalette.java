/*
 * Shared singleton that turns RGB values into SWT Colors on the default display, creating each
 * Color once and disposing all of them when the display is disposed. The named colours use two
 * component levels, 239 and 106, so the highlight, shadow and neutral variants come from mapping
 * just those levels and leaving any other component unchanged. getRGB resolves a colour name to a
 * palette entry.
 */
package com.ti.ccstudio.project.ui.views.internal.widgets;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class GraphPalette {

    // ===============================================================================================================
    // ----- Private Data

    private static final int INT__MAJ = 239;
    private static final int INT__MIN = 106;

    /**
     * Highlight targets for the major and minor levels.
     */
    private static final int INT__LT_MAJ = 255;
    private static final int INT__LT_MIN = 234;

    /**
     * Shadow targets for the major and minor levels.
     */
    private static final int INT__DK_MAJ = 207;
    private static final int INT__DK_MIN = 10;

    // ===============================================================================================================
    // ----- Public Data

    public static final RGB RGB__RED     = new RGB(INT__MAJ, INT__MIN, INT__MIN);
    public static final RGB RGB__GREEN   = new RGB(INT__MIN, INT__MAJ, INT__MIN);
    public static final RGB RGB__BLUE    = new RGB(INT__MIN, INT__MIN, INT__MAJ);

    public static final RGB RGB__YELLOW  = new RGB(INT__MAJ, INT__MAJ, INT__MIN);
    public static final RGB RGB__MAGENTA = new RGB(INT__MAJ, INT__MIN, INT__MAJ);
    public static final RGB RGB__CYAN    = new RGB(INT__MIN, INT__MAJ, INT__MAJ);

    /**
     * Uses the major level in every component, so its variants derive too: shadow gives
     * 207,207,207 and highlight white.
     */
    public static final RGB RGB__GREY       = new RGB( INT__MAJ,  INT__MAJ,  INT__MAJ);
    public static final RGB RGB__DARK_GREY  = new RGB(136, 136, 136);
    public static final RGB RGB__LIGHT_GREY = new RGB(243, 243, 243);

    public static final RGB RGB__WHITE      = new RGB(255, 255, 255);
    public static final RGB RGB__BLACK      = new RGB(  0,   0,   0);

    /**
     * 227 matches neither level, so every variant of the grid line is the same colour.
     */
    public static final RGB RGB__GRID_LINE  = new RGB(227, 227, 227);
    public static final RGB RGB__THRS_LINE  = new RGB(136, 136, 136);

    public static final RGB RGB__TEXT       = RGB__BLACK;
    public static final RGB RGB__BACKGROUND = RGB__WHITE;

    // ===============================================================================================================
    // ----- Static Data

    private static final Map<String, RGB> COLOUR_MAP  = new HashMap<String, RGB>();

    static {
        // Keys are lower-case and getRGB matches them exactly.
        COLOUR_MAP.put("red",     RGB__RED); //$NON-NLS-1$
        COLOUR_MAP.put("green",   RGB__GREEN); //$NON-NLS-1$
        COLOUR_MAP.put("blue",    RGB__BLUE); //$NON-NLS-1$
        COLOUR_MAP.put("yellow",  RGB__YELLOW); //$NON-NLS-1$
        COLOUR_MAP.put("magenta", RGB__MAGENTA); //$NON-NLS-1$
        COLOUR_MAP.put("cyan",    RGB__CYAN); //$NON-NLS-1$
        COLOUR_MAP.put("grey",    RGB__GREY); //$NON-NLS-1$
    }

    /**
     * Created at class load, so Display.getDefault runs on the thread that first uses this class,
     * creating the display there if none exists.
     */
    public static final GraphPalette INSTANCE = new GraphPalette();

    // ===============================================================================================================
    // ----- Instance Attributes

    private final Display    display;

    /**
     * One Color per distinct RGB, compared by component values; entries are never removed before
     * the display is disposed.
     */
    private final Map<RGB, Color> registry = new HashMap<RGB, Color>();

    // ===============================================================================================================
    // ----- LifeCycle

    private GraphPalette() {
        display = Display.getDefault();

        // Colors hold OS resources; they are released together with the display rather than one by
        // one.
        display.disposeExec(new Runnable() {
            @Override
            public void run() {
                for (Color color : registry.values()) {
                    color.dispose();
                }
            }
        });
    }

    // ===============================================================================================================
    // ----- Interface Methods

    public Color get(RGB rgb) {
        // Later calls with an equal RGB return the same cached Color, so callers must not dispose
        // it.
        Color color = registry.get(rgb);
        if (color == null) {
            registry.put(rgb, color = new Color(display, rgb));
        }

        return color;
    }

    public Color getHighlight(RGB rgb) {
        // E.g. red 239,106,106 becomes 255,234,234.
        return get(new RGB(getHighlight(rgb.red), getHighlight(rgb.green), getHighlight(rgb.blue)));
    }

    public Color getShadow(RGB rgb) {
        // E.g. red becomes 207,10,10; used for bar outlines.
        return get(new RGB(getShadow(rgb.red), getShadow(rgb.green), getShadow(rgb.blue)));
    }

    public Color getNeutral(RGB rgb) {
        // E.g. red becomes 239,150,150; only the minor level changes, giving the bar fill.
        return get(new RGB(getNeutral(rgb.red), getNeutral(rgb.green), getNeutral(rgb.blue)));
    }

    // ===============================================================================================================
    // ----- Static (Utility) Methods

    public static RGB getRGB(String name, RGB defaultRGB) {
        // A null default falls back to grey, so the result is never null.
        if (defaultRGB == null) {
            defaultRGB = RGB__GREY;
        }

        // A name not in the map, or null, yields the default.
        RGB rgb = COLOUR_MAP.get(name);
        if (rgb == null) {
            rgb = defaultRGB;
        }

        return rgb;
    }

    // ===============================================================================================================
    // ----- Private (Utility) Methods

    private static int getHighlight(int component) {
        if (component == INT__MAJ) {
            return INT__LT_MAJ;
        } else if (component == INT__MIN) {
            return INT__LT_MIN;
        } else {
            return component;
        }
    }

    private static int getShadow(int component) {
        if (component == INT__MAJ) {
            return INT__DK_MAJ;
        } else if (component == INT__MIN) {
            return INT__DK_MIN;
        } else {
            return component;
        }
    }

    private static int getNeutral(int component) {
        if (component == INT__MAJ) {
            return INT__MAJ;
        } else if (component == INT__MIN) {
            return 150;
        } else {
            return component;
        }
    }

}

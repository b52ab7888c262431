/*
 * Builds the icon for a breakpoint state bitmask. The icon is a base image chosen by breakpoint
 * kind and enabled state, plus overlays for hit or triggered, installed, unresolved and
 * non-default-action states. All descriptors are resolved once at class load against the bundle's
 * icons folder, in a subfolder for enabled, disabled or overlay images. getImage composes the base
 * and overlays through OverlayImageDescriptor. It caches the result per bitmask in one of two
 * lazily created image registries, one for enabled and one for disabled states. Both the cache
 * update and the registry creation run under the class lock.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint;

import com.ti.ccstudio.debug.internal.breakpoint.IIconBitmask;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * @brief Define breakpoint icons and what images are used in different breakpoint
 *        states.
 *
 */
public class ManagedBreakpointImages {

    /**
     * Stays null if the URL cannot be formed, and makeIconFileURL then makes every descriptor fall
     * back to the missing image. Static initializers run in textual order, so this block must stay
     * above the descriptor fields, or they would all resolve to the missing image.
     */
    private static URL fgIconBaseURL = null;
    static {
        String pathSuffix = "icons/";//$NON-NLS-1$
        try {
            fgIconBaseURL = new URL(CCSDebugUIPlugin.getDefault().getBundle().getEntry("/"), pathSuffix); //$NON-NLS-1$
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Image keys carry this prefix, and creatImageDescriptor strips it off to get the file name.
     */
    private static final String NAME_PREFIX = "com.ti.ccstudio.debug.ui.";//$NON-NLS-1$
    /**
     * This is computed at class load in declaration order, so it must stay above the descriptor
     * fields. If it were still 0 when they run, substring would keep the prefix inside the file
     * path.
     */
    private static final int NAME_PREFIX_LENGTH = NAME_PREFIX.length();

    /**
     * These subfolder names under icons/ select which variant of the same file name is loaded.
     */
    private static final String ICO_DISABLE = "dlcl16"; //$NON-NLS-1$
    private static final String ICO_ENABLE = "elcl16"; //$NON-NLS-1$
    private static final String ICO_OVR = "ovr16"; //$NON-NLS-1$
    private static final String ICO_OBJ = "obj16"; //$NON-NLS-1$

    public static final String IMG_BREAKPOINT_GROUP = NAME_PREFIX
            + "debugt_obj.gif";
    public static final ImageDescriptor DESC_BREAKPOINT_GROUP = creatImageDescriptor(ICO_OBJ, IMG_BREAKPOINT_GROUP);

    public static final String IMG_NEW_BREAKPOINT = NAME_PREFIX + "new_bp.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_NEW_BREAKPOINT = creatImageDescriptor(ICO_OBJ, IMG_NEW_BREAKPOINT);


    public static final String IMG_HW_BREAKPOINT = NAME_PREFIX + "hw_bp.gif"; //$NON-NLS-1$
    public static final ImageDescriptor DESC_HW_BREAKPOINT_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_HW_BREAKPOINT);
    public static final ImageDescriptor DESC_HW_BREAKPOINT_DISABLED = creatImageDescriptor(
            ICO_DISABLE, IMG_HW_BREAKPOINT);

    public static final String IMG_WATCHPOINT_READWRITE = NAME_PREFIX
            + "wp_readwrite.gif"; //$NON-NLS-1$
    public static final ImageDescriptor DESC_WATCHPOINT_READWRITE_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_WATCHPOINT_READWRITE);
    public static final ImageDescriptor DESC_WATCHPOINT_READWRITE_DISABLED = creatImageDescriptor(
            ICO_DISABLE, IMG_WATCHPOINT_READWRITE);

    public static final String IMG_WATCHPOINT_READ = NAME_PREFIX + "wp_read.gif"; //$NON-NLS-1$
    public static final ImageDescriptor DESC_WATCHPOINT_READ_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_WATCHPOINT_READ);
    public static final ImageDescriptor DESC_WATCHPOINT_READ_DISABLED = creatImageDescriptor(
            ICO_DISABLE, IMG_WATCHPOINT_READ);

    public static final String IMG_WATCHPOINT_WRITE = NAME_PREFIX
            + "wp_write.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_WATCHPOINT_WRITE_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_WATCHPOINT_WRITE);
    public static final ImageDescriptor DESC_WATCHPOINT_WRITE_DISABLED = creatImageDescriptor(
            ICO_DISABLE, IMG_WATCHPOINT_WRITE);

    public static final String IMG_COUNTER = NAME_PREFIX + "counter.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_COUNTER_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_COUNTER);
    public static final ImageDescriptor DESC_COUNTER_DISABLED = creatImageDescriptor(
            ICO_DISABLE, IMG_COUNTER);

    public static final String IMG_SW_BREAKPOINT = NAME_PREFIX + "sw_bp.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_SW_BREAKPOINT_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_SW_BREAKPOINT);
    public static final ImageDescriptor DESC_SW_BREAKPOINT_DISABLED = creatImageDescriptor(
            ICO_DISABLE, IMG_SW_BREAKPOINT);

    public static final String IMG_FUZZY_SW_BREAKPOINT = NAME_PREFIX + "fuzzy_sw_bp.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_FUZZY_SW_BREAKPOINT_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_FUZZY_SW_BREAKPOINT);

    public static final String IMG_FUZZY_HW_BREAKPOINT_ENABLED = NAME_PREFIX + "fuzzy_hw_bp.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_FUZZY_HW_BREAKPOINT_ENABLED = creatImageDescriptor(
            ICO_ENABLE, IMG_FUZZY_HW_BREAKPOINT_ENABLED);

    public static final String OVR_INSTALLED_ENABLED = NAME_PREFIX + "installed.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_INSTALLED_ENABLED = creatImageDescriptor(
            ICO_OVR, OVR_INSTALLED_ENABLED);

    public static final String OVR_INSTALLED_DISABLED = NAME_PREFIX + "installed_d.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_INSTALLED_DISABLED = creatImageDescriptor(
            ICO_OVR, OVR_INSTALLED_DISABLED);

    public static final String OVR_NON_DEFAULT_ACTION_ENABLED = NAME_PREFIX + "non_default_action.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_NON_DEFAULT_ACTION_ENABLED = creatImageDescriptor(
            ICO_OVR, OVR_NON_DEFAULT_ACTION_ENABLED);

    public static final String OVR_NON_DEFAULT_ACTION_DISABLED = NAME_PREFIX + "non_default_action_d.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_NON_DEFAULT_ACTION_DISABLED = creatImageDescriptor(
            ICO_OVR, OVR_NON_DEFAULT_ACTION_DISABLED);

    public static final String OVR_UNRESOLVED_ENABLED = NAME_PREFIX + "warning.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_UNRESOLVED_ENABLED = creatImageDescriptor(
            ICO_OVR, OVR_UNRESOLVED_ENABLED);

    public static final String OVR_HIT = NAME_PREFIX + "hit.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_HIT = creatImageDescriptor(ICO_OVR, OVR_HIT);

    public static final String OVR_TRIGGERED = NAME_PREFIX + "triggered.gif";//$NON-NLS-1$
    public static final ImageDescriptor DESC_OVR_TRIGGERED = creatImageDescriptor(ICO_OVR, OVR_TRIGGERED);

    /**
     * Example: IMG_SW_BREAKPOINT with ICO_ENABLE drops the 25-character prefix to "sw_bp.gif" and
     * resolves to icons/elcl16/sw_bp.gif. A MalformedURLException yields the missing-image
     * descriptor instead of failing class initialization.
     */
    private static ImageDescriptor creatImageDescriptor (String prefix, String name){
        try{
            return ImageDescriptor.createFromURL(makeIconFileURL(
                    prefix, name.substring(NAME_PREFIX_LENGTH)));
        }catch(MalformedURLException ex){
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }

    private static URL makeIconFileURL(String prefix, String name) throws MalformedURLException {
        if (fgIconBaseURL == null)
            throw new MalformedURLException();

        // Builds the relative path "prefix/name", for example "ovr16/hit.gif", and resolves it
        // against the icons base URL.
        StringBuffer buffer= new StringBuffer(prefix);
        buffer.append(new StringBuilder("/").append(name).toString()); //$NON-NLS-1$
        return new URL(fgIconBaseURL, buffer.toString());
    }

    // Determine image to use based on bitmask.
    private static ImageDescriptor getBaseDescriptor(int bitmask, boolean isEnabled){
        // Kinds are checked in the order watchpoint, counter, hardware, then software as the
        // default. A bitmask with both the watchpoint and hardware bits therefore gets a
        // watchpoint icon.
        ImageDescriptor descriptor = null;

        if(( bitmask & IIconBitmask.watchpoint_bit) != 0)
        {
            // Read-only and write-only watchpoints get their own icons, while both bits set, or
            // neither, fall through to the read/write icon.
            if(( bitmask & IIconBitmask.watchpoint_read_bit) != 0
                 &&  (bitmask & IIconBitmask.watchpoint_write_bit) == 0)
                descriptor = isEnabled ? DESC_WATCHPOINT_READ_ENABLED: DESC_WATCHPOINT_READ_DISABLED;
            else if(( bitmask & IIconBitmask.watchpoint_write_bit) != 0
                    && ( bitmask & IIconBitmask.watchpoint_read_bit) == 0)
                descriptor = isEnabled ? DESC_WATCHPOINT_WRITE_ENABLED : DESC_WATCHPOINT_WRITE_DISABLED;
            else
                descriptor = isEnabled ? DESC_WATCHPOINT_READWRITE_ENABLED : DESC_WATCHPOINT_READWRITE_DISABLED;
        }
        else if(( bitmask & IIconBitmask.counter_bit) != 0)
        {
            descriptor = isEnabled ? DESC_COUNTER_ENABLED : DESC_COUNTER_DISABLED;
        }
        else if(( bitmask & IIconBitmask.hardware_bit) != 0)
        {
            descriptor = isEnabled ? DESC_HW_BREAKPOINT_ENABLED: DESC_HW_BREAKPOINT_DISABLED;
        }
        else
        {
            descriptor = isEnabled ? DESC_SW_BREAKPOINT_ENABLED : DESC_SW_BREAKPOINT_DISABLED;
        }

        return descriptor;
    }

    // Determine set of images to use for overlay.
    private static ImageDescriptor[] getOverlayDescriptors(int bitmask, boolean isEnabled, boolean isInstalled)
    {
        // Each list position is the slot index that OverlayImageDescriptor.drawOverlays switches
        // on. Slot 0 is hit or triggered at the bottom, slot 1 is installed at the bottom left,
        // and slot 2 is installed for write watchpoints at the top left. Slot 3 is unresolved at
        // the top right and slot 4 is non-default action at the bottom right. Null entries keep
        // the later entries in their slots.
        ArrayList<ImageDescriptor> descList = new ArrayList<ImageDescriptor>();

        // hit icon
        if (isEnabled && (bitmask & IIconBitmask.hit_bit) != 0)
        {
            // Hit takes precedence over triggered. Both require the enabled state, so a disabled
            // breakpoint shows neither overlay.
            descList.add(DESC_OVR_HIT);
        }
        else if (isEnabled && (bitmask & IIconBitmask.triggered_bit) != 0)
        {
            descList.add(DESC_OVR_TRIGGERED);
        }
        else
        {
            // Just a place holder
            descList.add(null);
        }

        // Installed, except write watchpoints
        if (isInstalled)
        {
            // A write watchpoint's installed mark moves from slot 1 to slot 2. For example, an
            // installed, enabled write watchpoint gets null in slot 1 and the installed image in
            // slot 2.
            if ((bitmask & IIconBitmask.watchpoint_write_bit) != 0)
            {
                descList.add(null);
            }
            else
            {
                descList.add(isEnabled ?
                        DESC_OVR_INSTALLED_ENABLED :
                        DESC_OVR_INSTALLED_DISABLED);
            }
        }
        else
        {
            descList.add(null);
        }

        // Installed Write Watchpoints
        if (isInstalled)
        {
            if ((bitmask & IIconBitmask.watchpoint_write_bit) != 0)
            {
                descList.add(isEnabled ?
                        DESC_OVR_INSTALLED_ENABLED :
                        DESC_OVR_INSTALLED_DISABLED);
            }
            else
            {
                descList.add(null);
            }
        }
        else
        {
            descList.add(null);
        }

        // unresolved breakpoint
        if ((bitmask & IIconBitmask.unresolved_bit) != 0)
        {
            descList.add(DESC_OVR_UNRESOLVED_ENABLED);
        }
        else
        {
            // Just a place holder
            descList.add(null);
        }

        // non-default action
        if ((bitmask & IIconBitmask.nonDefaultAction_bit) != 0)
        {
            // Added only when the bit is set, with no placeholder, so otherwise the array has four
            // entries. This works only because it is the last slot.
            descList.add(isEnabled ?
                    DESC_OVR_NON_DEFAULT_ACTION_ENABLED :
                    DESC_OVR_NON_DEFAULT_ACTION_DISABLED);
        }

        return descList.toArray(new ImageDescriptor[0]);
    }

    // Get image to use based on bitmask
    public static Image getImage(Integer bitmask){
        Image image = null ;
        // bitmask is unboxed here, so it must not be null.
        boolean isEnabled = (bitmask & IIconBitmask.enabled_bit) != 0;
        boolean isInstalled = (bitmask & IIconBitmask.installed_bit) != 0;
        ImageRegistry imageRegistry = isEnabled ? getEnabledImageRegistry() : getDisabledImageRegistry();

        // Get image from cache.
        ImageDescriptor[] overlayDescriptors;
        ImageDescriptor baseDescriptor;
        // The decimal string of the bitmask is the cache key; for example, bitmask 5 is stored
        // under "5".
        image = imageRegistry.get(bitmask.toString());
        if( image != null)
            return image;

        // Generate new image if needed
        baseDescriptor = getBaseDescriptor(bitmask, isEnabled);
        overlayDescriptors = getOverlayDescriptors(bitmask, isEnabled, isInstalled);
        OverlayImageDescriptor overlayImageDescriptor = new OverlayImageDescriptor(
            baseDescriptor.getImageData(), overlayDescriptors);

        Image newImage = overlayImageDescriptor.createImage();

        // Uses the same class monitor as the synchronized registry getters. The recheck under the
        // lock keeps the first stored image and disposes the duplicate, so each key maps to one
        // image owned by the registry.
        synchronized (ManagedBreakpointImages.class) {
            Image anotherImage = imageRegistry.get(bitmask.toString());
            if(anotherImage == null)
            {
                imageRegistry.put(bitmask.toString(), newImage);
                image = newImage;
            }
            else
            {
                newImage.dispose();
                image = anotherImage;
            }
        }

        return image;
    }

    public static Display getStandardDisplay() {
        // Display.getCurrent returns null on a thread that has no display, and the default display
        // is used instead.
        Display d= Display.getCurrent();
        if (d == null)
            d= Display.getDefault();

        return d;
    }

    private static ImageRegistry fgEnabledImageRegistry= null;
    /**
     * static synchronized locks the class, the same monitor used in getImage, so each registry is
     * created only once.
     */
    private static synchronized ImageRegistry getEnabledImageRegistry() {
        if (fgEnabledImageRegistry == null)
            fgEnabledImageRegistry = new ImageRegistry(getStandardDisplay());
        return fgEnabledImageRegistry;
    }

    private static ImageRegistry fgDisabledImageRegistry= null;
    private static synchronized ImageRegistry getDisabledImageRegistry() {
        if (fgDisabledImageRegistry == null)
            fgDisabledImageRegistry = new ImageRegistry(getStandardDisplay());
        return fgDisabledImageRegistry;
    }
}

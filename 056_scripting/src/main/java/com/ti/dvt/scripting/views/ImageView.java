/*
 * Wraps an image pane view for scripts. Each method fetches the view's current pane and casts it
 * to ImagePane, so all of them assume the view shows an image pane. Importing properties runs on
 * the display thread and reports any failure afterwards, while refresh and pixel reads activate
 * the view first. The "Refresh on Halt" setting goes through the named toolbar toggle rather than
 * the pane.
 */
package com.ti.dvt.scripting.views;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.ImageProp;
import com.ti.dvt.via.imvr.internal.ImportPropAction;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class ImageView extends DVTView
{
    public ImageView(IViewPart viewPart, String id) {
        super(viewPart, id);
    }

    public ImageView(IViewPart viewPart, String id, String secondaryID,
            IWorkbenchWindow workbenchWindow) {
        super(viewPart, id, secondaryID, workbenchWindow);
    }

    public void importImageProperties(final String propertiesFile)
            throws ScriptingException, Exception
    {
        // The pane's properties are read and the file is imported inside syncExec, so the calling
        // script thread blocks until the display thread finishes.
        SafeRunnable r = new SafeRunnable() {
            @SuppressWarnings({ "cast", "unchecked" })
            public void safeRun() throws ScriptingException {
                ImportPropAction action = new ImportPropAction();
                ImageProp prop = ((ImagePane) (Object) getCurrentPane())
                        .getProp();
                action.importProperties(propertiesFile, prop);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        // SafeRunnable catches exceptions raised on the display thread and keeps them in failure;
        // rethrowing them here makes them reach the script.
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }

    public void refresh() throws ScriptingException {
        // The view is activated before its current pane is fetched and refreshed.
        activate();
        @SuppressWarnings({ "cast", "unchecked" })
        ImagePane pane = ((ImagePane) (Object) getCurrentPane());
        pane.refresh();
    }

    /**
     * Stores the filename in the pane's delegate properties; unlike refresh and getRgbValue, this
     * does not activate the view first.
     */
    @SuppressWarnings({ "cast", "unchecked" })
    public void setImageFile(String filename) throws ScriptingException {
        ((ImagePane) (Object) getCurrentPane()).getProp().getDelegateProp()
                .setFilename1(filename);
    }

    @SuppressWarnings({ "cast", "unchecked" })
    public void setRefreshOnHalt(boolean enable) throws ScriptingException {
        try {
            IToolbarAction toolbarAction = getToolbarAction("Toggle Refresh on Halt");
            // Running a toggle flips it, so run is called only when the current state differs from
            // the request.
            if (toolbarAction.isChecked() != enable) {
                toolbarAction.run();
            }
            // Waits until the checked state matches the request, so the setting holds when this
            // method returns.
            toolbarAction.waitUntilChecked(enable);
        }
        catch (Throwable e) {
            throw new ScriptingException(9000, e);
        }
    }

    @SuppressWarnings({ "cast", "unchecked" })
    public boolean getRefreshOnHalt() throws ScriptingException {
        try {
            IToolbarAction toolbarAction = getToolbarAction("Toggle Refresh on Halt");
            return toolbarAction.isChecked();
        }
        catch (Throwable e) {
            throw new ScriptingException(9000, e);
        }
    }

    public RGB getRgbValue(int x, int y) throws ScriptingException {
        activate();
        @SuppressWarnings("cast")
		ImageData imageDataSWT = ((ImagePane) (Object) getCurrentPane()).getImageData();
        // Returns null when the pane holds no image data yet.
        if (imageDataSWT == null)
            return null;
        // SWT maps the raw pixel value through the palette: an indexed palette uses it as a table
        // index, and a direct palette masks and shifts its bits into red, green and blue.
        int pixelValue = imageDataSWT.getPixel(x, y);
        PaletteData paletteData = imageDataSWT.palette;
        return paletteData.getRGB(pixelValue);
    }
}

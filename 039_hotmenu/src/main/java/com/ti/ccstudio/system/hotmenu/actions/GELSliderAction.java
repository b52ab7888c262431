/*
 * Shows a GELSlider for a GEL slider command, with at most one slider per workbench window. run
 * reuses the window's slider or builds one from the stored range and step values, and records the
 * pair in two maps. A dispose listener removes both entries when the shell goes away, so the next
 * run builds a fresh slider. closeUI closes one window's slider, or all sliders when the window is
 * null.
 */
package com.ti.ccstudio.system.hotmenu.actions;

import com.ti.ccstudio.system.hotmenu.GELSliderCommand;
import com.ti.ccstudio.system.hotmenu.ui.GELSlider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GELSliderAction extends GELCommandAction {

    int minimum;

    int maximum;

    int increment;

    int pageIncrement;

    String sliderName;

    /**
     * Window-to-slider lookup for run and closeUI; the reverse map below lets the dispose listener
     * find the window from the slider alone.
     */
    HashMap<IWorkbenchWindow, GELSlider> dialogByWindowContainers = new HashMap<IWorkbenchWindow, GELSlider>();

    HashMap<GELSlider, IWorkbenchWindow> windowByDialogContainers = new HashMap<GELSlider, IWorkbenchWindow>();

    public GELSliderAction(GELSliderCommand item) {
        super(item);

        // Range and step values are copied once here and passed unchanged to every slider built
        // later, so the command's later changes do not reach this action.
        minimum = item.getMinimum();
        maximum = item.getMaximum();
        increment = item.getIncrement();
        pageIncrement = item.getPageIncrement();
        sliderName = item.getName();
    }

    public void run() {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        GELSlider slider = dialogByWindowContainers.get(workbenchWindow);
        if (slider == null) {
            slider = new GELSlider(PlatformUI.getWorkbench().getDisplay().getActiveShell(), workbenchWindow, menuItem.getLabel(),
                    sliderName, minimum, maximum, increment, pageIncrement, this);
            dialogByWindowContainers.put(workbenchWindow, slider);
            windowByDialogContainers.put(slider, workbenchWindow);
            // The shell exists only after create(), so the dispose listener can be attached only
            // from this point.
            slider.create();
            final GELSlider createdSlider = slider;
            slider.getShell().addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    // Both maps lose the pair in one step, keeping them consistent when a slider
                    // is closed by the user or by closeUI.
                    IWorkbenchWindow window = windowByDialogContainers.remove(createdSlider);
                    if (window != null) {
                        dialogByWindowContainers.remove(window);
                    }
                }
            });
        }

        // A slider already built for this window is reopened with its existing state.
        slider.open();
        return;
    }

    public void closeUI(IWorkbenchWindow workbenchWindow) {
        if (workbenchWindow == null) {
            // A null window closes every slider. Closing may fire dispose listeners that change
            // this map, so a copy of its values is iterated.
            Collection<GELSlider> sliders = new ArrayList<GELSlider>(dialogByWindowContainers.values());
            Iterator iter = sliders.iterator();
            while (iter.hasNext()) {
                GELSlider slider = (GELSlider) iter.next();
                if (slider != null) {
                    slider.close();
                }
            }
            return;
        }

        // A window that never opened a slider, or whose slider was disposed, leaves nothing to
        // close.
        GELSlider slider = dialogByWindowContainers.get(workbenchWindow);
        if (slider != null) {
            slider.close();
        }
    }
}

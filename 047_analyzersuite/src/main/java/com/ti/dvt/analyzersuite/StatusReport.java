/*
 * Shows a status message with a warning, error or information icon in every pane view that
 * DataViewSessionHandler has recorded under an AFF secondary ID. Each recorded view is resolved to
 * its Pane. The text, icon and redraw for that pane are then posted to the workbench display
 * thread.
 */
package com.ti.dvt.analyzersuite;

import com.ti.dvt.ui.DvtUIPlugin;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.Pane;
import com.ti.dvt.ui.views.core.PaneView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class StatusReport {

	/**
	 * Icons are fetched once from the DvtUIPlugin image registry when the class loads.
	 */
	static Image warn = DvtUIPlugin.getDefault().getImageRegistry().get("warning");
	static Image error = DvtUIPlugin.getDefault().getImageRegistry().get("error");
	static Image information = DvtUIPlugin.getDefault().getImageRegistry().get("information");

	public static void warn (final String status) {

		status(status, warn);

	}

	public static void error (final String status) {

		status (status, error);
	}

	public static void info (final String status) {

		status (status, information);
	}
	
	
	public static void status (final String status, final Image image) {
		HashMap<String, IViewPart> affViews = DataViewSessionHandler.getInstance().getAFFViews();		
	
		Set<String> keys =  affViews.keySet();
		Iterator<String> iter_key = keys.iterator(); 

		while(iter_key.hasNext()){
			
			String key = iter_key.next();
			IViewPart viewPart = affViews.get(key);
			final Pane pane = getPane(viewPart);

			if(pane != null){

				final Display display = PlatformUI.getWorkbench().getDisplay();
				// A missing or disposed display ends the whole method, so no later views are
				// updated either.
				if (display == null || display.isDisposed()) {
					return;
				}

				// Widget updates are queued with asyncExec to run on the UI thread, which lets
				// status() be called from any thread.
				display.asyncExec(new Runnable() {

					public void run() {
						pane.getStatusText().setText(status);
						pane.getStatusIcon().setImage(image);
						pane.forceStatusRedraw();
						
					}
				});
			}			

		}

	}
	
	/**
	 * Returns null unless the view is a PaneView whose pane is a concrete Pane.
	 */
	private static Pane getPane(IViewPart viewPart){

		if (viewPart != null && viewPart instanceof PaneView) {
			IPane pane = ((PaneView)viewPart).getPane();
			if ( pane instanceof Pane) {
				return (Pane)pane;
			}
		}

		return null;

	}


}

package com.ti.ccstudio.debug.ui.licensing;

import com.ti.ccstudio.debug.ui.targetStatus.TargetStatusContributionItem;
import com.ti.ccstudio.debug.ui.targetStatus.statusBar.CCSStatusBar;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Bottom bar of the Code Composer windows.
 */
public class LicenseStatusBar extends CCSStatusBar {

	/** Name of the status indicator */
	public static final String STATUS_INDICATOR_ID = "licenseStatus";

	/** Prefix of the status indicator preference */
	public static final String STATUS_INDICATOR_ID_PREFIX = "com.ti.ccstudio.debug.ui.licensing:";

	/**
	 * Set in fill(); setStatus and doUpdate fail if called before fill().
	 */
	private TargetStatusContributionItem statusCI;

	/**
	 * This method initializes the status bar components
	 */
	@Override
	protected void fill() {
		statusCI = new TargetStatusContributionItem(STATUS_INDICATOR_ID, false, STATUS_INDICATOR_ID_PREFIX);
		// Hidden until a String status arrives through setStatus.
		statusCI.setVisible(false);
		statusCI.fill(fTopControl);
		statusCI.addMouseHandler(new MouseListener() {

			public void mouseUp(MouseEvent event) {
			}

			public void mouseDown(MouseEvent event) {
			}

			public void mouseDoubleClick(MouseEvent event) {

				LicenseInfoDialog dialog = new LicenseInfoDialog(getControl().getShell());
				dialog.open();
			}
		});

		// Register this StatusBar with the manager
		LicenseMonitor.INSTANCE.addStatusBar(this);
	}

	/**
	 * This method is called when this CCSStatusBar is closing. It is a place to
	 * dispose of statusbar specific resources.
	 */
	@Override
	public void dispose() {
		// Unregistered before the superclass disposes the controls, so the monitor cannot update a
		// disposed item.
		LicenseMonitor.INSTANCE.removeStatusBar(this);

		super.dispose();
	}

	/**
	 * This method will be called to update the status (text) displayed on the status bar
	 * by the monitor
	 * 
	 * @param status - status to be displayed
	 */
	public void setStatus(Object status) {
		
		// Any non-String, including null, clears and hides the indicator.
		if (status instanceof String) {
			statusCI.setText((String)status);
			statusCI.setVisible(true);
		} else {
			statusCI.setText("");
			statusCI.setVisible(false);
		}
	}

	protected void doUpdate() {
		statusCI.updateMessageLabel();
	}
}

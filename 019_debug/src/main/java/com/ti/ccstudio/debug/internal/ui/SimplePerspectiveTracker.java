package com.ti.ccstudio.debug.internal.ui;

import com.ti.ccstudio.debug.launch.LaunchConfigurationFactory;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.PerspectiveManager;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;

/**
 * Lazily created singleton that clears the device launch configuration type's debug launch
 * perspectives while the TI Simple perspective is active, and puts the cached values back when
 * another perspective is activated or the tracked window closes.
 */
public class SimplePerspectiveTracker extends PerspectiveAdapter {
	private static SimplePerspectiveTracker INSTANCE;

	private static String DEBUG = "debug"; //$NON-NLS-1$
	private boolean originalSet = false;
	private String[] original = null;
	private HashSet<String> modes = new HashSet<String>();

	ILaunchDelegate[] delegates = {};
	PerspectiveManager pManager = null;
	ILaunchManager lm = null;
	ILaunchConfigurationType lctype = null;
	IWorkbench workbench = null;
	IWorkbenchWindow ww = null;

	public static synchronized SimplePerspectiveTracker getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SimplePerspectiveTracker();
		}
		return INSTANCE;
	}

	private SimplePerspectiveTracker() {
		// Get the perspective manager, if not found then return
		pManager = DebugUIPlugin.getDefault().getPerspectiveManager();
		if (pManager == null)
			return;

		// Get the launch manager and the launch configuration type
		lm = DebugPlugin.getDefault().getLaunchManager();
		if (lm == null)
			return;
		lctype = lm
				.getLaunchConfigurationType(LaunchConfigurationFactory.CCS_LAUNCH_CONFIG_TYPE_DEVICE);
		if (lctype == null)
			return;

		/* Default 'debug' delegate */
		modes = new HashSet<String>();
		modes.add(DEBUG);

		try {
			delegates = lctype.getDelegates(modes);
		} catch (CoreException e) {
			//Should not happen
		}

		/* Keep previous perspectives */
		original = new String[delegates.length + 1];

		// Track the CCS Simple perspective
		workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;

		IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
		// Only the first workbench window is tracked; perspective switches in other windows are
		// not seen.
		ww = windows[0];
		if (ww == null)
			return;
		ww.addPerspectiveListener(this);
		// The listener only fires on later switches, so the perspective already showing is applied
		// here.
		IPerspectiveDescriptor active = ww.getActivePage().getPerspective();
		if (active != null) {
			switchTo(active.getId());
		}

		// Add listener for window closing
		workbench.addWindowListener(new IWindowListener() {

			@Override
			public void windowOpened(IWorkbenchWindow window) {
			}

			@Override
			public void windowDeactivated(IWorkbenchWindow window) {

			}

			@Override
			public void windowClosed(IWorkbenchWindow window) {
				// After the tracked window closes, ww is cleared, so this cache is restored at
				// most once from that window.
				// The workbench may have closed the window's page already.
				if (ww != null && ww == window && ww.getActivePage() != null) {
					String id = ww.getActivePage().getPerspective().getId();
					if ("com.ti.ccstudio.TISimplePerspective".equals(id)) {
						restorePerspectivesFromCache();
					}
				}
				ww = null;
			}

			@Override
			public void windowActivated(IWorkbenchWindow window) {
			}
		});
	}

	@Override
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		switchTo(perspective.getId());
	}

	private void switchTo(String perspectiveId) {
		// Reading the cache on every activation of the Simple perspective means a switch from
		// Simple to Simple would record the cleared nulls as the originals.
		if (perspectiveId.equals("com.ti.ccstudio.TISimplePerspective")) {
			readPerspectivesToCahce();
			// one time only override of launch configurations
			setPerspectivesTo(null);
			originalSet = true;
		} else if (originalSet) {
			restorePerspectivesFromCache();
			originalSet = false;
		}
	}

	public void dispose() {

	}

	/**
	 * Keep all the previous perspectives
	 */
	private void readPerspectivesToCahce() {
		// Index 0 holds the mode-level setting, which is read before the per-delegate ones.
		original[0] = pManager.getLaunchPerspective(lctype, DEBUG);
		for (int i = 0; i < delegates.length; i++) {
			original[i + 1] = pManager.getLaunchPerspective(lctype, modes,
					delegates[i]);
		}
	}

	/**
	 * Set all launch perspectives to the given perspective id
	 */
	private void setPerspectivesTo(String id) {
		// Passing null clears the assigned perspective, so a launch does not switch away from the
		// current one.
		pManager.setLaunchPerspective(lctype, DEBUG, id);
		for (int i = 0; i < delegates.length; i++) {
			pManager.setLaunchPerspective(lctype, modes, delegates[i], id);
		}
	}

	/**
	 * Restore all perspectives from cache.
	 */
	private void restorePerspectivesFromCache() {
		pManager.setLaunchPerspective(lctype, DEBUG, original[0]);
		for (int i = 0; i < delegates.length; i++) {
			pManager.setLaunchPerspective(lctype, modes, delegates[i],
					original[i + 1]);
		}
	}
}

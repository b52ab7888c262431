/*
 * Remembers the memory display format chosen for each thread and memory page, and copies the whole
 * set into the owning launch configuration so it outlasts the session. Lookups read the in-memory
 * map first and, when no usable entry is there, load the saved entries from the launch
 * configuration. initialize must run to hear session-ended notifications, each of which wipes the
 * in-memory map; dispose stops them.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Keeps the default memory display formats per thread and memory page
 */
public class MemoryViewManager implements DsfSession.SessionEndedListener {

	public final static MemoryViewManager INSTANCE = new MemoryViewManager();

	public static final String DEFAULT_DISPLAY_FORMAT_ID = "com.ti.ccstudio.debug.ui.displayFormats"; //$NON-NLS-1$

	public static final String SEPARATOR = "@##separator##@"; //$NON-NLS-1$

	private Map<String, String> defaultDisplayFormat = null;

	public MemoryViewManager() {
		defaultDisplayFormat = Collections.synchronizedMap(new HashMap<String, String>());
	}

	/**
	 * initialize method *
	 */
	public void initialize() {
		DsfSession.addSessionEndedListener(this);
	}

	/**
	 * method to release all resources *
	 */
	public void dispose() {
		DsfSession.removeSessionEndedListener(this);
	}

	@Override
	public void sessionEnded(DsfSession session) {
		// clear all the saved default formats
		synchronized (defaultDisplayFormat) {
			defaultDisplayFormat.clear();
		}
	}

	public void setDefaultDisplayFormat(ThreadDMContext tdm, int memoryPage, String format) {

		if (tdm != null) {
			synchronized (defaultDisplayFormat) {
				defaultDisplayFormat.put(tdm.getDisplayName() + SEPARATOR + memoryPage, format);

				// Save the default display formats into the launch configuration
				ILaunchConfiguration configuration = getLaunchConfiguration(tdm);
				if (configuration != null) {
					try {
						ILaunchConfigurationWorkingCopy wc = configuration.getWorkingCopy();
						if (wc != null) {
							// The whole map is saved, entries for other threads included, and the
							// lock is still held so no put or clear changes it during the save.
							wc.setAttribute(DEFAULT_DISPLAY_FORMAT_ID, defaultDisplayFormat);
							configuration = wc.doSave();
						}
					} catch (CoreException e) {
						CCSDebugUIPlugin.log(e);
					}
				}

			}
		}
	}

	public String getDefaultDisplayFormat(ThreadDMContext tdm, int memoryPage) {
		if (tdm == null) {
			return null;
		}

		String displayFormatName = null;
		synchronized (defaultDisplayFormat) {
			displayFormatName = defaultDisplayFormat.get(tdm.getDisplayName() + SEPARATOR + memoryPage);

			// An empty or blank format counts as missing and falls back to the launch
			// configuration.
			if ((displayFormatName == null) || (displayFormatName.trim().length() == 0)) {
				ILaunchConfiguration configuration = getLaunchConfiguration(tdm);
				try {
					if (configuration != null) {
						Map map = configuration.getAttribute(DEFAULT_DISPLAY_FORMAT_ID, (Map) null);
						if (map != null) {
							// Merges every saved entry into the map, replacing any in-memory value
							// under the same key.
							defaultDisplayFormat.putAll(map);
							displayFormatName = defaultDisplayFormat.get(tdm.getDisplayName() + SEPARATOR + memoryPage);
						}
					}
				} catch (Exception e) {
					// we tried.
				}
			}
		}
		return displayFormatName;
	}
	
	private ILaunchConfiguration getLaunchConfiguration(ThreadDMContext threadContext) {
        if (threadContext != null) {
            ApplicationDMContext applicationDMContext = DMContexts.getAncestorOfType(threadContext,
                    ApplicationDMContext.class);

            // Yields null when the thread has no application ancestor or that context has no
            // launch.
            if (applicationDMContext != null && applicationDMContext.launch != null) {
                return applicationDMContext.launch.getLaunchConfiguration();
            }
        }
        return null;
    }

}

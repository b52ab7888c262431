/*
 * A process-wide singleton that follows the debug sessions of the current IDE and forwards their
 * events to a fixed array of profile analysis providers. It listens to the adapter manager for IDE
 * switches and to the IDE for server and session events. For each session it creates an inner
 * per-CPU listener, kept both in a list and in a map keyed by the CPU's string form. Each per-CPU
 * listener passes halt, run and restart events to every provider and routes profiling-state
 * metadata through setProfileMetaData. That method picks the matching providers and asks the
 * provider list to refresh views when a session's profiling turns on or off. Until
 * setProfileProviderList is called the provider array is null, so no provider receives anything.
 */
package com.ti.dvt.profileanalysismanager;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileAnalysisManager implements IProfileAnalysisManager, IDEAdapterManager.IIDEAdapterManagerEventListener, IDE.IIDEEventListener {
	public static String SESSION_NAME_SEPARATOR = " - ";
	private IDE m_ide;
	private IProfileAnalysisProviderList m_profileProviderList = null;

	private IProfileAnalysisProvider[] m_profileProviders = null;	// profile providers taken from the provider list
	
	/**
	 * The list and the map hold the same listeners and are always updated together; the map is
	 * keyed by cpu.toString().
	 */
	private ArrayList<IDECPUEventListener> m_aIDECPUListener = new ArrayList<IDECPUEventListener>();
	private HashMap<String, IDECPUEventListener> m_mapIDECPUListener = new HashMap<String, IDECPUEventListener>();
	/**
	 * Nothing shown sets this false; while it is true, session start and termination and metadata
	 * routing are processed.
	 */
	private boolean m_bProfileAnalysis = true;

	// singleton pattern
	private static class Nested {
		/**
		 * The holder class defers building the singleton, with its listener registration, until
		 * the first get().
		 */
		static final ProfileAnalysisManager m_profilerServer = new ProfileAnalysisManager();
	}
	public static ProfileAnalysisManager get() {
		return Nested.m_profilerServer;
	}

	// contructor
	public ProfileAnalysisManager()
	{
		SolutionManager.getDefault().setAllowMultiple(true); // allow multiple solutions
		// IDE might exist
		m_ide = IDEAdapterManager.getCurrentIDE();
		if (m_ide != null) {
			if (m_ide.isConnected()) {
				// Sessions that started before this listener was registered sent no start event,
				// so they are attached here instead.
				debugServerStarted();

				// attach to the sessions that have already started
				IDECPU[] cpus = m_ide.getCPUList();
				for (IDECPU cpu : cpus) {
					if (cpu != null) {
						debugSessionStarted(cpu.toString());
					}
				}
			}
			// register into IDE event
			m_ide.addEventListener(this);
		}

		// register into IDEAdapterManager event (like connect, disconnect etc)
		IDEAdapterManager.addEventListener(this);
	}

	/**
	 * setEnable(false), reached through debugServerTerminated, must run before the listener
	 * collections are nulled, because it disposes each listener and so tells providers about the
	 * detach.
	 */
	protected void finalize() throws Throwable {
		super.finalize();

		// un register from IDE event
		debugServerTerminated();
		m_ide.removeEventListener(this);

		// un register form IDEAdapterManager event
		IDEAdapterManager.removeEventListener(this);

		m_aIDECPUListener = null;
		m_mapIDECPUListener = null;

		// dispose the profile providers
		if (m_profileProviders != null) {
			for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
				profileProvider.dispose();
			}
		}
		m_profileProviders = null;
	}

	public static void setProfileProviderList(IProfileAnalysisProviderList profileProviderList) {
		// Only the first list that yields a non-null provider array is kept; later calls are
		// ignored, which keeps m_profileProviderList non-null whenever the providers are.
		if (get().m_profileProviders == null) {
			// set the extension provider list
			get().m_profileProviderList = profileProviderList;

			// get the profile providers
			get().m_profileProviders = profileProviderList.getProfileProviderList();
		}
	}

	/**
	 * Returns null until setProfileProviderList has been called.
	 */
	public IProfileAnalysisProvider[] getProfileProviders() {
		return m_profileProviders;
	}

	@Override
	public void setEnable(boolean bEnable) {
		// Each new listener registers itself on its CPU and notifies every provider of the attach
		// from its constructor.
		if (bEnable) {
			IDE ide = IDEAdapterManager.getCurrentIDE();
			IDECPU[] aCPU = ide.getCPUList();
			for (IDECPU cpu : aCPU) {
				IDECPUEventListener ideCPUListener = new IDECPUEventListener(cpu);
				m_aIDECPUListener.add(ideCPUListener);
				m_mapIDECPUListener.put(cpu.toString(), ideCPUListener);
			}
		} else {
			// Disposing a listener sends disabled metadata and a detach notice to the providers
			// before it unregisters.
			if (m_aIDECPUListener != null) {
				for (IDECPUEventListener ideCPUListener : m_aIDECPUListener) {
					ideCPUListener.dispose();
				}
				m_aIDECPUListener.clear();
			}
			if (m_mapIDECPUListener != null)
				m_mapIDECPUListener.clear();
		}
	}

	@Override
	public void setProfileMetaData(IDECPUProfileMetaData metaData) {
		if (m_bProfileAnalysis == false || m_profileProviders == null) return;

		String sessionName = metaData.getCPU().toString();
		for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
			// check if the provider matches the analysis type or supports the collection type
			boolean bApplyMetaData = false;
			// A provider matches when its class simple name equals the analysis type class;
			// failing that, when any of its supported data types equals the collection type.
			if (profileProvider.getClass().getSimpleName().equals(metaData.getAnalysisTypeClass())) {
				bApplyMetaData = true;
			} else {
				String[] supportedDataTypes = profileProvider.getSupportedDataTypes();
				for (String supportedDataType : supportedDataTypes) {
					if (metaData.getCollectionType().equals(supportedDataType)) {
						bApplyMetaData = true;
						break;
					}
				}
			}

			if (bApplyMetaData) {
				// check old state
				boolean bEnabled = false;
				// The old state is read before setProfileMetaData, which can change the provider's
				// solutions; having at least one solution counts as enabled.
				Solution[] aSol = profileProvider.getSolutions(sessionName);
				if (aSol != null && aSol.length > 0)
					bEnabled = true;

				// update new data
				profileProvider.setProfileMetaData(metaData);

				// check new state
				if ((metaData.getEnabled() == true) && (bEnabled == false)) {
					m_profileProviderList.recontextViews(profileProvider, metaData.getCPU().toString(), true);
				} else if ((metaData.getEnabled() == false) && (bEnabled == true)) {
					m_profileProviderList.recontextViews(profileProvider, metaData.getCPU().toString(), false);
				}
			}
		}
	}

	//
	// IDEAdapterManager event
	//
	public void onIDEAdapterManagerEvent(int event) {
		// Case 1 only unregisters; m_ide keeps the old reference, so a later case 2 unregisters it
		// again before replacing it.
		switch (event) {
		// Event 2 detaches from the previous IDE and then attaches to the new one.
		case 2:
			{
				// un register from the previous IDE event
				if (m_ide != null)
					m_ide.removeEventListener(this);
				// register into IDE event
				IDE ide = IDEAdapterManager.getCurrentIDE();
				m_ide = ide;
				if (ide != null) {
					if (ide.isConnected()) {
						debugServerStarted();

						// Only the current CPU is activated here; no per-session listeners are
						// created on an IDE switch.
						IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
						if (cpu != null) {
							debugSessionActivated(cpu.toString());
						}
					}
					ide.addEventListener(this);
				}
			}
			break;
		case 1:
			// un register from IDE event
			if (m_ide != null)
				m_ide.removeEventListener(this);
			break;
		}
	}

	//
	// IIDEEventListener
	//
	public void onIDEEvent(int event, String data) {
		// Codes without a case are ignored; case 5 ignores data and uses the adapter's current
		// CPU.
		switch (event) {
		case 0:
			debugServerStarted();
			break;
		case 1:
			debugServerTerminated();
			break;
		case 6:
			debugSessionStarted(data);
			break;
		case 7:
			debugSessionTerminated(data);
			break;
		case 5:
			IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
			if (cpu != null) {
				debugSessionActivated(cpu.toString());
			}
			break;
		}
	}

	public void debugServerStarted() {
	}

	/**
	 * Server termination disposes every per-session listener.
	 */
	public void debugServerTerminated() {
		setEnable(false);
	}

	public void debugSessionActivated(String sessionName) {
		IDECPUEventListener ideCPUListener = m_mapIDECPUListener.get(sessionName);
	}

	/**
	 * The name is resolved to a CPU; an unknown name is ignored, and the map key is
	 * cpu.toString(), not the name passed in.
	 */
	public void debugSessionStarted(String sessionName) {
		if (m_bProfileAnalysis == false) return;

		IDE currIDE = IDEAdapterManager.getCurrentIDE();
		IDECPU cpu = currIDE.getCPUByName(sessionName);
		if (cpu != null) {
			IDECPUEventListener ideCPUListener = new IDECPUEventListener(cpu);
			m_aIDECPUListener.add(ideCPUListener);
			m_mapIDECPUListener.put(cpu.toString(), ideCPUListener);
		}
	}

	public void debugSessionTerminated(String sessionName) {
		if (m_bProfileAnalysis == false) return;

		// An unknown name yields null, so the list removal does nothing and nothing is disposed.
		IDECPUEventListener ideEventListener = m_mapIDECPUListener.remove(sessionName);
		m_aIDECPUListener.remove(ideEventListener);
		if (ideEventListener != null)
			ideEventListener.dispose();
	}

	//
	// This class is for per session
	//
	protected class IDECPUEventListener extends IDECPU.IDECPUEventListener2 {
		private IDECPU m_cpu = null;
		private String m_sessionName = null;

		protected IDECPUEventListener(IDECPU cpu) {
			super(cpu);
			m_cpu = cpu;
			m_sessionName = cpu.toString();

			// register into IDECPU event
			m_cpu.addEventListener(this);

			// debug session attached
			debugSessionAttached();
		}

		/**
		 * The detach step runs first, while m_cpu is still set, because it builds the disabled
		 * metadata from m_cpu.
		 */
		public void dispose() {
			// debug session detached
			debugSessionDetached();

			if (m_cpu != null) {
				// un register from IDECPU event
				m_cpu.removeEventListener(this);
				m_cpu = null;
			}
		}

		protected void debugSessionAttached() {
			if (null != m_profileProviders) {
				for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
					profileProvider.debugSessionAttached(m_sessionName);
				}
			}
		}

		protected void debugSessionDetached() {
			if (null != m_profileProviders) {
				for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
					// Create disabled metaData to trigger syncing of the UI
					IDECPUProfileMetaData metaData = new IDECPUProfileMetaData(m_cpu);
					metaData.setEnabled(false);
					// Relies on each provider returning at least one supported data type, so that
					// it matches on collection type.
					metaData.setCollectionType(profileProvider.getSupportedDataTypes()[0]);
					profilingStateChange(metaData);

					profileProvider.debugSessionDetached(m_sessionName);
				}
			}
		}

		//
		// IIDECPUEventListener
		//
		public void onIDECPUEvent(int event, Object data) {
			// Codes 7, 8 and 9 all lead to a restart; code 15 carries the profiling metadata as
			// its data.
			switch (event) {
			case 2:
				targetHalted();
				break;
			case 3:
				targetRunning();
				break;
			case 7:
				targetRestart();
				break;
			case 8:
				targetRestart();
				break;
			case 9:
				targetRestart();
				break;
			case 15:
				IDECPUProfileMetaData metaData = (IDECPUProfileMetaData)data;
				profilingStateChange(metaData);
				break;
			}
		}
		
		private void profilingStateChange(IDECPUProfileMetaData metaData) {
			// Routing through the outer manager applies the provider matching and view refresh
			// rules to this session's state.
			ProfileAnalysisManager.this.setProfileMetaData(metaData);
		}

		private void targetRestart() {
			if (null != m_profileProviders) {
				for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
					profileProvider.targetRestart(m_sessionName);
				}
			}
		}

		private void targetRunning() {
			if (null != m_profileProviders) {
				for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
					profileProvider.targetRunning(m_sessionName);
				}
			}
		}

		private void targetHalted() {
			if (null != m_profileProviders) {
				for (IProfileAnalysisProvider profileProvider : m_profileProviders) {
					profileProvider.targetHalted(m_sessionName);
				}
			}
		}
	}

}

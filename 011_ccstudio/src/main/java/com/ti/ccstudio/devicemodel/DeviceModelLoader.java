/*
 * Loads a device model in two stages and answers queries on it while loading is still under way.
 * The first stage runs synchronously: it reads XML definitions from contributed repository folders
 * and a user folder, plus extension-registry contributions, and creates ISA families, ISAs,
 * devices and a sorted list of real-device factories. The second stage runs on an Eclipse Job or,
 * before the workbench is up, on a plain thread whose progress a Job mirrors. It loads or rebuilds
 * an index of hardware setup files, then lets each factory create its devices, notifying waiters
 * on a shared lock after each step. The index and a timestamp state are serialized in the setup
 * writer's user directory and reused only while every recorded timestamp still matches.
 */
package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.ccstudio.project.core.internal.ProjectCoreTracing;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.IFlatSystemSetupFile;
import com.ti.ccstudio.system.setup.SystemSetupPlugin;
import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.ICommonTypes.Endianness;
import com.ti.common.core.ICommonTypes.OutputFormat;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.core.internal.BaseTITracing;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.project.core.initializer.Applicability;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Single shared loader; the private constructor means all callers go through INSTANCE.
 */
public class DeviceModelLoader {

	public static final DeviceModelLoader INSTANCE = new DeviceModelLoader();

	/**
	 * Records modification times of the setup files that went into the index, so a later session
	 * can tell whether the serialized index may be reused.
	 */
	private static class SetupModelState implements Serializable {
		/**
		 * Changing this value makes older state files fail with InvalidClassException, which
		 * load() turns into a fresh, stale state.
		 */
		private static final long serialVersionUID = 6L;

		/**
		 * Maps an absolute or given path to the lastModified value seen when it was registered;
		 * this is the only serialized field.
		 */
		private final Map<String, Long> timestamps = new HashMap<>();
		
		/**
		 * Field initializers do not run during Java deserialization, so this is true for a newly
		 * constructed state and false for one read back from disk; isStale() and store() rely on
		 * that difference.
		 */
		private transient boolean toBePersisted = true;
		
		//=====================================
		
		public static SetupModelState load() {
			SetupModelState instance = null;
			// In clean mode the cache file is ignored even if present, so the index is always
			// rebuilt.
			File cacheFile = getCacheFile();
			if (cacheFile.exists() && !CommonCorePlugin.inCleanMode()) {
				ObjectInputStream is = null;
				try {
					is = new ObjectInputStream(
							new BufferedInputStream(new FileInputStream(cacheFile)));
					instance = (SetupModelState)is.readObject();
					// A state with no recorded paths proves nothing about freshness, so it is
					// replaced by a new, stale instance.
					if (!instance.timestamps.isEmpty()) {
						for (Map.Entry<String, Long> e : instance.timestamps.entrySet()) {
							String filePath = e.getKey();
							File file = new File(filePath);
							// One missing file or one changed timestamp is enough; for example, a
							// setup file edited after the last run has a newer lastModified, and
							// the whole state is discarded.
							if (!file.exists() || file.lastModified() != e.getValue()) {
								instance = new SetupModelState();
								break;
							}
						}
					} else {
						instance = new SetupModelState();
					}
				} catch (InvalidClassException e) {
					/*
					 * Incompatible serialized format; start with a fresh state
					 */
					instance = new SetupModelState();
				} catch (Exception x) {
					// Any other read or cast failure is logged and treated like a missing cache
					// file.
					ProjectCorePlugin.log(x);
					instance = new SetupModelState();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ioe) {
						}
					}
				}
			} else {
				instance = new SetupModelState();
			}
			return instance;
		}
		
		public void store() {
			// A state read back intact has toBePersisted false, so only a freshly built state is
			// written out.
			if (!toBePersisted)
				return;
			
			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(
						new BufferedOutputStream(new FileOutputStream(getCacheFile())));
				os.writeObject(this);
			} catch (Exception x) {
				ProjectCorePlugin.log(x);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException ioe) {
					}
				}
			}
		}
		
		public void register(String filePath) {
			// The parent directory's timestamp is recorded as well, so a change that updates the
			// folder's modification time (such as adding or removing a file) also invalidates the
			// state.
			File file = new File(filePath);
			File parent = file.getParentFile();
			timestamps.put(filePath, file.lastModified());
			timestamps.put(parent.getAbsolutePath(), parent.lastModified());
		}
		
		public boolean isStale() {
			// True only for an instance created in this session, meaning the on-disk index cannot
			// be trusted and must be rebuilt.
			return toBePersisted;
		}
		
		//=====================================

		private static File getCacheFile() {
			// Kept next to the index cache file in the setup writer's user directory.
			return new File(CCStudioPlugin.getDefault().getSystemSetupWriter().getUserDirectory() + "/deviceIndex.state");
		}
	}
	
	/**
	 * Serializable index over hardware setup files: per-ISA lists of matching setup files, ids,
	 * part numbers, included devices and lazily filled property maps for boards, devices and CPUs.
	 */
	protected static class SetupModelCache implements Serializable {
		/**
		 * A mismatch with a previously stored file raises InvalidClassException on read, and
		 * load() then rebuilds the index.
		 */
		private static final long serialVersionUID = 6L;

		/**
		 * Identifies one cached property map by scope, setup file, optional delegate file and
		 * optional ISA id; only strings and an int are kept, so keys survive serialization.
		 */
		private static class PropertiesCacheKey implements Serializable {
			private static final long serialVersionUID = 3L;
			
			/**
			 * BOARD keys use only the item, DEVICE keys add the delegate, CPU keys add the ISA as
			 * well.
			 */
			public static final int SCOPE__BOARD = 0;
			public static final int SCOPE__DEVICE = 1;
			public static final int SCOPE__CPU = 2;
			
			private final int scope;
			private final String itemFileName;
			private final String itemDelegateFileName;
			/**
			 * Stores the ISA id rather than the ISA object, so findCPU later resolves it with
			 * ISA.getInstance.
			 */
			private final String cpuISA;
			
			//=============================
			
			public PropertiesCacheKey(SetupItem si) {
				this(SCOPE__BOARD, si, null, null);
			}
			
			public PropertiesCacheKey(SetupItem si, SetupItem siDelegate) {
				this(SCOPE__DEVICE, si, siDelegate, null);
			}
			
			public PropertiesCacheKey(SetupItem si, SetupItem siDelegate, ISA cpuISA) {
				this(SCOPE__CPU, si, siDelegate, cpuISA);
			}
			
			/**
			 * itemFileName must be non-null because hashCode and equals dereference it without a
			 * check.
			 */
			private PropertiesCacheKey(int scope, SetupItem si, SetupItem siDelegate, ISA cpuISA) {
				this.scope = scope;
				this.itemFileName = si.fileName;
				this.itemDelegateFileName = siDelegate != null ? siDelegate.fileName : null;
				this.cpuISA = cpuISA != null ? cpuISA.getId() : null;
			}
			
			//=============================
			
			@Override
			public int hashCode() {
				// XOR of scope and the non-null strings; equals still compares every field, so
				// collisions only cost lookup time.
				int hashCode = scope ^ itemFileName.hashCode();
				if (itemDelegateFileName != null)
					hashCode ^= itemDelegateFileName.hashCode();
				if (cpuISA != null)
					hashCode ^= cpuISA.hashCode();
				return hashCode;
			}
			
			@Override
			public boolean equals(Object obj) {
				if (this == obj)
					return true;
				if (obj == null)
					return false;
				// Exact class comparison keeps equals symmetric.
				if (obj.getClass() != PropertiesCacheKey.class)
					return false;
				
				PropertiesCacheKey other = (PropertiesCacheKey)obj;
				if (scope != other.scope)
					return false;
				if (!itemFileName.equals(other.itemFileName))
					return false;
				// Null-safe comparison: two null delegates are equal, one null and one set are
				// not; the ISA check below follows the same rule.
				if (itemDelegateFileName != null) {
					if (!itemDelegateFileName.equals(other.itemDelegateFileName))
						return false;
				} else if (other.itemDelegateFileName != null) {
					return false;
				}
				if (cpuISA != null) {
					if (!cpuISA.equals(other.cpuISA))
						return false;
				} else if (other.cpuISA != null) {
					return false;
				}
				return true;
			}
		}
		
		//=====================================

		/*
		 * 1:1 (setup file name => unique id)
		 */
		private final Map<String, String> deviceIdIndex;
		
		/*
		 * 1:1 (device file name => part number)
		 */
		private final Map<String, String> partNumberIndex;
		
		/*
		 * 1:N (board file name => included device file names)
		 */
		private final Map<String, List<String>> includedDeviceFileNameIndex;
		/*
		 * 1:1 (setup file name => has heterogeneous CPUs)
		 */
		private final Map<String, Boolean> cpuCompositionTypeIndex;
		
		/*
		 * 1:N (ISA name => setup file names)
		 */
		private final Map<String, Set<String>> deviceFileNameIndex;
		
		/*
		 * 1:N (ISA name => setup items)
		 */
		private transient Map<String, Set<SetupItem>> deviceItemIndex;
		
		/*
		 * 1:1 (board / device / CPU key => properties)
		 */
		private final Map<PropertiesCacheKey, Map<String, String>> propertiesIndex;
		
		/*
		 * Load/store state
		 */
		private transient SetupModelState state;
		
		/*
		 * Connection to hardware database
		 */
		private transient SystemSetupWriter ssw;
		
		//=====================================
		
		private transient boolean toBePersisted = true;
		
		//=====================================
		
		private SetupModelCache(Map<String, String> deviceIdIndex,
				Map<String, String> partNumberIndex, 
				Map<String, List<String>> includedDeviceFileNameIndex, 
				Map<String, Boolean> cpuCompositionTypeIndex, 
				Map<String, Set<String>> deviceFileNameIndex, 
				Map<String, Set<SetupItem>> deviceItemIndex, 
				Map<PropertiesCacheKey, Map<String, String>> propertiesIndex, 
				SetupModelState state) {
			this.deviceIdIndex = deviceIdIndex;
			this.partNumberIndex = partNumberIndex;
			this.includedDeviceFileNameIndex = includedDeviceFileNameIndex;
			this.cpuCompositionTypeIndex = cpuCompositionTypeIndex;
			this.deviceFileNameIndex = deviceFileNameIndex;
			this.deviceItemIndex = deviceItemIndex;
			this.propertiesIndex = propertiesIndex;
			this.state = state;

			// The writer is not serialized, so deserialized instances get it reassigned in load().
			this.ssw = CCStudioPlugin.getDefault().getSystemSetupWriter();
		}
		
		//=====================================

		public static SetupModelCache load(IProgressMonitor monitor) {
			// Returns the on-disk index when both it and the timestamp state are still valid;
			// otherwise scans every device and board setup item and builds all indexes anew,
			// registering each indexed file in the state.
			if (monitor == null)
				monitor = new NullProgressMonitor();
			
			long start = System.currentTimeMillis();
			
			SystemSetupWriter ssw = CCStudioPlugin.getDefault().getSystemSetupWriter();
			
			SetupModelCache instance = null;
			try {
				File cacheFile = getCacheFile(ssw);
				SetupModelState state = SetupModelState.load();
				
				boolean hasCacheBeenLoaded = false;
				// An intact, non-stale state is the only case in which the cache file is read at
				// all.
				if (cacheFile.exists() && !state.isStale()) {
					monitor.beginTask(ProjectCoreMessages.deviceModelLoader_task_loadingIndex, 10);
					
					ObjectInputStream is = null;
					try {
						is = new ObjectInputStream(new BufferedInputStream(new FileInputStream(cacheFile)));
						instance = (SetupModelCache)is.readObject();
						// deviceItemIndex, state and ssw are transient and arrive as null, so they
						// are restored here; the item index starts empty and is refilled lazily by
						// getDeviceItems.
						instance.deviceItemIndex = new HashMap<>();
						instance.state = state;
						instance.ssw = ssw; 
						hasCacheBeenLoaded = true;
					} catch (InvalidClassException e) {
						/*
						 * Incompatible serialized format; the index is rebuilt below
						 */
					} catch (Exception x) {
						ProjectCorePlugin.log(x);
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException ioe) {
							}
						}
					}
				}

				// Reached when no usable cache existed, the state was stale, or reading failed.
				if (!hasCacheBeenLoaded) {
					List<SetupItem> setupItems = new LinkedList<>();
					List<SetupItem> deviceSetupItems = ssw.getListOfDevices().getComponents();
					if (deviceSetupItems != null)
						setupItems.addAll(deviceSetupItems);
					List<SetupItem> boardSetupItems = ssw.getListOfBoards().getComponents();
					if (boardSetupItems != null)
						setupItems.addAll(boardSetupItems);
					
					if (SystemSetupPlugin.TRACE__INIT_DEVICES) {
						BaseTITracing.trace(SetupModelCache.class,
								"after getComponents: {0}ms",
								System.currentTimeMillis() - start);
					}
					
					// Total work is twice the item count; the first half is credited at once for
					// collecting the items, and each indexed or irrelevant item adds one more.
					monitor.beginTask(ProjectCoreMessages.deviceModelLoader_task_buildingIndex, setupItems.size() * 2);
					monitor.worked(setupItems.size());
					
					Map<String, String> deviceIdIndex = new HashMap<>();
					Map<String, String> partNumberIndex = new HashMap<>(); 
					Map<String, List<String>> includedDeviceFileNameIndex = new HashMap<>(); 
					Map<String, Boolean> cpuCompositionTypeIndex = new HashMap<>(); 
					Map<String, Set<String>> deviceFileNameIndex = new HashMap<>(); 
					Map<String, Set<SetupItem>> deviceItemIndex = new HashMap<>(); 
					Map<PropertiesCacheKey, Map<String, String>> propertiesIndex = new HashMap<>();
					for (SetupItem si : setupItems) {
						try {
							IFlatSystemSetupFile flatFile = ssw.openFlatSystemSetupFile(si.fileName);
							// Items whose flat file reports this tag are left out of every index.
							if (flatFile.doesDeviceHaveProcessorsTag())
								continue;
							
							ArrayList<Cpu> allCpus = ssw.getListOfCpus(si.fileName, true);
							if (allCpus == null || allCpus.isEmpty())
								continue;
							
							boolean 
							isDeviceRelevant = false,
							hasHeterogeneousCPUs = false;
							// A CPU match for a second ISA marks the item heterogeneous; for
							// example, CPUs matching two known ISAs leave isDeviceRelevant true
							// after the first and set hasHeterogeneousCPUs on the second.
							for (ISA isa : ISA.getKnownInstances()) {
								ArrayList<Cpu> filteredCpus = ssw.filterListOfCpus(allCpus, isa.getSSId(), null);
								if (filteredCpus == null || filteredCpus.isEmpty())
									continue;
	
								if (isDeviceRelevant)
									hasHeterogeneousCPUs = true;
								
								isDeviceRelevant = true;
								
								Set<String> deviceFileNames = deviceFileNameIndex.get(isa.getName());
								Set<SetupItem> deviceItems = deviceItemIndex.get(isa.getName());
								// Both per-ISA sets are always created together, so a null item
								// set means the name set is missing too.
								if (deviceItems == null) {
									deviceFileNameIndex.put(isa.getName(), deviceFileNames = new LinkedHashSet<>());
									deviceItemIndex.put(isa.getName(), deviceItems = new LinkedHashSet<>());
								}
								deviceFileNames.add(si.fileName);
								deviceItems.add(si);
							}
							if (!isDeviceRelevant) {
								monitor.worked(1);
								continue;
							}
							
							// Only relevant items, those with at least one CPU of a known ISA, get
							// ids, composition flags and properties.
							deviceIdIndex.put(si.fileName, flatFile.getUniqueId());
							cpuCompositionTypeIndex.put(si.fileName, hasHeterogeneousCPUs);
							// Boards record their included device files, other items record their
							// part number.
							if (flatFile.isBoard())
								includedDeviceFileNameIndex.put(si.fileName, flatFile.getIncludedDeviceFileNames());
							else
								partNumberIndex.put(si.fileName, flatFile.getPartNumber());
							
							propertiesIndex.put(
									new PropertiesCacheKey(si), 
									flatFile.getBoardProperties());
							
							// Devices included by a board get one DEVICE entry each, keyed with
							// the included item as delegate; included names that findDevice cannot
							// resolve are skipped.
							List<String> includedDeviceFileNames = flatFile.getIncludedDeviceFileNames();
							if (!includedDeviceFileNames.isEmpty()) {
								for (String includedDeviceFileName : includedDeviceFileNames) {
									SetupItem siDelegate = ssw.findDevice(includedDeviceFileName);
									if (siDelegate == null)
										continue;
									
									propertiesIndex.put(
											new PropertiesCacheKey(si, siDelegate),
											flatFile.getDeviceProperties(siDelegate.fileName));
								}
							} else {
								// Without included devices the item acts as its own delegate, so
								// lookups use the pair (si, si).
								propertiesIndex.put(
										new PropertiesCacheKey(si, si),
										flatFile.getDeviceProperties(si.fileName));
							}
							
							// Only items that reached this point are tracked, so changes to
							// skipped files do not invalidate the cache.
							state.register(si.fileName);
							monitor.worked(1);
						} catch (HardwareDbException hdx) {
							ProjectCorePlugin.log(hdx);
						}
					}
					// A freshly constructed cache has toBePersisted true, so store() will write
					// it.
					instance = new SetupModelCache(
							deviceIdIndex,
							partNumberIndex, 
							includedDeviceFileNameIndex,
							cpuCompositionTypeIndex, 
							deviceFileNameIndex, 
							deviceItemIndex, 
							propertiesIndex,
							state);
				}
				
				if (SystemSetupPlugin.TRACE__INIT_DEVICES) {
					BaseTITracing.trace(SetupModelCache.class,
							"after building device-index: {0}ms",
							System.currentTimeMillis() - start);
				}
			} finally {
				// Runs on every path, including exceptions thrown by the writer while scanning.
				monitor.done();
			}
			return instance;
		}
		
		public void store() {
			// A cache read back from disk has toBePersisted false after deserialization, so an
			// unchanged index is not rewritten.
			if (!toBePersisted)
				return;

			// The hardware database cache and the timestamp state are written before the index
			// itself.
			ssw.storeHardwareDatabaseCache();
			
			state.store();

			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(getCacheFile(ssw))));
				os.writeObject(this);
			} catch (Exception x) {
				ProjectCorePlugin.log(x);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException ioe) {
					}
				}
			}
		}
		
		//=====================================
		
		public Set<SetupItem> getDeviceItems(ISA isa) {
			// Merges the items for the ISA and all its sub-ISAs, keeping first-seen order and
			// dropping duplicates.
			Set<SetupItem> deviceItems = new LinkedHashSet<>();
			for (ISA subtype : isa.getSelfAndSubISAs()) {
				Set<SetupItem> cachedDeviceItems = deviceItemIndex.get(subtype.getName());
				// After deserialization the item index is empty; the stored file names are
				// resolved back to setup items here and the result, even an empty set, is cached
				// so it is built once per ISA name.
				if (cachedDeviceItems == null) {
					deviceItemIndex.put(
							subtype.getName(), 
							cachedDeviceItems = new LinkedHashSet<>());

					Set<String> deviceFileNames = deviceFileNameIndex.get(subtype.getName());
					if (deviceFileNames != null) {
						for (String deviceFileName : deviceFileNames) {
							// A name may belong to a device or a board, so the device list is
							// tried first and the board list second.
							SetupItem setupItem = ssw.findDevice(deviceFileName);
							if (setupItem == null)
								setupItem = ssw.findBoard(deviceFileName);
							
							if (setupItem != null)
								cachedDeviceItems.add(setupItem);
						}
					}
				}
				deviceItems.addAll(cachedDeviceItems);
			}
			return deviceItems;
		}
		
		public String getDeviceId(SetupItem device) {
			// Null for files that were not indexed, for example ones without a CPU of a known ISA.
			return deviceIdIndex.get(device.fileName);
		}
		
		public String getDevicePartNumber(SetupItem device) {
			return partNumberIndex.get(device.fileName);
		}
		
		public List<String> getIncludedDeviceFileNames(SetupItem si) {
			return includedDeviceFileNameIndex.get(si.fileName);
		}
		
		public boolean hasHeterogeneousCPUs(SetupItem si) {
			// Unindexed files count as not heterogeneous.
			Boolean isHeterogeneous = cpuCompositionTypeIndex.get(si.fileName);
			if (isHeterogeneous == null)
				isHeterogeneous = Boolean.FALSE;
			
			return isHeterogeneous;
		}
		
		/**
		 * The three accessors differ only in key scope; all go through getProperties and its lazy
		 * fill.
		 */
		public Map<String, String> getBoardProperties(SetupItem si) {
			return getProperties(new PropertiesCacheKey(si));
		}

		public Map<String, String> getDeviceProperties(SetupItem si, SetupItem siDelegate) {
			return getProperties(new PropertiesCacheKey(si, siDelegate));
		}
		
		public Map<String, String> getCPUProperties(SetupItem si, SetupItem siDelegate, ISA isa) {
			return getProperties(new PropertiesCacheKey(si, siDelegate, isa));
		}
		
		private Map<String, String> getProperties(PropertiesCacheKey key) {
			// A miss opens the setup file and reads the map for the key's scope; CPU scope first
			// finds a matching CPU, and no CPU means no properties.
			Map<String, String> properties = propertiesIndex.get(key);
			if (properties == null) {
				try {
					IFlatSystemSetupFile si = ssw.openFlatSystemSetupFile(key.itemFileName);
					switch (key.scope) {
					case PropertiesCacheKey.SCOPE__BOARD:
						properties = si.getBoardProperties();
						break;
					case PropertiesCacheKey.SCOPE__DEVICE:
						properties = si.getDeviceProperties(key.itemDelegateFileName);
						break;
					case PropertiesCacheKey.SCOPE__CPU:
						Cpu cpu = findCPU(si, key.itemDelegateFileName, key.cpuISA);
						if (cpu != null)
							properties = si.getCpuProperties(cpu);
						break;
					}
				} catch (HardwareDbException dbx) {
					ProjectCorePlugin.log(dbx);
				}
				// Failures and missing CPUs store an empty map, so the same key is not retried and
				// callers never receive null.
				if (properties == null)
					properties = Collections.emptyMap();
				propertiesIndex.put(key, properties);
			}
			return properties;
		}
		
		/**
		 * Any hardware database error yields null instead of an exception.
		 */
		private Cpu findCPU(SetupItem si, SetupItem siDelegate, ISA isa) {
			try {
				IFlatSystemSetupFile flatFile = ssw.openFlatSystemSetupFile(si.fileName);
				return findCPU(flatFile, siDelegate.fileName, isa.getId());
			} catch (HardwareDbException e) {
				return null;
			}
		}
		
		private Cpu findCPU(IFlatSystemSetupFile flatFile, String deviceFileName, String cpuISA) throws HardwareDbException {
			// Without an ISA id, or with an id no ISA is registered under, there is nothing to
			// match.
			if (cpuISA == null)
				return null;

			ISA isa = ISA.getInstance(cpuISA);
			if (isa == null)
				return null;
			
			// The ISA itself is checked before its sub-ISAs in the order getSelfAndSubISAs returns
			// them, and the first CPU of the first non-empty match wins.
			for (ISA subtype : isa.getSelfAndSubISAs()) {
				List<Cpu> cpus = ssw.filterListOfCpus(
						flatFile.getListofCpus(deviceFileName, true), subtype.getSSId(), null);
				if (cpus != null && !cpus.isEmpty())
					return cpus.get(0);
			}
			return null;
		}
		
		//=====================================

		private static File getCacheFile(SystemSetupWriter ssw) {
			// Stored beside the deviceIndex.state file in the same user directory.
			String userDirectory = ssw.getUserDirectory() + "/deviceIndex.cache";
			return new File(userDirectory);
		}
	}
	
	/**
	 * Progress sink for the plain initialization thread; it records task name, total and
	 * accumulated work so a Job can replay them to the real progress UI.
	 */
	private static class TrackableProgressMonitor extends NullProgressMonitor {
		private String taskName;
		private int totalWork;
		private double workedWork;
		
		public String getTaskName() {
			return taskName;
		}
		
		public int getTotalWork() {
			return totalWork;
		}
		
		public int getWorkedWork() {
			// Returns work done since the previous call and resets the counter; for example 0.4
			// and 0.4 reported in between give 0.8, rounded to 1.
			int workedWork = (int)Math.round(this.workedWork);
			this.workedWork = 0d;
			return workedWork;
		}
		
		//============================

		@Override
		public void beginTask(String name, int totalWork) {
			this.taskName = name;
			this.totalWork = totalWork;
			super.beginTask(name, totalWork);
		}
		
		@Override
		public void done() {
			super.done();
		}
		
		@Override
		public void internalWorked(double work) {
			// Accumulated work is capped at totalWork so a single replay never exceeds the
			// announced total.
			this.workedWork += work;
			if (this.workedWork > totalWork)
				this.workedWork = totalWork;
			super.internalWorked(work);
		}
	}
	
	/**
	 * A query returns true once it has its answer; false asks runDeviceQuery to wait for more of
	 * the model to load and try again.
	 */
	protected interface IModelQuery {
		boolean run();		
	}
	
	/**
	 * Runs loadRealDevices at most once in the background and lets callers schedule, cancel, wait
	 * and be notified as loading progresses.
	 */
	private class InitializationJob {
		private Job job;
		/**
		 * The thread doing the load; inInitializationThread compares against it so queries from
		 * inside loading do not wait on themselves.
		 */
		private Thread thread;
		private TrackableProgressMonitor threadMonitor;
		private boolean scheduled;
		private boolean cancelled;
		private boolean done;
		/**
		 * lock_schedule serializes scheduling and lock_run serializes runs; the separate String
		 * instances keep the monitors distinct.
		 */
		private String 
				lock_schedule = new String("lock_schedule"),
				lock_run = new String("lock_run");
		/**
		 * Waiters in runDeviceQuery block on this monitor; it is notified after each loading step
		 * and once loading ends.
		 */
		public String lock_data = new String("lock_data");
		
		public void schedule() {
			// Repeated calls do nothing once scheduled is set.
			synchronized (lock_schedule) {
				if (scheduled)
					return;
				// With a running, fully started workbench the load happens inside an ordinary Job.
				if (PlatformUI.isWorkbenchRunning() && ! ((Workbench)PlatformUI.getWorkbench()).isStarting()) {
					job = new Job(ProjectCoreMessages.deviceModelLoader_job_loading) {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							InitializationJob.this.run(monitor);
							return Status.OK_STATUS;
						};
					};
					job.schedule();
				} else {
					// Otherwise the load runs on a plain thread, and a Job only mirrors its
					// progress.
					threadMonitor = new TrackableProgressMonitor();
					thread = new Thread(ProjectCoreMessages.deviceModelLoader_job_loading) {
						@Override
						public void run() {
							InitializationJob.this.run(threadMonitor);
						};
					};
					
					job = new Job(thread.getName()) {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							// Task name and total are read once when the mirror job starts.
							monitor.beginTask(threadMonitor.getTaskName(), threadMonitor.getTotalWork());
							monitor.worked(threadMonitor.getWorkedWork());
							// Polls once per second, forwarding the work delta, until the load has
							// finished.
							while (!done) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException ie) {
								}
								monitor.worked(threadMonitor.getWorkedWork());
							}
							return Status.OK_STATUS;
						};
					};
					thread.start();
					job.schedule();
				}
				scheduled = true;
			}
		}
		
		/**
		 * Only sets a flag; run checks it before starting, and loadRealDevices checks it before
		 * each factory.
		 */
		public void cancel() {
			if (done)
				return;
			if (!scheduled)
				return;
			if (cancelled)
				return;
			cancelled = true;
		}
		
		/**
		 * In the UI thread it shows the job in a progress dialog and keeps dispatching events
		 * until loading finishes, so the display stays responsive; other threads simply join the
		 * job.
		 */
		public void join() {
			if (done)
				return;
			if (!scheduled)
				return;
			
			try {
				if (inUIThread()) {
					IWorkbench workbench = PlatformUI.getWorkbench();
					Display display = workbench.getDisplay();
					workbench.getProgressService().showInDialog(
							display.getActiveShell(),
							job);
					while (!done) {
						if (!display.readAndDispatch())
							display.sleep();
					}
				} else {
					job.join();
				}
			} catch (InterruptedException ie) {
			}
		}
		
		public void run(IProgressMonitor monitor) {
			// In Job mode no thread was recorded at scheduling time, so the worker thread records
			// itself here.
			if (thread == null)
				thread = Thread.currentThread();
			
			synchronized (lock_run) {
				if (done)
					return;
				if (cancelled)
					return;
				
				try {
					loadRealDevices(monitor);
				} finally {
					// done is set even when loading throws, so waiters and polling loops can exit.
					done = true;
				}
			}
			
			// Wakes every query waiting in runDeviceQuery so it runs once more against the final
			// model.
			synchronized (lock_data) {
				lock_data.notifyAll();
			}
		}
	}

	/**
	 * Single job instance per loader, which makes the whole background load a once-only operation.
	 */
	private final InitializationJob initializationJob = new InitializationJob();
	
	//=====================================
	
	private DocumentBuilder docBuilder;
	/**
	 * Null until the first loadDeviceModel call; becoming non-null is what marks the first stage
	 * as done.
	 */
	private List<RealDeviceFactory> realDeviceFactories;
	/**
	 * Only updated while tracing is enabled, and reset at the start of loadRealDevices.
	 */
	private long initializationTime;
	
	//=====================================

	protected SetupModelCache setupModelCache;
	
	//=====================================

	private DeviceModelLoader() {
	}

	//=====================================

	public Map<String, String> getTargetProperties(SetupItem si, SetupItem siDelegate, ISA isa) {
		// Layers CPU, device and board properties in that order; later layers replace earlier
		// values except for keys naming compiler or linker build options, which are joined with a
		// space.
		Map<String, String> properties = new HashMap<>();
		
		Map<String, String> cpuProperties = setupModelCache.getCPUProperties(si, siDelegate, isa);
		if (cpuProperties != null)
			properties.putAll(cpuProperties);
		
		Map<String, String> deviceProperties = setupModelCache.getDeviceProperties(si, siDelegate);
		if (deviceProperties != null) {
			for (Entry<String, String> e : deviceProperties.entrySet()) {
				String name = e.getKey();
				String value = e.getValue();
				
				// For example, a CPU value of "-a" followed by a device value of "-b" for the same
				// compiler-options key gives "-a -b".
				if (name.contains("CompilerBuildOptions") && properties.get(name) != null) {
					value = properties.get(name) + ' ' + value;
				} else if (name.contains("LinkerBuildOptions") && properties.get(name) != null) {
					value = properties.get(name) + ' ' + value;
				}
				properties.put(name, value);
			}
		}
		
		// Board values are applied last and so take precedence over CPU and device values for
		// plain keys.
		Map<String, String> boardProperties = setupModelCache.getBoardProperties(si);
		if (boardProperties != null) {
			for (Entry<String, String> e : boardProperties.entrySet()) {
				String name = e.getKey();
				String value = e.getValue();
				
				if (name.contains("CompilerBuildOptions") && properties.get(name) != null) {
					value = properties.get(name) + ' ' + value;
				} else if (name.contains("LinkerBuildOptions") && properties.get(name) != null) {
					value = properties.get(name) + ' ' + value;
				}
				properties.put(name, value);
			}
		}
		
		// Setup files with this name suffix get a fixed choice-list value for ProjectOptions when
		// no layer supplied one.
		if(si.fileName.endsWith("MSP430L092.xml") && !properties.containsKey("ProjectOptions")) {
			properties.put("ProjectOptions", "choicelist(emuType[Emulation mode], L092{@linkerCmd=lnk_msp430l092.cmd @ccxml:MSP430.emuType=L092}, C092{@linkerCmd=lnk_msp430c092.cmd @ccxml:MSP430.emuType=C092});");
		}

		return properties;
	}
	
	public Map<String, String> getDeviceProperties(SetupItem si, SetupItem siDelegate) {
		return setupModelCache.getDeviceProperties(si, siDelegate);
	}
	
	public Cpu findCPU(SetupItem si, SetupItem siDelegate, ISA isa) {
		// Delegates to the cache, so setupModelCache must already have been loaded by the
		// background job.
		return setupModelCache.findCPU(si, siDelegate, isa);
	}
	
	public void initialize(boolean block) {
		// The first stage runs synchronously so realDeviceFactories exists before loadRealDevices
		// reads its size.
		loadDeviceModel();
		
		this.initializationJob.schedule();
		
		if (block)
			this.initializationJob.join();
	}
	
	public void cancelInitialization() {
		// Sets the flag, then waits for the job the same way a blocking initialize does.
		this.initializationJob.cancel();
		this.initializationJob.join();
	}
	
	public boolean isInitializationCancelled() {
		return this.initializationJob.cancelled;
	}
	
	public boolean hasDeviceCacheBeenRegenerated() {
		// Waits for the full load; a cache rebuilt this session still has toBePersisted true,
		// while one read back from disk has it false.
		final boolean pResult[] = new boolean[] { false };
		runDeviceQuery(new IModelQuery() {
			@Override
			public boolean run() {
				pResult[0] = setupModelCache.toBePersisted;
				return true;
			}
		}, true);
		return pResult[0];
	}
	
	//=====================================
	
	protected void runModelQuery(IModelQuery q) {
		// Only guarantees the first stage (ISAs, devices and factories), not the setup-file index
		// or real devices.
		loadDeviceModel();
		q.run();
	}
	
	protected void runDeviceQuery(IModelQuery q, boolean waitUntilModelFullyLoads) {
		// Calls from the loading thread run immediately, because waiting there would block on the
		// load that is making the call.
		if (inInitializationThread()) {
			q.run();
			return;
		}
		
		if (waitUntilModelFullyLoads) {
			initialize(true);
			q.run();
		} else {
			// Blocks only in the UI thread, where join pumps events; other threads start the load
			// and poll.
			this.initialize(inUIThread());
			
			boolean done = false;
			try {
				synchronized (initializationJob.lock_data) {
					// Reruns the query after every notification until it succeeds or loading
					// finishes; in the UI thread loading is already done, so the loop is skipped.
					while (!done && !initializationJob.done) {
						done = q.run();
						if (!done)
							initializationJob.lock_data.wait();
					}
					
					// One last attempt against the finished model when no earlier run succeeded.
					if (!done && initializationJob.done)
						q.run();
				}
			} catch (InterruptedException ie) {
			}
		}
	}
	
	//=====================================

	private synchronized void loadDeviceModel() {
		// Synchronized and run once: the factory list is assigned before loading, so later or
		// reentrant calls return at once.
		if (realDeviceFactories != null)
			return;

		this.realDeviceFactories = new LinkedList<>();
		
		long start = System.currentTimeMillis();
		try {
			realDeviceFactories.addAll(loadXMLDeviceDefinitions());
			
			// ISA references are resolved before device references, and waiters are notified once
			// XML definitions are in place.
			for (ISA isa : ISA.getKnownInstances())
				isa.resolveReferences();
			for (Device device : Device.getKnownInstances())
				device.resolveReferences();
			
			notifyModelLoadUpdate();
			
			// Extension contributions may add devices that refer to XML-defined ones, so device
			// references are resolved again afterwards.
			realDeviceFactories.addAll(loadExtensionDeviceDefinitions());
			
			for (Device device : Device.getKnownInstances())
				device.resolveReferences();
			
			notifyModelLoadUpdate();
			
			// Factories whose references cannot be resolved are removed and never create devices.
			for (Iterator<RealDeviceFactory> i = realDeviceFactories.iterator(); i.hasNext(); ) {
				RealDeviceFactory realDeviceFactory = i.next();
				if (!realDeviceFactory.resolveReferences())
					i.remove();
			}
			
			/*
			 * Sort factories by family name, then by ISA name within the same family.
			 */
			Collections.sort(realDeviceFactories, 
					new Comparator<RealDeviceFactory>() {
						@Override
						public int compare(RealDeviceFactory o1, RealDeviceFactory o2) {
							ISA 
							isa1 = o1.getDeviceISA(),
							isa2 = o2.getDeviceISA();
							ISAFamily 
							family1 = isa1.getFamily(),
							family2 = isa2.getFamily();
							
							// Families are compared by identity; for two factories of the same
							// family, ISA names decide the order.
							if (family1 == family2) {
								return isa1.getName().compareTo(isa2.getName());
							} else {
								return family1.getName().compareTo(family2.getName()); 
							}
						}
					});
		} finally {
			// Tracing timing runs even when loading throws.
			if (ProjectCoreTracing.TRACE__INIT_DEVICE_MODEL) {
				long processingTime = System.currentTimeMillis() - start;
				initializationTime += processingTime;
				BaseTITracing.trace(DeviceModelLoader.class,
						"device-model loaded: {0}",
						processingTime);
			}
		}
	}
	
	private void loadRealDevices(IProgressMonitor monitor) {
		// Total work is the factory count plus ten: five is credited up front, and the index load
		// reports through a sub-monitor sized to the factory count.
		monitor.beginTask(ProjectCoreMessages.deviceModelLoader_task_loadingDevices, realDeviceFactories.size() + 10);
		
		initializationTime = 0;
		long start = System.currentTimeMillis();
		try {
			monitor.worked(5);
			
			// The cache is assigned here, on the loading thread, before any factory creates
			// devices.
			setupModelCache = SetupModelCache.load(new SubProgressMonitor(monitor, realDeviceFactories.size()));
		} finally {
			if (ProjectCoreTracing.TRACE__INIT_DEVICE_MODEL) {
				long processingTime = System.currentTimeMillis() - start;
				initializationTime += processingTime;
				BaseTITracing.trace(DeviceModelLoader.class,
						"device-index created: {0}",
						processingTime);
			}
		}
		
		try {
			int deviceCount = 0;
			for (RealDeviceFactory realDeviceFactory : realDeviceFactories) {
				// Cancellation is checked between factories, so a factory already running is
				// finished first.
				if (initializationJob.cancelled)
					break;

				start = System.currentTimeMillis();
				try {
					Set<Device> devices = realDeviceFactory.createDeviceDefinitions();
					deviceCount += devices.size();
				} finally {
					if (ProjectCoreTracing.TRACE__INIT_DEVICE_MODEL) {
						long processingTime = System.currentTimeMillis() - start;
						initializationTime += processingTime;
						BaseTITracing.trace(DeviceModelLoader.class,
								"device-factory loaded [{0}]: {1}",
								realDeviceFactory.getDeviceISA().getName(), processingTime);
					}
					// Each finished or failed factory wakes waiting queries, so they can retry
					// with partially loaded devices.
					notifyModelLoadUpdate();
				}
			}
			
			if (ProjectCoreTracing.TRACE__INIT_DEVICE_MODEL)
				BaseTITracing.trace(DeviceModelLoader.class,
						"done loading device-model [{0} real devices]: {1}",
						deviceCount, initializationTime);
		} catch (Exception x) {
			// A failure ends the factory loop; waiters are woken and the error is logged.
			notifyModelLoadUpdate();
			ProjectCorePlugin.log(null, x);
		} finally {
			// Runs even after a failure, so a freshly built index is still persisted.
			setupModelCache.store();
			monitor.done();
		}
	}
	
	protected void notifyModelLoadUpdate() {
		synchronized (initializationJob.lock_data) {
			initializationJob.lock_data.notifyAll();
		}
	}
	
	//=====================================

	private Set<File> getContributionLocations() {
		// Collects existing directories named by xmlRepository elements, resolved inside each
		// contributing bundle to a local file URL, and adds the user device folder last; the
		// linked set keeps this order and drops duplicates.
		Set<File> contributionLocations = new LinkedHashSet<>();
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.ccstudio.project.core.deviceDefinitionContributions");
		for (IExtension ext : ep.getExtensions()) {
			Bundle contributingBundle = Platform.getBundle(ext.getContributor().getName());
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				if ("xmlRepository".equals(elem.getName())) {
					try {
						IPath relativeLocation = Path.fromOSString(elem.getAttribute("location"));
						URL locationURL = FileLocator.find(contributingBundle, relativeLocation, null);
						// Failures resolving one location are logged and only that location is
						// skipped.
						File location = new File(FileLocator.toFileURL(locationURL).getPath());
						if (location.isDirectory())
							contributionLocations.add(location);
					} catch (Exception x) {
						ProjectCorePlugin.log(null, x);
					}
				}
			}
		}
		// The user folder is added only when it exists; unlike contributed locations it is not
		// checked to be a directory.
		File userExtensionDirectory = PathManager.INSTANCE.getCodegenDir().append("userDevices").toFile();
		if (userExtensionDirectory.exists())
			contributionLocations.add(userExtensionDirectory);
		return contributionLocations;
	}
	
	private List<RealDeviceFactory> loadXMLDeviceDefinitions() {
		 List<RealDeviceFactory> realDeviceFactories = new LinkedList<>(); 
		for (File contributionLocation : getContributionLocations()) {
			// Every entry in each location is parsed as one XML definition file.
			for (File file : contributionLocation.listFiles()) {
				realDeviceFactories.addAll(loadXMLDeviceDefinitions(file));
			}
		}
		return realDeviceFactories;
	}
	
	private List<RealDeviceFactory> loadXMLDeviceDefinitions(File file) {
		List<RealDeviceFactory> realDeviceFactories = new LinkedList<>();
		try {
			// The shared builder is created once under the loader's monitor.
			synchronized (this) {
				if (docBuilder == null) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Device definitions must not pull in external entities or DTDs
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					docBuilder = factory.newDocumentBuilder();
				}
			}
			Document doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();
			// A document without a root element contributes nothing.
			if (root == null)
				return Collections.emptyList();
			
			NodeList nodes = root.getChildNodes();
			// Only direct children of the root are examined; unknown element names and text nodes
			// are ignored.
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				
				// Families, ISAs and non-factory devices are registered through static creators as
				// a side effect; only factories are collected and returned.
				if ("isaFamily".equals(node.getNodeName())) {
					ISAFamily.createInstance(
							DeviceModelLoader.getStringAttribute(node, "id"),
							DeviceModelLoader.getStringAttribute(node, "name"),
							DeviceModelLoader.getStringAttribute(node, "buildToolNamePattern", "buildToolSuffix"),
							DeviceModelLoader.getStringAttribute(node, "binaryParser"),
							getSupportedEndiannessList(node));
				} else if ("isa".equals(node.getNodeName())) {
					ISA.createInstance(
							DeviceModelLoader.getStringAttribute(node, "id"),
							DeviceModelLoader.getStringAttribute(node, "name"),
							DeviceModelLoader.getStringAttribute(node, "family"),
							DeviceModelLoader.getStringAttribute(node, "ssId"),
							getSupportedEndiannessList(node));
				} else if ("customDevice".equals(node.getNodeName())) {
					Device.createCustomDevice(
							DeviceModelLoader.getStringAttribute(node, "id"),
							DeviceModelLoader.getStringAttribute(node, "name"),
							DeviceModelLoader.getStringAttribute(node, "family"),
							getPropertyMap(node));
				} else if ("genericDevice".equals(node.getNodeName())) {
					Device.createGenericDevice(
							DeviceModelLoader.getStringAttribute(node, "id"),
							DeviceModelLoader.getStringAttribute(node, "name"),
							getDeviceVariant(node),
							DeviceModelLoader.getStringAttribute(node, "isa"),
							getPropertyMap(node));
				} else if ("legacyDevice".equals(node.getNodeName())) {
					Device.createLegacyDevice(
							DeviceModelLoader.getStringAttribute(node, "id"),
							getDeviceVariant(node),
							DeviceModelLoader.getStringAttribute(node, "isa"),
							getPropertyMap(node));
				} else if ("realDeviceFactory".equals(node.getNodeName())) {
					realDeviceFactories.add(
							new RealDeviceFactory(
									getDeviceVariant(node),
									DeviceModelLoader.getStringAttribute(node, "isa"),
									getPropertyMap(node)));
				}
			}
		} catch (Exception x) {
			// A parse or creation error is logged, and factories added from this file before the
			// error are still returned.
			ProjectCorePlugin.log(null, x);
		}
		return realDeviceFactories;
	}

	/**
	 * Instantiates contributed classes: device elements are created only for their side effects,
	 * while realDeviceFactory elements are collected.
	 */
	private List<RealDeviceFactory> loadExtensionDeviceDefinitions() {
		List<RealDeviceFactory> realDeviceFactories = new LinkedList<>();
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ti.ccstudio.project.core.deviceDefinitionContributions");
		for (IExtension ext : ep.getExtensions()) {
			for (IConfigurationElement elem : ext.getConfigurationElements()) {
				try {
					if ("device".equals(elem.getName())) {
						elem.createExecutableExtension("class");
					} else if ("realDeviceFactory".equals(elem.getName())) {
						RealDeviceFactory realDeviceFactory = (RealDeviceFactory)elem.createExecutableExtension("class");
						realDeviceFactories.add(realDeviceFactory);
					}
				}
				catch (CoreException ce) {
					ProjectCorePlugin.log(ce);
				}
			}
		}
		return realDeviceFactories;
	}
	
	//=====================================

	private static String getStringAttribute(Node node, String... aliases) {
		// Aliases are tried in order and the first present attribute wins; for example
		// buildToolNamePattern is preferred over buildToolSuffix.
		for (String alias : aliases) {
			Node attr = node.getAttributes().getNamedItem(alias);
			if (attr != null)
				return attr.getNodeValue();
		}
			
		return null;
	}
	
	private static DeviceVariant getDeviceVariant(Node node) {
		String deviceVariantIdentifier = getStringAttribute(node, "deviceVariant");
		return DeviceVariant.fromString(deviceVariantIdentifier);
	}
	
	private static Set<Endianness> getSupportedEndiannessList(Node node) {
		String endiannessListString = getStringAttribute(node, "supportedEndiannessTypes");
		// An absent attribute gives null, which differs from an empty set.
		if (endiannessListString == null)
			return null;
		
		Set<Endianness> endiannessList = new LinkedHashSet<>();
		// Commas with any surrounding whitespace separate tokens, so "A , B" yields "A" and "B".
		String tokens[] = endiannessListString.split("\\s*,\\s*");
		for (String token : tokens) {
			endiannessList.add(Endianness.fromString(token));
		}
		return endiannessList;
	}

	/**
	 * Turns each property child into a name, value and applicability built from the three when*
	 * attributes, which may be absent.
	 */
	private static Device.TargetProperties getPropertyMap(Node node) {
		Device.TargetProperties properties = new Device.TargetProperties();
		
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if ("property".equals(child.getNodeName())) {
				Applicability when = new Applicability(
						Endianness.fromString(getStringAttribute(child, "whenEndianness")),
						ToolChain.fromString(getStringAttribute(child, "whenToolChain")), 
						OutputFormat.fromString(getStringAttribute(child, "whenOutputFormat")));
				properties.set(
						getStringAttribute(child, "name"),
						getStringAttribute(child, "value"),
						when);
			}
		}
		return properties;
	}
	
	//=====================================

	private boolean inInitializationThread() {
		// Before any run has started the recorded thread may be null, which never equals the
		// current thread.
		if (Thread.currentThread() == initializationJob.thread)
			return true;
		else
			return false;
	}
	
	private static boolean inUIThread() {
		// Returns false until the workbench is running and has finished starting, so early callers
		// are never treated as the UI thread.
		if (!PlatformUI.isWorkbenchRunning() || ((Workbench)PlatformUI.getWorkbench()).isStarting())
			return false;

		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		if (display != null && display.getThread() == Thread.currentThread())
			return true;
		else
			return false;
	}
}

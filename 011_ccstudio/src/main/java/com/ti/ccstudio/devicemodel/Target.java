package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Device : represents a certain 'real' or 'virtual' target that we can build or debug for.<br />
 * A Target : groups the Devices that belong to one system setup item (real target), or wraps a
 * single virtual Device (virtual target).
 */
public class Target implements Comparable<Target> {

	/**
	 * Orders the generic filter before all others, then by plain string order.
	 */
	private static final Comparator<String>	FILTERS__ASCENDING					= new Comparator<String>()
																				{
																					@Override
																					public int compare(String o1, String o2)
																					{
																						if (ProjectCoreMessages.device_filter_generic.equals(o1))
																							return -1;
																						if (ProjectCoreMessages.device_filter_generic.equals(o2))
																							return 1;

																						return o1.compareTo(o2);
																					}
																				};

	/**
	 * Keyed by setup item file name for real targets and by device id for virtual ones; these two
	 * key spaces share one map.
	 */
	private static final Map<String, Target>		idsToInstances				= new HashMap<String, Target>();
	private static final Map<String, Set<Target>>	targetIndex					= new LinkedHashMap<String, Set<Target>>();

	/** unique id; <b>never</b> <code>null</code> */
	private final String									id;
	/** for easy access (ui); <b>never</b> <code>null</code> */
	private final String									name;
	/** <code>null</code> for virtual targets */
	private final SetupItem									setupItem;

	/** child devices (managed during creation); never modify directly but rather use getter */
	private final Set<Device>								devices						= new LinkedHashSet<Device>();

	/**
	 * @return a sorted, read-only collection of unique, valid instances of this class;
	 * <br />(<b>never</b> returns <code>null</code>)
	 */
	public static Set<Target> getInstances()
	{
		// Single-element array so the anonymous query can hand its result back.
		final Object[] result = { null };

		DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery() {

			@Override
			public boolean run()
			{
				Collection<Target> targets = Target.idsToInstances.values();
				List<Target> targets_sorted = new LinkedList<Target>(targets);
				Collections.sort(targets_sorted);

				result[0] = Collections.unmodifiableSet(new LinkedHashSet<Target>(targets_sorted));

				return true;
			}
		}, true);

		@SuppressWarnings("unchecked")
		Set<Target> instances = (Set<Target>) result[0];

		// The query may not set a result, so an empty set is returned instead of null.
		if (instances == null)
			instances = Collections.emptySet();

		return instances;
	}

	/**
	 * @return a sorted, read-only collection of the unique valid instances of this class which
	 * are indexed using the specified 'filterKey'; <code>null</code> if nothing is indexed under the key
	 */
	public static Set<Target> getInstances(final String filterKey)
	{
		// Blank, null or the "none" filter mean no filtering and return all targets.
		if (filterKey == null || filterKey.trim().length() == 0 || ProjectCoreMessages.device_filter_none.equals(filterKey))
			return getInstances();

		final Object[] result = { null };

		DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery() {

			@Override
			public boolean run()
			{
				Set<Target> targets = Target.targetIndex.get(filterKey);

				if (targets != null)
				{
					List<Target> targets_sorted = new LinkedList<Target>(targets);
					Collections.sort(targets_sorted);

					result[0] = Collections.unmodifiableSet(new LinkedHashSet<Target>(targets_sorted));
				}

				return true;
			}
		}, true);

		@SuppressWarnings("unchecked")
		Set<Target> instances = (Set<Target>) result[0];

		return instances;
	}

	/**
	 * @return a sorted, read-only collection of the 'target' index filters obtained from the
	 * registered valid instances of this class; <code>null</code> if no filters are available or a single
	 * filter is indexed
	 */
	public static Set<String> getIndexFilters()
	{
		final Object[] result = { null };

		DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery() {

			@Override
			public boolean run()
			{
				// Returns a result only with two or more keys; the "none" entry is put first after
				// sorting.
				if (!Target.targetIndex.isEmpty() && Target.targetIndex.size() != 1)
				{
					List<String> sortedFilters = new LinkedList<String>(Target.targetIndex.keySet());
					Collections.sort(sortedFilters, Target.FILTERS__ASCENDING);
					sortedFilters.add(0, ProjectCoreMessages.device_filter_none);

					result[0] = Collections.unmodifiableSet(new LinkedHashSet<String>(sortedFilters));
				}

				return true;
			}
		}, true);

		@SuppressWarnings("unchecked")
		Set<String> filters = (Set<String>) result[0];

		return filters;
	}

	/**
	 * @return read-only, cached instance; may be <code>null</code>
	 */
	public static Target findInstance(final String id)
	{
		if (id == null)
			return null;

		final Object[] result = { null };

		DeviceModelLoader.INSTANCE.runDeviceQuery(new DeviceModelLoader.IModelQuery() {

			@Override
			public boolean run()
			{
				result[0] = Target.idsToInstances.get(id);

				// The false flag and this return value are passed to runDeviceQuery; true only
				// when the id is found.
				return (result[0] != null);
			}
		}, false);

		return (Target) result[0];
	}

	/**
	 * Synchronized so that two callers cannot create two targets for one file name.
	 */
	public synchronized static Target getInstance(SetupItem setupItem)
	{
		Target instance = Target.idsToInstances.get(setupItem.fileName);

		if (instance == null)
		{
			Target.idsToInstances.put(setupItem.fileName, instance = new Target(setupItem));
		}

		return instance;
	}

	public synchronized static Target getInstance(Device device)
	{
		if (device.isReal())
		{
			// A real device's target is always keyed by its setup item, never by its device id.
			return Target.getInstance(((RealDevice) device).getSetupItem());
		}

		Target instance = Target.idsToInstances.get(device.getId());

		if (instance == null)
		{
			Target.idsToInstances.put(device.getId(), instance = new Target(device));
		}

		return instance;
	}

	/**
	 * Links a real device with the Target instance of the given setup item.
	 */
	static void registerRealDevice(RealDevice device, SetupItem targetSetupItem)
	{
		Target target = Target.getInstance(targetSetupItem);

		// real targets imply real devices
		target.devices.add(device);
		device.setTarget(target);
	}

	/**
	 * Indexes the device's target under the given filter key. Filters can be queried using 'getIndexFilters()'.
	 */
	static void registerTargetFilter(String filterKey, Device device)
	{
		Set<Target> targets = Target.targetIndex.get(filterKey);

		if (targets == null)
		{
			Target.targetIndex.put(filterKey, targets = new LinkedHashSet<Target>());
		}

		targets.add(Target.getInstance(device));
	}

	private Target(SetupItem setupItem)
	{
		this.id = setupItem.fileName;
		this.name = setupItem.name;
		this.setupItem = setupItem;
	}

	private Target(Device device)
	{
		this.id = device.getId();
		this.name = device.getName();
		this.setupItem = null;

		// virtual targets imply virtual device
		devices.add(device);
	}

	/**
	 * Sort order: virtual targets before physical targets; 'natural' ordering otherwise
	 */
	@Override
	public int compareTo(Target other)
	{
		// Virtual targets come first; within the same kind, names are compared case-insensitively
		// after normalizing.
		if (isReal() == other.isReal())
		{
			String this_name = this.name;
			String other_name = other.name;

			// '~' sorts after letters and digits in ASCII, so "C64x+" comes after "C64xx".
			this_name = this_name.replace('+', '~');
			other_name = other_name.replace('+', '~');

			// Pads a single-digit number so it sorts like a two-digit one, e.g. "ARM9 x" becomes
			// "ARM09 x" and sorts before "ARM11 x".
			this_name = this_name.replaceAll("ARM(?=\\d\\D)", "ARM0"); //$NON-NLS-1$ //$NON-NLS-2$
			other_name = other_name.replaceAll("ARM(?=\\d\\D)", "ARM0"); //$NON-NLS-1$ //$NON-NLS-2$

			this_name = this_name.replaceAll("CortexA(?=\\d\\D)", "CortexA0"); //$NON-NLS-1$ //$NON-NLS-2$
			other_name = other_name.replaceAll("CortexA(?=\\d\\D)", "CortexA0"); //$NON-NLS-1$ //$NON-NLS-2$

			return this_name.compareToIgnoreCase(other_name);
		}

		return isReal() ? 1 : -1;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return may be <code>null</code> for virtual targets
	 */
	public SetupItem getSetupItem()
	{
		return setupItem;
	}

	/**
	 * @return read-only view of the child devices
	 */
	public Set<Device> getDevices()
	{
		return Collections.unmodifiableSet(devices);
	}
	
	/**
	 * @return <code>null</code> if not found or virtual
	 */
	public RealDevice findDeviceByCpuId(String cpuId)
	{
		if (cpuId == null)
			return null;

		if (!isReal())
			return null;

		// find any device with matching CPU

		for (Device device : this.devices)
		{
			// The cast holds because a real target only ever receives devices through
			// registerRealDevice.
			RealDevice realDevice = ((RealDevice) device);
			Cpu cpu = realDevice.getCpu();

			if (cpu != null && cpuId.equals(cpu.getId()))
			{
				return realDevice;
			}
		}

		return null;
	}

	public boolean isReal()
	{
		return (setupItem != null);
	}

	public Set<SetupItem> getSupportedConnections()
	{
		Set<SetupItem> connections = new LinkedHashSet<SetupItem>();

		if (isReal())
		{
			connections.addAll(CCStudioPlugin.getDefault().getSystemSetupWriter().getFilteredListOfConnections(setupItem));
		}

		return connections;
	}

	/**
	  * @return <code>null</code> if not available or virtual
	  * <p>
	  * 'availableConnections' are usually the return value of an invocation to 'getSupportedConnections()'
	  * </p>
	  */
	public SetupItem pickDefaultConnection(Set<SetupItem> availableConnections)
	{
		if (isReal())
		{
			SetupItem connection;

			for (Device device : getDevices())
			{
				// Devices are tried in insertion order; the first device that names a match
				// decides the connection.
				connection = ((RealDevice) device).pickDefaultConnection(availableConnections);

				if (connection != null)
				{
					return connection;
				}
			}
		}

		return null;
	}
}

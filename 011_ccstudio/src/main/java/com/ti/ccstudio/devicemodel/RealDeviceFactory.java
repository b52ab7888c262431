package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.devicemodel.Device.TargetProperties;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.core.ICommonTypes.DeviceVariant;
import com.ti.common.core.internal.BaseTITracing;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is responsible for managing the creation of real 'Device's in the device model.
 * 
 * Subclasses should provide the necessary functionality to either create & initialize
 * 'Device' instances to be inserted into the model, or to provide the required
 * 'Device' instances where these are available elsewhere.
 */
public class RealDeviceFactory {

	/**
	 * Holds the shared template for every device this factory creates; each device gets its own
	 * clone.
	 */
	private final DeviceVariant				deviceVariant;
	private final TargetProperties			deviceProperties;
	private final String					ref_deviceISAId;
	private ISA								deviceISA;

	protected RealDeviceFactory(DeviceVariant deviceVariant, String deviceISAId, TargetProperties deviceProperties) {
		this.deviceVariant = deviceVariant;
		this.deviceProperties = deviceProperties;
		this.ref_deviceISAId = deviceISAId;
	}

	/**
	 * Resolves references dependencies
	 */
	protected boolean resolveReferences()
	{
		// The ISA is looked up only while unresolved, so calling this again after success does
		// nothing new.
		if (deviceISA == null)
		{
			deviceISA = ISA.getInstance(ref_deviceISAId);
		}

		if (deviceISA == null)
		{
			BaseTITracing
				.traceError("RealDeviceFactory.resolveReferences() - ISA ''{0}'' not found!", new Object[] { ref_deviceISAId }); //$NON-NLS-1$
		}

		// False means the ISA id is unknown; deviceISA stays null, and the creation methods then
		// pass that null along.
		return (deviceISA != null);
	}

	public DeviceVariant getDeviceVariant()
	{
		return deviceVariant;
	}

	public ISA getDeviceISA()
	{
		return deviceISA;
	}

	/**
	 * Factory method; subclasses should create and initialize a corresponding Device subclass to be inserted in the device model.
	 * 
	 * @param siDevice (<b>never</b> <code>null</code>)
	 * @param siCpu (<b>never</b> <code>null</code>)
	 */
	protected Device createDeviceDefinition(SetupItem siDevice, SetupItem siCpu, boolean isDisambiguationNeeded)
	{
		TargetProperties properties = deviceProperties;
		if (properties != null)
		{
			// Cloned so that lazy per-device property loading never writes into the factory's
			// shared properties.
			properties = properties.clone();
		}
		return new RealDevice(siDevice, siCpu, deviceVariant, deviceISA, properties, isDisambiguationNeeded);
	}

	/**
	 * Provides all the known device definitions associated with this factory; (<b>never</b> returns <code>null</code>)
	 */
	public final Set<Device> createDeviceDefinitions()
	{
		Set<Device> devices = new LinkedHashSet<Device>();
		Set<SetupItem> setupItems = DeviceModelLoader.INSTANCE.setupModelCache.getDeviceItems(deviceISA);

		for (SetupItem si : setupItems)
		{
			// Cancellation stops the loop and returns the devices built so far.
			if (DeviceModelLoader.INSTANCE.isInitializationCancelled())
			{
				break;
			}

			List<String> includedDeviceFileNames = DeviceModelLoader.INSTANCE.setupModelCache.getIncludedDeviceFileNames(si);
			
			if (includedDeviceFileNames == null || includedDeviceFileNames.isEmpty())
			{
				Device device = createDeviceDefinition(si, si, false);
				
				if (device != null && device.resolveReferences()) devices.add(device);
			}
			else
			{
				for (String includedDeviceFileName : includedDeviceFileNames)
				{
					// An included file contributes a device only if it is itself a device item for
					// this ISA.
					SetupItem siDelegate = CCStudioPlugin.getDefault().getSystemSetupWriter().findDevice(includedDeviceFileName);
	
					if (siDelegate != null && setupItems.contains(siDelegate))
					{
						// A name suffix is needed only when one item includes more than one CPU.
						Device device = createDeviceDefinition(si, siDelegate, (includedDeviceFileNames.size() > 1));
						if (device != null && device.resolveReferences()) devices.add(device);
					}
				}
			}
		}

		return devices;
	}
}

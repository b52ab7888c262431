/*
 * Models a real device built from a device setup item and a CPU setup item, which are the same
 * item when no CPU needs to be told apart. The constructors derive the id, display name and part
 * number from those items and the setup cache, then link the device to the Target of its device
 * item. The CPU and the device-definition properties are loaded on first request and cached.
 * toCommonType refines the inherited variant by matching the CPU's ISA string against patterns
 * chosen by the ISA id.
 */
package com.ti.ccstudio.devicemodel;

import com.ti.ccstudio.system.setup.SystemSetupReader.Cpu;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.core.ICommonTypes.DeviceVariant;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class RealDevice extends Device {

	/** XML device or connection definition as provided by system setup file(s); <b>never</b> <code>null</code> */
	protected final SetupItem				si;
	/** Used by connection definitions as a 'CPU disambiguator': includes a child item; <b>never</b> <code>null</code> */
	protected final SetupItem				siDelegate;

	protected final String					partNumber;
	/**
	 * Computed once at construction from the setup cache for the CPU item.
	 */
	protected final boolean					hasHeterogeneousCPUs;

	/** the 'Target' this device is part of */
	private Target							target;
	/** CPU cache < null, unresolved; *, loaded > */
	private Cpu								cpu;
	/** device properties (provided by device definition) < null, unresolved; *, loaded > */
	private Map<String, String>				realDeviceProperties;

	protected RealDevice(SetupItem siDevice, SetupItem siCpu, DeviceVariant commonType, ISA isa, TargetProperties properties, boolean isDisambiguationNeeded)
	{
		// For example, ISA id "X" with raw ids "c" for the CPU item and "d" for the device item
		// gives "X.c.d", or "X.d" when both items are the same.
		this(composeId(siDevice, siCpu, isa), extractPartNumber(siCpu), siDevice, siCpu, commonType, isa, properties, isDisambiguationNeeded);
	}

	protected RealDevice(String id, String partNumber, SetupItem siDevice, SetupItem siCpu, DeviceVariant commonType, ISA isa, TargetProperties properties, boolean isDisambiguationNeeded)
	{
		super(id, composeName(siDevice, siCpu, isDisambiguationNeeded), Type.REAL, commonType, isa, properties);
		this.si = siDevice;
		this.siDelegate = siCpu;
		this.partNumber = partNumber;
		this.hasHeterogeneousCPUs = DeviceModelLoader.INSTANCE.setupModelCache.hasHeterogeneousCPUs(siCpu);

		// link this device with the target of its setup item
		Target.registerRealDevice(this, siDevice);
	}

	void setTarget(Target target)
	{
		this.target = target;
	}

	public Target getTarget()
	{
		return target;
	}

	/**
	 * may be null
	 */
	public Cpu getCpu()
	{
		// A null result is not cached, so the lookup runs again on every call until a CPU is
		// found.
		if (cpu == null)
		{
			cpu = DeviceModelLoader.INSTANCE.findCPU(si, siDelegate, getISA());
		}

		return cpu;
	}

	public String getPartNumber()
	{
		return partNumber;
	}

	public boolean hasHeterogeneousCPUs()
	{
		return hasHeterogeneousCPUs;
	}

	public SetupItem getSetupItem()
	{
		return si;
	}

	protected static String extractRawId(SetupItem si)
	{
		// try to use the device id if available, use the name otherwise
		String rawId = DeviceModelLoader.INSTANCE.setupModelCache.getDeviceId(si);
		// Falls back to the item's name when the setup cache reports no device id.
		if (rawId != null)
		{
			return rawId;
		}
		else
		{
			return si.name;
		}
	}

	private static String composeId(SetupItem si, SetupItem siCpu, ISA isa)
	{
		// This is an identity check: the two-part id is used only when the CPU item is a different
		// object from the device item.
		if (si != siCpu)
		{
			return isa.getId() + '.' + extractRawId(siCpu) + '.' + extractRawId(si);
		}

		return isa.getId() + '.' + extractRawId(si);
	}
	
	private static String composeName(SetupItem si, SetupItem siCpu, boolean isDisambiguationNeeded)
	{
		// With disambiguation, device "Board" and CPU "Core1" give "Board (Core1)"; otherwise only
		// the device item's name is used.
		if (isDisambiguationNeeded) return MessageFormat.format("{0} ({1})", si.name, siCpu.name);

		return si.name;
	}

	private static String extractPartNumber(SetupItem siCpu)
	{
		return DeviceModelLoader.INSTANCE.setupModelCache.getDevicePartNumber(siCpu);
	}

	@Override
	public DeviceVariant toCommonType()
	{
		// refine the default variant using the ISA reported by the device's CPU

		DeviceVariant base = super.toCommonType();
		Cpu cpu = getCpu();

		// Without a CPU, or when the ISA id is not one of those listed below, the inherited
		// variant is returned unchanged.
		if (cpu != null)
		{
			String isaId = getISA().getId();

			if ("TMS320C55XX".equals(isaId))
			{
				// The patterns are tried in order, and the first match wins. A CPU ISA string such
				// as "TMS320C55xx" picks C55XX, while one that matches no pattern keeps the
				// inherited variant.
				if (cpu.isa.matches(".*55(XX|xx).*"))
				{
					base = DeviceVariant.C55XX;
				}
				else if (cpu.isa.matches(".*55(XP|xp).*"))
				{
					base = DeviceVariant.C55XPLUS;
				}
			}
			else if ("TMS320C64XX".equals(isaId))
			{
				if (cpu.isa.matches(".*64(XX|xx).*"))
				{
					base = DeviceVariant.C64XX;
				}
				else if (cpu.isa.matches(".*64(XP|xp).*"))
				{
					base = DeviceVariant.C64XPLUS;
				}
			}
			else if ("TMS320C67XX".equals(isaId))
			{
				if (cpu.isa.matches(".*67(XX|xx).*"))
				{
					base = DeviceVariant.C67XX;
				}
				else if (cpu.isa.matches(".*67(XP|xp).*"))
				{
					base = DeviceVariant.C67XPLUS;
				}
				else if (cpu.isa.matches(".*674(X|x).*"))
				{
					base = DeviceVariant.C674X;
				}
			}
			else if ("Cortex A".equals(isaId))
			{
				if (cpu.isa.matches(".*A8.*"))
				{
					base = DeviceVariant.CORTEX_A8;
				}
				else if (cpu.isa.matches(".*A9.*"))
				{
					base = DeviceVariant.CORTEX_A9;

				} else if (cpu.isa.matches(".*A15.*"))
                {
                    base = DeviceVariant.CORTEX_A15;

                }
			}
            else if ("Cortex M".equals(isaId))
            {
                if (cpu.isa.matches(".*M3.*"))
                {
                    base = DeviceVariant.CORTEX_M3;
                }
                else if (cpu.isa.matches(".*M4.*"))
                {
                    base = DeviceVariant.CORTEX_M4;
                }
            }
		}

		return base;
	}

	public SetupItem pickDefaultConnection(Set<SetupItem> availableConnections)
	{
		String prop_connection = getStringProperty("DefaultConnection");

		if (prop_connection != null)
		{
			for (SetupItem connection : availableConnections)
			{
				// Matching is by file-name suffix, and the first match in the set's iteration
				// order is returned. The result is null when the property is unset or no
				// connection matches.
				if (connection.fileName.endsWith(prop_connection))
				{
					return connection;
				}
			}
		}

		return null;
	}

	@Override
	protected final synchronized TargetProperties getProperties()
	{
		TargetProperties properties = super.getProperties();

		// The device-definition properties are fetched and merged into the inherited properties
		// only on the first call. The method is synchronized, so concurrent callers do not load
		// them twice.
		if (realDeviceProperties == null)
		{
			realDeviceProperties = Collections.unmodifiableMap(DeviceModelLoader.INSTANCE.getTargetProperties(si, siDelegate, getISA()));
			properties.set(realDeviceProperties, this);
		}

		return properties;
	}

	public synchronized Map<String, String> getRealDeviceProperties()
	{
		// Calling getProperties first makes sure the device-definition properties have been merged
		// before the raw map is read.
		TargetProperties properties = getProperties();
		return properties.getRawDeviceProperties();
	}
}

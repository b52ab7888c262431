/*
 * Describes the generic ARM11 device for the device model. The constructor registers its ID,
 * localized name, generic type and ARM11 variant. The overrides pick a default runtime support
 * library and default compiler flags from the project attributes. The library comes from one of
 * three endianness-keyed tables chosen by tool version, and only for COFF output on the TI tool
 * chain.
 */
package com.ti.ccstudio.deviceModel.TMS470;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.initializer.ProjectAttributes;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Generic ARM11 device.
 */
@SuppressWarnings("nls")
public class GenericARM11Device extends Device {
    public static final String ID = "com.ti.ccstudio.deviceModel.TMS470.GenericARM11Device";

    /**
     * Each table holds only BIG and LITTLE keys, so any other endianness, such as BE8 or BE32,
     * gets null from the lookup.
     */
    private static final Map<ICommonTypes.Endianness, IPath> DEFAULT_RTS_LIBS = new HashMap<ICommonTypes.Endianness, IPath>();
    static {
        DEFAULT_RTS_LIBS.put(ICommonTypes.Endianness.BIG, Path.fromOSString("rtsv5_A_be_tiarm9.lib"));
        DEFAULT_RTS_LIBS.put(ICommonTypes.Endianness.LITTLE, Path.fromOSString("rtsv5_A_le_tiarm9.lib"));
    }

    private static final Map<ICommonTypes.Endianness, IPath> LEGACY_RTS_LIBS_1 = new HashMap<ICommonTypes.Endianness, IPath>();
    static {
        LEGACY_RTS_LIBS_1.put(ICommonTypes.Endianness.BIG, Path.fromOSString("rts32arm9.lib"));
        LEGACY_RTS_LIBS_1.put(ICommonTypes.Endianness.LITTLE, Path.fromOSString("rts32earm9.lib"));
    }

    private static final Map<ICommonTypes.Endianness, IPath> LEGACY_RTS_LIBS_2 = new HashMap<ICommonTypes.Endianness, IPath>();
    static {
        LEGACY_RTS_LIBS_2.put(ICommonTypes.Endianness.BIG, Path.fromOSString("rts32.lib"));
        LEGACY_RTS_LIBS_2.put(ICommonTypes.Endianness.LITTLE, Path.fromOSString("rts32e.lib"));
    }

    public GenericARM11Device() {
        super(ID, Messages.genericARM11Device_name, Device.Type.GENERIC, ICommonTypes.DeviceVariant.ARM11, "ARM11", null);
    }

    @Override
    protected IPath doGetDefaultRuntimeSupportLibrary(ProjectAttributes context) {
        // A missing tool version or a non-TI tool chain means no default library is proposed.
        if (context.toolChain == ICommonTypes.ToolChain.TI && context.toolVersion != null) {
            // Any output format other than COFF, including ELF or no format at all, gets no
            // library.
            if (context.outputFormat != ICommonTypes.OutputFormat.COFF) {
                return null;    
            }
            else if (context.toolVersion.isOlderThan(Version.parse("3.0"))) {
                // Example: tool version 2.5 with COFF is older than 3.0 and takes this oldest
                // table; 3.5 falls to the next branch; 4.4 or later reaches the default table.
                return LEGACY_RTS_LIBS_2.get(context.endianness);
            }
            else if (context.toolVersion.isOlderThan(Version.parse("4.4"))) {
                return LEGACY_RTS_LIBS_1.get(context.endianness);
            }
            else {
                return DEFAULT_RTS_LIBS.get(context.endianness);
            }
        }
        else {
            return null;
        }
    }

    @Override
	protected List<String> doGetDefaultCompilerBuildOptions(ProjectAttributes context) {
        // A new list is built on each call and stays empty unless the TI tool chain is in use; the
        // flags are added in this order.
        List<String> options = new LinkedList<String>();
        if (context.toolChain == ICommonTypes.ToolChain.TI) {
            options.add("-mv6");
            options.add("--code_state=32");
        }
        return options;
	}
}

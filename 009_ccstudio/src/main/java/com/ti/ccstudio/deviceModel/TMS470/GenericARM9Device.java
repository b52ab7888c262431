/*
 * Describes the generic ARM9 device for the device model. The constructor registers its ID,
 * localized name, generic type and ARM9 variant. Unlike the ARM7 and ARM11 devices, it also
 * overrides the default endianness and output format. It chooses a runtime support library from
 * three endianness-keyed tables by tool version and supplies default TI compiler flags. Since the
 * default format is ELF whenever the tool supports it, doGetDefaultRuntimeSupportLibrary then
 * returns null unless COFF is chosen.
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
 * Generic ARM9 device
 *
 */
@SuppressWarnings("nls")
public class GenericARM9Device extends Device {
    public static final String ID = "com.ti.ccstudio.deviceModel.TMS470.GenericARM9Device";

    /**
     * Only BIG and LITTLE are keys here; other endianness values, including BE8 and BE32, look up
     * to null.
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

    public GenericARM9Device() {
        super(ID, Messages.genericARM9Device_name, Device.Type.GENERIC, ICommonTypes.DeviceVariant.ARM9, "ARM9", null);
    }

    @Override
    protected ICommonTypes.Endianness doGetDefaultEndianness() {
        // Little endian is the default, which selects the LITTLE entry of a library table when
        // COFF output is used.
        return ICommonTypes.Endianness.LITTLE;
    }

    @Override
    protected ICommonTypes.OutputFormat doGetDefaultOutputFormat(boolean toolSupportsElfFormat) {
        // ELF becomes the default only when the tool can produce it; otherwise null is returned.
        if (!toolSupportsElfFormat) {
            return null;
        }
        else {
            return ICommonTypes.OutputFormat.ELF;
        }
    }

    @Override
    protected IPath doGetDefaultRuntimeSupportLibrary(ProjectAttributes context) {
        // A non-TI tool chain or an unknown tool version yields no library.
        if (context.toolChain == ICommonTypes.ToolChain.TI && context.toolVersion != null) {
            if (context.outputFormat != ICommonTypes.OutputFormat.COFF) {
                return null;    
            }
            else if (context.toolVersion.isOlderThan(Version.parse("3.0"))) {
                return LEGACY_RTS_LIBS_2.get(context.endianness);
            }
            else if (context.toolVersion.isOlderThan(Version.parse("4.4"))) {
                // Example: tool version 4.0 with COFF is not older than 3.0 but older than 4.4, so
                // this table is used; 2.x would have taken the oldest table.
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
        // Built new on each call and left empty for tool chains other than TI.
        List<String> options = new LinkedList<String>();
        if (context.toolChain == ICommonTypes.ToolChain.TI) {
            options.add("-mv5e");
            options.add("--code_state=32");
        }
        return options;
	}
}

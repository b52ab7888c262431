/*
 * Builds and reads the argument map handed to project initializers, keeping each value under a
 * fixed string key so that the code filling the map and the code reading it agree on names and
 * types. createArguments fills most keys in one call, the static setters overwrite single entries
 * later, and the getters cast entries back to their expected types. The class holds no state of
 * its own; the caller's map is the shared state, so a getter returns whatever the last put stored
 * under that key.
 */
package com.ti.common.project.core.internal.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.templates.ProjectTemplateReference;

import java.util.HashMap;
import java.util.Map;

public class CTIInitializerCommand {

    /**
     * The getter and setter for a value must both use the same one of these constants; a
     * mismatched key is not an error, it just reads back as null.
     */
    private static final String ARG__OUTPUT_TYPE = "CTI.OUTPUT_TYPE"; //$NON-NLS-1$

    private static final String ARG__DEVICE_FAMILY = "CTI.DEVICE_FAMILY"; //$NON-NLS-1$

    private static final String ARG__DEVICE_VARIANT = "CTI.DEVICE_VARIANT"; //$NON-NLS-1$

    private static final String ARG__DEVICE_ID = "CTI.DEVICE_ID"; //$NON-NLS-1$

    private static final String ARG__DEVICE_PART_NUMBER = "CTI.DEVICE_PART_NUMBER"; //$NON-NLS-1$

    private static final String ARG__IS_REAL_DEVICE = "CTI.IS_REAL_DEVICE"; //$NON-NLS-1$

    private static final String ARG__ENDIANNESS = "CTI.ENDIANNESS"; //$NON-NLS-1$

    private static final String ARG__TOOL_VERSION = "CTI.TOOL_VERSION"; //$NON-NLS-1$

    private static final String ARG__TOOLCHAIN = "CTI.TOOLCHAIN"; //$NON-NLS-1$

    private static final String ARG__OUTPUT_FORMAT = "CTI.OUTPUT_FORMAT"; //$NON-NLS-1$

    private static final String ARG__PROJECT_TEMPLATE = "CTI.PROJECT_TEMPLATE"; //$NON-NLS-1$


    /**
     * Every parameter is stored even when it is null, since HashMap accepts null values; a getter
     * then returns null, the same as for a key that was never put.
     */
    public static Map<String, Object> createArguments(
            OutputTypeReference outputType,
            ICommonTypes.DeviceFamily deviceFamily,
            ICommonTypes.DeviceVariant deviceVariant,
            String deviceId,
            String devicePartNumber,
            Boolean isRealDevice,
            ICommonTypes.Endianness endianness,
            Version toolVersion,
            ICommonTypes.OutputFormat outputFormat) {

        Map<String, Object> args = new HashMap<String, Object>();

        args.put(ARG__OUTPUT_TYPE, outputType);
        args.put(ARG__DEVICE_FAMILY, deviceFamily);
        args.put(ARG__DEVICE_VARIANT, deviceVariant);
        args.put(ARG__DEVICE_ID, deviceId);
        args.put(ARG__DEVICE_PART_NUMBER, devicePartNumber);
        args.put(ARG__IS_REAL_DEVICE, isRealDevice);
        args.put(ARG__ENDIANNESS, endianness);
        args.put(ARG__TOOL_VERSION, toolVersion);
        args.put(ARG__OUTPUT_FORMAT, outputFormat);

        // The tool chain is taken from the version, so this key is absent when toolVersion is
        // null. It is not refreshed if the tool version entry is replaced later.
        if (toolVersion != null)
            args.put(ARG__TOOLCHAIN, toolVersion.toolChain);

        return args;
    }

    public static void setOutputType(OutputTypeReference outputType, Map<String, Object> args) {
        args.put(ARG__OUTPUT_TYPE, outputType);
    }

    /**
     * Each getter casts without checking, so a value of another type under the key throws
     * ClassCastException, while a missing key gives null.
     */
    public static OutputTypeReference getOutputType(Map<String, ?> args) {
        return (OutputTypeReference) args.get(ARG__OUTPUT_TYPE);
    }

    public static ICommonTypes.DeviceFamily getDeviceFamily(Map<String, ?> args) {
        return (ICommonTypes.DeviceFamily) args.get(ARG__DEVICE_FAMILY);
    }

    public static ICommonTypes.DeviceVariant getDeviceVariant(Map<String, ?> args) {
        return (ICommonTypes.DeviceVariant) args.get(ARG__DEVICE_VARIANT);
    }

    public static String getDeviceId(Map<String, ?> args) {
        return (String) args.get(ARG__DEVICE_ID);
    }

    public static String getDevicePartNumber(Map<String, ?> args) {
        return (String) args.get(ARG__DEVICE_PART_NUMBER);
    }

    public static boolean isRealDevice(Map<String, ?> args) {
        // A missing or null entry reads as false. With createArguments(..., null, ...) for
        // isRealDevice, the result is false rather than a NullPointerException from unboxing.
        Object isRealDevice = args.get(ARG__IS_REAL_DEVICE);
        if (isRealDevice == null)
            return false;
        return ((Boolean) isRealDevice).booleanValue();
    }

    public static ICommonTypes.Endianness getEndianness(Map<String, ?> args) {
        return (ICommonTypes.Endianness) args.get(ARG__ENDIANNESS);
    }

    public static void setEndianness(ICommonTypes.Endianness endianness, Map<String, Object> args) {
        args.put(ARG__ENDIANNESS, endianness);
    }

    public static Version getToolVersion(Map<String, ?> args) {
        return (Version) args.get(ARG__TOOL_VERSION);
    }

    /**
     * This entry is written only by createArguments, so it reflects the tool version passed there.
     */
    public static ICommonTypes.ToolChain getToolChain(Map<String, ?> args) {
        return (ICommonTypes.ToolChain) args.get(ARG__TOOLCHAIN);
    }

    public static ICommonTypes.OutputFormat getOutputFormat(Map<String, ?> args) {
        return (ICommonTypes.OutputFormat) args.get(ARG__OUTPUT_FORMAT);
    }

    public static void setOutputFormat(ICommonTypes.OutputFormat outputFormat, Map<String, Object> args) {
        args.put(ARG__OUTPUT_FORMAT, outputFormat);
    }

    /**
     * createArguments leaves this key out, so this reads null until setProjectTemplate stores a
     * template.
     */
    public static ProjectTemplateReference getProjectTemplate(Map<String, ?> args) {
        return (ProjectTemplateReference) args.get(ARG__PROJECT_TEMPLATE);
    }

    public static void setProjectTemplate(ProjectTemplateReference template, Map<String, Object> args) {
        args.put(ARG__PROJECT_TEMPLATE, template);
    }
}

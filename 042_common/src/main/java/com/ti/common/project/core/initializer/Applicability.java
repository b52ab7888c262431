package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;

/**
 * A collection of build configuration properties that identify a set of target devices, tool
 * versions, output types, etc. For any given project configuration, a specific Applicability
 * instance can report whether it applies to that configuration or not.
 */
public class Applicability extends BaseProjectAttributes {

    /**
     * An Applicability instance that always matches a given project.
     */
    public static final Applicability ALWAYS = new Applicability(null, null, null);

    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs a new Applicability that matches settings on a given project configuration.
     * Arguments that are <code>null</code> do not contribute to the matching algorithm.
     * 
     * @param endianness
     *        The desired endianness of the project configuration (or null)
     * @param toolChain
     *        the name of the compiler toolchain (or null)
     * @param outputFormat
     *        the desired output format of the project configuration (or null)
     */
    public Applicability(ICommonTypes.Endianness endianness, ICommonTypes.ToolChain toolChain, ICommonTypes.OutputFormat outputFormat) {
        // Delegates with no device family, variant or id, so only endianness, tool chain and
        // output format take part in matching.
        this(null, null, null, endianness, toolChain, outputFormat);
    }

    /**
     * Constructs a new Applicability that matches settings on a given project configuration.
     * Arguments that are <code>null</code> do not contribute to the matching algorithm.
     * 
     * @param deviceFamily
     *        the name of a device family (or null)
     * @param deviceVariant
     *        the name of a device variant (or null)
     * @param deviceId
     *        a regular expression matched against the device name (or null)
     * @param endianness
     *        The desired endianness of the project configuration (or null)
     * @param toolChain
     *        the name of the compiler toolchain (or null)
     * @param outputFormat
     *        the desired output format of the project configuration (or null)
     */
    public Applicability(ICommonTypes.DeviceFamily deviceFamily, ICommonTypes.DeviceVariant deviceVariant, String deviceId, ICommonTypes.Endianness endianness,
            ICommonTypes.ToolChain toolChain, ICommonTypes.OutputFormat outputFormat) {
        // Output type is always passed as null here, so the output type check in matches() never
        // rejects a configuration; part number, real-device flag and device properties do not take
        // part in matching.
        super(null, deviceFamily, deviceVariant, deviceId, null, null, endianness, toolChain, outputFormat, null);
    }

    /**
     * Returns <code>true</code> if the given project configuration matches with this Applicability,
     * <code>false</code> otherwise. A match occurs if the given attributes have the same values as
     * the equivalent set by this instance. For example, if this instance's endianness is le and the
     * given configuration's endianness is le, the configuration matches. If that configuration's
     * endianness is be, the configuration does not match.
     * <p>
     * Any attributes that are <code>null</code> for this instance is considered a "wild card" and
     * will always match the given configuration. For example, if this instance has a device type of
     * "C64x+" and an endianness of <code>null</code>, any project that uses the "C64x+" device will
     * match irrespective of the project's endianness.
     * 
     * @param context
     *        the attributes of a project configuration
     * @return <code>true</code> if the given project attributes match this instance,
     *         <code>false</code> otherwise.
     * 
     * @see ProjectAttributes
     */
    public boolean matches(ProjectAttributes context) {
        // A null context is used by projects that do not have applicability context, and
        // thus always match
        if (context == null) {
            // Returns true before any field is read, so a null context matches even a fully
            // specified instance.
            return true;
        }

        // Match each of the given set of attributes
        if ((outputType != null) && (outputType != context.outputType)) {
            return false;
        }
        // Each check below treats a null field of this instance as a wild card; enum values are
        // compared by identity.
        if ((deviceFamily != null) && (deviceFamily != context.deviceFamily)) {
            return false;
        }
        if ((deviceVariant != null) && (deviceVariant != context.deviceVariant)) {
            return false;
        }
        // NOT_SET is compared by identity, so even an empty deviceId passed by a caller still acts
        // as a pattern; an empty pattern matches only a context whose deviceId is empty. The
        // pattern must match the whole context device name, not a substring.
        if ((deviceId != NOT_SET) && !context.deviceId.matches(deviceId)) {
            return false;
        }
        if ((endianness != null) && (endianness != context.endianness)) {
            return false;
        }
        if ((toolChain != null) && (toolChain != context.toolChain)) {
            return false;
        }
        if ((outputFormat != null) && (outputFormat != context.outputFormat)) {
            return false;
        }

        // Reached only when every attribute set on this instance agrees with the context.
        return true;
    }
}

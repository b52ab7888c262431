package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;

import java.util.HashMap;
import java.util.Map;

/**
 * A base class containing all the properties we solicit users for when creating a new project.
 * These properties can also be used by users as applicability criteria before applying
 * settings to a project configuration.
 */
abstract class BaseProjectAttributes {

    // ---------------------------------------------------------------------------------------------
    // CLASS
    // ---------------------------------------------------------------------------------------------

    /** Symbolic constant used to represent that an attribute is not set. */
    protected static final String NOT_SET = new String();

    // ---------------------------------------------------------------------------------------------
    // ATTRIBUTES
    // ---------------------------------------------------------------------------------------------

    public final OutputType outputType;
    public final ICommonTypes.DeviceFamily deviceFamily;
    public final ICommonTypes.DeviceVariant deviceVariant;
    /** The device's full name (ex: TMS320C6748). */
    public final String deviceId;
    /** The device's part number (ex: A313) */
    public final String devicePartNumber;
    public final Boolean isDeviceReal;
    public final ICommonTypes.Endianness endianness;
    public final ICommonTypes.ToolChain toolChain;
    public final ICommonTypes.OutputFormat outputFormat;
    public final Map<String, String> deviceProperties;

    // ---------------------------------------------------------------------------------------------
    // LIFECYCLE
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs a new instance with the given values.
     * 
     * @param outputType
     *        the desired output type of the project configuration (or <code>null</code>)
     * @param deviceFamily
     *        the device family (or <code>null</code>)
     * @param deviceVariant
     *        the device variant (or <code>null</code>)
     * @param deviceId
     *        The device's full name (or null)
     * @param devicePartNumber
     *        The device's part number (or null)
     * @param isRealDevice
     *        The device's simulator vs. device boolean (or null)
     * @param endianness
     *        the desired endianness of the project configuration (or <code>null</code>)
     * @param toolChain
     *        the desired tool chain of the project configuration (or <code>null</code>)
     * @param outputFormat
     *        the desired output format of the project configuration (or <code>null</code>)
     * @param deviceProperties
     *        Map of device properties (or null)
     */
    protected BaseProjectAttributes(OutputType outputType, ICommonTypes.DeviceFamily deviceFamily, ICommonTypes.DeviceVariant deviceVariant, String deviceId,
            String devicePartNumber, Boolean isRealDevice, ICommonTypes.Endianness endianness, ICommonTypes.ToolChain toolChain,
            ICommonTypes.OutputFormat outputFormat, Map<String, String> deviceProperties) {
        this.outputType = outputType;
        this.deviceFamily = deviceFamily;
        this.deviceVariant = deviceVariant;
        // A null id is replaced by the NOT_SET instance so deviceId is never null; code elsewhere
        // tells "not given" apart from a real empty id by comparing references against NOT_SET.
        this.deviceId = (deviceId != null) ? deviceId : NOT_SET;
        this.devicePartNumber = devicePartNumber;
        this.isDeviceReal = isRealDevice;
        this.endianness = endianness;
        this.toolChain = toolChain;
        this.outputFormat = outputFormat;

        // Copy over the device properties, if any
        this.deviceProperties = new HashMap<String, String>();
        // The map is always allocated and filled by copy, so it is never null and later changes to
        // the caller's map do not show up here.
        if (deviceProperties != null) {
            this.deviceProperties.putAll(deviceProperties);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // SUPPORT
    // ---------------------------------------------------------------------------------------------

    /**
     * Returns <code>true</code> if the given object is an instance of BaseProjectAttributes and has
     * exactly the same data values as this instance, <code>false</code> otherwise.
     * 
     * @param obj
     *        another object instance, which can be <code>null</code>.
     */
    @Override
    public boolean equals(Object obj) {
        // Reflexive
        if (obj == this) {
            return true;
        }

        // Sanity checks
        if (obj == null) {
            return false;
        }
        // Exact class comparison keeps equals symmetric between subclasses; an Applicability never
        // equals a ProjectAttributes with the same values.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        // Compare data members
        BaseProjectAttributes other = (BaseProjectAttributes) obj;
        if (this.outputType != other.outputType) {
            return false;
        }
        if (this.deviceFamily != other.deviceFamily) {
            return false;
        }
        if (this.deviceVariant != other.deviceVariant) {
            return false;
        }
        // Safe to dereference because the constructor never leaves deviceId null. Part number,
        // real-device flag and device properties do not take part in equality.
        if (!this.deviceId.equals(other.deviceId)) {
            return false;
        }
        if (this.endianness != other.endianness) {
            return false;
        }
        if (this.toolChain != other.toolChain) {
            return false;
        }
        if (this.outputFormat != other.outputFormat) {
            return false;
        }

        // Everything checks out
        return true;
    }

    /**
     * Returns a hash code value for the object, which is based on the data fields. This default
     * implementation allows this class to be stored and compared in Java collections.
     */
    @Override
    public int hashCode() {
        // Fields are combined by XOR, so hashCode uses exactly the fields equals compares and
        // equal instances get equal hashes.
        int hash = 0x000D;

        if (this.outputType != null) {
            hash ^= this.outputType.hashCode();
        }
        if (this.deviceFamily != null) {
            hash ^= this.deviceFamily.hashCode();
        }
        if (this.deviceVariant != null) {
            hash ^= this.deviceVariant.hashCode();
        }
        // Skipped only for the NOT_SET instance itself; an empty id given explicitly still
        // contributes its hash, zero, leaving the result unchanged.
        if (this.deviceId != NOT_SET) {
            hash ^= this.deviceId.hashCode();
        }
        if (this.endianness != null) {
            hash ^= this.endianness.hashCode();
        }
        if (this.toolChain != null) {
            hash ^= this.toolChain.hashCode();
        }
        if (this.outputFormat != null) {
            hash ^= this.outputFormat.hashCode();
        }

        return hash;
    }
}

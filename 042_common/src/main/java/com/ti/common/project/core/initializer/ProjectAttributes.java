package com.ti.common.project.core.initializer;

import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.CommonProjectCorePlugin;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

/**
 * A collection of attributes on a given project configuration. These attributes can be inspected
 * to find the core features of a given project.
 * <p>
 * For example, to obtain the selected output type, tool chain, and endianness for a given build
 * configuration, this code might be used:
 * <pre>
 * IConfiguration cfg = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
 * ProjectAttributes pa = ProjectAttributes.createFrom(cfg);
 * OutputType outputType = pa.outputType;
 * ToolChain toolChain = pa.toolChain;
 * Endianness endianness = pa.endianness;
 * </pre>
 */
public class ProjectAttributes extends BaseProjectAttributes {

    // ---------------------------------------------------------------------------------------------
    // CONSTANTS
    // ---------------------------------------------------------------------------------------------

    /**
     * These MACRO_ constants can be used to look up, or define in the values of, specific entries
     * that will get resolved to the configuration's respective attributes.
     * <p>
     * The "_lc" version of the macro ensures that the text is in all lowercase when sent back.
     */
    public static final String MACRO__DEVICE_FAMILY = "$DeviceFamily$"; //$NON-NLS-1$
    /**
     * Each macro is a token enclosed in '$' characters, as resolveMacros(String) requires to find
     * it.
     */
    public static final String MACRO__DEVICE_FAMILY__LC = "$DeviceFamily_lc$"; //$NON-NLS-1$
    public static final String MACRO__DEVICE_VARIANT = "$DeviceVariant$"; //$NON-NLS-1$
    public static final String MACRO__DEVICE_VARIANT__LC = "$DeviceVariant_lc$"; //$NON-NLS-1$
    /** Expands to the device's part number */
    public static final String MACRO__DEVICE_ID = "$DeviceId$"; //$NON-NLS-1$
    public static final String MACRO__DEVICE_ID__LC = "$DeviceId_lc$"; //$NON-NLS-1$
    public static final String MACRO__ENDIANNESS = "$Endianness$"; //$NON-NLS-1$
    public static final String MACRO__TOOLCHAIN = "$ToolChain$"; //$NON-NLS-1$
    public static final String MACRO__OUTPUT_TYPE = "$OutputType$"; //$NON-NLS-1$
    public static final String MACRO__OUTPUT_FORMAT = "$OutputFormat$"; //$NON-NLS-1$

    // ---------------------------------------------------------------------------------------------
    // ATTRIBUTES
    // ---------------------------------------------------------------------------------------------

    public final Version toolVersion;

    /**
     * **INTERNAL ONLY**
     * If the project being created has companion projects, holds a list of names for those slave
     * projects. Set to null if the project does not have any companion projects.
     * <p>
     * THIS FIELD IS NOT INTENDED FOR CUSTOM INITIALIZERS.
     */
    public Set<String> createSlaveProjects;

    /** 
     * **INTERNAL ONLY**
     * If true then the default device settings should be ignored.
     * <p>
     * THIS FIELD IS NOT INTENDED FOR CUSTOM INITIALIZERS.
     */
    public boolean ignoreDefaultDeviceSettings;

    /**
     * Filled once in the constructor and never changed afterwards; a macro whose attribute is null
     * is left out and so stays unresolved in text.
     */
    private final Map<String, String> macros = new HashMap<String, String>();

    // ---------------------------------------------------------------------------------------------
    // FACTORY METHODS
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs a new ProjectAttributes instance that obtains its values from the given managed
     * build configuration. If the project does not have those attributes, then null fields are
     * left for the missing ones.
     * 
     * @param configuration
     *        a managed build configuration instance
     * 
     * @return a new instance of ProjectAttributes
     */
    public static ProjectAttributes createFrom(IConfiguration configuration) {
        return CommonProjectCorePlugin.getDefault().getDelegateFactory().createProjectAttributes(configuration);
    }

    /**
     * For internal use only. Creates a new ProjectAttributes instance that obtains its values from
     * the given initializer command. If the attributes are not found in this command, then null
     * fields are left for the missing ones.
     * 
     * @param initializerCommand
     *        a map conforming to the initializer-command schema from the common-initializers
     *        extension point
     * 
     * @return a new instance of ProjectAttributes
     */
    public static ProjectAttributes createFrom(Map<String, ?> initializerCommand) {
        return CommonProjectCorePlugin.getDefault().getDelegateFactory().createProjectAttributes(initializerCommand);
    }

    // ---------------------------------------------------------------------------------------------
    // LIFECYCLE
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructs a new instance with a complete copy of the given values.
     * 
     * @param outputType
     *        the desired output type of the project configuration
     * @param deviceFamily
     *        the device family
     * @param deviceVariant
     *        the device variant
     * @param deviceId
     *        The device's full name (or null)
     * @param devicePartNumber
     *        The device's part number (or null)
     * @param isRealDevice
     *        The device's simulator vs. device boolean (or null)
     * @param toolVersion
     *        the selected version tool chain of the project configuration
     * @param endianness
     *        the desired endianness of the project configuration
     * @param outputFormat
     *        the desired output format of the project configuration
     * @param deviceProperties
     *        Map of device properties (or null)
     */
    public ProjectAttributes(OutputType outputType, ICommonTypes.DeviceFamily deviceFamily, ICommonTypes.DeviceVariant deviceVariant, String deviceId,
            String devicePartNumber, Boolean isRealDevice, ICommonTypes.Endianness endianness, Version toolVersion, ICommonTypes.OutputFormat outputFormat,
            Map<String, String> deviceProperties) {
        super(outputType, deviceFamily, deviceVariant, deviceId, devicePartNumber, isRealDevice, endianness,
                ((toolVersion != null) ? toolVersion.toolChain : null), outputFormat, deviceProperties);
        // The tool chain is taken from toolVersion, so with a null version toolChain is null and
        // no $ToolChain$ macro is defined.
        this.toolVersion = toolVersion;

        if (this.deviceFamily != null) {
            this.macros.put(MACRO__DEVICE_FAMILY, this.deviceFamily.toString());
            // Locale.ENGLISH keeps the lowercase form the same whatever the default locale is.
            this.macros.put(MACRO__DEVICE_FAMILY__LC, this.deviceFamily.toString().toLowerCase(Locale.ENGLISH));
        }
        if (this.deviceVariant != null) {
            this.macros.put(MACRO__DEVICE_VARIANT, this.deviceVariant.toString());
            this.macros.put(MACRO__DEVICE_VARIANT__LC, this.deviceVariant.toString().toLowerCase(Locale.ENGLISH));
        }
        // $DeviceId$ expands to the part number, not to the deviceId field.
        if (this.devicePartNumber != null) {
            this.macros.put(MACRO__DEVICE_ID, this.devicePartNumber);
            this.macros.put(MACRO__DEVICE_ID__LC, this.devicePartNumber.toLowerCase(Locale.ENGLISH));
        }
        if (this.outputType != null) {
            this.macros.put(MACRO__OUTPUT_TYPE, this.outputType.toString());
        }
        if (this.endianness != null) {
            this.macros.put(MACRO__ENDIANNESS, this.endianness.toString());
        }
        if (this.toolChain != null) {
            this.macros.put(MACRO__TOOLCHAIN, this.toolChain.toString());
        }
        if (this.outputFormat != null) {
            this.macros.put(MACRO__OUTPUT_FORMAT, this.outputFormat.toString());
        }
    }

    /**
     * A convenience factory method that constructs an instance from the given set of objects.
     * 
     * @param endianness
     *        the desired endianness of the project configuration
     * @param tv
     *        the version of the selected tool chain
     * @param outputFormat
     *        the desired output format of the project configuration
     * 
     * @return a new instance of ProjectAttributes
     */
    public static ProjectAttributes createPartial(ICommonTypes.Endianness endianness, Version tv, ICommonTypes.OutputFormat outputFormat) {
        // Only endianness, tool version and output format are set; all device fields stay null and
        // deviceId becomes NOT_SET.
        return new ProjectAttributes(null, null, null, null, null, null, endianness, tv, outputFormat, null);
    }

    // ---------------------------------------------------------------------------------------------
    // IMPLEMENTATION
    // ---------------------------------------------------------------------------------------------

    /**
     * Resolves a set of predefined macros found in the given object to the values for this class
     * instance.
     * <p>
     * See the MACRO_ constants from this class for those supported by this implementation.
     * 
     * @param path
     *        the text to process for macros
     * 
     * @return a new IPath with all the macros resolved (if any are found)
     */
    public IPath resolveMacros(IPath path) {
        // The field is initialized at declaration and never reassigned, so this check never
        // returns early.
        if (this.macros == null) {
            return path;
        }
        if (path == null) {
            return null;
        }

        // The path is converted to OS form and back, so separators in the result follow the
        // current platform.
        String osStr = path.toOSString();

        String result = resolveMacros(osStr);

        return Path.fromOSString(result);
    }

    /**
     * Resolves a set of predefined macros found in the given object to the values for this class
     * instance.
     * <p>
     * See the MACRO_ constants from this class for those supported by this implementation.
     * 
     * @param uri
     *        the text to process for macros
     * 
     * @return a new URI with all the macros resolved (if any are found)
     */
    public URI resolveMacros(URI uri) {
        if (this.macros == null) {
            return uri;
        }
        if (uri == null) {
            return null;
        }

        // The URI is decoded before resolving, so encoded '$' characters are resolved too; the
        // result is re-parsed by asURI.
        String str = URIUtil.toUnencodedString(uri);

        String result = resolveMacros(str);

        return CTIProjectCoreUtils.asURI(result);
    }

    /**
     * Resolves a set of predefined macros found in the given object to the values for this class
     * instance.
     * <p>
     * See the MACRO_ constants from this class for those supported by this implementation.
     * 
     * @param value
     *        the text to process for macros
     * 
     * @return a new String with all the macros resolved (if any are found)
     */
    public String resolveMacros(String value) {
        if (this.macros == null) {
            return value;
        }
        if (value == null) {
            return null;
        }

        // If there is a leading macro, resolve it
        String macro = null;

        // Find the first macro marker
        int start = value.indexOf('$');
        // A lone '$' with no closing '$' leaves the rest of the text as it is.
        if (start == -1) {
            return value; // If no macros, just return
        }

        // Find the end macro marker
        int end = value.indexOf('$', start + 1);
        if (end == -1) {
            return value; // If no macros, just return
        }

        // String up until $ should be left as is.
        String left = value.substring(0, start);
        // Grab the macro itself.
        macro = value.substring(start, end + 1);
        // The rightside we will process next
        String right = value.substring(end + 1);

        // Resolve the macro, or use macro as-is.
        String resolution = this.macros.get(macro);
        // Unknown tokens are kept verbatim, with both '$' characters, so text such as "$Foo$bar"
        // is not lost.
        if (resolution == null) {
            resolution = macro;
        }

        // Only the text after the closing '$' is scanned again, so a substituted value is never
        // expanded twice; for example "a$DeviceFamily$b$X$" with family C6000 gives "aC6000b$X$".
        return left + resolution + resolveMacros(right);
    }

    /**
     * Returns <code>true</code> if all data members of this instance are equivalent to the given
     * object, <code>false</code> otherwise.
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

        // Compare base classes first
        if (!super.equals(obj)) {
            return false;
        }

        // Is the same class?
        if (!(obj instanceof ProjectAttributes)) {
            return false;
        }

        // Compare data members
        ProjectAttributes other = (ProjectAttributes) obj;
        if (!areEqual(this.toolVersion, other.toolVersion)) {
            return false;
        }
        if (!areEqual(this.createSlaveProjects, other.createSlaveProjects)) {
            return false;
        }
        if (this.ignoreDefaultDeviceSettings != other.ignoreDefaultDeviceSettings) {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash code value for the object, which is based on the data fields. This default
     * implementation allows this class to be stored and compared in Java collections.
     */
    @Override
    public int hashCode() {
        int hash = super.hashCode();

        if (this.toolVersion != null) {
            hash ^= this.toolVersion.hashCode();
        }
        if (this.createSlaveProjects != null) {
            hash ^= this.createSlaveProjects.hashCode();
        }
        // Two distinct constants keep the boolean in the hash even when all other fields are null.
        hash ^= (this.ignoreDefaultDeviceSettings) ? 0x04CF : 0x04D5;

        return hash;
    }

    /**
     * Returns <code>true</code> if the first object is equal to the second object, and
     * <code>false</code> otherwise. This method compares two potentially <code>null</code> objects,
     * which allows this method to be used by all the other equals() methods.
     * 
     * @param o1
     *        an object or <code>null</code>
     * @param o2
     *        an object or <code>null</code>
     */
    private static boolean areEqual(Object o1, Object o2) {
        // True when both are null; otherwise delegates to equals of the non-null first object.
        return (o1 != null) ? o1.equals(o2) : o1 == o2;
    }

}

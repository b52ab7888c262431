package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.common.core.ICommonTypes;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ICDescriptor;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for extracting project settings from legacy projects. These settings
 * are needed to properly migrate legacy projects to version 2 configurations, which store much
 * more information.
 */
@SuppressWarnings("nls")
public class LegacyProjectSettings {
    /**
     * Legacy option name in the legacy tool-chain based on ISA family.
     */
    private static final String LGOPT__CPU_FAMILY = "cpuFamily";

    /**
     * Legacy option name to extract device setting from the project. Device preference is
     * partitioned among ISA tool-chains, which is why this option name has to be prepended with a
     * processor family name.
     */
    private static final String LGOPT__DEVICE = ".devicePreference";

    /**
     * Legacy option name to extract endianness setting from the project. Endianness preference is
     * partitioned among ISA tool-chains, which is why this option name has to be prepended with a
     * processor family name.
     */
    private static final String LGOPT__ENDIANNESS = ".endianPreference";

    /**
     * Determines whether the given project is a version 2 project or not.
     * 
     * @param project The project to examine.
     * @return <code>true</code> if the project is version 2, <code>false</code> otherwise.
     */
    public static boolean isV2(IProject project) {
        // A missing family yields the key "null.devicePreference", which is looked up like any
        // other and normally finds nothing, so the project reports as not version 2.
        return getData(getISAFamily(project) + LGOPT__DEVICE, project) != null;
    }

    /**
     * Extracts the ISA family for which the project was made using the legacy (v1.X) wizard.
     * 
     * @param project The project to search.
     * @return The ID of the ISA family that the project used to target.
     */
    public static String getISAFamily(IProject project) {
        return getData(LGOPT__CPU_FAMILY, project);
    }

    /**
     * Extracts the device setting from the project.
     * 
     * @param project The project to search.
     * @return The ID of the most likely device setting in the project.
     */
    public static String getDevice(IProject project) {
        // The legacy per-family setting wins; the version 2 setting is consulted only when no
        // legacy device value is stored.
        String device = getData(getISAFamily(project) + LGOPT__DEVICE, project);
        if (device != null) {
            return device;
        }

        return CCSProjectSettings.getDevice(project);
    }

    /**
     * Retrieves the device object that the project is built to support.
     * <p>
     * <i>Note:</i> An example usage for the discrete type may be to determine the type of linker
     * command file that is appropriate for the project.
     * 
     * @param project The project to search.
     * @return The most appropriate device configuration for the project, or <code>null</code> if
     *         the selected device is invalid, no setting was found. or a device type could not be
     *         resolved.
     */
    public static Device getDeviceConfiguration(IProject project) {
        String deviceName = getDevice(project);
        if (deviceName == null) {
            return null;
        }

        return Device.getInstance(deviceName);
    }

    /**
     * Extracts the endianness setting from the project.
     * 
     * @param project The project to search.
     * @return The most likely endianness setting in the project.
     */
    public static ICommonTypes.Endianness getEndianness(IProject project) {
        // Same precedence as the device lookup: a stored legacy endianness string is parsed first,
        // and the version 2 setting is only the fallback.
        String endianness = getData(getISAFamily(project) + LGOPT__ENDIANNESS, project);
        if (endianness != null) {
            return ICommonTypes.Endianness.fromString(endianness);
        }

        return CCSProjectSettings.getEndianness(project);
    }

    /**
     * Extracts the path to the linker command file configured in the project.
     * <p>
     * <h1>Note</h1>: This function is exposed mostly for v1.X compatibility reasons. V2 offers a
     * better way for dealing with linker command files.
     * 
     * @param project The project to search.
     * @return The linker command file applied to the project, or <code>null</code> if a linker
     *         command file was not detected.
     */
    public static IPath getLinkerCommandFile(IProject project) {
        return CCSProjectSettings.getLinkerCommandFile(project);
    }

    /**
     * Extracts the path to the RTS library configured in the project.
     * <p>
     * <h1>Note</h1>: This function is exposed mostly for v1.X compatibility reasons. V2 offers a
     * better way for dealing with libraries.
     * 
     * @param project The project to search.
     * @return The RTS library applied to the project, or <code>null</code> if no RTS library was
     *         detected.
     */
    public static IPath getRTSLibrary(IProject project) {
        return CCSProjectSettings.getRTSLibrary(project);
    }

    /**
     * The same id names the storage module, the element tag and the attribute, so a value is read
     * only from <id id="..."/> inside the project data for id. Any missing piece, or a
     * CoreException, yields null rather than an error.
     */
    private static String getData(String id, IProject project) {
        try {
            // Passing false avoids creating a descriptor for projects that have none, so a project
            // without C data simply yields null.
            ICDescriptor descriptor = CCorePlugin.getDefault().getCProjectDescription(project, false);
            if (descriptor == null) {
                return null;
            }

            Element dat = descriptor.getProjectData(id);
            if (dat == null) {
                return null;
            }

            NodeList nl = dat.getElementsByTagName(id);
            if (nl != null && nl.getLength() > 0) {
                // Only the first matching element counts; later duplicates are ignored.
                Element e = (Element) nl.item(0);
                Node attribute = e.getAttributeNode(id);
                if (attribute != null) {
                    return attribute.getNodeValue();
                }
            }
        } catch (CoreException e) {}

        return null;
    }
}

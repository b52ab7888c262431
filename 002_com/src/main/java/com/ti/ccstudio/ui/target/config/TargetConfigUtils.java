/*
 * Translates the element-type strings found in target configuration data into ConfigElementType
 * values. It also maps each type to the image key and plural display name the UI uses for it. Both
 * lookup tables are filled once by the static initializer and only read afterwards. Every lookup
 * returns null for a null or unmapped type or string, and getImage and getImageDescriptor pass the
 * resolved image key on to CCStudioUIImages.
 */
package com.ti.ccstudio.ui.target.config;

import com.ti.ccstudio.core.target.config.ConfigElementType;
import com.ti.ccstudio.ui.CCStudioUIImages;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class TargetConfigUtils {

    /**
     * Display data for one type: the key under which CCStudioUIImages holds its icon, and its
     * plural label.
     */
    static class ConfigTypeData {
        String imageName;
        String namePlural;

        ConfigTypeData(String iconName, String namePlural) {
            this.imageName = iconName;
            this.namePlural = namePlural;
        }
    }

    /**
     * Keys are exact, case-sensitive strings, so "cpu" resolves but "CPU" does not.
     */
    private static HashMap<String, ConfigElementType> xmlDescriptionToTypeMap =
            new HashMap<String, ConfigElementType>();

    /**
     * Every type registered in xmlDescriptionToTypeMap also has an entry here. A type obtained
     * from getTypeFromDBDescription therefore always yields an image key and a plural name.
     */
    private static HashMap<ConfigElementType, ConfigTypeData> typeDataMap =
            new HashMap<ConfigElementType, ConfigTypeData>();

    static {
        xmlDescriptionToTypeMap.put("connection",
                ConfigElementType.CONNECTION);
        xmlDescriptionToTypeMap.put("cpu", ConfigElementType.CPU);
        xmlDescriptionToTypeMap.put("board", ConfigElementType.BOARD);
        xmlDescriptionToTypeMap.put("device", ConfigElementType.DEVICE);
        xmlDescriptionToTypeMap.put("router", ConfigElementType.ROUTER);
        xmlDescriptionToTypeMap.put("subpath", ConfigElementType.SUBPATH);
        // The string "bypass" maps to BYPASSED_CPU, while "bypass_router" maps separately to
        // BYPASSED_ROUTER.
        xmlDescriptionToTypeMap.put("bypass", ConfigElementType.BYPASSED_CPU);
        xmlDescriptionToTypeMap.put("bypass_router",
                ConfigElementType.BYPASSED_ROUTER);
        xmlDescriptionToTypeMap.put("nondebug",
                ConfigElementType.NON_DEBUG_CPU);
        xmlDescriptionToTypeMap.put("nodriver", ConfigElementType.NO_DRIVER);
        xmlDescriptionToTypeMap.put("system", ConfigElementType.SYSTEM);

        typeDataMap.put(ConfigElementType.SYSTEM, new ConfigTypeData(
                "IMG_OBJ_SYSTEM", "Systems"));
        typeDataMap.put(ConfigElementType.CONNECTION, new ConfigTypeData(
                "IMG_OBJ_CONNECTION", "Connections"));
        typeDataMap.put(ConfigElementType.BOARD, new ConfigTypeData(
                "IMG_OBJ_BOARD", "Boards"));
        typeDataMap.put(ConfigElementType.DEVICE, new ConfigTypeData(
                "IMG_OBJ_DEVICE", "Devices"));
        typeDataMap.put(ConfigElementType.ROUTER, new ConfigTypeData(
                "IMG_OBJ_ROUTER", "Routers"));
        typeDataMap.put(ConfigElementType.SUBPATH, new ConfigTypeData(
                "IMG_OBJ_SUBPATH", "Subpaths"));
        typeDataMap.put(ConfigElementType.CPU, new ConfigTypeData(
                "IMG_OBJ_CPU", "CPUs"));
        typeDataMap.put(ConfigElementType.NON_DEBUG_CPU, new ConfigTypeData(
                "IMG_OBJ_NONDEBUG_CPU",
                "Non Debuggable Devices"));
        typeDataMap.put(ConfigElementType.BYPASSED_CPU,
                new ConfigTypeData("IMG_OBJ_BYPASS",
                        "Bypassed CPUs"));
        typeDataMap.put(ConfigElementType.BYPASSED_ROUTER,
                new ConfigTypeData("IMG_OBJ_BYPASS_ROUTER",
                        "Bypassed Routers"));
        typeDataMap.put(ConfigElementType.NO_DRIVER,
                new ConfigTypeData("IMG_OBJ_NODRIVER",
                        "Non Debuggable CPUs"));
    }

    public static ConfigElementType getTypeFromDBDescription(
            String xmlDescription) {
        // Returns null for an unknown description; a HashMap lookup with a null key also just
        // returns null here.
        return xmlDescriptionToTypeMap.get(xmlDescription);
    }

    private static String getImageName(ConfigElementType elementType) {
        if (elementType == null) {
            return null;
        }

        ConfigTypeData data = typeDataMap.get(elementType);
        if (data == null) {
            return null;
        }

        return data.imageName;
    }

    public static Image getImage(ConfigElementType elementType) {
        // For a null or unmapped type, the image name passed on is null.
        return CCStudioUIImages.getImage(getImageName(elementType));
    }

    public static ImageDescriptor getImageDescriptor(
            ConfigElementType elementType) {
        return CCStudioUIImages.getImageDescriptor(getImageName(elementType));
    }

    /**
     * Applies the same two null guards as getImageName but returns the plural label, for example
     * "CPUs" for ConfigElementType.CPU.
     */
    public static String getNamePlural(ConfigElementType elementType) {
        if (elementType == null) {
            return null;
        }

        ConfigTypeData data = typeDataMap.get(elementType);
        if (data == null) {
            return null;
        }

        return data.namePlural;
    }

}

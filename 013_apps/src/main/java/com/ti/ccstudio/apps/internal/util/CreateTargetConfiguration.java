package com.ti.ccstudio.apps.internal.util;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Headless application that creates a Target Configuration file for a device and connection.
 */
public class CreateTargetConfiguration extends BaseHeadlessApp
{
    /**
     * The App ID that is used to call this headless application.
     */
    public static final String APP_ID = "com.ti.ccstudio.apps.createTargetConfiguration"; //$NON-NLS-1$

    /*
     * Arguments that are parsed by the headless application.
     */
    private static final String ARG__DEVICE = "-ccs.device"; //$NON-NLS-1$
    private static final String ARG__CONNECTION = "-ccs.connection"; //$NON-NLS-1$
    private static final String ARG__SAVE_AS = "-ccs.saveAs"; //$NON-NLS-1$

    /*
     * Arguments Usage.
     */
    private static final String[] ARG_USAGE = { MessageFormat.format("{0} [{1} {2}]", ARG__DEVICE, ARG__CONNECTION, ARG__SAVE_AS) }; //$NON-NLS-1$

    /*
     * Arguments Listing.
     */
    private static final String[] ARG_LISTING = { ARG__DEVICE + " \"<arg>\"", //$NON-NLS-1$
                                                "\t" + UtilAppsMessages.createTargetConfiguration_arg_device, //$NON-NLS-1$
                                                "\t", //$NON-NLS-1$
                                                ARG__CONNECTION + " \"<arg>\"", //$NON-NLS-1$
                                                "\t" + UtilAppsMessages.createTargetConfiguration_arg_connection, //$NON-NLS-1$
                                                "\t", //$NON-NLS-1$
                                                ARG__SAVE_AS + " \"< file>\"", //$NON-NLS-1$
                                                "\t" + UtilAppsMessages.createTargetConfiguration_arg_saveAs, //$NON-NLS-1$
                                              };

    /*
     * Argument values.
     */

    private String arg_device;

    private String arg_connection;

    private IPath arg_saveAs;

    @Override
    protected void doRun() throws CoreException
    {
        /*
         * Find the RealDevice based on "arg_device".
         */
        Device device = findDevice(arg_device);
        if (device == null)
        {
            printError(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_deviceNotFound, arg_device));
            return;
        }
        else if (device.isReal() == false)
        {
            printError(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_deviceNotValid, device.getName()));
            return;
        }
        RealDevice realDevice = (RealDevice)device;
        SetupItem deviceSI = realDevice.getSetupItem();
        SetupItem connectionSI = null;

        printLine();
        printLine(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_device,
                           new Object[] { device.getName(), device.getId(), deviceSI.fileName, }));

        /*
         * Find the Connection based on "arg_connection".
         */
        if (arg_connection != null)
        {
            /* Does the specified connection exist? */
            connectionSI = findConnection(arg_connection, realDevice);

            if (connectionSI == null)
            {
                printError(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_connectionNotFound, arg_connection));
                return;
            }
        }
        else
        {
            /*
             * Pick the default connection from the list of supported connections.
             */
            connectionSI = realDevice.pickDefaultConnection(device.getISA().getSupportedConnections(deviceSI));

            if (connectionSI == null)
            {
                printError(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_connectionMustBeSupplied, device.getName()));
                return;
            }
        }

        printLine();
        printLine(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_connection,
                           connectionSI.name,
                           connectionSI.fileName));

        /*
         * Ensure that "arg_saveAs" is properly set.
         */
        if(arg_saveAs == null || arg_saveAs.isEmpty())
        {
            String defaultFileName = DefaultSystemSetupGenerator.composeDefaultTargetConfigurationFileName(deviceSI);
            arg_saveAs = Path.fromOSString(System.getProperty("user.dir")).append(defaultFileName); //$NON-NLS-1$
        }

        // A relative path, whether given or built from the default name, is resolved against the
        // working directory so the file check and the writer use the same absolute path.
        if(arg_saveAs.isAbsolute() == false)
        {
            arg_saveAs = Path.fromOSString(System.getProperty("user.dir")).append(arg_saveAs); //$NON-NLS-1$
        }

        // An existing file is never overwritten; the run stops instead.
        if(arg_saveAs.toFile().exists())
        {
            printError(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_fileExists, arg_saveAs));
            return;
        }

        printLine();
        printLine(NLS.bind(UtilAppsMessages.createTargetConfiguration_msg_creatingFile, arg_saveAs));

        /* Does the folder exist? */
        if( !arg_saveAs.toFile().getParentFile().exists() )
        {
            arg_saveAs.toFile().getParentFile().mkdirs();
        }

        // The writer reports failure as a non-null message string rather than an exception.
        String error = CCStudioPlugin.getDefault().getSystemSetupWriter().createNewConfiguration(arg_saveAs.toString(), connectionSI, deviceSI);

        if(error != null)
        {
            printError(error);
            return;
        }
    }

    @Override
    protected String getAppId()
    {
        return APP_ID;
    }

    @Override
    protected String[] getArgUsage()
    {
        return ARG_USAGE;
    }

    @Override
    protected String[] getArgListing()
    {
        return ARG_LISTING;
    }

    @Override
    protected boolean processArguments()
    {
        // Only the device argument is required; connection and save-as path stay null when absent
        // and are filled in later by doRun.
        arg_device = getStringArg(ARG__DEVICE);
        arg_connection = getStringArg(ARG__CONNECTION);
        arg_saveAs = getPathArg(ARG__SAVE_AS, false);

        // Returning false reports the arguments as unusable, so a missing device stops the run
        // before doRun.
        if (arg_device != null) { return true; }

        return false;
    }

    /**
     * Find device based on the given device argument.
     *
     * @param arg_device
     *            The Id of the device, or a file name suffix or "regex" matching its file name, name or Id.
     * @return The device, or null if none matches.
     */
    private static Device findDevice(String arg_device)
    {
        /* If "arg_device" is an ID. */
        Device device = Device.getInstance(arg_device);
        if (device != null) { return device; }

        /* Trying with regex. */
        for (Device d : Device.getInstances())
        {
            // Only real devices carry a setup item, so other devices are skipped before their file
            // name is read.
            if (d.isReal())
            {
                String deviceFileName = ((RealDevice)d).getSetupItem().fileName;
                // Tests run in order and the first device to pass wins, so a short suffix such as
                // ".ccxml" returns whichever real device is listed first.
                if (deviceFileName.endsWith(arg_device))
                {
                    return d;
                }
                /* Matching fileName */
                else if(deviceFileName.matches(arg_device))
                {
                    return d;
                }
                /* Matching Name or Id */
                else if(d.getName().matches(arg_device) || d.getId().matches(arg_device))
                {
                    return d;
                }
            }
        }

        return null;
    }

    /**
     * Search for a connection among the list of supported connections.
     *
     * A connection is returned if its file name ends with or matches "arg_connection", or its name matches it. Otherwise null is returned.
     */
    private static SetupItem findConnection(String arg_connection, RealDevice device)
    {
        /* Search the supported connections for the requested one. */
        Iterator<?> iterator = device.getISA().getSupportedConnections(device.getSetupItem()).iterator();
        while (iterator.hasNext())
        {
            // The supported-connections collection is raw, so each element is cast to SetupItem
            // here.
            SetupItem c = (SetupItem)iterator.next();
            // Same order as findDevice: suffix first, then whole-file-name regex, then whole-name
            // regex; the first supported connection that passes is returned.
            if (c.fileName.endsWith(arg_connection))
            {
                return c;
            }
            /* Matching fileName */
            else if(c.fileName.matches(arg_connection))
            {
                return c;
            }
            /* Matching Name */
            else if(c.name.matches(arg_connection))
            {
                return c;
            }
        }

        return null;
    }
}

/*
 * Supplies the CCS-specific pieces that the common project core requests through IDelegateFactory:
 * project and configuration initializers, a tool-chain property provider, and the shared creation
 * and modification services. It also builds ProjectAttributes from one of two sources. One
 * overload reads an existing build configuration (its tool chain, device and owning project's
 * settings). The other reads a map of initializer arguments. Both produce the same set of
 * attributes.
 */
package com.ti.ccstudio.project.core.internal;

import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.RealDevice;
import com.ti.ccstudio.project.core.internal.initializer.CCSConfigurationInitializer;
import com.ti.ccstudio.project.core.internal.initializer.CCSInitializerCommand;
import com.ti.ccstudio.project.core.internal.initializer.CCSProjectInitializer;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.internal.tools.CCSToolChainPropertyProvider;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectModifier;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.IDelegateFactory;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.initializer.CTIInitializerCommand;
import com.ti.common.project.core.internal.services.AProjectCreationService;
import com.ti.common.project.core.internal.services.AProjectModificationService;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;

/**
 * The CCS delegate creation factory class.
 */
@SuppressWarnings("nls")
public class CCSDelegateFactory implements IDelegateFactory
{
    @Override
    public AProjectInitializer createProjectInitializer(IManagedProject project)
    {
        // Each call wraps the given managed project in a new initializer; nothing is cached or
        // shared between calls.
        return new CCSProjectInitializer(project);
    }

    @Override
    public AConfigurationInitializer createConfigurationInitializer(IConfiguration config)
    {
        return new CCSConfigurationInitializer(config);
    }

    @Override
    public IToolChainPropertyProvider createToolChainPropertyProvider(IToolChain toolChain)
    {
        // A fresh provider is made for each tool chain; createProjectAttributes below builds its
        // own provider rather than calling this method.
        return new CCSToolChainPropertyProvider(toolChain);
    }

    @SuppressWarnings("deprecation")
    public ProjectAttributes createProjectAttributes(IConfiguration config)
    {
        // Stays null unless the configuration's device exists and is real, so ProjectAttributes
        // receives null device properties for a missing or non-real device.
        Map<String, String> deviceProperties = null;
        Device device = ProjectCoreUtils.getDevice(config);
        // The cast to RealDevice is reached only after isReal() returns true, and that check is
        // what guards it.
        if (device != null && device.isReal())
            deviceProperties = ((RealDevice) device).getRealDeviceProperties();

        CCSToolChainPropertyProvider tcpp = new CCSToolChainPropertyProvider(
            config.getToolChain());
        // Argument order must match the ProjectAttributes constructor. A null output type yields a
        // null reference instead of a NullPointerException; the other values pass through exactly
        // as the provider returns them.
        ProjectAttributes projectAttributes = new ProjectAttributes(
            (tcpp.getOutputType() != null ? tcpp.getOutputType().getReference() : null),
            tcpp.getDeviceFamily(), tcpp.getDeviceVariant(), tcpp.getDeviceId(),
            tcpp.getDevicePartNumber(), tcpp.isRealDevice(), tcpp.getEndianness(),
            tcpp.getToolVersion(), tcpp.getOutputFormat(), deviceProperties);

        // Both flags are read from the project that owns this configuration, so every
        // configuration of one project gets the same two values.
        IProject project = config.getOwner().getProject();
        projectAttributes.createSlaveProjects = CCSProjectSettings.getCreateSlaveProjects(project);           
        projectAttributes.ignoreDefaultDeviceSettings = CCSProjectSettings
                    .getIgnoreDefaultDeviceSettings(project);


        return projectAttributes;
    }

    @SuppressWarnings("deprecation")
    public ProjectAttributes createProjectAttributes(Map<String, ?> args)
    {
        Map<String, String> deviceProperties = null;
        
        // The device is looked up through the CCS command helper, while the remaining values come
        // from the common CTIInitializerCommand helpers. The real-device check and cast mirror the
        // configuration-based overload.
        Device device = CCSInitializerCommand.getDevice(args);
        if (device != null && device.isReal())
            deviceProperties = ((RealDevice) device).getRealDeviceProperties();

        ProjectAttributes projectAttributes = new ProjectAttributes(
            (CTIInitializerCommand.getOutputType(args) != null ? CTIInitializerCommand
                .getOutputType(args).getReference() : null),
            CTIInitializerCommand.getDeviceFamily(args),
            CTIInitializerCommand.getDeviceVariant(args),
            CTIInitializerCommand.getDeviceId(args),
            CTIInitializerCommand.getDevicePartNumber(args),
            CTIInitializerCommand.isRealDevice(args),
            CTIInitializerCommand.getEndianness(args),
            CTIInitializerCommand.getToolVersion(args),
            CTIInitializerCommand.getOutputFormat(args), deviceProperties);

        // Unlike the configuration-based overload, these two flags come from the argument map, not
        // from stored project settings.
        projectAttributes.createSlaveProjects = CCSInitializerCommand
                .getCreateSlaveProjects(args);
        projectAttributes.ignoreDefaultDeviceSettings = CCSInitializerCommand
                .getIgnoreDefaultDeviceSettings(args);

        return projectAttributes;
    }
    
	@Override
	public AProjectCreationService getProjectCreationService() {
		// Returns a shared instance instead of creating one per call, so every caller of this
		// factory gets the same object.
		return ProjectCreator.INSTANCE;
	}
    
	@Override
	public AProjectModificationService getProjectModificationService() {
		return ProjectModifier.INSTANCE;
	}
}

package com.ti.common.project.core.internal;

import com.ti.common.project.core.initializer.ProjectAttributes;
import com.ti.common.project.core.internal.initializer.AConfigurationInitializer;
import com.ti.common.project.core.internal.initializer.AProjectInitializer;
import com.ti.common.project.core.internal.services.AProjectCreationService;
import com.ti.common.project.core.internal.services.AProjectModificationService;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;

import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

/**
 * A factory interface used by this plugin to vend instances of various common-project-specific
 * services and methods, some of which are device- or vendor-specific.
 */
public interface IDelegateFactory {

    /**
     * Returns an instance of AProjectInitializer that can supply common initialization services for
     * projects defined by this plugin.
     *
     * @param project
     *            the project to initialize
     *
     * @return a new instance of AProjectInitializer, or <code>null</code> if not defined
     */
    public AProjectInitializer createProjectInitializer(IManagedProject project);

    /**
     * Returns an instance of AConfigurationInitializer that can supply common initialization services for
     * project configurations defined by this plugin.
     *
     * @param configuration
     *            the project configuration to initialize
     *
     * @return a new instance of AConfigurationInitializer, or <code>null</code> if not defined
     */
    public AConfigurationInitializer createConfigurationInitializer(IConfiguration configuration);

    /**
     * Returns an instance of IToolChainPropertyProvider that can supply tool installation
     * paths for the given tool chain.
     *
     * @param toolChain
     *            a managed build tool chain
     *
     * @return a new instance of IToolChainPropertyProvider, or <code>null</code> if not defined
     */
    public IToolChainPropertyProvider createToolChainPropertyProvider(IToolChain toolChain);

    /**
     * Returns the attributes set on the given project configuration. These attributes can be
     * inspected by clients to find the device, output type, tool chain, etc. on the given
     * configuration.
     * <p>
     * Any attributes that are <code>null</code> or invalid on the given configuration are left
     * <code>null</code> on the returned instance.
     * 
     * @param cfg
     *            A managed build configuration
     * 
     * @return A new ProjectAttributes instance
     */
    public ProjectAttributes createProjectAttributes(IConfiguration cfg);

    /**
     * For internal use only. Constructs a new ProjectAttributes instance that obtains its values
     * from the given initializer command. If the attributes are not found in this command, then
     * null fields are left for the missing ones.
     * 
     * @param initializerCommand
     *            a map conforming to the initializer-command schema from the common-initializers
     *            extension point
     * 
     * @return a new instance of ProjectAttributes
     */
    public ProjectAttributes createProjectAttributes(Map<String, ?> initializerCommand);

    /**
     * Returns an instance of AProjectCreationService that can be used to create new projects.
     * 
     * @return an instance of AProjectCreationService
     */
    public AProjectCreationService getProjectCreationService();

    /**
     * Returns an instance of AProjectModificationService that can be used to modify existing projects.
     * 
     * @return an instance of AProjectModificationService
     */
    public AProjectModificationService getProjectModificationService();
}

package com.ti.common.project.core.internal;

import com.ti.common.project.core.internal.build.ICommandLineGenerationParticipant;
import com.ti.common.project.core.internal.build.IMakefileGenerationParticipant;
import com.ti.common.project.core.internal.build.IScannerInfoContributor;

/**
 * A factory interface used by this plugin to vend instances that provide non-specific behavior for
 * all the devices and vendors that extend this plugin.
 */
public interface IGenericDelegate {

    /**
     * Returns the implementation of the services declared by ICommandLineGenerationParticipant,
     * which allow extending plugins to contribute tool output-specific information into the command
     * line for their supported devices.
     * 
     * @return an instance of ICommandLineGenerationParticipant, or <code>null</code>
     */
    public ICommandLineGenerationParticipant getCommandLineGenerationParticipant();

    /**
     * Returns the implementation of services necessary to customize the generated makefiles that
     * appear in our projects.
     * 
     * @return an instance of IMakefileGenerationParticipant, or <code>null</code>
     */
    public IMakefileGenerationParticipant getMakefileGenerationParticipant();

    /**
     * Returns an instance of IScannerInfoContributor, which can programmatically handle the
     * C/C++ include paths emitted by a tool chain.
     * 
     * @return an instance of IScannerInfoContributor, or <code>null</code>
     */
    public IScannerInfoContributor getScannerInfoContributor();
}

/*
 * An injected MSP430 memory protection page for MPU that supplies only its type name, which the
 * base class uses for its name, short name and description.
 */
package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.ui.internal.CommonProjectUIMessages;

/**
 * The MSP430 MPU settings page.
 */
public class Msp430MpuConfigurationPropertiesPage extends Msp430MemoryConfigurationPropertiesPage
{
    public Msp430MpuConfigurationPropertiesPage(ConfigurationPropertiesPage hostPage)
    {
        super(hostPage);
    }

    @Override
    public String getType()
    {
        return CommonProjectUIMessages.configurationPropertiesPage_msp430Mpu_type;
    }
}

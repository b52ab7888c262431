package com.ti.common.project.ui.internal;

/**
 * Base of the constants classes of the project UI plug-ins.
 */
public abstract class CommonProjectUIConstants
{
}

/*
 * Deprecated empty subclass that inherits every member from the project-core utilities.
 */
package com.ti.common.managedbuild.core.util;

import com.ti.common.project.core.util.CTIProjectCoreUtils;

@Deprecated
public class CTIManagedBuildCoreUtils
extends CTIProjectCoreUtils
{
}

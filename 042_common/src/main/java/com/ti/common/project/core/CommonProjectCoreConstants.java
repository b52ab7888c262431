/*
 * Holds string constants naming one problem marker and five advice markers (general, optimization,
 * power, MISRA, performance), each built from the project-core package name plus a suffix.
 */
package com.ti.common.project.core;

/** Constants */
public final class CommonProjectCoreConstants
{
	public static final String TI_PROBLEM_MARKER = "com.ti.common.project.core.problemmarker" ; //$NON-NLS-1$

	public static final String TI_ADVICE_MARKER = "com.ti.common.project.core.advicemarker" ; //$NON-NLS-1$
	public static final String TI_OPT_ADVICE_MARKER = "com.ti.common.project.core.optimizationAdviceMarker" ; //$NON-NLS-1$
	public static final String TI_POWER_ADVICE_MARKER = "com.ti.common.project.core.powerAdviceMarker" ; //$NON-NLS-1$
	public static final String TI_MISRA_ADVICE_MARKER = "com.ti.common.project.core.misraAdviceMarker" ; //$NON-NLS-1$
	public static final String TI_PERF_ADVICE_MARKER  = "com.ti.common.project.core.performanceAdviceMarker" ; //$NON-NLS-1$
}

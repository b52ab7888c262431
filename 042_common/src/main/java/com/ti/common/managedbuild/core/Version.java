/*
 * Deprecated base type whose static parse forwards to the project-core Version parser, whose
 * instances subclass this type.
 */
package com.ti.common.managedbuild.core;

/** @deprecated Use {@link com.ti.common.project.core.Version} */
@Deprecated
@SuppressWarnings("deprecation")
public class Version
{
	@Deprecated
	public static com.ti.common.managedbuild.core.Version parse (String versionString)
	{
		return com.ti.common.project.core.Version.parseVersion(versionString);
	}
}

package com.ti.common.project.ui.internal.preferences;

import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/**
 * What a build preference page contribution tells of the core build preferences it shows: the
 * device family and the code generation tools chosen.
 */
public interface ICorePreferenceProvider
{
    public String getDeviceFamily();

    /**
     * Version and location describe the same chosen code generation tools, so read them together.
     */
    public Version getCodegenToolVersion();

    public IPath getCodegenToolLocation();
}

/*
 * Gives the ILegacyProjectMigrationParticipant hooks defaults, so a subclass overrides only the
 * migration steps it takes part in. By default a participant applies to every legacy project,
 * treats no file as buildable, excludes or ignores nothing, supplies no tool, path or source set,
 * and passes option values through unchanged. The configuration hooks do nothing. getToolName is
 * left unimplemented, so each concrete subclass must name its tool.
 */
package com.ti.common.project.core.internal.legacy;

import com.ti.common.project.core.internal.model.ModelChangeLogger;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Abstract class implementing an {@link ILegacyProjectMigrationParticipant} with default, no-op behaviour.
 */
public abstract class ALegacyProjectMigrationParticipant implements ILegacyProjectMigrationParticipant
{
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isApplicableTo(
      LegacyProjectInfo legacyProject, ModelChangeLogger changeLogger) {
        // True makes the participant apply to every legacy project until a subclass narrows it.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isBuildableFile(IFile file, File legacyFile) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<IPath> processContainedSources(IProject project, ModelChangeLogger changeLogger)
        throws CoreException {
        // Null, not an empty set, is the no-contribution default here.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldIgnoreUnresolvedSource(IProject project, String unresolvedSource) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldExcludeBuildableFile(IProject project, IFile buildableFile) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initializeConfiguration(IConfiguration configuration, File legacyFile) {
        // Template method
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processConfigurationSettings(IConfiguration configuration) {
        // Template method
    }

    @Override
    public boolean shouldIgnoreAllOptionSettingsForContributedTool(
            List<String> tools, LegacyProjectInfo legacyProject, ModelChangeLogger changeLogger) {
        return false;
    }

    @Override
    public ITool getTool(IConfiguration configuration, File legacyFile) {
        // Null means no tool is supplied, which the interface contract allows.
        return null;
    }

    @Override
    public IPath resolveAbsolutePath(
            IPath unresolvedPath, ModelChangeLogger changeLogger, File legacyFile) {
        // Null means that no repair of the reference is offered, as the interface defines.
        return null;
    }

    @Override
    public boolean shouldIgnoreUnresolvedOptionSetting(
            String unresolvedOptionSetting, ITool contributedTool, ModelChangeLogger changeLogger,
            File legacyFile) {
        return false;
    }

    @Override
    public boolean shouldIgnoreOptionSetting(
            String unsupportedOption, ITool tool, IOption contributedOption, Object optionValue,
            ModelChangeLogger changeLogger, File legacyFile) {
        return false;
    }

    @Override
    public Object processOptionSettingValue(
            String unsupportedOptionId, ITool tool, IOption contributedOption,
            Object unsupportedOptionValue, ModelChangeLogger changeLogger, File legacyFile) {
        // The value passes through as received, so the option gets the legacy value unchanged.
        return unsupportedOptionValue;
    }
}

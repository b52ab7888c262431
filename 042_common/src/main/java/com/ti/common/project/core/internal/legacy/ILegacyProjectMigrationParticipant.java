package com.ti.common.project.core.internal.legacy;

import com.ti.common.project.core.internal.model.ModelChangeLogger;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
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
 * This interface defines the contract of a Migration Participant to be invoked during the
 * migration of a legacy project. Participants can take part in source discovery, configuration
 * initialization and the processing of the legacy option settings.
 */
public interface ILegacyProjectMigrationParticipant {

    /*
     * ----------------------------------------------------
     * Project Migration Model Hooks
     * ----------------------------------------------------
     */

    /**
     * Returns the name of the Tool handled by this participant.
     *
     * @return The tool name.
     */
    String getToolName();

    /**
     * Checks whether this participant applies to the given legacy project.
     *
     * @param legacyProject The legacy project data.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @return <code>true</code> if the participant applies to the project; <code>false</code> otherwise.
     */
    boolean isApplicableTo(LegacyProjectInfo legacyProject, ModelChangeLogger changeLogger);

    /**
     * This can be used as a "filter" of files to be considered as buildable legacy sources.
     *
     * @param buildableFile Contains a target source that must be checked.
     *
     * @param legacyFile The underlying legacy project file (Meta File).
     *
     * @return <code>true</code>, if the file is a buildable source, or <code>false</code> otherwise.
     */
    boolean isBuildableFile(IFile buildableFile, File legacyFile);

    /*
     * ----------------------------------------------------
     * Source Discovery Handlers
     * ----------------------------------------------------
     */

    /**
     * Discovers the sources contained in the project based on the underlying legacy project internals.
     *
     * @param targetProject The target project.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @return The set of underlying legacy project's sources.
     *
     * @throws CoreException If the sources could not be processed.
     */
    Set<IPath> processContainedSources(IProject targetProject, ModelChangeLogger changeLogger)
        throws CoreException;

    /**
     * This check allows ignoring sources that could not be resolved.
     *
     * @param project The project being migrated.
     *
     * @param source Contains the unresolved source.
     *
     * @return <code>true</code> the unresolved source is to be ignored, otherwise <code>false</code>.
     */
    boolean shouldIgnoreUnresolvedSource(IProject project, String source);

    /**
     * This check allows buildable files to be excluded from the project build.
     *
     * @param project The project that contains the buildable file.
     *
     * @param buildableFile The file to check.
     *
     * @return <code>true</code> if the file is to be excluded, otherwise <code>false</code>.
     */
    boolean shouldExcludeBuildableFile(IProject project, IFile buildableFile);

    /*
     * ----------------------------------------------------
     * Configuration Initial Model Processors
     * ----------------------------------------------------
     */

    /**
     * Initializes a configuration of the migrated project.
     *
     * @param targetConfig Contains the configuration to be processed.
     *
     * @param legacyFile Contains the meta project file of the legacy project.
     */
    void initializeConfiguration(IConfiguration targetConfig, File legacyFile);

    /**
     * Processes the settings of a configuration of the migrated project.
     *
     * @param configuration Contains the configuration to be processed.
     */
    void processConfigurationSettings(IConfiguration configuration);

    /*
     * ----------------------------------------------------
     * Tool Option Processors
     * ----------------------------------------------------
     */

    /**
     * Checks whether all the option settings for the contributed tool should be ignored.
     *
     * @param optionSettings The option settings of the legacy project.
     *
     * @param legacyProject The legacy project data.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @return <code>true</code> if all the option settings are to be ignored; <code>false</code> otherwise.
     */
    boolean shouldIgnoreAllOptionSettingsForContributedTool(
        List<String> optionSettings, LegacyProjectInfo legacyProject, ModelChangeLogger changeLogger);

    /**
     * Returns the tool of the given configuration that the legacy option settings apply to.
     *
     * @param configuration The configuration of the migrated project.
     *
     * @param legacyFile The legacy project meta file.
     *
     * @return The tool, or <code>null</code> if none is provided.
     */
    ITool getTool(IConfiguration configuration, File legacyFile);

    /**
     * Resolves an absolute path found in the legacy project.
     *
     * @param unresolvedRef A possibly unresolved reference as an absolute path.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @param legacyFile The legacy project meta file.
     *
     * @return The new absolute path to be used in place of the input path; or <code>null</code> if no repair for
     * the reference can be performed.
     */
    IPath resolveAbsolutePath(IPath unresolvedRef, ModelChangeLogger changeLogger, File legacyFile);

    /*
     * ----------------------------------------------------
     * Configuration Settings Model Processors
     * ----------------------------------------------------
     */

    /**
     * Checks whether an option setting that could not be resolved should be ignored.
     *
     * @param invalidOption The unresolved option setting.
     *
     * @param contributedTool The tool the option setting belongs to.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @param legacyFile The legacy project meta file.
     *
     * @return <code>true</code> if the option setting is to be ignored; <code>false</code> otherwise.
     */
    boolean shouldIgnoreUnresolvedOptionSetting(
      String invalidOption,
      ITool contributedTool,
      ModelChangeLogger changeLogger,
      File legacyFile);

    /**
     * Checks whether a resolved option setting should be ignored.
     *
     * @param invalidOption The option setting to be checked.
     *
     * @param contributedTool The tool the option setting belongs to.
     *
     * @param contributedOption The option the setting was resolved to.
     *
     * @param rawOptionValue The value of the option setting.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @param legacyFile The legacy project meta file.
     *
     * @return <code>true</code> if the option setting is to be ignored; <code>false</code> otherwise.
     */
    boolean shouldIgnoreOptionSetting(
      String invalidOption,
      ITool contributedTool,
      IOption contributedOption,
      Object rawOptionValue,
      ModelChangeLogger changeLogger,
      File legacyFile);

    /**
     * Processes the value of an option setting before it is applied to the migrated project.
     *
     * @param contributedOptionId The option setting.
     *
     * @param contributedTool The tool the option setting belongs to.
     *
     * @param contributedOption The option the setting was resolved to.
     *
     * @param unsupportedOptionValueAsString The value of the option setting.
     *
     * @param changeLogger The logger for the project model changes.
     *
     * @param legacyFile The legacy project meta file.
     *
     * @return The option value to be applied.
     */
    Object processOptionSettingValue(
      String contributedOptionId,
      ITool contributedTool,
      IOption contributedOption,
      Object unsupportedOptionValueAsString,
      ModelChangeLogger changeLogger,
      File legacyFile);

    /**
     * Class that represents the basic information for a Legacy Project to be migrated.
     */
    public class LegacyProjectInfo
    {
        /*
         * ------------------------------------
         * Fields
         * ------------------------------------
         */

        /**
         * The Project's Name.
         */
        public final String name;

        /**
         * The Legacy Project's Meta File.
         */
        public final File metaFile;

        /**
         * List of the Project's Tool names.
         */
        public final List<String> tools;

        /**
         * List of the Project's Source paths.
         */
        public final List<String> sources;

        /*
         * ------------------------------------
         * Constructor
         * ------------------------------------
         */

        /**
         * Convenience constructor.
         *
         * @param projectName The Project's name.
         *
         * @param project_metaFile The Legacy Project's Meta File.
         *
         * @param projectTools List of the Project's Tool names.
         *
         * @param projectSources List of the Project's Source names; can be null.
         */
        public LegacyProjectInfo(
            String projectName,
            File project_metaFile,
            List<String> projectTools,
            List<String> projectSources) {
            // The tools list is stored as passed in, so later changes made through the caller's
            // reference show here.
            this.name = projectName;
            this.metaFile = project_metaFile;
            this.tools = projectTools;
            // A given sources list is wrapped read-only, but changes to the backing list still
            // show through the wrapper.
            if (projectSources != null) {
                this.sources = Collections.unmodifiableList(projectSources);
            } else {
                // With no sources an empty list is used, so sources is never null; unlike the
                // wrapped case this list can be changed.
                this.sources = new LinkedList<String>();
            }
        }

    } // LegacyProjectInfo


}

package com.ti.ccstudio.project.core.internal.legacy;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.project.core.internal.legacy.MacroContainingPath;
import com.ti.common.project.core.internal.model.ModelChangeLogger;
import com.ti.common.project.core.internal.options.ToolArgumentParser;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.cdtvariables.IUserVarSupplier;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Parses PJT files retrieving the information contained in them.
 * 
 * <p>WARNING: This class should only be used for the importing of legacy CCS
 * projects.
 */
public class PJTFileParser {
   /**
    * Runtime exception type that may be thrown when an error occurs during
    * conversion of PJT configuration data.
    */
   public static class PJTParsingException extends RuntimeException {
      /**
       * Constructor to create a new RuntimeException with a given message.
       * @param msg A message.
       */
      public PJTParsingException(String msg) {
         super(msg);
      }
      
      /**
       * Constructor to create a new RuntimeException caused by another exception.
       * @param x An exception.
       */
      public PJTParsingException(Exception x) {
         super(x);
      }
   }

   /** The file extension of a legacy CCS project file without its dot */
   public static final String PJT_FILE_EXT__NO_DOT = "pjt";
   
   /** The file extension of a legacy CCS project file */
   public static final String PJT_FILE_EXT = "." + PJT_FILE_EXT__NO_DOT;
   
   /**
    * Prefix marking an option that has been removed in a source file override
    * and is therefore to be returned to its default state.
    */
   public static final String DEFAULT = "<DEFAULT>";
   
   /** The presence of this token in the text of a string value in a PJT file
    *  indicates that the project is to be built for execution. */
   public static final String PROJ_TYPE__EXECUTABLE = "Executable";
   
   /** The presence of this token in the text of a string value in a PJT file
    *  indicates that the project is to be built into a library. */
   public static final String PROJ_TYPE__LIBRARY = "Library";
   
   /** The presence of this token in the text of a string value in a PJT file
    *  indicates that the project is not to be built.  This is the case only
    *  for linked-in projects. */
   public static final String PROJ_TYPE__EXTERNAL = "External";
   
   /** Name of the compiler tool in a PJT file */
   public static final String TOOL__COMPILER = "Compiler";
   
   /** Name of the linker tool in a PJT file */
   public static final String TOOL__LINKER = "Linker";

   /** Name of the archiver tool in a PJT file */
   public static final String TOOL__ARCHIVER = "Archiver";
   
   /** Name of the macro referring to the CCS v3 installation directory */
   public static final String MACRO__CCS3_INSTALL_ROOT = "CCSv3_INSTALL_ROOT";
   
   /** The left-hand side of the mapping denotes the value used in CCS PJT
    *  files and the right-hand side denotes the supported alternative. */
   private static final Map<String, String> LEGACY_MACRO_MAP = new LinkedHashMap<String, String>();
   
   static {
      LEGACY_MACRO_MAP.put("$(Install_dir)",   MACRO__CCS3_INSTALL_ROOT);
      LEGACY_MACRO_MAP.put("$(Proj_dir)",      "PROJECT_ROOT");
      LEGACY_MACRO_MAP.put("$(Proj_cfg)",      "ConfigName");
      LEGACY_MACRO_MAP.put("$(File_path)",     "InputFileRelPath");
      LEGACY_MACRO_MAP.put("$(File_dir)",      "InputDirRelPath");
      LEGACY_MACRO_MAP.put("$(File_name)",     "InputFileName");
      LEGACY_MACRO_MAP.put("$(File_basename)", "InputFileBaseName");
      LEGACY_MACRO_MAP.put("$(Input_path)",    "InputFileRelPath");
      LEGACY_MACRO_MAP.put("$(Input_dir)",     "InputDirRelPath");
   }
   
   /** PJT section start tag */
   private final static String TAG_START = "[";
      
   /** PJT comment tag */
   private final static String TAG__COMMENT = ";";
   
   /** PJT project settings section tag */
   private final static String TAG__PROJ_SETTINGS = "[Project Settings]";
   
   /** PJT project dependencies section tag */
   private final static String TAG__PROJ_DEPENDENCIES = "[Project Dependencies]";
   
   /** PJT sources section tag */
   private final static String TAG__SOURCES = "[Source Files]";
   
   /** PJT external makefile section tag */
   private final static String TAG__EXTERNAL_MAKEFILE = "[External Makefile]";
   
   /** PJT configurable object settings tag applying to all build configurations */
   private final static String RGX__OBJ_SETTINGS = "\\[\".*\" Settings\\].*";
   
   /** Section tag for settings common to multiple build configurations */
   private final static String ANY_CONFIG = "<ANY_CONFIG>";
   
   /** PJT configurable object build configuration settings tag */
   private final static String RGX__CONFIG_SETTINGS = "\\[\".*\" Settings: \".*\"\\].*";
   
   /** RegEx for identifying absolute macro references */
   private final static String RGX__ABS_MACRO_REFERENCE1 = "\\$\\([^\\(\\)]+\\).*";
   private final static String RGX__ABS_MACRO_REFERENCE2 = "\\$\\{[^\\{\\}]+\\}.*";
   /**
    * This matches the escaped form made by escapeMacroChars, so macro detection still works after
    * preprocessing.
    */
   private final static String RGX__ABS_MACRO_REFERENCE3 = "\\$%7B.+%7D.*";
   
   /** RegEx for identifying macro references */
   private final static String RGX__MACRO_REFERENCE = ".*(?<=\\$)\\([^\\(\\)]+\\).*";
   
   /** RegEx for identifying Windows environment variable references that do not contain escaped percent signs */
   private final static String RGX__ENV_VAR_REFERENCE = ".*(?<!\\^)%[^%]+(?<!\\^)%.*";
   
   /**
    * MessageFormat needs the quoted braces, so format(...,"X") gives "${env_var:X}".
    */
   private final static String FMT__ENV_VAR_MACRO_REFERENCE = "$\'{\'env_var:{0}\'}\'";
   
   /** PJT project type setting tag */
   private final static String STG__PROJECT_TYPE = "ProjectType";
   
   /** PJT project directory setting tag */
   private final static String STG__PROJECT_DIR = "ProjectDir";
   
   /** PJT CPU family setting tag */
   private final static String STG__CPU_FAMILY = "CPUFamily";
         
   /** PJT tool setting tag */
   private final static String STG__TOOL = "Tool";
   
   /** PJT build configuration list setting tag */
   private final static String STG__CONFIG = "Config";
   
   /** PJT source file (or dependency or tool) setting tag */
   private final static String STG__SOURCE = "Source";
   
   /** PJT dependency configuration name setting tag */
   private final static String STG__MATCH_CONFIG_NAME = "MatchConfigName";

   /** PJT project/dependency autolink setting tag */
   private final static String STG__AUTO_LINK = "AutoLink";
   
   /** PJT tool (or source file) options setting tag */
   private final static String STG__OPTIONS = "Options";
   
   /** PJT exclude from build setting tag */
   private final static String STG__EXCLUDE_FROM_BUILD = "ExcludeFromBuild";
   
   /** PJT custom build setting tag */
   private final static String STG__USE_CUSTOM_BUILD = "UseCustomBuild";
   
   /** PJT custom build command */
   private final static String STG__CUSTOM_BUILD_CMD = "CustomBuildCmd";
   
   /** PJT custom build output file(s) */
   private final static String STG__CUSTOM_BUILD_OUTPUT = "CustomBuildOutput";
   
   /** PJT file pre-build command */
   private final static String STG__PRE_BUILD_CMD = "PreBuildCmd";
   
   /** PJT file post-build command */
   private final static String STG__POST_BUILD_CMD = "PostBuildCmd";
   
   /** PJT link order setting tag */
   private final static String STG__LINK_ORDER = "LinkOrder";
   
   /** PJT project pre-build command setting tag */
   private final static String STG__INITIAL_BUILD_CMD = "InitialBuildCmd";
   
   /** PJT project post-build command setting tag */
   private final static String STG__FINAL_BUILD_CMD = "FinalBuildCmd";
   
   /** PJT build step will build always modifier */
   private final static String STG__RUN_ALWAYS = ";Run=Always";
   
   /** PJT build step will build never modifier */
   private final static String STG__RUN_NEVER = ";Run=Never";
   
   /** PJT external makefile settings */
   private final static String STG__EXT_MAKEFILE = "ExtMakefile";
   
   /** An empty strings used for parsing rather then creating new ones */
   private final static String EMPTY_STRING = "";
   
   /** A string used to separate setting names from setting values in the PJT */
   private final static String EQUALS = "=";
   
   /** Quote character */
   private final static String QUOTE = "\"";
   
   /** PJT file to be parsed */
   private File pjtFile;

   /** PJT file reader */
   private BufferedReader reader;
   
   /** Model change logger */
   private ModelChangeLogger logger;
   
   /** A subdirectory to be used to simulate having the project contained in a
       different location */
   private IPath logicalSubdirectory;
   
   /** Project settings */
   private Map<String, Object> projectSettings = new HashMap<String, Object>();
   
   /** Project dependency settings */
   private Map<String, Object> projectDependencies = new HashMap<String, Object>();
   
   /** Source file settings */
   private Map<String, Object> projectSources = new HashMap<String, Object>();
   
   /** Build configuration specific settings */
   private Map<String, Map<String, Map<String, Object>>> buildConfigurationSettings = 
      new HashMap<String, Map<String, Map<String, Object>>>();
   
   /** Indicates whether project settings have been read yet */
   private boolean areSettingsRead;
   
   /** Indicates whether project sources have been read yet */
   private boolean areSourcesRead;
   
   /** A macro supplier */
   private static IUserVarSupplier macroSupplier = CCorePlugin.getUserVarSupplier();
   
   /**
    * Performs a full parse of the given PJT file.  A full parse ensures that
    * all entities within the PJT file are read and their settings stored.
    * 
    * @param pjtFile The PJT file to be parsed.
    */
   public static PJTFileParser fullParse(File pjtFile) {
      return new PJTFileParser(pjtFile);
   }
   
   /**
    * Performs a full parse of the given PJT file.  A full parse ensures that
    * all entities within the PJT file are read and their settings stored.
    * 
    * @param pjtFile The PJT file to be parsed.
    * @param logger The logger to use for logging model changes during the
    * parsing of the file.
    */
   public static PJTFileParser fullParse(File pjtFile, ModelChangeLogger logger) {
      return new PJTFileParser(pjtFile, logger);
   }
   
   /**
    * Performs a partial parse of the given PJT file.  A partial parse ensures
    * that only the project settings and project sources are read.
    * 
    * @param pjtFile The PJT file to be parsed.
    */
   public static PJTFileParser partialParse(File pjtFile) {
      return new PJTFileParser(pjtFile, false);
   }
   
   /**
    * Construct a full PJT file parser.
    * 
    * @param pjtFile The PJT file to be parsed.
    */
   private PJTFileParser(File pjtFile) {
      this(pjtFile, true);
   }
   
   /**
    * Performs a full parse of the given PJT file.  A full parse ensures that
    * all entities within the PJT file are read and their settings stored.
    * 
    * @param pjtFile The PJT file to be parsed.
    * @param logger The logger to use for logging model changes during the
    * parsing of the file.
    */
   private PJTFileParser(File pjtFile, ModelChangeLogger logger) {
      // The parse has already run inside this() before the logger is set, so any warnings raised
      // during parsing go to a null logger.
      this(pjtFile);
      
      setLogger(logger);
   }
   
   /**
    * Construct a PJT file parser of the type denoted by the parameter.
    * 
    * @param pjtFile The PJT file to be parsed.
    * @param fullParse Indicates whether the entire PJT file is to be parsed
    * instead of merely the sections necessary for imports.
    */
   @SuppressWarnings("boxing")
   private PJTFileParser(File pjtFile, boolean fullParse) {   
      // Every failure, including a missing file or a runtime parsing error, is logged and
      // swallowed. The parser is still returned holding whatever was read up to that point.
      try {
         this.pjtFile = pjtFile;
         
         // The reader is opened for this one parse pass and always closed in the finally block, so
         // the parser keeps no open file afterwards.
         this.reader = new BufferedReader(new FileReader(pjtFile));
         
         parse(fullParse);
      } 
      catch (Exception x) {
         ProjectCorePlugin.log(x);
      } 
      finally {
         if (this.reader != null) {
            try {
               this.reader.close();
            } 
            catch (IOException e) {
               // ignore
            }
         }
      }
   }
   
   /**
    * Sets the logger.
    * 
    * @param logger The logger.
    */
   public void setLogger(ModelChangeLogger logger) {
      this.logger = logger;
   }
   
   /**
    * Sets a subdirectory to be used to simulate having the project contained
    * in a different location.
    * 
    * @param subdir A project relative subdirectory path.
    */
   public void setUseLogicalSubdirectory(IPath subdir) {
      this.logicalSubdirectory = subdir;
   }
   
   /**
    * Returns the file used to read the PJT contents.
    * 
    * @return The PJT file from which all PJT information originates.
    */
   public File getPJTFile() {
      return pjtFile;
   }
   
   /**
    * Returns the name of the project defined in the PJT file;
    * <b>Note:</b> This name will not necessarily be the actual name of the project.  
    * It is merely the name given during the creation of the project.
    * 
    * @return The whole name of the PJT file without a file extension.
    */
   public String getProjectName() {
      return createPath(pjtFile.getName()).removeFileExtension().toString();
   }
   
   /**
    * Returns the type of output generated by the project such as an executable
    * or a library.  
    * 
    * @return A string value denoting a project type.
    */
   public String getProjectType() {
      return getStringSetting(STG__PROJECT_TYPE, projectSettings);
   }
   
   /**
    * Returns the project's root directory.  The directory is represented by
    * a relative path where a '.' is used as the starting token identifying
    * the directory in which the PJT configuration data was found.
    * 
    * @return A relative path string based on '.' such as './new' or './'.
    */
   public String getProjectDir() {
      String projectDir = getStringSetting(PJTFileParser.STG__PROJECT_DIR, projectSettings);
      
      if (projectDir == null || projectDir.trim().length() == 0) {
         projectDir = "./";
      }
      
      return projectDir;
   }
   
   /**
    * Returns the project's root directory.  The directory is represented by
    * a {@link File} object.
    * 
    * @return A file representing the PJT's parent directory, or the logical
    * subdirectory within it if one has been set.
    */
   public File getProjectLocation() {
      File location = pjtFile.getParentFile();
      if (this.logicalSubdirectory != null) {
         location = new File(location, this.logicalSubdirectory.toString());
      }
      
      return location;
   }
   
   /**
    * Returns the CPU family of the project.
    * 
    * @return A string value indicating a CPU family.
    */
   public String getCPUFamily() {
      return getStringSetting(PJTFileParser.STG__CPU_FAMILY, projectSettings);
   }
   
   /**
    * Returns the unique identifiers for tool settings used to identify the
    * tool-related settings in the file.
    *  
    * @return A list of tool names (with the quotation marks removed) of all
    * tools used in the project.
    */
   public List<String> getToolNames() {
      return getListSetting(STG__TOOL, projectSettings);
   }
   
   /**
    * Returns the names of the build configurations that make up the project.
    * 
    * @return A list of build configuration names.
    */
   public List<String> getBuildConfigurationNames() {
      return getListSetting(PJTFileParser.STG__CONFIG, projectSettings);
   }
   
   /**
    * Returns the names of the project dependencies.
    * 
    * @return A list of project dependencies.
    */
   public List<String> getProjectDependencies() {
      List<String> dependencies = getListSetting(STG__SOURCE, projectDependencies);
         
      return dependencies;
   }
   
   /**
    * Returns the makefile used to build the external project.
    * 
    * @return A makefile path.
    */
   public String getExternalMakefile() {
      return getStringSetting(PJTFileParser.STG__EXT_MAKEFILE, projectSettings);
   }
   
   /**
    * Returns the names of the source files.  They are represented by a list
    * containing the whole names of the source files.
    * 
    * @return The whole names of the source files.
    */
   public List<String> getProjectSources() {
      return getListSetting(STG__SOURCE, projectSources);
   }
   
   /**
    * Returns all pre-build step commands that are defined for the given
    * configuration or are applied to all configurations of the project.
    * 
    * @param configName A build configuration name.
    * 
    * @return A list of command strings.
    */
   public List<String> getProjectPreBuildSteps(String configName) {
      return processBuildSteps(asList(getConfigurableObjectSetting(configName, PJTFileParser.ANY_CONFIG, PJTFileParser.STG__INITIAL_BUILD_CMD)));
   }
   
   /**
    * Returns all post-build step commands that are defined for the given
    * configuration or are applied to all configurations of the project.
    * 
    * @param configName A build configuration name.
    * 
    * @return A list of command strings.
    */
   public List<String> getProjectPostBuildSteps(String configName) {
      return processBuildSteps(asList(getConfigurableObjectSetting(configName, PJTFileParser.ANY_CONFIG, PJTFileParser.STG__FINAL_BUILD_CMD)));
   }
   
   /**
    * Returns whether the given dependency is to be excluded from the given
    * build configuration or all build configurations.
    * 
    * @param dependencyName The relative path of an external project dependency.
    * @param configName A build configuration name.
    * 
    * @return Whether a dependency is to be excluded from a project.
    */
   @SuppressWarnings("boxing")
   public boolean getDependencyExcludeFromBuildSetting(String dependencyName, String configName) {
      return asBoolean(getConfigurableObjectSetting(dependencyName, 
         configName, PJTFileParser.STG__EXCLUDE_FROM_BUILD), false);
   }
   
   /**
    * Returns whether the given dependency is to be auto-linked with a given
    * project.
    * 
    * @param dependencyName The relative path of an external project dependency.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return Whether a dependency is to be linked with a project.
    */
   @SuppressWarnings("boxing")
   public boolean getDependencyAutoLinkSetting(String dependencyName, String configName) {
      return asBoolean(getConfigurableObjectSetting(dependencyName, 
         configName, PJTFileParser.STG__AUTO_LINK), true /** default autolink value */);
   }
   
   /**
    * Returns whether the given dependency is to be configured using the same
    * configuration as the external library project.
    * 
    * @param dependencyName The relative path of an external project dependency.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return Whether a dependency is to be configured using the same
    * configuration as the external library project.
    */
   @SuppressWarnings("boxing")
   public boolean getDependencyMatchConfigNameSetting(String dependencyName, String configName) {
      // If a configuration has been explicitly selected for the dependency,
      // then this will be false and the configuration name will supercede this
      // setting
      if (getConfigurableObjectSetting(dependencyName, configName, PJTFileParser.STG__CONFIG) != null) {
         // An explicit Config setting on the dependency takes precedence and forces this result to
         // false.
         return false;
      }
      
      return asBoolean(getConfigurableObjectSetting(dependencyName, 
         configName, PJTFileParser.STG__MATCH_CONFIG_NAME), true /** default match config name value */);
   }
   
   /**
    * Returns the name of the build configuration to be used by the portion of
    * the dependency integrated in the project's build lifecycle.
    * 
    * @param dependencyName The relative path of an external project dependency.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return The name of a project configuration.
    */
   public String getDependencyConfigSetting(String dependencyName, String configName) {
      Object setting = getConfigurableObjectSetting(dependencyName, configName, PJTFileParser.STG__CONFIG);
      
      if (setting == null) {
         return null;
      }
      
      return asString(setting);
   }
   
   /**
    * Returns the options to be used for the given tool.
    * 
    * @param toolName A tool name.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return A list of options.
    */
   public List<String> getToolOptionSettings(String toolName, String configName) {
      return asList(getBuildConfigurationSetting(toolName, configName, PJTFileParser.STG__OPTIONS));
   }
   
   /**
    * Returns whether the given source file is to be excluded from the project
    * or configuration (if configuration name is specified).
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return Whether a source file is to be excluded from a project or a
    * specific configuration.
    */
   @SuppressWarnings("boxing")
   public boolean getFileExcludeFromBuildSetting(String fileName, String configName) {
      return asBoolean(getBuildConfigurationSetting(fileName, configName, PJTFileParser.STG__EXCLUDE_FROM_BUILD), false);
   }
   
   /**
    * Returns whether the given source file is to be handled by a custom build
    * step.
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return Whether a source file is be handled by a custom build
    * step.
    */
   @SuppressWarnings("boxing")
   public boolean getFileUseCustomBuildSetting(String fileName, String configName) {
      return asBoolean(getBuildConfigurationSetting(fileName, configName, PJTFileParser.STG__USE_CUSTOM_BUILD), false);
   }
   
   /**
    * Returns the custom build string set for the given source file.
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return A custom build command string.
    */
   public String getFileCustomBuildCmdSetting(String fileName, String configName) {
      String cmd = asString(getBuildConfigurationSetting(
              fileName, configName, PJTFileParser.STG__CUSTOM_BUILD_CMD));
      return cmd == null ? null : processMacrosAndEnvvars(cmd);
   }
   
   /**
    * Returns the custom build output files list set for the given source file.
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return A list of custom build output files.
    */
   public List<String> getFileCustomBuildOutputSetting(String fileName, String configName) {
      return asList(getBuildConfigurationSetting(
              fileName, configName, PJTFileParser.STG__CUSTOM_BUILD_OUTPUT));
   }
   
   /**
    * Returns the pre-build commands set for the given source file.
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return A list of command strings.
    */
   public List<String> getFilePreBuildCmdSetting(String fileName, String configName) {
      return processBuildSteps(asList(getBuildConfigurationSetting(
         fileName, configName, PJTFileParser.STG__PRE_BUILD_CMD)));
   }
   
   /**
    * Returns the post-build commands set for the given source file.
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return A list of command strings.
    */
   public List<String> getFilePostBuildCmdSetting(String fileName, String configName) {
      return processBuildSteps(asList(getBuildConfigurationSetting(
         fileName, configName, PJTFileParser.STG__POST_BUILD_CMD)));
   }
   
   /**
    * Returns the link order specified for the given source file.
    * 
    * @param fileName A project-relative source file path.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return An <code>int</code> of value <code>0</code> or greater.  The
    * value will be negative if no information available.
    */
   @SuppressWarnings("boxing")
   public int getFileLinkOrderSetting(String fileName, String configName) {
      return asInteger(getBuildConfigurationSetting(
              fileName, configName, PJTFileParser.STG__LINK_ORDER), -1);
   }
   
   /**
    * Returns the options to be used for the given tool in the given source file
    * configuration.
    * 
    * @param fileName A project-relative source file path.
    * @param toolName A tool name.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * 
    * @return A list of options.
    */
   @SuppressWarnings("unchecked")
   public List<String> getFileOptionSettings(String fileName, String toolName, String configName) {
      Object settings = getBuildConfigurationSetting(
         fileName, configName, PJTFileParser.STG__OPTIONS);

      if (!(settings instanceof Map)) {
         return null;
      }
      
      return ((Map<String, List<String>>)settings).get(toolName);
   }
   
   /**
    * Returns a setting within the configurable object with the given name
    * within the given build configuration name.  If the build configuration
    * isn't defined in the PJT then <code>null</code> is returned; if the
    * object isn't defined in it, the object's settings common to all build
    * configurations are used.
    * 
    * @param configurableObjName The name of a configurable object used to
    * contain build configuration specific settings.
    * @param configName A build configuration name or {@link #ANY_CONFIG}.
    * @param settingName The name of the setting.
    * 
    * @return The contents (if any) between the equals sign and the end of the
    * line marked by the comment character or end of line.
    */
   private Object getConfigurableObjectSetting(
      String configurableObjName, String configName, String settingName) {
   
      // A lookup for an unknown configuration gives null at once, without falling back to
      // ANY_CONFIG.
      Map<String, Map<String, Object>> configSettings = 
         buildConfigurationSettings.get(configName);
      
      if (configSettings == null) {
         return null;
      }
      
      // The ANY_CONFIG settings are used only when the object has no section at all for this
      // configuration. Once a configuration section exists, a setting missing from it does not
      // fall back.
      Map<String, Object> objSettings = configSettings.get(configurableObjName);
      if (objSettings == null) {
         return getBuildConfigurationSetting(
            configurableObjName, PJTFileParser.ANY_CONFIG, settingName);
      }
      
      return getBuildConfigurationSetting(
         configurableObjName, configName, settingName);
   }
   
   /**
    * Returns a setting within the build configuration (or all build 
    * configurations of) with the given configurable object name.
    * 
    * @param configurableObjName The name of a configurable object used to
    * contain build configuration specific settings.
    * @param configName The name of the configuration.
    * @param settingName The name of the setting.
    * 
    * @return The contents (if any) between the equals sign and the end of the
    * line marked by the comment character or end of line.
    */
   private Object getBuildConfigurationSetting(
      String configurableObjName, String configName, String settingName) {
   
      Map<String, Map<String, Object>> configSettings = 
         buildConfigurationSettings.get(configName);
      
      if (configSettings == null) {
         return null;
      }
      
      Map<String, Object> objSettings = 
         configSettings.get(configurableObjName);
      if (objSettings == null) {
         return null;
      }
      
      return getSetting(settingName, objSettings);
   }
   
   /**
    * Returns the setting until the end of line or comment.
    * 
    * @param name The name of the setting.
    * @param settings The settings to look in.
    * 
    * @return If only one setting with the given name exists then the returned
    * value will be a single string.  Otherwise a list of strings will be
    * returned.
    */
   private static Object getSetting(String name, Map<String, Object> settings) {
      return settings.get(name);
   }
   
   /**
    * Returns the setting until the end of line or comment.
    * 
    * @param name The name of the setting.
    * @param settings The settings to look in.
    * 
    * @return The setting (if any) between the equals sign and the end of the
    * line marked by the comment character or end of line.
    */
   private static String getStringSetting(
      String name, Map<String, Object> settings) {
      return asString(getSetting(name, settings));
   }
   
   /**
    * Returns the setting until the end of line or comment.
    * 
    * @param name The name of the setting.
    * @param settings The settings to look in.
    * 
    * @return A list of all settings (if any) between the equals signs and the
    * end of each line marked by the comment character or end of line.
    */
   private static List<String> getListSetting(
      String name, Map<String, Object> settings) {
      
      return asList(getSetting(name, settings));
   }
   
   /**
    * Converts the given object to a string.
    * 
    * @param value An {@link Object}.
    * 
    * @return A {@link String}.
    */
   private static String asString(Object value) {
      // A setting that occurred more than once is a List, and this cast then throws
      // ClassCastException.
      return (String)value;
   }
   
   /**
    * Converts the given object to a boolean.
    * 
    * @param value An {@link Object}.
    * 
    * @return A primitive boolean.
    */
   private static boolean asBoolean(Object value, boolean defaultValue) {
      if (value instanceof String) {
         // Any text other than a case-insensitive "true" reads as false, so the default applies
         // only when the setting is absent.
         return Boolean.parseBoolean(asString(value));
      }
      
      return defaultValue;
   }
   
   /**
    * Converts the given object to a int.
    * 
    * @param value An {@link Object}.
    * 
    * @return A primitive <code>int</code>.
    */
   private static int asInteger(Object value, int defaultValue) {
      if (value instanceof String) {
         // A non-numeric value throws NumberFormatException; only a missing value falls back to
         // the default.
         return Integer.parseInt(asString(value));
      }
      
      return defaultValue;
   }
   
   /**
    * Converts the given object to a {@link List}.
    * 
    * @param value An {@link Object}.
    * 
    * @return A {@link List}.
    */
   @SuppressWarnings("unchecked")
   private static List<String> asList(Object value) {
      // If only a single setting is defined and later the options string is
      // returned, it will not be the expected.  This case accounts for that
      // and creates a list container that holds the one setting.
      if (value instanceof String) {
         List<String> newValue = new LinkedList<String>();
         newValue.add((String)value);
         value = newValue;
      }
      
      // A null value passes through unchanged, so callers of list getters receive null when the
      // setting is absent.
      return (List<String>)value;
   }
   
   /**
    * Reads the configuration data from the project file.
    * 
    * @param fullParse Indicates whether the entire PJT file is to be parsed
    * instead of merely the sections necessary for imports.
    * 
    * @throws Exception
    */
   private void parse(boolean fullParse) throws Exception {
      String line = null;
      while ((line = this.reader.readLine()) != null) {
         // Remove unnecessary whitespace
         line = line.trim();
         
         // Ignore empty lines/lines that are comments
         if (line.length() == 0 || line.startsWith(PJTFileParser.TAG__COMMENT)) {
            continue;
         }
         
         // Sections are found by prefix, so a header with trailing text after the closing bracket
         // still matches.
         if (line.startsWith(TAG__PROJ_SETTINGS)) {
            readProjectSettings();
            areSettingsRead = true;
            continue;
         }
         else if (line.startsWith(PJTFileParser.TAG__SOURCES)) {
            readProjectSources();
            areSourcesRead = true;
            continue;
         }
         
         // A partial parse returns once both the settings and sources sections have been read, so
         // later sections are never consumed. If either section is missing, it reads to end of
         // file.
         if (!fullParse) {
            if (areSettingsRead && areSourcesRead) {
               return;
            }
            else {
               continue;
            }
         }
         
         // Cases for the rest of the sections are only required for full
         // project parsing.
         if (line.startsWith(PJTFileParser.TAG__PROJ_DEPENDENCIES)) {
            readProjectDependencies();
         }
         else if (line.startsWith(PJTFileParser.TAG__EXTERNAL_MAKEFILE)) {
            // The external makefile section is merged into projectSettings, so its keys, such as
            // ExtMakefile, share a namespace with the project settings.
            readProjectSettings();
         }
         else if (line.matches(PJTFileParser.RGX__OBJ_SETTINGS)) {
            readConfigurableObjectSettings(line);
         }
         else if (line.matches(PJTFileParser.RGX__CONFIG_SETTINGS)) {
            readBuildConfigurationSettings(line);
         }
      }
   }
      
   /**
    * Reads and stores the project settings.
    * 
    * @throws Exception
    */
   private void readProjectSettings() throws Exception {
      readSettings(projectSettings, this.reader);
   }
   
   /**
    * Reads and stores the project dependencies.
    * 
    * @throws Exception
    */
   private void readProjectDependencies() throws Exception {
      readSettings(projectDependencies, this.reader);
   }
   
   /**
    * Reads and stores the project sources.
    * 
    * @throws Exception
    */
   private void readProjectSources() throws Exception {
      readSettings(projectSources, this.reader);
   }
   
   /**
    * Reads the settings of a configurable object that apply to all build
    * configurations.
    * 
    * @param line The line denoting the beginning of a configurable object's
    * settings.  Its format should be of the following:
    * <br>["&lt;object_name&gt;" Settings]
    * 
    * @throws Exception
    */
   private void readConfigurableObjectSettings(String line) throws Exception {
      String configurableObjectName = extractConfigurableObjectName(line);
      
      // Since these settings could be for any build configuration as 
      // determined by the configuration object, they are stored in a special
      // container called ANY_CONFIG
      //
      // These settings should only be valid if not settings found under
      // specific build configurations match
      Map<String, Map<String, Object>> anyBuildConfigurationSettings = 
         buildConfigurationSettings.get(PJTFileParser.ANY_CONFIG);
      if (anyBuildConfigurationSettings == null) {
         anyBuildConfigurationSettings = new HashMap<String, Map<String, Object>>();
         buildConfigurationSettings.put(PJTFileParser.ANY_CONFIG, anyBuildConfigurationSettings);
      }
      
      Map<String, Object> settings = anyBuildConfigurationSettings.get(configurableObjectName);
      if (settings == null) {
         // Repeated sections for the same object add to one shared map, not separate ones.
         settings = new HashMap<String, Object>();
         anyBuildConfigurationSettings.put(configurableObjectName, settings);
      }
      
      readSettings(settings, this.reader, false);
   }
   
   /**
    * Reads the build configuration specific settings of the project.
    * 
    * @param line The line denoting the beginning of a configurable object's
    * build configuration settings.  Its format should be of the following:
    * <br>["&lt;object_name&gt;" Settings: "&lt;config_name&gt;"]
    * 
    * @throws Exception
    */
   @SuppressWarnings("unchecked")
   private void readBuildConfigurationSettings(String line) throws Exception {
      String buildConfigurationName = extractBuildConfigurationName(line);
      String objectName = extractConfigurableObjectName(line);
      
      // Settings for source files are stored on a per build configuration
      // basis
      Map<String, Map<String, Object>> toolAndFileSettings = 
         buildConfigurationSettings.get(buildConfigurationName);
      if (toolAndFileSettings == null) {
         toolAndFileSettings = new HashMap<String, Map<String, Object>>();
         buildConfigurationSettings.put(buildConfigurationName, toolAndFileSettings);
      }
      
      Map<String, Object> settings = toolAndFileSettings.get(objectName);
      if (settings == null) {
         settings = new HashMap<String, Object>();
         toolAndFileSettings.put(objectName, settings);
      }

      readSettings(settings, this.reader, false);
      
      // Options are rewritten after reading: for tools as a pre-parsed list, and for source files
      // as a map from tool name to option list. getFileOptionSettings() relies on the map shape.
      Object options = settings.get(STG__OPTIONS);
      if (options != null) {
         // Preprocess the outputs of the tool options string so that they may
         // be easily parsed in next step
         if (getToolNames().contains(objectName)) {
            // asString() fails with a ClassCastException if a tool's Options line occurs more than
            // once in the section, since the value is then a List.
            settings.put(STG__OPTIONS, 
               ToolArgumentParser.preParseLine(asString(options)));
         }
         else if (getProjectSources().contains(objectName)) {
            Map<String, List<String>> newValue = new HashMap<String, List<String>>();
            for (String optionsLine : asList(options)) {
               // Later lines for the same tool replace earlier ones instead of merging with them.
               newValue.putAll(parseOptionOverrideSettings(optionsLine, buildConfigurationName));
            }
               
            settings.put(STG__OPTIONS, newValue);
         }
      }
   }
   
   /**
    * Reads and stores the settings.
    * 
    * @param settings The storage mechanism for the settings.
    * @param reader The reader used to retrieve all settings.
    * 
    * @throws Exception
    */
   @SuppressWarnings("unchecked")
   private static void readSettings(Map<String, Object> settings, BufferedReader reader) throws Exception {
      readSettings(settings, reader, true /** allow duplicates */);
   }

   /**
    * Reads and stores the settings.
    * 
    * @param settings The storage mechanism for the settings.
    * @param reader The reader used to retrieve all settings.
    * @param allowDuplicates Allow sections to contain duplicate definitions.
    * 
    * @throws Exception
    */
   @SuppressWarnings("unchecked")
   private static void readSettings(
      Map<String, Object> settings, BufferedReader reader, boolean allowDuplicates) 
     throws Exception {
      
      String line = null;
      while ((line = readLine(reader)) != null) {
         // Remove unnecessary whitespace
         line = line.trim();
         
         // Ignore empty lines/lines that are comments
         if (line.length() == 0 || line.startsWith(PJTFileParser.TAG__COMMENT)) {
            continue;
         }
         
         // The limit of 2 keeps any further '=' in the value, so "Options=-d=X" gives the name
         // "Options" and the value "-d=X".
         String[] tokens = line.split(PJTFileParser.EQUALS, 2);
         // A line with no '=' is skipped silently rather than treated as an error.
         if (tokens.length != 2) {
            continue;
         }
         
         tokens[1] = CTIProjectCoreUtils.unquote(tokens[1]);
         
         // Store the setting
         String name = tokens[0];
         // A repeated name is stored as a String the first time, then as a List once it occurs
         // again, so readers must accept either shape; asList() handles both.
         Object value = settings.get(name);

         // If a value for the setting hasn't been set before, it's setting
         // value is returned as a String
         if (value == null) {
            value = tokens[1];
         }
         else if (value instanceof String) {
            // If a value already exists in the container and is only a String
            // then it's that value and the new one are put in a list.  This
            // is to account for the multiple setting case, where a setting
            // is defined more then once in a section.
            List<String> newValue = new LinkedList<String>();
            newValue.add((String)value);
            newValue.add(tokens[1]);
            value = newValue;
         }
         else if (value instanceof List) {
            ((List<String>)value).add(tokens[1]);
         }
         // The allowDuplicates flag is never read here; duplicates are always gathered into a list
         // whatever the caller passes.
         settings.put(name, value);
      }
   }

   /**
    * Returns either the next section name or setting.
    * 
    * @param reader The reader to use to read the line.
    * 
    * @return The next line or <code>null</code> if it denotes the beginning of
    * a new section.
    * 
    * @throws IOException If the reading of a line fails.
    */
   private static String readLine(BufferedReader reader) throws IOException {
      // The mark lets a section header be pushed back so the outer parse loop sees it; a line
      // longer than 4096 characters before the header would make reset fail with an IOException.
      reader.mark(4096);
      String line = reader.readLine();
      // Any line starting with '[' ends the current section, so a setting value can never begin
      // with '['.
      if (line != null && line.startsWith(TAG_START)) {
         // Rewinding here is what lets parse() read the header line again and dispatch to the next
         // section reader.
         reader.reset();
         
         return null;
      }
      
      return line;
   }
   
   /**
    * Identifies the project files contained in the given directory.
    * 
    * @param dir A directory.
    * 
    * @return An array of files or <code>null</code> if none exist.
    */
   public static File[] findPJTFiles(File dir) {
      File[] pjtFiles = dir.listFiles(new FileFilter(){
         @Override
         public boolean accept(File child) {
            return isPJTFile(child);
         }
      });
      
      // Both an unreadable directory and one without PJT files give null, never an empty array.
      if (pjtFiles == null || pjtFiles.length == 0) {
         return null;
      }
      
      return pjtFiles;
   }
   
   /**
    * Indicates whether the given file is a legacy CCS project configuration 
    * file or not.
    * 
    * @param file The file to be checked.
    * 
    * @return <code>true</code> if and only if the file is a PJT file.
    */
   public static boolean isPJTFile(File file) {
      if (!file.isFile()){
         return false;
      }
      
      // The extension is read from the URI path, so the check works on the file name alone and
      // never opens the file.
      String ext = PJTFileParser.toPath(file.toURI()).getFileExtension();
      if (ext == null){
         return false;
      }
      
      // The extension test ignores case, so "A.PJT" counts.
      return ext.toLowerCase(Locale.ENGLISH).equals(PJT_FILE_EXT__NO_DOT);
   }
   
   /**
    * Resolves the given path string to a project-relative path.
    * 
    * @param pathString A legacy path string.
    * 
    * @return A project-relative {@link IPath} object.
    */
   public IPath resolveToProjectRelativePath(String pathString) {
      return resolveToContainedFolderRelativePath(pathString, null);
   }
   
   /**
    * Resolves the given path string to a relative path identified by the
    * second parameter provide that the first parameter is relative to the
    * directory it specifies.
    * 
    * @param pathString A legacy path string.
    * @param projectRelativeOffset A project-relative path string.
    * 
    * @return A project-relative {@link IPath} object.
    */
   @SuppressWarnings({ "synthetic-access" })
   public IPath resolveToContainedFolderRelativePath(String pathString, IPath projectRelativeOffset) {      
      if (projectRelativeOffset != null && projectRelativeOffset.isEmpty()) {
         projectRelativeOffset = null;
      }
      
      URI sourceURI = resolveToAbsoluteURI(pathString, projectRelativeOffset);
      
      URI originURI = getProjectLocation().toURI();
      if (projectRelativeOffset != null) {
         // The trailing separator is needed so that relativize and resolve treat the offset as a
         // directory and not as a final segment.
         IPath originPath = PJTFileParser.toPath(originURI).append(projectRelativeOffset).addTrailingSeparator();
         originURI = PJTFileParser.toURI(originPath);
      }
      
      // relativize() returns the source unchanged when it is not under the origin, which can leave
      // an absolute path.
      sourceURI = originURI.relativize(sourceURI);
      
      return PJTFileParser.toPath(sourceURI);
   }
   
   /**
    * Resolves the given path string to an absolute path.
    * 
    * @param pathString A legacy path string.
    * 
    * @return An absolute {@link IPath} object.
    */
   public IPath resolveToAbsolutePath(String pathString) {
      URI sourceURI = resolveToAbsoluteURI(pathString);
      
      return PJTFileParser.toPath(sourceURI);
   }
   
   /**
    * Resolves the given path string to an absolute URI.
    * 
    * @param pathString A legacy path string.
    * 
    * @return An absolute {@link URI} object.
    */
   @SuppressWarnings({ "synthetic-access" })
   private URI resolveToAbsoluteURI(String pathString) {
      return resolveToAbsoluteURI(pathString, null);
   }
   
   /**
    * Resolves the given path string to an absolute URI.
    * 
    * @param pathString A legacy path string.
    * @param projectRelativeOffset A project-relative path string.
    * 
    * @return An absolute {@link URI} object.
    */
   @SuppressWarnings({ "synthetic-access" })
   private URI resolveToAbsoluteURI(String pathString, IPath projectRelativeOffset) {      
      pathString = preprocessPathString(pathString, false);
      
      IPath sourcePath = createPath(pathString);
      URI sourceURI = toURI(sourcePath);
      
      // Paths that begin with a macro are returned without resolving against the project location,
      // since their root is only known once the macro is expanded.
      if (isAbsoluteMacroReference(pathString)) {
         return sourceURI;
      }
      
      URI originURI = getProjectLocation().toURI();
      if (!sourcePath.isAbsolute()) {
         if (projectRelativeOffset != null) {
            pathString = projectRelativeOffset.append(pathString).toString();
         }
         
         sourcePath = adjustRelativePath(pathString);
         sourceURI = PJTFileParser.toURI(sourcePath);
      }
      else if (projectRelativeOffset != null){
         IPath originPath = toPath(originURI).append(projectRelativeOffset).addTrailingSeparator();
         originURI = PJTFileParser.toURI(originPath);
      }
      
      // For an absolute source, resolve() returns it unchanged, so the offset only matters for
      // relative paths.
      sourceURI = originURI.resolve(sourceURI);
      
      return sourceURI;
   }

   /**
    * Adjusts the relative path to simulate a different starting point within
    * the project.
    * 
    * @return If a logical subdirectory has been set, then the path prefixed
    * with a parent reference for each of its segments.  Otherwise the path
    * unchanged.
    */
   protected IPath adjustRelativePath(String pathString) {
      IPath path = PJTFileParser.createPath(pathString);
      
      // Callers must pass only relative, non-macro paths.
      Assert.isTrue(!path.isAbsolute() && !isAbsoluteMacroReference(pathString));
      
      if (this.logicalSubdirectory != null) {
         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < this.logicalSubdirectory.segmentCount(); i++) {
            // Each segment of the logical subdirectory adds one "../"; for a subdirectory "a/b",
            // the path "x.c" becomes "../../x.c".
            sb.append("../");
         }
         path = PJTFileParser.createPath(sb.toString()).append(path);
         
         return path;
      }
      
      return path;
   }
   
   /**
    * Returns an absolute URI.
    * 
    * @param path An {@link IPath} object representing a file path.
    * 
    * @return A URI object.
    */
   protected static URI toURI(IPath path) {
      String scheme = null;      
      String schemeSpecificPart = path.makeUNC(false).toString();
      
      if (path.isAbsolute()) {
         scheme = "file";
         
         // A URI for an absolute path needs a leading '/', so a path like "C:/p" becomes
         // "file:/C:/p".
         schemeSpecificPart = '/' + schemeSpecificPart;
      }
      
      URI uri;
      try {
         uri = new URI(scheme, schemeSpecificPart, null);
      } 
      catch (URISyntaxException usx) {
         // Bad path syntax surfaces as the unchecked parsing exception rather than a checked one.
         throw new PJTParsingException(usx);
      }

      return uri;
   }
   
   /**
    * Converts a URI to a path.
    * 
    * @param uri A {@link URI} object.
    * 
    * @return An {@link IPath} object.
    */
   protected static IPath toPath(URI uri) {
      String ssp = uri.getSchemeSpecificPart();
      
      // A URI with no scheme-specific part gives an empty path instead of null.
      if (ssp == null) {
         return MacroContainingPath.EMPTY;
      }
         
      ssp = PJTFileParser.unescapeMacroChars(ssp);
      
      return PJTFileParser.createPath(ssp);
   }
   
   /**
    * Preprocesses the given path string.  The processing involves replacing
    * certain supported macro references and environment variable references
    * with ones that are supported in CDT.
    * 
    * @param pathString A legacy path string.
    * @param keepPJTRelativePaths Indicates whether PJT relative paths are to
    * be kept or handled in a special way.
    * 
    * @return A {@link String} containing the translation of any macro
    * references and environment variable references to supported forms.
    */
   public String preprocessPathString(String pathString, boolean keepPJTRelativePaths) {
      pathString = CTIProjectCoreUtils.unquote(pathString); // Adjust the path location for project directory
      
      // The offset 11 is the length of "$(Proj_dir)"; the rest of the path is re-rooted at "." or
      // at the PJT's directory.
      if (pathString.startsWith("$(Proj_dir)")) {
         pathString = pathString.substring(11);
         
         if (!pathString.startsWith("/") && !pathString.startsWith("\\")) {
            pathString = IPath.SEPARATOR + pathString;
         }
         
         if (keepPJTRelativePaths) {
            pathString = ('.' + pathString);
         }
         else {
            pathString = pjtFile.getParentFile().getAbsolutePath() + pathString;
         }
      }
      // This matching ignores case. With the default ProjectDir "./", a path such as "./src/a.c"
      // becomes "/src/a.c" and is then re-rooted the same way.
      if (pathString.toLowerCase(Locale.ENGLISH).startsWith(getProjectDir().toLowerCase(Locale.ENGLISH))) {
         pathString = pathString.substring(getProjectDir().length());
         
         if (!pathString.startsWith("/") && !pathString.startsWith("\\")) {
            pathString = IPath.SEPARATOR + pathString;
         }
         
         if (keepPJTRelativePaths) {
            pathString = ('.' + pathString);
         }
         else {
            pathString = pjtFile.getParentFile().getAbsolutePath() + pathString;
         }
      }
      
      // Remove the "./" start of path if it exists
      if (pathString.startsWith(".\\") || pathString.startsWith("./")) {
         // Strips a leading "./" or ".\" so that relative paths resolve from the project location.
         pathString = pathString.substring(2);
      }
      
      pathString = processMacrosAndEnvvars(pathString);
      
      // Escape the characters that will allow the path an easier conversion to
      // an URI
      pathString = PJTFileParser.escapeMacroChars(pathString);
      
      return pathString;
   }
   
   /**
    * Replace supported legacy CCS macro references and environment variables
    * with supported CDT macro references.
    * 
    * @param text The text to translate.
    * 
    * @return Translated <code>String</code>.
    */
   private String processMacrosAndEnvvars(String text) {
      // Replace any usage occurrences of supported macros with corresponding
      // replacements
      for (Map.Entry<String, String> e : LEGACY_MACRO_MAP.entrySet()) {
         // The map is iterated in insertion order, which fixes the order of replacement;
         // Pattern.quote and quoteReplacement keep "$" and parentheses literal.
         text = text.replaceAll(Pattern.quote(e.getKey()), 
                  Matcher.quoteReplacement(CTIProjectCoreUtils.createMacroRef(e.getValue(), false)));
      }
      
      // Ensure the CCS v3 installation directory macro is defined when referenced
      if (text.contains(CTIProjectCoreUtils.createMacroRef(MACRO__CCS3_INSTALL_ROOT, false))) {
         // Create macro if necessary
         if (macroSupplier.getWorkspaceVariablesCopy().getMacro(MACRO__CCS3_INSTALL_ROOT) == null) {
            IPath ccs3InstallDir = PathManager.INSTANCE.findCCStudio3InstallDir();
            if (ccs3InstallDir != null && !ccs3InstallDir.isEmpty()) {
               // 5 is the directory path value type
               macroSupplier.getWorkspaceVariablesCopy().createMacro(
                  MACRO__CCS3_INSTALL_ROOT, 5, ccs3InstallDir.toString());

               if (logger != null) {
                  logger.logWarning(NLS.bind(ProjectCoreMessages.legacyProjectImporter_msg_installDirMacroReferenced, 
                     MACRO__CCS3_INSTALL_ROOT, ccs3InstallDir));
               }
            }
            else if (logger != null) {
               logger.logWarning(NLS.bind(ProjectCoreMessages.legacyProjectImporter_msg_installDirMacroReferenced_noCCS, 
                  MACRO__CCS3_INSTALL_ROOT, MACRO__CCS3_INSTALL_ROOT));
            }
         }
         else if (logger != null) {
            logger.logWarning(NLS.bind(ProjectCoreMessages.legacyProjectImporter_msg_installDirMacroReferenced_repeat, 
               MACRO__CCS3_INSTALL_ROOT));
         }
      }
      
      // Replace all $(...) macro references with the CDT ${...} form
      if (text.matches(PJTFileParser.RGX__MACRO_REFERENCE)) {
         int start = text.indexOf('(');
         // Only parentheses directly preceded by '$' are converted; a bare "(" at index 0 or one
         // not preceded by '$' stops the loop. For example, "$(X)/a" becomes "${X}/a".
         while (start > 0 && text.charAt(start-1) == '$') {
            int end = text.indexOf(')', start+1);
            // An unmatched '(' stops all further conversion in the string.
            if (end <= 0) {
               break;
            }
         
            // Adjust the string to use the proper start
            String macroName = text.substring(start+1, end);
            text = text.substring(0, start) + '{' + macroName + '}' + 
               text.substring(end+1);
            
            // Account for the new extra character
            start = end;
            
            if (logger != null && macroSupplier.getWorkspaceVariablesCopy().getMacro(macroName) == null) {
               logger.logWarning(NLS.bind(ProjectCoreMessages.legacyProjectImporter_msg_undefinedMacroReferenced, macroName));
            }
         
            start = text.indexOf('(', start+1);
         }
      }
      
      // Replace usage of environment variables with the equivalent CDT
      // version
      if (text.matches(PJTFileParser.RGX__ENV_VAR_REFERENCE)) {
         int start = text.indexOf('%');
         // A '%' escaped with '^' ends the conversion; "%PATH%\bin" becomes "${env_var:PATH}\bin".
         while (start != -1 && (start == 0 || text.charAt(start-1) != '^')) {
            int end = text.indexOf('%', start+1);
            
            // No more environment variable usage, exit
            if (end <= 0 || text.charAt(end-1) == '^') {
               break;
            }
         
            // Adjust the string to use the proper format with the '%'
            // characters replaced
            text = text.substring(0, start) + 
               MessageFormat.format(FMT__ENV_VAR_MACRO_REFERENCE, text.substring(start+1, end)) +
               text.substring(end+1);
            
            // Account for the new extra length
            start = end;
         
            start = text.indexOf('%', start+1);
         }
      }
      
      return text;
   } 
   
   /**
    * Returns the position of the given string within the path.
    * 
    * @param segment A path string.
    * @param path An {@link IPath} object.
    * 
    * @return The index of matched segment or A negative number to indicate 
    * that a match was not found.
    */
   public static int findPathSegment(String segment, IPath path) {
      for (int i = 0; i < path.segmentCount(); i++) {
         // The search ignores case and returns the first matching segment only.
         if (path.segment(i).equalsIgnoreCase(segment)) {
            return i;
         }
      }
      
      return -1;
   }
   
   /**
    * Extracts the configurable object name within the given settings line.
    * The name to be extracted is contained in the first set of quotes.
    *
    * @param settingsLine The relevant settings line such as the following:
    * <br>["&lt;object_name&gt;" Settings: "&lt;config_name&gt;"].
    * 
    * @return An {@link String} containing the name of the given object.
    */
   private static String extractConfigurableObjectName(String settingsLine) {
      int start = settingsLine.indexOf(QUOTE);
      
      int end = settingsLine.indexOf(QUOTE, start+1);
      
      // When the line has no quotes, indexOf gives -1 and substring(0,-1) throws.
      return settingsLine.substring(start+1, end);
   }
   
   /**
    * Extracts the given build configuration name within the given settings
    * line.  The name to be extracted is contained in the last set of quotes.
    *
    * @param settingsLine The relevant build configuration settings line such 
    * as the following: <br>["&lt;object_name&gt;" Settings: "&lt;config_name&gt;"].
    * 
    * @return An {@link String} containing the name of the build configuration.
    */
   private static String extractBuildConfigurationName(String settingsLine) {
      int end = settingsLine.lastIndexOf(QUOTE);
      
      // The name is taken from the last quoted pair, so a quote inside the configuration name
      // would break the extraction.
      int start = settingsLine.lastIndexOf(QUOTE, end-1);
      
      return settingsLine.substring(start+1, end);
   }
   
   /**
    * Processes the given build step commands to resolve any existing
    * supported macros and environment variables to ones recognized by CDT.
    * 
    * @param buildSteps Build step commands.
    * 
    * @return The processed build step commands.
    */
   private List<String> processBuildSteps(List<String> buildSteps) {
      if (buildSteps == null) {
         return null;
      }
         
      List<String> processedSteps = new LinkedList<String>();
      for (String step : buildSteps) {
         // If build step is modified to not build, comment it out
         if (step.endsWith(PJTFileParser.STG__RUN_NEVER)) {
            // "Run=Never" steps are kept but prefixed with "::", which makes them batch comments,
            // so their position in the list is preserved.
            step = ":: " + step.substring(0, step.length()-PJTFileParser.STG__RUN_NEVER.length());
         }
         // If build step is modified to always build, remove the modifier
         else if (step.endsWith(PJTFileParser.STG__RUN_ALWAYS)) {
            step = step.substring(0, step.length()-PJTFileParser.STG__RUN_ALWAYS.length());
         }
         
         step = processMacrosAndEnvvars(step);
         
         processedSteps.add(step);
      }
      
      return processedSteps;
   }
   
   /**
    * Parses non-independent source file tool option settings.
    * 
    * @param settingsLine A line meant to override the build-configuration
    * tool-level settings.  It should adhere to the following format:
    * "&lt;tool_name&gt;" +|-{&lt;options&gt;}
    * 
    * @return A map containing tool-option mappings.
    */
   private Map<String, List<String>> parseOptionOverrideSettings(String settingsLine, String configName) {
      // The overall mapping to store and return the parsed values 
      Map<String, List<String>> parsedSettings = new HashMap<String, List<String>>();      
      if (settingsLine == null) {
         return parsedSettings;
      }
            
      // Split the line down to its components: key and value (if exists).
      String[] tokens = settingsLine.split("\\s", 2);
      if (tokens.length != 2) {
         return parsedSettings;
      }
      
      // The name of the tool associated with the value setting
      String toolName = CTIProjectCoreUtils.unquote(tokens[0]);
      settingsLine = tokens[1];
      
      // The list of setting values for the tool
      List<String> settings = new LinkedList<String>();
      
      // Parse out the +options then strip their initial '+{' and ending '}' 
      // and add them to the overall parsed settings
      String includeText = CTIProjectCoreUtils.unquote(settingsLine.replaceAll("\\-\\{[^\\{\\}]*\\}", ""));
      // Offsets 2 and length-1 strip the surrounding "+{" and "}".
      if (includeText.matches("\\+\\{.*\\}")) {
         includeText = includeText.substring(2, includeText.length()-1);
         settings.addAll(ToolArgumentParser.preParseLine(includeText));
      }
      
      // Parse out the -options then strip their initial '-{' and ending '}'
      // and add them to the overall parsed settings
      String excludeText = CTIProjectCoreUtils.unquote(settingsLine.replaceAll("\\+\\{[^\\{\\}]*\\}", ""));
      if (excludeText.matches("\\-\\{.*\\}")) {
         excludeText = excludeText.substring(2, excludeText.length()-1);
         List<String> removedSettings = ToolArgumentParser.preParseLine(excludeText);
         
         // Prefix all removed options with '<DEFAULT>' so they can be cancelled 
         // out of already parsed options later
         List<String> defaultedSettings = new LinkedList<String>();
         for (String removedSetting : removedSettings) {
            defaultedSettings.add(PJTFileParser.DEFAULT + removedSetting);
         }
         
         // Remove the explicitly defined options from the defaulted options
         // then put the modified defaulted options at the front of the list so
         // that they don't cancel out defaulted options defined after them
         settings.removeAll(removedSettings);
         settings.addAll(0, defaultedSettings);
      }
      
      parsedSettings.put(toolName, settings);
      
      return parsedSettings;
   }
   
   /**
    * Indicates whether the given path begins with a macro reference.
    * 
    * @param s A path string.
    * 
    * @return Whether the given path begins with a macro reference.
    */
   public static boolean isAbsoluteMacroReference(String s) {
      if (!s.matches(PJTFileParser.RGX__ABS_MACRO_REFERENCE1) &&
          !s.matches(PJTFileParser.RGX__ABS_MACRO_REFERENCE2) &&
          !s.matches(PJTFileParser.RGX__ABS_MACRO_REFERENCE3)) {
         return false;
      }
      
      return true;
   }

   /**
    * Escapes the curly braces in a path so that it may be recognized as a URI.
    * 
    * <p>Only those characters not allowed in an ASCII encoded URI are escaped.
    * 
    * @param s A string.
    * 
    * @return The given string with curly braces properly escaped.
    */
   private static String escapeMacroChars(String s) {
      // Escape '{'
      s = s.replaceAll(Pattern.quote("{"), Matcher.quoteReplacement("%7B"));
      // Escape '}'
      s = s.replaceAll(Pattern.quote("}"), Matcher.quoteReplacement("%7D"));
      // Escape 'env_var:'
      s = s.replaceAll(Pattern.quote("env_var:"), Matcher.quoteReplacement("env_var%3A"));
      
      return s;
   }
   
   /**
    * Unescapes the curly braces to a path to be read as a URI.  This is to be
    * the opposite of {@link #escapeMacroChars(String)}.
    * 
    * @param s A string.
    * 
    * @return The given string with curly braces properly unescaped.
    */
   private static String unescapeMacroChars(String s) {
      // Unescape '{'
      s = s.replaceAll(Pattern.quote("%7B"), Matcher.quoteReplacement("{"));
      // Unescape '}'
      s = s.replaceAll(Pattern.quote("%7D"), Matcher.quoteReplacement("}"));
      // Unescape 'env_var:'
      s = s.replaceAll(Pattern.quote("env_var%3A"), Matcher.quoteReplacement("env_var:"));
      
      return s;
   }
   
   /**
    * Creates a path using a string that may contain a macro used to represent
    * a segment of the path.
    * 
    * @param pathString A path string.
    * 
    * @return An {@link IPath} object.
    */
   protected static IPath createPath(String pathString) {
      return MacroContainingPath.fromOSString(pathString);
   }
}

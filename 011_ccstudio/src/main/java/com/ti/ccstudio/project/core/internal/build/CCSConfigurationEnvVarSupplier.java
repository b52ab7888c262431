package com.ti.ccstudio.project.core.internal.build;

import com.ti.ccstudio.core.PathManager;
import com.ti.common.project.core.internal.build.CTIConfigurationEnvironmentSupplier;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;

/**
 * Environment variable resolver for CCS project configurations
 * 
 */
public class CCSConfigurationEnvVarSupplier extends CTIConfigurationEnvironmentSupplier {

  /** Root location of the Java runtime from which CCS was launched; can also
      be used to point to a JVM for build custom steps, carry local extensions,
      etc. */
  public static final String VAR__CCS_JAVA_HOME = "CCS_JAVA_HOME";

  /** Root location of the utilities directory for all codegen tool installs
      used locally by the user.  Points to the "utils" dir within the CCS 
      installation. */
  public static final String VAR__CCS_UTILS_DIR = "CCS_UTILS_DIR";

  /**
   * Filled once at class load, so java.home and the utils dir are captured at that time and shared
   * by all configurations.
   */
  private static final Map<String, IBuildEnvironmentVariable> STATIC_VARS =
      new HashMap<String, IBuildEnvironmentVariable>();
  static {
    registerVar(STATIC_VARS, VAR__CCS_JAVA_HOME, System.getProperty("java.home")); //$NON-NLS-1$
    registerVar(STATIC_VARS, VAR__CCS_UTILS_DIR, PathManager.INSTANCE.getUtilsDir());
  }

  @Override protected Map<String, IBuildEnvironmentVariable> getAllVariables(
      IConfiguration configuration) {

    Map<String, IBuildEnvironmentVariable> allMacros =
        new HashMap<String, IBuildEnvironmentVariable>();

    // Delegate to super for the configuration-specific variables
    allMacros.putAll(super.getAllVariables(configuration));

    // Add static entries
    allMacros.putAll(STATIC_VARS);

    return allMacros;
  }

}

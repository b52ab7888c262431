/*
 * Supplies build environment variables for configurations whose codegen version belongs to the GNU
 * toolchain. It reads the codegen tool descriptor from the toolchain's property provider and, when
 * that descriptor is a GNUToolDescriptor, prepends the directory holding its gcc executable to
 * PATH. A configuration with no version, or with a non-GNU version, gets null. A GNU configuration
 * whose descriptor is of another type gets an empty map.
 */
package com.ti.ccstudio.buildDefinitions.GNU;

import com.ti.ccstudio.buildDefinitions.GNU.tools.GNUToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.core.ICommonTypes;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.internal.build.CTIConfigurationEnvironmentSupplier;
import com.ti.common.project.core.internal.build.IConfigurationEnvironmentSupplierDelegate;
import com.ti.common.project.core.internal.tools.IToolChainPropertyProvider;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.core.runtime.IPath;

/**
 * Prepends the location of the gnu executables to the PATH environment variable.
 */
public class GNUConfigurationEnvironmentSupplierDelegate
      implements IConfigurationEnvironmentSupplierDelegate {
   /**
    * System property naming the separator placed between the prepended entry and the existing PATH
    * value; the semicolon default is used only when the property is unset.
    */
   private static final String PROP__DELIMITER = "path.separator"; //$NON-NLS-1$

   private static final String DEFAULT__DELIMITER = ";"; //$NON-NLS-1$

   private static final String VAR__PATH = "PATH"; //$NON-NLS-1$

   @Override
   public Map<String, IBuildEnvironmentVariable> getVariables(IConfiguration cfg) {
      Version toolVersion = ProjectCoreUtils.getCodegenVersion(cfg);
      if (toolVersion == null) {
         return null;
      }
      // Returning null here, rather than an empty map, is how non-GNU configurations are told
      // apart from GNU ones that contribute nothing.
      if (toolVersion.toolChain != ICommonTypes.ToolChain.GNU) {
         return null;
      }

      Map<String, IBuildEnvironmentVariable> vars = new HashMap<>();
      IToolChainPropertyProvider pp = CTIProjectCoreUtils.getToolChainPropertyProvider(cfg.getToolChain());
      CodegenToolDescriptor tool = (CodegenToolDescriptor) pp.getProperty("codegentool"); //$NON-NLS-1$
      if (tool instanceof GNUToolDescriptor) {
         GNUToolDescriptor gnuTool = (GNUToolDescriptor) tool;
         // Dropping the last segment turns the executable path into its directory, e.g.
         // <root>/bin/<prefix>gcc becomes <root>/bin.
         IPath binDirectory = gnuTool.getGccCommand().removeLastSegments(1);
         CTIConfigurationEnvironmentSupplier.registerVar(vars, VAR__PATH, binDirectory.toOSString(),
               IBuildEnvironmentVariable.ENVVAR_PREPEND, System.getProperty(PROP__DELIMITER, DEFAULT__DELIMITER));
      }
      return vars;
   }
}

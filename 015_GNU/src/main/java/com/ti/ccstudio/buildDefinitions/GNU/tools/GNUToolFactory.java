package com.ti.ccstudio.buildDefinitions.GNU.tools;

import com.ti.ccstudio.buildmodel.CodegenToolDefinition;
import com.ti.ccstudio.buildmodel.CodegenToolDescriptor;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.ccstudio.buildmodel.ICodegenToolFactory;
import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

/**
 * Creates the GNU tool types, definitions and descriptors; contributed for the GNU tool chain
 * through the extension point <code>com.ti.ccstudio.project.core.codegenToolFactories</code>.
 */
public class GNUToolFactory implements ICodegenToolFactory {

   /**
    * The tool chain argument is not consulted: every call yields a GNU tool type for the family.
    */
   public CodegenToolType createToolType(ISAFamily isaFamily, ToolChain toolChain) {
      return new GNUToolType(isaFamily);
   }

   public CodegenToolDefinition createToolDefinition(Version version, CodegenToolType toolType) {
      return new GNUToolDefinition(version, toolType);
   }

   /**
    * Returns null for a definition made by another factory, and for a version whose properties
    * lack the tool prefix.
    */
   public CodegenToolDescriptor createToolDescriptor(Version toolVersion, IPath location,
         CodegenToolDefinition toolDefinition) {
      // Only versions recognized by GNUToolType carry the tool prefix that a GNU descriptor needs.
      if (toolDefinition instanceof GNUToolDefinition
            && toolVersion.properties.get(GNUToolType.PROP__TOOL_PREFIX) != null) {
         return new GNUToolDescriptor(toolVersion, location, (GNUToolDefinition) toolDefinition);
      }
      return null;
   }
}

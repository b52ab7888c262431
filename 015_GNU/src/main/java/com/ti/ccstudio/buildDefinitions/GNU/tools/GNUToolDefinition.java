package com.ti.ccstudio.buildDefinitions.GNU.tools;

import com.ti.ccstudio.buildmodel.CodegenToolDefinition;
import com.ti.ccstudio.buildmodel.CodegenToolType;
import com.ti.common.project.core.Version;

/**
 * The definition (supported version) of a GNU tool-chain of an ISA family.
 */
public class GNUToolDefinition extends CodegenToolDefinition {

   /**
    * Package-private, so definitions are created inside this package, which is what GNUToolFactory
    * does.
    */
   GNUToolDefinition(Version version, CodegenToolType type) {
      super(version, type);
   }
}

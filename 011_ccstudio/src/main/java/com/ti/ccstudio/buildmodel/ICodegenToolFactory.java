/*
 * Plugin hook for non-TI tool chains that supplies their own tool types, definitions and
 * descriptors. A null return makes the caller build the plain default object instead.
 */
package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;

import org.eclipse.core.runtime.IPath;

public interface ICodegenToolFactory {
    CodegenToolType createToolType(ISAFamily isaFamily, ToolChain toolChain);
    CodegenToolDefinition createToolDefinition(Version version, CodegenToolType toolType);
    CodegenToolDescriptor createToolDescriptor(Version toolVersion,
            IPath location,  CodegenToolDefinition toolDefinition);
}

package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolDescriptor;

import org.eclipse.core.runtime.IPath;

/**
 * Describes one installed code generation tool at a location, under a parent definition.
 */
public class CodegenToolDescriptor
extends AToolDescriptor
{

    /**
     * Basic factory method for CodegenToolDescriptor.
     *
     * @param toolVersion The version of the tool
     * @param location The path to the tool installation directory.
     * @param definition The parent tool definition
     *
     * @return The new CodegenToolDescriptor instance
     */
    public static synchronized CodegenToolDescriptor createInstance(Version toolVersion,
            IPath location,  CodegenToolDefinition definition) {

        // TODO: replace explicit checks for TI/vendor tool chains
        CodegenToolDescriptor toolDescriptor = null;
        ToolChain toolChain = toolVersion.toolChain;
        ICodegenToolFactory toolFactory = ProjectCorePlugin.getDefault().
            getCodegenToolFactory(toolChain);
        // Non-TI chains may get a factory-specific descriptor; TI, or a factory returning null,
        // falls back to this class.
        if (toolChain != ToolChain.TI) {
            if (toolFactory != null) {
                toolDescriptor = toolFactory.createToolDescriptor(toolVersion,
                        location, definition);
            }
        }

        if (toolDescriptor == null) {
            toolDescriptor =
                new CodegenToolDescriptor(toolVersion, location, definition);
        }

        return toolDescriptor;
    }


    protected CodegenToolDescriptor(Version version, IPath location,
            CodegenToolDefinition toolDefinition) {
        super(version, location, toolDefinition);
    }

    @Override
    public CodegenToolDefinition getDefinition() {
        return (CodegenToolDefinition) super.getDefinition();
    }

    public IPath getIncludeDirectory() {
        // Paths are derived from the installation location, e.g. location/include and
        // location/lib.
        return getLocation().append("include");
    }

    public IPath getLibDirectory() {
        return getLocation().append("lib");
    }

    /**
     * Base form returns the name unchanged; subclasses may decorate it for their linker.
     */
    public String composeLibraryReference(String libraryName) {
        return libraryName;
    }

}

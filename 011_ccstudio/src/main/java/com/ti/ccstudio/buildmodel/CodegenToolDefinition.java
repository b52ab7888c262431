/*
 * Keeps a process-wide registry of codegen tool definitions, each tied to a version and a tool
 * type. Every definition built through the protected constructor adds itself to two static maps:
 * one of all definitions and one grouped by tool type. The public getters call
 * BuildModelLoader.initialize() before reading those maps. createInstance reuses a matching
 * registered definition; otherwise it asks a plugin factory (for non-TI tool chains) or builds a
 * plain instance, and then records the source tool version.
 */
package com.ti.ccstudio.buildmodel;

import com.ti.ccstudio.devicemodel.ISAFamily;
import com.ti.ccstudio.project.core.internal.ProjectCorePlugin;
import com.ti.common.core.ICommonTypes.ToolChain;
import com.ti.common.project.core.Version;
import com.ti.common.project.core.tools.AToolDefinition;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class CodegenToolDefinition
extends AToolDefinition
{

    // static data members
    private static Map<CodegenToolDefinition, CodegenToolDefinition> instances = new LinkedHashMap<CodegenToolDefinition, CodegenToolDefinition>();

    /**
     * Groups registered definitions by tool type; each set keeps registration order.
     */
    private static Map<CodegenToolType, Set<CodegenToolDefinition>> typesToInstances = new HashMap<CodegenToolType, Set<CodegenToolDefinition>>();

    // instance data members:
    private Version sourceToolVersion;

    /**
     * Get the set of all instances of CodegenToolDefinition.
     *
     * @return The CodegenToolDefinition set
     */
    public static Set<CodegenToolDefinition> getInstances() {
        // The loader runs first so the registry is filled before it is read.
        BuildModelLoader.initialize();
        return Collections.unmodifiableSet(instances.keySet());
    }

    /**
     * Get the set of all instances of CodegenToolDefinition for a given
     * CodegenToolType.
     *
     * @param toolType
     *            The CodegenToolType
     *
     * @return The CodegenToolDefinition set
     */
    public static Set<CodegenToolDefinition> getInstances(
        CodegenToolType toolType)
    {
        BuildModelLoader.initialize();
        Set<CodegenToolDefinition> toolDefinitions =
            typesToInstances.get(toolType);
        // A tool type with no registered definitions gives an empty set, never null.
        if (toolDefinitions == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(toolDefinitions);
    }

    static CodegenToolDefinition findInstance(ISAFamily isaFamily, Version version) {
        BuildModelLoader.initialize();

        // Look-up the tool type
        CodegenToolType toolType = CodegenToolType.getInstance(
                isaFamily,
                version.toolChain);
        // Passing false keeps this probe out of the registry; it only serves as the lookup key, so
        // a match depends on how definitions compare for equality.
        CodegenToolDefinition dummy = new CodegenToolDefinition(version, toolType, false);
        CodegenToolDefinition toolDefinition = instances.get(dummy);

        return toolDefinition;
    }

    static synchronized CodegenToolDefinition createInstance(
        ISAFamily isaFamily, Version version, Version sourceToolVersion)
    {
        // An existing match is returned unchanged, and its source tool version is not overwritten.
        CodegenToolDefinition toolDefinition = findInstance(isaFamily, version);
        if (toolDefinition == null) {
            // Look-up the tool type
            ToolChain toolChain = version.toolChain;
            CodegenToolType toolType = CodegenToolType.getInstance(
                    isaFamily,
                    toolChain);

            // TODO: replace explicit checks for TI/vendor tool chains
            ICodegenToolFactory toolFactory = ProjectCorePlugin.getDefault().
                getCodegenToolFactory(toolChain);
            // Only non-TI tool chains consult the plugin factory.
            if (toolChain != ToolChain.TI) {
                if (toolFactory != null) {
                    toolDefinition = toolFactory.createToolDefinition(version,
                            toolType);
                }
            }

            // This covers the TI tool chain, a missing factory, or a factory that returned null.
            if (toolDefinition == null) {
                // TI tool definition instances/subclasses are created here
                toolDefinition = new CodegenToolDefinition(
                    version,
                    toolType);
            }

            // Set only on newly created definitions.
            toolDefinition.sourceToolVersion = sourceToolVersion;
        }
        return toolDefinition;
    }

    protected CodegenToolDefinition(Version version, CodegenToolType type) {
        // Every subclass built through this constructor is registered.
        this (version, type, true);
    }

    private CodegenToolDefinition(Version version, CodegenToolType type, boolean isRealInstance) {
        super(version, type);

        if (isRealInstance) {

            // The following must be synchronized because the instances objects
            // are static data members.

            synchronized (CodegenToolDefinition.class) {
                // The map and the per-type set are updated under the same class lock, so both
                // views stay consistent with each other.
                instances.put(this, this);

                Set<CodegenToolDefinition> toolDefinitions =
                    typesToInstances.get(type);
                if (toolDefinitions == null) {
                    typesToInstances.put(type,
                        toolDefinitions = new LinkedHashSet<CodegenToolDefinition>());
                }
                toolDefinitions.add(this);
            }
        }
    }

    @Override
    public CodegenToolType getType() {
        return (CodegenToolType) super.getType();
    }

    public Version getSourceToolVersion() {
        // A definition whose source tool version was never set reports Version.ZERO instead of
        // null.
        if(sourceToolVersion == null) {
            return Version.ZERO;
        }
        return sourceToolVersion;
    }

}
